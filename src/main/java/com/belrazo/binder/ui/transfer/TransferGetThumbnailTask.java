/*
 * Fetches a thumbnail for one file entry through a TransferAPI and reports the outcome to an
 * OnGetThumbnailTaskListener. In synchronous mode it downloads to a path built from dir and the
 * file name, records that path on the entry and then reports success. In asynchronous mode the API
 * picks the path and reports through an OnDownloadListener, which this class relays to the
 * listener.
 */
package com.belrazo.binder.ui.transfer;

public class TransferGetThumbnailTask {

    public interface OnGetThumbnailTaskListener {

        public void onGetThumbnailSuccess(String path);

        public void onGetThumbnailFailed(String path, int errorCode, String errorMessage);

    }

    private TransferAPI api = null;
    private TransferFileEntry entry = null;
    private String dir = null;

    public TransferGetThumbnailTask(TransferAPI api, TransferFileEntry entry, String dir) {
        super();

        this.api = api;
        this.entry = entry;
        this.dir = dir;
    }

    public void execute(final OnGetThumbnailTaskListener listener) {

        // Failures with no API-supplied details use a null path and error code -1.
        if (api == null) {
            if (listener != null)
                listener.onGetThumbnailFailed(null, -1, "Api is null");
            return;
        }

        if (this.api.getThumbnailModel() == TransferAPI.TransferAPIMode.Synchronous) {

            // No separator follows "thumb", so dir "/data/dl" and name "a.jpg" give
            // "/data/dl/thumba.jpg".
            String thumbnailPath = dir + "/thumb" + entry.mFileName;

            try {

                this.api.getThumbnail(entry, thumbnailPath, null);

                // The entry records the path only after getThumbnail returns without throwing.
                entry.mThumbnail = thumbnailPath;

            } catch (TransferGetThumbnailException e) {
                if (listener != null)
                    listener.onGetThumbnailFailed(null, -1, e.getMessage());
                return;
            }

            // Called only when the download did not throw.
            if (listener != null)
                listener.onGetThumbnailSuccess(entry.mThumbnail);

        } else if (this.api.getThumbnailModel() == TransferAPI.TransferAPIMode.Asynchronous) {

            try {

                // A null path lets the API choose where the file goes. Progress updates are
                // ignored.
                this.api.getThumbnail(entry, null, new TransferAPI.OnDownloadListener() {

                    @Override
                    public void onComplete(String tag, String filePath) {
                        listener.onGetThumbnailSuccess(filePath);
                    }

                    @Override
                    public void onError(String tag, int err, String errorMessage) {
                        listener.onGetThumbnailFailed(tag, err, errorMessage);
                    }

                    @Override
                    public void onProgressUpdate(String tag, long current, long total) {
                    }

                });

            } catch (TransferGetThumbnailException e) {
                listener.onGetThumbnailFailed(null, -1, e.getMessage());
            }

        }
    }

}
