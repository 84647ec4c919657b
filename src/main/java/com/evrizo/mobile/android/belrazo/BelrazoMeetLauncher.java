/*
 * Starts a meet for a binder through the events service: it creates a one hour event for the
 * participants, gets the event's web meet id, then hands the event to BelrazoManager.startWebMeet.
 * The meet id comes from the created event if it has one, otherwise from scheduling a web meet,
 * and as a last resort from rereading the event two seconds later. The eventView field, set when
 * the event arrives, ties the steps together and is read by the fallback, the join observer and
 * the failure dialog. launchMeet assigns progressDialog before any progress call.
 */
package com.evrizo.mobile.android.belrazo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.rx.services.events.model.WebMeetData;
import com.evrizo.mobile.android.rx.services.events.model.error.EventError;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Singleton; its eventView and progressDialog belong to the most recent launch.
 */
public class BelrazoMeetLauncher {
    private static BelrazoMeetLauncher instance;
    private ProgressDialog progressDialog;
    /**
     * Event view of the last created conference event; set in resolveWebMeet before any meet id
     * lookup or join uses it.
     */
    EventView eventView;
    final static String LOG_TAG = "e";

    private BelrazoMeetLauncher() {
    }

    public static BelrazoMeetLauncher getInstance() {
        if (instance == null)
            instance = new BelrazoMeetLauncher();
        return instance;
    }

    /**
     * Emits the meet id carried by the web meet response, or falls back to reading it from the
     * event two seconds later.
     */
    private Observable<String> joinWebMeet(final String binderId, final String binderName, List<EventParticipant> participants) {
        return resolveWebMeet(binderId, binderName, participants).flatMap(new Function<WebMeet, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(WebMeet webMeet) throws Exception {
                if (webMeet.data != null && webMeet.data.meetId != null) {
                    final String meetId = webMeet.data.meetId;
                    return Observable.create(new ObservableOnSubscribe<String>() {

                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            Logger2.info(LOG_TAG, "joinWebMeet meetid : " + meetId);
                            e.onNext(meetId);
                            e.onComplete();
                        }
                    });
                }
                // Reached when the response has no data or no meet id; relies on eventView set
                // earlier in the chain.
                return fetchMeetIdAfterDelay(eventView.getEventId());
            }
        });
    }

    /**
     * Converts the created event to an event view and uses its meet id if present, otherwise
     * schedules a web meet for the event's id.
     */
    private Observable<WebMeet> resolveWebMeet(final String binderId, final String binderName, final List<EventParticipant> participants) {
        return createEvent(binderId, binderName, participants).flatMap(new Function<Event, ObservableSource<WebMeet>>() {
            @Override
            public ObservableSource<WebMeet> apply(Event event) throws Exception {
                eventView = EventRecurrenceUtils.createEventView(event);
                if (!TextUtils.isEmpty(event.getBelrazoMeetId())) {
                    return Observable.just(new WebMeet(new WebMeetData(event.getBelrazoMeetId())));
                } else {
                    return startWebMeet(String.valueOf(event.getId()));
                }
            }
        });
    }

    // Reads the meet id back from the stored event after a short delay.
    private Observable<String> fetchMeetIdAfterDelay(String eventId) {
        return Observable.create(new MeetIdSupplier(this, eventId)).timeout(30L, TimeUnit.SECONDS);
    }

    private Observable<Event> createEvent(final String binderId, final String binderName, final List<EventParticipant> participants) {
        return createConferenceEvent(participants, binderId, binderName);
    }

    /**
     * Sets the message and shows or hides progressDialog on the main thread; launchMeet must have
     * created the dialog.
     */
    final void setProgressVisible(final boolean show, final String message) {
        EvrizoApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    // Creates a one hour conference event that starts five minutes from now.
    private Observable<Event> createConferenceEvent(final List<EventParticipant> participants,
                                                    final String binderId,
                                                    final String eventName) {

        return Observable.create(new ObservableOnSubscribe<Event>() {
            @Override
            public void subscribe(ObservableEmitter<Event> emitter) throws Exception {
                Logger2.info(LOG_TAG, "Sub" + participants.size() + " , binderId : " + binderId);
                // Seconds and milliseconds are cleared, so a call at 14:02:37.512 gives a start of
                // 14:07:00.000 and an end of 15:07:00.000.
                Calendar calStart = Calendar.getInstance();
                calStart.add(Calendar.MINUTE, 5);
                calStart.set(Calendar.SECOND, 0);
                calStart.set(Calendar.MILLISECOND, 0);
                Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(calStart.getTime());
                calEnd.add(Calendar.HOUR, 1);

                Event event = new Event();
                event.setDateTimeStart(EvrizoUtils.formatIso(calStart.getTime()));
                event.setDateTimeEnd(EvrizoUtils.formatIso(calEnd.getTime()));
                event.setTimeZone(TimeZone.getDefault().getID());
                if (!TextUtils.isEmpty(binderId)) {
                    event.setBelrazoBinderId(binderId);
                }
                event.setName(eventName);
                event.setMinutesBeforeMeetingSMS(5);
                event.setMinutesBeforeMeetingReminder(0);
                event.setRecurringType(RecurrencePatternType.NONE);

                for (EventParticipant participant : participants) {
                    Logger2.debug("Parts", participant.toString());
                    event.getParticipants().add(participant);
                }
                // The event is posted as JSON; each server reply is parsed into an Event and
                // passed on, and completion and errors are forwarded.
                EventsManager.getInstance(EvrizoApplication.getInstance())
                        .createEvent(event.toJson())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Observer<JSONObject>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                Logger2.info(LOG_TAG, "createEvent onSubscribe()");
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Logger2.info(LOG_TAG, "startNewConference2 conference created : " + jsonObject);
                                Event event = Event.fromJson(jsonObject.toString());
                                emitter.onNext(event);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // The error is parsed for logging only; the original throwable is
                                // forwarded.
                                EventError eventError = EventsManager.getInstance(EvrizoApplication.getInstance()).parseError((VolleyError) throwable);
                                if (eventError != null) {
                                    Logger2.info(LOG_TAG, "startNewConference2 conference creation eventError : " + eventError.toString());
                                }
                                Logger2.info(LOG_TAG, "startNewConference2 conference creation failed : " + throwable.getMessage());
                                emitter.onError(throwable);
                            }

                            @Override
                            public void onComplete() {
                                Logger2.info(LOG_TAG, "createEvent onComplete()");
                                emitter.onComplete();
                            }
                        });
            }
        }).timeout(30L, TimeUnit.SECONDS);
    }

    /**
     * Schedules the web meet for the event id and relays the server's reply, completion or error,
     * bounded by a 30-second timeout.
     */
    private Observable<WebMeet> startWebMeet(final String eventId) {
        return Observable.create(new ObservableOnSubscribe<WebMeet>() {
            @Override
            public void subscribe(final ObservableEmitter<WebMeet> emitter) throws Exception {

                EventsManager.getInstance(EvrizoApplication.getInstance()).scheduleWebMeet(eventId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<WebMeet>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(WebMeet webMeet) {
                                Logger2.info(LOG_TAG, "startWebMeet onNext() : " + webMeet.code);
                                emitter.onNext(webMeet);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger2.debug(LOG_TAG, "startWebMeet onNext() : " + e.getMessage());
                                emitter.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                emitter.onComplete();
                            }
                        });
            }
        }).timeout(30L, TimeUnit.SECONDS);
    }

    /**
     * Creates and shows the progress dialog, resolves the meet id on an io thread and delivers it
     * to MeetJoinObserver on the main thread.
     */
    public void launchMeet(final String binderId, final String binderName, final List<EventParticipant> participants, final MainFragmentActivity activity, final BelrazoManager.ConferenceCallback callback) {
        progressDialog = new ProgressDialog(activity);
        setProgressVisible(true, activity.getString(R.string.starting_meet));
        joinWebMeet(binderId, binderName, participants)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MeetJoinObserver(this, activity, callback));
    }

    /**
     * Reads the event back after a 2000 ms delay; the Handler is created on the subscribing thread
     * and needs its looper.
     */
    class MeetIdSupplier implements ObservableOnSubscribe<String> {

        final String eventId;

        MeetIdSupplier(BelrazoMeetLauncher launcher, String eventId) {
            this.eventId = eventId;
        }

        class DelayedMeetIdFetch implements Runnable {
            final MeetIdSupplier supplier;
            final ObservableEmitter emitter;

            DelayedMeetIdFetch(MeetIdSupplier supplier, ObservableEmitter emitter) {
                this.supplier = supplier;
                this.emitter = emitter;
            }

            @Override
            public void run() {
                EventsManager.getInstance(EvrizoApplication.getInstance()).getEvent(supplier.eventId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new MeetIdEventObserver(this));
            }

            class MeetIdEventObserver implements Observer<Event> {
                final DelayedMeetIdFetch fetch;

                MeetIdEventObserver(DelayedMeetIdFetch fetch) {
                    this.fetch = fetch;
                }

                @Override
                public void onSubscribe(Disposable d) {
                    Logger2.info(LOG_TAG, "getMeetIdFromEvent onSubscribe()");
                }

                @Override
                public void onNext(Event event) {
                    Logger2.info(LOG_TAG, "getMeetIdFromEvent conference created : " + event);
                    // A null event emits nothing; completion still ends the stream.
                    if (event != null) {
                        Logger2.info(LOG_TAG, "Meet id from event : " + event.getBelrazoMeetId());
                        this.fetch.emitter.onNext(event.getBelrazoMeetId());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger2.info(LOG_TAG, "getMeetIdFromEvent conference creation failed : " + throwable.getMessage());
                    fetch.emitter.onError(throwable);
                }

                @Override
                public void onComplete() {
                    Logger2.info(LOG_TAG, "getMeetIdFromEvent onComplete()");
                    this.fetch.emitter.onComplete();
                }
            }
        }

        @Override
        public void subscribe(ObservableEmitter<String> e) throws Exception {
            new Handler().postDelayed(new DelayedMeetIdFetch(this, e), 2000);
        }
    }

    /**
     * For each meet id, stores it on eventView if non-empty and starts the web meet through
     * BelrazoManager, whose failure shows the event view dialog. onComplete reports success once
     * the id stream ends, independent of that start's result.
     */
    class MeetJoinObserver implements Observer<String> {
        final BelrazoMeetLauncher launcher;
        final MainFragmentActivity activity;
        final BelrazoManager.ConferenceCallback callback;

        MeetJoinObserver(BelrazoMeetLauncher launcher, MainFragmentActivity activity, BelrazoManager.ConferenceCallback callback) {
            this.launcher = launcher;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {
            Logger2.debug(LOG_TAG, "Sub");
        }

        @Override
        public void onNext(String meetId) {
            Logger2.debug(LOG_TAG, "Next: " + meetId);
            if (!TextUtils.isEmpty(meetId)) {
                eventView.setBelrazoMeetId(meetId);
            }
            BelrazoManager.getInstance(EvrizoApplication.getInstance())
                    .startWebMeet(eventView, activity, new MeetJoinFailureCallback(this));
        }

        @Override
        public void onError(Throwable e) {
            // Guards the log text against a null throwable.
            String s = e != null ? e.toString() : "";
            Logger2.debug(LOG_TAG, "Err " + s);
            launcher.setProgressVisible(false, "");
            callback.onFailure();
        }

        @Override
        public void onComplete() {
            launcher.setProgressVisible(false, "");
            Logger2.debug(LOG_TAG, "Complete");
            callback.onSuccess();
        }

        class MeetJoinFailureCallback implements BelrazoManager.MeetCallback {
            final MeetJoinObserver observer;

            MeetJoinFailureCallback(MeetJoinObserver observer) {
                this.observer = observer;
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                ConferenceDialogHelper helper = ConferenceDialogHelper.getInstance();
                helper.showEventViewDialog(observer.activity, observer.launcher.eventView);
            }
        }
    }
}
