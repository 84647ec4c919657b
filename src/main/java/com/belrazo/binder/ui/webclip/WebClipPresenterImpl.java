/*
 * Creates binder files for the web clip screen through FileImportInteractor and announces each
 * created file on the event bus. initialize registers on the bus, then builds a BinderObject with
 * the binder's id and an importer, but only when a binder is given. Without a binder, both
 * creation methods log and return. On success a callback posts ACTION_ON_WEBCLIP_CREATED carrying
 * the new BinderFile, errors are only logged, and cleanup unregisters from the bus.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Presenter implementation of webclip
 */
public class WebClipPresenterImpl extends MvpPresenterBase<WebClipView, UserBinder> implements WebClipPresenter {
    private static final String logTag = WebClipPresenterImpl.class.getSimpleName();
    private BinderObject binderObject;
    private FileImportInteractor fileImporter;

    @Override
    public void initialize(UserBinder binder) {
        // Registration comes before the null check, so a presenter made without a binder is still
        // on the bus and still needs cleanup.
        BusProvider.getInstance().register(this);

        if (binder == null) {
            return;
        }

        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());

        fileImporter = new FileImportInteractorImpl();

        fileImporter.init(binderObject);

    }

    @Override
    public void onViewCreate(WebClipView view) {
        super.onViewCreate(view);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void createImageFile(BinderFolder folder, final String imagePath,
                                final String thumbnailPath,
                                long width,
                                long height,
                                String previewPath,
                                String annoData) {
        // fileImporter is null whenever initialize got no binder.
        if (fileImporter == null) {
            Log.e(logTag, "createImageFile mInteractor is null");
            return;
        }
        fileImporter.createImageFile(folder, imagePath, thumbnailPath, width, height, previewPath, annoData, false, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The importer's result is cast to BinderFile before it is posted.
                onFileCreated((BinderFile) result);
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(logTag, "createImageFile errorCode = {}, message = {}", errorCode, error);
            }

            public void onFileCreated(BinderFile file) {
                postFileEvent(file);
            }

        });
    }

    @Override
    public void createUrlFile(String url, BinderFolder destFolder, String urlName) {
        if (fileImporter == null) {
            Log.e(logTag, "createUrlFile mInteractor is null");
            return;
        }
        // An empty or null URL is rejected before the importer is called.
        if (StringUtils.isEmpty(url)) {
            Log.w(logTag, "createUrlFile(), <url> must not be empty!");
            return;
        }
        fileImporter.createUrlFile(destFolder, url, urlName, false, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                onFileCreated((BinderFile) result);
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(logTag, "createUrlFile errorCode = {}, message = {}", errorCode, error);
            }

            public void onFileCreated(BinderFile file) {
                postFileEvent(file);
            }
        });
    }

    /**
     * ACTION_ON_WEBCLIP_CREATED carries the created file as its tag to any bus subscriber.
     */
    private void postFileEvent(BinderFile file) {
        ActionEvent evt = new ActionEvent(ActionEvent.ACTION_ON_WEBCLIP_CREATED);
        evt.setTag(file);

        BusProvider.getInstance().post(evt);
    }
}
