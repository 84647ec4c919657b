/*
 * Presenter behind the clip preview, with two paths for a recorded clip. share hands the clip's
 * file, size and image paths to a file import interactor that creates a clip file in a folder,
 * then shows that file and closes the preview. save first loads the binder, then fetches the flow
 * for the given entity, and uploads the clip to that flow before closing. initialize must run
 * before share does anything, and the fragment attaches and detaches the view, so every callback
 * checks it for null.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.util.Log;

import java.util.List;

public class ClipPreviewPresenterImpl implements ClipPreviewPresenter {
    private static final String TAG = "ClipPreviewPresenterImpl";

    /**
     * Null before onViewCreate and after onViewDestroy; asynchronous callbacks may arrive in
     * either state.
     */
    private ClipPreview view;

    private FileImportInteractor fileImportInteractor;

    private BinderObject binderObject;

    /**
     * Created anew on each save and released by cleanup.
     */
    BinderInteractor binderInteractor;

    @Override
    public void cleanup() {
        // After cleanup, share returns at once because the file import interactor is gone.
        fileImportInteractor = null;

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Only the clip is checked; base goes straight to the flow fetch once the binder has loaded.
     */
    @Override
    public void save(final VideoClipVO clip, final EntityBase base) {
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }

        Log.i(TAG, "save(), clip info: {}", clip);
        loadBinderForClip(clip, base);
    }

    @Override
    public void share(VideoClipVO clip, BinderFolder folder) {
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }

        Log.i(TAG, "save(), clip info: {}", clip);
        if (fileImportInteractor == null) {
            return;
        }

        // Progress is shown only when a view is attached, yet the interactor call goes ahead
        // regardless.
        if (view != null) {
            view.showProgress();
        }
        fileImportInteractor.createClipFile(folder, clip.getPath(), clip.getName(),
                clip.getWidth(), clip.getHeight(), clip.getBackgroundPath(),
                clip.getThumbnailPath(), clip.getLength(), false, new Interactor.Callback() {

                    // On success the progress is hidden, the new file is opened through the view,
                    // and only then is the preview closed.
                    public void onFileCreated(BinderFile file) {
                        Log.i(TAG, "createClipFile(), response = {}", file);
                        if (view != null) {
                            view.hideProgress();
                            view.showClipFile(file);
                            view.dismiss();
                        }
                    }

                    @Override
                    public void onCompleted(Object response) {
                        // The interactor reports a generic response that is expected to be the
                        // created BinderFile.
                        onFileCreated((BinderFile) response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", errorCode,
                                errorMsg);
                        // On failure only the progress is hidden; the preview stays open.
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * Must be called before share or save: it stores the entity and readies the file import
     * interactor with it.
     */
    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;

        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(this.binderObject);
    }

    @Override
    public void onViewCreate(ClipPreview view) {
        this.view = view;
    }

    private void loadBinderForClip(final VideoClipVO clip, final EntityBase base) {
        binderInteractor = new BinderInteractorImpl();
        // Only a successful binder load moves the save forward; every other binder event is
        // ignored, so a failed load leaves no progress or message on screen.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isUpToDate) {
                binderInteractor.fetchFlow(base, new Interactor.Callback() {
                    public void onFlowFetched(BinderFlow flow) {
                        // A null flow ends the save without any upload or view update.
                        if (flow != null) {
                            uploadClipToFlow(flow, clip, true);
                        }
                    }

                    @Override
                    public void onCompleted(Object response) {
                        onFlowFetched((BinderFlow) response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderLoadError(int i, String s) {
            }

            @Override
            public void onBinderLoadFailed(int i, String s) {
            }

            @Override
            public void onBinderUpToDateFailed(int i, String s) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long l) {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }
        });
        // The binder to load is the one from the entity passed to initialize.
        binderInteractor.load(binderObject.getUserBinder(), null);
    }

    /**
     * Uploads the clip into the given flow with a new flow interactor; unlike share, both success
     * and failure hide the progress and close the preview.
     */
    final void uploadClipToFlow(BinderFlow flow, VideoClipVO clip, boolean play) {
        if (flow == null)
            return;

        BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
        flowInteractor.init(flow, null, null, null, null);

        if (view != null) {
            view.showProgress();
        }

        flowInteractor.uploadClipFile(null, clip.getPath(), clip.getName(), new Interactor.Callback() {

            public void onReferenceUploaded(BinderReference reference) {
                if (view != null) {
                    view.hideProgress();
                    view.dismiss();
                }
            }

            @Override
            public void onCompleted(Object response) {
                onReferenceUploaded((BinderReference) response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.dismiss();
                }
            }
        });
    }
}
