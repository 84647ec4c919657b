/*
 * Returns a new VcardHelperAPI5 as the VcardSyncCallback on every call.
 */
package com.evrizo.mobile.android.contacts.json;

public class VcardHelperFactory {

    public static VcardSyncCallback create() {
        return new VcardHelperAPI5();
    }

}
