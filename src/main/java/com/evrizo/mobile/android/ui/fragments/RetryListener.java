/*
 * Handles the retry button of JoinMeetingListener's dialog by calling joinOrOpen with the same
 * list item and context, which starts the join flow again.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
    final JoinMeetingListener parent;
    RetryListener(JoinMeetingListener parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which){
        parent.listItem.joinOrOpen(parent.context);
    }
}
