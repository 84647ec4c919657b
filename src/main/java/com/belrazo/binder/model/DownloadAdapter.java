/*
 * Turns SDK responses for a download into calls on an EntityBase.OnDownloadListener. A success
 * reports the string stored under the given key inside the response's properties object, a pending
 * response reports byte progress, and any other code reports the error. A null listener silently
 * drops every callback.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

public class DownloadAdapter implements MxBinderSdk.OnResponseListener {

    private final String propertyKey;
    private final EntityBase.OnDownloadListener listener;

    public DownloadAdapter(final String propertyKey, final EntityBase.OnDownloadListener listener) {
        this.propertyKey = propertyKey;
        this.listener = listener;
    }

    @Override
    public void onResponse(JsonResponse response, String id) {
        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            // Stays null when the response has no data, no properties object or no value under
            // propertyKey, so onComplete can receive a null.
            String accessToken = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                JsonResponseData property = datas.dataWithKey("properties");
                if (property != null) {
                    accessToken = property.stringValueWithKey(propertyKey);
                }
            }
            if (listener != null) {
                listener.onComplete(id, accessToken);
            }
        } else if (codeType == JsonResponse.ResponseCodeType.PENDING) {
            // Both counts stay 0 when the response carries no data, so the listener then sees 0 of
            // 0 bytes.
            long total = 0L;
            long transfered = 0L;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                total = datas.longValueWithKey("total_bytes");
                transfered = datas.longValueWithKey("bytes");
            }
            if (listener != null) {
                listener.onProgressUpdate(id, transfered, total);
            }
        } else {
            // Reached for any code other than SUCCESS or PENDING.
            if (listener != null) {
                listener.onError(id, response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
