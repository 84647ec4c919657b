/*
 * Represents an item whose name, type, length and modification time are read from its properties,
 * plus two request-driven operations. getEntries fetches child ids with a RETRIEVE_LIST request
 * and fills a shared list as the response arrives. downloadThumbnailPath fetches thumbnail_path
 * asynchronously and allows one such request at a time.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Entry extends EntityBase {
    /**
     * Non-empty while a thumbnail request is in flight; the same value is the request id sent to
     * the SDK.
     */
    private String thumbnailRequestId;
    private List<Entry> entries = new ArrayList<Entry>();

    /**
     * Calls made while thumbnailRequestId is set are dropped, callback included. The id is cleared
     * only once a response reports the request done, after DownloadAdapter has handled that
     * response.
     */
    public void downloadThumbnailPath(EntityBase.OnDownloadListener callback) {
        if (StringUtils.isEmpty(thumbnailRequestId)) {
            thumbnailRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("thumbnail_path", thumbnailRequestId, new DownloadAdapter("thumbnail_path", callback) {
                @Override
                public void onResponse(JsonResponse jsonResponse, String requestId) {
                    super.onResponse(jsonResponse, requestId);

                    if (jsonResponse.isRequestDone()) {
                        thumbnailRequestId = null;
                    }
                }
            });
        }
    }

    /**
     * The list is emptied before the request is sent and is returned right away, so unless the SDK
     * answers synchronously the caller first gets an empty list that fills later. Each child
     * becomes a new Entry carrying only its id and this entry's object id.
     */
    public List<Entry> getEntries() {
        entries.clear();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "entries");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = jsonResponse.getDatas();
                    if (datas != null) {

                        List<JsonResponseData> entryList = datas.datasWithKey("entries");
                        if (entryList != null) {

                            for (JsonResponseData data : entryList) {
                                String entryId = data.stringValueWithKey("id");

                                Entry file = new Entry();
                                file.setId(entryId);
                                file.setObjectId(mObjectId);
                                entries.add(file);
                            }
                        }
                    }
                }
            }
        });

        return entries;
    }

    public long getLength() {
        return super.getPropertyLongValue("length");
    }

    public long getModifiedTime() {
        return super.getPropertyLongValue("modified");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getSubItemCount() {
        return super.getPropertyLongValue("length");
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public boolean hasThumbnail() {
        return true;
    }
}
