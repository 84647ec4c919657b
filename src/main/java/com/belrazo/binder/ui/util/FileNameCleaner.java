package com.belrazo.binder.ui.util;

/**
 * Makes a string safe as a file name: characters that file systems reject are replaced by '_'.
 */
public class FileNameCleaner {

    private static final String ILLEGAL = "\\/:*?\"<>|";

    public static String cleanFileName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder cleaned = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            cleaned.append(c < 32 || ILLEGAL.indexOf(c) >= 0 ? '_' : c);
        }
        return cleaned.toString();
    }
}
