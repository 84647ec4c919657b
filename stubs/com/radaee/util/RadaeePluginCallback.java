/*
 * Stand-in for the Radaee PDF SDK's RadaeePluginCallback (a commercial viewer that no registry
 * serves): the reader's lifecycle notices for a hosting plug-in. No plug-in is hosted here, so the
 * notices reach no one.
 */
package com.radaee.util;

public class RadaeePluginCallback {
    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }
}
