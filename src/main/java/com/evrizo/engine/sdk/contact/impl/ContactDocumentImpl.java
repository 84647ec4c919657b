package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.contact.ContactDocument;
import com.evrizo.engine.sdk.contact.PhoneNumber;

import java.util.List;

/**
 * Plain contact document, as unmarshalled from the engine.
 */
public class ContactDocumentImpl implements ContactDocument {
    private String cid;
    private String ownerType;
    private String firstName;
    private String lastName;
    private String contactStatus;
    private String company;
    private String department;
    private String speedDial;
    private String street;
    private String city;
    private String postalCode;
    private String country;
    private List<PhoneNumber> phoneNumbers;
    private String email;
    private boolean showInContactList;

    @Override
    public String getCid() {
        return cid;
    }

    @Override
    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public String getOwnerType() {
        return ownerType;
    }

    @Override
    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getContactStatus() {
        return contactStatus;
    }

    @Override
    public void setContactStatus(String contactStatus) {
        this.contactStatus = contactStatus;
    }

    @Override
    public String getCompany() {
        return company;
    }

    @Override
    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public String getDepartment() {
        return department;
    }

    @Override
    public void setDepartment(String department) {
        this.department = department;
    }

    @Override
    public String getSpeedDial() {
        return speedDial;
    }

    @Override
    public void setSpeedDial(String speedDial) {
        this.speedDial = speedDial;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    @Override
    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public boolean getShowInContactList() {
        return showInContactList;
    }

    @Override
    public void setShowInContactList(boolean showInContactList) {
        this.showInContactList = showInContactList;
    }
}
