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

  public void setCid(String arg1) {
    enginesdkJNI.ContactDocument_cid_set(swigCPtr, this, arg1);
  }

  public String getFirstName() {
    return enginesdkJNI.ContactDocument_firstName_get(swigCPtr, this);
  }

  public void setFirstName(String arg1) {
    enginesdkJNI.ContactDocument_firstName_set(swigCPtr, this, arg1);
  }

  public String getLastName() {
    return enginesdkJNI.ContactDocument_lastName_get(swigCPtr, this);
  }

  public void setLastName(String arg1) {
    enginesdkJNI.ContactDocument_lastName_set(swigCPtr, this, arg1);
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

  public void setCompany(String arg1) {
    enginesdkJNI.ContactDocument_company_set(swigCPtr, this, arg1);
  }

  public String getEmail() {
    return enginesdkJNI.ContactDocument_email_get(swigCPtr, this);
  }

  public void setEmail(String arg1) {
    enginesdkJNI.ContactDocument_email_set(swigCPtr, this, arg1);
  }

  public String getDepartment() {
    return enginesdkJNI.ContactDocument_department_get(swigCPtr, this);
  }

  public void setDepartment(String arg1) {
    enginesdkJNI.ContactDocument_department_set(swigCPtr, this, arg1);
  }

  public String getPostalCode() {
    return enginesdkJNI.ContactDocument_postalCode_get(swigCPtr, this);
  }

  public void setPostalCode(String arg1) {
    enginesdkJNI.ContactDocument_postalCode_set(swigCPtr, this, arg1);
  }

  public String getCity() {
    return enginesdkJNI.ContactDocument_city_get(swigCPtr, this);
  }

  public void setCity(String arg1) {
    enginesdkJNI.ContactDocument_city_set(swigCPtr, this, arg1);
  }

  public String getSpeedDial() {
    return enginesdkJNI.ContactDocument_speedDial_get(swigCPtr, this);
  }

  public void setSpeedDial(String arg1) {
    enginesdkJNI.ContactDocument_speedDial_set(swigCPtr, this, arg1);
  }

  public String getContactStatus() {
    return enginesdkJNI.ContactDocument_contactStatus_get(swigCPtr, this);
  }

  public void setContactStatus(String arg1) {
    enginesdkJNI.ContactDocument_contactStatus_set(swigCPtr, this, arg1);
  }

  public String getOwnerType() {
    return enginesdkJNI.ContactDocument_ownerType_get(swigCPtr, this);
  }

  public void setOwnerType(String arg1) {
    enginesdkJNI.ContactDocument_ownerType_set(swigCPtr, this, arg1);
  }

  public String getStreet() {
    return enginesdkJNI.ContactDocument_street_get(swigCPtr, this);
  }

  public void setStreet(String arg1) {
    enginesdkJNI.ContactDocument_street_set(swigCPtr, this, arg1);
  }

  public String getCountry() {
    return enginesdkJNI.ContactDocument_country_get(swigCPtr, this);
  }

  public void setCountry(String arg1) {
    enginesdkJNI.ContactDocument_country_set(swigCPtr, this, arg1);
  }

  public boolean getShowInContactList() {
    return enginesdkJNI.ContactDocument_showInContactList_get(swigCPtr, this);
  }

  public void setShowInContactList(boolean arg1) {
    enginesdkJNI.ContactDocument_showInContactList_set(swigCPtr, this, arg1);
  }

  public boolean equals(ContactDocument contactDocument) {
    return enginesdkJNI.ContactDocument_equals(swigCPtr, this, ContactDocument.getCPtr(contactDocument), contactDocument);
  }
}
