package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

/**
 * Opens one file of a chat in the page viewer, to view it or to sign it.
 */
public class FileControllerImpl implements FileController {
    private static final String TAG = "FileControllerImpl";

    private final File file;

    public FileControllerImpl(File file) {
        this.file = file;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void startFileActivity() {
        BinderFile binderFile = ((FileImpl) file).getBinderFile();
        BinderObject binder = getBinder(binderFile);
        if (binder != null) {
            Navigator.navigateToPageView(ApplicationDelegate.getContext(), binder, binderFile);
        }
    }

    @Override
    public void startSignFileActivity() {
        BinderFile binderFile = ((FileImpl) file).getBinderFile();
        BinderObject binder = getBinder(binderFile);
        if (binder != null) {
            Navigator.navigateToSignAtFile(ApplicationDelegate.getContext(), binder, binderFile.toSignatureFile(), false);
        }
    }

    private BinderObject getBinder(BinderFile binderFile) {
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFile.getObjectId());
        if (userBinder == null) {
            Log.e(TAG, "no chat found for file {}", binderFile.getId());
            return null;
        }
        return userBinder.getInnerBinder();
    }
}
