/*
 * Loads call-history cursors from the contacts provider into LiveData holders for two screens: a
 * filtered history list (history) and the log of one number or name (callLogs). It also runs a
 * phone-book lookup for that number. Callers set the arguments, and for the list also the filter
 * and voicemail mode, before the getters run, because the queries read those fields. One content
 * observer, registered on two URIs, re-runs whichever query currently has a watching view. Queries
 * run on the calling thread and results arrive through postValue, so a getter returns its holder
 * before the new cursor is set.
 */
package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class CallLogViewModel extends AndroidViewModel {
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * view model, and callLogObserver's onChange runs there.
     */
    private Handler handler = new Handler();

    private ContentObserver callLogObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The history screen's list, or a number's log (whose arguments name the
                    // number or name); a history screen without its view waits for the next one.
                    if (history.hasObservers()) {
                        // The current arguments are passed back in, and the current filter and
                        // voicemail mode pick the URI.
                        reload(arguments);
                    } else if (callLogs.hasObservers()) {
                        CallLogViewModel.this.reloadCallLogs();
                    }
                }
            });
        }
    };

    private MutableLiveData<Cursor> numberResults=new MutableLiveData<>();
    private MutableLiveData<Cursor> callLogs=new MutableLiveData<>();
    private Bundle arguments;
    private MutableLiveData<Cursor> history = new MutableLiveData<>();
    // The call log screen's filter: 19 = all, 20 = missed calls, 21 = inbox (voicemail only in
    // voicemail mode).
    private int filter = 19;
    private boolean voicemailMode;

    public CallLogViewModel(Application application) {
        super(application);
        // The true flag makes changes on any descendant of the URI trigger the observer too.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.historyUri, true, callLogObserver);
        // The history sync reports its deletions and updates on the history provider's own URI.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(CommunicationHistoryProvider.HISTORY_URI, true, callLogObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // This single call removes the observer from both URIs it was registered on in the
        // constructor.
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(callLogObserver);
    }

    /**
     * Builds a new holder on every call, so observers of an earlier holder get no result.
     * Arguments must already be set. An absent or empty "number" returns the holder with no value
     * and runs no query; otherwise the encoded number is appended to the platform's phone lookup
     * filter URI.
     */
    public MutableLiveData<Cursor> lookupByNumber() {
        numberResults = new MutableLiveData<>();
        if (Uri.encode(arguments.getString("number")) == null || Uri.encode(arguments.getString("number")).length()==0)
            return numberResults;
        Uri uri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(arguments.getString("number")));
        Cursor cursor=EvrizoApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
        numberResults.postValue(cursor);
        return numberResults;
    }

    public MutableLiveData<Cursor> getCallLogs() {
        if (callLogs==null) {
            this.reloadCallLogs();
        }
        return callLogs;
    }

    public void reloadCallLogs() {
        EvrizoApplication.getInstance().grantUriPermission(EvrizoApplication.getInstance().getPackageName(), ContactsProvider.historyUri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Without a number, fall back to matching the history by display name
        if (Uri.encode(arguments.getString("number")) == null || Uri.encode(arguments.getString("number")).length()==0) {
            // Both branches sort newest first by startTime. For example, a bundle whose "number"
            // is empty yields the rows whose displayName equals its "name" value.
            Cursor cursor= EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, null, "displayName = ?", new String[] { arguments.getString("name") }, "startTime desc");
            callLogs.postValue(cursor);
        } else {
            Cursor cursor=EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, null, "number = ?", new String[] { arguments.getString("number") }, "startTime desc");
            callLogs.postValue(cursor);
        }
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void init(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setVoicemailMode(boolean voicemailMode) {
        this.voicemailMode = voicemailMode;
    }

    /** A new holder, so that a new view's observer does not get the last cursor again. */
    public void reset() {
        history = new MutableLiveData<>();
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    /** The call log of the current filter; the first call loads it. */
    public MutableLiveData<Cursor> getHistory(Bundle arguments) {
        // Loads only while the holder has no value, so a repeat call returns the cached cursor and
        // ignores its argument. After reset(), the new empty holder makes the next call query
        // again.
        if (history.getValue() == null) {
            reload(arguments);
        }
        return history;
    }

    public void reload(Bundle arguments) {
        this.arguments = arguments;
        Uri uri = ContactsProvider.historyUri;
        // Maps the filter to a URI: 20 picks missed calls, and 21 picks voicemails in voicemail
        // mode and the inbox otherwise. 19, or any other value, queries the whole history.
        if (filter == 20) {
            uri = ContactsProvider.missedCallsUri;
        } else if (filter == 21) {
            uri = voicemailMode ? ContactsProvider.voicemailsUri : ContactsProvider.inboxUri;
        }
        // Every filter uses the same "startTime desc" order. The cursor is posted rather than set,
        // so this may be called off the main thread.
        history.postValue(EvrizoApplication.getInstance().getContentResolver().query(uri, null, null, null, "startTime desc"));
    }
}
