package com.belrazo.meetsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The meet SDK's preference store; it is usable once MxSessionManager.initialize has given it a
 * context, and getPreferences returns null before that.
 */
public class PreferenceSetting {
    private static final String PREF_NAME = "belrazo_cfg";
    private static final PreferenceSetting instance = new PreferenceSetting();

    private SharedPreferences preferences;

    public static PreferenceSetting getInstance() {
        return instance;
    }

    public void initWithContext(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
