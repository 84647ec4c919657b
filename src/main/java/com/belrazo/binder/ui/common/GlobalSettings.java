package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Static access to the "belrazo_cfg" preferences. Writes use commit, which is synchronous and
 * blocks the calling thread until the data is written.
 */
public class GlobalSettings {

    public static final String K_FILE_VIEW_MODE = "file_view_mode";

    private GlobalSettings() {

    }

    /**
     * Delete the record with the key in the global settings.
     *
     * @param key The key of the record.
     */
    public static void delete(String key) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Read the string from the global settings.
     *
     * @param key The key of the value.
     * @param def The default value.
     * @return the value of the key
     */
    public static String read(String key, String def) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            // When no preferences are available, reads return null, 0 or false rather than the
            // default that was passed in.
            return null;
        }

        return prefs.getString(key, def);
    }

    /**
     * Read the string from the global settings of the given context.
     *
     * @param context The context to get the preferences from.
     * @param key     The key of the value.
     * @param def     The default value.
     * @return the value of the key
     */
    public static String read(Context context, String key,
                              String def) {
        SharedPreferences prefs = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            return null;
        }

        return prefs.getString(key, def);
    }

    /**
     * Read the integer from the global settings.
     *
     * @param key The key of the value.
     * @param def The default value.
     * @return the value of the key
     */
    public static int read(String key, int def) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            // This is 0, not def, when prefs is null.
            return 0;
        }

        return prefs.getInt(key, def);
    }

    /**
     * Read the boolean from the global settings.
     *
     * @param key The key of the value.
     * @param def The default value.
     * @return the value of the key
     */
    public static boolean read(String key, boolean def) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            return false;
        }

        return prefs.getBoolean(key, def);
    }

    /**
     * Update the option in the global settings.
     *
     * @param key The key of the value.
     * @param val The new value of the key.
     */
    public static void write(String key, String val) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val);
        // A null val here removes the key under SharedPreferences rules.
        edit.commit();
    }

    /**
     * Update the option in the global settings of the given context.
     *
     * @param context The context to get the preferences from.
     * @param key     The key of the value.
     * @param val     The new value of the key.
     */
    public static void write(Context context, String key, String val) {
        SharedPreferences prefs = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);

        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val);
        edit.commit();
    }

    /**
     * Update the integer in the global settings.
     *
     * @param key The key of the value.
     * @param val The new value of the key.
     */
    public static void write(String key, int val) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, val);
        edit.commit();
    }

    /**
     * Update the boolean in the global settings.
     *
     * @param key The key of the value.
     * @param val The new value of the key.
     */
    public static void write(String key, boolean val) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, val);
        edit.commit();
    }
}
