/*
 * Converts a java.net URI, a string path or a URL into an Android Uri, returning null for null
 * input.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import java.net.URI;
import java.net.URL;

public class ImagePathUtil {
    private ImagePathUtil() {
    }

    public static Uri toUri(URI uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        return Uri.parse(uri.getPath());
    }

    public static Uri toUri(String path) {
        if (path == null) {
            return null;
        }
        return Uri.parse(path);
    }

    public static Uri toUri(URL url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url.toString());
    }
}
