package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A stored blob of a board (a file's original, a meet recording, an email attachment). Its
 * status is one of Constants.BinderResourceStatus. The download methods keep a request key per
 * path, so only one download of each path runs at a time.
 */
public class BinderResource extends EntityBase {
    private String pathRequestId;
    private String withAnnotationPathRequestId;

    public String getName() {
        return super.getProperty("name");
    }

    public String getOriginalName() {
        return super.getProperty("original_name");
    }

    public String getContentType() {
        return super.getProperty("content_type");
    }

    public long getContentLength() {
        return super.getPropertyLongValue("content_length");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    /**
     * The local path of the downloaded blob, or empty before download.
     */
    public String getPath() {
        return super.getProperty("path");
    }

    public String getWithAnnotationPath() {
        return super.getProperty("with_annotation_path");
    }

    /**
     * Null when no creator id is stored.
     */
    public UserObject getCreator() {
        String id = super.getProperty("creator");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return new UserObject(mObjectId, id);
    }

    /**
     * The file the resource belongs to, or null.
     */
    public BinderFile getFile() {
        String id = super.getProperty("file");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderFile file = new BinderFile();
        file.setId(id);
        file.setObjectId(mObjectId);
        return file;
    }

    public void download(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(pathRequestId)) {
            pathRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("path", pathRequestId, new DownloadAdapter("path", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        BinderResource.this.pathRequestId = null;
                    }
                }
            });
        }
    }

    public void downloadWithAnnotation(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(withAnnotationPathRequestId)) {
            withAnnotationPathRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("with_annotation_path", withAnnotationPathRequestId,
                    new DownloadAdapter("with_annotation_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                BinderResource.this.withAnnotationPathRequestId = null;
                            }
                        }
                    });
        }
    }
}
