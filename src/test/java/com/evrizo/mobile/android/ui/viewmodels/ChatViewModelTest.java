package com.evrizo.mobile.android.ui.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat session's messages, queried again as messages arrive. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewModelTest {

    private Application app;

    private void message(String body) {
        ContentValues values = new ContentValues();
        values.put("cid", "bob@example.test");
        values.put("mType", "INCOMING_MESSAGE");
        values.put("mData", body);
        values.put("session", "s1");
        values.put("time", System.currentTimeMillis());
        values.put("isRead", true);
        Uri row = app.getContentResolver().insert(ContactsProvider.imMessagesUri, values);
        app.getContentResolver().notifyChange(row, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewMessageReplacesTheShownCursorAndClosesTheOldOne() {
        app = RuntimeEnvironment.getApplication();
        ChatViewModel model = new ChatViewModel(app);
        model.setSessionId("s1");
        AtomicReference<Cursor> seen = new AtomicReference<>();
        model.getMessages().observeForever(seen::set);
        model.loadMessages();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor first = seen.get();

        message("Lunch?");
        assertEquals(1, seen.get().getCount());
        assertFalse(seen.get().isClosed());
        assertTrue(first.isClosed());
    }
}
