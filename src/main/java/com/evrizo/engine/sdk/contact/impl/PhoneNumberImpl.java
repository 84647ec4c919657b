package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.contact.PhoneNumber;

/**
 * Plain phone number of a contact document.
 */
public class PhoneNumberImpl implements PhoneNumber {
    private String phoneNumber;
    private String type;
    private String abbreviatedNumber;
    private boolean preferredNumber;

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getAbbreviatedNumber() {
        return abbreviatedNumber;
    }

    @Override
    public void setAbbreviatedNumber(String abbreviatedNumber) {
        this.abbreviatedNumber = abbreviatedNumber;
    }

    @Override
    public boolean getPreferredNumber() {
        return preferredNumber;
    }

    @Override
    public void setPreferredNumber(boolean preferredNumber) {
        this.preferredNumber = preferredNumber;
    }
}
