package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxRecordingStatus;
import java.util.List;

/**
 * What the meet screens ask of their presenter: the state of the meet and of the user in it, and the
 * actions on audio, video, sharing, recording and the meet itself.
 */
public interface LiveMeetPresenter<V extends LiveMeetView> extends MvpPresenter<V, Void> {
    void checkVideoStatus();

    void forceEndFilePresenting(com.belrazo.meetsdk.ApiCallback<Void> listener);

    void forceEndScreenSharing(com.belrazo.meetsdk.ApiCallback<Void> listener);

    void endCall();

    SessionRoster getMyself();

    MxRecordingStatus getRecordingStatus();

    boolean hasFileToSave();

    void inviteToMeet(List<ContactInfo> contacts);

    boolean isAllowDeny();

    boolean isAudioStarted();

    boolean isFileShareStarted();

    boolean isHost();

    boolean isInAudio();

    boolean isMeetLocked();

    boolean isPresenter();

    boolean isScreenShareStarted();

    boolean isSessionInfoReady();

    boolean isSharingSupported();

    boolean isVideoSupported();

    boolean isVoIPSupported();

    void joinAudioConf(boolean useVoIP);

    void leaveAudioConf();

    void leaveMeet();

    void lockMeet();

    void markChatMessagesAsRead();

    void muteAll();

    void muteMyself();

    void pauseRecording();

    void pauseScreenShare(boolean pause);

    void resumeScreenShare(boolean resume);

    void sendDtmfCode(String dtmfCode);

    void startRecording();

    void startScreenSharing();

    void startShareAgentFiles(XeAgent agent, Entry entry);

    void startShareBinderFiles(String binderId, List<BinderFile> selectedFiles);

    void startShareExistFiles();

    void startShareFile(String filePath);

    void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String address);

    void startShareUrlFile(String url, String urlShortName);

    void startShareVideoFile(ImageProcessor.VideoInfo videoInfo);

    void startShareWebNote(String url, String urlShortName);

    void startSnap(EntityBase item);

    void startWhiteBoard(String whiteBoardName);

    void stopRecording();

    void stopSharing(boolean sharingMode);

    void turnOnCamera(int cameraIndex);

    void turnoffCamera();

    void turnonSpeaker(boolean isSpeaker);

    void unLockMeet();

    void unmuteMyself();
}
