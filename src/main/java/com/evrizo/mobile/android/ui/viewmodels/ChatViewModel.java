package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.ContactsProvider;

/**
 * The messages of one chat session, oldest first, as a cursor that is queried again whenever the
 * message table changes.
 */
public class ChatViewModel extends AndroidViewModel {

    private final MutableLiveData<Cursor> messages = new MutableLiveData<>();
    private String sessionId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Cursor lastCursor;

    private final ContentObserver messageObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadMessages();
        }
    };

    public ChatViewModel(Application application) {
        super(application);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.imMessagesUri, true, messageObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(messageObserver);
        if (lastCursor != null) {
            lastCursor.close();
            lastCursor = null;
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public MutableLiveData<Cursor> getMessages() {
        return messages;
    }

    /** Does nothing while no session is set. */
    public void loadMessages() {
        if (sessionId == null) {
            return;
        }
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.imMessagesUri,
                null, "session = ?", new String[]{sessionId}, "time ASC");
        Cursor previous = lastCursor;
        lastCursor = cursor;
        messages.postValue(cursor);
        if (previous != null) {
            mainHandler.post(previous::close);
        }
    }
}
