/*
 * Applies a chosen language and country to a Context and keeps the choice in the belrazo_cfg
 * preferences. setLocale reapplies the stored choice. setNewLocale compares the new choice with
 * the stored one, writes and refreshes branding only on a change, and returns the context callers
 * should use from then on.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.util.Log;

import java.util.Locale;

public class LocaleManager {

    /**
     * Sets the JVM default locale too. On API 17 and up it returns a new configuration context,
     * while older versions change the given context's resources in place and return it. An empty
     * country gives a language-only locale, such as "fr" rather than "fr", "CA".
     */
    @SuppressWarnings("deprecation")
    private static Context createLocalizedContext(Context context,
                                                  String language, String country) {
        Locale locale;
        if (TextUtils.isEmpty(country)) {
            locale = new Locale(language);
        } else {
            locale = new Locale(language, country);
        }
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }

        return context;
    }

    public static Context setLocale(Context context) {
        String language = GlobalSettings.read(context, "key_mx_language", null);
        String country = GlobalSettings.read(context, "key_mx_country", null);
        return setNewLocale(context, language, country);
    }

    public static Context setNewLocale(Context context, String language, String country) {
        String oldLanguage = GlobalSettings.read(context, "key_mx_language", null);
        String oldCountry = GlobalSettings.read(context, "key_mx_country", null);

        // An empty language leaves the context as it is and stores nothing.
        if (TextUtils.isEmpty(language)) {
            return context;
        }

        // A matching language and country only apply the locale. Stored "en" with no country
        // against new "en", "GB" counts as a change and falls through to storing it.
        if (language.equals(oldLanguage)) {
            if ((country == null && oldCountry != null)
                || (country != null && !country.equals(oldCountry))) {
                // country changed: store the new settings below
            } else {
                // settings unchanged, only apply the locale
                return createLocalizedContext(context, language, country);
            }
        }

        Log.i("LocaleManager", "old language = {}, country = {}, " +
                        "new language = {}, country = {}",
                oldLanguage, oldCountry, language, country);

        GlobalSettings.write(context, "key_mx_language", language);
        GlobalSettings.write(context, "key_mx_country", country);

        context = createLocalizedContext(context, language, country);

        // refresh the branding
        OrgBranding.getInstance().setLanguage(language, context);

        return context;
    }
}
