/*
 * Registers a system-managed Telecom phone account for the app's VoipConnectionService, labelled
 * with the app name, and routes calls through it. enableTelecomConnectionService stores the
 * TelecomManager, handle and Context that disable, onCallCreated and placeCall all depend on, so
 * it must be called first. onCallCreated asks Telecom whether the account is enabled and, if so,
 * reports the call through addNewIncomingCall for both directions, marking outgoing ones in the
 * extras. placeCall builds the same tel or sip URI and nested extras as the self-managed variant.
 * It sends the request only when CALL_PHONE is granted.
 */
package com.evrizo.engine.sdk.telecom.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.R;
import com.evrizo.engine.sdk.telecom.TelecomConnectionService;
import com.evrizo.engine.sdk.telecom.VoipConnectionService;

public class TelecomConnectioServiceImpl implements TelecomConnectionService, CallLifecycleListener {
    /**
     * Paired with VoipConnectionService rather than the self-managed service class, so this handle
     * differs from the self-managed one in both component and id.
     */
    private static String ACCOUNT_ID = "SystemManaged";
    private static final String LOG_TAG = TelecomConnectioServiceImpl.class.getSimpleName();
    private static PhoneAccount phoneAccount;
    private Context context;
    private PhoneAccountHandle phoneAccountHandle;
    private TelecomManager telecomManager;

    /**
     * Unlike the self-managed isEnabled, this one has no API-level check. It returns false when
     * the account is unknown to Telecom or has not been enabled.
     */
    public static boolean isEnabled(Context context) {
        ComponentName selfManagedCI = new ComponentName(context.getApplicationContext().getPackageName(), VoipConnectionService.class.getName());
        PhoneAccountHandle selfMangedPHA = new PhoneAccountHandle(selfManagedCI, ACCOUNT_ID);
        PhoneAccount account = ((TelecomManager) context.getSystemService("telecom")).getPhoneAccount(selfMangedPHA);
        if (account != null) {
            return account.isEnabled();
        }
        return false;
    }

    @Override // com.evrizo.engine.sdk.telecom.TelecomConnectionService
    public void disableTelecomConnectionService() {
        // Uses the TelecomManager and handle stored by enable, so enable must have run on this
        // instance first.
        this.telecomManager.unregisterPhoneAccount(this.phoneAccountHandle);
    }

    @Override // com.evrizo.engine.sdk.telecom.TelecomConnectionService
    public void enableTelecomConnectionService(Context context) {
        this.telecomManager = (TelecomManager) context.getSystemService("telecom");
        ComponentName selfManagedCI = new ComponentName(context.getApplicationContext().getPackageName(), VoipConnectionService.class.getName());
        PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(selfManagedCI, ACCOUNT_ID);
        this.phoneAccountHandle = phoneAccountHandle;
        // The account is both a connection manager and a call provider, with the two capability
        // flags combined by bitwise OR.
        phoneAccount = PhoneAccount.builder(phoneAccountHandle, context.getString(R.string.app_name)).setCapabilities(PhoneAccount.CAPABILITY_CONNECTION_MANAGER | PhoneAccount.CAPABILITY_CALL_PROVIDER).build();
        this.telecomManager.registerPhoneAccount(phoneAccount);
        // context is stored only after registration succeeds. If registerPhoneAccount throws,
        // context stays unset, and onCallCreated and placeCall have no context to use.
        this.context = context;
    }

    @Override // com.evrizo.engine.sdk.telecom.TelecomConnectionService
    public Intent getPhoneAccountIntent() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            ComponentName selfManagedCI = new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity");
            Intent i = new Intent();
            i.setComponent(selfManagedCI);
            return i;
        }
        return new Intent("android.telecom.action.CHANGE_PHONE_ACCOUNTS");
    }

    @Override // com.evrizo.engine.sdk.CallLifecycleListener
    public void onCallCreated(Call call) {
        LogUtils.d(LOG_TAG, "onCallCreated : " + call.getUniqueId());
        // Asks Telecom on every call, so calls created while the user has the account disabled are
        // silently not reported.
        if (isEnabled(this.context)) {
            Bundle callBundle = new Bundle();
            // The number is the scheme-specific part of a tel: URI; a missing number is left empty.
            String remoteNumber = call.getRemotePartyDisplayNumber();
            callBundle.putParcelable("incoming_number", Uri.fromParts("tel", remoteNumber != null ? remoteNumber : "", null));
            // This key differs from the "callUniqueId" key used by the self-managed variant. A
            // connection service reading either one must use the matching key.
            callBundle.putString("VOIP_CONNECTION_SERVICE_CALL_ID", call.getUniqueId());
            // Outgoing calls are also sent through addNewIncomingCall. The extra callType
            // "outgoing" is the only thing that tells them apart from incoming calls.
            if (!call.isIncoming()) {
                callBundle.putString("callType", "outgoing");
            }
            this.telecomManager.addNewIncomingCall(this.phoneAccountHandle, callBundle);
        }
    }

    @Override // com.evrizo.engine.sdk.CallLifecycleListener
    public void onCallTerminated(Call call) {
        LogUtils.d(LOG_TAG, "onCallTerminated : " + call.getUniqueId());
    }

    /**
     * The extras are built before the permission check. It returns false without CALL_PHONE or
     * when placeCall throws, and true only after placeCall returns.
     */
    public boolean placeCall(String phoneNumber, String displayName, String callOpUUID) {
        LogUtils.i(LOG_TAG, "placeCall - System-managed ConnectionService enabled, placing call to " + phoneNumber + " (" + displayName + "), callOpUUID=" + callOpUUID);
        Uri address = phoneNumber.startsWith("sip:") ? Uri.parse(phoneNumber) : Uri.fromParts("tel", phoneNumber, null);
        Bundle telecomManagerExtras = new Bundle();
        telecomManagerExtras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", this.phoneAccountHandle);
        // Explicitly asks Telecom to start the call with the speakerphone off.
        telecomManagerExtras.putBoolean("android.telecom.extra.START_CALL_WITH_SPEAKERPHONE", false);
        Bundle voipConnectionExtras = new Bundle();
        if (displayName != null && !displayName.isEmpty()) {
            voipConnectionExtras.putString("displayName", displayName);
        }
        voipConnectionExtras.putString("callOpUUID", callOpUUID);
        telecomManagerExtras.putBundle("android.telecom.extra.OUTGOING_CALL_EXTRAS", voipConnectionExtras);
        boolean result = false;
        // Checks CALL_PHONE, not MANAGE_OWN_CALLS as the self-managed variant does, because this
        // account is system-managed.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.CALL_PHONE") == 0) {
            try {
                ((TelecomManager) this.context.getSystemService("telecom")).placeCall(address, telecomManagerExtras);
                result = true;
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "TelecomManager.placeCall failed with exception: ", e);
            }
        }
        return result;
    }
}
