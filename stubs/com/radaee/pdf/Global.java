/*
 * Stand-in for the Radaee PDF SDK's Global (a commercial, licensed viewer that no registry
 * serves). Init sets up the native viewer and its licence; without the library there is nothing
 * to set up, and the native PDF viewer stays off (R.bool.enable_native_pdf is false).
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
    private Global() {
    }

    public static boolean Init(Context context) {
        return false;
    }

    /**
     * The viewer keeps no temporary files here, so there is nothing to remove.
     */
    public static void RemoveTmp() {
    }
}
