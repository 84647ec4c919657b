package com.belrazo.binder.ui.notification;

/**
 * Remembers which of the host app's services handles the push messages that the notification
 * service receives; the host names it in the service's start intent.
 */
public class MXPushBaseIntentService {
    private static String pushIntentServiceClassName;

    protected MXPushBaseIntentService() {
    }

    public static void setPushIntentServiceClassName(String className) {
        pushIntentServiceClassName = className;
    }
}
