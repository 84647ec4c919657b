/*
 * Serves the signed-in user's own contact details and presence as cursors in lazily created
 * LiveData holders. Three content observers, one per provider URI, post a reload to the shared
 * handler when their data changes. Each reload is skipped until its getter has created the holder.
 * The details query has two variants, with fields and without, and both post into the same holder,
 * so the last variant to run decides what observers see.
 */
package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactDetailViewModel2 extends AndroidViewModel {
    private Handler handler=new Handler();

    private ContentObserver detailObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk","onChange Called for contactDetailObserver");
            // Posts the reload instead of querying inline, so it runs as a separate message on the
            // handler's looper. A change here always reloads the variant with fields.
            handler.post(()->loadContactDetail(true));
        }
    };

    private ContentObserver detailNoFieldObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk","onChange Called for contactDetailNoFieldObserver");
            // A change on the no-fields URI reloads the no-fields variant, even if the holder was
            // first filled with fields.
            handler.post(()->loadContactDetail(false));
        }
    };

    private ContentObserver presenceObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk","onChange Called for presenceObserver");
            // These reloads do nothing until the matching getter has created its holder.
            handler.post(()->loadPresence());
        }
    };

    private MutableLiveData<Cursor> detailContacts;
    private MutableLiveData<Cursor> presenceCursors;

    public ContactDetailViewModel2(Application application) {
        super(application);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalDetailsUri, true, detailObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalDetailsNoFieldsUri, true, detailNoFieldObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalPresenceUri, true, presenceObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(detailObserver);
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(detailNoFieldObserver);
        // All three observers are removed here so the resolver stops calling into a cleared view
        // model.
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(presenceObserver);
    }

    public void loadContactDetail(boolean load_fields) {
        if (detailContacts == null) {
            return;
        }
        Cursor cursor;
        if (load_fields) {
            // The selection keeps rows whose cid equals the user address from PreferenceStore,
            // plus rows with no cid at all; both variants use it.
            cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalDetailsUri, null, "cid = ? OR cid IS NULL", new String[] { PreferenceStore.getInstance().getUserAddress() }, null);
        } else {
            cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalDetailsNoFieldsUri, null, "cid = ? OR cid IS NULL", new String[] { PreferenceStore.getInstance().getUserAddress() }, null);
        }
        detailContacts.postValue(cursor);
    }

    public void loadPresence() {
        if (presenceCursors == null) {
            return;
        }
        // With no selection or sort order, every row under the presence URI is returned.
        Cursor cursor=EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null, null, null, null);
        presenceCursors.postValue(cursor);
    }

    public MutableLiveData<Cursor> getContactDetail(boolean load_field) {
        if (detailContacts==null) {
            detailContacts=new MutableLiveData<>();
            // load_field counts only on this first call; later calls return the existing holder
            // whatever they pass.
            this.loadContactDetail(load_field);
        }

        return detailContacts;
    }

    public MutableLiveData<Cursor> getPresence() {
        if (presenceCursors==null) {
            presenceCursors=new MutableLiveData<>();
            this.loadPresence();
        }
        return presenceCursors;
    }
}
