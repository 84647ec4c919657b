/*
 * Two no-argument hooks, one for registration and one for unregistration.
 */
package com.belrazo.binder.ui.provider;

public interface PushNotificationProvider {

    void registered();

    void unregistered();
}
