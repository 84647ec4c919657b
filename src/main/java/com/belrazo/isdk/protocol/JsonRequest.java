/*
 * Builds the JSON body of one request in a single JSONObject. The constructor writes "type", and
 * setters write "item_id", "object_id" and "request_id" at the top level. The add methods and flag
 * setters create the "data", "filters" or "options" child on first use and then add to it. Several
 * setters also keep a field copy that the getters return, and toString serializes the content as
 * it stands at that moment. JSON errors are printed and otherwise ignored.
 */
package com.belrazo.isdk.protocol;

import android.os.Build;

import com.belrazo.isdk.util.TextUtils;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
    private String mObjectId;

    private String mItemId;

    private String mRequestId;

    private String mRequestType;

    /**
     * Request body that every setter and add method writes into; the "data", "options" and
     * "filters" children are stored by reference, so entries put into a retrieved child show up
     * here.
     */
    private JSONObject mContent = new JSONObject();

    private boolean mIsSubscribed;

    private boolean mIsSilent;

    private boolean mIsReportProgress;

    /**
     * Null sentinel modelled on org.json.JSONObject#NULL, used by the pre-KitKat wrap fallback.
     */
    public static final Object NULL = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == this || o == null; // API specifies this broken equals implementation
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    public JsonRequest(String requestType) {
        mRequestType = requestType;
        // The type is not checked here, unlike in setType, so a null or empty requestType is
        // accepted.
        try {
            mContent.put("type", mRequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Returns the input if it is a JSON-permissible value, a JSON wrapper or string for it,
     * or null if it cannot be wrapped.
     */
    @SuppressWarnings("unchecked")
    private static Object wrap(Object o) {
        // Null becomes the NULL sentinel, which serializes as null.
        if (o == null) {
            return NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        // Calls o's own equals, so NULL itself, or any object whose equals accepts NULL, is
        // returned unchanged.
        if (o.equals(NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                JSONArray res = new JSONArray();
                final int length = Array.getLength(o);
                for (int i = 0; i < length; ++i) {
                    res.put(wrap(Array.get(o, i)));
                }
                return res;
            }
            if (o instanceof Map) {
                return new JSONObject((Map) o);
            }
            // Boxed primitives and strings are already valid JSON values.
            if (o instanceof Boolean || o instanceof Byte || o instanceof Character
                    || o instanceof Double || o instanceof Float || o instanceof Integer
                    || o instanceof Long || o instanceof Short || o instanceof String) {
                return o;
            }
            // Other java.* types fall back to their string form; a java.util.Date, for example,
            // becomes its toString text.
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        // Any other class, or an exception thrown during conversion, yields null.
        return null;
    }

    /**
     * add data in request.
     *
     * @param key
     *            is key value.
     * @param value
     *            refer add value.
     */
    public void addDataItem(String key, Object value) {
        JSONObject object = null;
        try {
            // The "data" object is created on first use and reused afterwards; a repeated key
            // overwrites its earlier value.
            if (!mContent.has("data")) {
                object = new JSONObject();
                mContent.put("data", object);
            } else {
                object = mContent.getJSONObject("data");
            }
            // JSONObject.wrap is public only from API 19 (KitKat), so older devices use the local
            // copy; on both paths a value that cannot be wrapped yields null, and put with null
            // removes the key rather than storing it.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                object.put(key, wrap(value));
            } else {
                object.put(key, JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * add filter on request.
     *
     * @param filter
     *            refer add filter.
     */
    public void addFilter(String filter) {
        JSONArray array = null;
        try {
            // Filters are appended in call order, and duplicates are kept.
            if (!mContent.has("filters")) {
                array = new JSONArray();
                mContent.put("filters", array);
            } else {
                array = mContent.getJSONArray("filters");
            }
            array.put(filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * add option in request.
     *
     * @param key
     *            continues on key.
     * @param value
     *            continues on value.
     */
    public void addOptionItem(String key, Object value) {
        JSONObject object = null;
        try {
            // Shares the "options" object with setReportProgress, setSilent and setSubscribe, so a
            // key such as "silent" set both here and by setSilent is overwritten by whichever call
            // comes last.
            if (!mContent.has("options")) {
                object = new JSONObject();
                mContent.put("options", object);
            } else {
                object = mContent.getJSONObject("options");
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                object.put(key, wrap(value));
            } else {
                object.put(key, JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get request Id.
     * @return request id.
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Get request type.
     * @return request type.
     */
    public String getType() {
        return mRequestType;
    }

    /**
     * Check report process.
     * @return bool
     */
    public boolean isReportProgress() {
        return mIsReportProgress;
    }

    /**
     * Check subscrible type.
     * @return bool.
     */
    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    /**
     * Set item Id.
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
        try {
            // Passing null clears the field and removes "item_id" from the body.
            mContent.put("item_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set object Id.
     * @param objectId
     */
    public void setObjectId(String objectId) {
        mObjectId = objectId;
        try {
            mContent.put("object_id", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set qeury report process.
     * @param isReportProgress
     */
    public void setReportProgress(boolean isReportProgress) {
        // The field and the "report_progress" option are set together, so isReportProgress matches
        // what is sent unless addOptionItem overwrites that key later.
        mIsReportProgress = isReportProgress;
        try {
            JSONObject object = null;
            if (!mContent.has("options")) {
                object = new JSONObject();
                mContent.put("options", object);
            } else {
                object = mContent.getJSONObject("options");
            }
            object.put("report_progress", isReportProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set request Id.
     * @param requestId
     */
    public void setRequestId(String requestId) {
        mRequestId = requestId;
        try {
            mContent.put("request_id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set quere response type, silent or no-silent.
     */
    public void setSilent(boolean isSilent) {
        mIsSilent = isSilent;
        try {
            JSONObject object = null;
            if (!mContent.has("options")) {
                object = new JSONObject();
                mContent.put("options", object);
            } else {
                object = mContent.getJSONObject("options");
            }
            object.put("silent", isSilent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribe request or not.
     */
    public void setSubscribe(boolean isSubscribe) {
        // isSubscribed returns this value, which is also sent as the "is_subscribe" option.
        mIsSubscribed = isSubscribe;
        try {
            JSONObject object = null;
            if (!mContent.has("options")) {
                object = new JSONObject();
                mContent.put("options", object);
            } else {
                object = mContent.getJSONObject("options");
            }
            object.put("is_subscribe", isSubscribe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set request type.
     */
    public void setType(String type) {
        // Null or empty is rejected before anything changes, leaving the previous type in both the
        // field and the body.
        if (TextUtils.isEmpty(type)) {
            throw new InvalidParameterException("type must not be null");
        }
        mRequestType = type;
        try {
            mContent.put("type", mRequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Serializes the current body, so each call reflects every change made since the previous
        // one.
        return mContent.toString();
    }
}
