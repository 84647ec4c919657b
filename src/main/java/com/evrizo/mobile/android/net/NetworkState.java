/*
 * Broadcast receiver whose onReceive does nothing with any intent delivered to it.
 */
package com.evrizo.mobile.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkState extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
