/*
 * Base dialog for the app's fragments. It drops the title bar and applies the MyActionbarTheme
 * style. When the host is a MainFragmentActivity that reports the device unlocked, the dialog
 * window can also appear over the lock screen, wake the screen and keep it on.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

public class EvrizoDialogFragment extends DialogFragment {
    public EvrizoDialogFragment() {
        super();
        setStyle(STYLE_NO_TITLE, R.style.MyActionbarTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (getActivity() != null &&
                getActivity() instanceof MainFragmentActivity &&
                ((MainFragmentActivity) getActivity()).isDeviceUnlocked()) {
            // Passing the same bits as both value and mask sets exactly these four flags and
            // leaves the window's other flags as they were.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return dialog;
    }
}
