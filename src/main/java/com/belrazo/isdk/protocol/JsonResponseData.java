package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponseData {
    private JSONObject mContent;

    /**
     * Contructs JsonResponseData object with key string and JsonObject.
     *
     * @param json it is a callback JSONObject index with key.
     */

    public JsonResponseData(JSONObject json) {
        // The JSONObject is shared, not copied, so later changes to it show through.
        mContent = json;
    }

    /**
     * Gets the boolean value associated with {@code key}.
     *
     * @param key
     *            is the key to search.
     * @return The return bool value.
     */
    public boolean boolValueWithKey(String key) {
        boolean result = false;
        if (key != null && mContent != null) {
            // Strings "true" and "false" are coerced; anything else gives false.
            result = mContent.optBoolean(key, false);
        }
        return result;
    }

    /**
     * Gets number of objects in key associated array value.
     *
     * @param key
     *            is the key to search.
     * @return Return data size in current data object.
     */
    public int dataSizeWithKey(String key) {
        int size = 0;
        JSONArray jsonArray = null;

        if (key != null && mContent != null) {
            jsonArray = mContent.optJSONArray(key);
            if (jsonArray != null) {
                size = jsonArray.length();
            }
        }

        return size;
    }

    /**
     * Gets the JsonResponseData value associated with {@code key}.
     *
     * @param key
     *            The key to search
     * @return The associated JsonResponseData object or null if no value
     *         exists.
     */
    public JsonResponseData dataWithKey(String key) {
        JsonResponseData data = null;

        if (key != null && mContent != null) {
            JSONObject jsonObj = mContent.optJSONObject(key);
            if (jsonObj != null) {
                data = new JsonResponseData(jsonObj);
            }
        }

        return data;
    }

    /**
     * Gets the objects in array value associated with {@code key}.
     *
     * @param key
     *            is the key to search.
     * @return The return List object, empty if no value exists.
     */
    public List<JsonResponseData> datasWithKey(String key) {

        List<JsonResponseData> responses = new ArrayList<JsonResponseData>();

        if (key != null && mContent != null) {
            JSONArray jsonArray = mContent.optJSONArray(key);

            if (jsonArray != null) {

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // Elements that are not objects are skipped, so the list can be shorter than
                    // dataSizeWithKey reports.
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        JsonResponseData data = new JsonResponseData(obj);
                        responses.add(data);
                    }
                }

            }
        }

        return responses;
    }

    /**
     * Gets the double value associated with {@code key}.
     *
     * @param key
     *            is the key to search.
     * @return The return double value
     */
    public double doubleValueWithKey(String key) {
        double result = 0;
        if (key != null && mContent != null) {
            result = mContent.optDouble(key, 0);
        }
        return result;
    }

    /**
     * Gets the array of key in current data object.
     *
     * @return The keys array in current data object.
     */
    @SuppressWarnings("unchecked")
    public List<String> getKeys() {
        // Null only when built with a null object; otherwise an empty list when there are no keys.
        if (null == mContent)
            return null;

        Iterator<String> i = mContent.keys();
        List<String> _keys = new ArrayList<String>();
        while (i.hasNext()) {
            _keys.add(i.next());
        }
        return _keys;
    }

    /**
     * Check the current key is available or not.
     *
     * @param key
     *            is the key to search.
     * @return The return true or false.
     */
    public boolean hasKey(String key) {
        boolean result = false;
        if (key != null && mContent != null) {
            result = mContent.has(key);
        }
        return result;
    }

    /**
     * Gets the int value associated with {@code key}.
     *
     * @param key
     *            is the key to search.
     * @return The return int value.
     */
    public int intValueWithKey(String key) {
        int result = 0;
        if (key != null && mContent != null) {
            // Numbers are truncated and numeric strings are parsed; missing or non-numeric values
            // give 0.
            result = mContent.optInt(key, 0);
        }
        return result;
    }

    /**
     * Gets the long value associated with {@code key}.
     *
     * @param key
     *            is the key to search.
     * @return The return long value.
     */
    public long longValueWithKey(String key) {
        long result = 0;
        if (key != null && mContent != null) {
            result = mContent.optLong(key, 0);
        }
        return result;
    }

    /**
     * Gets the string array included in json.
     *
     * @param key
     * @return The string array value.
     */
    public List<String> stringArrayValueWithKey(String key) {
        List<String> strings = new ArrayList<String>();

        if (key != null && mContent != null) {
            JSONArray jsonArray = mContent.optJSONArray(key);

            if (jsonArray != null) {
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // Missing or null elements become "" here, unlike JsonResponse, which gives
                    // null.
                    strings.add(jsonArray.optString(i));
                }
            }

        }

        return strings;
    }

    /**
     * Gets the string value associated with {@code key}.
     *
     * @param key
     *            is the key to search.
     * @return The return string value.
     */
    public String stringValueWithKey(String key) {
        String result = null;
        if (key != null && mContent != null) {
            // A missing key gives null; a JSON null value gives the string "null".
            result = mContent.optString(key, null);
        }
        return result;
    }
}
