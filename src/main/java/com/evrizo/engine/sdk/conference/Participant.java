/*
 * Contact details of one conference participant. The display name can only be read here; there is
 * no setter for it, unlike the other fields.
 */
package com.evrizo.engine.sdk.conference;

public interface Participant {
    String getBusinessPhone();
    String getDisplayName();
    String getEmail();
    String getFirstName();
    String getId();
    String getLastName();
    String getMobilePhone();
    void setBusinessPhone(String businessPhone);
    void setEmail(String email);
    void setFirstName(String firstName);
    void setId(String id);
    void setLastName(String lastName);
    void setMobilePhone(String mobilePhone);
}
