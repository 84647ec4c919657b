/*
 * Base for entities addressed by an object id plus an item id, whose fields live in an MxBinderSdk
 * and are fetched by property name. Subclasses call the typed getters, which query the SDK on
 * every call. After setCacheEnabled(true), they instead keep the first result per name in
 * propertyCache until the next setCacheEnabled call. getPropertyValueAsync sends a
 * RETRIEVE_PROPERTY request for values that arrive later through a listener. Equality and hashing
 * use only the two ids.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class EntityBase {
    /**
     * Callbacks handed to the subclasses' download methods; they report progress, completion with
     * a local path, or an error for the given id.
     */
    public interface OnDownloadListener {
        void onComplete(String id, String path);

        void onError(String id, int errCode, String errMsg);

        void onProgressUpdate(String id, long downloaded, long total);
    }

    // Property values are kept here while caching is enabled
    private boolean cacheEnabled = false;
    /**
     * Keyed by property name only and holding values of mixed boxed types. Null results are stored
     * too, since lookups test containsKey rather than the value.
     */
    private Map<String, Object> propertyCache = new HashMap<String, Object>();
    protected String mId;
    protected String mObjectId;

    protected MxBinderSdk mBinderSdk;

    public EntityBase(MxBinderSdk binderSdk, String objectId, String id) {
        mBinderSdk = binderSdk;
        mObjectId = objectId;
        mId = id;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        EntityBase that = (EntityBase) object;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(mId, that.mId);
        equalsBuilder.append(mObjectId, that.mObjectId);
        return equalsBuilder.isEquals();
    }

    /**
     * The no-argument and single-id constructors start with empty ids and take the SDK from
     * SdkFactory, so property reads use empty ids until setId and setObjectId run.
     */
    public EntityBase() {
        this("", "");
     }

    public EntityBase(String objectId) {
        this(objectId, "");
    }

    public EntityBase(String objectId, String id) {
        this(SdkFactory.getBinderSdk(), objectId, id);
    }

    public String getId() {
        return mId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    /**
     * Returns null when there is no SDK. While caching is on, a name must always be read through
     * the same typed getter, because each getter casts the cached object to its own type and a
     * mismatch throws ClassCastException.
     */
    protected String getProperty(String name) {
        if (mBinderSdk == null) return null;

        if (cacheEnabled) {
            if (propertyCache.containsKey(name)) {
                return (String) propertyCache.get(name);
            } else {
                String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, name);
                propertyCache.put(name, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyStringValue(mObjectId, mId, name);
        }
    }

    protected boolean getPropertyBoolValue(String name) {
        if (mBinderSdk == null) return false;

        if (cacheEnabled) {
            if (propertyCache.containsKey(name)) {
                return (Boolean) propertyCache.get(name);
            } else {
                boolean value = mBinderSdk.getPropertyBoolValue(mObjectId, mId, name);
                propertyCache.put(name, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyBoolValue(mObjectId, mId, name);
        }
    }

    /**
     * Only a non-empty string is parsed and cached, so an empty or missing value returns
     * defaultValue and is queried again on the next call. For example, "2.5" yields 2.5f, while
     * non-numeric text makes Float.valueOf throw NumberFormatException.
     */
    protected float getPropertyFloatValue(String name, float defaultValue) {
        if (mBinderSdk == null) return defaultValue;

        if (cacheEnabled) {
            if (propertyCache.containsKey(name)) {
                return (Float) propertyCache.get(name);
            } else {
                String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, name);
                float fval = defaultValue;
                if (!StringUtils.isEmpty(value)) {
                    fval = Float.valueOf(value);
                    propertyCache.put(name, (Float) fval);
                }

                return fval;
            }
        } else {
            String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, name);

            float fval = defaultValue;
            if (!StringUtils.isEmpty(value)) {
                fval = Float.valueOf(value);
            }

            return fval;
        }
    }

    /**
     * Without an SDK this method and getPropertyLongValue return 0, so the caller cannot tell a
     * missing SDK from a stored zero.
     */
    protected int getPropertyIntValue(String name) {
        if (mBinderSdk == null) return 0;

        if (cacheEnabled) {
            if (propertyCache.containsKey(name)) {
                return (Integer) propertyCache.get(name);
            } else {
                int value = mBinderSdk.getPropertyIntValue(mObjectId, mId, name);
                propertyCache.put(name, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyIntValue(mObjectId, mId, name);
        }
    }

    protected long getPropertyLongValue(String name) {
        if (mBinderSdk == null) return 0;

        if (cacheEnabled) {
            if (propertyCache.containsKey(name)) {
                return (Long) propertyCache.get(name);
            } else {
                long value = mBinderSdk.getPropertyLongValue(mObjectId, mId, name);
                propertyCache.put(name, value);
                return value;
            }
        } else {
            return mBinderSdk.getPropertyLongValue(mObjectId, mId, name);
        }
    }

    /**
     * While caching is on, the list object itself is stored and handed back on later reads, so a
     * caller that modifies it changes the cached value.
     */
    protected ArrayList<String> getPropertyStringArrayValue(String name) {
        if (mBinderSdk == null) return null;

        if (cacheEnabled) {
            ArrayList<String> value;
            if (propertyCache.containsKey(name)) {
                value = (ArrayList<String>)propertyCache.get(name);
            }

            else {
                value = mBinderSdk.getPropertyStringArrayValue(mObjectId, mId, name);
                propertyCache.put(name,value);
            }
            return value;
        }

        return mBinderSdk.getPropertyStringArrayValue(mObjectId, mId, name);
    }

    /**
     * Does nothing when there is no SDK. The request asks for exactly one property under this
     * object and item id. Progress reporting is switched on only when a listener is given.
     */
    protected void getPropertyValueAsync(String property, String requestId,
                                         MxBinderSdk.OnResponseListener callback) {
        if (mBinderSdk == null) return;

        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(requestId);
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("properties", Arrays.asList(property));
        if (callback != null) {
            req.setReportProgress(true);
        }

        mBinderSdk.sendRequest(req, callback);
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd seeds. The fields appended match those compared in equals,
        // so equal entities always hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);
        hashCodeBuilder.append(mId);
        hashCodeBuilder.append(mObjectId);
        return hashCodeBuilder.toHashCode();
    }

    protected boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Clears the cache on both enabling and disabling, so re-enabling never serves values read
     * during an earlier cached period.
     */
    public void setCacheEnabled(boolean cache) {
        this.cacheEnabled = cache;
        propertyCache.clear();
    }

    /**
     * Changing either id leaves propertyCache as it is, still holding values read under the
     * previous ids.
     */
    public void setId(String mId) {
        this.mId = mId;
    }

    public void setObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mObjectId='").append(mObjectId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
