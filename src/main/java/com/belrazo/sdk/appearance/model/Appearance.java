/*
 * Navigation bar background and foreground colors shared by the chat and meet appearances, with -1
 * marking a color as unset.
 */
package com.belrazo.sdk.appearance.model;

public class Appearance {
    /**
     * Any color never set reads back as INVALID_COLOR, and the setters store values as given
     * without checking them.
     */
    public static final int INVALID_COLOR = -1;
    private int navBackgroundColor = INVALID_COLOR;
    private int navForegroundColor = INVALID_COLOR;

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }

    public void setNavBackgroundColor(int navBackgroundColor) {
        this.navBackgroundColor = navBackgroundColor;
    }

    public void setNavForegroundColor(int navForegroundColor) {
        this.navForegroundColor = navForegroundColor;
    }
}
