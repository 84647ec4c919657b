package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.contact.PhoneLabel;

/**
 * A phone label: its id and its text in the asked locale.
 */
public class PhoneLabelImpl implements PhoneLabel {
    private final String id;
    private final String label;

    public PhoneLabelImpl(String id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
