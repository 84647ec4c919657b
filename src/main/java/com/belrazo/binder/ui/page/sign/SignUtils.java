package com.belrazo.binder.ui.page.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.SignatureFile;

public class SignUtils {

    /**
     * Returns the feed's signature file name, falling back to the first page name of the original
     * signature file; never returns null, "" when nothing is found.
     */
    public static String getSignatureFileName(BinderFeed signFeed) {
        if (signFeed == null)
            return "";

        SignatureFile sigFile = signFeed.getSignatureFile();
        if (sigFile == null)
            return "";

        String sigName = sigFile.getName();
        // An empty name triggers the fallback too, so a blank name is replaced when the original
        // has one.
        if (TextUtils.isEmpty(sigName)) {
            final SignatureFile origSigFile = signFeed.getOriginalSignatureFile();
            if (origSigFile != null && (origSigFile.getFirstPage() != null))
                sigName = origSigFile.getFirstPage().getName();
        }
        if (sigName == null)
            return "";

        return sigName;
    }

    /**
     * Get File name used in server to be shown on other platform. Must end with .png
     */
    public static String getNameForServer(String yourSignName) {
        // Null or empty input is returned as is, without an extension.
        if (TextUtils.isEmpty(yourSignName))
            return yourSignName;
        // Case-insensitive check, so "Sign.PNG" stays unchanged instead of becoming
        // "Sign.PNG.png".
        if (yourSignName.toLowerCase().endsWith(".png")) { // if name already ends with .png, no need to append .png again
            return yourSignName;
        }
        return yourSignName + ".png";
    }

    /**
     * True only for the five element types 60, 70, 80, 90 and 100.
     */
    public static boolean isSignElement(int elementType) {
        return elementType == 60 ||
                elementType == 70 ||
                elementType == 80 ||
                elementType == 90 ||
                elementType == 100;
    }
}
