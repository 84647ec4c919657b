package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base presenter of the flow details screens whose base object is a file or a page: it watches the
 * binder's files once the binder has loaded, and shares, downloads and deletes the shown object.
 */
public abstract class AbsFilePageDetailsPresenter<K extends EntityBase> extends AbsFlowDetailsPresenter<FileFlowDetailsView, K>
        implements PageElementsDataProvider, BinderFileFolderInteractor.OnBinderFileFolderCallback {
    private static final String TAG = "AbsFilePageDetailsPresenter";

    protected BinderFileFolderInteractor mFileInteractor;
    private AtomicReference<List<BinderPageElement>> mPageElements = new AtomicReference<List<BinderPageElement>>();

    /**
     * Shares the shown file or page through a public view URL.
     */
    public abstract void share(K baseObject);

    public void onSubscribeEvent(ActionEvent event) {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderLoadSuccess(boolean up2Date) {
        super.onBinderLoadSuccess(up2Date);
        subscribeFileCallback();
    }

    /**
     * Makes the file interactor that reports the binder's file and page changes to this presenter.
     * Subclasses subscribe the folder that holds their base object.
     */
    public void subscribeFileCallback() {
        if (mFileInteractor != null) {
            mFileInteractor.cleanup();
        }
        mFileInteractor = new BinderFileFolderInteractorImpl();
        mFileInteractor.init(mBinderObject, this, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (mFileInteractor != null) {
            mFileInteractor.cleanup();
            mFileInteractor = null;
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                mPageElements.set(elements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements errorCode = {}, message = {}", errorCode, message);
            }
        });
        return mPageElements.get();
    }

    /**
     * GIF pages are shared as their file, other pages as the page itself.
     */
    public void sharePage(final BinderPage page) {
        if (page == null || mFileInteractor == null) {
            return;
        }
        showProgress();
        List<BinderFile> files = null;
        List<BinderPage> pages = null;
        if (page.isGif()) {
            files = Arrays.asList(page.getFile());
        } else {
            pages = Arrays.asList(page);
        }
        mFileInteractor.requestPublicViewUrl(files, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestSuccess(page, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestFailed(errorCode, message);
                }
            }
        });
    }

    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        return false;
    }

    /**
     * A share-resource callback set by the host takes the failure; the return value tells whether
     * it did.
     */
    public boolean handleShareResourceFailed(int errorCode, String message) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, message);
            return true;
        }
        return false;
    }

    public void deleteFile(BinderFile file) {
        if (file == null || mFileInteractor == null) {
            return;
        }
        mFileInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFiles errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Downloads the pages as one file named after the first page's file (or its sequence): ".mp4"
     * for a type 70 page, and as a PDF unless the original is wanted.
     */
    public void requestDownloadUrl(final String subpath, List<BinderPage> pages, boolean isOriginal) {
        if (pages == null || pages.isEmpty() || mFileInteractor == null) {
            return;
        }
        BinderPage page = pages.get(0);
        BinderFile file = page.getFile();
        String name = file != null ? file.getName() : null;
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }
        if (page.getType() == 70) {
            name = name + ".mp4";
        }
        if (!isOriginal) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }
        final String fileName = name;
        showProgress();
        mFileInteractor.requestPublicViewUrl(null, pages, downloadUrlCallback("requestPublicViewUrl", subpath, fileName, null));
    }

    /**
     * When no public URL can be had, the resource's own URL is downloaded if it has one.
     */
    public void requestDownloadUrl(final String subpath, final BinderResource resource) {
        if (resource == null || mBinderInteractor == null) {
            return;
        }
        final String fileName = resource.getName();
        showProgress();
        mBinderInteractor.fetchPublicViewUrl(resource, downloadUrlCallback("fetchPublicViewUrl", subpath, fileName, resource.getUrl()));
    }

    /**
     * Hands the binder's download URL to the view, or on failure the fallback URL if there is one.
     */
    private OnRequestPublicViewUrlCallback downloadUrlCallback(final String request, final String subpath,
                                                               final String fileName, final String fallbackUrl) {
        return new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                String url = toBoardDownloadUrl(subpath, downloadUrl);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(url, fileName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(TAG, request + " errorCode = {}, message = {}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                    if (TextUtils.isEmpty(fallbackUrl)) {
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                    } else {
                        mView.onRequestDownloadUrlSuccess(fallbackUrl, fileName);
                    }
                }
            }
        };
    }

    /**
     * Carries the token part ("&t=...") of the public download URL over to the binder's own URL.
     */
    private String toBoardDownloadUrl(String subpath, String downloadUrl) {
        String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + mBinderObject.getObjectId() + subpath;
        return url + downloadUrl.substring(downloadUrl.lastIndexOf("&t="));
    }
}
