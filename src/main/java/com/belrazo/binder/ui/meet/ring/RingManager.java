/*
 * Process-wide singleton that decides whether an incoming meet should ring and, if it should,
 * opens the ring screen; it also holds the last rung meet for other code to read. startRing checks
 * in order that the ring-call feature flag is on, that the binder is a meet, and that the user is
 * not its host, and it logs and returns at the first check that fails.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

public class RingManager {

    private final static String TAG = RingManager.class.getSimpleName();

    public enum RingType {
        NORMAL,
        UC
    }

    /**
     * Volatile so a value set on one thread is seen on others; reads and writes take no lock.
     */
    private volatile UserBinder lastRingCall;

    private volatile static RingManager instance = null;

    private RingManager() {

    }

    /**
     * Double-checked locking; the volatile instance field keeps other threads from seeing a partly
     * built object.
     */
    public static RingManager getInstance() {
        if (instance == null) {
            synchronized (RingManager.class) {
                if (instance == null) {
                    instance = new RingManager();
                }
            }
        }
        return instance;
    }

    public UserBinder getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(UserBinder lastRingCall) {
        Log.i(TAG, "setLastRingCall: meet={}", lastRingCall);
        this.lastRingCall = lastRingCall;
    }

    public void startRing(UserBinder meet) {
        if (!MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().ringCallEnabled) {
            Log.w(TAG, "startRing: ring call is disabled!");
            return;
        }

        if (meet == null || meet.isMeet() == false) {
            Log.w(TAG, "startRing: not a meet");
            return;
        }

        if (meet.isOwner()) {
            Log.w(TAG, "startRing: you are meet host");
            return;
        }

        // UC meets open the ring screen as RingType.UC and all others as NORMAL.
        Navigator.navigateToRing(ApplicationDelegate.getContext(), meet, meet.isUCMeet() ? RingType.UC : RingType.NORMAL);
    }
}
