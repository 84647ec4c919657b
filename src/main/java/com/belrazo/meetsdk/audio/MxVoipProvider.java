package com.belrazo.meetsdk.audio;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

/**
 * Internal VoIP provider. Call initWith before joinVoip.
 */
public interface MxVoipProvider extends VoipProvider {
    /**
     * Options for joining VoIP.
     */
    class VoipConfig{
        // if true the voip connection is muted, and user have to unmute explicitly
        public boolean isMuted;

        public String toString() {
            return "isMute=" + isMuted;
        }
    }

    /**
     * Called once the local user has left VoIP.
     */
    interface OnVoipLeftListener {
        void onVoipLeft(VoipProvider voipProvider);
    }

    /**
     * Called with the audio rosters that were updated or that left.
     */
    interface OnVoipRosterEventListener {
        void onVoipRostersUpdated(List<AudioRoster> rosters);
        void onVoipRostersLeft(List<AudioRoster> rosters);
    }

    /**
     * Binds the provider to the SDK and the live session it works on.
     */
    void initWith(MxBinderSdk binderSdk, LiveSessionInteractor interactor);

    /**
     * Joins VoIP with the given config; connection state arrives through the listener and the
     * result through the callback.
     */
    void joinVoip(VoipConfig config, OnVoipEventListener listener, final ApiCallback<Void> callback);

    void setOnLeftListener(OnVoipLeftListener listener);

    void setOnRosterEventListener(OnVoipRosterEventListener listener);

    /**
     * Mute all the participants in voip.
     *
     * @param callback the ApiCallback instance.
     */
    void muteAll(ApiCallback<Boolean> callback);

    /**
     * Unmute the participant in voip.
     *
     * @param callback the ApiCallback instance.
     */
    void unmutePeer(String id, ApiCallback<Boolean> callback);

    /**
     * Mute one participant in voip.
     *
     * @param callback the ApiCallback instance.
     */
    void mutePeer(String id, ApiCallback<Boolean> callback);

    /**
     * send the dtmf message to phone.
     *
     * @param dtmf     the dtmf
     * @param callback the api callback
     */
    void sendDTMF(char dtmf, ApiCallback<Boolean> callback);

    /**
     * Get self ssrc.
     *
     * @return the self ssrc, return <code>null</code> if self not join audio.
     */
    Long getSelfSSRC();

    /**
     * Returns the VoIP status of the participant who owns this SSRC.
     */
    Participant.VoipStatus getAudioStatusBySSRC(long ssrc);




}
