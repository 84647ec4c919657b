/*
 * Asks the server to place a callback to a phone number and reports the outcome as a broadcast.
 * startCallback cleans the number, stores it in phoneNumber and fetches the request URL on an
 * AsyncTask thread. handleResponse broadcasts success on status 200. On any other status it
 * broadcasts failure and dials the stored number directly, so a later startCallback changes which
 * number that fallback uses.
 */
package com.evrizo.mobile.android.callback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.net.HttpClient;

import java.io.IOException;

public class CallbackManager
{
	private static CallbackManager instance;
	private String phoneNumber;
	
	private CallbackManager(){
		
	}
	
	public static CallbackManager getInstance(){
		if(instance == null){
			instance = new CallbackManager();
		}
		return instance;
	}
	
	
	
	/**
	 * Success and failure both use the CALLBACK_SUCCESS action, limited to this app's package;
	 * receivers read "state", and "reson" only when state is false.
	 */
	private void sendResult(boolean state,Throwable reson){
		
		Intent callbackResult = new Intent("CALLBACK_SUCCESS");
		callbackResult.setPackage(EvrizoApplication.getInstance().getPackageName());
		callbackResult.putExtra("state", state);
		if (!state) {
			callbackResult.putExtra("reson", reson);
		}
		EvrizoApplication.getInstance().sendBroadcast(callbackResult);
	}
	
	public void onError(Throwable e) {
		
		sendResult(false, e);
	}
	
	public void handleResponse(HttpResponse response){
		
		// Any other status, such as 204 or 500, counts as a failure.
		if (response.getStatusCode() == 200) {
			sendResult(true, null);
		}
		else {
			// Callback request failed: report it and place the call directly instead
			onError(new CallbackFailedException());
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
			
			try {
				// NEW_TASK is needed because the call is started from the application context, not
				// from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				EvrizoApplication.getInstance().startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				onError(e);
			}
		}
		
	}
	
	public void startCallback(String number){
		PreferenceStore preferences = PreferenceStore.getInstance();
		phoneNumber=number;
		// For example "+1 (23) 45-6" becomes "+123456".
		phoneNumber=phoneNumber.replace(" ", "");
		phoneNumber=phoneNumber.replace("(", "");
		phoneNumber=phoneNumber.replace(")", "");
		phoneNumber=phoneNumber.replace("-", "");
		
		Uri answerPlace = ServerUrls.callsUri();
		// With no calls URI, nothing is requested and no result is broadcast.
		if (answerPlace != null) {
			// The URL is callsUri/answerPlace/number?callback-via-gsm=true, where the answer place
			// defaults to "mobile".
			final String answerPlaceUri = preferences.getString(PreferenceStore.PreferenceKey.AnswerPlace, "mobile");
			Uri.Builder theBuilder = answerPlace.buildUpon();
			theBuilder.appendPath(answerPlaceUri).appendPath(phoneNumber);
			theBuilder.appendQueryParameter("callback-via-gsm", "true");
			
			AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
				
				@Override
				protected Void doInBackground(String... params) {
					
					String uri = params[0];
					try {
						final HttpResponse response = HttpClient.getInstance().getUrl(uri);
						handleResponse(response);
						
					}
					catch (IOException e) {
						// A network failure is reported but, unlike a non-200 reply, does not dial
						// directly.
						onError(e);
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					
					
				}
			};
			task.execute(new String[] { theBuilder.toString() });
			
		}
	}
}
