/*
 * Both methods call EngineImpl.getInstance and differ only in the boolean they pass.
 */
package com.evrizo.engine.sdk;

import android.content.Context;

import com.evrizo.engine.sdk.impl.EngineImpl;

public class EngineFactory {
    /**
     * Passes false and reports whether a non-null engine came back.
     */
    public static boolean hasInstance(Context context) {
        return EngineImpl.getInstance(context, false) != null;
    }

    public static Engine getInstance(Context context) {
        return EngineImpl.getInstance(context, true);
    }
}
