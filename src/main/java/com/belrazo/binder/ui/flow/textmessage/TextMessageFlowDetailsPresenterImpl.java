/*
 * Backs the text-message details screen. It keeps the feed being shown, watches feed update and
 * delete events for it, and carries out the screen's actions. Feed events are matched by id
 * against the stored feed, so setFeed must run before subscribeFeeds for any notification to reach
 * the view. It also listens on the event bus for forward requests and sends the text to the chosen
 * binder through its own short-lived interactors. Bot postbacks, web-app token creation and
 * comment deletion are started from here, with progress shown for the first three.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.BotPostBackTask;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TextMessageFlowDetailsPresenterImpl extends AbsFlowDetailsPresenter<TextMessageFlowDetailsView, BinderComment> {
    final static String TAG = TextMessageFlowDetailsPresenterImpl.class.getSimpleName();
    /**
     * Set by the fragment in onCreate and cleared in cleanup. While it is null, update and delete
     * events are ignored.
     */
    private BinderFeed feed;

    @Override
    public void cleanup() {
        super.cleanup();
        this.feed = null;
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        // ignore
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        // Every feed in the batch whose id equals the stored feed's id triggers a notification. A
        // duplicate id within one batch therefore notifies the view twice.
        if (feeds != null && feed != null) {
            for (BinderFeed binderFeed : feeds) {
                if (TextUtils.equals(binderFeed.getId(), feed.getId())) {
                    if (mView != null) {
                        mView.notifyBaseObjectUpdate();
                    }
                }
            }
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        // Uses the same id matching as updates, telling the view its base object is gone.
        if (feeds != null && feed != null) {
            for (BinderFeed binderFeed : feeds) {
                if (TextUtils.equals(binderFeed.getId(), feed.getId())) {
                    if (mView != null) {
                        mView.notifyBaseObjectDelete();
                    }
                }
            }
        }
    }

    @Override
    public void onBinderTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");
    }

    @Override
    public void onBinderLoadSuccess(boolean bLoadFeeds) {
        super.onBinderLoadSuccess(bLoadFeeds);
    }

    protected void setFeed(BinderFeed feed) {
        this.feed = feed;
    }

    public void subscribeFeeds() {
        // Without a feeds interactor, only a warning is logged and nothing is subscribed.
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.subscribeAllFeeds(null);
        } else {
            Log.w(TAG, "subscribeFeeds: no base object!");
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only forward-to-binder events are handled. The event source is the chosen binder, and
        // the tag is the bundle built by the fragment's Copy to action.
        if (event.getId() == ActionEvent.ACTION_FLOW_COPY_CHAT_TO) {
            final UserBinder binder = (UserBinder) event.getSource();
            final Bundle args = (Bundle) event.getTag();
            String text = null;
            if (args != null) {
                text = args.getString("data");
            }
            // Nothing is sent when the bundle is missing or its text is null or empty.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Log.d(TAG, "chat copy \"{}\" to binder {}:", text, binder.getName());
            // A bare binder object holding only the target binder id is what the new feeds
            // interactor is initialised with.
            BinderObject bo = new BinderObject();
            bo.setObjectId(binder.getBinderId());
            BinderInteractor interactor = new BinderInteractorImpl();
            interactor.init(null);
            interactor.load(binder.getBinderId(), null);
            BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
            feedsInteractor.init(bo, null);
            showProgress();
            // Progress is hidden on both success and error. Errors are only logged.
            feedsInteractor.forwardTextMessage(text, null, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                    hideProgress();
                }
            });
            interactor.cleanup();
        }
    }

    public void botPostBack(BinderFeed feed, String action_name, String postback_id, String bot_provider_id, String domain_url) {
        // The task receives the view. Nothing in this method hides the progress it shows.
        showProgress();
        new BotPostBackTask(feed, action_name, postback_id, bot_provider_id, domain_url, mView).execute();
    }

    public void createWebAppToken(final BinderFeed mFeed) {
        showProgress();
        // Progress is shown before the interactor null check. On success the token is handed to
        // the view for bot account linking, while an error only hides progress.
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.createWebAppToken(mFeed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String token) {
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(token);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                }
            });
        }
    }

    public void deleteComment() {
        // Results are only logged here. The view hears of the deletion, if at all, through
        // onBinderFeedsDeleted.
        if (mBaseObject == null) {
            return;
        }
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.deleteComment(mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "deleteComment: success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

}
