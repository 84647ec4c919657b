/*
 * Static entry points that decide whether to handle a push and supply the handler for it.
 */
package com.evrizo.engine.sdk.firebase;

import com.google.firebase.messaging.RemoteMessage;
import com.evrizo.engine.sdk.firebase.impl.PushNotificationHandlerImpl;

public class PushNotificationManager {

    /**
     * Accepts every message; the argument is never inspected.
     */
    public static boolean shouldHandlePush(RemoteMessage remoteMessage) {
        return true;
    }

    /**
     * Returns a new handler on each call.
     */
    public static PushNotificationHandler getHandler() {
        return new PushNotificationHandlerImpl();
    }
}
