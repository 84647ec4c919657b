/*
 * Describes one phone entry of a contact: the number, its type, an abbreviated number, and whether
 * it is preferred.
 */
package com.evrizo.engine.sdk.contact;

public interface PhoneNumber {
    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    String getType();

    void setType(String type);

    String getAbbreviatedNumber();

    void setAbbreviatedNumber(String abbreviatedNumber);

    boolean getPreferredNumber();

    void setPreferredNumber(boolean preferredNumber);
}
