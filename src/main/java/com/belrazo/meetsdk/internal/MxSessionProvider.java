/*
 * Defines what a live meeting session offers the session manager. It covers joining with a plain
 * or extended config, checking roles (host, presenter, attendee) and audio, video and screen-share
 * readiness, and reading pages, files and the binder. It also covers reassigning host or
 * presenter, inviting people and reading the recording status. Listeners can be set for lifecycle,
 * roster-role and session-time events. Nested types hold the recording-status codes, those
 * listener interfaces and two config classes, where MxSessionConfig adds meet-specific fields to
 * SessionConfig.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;

import java.util.List;
import java.util.Map;

public interface MxSessionProvider {
    void joinSession(SessionConfig config, ApiCallback<String> callback, MxSession.OnSessionEventListener listener);

    boolean isPresenter();

    List<EntityBase> getAllPages();

    List<BinderFile> getAllFiles();

    BinderPage getSharingPage();

    boolean isFilePresenting();

    boolean isScreenSharing();

    boolean hasFilesToSave();

    LiveSessionInteractor getLiveSessionInteractor();

    void setOnLifeCycleEventListener(OnLifeCycleEventListener listener);

    void setPresenterTo(Participant participant);

    void postServerLog(String tag, String message);

    UserBinder getUserBinder();

    boolean isScreenShareConfReady();

    SessionRoster getPresenter();

    void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener);

    BinderObject getBinderObject();

    void IsSameUser(SessionRoster roster, SessionRoster otherRoster, Interactor.Callback<Void> callback);

    void setHostTo(Participant participant);

    void reclaimHost(ApiCallback<Void> callback);

    void cleanup();

    void setMxSessionEventListener(MxSessionEventListener listener);

    MxRecordingStatus getMxRecordingStatus();

    /**
     * This overload is picked over the SessionConfig one only when the argument's compile-time
     * type is MxSessionConfig, since Java resolves overloads by static type.
     */
    void joinSession(MxSessionConfig config, ApiCallback<String> callback, MxSession.OnSessionEventListener listener);

    Bitmap getMonitorBitmap();

    void inviteToMeet(List<String> userIds, List<String> emails, List<String> phoneNumbers, List<String> teamIds, Map<String, List<String>> extraInfo, String message, ApiCallback<Void> callback);

    boolean isVideoConfReady();

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    boolean isAudioConfReady();

    boolean isFlexible();

    boolean isOtherVideoStarted();

    boolean isAttendee();

    String getSessionTopic();

    boolean isHost();

    void setSessionValid(boolean valid);

    /**
     * The codes are spaced by ten. value() gives the code and valueOf(int) maps it back, next to
     * the enum's generated valueOf(String).
     */
    public static enum MxRecordingStatus {
        STOPPED(0),
        STARTED(10),
        PAUSED(20),
        RESUMED(30);

        final int code;

        private MxRecordingStatus(int code) {
            this.code = code;
        }

        public int value() {
            return this.code;
        }

        /**
         * A linear search over the constants. Any code that matches none, e.g. 15 or -1, returns
         * STOPPED instead of throwing, so an unknown code looks like a real stop.
         */
        public static MxRecordingStatus valueOf(int value) {
            MxRecordingStatus[] statuses = values();
            int count = statuses.length;

            for(int index = 0; index < count; ++index) {
                MxRecordingStatus s = statuses[index];
                if (s.value() == value) {
                    return s;
                }
            }

            return STOPPED;
        }
    }

    public interface MxSessionEventListener {
        void onSessionTimeElapsed(MxSession session, long elapsedTime);

        void onSessionExpired(MxSession session);

        void onSessionUpToDate(MxSession session);
    }

    public interface OnRosterRoleChangedListener {
        void onHostChanged();

        void onPresenterChanged();
    }

    public interface OnLifeCycleEventListener {
        void onSessionEnded();

        void onSessionEndFailed(MxSession.GhostSession session, int errorCode, String errorMessage);
    }

    public static class MxSessionConfig extends SessionConfig {
        public UserBinder personalRoom;
        public String originalBinderId;
        public String meetBinderId;
        public String username;
        public boolean isAudioCall;
        public boolean isUCCall;

        public MxSessionConfig() {
        }

        @Override
        public String toString() {
            // Only meetBinderId is added to the base text, e.g. "[topic=T sessionId=S
            // autoRecordEnabled=false] meetBinderId=B"; the other extended fields are not printed.
            return super.toString() + " meetBinderId=" + this.meetBinderId;
        }

        /**
         * Copies the three base fields and sets both binder ids to empty strings rather than null.
         * personalRoom and username stay null, and isAudioCall and isUCCall stay false.
         */
        public MxSessionConfig(SessionConfig config) {
            this.autoRecordEnabled = config.autoRecordEnabled;
            this.sessionId = config.sessionId;
            this.topic = config.topic;
            this.originalBinderId = "";
            this.meetBinderId = "";
        }
    }

    public static class SessionConfig {
        public boolean autoRecordEnabled;
        public String sessionId;
        public String topic;

        public SessionConfig() {
        }

        @Override
        public String toString() {
            // Unset topic or sessionId fields print as the text null.
            return "[topic=" + this.topic + " sessionId=" + this.sessionId + " autoRecordEnabled=" + this.autoRecordEnabled + "]";
        }
    }
}
