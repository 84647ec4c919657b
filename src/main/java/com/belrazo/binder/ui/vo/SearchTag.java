/*
 * Holds a search tag's int id, icon resource id and title; the constructor sets only the id and
 * icon, so the title stays null until setTitle is called.
 */
package com.belrazo.binder.ui.vo;

public class SearchTag {

    private int id;
    private String title;
    private int iconResId;

    public SearchTag(int id, int iconResId) {
        super();
        this.id = id;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
