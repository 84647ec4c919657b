package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.adapter.EventView;

/**
 * Tells the user how to join a meeting by phone (from the meet screen's dial-in entry, or when the web
 * meeting can't be joined): the meeting's dial-in numbers and PIN.
 */
public class ConferenceDialogHelper {
    private static final ConferenceDialogHelper instance = new ConferenceDialogHelper();

    public static ConferenceDialogHelper getInstance() {
        return instance;
    }

    public void showConferenceDialog(Context context, Conference conference) {
        if (context == null || conference == null) {
            return;
        }
        buildConferenceDialog(context, conference).show();
    }

    public AlertDialog buildConferenceDialog(Context context, Conference conference) {
        StringBuilder message = new StringBuilder();
        if (conference.getDialInNumbers() != null) {
            message.append(TextUtils.join("\n", conference.getDialInNumbers()));
        }
        if (!TextUtils.isEmpty(conference.getPincode())) {
            message.append("\n").append(context.getString(R.string.appui_conference_pin, conference.getPincode()));
        }
        return build(context, conference.getName(), message.toString().trim());
    }

    public void showEventViewDialog(Context context, EventView eventView) {
        if (context == null || eventView == null) {
            return;
        }
        buildEventViewDialog(context, eventView).show();
    }

    public AlertDialog buildEventViewDialog(Context context, EventView eventView) {
        String dialIn = eventView.getDialInNumbersLines();
        if (!TextUtils.isEmpty(eventView.getPinCode())) {
            dialIn += "\n" + context.getString(R.string.appui_conference_pin, eventView.getPinCode());
        }
        return build(context, eventView.getTitle(), dialIn.trim());
    }

    private AlertDialog build(Context context, String title, String dialIn) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(TextUtils.isEmpty(dialIn) ? context.getString(R.string.appui_conference_no_dial_in)
                        : context.getString(R.string.appui_conference_dial_in, dialIn))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
