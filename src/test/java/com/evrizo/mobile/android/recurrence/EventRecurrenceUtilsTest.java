package com.evrizo.mobile.android.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The next occurrence the room and event lists show for an event of the events API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvrizoApplication.class)
public class EventRecurrenceUtilsTest {

    private static Event event(int daysFromNow, String extraJson) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, daysFromNow);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        return Event.fromJson("{\"name\":\"Standup\",\"dateTimeStart\":\"" + EvrizoUtils.formatIso(start.getTime())
                + "\",\"dateTimeEnd\":\"" + EvrizoUtils.formatIso(end.getTime()) + "\"" + extraJson + "}");
    }

    @Test
    public void aWeeklySeriesStartedInThePastShowsItsNextWeek() {
        EventView next = EventRecurrenceUtils.getNextOccurrence(event(-20, ",\"recurringType\":\"WEEKLY\",\"interval\":1"));
        assertNotNull(next);
        long days = (next.getStartDate().getTime() - System.currentTimeMillis()) / (24L * 3600 * 1000);
        assertTrue(days >= 0 && days < 7);
        assertEquals(60 * 60 * 1000L, next.getEndDate().getTime() - next.getStartDate().getTime());
    }

    @Test
    public void aSeriesEndingTodayStillShowsTodaysOccurrence() {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        assertNotNull(EventRecurrenceUtils.getNextOccurrence(event(-3,
                ",\"recurringType\":\"DAILY\",\"interval\":1,\"recurrenceRangeType\":\"END_DATE\",\"endDate\":\"" + today + "\"")));
    }

    @Test
    public void pastOneOffEventsAndUsedUpSeriesHaveNone() {
        assertNull(EventRecurrenceUtils.getNextOccurrence(event(-2, "")));
        assertNull(EventRecurrenceUtils.getNextOccurrence(event(-20,
                ",\"recurringType\":\"DAILY\",\"interval\":1,\"recurrenceRangeType\":\"NUMBERED\",\"numberOfOccurrences\":5")));
    }
}
