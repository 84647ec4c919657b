/*
 * Handles the JSON reply to the web-meet request made by ConferenceFragment.startMeeting. A
 * "RESPONSE_ACCEPTED" code opens a retry dialog that cannot be cancelled, and its retry button
 * calls startMeeting again through RetryClickListener. Any other reply must hold data.meet_id,
 * which is passed to joinMeeting with the stored conference.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class MeetResponseListener implements Response.Listener<JSONObject> {
	final ConferenceFragment fragment;
	/**
	 * The row view is kept so a retry can repeat startMeeting with the same tags.
	 */
	final View view;
	final Conference conference;

	MeetResponseListener(ConferenceFragment fragment,
						 View v, Conference c) {
		this.fragment = fragment;
		this.view = v;
		this.conference = c;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			Logger2.log("Response", response.toString(2));
			if ("RESPONSE_ACCEPTED".equals(
					response.optString("code"))) {
				// The dialog needs an attached activity; without one, the accepted reply is
				// dropped.
				if (fragment.getActivity() != null) {
					AlertDialog.Builder builder =
							new AlertDialog.Builder(
									fragment.getActivity());
					builder.setMessage("retry?");
					builder.setCancelable(false);
					builder.setPositiveButton("retry",
							new RetryClickListener(this));
					builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} else {
				// A missing data object or meet_id throws JSONException, which is only printed, so
				// nothing is joined.
				JSONObject data =
						response.getJSONObject("data");
				String meetId = data.getString("meet_id");
				fragment.joinMeeting(meetId,
						conference);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
