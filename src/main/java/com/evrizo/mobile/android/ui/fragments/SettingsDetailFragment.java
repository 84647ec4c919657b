/*
 * Shows one settings page inside a view flipper and keeps every control on it in step with values
 * stored in the PreferenceStore singleton. Which page appears, or which system settings screen
 * opens instead, depends on the first argument key found in onCreateView. On the VoIP page a
 * switch, a login form, push registration observables and an engine listener work together, and
 * the loginPending flag carries a login attempt through to the listener's callbacks. Runtime
 * permission results come back through onRequestPermissionsResult: a contacts grant replays the
 * contact sync radio that was last picked, and a microphone grant resumes the VoIP login. The
 * engine listener that setupVoipSettings registers is removed again in onDestroy.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.ClientError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.push.PushManager;
import com.evrizo.mobile.android.api.push.model.PushRegistration;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.carddav.syncadapter.CarddavAccountHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.sync.SyncHelperFactory;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SafeViewFlipper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Every setup method reads views through the rootView field as well as through its page argument,
 * so onCreateView must assign rootView before it calls any of them. Listeners are usually attached
 * only after the initial checked state is applied, so that opening a page does not by itself write
 * preferences or start network work.
 */
public class SettingsDetailFragment extends BaseFragment {
    /**
     * Root of the inflated layout. Each setup method also receives the current flipper page as a
     * parameter that shadows this field, so "this.rootView" is used for views outside the page,
     * such as the shared wizard title.
     */
    private View rootView;
    /**
     * Assigned in onCreateView before any page is set up, and formatted into the description
     * strings on the contact sync page.
     */
    private String appName;
    /**
     * The three contact sync radios are held as fields so that onRequestPermissionsResult can
     * replay a choice by clicking them. They stay null until setupContactSyncPage runs.
     */
    private RadioButton offRadio;
    private RadioButton favouritesRadio;
    private RadioButton cardDavRadio;
    /**
     * Holds the contact sync choice (0, 1 or 2) that was waiting when the contacts permission was
     * requested. The initial -1 matches no case in the replay switch, so a grant with no earlier
     * choice clicks nothing.
     */
    private int pendingContactSyncChoice = -1;
    /**
     * Set to true only after a login has been started from this fragment. The failure toast in the
     * listener shows only while it is true, and both sign-in success and the handled failure codes
     * clear it.
     */
    boolean loginPending = false;
    /**
     * Registered with the engine in setupVoipSettings and removed in onDestroy. Each callback
     * looks up its views by id through rootView instead of holding them, so it depends on rootView
     * still being the inflated layout.
     */
    final EngineListener engineListener = new EngineListener() {
        @Override
        public void onSigningIn() {
            // Fades the status view in while the engine reports that sign-in is in progress.
            showLoginProgress(true, rootView.findViewById(R.id.login_status), rootView.findViewById(R.id.login_form));
        }

        @Override
        public void onSignedIn() {
            // Clearing loginPending here means that a later failure callback, for example after a
            // reconnect, no longer produces the login-failed toast.
            showLoginProgress(false, rootView.findViewById(R.id.login_status), rootView.findViewById(R.id.login_form));
            loginPending = false;
        }

        @Override
        public void onSigningInFailed(EngineListener.SigningInFailureCode code) {
            // Only Unknown, AuthenticationFailed and ConnectionFailed hide the progress and clear
            // loginPending. Other codes do neither here.
            if(code == EngineListener.SigningInFailureCode.Unknown || code == EngineListener.SigningInFailureCode.AuthenticationFailed || code == EngineListener.SigningInFailureCode.ConnectionFailed){
                showLoginProgress(false, rootView.findViewById(R.id.login_status), rootView.findViewById(R.id.login_form));

                // The toast needs both a handled failure code and a login started here. A failure
                // while loginPending is false still hides the progress view but shows no message.
                if(loginPending) {
                    switch (code) {
                        case AuthenticationFailed:
                        case ConnectionFailed:
                        case Unknown:
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.login_failed, 0);
                            break;
                        default:
                            break;
                    }
                }
                loginPending = false;
            }
        }

        @Override
        public void onSigningOut(SingingOutReason reason) {

        }

        @Override
        public void onSignedOut(SingingOutReason reason) {
            // setupVoipSettings calls this callback directly with SignoutReasonUnknown to bring
            // the page in line with a signed-out engine, and that reason deliberately shows
            // nothing. Only the user-disabled and password-expired reasons produce a toast.
            switch (reason) {
                case SignoutReasonUserDisabled:
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.http_warning_701), Toast.LENGTH_SHORT);
                    break;
                case SignoutReasonPasswordExpired:
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.http_warning_702_short), Toast.LENGTH_SHORT);
                    break;
                case SignoutReasonUnknown:
                default:
                    break;
            }
        }
    };

    /**
     * These login form views stay null until setupLoginForm runs. startVoipLogin dereferences
     * loginStatusMessage, loginStatus and the three fields, so setupLoginForm has to run before
     * any login is started.
     */
    TextView loginStatusMessage = null;
    EditText serverUrlField = null;
    EditText emailField = null;
    EditText passwordField = null;

    View loginForm = null;
    View loginStatus = null;

    /**
     * Fades the login status view in or out.
     */
    private void showLoginProgress(final boolean show, final View loginStatusView, final View loginFormView) {
        // The fade length comes from the platform's short animation time resource, so the fade
        // matches system animation timing.
        int shortAnimTime = EvrizoApplication.getInstance().getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The view is made visible before the animation starts so that a fade-in from GONE can be
        // seen. At the end of a fade-out the listener sets GONE so the hidden view no longer takes
        // up layout space.
        loginStatusView.setVisibility(View.VISIBLE);
        // setListener replaces any earlier listener on the view's animator, so when fades overlap
        // only the latest call decides the final visibility.
        loginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Builds the VoIP page in a fixed order: title and hidden credentials, then login form wiring,
     * network preference rows and their initial click, then the switch state followed by its
     * listener. After that it registers the engine listener and immediately replays the current
     * sign-in state, and finally refreshes the connection service row. Starting a login here needs
     * setupLoginForm to have run first, which the order provides.
     */
    private void setupVoipSettings(View rootView) {
        ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_voip_title));

        View credentialsView = this.rootView.findViewById(R.id.credentials);
        // Credentials are hidden whatever the network policy turns out to be. The None case below
        // sets the same visibility again.
        credentialsView.setVisibility(View.INVISIBLE);

        // The preference rows are looked up on the page view that was passed in, while the title
        // and credentials use the fragment root.
        final Switch toggle = (Switch) rootView.findViewById(R.id.voip_switch);

        final View preferWifi = rootView.findViewById(R.id.prefer_voip_wifi_layout);
        final View prefer3g = rootView.findViewById(R.id.prefer_voip_3g_layout);

        final RadioButton radioWifi = (RadioButton) preferWifi.findViewById(R.id.prefer_voip_wifi_checkbox);
        final RadioButton radio3g = (RadioButton) prefer3g.findViewById(R.id.prefer_voip_3g_checkbox);

        // Must run before the switch logic further down, which may call startVoipLogin and so
        // needs the form fields and status views assigned.
        setupLoginForm();

        // Each row click checks its own radio, unchecks the other one, and stores the policy name
        // string under VoipNetworkProfile. It commits the staged value and then pushes the policy
        // to the session, so the session follows the UI on every click.
        preferWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioWifi.setChecked(true);
                radio3g.setChecked(false);
                PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.VoipNetworkProfile, NetworkService.NetworkPolicy.WifiOnly.name());
                PreferenceStore.getInstance().commitStaged();
                EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkService.NetworkPolicy.WifiOnly);
            }
        });

        // Mirror of the Wi-Fi row, selecting WifiAndMobile. The two rows together act like a radio
        // group without needing a RadioGroup container.
        prefer3g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioWifi.setChecked(false);
                radio3g.setChecked(true);
                PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.VoipNetworkProfile, NetworkService.NetworkPolicy.WifiAndMobile.name());
                PreferenceStore.getInstance().commitStaged();
                EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkService.NetworkPolicy.WifiAndMobile);
            }
        });

        // The numeric NetworkPolicy key decides the initial selection, and the VoipNetworkProfile
        // string is only consulted when that key holds None. Example: NetworkPolicy is absent, so
        // it reads as None, and the profile string is also absent, so the default "WifiAndMobile"
        // matches and prefer3g is clicked. Because performClick runs the row listener, merely
        // opening the page stores the profile and pushes the policy to the session.
        NetworkService.NetworkPolicy pref = NetworkService.NetworkPolicy.fromInt(PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));
        switch (pref) {
            case None:
                // Set the credentials layout to invisible.
                credentialsView.setVisibility(View.INVISIBLE);
                // The string comparison uses enum names, so a stored profile of "WifiOnly", or any
                // value that is not "WifiAndMobile", selects the Wi-Fi row.
                if (PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.VoipNetworkProfile, NetworkService.NetworkPolicy.WifiAndMobile.name()).equals(NetworkService.NetworkPolicy.WifiAndMobile.name())) {
                    prefer3g.performClick();
                } else {
                    preferWifi.performClick();
                }
                break;
            case WifiAndMobile:
                prefer3g.performClick();
                break;
            case WifiOnly:
                preferWifi.performClick();
                break;
        }

        // Set the toggle back on if voip is enabled.
        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled, true)) {
            toggle.setChecked(false);
        } else {
            toggle.setChecked(true);
            // A login is only attempted when an engine exists and is not already signed in.
            // Without microphone permission the rationale dialog appears instead, and its Allow
            // button leads back through onRequestPermissionsResult to startVoipLogin.
            if (EvrizoApplication.getInstance().getSession().getEngine() != null && !EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn()) {
                if (PermissionsHandler.getInstance().isAudioGranted(EvrizoApplication.getInstance())) {
                    startVoipLogin();
                } else {
                    showMicPermissionRationaleDialog(getActivity());
                }
            }
        }

        // The listener is attached only after the initial setChecked above, so restoring the
        // stored state does not trigger a push registration or a logout.
        toggle.setOnCheckedChangeListener(new VoipSwitchListener());

        // Registering and then immediately calling the matching callback brings the progress view
        // in line with the engine's current state. A signed-in engine hides the status view, and a
        // signed-out one goes through the Unknown reason, which shows no toast.
        if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
            EvrizoApplication.getInstance().getSession().getEngine().registerEngineListener(engineListener);
            if (EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn()) {
                engineListener.onSignedIn();
            } else {
                engineListener.onSignedOut(EngineListener.SingingOutReason.SignoutReasonUnknown);
            }
        }

        // Shows or hides the connection service row now that the VoIP enabled state is known.
        updateConnectionServiceToggle(this.rootView.findViewById(R.id.connection_service_settings_layout));
    }


    /**
     * Starts a VoIP login from the form fields, or from fixed values on servers at version 4.3 or
     * later. On success it stores the credentials, sets the connection service mode and asks the
     * session to log in. It returns at once if the engine is already signed in, so calling it
     * twice does no harm.
     */
    private void startVoipLogin() {
        if (EvrizoApplication.getInstance().getSession().getEngine() != null && EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn()) {
            return;
        }
        String userName = null;
        String password = null;
        String serverUrl = null;
        boolean cancel = false;
        View focusView = null;

        // Servers below 4.3 need the three typed fields. Each empty field gets a "required" error
        // tinted with the content text colour, and the checks run in the order password, user
        // name, server URL. Because each failure overwrites focusView, focus ends on the last
        // failing field; for example, with the password and URL both empty, the URL field gets
        // focus.
        if (!PreferenceStore.getInstance().isServerVersionAtLeast("4.3")) {
            userName = emailField.getText().toString();
            password = passwordField.getText().toString();
            serverUrl = serverUrlField.getText().toString();

            if (TextUtils.isEmpty(password)) {
                int primaryTextColor = ContextCompat.getColor(getActivity(), R.color.content_text_color);
                String errorMsg = getString(R.string.error_field_required);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(primaryTextColor);
                SpannableStringBuilder builder = new SpannableStringBuilder(errorMsg);
                builder.setSpan(foregroundColorSpan, 0, errorMsg.length(), 0);

                passwordField.setError(builder);
                focusView = passwordField;
                cancel = true;
            }
            if (TextUtils.isEmpty(userName)) {
                int primaryTextColor = ContextCompat.getColor(getActivity(), R.color.content_text_color);
                String errorMsg = getString(R.string.error_field_required);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(primaryTextColor);
                SpannableStringBuilder builder = new SpannableStringBuilder(errorMsg);
                builder.setSpan(foregroundColorSpan, 0, errorMsg.length(), 0);

                emailField.setError(builder);
                focusView = emailField;
                cancel = true;
            }
            if (TextUtils.isEmpty(serverUrl)) {
                int primaryTextColor = ContextCompat.getColor(getActivity(), R.color.content_text_color);
                String errorMsg = getString(R.string.error_field_required);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(primaryTextColor);
                SpannableStringBuilder builder = new SpannableStringBuilder(errorMsg);
                builder.setSpan(foregroundColorSpan, 0, errorMsg.length(), 0);

                serverUrlField.setError(builder);
                focusView = serverUrlField;
                cancel = true;
            }

        } else {
            // On 4.3 or later setupLoginForm hides the fields, so these fixed literals are stored
            // instead and cancel stays false. The login always proceeds on that path.
            userName = "dummy@Email";
            password = "dummyPassword";
            serverUrl = "dummyUrl";
            cancel = false;
        }

        if (cancel) {
            // Whenever cancel is true one of the checks also set focusView, so it is never null
            // here.
            focusView.requestFocus();
        } else {
            loginStatusMessage.setText(R.string.login_progress_signing_in);
            showLoginProgress(true, loginStatus, loginForm);

            PreferenceStore prefStore = PreferenceStore.getInstance();
            // The store is initialised with the application context before the three values are
            // staged and committed together in one write.
            prefStore.init(EvrizoApplication.getInstance());
            // The checks above looked at untrimmed text, so a field holding only spaces passes
            // validation and is stored as an empty value.
            prefStore.stagePreference(PreferenceStore.PreferenceKey.VoipUserName, userName.trim());
            prefStore.stagePreference(PreferenceStore.PreferenceKey.VoipPassword, password.trim());
            prefStore.stagePreference(PreferenceStore.PreferenceKey.VoipURL, serverUrl.trim());
            prefStore.commitStaged();

            // Explicitly indicate whether to use the self-managed interface or not
            if (EvrizoApplication.getInstance().getSession().getEngine() != null){
                // The connection service mode is resolved in three steps: the resource default,
                // then the stored user preference, then a requirement of Android O or later.
                // Example: the resource default is true, no preference is stored and the device
                // runs API 25, so the result is false and the engine does not use the self-managed
                // service.
                boolean selfManagedConnectionServiceEnabled = EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultEnableConnectionService);
                selfManagedConnectionServiceEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.SelfManagedConnectionService, selfManagedConnectionServiceEnabled);
                selfManagedConnectionServiceEnabled = selfManagedConnectionServiceEnabled && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                EvrizoApplication.getInstance().getSession().getEngine().useSelfManagedConnectionService(selfManagedConnectionServiceEnabled);
            }

            // VoipLoggedIn and loginPending are set after the login request, and loginPending lets
            // the listener report a later failure as a toast.
            EvrizoApplication.getInstance().getSession().login();

            PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.VoipLoggedIn, true);

            loginPending = true;
        }
    }

    /**
     * Stores the switch state as VoipDisabled only when the FeatureVoip flag is set; the host
     * activity is then asked to register its engine listener again. The connection service row is
     * refreshed in every case. Example: with FeatureVoip false, turning the switch on leaves
     * VoipDisabled as it was, which defaults to true, so the connection service row stays hidden.
     */
    private void applyVoipEnabled(boolean enabled) {

        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureVoip, false)) {
            if (enabled) {
                PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.VoipDisabled, false);
            } else {
                PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.VoipDisabled, true);
            }
            if (getActivity() != null) {
                // Only a MainFragmentActivity host is told. With any other host, or when the
                // fragment is detached, the re-registration is skipped.
                if (getActivity() instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) getActivity()).registerEngineListener2();
                }
            }
        }
        updateConnectionServiceToggle(rootView.findViewById(R.id.connection_service_settings_layout));
    }

    /**
     * Each stored value falls back to an empty string, which setupLoginForm treats as "nothing
     * stored" when it prefills the fields.
     */
    private String getVoipPassword() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.VoipPassword, "");
    }

    private String getVoipUrl() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.VoipURL, "");
    }

    private String getUserAddress() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, "") + "@" + PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
    }

    private String getVoipUserName() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.VoipUserName, "");
    }

    /**
     * True only when the engine, its configuration and a non-empty SIP instance id all exist. A
     * null anywhere along that chain lands in the catch block and gives false.
     */
    private boolean hasSipInstanceId() {
        boolean hasSipInstanceId = false;
        try {
            if (!TextUtils.isEmpty(EvrizoApplication.getInstance().getSession().getEngine().getConfiguration().getSipInstanceId())) {
                hasSipInstanceId = true;
            }
        } catch (NullPointerException npe) {
            //suppressing these
        }
        return hasSipInstanceId;
    }

    /**
     * Shows the connection service row only when VoIP is enabled, the useConnectionService
     * resource is true and the device runs Android O or later; otherwise the row is GONE. A null
     * layout, when the page has no such row, does nothing at all. The switch starts from the
     * stored preference, falling back to the resource default.
     */
    private void updateConnectionServiceToggle(View layout) {
        if (layout != null) {
            boolean connectionServiceUsed = EvrizoApplication.getInstance().getResources().getBoolean(R.bool.useConnectionService);
            boolean selfManagedConnectionServiceEnabled = EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultEnableConnectionService);

            boolean show = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

            if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled, true) && connectionServiceUsed && show) {
                layout.setVisibility(View.VISIBLE);
                Switch connectionServiceSwitch = (Switch) layout.findViewById(R.id.connection_service_switch);

                boolean enabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.SelfManagedConnectionService,
                        selfManagedConnectionServiceEnabled);
                connectionServiceSwitch.setChecked(enabled);

                // Toggling the switch tells the engine first, then stores the choice, then asks a
                // MainFragmentActivity host to register its engine listener again. The stored
                // value is what startVoipLogin reads on the next login.
                connectionServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (EvrizoApplication.getInstance().getSession().getEngine() != null){
                            EvrizoApplication.getInstance().getSession().getEngine().useSelfManagedConnectionService(b);
                        }
                        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.SelfManagedConnectionService, b);
                        if (getActivity() != null) {
                            if (getActivity() instanceof MainFragmentActivity) {
                                ((MainFragmentActivity) getActivity()).registerEngineListener2();
                            }
                        }
                    }
                });
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reacts to the VoIP switch. Turning it on stores the new state and, when a SIP instance id
     * exists and the mobile VoIP settings feature is on, registers for push before logging in;
     * otherwise it logs in directly. Turning it off unregisters push when that feature is on, then
     * logs out. A failure in either direction sets the switch back without firing this listener
     * again.
     */
    private class VoipSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
            Log.d("VoipSett", "SipOnCheckChangedListener : " + isChecked);

            // The new state is stored first, so the connection service row and the preferences
            // already match the switch while the asynchronous registration runs. The error
            // handlers undo it.
            applyVoipEnabled(isChecked);

            if (isChecked) {
                // Push registration is only attempted when the engine has a SIP instance id to
                // register under and the FeatureMobileVoipSettings flag is on. Without either, the
                // login starts straight away.
                if (hasSipInstanceId() && PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureMobileVoipSettings, false)) {
                    //start the registration
                    buildVoipRegistration(false)
                            .subscribe(new Observer<PushRegistration>() {
                                @Override
                                public void onError(Throwable e) {
                                    Logger2.debug("VoipSett", "onError");
                                    // The listener is detached while the switch is unchecked, so
                                    // unchecking does not start an unregister. The switch is
                                    // unchecked after a failed registration.
                                    compoundButton.setOnCheckedChangeListener(null);
                                    compoundButton.setChecked(false);
                                    applyVoipEnabled(false);
                                    compoundButton.setOnCheckedChangeListener(VoipSwitchListener.this);
                                    e.printStackTrace();
                                    // The spinner shown in onSubscribe is hidden again on both the
                                    // error and the completion path.
                                    rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                                    // getString needs the fragment to be attached, so the failure
                                    // toast is skipped if the fragment was removed while the
                                    // request was running.
                                    if (isAdded() && getActivity() != null) {
                                        EvrizoAlertsManager.getInstance().showToast(getString(R.string.login_failed), Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    Logger2.debug("VoipSett", "onComplete");
                                    rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);

                                    // The login needs microphone permission. When it is missing
                                    // the permission is requested, and the result arrives in
                                    // onRequestPermissionsResult under request code 2, which
                                    // resumes the login on a grant.
                                    if (PermissionsHandler.getInstance().isAudioGranted(EvrizoApplication.getInstance())) {
                                        startVoipLogin();
                                    } else {
                                        //Re-request permission
                                        PermissionsHandler.getInstance().requestAudioPermission(SettingsDetailFragment.this);
                                    }
                                }

                                @Override
                                public void onNext(PushRegistration pushRegistration) {
                                    Logger2.debug("VoipSett", "onNext");
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Shows the spinner as soon as the request is subscribed. The
                                    // observable delivers on the main thread, so touching views
                                    // from these callbacks is allowed.
                                    Logger2.debug("VoipSett", "onSubscribe");
                                    rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
                                }
                            });
                } else {

                    if (PermissionsHandler.getInstance().isAudioGranted(EvrizoApplication.getInstance())) {
                        startVoipLogin();
                    } else {
                        //Re-request permission
                        PermissionsHandler.getInstance().requestAudioPermission(SettingsDetailFragment.this);
                    }
                }
            } else {

                // With the mobile VoIP settings feature on, the push registration is removed
                // before logging out. Without the feature the engine is logged out at once.
                if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureMobileVoipSettings, false)) {
                    buildVoipRegistration(true)
                            .subscribe(new Observer<PushRegistration>() {

                                @Override
                                public void onError(Throwable e) {
                                    // Volley's ClientError covers 4xx responses. A 404, or an
                                    // error with no networkResponse, takes the completion path, so
                                    // the logout still happens. Example: a 404 completes normally,
                                    // while a server-side error, which is not a ClientError, falls
                                    // through and turns VoIP back on.
                                    if (e instanceof ClientError) {
                                        try {
                                            ClientError ce = (ClientError) e;
                                            if (ce.networkResponse.statusCode == 404) {
                                                onComplete();   //treat this as succesful
                                                return;
                                            }

                                        } catch (NullPointerException ignore) {
                                            onComplete();
                                            return;
                                        }
                                    }

                                    // Any other error turns VoIP back on, the switch checked
                                    // again, and tells the user.
                                    compoundButton.setOnCheckedChangeListener(null);
                                    compoundButton.setChecked(true);
                                    applyVoipEnabled(true);
                                    compoundButton.setOnCheckedChangeListener(VoipSwitchListener.this);
                                    rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                                    if (isAdded() && getActivity() != null) {
                                        EvrizoAlertsManager.getInstance().showToast(getString(R.string.could_not_update), Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    // Hides the spinner before logging out and clearing
                                    // VoipLoggedIn, which together end the switch-off path.
                                    rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                                    // logout runs once whenever an engine exists, signed in or
                                    // not.
                                    if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
                                        EvrizoApplication.getInstance().getSession().getEngine().logout();
                                    }
                                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.VoipLoggedIn, false);
                                }

                                @Override
                                public void onNext(PushRegistration pushRegistration) {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
                                }
                            });
                } else {
                    // Same logout as the push path's onComplete, without any network call.
                    if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
                        EvrizoApplication.getInstance().getSession().getEngine().logout();
                    }
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.VoipLoggedIn, false);
                }
            }
        }

    }

    /**
     * Creates a fresh PushManager for each call and asks it to register, or with unregister true
     * to remove, the engine's SIP instance id together with a push address. The address is "fcm:"
     * followed by the package name, "/" and the Firebase token; for example, package
     * com.example.app with token T gives "fcm:com.example.app/T". The engine's configuration is
     * dereferenced directly, so a non-null engine is required. The work runs on the IO scheduler
     * and results are delivered on the main thread.
     */
    private Observable<PushRegistration> buildVoipRegistration(boolean unregister) {
        return new PushManager(
                new DefaultSessionCredentials(),
                new CachedRequest(),
                RequestQueueProvider.getInstance(EvrizoApplication.getInstance()).getRequestQueue())
                .registerPush(
                        EvrizoApplication.getInstance().getSession().getEngine().getConfiguration().getSipInstanceId(),
                        "fcm:" + EvrizoApplication.getInstance().getPackageName() + "/" + FirebaseInstanceId.getInstance().getToken(), unregister)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Caches the login form views into the fields that startVoipLogin and the engine listener use.
     * On servers at 4.3 or later it only hides the three inputs and wires nothing else. On older
     * servers it attaches the editor action handler and the show-password box, then prefills the
     * fields from stored values.
     */
    private void setupLoginForm() {
        serverUrlField = (EditText) rootView.findViewById(R.id.server_url);

        emailField = (EditText) rootView.findViewById(R.id.email);
        // The email field is cleared first, so it only shows a value again if the older-server
        // branch below prefills it.
        emailField.setText("");

        passwordField = (EditText) rootView.findViewById(R.id.password);

        loginForm = rootView.findViewById(R.id.login_form);
        loginStatus = rootView.findViewById(R.id.login_status);
        loginStatusMessage = (TextView) rootView.findViewById(R.id.login_status_message);

        if (PreferenceStore.getInstance().isServerVersionAtLeast("4.3")) {
            serverUrlField.setVisibility(View.GONE);
            emailField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
        } else {

            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Runs on the custom login IME action or on IME_NULL, which the Enter key
                    // sends, and returns true to consume either one. The password rules here are
                    // stricter than in startVoipLogin: an empty password is required, and one
                    // shorter than 4 characters, such as "abc", is rejected while "abcd" passes.
                    // As before, focus ends on the last failing field in the order password, user
                    // name, server URL.
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        String userName = null;
                        String password = null;
                        String serverUrl = null;
                        boolean cancel = false;
                        View focusView = null;

                        // Errors left from an earlier attempt are cleared on the email and
                        // password fields before they are checked again.
                        emailField.setError(null);
                        passwordField.setError(null);

                        userName = emailField.getText().toString();
                        password = passwordField.getText().toString();
                        serverUrl = serverUrlField.getText().toString();

                        if (TextUtils.isEmpty(password)) {
                            focusView = passwordField;
                            cancel = true;

                            int primaryTextColor = ContextCompat.getColor(getActivity(), R.color.content_text_color);
                            String errorMsg = getString(R.string.error_field_required);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(primaryTextColor);
                            SpannableStringBuilder builder = new SpannableStringBuilder(errorMsg);
                            builder.setSpan(foregroundColorSpan, 0, errorMsg.length(), 0);

                            passwordField.setError(builder);
                        } else if (password.length() < 4) {
                            passwordField.setError(getString(R.string.error_invalid_password));
                            focusView = passwordField;
                            cancel = true;
                        }
                        if (TextUtils.isEmpty(userName)) {
                            int primaryTextColor = ContextCompat.getColor(getActivity(), R.color.content_text_color);
                            String errorMsg = getString(R.string.error_field_required);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(primaryTextColor);
                            SpannableStringBuilder builder = new SpannableStringBuilder(errorMsg);
                            builder.setSpan(foregroundColorSpan, 0, errorMsg.length(), 0);

                            emailField.setError(builder);
                            focusView = emailField;
                            cancel = true;
                        }
                        if (TextUtils.isEmpty(serverUrl)) {
                            int primaryTextColor = ContextCompat.getColor(getActivity(), R.color.content_text_color);
                            String errorMsg = getString(R.string.error_field_required);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(primaryTextColor);
                            SpannableStringBuilder builder = new SpannableStringBuilder(errorMsg);
                            builder.setSpan(foregroundColorSpan, 0, errorMsg.length(), 0);

                            serverUrlField.setError(builder);
                            focusView = serverUrlField;
                            cancel = true;
                        }

                        if (cancel) {
                            focusView.requestFocus();
                        } else {
                            // Fades in the status view, stores the trimmed credentials in one
                            // commit, asks the session to log in and marks the login as pending
                            // for the engine listener.
                            loginStatusMessage.setText(R.string.login_progress_signing_in);
                            showLoginProgress(true, loginStatus, loginForm);

                            PreferenceStore prefStore = PreferenceStore.getInstance();
                            prefStore.init(EvrizoApplication.getInstance());
                            prefStore.stagePreference(PreferenceStore.PreferenceKey.VoipUserName, userName.trim());
                            prefStore.stagePreference(PreferenceStore.PreferenceKey.VoipPassword, password.trim());
                            prefStore.stagePreference(PreferenceStore.PreferenceKey.VoipURL, serverUrl.trim());
                            prefStore.commitStaged();

                            EvrizoApplication.getInstance().getSession().login();

                            PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.VoipLoggedIn, true);

                            loginPending = true;
                        }
                        // The action is consumed whether or not validation passed, so the keyboard
                        // does not go on to its default handling.
                        return true;
                    }
                    return false;
                }
            });

            CheckBox showPasswordCheckbox = (CheckBox) rootView.findViewById(R.id.show_password_checkbox);

            /**
             * Hide 'show Password' box per default.
             */
            showPasswordCheckbox.setVisibility(View.GONE);
            // The box is hidden and unchecked, so the password stays masked. Its listener is still
            // wired in case the box is shown.
            showPasswordCheckbox.setChecked(false);

            showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Unchecked masks the text with the password transformation, and checked shows
                    // it as plain text.
                    if (isChecked == false) {
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                }
            });

            // The stored VoIP user name wins; otherwise the account address built from the user
            // name and domain fills the email field. The password falls back to empty, and the URL
            // falls back to the general ServerAddress preference.
            String currentUserName = getVoipUserName();
            String currentPassword = getVoipPassword();
            String currentUrl = getVoipUrl();
            if (!TextUtils.isEmpty(currentUserName)) {
                emailField.setText(currentUserName);
            } else {
                String currentUserAddress = getUserAddress();
                emailField.setText(currentUserAddress);
            }
            if (!TextUtils.isEmpty(currentPassword)) {
                passwordField.setText(currentPassword);
            } else {
                passwordField.setText("");
            }
            if (!TextUtils.isEmpty(currentUrl)) {
                serverUrlField.setText(currentUrl);
            } else {
                String currentServerUri = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, "");
                serverUrlField.setText(currentServerUri);
            }
        }
    }

    /**
     * Checks the radio that matches the stored sync type. A stored favourites or CardDAV choice
     * whose account no longer exists is reset to 0 both in the store and on screen. Example:
     * ContactSync is 2 but no CardDAV account exists, so the value becomes 0 and only offRadio is
     * checked. A value outside 0 to 2 matches no case and leaves all three radios as they are.
     */
    private void applyContactSyncSelection(RadioButton offRadio, RadioButton favouritesRadio, RadioButton cardDavRadio) {
        // Contact sync types: 0 = off, 1 = favourites, 2 = CardDAV
        switch (PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 0)) {
            case 0:
                offRadio.setChecked(true);
                favouritesRadio.setChecked(false);
                cardDavRadio.setChecked(false);
                break;
            case 1:
                if (SyncHelperFactory.getInstance().hasAccount(EvrizoApplication.getInstance())) {
                    offRadio.setChecked(false);
                    favouritesRadio.setChecked(true);
                    cardDavRadio.setChecked(false);
                } else {
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 0);
                    offRadio.setChecked(true);
                    favouritesRadio.setChecked(false);
                    cardDavRadio.setChecked(false);
                }
                break;
            case 2:
                if (CarddavAccountHelper.hasAccount(EvrizoApplication.getInstance())) {
                    offRadio.setChecked(false);
                    favouritesRadio.setChecked(false);
                    cardDavRadio.setChecked(true);
                } else {
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 0);
                    offRadio.setChecked(true);
                    favouritesRadio.setChecked(false);
                    cardDavRadio.setChecked(false);
                }
                break;
        }
    }

    /**
     * Fills the page whose view id matches one of the wizard pages: start, sync, search, call
     * setup, transfer or done. It sets the shared title and the texts, and wires the controls that
     * page has. The scroll view is reset to the top first, so every page opens unscrolled. A page
     * view with any other id gets only that reset.
     */
    private void setupSettingsPage(View rootView) {

        String name = getString(R.string.app_name);
        this.rootView.findViewById(R.id.scrollView1).scrollTo(0, 0);

        if (rootView.getId() == R.id.view_settings_start) {

            ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_start_title, name));

            ((TextView) rootView.findViewById(R.id.settings_wizard_start_summary)).setText(getString(R.string.settings_wizard_start_summary));
            ((TextView) rootView.findViewById(R.id.settings_wizard_start_summary2)).setText(getString(R.string.settings_wizard_start_summary_2, name));

        } else if (rootView.getId() == R.id.view_sync_settings) {

            final RadioButton radioSync = (RadioButton) rootView.findViewById(R.id.radioButtonSync);
            final RadioButton radioNoSync = (RadioButton) rootView.findViewById(R.id.radioButtonNoSync);
            final RadioButton radioSyncContacts = (RadioButton) rootView.findViewById(R.id.radioButtonSyncContacts);

            ((TextView) rootView.findViewById(R.id.shortSummary)).setText(getString(R.string.sync_settings_summary_short, getString(R.string.app_name)));

            final View summaryView = rootView.findViewById(R.id.sync_settings_summary);
            final TextView readMoreText = (TextView) rootView.findViewById(R.id.readMoreText);

            /**
             * disable if sdk too low
             */
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

                // The three sync radios exclude each other by hand, since each listener unchecks
                // the other two. Sync all turns auto sync on and makes ungrouped and grouped
                // contacts visible. No sync turns auto sync off and hides ungrouped contacts. Sync
                // contacts turns auto sync on, hides ungrouped contacts and keeps groups visible.
                radioSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        if (isChecked) {
                            radioSyncContacts.setChecked(false);
                            radioNoSync.setChecked(false);
                            com.evrizo.mobile.android.sync.SyncHelperFactory.getInstance().setAutoSync(EvrizoApplication.getInstance(), "com.evrizo.mobile.android.efftel.contact", true);
                            SyncHelperFactory.getInstance().setUngroupedVisible(EvrizoApplication.getInstance(), true);
                            SyncHelperFactory.getInstance().setGroupsVisible(EvrizoApplication.getInstance(), true);
                        }
                    }
                });

                radioNoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            radioSyncContacts.setChecked(false);
                            radioSync.setChecked(false);
                            SyncHelperFactory.getInstance().setAutoSync(EvrizoApplication.getInstance(), "com.evrizo.mobile.android.efftel.contact", false);
                            SyncHelperFactory.getInstance().setUngroupedVisible(EvrizoApplication.getInstance(), false);
                        }
                    }
                });

                radioSyncContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            radioSync.setChecked(false);
                            radioNoSync.setChecked(false);
                            SyncHelperFactory.getInstance().setAutoSync(EvrizoApplication.getInstance(), "com.evrizo.mobile.android.efftel.contact", true);
                            SyncHelperFactory.getInstance().setUngroupedVisible(EvrizoApplication.getInstance(), false);
                            SyncHelperFactory.getInstance().setGroupsVisible(EvrizoApplication.getInstance(), true);
                        }
                    }
                });

                // Tapping a whole row clicks its radio, so the radio's listener runs as if the
                // radio itself had been tapped.
                rootView.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radioSync.performClick();

                    }
                });

                rootView.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radioNoSync.performClick();
                    }
                });

                rootView.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radioSyncContacts.performClick();
                    }
                });

                // Selects "sync contacts" every time the page opens. Because performClick runs the
                // listener, opening the page turns auto sync on and hides ungrouped contacts,
                // whatever was set before.
                radioSyncContacts.performClick();

                //Makes "read more" clickable.
                rootView.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (summaryView.getVisibility() == View.GONE) {
                            readMoreText.setText(R.string.sync_settings_read_less);
                            summaryView.setVisibility(View.VISIBLE);

                        } else {
                            summaryView.setVisibility(View.GONE);
                            readMoreText.setText(R.string.sync_settings_read_more);
                        }
                    }
                });
            } else {
                radioSync.setEnabled(false);
                radioNoSync.setEnabled(false);

                rootView.findViewById(R.id.RadioLayout1).setVisibility(View.GONE);
                rootView.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
                rootView.findViewById(R.id.RadioLayout3).setVisibility(View.GONE);
                rootView.findViewById(R.id.separator1).setVisibility(View.GONE);
                rootView.findViewById(R.id.separator2).setVisibility(View.GONE);
                rootView.findViewById(R.id.separator3).setVisibility(View.GONE);
                rootView.findViewById(R.id.separator4).setVisibility(View.GONE);

            }
            ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.sync_settings_title, name));

            ((TextView) rootView.findViewById(R.id.sync_setting_sync_all_title)).setText(getString(R.string.sync_settings_sync_all_title));
            ((TextView) rootView.findViewById(R.id.sync_setting_sync_all_summary)).setText(getString(R.string.sync_settings_sync_all_summary, name, name));
            ((TextView) rootView.findViewById(R.id.sync_setting_no_sync_title)).setText(getString(R.string.sync_settings_no_sync_title));
            ((TextView) rootView.findViewById(R.id.sync_setting_no_sync_summary)).setText(getString(R.string.sync_settings_no_sync_summary, name, name));
            ((TextView) rootView.findViewById(R.id.sync_setting_sync_contacts_title)).setText(getString(R.string.sync_settings_sync_contacts));
            ((TextView) rootView.findViewById(R.id.sync_setting_sync_contact_summary)).setText(getString(R.string.sync_settings_sync_contact_summary, name));

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                ((TextView) rootView.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.sync_settings_summary, name));
            } else {
                ((TextView) rootView.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.not_available_in_this_version));
            }
        } else if (rootView.getId() == R.id.view_settings_qsb) {

            final View qsbSummary = rootView.findViewById(R.id.settings_wizard_qsb_summary2);
            final TextView readMoreText = (TextView) rootView.findViewById(R.id.readMoreText);

            // The shortcut button and the expandable summary are only wired from API level 4
            // (Donut). Below that the button and the second summary become INVISIBLE and a "not
            // available" text is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {

                ((Button) this.rootView.findViewById(R.id.qsb_shortcut)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts the platform's search settings screen through its action string,
                        // with no extras.
                        final Intent launchIntent = new Intent("android.search.action.SEARCH_SETTINGS");
                        startActivity(launchIntent);
                    }
                });

                rootView.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (qsbSummary.getVisibility() == View.GONE) {
                            readMoreText.setText(R.string.sync_settings_read_less);
                            qsbSummary.setVisibility(View.VISIBLE);

                        } else {
                            qsbSummary.setVisibility(View.GONE);
                            readMoreText.setText(R.string.sync_settings_read_more);
                        }
                    }
                });

                ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, name));

                ((TextView) rootView.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.settings_wizard_qsb_summary, name));

                ((TextView) rootView.findViewById(R.id.settings_wizard_qsb_summary2)).setText(getString(R.string.settings_wizard_qsb_summary_2, name));

                ((Button) rootView.findViewById(R.id.qsb_shortcut)).setText(getString(R.string.settings_wizard_qsb_shortcut));
            } else {

                ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, name));

                ((TextView) rootView.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.not_available_in_this_version));

                rootView.findViewById(R.id.qsb_shortcut).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.settings_wizard_qsb_summary2).setVisibility(View.INVISIBLE);
            }
        } else if (rootView.getId() == R.id.view_callsetup_settings) {

            ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.call_setup_settings_title, name));

            ((TextView) rootView.findViewById(R.id.call_setup_settings_summary)).setText(getString(R.string.call_setup_settings_summary, name));

            ((TextView) rootView.findViewById(R.id.call_setup_settings_callback)).setText(getString(R.string.call_setup_settings_callback));

            ((TextView) rootView.findViewById(R.id.call_setup_settings_callback_summary)).setText(getString(R.string.call_setup_settings_callback_summary));

            ((TextView) rootView.findViewById(R.id.call_setup_settings_direct_title)).setText(getString(R.string.call_setup_settings_direct_title));

            ((TextView) rootView.findViewById(R.id.call_setup_settings_direct_summary)).setText(getString(R.string.call_setup_settings_direct_summary));

            final RadioButton callback = (RadioButton) rootView.findViewById(R.id.radioButtonCallback);
            final RadioButton direct = (RadioButton) rootView.findViewById(R.id.radioDirect);

            // A missing value defaults to "direct", and any stored value other than "direct" shows
            // the callback option.
            String callSetup = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CallSetup, "direct");

            if (callSetup.equals(("direct"))) {
                direct.setChecked(true);
                callback.setChecked(false);
            } else {
                direct.setChecked(false);
                callback.setChecked(true);
            }

            // Each listener unchecks the other radio and stores its mode string with a staged
            // commit. Only the newly checked radio writes, so one tap stores one value.
            callback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        direct.setChecked(false);
                        PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.CallSetup, "callback");
                        PreferenceStore.getInstance().commitStaged();
                    }
                }
            });

            direct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        callback.setChecked(false);
                        PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.CallSetup, "direct");
                        PreferenceStore.getInstance().commitStaged();
                    }
                }
            });

            rootView.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.performClick();
                }
            });

            rootView.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    direct.performClick();
                }
            });

        } else if (rootView.getId() == R.id.view_call_transfer) {

            ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(R.string.settings_wizard_transfer_title);

        } else if (rootView.getId() == R.id.view_settings_done) {

            ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_done_title, name));

            ((TextView) rootView.findViewById(R.id.settings_wizard_done_summary)).setText(getString(R.string.settings_wizard_done_summary, name));
        }
    }


    /**
     * Builds the standalone call setup page. The radios show the stored mode, where anything other
     * than "direct" means callback. Listeners are attached after that initial state, so opening
     * the page writes nothing. Each listener then unchecks the other radio and stores "callback"
     * or "direct", and the two rows forward taps to their radios.
     */
    private void setupCallSetupPage(View rootView) {

        String name = getString(R.string.app_name);
        ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.call_setup_settings_title, name));
        ((TextView) rootView.findViewById(R.id.call_setup_settings_summary)).setText(getString(R.string.call_setup_settings_summary, name));
        ((TextView) rootView.findViewById(R.id.call_setup_settings_callback)).setText(getString(R.string.call_setup_settings_callback));
        ((TextView) rootView.findViewById(R.id.call_setup_settings_callback_summary)).setText(getString(R.string.call_setup_settings_callback_summary));
        ((TextView) rootView.findViewById(R.id.call_setup_settings_direct_title)).setText(getString(R.string.call_setup_settings_direct_title));
        ((TextView) rootView.findViewById(R.id.call_setup_settings_direct_summary)).setText(getString(R.string.call_setup_settings_direct_summary));
        final RadioButton callback = (RadioButton) rootView.findViewById(R.id.radioButtonCallback);
        final RadioButton direct = (RadioButton) rootView.findViewById(R.id.radioDirect);

        // A missing CallSetup value reads as "direct".
        String callSetup = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CallSetup, "direct");

        if (callSetup.equals(("direct"))) {
            direct.setChecked(true);
            callback.setChecked(false);
        } else {
            direct.setChecked(false);
            callback.setChecked(true);
        }

        // A listener reacts only to its radio becoming checked; the uncheck it causes on the other
        // radio makes that one's listener return without writing.
        callback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    direct.setChecked(false);
                    PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.CallSetup, "callback");
                    PreferenceStore.getInstance().commitStaged();
                }
            }
        });

        direct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    callback.setChecked(false);
                    PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.CallSetup, "direct");
                    PreferenceStore.getInstance().commitStaged();
                }
            }
        });

        // Row taps reach the radios through performClick, so the same listeners do the storing.
        rootView.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.performClick();
            }
        });

        rootView.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                direct.performClick();
            }
        });
    }

    /**
     * Builds the transfer page: the three options get the app font, the stored policy is checked,
     * and later changes are saved as the enum ordinal.
     */
    private void setupTransferPage(View rootView) {
        String name = getString(R.string.app_name);
        ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_transfer_title, name));

        Typeface typeface = ResourcesCompat.getFont(EvrizoApplication.getInstance(), R.font.museo_sans);
        ((RadioButton) this.rootView.findViewById(R.id.blind)).setTypeface(typeface);
        ((RadioButton) this.rootView.findViewById(R.id.attended)).setTypeface(typeface);
        ((RadioButton) this.rootView.findViewById(R.id.ask)).setTypeface(typeface);

        RadioGroup group = (RadioGroup) this.rootView.findViewById(R.id.group);
        // The stored int is used as an index into TransferPolicy.values(), so it must be a valid
        // ordinal. When nothing is stored it defaults to ASK's ordinal.
        PreferenceStore.TransferPolicy transfer = PreferenceStore.TransferPolicy.values()[PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.UserSeletedTransfer, PreferenceStore.TransferPolicy.ASK.ordinal())];
        // Only the three listed policies select a radio; any other constant leaves the group with
        // nothing checked.
        switch (transfer) {

            case ALWAYS_BLIND_TRANSFER:
                group.check(R.id.blind);
                break;
            case ALWAYS_ATTENDED_TRANSFER:
                group.check(R.id.attended);
                break;
            case ASK:
                group.check(R.id.ask);
                break;
        }

        // Attached after group.check, so showing the stored value does not write it back. Each
        // later selection stores the matching policy's ordinal, which is the same form that the
        // read above expects.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int id) {

                //Store the checked id.
                if (id == R.id.blind)
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.UserSeletedTransfer, PreferenceStore.TransferPolicy.ALWAYS_BLIND_TRANSFER.ordinal());
                else if (id == R.id.attended)
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.UserSeletedTransfer, PreferenceStore.TransferPolicy.ALWAYS_ATTENDED_TRANSFER.ordinal());
                else if (id == R.id.ask)
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.UserSeletedTransfer, PreferenceStore.TransferPolicy.ASK.ordinal());
            }
        });
    }

    /**
     * Builds the contact sync page. It shows the stored choice, then attaches the three radio
     * listeners, the row tap handlers and the CardDAV visibility rule, in that order. Each
     * listener needs contacts permission. Without it the choice is remembered in
     * pendingContactSyncChoice, the permission is requested, and the radios go back to the stored
     * value until onRequestPermissionsResult replays the click.
     */
    private void setupContactSyncPage(View rootView) {

        ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.sync));

        ((TextView) rootView.findViewById(R.id.tv_desc_favourites)).setText(getString(R.string.favorites_desc, appName));
        ((TextView) rootView.findViewById(R.id.tv_desc_carddav)).setText(getString(R.string.all_contacts_desc, appName));

        offRadio = (RadioButton) rootView.findViewById(R.id.rb_off);
        favouritesRadio = (RadioButton) rootView.findViewById(R.id.rb_favourite);
        cardDavRadio = (RadioButton) rootView.findViewById(R.id.rb_carddav);

        // Runs before the listeners are attached, so restoring the stored selection does not
        // trigger them.
        applyContactSyncSelection(offRadio, favouritesRadio, cardDavRadio);

        // Choosing off from a non-zero stored type opens the confirmation dialog, which removes
        // the accounts only on OK. When 0 is already stored it just unchecks the other radios and
        // stores 0 again.
        offRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (PermissionsHandler.getInstance().isContactsGranted(EvrizoApplication.getInstance())) {

                        //Show dialog.
                        if (PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 0) != 0) {
                            showContactSyncConfirmDialog(0, getString(R.string.all_contacts_dialog_desc, appName), offRadio, favouritesRadio, cardDavRadio);
                        } else {
                            favouritesRadio.setChecked(false);
                            cardDavRadio.setChecked(false);
                            PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 0);
                        }
                    } else {
                        pendingContactSyncChoice = 0;
                        PermissionsHandler.getInstance().requestContactsPermission(SettingsDetailFragment.this);
                        // Resets the radios to the stored value while the permission request is
                        // outstanding, so the screen does not show a choice that has not been
                        // applied.
                        applyContactSyncSelection(offRadio, favouritesRadio, cardDavRadio);
                    }
                }
            }
        });

        favouritesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (PermissionsHandler.getInstance().isContactsGranted(EvrizoApplication.getInstance())) {

                        // Only a move away from CardDAV (stored 2) needs confirming. From off or
                        // favourites the choice is applied directly and the favourites sync
                        // account is created if missing.
                        if (PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 0) == 2) {
                            showContactSyncConfirmDialog(1, getString(R.string.favorites_contacts_dialog_desc, appName), offRadio, favouritesRadio, cardDavRadio);
                        } else {
                            offRadio.setChecked(false);
                            cardDavRadio.setChecked(false);

                            PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 1);
                            SyncHelperFactory.getInstance().ensureAccount(EvrizoApplication.getInstance());
                        }

                    } else {
                        pendingContactSyncChoice = 1;
                        PermissionsHandler.getInstance().requestContactsPermission(SettingsDetailFragment.this);
                        applyContactSyncSelection(offRadio, favouritesRadio, cardDavRadio);
                    }
                }
            }
        });

        cardDavRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // CardDAV never asks for confirmation: it stores 2, removes the favourites account
                // and adds the CardDAV account straight away.
                if (isChecked) {
                    if (PermissionsHandler.getInstance().isContactsGranted(EvrizoApplication.getInstance())) {
                        offRadio.setChecked(false);
                        favouritesRadio.setChecked(false);

                        PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 2);
                        SyncHelperFactory.getInstance().removeAccount(EvrizoApplication.getInstance());
                        CarddavAccountHelper.addAccount(EvrizoApplication.getInstance());

                    } else {
                        pendingContactSyncChoice = 2;
                        PermissionsHandler.getInstance().requestContactsPermission(SettingsDetailFragment.this);
                        applyContactSyncSelection(offRadio, favouritesRadio, cardDavRadio);
                    }
                }
            }
        });
        // Tapping anywhere on a row clicks its radio, which runs that radio's listener.
        rootView.findViewById(R.id.grp_off).setOnClickListener(v -> offRadio.performClick());
        rootView.findViewById(R.id.grp_favourites).setOnClickListener(v -> favouritesRadio.performClick());
        rootView.findViewById(R.id.grp_carddav).setOnClickListener(v -> cardDavRadio.performClick());

        // The CardDAV row is hidden only when the feature flag is off and no CardDAV URL is
        // stored. Its listener is removed as well. A stored CardDAV choice is then reset to 0
        // before off is clicked, so the off listener sees 0, takes the direct path and shows no
        // dialog.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCardDav, false)
                && TextUtils.isEmpty(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CardDavURL, null))) {
            rootView.findViewById(R.id.grp_carddav).setVisibility(View.GONE);
            cardDavRadio.setOnCheckedChangeListener(null);
            if (PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 0) == 2) {
                PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 0);
                offRadio.performClick();
            }
        }
    }


    /**
     * Builds the logging page. The switch and the session logger are both set from
     * EngineLoggingEnabled, which defaults to off, and the share button is visible only while
     * logging is on. The listener is attached after the initial state, so opening the page does
     * not write the preference.
     */
    private void setupLoggingPage(View rootView) {

        Switch loggingSwitch = ((Switch) this.rootView.findViewById(R.id.enable_logging_switch));

        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.EngineLoggingEnabled, false)) {
            loggingSwitch.setChecked(true);
            EvrizoApplication.getInstance().getSession().getLogger().enable();
        } else {
            loggingSwitch.setChecked(false);
            EvrizoApplication.getInstance().getSession().getLogger().disable();
        }

        // Share is offered only while logging is enabled. The listener below keeps the button's
        // visibility in step with the switch.
        if (loggingSwitch.isChecked() == true) {
            this.rootView.findViewById(R.id.share_collected_logs_button).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.share_collected_logs_button).setVisibility(View.GONE);
        }

        ((TextView) this.rootView.findViewById(R.id.settings_wizard_title)).setText(getString(R.string.debug_logs));

        loggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle stores the flag, commits any staged values, updates the share button
                // and then turns the session logger on or off, so the stored flag, the button and
                // the logger stay in step.
                if (isChecked) {
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.EngineLoggingEnabled, true);
                    PreferenceStore.getInstance().commitStaged();
                    SettingsDetailFragment.this.rootView.findViewById(R.id.share_collected_logs_button).setVisibility(View.VISIBLE);
                    EvrizoApplication.getInstance().getSession().getLogger().enable();
                } else {
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.EngineLoggingEnabled, false);
                    PreferenceStore.getInstance().commitStaged();
                    SettingsDetailFragment.this.rootView.findViewById(R.id.share_collected_logs_button).setVisibility(View.GONE);
                    EvrizoApplication.getInstance().getSession().getLogger().disable();
                }
            }
        });

        this.rootView.findViewById(R.id.share_collected_logs_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the session's collected logs to the logger's share action.
                EvrizoApplication.getInstance().getSession().getLogger().shareLogs();
            }
        });
    }

    /**
     * Confirms a contact sync change that would remove an account. Because the dialog cannot be
     * cancelled, only its two buttons close it. OK stores the choice and adjusts the accounts.
     * Cancel only unchecks the radio that was just picked, leaving the stored value and the
     * accounts as they were.
     */
    private void showContactSyncConfirmDialog(final int choice, String message, final RadioButton offRadio, final RadioButton favouritesRadio, final RadioButton cardDavRadio) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setCancelable(false);

        alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Off removes both the CardDAV and favourites accounts. CardDAV removes the
                // favourites account and adds a CardDAV account. Favourites removes CardDAV
                // accounts and creates the favourites account if missing.
                switch (choice) {
                    case 0:
                        favouritesRadio.setChecked(false);
                        cardDavRadio.setChecked(false);

                        PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 0);

                        CarddavAccountHelper.removeAccounts(EvrizoApplication.getInstance());
                        SyncHelperFactory.getInstance().removeAccount(EvrizoApplication.getInstance());
                        break;

                    case 2:
                        offRadio.setChecked(false);
                        cardDavRadio.setChecked(false);

                        PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 2);

                        SyncHelperFactory.getInstance().removeAccount(EvrizoApplication.getInstance());
                        CarddavAccountHelper.addAccount(EvrizoApplication.getInstance());
                        break;

                    case 1:
                        offRadio.setChecked(false);
                        cardDavRadio.setChecked(false);

                        PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 1);

                        CarddavAccountHelper.removeAccounts(EvrizoApplication.getInstance());
                        SyncHelperFactory.getInstance().ensureAccount(EvrizoApplication.getInstance());
                        break;
                }


                dialog.dismiss();

            }

        });

        alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Unchecks the radio the user had just picked. The other radios were not changed
                // before the dialog appeared, so they keep their earlier state.
                switch (choice) {
                    case 0:
                        offRadio.setChecked(false);
                        break;

                    case 2:
                        cardDavRadio.setChecked(false);
                        break;

                    case 1:
                        favouritesRadio.setChecked(false);
                        break;
                }
                dialog.dismiss();

            }
        });

        alert.create().show();
    }

    /**
     * Shown after a microphone denial when the system still allows asking. Retry requests the
     * permission again, whose result comes back through onRequestPermissionsResult, and Cancel
     * just closes the dialog.
     */
    public void showMicPermissionRetryDialog(Context context) {
        // The dialog uses the AppCompat light alert theme through a ContextThemeWrapper, whatever
        // the theme of the given context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setCancelable(true);
        builder.setMessage(R.string.microphone_permission_reason);
        builder.setTitle(R.string.microphone_permission);

        builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Re-request permission
                PermissionsHandler.getInstance().requestAudioPermission(SettingsDetailFragment.this);
            }
        });


        // Negative button click listener.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Inflates the single layout, finds the flipper and shows the page for the first argument key
     * present, checked in the order written here. Flipper children 3, 5, 4, 6 and 7 hold the call
     * setup, transfer, VoIP, logging and contact sync pages. The app_settings, draw_over_settings
     * and ConnectionService keys open system screens and set up no page. With no arguments at all
     * nothing is set up, and only a bundle with none of the known keys reaches setupSettingsPage.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.contact_sync_settings, container, false);

        SafeViewFlipper flipper = (SafeViewFlipper) this.rootView.findViewById(R.id.viewFlipper1);

        // appName has to be set before setupContactSyncPage formats it into its descriptions.
        appName = getString(R.string.app_name);

        if (getArguments() != null) {
            if (getArguments().get("callsetup") != null) {
                flipper.setDisplayedChild(3);
                setupCallSetupPage(flipper.getCurrentView());

            } else if (getArguments().get("transfer") != null) {
                flipper.setDisplayedChild(5);
                setupTransferPage(flipper.getCurrentView());

            } else if (getArguments().get("voip") != null) {

                flipper.setDisplayedChild(4);
                setupVoipSettings(flipper.getCurrentView());

            } else if (getArguments().get("app_settings") != null) {
                PermissionsHandler.getInstance().openAppSettings(getActivity());
            } else if (getArguments().get("draw_over_settings") != null) {
                PermissionsHandler.getInstance().openOverlaySettings(getActivity());
            } else if (getArguments().get("ConnectionService") != null) {
                openPhoneAccountSettings(getActivity());
            } else if (getArguments().get("logging") != null) {

                flipper.setDisplayedChild(6);
                setupLoggingPage(flipper.getCurrentView());

            } else if (getArguments().get("ContactSync") != null) {

                flipper.setDisplayedChild(7);
                setupContactSyncPage(flipper.getCurrentView());

            } else {
                // Sets up whichever child the flipper shows by default.
                setupSettingsPage(flipper.getCurrentView());
            }
        }

        return rootView;
    }

    /**
     * Removes the listener that setupVoipSettings registered, so the engine stops calling into a
     * destroyed fragment. Removing it when it was never registered depends on the engine's own
     * handling.
     */
    @Override
    public void onDestroy() {
        if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
            EvrizoApplication.getInstance().getSession().getEngine().unregisterEngineListener(engineListener);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permissions exist only from Android M, so results are handled only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                // Contacts permission request
                case 1: {
                    boolean allGranted = grantResults.length > 0;
                    // The loops index grantResults by position in permissions, so the two arrays
                    // are assumed to have the same length. An empty result, as after a cancelled
                    // request, counts as not granted.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //Permission was granted.
                            Logger2.info("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allGranted = false;
                        }
                    }
                    // A grant replays the pending choice through performClick. The radio listener
                    // now finds the permission granted and takes its normal path, including the
                    // confirmation dialog where that applies.
                    if (allGranted) {
                        switch (pendingContactSyncChoice) {
                            case 0:
                                offRadio.performClick();
                                break;
                            case 2:
                                cardDavRadio.performClick();
                                break;
                            case 1:
                                favouritesRadio.performClick();
                                break;
                        }
                    }
                }
                break;
                // Microphone permission request
                case 2: {
                    // savedPermissions records whether the system would still show a rationale.
                    // After a plain denial it is true, which leads to the retry dialog. After a
                    // denial with "don't ask again" it is false, which leads to the dialog
                    // pointing to app settings. A full grant resumes the VoIP login.
                    boolean allGranted = grantResults.length > 0;
                    boolean savedPermissions = true;
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //Permission was granted.
                            Logger2.info("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            savedPermissions = PermissionsHandler.getInstance().shouldShowAudioRationale((AppCompatActivity) getActivity());

                            allGranted = false;
                        }
                    }

                    if (!allGranted && !savedPermissions) {
                        this.showMicPermissionDeniedDialog(getActivity());
                    } else if (!allGranted) {
                        showMicPermissionRetryDialog(getActivity());
                    } else {
                        /**
                         * Allow login.
                         */
                        startVoipLogin();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the connection service row when returning to the VoIP page, for example after the
     * user changed phone accounts in system settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null && getArguments().get("voip") != null) {
            updateConnectionServiceToggle(rootView.findViewById(R.id.connection_service_settings_layout));
        }
    }

    /**
     * Opens the telecom phone account settings on Android M or later and does nothing below that.
     * For one manufacturer it launches an explicit component of the telecom service; on other
     * devices it sends the public CHANGE_PHONE_ACCOUNTS action. A device without a matching
     * activity makes startActivity throw.
     */
    public void openPhoneAccountSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                Intent intent = new Intent();

                intent.setComponent(new ComponentName(
                        "com.android.server.telecom",
                        "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));

                context.startActivity(intent);
            } else {
                final Intent phoneAccountSettingsIntent =
                        new Intent("android.telecom.action.CHANGE_PHONE_ACCOUNTS");

                context.startActivity(phoneAccountSettingsIntent);
            }
        }
    }

    /**
     * Explains why the microphone is needed before asking. Allow requests the permission, whose
     * result reaches onRequestPermissionsResult. Skip only closes the dialog, so no login starts
     * and the switch stays on.
     */
    public void showMicPermissionRationaleDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setCancelable(true);
        builder.setMessage(R.string.microphone_permission_reason);
        builder.setTitle(R.string.microphone_permission);

        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Request permission
                PermissionsHandler.getInstance().requestAudioPermission(SettingsDetailFragment.this);
            }
        });


        // Negative button click listener.
        builder.setNegativeButton(R.string.settings_wizard_button_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Shown when the microphone was denied and the system will no longer ask. Its positive button
     * opens the app's settings screen with the given context so the user can grant the permission
     * there.
     */
    public void showMicPermissionDeniedDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setCancelable(true);
        builder.setMessage(R.string.microphone_permission_denial);
        builder.setTitle(R.string.microphone_permission);

        builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Open the Settings.
                PermissionsHandler.getInstance().openAppSettings(context);
            }
        });


        // Negative button click listener.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
}
