/*
 * Wraps a native audio engine behind the AudioController API. The constructor loads the mxaudio
 * library and creates a native provider, and every later native call passes back its handle.
 * Request methods check the callback, the session state and any request already in flight, then
 * call native code. A RET_PENDING result parks the caller's callback in a slot for that operation,
 * while any other result answers the callback at once. The onAC* event methods later resolve
 * parked callbacks and forward each event to the OnACEventListener. After releaseMe the handle is
 * 0, and the listener and all parked callbacks are gone.
 */
package com.belrazo.audio;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.util.List;

/**
 * Holds one session state and at most one parked callback per request kind; no method here
 * synchronizes on these fields.
 */
class AudioControllerImpl extends AudioController {
    private static final String TAG = "MXAUDIO_JAVA";
    /**
     * Opaque handle to the native provider, passed to every native call; it is nonzero once the
     * constructor returns and reset to 0 by releaseMe, which is what canMutePeer and canUnmutePeer
     * test.
     */
    private long mNativeHandle;
    /**
     * Starts at None and is changed only by onACStatusNotification and by leaveAudio, which sets
     * Leaving once the native layer accepts the request; most request methods require Joined.
     */
    private AudioSessionState mSessionState = AudioSessionState.None;
    //pending callbacks
    private ApiCallback mJoinApiCallback = null;
    /**
     * Each slot holds the callback of one request still waiting for a native outcome; it is filled
     * only after the native call returns RET_PENDING and emptied when the callback is answered,
     * failed or cleared.
     */
    private ApiCallback mLeaveApiCallback;
    private ApiCallback mMuteSelfApiCallback;
    private ApiCallback mUnmuteSelfApiCallback;
    private ApiCallback mMutePeerApiCallback;
    private ApiCallback mUnmutePeerApiCallback;
    /**
     * Native return code meaning the request was accepted and its outcome will arrive later
     * through an onAC* method, so the callback has to be parked.
     */
    private int RET_PENDING = -2;
    /**
     * Native return code meaning the request finished synchronously; other values are converted
     * with AudioErrorCode.valueOf and reported as failures.
     */
    private int RET_NO_ERROR = 0;
    /**
     * Messages from outputServerClientLog go to the server tracer and local logs go to the client
     * tracer; both tracers are also handed to the native provider at creation.
     */
    private MXServerLogTracer mServerLogTracer;
    private MXNativeLogTracer mClientLogTracer;
    private OnACEventListener mOnACEventListener;

    AudioControllerImpl(Context ctx, OnACEventListener eventListener) throws Exception {
        // Arguments are validated before any library loading, so a null argument fails without
        // touching native code.
        if (ctx == null || eventListener == null) {
            throw new Exception("Invalid Context or OnACEventListener");
        }
        System.loadLibrary("mxaudio");
        this.mOnACEventListener = eventListener;
        mServerLogTracer = new MXServerLogTracer();
        mClientLogTracer = new MXNativeLogTracer();
        // The absolute path of libmxaudio.so is resolved through the app's BaseDexClassLoader, and
        // only its parent directory is handed to native code; for example, dir/libmxaudio.so gives
        // dir.
        ClassLoader base = ctx.getClassLoader();
        if (!(base instanceof BaseDexClassLoader))
            throw new Exception("Class loader not BaseDexClassLoader");
        String libPath = ((BaseDexClassLoader) base).findLibrary("mxaudio");
        if (null == libPath) {
            throw new Exception("Can not find libmxaudio.so!");
        }
        File lib = new File(libPath);
        mClientLogTracer.i(TAG, "path of libmxaudio.so =" + lib.getPath());
        mNativeHandle = nativeCreateNativeProvider(ctx, lib.getParent(), mServerLogTracer, mClientLogTracer);
        // A zero handle means the native provider could not be created; throwing here leaves no
        // object whose later native calls would receive 0.
        if (mNativeHandle == 0) {
            throw new Exception("Can't create Native AudioProvider Object!");
        }
    }

    /**
     * Drops every parked callback without calling it, so callers waiting on them are never
     * answered; releaseMe uses this after the native object is destroyed.
     */
    private void clearPendingApiCallbacks() {
        mClientLogTracer.i(TAG, "clearPendingApiCallbacks");
        outputServerClientLog("clearPendingApiCallbacks");
        mJoinApiCallback = null;
        mLeaveApiCallback = null;
        mMuteSelfApiCallback = null;
        mUnmuteSelfApiCallback = null;
        mMutePeerApiCallback = null;
        mUnmutePeerApiCallback = null;
    }

    private boolean isStateJoined() {
        return (AudioSessionState.Joined == mSessionState);
    }

    private void outputServerClientLog(String log) {
        if (null != mServerLogTracer) {
            mServerLogTracer.d(TAG + ":" + log);
        }
    }

    /**
     * Fails every parked callback with INVALID_STATE, join first and unmute-self last. Each slot
     * is copied to a local and cleared before onFailed runs, so a callback that starts a new
     * request from inside onFailed finds the slot empty instead of being rejected as in progress.
     */
    private void resolveAllPendingAPICallbacks() {
        mClientLogTracer.i(TAG, "resolveAllPendingAPICallbacks");
        outputServerClientLog("resolveAllPendingAPICallbacks");

        if (null != mJoinApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending Join");
            ApiCallback callback = mJoinApiCallback;
            mJoinApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }
        if (null != mMutePeerApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending MutePeer");
            ApiCallback callback = mMutePeerApiCallback;
            mMutePeerApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }
        if (null != mUnmutePeerApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending UnmutePeer");
            ApiCallback callback = mUnmutePeerApiCallback;
            mUnmutePeerApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }
        if (null != mLeaveApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending Leave");
            ApiCallback callback = mLeaveApiCallback;
            mLeaveApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }
        if (null != mMuteSelfApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending MuteSelf");
            ApiCallback callback = mMuteSelfApiCallback;
            mMuteSelfApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }
        if (null != mUnmuteSelfApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending UnmuteSelf");
            ApiCallback callback = mUnmuteSelfApiCallback;
            mUnmuteSelfApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }
    }

    /**
     * Treats a roster change as completion of mute requests. Both peer callbacks succeed whatever
     * ssrc is, while the self callbacks succeed only when ssrc equals this client's SSRC or is 0.
     * Example: ssrc=5 with an own SSRC of 7 answers pending peer requests but leaves muteSelf and
     * unmuteSelf parked. Both roster handlers here pass 0, so every mute slot is answered.
     */
    private void respondMutePendingAPICallback(int ssrc) {
        outputServerClientLog("respondMutePendingAPICallback ssrc=" + ssrc + " [ssrc=0 means clean self pending callback]");
        // respond mute peer callback
        if (mMutePeerApiCallback != null) {
            mMutePeerApiCallback.onSuccess();
            mMutePeerApiCallback = null;
        }

        // respond unmute peer callback
        if (mUnmutePeerApiCallback != null) {
            mUnmutePeerApiCallback.onSuccess();
            mUnmutePeerApiCallback = null;
        }

        // respond self-mute callbacks(mute or unmute)
        if (ssrc == getSSRC() || ssrc == 0) {
            // self-mute callback
            if (mMuteSelfApiCallback != null) {
                mMuteSelfApiCallback.onSuccess();
                mMuteSelfApiCallback = null;
            }
            // self-unmute callback
            if (mUnmuteSelfApiCallback != null) {
                mUnmuteSelfApiCallback.onSuccess();
                mUnmuteSelfApiCallback = null;
            }
        }
    }

    /**
     * Gate for mutePeer: true only when the peer's native status is Unmuted; after releaseMe it
     * returns false before any native call is made with the zero handle.
     */
    boolean canMutePeer(long ssrc) {
        if (mNativeHandle == 0) {
            return false;
        }
        return getAudioStatusBySSRC(ssrc) == AudioStatus.Unmuted;
    }

    /**
     * Mirror of canMutePeer: true only when the peer's native status is Muted.
     */
    boolean canUnmutePeer(long ssrc) {
        if (mNativeHandle == 0) {
            return false;
        }
        return getAudioStatusBySSRC(ssrc) == AudioStatus.Muted;
    }

    @Override
    public AudioStatus getAudioStatusBySSRC(long ssrc) {
        // The native layer reports status as an int, which AudioStatus.valueOf maps back to the
        // enum.
        return AudioStatus.valueOf(nativeGetPeerAudioStatus(mNativeHandle, ssrc));
    }

    @Override
    public long getSSRC() {
        return nativeGetSSRC(mNativeHandle);
    }


    @Override
    public boolean isMuted() {
        return nativeIsMuted(mNativeHandle);
    }

    @Override
    public void joinAudio(AudioConfig cfg, NetworkProxy proxy, ApiCallback callback) {
        mClientLogTracer.i(TAG, "joinAudio cfg=" + cfg + " proxy=" + proxy + " callback=" + callback);
        outputServerClientLog("joinAudio cfg=" + cfg + " proxy=" + proxy + " callback=" + callback + " mNativeHandle=" + mNativeHandle);
        // A null callback is only logged; with nobody to report to, the request is dropped before
        // any native call.
        if (callback == null) {
            outputServerClientLog("joinAudio callback can't be null");
            mClientLogTracer.e(TAG, "joinAudio callback can't be null");
            return;
        }

        // Rejects a join while another join or a leave is still parked, or when already Joined.
        // For example, calling joinAudio twice before onACStatusNotification arrives fails the
        // second call with INVALID_STATE because mJoinApiCallback is set.
        if (null != mJoinApiCallback || null != mLeaveApiCallback || isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            mClientLogTracer.e(TAG, "joinAudio mSessionState=" + mSessionState);
            outputServerClientLog("joinAudio invalid state mSessionState=" + mSessionState);
            return;
        }
        int nRet = nativeJoinAudio(mNativeHandle, cfg, proxy);
        // Only RET_PENDING parks the callback, and the join then completes in
        // onACStatusNotification when the state becomes Joined or Left. Any other code,
        // RET_NO_ERROR included, goes through AudioErrorCode.valueOf and is failed.
        if (nRet == RET_PENDING) {
            mJoinApiCallback = callback;
        } else {
            //Error
            outputServerClientLog("joinAudio failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    @Override
    public void leaveAudio(ApiCallback callback) {
        outputServerClientLog("leaveAudio sessionState=" + mSessionState + " callback=" + callback);
        if (callback == null) {
            outputServerClientLog("leaveAudio callback can't be null");
            mClientLogTracer.e(TAG, "leaveAudio callback can't be null");
            return;
        }
        // The state changes to Leaving only when the native call accepts the request. On any other
        // return the caller's callback is not stored; earlier pending callbacks are failed and then
        // the caller's callback fails with the returned code.
        int nRet = nativeLeaveAudio(mNativeHandle);
        if (nRet == RET_PENDING) {
            mSessionState = AudioSessionState.Leaving;
            mLeaveApiCallback = callback;
        } else {
            //Error
            outputServerClientLog("leaveAudio failed with error=" + nRet);
            resolveAllPendingAPICallbacks();
            callback.onFailed(AudioErrorCode.valueOf(nRet));

        }
    }

    @Override
    public void muteAll(ApiCallback callback) {
        outputServerClientLog("muteAll sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("muteAll callback can't be null");
            mClientLogTracer.e(TAG, "muteAll callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }
        int nRet = nativeMuteAll(mNativeHandle);
        // Both RET_PENDING and RET_NO_ERROR count as success and nothing is parked, so the
        // callback is answered at once rather than on a later roster update.
        if ((nRet != RET_PENDING) && (nRet != RET_NO_ERROR)) {
            outputServerClientLog("muteAll error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void mutePeer(Long peerSSRC, ApiCallback callback) {
        outputServerClientLog("mutePeer peerSSRC=" + peerSSRC + " sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("mutePeer callback can't be null");
            mClientLogTracer.e(TAG, "mutePeer callback can't be null");
            return;
        }
        // The checks run in a fixed order: SSRC 0 is rejected as INVALID_PARAM even when not
        // joined, then the state is checked, then an in-flight mutePeer, then the already-muted
        // shortcut.
        if (peerSSRC == 0) {
            callback.onFailed(AudioErrorCode.INVALID_PARAM);
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputServerClientLog("mutePeer failed, Audio isn't Joined");
            return;
        }
        // There is a single slot, so only one mutePeer may be in flight for all peers; a second
        // call for a different SSRC still fails with INVALID_STATE.
        if (mMutePeerApiCallback != null) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            mClientLogTracer.e(TAG, "mutePeer in progress peerSSRC=" + peerSSRC);
            return;
        }
        // A peer that is not Unmuted (Muted or any other status) is answered with success at once,
        // and no native call is made.
        if (!canMutePeer(peerSSRC)) {
            callback.onSuccess();
            outputServerClientLog("mutePeer-> Peer is muted already");
            return;
        }
        int nRet = nativeMutePeer(mNativeHandle, peerSSRC);
        if (nRet != RET_PENDING) {
            outputServerClientLog("mutePeer error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        } else {
            mMutePeerApiCallback = callback;
        }
    }

    @Override
    public void muteSelf(ApiCallback callback) {
        outputServerClientLog("muteSelf sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("muteSelf callback can't be null");
            mClientLogTracer.e(TAG, "muteSelf callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }
        //already muted.
        if (isMuted()) {
            callback.onSuccess();
            // Returns without calling native code, and the mute-self slot is emptied.
            mMuteSelfApiCallback = null;
            return;
        }
        int nRet = nativeMuteSelf(mNativeHandle);
        if (nRet == RET_PENDING) {
            // A parked mute-self is answered by the next roster update, or failed with
            // INVALID_STATE by onACError, by a failed leave, by Left or by a Joined-to-Joining
            // transition.
            mMuteSelfApiCallback = callback;
        } else {
            //Error
            outputServerClientLog("muteSelf failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    /**
     * Event entry points like this one log the event and forward it only when a listener is set;
     * releaseMe clears the listener, so later events are only logged.
     */
    public void onACActiveSpeakers(long[] transports) {
        mClientLogTracer.i(TAG, "onACActiveSpeakers count=" + transports.length);
        if (mOnACEventListener != null) {
            mOnACEventListener.onACActiveSpeakers(this, transports);
        }
    }

    public void onACDeviceVolumeLevel(long speaker, long microPhone) {
        mClientLogTracer.i(TAG, "onACDeviceVolumeLevel speaker=" + speaker + " microPhone=" + microPhone);
        if (mOnACEventListener != null) {
            mOnACEventListener.onACDeviceVolumeLevel(this, speaker, microPhone);
        }
    }

    public void onACError(int error) {
        AudioErrorCode code = AudioErrorCode.valueOf(error);
        mClientLogTracer.i(TAG, "AudioControllerImpl::onACError errCode=" + code);
        outputServerClientLog("onACError errCode=" + code);
        //respond self-unmute callback error
        if (AudioErrorCode.AUDIO_DEVICE_RECORDING == code && mUnmuteSelfApiCallback != null) {
            mUnmuteSelfApiCallback.onFailed(code);
            mUnmuteSelfApiCallback = null;
        }
        // Any error fails every remaining parked request, including a join or a leave, before the
        // listener hears of it.
        resolveAllPendingAPICallbacks();
        if (mOnACEventListener != null) {
            mOnACEventListener.onACError(this, code);
        }
    }

    public void onACRosterNetworkInfo(AudioRosterNetwork[] rostersNetwork) {
        mClientLogTracer.i(TAG, "onACError rostersNetwork=" + rostersNetwork);
        if (mOnACEventListener != null) {
            mOnACEventListener.onACRosterNetworkInfo(this, rostersNetwork);
        }
    }

    /**
     * Roster changes complete parked mute requests, so those callers are answered before the
     * listener sees the new roster.
     */
    public void onACRostersLeft(List<AudioRoster> rosters) {
        mClientLogTracer.i(TAG, "onACRostersLeft rosters size=" + rosters.size());
        outputServerClientLog("onACRostersLeft rosters size=" + rosters.size());
        //respond all self-mute callback, cause: ssrc=0
        respondMutePendingAPICallback(0);
        if (mOnACEventListener != null) {
            mOnACEventListener.onACRostersLeft(this, rosters);
        }
    }

    /**
     * Same completion rule as onACRostersLeft: parked mute and unmute callbacks succeed before the
     * listener is told.
     */
    public void onACRostersUpdate(List<AudioRoster> rosters) {
        mClientLogTracer.i(TAG, "onACRostersUpdate rosters size=" + rosters.size());
        outputServerClientLog("onACRostersUpdate rosters size=" + rosters.size());
        //respond all self-mute callback, cause: ssrc=0
        respondMutePendingAPICallback(0);
        if (mOnACEventListener != null) {
            mOnACEventListener.onACRostersUpdated(this, rosters);
        }
    }

    public void onACStatusNotification(int state) {
        AudioSessionState newState = AudioSessionState.valueOf(state);
        mClientLogTracer.i(TAG, "onACStatusNotification state=" + newState);
        outputServerClientLog("onACStatusNotification newState=" + newState + " from State=" + mSessionState);
        AudioSessionState orgState = mSessionState;
        // The state is overwritten before any callback runs, so a callback that calls back into
        // this object already sees the new state, and isStateJoined reflects it.
        mSessionState = newState;
        // A parked join succeeds whether the session reaches Joined or Left; the slot is cleared
        // here so resolveAllPendingAPICallbacks below cannot fail it again.
        if ((AudioSessionState.Joined == newState) || (AudioSessionState.Left == newState)) {
            if (null != mJoinApiCallback) {
                mJoinApiCallback.onSuccess();
                mJoinApiCallback = null;
            }
        }
        // Dropping from Joined back to Joining fails every parked request with INVALID_STATE,
        // because requests accepted while joined can no longer complete.
        if (AudioSessionState.Joining == newState && AudioSessionState.Joined == orgState) {
            //resolve the pending API callbacks for mute/unmute-peer/self
            resolveAllPendingAPICallbacks();
        }
        // On Left the leave succeeds first, then every other parked request fails. Example: while
        // joined with a muteSelf pending, leaveAudio returns RET_PENDING; on Left the leave
        // callback gets onSuccess and muteSelf gets onFailed(INVALID_STATE).
        if (AudioSessionState.Left == newState) {
            if (null != mLeaveApiCallback) {
                mLeaveApiCallback.onSuccess();
                mLeaveApiCallback = null;
            }
            //resolve the pending API callbacks for mute/unmute-peer/self
            resolveAllPendingAPICallbacks();
        }
        if (mOnACEventListener != null) {
            // The listener receives the new state only after all callbacks for this transition
            // have been resolved.
            mOnACEventListener.onACStatusNotification(this, mSessionState);
        }
    }

    void releaseMe() {
        mClientLogTracer.i(TAG, "releaseMe start");
        outputServerClientLog("releaseMe start");
        // The provider is destroyed before the handle is zeroed; from then on canMutePeer and
        // canUnmutePeer return false, and the listener and parked callbacks are dropped without
        // being called.
        nativeDestroyNativeProvider(mNativeHandle);
        mNativeHandle = 0;
        mOnACEventListener = null;
        clearPendingApiCallbacks();
        // This only asks the VM to collect garbage; it does not guarantee a collection.
        System.gc();
        mClientLogTracer.i(TAG, "releaseMe done");
    }

    @Override
    public void sendDTMF(char c, ApiCallback callback) {
        outputServerClientLog("sendDTMF c=" + c + " sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("sendDTMF callback can't be null");
            mClientLogTracer.e(TAG, "sendDTMF callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }
        int nRet = nativeSendDTMF(mNativeHandle, c);
        // Only RET_NO_ERROR counts as success here; RET_PENDING is not parked and is reported
        // through AudioErrorCode.valueOf like any other code.
        if (nRet == RET_NO_ERROR) {
            callback.onSuccess();
        } else {
            //Error
            outputServerClientLog("sendDTMF failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    @Override
    public void setAECMode(int mode) {
        outputServerClientLog("setAECMode aecMode=" + mode);
    }

    @Override
    public void setNativeLogLevel(MXLogLevel logLevel) {
        mClientLogTracer.i(TAG, "setNativeLogLevel level=" + logLevel);
        if (null != mClientLogTracer) {
            // Changes the level on the same client tracer that was handed to native code when the
            // provider was created.
            mClientLogTracer.setLogLevel(logLevel);
        }
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
        mClientLogTracer.i(TAG, "setOnNativeLogListener listener=" + listener);
        if (null != mClientLogTracer) {
            mClientLogTracer.setOnLogListener(listener);
        }
    }

    @Override
    public void setOnServerLogListener(OnServerLogListener listener) {
        mClientLogTracer.i(TAG, "setOnServerLogListener listener=" + listener);
        if (null != mServerLogTracer) {
            mServerLogTracer.setOnServerLogListener(listener);
        }
    }

    @Override
    public void unmutePeer(Long peerSSRC, ApiCallback callback) {
        outputServerClientLog("mutePeer peerSSRC=" + peerSSRC + " sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("unmutePeer callback can't be null");
            mClientLogTracer.e(TAG, "unmutePeer callback can't be null");
            return;
        }
        if (peerSSRC == 0) {
            callback.onFailed(AudioErrorCode.INVALID_PARAM);
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            mClientLogTracer.e(TAG, "unmutePeer failed: not joined");
            return;
        }
        //pending
        if (null != mUnmutePeerApiCallback) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            mClientLogTracer.e(TAG, "unmutePeer in progress peerSSRC=" + peerSSRC);
            return;
        }
        // Any status other than Muted counts as already unmuted and succeeds without a native
        // call.
        if (!canUnmutePeer(peerSSRC)) {
            callback.onSuccess();
            outputServerClientLog("unmutePeer-> Peer is unmuted already!");
            return;
        }
        int nRet = nativeUnmutePeer(mNativeHandle, peerSSRC);
        // A parked unmute-peer is answered by the next roster update, whichever peer that update
        // concerns.
        if (nRet == RET_PENDING) {
            mUnmutePeerApiCallback = callback;
        } else {
            outputServerClientLog("unmutePeer error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    @Override
    public void unmuteSelf(ApiCallback callback) {
        outputServerClientLog("unmuteSelf sessionState=" + mSessionState);
        mClientLogTracer.i(TAG, "unmuteSelf callback=" + callback);
        if (callback == null) {
            outputServerClientLog("unmuteSelf callback can't be null");
            mClientLogTracer.e(TAG, "unmuteSelf callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }
        if (!isMuted()) {
            callback.onSuccess();
            // Not muted: success is reported at once without a native call, and the unmute-self
            // slot is emptied.
            mUnmuteSelfApiCallback = null;
            return;
        }
        int nRet = nativeUnmuteSelf(mNativeHandle);
        if (nRet == RET_PENDING) {
            // Besides a roster update, a later onACError with AUDIO_DEVICE_RECORDING fails this
            // parked callback with that code.
            mUnmuteSelfApiCallback = callback;
        } else {
            outputServerClientLog("unmuteSelf failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }

    }


    /**
     * Returns the handle used by every other native method, or 0 when creation fails; it receives
     * the directory that holds libmxaudio.so and both tracers.
     */
    private native long nativeCreateNativeProvider(Context ctx, String nativeLibsPath, MXServerLogTracer serverLogTracer, MXNativeLogTracer nativeLogTracer);

    private native int nativeGetPeerAudioStatus(long nativeHandle, long peerSSRC);

    private native long nativeGetSSRC(long nativeHandle);

    private native boolean nativeIsMuted(long nativeHandle);

    /**
     * For request-style natives such as this one, the Java side reads RET_PENDING as a later
     * result, RET_NO_ERROR as done, and any other value as a code for AudioErrorCode.valueOf.
     */
    private native int nativeJoinAudio(long nativeHandle, AudioConfig cfg, NetworkProxy proxy);

    private native int nativeLeaveAudio(long nativeHandle);

    private native int nativeMuteAll(long nativeHandle);

    private native int nativeMutePeer(long nativeHandle, long peerSSRC);

    private native int nativeMuteSelf(long nativeHandle);

    private native int nativeUnmuteSelf(long nativeHandle);

    private native int nativeUnmutePeer(long nativeHandle, long peerSSRC);

    private native int nativeSendDTMF(long nativeHandle, char c);

    private native int nativeSetAecmMode(long nativeHandle, int mode, boolean enable);

    private native int nativeSetEcStatus(long nativeHandle, int status);

    /**
     * Called only by releaseMe, which zeroes the handle right after.
     */
    private native void nativeDestroyNativeProvider(long nativeHandle);


}
