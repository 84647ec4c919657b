package com.evrizo.mobile.android.ui.voip;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the in-call dialogs: a full dialog fragment that can close itself after a delay and
 * refresh the host's menu when the call state changes.
 */
public abstract class BaseCallDialogFragment extends DialogFragment {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Dismisses after the given delay, so the final call state stays visible for a moment; does
     * nothing if the dialog is already gone by then.
     */
    protected void dismissDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, delayMillis);
    }

    /** Asks the host activity to rebuild its options menu for the new call state. */
    protected void updateMenuItems() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
