/*
 * Holds one entry of a date-grouped list: a Date, a day label string and the UserBinder shown for
 * it. The date and day can be changed later, while the binder is fixed at construction.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Date;

public class MeetListChildItem {

    private String day;
    private Date date;
    private UserBinder userBinder;
    
    public MeetListChildItem(Date date, String day, UserBinder userBinder) {
        super();
        this.date = date;
        this.day = day;
        this.userBinder = userBinder;
    }
    public Date getDate() {
        return date;
    }
    public String getDay() {
        return day;
    }
    public UserBinder getUserBinder() {
        return userBinder;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public void setDay(String day) {
        this.day = day;
    }
    
    
}
