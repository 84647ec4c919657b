package com.belrazo.binder.ui.pager;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CorePagerPresenterImpl implements CorePagerPresenter,
        BinderFileFolderInteractor.OnBinderFilePageCallback,
        BinderFlowInteractor.OnBinderFlowCallback,
        BinderFlowInteractor.OnFlowActivityCallback,
        BinderInteractor.OnBinderCallback {
    private static final String TAG = CorePagerPresenterImpl.class.getSimpleName();

    protected BinderObject mBinder;
    protected BinderFolder mOpenedFolder;
    /**
     * Holds either a BinderFile or a BinderPage; useFirstPageOfFile swaps a file for its first
     * page when it has one, so it stays a file only when no first page was found.
     */
    protected EntityBase mOpenedPage;

    /**
     * Null before onViewCreate and after onViewDestroy; every view call outside onViewCreate
     * checks it, so interactor results that arrive without a view are dropped.
     */
    protected CorePagerView mView;
    protected PageViewInteractor mInteractor;
    protected BinderInteractor mBinderInteractor;
    private BinderFlow flow;
    private BinderTodo todo;
    /**
     * These three are created on first use in reload and reused afterwards, while
     * fileFolderInteractor is built only in initialize.
     */
    private TodoProfileInteractor todoProfileInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderFlowInteractor flowInteractor;

    // disable auto reload when false
    private boolean autoReload = true;


    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");

        if (mInteractor != null) {
            mInteractor.cleanup();
            mInteractor = null;
        }

        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }

        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }
    }

    /**
     * One-way switch: nothing in this class sets autoReload back to true. reload,
     * onBinderLoadSuccess and the pending reload callback all check it, so a result still in
     * flight is discarded.
     */
    @Override
    public void disableAutoReload() {
        autoReload = false;
    }

    /**
     * value must be non-null. The opened file is turned into its first page before any reload
     * runs; the binder interactor gets this presenter as its callback, and the file/folder
     * interactor is bound to the binder with null for its other two arguments.
     */
    @Override
    public void initialize(CorePagerVO value) {
        Log.w(TAG, "initialize value=" + value);

        mBinder = value.getBinder();
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();
        useFirstPageOfFile();
        flow = value.getFlow();
        todo = value.getTodo();

        mBinderInteractor = new BinderInteractorImpl();
        mBinderInteractor.init(this);

        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(mBinder, null, null);
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
        if (activities != null && !activities.isEmpty()) {
            for (BinderFeed activity : activities) {
                int type = activity.getType();

                if (type == 606) {
                    if (mView != null && !activity.isTodoAttachmentDeleted()) {
                        mView.notifyItemsCreated(null);
                    }
                } else if ((type >= 640 && type <= 647)
                        || (type >= 720 && type <= 726)) {
                    if (mView != null && !activity.isFlowAttachmentDeleted()) {
                        mView.notifyItemsCreated(null);
                    }
                }
            }
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
        if (activities != null && !activities.isEmpty()) {
            for (BinderFeed activity : activities) {
                int type = activity.getType();

                if (type == 606) {
                    if (mView != null && (activity.isTodoAttachmentDeleted()
                            || isFeedFileDeleted(activity))) {
                        mView.notifyItemsDeleted(null);
                    }
                } else if ((type >= 640 && type <= 647)
                        || (type >= 720 && type <= 726)) {
                    if (mView != null && (activity.isFlowAttachmentDeleted()
                            || isFeedFileDeleted(activity))) {
                        mView.notifyItemsDeleted(null);
                    }
                }
            }
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {

    }

    /**
     * The folder argument is not inspected; any order change only asks the view to refresh its
     * order.
     */
    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

    /**
     * File and page lists are passed to the view unchanged; nothing happens when no view is
     * attached.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        if (mView != null) {
            mView.notifyItemsCreated(files);
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        if (mView != null) {
            mView.notifyItemsDeleted(files);
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        if (mView != null) {
            mView.notifyItemsUpdated(files);
        }
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    /**
     * Rebuilds the whole list every time the binder reports a successful load; isNewMessageArrived
     * is ignored.
     */
    @Override
    public void onBinderLoadSuccess(boolean isNewMessageArrived) {
        if (!autoReload) {
            return;
        }
        // Subscribes with a null folder purely for the side effect; success and failure are only
        // logged.
        fileFolderInteractor.subscribeSubFolders(null, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> response) {
                Log.e(TAG, "subscribeSubFolders: completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders: errorCode={}, message={}", errorCode, message);
            }
        });

        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                // Checked again because auto reload can be switched off while the request is in
                // flight.
                if (!autoReload) {
                    return;
                }

                Log.i(TAG, "reload - onCompleted called with: response = {}", response);

                // When the opened page belongs to a file, that file's entry in the result is
                // replaced by its pages. Example: response [A, F, B] with F at index 1 and pages
                // p1, p2; addAll at index 2 gives [A, F, p1, p2, B], then remove(1) gives [A, p1,
                // p2, B].
                if (mOpenedPage != null && (mOpenedPage instanceof BinderPage)) {
                    BinderFile file = ((BinderPage) mOpenedPage).getFile();

                    if (file != null) {
                        List<BinderPage> pages = file.getPages();

                        if (pages != null && !pages.isEmpty()) {
                            int index = 0;

                            for (EntityBase entity : response) {
                                if ((entity instanceof BinderFile)
                                        && TextUtils.equals(file.getId(), entity.getId())) {
                                    // Pages are inserted after the file first so that index still
                                    // points at the file when it is removed. The break ends the
                                    // for-each at once, since iterating a java.util list further
                                    // after changing it throws ConcurrentModificationException.
                                    response.addAll(index + 1, pages);
                                    response.remove(index);
                                    break;
                                }

                                index++;
                            }
                        }
                    }
                } else if (mOpenedPage != null && (mOpenedPage instanceof BinderFile)) {
                    // Same splice for an opened entry that is still a file, which is the case only
                    // when useFirstPageOfFile found no first page for it.
                    List<BinderPage> pages = ((BinderFile) mOpenedPage).getPages();

                    if (pages != null && !pages.isEmpty()) {
                        int index = 0;

                        for (EntityBase entity : response) {
                            if ((entity instanceof BinderFile)
                                    && TextUtils.equals(((BinderFile) mOpenedPage).getId(), entity.getId())) {
                                response.addAll(index + 1, pages);
                                response.remove(index);
                                break;
                            }

                            index++;
                        }
                    }
                }

                // The spliced response replaces the view's list. useFirstPageOfFile runs again so
                // that a file whose pages have now arrived becomes its first page before jumpTo.
                if (mView != null) {
                    mView.hideProgress();
                    mView.setListItems(response);
                    useFirstPageOfFile();

                    if (mOpenedPage != null) {
                        mView.jumpTo(mOpenedPage);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "reload - onError called with: errorCode = {}, message = {}", errorCode,
                        message);

                // On error only the progress is hidden; the list already shown is kept.
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBinderPageOrderUpdated() {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsCreated(pages);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsDeleted(pages);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsUpdated(pages);
        }
    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long start) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> references) {

    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> references) {

    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> references) {

    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    /**
     * initialize must have run, because mBinder and mBinderInteractor are used without null
     * checks. With an empty object id nothing is loaded, and the progress shown here stays until a
     * reload result hides it.
     */
    @Override
    public void onViewCreate(CorePagerView view) {
        mView = view;
        mView.showProgress();

        if (!TextUtils.isEmpty(mBinder.getObjectId())) {
            mBinderInteractor.load(mBinder.getObjectId(), null);
        }
    }

    /**
     * Only detaches the view; interactors keep running until cleanup, and their callbacks skip the
     * view while it is null.
     */
    @Override
    public void onViewDestroy() {
        mView = null;
    }

    /**
     * Returns the entities through callback, which may be null. When auto reload is off or nothing
     * is open, callback is never called.
     */
    @Override
    public void reload(final Interactor.Callback<List<EntityBase>> callback) {
        Log.i(TAG, "reload: mReload={}, mFlow={}", autoReload, flow);

        if (!autoReload) {
            return;
        }

        if (flow != null) {
            Log.i(TAG, "reload: show flow attachments");

            if (flowInteractor == null) {
                flowInteractor = new BinderFlowInteractorImpl();
            }

            // init runs on every reload, binding a reused interactor to the current flow with this
            // presenter as both flow and activity callback. Activities are fetched only after
            // subscribe completes.
            flowInteractor.init(flow, this, this, null, null);
            flowInteractor.subscribe(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    loadFlowActivities(callback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else if (todo != null) {
            Log.i(TAG, "reload: show todo attachments");

            if (todoProfileInteractor == null) {
                todoProfileInteractor = new TodoProfileInteractorImpl();
            }

            todoProfileInteractor.init(todo, new TodoProfileInteractor.OnTodoProfileCallback() {
                @Override
                public void onActivitiesCreated(List<BinderFeed> feeds) {
                }

                @Override
                public void onActivitiesDeleted(List<BinderFeed> feeds) {
                    CorePagerPresenterImpl.this.onActivitiesDeleted(feeds);
                }

                @Override
                public void onActivitiesUpdated(List<BinderFeed> feeds) {

                }

                @Override
                public void onAttachmentsCreated(List<BinderReference> references) {

                }

                @Override
                public void onAttachmentsDeleted(List<BinderReference> references) {

                }

                @Override
                public void onAttachmentsUpdated(List<BinderReference> references) {

                }

                @Override
                public void onCommentsCreated(List<BinderComment> comments) {

                }

                @Override
                public void onCommentsDeleted(List<BinderComment> comments) {

                }

                @Override
                public void onCommentsUpdated(List<BinderComment> comments) {

                }

                @Override
                public void onTodoDeleted() {

                }

                @Override
                public void onTodoReminderUpdated() {

                }

                @Override
                public void onTodoUpdated() {

                }
            });
            // Activities are subscribed without a result callback, so only their deletion events
            // reach this presenter, through the profile callback above.
            todoProfileInteractor.subscribeActivities(null);
            todoProfileInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> response) {
                    List<EntityBase> list = new ArrayList<EntityBase>();

                    if (response != null) {
                        for (BinderReference reference : response) {
                            // References whose original file is deleted are skipped; every other
                            // one adds its pages, or the bare file, from getReferencePages. A null
                            // response gives an empty list, not an error.
                            if (!reference.isOriginalFileDeleted()) {
                                list.addAll(getReferencePages(reference));
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(list);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else if (mOpenedPage != null) {
            Log.i(TAG, "reload: show normal pages");

            // Built and initialised once; later reloads reuse it and only subscribe again with the
            // current folder.
            if (mInteractor == null) {
                mInteractor = new PageViewInteractorImpl();
                mInteractor.init(mBinder, this);
            }

            mInteractor.subscribePages(mOpenedFolder, callback);
        } else {
            // callback is not called in this case.
            Log.w(TAG, "reload: no opened page!");
        }
    }

    /**
     * get the first page of file as the current page if the opened page is file.
     */
    private void useFirstPageOfFile() {
        // A file with no first page is kept unchanged, as is a page or null. Once the field holds
        // a page, calling this again changes nothing.
        if (mOpenedPage instanceof BinderFile) {
            BinderPage page = ((BinderFile) mOpenedPage).getFirstPage();

            if (page != null) {
                mOpenedPage = page;
            }
        }
    }

    private void loadFlowActivities(final Interactor.Callback<List<EntityBase>> callback) {
        if (flowInteractor != null) {
            flowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    List<EntityBase> list = new ArrayList<EntityBase>();

                    if (response != null) {
                        for (BinderFeed activity : response) {
                            int type = activity.getType();

                            if (type == 606) {
                                if (!activity.isTodoAttachmentDeleted()) {
                                    BinderReference reference = activity.getTodoReference();
                                    list.addAll(getReferencePages(reference));
                                }
                            } else if ((type >= 640 && type <= 647)
                                    || (type >= 720 && type <= 726)) {
                                if (!activity.isFlowAttachmentDeleted()) {
                                    FlowReference reference = activity.getFlowReference();
                                    list.addAll(getFlowReferencePages(reference));
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(list);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Only the reference's first entity is used. A file with pages gives all its pages, a file
     * without pages gives the file itself, and a page gives that page. Any other entity, a null or
     * deleted reference, or an empty file list gives an empty list. Example: a first entity that
     * is a 3-page file yields 3 entries.
     */
    private List<EntityBase> getReferencePages(BinderReference reference) {
        List<EntityBase> list = new ArrayList<EntityBase>();

        if (reference != null && !reference.isDeleted()) {
            List<EntityBase> entities = reference.getFiles();

            if (entities != null && !entities.isEmpty()) {
                EntityBase entity = entities.get(0);

                if (entity instanceof BinderFile) {
                    List<BinderPage> pages = ((BinderFile) entity).getPages();

                    if (pages != null && !pages.isEmpty()) {
                        list.addAll(pages);
                    } else {
                        list.add(entity);
                    }
                } else if (entity instanceof BinderPage) {
                    list.add(entity);
                }
            }
        }

        return list;
    }

    /**
     * Applies the same rules as getReferencePages to a FlowReference.
     */
    private List<EntityBase> getFlowReferencePages(FlowReference reference) {
        List<EntityBase> list = new ArrayList<EntityBase>();

        if (reference != null && !reference.isDeleted()) {
            List<EntityBase> entities = reference.getFiles();

            if (entities != null && !entities.isEmpty()) {
                EntityBase entity = entities.get(0);

                if (entity instanceof BinderFile) {
                    List<BinderPage> pages = ((BinderFile) entity).getPages();

                    if (pages != null && !pages.isEmpty()) {
                        list.addAll(pages);
                    } else {
                        list.add(entity);
                    }
                } else if (entity instanceof BinderPage) {
                    list.add(entity);
                }
            }
        }

        return list;
    }

    private boolean isFeedFileDeleted(BinderFeed activity) {
        BinderReference todo = activity.getTodoReference();

        if (todo != null) {
            return todo.isOriginalFileDeleted();
        }

        FlowReference flow = activity.getFlowReference();

        if (flow != null) {
            return flow.isOriginalFileDeleted();
        }

        return false;
    }
}
