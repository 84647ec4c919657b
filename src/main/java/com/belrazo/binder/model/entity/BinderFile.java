/*
 * File entity inside a binder that derives its name, extension, pages and parent folder from
 * stored properties. Creator, first page, original resource and parent ids are each wrapped in a
 * cached entity. That entity is rebuilt when the id changes and cleared when the id is empty.
 * Upload and conversion state are tracked locally through setConvertStatus and
 * setFileUploadProgress, and getTotalProgress turns them into a percentage. This is separate from
 * the server conversion status read from properties. Page lists are fetched with a RETRIEVE_LIST
 * request through the SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class BinderFile extends EntityBase {

    private UserObject creatorCache;
    private BinderPage firstPageCache;
    private BinderResource originalResourceCache;
    private BinderFolder parentCache;

    /**
     * Local status set by callers. getTotalProgress recognises only 10 and 30, so the default 0
     * yields zero progress.
     */
    private int convertStatus = 0;
    /**
     * Fraction read by getTotalProgress when convertStatus is 10, which scales it by 100.
     */
    private float fileUploadProgress;

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public int getConvertStatus() {
        return convertStatus;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public UserObject getCreator() {
        UserObject creator = null;
        String id = super.getProperty("creator");
        if (!StringUtils.isEmpty(id)) {
            // The cache is replaced only when it is absent or holds a different id, so repeated
            // calls return the same UserObject. An empty creator id clears the cache and the
            // method returns null.
            if (creatorCache == null || !StringUtils.equals(creatorCache.getId(), id)) {
                creator = new UserObject(mObjectId, id);
                creatorCache = creator;
            }
        } else {
            creatorCache = null;
        }
        return creatorCache;
    }

    public String getExtension() {
        String ext = null;
        BinderResource resource = getOriginalResource();
        if (resource != null) {
            // For example, a resource named "report.pdf" gives "pdf". With no resource, or no
            // extension on its name, the result comes from getName, which may itself come from the
            // first page.
            ext = FilenameUtils.getExtension(resource.getName());
        }
        // fall back to the file name when the resource has no extension
        return StringUtils.isEmpty(ext) ? FilenameUtils.getExtension(getName()) : ext;
    }

    public BinderPage getFirstPage() {
        BinderPage firstPage = null;
        String id = super.getProperty("first_page");
        if (!StringUtils.isEmpty(id)) {
            if (firstPageCache == null || !StringUtils.equals(id, firstPageCache.getId())) {
                firstPage = new BinderPage();
                firstPage.setId(id);
                firstPage.setObjectId(mObjectId);
                firstPageCache = firstPage;
            }
        } else {
            firstPageCache = null;
        }
        return firstPageCache;
    }

    public String getName() {
        String name = super.getProperty("name");
        // An empty name property falls back to the first page's name, and stays empty or null when
        // there is no first page.
        if (StringUtils.isEmpty(name)) {
            BinderPage firstPage = getFirstPage();
            if (firstPage != null) {
                name = firstPage.getName();
            }
        }
        return name;
    }

    public BinderResource getOriginalResource() {
        BinderResource originalResource = null;
        String id = super.getProperty("original_resource");
        if (!StringUtils.isEmpty(id)) {
            // Uses the same cache rule as getCreator; getExtension relies on this method for the
            // resource name.
            if (originalResourceCache == null || !StringUtils.equals(originalResourceCache.getId(), id)) {
                originalResource = new BinderResource();
                originalResource.setId(id);
                originalResource.setObjectId(mObjectId);
                originalResourceCache = originalResource;
            }
        } else {
            originalResourceCache = null;
        }
        return originalResourceCache;
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("page_count");
    }

    public List<BinderPage> getPages() {
        List<BinderPage> pages = new ArrayList<BinderPage>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "pages");

        // The returned list holds only the pages the listener has added by the time sendRequest
        // returns. A non-success response or a null entry adds nothing, and each page shares this
        // file's object id.
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("pages");
                    for (JsonResponseData data : datas) {
                        if (data == null) {
                            continue;
                        }
                        String id = data.stringValueWithKey("id");
                        BinderPage page = new BinderPage();
                        page.setId(id);
                        page.setObjectId(mObjectId);
                        pages.add(page);
                    }
                }
            }
        });
        return pages;
    }

    public BinderFolder getParent() {
        BinderFolder parent = null;
        String id = super.getProperty("parent");
        if (!StringUtils.isEmpty(id)) {
            if (parentCache == null || !StringUtils.equals(parentCache.getId(), id)) {
                parent = new BinderFolder();
                parent.setId(id);
                parent.setObjectId(mObjectId);
                parentCache = parent;
            }
        } else {
            parentCache = null;
        }
        return parentCache;
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public int getServerConvertStatus() {
        return super.getPropertyIntValue("file_covert_status");
    }

    public int getTotalConvertedPages() {
        return super.getPropertyIntValue("converted_page_count");
    }

    public int getTotalPages() {
        return super.getPropertyIntValue("total_page_count");
    }

    /**
     * 0 to 100 (in %).
     */
    public float getTotalProgress() {
        float totalProgress = 0;
        // Worked example: with convertStatus 10 and fileUploadProgress 0.42 the result is 42.
        // Status 30 gives 100 regardless of progress, and any other status gives 0.
        switch (convertStatus) {
            case 10:
                totalProgress = fileUploadProgress * 100;
                break;
            case 30:
                totalProgress = 100;
                break;
            default:
                break;
        }
        return totalProgress;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isInFolder(BinderFolder folder) {
        BinderFolder parent = getParent();
        // The identity check also covers two nulls, so a file with no parent counts as being in a
        // null folder; a non-null parent is compared with equals.
        return parent == folder || (parent != null && parent.equals(folder));
    }

    public boolean isResourceConverting() {
        int status = getServerConvertStatus();
        // Server statuses 10 and 20 both count as converting; the local convertStatus field is not
        // consulted.
        return (status == 20 || status == 10);
    }

    public boolean isResourceInvalidPassword() {
        // Reads the server status, as isResourceConverting does, and matches only 80.
        return getServerConvertStatus() == 80;
    }

    public boolean isServerFile() {
        return super.getPropertyBoolValue("is_server_file");
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public void setFileUploadProgress(float fileUploadProgress) {
        this.fileUploadProgress = fileUploadProgress;
    }

    /**
     * Converts the current BinderFile file to SignatureFile.
     */
    public SignatureFile toSignatureFile() {
        // Only the id and object id are carried over; cached entities and local progress stay on
        // this object.
        SignatureFile signatureFile = new SignatureFile();
        signatureFile.setId(getId());
        signatureFile.setObjectId(getObjectId());
        return signatureFile;
    }
}
