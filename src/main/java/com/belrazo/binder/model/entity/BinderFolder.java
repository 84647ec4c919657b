/*
 * Folder entity that lists its child folders and files by sending RETRIEVE_LIST requests through
 * the SDK. It keeps the results in lists held on the instance. Every call returns the same list
 * object, and the list only grows. Each response appends only ids not already present, found by a
 * linear scan in findSubFolder or findSubFile. A folder whose id equals SIGN_FOLDER_ID is reported
 * as the sign folder by isSignFolder.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderFolder extends EntityBase {

    /**
     * This constant is compared against the folder's own id in isSignFolder.
     */
    public static final String SIGN_FOLDER_ID = "sign_folder";
    /**
     * Created lazily on the first call and kept across calls, so all callers share the same list
     * instance; this class only appends to it.
     */
    private List<BinderFolder> subFolders;
    private List<BinderFile> subFiles;

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public BinderFolder getParent() {
        BinderFolder parent = null;
        String id = super.getProperty("parent");
        // Unlike BinderFile.getParent there is no cache here: a new folder object is built on
        // every call, or null is returned when the parent id is empty.
        if (!StringUtils.isEmpty(id)) {
            parent = new BinderFolder();
            parent.setId(id);
            parent.setObjectId(mObjectId);
        }
        return parent;
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    /**
     * The request carries the object id and this folder's item id. Results are appended through the
     * callback after the list is returned, and ids already present are not added again.
     */
    public List<BinderFile> getSubFiles() {
        if (subFiles == null) {
            subFiles = new ArrayList<BinderFile>();
        }
        // Each call sends a new request with a fresh random request id, even when the list already
        // holds earlier results.
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "files");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("files");
                    for (JsonResponseData data : datas) {
                        // findSubFile scans the whole list for every returned id, so the cost of a
                        // response grows with both its size and the list's size.
                        String fileId = data.stringValueWithKey("id");
                        if (findSubFile(fileId) == null) { // avoid duplicated items
                            BinderFile child = new BinderFile();
                            child.setObjectId(mObjectId);
                            child.setId(fileId);
                            subFiles.add(child);
                        }
                    }
                }
            }
        });
        return subFiles;
    }

    public List<BinderFolder> getSubFolders() {
        if (subFolders == null) {
            subFolders = new ArrayList<BinderFolder>();
        }
        // Like getSubFiles, this repeats the request on every call while keeping the existing
        // entries.
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "folders");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("folders");
                    for (JsonResponseData data : datas) {
                        // The dedup check compares ids only, so a folder already listed is kept as
                        // the same object rather than replaced.
                        String folderId = data.stringValueWithKey("id");
                        if (findSubFolder(folderId) == null) { // avoid duplicated items
                            BinderFolder child = new BinderFolder();
                            child.setObjectId(mObjectId);
                            child.setId(folderId);
                            subFolders.add(child);
                        }
                    }
                }
            }
        });
        return subFolders;
    }

    public int getType() {
        return super.getPropertyIntValue("folder_type");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isSignFolder() {
        // Compares the constant with mId, so a null id gives false.
        return SIGN_FOLDER_ID.equals(mId);
    }

    private BinderFolder findSubFolder(String folderId) {
        // A null or empty list returns null immediately. Null children are skipped, and the first
        // child whose id matches is returned.
        if (subFolders != null && !subFolders.isEmpty()) {
            for (BinderFolder child : subFolders) {
                if (child != null && StringUtils.equals(child.getId(), folderId)) {
                    return child;
                }
            }
        }
        return null;
    }

    private BinderFile findSubFile(String fileId) {
        // Follows the same scan rules as findSubFolder, applied to the file list.
        if (subFiles != null && !subFiles.isEmpty()) {
            for (BinderFile file : subFiles) {
                if (file != null && StringUtils.equals(file.getId(), fileId)) {
                    return file;
                }
            }
        }
        return null;
    }
}
