package com.evrizo.mobile.android.belrazo;

import android.os.Handler;

import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BelrazoManager {

    /**
     * Receives a meet id for an existing conference and joins it. Progress is cleared and the
     * callback is told on completion or error.
     */
    class CombinedMeetObserver implements Observer<String> {

        final BelrazoManager manager;
        final ConferenceCallback callback;
        final MainFragmentActivity activity;

        CombinedMeetObserver(BelrazoManager belrazoManager, MainFragmentActivity activity, ConferenceCallback callback) {
            this.manager = belrazoManager;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {
            Logger2.debug("Conbined", "Sub");
        }

        @Override
        public void onError(Throwable e) {
            Logger2.debug("Conbined", "Err " + e.toString());
            manager.showProgress(false, 0, "");
            callback.onFailure();
        }

        @Override
        public void onComplete() {
            manager.showProgress(false, 0, "");
            Logger2.debug("Conbined", "Complete");
            callback.onSuccess();
        }

        @Override
        public void onNext(String meetId) {
            Logger2.debug("Conbined", "Next: " + meetId);
            // The conference used for joining is the manager's current one, read at the moment the
            // id arrives.
            manager.joinMeet(meetId, this.manager.conference, this.activity, new CombinedMeetFailureCallback(this));
        }

        class CombinedMeetFailureCallback implements MeetCallback {
            final CombinedMeetObserver observer;

            CombinedMeetFailureCallback(CombinedMeetObserver meetObserver) {
                this.observer = meetObserver;
            }

            @Override
            public void onSuccess() {

            }

            /**
             * A failed join falls back to showing the conference dialog for the manager's current
             * conference.
             */
            @Override
            public void onFailure() {
                ConferenceDialogHelper helper = ConferenceDialogHelper.getInstance();
                helper.showConferenceDialog(observer.activity, observer.manager.conference);
            }
        }
    }

    /**
     * Looks up a conference by id 2 seconds after subscription and emits its meet id. The Handler
     * is bound to the subscribing thread's Looper.
     */
    class ConferenceMeetIdSupplier implements ObservableOnSubscribe<String> {

        final String meetId;

        ConferenceMeetIdSupplier(BelrazoManager belrazoManager, String meetId) {
            this.meetId = meetId;
        }

        @Override
        public void subscribe(ObservableEmitter<String> e) throws Exception {
            new Handler().postDelayed(new ConferenceFetchTask(this, e), 2000);
        }

        class ConferenceFetchTask implements Runnable {
            final ConferenceMeetIdSupplier supplier;
            final ObservableEmitter emitter;

            ConferenceFetchTask(ConferenceMeetIdSupplier supplier, ObservableEmitter emitter) {
                this.supplier = supplier;
                this.emitter = emitter;
            }

            @Override
            public void run() {
                EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().getConference(supplier.meetId, new ConferenceLookupCompletion(this));
            }

            class ConferenceLookupCompletion implements AsyncCompletion<Conference> {
                final ConferenceFetchTask fetch;

                ConferenceLookupCompletion(ConferenceFetchTask fetch) {
                    this.fetch = fetch;
                }

                @Override
                public void onSuccess(AsyncResult<Conference> asyncResult) {
                    Conference conference = asyncResult.getResult();
                    // A null conference emits nothing and never completes, so the stream stays
                    // open unless the caller sets a timeout.
                    if (conference != null) {
                        Logger2.info(TAG, "Meet id from conf : " + conference.getMeetId());
                        fetch.emitter.onNext(conference.getMeetId());
                        fetch.emitter.onComplete();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    fetch.emitter.onError(error);
                }
            }
        }
    }

    class UnlinkCallback implements ApiCallback<Void> {
        final BelrazoManager manager;
        final BelrazoCredentialsDTO credentials;

        UnlinkCallback(BelrazoManager belrazoManager, BelrazoCredentialsDTO credentialsDTO) {
            this.manager = belrazoManager;
            this.credentials = credentialsDTO;
        }

        @Override
        public void onCompleted(Void aVoid) {
            Logger2.info(TAG, "Unlink successful");
            // Relinks 100 ms later, and only if no link is already in progress, so unlinking does
            // not start a second concurrent link.
            new Handler().postDelayed(new UnlinkRefreshTask(this), 100);
        }

        class UnlinkRefreshTask implements Runnable {
            final UnlinkCallback unlink;

            UnlinkRefreshTask(UnlinkCallback callback) {
                this.unlink = callback;
            }

            @Override
            public void run() {
                if (!this.unlink.manager.linking) {
                    this.unlink.manager.linkChatClient(this.unlink.credentials);
                }
            }
        }

        /**
         * A failed unlink is only logged; no relink is attempted.
         */
        @Override
        public void onError(int i, String s) {
            Logger2.info(TAG, "Unlink failed : " + s);
        }
    }
}
