/*
 * Reads a page element's SVG tag, creator, type and deleted flag from stored properties, and
 * queries the SDK about named resources attached to the element. hasResource sends a HAS_RESOURCE
 * request and reports the answer through a shared field. fetchResourcePath sends GET_RESOURCE_PATH
 * and passes the path or the error to the caller's callback. Both requests carry this element's id
 * as the item id, along with its object id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderPageElement extends EntityBase {

    private UserObject creator;
    /**
     * Written by the hasResource listener and read back as that method's return value.
     */
    private boolean resourceFound;

    public String getSvgTag() {
        return super.getProperty("svg_tag");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public UserObject getCreator() {
        String userId = super.getProperty("creator");
        if (StringUtils.isEmpty(userId)) {
            creator = null;
        } else if (null == creator || !StringUtils.equals(creator.getId(), userId)) {
            creator = new UserObject(mObjectId, userId);
        }
        return creator;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * The type comes from svg_tag_type, read as a long and narrowed to int.
     */
    public int getType() {
        return (int) super.getPropertyLongValue("svg_tag_type");
    }

    public boolean hasResource(final String resourceName) {
        if (StringUtils.isEmpty(resourceName)) {
            return false;
        }
        // Reset before each request, so the result is false if the listener does not run, fails or
        // gets no data before sendRequest returns.
        resourceFound = false;
        String requestId = UUID.randomUUID().toString();
        JsonRequest jsonRequest = new JsonRequest("HAS_RESOURCE");
        jsonRequest.setRequestId(requestId);
        jsonRequest.setItemId(mId);
        jsonRequest.setObjectId(mObjectId);
        jsonRequest.addDataItem("resource_name", resourceName);
        mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        resourceFound = datas.boolValueWithKey("result");
                    }
                }
            }
        });
        return resourceFound;
    }

    /**
     * Copies only the id and object id into a new BinderSignatureElement.
     */
    public BinderSignatureElement toSignatureElement() {
        BinderSignatureElement element = new BinderSignatureElement();
        element.setId(getId());
        element.setObjectId(getObjectId());
        return element;
    }

    public void fetchResourcePath(final String resourceName,
                                  final Interactor.Callback<String> resultCallback) {
        // An empty name returns without sending a request and without calling either callback
        // method.
        if (StringUtils.isEmpty(resourceName)) {
            return;
        }
        String requestId = UUID.randomUUID().toString();
        JsonRequest jsonRequest = new JsonRequest("GET_RESOURCE_PATH");
        jsonRequest.setRequestId(requestId);
        jsonRequest.setItemId(mId);
        jsonRequest.setObjectId(mObjectId);
        jsonRequest.addDataItem("resource_name", resourceName);
        mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success, onCompleted receives properties.resource_path, or null when the data
                // or properties object is missing. On any other code, onError receives the
                // response's error code and description. A null callback is skipped in both cases.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String url = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        JsonResponseData data = datas.dataWithKey("properties");
                        if (data != null) {
                            url = data.stringValueWithKey("resource_path");
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(url);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });

    }
}
