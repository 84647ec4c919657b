/*
 * Describes a phone label as an id paired with its text.
 */
package com.evrizo.engine.sdk.contact;

public interface PhoneLabel {
    String getId();

    String getLabel();
}
