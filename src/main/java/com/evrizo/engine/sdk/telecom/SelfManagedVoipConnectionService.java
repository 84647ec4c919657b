/*
 * Telecom binds this service to create self-managed VoIP connections for the engine. On creation
 * it obtains the shared engine and starts automatic sign-in. Request extras carry the ids that
 * link Telecom requests to engine calls. An incoming request wraps an existing engine call by its
 * unique id. An outgoing request places a new call tied to an operation id, and a failed outgoing
 * request reports failure under that same id.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.impl.CallServiceImpl;

@TargetApi(Build.VERSION_CODES.O)
public class SelfManagedVoipConnectionService extends ConnectionService {

    private static final String LOG_TAG = "SelfManagedVoipConnectionService";

	/**
	 * Extra keys: the operation id for outgoing results, the engine call id for incoming calls,
	 * and an optional display name.
	 */
	public static final String ID_CALL_OP_UUID = "callOpUUID";
	public static final String ID_CALL_UNIQUE_ID = "callUniqueId";
	public static final String ID_DISPLAYNAME = "displayName";
	
	private Engine mEngine;

    public SelfManagedVoipConnectionService() {
		super();
	}
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	LogUtils.d(LOG_TAG, "onCreate");
		mEngine = EngineFactory.getInstance(getApplicationContext());
		// Sign-in starts before Telecom asks for any connection, so the call service is set up by
		// then.
		mEngine.autoSignIn();
    }

	@Override
	public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		LogUtils.d(LOG_TAG, "onCreateIncomingConnection");
		Bundle extras = request.getExtras();
		// The unique id selects which engine call the new connection wraps.
		String callUniqueId = extras.getString(ID_CALL_UNIQUE_ID);
		LogUtils.d(LOG_TAG, "onCreateIncomingConnection - callUniqueId=" + callUniqueId + ", address=" + request.getAddress());
		SelfManagedVoipCallConnection connection = new SelfManagedVoipCallConnection(mEngine, callUniqueId);
		// The request extras, including the ids, are copied onto the connection.
		connection.setExtras(extras);
		Uri address = request.getAddress();
		if (address != null) {
			LogUtils.d(LOG_TAG, "onCreateIncomingConnection - setAddress to " + address);
			// Applied after construction, so a non-null request address replaces the tel address
			// set while the call was ringing.
			connection.setAddress(address, TelecomManager.PRESENTATION_ALLOWED);
		}
		return connection;
	}

	@Override
	public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		// Nothing is reported to the engine when an incoming connection fails.
		LogUtils.d(LOG_TAG, "onCreateIncomingConnectionFailed");
	}

	@Override
	public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		LogUtils.d(LOG_TAG, "onCreateOutgoingConnection");
		String callOpUUID = request.getExtras().getString(ID_CALL_OP_UUID);
		String displayName = request.getExtras().getString(ID_DISPLAYNAME);
		LogUtils.d(LOG_TAG, "onCreateOutgoingConnection - callOpUUID=" + callOpUUID + ", remote=" + request.getAddress() + ", displayName=" + displayName);
		// Success or failure is reported under callOpUUID from inside the connection's
		// constructor.
		SelfManagedVoipCallConnection connection = new SelfManagedVoipCallConnection(mEngine, request.getAddress(), displayName, callOpUUID);
		connection.setExtras(request.getExtras());
		return connection;
	}

	@Override
	public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		LogUtils.d(LOG_TAG, "onCreateOutgoingConnectionFailed");
		// Telecom refused the outgoing call, so the operation waiting on this id is told it
		// failed.
		String callOpUUID = request.getExtras().getString(ID_CALL_OP_UUID);
		((CallServiceImpl) mEngine.getCallService()).connectionServiceCallFailure(callOpUUID);
	}

}
