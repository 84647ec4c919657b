package com.belrazo.meetsdk;

import androidx.fragment.app.Fragment;

/**
 * Viewing or ending the screen share of a meet.
 */
public interface ScreenShareProvider {
    interface OnScreenShareEventListener {
        void onScreenShareStopped(ScreenShareProvider provider);

        void onScreenShareDisconnected(ScreenShareProvider provider, SessionError error);
    }

    Fragment createScreenShareFragment();

    void forceEndShare(ApiCallback<Void> callback);

    void forceEndShareByHost(ApiCallback<Void> callback);

    void quitShare(ApiCallback<Void> callback);
}
