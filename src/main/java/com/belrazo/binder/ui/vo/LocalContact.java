/*
 * Holds one device contact for invitation: a name, a phone number, an email and whether it has
 * already been invited. Plain getters and setters read and write these fields, and
 * LocalContact$$Parcelable carries them between components.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.List;

public class LocalContact {

    private String name;
    private String phoneNum;
    private String email;
    private boolean invited;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public boolean isInvited() {
        return this.invited;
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

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Pairs a phone number with an int type; the meaning of the type values is not defined here.
     */
    public static class PhonePair {
        public String phone;
        public int type;

        public PhonePair(String phone, int type) {
            this.phone = phone;
            this.type = type;
        }
    }

    private List<PhonePair> phonePairs = new ArrayList<>();

}
