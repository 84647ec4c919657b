package com.belrazo.meetsdk;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Presenting files and whiteboards in a meet, with annotation tools on the shared page.
 */
public interface FilePresentingProvider {
    interface OnFilePresentingEventListener {
        void onFilePresentingStopped(FilePresentingProvider provider);
    }

    void addFile(String filePath, ApiCallback<Void> callback);

    void addWhiteBoard(long width, long height, ApiCallback<Void> callback);

    Fragment createFilePresentingFragment();

    void forceEndShare(ApiCallback<Void> callback);

    void quitShare(ApiCallback<Void> callback);

    BinderPage getSharingPage();

    AnnotationToolProvider getToolProvider();
}
