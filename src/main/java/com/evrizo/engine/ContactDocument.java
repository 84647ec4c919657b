package com.evrizo.engine;

/**
 * Java side of the native ContactDocument.
 */
public class ContactDocument extends DocumentObject {
  private transient long swigCPtr;

  protected ContactDocument(long cPtr, boolean cMemoryOwn) {
    super(enginesdkJNI.ContactDocument_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactDocument obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ContactDocument(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ContactDocument() {
    this(enginesdkJNI.new_ContactDocument__SWIG_0(), true);
  }

  public ContactDocument(ContactDocument other) {
    this(enginesdkJNI.new_ContactDocument__SWIG_1(ContactDocument.getCPtr(other), other), true);
  }

  public String getCid() {
    return enginesdkJNI.ContactDocument_cid_get(swigCPtr, this);
  }

  public void setCid(String cid) {
    enginesdkJNI.ContactDocument_cid_set(swigCPtr, this, cid);
  }

  public String getFirstName() {
    return enginesdkJNI.ContactDocument_firstName_get(swigCPtr, this);
  }

  public void setFirstName(String firstName) {
    enginesdkJNI.ContactDocument_firstName_set(swigCPtr, this, firstName);
  }

  public String getLastName() {
    return enginesdkJNI.ContactDocument_lastName_get(swigCPtr, this);
  }

  public void setLastName(String lastName) {
    enginesdkJNI.ContactDocument_lastName_set(swigCPtr, this, lastName);
  }

  public PhoneNumbers getPhoneNumbers() {
    long cPtr = enginesdkJNI.ContactDocument_phoneNumbers_get(swigCPtr, this);
    return (cPtr == 0) ? null : new PhoneNumbers(cPtr, false);
  }

  public void setPhoneNumbers(PhoneNumbers phoneNumbers) {
    enginesdkJNI.ContactDocument_phoneNumbers_set(swigCPtr, this, PhoneNumbers.getCPtr(phoneNumbers), phoneNumbers);
  }

  public String getCompany() {
    return enginesdkJNI.ContactDocument_company_get(swigCPtr, this);
  }

  public void setCompany(String company) {
    enginesdkJNI.ContactDocument_company_set(swigCPtr, this, company);
  }

  public String getEmail() {
    return enginesdkJNI.ContactDocument_email_get(swigCPtr, this);
  }

  public void setEmail(String email) {
    enginesdkJNI.ContactDocument_email_set(swigCPtr, this, email);
  }

  public String getDepartment() {
    return enginesdkJNI.ContactDocument_department_get(swigCPtr, this);
  }

  public void setDepartment(String department) {
    enginesdkJNI.ContactDocument_department_set(swigCPtr, this, department);
  }

  public String getPostalCode() {
    return enginesdkJNI.ContactDocument_postalCode_get(swigCPtr, this);
  }

  public void setPostalCode(String postalCode) {
    enginesdkJNI.ContactDocument_postalCode_set(swigCPtr, this, postalCode);
  }

  public String getCity() {
    return enginesdkJNI.ContactDocument_city_get(swigCPtr, this);
  }

  public void setCity(String city) {
    enginesdkJNI.ContactDocument_city_set(swigCPtr, this, city);
  }

  public String getSpeedDial() {
    return enginesdkJNI.ContactDocument_speedDial_get(swigCPtr, this);
  }

  public void setSpeedDial(String speedDial) {
    enginesdkJNI.ContactDocument_speedDial_set(swigCPtr, this, speedDial);
  }

  public String getContactStatus() {
    return enginesdkJNI.ContactDocument_contactStatus_get(swigCPtr, this);
  }

  public void setContactStatus(String contactStatus) {
    enginesdkJNI.ContactDocument_contactStatus_set(swigCPtr, this, contactStatus);
  }

  public String getOwnerType() {
    return enginesdkJNI.ContactDocument_ownerType_get(swigCPtr, this);
  }

  public void setOwnerType(String ownerType) {
    enginesdkJNI.ContactDocument_ownerType_set(swigCPtr, this, ownerType);
  }

  public String getStreet() {
    return enginesdkJNI.ContactDocument_street_get(swigCPtr, this);
  }

  public void setStreet(String street) {
    enginesdkJNI.ContactDocument_street_set(swigCPtr, this, street);
  }

  public String getCountry() {
    return enginesdkJNI.ContactDocument_country_get(swigCPtr, this);
  }

  public void setCountry(String country) {
    enginesdkJNI.ContactDocument_country_set(swigCPtr, this, country);
  }

  public boolean getShowInContactList() {
    return enginesdkJNI.ContactDocument_showInContactList_get(swigCPtr, this);
  }

  public void setShowInContactList(boolean showInContactList) {
    enginesdkJNI.ContactDocument_showInContactList_set(swigCPtr, this, showInContactList);
  }

  public boolean equals(ContactDocument contactDocument) {
    return enginesdkJNI.ContactDocument_equals(swigCPtr, this, ContactDocument.getCPtr(contactDocument), contactDocument);
  }
}
