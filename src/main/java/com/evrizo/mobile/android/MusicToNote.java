/*
 * Turns a media broadcast's artist, album and track extras into a presence note such as "Song -
 * Album by Artist". It hands the note to PresenceDispatcher as an update intent; the broadcast
 * action is only logged.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.evrizo.mobile.android.logging.Logger2;

public class MusicToNote extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String cmd = intent.getAction();
        // No extras means nothing to show; missing keys show as "null" in the note.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String artist = extras.getString("artist");
        String album = extras.getString("album");
        String track = extras.getString("track");
        Logger2.log("NowPlaying", track + " - " + album + " by " + artist + " :" + cmd);
        // The intent is limited to this app's package and passed straight to requestPresenceChange
        // instead of being broadcast.
        Intent intent2 = new Intent(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
        intent2.putExtra("set_note", track + " - " + album + " by " + artist);
        intent2.putExtra("from", "MusicToNote");
        intent2.setPackage(context.getPackageName());
        PresenceDispatcher.getInstance().requestPresenceChange(intent2);
    }
}
