/*
 * Plain holder for a contact's name, email address and invited flag, with no validation;
 * GoogleContact$$Parcelable copies these three fields to and from a Parcel.
 */
package com.belrazo.binder.ui.vo;

public class GoogleContact {
    private String name;
    private String email;
    private boolean invited;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setName(String name) {
        this.name = name;
    }
}
