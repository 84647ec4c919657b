/*
 * Presents a single page within a flow details screen. It reacts to file, folder and page change
 * callbacks by matching the changed items against the page in mBaseObject, or the file behind it,
 * and then tells the view to refresh or close. Page comments go through a PageProfileInteractor
 * that is created only in onBinderLoadSuccess and released in cleanup, so the comment methods
 * depend on the binder having loaded first. A copy event from the event bus copies the page's file
 * into another binder, with progress shown until the copy finishes or fails.
 */
package com.belrazo.binder.ui.flow.page;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PageFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderPage> implements BinderFileFolderInteractor.OnBinderFileFolderCallback{
    public static final String TAG = PageFlowDetailsPresenterImpl.class.getSimpleName();

    /**
     * Null before onBinderLoadSuccess and after cleanup; while it is null, the send methods do
     * nothing.
     */
    private PageProfileInteractor profileInteractor;

    @Override
    public void cleanup() {
        // The base presenter is cleaned up first; the interactor is then released and nulled so
        // later send calls skip it.
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    /**
     * Returns without doing anything when the feed is null or carries no page comment; the outcome
     * is only logged and is not shown to the view. It uses profileInteractor directly, so it
     * expects onBinderLoadSuccess to have run.
     */
    protected void deletePageComment(final BinderFeed comment) {
        if (comment == null) {
            return;
        }
        BinderComment target = comment.getPageComment();
        if (target == null) {
            return;
        }
        profileInteractor.deleteComment(target, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
        // Only logs; file reordering needs no view change here.
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> binderFolders) {
        //no-op
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> binderFolders) {
        //no-op
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> binderFolders) {
        //no-op
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> binderFiles) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    /**
     * Looks for the file behind this page in the updated list and notifies the view once, on the
     * first match. If the page has no file, it returns on the first pass without scanning. An
     * empty list does nothing.
     */
    @Override
    public void onBinderFilesUpdated(List<BinderFile> binderFiles) {
        Log.i(TAG, "onBinderFilesUpdated");
        for (BinderFile file : binderFiles) {
            // mBaseObject must be non-null here, since getFile is called on it for each entry.
            BinderFile bf = mBaseObject.getFile();
            if (bf == null) {
                return;
            }
            // TextUtils.equals treats two null ids as equal, so a null-id file would match a
            // null-id page file.
            if (!TextUtils.equals(file.getId(), bf.getId())) {
                continue;
            }
            if (mView != null) {
                mView.notifyBaseObjectUpdate();
            }
            break;
        }
    }

    /**
     * Works the same way as onBinderFilesUpdated but asks the view to handle deletion of the
     * page's file.
     */
    @Override
    public void onBinderFilesDeleted(List<BinderFile> binderFiles) {
        Log.i(TAG, "onBinderFilesDeleted");
        for (BinderFile file : binderFiles) {
            BinderFile bf = mBaseObject.getFile();
            if (bf == null) {
                return;
            }
            if (!TextUtils.equals(file.getId(), bf.getId())) {
                continue;
            }
            if (mView != null) {
                mView.notifyBaseObjectDelete();
            }
            break;
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> binderPages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    /**
     * Compares page ids directly. For example, with updates [A, B] and a page whose id is B, A is
     * skipped and B triggers one notifyBaseObjectUpdate before the loop breaks.
     */
    @Override
    public void onBinderPagesUpdated(List<BinderPage> binderPages) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (BinderPage page : binderPages) {
            if (!TextUtils.equals(page.getId(), mBaseObject.getId())) {
                continue;
            }
            if (mView != null) {
                mView.notifyBaseObjectUpdate();
            }
            break;
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> binderPages) {
        // Uses the same matching as onBinderPagesUpdated, but the view is told the page was
        // deleted.
        Log.i(TAG, "onBinderPagesDeleted");
        for (BinderPage page : binderPages) {
            if (!TextUtils.equals(page.getId(), mBaseObject.getId())) {
                continue;
            }
            if (mView != null) {
                mView.notifyBaseObjectDelete();
            }
            break;
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isSync) {
        // The base class handles the load first; the interactor is then built for the loaded page,
        // which enables the comment operations.
        super.onBinderLoadSuccess(isSync);

        profileInteractor = new PageProfileInteractorImpl();
        profileInteractor.init(mBaseObject, null);
    }

    @Override
    public void onBinderPageOrderUpdated() {
        //no-op
    }

    @Override
    public void share(BinderPage binderPage) {
        sharePage(binderPage);
    }

    @Subscribe
    @Override
    public void onSubscribeEvent(ActionEvent actionEvent) {
        // Only the copy-to action with an action_module of 3 is handled; all other events fall
        // through with no effect.
        if (actionEvent.getId() == ActionEvent.ACTION_COPY_FEED_RESOURCE_TO) {
            int module = actionEvent.getArguments().getInt("action_module");
            if (module == 3) {
                BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
                // A missing folder value object yields a null target folder, which is passed
                // through to copyFiles as is.
                BinderFolder targetFolder = folderVO != null ? folderVO.toBinderFolder() : null;
                // The event source is cast to the destination binder, and the handler stops before
                // showing progress if it is null.
                final UserBinder targetBinder = (UserBinder) actionEvent.getSource();
                if (targetBinder == null)
                    return;
                List<BinderFile> fileList = new ArrayList<>();
                fileList.add(mBaseObject.getFile());
                // Progress is shown before the asynchronous copy, and both callbacks hide it, so
                // it is cleared on success and on failure alike.
                showProgress();
                // A feature flag decides the value passed to copyFiles for suppressing the feed
                // entry of this copy.
                boolean toBeSuppressed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);

                mFileInteractor.copyFiles(fileList, targetBinder, targetFolder, toBeSuppressed, false, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> result) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMsg);
                        hideProgress();
                    }
                });
            }
        }
    }

    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();
        // After the base subscription, this subscribes to the sub-files of the folder that holds
        // the page's file; when the page has no file, a null folder is passed.
        if (mBaseObject != null) {
            BinderFile file = mBaseObject.getFile();
            BinderFolder temp = null;
            if (file != null) {
                temp = file.getParent();
            }
            mFileInteractor.subscribeSubFiles(temp, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    /**
     * Mirrors deletePageComment: it does nothing when there is no page comment, and the result is
     * only logged. It uses profileInteractor without a null check, so it relies on
     * onBinderLoadSuccess having run.
     */
    public void updatePageComment(BinderFeed binderFeed, String comment, List<String> mentions) {
        if (binderFeed == null) {
            return;
        }
        BinderComment target = binderFeed.getPageComment();
        if (target == null) {
            return;
        }

        profileInteractor.updateComment(target, comment, mentions, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "PAGE updateComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void sendTextMessage(String text, final List<String> mentionedUserIds) {
        if (profileInteractor != null) {
            // A text comment passes mentions, no file path and a zero duration.
            profileInteractor.createComment(text, mentionedUserIds, null, 0L, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment result) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(String filePath, long duration, String mimeType) {
        if (profileInteractor != null) {
            // A voice comment passes the MIME type in the slot that sendTextMessage uses for text,
            // with no mentions, plus the recorded file path and duration.
            profileInteractor.createComment(mimeType, null, filePath, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment result) {
                    Log.i(TAG, "PAGE sendVoiceMessage(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "PAGE sendVoiceMessage errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }
}
