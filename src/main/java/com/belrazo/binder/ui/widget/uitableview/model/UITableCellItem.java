package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * What a table cell shows: a title, a left image, an accessory, and whether it is enabled.
 */
public class UITableCellItem {
    private String title;
    private int resImgLeft;
    private AccessoryType accessory = AccessoryType.NONE;
    private boolean enabled = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResImgLeft() {
        return resImgLeft;
    }

    public void setResImgLeft(int resImgLeft) {
        this.resImgLeft = resImgLeft;
    }

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(AccessoryType accessory) {
        this.accessory = accessory;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
