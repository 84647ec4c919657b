/*
 * Declares the operations that add content to a binder and report the outcome through a Callback.
 * Each create method describes one kind of file: image, video, audio, PDF, web archive, clip,
 * whiteboard, URL or location. uploadResourceFile sends an arbitrary file instead. The binder is
 * bound once through init() and every later call targets it. generateUploadFileFeed fills an
 * UploadFileFeed holder with the two ids that an upload request carries. Methods typed
 * JsonResponse hand back what the SDK send call returns; the void ones give no direct result.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Map;

public interface FileImportInteractor extends Interactor {

    /**
     * Mutable holder passed into generateUploadFileFeed. In FileImportInteractorImpl both fields
     * are written only from a successful response that has data; otherwise a fresh holder keeps
     * them null.
     */
    class UploadFileFeed {
        public String mFeedId;
        public String mFileId;
    }

    /**
     * Must run before any create or upload call. FileImportInteractorImpl throws
     * IllegalStateException from those calls while no binder is set, and stamps this binder's
     * object id on every request and on every returned BinderFile.
     */
    void init(BinderObject binder);

    /**
     * Width and height are sent as given. thumbnailFile and originalFile are sent only when
     * non-empty, and a null imageName becomes an empty name.
     */
    JsonResponse createImageFile(BinderFolder folder,
                                 String imageFile,
                                 String imageName,
                                 long width,
                                 long height,
                                 String thumbnailFile,
                                 String originalFile,
                                 boolean suppressFeed,
                                 Callback<BinderFile> callback);

    /**
     * backgroundFile and thumbnailFile are optional; mediaLength, width and height are always
     * sent.
     */
    JsonResponse createVideoFile(BinderFolder folder,
                                 String videoFile,
                                 String videoName,
                                 long width,
                                 long height,
                                 String backgroundFile,
                                 String thumbnailFile,
                                 long mediaLength,
                                 boolean suppressFeed,
                                 Callback<BinderFile> callback);

    void createAudioFile(BinderFolder folder,
                         String audioFile,
                         String audioName,
                         long width,
                         long height,
                         String backgroundFile,
                         String thumbnailFile,
                         long mediaLength,
                         boolean suppressFeed,
                         Callback<BinderFile> callback);

    void createPdfFile(BinderFolder folder,
                       String pdfFile,
                       String pdfName,
                       long pages,
                       long width,
                       String previewFile,
                       String thumbnailFile,
                       boolean suppressFeed,
                       Callback<BinderFile> callback);

    void createWebFile(BinderFolder folder,
                       String zipFile,
                       String name,
                       int pages,
                       int width,
                       String height,
                       boolean suppressFeed,
                       Callback<BinderFile> callback);

    /**
     * FileImportInteractorImpl sends clips with the file type "note".
     */
    void createClipFile(BinderFolder folder,
                        String clipFile,
                        String name,
                        long width,
                        long height,
                        String backgroundFile,
                        String thumbnailFile,
                        long mediaLength,
                        boolean suppressFeed,
                        Callback<BinderFile>
                                callback);

    /**
     * No file path is taken. A zero width or height falls back to 768 or 1024 in
     * FileImportInteractorImpl.
     */
    void createWhiteboardFile(BinderFolder folder,
                              int width,
                              int height,
                              String name,
                              boolean suppressFeed,
                              Callback<BinderFile> callback);

    /**
     * The url must be non-empty, and an empty name is left out of the request rather than sent as
     * "".
     */
    JsonResponse createUrlFile(BinderFolder folder,
                               String url,
                               String name,
                               boolean suppressFeed,
                               Callback<BinderFile> callback);

    /**
     * @param locationFile  The location file path.
     * @param name          The location name.
     * @param thumbnailFile The thumbnail file path.
     * @param callback      Callback function. It's optional.
     */
    JsonResponse createLocationFile(BinderFolder folder,
                                    String locationFile,
                                    String name,
                                    long left,
                                    long top,
                                    String thumbnailFile,
                                    Map<String, String> tags,
                                    boolean suppressFeed,
                                    Callback<BinderFile> callback);


    /**
     * The holder's fields are written inside the response listener, and only when the response
     * code is SUCCESS and data is present.
     */
    void generateUploadFileFeed(UploadFileFeed feed);

    /**
     * Obtains upload ids through generateUploadFileFeed first. Returns null without sending
     * anything when either id is empty.
     */
    JsonResponse uploadResourceFile(BinderFolder folder,
                                    String filePath,
                                    String name,
                                    boolean suppressFeed,
                                    Callback<BinderFile> callback);
}
