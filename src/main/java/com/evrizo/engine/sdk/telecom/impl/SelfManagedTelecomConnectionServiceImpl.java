/*
 * Registers a self-managed Telecom phone account for the app's SelfManagedVoipConnectionService
 * and hands calls to the platform's TelecomManager. enableTelecomConnectionService must run first:
 * it stores the Context and PhoneAccountHandle that onCallCreated, placeCall and the no-argument
 * disable read. Incoming SDK calls reported through onCallCreated become addNewIncomingCall
 * requests that carry the caller's address and the call's unique id. Outgoing calls go through
 * placeCall, which builds a tel or sip URI and nests the display name and operation UUID in the
 * outgoing extras. Registration and placeCall return early on API levels below 26, and every path
 * that talks to Telecom first checks that MANAGE_OWN_CALLS is granted.
 */
package com.evrizo.engine.sdk.telecom.impl;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.telecom.SelfManagedVoipConnectionService;
import com.evrizo.engine.sdk.telecom.TelecomConnectionService;

@TargetApi(26)
public class SelfManagedTelecomConnectionServiceImpl implements TelecomConnectionService, CallLifecycleListener {
    /**
     * Serves both as the handle id and as the account label. isEnabled and disable(Context)
     * rebuild the handle from the package name, the service class and this id. If this value
     * changed, they would no longer find an account registered under the old id.
     */
    private static String ACCOUNT_ID = "SelfManaged";
    private static final String LOG_TAG = SelfManagedTelecomConnectionServiceImpl.class.getSimpleName();
    /**
     * Static, so it holds the account built by the most recent enable call of any instance.
     */
    private static PhoneAccount sPhoneAccount;
    private Context mContext;
    private PhoneAccountHandle mPhoneAccountHandle;

    /**
     * Needs no prior enable, because it rebuilds the handle itself. It returns false on API levels
     * below 26, when Telecom knows no such account, or when the account is registered but not
     * enabled.
     */
    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName selfManagedCI = new ComponentName(context.getApplicationContext().getPackageName(), SelfManagedVoipConnectionService.class.getName());
            PhoneAccountHandle selfMangedPHA = new PhoneAccountHandle(selfManagedCI, ACCOUNT_ID);
            PhoneAccount phoneAccount = ((TelecomManager) context.getSystemService("telecom")).getPhoneAccount(selfMangedPHA);
            if (phoneAccount != null) {
                return phoneAccount.isEnabled();
            }
            return false;
        }
        return false;
    }

    /**
     * Falls back to a freshly built handle when this instance never ran enable. That lets it
     * unregister an account registered earlier by another instance.
     */
    public void disableTelecomConnectionService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PhoneAccountHandle phoneAccountHandle = this.mPhoneAccountHandle;
            if (phoneAccountHandle == null) {
                ComponentName selfManagedCI = new ComponentName(context.getApplicationContext().getPackageName(), SelfManagedVoipConnectionService.class.getName());
                phoneAccountHandle = new PhoneAccountHandle(selfManagedCI, ACCOUNT_ID);
            }
            ((TelecomManager) context.getSystemService("telecom")).unregisterPhoneAccount(phoneAccountHandle);
        }
    }

    @Override // com.evrizo.engine.sdk.telecom.TelecomConnectionService
    public void enableTelecomConnectionService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.d(LOG_TAG, "enableTelecomConnectionService");
            this.mContext = context;
            // A result of 0 is PackageManager.PERMISSION_GRANTED. Without the permission, nothing
            // is registered and mPhoneAccountHandle keeps its previous value, which may be null.
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.MANAGE_OWN_CALLS") == 0) {
                ComponentName selfManagedCI = new ComponentName(context.getApplicationContext().getPackageName(), SelfManagedVoipConnectionService.class.getName());
                this.mPhoneAccountHandle = new PhoneAccountHandle(selfManagedCI, ACCOUNT_ID);
                // The account accepts both tel and sip addresses, matching the two URI schemes
                // that onCallCreated and placeCall produce.
                sPhoneAccount = PhoneAccount.builder(this.mPhoneAccountHandle, ACCOUNT_ID).addSupportedUriScheme("tel").addSupportedUriScheme("sip").setCapabilities(2048).build();
                ((TelecomManager) context.getSystemService("telecom")).registerPhoneAccount(sPhoneAccount);
                // Returning here keeps the permission-denied error below from being logged after a
                // successful registration.
                return;
            }
            LogUtils.e(LOG_TAG, "enableTelecomConnectionService - cannot use ConnectionService, MANAGE_OWN_CALLS permission not granted");
        }
    }

    @Override // com.evrizo.engine.sdk.telecom.TelecomConnectionService
    public Intent getPhoneAccountIntent() {
        // Samsung devices get an explicit component for the Telecom settings activity. Every other
        // manufacturer gets the generic CHANGE_PHONE_ACCOUNTS action.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
            return i;
        }
        return new Intent("android.telecom.action.CHANGE_PHONE_ACCOUNTS");
    }

    @Override // com.evrizo.engine.sdk.CallLifecycleListener
    public void onCallCreated(Call call) {
        // Only incoming calls are handed to Telecom here. Outgoing calls enter through placeCall
        // instead.
        if (call.isIncoming()) {
            LogUtils.i(LOG_TAG, "onCallCreated - incoming call detected, uniqueId: " + call.getUniqueId());
            if (ContextCompat.checkSelfPermission(this.mContext.getApplicationContext(), "android.permission.MANAGE_OWN_CALLS") == 0) {
                Bundle extras = new Bundle();
                // Picks the address in this order: display number (as tel), then remote party id
                // (as sip), then display name (as tel). For example, with an empty number and an
                // id of "100", the scheme becomes sip and the URI is sip:100.
                String address = call.getRemotePartyDisplayNumber();
                String scheme = "tel";
                if (TextUtils.isEmpty(address)) {
                    address = call.getRemotePartyId();
                    if (TextUtils.isEmpty(address)) {
                        address = call.getRemotePartyDisplayName();
                    } else {
                        scheme = "sip";
                    }
                }
                // When all three sources are empty, no address extra is added, but the unique id
                // is still sent.
                if (!TextUtils.isEmpty(address)) {
                    // An address that already starts with "sip:" is parsed whole, so it does not
                    // end up with a doubled scheme. Any other address is passed to fromParts as
                    // the scheme-specific part.
                    Uri callerUri = address.startsWith("sip:") ? Uri.parse(address) : Uri.fromParts(scheme, address, null);
                    if (callerUri != null) {
                        LogUtils.i(LOG_TAG, "onCallCreated - setting incoming call address in ConnectionRequest to " + callerUri);
                        extras.putParcelable("android.telecom.extra.INCOMING_CALL_ADDRESS", callerUri);
                        // The same URI is stored under the platform's incoming-address key and
                        // also under "incoming_number".
                        extras.putParcelable("incoming_number", callerUri);
                    }
                }
                // Puts the SDK call's unique id into the request, so it reaches the connection
                // service along with the address.
                extras.putString("callUniqueId", call.getUniqueId());
                ((TelecomManager) this.mContext.getSystemService("telecom")).addNewIncomingCall(this.mPhoneAccountHandle, extras);
                return;
            }
            LogUtils.e(LOG_TAG, "onCallCreated - cannot use ConnectionService, MANAGE_OWN_CALLS permission not granted");
        }
    }

    @Override // com.evrizo.engine.sdk.CallLifecycleListener
    public void onCallTerminated(Call call) {
    }

    /**
     * Returns true only when TelecomManager.placeCall returns without throwing. It returns false
     * on API levels below 26, without MANAGE_OWN_CALLS, or when placeCall throws. phoneNumber must
     * be non-null, because it is tested with startsWith.
     */
    public boolean placeCall(String phoneNumber, String displayName, String callOpUUID) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(this.mContext.getApplicationContext(), "android.permission.MANAGE_OWN_CALLS") == 0) {
                LogUtils.i(LOG_TAG, "placeCall - ConnectionService enabled, placing call to " + phoneNumber + " (" + displayName + "), callOpUUID=" + callOpUUID);
                Uri address = phoneNumber.startsWith("sip:") ? Uri.parse(phoneNumber) : Uri.fromParts("tel", phoneNumber, null);
                Bundle telecomManagerExtras = new Bundle();
                // Naming this account's handle tells Telecom to route the call through this app's
                // self-managed account.
                telecomManagerExtras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", this.mPhoneAccountHandle);
                Bundle voipConnectionExtras = new Bundle();
                // A null or empty display name is left out of the extras, but callOpUUID is always
                // put, even when it is null.
                if (displayName != null && !displayName.isEmpty()) {
                    voipConnectionExtras.putString("displayName", displayName);
                }
                voipConnectionExtras.putString("callOpUUID", callOpUUID);
                telecomManagerExtras.putBundle("android.telecom.extra.OUTGOING_CALL_EXTRAS", voipConnectionExtras);
                try {
                    ((TelecomManager) this.mContext.getSystemService("telecom")).placeCall(address, telecomManagerExtras);
                    result = true;
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "TelecomManager.placeCall failed with exception: ", e);
                }
            } else {
                LogUtils.e(LOG_TAG, "placeCall - cannot use ConnectionService, MANAGE_OWN_CALLS permission not granted");
            }
        } else {
            LogUtils.w(LOG_TAG, "placeCall - cannot use ConnectionService, OS version too old");
        }
        return result;
    }

    /**
     * Unlike the Context overload, this one has no fallback handle and relies on the mContext and
     * mPhoneAccountHandle stored by enable.
     */
    @Override // com.evrizo.engine.sdk.telecom.TelecomConnectionService
    public void disableTelecomConnectionService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((TelecomManager) this.mContext.getSystemService("telecom")).unregisterPhoneAccount(this.mPhoneAccountHandle);
        }
    }
}
