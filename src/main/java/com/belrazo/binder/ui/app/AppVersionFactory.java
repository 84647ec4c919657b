/*
 * Supplies the VersionProvider through its single getter method.
 */
package com.belrazo.binder.ui.app;

public interface AppVersionFactory {

    VersionProvider getVersionProvider();

}
