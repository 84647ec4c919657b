/*
 * Keeps a cursor over the whole personal presence URI in a LiveData holder and re-queries it
 * whenever the provider reports a change there. The holder is created on the first getContacts
 * call. Until then, change notifications still reach reloadContacts, but it returns without
 * querying.
 */
package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactsViewModel extends AndroidViewModel {
    private Handler handler = new Handler();

    private ContentObserver contactsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk","onChange Called for contentresolver URI");
            // The reload is handed to EvrizoApplication.runOnMainThread instead of running inside
            // the observer callback.
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ContactsViewModel.this.reloadContacts();
                }
            });
        }
    };

    private MutableLiveData<Cursor> contacts;

    public ContactsViewModel(Application application) {
        super(application);
        // Observes the same URI it queries, including descendants, so any change there triggers a
        // reload.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalPresenceUri, true, contactsObserver);
    }

    private void reloadContacts() {
        if (contacts == null) {
            return;
        }
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null, null, null, null);
        contacts.postValue(cursor);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pairs with the registration in the constructor, so notifications stop once the view
        // model is cleared.
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(contactsObserver);
    }

    public MutableLiveData<Cursor> getContacts() {
        if (contacts==null) {
            contacts = new MutableLiveData<>();
            this.reloadContacts();
        }
        return contacts;
    }
}
