package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.PushNotificationProvider;

/**
 * The services a host app plugs in: location, cloud storage for imports, and push notifications.
 * A null provider means the host offers no such service.
 */
public interface PartnerServiceFactory extends LocationServiceFactory {
    CloudStorageServiceProvider getCloudStorageProvider();

    PushNotificationProvider getPushNotificationProvider();
}
