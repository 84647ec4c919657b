/*
 * Holds three cursor LiveData streams for one contact: its raw contact row, its call history and
 * its vCard details, each keyed by the "contact.id" string from the arguments bundle. Each stream
 * is created and first queried only when its getter is first called. After that, a content
 * observer reloads a stream whenever the provider reports a change under its URI. setArguments
 * must come before the getters, or the first load is skipped until a change notification arrives.
 * The observer is registered in the constructor and unregistered in onCleared.
 */
package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactDetailViewModel extends AndroidViewModel {

    private MutableLiveData<Cursor> contact;
    private MutableLiveData<Cursor> callHistory;
    private MutableLiveData<Cursor> contactDetails;
    private Bundle args;

    private Handler handler = new Handler();

    /**
     * Dispatches on the first URI prefix that matches, checking history, then vcard, then raw
     * contacts. Each branch reloads only its own stream, and only if that stream has already been
     * requested.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.debug("amk", "onChange Called for " + uri.toString());

            final Uri u = uri;
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isUnder(u, ContactsProvider.historyUri)) {
                        loadCallHistory(args);
                    } else if (isUnder(u, ContactsProvider.vcardUri)) {
                        loadContactDetails(args);
                    } else if (isUnder(u, ContactsProvider.rawContactsUri)) {
                        loadContact(args);
                    }
                }
            });
        }
    };

    /**
     * Matches the base URI itself or any path below it. Appending "/" before the prefix test keeps
     * a sibling path such as base + "old" from matching, while base + "/42" does match.
     */
    private static boolean isUnder(Uri uri, Uri base) {
        return uri != null && (uri.equals(base) || uri.toString().startsWith(base.toString() + "/"));
    }

    public ContactDetailViewModel(Application application) {
        super(application);

        // Passing true for descendants lets notifications on child URIs, such as a single record's
        // path, reach the observer too.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.historyUri, true, contentObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.vcardUri, true, contentObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.rawContactsUri, true, contentObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The same observer instance was registered three times, and this one call detaches it
        // from all three URIs.
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Does nothing while no arguments are set, so a change notification that arrives before
     * setArguments is ignored, nor while nothing has asked for the contact (getContact).
     */
    public void loadContact(Bundle bundle) {
        if (bundle == null || contact == null) {
            return;
        }

        // Selects the single raw-contact row whose id column equals the bundle's contact id.
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.rawContactsUri,
                null, "id = ?", new String[]{bundle.getString("contact.id")}, null);
        contact.postValue(cursor);
    }

    public void loadCallHistory(Bundle bundle) {
        if (bundle == null || callHistory == null) {
            return;
        }

        // Sorting by startTime descending puts the newest call first.
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(
                ContactsProvider.historyUri,
                null,
                "contactId = ?",
                new String[]{bundle.getString("contact.id")},
                "startTime desc");

        callHistory.postValue(cursor);
    }

    public void loadContactDetails(Bundle bundle) {
        if (bundle == null || contactDetails == null) {
            return;
        }

        // The vCard for a contact is addressed by appending its id as a path segment instead of
        // using a selection.
        Uri uri = Uri.withAppendedPath(ContactsProvider.vcardUri, bundle.getString("contact.id"));
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
        contactDetails.postValue(cursor);
    }

    public MutableLiveData<Cursor> getContact() {
        // Creating the LiveData before loading matters, because loadContact returns early while
        // contact is still null.
        if(contact == null) {
            contact = new MutableLiveData<>();
            loadContact(args);
        }

        return contact;
    }

    public MutableLiveData<Cursor> getCallHistory() {
        if(callHistory == null) {
            callHistory = new MutableLiveData<>();
            loadCallHistory(args);
        }

        return callHistory;
    }

    public MutableLiveData<Cursor> getContactDetails() {
        if(contactDetails == null) {
            contactDetails = new MutableLiveData<>();
            loadContactDetails(args);
        }

        return contactDetails;
    }

    public void setArguments(Bundle arguments) {
        // Only stores the bundle; nothing is reloaded here, so streams already requested keep
        // their old cursors until the next change notification.
        args = arguments;
    }
}
