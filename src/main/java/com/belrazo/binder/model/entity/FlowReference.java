/*
 * Models a reference that exposes two deletion flags and the files or pages it points to. getFiles
 * sends a RETRIEVE_LIST request for reference_files and rebuilds one list owned by this object
 * from the response. Every caller therefore shares the same list instance.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FlowReference extends EntityBase {
    private List<EntityBase> files;

    /**
     * The shared list is refilled with every reference once the response arrives; the returned
     * list may still be empty when this returns.
     */
    public List<EntityBase> getFiles() {
        // Created once on first use and kept, so each call returns the same list object.
        if (files == null) {
            files = new ArrayList<EntityBase>();
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("property", "reference_files");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = jsonResponse.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> fileList = datas.datasWithKey("reference_files");
                        if (fileList != null) {
                            // Clearing happens only when a successful response with a
                            // reference_files list arrives; a failure or a missing list keeps the
                            // previous contents.
                            files.clear();

                            for (JsonResponseData data : fileList) {
                                String ref_id = data.stringValueWithKey("id");
                                String type = data.stringValueWithKey("type");

                                // FILE becomes a BinderFile and PAGE becomes a BinderPage, each
                                // holding the reference id and this object's id. Any other type is
                                // skipped, so a response with items of types FILE, PAGE and
                                // something else yields two entries.
                                if ("FILE".equals(type)) {
                                    BinderFile file = new BinderFile();
                                    file.setId(ref_id);
                                    file.setObjectId(mObjectId);

                                    files.add(file);
                                } else if ("PAGE".equals(type)) {
                                    BinderPage file = new BinderPage();
                                    file.setId(ref_id);
                                    file.setObjectId(mObjectId);

                                    files.add(file);
                                }
                            }
                        }
                    }
                }
            }
        });

        return files;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getPropertyBoolValue("is_original_file_deleted");
    }
}
