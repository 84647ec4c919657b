package com.evrizo.mobile.android.ui.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call history screen's list: all calls, missed calls, or the inbox, newest first. */
@RunWith(RobolectricTestRunner.class)
public class CallLogViewModelTest {

    private Application app;

    private void call(int itemId, String type, String number, String startTime) {
        ContentValues values = new ContentValues();
        values.put("itemId", itemId);
        values.put("itemType", type);
        values.put("number", number);
        values.put("displayName", number);
        values.put("startTime", startTime);
        app.getContentResolver().insert(ContactsProvider.historyUri, values);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        call(1, "INCOMING_CALL", "+4611", "2026-12-01T09:00:00Z");
        call(2, "MISSED_CALL", "+4622", "2026-12-02T09:00:00Z");
        call(3, "VOICEMAIL", "+4633", "2026-12-03T09:00:00Z");
    }

    private Cursor load(CallLogViewModel model, Bundle args) {
        AtomicReference<Cursor> seen = new AtomicReference<>();
        model.reset();
        model.getHistory(args).observeForever(seen::set);
        shadowOf(Looper.getMainLooper()).idle();
        return seen.get();
    }

    @Test
    public void eachFilterListsItsCallsNewestFirst() {
        Bundle args = new Bundle();
        CallLogViewModel model = new CallLogViewModel(app);
        model.init(args);

        Cursor all = load(model, args);
        assertEquals(3, all.getCount());
        all.moveToFirst();
        assertEquals("+4633", all.getString(all.getColumnIndex("number")));

        model.setFilter(20);
        Cursor missed = load(model, args);
        assertEquals(1, missed.getCount());
        missed.moveToFirst();
        assertEquals("MISSED_CALL", missed.getString(missed.getColumnIndex("itemType")));

        model.setFilter(21);
        model.setVoicemailMode(true);
        Cursor voicemail = load(model, args);
        assertEquals(1, voicemail.getCount());
        voicemail.moveToFirst();
        assertEquals("+4633", voicemail.getString(voicemail.getColumnIndex("number")));
    }
}
