/*
 * Acts as the presenter for one image page, sitting between an ImagePageView and a
 * PageProfileInteractor. initialize builds the interactor and registers this object as its page
 * callback, then onViewCreate attaches the view and subscribes to the page's elements and position
 * comments. Interactor events arrive through the OnBinderPageCallback methods, which keep the
 * element and svg-tag maps in step and forward changes to the view. The create, update and delete
 * requests first check the network, route sign elements according to the annotation sign stage,
 * and send failures through handleError. Background loading picks a whiteboard, a GIF that may
 * wait for a play tap, or a normal image download.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Presenter for Image Page
 * <p/>
 */
public class ImagePagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, ImagePagePresenter {

    /**
     * The tag is taken from the ImagePagePresenter interface, not from this class.
     * AssignSignatureElementCallback logs under the same tag.
     */
    static final String TAG = ImagePagePresenter.class.getSimpleName();
    /**
     * This field is package-private so that helper callbacks such as
     * AssignSignatureElementCallback can reach it through parent.presenter.interactor. It is null
     * after cleanup.
     */
    PageProfileInteractor interactor;
    ImagePageView view;
    private Context context;
    /**
     * Elements are cached under their server element id and filled from subscribeElements and
     * onPageElementsCreated. Delete, update and getResourcePath look elements up here.
     * onViewDestroy empties the map and cleanup sets it to null.
     */
    private Map<String, BinderPageElement> elements = new HashMap<>();
    private String backgroundPath;
    private BinderPage page;
    /**
     * Holds the last known svg tag for each element id. onPageElementsUpdated compares against it
     * to drop updates whose tag did not change. onViewDestroy leaves it as it is.
     */
    private Map<String, String> svgTags = new HashMap<>();

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        // Later methods call page directly, so a null argument is replaced by an empty BinderPage;
        // interactor.init below still receives the argument as it was passed.
        if (this.page == null) this.page = new BinderPage();
        interactor = new PageProfileInteractorImpl();
        // init must come before subscribe. Passing this registers the presenter as the
        // OnBinderPageCallback, so page events arrive at the on... methods below.
        interactor.init(page, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        // The null guard makes a second cleanup call do nothing to the interactor.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        elements = null;
        context = null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void downloadOriginalPath() {
        // This method is called by downloadBackgroundPath for GIFs, and it can also be called on
        // its own, which is why it re-checks page.
        if (page == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String binderFeedId, long current, long total) {

            }

            @Override
            public void onComplete(String binderFeedId, String path) {
                backgroundPath = path;
                if (view != null) {
                    // The rotation is reduced modulo 360, so 450 becomes 90. The final true marks
                    // the original image; downloadBackgroundPath passes false for the normal
                    // background.
                    view.showBackground(backgroundPath, (int) (page.getRotation() % 360), page.isGif(), true);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(String binderFeedId, int errCode, String errMsg) {
                Log.e(TAG, "onError() called with: errorCode = [" + errCode + "], errorMessage = [" + errMsg + "]");
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void downloadBackgroundPath() {
        // Type 0 pages show a whiteboard background and download nothing.
        if (page.getType() == 0) {
            if (view != null) {
                view.showWhiteBoardBackground();
            }
        } else if (page.isGif()) {
            // The GIF download is held back only when all four conditions hold: no Wi-Fi, no local
            // original, a known original resource, and a size above 2 * 1024 * 1024 = 2,097,152
            // bytes. For example, a 3,000,000-byte GIF on mobile data that is not yet cached shows
            // the play button and waits; on Wi-Fi it downloads at once.
            if (!isWifiConnected() && !page.hasOriginalImage() && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2 * 1024 * 1024L) {
                if (view != null) {
                    view.showPlayButton(true);
                }
            } else {
                if (view != null) {
                    view.showPlayButton(false);
                }
                downloadOriginalPath();
            }
        } else {
            // Unlike the other branches, this one calls view without a null check, so a view must
            // be attached before a non-GIF, non-whiteboard background is requested.
            this.view.showProgress();
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String binderFeedId, long current, long total) {

                }

                @Override
                public void onComplete(String binderFeedId, String path) {
                    // The path is cached so that onPageUpdated can redraw the background without
                    // downloading it again.
                    backgroundPath = path;
                    if (view != null) {
                        view.showBackground(backgroundPath, (int) (page.getRotation() % 360), page.isGif(), false);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(String binderFeedId, int errCode, String errMsg) {

                    Log.e(TAG, "onError() called with: errorCode = [" + errCode + "], errorMessage = [" + errMsg + "]");
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * This relies on setContext having been called first. It returns false when the system has no
     * Wi-Fi network info.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            return wifi.isConnected();
        }
        return false;
    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageUpdated() {
        // A page update redraws the cached background only for non-whiteboard pages and only while
        // the sign stage is 0. At any other stage the background is left untouched.
        if (view != null && page.getType() != 0 &&
                AnnotationDataMgr.getInstance().getSignStage() == 0) {
            view.showBackground(backgroundPath, (int) (page.getRotation() % 360), page.isGif(), false);
        }
    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> activities) {

    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> comments) {
        // Any create, update or delete of position comments triggers a fresh subscription, and the
        // full list is delivered to the view again.
        observePositionComments();
    }

    private void observePositionComments() {
        // The result is shown only while a view is attached. Errors are logged and go no further.
        interactor.subscribePositionComments(new Interactor.Callback<List<BinderPositionComment>>() {
            @Override
            public void onCompleted(List<BinderPositionComment> response) {
                Log.d(TAG, "onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.showPositionComments(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeComments - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
            }
        });
    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> comments) {
        observePositionComments();
    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> comments) {
        observePositionComments();
    }

    @Override
    public void onViewCreate(ImagePageView view) {
        // The interactor is used directly here, so initialize must have run before onViewCreate.
        this.view = view;
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Each element and its svg tag are cached before the view is touched, so later
                // update events can be compared against them. The view is only asked to show a
                // non-empty list.
                for (BinderPageElement el : response) {
                    elements.put(el.getId(), el);
                    svgTags.put(el.getId(), el.getSvgTag());
                }
                if (ImagePagePresenterImpl.this.view != null && response != null && !response.isEmpty()) {
                    ImagePagePresenterImpl.this.view.showElements(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements - onError called with: errorCode = {}, message = {}", errorCode, message);

            }
        });
        // Position comments are subscribed right after elements, each time a view is created.
        observePositionComments();
    }

    @Override
    public void onViewDestroy() {
        // Only the element map is emptied here. Callbacks that arrive later see a null view and
        // skip their UI work.
        elements.clear();
        view = null;
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        for (BinderPageElement el : elements) {
            // Created elements go into both maps before the view is told, so an update that
            // follows is compared against their tags.
            this.elements.put(el.getId(), el);
            svgTags.put(el.getId(), el.getSvgTag());
        }
        if (view != null) {
            view.addElements(elements);
        }
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elements);
        List<BinderPageElement> realEls = new ArrayList<>();
        for (BinderPageElement el : elements) {
            // An update is dropped when the stored tag equals the new one. For example, if "e1" is
            // stored with tag T and an update brings T again, it is logged and skipped; a
            // different tag is forwarded and stored. Ids missing from svgTags are always
            // forwarded. The elements map is not refreshed here.
            if (svgTags.containsKey(el.getId()) && svgTags.get(el.getId()).equals(el.getSvgTag())) {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", el.getId());
                continue;
            }
            realEls.add(el);
            svgTags.put(el.getId(), el.getSvgTag());
        }
        // The view is called only when at least one element really changed.
        if (view != null && !realEls.isEmpty()) {
            view.updateElements(realEls);
        }
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        for (BinderPageElement el : elements) {
            // A deleted element is removed from both maps, so a later event for the same id is
            // treated as new.
            this.elements.remove(el.getId());
            svgTags.remove(el.getId());
        }
        if (view != null) {
            view.deleteElements(elements);
        }
    }

    @Override
    public void createElement(String markerID, String svgTag, final int elementType, List<String> resourceIds, List<String> resourcePaths, final Interactor.Callback<Void> callback) {
        Log.d(TAG, "createElement() called with: id = [" + markerID + "], svgTag = [" + svgTag + "], elementType = [" + elementType + "], names = [" + resourceIds + "], paths = [" + resourcePaths + "]");


        // Code 3000 is what handleError turns into the network-error view. It is also passed to
        // the caller's onError.
        if (!view.isNetworkAvailable()) {
            handleError(3000, null, callback);
            return;
        }

        // For sign elements, the assignee is copied from the annotation data manager. When there
        // is none, an empty UserObject is passed. The follow-up steps are handled in
        // CreateSignatureElementCallback.
        if (SignUtils.isSignElement(elementType)) {
            UserObject assignee = new UserObject();
            if (AnnotationDataMgr.getInstance().getAssignee() != null) {
                assignee.setId(AnnotationDataMgr.getInstance().getAssignee().getId());
                assignee.setObjectId(AnnotationDataMgr.getInstance().getAssignee().getObjectId());
            }
            // CreateSignatureElementCallback gets the presenter, marker, assignee, resources, tag
            // and caller callback. AssignSignatureElementCallback later reads them through its
            // parent.
            interactor.createSignatureElement(svgTag, elementType,
                    new CreateSignatureElementCallback(this, markerID, assignee, resourceIds, svgTag, resourcePaths, callback));
        } else {
            // markerID is the id the view knows the element by. On success, idMap pairs it with
            // the server id. In this branch the caller's callback is reached only through
            // handleError.
            final String id = markerID;
            interactor.createElement(svgTag, elementType, resourceIds, resourcePaths, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement response) {
                    Log.i(TAG, "createElement() - onCompleted called with: response = {}", response);
                    if (view != null) {
                        view.idMap(id, response.getId());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    handleError(errorCode, message, callback);
                }
            });
        }
    }

    @Override
    public void deleteElement(final String id, final int elementType, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);
        if (!view.isNetworkAvailable()) {
            handleError(3000, null, callback);
            return;
        }

        // An id that is not in the map leads to no request and no callback.
        if (elements.containsKey(id)) {
            if (SignUtils.isSignElement(elementType)) {
                // At sign stage 1 the element is unassigned first and deleted only after that
                // succeeds. At other stages it is deleted directly.
                if (AnnotationDataMgr.getInstance().getSignStage() == 1)
                    interactor.unassignSignatureElement(elements.get(id), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                            // The element is looked up again when the unassign step completes, not
                            // captured beforehand.
                            deleteSignatureElement(elements.get(id), callback);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                else
                    deleteSignatureElement(elements.get(id), callback);
            } else
                interactor.deleteElement(elements.get(id), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                        if (callback != null)
                            callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}",
                                errorCode, message);
                        handleError(errorCode, message, callback);
                    }
                });
        }
    }

    private void deleteSignatureElement(BinderPageElement element, final Interactor.Callback<Void> callback) {
        // The interactor deletes signature elements in batches, so the single element is wrapped
        // in a one-item list.
        List<BinderPageElement> elements = new ArrayList<>(1);
        elements.add(element);
        interactor.deleteSignatureElements(elements, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                if (callback != null)
                    callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", errorCode, message);
                handleError(errorCode, message, callback);
            }
        });
    }

    @Override
    public void updateElement(final String id, String svgTag, final int elementType, List<String> resourceIds, List<String> resourcePaths, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}",
                id, svgTag, elementType, resourceIds, resourcePaths);
        if (!view.isNetworkAvailable()) {
            handleError(3000, null, callback);
            return;
        }

        //Remove unnecessary resources before uploading.
        List<String> validResIds = new ArrayList<>();
        List<String> validResPaths = new ArrayList<>();
        // Resources are filtered only when both lists are non-empty. Ids are paired with paths by
        // index, so resourceIds needs at least as many entries as resourcePaths.
        if (resourcePaths != null && !resourcePaths.isEmpty() && resourceIds != null && !resourceIds.isEmpty()) {
            for (ListIterator<String> iterator = resourcePaths.listIterator(); iterator.hasNext(); ) {
                int index = iterator.nextIndex();
                String path = iterator.next();

                // A path is kept when it does not contain "binder.data", or when it lies inside
                // the SDK's resource temp folder; its id at the same index is kept with it. A path
                // containing "binder.data" that is outside the temp folder is dropped along with
                // its id.
                if (!path.contains("binder.data") || path.contains(SdkFactory.getBinderSdk().getResourceTempFolder())) {
                    validResPaths.add(path);
                    validResIds.add(resourceIds.get(index));
                }
            }
        }

        Log.i(TAG, "After remove unnecessary resources: updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}",
                id, svgTag, validResIds, validResPaths);

        // Sign stage 1 updates the element with the filtered resources, stage 2 signs offline and
        // stage 4 signs online. Any other stage sends no request and never calls the callback.
        if (SignUtils.isSignElement(elementType)) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                interactor.updateSignatureElement(elements.get(id), svgTag, validResIds, validResPaths, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                        if (callback != null)
                            callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                        handleError(errorCode, message, callback);
                    }
                });
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                final BinderPageElement element = elements.get(id);
                // The cached element is converted to a signature element, and its local-signed
                // flag is copied from the annotation manager for this id.
                final BinderSignatureElement signElement = element.toSignatureElement();
                boolean isLocalSigned = AnnotationDataMgr.getInstance().isLocalSignStatus(id);
                signElement.setLocalSigned(isLocalSigned);
                // Signing uses the unfiltered lists and only their first id/path pair, so
                // resourcePaths needs an entry whenever resourceIds has one. After a resource is
                // sent, the view reloads that element's resource.
                if (resourceIds != null && resourceIds.size() > 0) {
                    interactor.signElementOffline(signElement, svgTag, resourceIds.get(0), resourcePaths.get(0), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (view != null) {
                                view.loadResourceForElement(signElement.getId());
                            }
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                } else {
                    // When no resource is given, signing goes ahead with a null id and path, and
                    // the view is not asked to reload.
                    interactor.signElementOffline(signElement, svgTag, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                }
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                final BinderPageElement element = elements.get(id);
                final BinderSignatureElement signElement = element.toSignatureElement();
                boolean isLocalSigned = AnnotationDataMgr.getInstance().isLocalSignStatus(id);
                signElement.setLocalSigned(isLocalSigned);
                if (resourceIds != null && resourceIds.size() > 0) {
                    // This is the online form of the stage-2 flow, with the same first-pair rule
                    // and the same view reload.
                    interactor.signElement(signElement, svgTag, resourceIds.get(0), resourcePaths.get(0), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (view != null) {
                                view.loadResourceForElement(signElement.getId());
                            }
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                } else {
                    interactor.signElement(signElement, svgTag, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                }
            }
        } else
            interactor.updateElement(elements.get(id), svgTag, validResIds, validResPaths, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement response) {
                    Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                    if (callback != null)
                        callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    handleError(errorCode, message, callback);
                }
            });
    }

    /**
     * Code 3000 shows the network error; any other code shows the generic error. The caller's
     * onError is called only while a view is attached, so with no view neither the UI nor the
     * callback hears of the failure.
     */
    final void handleError(int errorCode, String message, final Interactor.Callback<Void> callback) {
        if (view != null) {
            if (errorCode == 3000) {
                view.showNetworkError();
            } else {
                view.showGenericError();
            }
            if (callback != null)
                callback.onError(errorCode, message);
        }
    }

    @Override
    public void getResourcePath(String id, String resourceId, final Interactor.Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + id + "], name = [" + resourceId + "]");
        // The element must already be cached under id. The resource path it fetches, or its error,
        // is passed straight to the caller's callback.
        elements.get(id).fetchResourcePath(resourceId, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String response) {
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                callback.onError(errorCode, message);
            }
        });
    }
}
