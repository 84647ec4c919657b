package com.evrizo.mobile.android.recurrence;

import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.adapter.EventView;

/**
 * Turns events of the events API into the rows and dialogs that show them.
 */
public class EventRecurrenceUtils {

    /** A view of the event's first occurrence: its own start and end time and recurrence text. */
    public static EventView createEventView(Event event) {
        EventView view = new EventView(event);
        view.setStartDate(EvrizoUtils.parseIsoDate(event.getDateTimeStart()));
        view.setEndDate(EvrizoUtils.parseIsoDate(event.getDateTimeEnd()));
        view.setFormattedRecurrenceText(view.getRecurrenceText());
        return view;
    }
}
