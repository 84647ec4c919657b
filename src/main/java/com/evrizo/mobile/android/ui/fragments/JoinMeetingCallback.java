/*
 * Handles the outcome of a meeting join: success does nothing, while failure posts a
 * ShowEventViewRunnable to the main thread, which shows the list item's event view dialog with the
 * stored context.
 */
package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.ui.fragments.RoomsFragment.RoomListItem;
import android.content.Context;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoManager;

class JoinMeetingCallback implements BelrazoManager.MeetCallback {
    final RoomListItem listItem;
    final Context context;
    JoinMeetingCallback(RoomListItem listItem, Context context) {
        this.listItem = listItem;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // Do nothing
    }

    @Override
    public void onFailure() {
        EvrizoApplication.runOnMainThread(new ShowEventViewRunnable(this));
    }
}
