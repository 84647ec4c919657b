package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.PhoneLabels;
import com.evrizo.engine.sdk.contact.PhoneLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>PhoneLabelsMarshaller</code> converts implementation specific phone labels to a list of SDK phone labels.
 */
public final class PhoneLabelsMarshaller {
    /**
     * Unmarshalls <code>PhoneLabels</code> to a list of SDK phone labels.
     * @param labels the implementation specific PhoneLabels.
     * @return a list of SDK phone labels.
     */
    static List<PhoneLabel> unmarshal(PhoneLabels labels) {
        // An empty PhoneLabels gives an empty list, never null.
        List<PhoneLabel> list = new ArrayList<PhoneLabel>();
        for (int i = 0; i < labels.size(); i++) {
            com.evrizo.engine.PhoneLabel label = labels.get(i);
            // Each label's first and second values are passed in that order to PhoneLabelImpl; the
            // list keeps the engine's order.
            list.add(new PhoneLabelImpl(label.getFirst(), label.getSecond()));
        }

        return list;
    }
}
