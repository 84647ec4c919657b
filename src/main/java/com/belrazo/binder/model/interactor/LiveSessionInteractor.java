/*
 * Declares what a live-meet interactor offers and the listeners it reports through. Callers pass
 * the SDK, a session listener and a roster listener to init; a meet is started from a session
 * config or joined by meet id and password. The other operations act on that meet: switching
 * pages, locking, changing host and presenter, inviting, sharing, recording and managing files.
 * Actions report their outcome through Callback parameters, while the boolean and getter methods
 * return current state directly.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;

import java.util.List;
import java.util.Map;

public interface LiveSessionInteractor extends Interactor {

    void init(MxBinderSdk sdk, OnLiveSessionEventListener listener, OnSessionRosterEventsListener rosterListener);
    void setOnComponentStatusListener(OnComponentStartedListener listener);
    void startMeet(MxSessionProvider.MxSessionConfig config, Callback<String> callback);
    void joinMeet(String meetId, String password, Callback<String> callback);
    void switchToPage(String pageId, Callback<Void> callback);
    void switchToMeet(Callback<Void> callback);
    void lockMeet(Callback<Void> callback);
    void unlockMeet(Callback<Void> callback);
    void reclaimHost(Callback<Boolean> callback);
    /**
     * Invitees can be named by user id, email, phone, team or the voip map, all sent together with
     * the meet name.
     */
    void inviteToMeet(List<String> userIds, List<String> emails, List<String> phones, List<String> teams, Map<String, List<String>> voip, String meetName, Callback<Void> callback);
    void sameUser(SessionRoster roster1, SessionRoster roster2, Callback<Void> callback);
    void expelUser(SessionRoster roster, Callback<Void> callback);
    void endMeet(Callback<Boolean> callback);
    void leaveMeet(Callback<Boolean> callback);
    void setHostTo(Participant aRoster, Callback<Boolean> callback);
    void setPresenterTo(Participant aRoster, Callback<Boolean> callback);
    void setPresenterToSelf(boolean isSet, Callback<Boolean> callback);
    boolean isPresenter();
    boolean isHost();
    boolean isMeetLocked();
    void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus status, final Callback<Void> callback);
    void stopPageSharing(Callback<Void> callback);
    void stopScreenSharing(Callback<Void> callback);
    void cleanup();
    void postServerLog(String tag, String msg);

    String getBinderId();
    String getSessionTopic();
    String getSessionKey();
    boolean isFlexible();
    boolean isUCMeet();
    boolean isScreenShareStarted();
    boolean isPageSwitched();
    boolean isChatStarted();
    boolean isFileShareStarted();

    boolean isAudioConfReady();
    boolean isAudioStarted();
    boolean isVideoConfReady();
    boolean isVideoStarted();
    boolean isOtherVideoStarted();
    boolean isScreenShareConfReady();
    int getRecordingState();

    Participant getMyRoster();
    Participant getHostRoster();
    List<Participant> getParticipants();
    Participant getPresenter();
    Participant getParticipantByRosterId(String aRid);
    Participant getParticipantBySSRC(long ssrc);
    List<SessionRoster> getLeftRosters();
    BinderObject getBinderObject();

    UserBinder getUserBinder();
    void retrievePages(final Callback<List<EntityBase>> callBack);
    List<EntityBase> getAllPages();
    List<BinderFile> getAllFiles();
    BinderPage getPageById(String pageId);
    BinderPage getSharingPage();
    boolean hasDSPage();
    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);
    void addOnFilePageEventListener(OnFilePageEventListener listener);
    void removeOnFilePageEventListener(OnFilePageEventListener listener);
    void deleteAllFiles(Callback<Void> callback);
    void deleteFiles(List<BinderFile> files, Callback<Void> callback);
    void fetchRecordingUrl(Callback<String> callBack);
    void setVideoStatus(String fileId, int aState, long time, Callback<Void> callback);

    /**
     * Puts into one interface what LiveSessionEvents splits across its session, connection and
     * record listeners, so disconnect, reconnect and reconnect timeout appear here as session
     * events.
     */
    interface OnLiveSessionEventListener {
        void onSessionReady(String type);
        void onSessionEnded();
        void onSessionTimeElapsed(long seconds);
        void onSessionUpdated();
        void onSessionDisconnected();
        void onSessionReconnected();
        void onSessionReconnectingTimeout();
        void onSessionExpired();
        void onSessionLockStateChange();
        void onSessionRecordStateChanged(int recordState);
    }

    interface OnComponentStartedListener {
        void onComponentStarted(MxSession.ComponentType compType);
    }


    /**
     * Page events carry a list of pages, while file events carry one file each.
     */
    interface OnFilePageEventListener {
        void onFileCreated(BinderFile file);
        void onPageCreated(List<BinderPage> pages);
        void onPageDeleted(List<BinderPage> pages);
        void onFileDeleted(BinderFile file);
        void onFileConvertFailed(BinderFile file);
    }

    /**
     * onHostChanged and onPresenterChanged carry no argument; the current holders can be read
     * through getHostRoster and getPresenter.
     */
    interface OnSessionRosterEventsListener {
        void onRosterEnter(Participant roster);
        void onRosterLeft(Participant roster);
        void onRosterUpdate(Participant roster);
        void onHostChanged();
        void onPresenterChanged();
    }
}
