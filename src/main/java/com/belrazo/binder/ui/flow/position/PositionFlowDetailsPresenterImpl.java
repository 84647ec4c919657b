/*
 * Carries out the network side of the position-comment screen through one PageProfileInteractor.
 * The interactor is built in onViewCreate from the base object's page, closes or refreshes the
 * view on page deletion and position-comment updates, and is cleaned up and nulled in
 * onViewDestroy. Each action method does nothing while the interactor is null, so calls before
 * onViewCreate or after onViewDestroy have no effect. Page-comment results are only logged, while
 * a position-comment delete or update calls back into the view.
 */
package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;

import java.util.List;

public class PositionFlowDetailsPresenterImpl
                    extends AbsFlowDetailsPresenter<PositionFlowDetailsView, BinderPositionComment> {

    private static final String TAG2 = PositionFlowDetailsPresenterImpl.class.getSimpleName();
    /**
     * Null until initInteractor runs, and null again after onViewDestroy.
     */
    private PageProfileInteractor interactor;

    /**
     * Deletes a page comment from the feed without confirmation. A null feed, or a feed with no
     * page comment, returns quietly, and both outcomes of the call are only logged.
     */
    protected void deletePageComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        final BinderComment comment = feed.getPageComment();
        if (comment == null) {
            return;
        }

        if (interactor != null) {
            interactor.deleteComment(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG2, "PAGE deleteComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG2, "PAGE deleteComment(), errorCode={}, message={}",errorCode,errorMessage);
                }
            });
        }
    }

    /**
     * Deletes the header comment. Success closes the view, while errors are only logged, so the
     * screen stays open on failure.
     */
    public void deletePositionComment() {
        if (mBaseObject == null) {
            Log.w(TAG2, "deletePositionComment: no base object!");
            return;
        }
        if (interactor != null) {
            interactor.deleteComment(mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG2, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        // Clearing the field lets a later onViewCreate pass the null check in initInteractor and
        // build a fresh interactor.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void sendTextMessage(String message, List<String> ids) {
        if (interactor != null) {
            // Posts a new comment carrying the mention ids against the header comment mBaseObject,
            // and the result is only logged.
            interactor.createComment(message, ids, null, 0L, mBaseObject, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment result) {
                    Log.i(TAG2, "PAGE createComment(), completed.");
                }
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG2, "PAGE createComment(), errorCode={}, message={}",errorCode,errorMessage);
                }
            });
        }
    }

    /**
     * Unlike updatePositionComment, this passes mention ids and does not notify the view on
     * success.
     */
    public void updatePageComment(BinderFeed feed, String body, List<String> ids) {
        if (feed == null) {
            return;
        }
        final BinderComment comment = feed.getPageComment();
        if (comment == null) {
            return;
        }

        if (interactor != null) {
            interactor.updateComment(comment, body, ids, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG2, "PAGE updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG2, "PAGE updateComment(), errorCode={}, message={}", errorCode,errorMessage);
                }
            });
        }
    }

    public void updatePositionComment(String body) {
        if (mBaseObject == null) {
            Log.w(TAG2, "updatePositionComment: no base object!");
            return;
        }

        if (interactor != null) {
            // No mention ids are sent for position comments. On success the view is told to
            // refresh its items with a null list.
            interactor.updateComment(mBaseObject, body, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.notifyItemsUpdated(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG2, "updateComment - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Builds the interactor only once: because of the null check, a second call or a call with a
     * null page changes nothing.
     */
    private void initInteractor(final BinderPage page) {
        if (interactor == null && page != null) {
            interactor = new PageProfileInteractorImpl();
            interactor.init(page, new PageProfileInteractor.OnBinderPageCallback() {
                @Override
                public void onPageUpdated() {

                }

                @Override
                public void onPageDeleted() {
                    // The page holding this comment is gone, so the screen closes.
                    if (mView != null) {
                        mView.onClose();
                    }
                }

                @Override
                public void onPageCommentsCreated(List<BinderComment> list) {

                }

                @Override
                public void onPageCommentsUpdated(List<BinderComment> list) {

                }

                @Override
                public void onPageCommentsDeleted(List<BinderComment> list) {

                }

                @Override
                public void onPageElementsCreated(List<BinderPageElement> list) {

                }

                @Override
                public void onPageElementsUpdated(List<BinderPageElement> list) {

                }

                @Override
                public void onPageElementsDeleted(List<BinderPageElement> list) {

                }

                @Override
                public void onPageVectorUpdated() {

                }

                @Override
                public void onPageActivitiesCreated(List<BinderFeed> list) {

                }

                @Override
                public void onPageActivitiesUpdated(List<BinderFeed> list) {

                }

                @Override
                public void onPageActivitiesDeleted(List<BinderFeed> list) {

                }

                @Override
                public void onPositionCommentsCreated(List<BinderPositionComment> list) {

                }

                @Override
                public void onPositionCommentsDeleted(List<BinderPositionComment> list) {

                }

                @Override
                public void onPositionCommentsUpdated(List<BinderPositionComment> list) {
                    // Only position-comment updates act here, by having the view re-read the
                    // header comment. Created and deleted events and all page events are ignored.
                    if (mView != null) {
                        mView.notifyBaseObjectUpdate();
                    }
                }
            });
            // The position-comment subscription starts only after init has bound the interactor to
            // the page.
            interactor.subscribePositionComments(null);
        }
    }

    @Override
    public void onViewCreate(PositionFlowDetailsView view) {
        super.onViewCreate(view);
        mView = view;
        // mBaseObject must already be set, since its page is read without a null check. mView is
        // assigned before the interactor is built so that the interactor's callbacks can reach the
        // view.
        initInteractor(mBaseObject.getPage());
    }

}
