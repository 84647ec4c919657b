/*
 * A two-step device activation screen: the user enters a phone number and, unless fixed, a server
 * address, requests an activation code, then enters that code to activate. The two steps share the
 * same widgets, and showPhoneNumberStep and showActivationCodeStep toggle visibility, enabled
 * state and alpha between them. Results from the device activation service pick the next step or
 * an error dialog, and each dialog's dismiss button returns to one of the two steps. On success
 * the returned credentials go to the engine and the preference store, and the main activity
 * replaces this one. The entered number and whether the code step was reached are saved on pause
 * and restored on resume.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AuthenticationException;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.async.BadRequestException;
import com.evrizo.engine.sdk.async.NotFoundException;
import com.evrizo.engine.sdk.async.UnknownException;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceType;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;

/**
 * The suppression covers deprecated calls such as PackageInfo.versionCode used for the version
 * label.
 */
@SuppressWarnings ("deprecation")
public class GettingStartedActivity
    extends
        AppCompatActivity
{

    private EditText phoneNumberEditText;

    private EditText activationCodeEditText;

    private EditText serverAddressEditText;

    private Button getStartedButton;

    private Button activateButton;

    private ImageButton clearServerAddressButton;

    private ImageButton clearPhoneNumberButton;

    private ImageButton clearActivationCodeButton;

    private ImageButton infoButton;

    private ImageButton phoneNumberInfoButton;

    private ImageView validPhoneNumberIcon;

    private ImageView validServerUrlIcon;

    private ProgressBar getActivateCodeProgress;

    private ProgressBar activateCodeProgress;

    private ProgressBar serverAddressProgress;

    private TextView tryAgainView;

    private TextView alternativeLoginView;

    private TextView versionNumberView;

    // True only when the activationHostName resource is non-empty and no "host" extra was passed.
    // It hides the server field and makes Get Started use hostUrl instead of the field text.
    boolean hasFixedServer = false;

    private FrameLayout serverAddressLayout;

    private FrameLayout phoneNumberLayout;

    private FrameLayout activationCodeLayout;

    // The host from resources or from the "host" intent extra. The extra wins when both are set.
    private String hostUrl = null;

    // Created while the activity is constructed, so delayed runnables posted to it run on that
    // thread's looper.
    private Handler handler = new Handler();

    // Set once a code request succeeds and cleared by "try again". It is persisted in onPause so
    // onResume can reopen the code step.
    private boolean activationOngoing = false;

    // Posted 2500 ms after the code step appears and cancelled by showPhoneNumberStep, so the "try
    // again" link shows only while the code step stays up.
    private Runnable showTryAgainRunnable = new Runnable() {
        public void run() {
            tryAgainView.setVisibility(View.VISIBLE);
        }
    };

    // Also switches the clear button and the format info button, so calling it keeps those in sync
    // with the text. Length counts the leading "+": "+1234567" has 8 characters and passes, while
    // "+123456" fails.
    private boolean isPhoneNumberValid(Editable text) {
        boolean isValid = false;
        int textLength = text.length();
        if (textLength > 0) {
            isValid = (text.length() >= 8);
            clearPhoneNumberButton.setVisibility(View.VISIBLE);
            phoneNumberInfoButton.setVisibility(View.GONE);
        } else {
            clearPhoneNumberButton.setVisibility(View.GONE);
            phoneNumberInfoButton.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    // Only checks for at least 5 characters. It also shows the clear button whenever the field has
    // any text.
    private boolean isServerAddressValid(Editable text) {
        boolean isValid = false;
        int textLength = text.length();
        if (textLength > 0) {
            isValid = (text.length() >= 5);
            clearServerAddressButton.setVisibility(View.VISIBLE);
        } else {
            clearServerAddressButton.setVisibility(View.GONE);
        }
        return isValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme (R.style.MyActionbarTheme);
        getSupportActionBar().hide();
        setContentView(R.layout.getting_started_layout);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The preference store must be initialised before onResume calls hasServerConfig.
        PreferenceStore.getInstance().init(getApplicationContext());

        getStartedButton = (Button) findViewById(R.id.GetStartedButton);
        clearPhoneNumberButton = (ImageButton) findViewById(R.id.clear_phone_number_button);
        clearActivationCodeButton = (ImageButton) findViewById(R.id.clear_activation_code_button);
        clearServerAddressButton = (ImageButton) findViewById(R.id.clear_server_address_button);
        infoButton = (ImageButton) findViewById(R.id.infoButton);
        phoneNumberEditText = (EditText) findViewById(R.id.PhoneNumberEditText);
        activationCodeEditText = (EditText) findViewById(R.id.ActivationCodeEditText);
        serverAddressEditText = (EditText) findViewById(R.id.ServerAddressEditText);
        validPhoneNumberIcon = (ImageView) findViewById(R.id.valid_phone_number_icon);
        validServerUrlIcon = (ImageView) findViewById(R.id.valid_server_url_icon);
        phoneNumberInfoButton = (ImageButton) findViewById(R.id.phonenumberInfoButton);
        tryAgainView = (TextView) findViewById(R.id.TryAgain);
        tryAgainView.setPaintFlags(tryAgainView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        alternativeLoginView = (TextView) findViewById(R.id.AlternativeLogin);
        alternativeLoginView.setPaintFlags(alternativeLoginView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        versionNumberView = (TextView) findViewById(R.id.VersionNumber);
        activateButton = (Button) findViewById(R.id.ActivateButton);
        getActivateCodeProgress = (ProgressBar) findViewById(R.id.get_activate_code_progress);
        activateCodeProgress = (ProgressBar) findViewById(R.id.activate_code_progress);
        serverAddressProgress = (ProgressBar) findViewById(R.id.server_address_progress);
        serverAddressLayout = (FrameLayout) findViewById(R.id.server_address_layout);
        phoneNumberLayout = (FrameLayout) findViewById(R.id.phonenumber_layout);
        activationCodeLayout = (FrameLayout) findViewById(R.id.activation_code_layout);

        // Host configured in the app resources
        hostUrl = getString(R.string.activationHostName);
        if (!TextUtils.isEmpty(hostUrl)) {
            this.serverAddressEditText.setText(hostUrl);
            hasFixedServer = true;
        }

        // Get host url from caller
        String hostName = getIntent().getStringExtra("host");
        if (!TextUtils.isEmpty(hostName)) {
            if (hostName.startsWith("http:") || hostName.startsWith("https:")) {
                this.hostUrl = hostName;
            } else {
                this.hostUrl = "https://" + hostName;
            }
            this.serverAddressEditText.setText(this.hostUrl);
            hasFixedServer = false;
        }

        if (hasFixedServer) {
            serverAddressLayout.setVisibility(View.GONE);
        } else {
            serverAddressLayout.setVisibility(View.VISIBLE);
        }

        // Special/alternative login handling
        if (TextUtils.isEmpty(this.getString(R.string.activationHostName))) {
            alternativeLoginView.setVisibility(View.VISIBLE);
        } else {
            alternativeLoginView.setVisibility(View.GONE);
        }
        // Called once so the clear and info buttons match the initial empty text before any
        // typing.
        isPhoneNumberValid(phoneNumberEditText.getEditableText());
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {

            // Remembers the last handled text so a callback with unchanged text does nothing.
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String newText = s.toString();
                // Typing "4" sets lastText to "4" and rewrites the field to "+4". That re-enters
                // this method with "+4", which differs from lastText but already starts with "+",
                // so the rewrite does not repeat.
                if (!TextUtils.equals(newText, this.lastText)) {
                    this.lastText = newText;
                    if (s.length() > 0) {
                        if (!s.toString().startsWith("+")) {
                            phoneNumberEditText.setText("+" + s);
                            // setText resets the cursor, so it is moved back to the end to keep
                            // typing natural.
                            phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                        }
                    }

                    // Because && short-circuits, the server field's clear button is not refreshed
                    // while the phone number is invalid.
                    if (isPhoneNumberValid(phoneNumberEditText.getText())
                        && isServerAddressValid(serverAddressEditText.getText())) {
                        getStartedButton.setEnabled(true);
                    } else {
                        getStartedButton.setEnabled(false);
                    }
                }
            }
        });

        clearPhoneNumberButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNumberEditText.setText("");
            }
        });
        // Initial state for a field that may already hold the host set above.
        if (TextUtils.isEmpty(serverAddressEditText.getText())) {
            clearServerAddressButton.setVisibility(View.GONE);
        } else {
            clearServerAddressButton.setVisibility(View.VISIBLE);
        }
        serverAddressEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The server field gets no "+" rewrite. It only recomputes whether Get Started may
                // be pressed.
                if (isPhoneNumberValid(phoneNumberEditText.getText())
                    && isServerAddressValid(serverAddressEditText.getText())) {
                    getStartedButton.setEnabled(true);
                } else {
                    getStartedButton.setEnabled(false);
                }
            }
        });

        clearServerAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverAddressEditText.setText("");
            }
        });
        activationCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateActivationCodeState(s);

            }
        });
        // Applies the empty-code state at start: Activate disabled and the info button shown.
        Editable text = activationCodeEditText.getEditableText();
        updateActivationCodeState(text);
        clearActivationCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activationCodeEditText.setText("");
            }
        });
        // Locks the phone field and shows progress while the request runs. The code step or an
        // error dialog later undoes this.
        getStartedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearPhoneNumberButton.setVisibility(View.GONE);
                getActivateCodeProgress.setVisibility(View.VISIBLE);
                getStartedButton.setEnabled(false);
                phoneNumberEditText.setEnabled(false);
                if (!hasFixedServer) {
                    clearServerAddressButton.setVisibility(View.GONE);
                }
                // With a fixed server the field is hidden, so hostUrl is used instead of whatever
                // the field holds.
                String hostname = hasFixedServer ? GettingStartedActivity.this.hostUrl
                    : serverAddressEditText.getText().toString();
                final String cid = phoneNumberEditText.getText().toString();
                // The phone number is sent both as the cid and as the user id.
                String userId = cid;
                DeviceType deviceType = DeviceType.MobileAndroid;
                // The request result either opens the code step or shows an error dialog.
                EvrizoApplication.getInstance().getSession().getEngine().getDeviceActivationService().requestActivationCode(
                    hostname, cid, userId, deviceType, new AsyncCompletion<Void>() {

                        @Override
                        public void onSuccess(AsyncResult<Void> result) {

                            showActivationCodeStep();
                            activationOngoing = true;
                        }

                        @Override
                        public void onFailure(Throwable e) {

                            // Authentication, authorization and not-found errors mean the number
                            // was rejected, UnknownException means the server failed, and anything
                            // else is generic. The generic case clears the number.
                            if (e instanceof AuthenticationException || e instanceof AuthorizationException
                                || e instanceof NotFoundException) {
                                showInvalidNumberDialog();
                            } else if (e instanceof UnknownException) {
                                showServerNotFoundDialog();
                            } else {
                                showGenericErrorDialog(true);
                            }
                        }
                    });
            }

        });
        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearActivationCodeButton.setVisibility(View.GONE);
                activateCodeProgress.setVisibility(View.VISIBLE);
                activateButton.setEnabled(false);
                // Always reads the server field. With a fixed server onCreate already filled it
                // with hostUrl, so the same host is used.
                String hostname = serverAddressEditText.getText().toString();
                final String cid = phoneNumberEditText.getText().toString();
                String userId = cid;
                DeviceType deviceType = DeviceType.MobileAndroid;
                String activationCode = activationCodeEditText.getText().toString();

                EvrizoApplication.getInstance().getSession().getEngine().getDeviceActivationService()
                    .activateDeviceWithActivationCode(
                        hostname,
                        cid,
                        userId,
                        deviceType,
                        activationCode,
                        new AsyncCompletion<DeviceActivationInfo>() {
                            @Override
                            public void onSuccess(AsyncResult<DeviceActivationInfo> result) {
                                // The returned info is stored in the engine configuration, saved
                                // as four staged preferences written by commitStaged, and passed
                                // to setApiAccessStrategy before the main screen opens.
                                DeviceActivationInfo deviceActivationInfo = result.getResult();
                                EvrizoApplication.getInstance().getSession().getEngine().getConfiguration()
                                    .setDeviceActivationInfo(deviceActivationInfo);

                                PreferenceStore.getInstance().stagePreference(PreferenceKey.ServerAddress,
                                    deviceActivationInfo.getBaseUrl());
                                PreferenceStore.getInstance().stagePreference(PreferenceKey.Ticket,
                                    deviceActivationInfo.getTicket());
                                PreferenceStore.getInstance().stagePreference(PreferenceKey.UserDomain,
                                    deviceActivationInfo.getDomain());
                                PreferenceStore.getInstance().stagePreference(PreferenceKey.UserName,
                                    deviceActivationInfo.getUserId());
                                PreferenceStore.getInstance().commitStaged();

                                EvrizoApplication
                                    .getInstance()
                                    .getSession()
                                    .getEngine()
                                    .setApiAccessStrategy(
                                        deviceActivationInfo.getBaseUrl(),
                                        deviceActivationInfo.getTicket(),
                                        deviceActivationInfo.getDomain(),
                                        deviceActivationInfo.getUserId());

                                Intent myIntent = new Intent(GettingStartedActivity.this, MainFragmentActivity.class);
                                GettingStartedActivity.this.startActivity(myIntent);
                                // Finishing removes this screen, so Back from the main screen does
                                // not return to activation.
                                GettingStartedActivity.this.finish();

                            }

                            @Override
                            public void onFailure(Throwable e) {

                                // A bad request means a wrong code. Both this branch and the
                                // generic error return to the code step, which clears the code
                                // field.
                                if (e instanceof BadRequestException) {
                                    showInvalidActivationCodeDialog();
                                } else {
                                    showGenericErrorDialog(false);
                                }
                            }
                        });

            }
        });

        tryAgainView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the phone step without clearing the number, so it can be edited and
                // resubmitted.
                activationOngoing = false;
                showPhoneNumberStep(false);
            }
        });

        alternativeLoginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String alternativeLoginMessage = getString(R.string.alternative_login_description);
                showInfoPopup(alternativeLoginView, alternativeLoginMessage);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String activationCodeMessage = getString(R.string.activation_code_info);
                showInfoPopup(infoButton, activationCodeMessage);
            }
        });

        phoneNumberInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNumberFormatMessage = getString(R.string.phone_format_info);
                showInfoPopup(phoneNumberInfoButton, phoneNumberFormatMessage);
            }
        });

        // Builds a label of the form name(code), for example "2.1(45)". If the lookup throws, the
        // label stays "unknown".
        String versionName = "unknown";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                + "("
                + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
                + ")";
        } catch (Exception ex) {
        }
        versionNumberView.setText(versionName);

        // Check Get Started button state.
        if (isPhoneNumberValid(phoneNumberEditText.getText()) && isServerAddressValid(serverAddressEditText.getText())) {
            getStartedButton.setEnabled(true);
        } else {
            getStartedButton.setEnabled(false);
        }
    }

    // Holds only the most recent popup. Each showInfoPopup call replaces it, and onDestroy
    // dismisses it.
    PopupWindow popupWindow = null;

    @Override
    protected void onDestroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    // Restores the phone step: inputs enabled, full opacity, code widgets hidden and the pending
    // "try again" runnable cancelled. The flag decides whether the number is also cleared.
    private void showPhoneNumberStep(boolean clearPhoneNumber) {
        getActivateCodeProgress.setVisibility(View.GONE);
        serverAddressProgress.setVisibility(View.GONE);
        phoneNumberEditText.setEnabled(true);
        serverAddressEditText.setEnabled(true);
        phoneNumberLayout.setAlpha(1);
        serverAddressLayout.setAlpha(1);
        if (isPhoneNumberValid(phoneNumberEditText.getText()) && isServerAddressValid(serverAddressEditText.getText())) {
            getStartedButton.setEnabled(true);
        } else {
            getStartedButton.setEnabled(false);
        }
        if (hasFixedServer) {
            serverAddressLayout.setVisibility(View.GONE);
        } else {
            serverAddressLayout.setVisibility(View.VISIBLE);
        }
        activationCodeLayout.setVisibility(View.GONE);
        handler.removeCallbacks(showTryAgainRunnable);
        tryAgainView.setVisibility(View.GONE);
        getStartedButton.setVisibility(View.VISIBLE);
        activateButton.setVisibility(View.GONE);
        validPhoneNumberIcon.setVisibility(View.GONE);
        validServerUrlIcon.setVisibility(View.GONE);
        if (clearPhoneNumber) {
            phoneNumberEditText.setText("");
        }
        if (TextUtils.isEmpty(this.getString(R.string.activationHostName))) {
            alternativeLoginView.setVisibility(View.VISIBLE);
        } else {
            alternativeLoginView.setVisibility(View.GONE);
        }
    }

    // Every call posts a new delayed "try again" run. Clearing the code field fires the code
    // watcher, which disables Activate until 6 characters are entered.
    private void showActivationCodeStep() {
        getActivateCodeProgress.setVisibility(View.GONE);
        serverAddressProgress.setVisibility(View.GONE);
        activateCodeProgress.setVisibility(View.GONE);
        phoneNumberEditText.setEnabled(false);
        serverAddressEditText.setEnabled(false);
        phoneNumberLayout.setAlpha((float) 0.6);
        serverAddressLayout.setAlpha((float) 0.6);
        clearPhoneNumberButton.setVisibility(View.GONE);
        // Get Started is hidden just below, so re-enabling it matters only once
        // showPhoneNumberStep makes it visible again.
        getStartedButton.setEnabled(true);
        handler.postDelayed(showTryAgainRunnable, 2500);
        getStartedButton.setVisibility(View.GONE);
        activateButton.setVisibility(View.VISIBLE);
        activationCodeLayout.setVisibility(View.VISIBLE);
        activationCodeEditText.setText("");
        validPhoneNumberIcon.setVisibility(View.VISIBLE);
        validServerUrlIcon.setVisibility(View.VISIBLE);
        alternativeLoginView.setVisibility(View.GONE);
    }

    // Sizes the popup to its text and places it above the anchor view.
    private void showInfoPopup(final View dependentView, String text) {
        popupWindow = new PopupWindow (getApplicationContext());
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(12, 8, 8, 12);
        textView.setMaxWidth(600);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the text takes its natural size
        // capped by the 600 px max width. The popup then adds 24 px of width and 16 px of height.
        textView.measure(0, 0);
        popupWindow.setContentView(textView);
        popupWindow.setHeight(textView.getMeasuredHeight() + 16);
        popupWindow.setWidth(textView.getMeasuredWidth() + 24);

        popupWindow.setOutsideTouchable(true);
        // Any touch dismisses the popup. Returning false lets the touch continue to its normal
        // target.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                view.performClick();
                popupWindow.dismiss();
                return false;
            }
        });
        // showAsDropDown starts below the anchor, so a y offset of minus both heights lifts it
        // above. For example, a 100 px popup over a 48 px button gets an offset of -148.
        popupWindow.showAsDropDown(dependentView, 0, -(popupWindow.getHeight() + dependentView.getHeight()));
    }

    // Saves the number and step flag to the "activation" preferences. commit writes synchronously,
    // so the values are on disk before the activity may be killed.
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getSharedPreferences("activation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("activation_cid", phoneNumberEditText.getText().toString());
        editor.putBoolean("activation_ongoing", activationOngoing);
        // Commit the edits!
        editor.commit();
        Logger2.log("RESTORE", "saving");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An existing server configuration means activation already happened, so this screen
        // closes.
        if (PreferenceStore.getInstance().hasServerConfig()) {
            finish();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("activation", Context.MODE_PRIVATE);

        // Before anything was saved this is null, which TextView shows as empty text. Restored
        // text also passes through the phone watcher.
        String cid = sharedPreferences.getString("activation_cid", null);
        phoneNumberEditText.setText(cid);

        boolean activationOngoing = sharedPreferences.getBoolean("activation_ongoing", false);
        // Reopens the code step after a restart if a code had already been requested.
        if (activationOngoing) {
            this.activationOngoing = true;
            clearServerAddressButton.setVisibility(View.GONE);
            showActivationCodeStep();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    // A rejected number returns to the phone step with the field cleared.
    private void showInvalidNumberDialog() {

        String title = getString(R.string.invalid_number);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(title);
        dialogBuilder.setPositiveButton(R.string.button_dismiss,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    showPhoneNumberStep(true);
                }
            }).create().show();
    }

    // A server failure returns to the phone step but keeps the number.
    private void showServerNotFoundDialog() {

        String title = getString(R.string.server_not_found);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(title);
        dialogBuilder.setPositiveButton(R.string.button_dismiss,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    showPhoneNumberStep(false);
                }
            }).create().show();
    }

    // Returns to the code step, which clears the code field and schedules "try again" again.
    private void showInvalidActivationCodeDialog() {

        String title = getString(R.string.invalid_activation_code);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(title);
        dialogBuilder.setPositiveButton(R.string.button_dismiss,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    showActivationCodeStep();
                }
            }).create().show();
    }

    // true returns to the phone step and clears the number; false returns to the code step.
    private void showGenericErrorDialog(final boolean clearPhoneNumber) {

        String title = getString(R.string.something_went_wrong);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(title);
        dialogBuilder.setPositiveButton(R.string.button_dismiss,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    if (clearPhoneNumber) {
                        showPhoneNumberStep(clearPhoneNumber);
                    } else {
                        showActivationCodeStep();
                    }
                }
            }).create().show();
    }

    // Activate is enabled from 6 characters on: "12345" keeps it disabled and "123456" enables it.
    // Any text shows the clear button in place of the info button.
    private void updateActivationCodeState(Editable s) {
        if (s.length() > 0) {
            if (s.length() >= 6) {
                activateButton.setEnabled(true);
            } else {
                activateButton.setEnabled(false);
            }
            clearActivationCodeButton.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
        } else {
            activateButton.setEnabled(false);
            clearActivationCodeButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
        }
    }


}
