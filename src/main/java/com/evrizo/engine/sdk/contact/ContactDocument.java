/*
 * Declares a contact record as getter and setter pairs: contact id and owner type, name, status,
 * company and department, postal address, email, speed dial, a list of PhoneNumber entries, and a
 * flag for showing it in the contact list. PersonalContactService takes these records in create
 * and update calls and returns them from create and get.
 */
package com.evrizo.engine.sdk.contact;

import java.util.List;

public interface ContactDocument {
    String getCid();

    void setCid(String cid);

    String getOwnerType();

    void setOwnerType(String ownerType);

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    String getContactStatus();

    void setContactStatus(String contactStatus);

    String getCompany();

    void setCompany(String company);

    String getDepartment();

    void setDepartment(String department);

    String getSpeedDial();

    String getStreet();

    void setStreet(String street);

    String getCity();

    void setCity(String city);

    String getPostalCode();

    void setPostalCode(String postalCode);

    String getCountry();

    void setCountry(String country);

    List<PhoneNumber> getPhoneNumbers();

    void setPhoneNumbers(List<PhoneNumber> phoneNumbers);

    String getEmail();

    void setEmail(String email);

    boolean getShowInContactList();

    void setShowInContactList(boolean showInContactList);

    void setSpeedDial(String speedDial);
}
