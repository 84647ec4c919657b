/*
 * Base for a call carried over a meet session, tracking call mode, reconnect state and a no-answer
 * timer. Subclasses call onStarted to arm the timer and implement onNoAnswer and onSessionEnded.
 * onSubscribeMeetEvent turns bus meet events into onSessionEnded or reconnect-state events. While
 * a reconnect is under way, notifyMeetStarted is deferred into reconnectAction and runs when
 * RECONNECTED arrives. cleanup stops the timer, cleans the session up and drops it; after that,
 * the session queries return zero or null and hangup completes at once.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMeetCall implements EventListener<MeetSession.ReconnectState>, MeetCall {
    private static final String TAG = "a";
    protected Listener listener;
    protected MeetSession session;
    /**
     * This is true from RECONNECTING until RECONNECTED, failure or timeout, and while it is set
     * notifyMeetStarted is deferred.
     */
    protected boolean reconnecting;
    /**
     * hangup sets this, so endIfAlone does not end the session a second time while the leave is in
     * progress.
     */
    protected boolean hangingUp;
    protected boolean sessionEnded;
    /**
     * Only one deferred action is kept, so a later checkReconnecting replaces an earlier one.
     */
    protected Runnable reconnectAction;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * This starts true and turns false once notifyMeetStarted takes the session over as a meet, or
     * once markEnded runs.
     */
    private boolean inCall;

    public AbstractMeetCall(MeetSession session) {
        this.session = session;
        this.inCall = true;
    }

    // Reports no answer after 90 seconds unless the timer is stopped first
    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if (this.timer == null) {
            this.timer = new Timer("call_session_timer");
        }
        if (this.timerTask == null) {
            // The task stops the timer before reporting, so onNoAnswer runs at most once despite
            // the 90-second period, and it runs on the Timer's background thread.
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    AbstractMeetCall.this.stopTimer();
                    AbstractMeetCall.this.onNoAnswer();
                }
            };
        }
        this.timer.schedule(this.timerTask, 90000, 90000);
    }

    /**
     * Both are cancelled and nulled because a cancelled Timer cannot schedule again; this lets a
     * later startTimer build a fresh Timer and task.
     */
    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    protected abstract void onNoAnswer();

    public abstract void onSessionEnded();

    /**
     * While reconnecting, this returns true and queues notifyMeetStarted to be retried when the
     * session reconnects.
     */
    protected boolean checkReconnecting() {
        if (this.reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            // Retried once the session has reconnected
            this.reconnectAction = new Runnable() {
                @Override
                public void run() {
                    AbstractMeetCall.this.notifyMeetStarted();
                }
            };
        }
        return this.reconnecting;
    }

    /**
     * Call mode ends only if the session is still in call and not reconnecting: inCall turns false
     * and any pending action is dropped. Any later call only logs.
     */
    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", Boolean.valueOf(isInCall()));
        if (!isInCall()) {
            Log.w(TAG, "notifyMeetStarted: not in call");
        } else if (!checkReconnecting()) {
            this.reconnectAction = null;
            this.inCall = false;
        }
    }

    @Override
    public MeetSession getSession() {
        return this.session;
    }

    /**
     * The session is ended or left only while still in call mode, with fewer than two joined
     * participants and no hangup under way. For example, one joined participant returns true, and
     * two return false.
     */
    protected boolean endIfAlone() {
        if (this.session == null || !this.inCall || getJoinedCount() >= 2 || this.hangingUp) {
            return false;
        }
        this.session.endOrLeaveMeet(null);
        return true;
    }

    /**
     * Only JOINED participants are counted, and a null session or list gives 0.
     */
    protected int getJoinedCount() {
        int count = 0;
        if (this.session == null) {
            return 0;
        }
        List<MeetParticipant> participants = this.session.getParticipants();
        if (participants != null) {
            for (MeetParticipant participant : participants) {
                if (participant.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Unlike getJoinedCount, this counts every participant whatever its state.
     */
    protected int getParticipantCount() {
        if (this.session == null) {
            return 0;
        }
        List<MeetParticipant> participants = this.session.getParticipants();
        if (participants == null) {
            return 0;
        }
        return participants.size();
    }

    protected void onStarted() {
        startTimer();
    }

    protected void cleanup() {
        stopTimer();
        if (this.session != null) {
            this.session.cleanup();
            this.session = null;
        }
        this.reconnecting = false;
    }

    @Override
    public boolean isInCall() {
        return this.inCall;
    }

    @Override
    public void markEnded() {
        this.sessionEnded = true;
        this.inCall = false;
    }

    /**
     * Event ids not listed here are ignored.
     */
    public void onSubscribeMeetEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 257:
                onSessionEnded();
                return;
            case 263:
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                return;
            case 264:
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                return;
            case 265:
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                return;
            case 266:
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                return;
            default:
                return;
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
        // A null listener means the owner is done, so the timer and the session are released. With
        // more than two joined participants, call mode ends at once.
        if (listener == null) {
            cleanup();
        } else if (getJoinedCount() > 2) {
            notifyMeetStarted();
        }
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        // RECONNECTED clears the flag before running the deferred action, so the notifyMeetStarted
        // inside it is not deferred again.
        switch (state) {
            case RECONNECTED:
                this.reconnecting = false;
                if (this.reconnectAction != null) {
                    this.reconnectAction.run();
                    this.reconnectAction = null;
                    return;
                }
                return;
            case RECONNECTING:
                this.reconnecting = true;
                return;
            case RECONNECT_FAILED:
            // Failure and timeout clear the flag but keep any deferred action, which then runs
            // only on a later RECONNECTED.
            case RECONNECT_TIMEOUT:
                this.reconnecting = false;
                return;
            default:
                return;
        }
    }

    @Override
    public User getPeer() {
        if (this.session == null) {
            return null;
        }
        List<MeetParticipant> participants = this.session.getParticipants();
        if (participants == null) {
            return null;
        }
        // The first roster that is not the local user is taken as the peer. The cast fails for any
        // participant that is not a MeetParticipantImpl.
        for (MeetParticipant participant : participants) {
            SessionRoster roster = ((MeetParticipantImpl) participant).getSessionRoster();
            if (!(roster == null || roster.isMyself())) {
                return new UserImpl(roster);
            }
        }
        return null;
    }

    @Override
    public void hangup(final ApiCallback<String> callback) {
        Log.i(TAG, "hangup() called with listener = {}", callback);
        // Without a session the callback still completes, with null, so a caller waiting on hangup
        // always gets an answer.
        if (this.session == null) {
            Log.w(TAG, "hangup: invalid meet session");
            if (callback != null) {
                callback.onCompleted(null);
                return;
            }
            return;
        }
        // This flag is set before endOrLeaveMeet so that endIfAlone, reached through a roster
        // event, does not end the session again.
        this.hangingUp = true;
        this.session.endOrLeaveMeet(callback);
    }
}
