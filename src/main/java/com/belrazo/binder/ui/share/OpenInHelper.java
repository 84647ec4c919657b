/*
 * Handles content that another app sends in with a VIEW intent. The intent's data URI is stored in
 * ApplicationDelegate, and OpenInFragment is opened for a result so the user can choose a binder.
 * Intents whose URI uses the app's own scheme or the SSO login scheme are ignored.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;

public class OpenInHelper {
    private static final String logTag = OpenInHelper.class.getSimpleName();
    public static String APP_SCHEME = "belrazo";

    private OpenInHelper() {
    }

    /**
     * Returns true only for ACTION_VIEW intents whose data scheme is neither APP_SCHEME nor the
     * SSO login scheme; a VIEW intent with no data URI still passes this check.
     */
    private static boolean isViewIntent(Intent intent) {
        Uri data = intent.getData();
        boolean match = true;
        if (data != null) {
            String scheme = data.getScheme();
            if (scheme != null && (APP_SCHEME.equals(scheme)
                    || scheme.equals("belrazo-sso-login"))) {
                return false;
            }
        }

        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            match = false;
        }

        return match;
    }

    public static void selectBinder(Activity activity, int requestCode, Intent intent) {
        if (!isViewIntent(intent)) {
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        // The URI is stored before the chooser opens, and requestCode lets the calling activity
        // match the result that OpenInFragment returns.
        ApplicationDelegate.getInstance().setOpenInUris(Arrays.asList(data));

        UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                OpenInFragment.class.getName(), null);
    }
}
