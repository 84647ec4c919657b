/*
 * Stores three on/off flags for menu notifications (chats, voicemail and call log) in a private
 * SharedPreferences file; each getter returns false until its setter has run.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;

public class MenuNotificationPreferences {
    private SharedPreferences preferences = null;

    public MenuNotificationPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("menu_notifications",0);
    }

    public boolean isChatsEnabled() {
        return preferences.getBoolean("chats",false);
    }

    public boolean isVoicemailEnabled() {
        return preferences.getBoolean("voicemail",false);
    }

    public boolean isCallLogEnabled() {
        return preferences.getBoolean("calllog",false);
    }

    public void setChatsEnabled(boolean enabled) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getter already sees the new value.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("chats",enabled);
        editor.apply();
    }

    public void setVoicemailEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("voicemail",enabled);
        editor.apply();
    }

    public void setCallLogEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("calllog",enabled);
        editor.apply();
    }
}
