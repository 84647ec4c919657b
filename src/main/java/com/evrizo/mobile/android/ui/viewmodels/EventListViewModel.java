/*
 * Loads the user's events on a background thread, reduces each one to its next occurrence, sorts
 * them by start time and inserts date header rows before posting the list to eventsLive. It also
 * handles event actions: delete with a confirmation dialog and progress indicator, opening
 * details, editing, and joining a web meeting with a fallback to the event dialog. setContext,
 * which must receive a MainFragmentActivity, and setListFragment have to be called before any of
 * these run, because both references are dereferenced without null checks. Every load path calls
 * listFragment.unregister before it applies the result.
 */
package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.fragments.EventDetailsFragment;
import com.evrizo.mobile.android.ui.fragments.EventListFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class EventListViewModel extends AndroidViewModel {

    private final String tag = EventListViewModel.class.getSimpleName();

    /**
     * Created in the constructor; every load path posts its decorated list here.
     */
    private MutableLiveData<ArrayList<EventView>> eventsLive;
    private Context context;
    private EventListFragment listFragment;

    public EventListViewModel(Application application) {
        super(application);
        eventsLive = new MutableLiveData<>();
    }

    /**
     * Sorts events by their start time.
     */
    private void sortByTime(ArrayList<EventView> events) {

        // Orders events by start time in milliseconds, earliest first, so the header pass sees
        // each day's events together.
        Collections.sort(events, new Comparator<EventView>() {
            @Override
            public int compare(EventView o1, EventView o2) {
                return Long.valueOf(o1.getStartDate().getTime()).compareTo(o2.getStartDate().getTime());
            }
        });
    }

    /**
     * Decorate list with date headers, so that events clustered by date.
     */
    private ArrayList<EventView> addDateHeaders(ArrayList<EventView> events) {

        // Expects the list already sorted; only the first time a key is seen does a header
        // EventView carrying just that key as its title get inserted. Example: Mon 09:00, Mon
        // 14:00, Tue 10:00 gives [MON header, event, event, TUE header, event]. The set means an
        // unsorted list would still produce one header per key, placed before its first event
        // only.
        HashSet<String> headers = new HashSet();
        ArrayList<EventView> decorated = new ArrayList<>();

        for (EventView view : events) {
            String title = dateHeaderKey(view);
            if (!headers.contains(title)) {
                EventView header = new EventView();
                header.setTitle(title);
                decorated.add(header);
                headers.add(title);
            }

            decorated.add(view);
        }

        return decorated;
    }

    private void deleteEvent(EventView view) {

        // Shown before the request starts and dismissed on both the error and the completion
        // paths, so it never stays up after the request finishes.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Runs the delete on the io scheduler but observes on the main thread, because the
        // callbacks touch the dialog and the fragment.
        EventsManager.getInstance(EvrizoApplication.getInstance())
                .deleteEvent(view.getEventId()).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onError(Throwable error) {
                progressDialog.dismiss();
                EvrizoAlertsManager.getInstance().addErrorAlert("conf", context.getString(R.string.could_not_delete), true);
            }

            @Override
            public void onNext(Object result) {
            }

            @Override
            public void onComplete() {
                // A successful delete triggers a full refresh through the fragment rather than
                // removing the row locally.
                progressDialog.dismiss();
                listFragment.refreshEvents();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    private void applyEvents(EventsList eventsList) {
        ArrayList<EventView> events = new ArrayList<>();

        for(Event event : eventsList.getEvents()) {
            // Events with no next occurrence come back as null and are left out of the list.
            EventView e = EventRecurrenceUtils.getNextOccurrence(event);
            if(e != null) {
                events.add(e);
            }
        }

        sortByTime(events);
        // postValue is needed because this runs on an io-thread callback, not on the main thread.
        eventsLive.postValue(addDateHeaders(events));
    }

    private void applyEventsFiltered(EventsList eventsList, String filterby) {
        ArrayList<EventView> events = new ArrayList<>();

        for(Event event : eventsList.getEvents()) {
            EventView e = EventRecurrenceUtils.getNextOccurrence(event);
            // TextUtils.equals treats two nulls as equal and null against a non-null value as
            // unequal, so events without a binder id never match a non-empty filter.
            if(e != null && TextUtils.equals(e.getBelrazoBinderId(), filterby)) {
                events.add(e);
            }
        }

        sortByTime(events);
        eventsLive.postValue(addDateHeaders(events));
    }

    private String dateHeaderKey(EventView view) {
        String key;
        // Events starting today share a single localized upper-case header, and every other day
        // gets a full formatted date.
        if (DateUtils.isToday(view.getStartDate().getTime())) {
            key = EvrizoApplication.getInstance().getString(R.string.today).toUpperCase(Locale.getDefault());
        } else
            key = formatDateHeader(view.getStartDate());

        return key;
    }

    private String formatDateHeader(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and matches the months array directly, while DAY_OF_WEEK
        // starts at 1 and matches the weekdays array, whose first entry goes unused.
        String month = DateFormatSymbols.getInstance().getMonths()[calendar.get(Calendar.MONTH)];
        String weekDay = DateFormatSymbols.getInstance().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];

        // Days below 10 are zero-padded. In English, a Tuesday the 5th of March formats as
        // "TUESDAY 05 MARCH, " followed by the year once it is upper-cased.
        String output = weekDay + " " +
                (day < 10 ? "0" : "") + day + " " +
                (month) + ", " + year;

        return output.toUpperCase(EvrizoApplication.getInstance().getResources().getConfiguration().locale);
    }

    private void openInBelrazo(final EventView view) {
        // If the web meeting cannot start, the failure callback falls back to the event dialog and
        // posts it to the main thread.
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).startWebMeet(view, (MainFragmentActivity) context, new BelrazoManager.MeetCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                EvrizoApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ConferenceDialogHelper.getInstance().showEventViewDialog(context, view);
                    }
                });
            }
        });
    }

    /**
     * This method can be called in order to open the create dialog
     *   for editing current event.
     * @param  view EventView, that we're going to edit
     */
    public void updateEventTime(EventView view) {
        // Open event's create dialog:
        listFragment.showCreateDialog(view.getEvent(), isStartingSoon(view.getStartDate()));
    }

    /**
     * This method can be called to show detailed info for the event.
     * @param view - EventView, selected by user
     */
    public void openEventDetail(EventView view) {
        // The details fragment reads the event back from the "eventViewObj" key, so that key must
        // stay in step with the fragment.
        Fragment fragment = new EventDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("eventViewObj", view);
        fragment.setArguments(bundle);
        ((MainFragmentActivity) context).addDetailsFragment(fragment);
    }

    /**
     * This method is called in order to start joining the event
     *   or show the event dialog (if streaming is disabled).
     * @param isStreamEnabled - if such flag is false, this method will simply
     *   show the event dialog.
     * @param view - EventView, that we need to click on.
     */
    public void joinOrOpenEvent(boolean isStreamEnabled, EventView view) {

        if (isStreamEnabled) {
            openInBelrazo(view);
        } else {
            ConferenceDialogHelper.getInstance().showEventViewDialog(context, view);
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListFragment(EventListFragment fragment) {
        this.listFragment = fragment;
    }

    public void confirmDelete(final EventView view) {
        String alertMessage = context.getString(R.string.delete_confirmation);

        // Recurring events get the "delete all" wording, with a question mark appended, instead of
        // the generic confirmation text.
        if (view.getRecurringType() != RecurrencePatternType.NONE) {
            alertMessage = context.getString(R.string.schedule_item_menu_delete_all).concat("?");
        }

        // The AppCompat AlertDialog needs an AppCompat theme, so the context is wrapped with one
        // here.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle(view.getTitle());
        builder.setMessage(alertMessage);
        // The delete runs only after the confirmation dialog is dismissed through the OK button.
        builder.setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteEvent(view);
            }
        });
        builder.setNegativeButton(context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    public void loadEvents() {
        loadEventsFiltered(null);
    }

    public void loadEventsFiltered(final String filterby) {
        // Both subscribing and observing happen on io threads, so the callbacks run off the main
        // thread and the apply methods must post their results.
        EventsManager.getInstance(EvrizoApplication.getInstance()).getEventsList()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<EventsList>() {
                    @Override
                    public void onError(Throwable error) {
                        listFragment.unregister();
                        Logger2.error(tag, "getEventsList onError() : " + error.getMessage());
                    }

                    @Override
                    public void onNext(EventsList result) {
                          listFragment.unregister();
                          // A null or empty filter shows every event, and any other value keeps
                          // only the events whose binder id equals it.
                          if (TextUtils.isEmpty(filterby)) {
                              applyEvents(result);
                          } else {
                              applyEventsFiltered(result, filterby);
                          }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    public void startWebMeeting(String streamId) {
        // Asks for the events of one stream for the current user address. On success the returned
        // list is shown without a binder filter, and on error the code falls back to the full
        // event list filtered by streamId.
        EventsManager.getInstance(EvrizoApplication.getInstance()).getEventsForStream(streamId, PreferenceStore.getInstance().getUserAddress()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<EventsList>() {
            @Override
            public void onError(Throwable e) {
                listFragment.unregister();
                loadEventsFiltered(streamId);
                Logger2.debug("amk", "startWebMeet onError() : " + e);
            }

            @Override
            public void onComplete() {
                Logger2.debug("amk", "startWebMeet onComplete()");
            }

            @Override
            public void onNext(EventsList eventsList) {
                Logger2.debug("amk", "startWebMeet onNext() : " + eventsList);
                listFragment.unregister();
                applyEvents(eventsList);
            }

            @Override
            public void onSubscribe(Disposable d) {
                Logger2.debug("amk", "startWebMeet onSubscribe()");
            }
        });
    }

    public MutableLiveData<ArrayList<EventView>> getEvents() {
        // This branch runs only if eventsLive is null, and the constructor has already created it.
        if (eventsLive == null) {
            eventsLive = new MutableLiveData<>();
            loadEvents();
        }
        return eventsLive;
    }

    /**
     * This method checks whether the collaboration feature is enabled
     *
     * @return current status of collaboration service
     */
    public boolean isCollaborationEnabled() {
        return (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false));
    }

    /**
     * Checks whether meeting starts within the next ten minutes or has already started.
     */
    public boolean isStartingSoon(Date startDate) {
        // Ten minutes in milliseconds is subtracted from the start. For a 10:30 start the limit is
        // 10:20, so any call from 10:20 onward, including after the start, returns true.
        long startLimit = startDate.getTime() - (10 * 1000 * 60);
        if (startLimit <= System.currentTimeMillis())
            return true;
        return false;
    }

}
