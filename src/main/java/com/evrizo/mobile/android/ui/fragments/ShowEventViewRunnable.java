/*
 * Runs on the main thread after a failed join and shows the event view dialog for the callback's
 * list item, using the callback's context.
 */
package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.ui.ConferenceDialogHelper;

class ShowEventViewRunnable implements Runnable {
    final JoinMeetingCallback parent;
    ShowEventViewRunnable(JoinMeetingCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ConferenceDialogHelper.getInstance().showEventViewDialog(parent.context, parent.listItem.eventView);
    }
}
