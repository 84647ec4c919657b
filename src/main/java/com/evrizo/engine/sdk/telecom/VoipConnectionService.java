/*
 * Telecom connection service that turns incoming and outgoing requests into VoipCallConnection
 * objects backed by the engine. onCreate obtains the engine and starts automatic sign-in, and both
 * creation methods use that engine. Incoming requests are accepted only for this service's own
 * phone account with a call id in the extras, and only once per call id. Outgoing requests pass
 * the dialled number and an optional display name to the connection, which places the call.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;

@TargetApi(Build.VERSION_CODES.M)
public class VoipConnectionService extends ConnectionService {

    private final String LOG_TAG = VoipConnectionService.class.getSimpleName();

    /**
     * Extras key under which an incoming request carries the engine call's unique id.
     */
    public static final String VOIP_CONNECTION_SERVICE_CALL_ID = "VOIP_CONNECTION_SERVICE_CALL_ID";

    private Engine engine = null;

    @TargetApi(Build.VERSION_CODES.M)
    private Connection createConnection(ConnectionRequest request) {

        // The call is resolved by the id from the extras and used without a null check, so the id
        // must name a call the engine still holds.
        Call call = engine.getCallService().getCall(request.getExtras().getString(VOIP_CONNECTION_SERVICE_CALL_ID));
        Connection connection = new VoipCallConnection(engine, call);
        // The request's address and the call's name overwrite what the constructor set; video
        // state 0 marks the connection audio-only.
        connection.setAddress(request.getAddress(), 1);
        connection.setCallerDisplayName(call.getRemotePartyDisplayName(), 1);
        connection.setVideoState(0);

        return connection;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        engine  = EngineFactory.getInstance(getApplicationContext());
        engine.autoSignIn();
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        LogUtils.d(LOG_TAG, "onCreateIncomingConnection : " + request.getAddress() + " , " + request.getExtras().toString());

        ComponentName voipComponentName = new ComponentName(getApplicationContext().getPackageName(), VoipConnectionService.class.getName());
        final PhoneAccountHandle phoneAccountHandle = request.getAccountHandle();
        // Requests for another account, or without a call id, are refused by returning null.
        if (phoneAccountHandle == null || !voipComponentName.equals(phoneAccountHandle.getComponentName()) || !request.getExtras().containsKey(VOIP_CONNECTION_SERVICE_CALL_ID))
            return null;

        try {
            // Scans the existing connections for the same call id, so a repeated incoming request
            // does not create a second connection; the cast expects every connection here to be a
            // VoipCallConnection.
            for (Connection connection : getAllConnections()) {

                Call call = ((VoipCallConnection) connection).getCall();
                if (call.getUniqueId().equals(request.getExtras().getString(VOIP_CONNECTION_SERVICE_CALL_ID))) {
                    return null; //already had call
                }

            }
        } catch (NullPointerException e) {
            // A connection that has no call yet makes the scan throw; the request is then refused
            // rather than risking a duplicate.
            e.printStackTrace();
            return null;
        }

        LogUtils.e(LOG_TAG, request.getExtras().toString());
        return createConnection(request);
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        LogUtils.d(LOG_TAG, "onCreateOutgoingConnection : " + request.getAddress() + " , " + request.getExtras().toString());

        // Optional display name; when it is null, the connection falls back to the call's remote
        // party name.
        String callerName = request.getExtras().getString("displayName");

        // The scheme-specific part of the address is the number, for example 5551234 from
        // tel:5551234.
        VoipCallConnection voip2CellConnection = new VoipCallConnection(engine, request.getAddress().getSchemeSpecificPart(), callerName);
        Bundle extras = new Bundle();
        extras.putString("number", request.getAddress().getSchemeSpecificPart());

        voip2CellConnection.setExtras(extras);

        return voip2CellConnection;
    }

}
