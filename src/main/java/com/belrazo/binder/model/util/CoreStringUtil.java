package com.belrazo.binder.model.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Display names of people.
 */
public class CoreStringUtil {

    /**
     * Joins first and last name, last name first with no space when it starts with a Chinese
     * character ("Li" and "Wei" give "LiWei"), else "first last". With both names empty it is
     * the fallback name, then the email.
     */
    public static String getFullName(String firstName, String lastName, String email, String fallbackName) {
        boolean isChineseLastName = !StringUtils.isEmpty(lastName) && isChinese(lastName.charAt(0));
        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }

        String name;
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            name = fallbackName;
        } else if (isChineseLastName) {
            name = lastName + firstName;
        } else {
            name = firstName + " " + lastName;
        }

        if (StringUtils.isEmpty(name)) {
            name = email;
        }
        return name == null ? "" : name.trim();
    }

    /**
     * True for a CJK unified ideograph (U+4E00 to U+9FA5).
     */
    public static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}
