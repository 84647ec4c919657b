/*
 * After the list's next layout pass, scrolls the chat list to a position counted back from the end
 * of the adapter. The listener unregisters itself on its first call, so the scroll happens once
 * per registration.
 */
package com.belrazo.binder.ui.chat;

import android.os.Build;
import android.view.ViewTreeObserver;

class RestoreScrollPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ChatFragment chatFragment;
    final int offsetFromEnd;

    RestoreScrollPositionListener(ChatFragment chatFragment, int offsetFromEnd) {
        this.chatFragment = chatFragment;
        this.offsetFromEnd = offsetFromEnd;
    }

    @Override
    public void onGlobalLayout() {

        // The 600 ms delay lets the list settle before selecting.
        chatFragment.mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (chatFragment.mAdapter != null) {
                    int feedsCount = chatFragment.mAdapter.getCount();
                    // For example, 50 feeds with offsetFromEnd 3 selects index 47.
                    int feedIndex =  feedsCount - offsetFromEnd;
                    chatFragment.mListView.setSelection(feedIndex);
                }
            }
        }, 600);

        // The removal method was renamed at API 16; older devices need the deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            chatFragment.mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            //noinspection deprecation
            chatFragment.mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

    }
}
