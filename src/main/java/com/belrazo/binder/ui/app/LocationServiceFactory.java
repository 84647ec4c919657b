/*
 * Supplies the LocationServiceProvider through its single getter method.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

public interface LocationServiceFactory {

    LocationServiceProvider getLocationProvider();

}
