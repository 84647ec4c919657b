package com.evrizo.mobile.android.ui.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact's details screen: its row, its calls and its vCard details. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailViewModelTest {

    @Test
    public void aVcardStoredWhileShownIsReloaded() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("contact.id", "bob");
        ContactDetailViewModel model = new ContactDetailViewModel(app);
        model.setArguments(args);
        AtomicReference<Cursor> seen = new AtomicReference<>();
        model.getContactDetails().observeForever(seen::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, seen.get().getCount());

        ContentValues values = new ContentValues();
        values.put("cid", "bob");
        values.put("type", 1);
        values.put("data1", "+4930200");
        app.getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.vcardUri, "bob"), values);
        // The system hands observers an equal Uri, not the one the app notified with.
        app.getContentResolver().notifyChange(Uri.parse(ContactsProvider.vcardUri.toString()), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.get().getCount());
    }
}
