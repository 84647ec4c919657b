package com.evrizo.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for network state, ISO dates, phone numbers and JSON used across the app.
 */
public final class EvrizoUtils {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String[] ISO_PARSE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};

    private EvrizoUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * A mobile connection of 3G speed or better.
     */
    public static boolean isFastMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Whether any network interface other than loopback is up.
     */
    public static boolean hasInternetAccess() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            return false;
        }
        return false;
    }

    public static void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Network request on the main thread");
        }
    }

    /**
     * Parses an ISO 8601 date or date-time, with or without an offset (local time without one);
     * null for an empty or unreadable text.
     */
    public static Date parseIsoDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String value = text.trim().replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
        for (String pattern : ISO_PARSE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignore) {
            }
        }
        return null;
    }

    /**
     * Parses an ISO date-time; one without an offset is read as UTC.
     */
    public static Date parseUtcDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String value = text.trim();
        if (value.matches(".*(Z|[+-]\\d\\d:?\\d\\d)$")) {
            return parseIsoDate(value);
        }
        for (String pattern : ISO_PARSE_FORMATS) {
            if (pattern.endsWith("XXX")) {
                continue;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value);
            } catch (ParseException ignore) {
            }
        }
        return null;
    }

    /**
     * The calendar, in the given zone, of an ISO date-time; one without an offset is read as UTC.
     */
    public static Calendar parseUtcToZone(String text, String timeZone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        Date date = parseUtcDate(text);
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    public static String formatIso(Date date) {
        return new SimpleDateFormat(ISO_FORMAT, Locale.US).format(date);
    }

    public static String formatTime(Date date, Context context) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    public static String formatDateAndTime(Date date, Context context) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The time for today's dates, the date otherwise.
     */
    public static String formatDateOrTime(Date date, Context context) {
        if (DateUtils.isToday(date.getTime())) {
            return formatTime(date, context);
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * The time for today's dates, the date and time otherwise.
     */
    public static String formatTodayOrDate(Date date, Context context) {
        if (date == null) {
            return "";
        }
        if (DateUtils.isToday(date.getTime())) {
            return formatTime(date, context);
        }
        return formatDateAndTime(date, context);
    }

    /**
     * "5 minutes ago", "yesterday", ... for an ISO date-time; empty when it can't be read.
     */
    public static String formatRelativeTime(String isoTime) {
        Date date = parseIsoDate(isoTime);
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatRelativeDateTime(String isoTime, Context context) {
        Date date = parseIsoDate(isoTime);
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeDateTimeString(context, date.getTime(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    /**
     * Seconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(int seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    /**
     * The ISO date-time the given minutes from now, rounded up to the next five-minute mark.
     */
    public static String nextFiveMinuteSlot(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int rest = calendar.get(Calendar.MINUTE) % 5;
        if (rest != 0) {
            calendar.add(Calendar.MINUTE, 5 - rest);
        }
        return formatIso(calendar.getTime());
    }

    /**
     * Drops the spaces, dashes, dots, slashes and brackets of a dialled number; a leading + stays.
     */
    public static String stripPhoneFormatting(String number) {
        if (number == null) {
            return null;
        }
        return number.replaceAll("[\\s\\-./()\\[\\]]", "");
    }

    public static boolean isPhoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return stripPhoneFormatting(text).matches("\\+?[0-9*#]+");
    }

    /**
     * The label of a ContactsContract phone type code given as text.
     */
    public static String getPhoneTypeTitle(String type) {
        int code;
        try {
            code = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return type;
        }
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(Resources.getSystem(), code, "").toString();
    }

    /** The MD5 digest of the text's UTF-8 bytes, in lower-case hex. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean isValidJsonOrArray(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException notArray) {
                return false;
            }
        }
    }

    /**
     * Whether a colour is dark enough to need light text on it.
     */
    public static boolean isDarkColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    public static boolean isBackgroundDark(Activity activity) {
        TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = array.getColor(0, Color.WHITE);
        array.recycle();
        return isDarkColor(color);
    }

    /**
     * The language tag of the system locale, for the lang parameter of the config requests.
     */
    public static String getSystemLocale() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String buildDeviceInfo() {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static <T extends Comparable<? super T>> boolean areListsEqualIgnoringOrder(List<T> a, List<T> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        List<T> sortedA = new ArrayList<T>(a);
        List<T> sortedB = new ArrayList<T>(b);
        Collections.sort(sortedA);
        Collections.sort(sortedB);
        return sortedA.equals(sortedB);
    }
}
