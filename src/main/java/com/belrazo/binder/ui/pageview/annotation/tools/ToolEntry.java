/*
 * Holds one annotation tool row: an integer tool id, an active flag that the list toggles and the
 * store persists, and a viewId that stays 0 until set.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

public class ToolEntry {
    private int id;
    private int viewId;
    private boolean active;

    public ToolEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public int getViewId() {
        return viewId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Returns true for every entry, whatever its state.
     */
    public boolean isEnabled() {
        return true;
    }
}
