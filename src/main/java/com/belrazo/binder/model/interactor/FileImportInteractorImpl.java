/*
 * Turns each import call into an SDK JsonRequest aimed at the binder given to init(), sends it
 * through the MxBinderSdk taken from SdkFactory, and routes the reply to the caller's Callback.
 * Every create method follows the same order: check that init() ran and that the required path or
 * url is present, stamp the binder's object id, and mark the request silent when notifications are
 * off for that binder. It then adds the type-specific data items, attaches the folder id as the
 * item id, adds the suppress-feed option, logs, and sends. uploadResourceFile first calls
 * generateUploadFileFeed to obtain two ids, and sends an UPLOAD_ORIGINAL_FILE request only when
 * both are present. binderObject is the only state shared across calls, and it is read again when
 * a response is turned into a BinderFile.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds CREATE_FILE and UPLOAD_ORIGINAL_FILE requests for the binder set in init(). Every request
 * gets a fresh random request id. Every create response goes through handleCreateFileResponse().
 */
public class FileImportInteractorImpl implements FileImportInteractor {

    private static final String TAG = "FileImportInteractorImpl";

    /**
     * Fetched once when the interactor is constructed. All requests and notification-setting
     * lookups go through this instance.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Null until init() runs, and every create and upload method rejects that state. It is read
     * again at response time, so a later init() changes the object id stamped on results of
     * requests still in flight.
     */
    private BinderObject binderObject;

    @Override
    public void init(BinderObject binder) {
        // There is no null check, so init(null) leaves the interactor rejecting calls exactly as
        // if init() had never run.
        this.binderObject = binder;
    }

    @Override
    public JsonResponse createImageFile(BinderFolder folder,
                                        String imageFile,
                                        String imageName,
                                        long width,
                                        long height,
                                        String thumbnailFile,
                                        String originalFile,
                                        boolean suppressFeed,
                                        final Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        // StringUtils.isEmpty is true for both null and "", so either one is rejected before any
        // request is built.
        if (StringUtils.isEmpty(imageFile)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        // A new UUID per call means two imports of the same file are still distinct requests.
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        // The silent flag is only ever set here, never cleared. When notifications are on, the
        // request keeps whatever default JsonRequest has.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        // Progress reporting is switched on for image, video, PDF, clip and upload requests.
        // Audio, web, whiteboard, url and location requests leave it unset.
        req.setReportProgress(true);
        req.addDataItem("type", "image");
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("path", imageFile);
        // A null name is sent as "", so the data always carries a name key for this type.
        req.addDataItem("name", imageName == null ? "" : imageName);
        if (!StringUtils.isEmpty(thumbnailFile)) {
            req.addDataItem("thumbnail_path", thumbnailFile);
        }
        // With a null folder no item id is set, and the request names only the binder.
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        if (!StringUtils.isEmpty(originalFile)) {
            req.addDataItem("original_path", originalFile);
        }
        // suppressFeed goes under the option key "supress_feed", the same spelling every request
        // in this class uses.
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createImageFile(), req={}", req);
        // The listener only forwards the reply, so all success and error handling for creates
        // lives in handleCreateFileResponse.
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                // callback may be null; handleCreateFileResponse checks it before each use.
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createVideoFile(BinderFolder folder,
                                        String videoFile,
                                        String videoName,
                                        long width,
                                        long height,
                                        String backgroundFile,
                                        String thumbnailFile,
                                        long mediaLength,
                                        boolean suppressFeed,
                                        Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(videoFile)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);
        req.addDataItem("type", "video");
        req.addDataItem("path", videoFile);
        req.addDataItem("name", videoName == null ? "" : videoName);
        // thumbnail_path and background_path are optional and are added only when non-empty.
        // Width, height and media_length are added unconditionally, zeros included.
        if (StringUtils.isNotEmpty(thumbnailFile)) {
            req.addDataItem("thumbnail_path", thumbnailFile);
        }
        if (StringUtils.isNotEmpty(backgroundFile)) {
            req.addDataItem("background_path", backgroundFile);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", mediaLength);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createVideoFile(), req={}", req);
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createAudioFile(BinderFolder folder,
                                String audioFile,
                                String audioName,
                                long width,
                                long height,
                                String backgroundFile,
                                String thumbnailFile,
                                long mediaLength,
                                boolean suppressFeed,
                                final Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(audioFile)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "audio");
        req.addDataItem("path", audioFile);
        req.addDataItem("name", audioName == null ? "" : audioName);
        if (StringUtils.isNotEmpty(thumbnailFile)) {
            req.addDataItem("thumbnail_path", thumbnailFile);
        }
        if (StringUtils.isNotEmpty(backgroundFile)) {
            req.addDataItem("background_path", backgroundFile);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", mediaLength);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createAudioFile(), req={}", req);
        // The method is void, so whatever sendRequest returns is dropped; the outcome reaches the
        // caller only through the callback.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createPdfFile(BinderFolder folder, String pdfFile,
                              String name,
                              long pages,
                              long width,
                              String previewFile,
                              String thumbnailFile,
                              boolean suppressFeed,
                              final Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(pdfFile)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);
        // Besides the type, the data carries only the path and the name.
        req.addDataItem("type", "pdf");
        req.addDataItem("path", pdfFile);
        req.addDataItem("name", name == null ? "" : name);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createPdfFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createWebFile(BinderFolder folder, String zipFile, String name, int pages, int width, String height, boolean suppressFeed, final Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(zipFile)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        // The zip path is sent as "path" with type "web".
        req.addDataItem("type", "web");
        req.addDataItem("path", zipFile);
        req.addDataItem("name", name == null ? "" : name);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createWebFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createClipFile(BinderFolder folder,
                               String clipFile,
                               String clipName,
                               long width,
                               long height,
                               String backgroundFile,
                               String thumbnailFile,
                               long mediaLength,
                               boolean suppressFeed,
                               Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(clipFile)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);
        // Clip content is sent with type "note"; the rest of the data matches the video and audio
        // requests.
        req.addDataItem("type", "note");
        req.addDataItem("path", clipFile);
        req.addDataItem("name", clipName == null ? "" : clipName);
        if (StringUtils.isNotEmpty(thumbnailFile)) {
            req.addDataItem("thumbnail_path", thumbnailFile);
        }
        if (StringUtils.isNotEmpty(backgroundFile)) {
            req.addDataItem("background_path", backgroundFile);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", mediaLength);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createClipFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String name, boolean suppressFeed, final Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "whiteboard");
        // Zero means "use the default" here. For example, width 0 and height 500 become 768 by
        // 500, and width 0 and height 0 become 768 by 1024. Any non-zero value, negative ones
        // included, passes through unchanged.
        req.addDataItem("width", width == 0 ? 768 : width);
        req.addDataItem("height", height == 0 ? 1024 : height);
        req.addDataItem("name", name == null ? "" : name);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createWhiteboardFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createUrlFile(BinderFolder folder, String url, String urlName, boolean suppressFeed, Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "url");
        req.addDataItem("url", url);
        // Unlike the other create methods, an empty or null name is omitted instead of being sent
        // as "".
        if (!StringUtils.isEmpty(urlName)) {
            req.addDataItem("name", urlName);
        }
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createUrlFile(), req={}", req);
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createLocationFile(BinderFolder folder,
                                           String locationFile,
                                           String name,
                                           long lat,
                                           long lon,
                                           String thumbnailFile,
                                           Map<String, String> tags,
                                           boolean suppressMessage,
                                           Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(locationFile)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        // The coordinates are sent in the width and height slots, as whole numbers because lat and
        // lon are longs.
        req.addDataItem("type", "geo_location");
        req.addDataItem("path", locationFile);
        req.addDataItem("name", name == null ? "" : name);
        req.addDataItem("width", lat);
        req.addDataItem("height", lon);

        if (StringUtils.isNotEmpty(thumbnailFile)) {
            req.addDataItem("thumbnail_path", thumbnailFile);
        }
        // Each map entry becomes one JSON object. For example, {"color": "red"} becomes [{"name":
        // "color", "string_value": "red"}]. The order follows the map's own keySet iteration.
        if (tags != null) {
            List<JSONObject> tagList = new ArrayList<JSONObject>();
            Set<String> keys = tags.keySet();
            try {
                for (String key : keys) {
                    JSONObject tagObject = new JSONObject();
                    tagObject.put("name", key);
                    tagObject.put("string_value", tags.get(key));
                    tagList.add(tagObject);
                }
            } catch (JSONException e) {
                // After a JSONException the objects built so far are still sent, because the list
                // is added after the try block either way.
                e.printStackTrace();
            }
            req.addDataItem("tags", tagList);
        }

        if (folder != null) {
            req.setItemId(folder.getId());
        }
        // suppressMessage fills the same "supress_feed" option that suppressFeed fills in the
        // other methods.
        req.addOptionItem("supress_feed", suppressMessage);
        Log.i(TAG, "createLocationFile(), req={}", req);
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleCreateFileResponse(response, callback);
            }
        });

    }

    @Override
    public void generateUploadFileFeed(final UploadFileFeed feed) {
        // A null holder is logged and ignored, and no request is sent.
        if (feed == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }
        final JsonRequest req = new JsonRequest("GET_UPLOAD_FEED_ID");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        Log.i(TAG, "generateUploadFileFeed(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                // Only a SUCCESS response with data writes the fields. Any other outcome leaves
                // the holder as it was, which is null in both fields for a fresh holder.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        feed.mFeedId = responseData.stringValueWithKey("upload_feed_id");
                        feed.mFileId = responseData.stringValueWithKey("upload_file_id");
                    }
                }
            }
        });
    }

    @Override
    public JsonResponse uploadResourceFile(BinderFolder folder,
                                           String filePath,
                                           String fileName,
                                           boolean suppressFeed,
                                           Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // A fresh holder starts with both ids null, so the check below fails unless the response
        // listener has filled them.
        UploadFileFeed uploadFeed = new UploadFileFeed();
        generateUploadFileFeed(uploadFeed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", uploadFeed.mFeedId, uploadFeed.mFileId);

        // Both ids must be non-empty. Otherwise null is returned, no upload request is sent, and
        // the callback is never called.
        if (StringUtils.isEmpty(uploadFeed.mFeedId) || StringUtils.isEmpty(uploadFeed.mFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return null;
        }

        // No notification-setting check is made here, so this request is never marked silent.
        JsonRequest req = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.setReportProgress(true);
        req.addDataItem("path", filePath);
        req.addDataItem("name", fileName == null ? "" : fileName);
        // The feed id travels as "upload_id" and the file id as "upload_file_id".
        req.addDataItem("upload_id", uploadFeed.mFeedId);
        req.addDataItem("upload_file_id", uploadFeed.mFileId);

        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "uploadResourceFile(), req={}", req);
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                // Upload replies share the create handler, so a successful upload also yields a
                // BinderFile built from "file_id".
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Converts a reply into exactly one callback call, or none. On SUCCESS it derives a file id
     * and wraps it in a BinderFile carrying the current binder's object id. It then calls
     * onCompleted even when no id was found, in which case the result is null.
     */
    private void handleCreateFileResponse(JsonResponse response, Callback<BinderFile> callback) {
        Log.d(TAG, "handleCreateFileResponse(), response={}", response);
        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            BinderFile result = null;
            JsonResponseData responseData = response.getDatas();
            if (null != responseData) {
                String id;
                // A list under "file_id" takes precedence, and the id is its first element's
                // "item_id". For example, a list whose first entry holds item_id "F1" gives id
                // "F1". When datasWithKey yields null or an empty list, the plain string under
                // "file_id" is used instead.
                List<JsonResponseData> datas = responseData.datasWithKey("file_id");
                if (datas != null && !datas.isEmpty()) {
                    JsonResponseData first = datas.get(0);
                    if (first != null) {
                        id = first.stringValueWithKey("item_id");
                    } else {
                        // A null first entry gives a null id, and the callback then receives a
                        // null result.
                        id = null;
                    }
                } else {
                    id = responseData.stringValueWithKey("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", id);
                // An empty or null id leaves result null.
                if (!StringUtils.isEmpty(id)) {
                    BinderFile file = new BinderFile();
                    file.setId(id);
                    // The object id comes from binderObject as it stands when the reply arrives,
                    // not when the request was sent.
                    file.setObjectId(binderObject.getObjectId());
                    result = file;
                }
            }

            if (callback != null) {
                callback.onCompleted(result);
            }
        } else if (type == JsonResponse.ResponseCodeType.ERROR) {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
