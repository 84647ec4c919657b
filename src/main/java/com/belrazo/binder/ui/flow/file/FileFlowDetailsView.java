/*
 * Callbacks a file details screen receives, on top of FlowDetailsView, for the results of public
 * view URL and download URL requests on a resource or a page; FileFlowDetailsPresenterImpl uses
 * the two resource-level ones from share().
 */
package com.belrazo.binder.ui.flow.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface FileFlowDetailsView extends FlowDetailsView {

    void onResourcePublicViewUrlRequestSuccess(BinderFile file, String requestId, String publicViewUrl, String expireDate);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String message);

    void onPagePublicViewUrlRequestSuccess(BinderPage page, String requestId, String publicViewUrl, String expireDate);

    void onPagePublicViewUrlRequestFailed(int errorCode, String message);

    void onRequestDownloadUrlSuccess(String downloadUrl, String fileName);

    void onRequestDownloadUrlFailed(int errorCode, String message);
}
