/*
 * A process-wide holder for the current transfer backend. The fragment gets its API, display name,
 * sign-out label, logout and re-login behaviour through getCurInstance(). getCurInstance() returns
 * null until setCurManager has been called.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

public class TransferManager {

    public interface TransferManagerInterface {

        public TransferAPI getAPI(TransferFileListFragment fragment);

        public String getName();

        public int getSignOutNameRes();

        public void logout(Activity activity);

        public void reLogin(FragmentManager manager, Context context, String downloads, String requestFrom);

    }

    /**
     * volatile together with the double check in getInstance lets threads share one instance
     * without locking on every call.
     */
    private static volatile TransferManager instance = null;

    private TransferManagerInterface curManager = null;

    public static TransferManager getInstance() {
        if (instance == null) {
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new TransferManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the backend seen by every later getCurInstance() call; null clears it.
     */
    public void setCurManager(TransferManagerInterface curManager) {
        this.curManager = curManager;
    }

    public static TransferManagerInterface getCurInstance() {
        return getInstance().curManager;
    }

}
