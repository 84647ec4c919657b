package com.evrizo.mobile.android.recurrence;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrizo.mobile.android.AuthCallback;
import com.evrizo.mobile.android.ConfigListener;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceOrdinal;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceRangeType;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceWeekday;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Turns events of the events API into the rows and dialogs that show them.
 */
public class EventRecurrenceUtils {

    /**
     * After an authorization failure of the events API: loads the user configuration again and
     * reports whether it still enables the enhanced conferences.
     */
    public static void checkEnhancedConferences(final AuthCallback callback) {
        reloadConfig(callback, true);
    }

    /** Loads the user configuration again and reports whether that succeeded. */
    public static void reauthorize(final AuthCallback callback) {
        reloadConfig(callback, false);
    }

    private static void reloadConfig(final AuthCallback callback, final boolean enhancedOnly) {
        SessionConfigManager.getInstance().addListener(new ConfigListener() {
            @Override
            public void onStart2() {
            }

            @Override
            public void onFinish() {
                done(this, !enhancedOnly || PreferenceStore.getInstance()
                        .getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false));
            }

            @Override
            public void onError(int code, Throwable cause) {
                done(this, false);
            }

            // The manager is still going through its listeners, so this one leaves afterwards.
            private void done(final ConfigListener listener, boolean result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SessionConfigManager.getInstance().removeListener(listener);
                    }
                });
                callback.onResult(result);
            }
        });
        SessionConfigManager.getInstance().requestUpdate();
    }

    /** A view of the event's first occurrence: its own start and end time and recurrence text. */
    public static EventView createEventView(Event event) {
        EventView view = new EventView(event);
        view.setStartDate(EvrizoUtils.parseIsoDate(event.getDateTimeStart()));
        view.setEndDate(EvrizoUtils.parseIsoDate(event.getDateTimeEnd()));
        view.setFormattedRecurrenceText(view.getRecurrenceText());
        return view;
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * A view of the event's first occurrence that has not ended yet, with that occurrence's start
     * and end; null when the event has no such occurrence (a past one-off event, or a series whose
     * end date or number of occurrences has passed).
     */
    public static EventView getNextOccurrence(Event event) {
        Date start = EvrizoUtils.parseIsoDate(event.getDateTimeStart());
        Date end = EvrizoUtils.parseIsoDate(event.getDateTimeEnd());
        if (start == null) {
            return null;
        }
        long duration = end != null ? Math.max(0, end.getTime() - start.getTime()) : 0;
        long now = System.currentTimeMillis();
        RecurrencePatternType type = event.getRecurringType();
        Calendar first = Calendar.getInstance();
        first.setTime(start);

        Calendar day = (Calendar) first.clone();
        if (type != RecurrencePatternType.NONE) {
            RecurrenceRangeType range = event.getRecurrenceRangeType();
            Date rangeEnd = range == RecurrenceRangeType.END_DATE ? EvrizoUtils.parseIsoDate(event.getEndDate()) : null;
            Calendar afterEnd = null;
            if (rangeEnd != null) {
                afterEnd = Calendar.getInstance();
                afterEnd.setTime(rangeEnd);
                afterEnd.set(afterEnd.get(Calendar.YEAR), afterEnd.get(Calendar.MONTH), afterEnd.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
                afterEnd.set(Calendar.MILLISECOND, 0);
            }
            Integer count = range == RecurrenceRangeType.NUMBERED ? event.getNumberOfOccurrences() : null;
            int interval = event.getInterval() != null && event.getInterval() > 0 ? event.getInterval() : 1;
            long limit = Math.max(now, start.getTime()) + (366L * interval + 31) * DAY;
            int seen = 0;
            for (; day.getTimeInMillis() <= limit; day.add(Calendar.DAY_OF_MONTH, 1)) {
                if (afterEnd != null && !day.before(afterEnd)) {
                    return null;
                }
                if (!matches(event, type, interval, first, day)) {
                    continue;
                }
                seen++;
                if (count != null && seen > count) {
                    return null;
                }
                if (day.getTimeInMillis() + duration > now) {
                    break;
                }
            }
            if (day.getTimeInMillis() > limit) {
                return null;
            }
        } else if (start.getTime() + duration <= now) {
            return null;
        }

        EventView view = new EventView(event);
        view.setStartDate(day.getTime());
        view.setEndDate(new Date(day.getTimeInMillis() + duration));
        view.setFormattedRecurrenceText(view.getRecurrenceText());
        return view;
    }

    /** Whether an occurrence of the series falls on the given day (which keeps the start's time). */
    private static boolean matches(Event event, RecurrencePatternType type, int interval, Calendar first, Calendar day) {
        int months = (day.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - first.get(Calendar.MONTH);
        int dayOfMonth = event.getDayOfMonth() != null && event.getDayOfMonth() > 0 ? event.getDayOfMonth() : first.get(Calendar.DAY_OF_MONTH);
        int month = event.getMonthOfYear() != null && event.getMonthOfYear() > 0 ? event.getMonthOfYear() - 1 : first.get(Calendar.MONTH);
        switch (type) {
            case DAILY:
                return daysBetween(first, day) % interval == 0;
            case WEEKLY:
            case BIWEEKLY: {
                int step = type == RecurrencePatternType.BIWEEKLY ? 2 * interval : interval;
                long weeks = (daysBetween(first, day) + mondayOffset(first)) / 7;
                List<String> days = event.getDaysOfWeek();
                boolean onDay = days == null || days.isEmpty()
                        ? day.get(Calendar.DAY_OF_WEEK) == first.get(Calendar.DAY_OF_WEEK)
                        : days.contains(RecurrenceWeekday.values()[mondayOffset(day)].toString());
                return weeks % step == 0 && onDay;
            }
            case MONTHLY:
            case MONTHLY_ABSOLUTE:
                return months % interval == 0 && isDayOfMonth(day, dayOfMonth);
            case MONTHLY_RELATIVE:
                return months % interval == 0 && isOrdinalDay(event, day);
            case YEARLY:
            case YEARLY_ABSOLUTE:
                return months % (12 * interval) == 0 && day.get(Calendar.MONTH) == month && isDayOfMonth(day, dayOfMonth);
            case YEARLY_RELATIVE:
                return (day.get(Calendar.YEAR) - first.get(Calendar.YEAR)) % interval == 0
                        && day.get(Calendar.MONTH) == month && isOrdinalDay(event, day);
            default:
                return false;
        }
    }

    private static long daysBetween(Calendar from, Calendar to) {
        return Math.round((to.getTimeInMillis() + to.get(Calendar.DST_OFFSET) - from.getTimeInMillis() - from.get(Calendar.DST_OFFSET)) / (double) DAY);
    }

    /** 0 for Monday up to 6 for Sunday, the order of RecurrenceWeekday. */
    private static int mondayOffset(Calendar day) {
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** A day of month past the month's end falls on its last day. */
    private static boolean isDayOfMonth(Calendar day, int dayOfMonth) {
        return day.get(Calendar.DAY_OF_MONTH) == Math.min(dayOfMonth, day.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whether the day is the event's ordinal (first to fourth, or last) day of its kind in the
     * month: a given weekday, any day, a weekday or a weekend day.
     */
    private static boolean isOrdinalDay(Event event, Calendar day) {
        List<String> days = event.getDaysOfWeek();
        RecurrenceWeekday kind = days == null || days.isEmpty() ? RecurrenceWeekday.values()[mondayOffset(day)] : RecurrenceWeekday.fromString(days.get(0));
        if (!isOfKind(kind, mondayOffset(day))) {
            return false;
        }
        RecurrenceOrdinal ordinal = event.getWeekPosition();
        Calendar probe = (Calendar) day.clone();
        int before = 0;
        int after = 0;
        for (int d = 1; d <= day.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            probe.set(Calendar.DAY_OF_MONTH, d);
            if (d != day.get(Calendar.DAY_OF_MONTH) && isOfKind(kind, mondayOffset(probe))) {
                if (d < day.get(Calendar.DAY_OF_MONTH)) {
                    before++;
                } else {
                    after++;
                }
            }
        }
        if (ordinal == null || ordinal == RecurrenceOrdinal.NONE) {
            return true;
        }
        return ordinal == RecurrenceOrdinal.LAST ? after == 0 : before == ordinal.ordinal() - 1;
    }

    private static boolean isOfKind(RecurrenceWeekday kind, int mondayOffset) {
        switch (kind) {
            case Day:
            case NONE:
                return true;
            case Weekday:
                return mondayOffset < 5;
            case WeekendDay:
                return mondayOffset >= 5;
            default:
                return kind.ordinal() == mondayOffset;
        }
    }
}
