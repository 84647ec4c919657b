package com.evrizo.mobile.android.carddav;

/**
 * The phone's contacts storage could not be read or written.
 */
public class ContactsStorageException extends Exception {

    public ContactsStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
