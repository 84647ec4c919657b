package com.belrazo.binder.ui.app;

/**
 * The host app's version, as AppVersionFactory supplies it.
 */
public interface VersionProvider {
    int getVersionCode();

    String getVersionName();
}
