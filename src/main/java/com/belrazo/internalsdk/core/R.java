package com.belrazo.internalsdk.core;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131821657;

        private string() {
        }
    }
}
