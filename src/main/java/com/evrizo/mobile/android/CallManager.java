/*
 * Decides how an outgoing call is placed and defers phone actions until phone permission is
 * granted. placeCall2 tries the steps in order: emergency numbers go to the system dialer, then
 * VoIP through the engine, then a cellular call, then the callback screen. When phone permission
 * is missing, endCall, placeCall2 and startTransfer store a PendingAction with pendingNumber and
 * the transfer fields on the shared instance, then request permission. resumePendingAction later
 * replays that action once and clears it. The stored fields must stay unchanged between the
 * request and the replay, because a later call that overwrites them changes what gets replayed.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallOperationResultListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.ui.CallbackCallActivity;

import java.lang.reflect.Method;

/**
 * One shared instance holds the deferred-action fields, so a permission request made from one
 * screen can be replayed from another.
 */
public class CallManager {

    private static CallManager instance;
    private final String TAG = CallManager.class.getSimpleName();

    private CallManager() {

    }

    /**
     * Created on first call and reused afterwards, so every caller reads and writes the same
     * pending state.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }

        return instance;
    }

    /**
     * Selects which branch resumePendingAction replays; null means there is nothing to replay.
     */
    private enum PendingAction {
        INIT_CALL,
        HANGUP_CALL,
        TRANSFER_CALL
    }

    /**
     * Number used by a deferred dial or transfer; while it is null, dialPendingNumber returns
     * without doing anything.
     */
    private String pendingNumber = null;
    private PendingAction pendingAction = null;
    /**
     * Set by startTransfer only when permission is missing, and read only when TRANSFER_CALL is
     * replayed.
     */
    private PreferenceStore.TransferType pendingTransferCallback = null;
    private CallTransferManager.TransferTypeListener pendingTransferListener = null;

    // Ends the active cellular call through the hidden ITelephony interface.
    @SuppressLint("SoonBlockedPrivateApi")
    private boolean endCallReflective(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Looks up the non-public getITelephony method on the runtime TelephonyManager class
            // and makes it accessible through reflection.
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm);

            // Calls endCall on the returned internal service. Any reflection failure, such as a
            // missing method, an access error or a failure thrown inside the call, lands in the
            // catch and yields false.
            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");
            m.invoke(telephonyService);

            return true;
        } catch (Exception e) {
            Logger2.error("CallTransferManager", "PhoneStateReceiver **" + e.toString());
            return false;
        }
    }

    /**
     * With phone permission it hangs up at once and returns the reflective result. Without it, it
     * queues HANGUP_CALL, requests permission and returns false, leaving the hangup to
     * resumePendingAction.
     */
    public boolean endCall(AppCompatActivity activity) {

        boolean phoneGranted = PermissionsHandler.getInstance().isPhoneGranted(activity);

        if (phoneGranted) {
            // Drops any older queued action, so a later resume does not replay it after this
            // direct hangup.
            clearPendingAction();
            return endCallReflective(activity);
        }

        setPendingAction(PendingAction.HANGUP_CALL);
        PermissionsHandler.getInstance().requestPhonePermission(activity);

        return false;
    }

    /**
     * Sends the AUTO_POPUP_UI broadcast before the CALL_PHONE check, so the broadcast goes out
     * even when the dial is then skipped.
     */
    public void dialPendingNumber(Context context) {
        if (pendingNumber == null) {
            return;
        }

        context.sendBroadcast(new Intent("AUTO_POPUP_UI"));

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as #
        // are escaped instead of starting a fragment.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", pendingNumber, null));
        context.startActivity(callIntent);
    }

    /**
     * Returns true only for numbers the preference store reports as emergency numbers; every other
     * number goes through the VoIP, cellular or callback routing in placeCall2.
     */
    public boolean isLocalNumber(String number) {
        PreferenceStore prefs = PreferenceStore.getInstance();

        if (prefs.isEmergencyNumber(number)) {
            return true;
        }

        return false;
    }

    /**
     * True only when the engine exists, has a call service, and that service lists at least one
     * call.
     */
    public boolean isInCall(Context context) {

        Engine engine = EvrizoApplication.getInstance().getSession().getEngine();
        return engine != null &&
                engine.getCallService() != null &&
                engine.getCallService().getCalls().size() > 0;
    }

    /**
     * Runs the stored action, then always clears it, so each deferred action runs at most once;
     * with nothing pending, it only clears.
     */
    public void resumePendingAction(AppCompatActivity activity) {
        if (pendingAction != null) {
            switch (pendingAction) {
                // A deferred hangup also removes the transfer_cancel alert after ending the call.
                case HANGUP_CALL:    endCallReflective(activity);
                                     EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
                                     break;
                case INIT_CALL:      dialPendingNumber(activity);
                                     break;
                // The transfer is replayed only when both a number and a transfer type were
                // stored. After dialing, the stored listener is told the transfer succeeded in
                // DTMF mode with no extra data.
                case TRANSFER_CALL:  if (!TextUtils.isEmpty(pendingNumber)) {
                                        if (pendingTransferCallback != null) {
                                            CallHelper.dial(activity, pendingNumber, pendingTransferCallback);
                                            pendingTransferListener.onTransferSucceeded(CallTransferManager.TransferMode.DTMF,
                                                                                        pendingTransferCallback,
                                                                                        null);
                                        }
                                     }
                                     break;
            }
        }
        clearPendingAction();
    }

    /**
     * Routing example: CallSetup set to anything other than "direct", Wi-Fi connected and VoIP
     * disabled. placeVoipCall returns false, the network check finds a connected network, so the
     * cellular branch is skipped and CallbackCallActivity opens with the number.
     */
    public void placeCall2(final String number, final Context context, String contactId, ContactDTO contactDTO) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        if (isLocalNumber(number)) {
            pendingNumber = number;

            // With permission, ACTION_CALL starts the call at once; without it, ACTION_DIAL only
            // fills in the dialer, which needs no permission. NEW_TASK is set because the context
            // may not be an activity.
            if (PermissionsHandler.getInstance().isPhoneGranted(context)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        if (placeVoipCall(number, context)) {
            return;
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // When the preference is unset, its default "direct" applies, so whenever VoIP did not
        // take the call the cellular path is used. The same path is used when there is no
        // connected network, whatever the setting.
        if (PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CallSetup, "direct").equals("direct")
                || activeNetwork == null || !activeNetwork.isConnected()) {
            // Kept so that an INIT_CALL replay can dial the same number through dialPendingNumber.
            pendingNumber = number;

            if (!PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CallSetup, "direct").equals("direct")
                    && activeNetwork != null) {
                activeNetwork.isConnected();
            }

            // With permission it broadcasts, dials and clears the queue. Without it, and only from
            // an activity context, it queues INIT_CALL and requests permission. From a
            // non-activity context, nothing is dialed or queued.
            if (PermissionsHandler.getInstance().isPhoneGranted(context)) {
                context.sendBroadcast(new Intent("AUTO_POPUP_UI"));

                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                context.startActivity(callIntent);
                clearPendingAction();
            } else if (context instanceof AppCompatActivity) {
                PermissionsHandler.getInstance().savePermissionAsked(context, PermissionsHandler.PermissionType.Phone, false);
                setPendingAction(PendingAction.INIT_CALL);
                PermissionsHandler.getInstance().requestPhonePermission((AppCompatActivity) context);
            }
            return;
        }

        // The callback screen does not use the pending number, so it is cleared; a stale INIT_CALL
        // replay then finds null and dials nothing.
        pendingNumber = null;
        Intent callbackCallActivityIntent = new Intent(context, CallbackCallActivity.class);
        // The number is always passed. contact.id is added only when non-empty, and the contact is
        // passed as ContentValues only when given.
        callbackCallActivityIntent.putExtra("number", number);
        if (!TextUtils.isEmpty(contactId)) {
            callbackCallActivityIntent.putExtra("contact.id", contactId);
        }

        if (contactDTO != null) {
            callbackCallActivityIntent.putExtra("contactDTO", contactDTO.toContentValues());
        }

        context.startActivity(callbackCallActivityIntent);
    }

    public void clearPendingAction() {
        pendingAction = null;
    }

    /**
     * Stores only the action; callers set pendingNumber and the transfer fields themselves, before
     * requesting permission.
     */
    public void setPendingAction(PendingAction action) {
        pendingAction = action;
    }

    /**
     * With permission it dials the transfer number at once and returns true; the listener is then
     * not notified here. Otherwise it stores the number, type and listener, queues TRANSFER_CALL,
     * requests permission and returns false.
     */
    public boolean startTransfer(AppCompatActivity activity, String number, PreferenceStore.TransferType transferType, CallTransferManager.TransferTypeListener listener) {
        boolean phoneGranted = PermissionsHandler.getInstance().isPhoneGranted(activity);

        if (phoneGranted) {
            CallHelper.dial(activity, number, transferType);
            // Clearing these makes a stale TRANSFER_CALL replay find an empty number and skip the
            // dial.
            pendingTransferCallback = null;
            pendingNumber = null;
            return true;
        }

        pendingTransferCallback = transferType;
        pendingNumber = number;
        pendingTransferListener = listener;
        setPendingAction(CallManager.PendingAction.TRANSFER_CALL);
        PermissionsHandler.getInstance().requestPhonePermission(activity);

        return false;
    }

    /**
     * Returns true when VoIP should carry the call. That needs VoIP not disabled, a logged-in
     * engine, and a network policy whose link is up: WifiAndMobile accepts Wi-Fi or mobile data,
     * WifiOnly accepts only Wi-Fi. Any other policy, including the default None, gives false.
     */
    public boolean placeVoipCall(final String number, final Context context) {
        boolean placingCall = false;

        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled, false)) {
            Engine engine = EvrizoApplication.getInstance().getSession().getEngine();

            if (engine != null && engine.isLoggedIn()) {
                // The stored integer is mapped back with fromInt; when nothing is stored, the
                // value of None is used.
                NetworkService.NetworkPolicy policy = NetworkService.NetworkPolicy.fromInt(PreferenceStore.getInstance().
                        getInt(PreferenceStore.PreferenceKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));

                switch (policy) {
                    case WifiAndMobile: placingCall = EvrizoUtils.isWifiConnected(context) || EvrizoUtils.isMobileConnected(context);
                                        break;
                    case WifiOnly:      placingCall = EvrizoUtils.isWifiConnected(context);
                                        break;
                }
            }
        }

        if (placingCall) {
            // The call is placed only when at most one call already exists, yet the method still
            // returns true when it skips placing, so placeCall2 does not fall back. The result
            // arrives asynchronously, and both success and failure are only logged.
            if (EvrizoApplication.getInstance().getSession().getEngine().getCallService().getCalls().size() <= 1) {
                EvrizoApplication.getInstance().getSession().getEngine().getCallService().placeCall(number, "", new CallOperationResultListener() {
                    @Override
                    public void callOperationSuccess(Call call) {
                        if (call != null) {
                            Logger2.debug(TAG, "callOperationSuccess " + call.getUniqueId());
                        }
                    }

                    @Override
                    public void callOperationFailure(FailureReasons failureReason) {
                        Logger2.debug(TAG, "callOperationFailure " + failureReason.name());
                    }
                });
            }
        }
        return placingCall;
    }
}
