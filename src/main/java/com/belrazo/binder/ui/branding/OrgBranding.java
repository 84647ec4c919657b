/*
 * Supplies organization colors, tinting color filters, a selection badge drawable and per-language
 * replacement words for four placeholder terms. Values come from branding tags read through a
 * BrandingInteractor, from chat and meet Appearance nav colors, or from app resources. initialize
 * must run first to read feature flags, resource defaults and persisted wording.
 * initializeWithISDK then creates the interactor, and until it does every getter falls back to
 * defaults or cached values. Color getters resolve on every call, while filter getters rebuild
 * their LightingColorFilter only when the resolved color changes. Wording maps are keyed by
 * language, reparsed when their tag JSON changes or cleanup marks them stale, and written to local
 * storage so the next initialize can restore them.
 */
package com.belrazo.binder.ui.branding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to provide org branding information, currently it should used on UI
 */
public class OrgBranding {
    private static final String TAG = "OrgBranding";

    /**
     * Created lazily by getInstance. The constructor and the disabledColorFilter initializer read
     * resources through ApplicationDelegate.getContext(), so the first call needs that context to
     * be available.
     */
    private static OrgBranding instance = null;
    /**
     * Key under which getBrandingColor persists the resolved color as a decimal string from
     * String.valueOf, e.g. -65536 for opaque red 0xFFFF0000.
     */
    public static final String PREF_KEY_BRANDING_COLOR = "PREF_KEY_BRANDING_COLOR";
    /**
     * Keys for the four persisted wording maps. Each stores a JSON object from language to word,
     * written by a load*Wording method and read back by loadLocalWording.
     */
    private static final String PREF_KEY_WORDING_BINDER = "PREF_KEY_WORDING_BINDER";
    private static final String PREF_KEY_WORDING_BINDERS = "PREF_KEY_WORDING_BINDERS";
    private static final String PREF_KEY_WORDING_MEET = "PREF_KEY_WORDING_MEET";
    private static final String PREF_KEY_WORDING_MEETING = "PREF_KEY_WORDING_MEETING";

    /**
     * Null until initializeWithISDK. Every tag lookup checks both this field and
     * offlineBrandingEnabled, so tags are never read before then or while offline branding is on.
     */
    private BrandingInteractor interactor;

    /**
     * Language key used by the resolve*Wording methods. It is set by loadDefaultWording and
     * replaced by setLanguage.
     */
    private String language;
    private String appName;

    /**
     * Badge built by getSelectedDrawable and reused for as long as cachedSelectedSource keeps
     * matching the resolved branding color.
     */
    private Drawable selectedDrawable;

    /**
     * Fallback words that resolve*Wording returns when its map has no non-empty entry for the
     * current language.
     */
    private String defaultBinderWording;
    private String defaultBindersWording;
    private String defaultMeetWording;
    private String defaultMeetingWording;

    //the cached resource values for comparing
    private int cachedSelectedSource;

    /**
     * Raw tag JSON last parsed into each map. A load skips parsing when the tag equals this value,
     * unless wordingStale is set.
     */
    private String lastBinderWordingTag;
    private String lastBindersWordingTag;
    private String lastMeetWordingTag;
    private String lastMeetingWordingTag;

    /**
     * Zero means unset, so getErrorColor falls back to the mxColorDanger resource.
     */
    private int errorColor;

    /**
     * Language-keyed words, parsed from the W_Binder, W_Binders, W_Meet and W_Meeting tags or
     * restored from local storage.
     */
    private Map<String, String> binderWording = new HashMap<>();
    private Map<String, String> bindersWording = new HashMap<>();
    private Map<String, String> meetWording = new HashMap<>();
    private Map<String, String> meetingWording = new HashMap<>();

    /**
     * Each default* color is read from resources in initialize and stays 0 before then. The
     * matching plain field holds the last resolved value, which parseColorOrDefault returns when a
     * tag string does not parse.
     */
    private int defaultBrandingColor;
    private int brandingColor;
    private int defaultBrandingForegroundColor;
    private int brandingForegroundColor;

    private int defaultMeetColor;
    private int meetColor;
    private int defaultMeetForegroundColor;
    private int meetForegroundColor;

    private int defaultFavoriteColor;
    private int favoriteColor;

    private int defaultNavBgColor;
    private int navBgColor;
    private int defaultNavFgColor;
    private int navFgColor;
    private int defaultMeetNavBgColor;
    private int meetNavBgColor;
    private int defaultMeetNavFgColor;
    private int meetNavFgColor;

    /**
     * Each cached*Source holds the color its filter was last built from, so a filter getter
     * creates a new LightingColorFilter only when the resolved color differs. All start at 0 with
     * a null filter, so a resolved color of exactly 0 on the first call returns null.
     */
    private int cachedBrandingColorSource;
    private int cachedBrandingForegroundSource;

    private int cachedLightBrandingSource;

    private int cachedFavoriteSource;

    private int cachedMeetSource;
    private int cachedMeetForegroundSource;

    private int cachedNavFgSource;

    /**
     * Each filter is LightingColorFilter(0xFF000000, color). The multiply factor zeroes the red,
     * green and blue channels and the add term supplies the color, so every pixel of a tinted
     * image takes that color while keeping its own alpha.
     */
    private ColorFilter brandingColorFilter;
    private ColorFilter brandingForegroundColorFilter;
    private ColorFilter lightBrandingColorFilter;
    private ColorFilter defaultColorFilter;
    private ColorFilter lightDefaultColorFilter;
    /**
     * Built once, at construction, from mx_disable_grey_08. Unlike the branding filters, it never
     * follows tag changes.
     */
    private ColorFilter disabledColorFilter =
            new LightingColorFilter(0xFF000000, ContextCompat.getColor(ApplicationDelegate.getContext(),
                    R.color.mx_disable_grey_08));
    private ColorFilter meetColorFilter;
    private ColorFilter meetForegroundColorFilter;
    private ColorFilter navFgColorFilter;
    private ColorFilter favoriteColorFilter;

    /**
     * Set by cleanup and cleared only by getBrandingString after it reloads all wording. While it
     * is set, every load*Wording call reparses its tag even when the tag is unchanged.
     */
    private boolean wordingStale;

    /**
     * Both are read from feature flags in initialize. offlineBrandingEnabled stops every tag
     * lookup, and navCustomizeDefault is the nav customization answer when no tag can be read.
     */
    private boolean offlineBrandingEnabled = false;
    private boolean navCustomizeDefault = false;

    /**
     * Singleton method, keep single instance of class OrgBranding
     *
     * @return instance of class OrgBranding
     */
    public static OrgBranding getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (OrgBranding.class) {
                if (instance == null) {
                    instance = new OrgBranding();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the two default filters once from resources. getDefaultColorFilter and
     * getLightDefaultColorFilter therefore return these fixed objects, even if getDefaultColor
     * later resolves differently.
     */
    private OrgBranding() {
        defaultColorFilter =
                new LightingColorFilter(0xFF000000, getDefaultColor());

        lightDefaultColorFilter =
                new LightingColorFilter(0xFF000000, getLightDefaultColor());
    }

    /**
     * Following are used to load wording for tag Binder, Binders, Meet, Meeting
     */
    private void loadBinderWording() {
        // The tag value stays null when offline branding is on or the interactor does not exist
        // yet. That skips parsing and keeps whatever the map already holds.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("W_Binder", "");
        }
        Log.d(TAG, "loadBinderWording(), tag value: {}", value);

        // Reparses only for a non-empty tag that differs from the last parsed one, or when cleanup
        // marked wording stale. The map is cleared and the tag recorded before parsing, so
        // malformed JSON leaves the map empty, and the same tag is not retried until wordingStale
        // is set.
        if (!TextUtils.isEmpty(value) && (!TextUtils.equals(value, lastBinderWordingTag)
                || wordingStale)) {
            lastBinderWordingTag = value;
            binderWording.clear();
            try {
                JSONObject json = new JSONObject(value);
                Iterator<String> keys = json.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns non-string values into text and does not throw, so one
                        // odd entry does not stop the loop. For example,
                        // {"en":"Workspace","fr":"Espace"} yields two entries.
                        binderWording.put(key, json.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Persists the current map on every call, even when nothing was reparsed, so the stored
        // copy matches what getBinderWording serves.
        if (!binderWording.isEmpty()) {
            JSONObject json = new JSONObject(binderWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_BINDER, json.toString());
        }
    }

    /**
     * Same steps as loadBinderWording, applied to the W_Binders tag, lastBindersWordingTag and
     * PREF_KEY_WORDING_BINDERS.
     */
    private void loadBindersWording() {
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("W_Binders", "");
        }
        Log.d(TAG, "loadBindersWording(), tag value: {}", value);

        if (!TextUtils.isEmpty(value) && (!TextUtils.equals(value, lastBindersWordingTag)
                || wordingStale)) {
            lastBindersWordingTag = value;
            bindersWording.clear();
            try {
                JSONObject json = new JSONObject(value);
                Iterator<String> keys = json.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bindersWording.put(key, json.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!bindersWording.isEmpty()) {
            JSONObject json = new JSONObject(bindersWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_BINDERS, json.toString());
        }
    }

    /**
     * Same steps as loadBinderWording, applied to the W_Meet tag, lastMeetWordingTag and
     * PREF_KEY_WORDING_MEET.
     */
    private void loadMeetWording() {
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("W_Meet", "");
        }
        Log.d(TAG, "loadMeetWording(), tag value: {}", value);

        if (!TextUtils.isEmpty(value) && (!TextUtils.equals(value, lastMeetWordingTag)
                || wordingStale)) {
            lastMeetWordingTag = value;
            meetWording.clear();
            try {
                JSONObject json = new JSONObject(value);
                Iterator<String> keys = json.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        meetWording.put(key, json.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!meetWording.isEmpty()) {
            JSONObject json = new JSONObject(meetWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_MEET, json.toString());
        }
    }

    /**
     * Same steps as loadBinderWording, applied to the W_Meeting tag, lastMeetingWordingTag and
     * PREF_KEY_WORDING_MEETING.
     */
    private void loadMeetingWording() {
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("W_Meeting", "");
        }
        Log.d(TAG, "loadMeetingWording(), tag value: {}", value);

        if (!TextUtils.isEmpty(value) && (!TextUtils.equals(value, lastMeetingWordingTag)
                || wordingStale)) {
            lastMeetingWordingTag = value;
            meetingWording.clear();
            try {
                JSONObject json = new JSONObject(value);
                Iterator<String> keys = json.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        meetingWording.put(key, json.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!meetingWording.isEmpty()) {
            JSONObject json = new JSONObject(meetingWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_MEETING, json.toString());
        }
    }

    /**
     * Load wording from branding
     */
    private void loadAllWording() {
        // Call order does not matter here: the four loaders share only offlineBrandingEnabled,
        // interactor and wordingStale, and none of them changes wordingStale.
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
        loadMeetingWording();
    }

    /**
     * Clean up reference
     */
    public void cleanup() {
        // Clears the maps and marks wording stale, so the next getBrandingString reparses all four
        // tags even when they match the last parsed JSON. The interactor field itself is not
        // nulled.
        if (interactor != null) {
            interactor.cleanup();
        }
        binderWording.clear();
        bindersWording.clear();
        meetWording.clear();
        meetingWording.clear();
        wordingStale = true;
    }

    /**
     * Get binder wording for current currently local
     *
     * @param language the language name
     * @return the binder wording
     */
    public String getBinderWording(String language) {
        // Reloads the tag first, so a changed W_Binder tag shows up here without waiting for
        // getBrandingString. When the language is missing or its value is empty, it falls back to
        // the R.string.Binder resource rather than defaultBinderWording.
        loadBinderWording();
        String s = binderWording.get(language);
        return TextUtils.isEmpty(s) ? ApplicationDelegate.getString(R.string.Binder) : s;
    }

    /**
     * Get binders wording for current currently local
     *
     * @param language the language name
     * @return the binders wording
     */
    public String getBindersWording(String language) {
        loadBindersWording();
        String s = bindersWording.get(language);
        return TextUtils.isEmpty(s) ? ApplicationDelegate.getString(R.string.Binders) : s;
    }

    /**
     * Get branding color value (ARGB format) for current currently local
     *
     * @return the branding color
     */
    public
    @ColorInt
    int getBrandingColor() {
        // An absent or empty tag gives defaultBrandingColor, and a tag that parses gives its
        // color. A tag that does not parse keeps the previous brandingColor. For example,
        // "#FF0000" yields 0xFFFF0000, while "red-ish" logs an error and returns the old value.
        String value = null;
        int color = defaultBrandingColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Branding_Color", "");
            Log.d(TAG, "getBrandingColor(), tag value: {}", value);
        }

        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, brandingColor);
        }

        // This is the only color getter that persists its value, and it writes only when the color
        // changes, so repeated calls with the same tag store nothing.
        if (color != brandingColor) {
            brandingColor = color;
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_BRANDING_COLOR, String.valueOf(brandingColor));
        }
        return brandingColor;
    }

    /**
     * Get color filter for branding color of current currently local
     *
     * @return the branding color filter
     */
    public ColorFilter getBrandingColorFilter() {
        // Resolves B_Branding_Color like getBrandingColor but uses cachedBrandingColorSource as
        // the fallback for unparsable text. A bad string therefore keeps the current filter
        // instead of building a new one.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Branding_Color", "");
            Log.d(TAG, "getBrandingColorFilter(), tag value: {}", value);
        }

        int color = defaultBrandingColor;
        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, cachedBrandingColorSource);
        }

        if (color != cachedBrandingColorSource) {
            cachedBrandingColorSource = color;
            brandingColorFilter = new LightingColorFilter(0xFF000000, color);
        }
        return brandingColorFilter;
    }

    /**
     * Get branding color for foreground text/icon (ARGB format) for current currently local
     *
     * @return the branding color
     */
    public
    @ColorInt
    int getBrandingForegroundColor() {
        // Same resolution as getBrandingColor, applied to B_Branding_FgColor and without
        // persisting. getNavFgColor and getNavFgColorFilter use this as their fallback when their
        // own tag is empty.
        String value = null;
        int color = defaultBrandingForegroundColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Branding_FgColor", "");
            Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", value);
        }

        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, brandingForegroundColor);
        }

        if (color != brandingForegroundColor) {
            brandingForegroundColor = color;
        }
        return brandingForegroundColor;
    }

    /**
     * Get color filter for branding color for foreground text/icon of current currently local
     *
     * @return the branding color filter
     */
    public ColorFilter getBrandingForegroundColorFilter() {
        // Mirrors getBrandingColorFilter for B_Branding_FgColor, with
        // cachedBrandingForegroundSource as the change key and the fallback for unparsable text.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Branding_FgColor", "");
        }
        Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", value);

        int color = defaultBrandingForegroundColor;
        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, cachedBrandingForegroundSource);
        }

        if (color != cachedBrandingForegroundSource) {
            cachedBrandingForegroundSource = color;
            brandingForegroundColorFilter = new LightingColorFilter(0xFF000000, color);
        }
        return brandingForegroundColorFilter;
    }

    /**
     * Get input text with replacement of wording from branding setting
     *
     * @param text   the input text, might contains binder, binders, meet and meeting wording
     * @return the input text with replacement if wording
     */
    public String getBrandingString(String text) {
        // Text without "{{" is returned unchanged, and no map is touched. Otherwise wording is
        // reloaded only while wordingStale is set, so between cleanups a changed tag reaches this
        // method only after a get*Wording getter has reloaded its map. text must not be null.
        if (text.indexOf("{{") > -1) {
            if (wordingStale) {
                loadAllWording();
                wordingStale = false;
            }
            // Each placeholder is replaced in turn with the word for the language field. For
            // example, with language "en" and binderWording {"en":"Workspace"}, "Open {{Binder}}"
            // becomes "Open Workspace"; with no such entry, defaultBinderWording is used.
            // String.replace throws NullPointerException on a null replacement, so initialize must
            // set appName and the defaults first.
            text = text.replace("{{Binder}}", resolveBinderWording())
                    .replace("{{Binders}}", resolveBindersWording())
                    .replace("{{Meet}}", resolveMeetWording())
                    .replace("{{Meeting}}", resolveMeetingWording())
                    .replace("{{Belrazo}}", appName);
        }

        return text;
    }

    /**
     * Get default color
     *
     * @return the default color
     */
    public
    @ColorInt
    int getDefaultColor() {
        // Read from resources on every call. The constructor also uses it to build
        // defaultColorFilter.
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxCommon3);
    }

    /**
     * Get default color filter
     *
     * @return the default color filter
     */
    public ColorFilter getDefaultColorFilter() {
        return defaultColorFilter;
    }

    /**
     * Get disabled color
     *
     * @return the disabled color
     */
    public
    @ColorInt
    int getDisabledColor() {
        // The same resource color that disabledColorFilter was built from at construction.
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mx_disable_grey_08);
    }

    /**
     * Get disabled color filter
     *
     * @return the disabled color filter
     */
    public ColorFilter getDisabledColorFilter() {
        return disabledColorFilter;
    }

    /**
     * Get error color
     *
     * @return the error color
     */
    public
    @ColorInt
    int getErrorColor() {
        int color = errorColor;
        return color == 0 ? ApplicationDelegate.getColor(R.color.mxColorDanger) : color;
    }

    /**
     * Get favorite color value (ARGB format)
     *
     * @return the favorite color
     */
    public
    @ColorInt
    int getFavoriteColor() {
        // Same resolution as getBrandingColor, applied to B_Favorite_Color. favoriteColor is the
        // fallback for unparsable text, and nothing is persisted.
        String value = null;
        int color = defaultFavoriteColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Favorite_Color", "");
        }

        Log.d(TAG, "getFavoriteColor(), tag value: {}", value);

        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, favoriteColor);
        }

        if (color != favoriteColor) {
            favoriteColor = color;
        }
        return favoriteColor;
    }

    /**
     * Get color filter for Favorite color of current currently local
     *
     * @return the favorite color filter
     */
    public ColorFilter getFavoriteColorFilter() {
        // Keyed on cachedFavoriteSource: an unparsable tag keeps the current filter, while an
        // empty tag moves to defaultFavoriteColor.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Favorite_Color", "");
        }
        Log.d(TAG, "getFavoriteColorFilter(), tag value: {}", value);

        int color = defaultFavoriteColor;
        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, cachedFavoriteSource);
        }

        if (color != cachedFavoriteSource) {
            cachedFavoriteSource = color;
            favoriteColorFilter = new LightingColorFilter(0xFF000000, cachedFavoriteSource);
        }
        return favoriteColorFilter;
    }

    /**
     * Get light branding color value (ARGB format) for current currently local
     *
     * @return the light branding color
     */
    public
    @ColorInt
    int getLightBrandingColor() {
        // Keeps no state: an unparsable tag falls back to defaultBrandingColor, not to the last
        // color, before ColorUtils.lighter is applied with 0.7.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Branding_Color", "");
        }
        Log.d(TAG, "getLightBrandingColorFilter(), tag value: {}", value);

        int color = TextUtils.isEmpty(value) ? defaultBrandingColor : parseColorOrDefault(value, defaultBrandingColor);

        return ColorUtils.lighter(color, 0.7f);
    }

    /**
     * Get color filter for light branding color of current currently local
     *
     * @return the light branding color filter
     */
    public ColorFilter getLightBrandingColorFilter() {
        // The cache holds the source color before lightening, so ColorUtils.lighter runs only when
        // the branding color changes. Unlike getLightBrandingColor, a bad tag string keeps the
        // previous source color.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Branding_Color", "");
        }
        Log.d(TAG, "getLightBrandingColorFilter(), tag value: {}", value);

        int color = defaultBrandingColor;
        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, cachedLightBrandingSource);
        }

        if (color != cachedLightBrandingSource) {
            cachedLightBrandingSource = color;
            lightBrandingColorFilter =
                    new LightingColorFilter(0xFF000000, ColorUtils.lighter(color, 0.7f));
        }
        return lightBrandingColorFilter;
    }

    /**
     * Get light default color
     *
     * @return the light default color
     */
    public
    @ColorInt
    int getLightDefaultColor() {
        // Read from resources on every call. The constructor also uses it to build
        // lightDefaultColorFilter.
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxCommon4);
    }

    /**
     * Get light default color filter
     *
     * @return the light default color filter
     */
    public ColorFilter getLightDefaultColorFilter() {
        return lightDefaultColorFilter;
    }

    /**
     * Get Meet color value (ARGB format)
     *
     * @return the Meet color value
     */
    public
    @ColorInt
    int getMeetColor() {
        // A meet Appearance nav background color wins over the B_Meet_Color tag, regardless of
        // isNavCustomizeEnabled. Otherwise a non-empty tag is used, else defaultMeetColor.
        // getNavAppearanceColor is called twice: once to test and once to read.
        String value = null;
        int color = defaultMeetColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Meet_Color", "");
            Log.d(TAG, "getMeetColor(), tag value: {}", value);
        }

        if (getNavAppearanceColor(NavColorType.MEET_NAV_BG) != -1) {
            color = getNavAppearanceColor(NavColorType.MEET_NAV_BG);
            Log.d(TAG, "getMeetColor(), customize value: {}", value);

        } else if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, meetColor);
        }

        if (color != meetColor) {
            meetColor = color;
        }
        return meetColor;
    }

    /**
     * Get color filter for Meet color of current currently local
     *
     * @return the Meet color filter
     */
    public ColorFilter getMeetColorFilter() {
        // Same precedence as getMeetColor. An unparsable tag keeps cachedMeetSource, and therefore
        // the current filter.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Meet_Color", "");
            Log.d(TAG, "getMeetColorFilter(), tag value: {}", value);
        }

        //Customized meet nav bg
        int color;
        if (getNavAppearanceColor(NavColorType.MEET_NAV_BG) != -1) {
            color = getNavAppearanceColor(NavColorType.MEET_NAV_BG);
            Log.d(TAG, "getMeetColorFilter(), customize value: {}", value);
        } else if (TextUtils.isEmpty(value)) {
            color = defaultMeetColor;
        } else {
            color = parseColorOrDefault(value, cachedMeetSource);
        }

        if (color != cachedMeetSource) {
            cachedMeetSource = color;
            meetColorFilter = new LightingColorFilter(0xFF000000, cachedMeetSource);
        }
        return meetColorFilter;
    }

    /**
     * Get Meet foreground color value (ARGB format)
     *
     * @return the Meet foreground color value
     */
    public
    @ColorInt
    int getMeetForegroundColor() {
        // Same precedence as getMeetColor, using foreground sources: the meet Appearance nav
        // foreground, then B_Meet_FgColor, then defaultMeetForegroundColor.
        String value = null;
        int color = defaultMeetForegroundColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Meet_FgColor", "");
            Log.d(TAG, "getMeetForegroundColor(), tag value: {}", value);
        }

        //Customized meet nav fg
        if (getNavAppearanceColor(NavColorType.MEET_NAV_FG) != -1) {
            color = getNavAppearanceColor(NavColorType.MEET_NAV_FG);
            Log.d(TAG, "getMeetForegroundColor(), customize value: {}", value);
        } else if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, meetForegroundColor);
        }

        if (color != meetForegroundColor) {
            meetForegroundColor = color;
        }
        return meetForegroundColor;
    }

    /**
     * Get color filter for Meet foreground color of current currently local
     *
     * @return the Meet foreground color filter
     */
    public ColorFilter getMeetForegroundColorFilter() {
        // Same precedence as getMeetForegroundColor. An unparsable tag keeps
        // cachedMeetForegroundSource, and therefore the current filter.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Meet_FgColor", "");
            Log.d(TAG, "getMeetForegroundColorFilter(), tag value: {}", value);
        }

        //Customized meet nav fg
        int color;
        if (getNavAppearanceColor(NavColorType.MEET_NAV_FG) != -1) {
            color = getNavAppearanceColor(NavColorType.MEET_NAV_FG);
            Log.d(TAG, "getMeetForegroundColorFilter(), customize value: {}", value);
        } else if (TextUtils.isEmpty(value)) {
            color = defaultMeetForegroundColor;
        } else {
            color = parseColorOrDefault(value, cachedMeetForegroundSource);
        }

        if (color != cachedMeetForegroundSource) {
            cachedMeetForegroundSource = color;
            meetForegroundColorFilter = new LightingColorFilter(0xFF000000, cachedMeetForegroundSource);
        }
        return meetForegroundColorFilter;
    }

    /**
     * Get meet nav bg color
     *
     * @return the meet nav bg color
     */
    public
    @ColorInt
    int getMeetNavBgColor() {
        // Reads the same appearance override and B_Meet_Color tag as getMeetColor, but falls back
        // to defaultMeetNavBgColor and keeps its own meetNavBgColor. The two getters agree
        // whenever an override or a valid tag exists.
        String value = null;
        int color = defaultMeetNavBgColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Meet_Color", "");
            Log.d(TAG, "getMeetNavBgColor(), tag value: {}", value);
        }

        //Customized meet nav bg
        if (getNavAppearanceColor(NavColorType.MEET_NAV_BG) != -1) {
            color = getNavAppearanceColor(NavColorType.MEET_NAV_BG);
            Log.d(TAG, "getMeetNavBgColor(), customize value: {}", value);
        } else if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, meetNavBgColor);
        }

        if (color != meetNavBgColor) {
            meetNavBgColor = color;
        }
        return meetNavBgColor;
    }

    /**
     * Get meet nav fg color
     *
     * @return the meet nav fg color
     */
    public
    @ColorInt
    int getMeetNavFgColor() {
        // Reads the same sources as getMeetForegroundColor, but falls back to
        // defaultMeetNavFgColor and keeps its own last value in meetNavFgColor.
        String value = null;
        int color = defaultMeetNavFgColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Meet_FgColor", "");
            Log.d(TAG, "getMeetNavFgColor(), tag value: {}", value);
        }

        //Customized meet nav fg
        if (getNavAppearanceColor(NavColorType.MEET_NAV_FG) != -1) {
            color = getNavAppearanceColor(NavColorType.MEET_NAV_FG);
            Log.d(TAG, "getMeetNavFgColor(), customize value: {}", value);
        } else if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, meetNavFgColor);
        }

        if (color != meetNavFgColor) {
            meetNavFgColor = color;
        }
        return meetNavFgColor;
    }

    /**
     * Get Meet wording for current currently local
     *
     * @param language the language name
     * @return the Meet wording
     */
    public String getMeetWording(String language) {
        // Works like getBinderWording: it reloads W_Meet, then falls back to the R.string.Meet
        // resource when the language has no non-empty entry.
        loadMeetWording();
        String s = meetWording.get(language);
        return TextUtils.isEmpty(s) ? ApplicationDelegate.getString(R.string.Meet) : s;
    }

    /**
     * Get nav bg color value (ARGB format) for current currently local
     *
     * @return the nav bg color
     */
    public
    @ColorInt
    int getNavBgColor() {
        // Three cases. With customization off, the tag is ignored and defaultNavBgColor is
        // returned. A chat Appearance nav background wins next. Otherwise B_Mobile_NavBar_BgColor
        // applies, and an empty tag falls back to getBrandingColor, which may persist the branding
        // color as a side effect.
        String value = null;
        int color = defaultNavBgColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Mobile_NavBar_BgColor", "");
        }
        Log.d(TAG, "getNavBgColor(), tag value: {}", value);

        // A set chat nav background alone makes isNavCustomizeEnabled true. The default branch
        // wins only when no appearance nav color is set and the tag or the flag turns
        // customization off.
        if (!isNavCustomizeEnabled()) {
            //use default nav bg color
            color = defaultNavBgColor;

        } else if (getNavAppearanceColor(NavColorType.CHAT_NAV_BG) != -1) {
            //use customized color
            color = getNavAppearanceColor(NavColorType.CHAT_NAV_BG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", value);

        } else {
            //use customized color
            if (TextUtils.isEmpty(value)) {
                color = getBrandingColor(); //revert to branding color
            } else {
                color = parseColorOrDefault(value, navBgColor);
            }
        }

        if (color != navBgColor) {
            navBgColor = color;
        }
        return navBgColor;
    }

    /**
     * Get nav fg color value (ARGB format) for current currently local
     *
     * @return the nav fg color
     */
    public
    @ColorInt
    int getNavFgColor() {
        // Same three cases as getNavBgColor, using the chat nav foreground and
        // B_Mobile_NavBar_FgColor, with getBrandingForegroundColor as the fallback for an empty
        // tag.
        String value = null;
        int color = defaultNavFgColor;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", value);

        if (!isNavCustomizeEnabled()) {
            color = defaultNavFgColor;
        } else if (getNavAppearanceColor(NavColorType.CHAT_NAV_FG) != -1) {
            //use customized color
            color = getNavAppearanceColor(NavColorType.CHAT_NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", value);

        } else {
            if (TextUtils.isEmpty(value)) {
                color = getBrandingForegroundColor();
            } else {
                color = parseColorOrDefault(value, navFgColor);
            }
        }

        if (color != navFgColor) {
            navFgColor = color;
        }
        return navFgColor;
    }

    /**
     * Get nav foreground color for branding color  of current currently local
     *
     * @return the nav foreground color filter
     */
    public ColorFilter getNavFgColorFilter() {

        // Returns null, not a default filter, when customization is off, so callers must handle a
        // null ColorFilter.
        if (!isNavCustomizeEnabled()) {
            return null;
        }

        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", value);

        int color;
        // An empty tag resolves through getBrandingForegroundColor. When the branding foreground
        // tag itself is unparsable, the result is the last branding foreground color rather than
        // the last nav one.
        if (getNavAppearanceColor(NavColorType.CHAT_NAV_FG) != -1) {
            //use customized color
            color = getNavAppearanceColor(NavColorType.CHAT_NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", value);

        } else {
            //use customized color
            if (TextUtils.isEmpty(value)) {
                color = getBrandingForegroundColor();
            } else {
                color = parseColorOrDefault(value, cachedNavFgSource);
            }
        }

        if (color != cachedNavFgSource) {
            cachedNavFgSource = color;
            navFgColorFilter = new LightingColorFilter(0xFF000000, cachedNavFgSource);
        }
        return navFgColorFilter;
    }

    /**
     * Get Drawable for selection status of world switch
     *
     * @return Drawable for selection status of world switch
     */
    public Drawable getSelectedDrawable() {
        // The badge is rebuilt only when the resolved B_Branding_Color differs from
        // cachedSelectedSource. An unparsable tag keeps the existing drawable.
        String value = null;
        if (!offlineBrandingEnabled && interactor != null) {
            value = interactor.getTagValue("B_Branding_Color", "");
        }
        Log.d(TAG, "getBrandingColor(), tag value: {}", value);

        //Default color value is brand color
        int color = defaultBrandingColor;
        if (!TextUtils.isEmpty(value)) {
            color = parseColorOrDefault(value, cachedSelectedSource);
        }

        if (color != cachedSelectedSource) {
            cachedSelectedSource = color;
            //re create
            float density = UIDevice.getDensity(ApplicationDelegate.getContext()) / 2.0f;
            // All sizes are scaled by half the device density. A density of 2 gives a scale of 1:
            // an 88 by 88 bitmap, center 44, radius 21 and stroke 3. A density of 3 gives 1.5: 132
            // pixels, center 66 and radius 31.5.
            int drawMap = (int) (88 * density);
            Bitmap bitmap = Bitmap.createBitmap(drawMap, drawMap, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bitmap);
            float size = 44 * density;
            float dotSize = 21 * density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            paint.setColor(Color.WHITE);
            // The white stroke is centered on radius 21, spanning 19.5 to 22.5 at scale 1. The
            // fill drawn next covers up to 21, so only the outer half of the stroke shows as a
            // white ring.
            canvas.drawCircle((int) size, (int) size, dotSize, paint);

            //draw branding color
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle((int) size, (int) size, dotSize, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            paint.setColor(Color.WHITE);
            float lineSize = 34 * density;
            // Two white round-capped strokes form a check mark: at scale 1, from (34, 42) down to
            // (44, 53), then up to (58, 31).
            canvas.drawLine(lineSize, 42 * density, size, 53 * density, paint);
            canvas.drawLine(size, 53 * density, 58 * density, 31 * density, paint);
            selectedDrawable = new BitmapDrawable(
                    ApplicationDelegate.getContext().getResources(), bitmap);
        }
        return selectedDrawable;
    }

    /**
     * This function will be called before any client is created
     */
    public void initialize() {
        // Must run before the getters are relied on: default colors stay 0, and appName and the
        // default words stay null until here. The flags are read only here, once.
        offlineBrandingEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_offline_branding);
        navCustomizeDefault = Flaggr.getInstance().isEnabled(R.bool.enable_navbar_customize);

        //read branding color from resource file
        defaultBrandingColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultBrandingForegroundColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultMeetColor = ApplicationDelegate.getColor(R.color.mxColorMeet);
        defaultMeetForegroundColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultFavoriteColor = ApplicationDelegate.getColor(R.color.mxColorFavorite);
        defaultNavBgColor = ApplicationDelegate.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = ApplicationDelegate.getColor(R.color.mxColorNavFg);
        defaultMeetNavBgColor = ApplicationDelegate.getColor(R.color.mxColorMeetNavBg);
        defaultMeetNavFgColor = ApplicationDelegate.getColor(R.color.mxColorMeetNavFg);

        // Persisted wording is merged into the maps, so the last stored words are served before
        // the interactor exists.
        loadDefaultWording();
        loadLocalWording();
    }

    private void loadLocalWording() {
        readWordingFromLocal(PREF_KEY_WORDING_BINDER, binderWording);
        readWordingFromLocal(PREF_KEY_WORDING_BINDERS, bindersWording);
        readWordingFromLocal(PREF_KEY_WORDING_MEET, meetWording);
        readWordingFromLocal(PREF_KEY_WORDING_MEETING, meetingWording);
    }

    /**
     * This function will be called when ISDK initialized completely
     */
    public void initializeWithISDK() {
        // From here on, tag lookups happen unless offline branding is on. loadAllWording then
        // parses the current tags and overwrites the stored copy of each non-empty map.
        interactor = new BrandingInteractorImpl();
        loadAllWording();
    }

    /**
     * Check is nav bar customize enabled.
     *
     * @return true is enabled, otherwise false.
     */
    public boolean isNavCustomizeEnabled() {
        // Any of the four Appearance nav colors turns customization on, regardless of the tag.
        // Otherwise B_Mobile_Customize_NavBar decides, with the flag passed as the lookup
        // fallback, and only the exact string "1" counts as enabled. With no interactor, or with
        // offline branding on, the flag alone decides.
        if (getNavAppearanceColor(NavColorType.CHAT_NAV_BG) != -1
                || getNavAppearanceColor(NavColorType.CHAT_NAV_FG) != -1
                || getNavAppearanceColor(NavColorType.MEET_NAV_BG) != -1
                || getNavAppearanceColor(NavColorType.MEET_NAV_FG) != -1) {
            return true;
        }

        if (!offlineBrandingEnabled && interactor != null) {
            String value = interactor.getTagValue("B_Mobile_Customize_NavBar", navCustomizeDefault ? "1" : "0");
            Log.d(TAG, "Customize tag value: {}", value);
            return "1".equals(value);
        }
        return navCustomizeDefault;
    }

    /**
     * Load string resources with default value to fill preference
     */
    public void loadDefaultWording() {
        // Default words come from getOrigString. setLanguage can later replace both the language
        // and these words.
        appName = ApplicationDelegate.getApplicationName();
        language = ApplicationDelegate.getLanguage();
        defaultBinderWording = ApplicationDelegate.getOrigString(R.string._Binder_);
        defaultBindersWording = ApplicationDelegate.getOrigString(R.string._Binders_);
        defaultMeetWording = ApplicationDelegate.getOrigString(R.string._Meet_);
        defaultMeetingWording = ApplicationDelegate.getOrigString(R.string._Meeting_);
    }

    /**
     * Set language and default wording
     *
     * @param language   the language tag
     * @param context  the context of translation
     */
    public void setLanguage(String language, Context context) {
        // Affects only getBrandingString, through the resolve methods, because the public
        // get*Wording methods take their own language argument. The maps are not reloaded, since
        // they hold every language the tag listed.
        this.language = language;
        defaultBinderWording = context.getString(R.string._Binder_);
        defaultBindersWording = context.getString(R.string._Binders_);
        defaultMeetWording = context.getString(R.string._Meet_);
        defaultMeetingWording = context.getString(R.string._Meeting_);
    }

    private String resolveBinderWording() {
        // A missing key gives null and an empty word gives "", and both fall back to
        // defaultBinderWording. The other three resolvers follow the same rule with their own map
        // and default.
        String s = binderWording.containsKey(language) ? binderWording.get(language) : null;
        return TextUtils.isEmpty(s) ? defaultBinderWording : s;
    }

    private String resolveBindersWording() {
        String s = bindersWording.containsKey(language) ? bindersWording.get(language) : null;
        return TextUtils.isEmpty(s) ? defaultBindersWording : s;
    }

    private String resolveMeetWording() {
        String s = meetWording.containsKey(language) ? meetWording.get(language) : null;
        return TextUtils.isEmpty(s) ? defaultMeetWording : s;
    }

    private String resolveMeetingWording() {
        String s = meetingWording.containsKey(language) ? meetingWording.get(language) : null;
        return TextUtils.isEmpty(s) ? defaultMeetingWording : s;
    }

    /**
     * Merges into the map without clearing it, so stored keys add to or overwrite the entries
     * already there. Any JSONException is logged, and keys copied before it stay in place.
     */
    private void readWordingFromLocal(String key, Map<String, String> wording) {
        if (wording == null) return;
        String value = ApplicationDelegate.getInstance().readOrgBrandingFromLocal(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    wording.put(k, json.getString(k));
                }
            } catch (JSONException e) {
                Log.e(TAG, "readWording error for key {}", key, e);
            }
        }
    }

    /**
     * Selects which Appearance nav color getNavAppearanceColor reads: chat or meet, background or
     * foreground.
     */
    private enum NavColorType {
        CHAT_NAV_BG,
        CHAT_NAV_FG,
        MEET_NAV_BG,
        MEET_NAV_FG
    }

    /**
     * Returns -1 when no client delegate exists. Otherwise it returns whatever the matching
     * Appearance reports, and callers treat -1 as no override.
     */
    private int getNavAppearanceColor(NavColorType type) {
        int res = -1;

        if (ChatClient.getClientDelegate() != null) {

            AppearanceManager appearanceManager = ChatClient.getClientDelegate().getAppearanceManager();
            Appearance chatAppearance = appearanceManager.getChatAppearance();
            Appearance meetAppearance = appearanceManager.getMeetAppearance();

            switch (type) {
                case CHAT_NAV_BG:
                    res = chatAppearance.getNavBackgroundColor();
                    break;
                case CHAT_NAV_FG:
                    res = chatAppearance.getNavForegroundColor();
                    break;
                case MEET_NAV_BG:
                    res = meetAppearance.getNavBackgroundColor();
                    break;
                case MEET_NAV_FG:
                    res = meetAppearance.getNavForegroundColor();
                    break;
            }
        }
        return res;
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names, and throws
     * IllegalArgumentException otherwise. For example, "#80FF0000" returns 0x80FF0000, while
     * "FF0000" without the # throws, so defaultColor is returned.
     */
    private int parseColorOrDefault(String unknownColor, int defaultColor) {
        int parsedColor;
        try {
            parsedColor = Color.parseColor(unknownColor);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "parseColor: unknownColor {}", unknownColor, e);
            return defaultColor;
        }

        return parsedColor;
    }

}
