package com.belrazo.binder.ui.base;

/**
 * A fragment that shows a bottom bar.
 */
public interface SimpleBottomBarConfigurationFactory {
    SimpleBottomBarConfiguration getBottomBarConfiguration(boolean isRootView);
}
