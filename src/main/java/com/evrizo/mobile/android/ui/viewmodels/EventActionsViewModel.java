package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.Date;

/**
 * ViewModel holding the click actions for a single event. The context given to setContext is cast
 * to MainFragmentActivity for the Belrazo calls, so it must be one.
 */
public class EventActionsViewModel extends AndroidViewModel {

    private Context context;

    public EventActionsViewModel(Application application) {
        super(application);
    }

    /**
     * If starting the web meeting fails, the plain event dialog is shown instead. That dialog is
     * posted to the main thread because it touches UI.
     */
    private void openInBelrazo(final EventView view) {
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).startWebMeet(view, (MainFragmentActivity) context, new BelrazoManager.MeetCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                EvrizoApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ConferenceDialogHelper.getInstance().showEventViewDialog(context, view);
                    }
                });
            }
        });
    }

    /**
     * This method checks whether the collaboration feature is enabled
     * @return current status of collaboration service
     */
    public boolean isCollaborationEnabled() {
        return (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false));
    }

    /**
     * Checks whether meeting starts within the next ten minutes or has already started.
     */
    public boolean isStartingSoon(Date startDate) {
        // Ten minutes is 10 * 1000 * 60 = 600000 ms. For a start at 10:30 the limit is 10:20, so
        // this returns true from 10:20 on, including after the meeting has begun.
        long startLimit = startDate.getTime() - (10 * 1000 * 60);
        if (startLimit <= System.currentTimeMillis())
            return true;
        return false;
    }

    /**
     * This method can be called to handle an event click. It decides whether to
     *   join the meeting or show the event dialog.
     */
    public void openEvent(EventView eventView) {
        // Join the meeting only if collaboration is enabled,
        //   otherwise show the event dialog:
        boolean canJoin = isCollaborationEnabled();
        if (canJoin) {
            openInBelrazo(eventView);
        } else {
            ConferenceDialogHelper.getInstance().showEventViewDialog(context, eventView);
        }
    }

    /**
     * Does nothing when the event has no binder id.
     */
    public void startMeeting(EventView eventView) {
        // Open the binder's chat if the event has one:
        if (!TextUtils.isEmpty(eventView.getBelrazoBinderId()))
            BelrazoManager.getInstance(getApplication()).openChatById(eventView.getBelrazoBinderId(), (MainFragmentActivity) context, null);
    }

    /**
     * This method sets a reference to current context (activity)
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * This methods tells whether currently logged user can join web meeting.
     */
    public boolean canJoinMeeting(EventView eventView) {
        // True only when at least one of the Rooms or Collaboration flags is set and the event has
        // a non-empty binder id. Both flags default to false when unset.
        return ((PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false) ||
                PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false))) &&
                !TextUtils.isEmpty(eventView.getBelrazoBinderId());
    }
}
