/*
 * Reads a page's stored properties, such as type, size, sequences, paths, counts and flags, and
 * builds wrapper objects for its creator, original resource, file and signature file from stored
 * ids. Comments are fetched with a RETRIEVE_LIST request scoped to this page's item id. Page tags
 * are parsed from a JSON string property into a map. Four download methods start asynchronous
 * property fetches, each using its own private field as an in-progress marker, so a second call of
 * the same kind is ignored until the first response reports done.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderPage extends EntityBase {

    private UserObject creator;
    /**
     * The four path fields hold a random id while a download of that kind is pending and are empty
     * otherwise; they do not hold the values returned by the similarly named path getters.
     */
    private String thumbnailPath;
    private String originalImagePath;
    private String backgroundPath;
    private String vectorPath;

    public boolean isServerPage() {
        return super.getPropertyBoolValue("is_server_page");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public UserObject getCreator() {
        String userId = super.getProperty("creator");
        if (StringUtils.isEmpty(userId)) {
            // The cached creator is reused while the creator id is unchanged; an empty id clears
            // it to null.
            creator = null;
        } else if (null == creator || !StringUtils.equals(creator.getId(), userId)) {
            creator = new UserObject(mObjectId, userId);
        }
        return creator;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    public boolean hasOriginalImage() {
        return super.getPropertyBoolValue("has_original_image");
    }

    public boolean hasOriginalResource() {
        return super.getPropertyBoolValue("has_original_resource");
    }

    public boolean hasBackground() {
        return super.getPropertyBoolValue("has_background");
    }

    public boolean hasThumbnail() {
        return super.getPropertyBoolValue("has_thumbnail");
    }

    public boolean hasVector() {
        return super.getPropertyBoolValue("has_vector");
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public String getOriginalImage() {
        return super.getProperty("original_image_path");
    }

    public String getVectorUrl() {
        return super.getProperty("vector_url");
    }

    public String getVectorPath() {
        return super.getProperty("vector_path");
    }

    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    /**
     * page_type drives isWhiteBoard (0), isPlayable (30, 40, 70) and isScreenShare (80).
     */
    public int getType() {
        return super.getPropertyIntValue("page_type");
    }


    public boolean isSignature() {
        return super.getPropertyBoolValue("is_signature");
    }
    public int getPageNumber() {
        return super.getPropertyIntValue("page_number");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public long getHeight() {
        return super.getPropertyLongValue("height");
    }

    public long getWidth() {
        return super.getPropertyLongValue("width");
    }

    /**
     * Reads is_empty_whiteBoard with that exact capitalization; it is independent of isWhiteBoard,
     * which checks page_type.
     */
    public boolean isEmptyWhiteboard() {
        return super.getPropertyBoolValue("is_empty_whiteBoard");
    }

    /**
     * True when elements_count is above zero, so the flag comes from the stored count alone.
     */
    public boolean hasAnnotation() {
        return getElementCount() > 0;
    }

    public boolean isWhiteBoard() {
        return getType() == 0;
    }

    public String getOriginalDocumentName() {
        return super.getProperty("original_resource_name");
    }

    /**
     * Gets a comment count on this page.
     *
     * @return The comment count.
     */
    public int getCommentCount() {
        return (int) super.getPropertyLongValue("comments_count");
    }

    /**
     * Gets a position comment count on this page.
     *
     * @return The position comment count.
     */
    public int getPositionCommentCount() {
        return (int) super.getPropertyLongValue("position_comments_count");
    }

    public int getElementCount() {
        return (int) super.getPropertyLongValue("elements_count");
    }

    public long getVectorSize() {
        return super.getPropertyLongValue("vector_size");
    }

    /**
     * The background, thumbnail and vector sequence getters read the bare property names, while
     * the matching path getters read the keys ending in _path.
     */
    public long getBackgroundSequence() {
        return super.getPropertyLongValue("background");
    }

    public long getThumbnailSequence() {
        return super.getPropertyLongValue("thumbnail");
    }

    public long getVectorSequence() {
        return super.getPropertyLongValue("vector");
    }

    public long getRotation() {
        return super.getPropertyLongValue("rotate");
    }

    public String getBackgroundPath() {
        return super.getProperty("background_path");
    }

    /**
     * thumbnail_rotate is stored separately from rotate, so a thumbnail can report a different
     * rotation than the page.
     */
    public long getThumbnailRotation() {
        return super.getPropertyLongValue("thumbnail_rotate");
    }

    public String getVectorContentType() {
        return super.getProperty("vector_resource_content_type");
    }

    public String getVectorName() {
        return super.getProperty("vector_resource_name");
    }

    public long getVectorDuration() {
        return super.getPropertyLongValue("vector_duration");
    }

    /**
     * Check whether it is a Gif
     *
     * @return If this is a Gif return true
     */
    public boolean isGif() {
        // False when there is no original resource, or when its content type is anything other
        // than exactly image/gif.
        BinderResource resource = getOriginalResource();
        return null != resource && StringUtils.equals("image/gif", resource.getContentType());
    }

    /**
     * Unlike the creator, a new BinderResource is built on every call, and null is returned when
     * original_resource is empty.
     */
    public BinderResource getOriginalResource() {
        String originalResourceId = super.getProperty("original_resource");
        BinderResource resource = null;
        if (StringUtils.isNotEmpty(originalResourceId)) {
            resource = new BinderResource();
            resource.setId(originalResourceId);
            resource.setObjectId(mObjectId);
        }
        return resource;
    }

    public boolean isPlayable() {
        int type = getType();
        // For example, a page_type of 40 returns true, while 80 (screen share) and 0 (whiteboard)
        // return false.
        return type == 30 || type == 40
                || type == 70;
    }

    public boolean isScreenShare() {
        return 80 == getType();
    }

    /**
     * getFile and getSignatureFile read the same file id and differ only in the wrapper class;
     * both return null for an empty id and a new object on each call.
     */
    public BinderFile getFile() {
        BinderFile file = null;
        String fileId = super.getProperty("file");
        if (StringUtils.isNotEmpty(fileId)) {
            file = new BinderFile();
            file.setId(fileId);
            file.setObjectId(mObjectId);
        }
        return file;
    }

    public SignatureFile getSignatureFile() {
        SignatureFile file = null;
        String fileId = super.getProperty("file");
        if (StringUtils.isNotEmpty(fileId)) {
            file = new SignatureFile();
            file.setId(fileId);
            file.setObjectId(mObjectId);
        }
        return file;
    }

    public List<BinderComment> getComments() {

        final List<BinderComment> comments = new ArrayList<>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest jsonRequest = new JsonRequest("RETRIEVE_LIST");
        jsonRequest.setRequestId(requestId);
        jsonRequest.setObjectId(mObjectId);
        // Unlike the binder-level lists, this request also sets this page's id as the item id.
        jsonRequest.setItemId(mId);
        jsonRequest.addDataItem("property", "page_comments");
        mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Each returned id becomes a new BinderComment under this page's object id, in
                // response order, with no duplicate check; a non-success response leaves the list
                // empty.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> dataArray =
                            response.getDatas().datasWithKey("page_comments");
                    if (dataArray != null) {
                        for (JsonResponseData data : dataArray) {
                            String commentId = data.stringValueWithKey("id");

                            BinderComment comment = new BinderComment();
                            comment.setId(commentId);
                            comment.setObjectId(mObjectId);
                            comments.add(comment);
                        }
                    }
                }
            }
        });

        return comments;
    }

    /**
     * The page_tags property holds a JSON object string, and each key maps to its string value;
     * for example, {"a":"x","b":"y"} gives a two-entry map.
     */
    public Map<String, String> getPageTags() {

        final Map<String, String> tagsMap = new HashMap<>();

        String pageTags = super.getProperty("page_tags");
        // A null or empty property skips parsing and returns an empty map.
        if (!StringUtils.isEmpty(pageTags)) {
            try {
                JSONObject tagsObj = new JSONObject(pageTags);
                Iterator<String> keys = tagsObj.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        tagsMap.put(key, tagsObj.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tagsMap;
    }

    /**
     * Starts a fetch only when no thumbnail download is pending. The field is set to a fresh
     * random id, passed to getPropertyValueAsync, and cleared once the response reports the
     * request done. A call made while a fetch is pending returns without using its listener.
     */
    public void downloadThumbnailPath(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("thumbnail_path", thumbnailPath,
                    new DownloadAdapter("thumbnail_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            // The adapter's own handling runs first; any response where
                            // isRequestDone() is false leaves the marker set, so further calls
                            // stay blocked.
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                BinderPage.this.thumbnailPath = null;
                            }
                        }
                    });
        }
    }

    /**
     * Same in-progress guard as downloadThumbnailPath, using originalImagePath for the
     * original_image_path property.
     */
    public void downloadOriginalImage(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(originalImagePath)) {
            originalImagePath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("original_image_path", originalImagePath,
                    new DownloadAdapter("original_image_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                BinderPage.this.originalImagePath = null;
                            }
                        }
                    });
        }
    }

    /**
     * Same guard pattern, with backgroundPath marking a pending background_path fetch.
     */
    public void downloadBackgroundPath(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(backgroundPath)) {
            backgroundPath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("background_path", backgroundPath,
                    new DownloadAdapter("background_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                BinderPage.this.backgroundPath = null;
                            }
                        }
                    });
        }
    }

    /**
     * Same guard pattern, with vectorPath marking a pending vector_path fetch.
     */
    public void downloadVectorPath(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(vectorPath)) {
            vectorPath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("vector_path", vectorPath,
                    new DownloadAdapter("vector_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                BinderPage.this.vectorPath = null;
                            }
                        }
                    });
        }
    }

    @Override
    public String toString() {
        // Appends the page type and width:height; for example, type 0 at 800 by 600 adds
        // pageType=0 size=(800:600).
        return super.toString() + " pageType=" + getType() + " size=(" + getWidth() + ":" +
                getHeight() + ")";
    }
}
