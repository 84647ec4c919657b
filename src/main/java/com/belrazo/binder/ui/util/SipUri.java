package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * Parses a SIP contact such as {@code "Ann" <sip:+1555010@gateway;transport=udp>} into its display
 * name, user part and host.
 */
public class SipUri {

    public static class ParsedSipContactInfos {
        public String displayName;
        public String userName;
        public String domain;

        /**
         * user@domain, or just the user part when there is no domain.
         */
        public String getContactAddress() {
            if (TextUtils.isEmpty(domain)) {
                return userName;
            }
            return userName + "@" + domain;
        }
    }

    /**
     * Never returns null; an empty or null contact gives empty parts.
     */
    public static ParsedSipContactInfos parseSipContact(String contact) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        if (TextUtils.isEmpty(contact)) {
            return infos;
        }
        String uri = contact.trim();
        int lt = uri.indexOf('<');
        if (lt >= 0) {
            String name = uri.substring(0, lt).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            infos.displayName = name;
            int gt = uri.indexOf('>', lt);
            uri = gt > lt ? uri.substring(lt + 1, gt) : uri.substring(lt + 1);
        }
        if (uri.regionMatches(true, 0, "sips:", 0, 5)) {
            uri = uri.substring(5);
        } else if (uri.regionMatches(true, 0, "sip:", 0, 4)) {
            uri = uri.substring(4);
        }
        int semi = uri.indexOf(';');
        if (semi >= 0) {
            uri = uri.substring(0, semi);
        }
        int at = uri.indexOf('@');
        if (at >= 0) {
            infos.userName = uri.substring(0, at);
            String host = uri.substring(at + 1);
            int colon = host.indexOf(':');
            infos.domain = colon >= 0 ? host.substring(0, colon) : host;
        } else {
            infos.userName = uri;
        }
        return infos;
    }

    /**
     * The user part when it is a phone number (digits with an optional leading +), else null.
     */
    public static String getPhoneNumber(ParsedSipContactInfos infos) {
        if (infos == null || TextUtils.isEmpty(infos.userName)) {
            return null;
        }
        String user = infos.userName;
        int start = user.startsWith("+") ? 1 : 0;
        if (start == user.length()) {
            return null;
        }
        for (int i = start; i < user.length(); i++) {
            if (!Character.isDigit(user.charAt(i))) {
                return null;
            }
        }
        return user;
    }
}
