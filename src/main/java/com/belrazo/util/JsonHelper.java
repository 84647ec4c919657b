package com.belrazo.util;

import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides some utilities to help us to handle JSON.
 *
 */
public class JsonHelper {

    private JsonHelper() {

    }

    /**
     * Stringifies a <code>Map</code> instance to <code>JSONObject</code>. <code>null</code> values
     * in the <code>Map</code> will not be ignored in the <code>JSONObject</code>. All of the
     * <code>Map</code> instance (including nested instance) will be stringified to
     * <code>JSONObject</code> instance.
     *
     * @param map the map instance.
     * @return the <code>JSONObject</code> after stringifying the <code>map</code>.
     */
    private static JSONObject stringify(Map<String, Object> map) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            throw new UnsupportedOperationException("Please use API for Android 4.4+");

        // Results go into a new map, so the caller's map is never changed when nested values are
        // converted.
        Map<String, Object> ptrsMap = new HashMap<String, Object>();
        Set<String> keys = map.keySet();
        Object value;
        for (String key : keys) {
            value = map.get(key);
            // Nested maps are converted recursively. Lists are then converted by the next check,
            // so nested structures become JSONObject and JSONArray values all the way down.
            if (value instanceof Map<?, ?>) {
                value = stringify((Map<String, Object>) value);
            }

            if (value instanceof List<?>) {
                value = stringify((List<?>) value);
            }

            ptrsMap.put(key, value);
        }
        return new JSONObject(ptrsMap);
    }

    /**
     * Stringifies a <code>List</code> instance to <code>JSONArray</code>. If the first item is a
     * <code>Map</code>, every item is stringified to a <code>JSONObject</code>; otherwise the
     * items are put into the <code>JSONArray</code> as they are.
     *
     * @param list the list to be stringified to <code>JSONArray</code>.
     * @return the <code>JSONArray</code> after stringifying the <code>list</code>.
     */
    public static JSONArray stringify(List list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            throw new UnsupportedOperationException("Please use API for Android 4.4+");

        JSONArray jsonArray = new JSONArray();
        // Only the first item decides the conversion. With a Map first, every item is treated as a
        // Map. With anything else first, items are put into the array unchanged. An empty list
        // gives an empty JSONArray.
        if (!list.isEmpty() && list.get(0) instanceof Map) {
            for (Map<String, Object> map : (List<Map<String, Object>>) list) {
                jsonArray.put(stringify(map));
            }
        } else {
            for (Object object : list) {
                jsonArray.put(object);
            }
        }

        return jsonArray;
    }
}
