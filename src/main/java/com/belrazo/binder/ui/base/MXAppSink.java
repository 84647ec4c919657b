package com.belrazo.binder.ui.base;

import android.content.Context;

/**
 * An interface to be referenced by custom Application to sink the SDK handled lifecycle.
 */
public interface MXAppSink {
    /**
     * To be called when App is launched from killed state
     * or App is launched from launcher icon, or from
     * push notification when App is in background.
     *
     * @param context   A context applied to the content of starting Activity.
     */
    void activateApp(Context context);

    /**
     * To be called when App is switching to background.
     *
     * @param context   A context applied to the content of starting Activity.
     */
    void deactivateApp(Context context);

}
