package com.evrizo.mobile.android.recurrence;

import android.os.Handler;
import android.os.Looper;

import com.evrizo.mobile.android.AuthCallback;
import com.evrizo.mobile.android.ConfigListener;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.adapter.EventView;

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
}
