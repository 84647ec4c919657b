/*
 * Shows either a multi-step settings wizard or one standalone settings page, chosen in onCreate by
 * which intent extra is present. All pages are children of one ViewFlipper and share the Done and
 * Cancel buttons. showWizardStep rebinds those buttons each time the wizard's displayed child
 * changes, while the setup*Page methods set up a single page whose buttons close the activity.
 * Settings are written through PreferenceStore and SyncHelperFactory. The VoIP page registers
 * engineListener with the session engine to show sign-in progress, and uses VoipSwitchListener to
 * register or unregister a push token before logging in or disabling VoIP.
 * onRequestPermissionsResult resumes the login after a microphone prompt, and engineListener is
 * removed again on Done, on Cancel and in onDestroy.
 */
package com.evrizo.mobile.android.ui;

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
import android.telecom.TelecomManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.ClientError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.NetworkService.NetworkPolicy;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.PreferenceStore.TransferPolicy;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.push.PushManager;
import com.evrizo.mobile.android.api.push.model.PushRegistration;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.sync.SyncHelperFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity keeps little state of its own: a pending-login flag, the engine listener and the
 * VoIP form views. Everything else lives in the views or in the preference and sync stores.
 */
public class SettingsWizardActivity extends AppCompatActivity {

    /**
     * Set to true right after a login is started from the VoIP form or attemptVoipLogin.
     * engineListener clears it on sign-in and on the three handled failure codes. While it is
     * true, those failures also show a login-failed toast, so failures of logins that this
     * activity did not start stay silent.
     */
    boolean voipLoginPending = false;

    /**
     * Callbacks from the session engine. setupVoipPage registers this listener, and it is removed
     * by the VoIP page's Done and Cancel handlers and by onDestroy. Each callback looks up the
     * status and form views by id on every call rather than using the cached fields.
     */
    final EngineListener engineListener = new EngineListener() {
        @Override
        public void onSigningIn() {
            // showLoginProgress only fades the status view in or out; the form view passed here is
            // accepted but not used by that method.
            showLoginProgress(true, findViewById(R.id.login_status), findViewById(R.id.login_form));
        }

        @Override
        public void onSignedIn() {
            // A completed sign-in hides the progress indicator and clears the pending flag, so a
            // later failure of a login this activity did not start produces no toast.
            showLoginProgress(false, findViewById(R.id.login_status), findViewById(R.id.login_form));
            voipLoginPending = false;
        }

        @Override
        public void onSigningInFailed(EngineListener.SigningInFailureCode sttr) {
            // Only AuthenticationFailed, ConnectionFailed and Unknown end the progress display and
            // clear the pending flag. Other failure codes leave the progress visible.
            if (sttr == EngineListener.SigningInFailureCode.AuthenticationFailed ||
                    sttr == EngineListener.SigningInFailureCode.ConnectionFailed ||
                    sttr == EngineListener.SigningInFailureCode.Unknown) {
                // Progress is hidden for each handled failure, whether or not this activity
                // started the login.
                showLoginProgress(false, findViewById(R.id.login_status), findViewById(R.id.login_form));
                // The toast appears only for a login this activity started, which is tracked by
                // voipLoginPending.
                if (voipLoginPending){
                    // Every code that passes the outer test matches one of these cases, so a
                    // pending login that fails always reaches the toast.
                    switch (sttr) {
                        case AuthenticationFailed:
                        case ConnectionFailed:
                        case Unknown:
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.login_failed, 0);
                            break;
                        default:
                            break;
                    }
                }
                // The flag is cleared after any handled failure, so one failure produces at most
                // one toast.
                voipLoginPending = false;
            }
        }

        @Override
        public void onSignedOut(EngineListener.SingingOutReason sttr) {
            // Only two sign-out reasons produce a toast. Every other reason does nothing,
            // including SignoutReasonUnknown, which setupVoipPage passes in itself when the engine
            // is not logged in.
            switch (sttr) {
                case SignoutReasonPasswordExpired:
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.http_warning_702_short), Toast.LENGTH_SHORT);
                    break;
                case SignoutReasonUserDisabled:
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.http_warning_701), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

        // Sign-out progress is ignored; only the final onSignedOut reason is acted on.
        @Override
        public void onSigningOut(SingingOutReason sttr) {
        }
    };

    /**
     * These view references are filled only by setupVoipPage. attemptVoipLogin reads them, so it
     * depends on the VoIP page having been set up first.
     */
    TextView loginStatusMessage = null;
    EditText serverUrlField = null;
    EditText emailField = null;
    EditText passwordField = null;
    View loginForm = null;
    View loginStatus = null;

    private String getUserAddress(){
        return PreferenceStore.getInstance().getString(PreferenceKey.UserName, "")+
                "@"
                + PreferenceStore.getInstance().getString(PreferenceKey.UserDomain,"");
    }

    /**
     * Returns an empty string when no VoIP user name is stored. setupVoipPage treats that as the
     * cue to fall back to getUserAddress.
     */
    private String getVoipUserName(){
        return PreferenceStore.getInstance().getString(PreferenceKey.VoipUserName, "");
    }

    /**
     * Builds the push token as "fcm:" + package name + "/" + the instance token. For example,
     * package com.evrizo.mobile.android gives "fcm:com.evrizo.mobile.android/<token>". The
     * unregister flag is passed through to registerPush, and the work is set up to run on an
     * io.reactivex scheduler with results observed on the Android main thread.
     */
    private Observable<PushRegistration> registerFcmToken(boolean unregister)
    {
        // The instance id is read fresh on each call through session, engine and configuration.
        // The register path checks this chain through hasSipInstanceId before calling; the
        // unregister path calls it directly.
        String sipInstanceId;
        sipInstanceId = EvrizoApplication.getInstance().getSession().getEngine().getConfiguration().getSipInstanceId();
        String fcmToken = "fcm:" + getPackageName() + "/" + FirebaseInstanceId.getInstance().getToken();
        // A new PushManager is built on each call from fresh credential and request helpers and
        // the shared request queue. Nothing subscribes here: VoipSwitchListener subscribes and
        // gets its callbacks on the main thread, which is why its observers can touch views
        // directly.
        return new PushManager(new DefaultSessionCredentials(),
                new CachedRequest(),
                RequestQueueProvider.getInstance(this).getRequestQueue()).registerPush(sipInstanceId, fcmToken, unregister)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns true only when session, engine and configuration all resolve and the instance id is
     * non-empty. A null anywhere in that chain is caught as NullPointerException and reported as
     * false, the same as a null or empty id.
     */
    private boolean hasSipInstanceId()
    {
        try {
            if (!TextUtils.isEmpty(EvrizoApplication.getInstance().getSession().getEngine().getConfiguration().getSipInstanceId()))
                return true;
        } catch (NullPointerException ex) {
            // Ignore
        }
        return false;
    }

    /**
     * Sets up wizard page v by matching its view id, and is called on first launch and after every
     * showNext or showPrevious. Each branch replaces the Done and Cancel listeners, so the shared
     * buttons always act for the page now showing. A view whose id matches no branch keeps the
     * previous page's listeners and labels.
     */
    private void showWizardStep(View v){
        final String appName = getString(R.string.app_name);

        Button buttonDone = findViewById(R.id.btn_done);
        Button buttonCancel = findViewById(R.id.btn_cancel);

        // Each step starts at the top of the scroll view instead of at the previous step's scroll
        // offset.
        findViewById(R.id.scrollView1).scrollTo(0, 0);
        // On the start page Cancel is labelled Skip but made INVISIBLE, so the user can only move
        // forward. Its listener, which finishes the activity, is still bound.
        if (v.getId() == R.id.view_settings_start)
        {
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_skip);
            findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_start_title, appName));
            ((TextView)v.findViewById(R.id.settings_wizard_start_summary)).setText(getString(R.string.settings_wizard_start_summary));
            ((TextView)v.findViewById(R.id.settings_wizard_start_summary2)).setText(getString(R.string.settings_wizard_start_summary_2, appName));
            // Next advances the flipper and then configures the new current child. The order
            // matters: getCurrentView must be read after showNext, or the old page would be set up
            // again.
            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    showWizardStep(vf.getCurrentView());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        else if (v.getId() == R.id.view_sync_settings)
        {
            // In the wizard, sync choices take effect as soon as a radio is checked rather than on
            // Done, and no contacts permission is checked, unlike setupSyncPage.
            final RadioButton radioSync = (RadioButton)v.findViewById(R.id.radioButtonSync);
            final RadioButton radioNoSync = (RadioButton)v.findViewById(R.id.radioButtonNoSync);
            final RadioButton radioSyncContacts = (RadioButton)v.findViewById(R.id.radioButtonSyncContacts);

            ((TextView)v.findViewById(R.id.shortSummary)).setText(getString(R.string.sync_settings_summary_short, getString(R.string.app_name)));

            final View syncSummaryLayout = v.findViewById(R.id.sync_settings_summary);
            final TextView readMoreText = (TextView)v.findViewById(R.id.readMoreText);

            // Below ECLAIR no sync choice is offered. The else branch hides the radio rows and
            // separators, and the summary text later reports that the feature is not available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
                // Exclusion is done by hand: checking one radio clears the other two. "Sync all"
                // enables auto sync and makes both ungrouped contacts and groups visible.
                radioSync.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                        if (checked)
                        {
                            radioSyncContacts.setChecked(false);
                            radioNoSync.setChecked(false);

                            SyncHelperFactory.getInstance().setAutoSync(getApplicationContext(),
                                    "com.evrizo.mobile.android.efftel.contact", true);
                            SyncHelperFactory.getInstance().setUngroupedVisible(getApplicationContext(), true);
                            SyncHelperFactory.getInstance().setGroupsVisible(getApplicationContext(), true);
                        }
                    }
                });
                // "No sync" turns auto sync off and hides ungrouped contacts but leaves group
                // visibility unchanged. setupSyncPage's Done also hides groups for the same
                // choice.
                radioNoSync.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                        if (checked)
                        {
                            radioSyncContacts.setChecked(false);
                            radioSync.setChecked(false);
                            SyncHelperFactory.getInstance().setAutoSync(getApplicationContext(), "com.evrizo.mobile.android.efftel.contact", false);
                            SyncHelperFactory.getInstance().setUngroupedVisible(getApplicationContext(), false);
                        }
                    }
                });
                // "Sync contacts" enables auto sync with groups visible and ungrouped contacts
                // hidden.
                radioSyncContacts.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                        if (checked)
                        {
                            radioNoSync.setChecked(false);
                            radioSync.setChecked(false);
                            SyncHelperFactory.getInstance().setAutoSync(getApplicationContext(), "com.evrizo.mobile.android.efftel.contact", true);
                            SyncHelperFactory.getInstance().setUngroupedVisible(getApplicationContext(), false);
                            SyncHelperFactory.getInstance().setGroupsVisible(getApplicationContext(), true);
                        }
                    }
                });

                // Tapping a whole row forwards to the radio's performClick. A RadioButton click
                // only checks, never unchecks, so tapping a row that is already selected fires no
                // change.
                v.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        radioSync.performClick();
                    }
                });
                v.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        radioNoSync.performClick();
                    }
                });
                v.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        radioSyncContacts.performClick();
                    }
                });
                // Each time this step is shown, including on coming back from a later step, "sync
                // contacts" is selected and applied at once. This replaces any earlier choice. If
                // it is already checked, the click changes nothing and no listener fires.
                radioSyncContacts.performClick();

                // Toggles the long summary between GONE and VISIBLE and swaps the link text to
                // match. Any visibility other than GONE counts as shown, so the first tap on a
                // VISIBLE summary hides it.
                v.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (syncSummaryLayout.getVisibility() == View.GONE)
                        {
                            readMoreText.setText(R.string.sync_settings_read_less);
                            syncSummaryLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            syncSummaryLayout.setVisibility(View.GONE);
                            readMoreText.setText(R.string.sync_settings_read_more);
                        }
                    }
                });
            }
            else
            {
                // Disabling two radios and hiding all three rows and four separators leaves no way
                // to make a sync choice on old platforms.
                radioSync.setEnabled(false);

                radioNoSync.setEnabled(false);
                v.findViewById(R.id.RadioLayout1).setVisibility(View.GONE);
                v.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
                v.findViewById(R.id.RadioLayout3).setVisibility(View.GONE);
                v.findViewById(R.id.separator1).setVisibility(View.GONE);
                v.findViewById(R.id.separator2).setVisibility(View.GONE);
                v.findViewById(R.id.separator3).setVisibility(View.GONE);
                v.findViewById(R.id.separator4).setVisibility(View.GONE);
            }

            // Next and Back both rebind through showWizardStep after moving the flipper, the same
            // as on the start page.
            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    showWizardStep(vf.getCurrentView());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    showWizardStep(vf.getCurrentView());
                }
            });
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);

            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.sync_settings_title, appName));
            ((TextView)v.findViewById(R.id.sync_setting_sync_all_title)).setText(getString(R.string.sync_settings_sync_all_title));
            ((TextView)v.findViewById(R.id.sync_setting_sync_all_summary)).setText(getString(R.string.sync_settings_sync_all_summary, appName, appName));
            ((TextView)v.findViewById(R.id.sync_setting_no_sync_title)).setText(getString(R.string.sync_settings_no_sync_title));
            ((TextView)v.findViewById(R.id.sync_setting_no_sync_summary)).setText(getString(R.string.sync_settings_no_sync_summary, appName, appName));
            ((TextView)v.findViewById(R.id.sync_setting_sync_contacts_title)).setText(getString(R.string.sync_settings_sync_contacts));
            ((TextView)v.findViewById(R.id.sync_setting_sync_contact_summary)).setText(getString(R.string.sync_settings_sync_contact_summary, appName));
            // The long summary text depends on the same ECLAIR check as the radio wiring, so old
            // platforms see the not-available message in its place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                ((TextView) v.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.sync_settings_summary, appName));
            }
            else{
                ((TextView) v.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.not_available_in_this_version));
            }
        }
        else if (v.getId() == R.id.view_settings_qsb)
        {
            // Search step: the shortcut opens the system search settings, and "read more" toggles
            // the second summary the same way as on the sync step.
            final View qsbInfoLayout = v.findViewById(R.id.settings_wizard_qsb_summary2);
            final TextView readMoreText = (TextView)v.findViewById(R.id.readMoreText);

            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    showWizardStep(vf.getCurrentView());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    showWizardStep(vf.getCurrentView());
                }
            });
            // The shortcut and the read-more toggle are wired only on DONUT and newer; older
            // platforms see the not-available text instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
            {
                ((Button)findViewById(R.id.qsb_shortcut)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts whatever activity handles the platform search-settings action;
                        // this page does not store any setting itself.
                        Intent settingsIntent = new Intent("android.search.action.SEARCH_SETTINGS");
                        startActivity(settingsIntent);
                    }
                });
                v.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (qsbInfoLayout.getVisibility() == View.GONE)
                        {
                            readMoreText.setText(R.string.sync_settings_read_less);
                            qsbInfoLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            qsbInfoLayout.setVisibility(View.GONE);
                            readMoreText.setText(R.string.sync_settings_read_more);
                        }
                    }
                });

                ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
                ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
                ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, appName));
                ((TextView)v.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.settings_wizard_qsb_summary, appName));
                ((TextView)v.findViewById(R.id.settings_wizard_qsb_summary2)).setText(getString(R.string.settings_wizard_qsb_summary_2, appName));
                ((Button)v.findViewById(R.id.qsb_shortcut)).setText(getString(R.string.settings_wizard_qsb_shortcut));
            }
            else
            {
                ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
                ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
                ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, appName));
                ((TextView)v.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.not_available_in_this_version));
                // INVISIBLE keeps the hidden views' space in the layout, unlike the GONE used by
                // setupSearchPage for the same case.
                v.findViewById(R.id.qsb_shortcut).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.settings_wizard_qsb_summary2).setVisibility(View.INVISIBLE);
            }
        }
        else if (v.getId() == R.id.view_callsetup_settings)
        {
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.call_setup_settings_title, appName));

            ((TextView)v.findViewById(R.id.call_setup_settings_summary)).setText(getString(R.string.call_setup_settings_summary, appName));
            ((TextView)v.findViewById(R.id.call_setup_settings_callback)).setText(getString(R.string.call_setup_settings_callback));
            ((TextView)v.findViewById(R.id.call_setup_settings_callback_summary)).setText(getString(R.string.call_setup_settings_callback_summary));
            ((TextView)v.findViewById(R.id.call_setup_settings_direct_title)).setText(getString(R.string.call_setup_settings_direct_title));
            ((TextView)v.findViewById(R.id.call_setup_settings_direct_summary)).setText(getString(R.string.call_setup_settings_direct_summary));

            // The stored CallSetup value defaults to "direct". Any stored value other than
            // "direct", for example "callback", shows the callback radio selected.
            final RadioButton radioButtonCallback = (RadioButton)v.findViewById(R.id.radioButtonCallback);
            final RadioButton radioDirect = (RadioButton)v.findViewById(R.id.radioDirect);
            if (PreferenceStore.getInstance().getString(PreferenceKey.CallSetup,"direct").equals("direct"))
            {
                radioDirect.setChecked(true);
                radioButtonCallback.setChecked(false);
            }
            else
            {
                radioDirect.setChecked(false);
                radioButtonCallback.setChecked(true);
            }

            // The listeners are attached after the initial state is set, so that setup does not
            // write to preferences. From here on, each user choice is staged and committed at once
            // rather than on Next.
            radioButtonCallback.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                    if (checked)
                    {
                        radioDirect.setChecked(false);
                        PreferenceStore.getInstance().stagePreference(PreferenceKey.CallSetup,"callback");
                        PreferenceStore.getInstance().commitStaged();
                    }
                }
            });
            radioDirect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                    if (checked)
                    {
                        radioButtonCallback.setChecked(false);
                        PreferenceStore.getInstance().stagePreference(PreferenceKey.CallSetup,"direct");
                        PreferenceStore.getInstance().commitStaged();
                    }
                }
            });

            v.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    radioButtonCallback.performClick();
                }
            });
            v.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    radioDirect.performClick();
                }
            });

            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    showWizardStep(vf.getCurrentView());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    showWizardStep(vf.getCurrentView());
                }
            });
        }
        else if (v.getId() == R.id.view_call_transfer)
        {
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(R.string.settings_wizard_transfer_title);

            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    showWizardStep(vf.getCurrentView());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    showWizardStep(vf.getCurrentView());
                }
            });
        }
        else if (v.getId() == R.id.view_settings_done)
        {
            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    showWizardStep(vf.getCurrentView());
                }
            });
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_finish);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_done_title, appName));

            ((TextView)v.findViewById(R.id.settings_wizard_done_summary)).setText(getString(R.string.settings_wizard_done_summary, appName));
        }
    }

    /**
     * Standalone call-setup page. The selection is held only in the radios until OK, which writes
     * "callback" or "direct" and closes the page. Cancel closes without writing anything.
     */
    private void setupCallSetupPage(View v)
    {
        final String appName = getString(R.string.app_name);

        Button buttonDone = findViewById(R.id.btn_done);
        Button buttonCancel = findViewById(R.id.btn_cancel);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.call_setup_settings_title, appName));

        ((TextView)v.findViewById(R.id.call_setup_settings_summary)).setText(getString(R.string.call_setup_settings_summary, appName));
        ((TextView)v.findViewById(R.id.call_setup_settings_callback)).setText(getString(R.string.call_setup_settings_callback));
        ((TextView)v.findViewById(R.id.call_setup_settings_callback_summary)).setText(getString(R.string.call_setup_settings_callback_summary));
        ((TextView)v.findViewById(R.id.call_setup_settings_direct_title)).setText(getString(R.string.call_setup_settings_direct_title));
        ((TextView)v.findViewById(R.id.call_setup_settings_direct_summary)).setText(getString(R.string.call_setup_settings_direct_summary));

        final RadioButton radioButtonCallback = (RadioButton)v.findViewById(R.id.radioButtonCallback);
        final RadioButton radioDirect = (RadioButton)v.findViewById(R.id.radioDirect);
        // Same rule as the wizard step: a missing value counts as "direct", and any other stored
        // value selects callback.
        if (PreferenceStore.getInstance().getString(PreferenceKey.CallSetup, "direct").equals("direct"))
        {
            radioDirect.setChecked(true);
            radioButtonCallback.setChecked(false);
        }
        else
        {
            radioDirect.setChecked(false);
            radioButtonCallback.setChecked(true);
        }

        // These listeners only keep the two radios mutually exclusive; nothing is saved until OK
        // is pressed.
        radioButtonCallback.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            radioDirect.setChecked(false);
                    }
                });
        radioDirect.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            radioButtonCallback.setChecked(false);
                    }
                });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved value follows the callback radio alone: unchecked, for any reason,
                // saves "direct".
                if (radioButtonCallback.isChecked())
                {
                    PreferenceStore.getInstance().stagePreference(PreferenceKey.CallSetup,"callback");
                    PreferenceStore.getInstance().commitStaged();
                }
                else
                {
                    PreferenceStore.getInstance().stagePreference(PreferenceKey.CallSetup,"direct");
                    PreferenceStore.getInstance().commitStaged();
                }
                finish();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        v.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                radioButtonCallback.performClick();
            }
        });
        v.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                radioDirect.performClick();
            }
        });
    }

    /**
     * Standalone transfer-policy page. Cancel is hidden, and each change is written as soon as a
     * radio is checked, so OK only closes the page.
     */
    private void setupTransferPage(View v)
    {
        final Button buttonDone = findViewById(R.id.btn_done);
        final Button buttonCancel = findViewById(R.id.btn_cancel);

        buttonCancel.setVisibility(View.GONE);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_transfer_title,getString(R.string.app_name)));


        // The same font is applied to all three policy radios.
        final Typeface boldFont = ResourcesCompat.getFont(getApplicationContext(),R.font.museo_sans);

        ((RadioButton)findViewById(R.id.blind)).setTypeface(boldFont);
        ((RadioButton)findViewById(R.id.attended)).setTypeface(boldFont);
        ((RadioButton)findViewById(R.id.ask)).setTypeface(boldFont);

        final RadioGroup group = (RadioGroup) findViewById(R.id.group);

        // The stored int is an index into TransferPolicy.values(), with ASK's ordinal as the
        // default. Reordering the enum constants therefore changes what stored values mean. A
        // stored value outside 0 to values().length - 1 makes the array lookup throw
        // ArrayIndexOutOfBoundsException.
        TransferPolicy userSelectedTransferPolicy = TransferPolicy.values()[PreferenceStore.getInstance().getInt(PreferenceKey.UserSeletedTransfer, TransferPolicy.ASK.ordinal())];

        // The default case leaves no radio checked in the group.
        switch (userSelectedTransferPolicy) {

            case ALWAYS_BLIND_TRANSFER:
                group.check(R.id.blind);
                break;
            case ALWAYS_ATTENDED_TRANSFER:
                group.check(R.id.attended);
                break;
            case ASK:
                group.check(R.id.ask);
                break;

            default:
                break;
        }

        // The listener is attached after the initial check call, so opening the page does not
        // rewrite the stored policy. It stores the ordinal of the policy for the checked radio id,
        // and other ids are ignored.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.blind) {
                    PreferenceStore.getInstance().putInt(PreferenceKey.UserSeletedTransfer, TransferPolicy.ALWAYS_BLIND_TRANSFER.ordinal());
                } else if (checkedId == R.id.attended) {
                    PreferenceStore.getInstance().putInt(PreferenceKey.UserSeletedTransfer, TransferPolicy.ALWAYS_ATTENDED_TRANSFER.ordinal());
                } else if (checkedId == R.id.ask) {
                    PreferenceStore.getInstance().putInt(PreferenceKey.UserSeletedTransfer, TransferPolicy.ASK.ordinal());
                }

            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
   }

    /**
     * Standalone debug-logging page. Cancel is hidden, and the switch both stores
     * EngineLoggingEnabled and enables or disables the session logger at once.
     */
    private  void setupLoggingPage(View v)
    {
        final Button buttonDone = findViewById(R.id.btn_done);
        final Button buttonCancel = findViewById(R.id.btn_cancel);

        buttonCancel.setVisibility(View.GONE);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);

        Switch loggingSwitch = findViewById(R.id.enable_logging_switch);

        // The logger is set to match the stored flag each time the page opens, so logger and
        // switch start out in agreement even if they had drifted apart.
        boolean logEnabled = PreferenceStore.getInstance().getBoolean(PreferenceKey.EngineLoggingEnabled, false);

        if(logEnabled)
        {
            loggingSwitch.setChecked(true);
            EvrizoApplication.getInstance().getSession().getLogger().enable();
        }
        else {
            loggingSwitch.setChecked(false);
            EvrizoApplication.getInstance().getSession().getLogger().disable();
        }

        // The share button is shown only while logging is on, here and again in the switch
        // listener.
        if (loggingSwitch.isChecked())
        {
            findViewById(R.id.share_collected_logs_button).setVisibility(View.VISIBLE);
        }
        else
            findViewById(R.id.share_collected_logs_button).setVisibility(View.GONE);


        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.debug_logs));

        // Each toggle stores the flag, commits staged preferences, updates the share button and
        // enables or disables the logger, in that order.
        loggingSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    PreferenceStore.getInstance().putBoolean(PreferenceKey.EngineLoggingEnabled, true);
                    PreferenceStore.getInstance().commitStaged();
                    findViewById(R.id.share_collected_logs_button).setVisibility(View.VISIBLE);

                    EvrizoApplication.getInstance().getSession().getLogger().enable();
                }
                else
                {
                    PreferenceStore.getInstance().putBoolean(PreferenceKey.EngineLoggingEnabled, false);
                    PreferenceStore.getInstance().commitStaged();
                    findViewById(R.id.share_collected_logs_button).setVisibility(View.GONE);

                    EvrizoApplication.getInstance().getSession().getLogger().disable();
                }
            }
        });
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Hands log sharing entirely to the session logger.
        findViewById(R.id.share_collected_logs_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EvrizoApplication.getInstance().getSession().getLogger().shareLogs();
            }
        });
    }

    /**
     * On HONEYCOMB_MR2 and newer the status view is made VISIBLE first so a fade-in can be seen.
     * It is then faded to alpha 1 or 0 over the platform's short animation time, and its final
     * visibility is set when the animation ends, so a fade-out ends as GONE. Older platforms just
     * switch visibility. The loginForm argument is not used.
     */
    private void showLoginProgress(final boolean show, final View loginStatus, final View loginForm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginStatus.setVisibility(View.VISIBLE);
            loginStatus.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Standalone search page. OK and Cancel both just close the activity; the shortcut opens
     * system search settings, and nothing is stored.
     */
    private void setupSearchPage(View v){
        final String appName = getString(R.string.app_name);

        Button buttonDone = findViewById(R.id.btn_done);
        Button buttonCancel = findViewById(R.id.btn_cancel);

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((Button)findViewById(R.id.qsb_shortcut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent("android.search.action.SEARCH_SETTINGS");
                startActivity(settingsIntent);
            }
        });

        final View qsbInfoLayout = v.findViewById(R.id.settings_wizard_qsb_summary2);
        final TextView readMoreText = (TextView)v.findViewById(R.id.readMoreText);

        v.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (qsbInfoLayout.getVisibility() == View.GONE)
                {
                    readMoreText.setText(R.string.sync_settings_read_less);
                    qsbInfoLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    qsbInfoLayout.setVisibility(View.GONE);
                    readMoreText.setText(R.string.sync_settings_read_more);
                }
            }
        });
        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, appName));

        ((TextView)v.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.settings_wizard_qsb_summary, appName));
        ((TextView)v.findViewById(R.id.settings_wizard_qsb_summary2)).setText(getString(R.string.settings_wizard_qsb_summary_2, appName));
        ((Button)v.findViewById(R.id.qsb_shortcut)).setText(getString(R.string.settings_wizard_qsb_shortcut));

        // Below DONUT the shortcut, the second summary and the read-more link are removed with
        // GONE, and the first summary shows the not-available text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT){
            ((TextView)v.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.not_available_in_this_version));
            v.findViewById(R.id.settings_wizard_qsb_summary2).setVisibility(View.GONE);
            v.findViewById(R.id.qsb_shortcut).setVisibility(View.GONE);
            readMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Standalone sync page. The initial radio comes from the current permission and sync state,
     * and choices stay in the radios until OK. OK applies them only when allowed.
     */
    private void setupSyncPage(View v)
    {
        final String appName = getString(R.string.app_name);

        Button buttonDone = findViewById(R.id.btn_done);
        Button buttonCancel = findViewById(R.id.btn_cancel);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.sync_settings_title, appName));

        ((TextView)v.findViewById(R.id.shortSummary)).setText(getString(R.string.sync_settings_summary_short, appName));
        ((TextView)v.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.sync_settings_summary, appName));
        ((TextView)v.findViewById(R.id.sync_setting_sync_all_title)).setText(getString(R.string.sync_settings_sync_all_title));
        ((TextView)v.findViewById(R.id.sync_setting_sync_all_summary)).setText(getString(R.string.sync_settings_sync_all_summary, appName, appName));
        ((TextView)v.findViewById(R.id.sync_setting_no_sync_title)).setText(getString(R.string.sync_settings_no_sync_title));
        ((TextView)v.findViewById(R.id.sync_setting_no_sync_summary)).setText(getString(R.string.sync_settings_no_sync_summary, appName, appName));
        ((TextView)v.findViewById(R.id.sync_setting_sync_contacts_title)).setText(getString(R.string.sync_settings_sync_contacts));
        ((TextView)v.findViewById(R.id.sync_setting_sync_contact_summary)).setText(getString(R.string.sync_settings_sync_contact_summary, appName));

        final RadioButton radioSync = (RadioButton)v.findViewById(R.id.radioButtonSync);
        final RadioButton radioNoSync = (RadioButton)v.findViewById(R.id.radioButtonNoSync);
        final RadioButton radioSyncContacts = (RadioButton)v.findViewById(R.id.radioButtonSyncContacts);

        // Worked cases: with contacts permission granted, auto sync on and ungrouped contacts
        // visible, "sync all" is selected. With ungrouped hidden, "sync contacts" is selected.
        // Without permission, or with auto sync off, "no sync" is selected.
        if (PermissionsHandler.getInstance().isContactsGranted(this) &&
                SyncHelperFactory.getInstance().isAutoSyncEnabled(this, "com.evrizo.mobile.android.efftel.contact"))
        {
            if (SyncHelperFactory.getInstance().isUngroupedVisible(getApplicationContext()))
            {
                radioSyncContacts.setChecked(false);
                radioSync.setChecked(true);
            }
            else
            {
                radioSyncContacts.setChecked(true);
                radioSync.setChecked(false);
            }
            radioNoSync.setChecked(false);
        }
        else
        {
            radioSyncContacts.setChecked(false);
            radioSync.setChecked(false);
            radioNoSync.setChecked(true);
        }

        // These three listeners only enforce exclusion; unlike the wizard step, they do not touch
        // sync settings.
        radioSync.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                        {
                            radioSyncContacts.setChecked(false);
                            radioNoSync.setChecked(false);
                        }
                    }
                });

        radioNoSync.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                        {
                            radioSyncContacts.setChecked(false);
                            radioSync.setChecked(false);
                        }
                    }
                });

        radioSyncContacts.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                        {
                            radioNoSync.setChecked(false);
                            radioSync.setChecked(false);
                        }
                    }
                });

        v.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                radioSync.performClick();
            }
        });
        v.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                radioNoSync.performClick();
            }
        });
        v.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                radioSyncContacts.performClick();
            }
        });
        // "No sync" can always be saved. Either sync choice needs contacts permission: without it,
        // the permission is requested and the page stays open without saving, so the choice is
        // applied only on a later OK press.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (radioNoSync.isChecked() || PermissionsHandler.getInstance().isContactsGranted(SettingsWizardActivity.this))
                {
                    // The radios are tested in the order sync all, then sync contacts, and
                    // anything else is handled as no sync.
                    if (radioSync.isChecked())
                    {
                        SyncHelperFactory.getInstance().setAutoSync(getApplicationContext(), "com.evrizo.mobile.android.efftel.contact", true);
                        SyncHelperFactory.getInstance().setUngroupedVisible(getApplicationContext(), true);
                        SyncHelperFactory.getInstance().setGroupsVisible(getApplicationContext(), true);
                    }
                    else if (radioSyncContacts.isChecked())
                    {
                        SyncHelperFactory.getInstance().setAutoSync(getApplicationContext(), "com.evrizo.mobile.android.efftel.contact", true);
                        SyncHelperFactory.getInstance().setUngroupedVisible(getApplicationContext(), false);
                        SyncHelperFactory.getInstance().setGroupsVisible(getApplicationContext(), true);
                    }
                    else
                    {
                        // No sync here also hides groups, which the wizard's no-sync radio leaves
                        // unchanged.
                        SyncHelperFactory.getInstance().setAutoSync(getApplicationContext(), "com.evrizo.mobile.android.efftel.contact", false);
                        SyncHelperFactory.getInstance().setUngroupedVisible(getApplicationContext(), false);
                        SyncHelperFactory.getInstance().setGroupsVisible(getApplicationContext(), false);
                    }
                    finish();
                }
                else
                {
                    PermissionsHandler.getInstance().requestContactsPermission(SettingsWizardActivity.this);
                    return;
                }
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final View syncSummaryLayout = v.findViewById(R.id.sync_settings_summary);
        final TextView readMoreText = (TextView)v.findViewById(R.id.readMoreText);

        v.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (syncSummaryLayout.getVisibility() == View.GONE)
                {
                    readMoreText.setText(R.string.sync_settings_read_less);
                    syncSummaryLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    syncSummaryLayout.setVisibility(View.GONE);
                    readMoreText.setText(R.string.sync_settings_read_more);
                }
            }
        });

        // Old platforms get the not-available text in the long summary, made visible, while the
        // short summary, read-more link, radio rows and separators are all removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR){
            ((TextView)v.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.not_available_in_this_version));
            v.findViewById(R.id.sync_settings_summary).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shortSummary).setVisibility(View.GONE);
            v.findViewById(R.id.readMoreText).setVisibility(View.GONE);
            v.findViewById(R.id.RadioLayout1).setVisibility(View.GONE);
            v.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
            v.findViewById(R.id.RadioLayout3).setVisibility(View.GONE);
            v.findViewById(R.id.separator1).setVisibility(View.GONE);
            v.findViewById(R.id.separator2).setVisibility(View.GONE);
            v.findViewById(R.id.separator3).setVisibility(View.GONE);
            v.findViewById(R.id.separator4).setVisibility(View.GONE);
        }
    }

    /**
     * Standalone VoIP page. It wires the network-profile radios, the VoIP on/off switch, the
     * engine listener and a credential form whose submit action starts a login. Credentials are
     * prefilled from stored values.
     */
    private void setupVoipPage(View v){
        final Button buttonDone = findViewById(R.id.btn_done);
        Button buttonCancel = findViewById(R.id.btn_cancel);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_voip_title));

        View creditentialsView= findViewById(R.id.credentials);
        // The credentials container is hidden here and nothing in this method shows it again.
        creditentialsView.setVisibility(View.INVISIBLE);

        final Switch voipSettingSwitch = (Switch)v.findViewById(R.id.voip_switch);

        final View wifiLayout = v.findViewById(R.id.prefer_voip_wifi_layout);
        final View mobileLayout = v.findViewById(R.id.prefer_voip_3g_layout);

        final RadioButton wifiBox = (RadioButton)wifiLayout.findViewById(R.id.prefer_voip_wifi_checkbox);
        final RadioButton mobileBox = (RadioButton)mobileLayout.findViewById(R.id.prefer_voip_3g_checkbox);

        // The stored policy int goes through NetworkPolicy.fromInt, with None as the default.
        // WifiOnly and WifiAndMobile select their radio directly. None means VoIP is off, so the
        // radios show the stored VoipNetworkProfile instead, the profile that will apply if VoIP
        // is turned back on.
        NetworkPolicy netPolicy = NetworkPolicy.fromInt(PreferenceStore.getInstance().getInt(PreferenceKey.NetworkPolicy, NetworkPolicy.None.getValue()));

        switch (netPolicy) {
            case WifiOnly:
                wifiBox.setChecked(true);
                mobileBox.setChecked(false);
                break;
            case None:
                wifiBox.setChecked(false);
                mobileBox.setChecked(false);
                creditentialsView.setVisibility(View.INVISIBLE);

                // For example, a stored profile "WifiOnly" checks the Wi-Fi radio, while a missing
                // profile defaults to WifiAndMobile and checks the mobile radio. Any name other
                // than WifiAndMobile counts as Wi-Fi.
                String selected  = PreferenceStore.getInstance().getString(PreferenceKey.VoipNetworkProfile, NetworkPolicy.WifiAndMobile.name());

                if(selected.equals(NetworkService.NetworkPolicy.WifiAndMobile.name()))
                    mobileBox.setChecked(true);
                else
                    wifiBox.setChecked(true);

                break;
            case WifiAndMobile:
                wifiBox.setChecked(false);
                mobileBox.setChecked(true);
                break;
            default:
                break;
        }

        // The switch is set from the engine's logged-in state before its listener is attached, so
        // this setChecked does not start push registration, login or disabling.
        if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
            EvrizoApplication.getInstance().getSession().getEngine().registerEngineListener(engineListener);
            voipSettingSwitch.setChecked(EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn());
        }

        voipSettingSwitch.setOnCheckedChangeListener(new VoipSwitchListener());

        // Tapping a row stores the profile name, commits it and applies the matching policy to the
        // session at once, even while VoIP is off.
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                wifiBox.setChecked(true);
                mobileBox.setChecked(false);
                PreferenceStore.getInstance().stagePreference(PreferenceKey.VoipNetworkProfile, NetworkPolicy.WifiOnly.name());
                PreferenceStore.getInstance().commitStaged();
                EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkPolicy.WifiOnly);
            }
        });
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                wifiBox.setChecked(false);
                mobileBox.setChecked(true);
                PreferenceStore.getInstance().stagePreference(PreferenceKey.VoipNetworkProfile, NetworkPolicy.WifiAndMobile.name());
                PreferenceStore.getInstance().commitStaged();
                EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkPolicy.WifiAndMobile);
            }
        });

        buttonDone.requestFocus();

        // Done removes engineListener before closing; onDestroy removes it again when the engine
        // is present.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EvrizoApplication.getInstance().getSession().getEngine() != null)
                    EvrizoApplication.getInstance().getSession().getEngine().unregisterEngineListener(engineListener);
                finish();
            }
        });
        // Cancel is hidden on this page, but its listener is still bound.
        buttonCancel.setVisibility(View.GONE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EvrizoApplication.getInstance().getSession().getEngine().unregisterEngineListener(engineListener);
                finish();
            }
        });

        // Fires a callback matching the current engine state. Logged in calls onSignedIn, which
        // hides progress and clears the pending flag. Otherwise onSignedOut with
        // SignoutReasonUnknown is called, which shows no toast.
        if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
            EvrizoApplication.getInstance().getSession().getEngine().registerEngineListener(engineListener);
            if (EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn()) {
                engineListener.onSignedIn();
            } else {
                engineListener.onSignedOut(EngineListener.SingingOutReason.SignoutReasonUnknown);
            }
        }

        // Cached for attemptVoipLogin, which runs later from the switch listener or the permission
        // result.
        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = findViewById(R.id.login_status_message);
        serverUrlField = findViewById(R.id.server_url);
        emailField = findViewById(R.id.email);
        // The email field is cleared here and refilled below from stored credentials.
        emailField.setText("");
        passwordField = findViewById(R.id.password);
        
        // From server version 4.3 the three credential fields are hidden; attemptVoipLogin then
        // skips validation for such servers.
        if (PreferenceStore.getInstance().isServerVersionAtLeast("4.3")){
            serverUrlField.setVisibility(View.GONE);
            emailField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
        }

        // Submitting from the password field validates all three fields in the order password,
        // username, server URL. Each failure sets its own error, and focusView is overwritten, so
        // focus lands on the last failing field. For example, an empty password and an empty
        // server URL show both errors and focus the URL field.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Accepts the layout's custom login action id or IME_NULL, which the platform
                // passes for an Enter key press; other actions return false and are left to
                // default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    boolean isError = false;

                    View focusView = null;
                    emailField.setError(null);
                    passwordField.setError(null);

                    String username = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    String serverUrl = serverUrlField.getText().toString();

                    if (TextUtils.isEmpty(password)) {
                        focusView = passwordField;
                        isError = true;

                        // Required-field errors are built as spannable text colored with
                        // content_text_color across the whole message; the short-password error
                        // below uses plain text.
                        int textColor = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);

                        String errorMessage = getString(R.string.error_field_required);
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(textColor);

                        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                        passwordField.setError(ssbuilder);
                    } else if (password.length() < 4) {
                        passwordField.setError(getString(R.string.error_invalid_password));
                        focusView = passwordField;
                        isError = true;
                    }

                    if (TextUtils.isEmpty(username)) {
                        int textColor = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);
                        String errorMessage = getString(R.string.error_field_required);
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(textColor);

                        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                        emailField.setError(ssbuilder);

                        focusView = emailField;
                        isError = true;
                    }
                    if (TextUtils.isEmpty(serverUrl)) {
                        int textColor = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);
                        String errorMessage = getString(R.string.error_field_required);
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(textColor);

                        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                        serverUrlField.setError(ssbuilder);

                        focusView = serverUrlField;
                        isError = true;
                    }

                    if (isError) {
                        focusView.requestFocus();
                    } else {
                        // All three values are trimmed and committed before login() is called.
                        // VoipLoggedIn is set to true as soon as login starts, before its outcome
                        // is known, and the pending flag lets engineListener report a failure.
                        loginStatusMessage.setText(R.string.login_progress_signing_in);
                        showLoginProgress(true, loginStatus, loginForm);
                        PreferenceStore store = PreferenceStore.getInstance();
                        store.init(getApplicationContext());
                        store.stagePreference(PreferenceKey.VoipUserName, username.trim());
                        store.stagePreference(PreferenceKey.VoipPassword, password.trim());
                        store.stagePreference(PreferenceKey.VoipURL, serverUrl.trim());
                        store.commitStaged();


                        EvrizoApplication.getInstance().getSession().login();
                        PreferenceStore.getInstance().putBoolean(PreferenceKey.VoipLoggedIn, true);
                        voipLoginPending = true;
                    }

                    // Returning true marks the action as handled whether validation passed or
                    // failed.
                    return true;
                }
                return false;
            }
        });

        // The show-password checkbox is hidden, but its unchecked state and listener are still set
        // below.
        CheckBox cb = (CheckBox) findViewById(R.id.show_password_checkbox);
        cb.setVisibility(View.GONE);

        String username = getVoipUserName();
        String password = getVoipPassword();
        String url = getVoipUrl();

        // Prefill rules: a stored VoIP user name wins, otherwise the user@domain address is used.
        // The password falls back to empty, and the server URL falls back to the stored
        // ServerAddress.
        if (!TextUtils.isEmpty(username))
            emailField.setText(username);
        else
            emailField.setText(getUserAddress());

        if (!TextUtils.isEmpty(password))
            passwordField.setText(password);
        else
            passwordField.setText("");

        if (!TextUtils.isEmpty(url))
            serverUrlField.setText(url);
        else
            serverUrlField.setText(PreferenceStore.getInstance().getString(PreferenceKey.ServerAddress,""));

        cb.setChecked(false);
        // Checked shows the password as plain text; unchecked masks it with the password
        // transformation.
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (!isChecked) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
            }
        });
    }

    /**
     * Starts a VoIP login from the cached form fields, and does nothing if the engine already
     * reports logged in. Values are trimmed, stored and committed before session login() is
     * called, the same as the form's submit path.
     */
    private void attemptVoipLogin(){
        if (EvrizoApplication.getInstance().getSession().getEngine() != null &&
                EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn())
            return;
        String username = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String serverUrl = serverUrlField.getText().toString();

        boolean isError = false;

        View focusView = null;

        // On servers at 4.3 or newer the field contents are replaced with fixed literal strings
        // and validation is skipped; those literals are what get stored as the VoIP credentials.
        if (PreferenceStore.getInstance().isServerVersionAtLeast("4.3")) {

            username = "dummy@Email";
            password = "dummyPassword";
            serverUrl = "dummyUrl";
        }else{

            // The same required-field checks as the form path, without the 4-character password
            // rule. Focus again ends on the last failing field in the order password, username,
            // server URL.
            if (TextUtils.isEmpty(password)) {
                isError = true;
                focusView = passwordField;

                int textColor = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);

                String errorMessage = getString(R.string.error_field_required);
                ForegroundColorSpan fgcspan = new ForegroundColorSpan(textColor);

                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                passwordField.setError(ssbuilder);

            }
            if (TextUtils.isEmpty(username)) {
                isError = true;
                focusView = emailField;

                int textColor = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);
                String errorMessage = getString(R.string.error_field_required);
                ForegroundColorSpan fgcspan = new ForegroundColorSpan(textColor);

                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                emailField.setError(ssbuilder);
            }
            if (TextUtils.isEmpty(serverUrl)) {
                isError = true;
                focusView = serverUrlField;
                int textColor = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);
                String errorMessage = getString(R.string.error_field_required);
                ForegroundColorSpan fgcspan = new ForegroundColorSpan(textColor);

                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                serverUrlField.setError(ssbuilder);

            }
        }
        // When there is no error, progress is shown, credentials are committed, login is started,
        // and the logged-in and pending flags are set.
        if (isError) {
            focusView.requestFocus();
        } else {
            loginStatusMessage.setText(R.string.login_progress_signing_in);
            showLoginProgress(true, loginStatus, loginForm);
            PreferenceStore store = PreferenceStore.getInstance();
            store.init(getApplicationContext());
            store.stagePreference(PreferenceKey.VoipUserName, username.trim());
            store.stagePreference(PreferenceKey.VoipPassword, password.trim());
            store.stagePreference(PreferenceKey.VoipURL, serverUrl.trim());
            store.commitStaged();

            EvrizoApplication.getInstance().getSession().login();
            PreferenceStore.getInstance().putBoolean(PreferenceKey.VoipLoggedIn, true);
            voipLoginPending = true;
        }
    }

    /**
     * Returns an empty string when no VoIP password is stored; setupVoipPage then leaves the field
     * empty.
     */
    private String getVoipPassword(){
        return PreferenceStore.getInstance().getString(PreferenceKey.VoipPassword, "");
    }

    /**
     * Returns an empty string when unset; setupVoipPage then falls back to the stored
     * ServerAddress.
     */
    private String getVoipUrl(){
        return PreferenceStore.getInstance().getString(PreferenceKey.VoipURL, "");
    }

    /**
     * Handles the VoIP switch. Turning it on may register a push token first, then applies the
     * stored network profile and logs in. Turning it off may unregister the token first, then
     * disables VoIP. If a registration fails, the switch is put back to its previous state.
     */
    private class VoipSwitchListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

            // Push registration runs only when a SIP instance id exists and
            // FeatureMobileVoipSettings is true. Otherwise the else branch applies the profile and
            // logs in directly.
            if (isChecked)
            {
                if (hasSipInstanceId() &&
                        PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureMobileVoipSettings, false)) {
                    registerFcmToken(false).subscribe(new Observer<PushRegistration>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // While the request runs, Done is disabled and the spinner shown, so
                            // the page cannot be left mid-request; both end handlers restore them.
                            Logger2.debug("VoipSett", "onSubscribe");
                            findViewById(R.id.btn_done).setEnabled(false);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNext(PushRegistration registration) {
                            Logger2.debug("VoipSett", "onNext");
                        }

                        @Override
                        public void onError(Throwable error) {
                            Logger2.debug("VoipSett", "onError");
                            // The switch is reverted with its listener detached, so
                            // setChecked(false) does not start the disable path. The listener is
                            // then reattached.
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(false);
                            buttonView.setOnCheckedChangeListener(VoipSwitchListener.this);
                            error.printStackTrace();
                            findViewById(R.id.btn_done).setEnabled(true);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                            EvrizoAlertsManager.getInstance().showToast(getString(R.string.login_failed), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onComplete() {
                            Logger2.debug("VoipSett", "onComplete");
                            findViewById(R.id.btn_done).setEnabled(true);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);

                            // The stored profile name maps to a policy: "WifiAndMobile", or a
                            // missing value, gives WifiAndMobile, and any other name gives
                            // WifiOnly.
                            String selected  = PreferenceStore.getInstance().getString(PreferenceKey.VoipNetworkProfile, NetworkPolicy.WifiAndMobile.name());

                            if(selected.equals(NetworkService.NetworkPolicy.WifiAndMobile.name()))
                                EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkPolicy.WifiAndMobile);
                            else
                                EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkPolicy.WifiOnly);

                            PreferenceStore.getInstance().putBoolean(PreferenceKey.VoipDisabled, false);

                            // With microphone permission the login starts now. Otherwise a request
                            // is made, and onRequestPermissionsResult continues with
                            // attemptVoipLogin when request code 2 comes back fully granted.
                            if (PermissionsHandler.getInstance().isAudioGranted(getApplicationContext()))
                                attemptVoipLogin();
                            else
                                PermissionsHandler.getInstance().requestAudioPermission(SettingsWizardActivity.this);
                        }
                    });
                } else {

                    // Same profile mapping, flag update and permission-gated login as onComplete
                    // above, without the push registration step.
                    String selected  = PreferenceStore.getInstance().getString(PreferenceKey.VoipNetworkProfile, NetworkPolicy.WifiAndMobile.name());

                    if(selected.equals(NetworkService.NetworkPolicy.WifiAndMobile.name()))
                        EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkPolicy.WifiAndMobile);
                    else
                        EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkPolicy.WifiOnly);

                    PreferenceStore.getInstance().putBoolean(PreferenceKey.VoipDisabled, false);

                    if (PermissionsHandler.getInstance().isAudioGranted(getApplicationContext()))
                        attemptVoipLogin();
                    else
                        PermissionsHandler.getInstance().requestAudioPermission(SettingsWizardActivity.this);
                }
            }
            else
            {
                // Unregistering depends only on FeatureMobileVoipSettings; unlike turning on, no
                // SIP instance id check is made here.
                if (PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureMobileVoipSettings, false)) {
                    registerFcmToken(true).subscribe(new Observer<PushRegistration>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            findViewById(R.id.btn_done).setEnabled(false);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNext(PushRegistration registration) {
                        }

                        @Override
                        public void onError(Throwable error) {
                            // a 404 response is handled like a completed unregistration
                            if (error instanceof com.android.volley.ClientError)
                            {
                                // A ClientError whose networkResponse is null raises
                                // NullPointerException here, and that case also counts as a
                                // completed unregistration.
                                try
                                {
                                    if (((com.android.volley.ClientError) error).networkResponse.statusCode == 404)
                                    {
                                        onComplete();
                                        return;
                                    }
                                }
                                catch (NullPointerException ex) {
                                    onComplete();
                                    return;
                                }
                            }

                            // Any other error puts the switch back on, with the listener detached
                            // so the enable path does not run, and restores Done and the spinner.
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(true);
                            buttonView.setOnCheckedChangeListener(VoipSwitchListener.this);
                            findViewById(R.id.btn_done).setEnabled(true);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onComplete() {
                            findViewById(R.id.btn_done).setEnabled(true);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                            disableVoip();
                        }
                    });
                }
                else {
                    disableVoip();
                }
            }
        }

        /**
         * Marks VoIP disabled, sets the policy to None and marks VoIP logged out. Whenever an
         * engine exists, logout is called exactly once: before the policy change if the engine was
         * logged in, and after it otherwise.
         */
        private void disableVoip() {
            PreferenceStore.getInstance().putBoolean(PreferenceKey.VoipDisabled, true);

            boolean wasLoggedIn = false;
            if (EvrizoApplication.getInstance().getSession().getEngine() != null)
                if(EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn()) {
                    wasLoggedIn = true;
                    EvrizoApplication.getInstance().getSession().getEngine().logout();
                }

            EvrizoApplication.getInstance().getSession().setNetworkPolicy2(NetworkPolicy.None);

            if (!wasLoggedIn && EvrizoApplication.getInstance().getSession().getEngine() != null)
                EvrizoApplication.getInstance().getSession().getEngine().logout();
            PreferenceStore.getInstance().putBoolean(PreferenceKey.VoipLoggedIn, false);
        }
    }

    /**
     * Acts only on Android M and newer. For one manufacturer, matched case-insensitively, an
     * explicit telecom settings component is started; every other device uses
     * TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS. On older versions nothing happens.
     */
    public void openPhoneAccountSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.server.telecom",
                        "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS));
            }
        }
    }

    /**
     * Shown after the microphone was denied with no rationale to offer. Go to settings opens the
     * app's system settings, and Cancel only dismisses the dialog.
     */
    public void showMicrophoneDeniedDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.microphone_permission_denial);
        builder.setTitle(R.string.microphone_permission);
        builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                PermissionsHandler.getInstance().openAppSettings(context);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Shown after a denial that can still be asked again. Retry requests microphone permission
     * once more, which comes back through onRequestPermissionsResult.
     */
    public void showMicrophoneRationaleDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.microphone_permission_reason);
        builder.setTitle(R.string.microphone_permission);

        builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                PermissionsHandler.getInstance().requestAudioPermission(SettingsWizardActivity.this);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Standalone pages, opened with one of these six extras, close on back. In the wizard, back
     * steps to the previous page and rebinds it; on the first page (index 0) back does nothing, so
     * the activity stays open. The other three extras already close the activity in onCreate.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("sync") || getIntent().hasExtra("search") || getIntent().hasExtra("callsetup") || getIntent().hasExtra("transfer")  || getIntent().hasExtra("voip") || getIntent().hasExtra("logging"))
        {
            finish();
        }
        else
        {
            ViewFlipper vf = (SafeViewFlipper) findViewById(R.id.viewFlipper1);
            if (vf.getDisplayedChild() != 0) {
                vf.showPrevious();
                showWizardStep(vf.getCurrentView());
            }
        }
    }

    /**
     * The extras are checked in a fixed order and the first match wins; for example, an intent
     * with both "sync" and "voip" shows the sync page. Pages map to flipper children 1 sync, 2
     * search, 3 call setup, 4 VoIP, 5 transfer and 6 logging. Three extras open system settings
     * and close at once, and no extra starts the wizard at the current child.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_sync_settings);
        setTheme(R.style.MyActionbarTheme);

        ViewFlipper vf = (SafeViewFlipper)findViewById(R.id.viewFlipper1);
        if (getIntent().hasExtra("sync"))
        {
            // The child must be displayed before getCurrentView is read, so the setup method gets
            // the intended page.
            vf.setDisplayedChild(1);
            setupSyncPage(vf.getCurrentView());
        }
        else if (getIntent().hasExtra("search"))
        {
            vf.setDisplayedChild(2);
            setupSearchPage(vf.getCurrentView());
        }
        else if (getIntent().hasExtra("callsetup"))
        {
            vf.setDisplayedChild(3);
            setupCallSetupPage(vf.getCurrentView());
        }
        else if (getIntent().hasExtra("transfer"))
        {
            vf.setDisplayedChild(5);
            setupTransferPage(vf.getCurrentView());
        }
        else if(getIntent().hasExtra("voip"))
        {
            vf.setDisplayedChild(4);
            setupVoipPage(vf.getCurrentView());
        }
        else if(getIntent().hasExtra("app_settings"))
        {
            // These three routes open a system screen and close immediately without showing any
            // page.
            PermissionsHandler.getInstance().openAppSettings(this);
            finish();
        }
        else if(getIntent().hasExtra("draw_over_settings"))
        {
            PermissionsHandler.getInstance().openOverlaySettings(this);
            finish();
        }
        else if(getIntent().hasExtra("ConnectionService"))
        {
            openPhoneAccountSettings(this);
            finish();
        }
        else if(getIntent().hasExtra("logging"))
        {
            vf.setDisplayedChild(6);
            setupLoggingPage(vf.getCurrentView());
        }
        else
        {
            // Wizard mode configures whichever child the flipper shows at creation, which is the
            // start page when nothing else changed it.
            showWizardStep(vf.getCurrentView());
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the listener so the engine does not keep calling into this finished activity;
        // skipped when there is no engine.
        if (EvrizoApplication.getInstance().getSession().getEngine() != null)
            EvrizoApplication.getInstance().getSession().getEngine().unregisterEngineListener(engineListener);
        super.onDestroy();
    }

    /**
     * Only runs on Android M and newer, and only for request code 2, whose outcome drives the
     * microphone dialogs and attemptVoipLogin. canAskAgain comes from shouldShowAudioRationale and
     * is refreshed on each denied entry, so the last denial decides it. For example, one denial
     * with no rationale shows the denied dialog. An empty result, such as a cancelled request,
     * leaves allGranted true and starts attemptVoipLogin.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        switch (requestCode) {
            case 2: {
                boolean allGranted = true;
                boolean canAskAgain = true;

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        Logger2.info("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;


                        canAskAgain = PermissionsHandler.getInstance().shouldShowAudioRationale(this);
                    }
                }
                // Denied with no rationale leads to the settings dialog, denied with a rationale
                // leads to the retry dialog, and all granted continues the login.
                if (!canAskAgain && !allGranted)
                    showMicrophoneDeniedDialog(this);
                else if (!allGranted)
                    showMicrophoneRationaleDialog(this);
                else
                    attemptVoipLogin();

                break;
            }
        }
    }
}
