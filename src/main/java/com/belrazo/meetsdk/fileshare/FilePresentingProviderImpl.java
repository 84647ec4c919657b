/*
 * Turns SDK file-presenting calls into live-session actions. Each call uploads, imports, copies or
 * creates a file in the session binder, waits until the file has a page, takes the presenter role
 * and switches the shared page to that page. The flag componentValid gates almost every public
 * call. Only joinShare sets it true, and resetState and cleanup set it false. Async callbacks
 * check it again and drop their result once it is false. The map convertingFileCallbacks holds a
 * caller's callback for a file with no page yet, until onPageCreated or onFileConvertFailed
 * settles it. Laser-pointer, video, annotation-tool and fragment UI events are relayed between the
 * SharingPageFragment, the annotation tool provider and the remote LiveSessionEvents stream; init
 * must run while liveSessionInteractor is still set.
 */
package com.belrazo.meetsdk.fileshare;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves several roles: it receives page and file events from the live-session interactor,
 * implements the SDK presenting API and the component lifecycle, and receives UI callbacks from
 * the sharing fragment, which it either handles or forwards.
 */
public class FilePresentingProviderImpl implements LiveSessionInteractor.OnFilePageEventListener,
        MxFilePresentingProvider, MxComponent, OnSharingViewEventListener {

    private static final String TAG = FilePresentingProviderImpl.class.getSimpleName();

    /**
     * Session interactor that every file, page and presenter operation goes through. cleanup sets
     * it to null, so handlers that can run after teardown check it, while paths gated by
     * componentValid assume it is set.
     */
    private LiveSessionInteractor liveSessionInteractor;
    /**
     * Callback from shareAgentFiles, held until the next onPageCreated for a page whose file is
     * not waiting in convertingFileCallbacks. It is cleared after one use, or when the import
     * fails.
     */
    private ApiCallback<Void> agentShareCallback;
    /**
     * Fragment currently showing shared pages. It is set only when the fragment reports itself
     * through onSharingFragmentCreated. While it is null, tool, laser and video events have
     * nowhere to go and are dropped.
     */
    private SharingPageFragment sharingPageFragment;

    /**
     * Master gate for the component: false at construction, true after joinShare, and false again
     * after resetState or cleanup.
     */
    private boolean componentValid = false;

    /**
     * getSharingPage returns the last entry of this list, when there is one, ahead of the
     * interactor's own sharing page.
     */
    private List<EntityBase> sharingPages = new ArrayList<EntityBase>();
    /**
     * Created lazily by getToolProvider and kept until cleanup, so every caller gets the same
     * instance and the same tool state.
     */
    private MxAnnotationToolProvider annotationToolProvider;
    /**
     * Becomes true on the first remote page switch after sharing starts, and false again in
     * resetState and cleanup.
     */
    private boolean sharingStarted;

    private MxBinderSdk binderSdk;
    private LiveSessionEvents liveSessionEvents;
    /**
     * Public listener given to joinShare. It is told when presenting stops because of a remote
     * stop or because every page was deleted.
     */
    private FilePresentingProvider.OnFilePresentingEventListener filePresentingListener;
    /**
     * One-shot listener: resetState and notifyLifecycleStopped each fire it and then clear it, so
     * it hears about a stop at most once per registration.
     */
    private MxFilePresentingProvider.OnLifecycleEventListener lifecycleListener;
    /**
     * Internal listener that receives the UI requests coming from the sharing fragment (image
     * picking, bubbles, menus, signatures) and the page-switch notices.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener
            internalFilePresentingListener;

    // For share file
    private Map<BinderFile, ApiCallback<Void>> convertingFileCallbacks = new HashMap<>();
    /**
     * Shared by uploads and by the URL, video, location and web-note imports. The first user
     * creates it and binds it to the session binder id, and later calls reuse it until cleanup
     * clears it.
     */
    private FileImportInteractor fileImportInteractor;

    /**
     * Time in milliseconds of the last laser-pointer message sent. notifyLaserPointerMoved
     * compares against it to throttle moves.
     */
    private long lastLaserPointerTime;

    /**
     * Registers for file and page events at once, so onPageCreated and onFileConvertFailed can
     * arrive before joinShare. Those handlers ignore events until componentValid becomes true.
     */
    public FilePresentingProviderImpl(Context context, MxBinderSdk binderSdk,
                                      LiveSessionInteractor liveSessionInteractor) {
        Log.w(TAG, "FilePresentingProviderImpl");
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = liveSessionInteractor;

        if (liveSessionInteractor != null) {
            liveSessionInteractor.addOnFilePageEventListener(this);
        }
        // Starting the throttle clock at construction time means a laser move within 200 ms of
        // construction is dropped, as if a message had just been sent.
        lastLaserPointerTime = System.currentTimeMillis();
    }

    @Override
    public void addFile(String filePath, ApiCallback<Void> apiCallback) {
        postLogToServer("addFile filePath=" + filePath);
        Log.w(TAG, "shareFile filePath=" + filePath + " callback=" + apiCallback);

        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(2, "Invalid FilePath!"));
            }
            Log.e(TAG, "Empty file path");
            return;
        }

        uploadFile(filePath, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(TAG, "add file - uploadfile complete and file is " + file);
                // The upload is asynchronous, so cleanup or resetState may have run in the
                // meantime. In that case the result is dropped and the caller's callback is never
                // invoked.
                if (!componentValid) {
                    return;
                }
                if (file == null) {
                    if (apiCallback != null) {
                        apiCallback.onFailed(SessionErrorImp.getError(772,
                                "Failed to upload file"));
                    }
                    Log.e(TAG, "Failed to upload file and filepath is " + filePath);
                    return;
                }

                // A file that already has pages is shared at once. Otherwise the callback waits in
                // the map keyed by this file until onPageCreated or onFileConvertFailed resolves
                // it.
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), apiCallback);
                } else {
                    Log.w(TAG, "shareFile file is Converting");
                    convertingFileCallbacks.put(file, apiCallback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!componentValid) {
                    return;
                }

                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
                Log.e(TAG, "add file - failed to upload file and error code is " + errorCode +
                        ", error message is " + errorMessage);
            }
        });
    }

    @Override
    public void addWhiteBoard(long width, long height, ApiCallback<Void> apiCallback) {
        Log.w(TAG, "shareWhiteBoard size=(" + width + ":" + height + " callback=" + apiCallback);

        postLogToServer("addWhiteBoard width=" + width + " height=" + height);

        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(TAG, "Component invalid already");
            return;
        }

        createWhiteBoard(width, height, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                if (!componentValid) {
                    return;
                }

                // The BinderFile comes from createWhiteBoard with only its id and binder id set.
                // When it cannot yet report a first page, the callback waits for onPageCreated.
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), apiCallback);
                } else {
                    Log.w(TAG, "shareWhiteBoard file is converting, waiting for callback!");
                    convertingFileCallbacks.put(file, apiCallback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!componentValid) {
                    return;
                }

                // The one-shot lifecycle listener is fired and cleared here, but componentValid
                // stays true, so later share calls are still accepted.
                notifyLifecycleStopped();

                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                } else {
                    Log.e(TAG, "Failed to create white board file and error code is " +
                            errorCode + ", error message is " + errorMessage);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        // The log is posted before liveSessionInteractor is nulled, so this entry still reaches
        // the server log and not just the local one.
        postLogToServer("cleanup");
        sharingStarted = false;
        componentValid = false;

        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        if (liveSessionInteractor != null) {
            // After this, the interactor no longer delivers onPageCreated, onFileConvertFailed and
            // the other page events here.
            liveSessionInteractor.removeOnFilePageEventListener(this);
        }

        if (annotationToolProvider != null) {
            annotationToolProvider.cleanup();
            annotationToolProvider = null;
        }

        if (fileImportInteractor != null) {
            fileImportInteractor = null;
        }

        if (convertingFileCallbacks != null) {
            // Pending callbacks are dropped without being invoked, so callers still waiting on a
            // converting file never hear back.
            convertingFileCallbacks.clear();
            convertingFileCallbacks = null;
        }

        sharingStarted = false;

        // Ends any annotation in progress on the current fragment and detaches this object from it
        // before the references go away.
        clearSharingFragment();

        // With these set to null, the laser, video and logging paths that check for null become
        // no-ops.
        liveSessionInteractor = null;
        binderSdk = null;
        agentShareCallback = null;
    }

    @Override
    public Fragment createFilePresentingFragment() {
        if (!componentValid) {
            Log.e(TAG, "Component invalid return null fragment");
            return null;
        }

        SharingPageFragment fragment = new SharingPageFragment();
        fragment.setIsFileShare(true);

        EntityBase sharingPage = getSharingPage();
        String binderId = liveSessionInteractor.getBinderId();
        fragment.setObjectId(binderId);

        if (sharingPage != null) {
            fragment.setSharingPageId(sharingPage.getId());
        } else {
            Log.e(TAG, "createSharingFragment sharingPage is null!");
        }

        // The previous fragment is finished and detached before the new one is handed out, so UI
        // events from the old view stop arriving here.
        clearSharingFragment();

        // The new fragment starts in presenter or viewer mode from the current role.
        // onPresenterChanged keeps it in step after that.
        fragment.setPresenter(isPresenter());
        fragment.setOnSharingUIEventListener(this);

        postLogToServer("createFilePresentingFragment fragment=" + fragment);

        return fragment;
    }

    @Override
    public void deleteCurrentPage(final ApiCallback<Boolean> apiCallback) {
        postLogToServer("deleteCurrentPage  callback=" + apiCallback);
        // Without a callback nothing is deleted at all; the method only logs.
        if (apiCallback == null) {
            Log.w(TAG, "deleteCurrentPage callback isn't set!");
            return;
        }

        if (liveSessionInteractor == null) {
            apiCallback.onFailed(SessionErrorImp.getError(260));
            return;
        }

        // Asks for a page refresh with no callback. The page list read on the next line is
        // whatever the interactor holds right after that call.
        liveSessionInteractor.retrievePages(null);
        final List<EntityBase> pages = liveSessionInteractor.getAllPages();

        // An empty page list, or no page being shared, counts as success with true and deletes
        // nothing.
        if (pages.size() == 0 || liveSessionInteractor.getSharingPage() == null) {
            Log.w(TAG, "deleteCurrentPage failed for page size is 0 or sharing page is null!");
            apiCallback.onCompleted(true);
            return;
        }

        BinderFile file = liveSessionInteractor.getSharingPage().getFile();
        // The position is taken before the delete, from the file's first page and not from the
        // shared page itself. So deleting a multi-page file moves sharing to whatever page slides
        // into the file's old starting slot.
        final int position = pages.indexOf(file.getFirstPage());
        liveSessionInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // Even when the component became invalid during the delete, the caller is told
                // true and no page switch is attempted.
                if (!componentValid) {
                    Log.e(TAG, "mSessionInteractor is null after delete page!");
                    apiCallback.onCompleted(true);
                    return;
                }

                List<EntityBase> pages = liveSessionInteractor.getAllPages();
                Log.d(TAG, "deleteFiles, onCompleted, page size = " + pages.size());
                if (pages.size() > 0) {
                    EntityBase page;
                    if (pages.size() <= position) {
                        page = pages.get(pages.size() - 1);
                    } else {
                        page = pages.get(position);
                    }
                    liveSessionInteractor.switchToPage(page.getId(), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            apiCallback.onCompleted(true);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                        }
                    });
                } else {
                    // With no pages left, sharing is stopped without waiting for the result, and
                    // success is reported at once.
                    liveSessionInteractor.stopPageSharing(null);
                    apiCallback.onCompleted(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void endShare(final ApiCallback<Void> apiCallback) {
        Log.w(TAG, "endShare callback=" + apiCallback);
        postLogToServer("endShare mComponentValid=" + componentValid);

        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(TAG, "Component invalid already");
            return;
        }

        // The fragment is detached before the async work starts, so no UI event comes back while
        // sharing winds down.
        clearSharingFragment();
        requestPresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                quitShare(apiCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.getError(770));
                }
                Log.e(TAG, "Failed to get presenter privilege and error code is "
                        + errorCode + ", error message is " + errorMessage);
            }
        });
    }

    @Override
    public void forceEndShare(final ApiCallback<Void> apiCallback) {
        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(TAG, "Component invalid already");
            return;
        }

        clearSharingFragment();
        requestPresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                // If cleanup ran while the role request was pending, the method returns here and
                // the caller's callback is never invoked.
                if (liveSessionInteractor == null) {
                    return;
                }
                liveSessionInteractor.deleteAllFiles(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        liveSessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                // State is reset only after the stop succeeds. If the stop fails,
                                // componentValid stays true and the caller can retry.
                                resetState();

                                if (apiCallback != null) {
                                    apiCallback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (apiCallback != null) {
                                    apiCallback.onFailed(
                                            SessionErrorImp.getError(errorCode, errorMessage));
                                }

                                Log.e(TAG, "Failed to stop file sharing and error code is "
                                        + errorCode + ", error message is " + errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.getError(774, errorMessage));
                        }

                        Log.e(TAG, "Failed to delete sharing files and error code is "
                                + errorCode + ", error message is " + errorMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.getError(770));
                }

                Log.e(TAG, "Failed to get presenter privilege and error code is "
                        + errorCode + ", error message is " + errorMessage);
            }
        });
    }

    @Override
    public BinderPage getSharingPage() {
        if (sharingPages.size() > 0) {
            return (BinderPage) sharingPages.get(sharingPages.size() - 1);
        }

        if (liveSessionInteractor == null) {
            return null;
        }

        return liveSessionInteractor.getSharingPage();
    }

    @Override
    public AnnotationToolProvider getToolProvider() {
        postLogToServer("getToolProvider ");
        if (!componentValid) {
            Log.e(TAG, "Component invalid return null tool provider!");
            return null;
        }

        if (annotationToolProvider == null) {
            annotationToolProvider = new AnnotationToolProviderImpl();
            annotationToolProvider.init(new MxAnnotationToolProvider.OnMxToolEventListener() {
                @Override
                public void getLocationOnScreen(int[] location) {
                    // Every handler below starts with this guard, so tool events that arrive while
                    // no sharing fragment is attached are dropped.
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment != null) {
                        fragment.getLocationOnScreen(location);
                    }
                }

                @Override
                public void onBringSelectedElementToFront() {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment != null) {
                        fragment.bringSelectedElementToFront();
                    }
                }

                @Override
                public void onDeleteSelectedElement() {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment != null) {
                        fragment.deleteSelectedElement();
                    }
                }

                @Override
                public void onDoneSelectedElement() {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment != null) {
                        fragment.doneSelectedElement();
                    }
                }

                @Override
                public void onEditSelectedElement() {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment != null) {
                        fragment.editSelectedElement();
                    }
                }

                @Override
                public void onSaveAudioBubble(BubbleTagData bubbleTagData) {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment != null) {
                        fragment.onAudioBubbleSaved(bubbleTagData);
                    }
                }

                @Override
                public void onSaveSignature() {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    sharingPageFragment.getPrimaryFragment();
                }

                @Override
                public void onTooImageAdded(String path) {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment != null) {
                        fragment.addImage(path);
                    }
                }

                @Override
                public void onToolChanged(MxAnnotationToolProvider toolProvider,
                                          MxAnnotationToolProvider.MxAnnotationType type) {
                    if (sharingPageFragment == null) {
                        return;
                    }

                    PageFragment fragment = sharingPageFragment.getPrimaryFragment();
                    if (fragment == null) {
                        Log.w(TAG, "getToolProvider->onToolChanged " +
                                "there isn't file, reset tool to None!");
                        // Checking for None first avoids setting None again when it is already the
                        // selected type.
                        if (type != MxAnnotationToolProvider.MxAnnotationType.None) {
                            annotationToolProvider.setAnnotationType(
                                    MxAnnotationToolProvider.MxAnnotationType.None);
                        }
                        return;
                    }

                    // The fragment's edit mode is on for any tool other than None.
                    sharingPageFragment.onEditMode(type != MxAnnotationToolProvider.MxAnnotationType.None);

                    if (type == MxAnnotationToolProvider.MxAnnotationType.None) {
                        // Choosing None ends editing through doneEdit(true). Any other tool starts
                        // editing and pushes the provider's current tool, colour and stroke size.
                        fragment.doneEdit(true);
                    } else {
                        fragment.startEdit();
                        // The style comes from the provider's current tool through
                        // toShapeDrawStyle, not from the type argument. The two are expected to
                        // agree when this event fires.
                        fragment.setAnnotationTool(toShapeDrawStyle(toolProvider.getTool()));
                        fragment.setColor(toolProvider.getColor());
                        fragment.setStrokeWidth(toolProvider.getStrokeSize());
                    }
                }

                @Override
                public void onToolUndoRedoChanged(MxAnnotationToolProvider toolProvider) {
                }
            });
        }

        return annotationToolProvider;
    }

    @Override
    public void init() {
        Log.w(TAG, "init");
        postLogToServer("init");
        if (liveSessionEvents == null) {
            liveSessionEvents = new LiveSessionEvents(binderSdk,
                    liveSessionInteractor.getBinderId());
            liveSessionEvents.setOnDocumentShareEventCallback(
                    new LiveSessionEvents.OnDocumentShareEventListener() {
                        @Override
                        public void onLaserPointerCleared(String pageID) {
                            postLogToServer("onLaserPointerCleared "
                                    + "pageId= " + pageID);
                            if (sharingPageFragment != null) {
                                BinderPage page = liveSessionInteractor.
                                        getPageById(pageID);
                                if (page == null) {
                                    Log.e(TAG,
                                            "onLaserPointerCleared no this page "
                                                    + "pageId=" + pageID);
                                    return;
                                }
                                sharingPageFragment.clearLaserPointer(page);
                            }
                        }

                        @Override
                        public void onLaserPointerMoved(String pageID, long x, long y) {
                            if (sharingPageFragment == null ||
                                    liveSessionInteractor == null) {
                                return;
                            }

                            EntityBase page = liveSessionInteractor.getPageById(pageID);
                            if (page == null) {
                                Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageID);
                                return;
                            }
                            sharingPageFragment.moveLaserPointerTo((BinderPage) page, x, y);
                        }

                        @Override
                        public void onPageSharingStopped() {
                            postLogToServer("onPageSharingStopped ");
                            resetState();
                            if (filePresentingListener != null) {
                                filePresentingListener.onFilePresentingStopped(
                                        FilePresentingProviderImpl.this);
                            }
                        }

                        @Override
                        public void onPageSharingSwitched() {
                            Log.i(TAG, "onPageSharingSwitched mIsSharingStarted=" + sharingStarted);

                            postLogToServer("onPageSharingSwitched mIsSharingStarted="
                                    + sharingStarted);

                            if (!sharingStarted) {
                                sharingStarted = true;
                            }

                            if (internalFilePresentingListener != null) {
                                internalFilePresentingListener.onSharingPageSwitched();
                            }

                            if (annotationToolProvider != null) {
                                Log.i(TAG, "onPageSharingSwitched reset tool type");
                                annotationToolProvider.setAnnotationType(
                                        MxAnnotationToolProvider.MxAnnotationType.None);
                            }
                        }

                        @Override
                        public void onVideoStatusUpdate(String pageID, int status, long time) {
                            if (sharingPageFragment == null ||
                                    liveSessionInteractor == null ||
                                    isPresenter()) {
                                return;
                            }

                            EntityBase page = liveSessionInteractor.getPageById(pageID);
                            if (page == null) {
                                Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageID);
                                return;
                            }
                            sharingPageFragment.onVideoStatusUpdate(
                                    (BinderPage) page, status, time);
                        }
                    });

            // Events are subscribed only after the handler is registered.
            liveSessionEvents.subscribeEvents();
        }
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    @Override
    public boolean isSharingStarted() {
        return sharingStarted;
    }

    /**
     * The only place componentValid becomes true. It stores the public listener and completes the
     * callback synchronously. It must be called before any add or share method, and again after
     * quitShare or a remote stop has reset the state.
     */
    public void joinShare(
            final FilePresentingProvider.OnFilePresentingEventListener filePresentingListener,
            ApiCallback<Void> callback) {
        Log.i(TAG, "joinShare mIFilePresentingEventListener=" +
                internalFilePresentingListener);

        postLogToServer("joinShare ");

        this.filePresentingListener = filePresentingListener;
        componentValid = true;

        if (callback != null) {
            callback.onCompleted(null);
        }

        Log.i(TAG, "joinShare done");
    }

    @Override
    public void notifyLaserPointerCleared(String pageID) {

        if (liveSessionInteractor == null || binderSdk == null) {
            return;
        }

        postLogToServer("notifyLaserPointerCleared "
                + " pageId=" + pageID);
        lastLaserPointerTime = System.currentTimeMillis();

        String requestId = UUID.randomUUID().toString();
        final JsonRequest request = new JsonRequest("CLEAR_LASER_POINTER");
        request.setRequestId(requestId);
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.addDataItem("page_id", pageID);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (!jsonResponse.isRequestSuccess()) {
                    Log.w(TAG, "notifyLaserPointerMoved onResponse not success, " +
                            "request=" + request.toString());
                }
            }
        });
    }

    @Override
    public void notifyLaserPointerMoved(String pageID, long num1, long num2) {
        if (liveSessionInteractor == null || binderSdk == null) {
            return;
        }

        long timeInterval = System.currentTimeMillis() - lastLaserPointerTime;
        //skip laser pointer too freq
        if (timeInterval < 200) {
            return;
        }
        lastLaserPointerTime = System.currentTimeMillis();

        String requestId = UUID.randomUUID().toString();
        final JsonRequest request = new JsonRequest("MOVE_LASER_POINTER");
        request.setRequestId(requestId);
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.addDataItem("page_id", pageID);
        // The coordinates go out exactly as the caller gave them, under px and py.
        request.addDataItem("px", num1);
        request.addDataItem("py", num2);

        // No response listener is given, so the outcome of a move is not checked.
        binderSdk.sendRequest(request, null);
    }

    @Override
    public void onCreateAudioBubble(Object callback) {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onCreateAudioBubble(this, callback);
        }
    }

    @Override
    public void onEditAudioBubble(Object callback) {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onEditAudioBubble(this, callback);
        }
    }

    @Override
    public void onEditSignature() {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onEditSignature(this);
        }
    }

    @Override
    public void onFileConvertFailed(BinderFile file) {
        if (!componentValid) {
            return;
        }

        if (convertingFileCallbacks.containsKey(file)) {
            // remove returns the stored value, which can be null once onPageCreated has already
            // handled the file. In that case there is nothing to fail.
            ApiCallback<Void> apiCallback = convertingFileCallbacks.remove(file);
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(775));
            }
        }
    }

    @Override
    public void onFileCreated(BinderFile file) {
        Log.i(TAG, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.i(TAG, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onHideSelectContextMenu() {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onHideSelectContextMenu(this);
        }
    }

    @Override
    public void onHideTextStyleSelectView() {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onHideTextStyleSelectView(this);
        }
    }

    @Override
    public void onLaserPointerCleared(String pageID) {
        notifyLaserPointerCleared(pageID);
    }

    @Override
    public void onLaserPointerMoved(String pageID, long num1, long num2) {

        if (liveSessionInteractor == null) {
            return;
        }
        notifyLaserPointerMoved(pageID, num1, num2);
    }

    @Override
    public void onPageCreated(final List<BinderPage> pages) {
        Log.i(TAG, "onPageCreated pages.size() = " + pages.size());
        postLogToServer("onPageCreated pages.size() = " + pages.size());
        if (!componentValid) {
            return;
        }

        final BinderPage page = pages.get(0);
        if (page.getFile() == null ||
                !convertingFileCallbacks.containsKey(page.getFile())) {
            if (agentShareCallback != null) {
                Log.i(TAG, "File shared and mAgentShareCallback is " + agentShareCallback);

                startShareWithPage(page, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        // The agent callback is settled once and then cleared, so a later page
                        // batch will not complete it a second time.
                        if (agentShareCallback != null) {
                            agentShareCallback.onCompleted(null);
                        }
                        agentShareCallback = null;
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (agentShareCallback != null) {
                            agentShareCallback.onFailed(sessionError);
                        }
                        agentShareCallback = null;
                    }
                });
            }
        } else {
            ApiCallback<Void> apiCallback = convertingFileCallbacks.get(page.getFile());
            final ApiCallback<Void> finalApiCallback = apiCallback;
            final BinderFile file = page.getFile();

            // The file's first page is preferred over the newly created page. When the file cannot
            // yet name its first page, the new page is shared instead.
            if (file.getFirstPage() != null) {
                startShareWithPage(file.getFirstPage(), new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (finalApiCallback != null) {
                            finalApiCallback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (finalApiCallback != null) {
                            finalApiCallback.onFailed(sessionError);
                        }
                    }
                });
            } else {
                if (page != null) {
                    startShareWithPage(page, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (finalApiCallback != null) {
                                finalApiCallback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError sessionError) {
                            if (finalApiCallback != null) {
                                finalApiCallback.onFailed(sessionError);
                            }
                        }
                    });
                }
            }
            Log.i(TAG, "File shared successfully and file name is " +
                    file.getName());
            // The entry is kept with a null value rather than removed, so containsKey stays true.
            // A later batch for the same file takes this branch again and re-shares its first page
            // with no caller to notify, and onFileConvertFailed finds nothing to fail.
            convertingFileCallbacks.put(file, null);
        }
    }

    @Override
    public void onPageDeleted(List<BinderPage> list) {
        //deleted all page
        if (liveSessionInteractor != null && !liveSessionInteractor.isPresenter() &&
                liveSessionInteractor.getAllPages().size() == 0) {
            resetState();
            if (filePresentingListener != null) {
                filePresentingListener.onFilePresentingStopped(this);
            }
        }
    }

    @Override
    public void onPageSelected(BinderPage binderPage) {
        if (liveSessionInteractor == null) {
            Log.e(TAG, "onPageSelected mSessionInteractor is null!");
            return;
        }
        if (binderPage != null) {
            if (liveSessionInteractor.getSharingPage() == null ||
                    !binderPage.equals(liveSessionInteractor.getSharingPage())) {
                liveSessionInteractor.switchToPage(binderPage.getId(), null);
            }
        }
    }

    @Override
    public void onPickImage() {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onPickImage(this);
        }
    }

    @Override
    public void onPresenterChanged() {
        if (sharingPageFragment != null) {
            sharingPageFragment.setPresenter(isPresenter());
        }
    }

    @Override
    public void onSetRedoEnabled(boolean bEnable) {
        if (annotationToolProvider != null) {
            annotationToolProvider.setRedoEnable(bEnable);
        }
    }

    @Override
    public void onSetUndoEnabled(boolean bEnable) {
        if (annotationToolProvider != null) {
            annotationToolProvider.setUndoEnable(bEnable);
        }
    }

    @Override
    public void onSharingFragmentCreated(SharingPageFragment fragment) {
        Log.w(TAG, "onSharingFragmentCreated fragment=" + fragment);
        sharingPageFragment = fragment;

        sharingPageFragment.setPresenter(isPresenter());
        sharingPageFragment.setOnSharingUIEventListener(this);
    }

    @Override
    public void onSharingFragmentDestroyed(SharingPageFragment fragment) {
        // A destroy event from a fragment that is no longer current, such as one replaced through
        // createFilePresentingFragment, is ignored so it cannot detach the new one.
        if (fragment != sharingPageFragment) {
            return;
        }

        if (fragment != null) {
            clearSharingFragment();
            sharingPageFragment = null;
        }
    }

    @Override
    public void onShowBubblePlayIndicator(boolean bShow, RectF rect) {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onShowBubblePlayIndicator(this, bShow, rect);
        }
    }

    @Override
    public void onShowBubbleText(String strText, float percentX, float percentY,
                                 Integer color, float fontSize, Integer outlineColor,
                                 float outlineWidth, Typeface typeface) {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onShowBubbleText(this, strText, percentX, percentY, color,
                    fontSize, outlineColor, outlineWidth, typeface);
        }
    }

    @Override
    public void onShowSelectContextMenu(RectF rect, ShapeDrawStyle shape, boolean canReedit) {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onShowSelectContextMenu(this, rect, shape, canReedit);
        }
    }

    @Override
    public void onShowTextStyleSelectView() {
        if (internalFilePresentingListener != null) {
            internalFilePresentingListener.onShowTextStyleSelectView(this);
        }
    }

    @Override
    public void postLogToServer(String method) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog("FilePresentingProviderImpl", method);
        } else {
            Log.w("FilePresentingProviderImpl", method);
        }
    }

    @Override
    public void quitShare(ApiCallback<Void> apiCallback) {
        postLogToServer("quitShare ");
        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(TAG, "Component invalid already");
            return;
        }

        Log.i(TAG, "quitShare isPresenter=" + liveSessionInteractor.isPresenter());
        // The fragment is detached whether or not the stop later succeeds.
        clearSharingFragment();
        if (liveSessionInteractor.isPresenter()) {
            liveSessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    resetState();

                    if (apiCallback != null) {
                        apiCallback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (apiCallback != null) {
                        apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    }

                    Log.e(TAG, "Failed to quit file sharing");
                }
            });
        } else {
            resetState();
            if (apiCallback != null) {
                apiCallback.onCompleted(null);
            }
        }
    }

    @Override
    public void setLifecycleListener(OnLifecycleEventListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void setOnIFilePresentingEventListener(
            MxFilePresentingProvider.OnInternalFilePresentingEventListener listener) {
        Log.i(TAG, "setOnIFilePresentingEventListener");
        internalFilePresentingListener = listener;
    }

    @Override
    public void setVideoStatus(String pageID, int status, long time) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.setVideoStatus(pageID, status, time, null);
        }
    }

    @Override
    public void shareAgentFiles(final XeAgent agent, final Entry entry,
                                final ApiCallback<Void> callback) {
        postLogToServer("shareAgentFiles");
        Log.i(TAG, "shareAgentFiles");
        if (callback == null) {
            Log.e(TAG, "shareAgentFiles  callback is null!");
            return;
        }

        // Stored before the import starts, because the success path is finished by onPageCreated
        // and not by the import callback.
        agentShareCallback = callback;

        // The agent interactor is created for each call for the current profile user and cleaned
        // up in both outcomes.
        Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        agentInteractor.init(user, null);

        if (liveSessionInteractor != null) {
            agentInteractor.importEntryTo(agent, entry, liveSessionInteractor.getBinderId(),
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "share desktop files - import files successfully!");
                            if (agentInteractor != null) {
                                agentInteractor.cleanup();
                            }
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            Log.e(TAG, "share desktop files failed and error code is " + errCode +
                                    ", error message is " + msg);
                            callback.onFailed(SessionErrorImp.getError(errCode, msg));
                            agentShareCallback = null;
                            if (agentInteractor != null) {
                                agentInteractor.cleanup();
                            }
                        }
                    });
        }
    }

    @Override
    public void shareBinderFiles(String binderId, final List<BinderFile> files,
                                 final ApiCallback<Void> callback) {
        postLogToServer("shareBinderFiles binderId=" + binderId);
        if (callback == null) {
            Log.e(TAG, "shareBinderFiles  callback is null!");
            return;
        }

        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (files == null || files.size() == 0) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid BinderFile!"));
            Log.e(TAG, "shareBinderFiles  no files!");
            return;
        }

        Log.i(TAG, "share binder files begin and binder id is " + binderId);
        final BinderFileFolderInteractor folderInteractor = new BinderFileFolderInteractorImpl();
        // The folder interactor is bound to the source binder, and the copy targets the session
        // binder id.
        final BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        folderInteractor.init(binder, null, null);

        // A snapshot taken before the copy. Its size marks where the new files start in the list
        // read after the copy.
        final List<BinderFile> existingFiles = liveSessionInteractor.getAllFiles();

        folderInteractor.copyFilesWithBinderId(files, liveSessionInteractor.getBinderId(),
                null, false, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> binderFiles) {
                        Log.i(TAG, "share binder files - copy files successfully!");
                        if (!componentValid) {
                            return;
                        }
                        BinderFile binderFile = null;

                        List<BinderFile> allFiles = liveSessionInteractor.getAllFiles();
                        if (allFiles.size() > existingFiles.size()) {
                            binderFile = allFiles.get(existingFiles.size());
                        }

                        if (binderFile == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                        } else {
                            if (binderFile.getFirstPage() != null) {
                                startShareWithPage(binderFile.getFirstPage(), callback);
                            } else {
                                Log.w(TAG, "shareFile file is Converting");
                                // Convert failed, kept unconverted or password-protected files will not produce pages
                                if (binderFile.getServerConvertStatus() == Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERT_FAILED ||
                                        binderFile.getServerConvertStatus() == Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_KEEP_UNCONVERTED ||
                                        binderFile.getServerConvertStatus() == Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_INVALID_PASSWORD) {
                                    if (callback != null) {
                                        callback.onFailed(SessionErrorImp.getError(775));
                                    }
                                } else {
                                    convertingFileCallbacks.put(binderFile, callback);
                                }
                            }
                        }

                        // Cleanup runs after the result has been handled.
                        if (folderInteractor != null) {
                            folderInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        Log.e(TAG, "share binder files failed and error code is " + errCode +
                                ", error message is " + msg);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(errCode, msg));
                        if (folderInteractor != null) {
                            folderInteractor.cleanup();
                        }
                    }
                });
    }

    @Override
    public void shareExistedFile(ApiCallback<Void> apiCallback) {
        postLogToServer("shareExistedFile");
        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(TAG, "Component invalid already");
            return;
        }

        Log.i(TAG, "share existed file!");
        int pageCount = liveSessionInteractor.getAllPages().size();
        if (pageCount > 0) {
            List<EntityBase> pages = liveSessionInteractor.getAllPages();
            startShareWithPage((BinderPage) pages.get(pageCount - 1), apiCallback);
        } else {
            Log.e(TAG, "share existed file faild for no sharing page found!");
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(784));
            }
        }
    }

    @Override
    public void shareGeoLocation(String filePath, String name, long latitude, long longitude,
                                 String message, Map<String, String> map,
                                 final ApiCallback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareGeoLocation  callback is null!");
            return;
        }

        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid file path!"));
            Log.e(TAG, "shareGeoLocation  no file!");
            return;
        }

        Log.i(TAG, "share Geo location begin and path is " + filePath +
                ", file name is " + name);

        // The import interactor is created on first use and bound to the current session binder
        // id, then reused by the later imports in this instance.
        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(liveSessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }

        fileImportInteractor.createLocationFile(null, filePath, name, latitude, longitude,
                message, map, false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(TAG, "share geo location - create location file complete and file is " +
                                file);
                        if (!componentValid) {
                            return;
                        }
                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                        } else {
                            if (file.getFirstPage() != null) {
                                startShareWithPage(file.getFirstPage(), callback);
                            } else {
                                convertingFileCallbacks.put(file, callback);
                                Log.w(TAG, "shareFile file is Converting");
                            }
                        }
                    }

                    @Override
                    public void onError(int ErrCode, String errorMsg) {
                        Log.e(TAG, "share geo location - create location file failed and error code is " +
                                ErrCode + ", error message is " + errorMsg);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(ErrCode, errorMsg));
                    }
                });
    }

    @Override
    public void shareUrlFile(String filePath, String name, final ApiCallback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareUrlFile  callback is null!");
            return;
        }

        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(TAG, "shareUrlFile  no file!");
            return;
        }

        Log.i(TAG, "share url file begin and file path is " + filePath + ", file name is " + name);

        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(liveSessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }

        fileImportInteractor.createUrlFile(null, filePath, name, false,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(TAG, "share url file - create url file complete and file is " +
                                file);
                        if (!componentValid) {
                            return;
                        }
                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                        } else {
                            if (file.getFirstPage() != null) {
                                startShareWithPage(file.getFirstPage(), callback);
                            } else {
                                convertingFileCallbacks.put(file, callback);
                                Log.w(TAG, "shareFile file is Converting");
                            }
                        }
                    }

                    @Override
                    public void onError(int ErrCode, String errorMsg) {
                        Log.e(TAG, "share url file - create url file failed and error code is " +
                                ErrCode + ", error message is " + errorMsg);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(ErrCode, errorMsg));
                    }
                });
    }

    @Override
    public void shareVideoFile(String filePath, String name, long width, long height,
                               String thumbPath, String duration, long fileSize,
                               final ApiCallback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareVideoFile  callback is null!");
            return;
        }

        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(TAG, "shareVideoFile  no video file!");
            return;
        }

        Log.i(TAG, "share video file and file path is " + filePath + ", name is " + name);

        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(liveSessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }
        fileImportInteractor.createVideoFile(null, filePath, name, width, height, thumbPath,
                duration, fileSize, false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(TAG, "share video file - create video file complete and file is " +
                                file);
                        if (!componentValid) {
                            return;
                        }
                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                        } else {
                            if (file.getFirstPage() != null) {
                                startShareWithPage(file.getFirstPage(), callback);
                            } else {
                                convertingFileCallbacks.put(file, callback);
                                Log.w(TAG, "shareFile file is Converting");
                            }
                        }
                    }

                    @Override
                    public void onError(int ErrCode, String errorMsg) {
                        Log.e(TAG, "create video file failed and error code is " + ErrCode +
                                ", error message is " + errorMsg);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(ErrCode, errorMsg));
                    }
                });
    }

    @Override
    public void shareWebNote(String filePath, String name, final ApiCallback<Void> callback) {
        postLogToServer("shareWebNote filePath=" + filePath + " fileName=" + name);
        if (callback == null) {
            Log.e(TAG, "shareWebNote  callback is null!");
            return;
        }

        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(TAG, "shareWebNote  no file!");
            return;
        }

        Log.i(TAG, "share web note begin and file path is " + filePath + ", file name is " + name);

        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(liveSessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }

        fileImportInteractor.createWebFile(null, filePath, name, 0, 0, null, false,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(TAG, "share web note - create web file complete and file is " +
                                file);
                        if (!componentValid) {
                            return;
                        }
                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                        } else {
                            if (file.getFirstPage() != null) {
                                startShareWithPage(file.getFirstPage(), callback);
                            } else {
                                Log.w(TAG, "shareFile file is Converting");
                                convertingFileCallbacks.put(file, callback);
                            }
                        }
                    }

                    @Override
                    public void onError(int ErrCode, String errorMsg) {
                        Log.e(TAG, "share web note - create web file failed and error code is " +
                                ErrCode + ", error message is " + errorMsg);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(ErrCode, errorMsg));
                    }
                });
    }

    @Override
    public void shareWhiteBoard(long width, long height, String name, ApiCallback<Void> apiCallback) {
        postLogToServer("shareWhiteBoard width=" + width + " height=" + height);

        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(TAG, "Component invalid already");
            return;
        }
        Log.w(TAG, "shareWhiteBoardWithFileName size=(" + width + ":" + height +
                " callback=" + apiCallback + " fileName=" + name);

        createWhiteBoard(width, height, name, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(TAG, "create white board successfully!");
                if (!componentValid) {
                    return;
                }

                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), apiCallback);
                } else {
                    Log.w(TAG, "shareWhiteBoard file is converting, waiting for callback!");
                    convertingFileCallbacks.put(file, apiCallback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!componentValid) {
                    return;
                }

                notifyLifecycleStopped();
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
                Log.e(TAG, "Failed to create white board file and error code is " +
                        errorCode + ", error message is " + errorMessage);
            }
        });
    }

    @Override
    public void startShareWithPage(final BinderPage page, final ApiCallback<Void> callback) {
        if (!componentValid) {
            return;
        }

        postLogToServer("startShareWithPage  curPage=" + page);
        if (page == null) {
            Log.e(TAG, "start share with page failed for page is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(784));
            }
            return;
        }

        requestPresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                Log.i(TAG, "force to be presenter successfully!");
                // Each async step re-checks the gate. After cleanup or a reset the outcome is
                // dropped and the callback is left uninvoked.
                if (!componentValid) {
                    return;
                }

                if (!componentValid) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(260));
                    }
                    return;
                }

                // The page is switched only after the presenter role is confirmed.
                liveSessionInteractor.switchToPage(page.getId(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "Share page successfully");
                        if (!componentValid) {
                            return;
                        }
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "switchToPage onError: errorCode=" + errorCode
                                + " message=" + errorMessage);
                        if (!componentValid) {
                            return;
                        }
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(773, errorMessage));
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Failed to get presenter and error code is "
                        + errorCode + ", error message is " + errorMessage);
                if (!componentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(770));
                }
            }
        });
    }

    private void resetState() {
        // Ends a presenting run without tearing anything down: the flags go false and the
        // lifecycle listener fires once. Listeners, the pending map and the interactors stay, so
        // joinShare can enable the component again.
        sharingStarted = false;
        componentValid = false;
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
            lifecycleListener = null;
        }
    }

    private void notifyLifecycleStopped() {
        // Fires the one-shot lifecycle listener without changing componentValid or sharingStarted.
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
            lifecycleListener = null;
        }
    }

    private void clearSharingFragment() {
        // Finishes any annotation, then detaches this object from the fragment so it sends no more
        // UI events, then drops the reference. The fragment stays on screen; removing it is up to
        // whoever hosts it.
        if (sharingPageFragment != null) {
            sharingPageFragment.doneAnnotation();
            sharingPageFragment.setOnSharingUIEventListener(null);
            sharingPageFragment = null;
        }
    }

    private boolean isPresenter() {
        // Returns false after cleanup as well as for viewers, so fragment setup and video handling
        // treat a torn-down component as a viewer.
        return liveSessionInteractor != null && liveSessionInteractor.isPresenter();
    }

    private void uploadFile(String filePath, Interactor.Callback<BinderFile> callback) {
        // Reports error 771 synchronously, on the caller's thread, when the path does not exist.
        // Otherwise it uploads the file under its own file name through the shared import
        // interactor and hands the caller's callback straight through.
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            callback.onError(771, "File not exist. File=" + filePath);
            return;
        }

        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(liveSessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }
        fileImportInteractor.uploadResourceFile(null, localFile.getPath(),
                localFile.getName(), false, callback);
    }

    private ShapeDrawStyle toShapeDrawStyle(MxAnnotationToolProvider.MxAnnotationType tool) {
        // Maps a tool type to the page drawing style. RoundRect becomes Rect, Handwriting becomes
        // Points, and any type not listed, such as None, also becomes Points. The tool must be
        // non-null, since a switch on a null enum throws NullPointerException.
        ShapeDrawStyle style = null;
        switch (tool) {
            case Handwriting:
                style = ShapeDrawStyle.Points;
                break;
            case Highlight:
                style = ShapeDrawStyle.Highlight;
                break;
            case Line:
                style = ShapeDrawStyle.Line;
                break;
            case Arrow:
                style = ShapeDrawStyle.ArrowLine;
                break;
            case RoundRect:
                style = ShapeDrawStyle.Rect;
                break;
            case Eraser:
                style = ShapeDrawStyle.Eraser;
                break;
            case LaserPointer:
                style = ShapeDrawStyle.LaserPointer;
                break;
            case Select:
                style = ShapeDrawStyle.Select;
                break;
            case Text:
                style = ShapeDrawStyle.Text;
                break;
            case Ellipse:
                style = ShapeDrawStyle.Ellipse;
                break;
            case Image:
                style = ShapeDrawStyle.Image;
                break;
            case Signature:
                style = ShapeDrawStyle.Signature;
                break;
            case AudioBubble:
                style = ShapeDrawStyle.AudioBubble;
                break;
            default:
                style = ShapeDrawStyle.Points;
                break;
        }
        return style;
    }

    private void createWhiteBoard(long width, long height, String name,
                                  final Interactor.Callback<BinderFile> callback) {
        if (liveSessionInteractor == null || binderSdk == null) {
            if (callback != null) {
                callback.onError(SessionErrorImp.getError(260).getErrorCode(),
                        SessionErrorImp.getError(260).getErrorMessage());
            }
            return;
        }

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(requestId);
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.addDataItem("type", "whiteboard");
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("name", name);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.isRequestSuccess()) {
                    if (liveSessionInteractor == null) {
                        if (callback != null) {
                            callback.onError(SessionErrorImp.getError(260).getErrorCode(),
                                    SessionErrorImp.getError(260).getErrorMessage());
                        }
                        return;
                    }

                    BinderFile wbFile = new BinderFile();
                    wbFile.setObjectId(liveSessionInteractor.getBinderId());

                    // The file_id value is JSON array text. For example, [{"item_id":"f1"}] gives
                    // the file id f1, and only the first element is used.
                    String fileId = jsonResponse.getDatas().stringValueWithKey("file_id");

                    try {
                        JSONArray array = new JSONArray(fileId);

                        if (array.length() > 0) {
                            wbFile.setId(array.getJSONObject(0).getString("item_id"));

                            if (callback != null) {
                                callback.onCompleted(wbFile);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        // A parse failure and an empty array both fall through to the generic
                        // error below, which carries the response's error code.
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), "Invalid Reponse!");
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    private void requestPresenter(boolean isShowNotice, final Interactor.Callback<Boolean> callback) {
        // Asks for the presenter role only when this side does not already hold it, passing on
        // whether to show a notice. When it already holds the role, the callback completes
        // synchronously with true. It dereferences liveSessionInteractor, so callers run it only
        // while the component is valid.
        if (!liveSessionInteractor.isPresenter()) {
            liveSessionInteractor.setPresenterToSelf(isShowNotice, callback);
        } else {
            callback.onCompleted(true);
        }
    }

    @Override
    public void onSessionReconnecting() {

    }

    @Override
    public void onSessionReconnected() {

    }

    @Override
    public void onSessionReconnectingTimeout() {

    }

    @Override
    public ViewGroup getPresentingView() {
        return null;
    }
}
