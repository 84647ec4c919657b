/*
 * Wraps the VoIP Engine singleton for the app: it configures the engine from stored preferences,
 * starts it, and logs in or out depending on the VoIP settings. It keeps a floating call overlay
 * and a foreground-service notification in step with call events. start is the main entry and runs
 * configureEngine before startEngine, since the network policy is only stored until the engine
 * runs. Call intents from CallManager2 arrive through the listener set in the constructor and lead
 * to showCallForId or handleTerminatedCall, which share the lazily created callUi overlay. Sign-in
 * events come back through engineListener, which raises or clears account warnings.
 */
package com.evrizo.mobile.android.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.mobile.android.EngineLogger;
import com.evrizo.mobile.android.CallManager2;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.FloatingCallOverlay;
import com.evrizo.mobile.android.voip.VoipForegroundService;

import java.util.Locale;

public class EngineManager {
    /**
     * Set in the constructor from EngineFactory using the application context.
     */
    public Engine engine;
    private Context context;
    /**
     * Overlay for the call currently shown; hangUp and setCallId act on the call it holds.
     */
    private FloatingCallOverlay callUi = null;
    /**
     * Becomes versionName.versionCode, for example 3.2 and 41 give 3.2.41; stays empty when the
     * package has no version name, and goes into the User-Agent header.
     */
    private String appVersion = "";
    
    public EngineManager(Context context) {
        new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.context = context;

        Logger2.debug("EngineManager","hasinstance: " + EngineFactory.hasInstance(context));
        engine = EngineFactory.getInstance(context.getApplicationContext());
        appVersion =  "";
        try {
            String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            int appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            if (!TextUtils.isEmpty(appVersionName)) {
                appVersion = appVersionName + "." + appVersionCode;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        CallManager2.getInstance().setListener(new CallManager2.CallIntentListener
                () {
            @Override
            public void dispatch(Intent intent) {
                // A VoIP call intent: the call screen is launched only when the overlay doesn't
                // already show this call id, and history sync and the overlay and notification
                // update then run in either case. Other actions besides terminated are ignored.
                if("com.evrizo.mobile.android.voipcall".equals(intent.getAction())) {

                    String callId = intent.getStringExtra("callId");

                    if(callUi == null || callUi.getCall() == null || !TextUtils.equals(callUi.getCall().getUniqueId(), callId)) {
                        context.startActivity(intent);
                    }

                    HistorySyncHelper.syncAll(context);
                    showCallForId(callId);
                } else if("com.evrizo.mobile.android.terminated".equals(intent.getAction())) {
                    String callId = intent.getStringExtra("callId");
                    handleTerminatedCall(callId);
                }
            }
        });
    }

    private void startService(Intent intent) {
        // Both start and stop requests go through here; ContextCompat picks startForegroundService
        // where the platform requires it and startService otherwise.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Sends the call id and a readable state text to VoipForegroundService under its start action;
     * a null call sends nothing.
     */
    public void showCallNotification(Call call) {
        if (call != null) {
            String callStateText = getCallStateText(call.getCallState());

            Intent intent = new Intent(context, VoipForegroundService.class);
            intent.putExtra("callId", call.getUniqueId());
            intent.putExtra("callState", callStateText);
            intent.setAction(VoipForegroundService.startAction);

            startService(intent);
        }
    }

    private void applyAudioTones() {
        AudioController audioController = engine.getAudioController();

        if (audioController != null) {
            // A device locale with the UK country code gets the UK outbound alerting tone; all
            // other countries get the default one, and the remaining tones don't depend on locale.
            if(TextUtils.equals(Locale.getDefault().getCountry(), Locale.UK.getCountry())) {
                audioController.setOutboundCallAlertToneResourceId(R.raw.alerting_uk);
            } else {
                audioController.setOutboundCallAlertToneResourceId(R.raw.alerting);
            }

            audioController.setInboundCallAlertToneResourceId(R.raw.ring_ogg);
            audioController.setEndedCallAlertToneResourceId(R.raw.hangup);
            audioController.setFailedCallAlertToneResourceId(R.raw.connect_error);
            audioController.setOutboundBusyCallAlertToneResourceId(R.raw.busy);
        }
    }

    /**
     * With a call id only that call's cached image is dropped; a null or empty id clears the whole
     * image cache.
     */
    private void updatePushState(String callId) {
        if(!TextUtils.isEmpty(callId)) {
            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).removeCachedBitmap(callId);
        } else {
            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).clearImageCache();
        }
    }

    /**
     * Registered by configureEngine; maps sign-in failures and sign-outs to account warnings 701
     * and 702 and clears them on success.
     */
    private EngineListener engineListener = new EngineListener() {
        @Override
        public void onSigningInFailed(SigningInFailureCode failureCode) {
            // Only expired passwords and disabled users raise a warning; other failure codes leave
            // the alerts unchanged.
            switch (failureCode) {
                case PasswordExpired:
                    EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_702.name(), context.getString(R.string.http_warning_702), false);
                    break;
                case UserDisabled:
                    EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name(), context.getString(R.string.http_warning_701), false);
                    break;
            }
        }

        @Override
        public void onSignedIn() {
            // A successful sign-in clears both account warnings raised by the failure and sign-out
            // handlers.
            EvrizoAlertsManager.getInstance().removeAlert(EvrizoAlertsManager.WarningCode.WARNING_702.name());
            EvrizoAlertsManager.getInstance().removeAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name());
        }

        @Override
        public void onSigningOut(SingingOutReason singingOutReason) {

        }

        @Override
        public void onSignedOut(SingingOutReason singingOutReason) {
            // CallManager2 stops receiving call events after sign-out; startEngine registers it
            // again.
            if(engine.getCallService() != null) {
                engine.getCallService().unregisterCallServiceListener(CallManager2.getInstance());
                engine.getCallService().unRegisterCallStateListener(CallManager2.getInstance());
            }

            switch (singingOutReason) {
                case SignoutReasonPasswordExpired:
                    EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_702.name(), context.getString(R.string.http_warning_702), false);
                    break;
                case SignoutReasonUserDisabled:
                    EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name(), context.getString(R.string.http_warning_701), false);
                    break;
            }
        }

        @Override
        public void onSigningIn() {
            // Only the expired-password warning is cleared when sign-in begins; a disabled-user
            // warning stays until sign-in succeeds.
            EvrizoAlertsManager.getInstance().removeAlert(EvrizoAlertsManager.WarningCode.WARNING_702.name());
        }
    };

    private void handleTerminatedCall(String callId) {
        if(callUi == null) {
            callUi = new FloatingCallOverlay(context);
        }

        if(engine != null) {
            Call call = CallManager2.getInstance().getActiveCall();

            // When no call is left, or the remaining active call isn't connected, the overlay,
            // service and cached images are torn down; when another call is still connected, the
            // overlay and notification switch to it instead.
            if(call == null || !CallManager2.getInstance().isConnectedState(call)) {
                callUi.reset();
                callUi.removeViews();
                stopVoipService();
                updatePushState(callId);
            } else {
                callUi.setCall(call);
                callUi.refresh();
                showCallNotification(call);
            }
        }
    }

    // Maps the call state's ordinal to a display text
    private String getCallStateText(Call.CallStates state) {
        String callStateStr = "";
        // Depends on the declaration order of Call.CallStates; ordinals not listed here give an
        // empty string, which is then sent as the state text.
        switch (state.ordinal()) {
            case 0:
            case 1:
                callStateStr = context.getResources().getString(R.string.calling);
                break;
            case 3:
                callStateStr = context.getResources().getString(R.string.incoming_call);
                break;
            case 7:
                callStateStr = context.getResources().getString(R.string.connected);
                break;
            case 8:
                callStateStr = context.getResources().getString(R.string.on_hold);
                break;
            case 12:
            case 13:
                callStateStr = context.getResources().getString(R.string.disconnected);
                break;
        }
        return callStateStr;
    }

    private DeviceActivationInfo createDeviceActivationInfo() {
        // Missing preferences become empty strings rather than null.
        String userId = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName,"");
        String domain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain,"");
        String ticket = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket,"");
        String baseUrl = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress,"");

        return new DeviceActivationInfo(userId, domain, ticket, baseUrl);
    }

    private void stopVoipService() {
        Intent intent = new Intent(context, VoipForegroundService.class);
        intent.setAction(VoipForegroundService.stopAction);

        // The stop request is also sent through the foreground-service start path, told apart only
        // by its action.
        startService(intent);
    }

    private void showCallForId(String id) {
        if(callUi == null) {
            callUi = new FloatingCallOverlay(context);
        }

        if(engine != null) {
            // If getCall returns null for the id, the overlay gets null and showCallNotification
            // sends nothing.
            Call call = engine.getCallService().getCall(id);
            callUi.setCall(call);
            callUi.refresh();
            showCallNotification(call);
        }
    }

    public void configureEngine() {
        final Configuration configuration = engine.getConfiguration();

        // Server certificates are validated against the system CA store at that path.
        configuration.setValidateCertificates(true);
        configuration.setCertificateStorePath("/etc/security/cacerts");

        // For example: Evrizo Softphone/Android/3.2.41 (Engine, then the engine's API version, the
        // Android release and the device model).
        configuration.setUserAgentHeader("Evrizo Softphone/Android/" + appVersion + " (Engine " + engine.getVersion().GetApiVersion() + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");

        // The push token arrives asynchronously, so the push URI is set after configureEngine
        // returns; a failed request is only logged and leaves the URI unset.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("EngineManager", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                if (task.getResult() != null) {
                    String token = task.getResult().getToken();

                    Logger2.info("EngineManager","Engine Manager Token : " + token);
                    configuration.setPushNotificationUri(context.getPackageName(), token);
                }

            }
        });

        configuration.setAuthenticationToken(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket,""));
        configuration.setIncomingCallsLimit(2); //  Defines how many incoming calls can be handled simultaneously.
        configuration.setServerUrl(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.VoipURL,""));
        // When the engine isn't started yet, this only re-stores the saved policy; startEngine
        // applies it.
        setNetworkPolicy2(storedNetworkPolicy());

        // Uses the same server address, token, domain and user name that
        // createDeviceActivationInfo reads.
        engine.setApiAccessStrategy(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress,""),
                PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket,""),
                PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain,""),
                PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName,""));

        // Sign-in and sign-out events from here on reach engineListener.
        engine.registerEngineListener(engineListener);
    }

    public void setNetworkPolicy2(NetworkService.NetworkPolicy networkPolicy2) {
        // Before the engine has started only the preference is stored; the policy is applied when
        // startEngine starts the engine.
        if (engine != null && engine.isStarted()) {
            engine.getNetworkService().setNetworkPolicy(networkPolicy2);
        }

        PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.NetworkPolicy,networkPolicy2.getValue());
    }

    // The stored network policy, None when none is stored.
    private NetworkService.NetworkPolicy storedNetworkPolicy() {
        return NetworkService.NetworkPolicy.fromInt(PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.NetworkPolicy,NetworkService.NetworkPolicy.None.getValue()));
    }


    public void showCall(Call call) {
        if(call != null) {
            showCallNotification(call);
        }
    }

    public void start() {

        Logger2.debug("EngineManager","magic");

        // Nothing happens until a user name is stored.
        if(PreferenceStore.getInstance().hasUserName()) {
            Logger2.debug("EngineManager", "configuring");
            configureEngine();

            Logger2.debug("EngineManager", "starting");

            startEngine();

            // With VoIP on and not disabled, login also needs the audio permission; without it the
            // engine stays started but is not logged in. VoipDisabled defaults to true, so a
            // missing value counts as disabled.
            if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureVoip, false) && !PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled,true)) {
            if(PermissionsHandler.getInstance().isAudioGranted(context))
                login();
            }

            // This test is the negation of the VoIP test above, so at most one of the two branches
            // acts: when VoIP is off or disabled, a logged-in engine is logged out.
            if(!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureVoip,false) || PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled,true)) {
                if(engine != null && engine.isLoggedIn()) {
                    Logger2.debug("EngineManager","Logging out");
                    engine.logout();
                }
            }
        }
    }

    public Engine getEngine() {
        return engine;
    }

    public EngineLogger getLogger() {
        return EngineLogger.getInstance();
    }

    public void registerLogger() {
        Logger2.debug("EngineManager","adding logger");
        engine.registerEngineLoggerListener(EngineLogger.getInstance());
        // Engine logging is off unless the preference was set; the logger is registered in both
        // cases and only its enabled state differs.
        if(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.EngineLoggingEnabled,false)) {
            EngineLogger.getInstance().enable();
        } else {
            EngineLogger.getInstance().disable();
        }

        Logger2.addEngineLogger(EngineLogger.getInstance());
    }

    public void hangUp() {
        // Without a call on the overlay, the notification with id 10 is cancelled and the whole
        // image cache cleared instead.
        boolean handledCall = false;

        if(callUi != null) {
            Call call = callUi.getCall();
            if(call != null) {
                call.hangup();
                handledCall = true;
            }
        }

        if(!handledCall) {
            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).cancelNotification(10);
            updatePushState(null);
        }
    }

    /**
     * The result comes from CallManager2.isHeld for this id.
     */
    public boolean hasCall(String callId) {
        return CallManager2.getInstance().isHeld(callId);
    }

    public void hideCallUi() {
        if (callUi != null) {
            callUi.removeViews();
        }
    }

    public void clearDeviceActivationInfo() {
        if (engine != null ) {
            Configuration conf = engine.getConfiguration();
            if (conf.getDeviceActivationInfo() != null) {
                // Overwrites cached activation info with empty fields rather than null; login
                // takes info without a user as none and rebuilds it from preferences.
                conf.setDeviceActivationInfo(new DeviceActivationInfo("","","",""));
            }
        }
    }

    public void login() {

        Logger2.debug("EngineManager","Logging in");

        if(engine != null && !engine.isLoggedIn()) {
            // The VoIP page stores the URL just before it logs in, after configureEngine has run.
            engine.getConfiguration().setServerUrl(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.VoipURL,""));
            DeviceActivationInfo deviceActivationInfo = engine.getConfiguration().getDeviceActivationInfo();
            Logger2.debug("EngineManager","Cached deviceActivationInfo : " + deviceActivationInfo);

            // Cached activation info takes precedence; preferences are used only when none is
            // cached or the cached one was cleared.
            if(deviceActivationInfo == null || TextUtils.isEmpty(deviceActivationInfo.getUserId())) {
                deviceActivationInfo = createDeviceActivationInfo();
            }

            engine.login(deviceActivationInfo);
        }

        Logger2.debug("EngineManager","Adding audiocontroller");
        // Tones are applied after every login call, including when the engine was already logged
        // in.
        applyAudioTones();
    }

    public void setCurrentCall(Call call) {
        if(callUi == null) {
            callUi = new FloatingCallOverlay(context);
        }

        // The overlay is created even when engine is null, but the call is only set when an engine
        // exists.
        if (engine != null) {
            callUi.setCall(call);
            callUi.refresh();
        }
    }

    public void setCallId(String callId) {
        if(callUi == null) {
            callUi = new FloatingCallOverlay(context);
        }

        // The overlay's display name is compared with the given value, so repeating the same value
        // neither renames nor re-notifies.
        if(!TextUtils.equals(callId, callUi.getDisplayName())) {
            callUi.setCallerName(callId);
            showCallNotification(callUi.getCall());
        }
    }

    public void setVibrationEnabled(boolean isEnabled) {
        if (engine != null && engine.getAudioController() != null) {
            engine.getAudioController().setVibrationForInboundCallsEnabled(isEnabled);
        }
    }

    public void refreshCallUi() {
        // Same VoIP test as start: nothing is shown unless VoIP is on and not disabled.
        if(!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureVoip, false) || PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled,true)) {
            return;
        }

        // The overlay is shown only when the engine has at least one call and the overlay already
        // holds one.
        if (engine != null && engine.getCallService() != null && engine.getCallService().getCalls().size() > 0) {
            if (callUi == null) {
                callUi = new FloatingCallOverlay(context);
            }

            if (callUi.getCall() != null) {
                callUi.show();
            }
        }
    }

    public void startEngine() {
        // engine.start runs only when the engine isn't started; the stored policy is applied right
        // after, since setNetworkPolicy2 only reaches the network service once the engine has
        // started.
        if (!engine.isStarted()) {
            engine.start();
            setNetworkPolicy2(storedNetworkPolicy());
        }

        // Listener registration and the forced keep-alive run on every call, also when the engine
        // was already running.
        if (engine.getCallService() != null) {
            engine.getCallService().registerCallServiceListener(CallManager2.getInstance());
            engine.getCallService().registerCallStateListener(CallManager2.getInstance());
            engine.getKeepAliveService().forceKeepAlive();
        }
    }
}
