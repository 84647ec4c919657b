/*
 * Takes the text after the first "@" of an address as its domain, and treats a missing domain on
 * either side as no match.
 */
package com.evrizo.mobile.android.contacts2;

import android.text.TextUtils;

public class EmailDomains {

    public static String extractDomain(String target) {
        String domain = null;
        if (!TextUtils.isEmpty(target) && target.contains("@")) {
            int i = target.indexOf("@");
            // Needs text on both sides of the "@", so "@x.com" and "ann@" both yield null.
            if (i > 0 && (i + 1) < target.length()) {
                domain = target.substring(i + 1);
            }
        }
        return domain;
    }

    public static boolean isSameDomain(String address, String domain) {
        String addressDomain = extractDomain(address);
        return (!TextUtils.isEmpty(addressDomain)
                && !TextUtils.isEmpty(domain)
                && TextUtils.equals(addressDomain, domain));
    }

}
