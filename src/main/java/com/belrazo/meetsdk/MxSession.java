package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.internal.MxSessionManager;

import java.util.List;

/**
 * A meet session and the components (chat, audio, video, screen share, file presenting) joined
 * in it. MxSessionCoreImpl is the implementation.
 */
public abstract class MxSession {
    public enum ComponentType {
        Audio, Video, ScreenShare, FilePresenting, Chat
    }

    public enum RecordingStatus {
        None, Started, Paused
    }

    /**
     * One dial-in number of the meet and where it is.
     */
    public static class PhoneNumberInfo {
        public String number;
        public String location;
    }

    /**
     * A session that could not be ended or left on the server, kept to be retried later.
     */
    public static class GhostSession {
        public final boolean mIsHost;
        public final long mTime;
        public final String mSessionId;

        public GhostSession(boolean isHost, long time, String sessionId) {
            mIsHost = isHost;
            mTime = time;
            mSessionId = sessionId;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof GhostSession)) {
                return false;
            }
            GhostSession other = (GhostSession) o;
            return mIsHost == other.mIsHost
                    && (mSessionId == null ? other.mSessionId == null : mSessionId.equals(other.mSessionId));
        }

        @Override
        public int hashCode() {
            return (mSessionId == null ? 0 : mSessionId.hashCode()) * 31 + (mIsHost ? 1 : 0);
        }

        @Override
        public String toString() {
            return "[sessionId=" + mSessionId + ", isHost=" + mIsHost + ", time=" + mTime + "]";
        }
    }

    public interface OnSessionEventListener {
        void onComponentStarted(MxSession session, ComponentType type);

        void onParticipantJoined(MxSession session, Participant participant);

        void onParticipantLeft(MxSession session, Participant participant);

        void onParticipantUpdated(MxSession session, Participant participant);

        void onRecordingStatusChanged(MxSession session, RecordingStatus status);

        void onSessionEnded(MxSession session);

        void onSessionLockStateChange(boolean locked);

        void onSessionReconnectTimeout(MxSession session);

        void onSessionReconnected(MxSession session);

        void onSessionStartReconnecting(MxSession session);
    }

    /**
     * Must be called once, on the main thread, before any session is joined.
     */
    public static void initialize(Application application) throws Exception {
        MxSessionManager.getInstance().initialize(application);
    }

    public abstract String getSessionId();

    public abstract Participant getMyself();

    public abstract List<Participant> getParticipants();

    public abstract boolean isComponentStarted(ComponentType type);

    public abstract List<PhoneNumberInfo> getTelephonyCallinNumbers();

    public abstract void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> callback) throws Exception;

    public abstract void joinAudioWithVoip(boolean isMuted, VoipProvider.OnVoipEventListener listener, ApiCallback<VoipProvider> callback) throws Exception;

    public abstract void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> callback) throws Exception;

    public abstract void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception;

    public abstract void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception;

    public abstract void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<FilePresentingProvider> callback) throws Exception;

    public abstract void startRecording(ApiCallback<String> callback);

    public abstract void pauseRecording(ApiCallback<Void> callback);

    public abstract void resumeRecording(ApiCallback<Void> callback);

    public abstract RecordingStatus getRecordingStatus();

    public abstract void setParticipantTag(Participant participant, int tag, ApiCallback<Void> callback);

    public abstract void muteAllPeers(ApiCallback<Void> callback);

    public abstract void mutePeers(List<Participant> participants, ApiCallback<Void> callback);

    public abstract void unmutePeers(List<Participant> participants, ApiCallback<Void> callback);

    public abstract void forceEndSession(ApiCallback<Void> callback);

    public abstract void quitSession(ApiCallback<Void> callback);

    public abstract String getVersion();
}
