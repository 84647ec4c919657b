/*
 * Describes one cell of a calendar list: a day, whether a meeting falls on it, and whether it is
 * selected or hidden.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

public class CalendarListItem {
    private Date date;
    private boolean meetExist;
    private boolean selected;
    private boolean hide = false;

    /**
     * Builds a cell with no date, and with meetExist and selected both false; only this
     * constructor sets hide.
     */
    public CalendarListItem(boolean hide) {
        this.hide = hide;
    }

    public CalendarListItem(Date date, boolean meetExist) {
        this.date = date;
        this.meetExist = meetExist;
    }

    public Date getDate() {
        return date;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isMeetExist() {
        return meetExist;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMeetExist(boolean meetExist) {
        this.meetExist = meetExist;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
