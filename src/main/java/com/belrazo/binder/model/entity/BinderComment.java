/*
 * Comment entity with two modes, chosen by the offline flag. Online, the time, media and path
 * getters re-read properties and store them in fields. Offline, they return whatever the matching
 * setters stored, and those setters throw unless offline. downloadMediaPath fetches the media path
 * asynchronously, and a token keeps only one such request in flight at a time. Commenter and page
 * ids are wrapped in cached entities that are rebuilt when the id changes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderComment extends EntityBase {

    private long mediaDuration;
    private long createdTime;
    private long updatedTime;
    private boolean hasMedia;
    private String resourcePath;
    private BinderMember commenterCache;
    private BinderPage pageCache;
    /**
     * Set at construction and changeable through setIsOffline; after it switches to false, the
     * next getter calls overwrite the local values with property values.
     */
    private boolean offline;
    // mark to avoid multiple request sent.
    private String downloadToken;

    public BinderComment(boolean offline) {
        this.offline = offline;
    }

    public BinderComment() {
        this(false);
    }

    public void downloadMediaPath(final OnDownloadListener listener) {
        // A non-empty token means a request is still pending, so the call returns without sending
        // another, and the listener passed to that call is never used.
        if (StringUtils.isEmpty(downloadToken)) {
            downloadToken = UUID.randomUUID().toString();
            super.getPropertyValueAsync("media_path", downloadToken, new DownloadAdapter("media_path", listener) {

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    // The token stays set across responses that are not done, so a new download
                    // can start only after the final response.
                    if (response.isRequestDone()) {
                        downloadToken = null;
                    }
                }
            });
        }
    }

    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    public BinderMember getCommenter() {
        String id = super.getProperty("actor");
        if (StringUtils.isNotEmpty(id)) {
            // Rebuilt only when no commenter is cached or the actor id changed. An empty actor
            // yields a fresh empty member rather than null, so callers never get null here.
            if (commenterCache == null || !StringUtils.equals(commenterCache.getId(), id)) {
                commenterCache = new BinderMember();
                commenterCache.setId(id);
                commenterCache.setObjectId(mObjectId);
            }
        } else {
            commenterCache = new BinderMember();
        }
        return commenterCache;
    }

    public long getCreatedTime() {
        if (!offline) {
            createdTime = super.getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    public long getMediaDuration() {
        if (!offline) {
            mediaDuration = super.getPropertyLongValue("media_duration");
        }

        // round the media duration up to whole seconds.
        mediaDuration = (long) (Math.ceil(mediaDuration / 1000D) * 1000D);
        return mediaDuration;
    }

    public String getMediaPath() {
        if (!offline) {
            resourcePath = super.getProperty("media_path");
        }
        return resourcePath;
    }

    public long getMediaSize() {
        return super.getPropertyLongValue("media_size");
    }

    public String getMediaUrl() {
        return super.getProperty("media_url");
    }

    public BinderPage getPage() {
        String page_object_id = super.getProperty("page");
        if (StringUtils.isNotEmpty(page_object_id)) {
            // Follows the same caching rule as getCommenter; an empty page id gives a new empty
            // BinderPage instead of null.
            if (pageCache == null || !StringUtils.equals(pageCache.getId(), page_object_id)) {
                pageCache = new BinderPage();
                pageCache.setId(page_object_id);
                pageCache.setObjectId(mObjectId);
            }
        } else {
            pageCache = new BinderPage();
        }
        return pageCache;
    }

    public String getRichText() {
        return super.getProperty("rich_text");
    }

    public String getRichTextFormat() {
        return super.getProperty("rich_text_format");
    }

    public String getText() {
        return super.getProperty("text");
    }

    public long getUpdatedTime() {
        if (!offline) {
            updatedTime = super.getPropertyLongValue("updated_time");
        }
        return updatedTime;
    }

    public boolean hasMedia() {
        if (!offline) {
            hasMedia = super.getPropertyBoolValue("has_media");
        }
        return hasMedia;
    }

    public boolean hasRichText() {
        return super.getPropertyBoolValue("has_rich_text");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isModified() {
        return super.getPropertyBoolValue("is_modified");
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isServerComment() {
        return super.getPropertyBoolValue("is_server_comment");
    }

    public void setCreatedTime(long createdTime) {
        // Setters for property-backed values throw when online, since the getters would replace
        // the stored value with the property on the next read.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    public void setHasMedia(boolean hasMedia) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.hasMedia = hasMedia;
    }

    public void setIsOffline(boolean offline) {
        if (this.offline != offline) {
            this.offline = offline;
        }
    }

    public void setMediaDuration(long mediaDuration) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.mediaDuration = mediaDuration;
    }

    public void setResourcePath(String resourcePath) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.resourcePath = resourcePath;
    }

    public void setUpdatedTime(long updatedTime) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.updatedTime = updatedTime;
    }

}
