package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.presence.PresenceClient;
import com.evrizo.mobile.android.presence.PresenceDayIndexer;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.PresenceListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Today's scheduled presence of one contact, one row per entry, in a container of the contact
 * details screen. Despite its name it is no fragment: the details screen attaches it to its own
 * layout each time it binds the contact.
 */
public class ScheduleFragment {

    private final String contactId;
    private ViewGroup container;
    // Counts the loads, so that the answer of a load that a later one replaced is dropped.
    private int loads = 0;

    public ScheduleFragment(String contactId) {
        this.contactId = contactId;
    }

    public void clearEvents() {
        loads++;
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void attach(final Context context, ViewGroup container) {
        this.container = container;
        final int load = ++loads;
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        PresenceClient.getInstance().fetchPresenceList(contactId, EvrizoUtils.formatIso(start.getTime()),
                EvrizoUtils.formatIso(end.getTime()), true, new PresenceListener() {
                    @Override
                    public void onEvents(ArrayList<PresenceEvent> events) {
                        if (load == loads && events != null) {
                            showToday(context, events);
                        }
                    }

                    @Override
                    public void onEvent(PresenceEvent event) {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int action, String error) {
                    }
                }, context);
    }

    private void showToday(Context context, ArrayList<PresenceEvent> events) {
        Calendar today = Calendar.getInstance();
        ArrayList<PresenceDayIndexer.DayEntry> entries = PresenceDayIndexer.getInstance()
                .buildIndex(events, context, today.get(Calendar.MONTH)).get(today.get(Calendar.DAY_OF_MONTH));
        if (entries == null) {
            return;
        }
        for (PresenceDayIndexer.DayEntry entry : new ArrayList<>(entries)) {
            View row = LayoutInflater.from(context).inflate(R.layout.schedule_presence_row, container, false);
            ((TextView) row.findViewById(R.id.activity_name_textview)).setText(activityName(entry));
            ((TextView) row.findViewById(R.id.note_textview)).setText(entry.note);
            if (entry.allDay) {
                ((TextView) row.findViewById(R.id.all_day_textview)).setText(R.string.all_day);
            } else {
                ((TextView) row.findViewById(R.id.start_time_textview)).setText(entry.startTime);
                ((TextView) row.findViewById(R.id.end_time_textview)).setText(entry.endTime);
            }
            container.addView(row);
        }
    }

    private String activityName(PresenceDayIndexer.DayEntry entry) {
        if (!TextUtils.isEmpty(entry.name)) {
            return entry.name;
        }
        try {
            return SessionConfigManager.getInstance().getActivity(entry.activityId).getName();
        } catch (IllegalActivityIdException e) {
            return entry.activityId;
        }
    }
}
