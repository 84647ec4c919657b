package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

/**
 * Holds unread counts for missed calls, voicemails and chat sessions, each refreshed when its
 * provider URI reports a change.
 */
public class BadgeViewModel extends AndroidViewModel {
    /**
     * Read once in the constructor; a later menu change is not seen until a new view model is
     * created.
     */
    private boolean menuVoicemailEnabled = false;
    private Handler handler = new Handler();

    private ContentObserver callLogObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk","onChange Called for callLogObserver!!!!!!11");
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The badge fields are created lazily by their getters, so a history change
                    // before both getters run reaches a null LiveData.
                    BadgeViewModel.this.loadMissedCallBadges(menuVoicemailEnabled);
                    BadgeViewModel.this.loadVoicemailBadges();
                }
            });
        }
    };

    private ContentObserver imSessionObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk","onChange Called for imSessionObserver!!!!!!11");

            // Posting to the same handler defers the reload to a later turn of its looper rather
            // than running inside the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BadgeViewModel.this.loadImSessionBadges();
                }
            });
        }
    };

    private MutableLiveData<Cursor> missedCallBadges;
    private MutableLiveData<Cursor> voicemailBadges;
    private MutableLiveData<Cursor> imSessionBadges;


    public BadgeViewModel(Application application) {
        super(application);
        menuVoicemailEnabled=MenuConfig.getInstance().isItemVisible("menu_voicemail", EvrizoApplication.getInstance().getApplicationContext());
        Logger2.log("amk","Going to register callLogObserver !!!!!");
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.historyUri, true, callLogObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.imMessagesUri, true, imSessionObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Logger2.log("amk","Going to unRegister callLogObserver !!!!!");
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(callLogObserver);
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(imSessionObserver);
    }

    /**
     * The parameter, not the field, picks the query, so callers can force either form.
     */
    public void loadMissedCallBadges(boolean menuVoicemailEnabled) {
        Cursor cursor;
        // Unheard voicemails only count here when there is no separate voicemail menu
        if (menuVoicemailEnabled) {
            // With a voicemail menu shown, only unseen, unhidden missed calls count; voicemails
            // get their own badge.
            cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, new String[]{"itemId"}, "(itemType = 'MISSED_CALL' AND isSeen = 'false' AND hidden = 0 )", null, null);
        } else {
            cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, new String[]{"itemId"}, "(itemType = 'MISSED_CALL' AND isSeen = 'false' AND hidden = 0 ) OR (itemType = 'VOICEMAIL' AND data5 = 'false')", null, null);
        }
        missedCallBadges.postValue(cursor);
    }

    public void loadImSessionBadges() {
        Logger2.log("amk","fetchImSessionBadges Called");
        // The selection closes the provider's WHERE parenthesis itself so that a GROUP BY can be appended
        Cursor cursor =  EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.imMessagesUri, new String[]{"cid"}, "isRead = 1 AND mType = '" +
                ChatsManager.MessageType.INCOMING_MESSAGE + "' AND cid IN (SELECT cid FROM imsessions WHERE active=1)) GROUP BY ( cid", null, null);
        // The cursor holds one row per session with qualifying messages, so its count is the
        // number of sessions, not messages.
        imSessionBadges.postValue(cursor);
    }

    public void loadVoicemailBadges() {
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri,new String[] { "itemId" }, "(itemType = 'VOICEMAIL' AND data5 = 'false')", null, null);
        voicemailBadges.postValue(cursor);
    }

    /**
     * The first call creates the holder and loads synchronously; later calls return the same
     * holder.
     */
    public MutableLiveData<Cursor> getMissedCallBadges() {
        if (missedCallBadges==null) {
            missedCallBadges = new MutableLiveData<>();
            this.loadMissedCallBadges(menuVoicemailEnabled);
        }
        return missedCallBadges;
    }

    public MutableLiveData<Cursor> getImSessionBadges() {
        if (imSessionBadges==null) {
            imSessionBadges=new MutableLiveData<>();
            this.loadImSessionBadges();
        }
        return imSessionBadges;
    }

    public MutableLiveData<Cursor> getVoicemailBadges() {
        if (voicemailBadges==null) {
            voicemailBadges=new MutableLiveData<>();
            this.loadVoicemailBadges();
        }
        return voicemailBadges;
    }
}
