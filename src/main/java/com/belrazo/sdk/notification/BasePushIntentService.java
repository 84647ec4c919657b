package com.belrazo.sdk.notification;

import com.belrazo.binder.ui.notification.MXPushBaseIntentService;

/**
 * Base service to handle the push notification event.
 */
public abstract class BasePushIntentService extends MXPushBaseIntentService {

}
