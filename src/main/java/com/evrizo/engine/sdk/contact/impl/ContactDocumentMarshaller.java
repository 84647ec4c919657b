/*
 * Copies contact documents field by field between the SDK form and the engine form. marshal builds
 * an engine ContactDocument from any SDK document, and unmarshal builds a ContactDocumentImpl from
 * an engine one. Both copy the same fourteen scalar fields, then rebuild the phone-number
 * collection with one new object per entry carrying type, preferred flag, number and abbreviated
 * number. PersonalContactServiceImpl marshals outgoing documents and
 * ContactDocumentAsyncCompletion unmarshals incoming ones, so a field added to one method but not
 * the other is lost on a round trip.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.ContactDocument;
import com.evrizo.engine.PhoneNumbers;
import com.evrizo.engine.sdk.contact.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Marshalls a SDK Contact Document to an implementation specific contact document and vice-versa.
 */
public final class ContactDocumentMarshaller {
    /**
     * Marshalls an SDK contact document to an implementation specific contact document.
     * 
     * @param document the SDK document to convert.
     * @return the converted document.
     */
    public static ContactDocument marshal(com.evrizo.engine.sdk.contact.ContactDocument document) {
        // Values pass through exactly as the getters return them, with no defaults or validation.
        // A null document throws NullPointerException at the first getter.
        ContactDocument result = new ContactDocument();
        result.setStreet(document.getStreet());
        result.setOwnerType(document.getOwnerType());
        result.setSpeedDial(document.getSpeedDial());
        result.setLastName(document.getLastName());
        result.setFirstName(document.getFirstName());
        result.setPostalCode(document.getPostalCode());
        result.setShowInContactList(document.getShowInContactList());
        result.setEmail(document.getEmail());
        result.setCid(document.getCid());
        result.setCity(document.getCity());
        result.setCompany(document.getCompany());
        result.setCountry(document.getCountry());
        result.setContactStatus(document.getContactStatus());
        result.setDepartment(document.getDepartment());
        
        PhoneNumbers numbers = new PhoneNumbers();
        // Entries are converted in the SDK collection's iteration order. A null phone-number
        // collection throws NullPointerException here, while an empty one leaves the new
        // PhoneNumbers without entries.
        for (PhoneNumber number : document.getPhoneNumbers()){
            com.evrizo.engine.PhoneNumber engineNumber = new com.evrizo.engine.PhoneNumber();
            engineNumber.setType(number.getType());
            engineNumber.setPreferredNumber(number.getPreferredNumber());
            engineNumber.setPhoneNumber(number.getPhoneNumber());
            engineNumber.setAbbreviatedNumber(number.getAbbreviatedNumber());
            numbers.add(engineNumber);
        }
        result.setPhoneNumbers(numbers);
        
        return result;
    }
    
    /**
     * Unmarshalls an implementation specific contact document to a SDK contact document.
     * 
     * @param document The implementation specific contact document to convert.
     * @return The converted SDK contact document.
     */
    public static com.evrizo.engine.sdk.contact.ContactDocument unmarshal(ContactDocument document) {
        // The concrete SDK type is always ContactDocumentImpl, whatever SDK type was marshalled on
        // the way out.
        com.evrizo.engine.sdk.contact.ContactDocument result = new ContactDocumentImpl();
        result.setSpeedDial(document.getSpeedDial());
        result.setStreet(document.getStreet());
        result.setShowInContactList(document.getShowInContactList());
        result.setPostalCode(document.getPostalCode());
        result.setCid(document.getCid());
        result.setCity(document.getCity());
        result.setCompany(document.getCompany());
        result.setContactStatus(document.getContactStatus());
        result.setCountry(document.getCountry());
        result.setDepartment(document.getDepartment());
        result.setEmail(document.getEmail());
        result.setFirstName(document.getFirstName());
        result.setLastName(document.getLastName());
        result.setOwnerType(document.getOwnerType());
        
        List<PhoneNumber> list = new ArrayList<PhoneNumber>();
        PhoneNumbers phoneNumbers = document.getPhoneNumbers();
        // Indexing from 0 to size() - 1 keeps the engine order, so engine entry i becomes list
        // element i. With three numbers, the list holds three PhoneNumberImpl objects in the same
        // order.
        for (int i = 0; i < phoneNumbers.size(); i ++){
            com.evrizo.engine.PhoneNumber number = document.getPhoneNumbers().get(i);
            PhoneNumber sdkNumber = new PhoneNumberImpl();
            sdkNumber.setAbbreviatedNumber(number.getAbbreviatedNumber());
            sdkNumber.setPhoneNumber(number.getPhoneNumber());
            sdkNumber.setPreferredNumber(number.getPreferredNumber());
            sdkNumber.setType(number.getType());
            list.add(sdkNumber);
        }
        result.setPhoneNumbers(list);  
        return result;
    }
}
