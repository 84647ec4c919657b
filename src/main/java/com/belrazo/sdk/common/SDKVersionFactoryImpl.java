/*
 * Reports fixed version values to the app layer, and getVersionProvider returns a new anonymous
 * provider on each call. The version code is the same one that SDKBizServerFactory's provider
 * returns.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.AppVersionFactory;
import com.belrazo.binder.ui.app.VersionProvider;

/**
 * SDKVersionFactoryImpl
 */

public class SDKVersionFactoryImpl implements AppVersionFactory {

    @Override
    public VersionProvider getVersionProvider() {
        return new VersionProvider() {
            @Override
            public int getVersionCode() {
                return 200407;
            }

            @Override
            public String getVersionName() {
                return "5.2.16";
            }
        };
    }
}
