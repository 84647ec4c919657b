package com.belrazo.binder.ui.imagecache;

/**
 * URI schemes of image sources; wrap puts a path under the scheme, e.g.
 * ANDROID_RESOURCE.wrap("com.app/drawable/x") gives "android.resource://com.app/drawable/x".
 */
public enum Scheme {
    ANDROID_RESOURCE("android.resource");

    private final String scheme;

    Scheme(String scheme) {
        this.scheme = scheme;
    }

    public String wrap(String path) {
        return scheme + "://" + path;
    }
}
