/*
 * Handles the JSON response to a room's join request. When the code field is RESPONSE_ACCEPTED, it
 * shows a non-cancelable dialog. Its retry button calls joinOrOpen again through RetryListener,
 * and its cancel button dismisses it. Any other code reads data.meet_id and joins that meeting.
 */
package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.ui.fragments.RoomsFragment.RoomListItem;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.evrizo.mobile.android.R;

import org.json.JSONException;
import org.json.JSONObject;

class JoinMeetingListener implements Response.Listener<JSONObject> {
    final RoomListItem listItem;
    final Context context;
    JoinMeetingListener(RoomListItem listItem, Context context){
        this.listItem = listItem;
        this.context = context;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // optString does not throw on a missing code, so such a response takes the join
            // branch.
            if("RESPONSE_ACCEPTED".equals(response.optString("code"))){
                // Without a context no dialog can be built, so the accepted case then does
                // nothing.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("fail");
                    builder.setCancelable(false);
                    builder.setPositiveButton(context.getString(R.string.button_retry), new RetryListener(this));
                    builder.setNegativeButton(context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } else {
                JSONObject dataObject = response.getJSONObject("data");
                listItem.joinMeeting(context, dataObject.getString("meet_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
