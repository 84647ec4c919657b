/*
 * Contract for acting on one received Firebase message, given an Android Context.
 */
package com.evrizo.engine.sdk.firebase;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface PushNotificationHandler {
    void handlePush(Context context, RemoteMessage remoteMessage);
}
