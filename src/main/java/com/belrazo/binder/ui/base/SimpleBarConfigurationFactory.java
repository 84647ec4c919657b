package com.belrazo.binder.ui.base;

/**
 * A fragment that shows the top bar; MXActivity asks it for the bar of its place in the stack.
 */
public interface SimpleBarConfigurationFactory {
    SimpleBarConfiguration getBarConfiguration(boolean isRootView);
}
