/*
 * Dialog button handler that retries the web-meet request by calling startMeeting again with the
 * fragment and view held by its MeetResponseListener.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final MeetResponseListener outer;

	RetryClickListener(MeetResponseListener listener) {
		this.outer = listener;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		outer.fragment.startMeeting(outer.view);
	}
}
