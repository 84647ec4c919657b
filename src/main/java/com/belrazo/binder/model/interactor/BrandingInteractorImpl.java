/*
 * Reads branding settings for the user's organization from the binder SDK. Org tags are a JSON
 * object parsed from the user's org_tags property and cached until cleanup; typed lookups fall
 * back to the caller's default. Cover, watermark and flag values are read synchronously by org id
 * and fall back to null or false without one, while the default cover path is fetched
 * asynchronously through a download adapter.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandingInteractorImpl implements BrandingInteractor {

    private final static String TAG = BrandingInteractorImpl.class.getSimpleName();
    private final MxBinderSdk binderSdk;
    /**
     * Lazy cache of the parsed tags; null means not loaded yet or the stored string was empty.
     */
    private JSONObject orgTags;

    @SuppressWarnings("WeakerAccess")
    public BrandingInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Parses on first use and returns the cached object after that. Empty JSON leaves the cache
     * null, so the next call reads the property again and getTagValue uses its default; malformed
     * JSON caches an empty object and is not parsed again. Without an SDK a new empty object is
     * returned on every call.
     */
    private JSONObject getOrgTags() {
        if (this.binderSdk == null) {
            return new JSONObject();
        }
        if (this.orgTags == null) {
            String json = binderSdk.getPropertyStringValue(binderSdk.getUserId(), "", "org_tags");
            Log.d(TAG, "getOrgTags(), json={}", json);
            try {
                if (!TextUtils.isEmpty(json)) {
                    this.orgTags = new JSONObject(json);
                }
            } catch (JSONException e) {
                this.orgTags = new JSONObject();
            }
        }
        return this.orgTags;
    }

    @Override
    public void cleanup() {
        // Clearing the cache makes the next tag lookup read org_tags again.
        orgTags = null;
    }

    @Override
    public String getBrandingBinderCoverPath() {
        String path = null;
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        if (null != interactor) {
            String orgId = interactor.getOrgId();
            if (!StringUtils.isEmpty(orgId)) {
                path = binderSdk.getPropertyStringValue(orgId, "", "branding_binder_cover_path");
            }
        }
        return path;
    }

    @Override
    public String getBrandingClipWaterMarkPath() {
        String path = null;
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        if (null != interactor) {
            String orgId = interactor.getOrgId();
            if (!StringUtils.isEmpty(orgId)) {
                path = binderSdk.getPropertyStringValue(orgId, "", "branding_record_water_mark_path");
            }
        }
        return path;
    }

    /**
     * Without an org id the callback completes at once with the fresh request id and an empty
     * path; otherwise the result arrives later through DownloadAdapter.
     */
    @Override
    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener callback) {
        String requestId = UUID.randomUUID().toString();
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        if (null != interactor) {
            String objectId = interactor.getOrgId();
            if (!StringUtils.isEmpty(objectId)) {
                MxBinderSdk.OnResponseListener listener = new DownloadAdapter("branding_binder_cover_path", callback) {
                    @Override
                    public void onResponse(JsonResponse response, final String request) {
                        super.onResponse(response, request);
                        response.isRequestDone();
                    }
                };

                getPropertyValueAsync("branding_binder_cover_path", requestId, objectId, listener);
                return;
            }
        }
        callback.onComplete(requestId, "");
    }

    /**
     * Sends a RETRIEVE_PROPERTY request for one property name wrapped in a single-element list,
     * asking for progress reports only when a listener is given. With no SDK nothing is sent and
     * the listener is never called.
     */
    protected void getPropertyValueAsync(String prop, String requestId, String objectId, MxBinderSdk.OnResponseListener listener) {
        if (binderSdk == null) {
            return;
        }

        JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.addDataItem("properties", Arrays.asList(prop));
        if (listener != null) {
            request.setReportProgress(true);
        }
        binderSdk.sendRequest(request, listener);
    }

    /**
     * optInt returns the default when the key is absent or its value can't be read as a number; a
     * numeric string such as "3" yields 3.
     */
    @Override
    public int getTagValue(String key, int defaultValue) {
        JSONObject json = getOrgTags();
        return json != null ? json.optInt(key, defaultValue) : defaultValue;
    }

    @Override
    public boolean hasBranding() {
        boolean hasBranding = false;
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        if (null != interactor) {
            String orgId = interactor.getOrgId();
            if (!StringUtils.isEmpty(orgId)) {
                // Both flag getters read synchronously and stay false when there is no org id.
                hasBranding = binderSdk.getPropertyBoolValue(orgId, "", "org_has_branding");
            }
        }
        return hasBranding;
    }

    @Override
    public boolean isHideBelrazoLogo() {
        boolean hide = false;
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        if (null != interactor) {
            String orgId = interactor.getOrgId();
            if (!StringUtils.isEmpty(orgId)) {
                hide = binderSdk.getPropertyBoolValue(orgId, "", "org_is_hide_belrazo_logo");
            }
        }
        return hide;
    }

    /**
     * optString returns the default when the key is absent or holds JSON null; any other value
     * comes back converted to text.
     */
    @Override
    public String getTagValue(String key, String defaultValue) {
        JSONObject json = getOrgTags();
        return json != null ? json.optString(key, defaultValue) : defaultValue;
    }
}
