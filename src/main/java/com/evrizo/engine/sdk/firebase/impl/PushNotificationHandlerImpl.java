/*
 * Reacts to a push by fetching the Engine for the context and calling autoSignIn. It then calls
 * forceResume only if isAutoSignIn reports true afterwards. The message content is ignored.
 */
package com.evrizo.engine.sdk.firebase.impl;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.firebase.PushNotificationHandler;

public class PushNotificationHandlerImpl implements PushNotificationHandler {

    @Override
    public void handlePush(Context context, RemoteMessage remoteMessage) {
        Engine engine = EngineFactory.getInstance(context);
        engine.autoSignIn();
        if (engine.isAutoSignIn())
            engine.forceResume();
    }
}
