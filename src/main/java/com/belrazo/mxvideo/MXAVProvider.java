/*
 * Wraps a native video provider behind the AVProvider API. The constructor finds the mxvideo
 * native library and creates a native provider, and every later N* call receives its handle. Each
 * public operation first checks mInvalid, then calls its native method and maps the integer result
 * onto the caller's ApiCallback: 0 succeeds, -2 is pending, and any other value becomes an
 * AVErrorCode. Pending join, start and camera-change callbacks are kept in fields and completed
 * later by the onAV* event methods, which also forward events to the provider sink. Cleanup runs
 * from release, leaveVideo or a Left/None status; it destroys the native handle and fails any
 * callbacks still pending.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class MXAVProvider extends AVProvider {
    /**
     * Simple class name, used both as the native log tag and as the prefix of server log lines.
     */
    private static final String TAG = MXAVProvider.class.getSimpleName();

    /**
     * Native result meaning the operation has finished, so the callback gets onSuccess at once.
     */
    private static final int NO_ERROR = 0;
    /**
     * Native result meaning the outcome arrives later through an onAV* event rather than through
     * the return value.
     */
    private static final int PENDING_ERROR = -2;

    /**
     * Receives forwarded events; cleanup nulls it, so no event reaches the sink afterwards.
     */
    private AVProvider.IAVProviderSink mProviderSink;
    // true while the native provider is usable
    private boolean mInvalid;

    /**
     * Both tracers are handed to native at creation and nulled in cleanup, which is why every use
     * of them checks for null first.
     */
    private MXServerLogTracer mServerLogTracer = new MXServerLogTracer();
    private MXNativeLogTracer mNativeLogTracer = new MXNativeLogTracer();
    /**
     * Hold the callback of a join, start or camera change whose native call returned
     * PENDING_ERROR. Only one of each is kept, and a second pending call overwrites the field.
     */
    private ApiCallback mJoinVideoCallback;
    private ApiCallback mStartVideoCallback;
    private ApiCallback mSetCameraCallback;

    /**
     * Native provider handle, where 0 means none; the constructor throws rather than keep a 0
     * handle.
     */
    private long mNativeProviderHandle;

    // native methods
    private native long CreateNativeAVProvider(
            Object context,
            String dexPath,
            Object serverLogTracer,
            Object nativeLogTracer);

    private native void DestroyNativeAVProvider(long nativeHandle);

    private native boolean NIsMyVideoStarted(long nativeHandle);

    private native int NJoinVideo(
            long nativeHandle,
            AVProvider.VideoConfig videoConfig,
            NetworkProxy networkProxy);

    private native int NLeaveVideo(long nativeHandle);

    private native int NStartMyVideo(long nativeHandle, int cameraType);

    private native int NStopMyVideo(long nativeHandle);

    private native int NRequestVideo(
            long nativeHandle,
            String rosterID,
            AVProvider.VideoQuality videoQuality,
            ViewGroup attachedView);

    private native int NUnRequestVideo(long nativeHandle, String rosterID, ViewGroup attachedView);

    private native int NSetSpotlight(long nativeHandle, String rosterID);

    private native int NGetVideoStatus(long nativeHandle);

    private native int NGetGetCurrentCameraId(long nativeHandle);

    private native int NSetCurrentCameraId(long nativeHandle, int cameraId);

    /**
     * Throws when the class loader is not a BaseDexClassLoader, when libmxvideo.so can't be found,
     * or when native creation returns 0. mInvalid is set only after all three checks pass, so an
     * object whose constructor threw is never marked usable.
     */
    public MXAVProvider(Context context, AVProvider.IAVProviderSink providerSink) throws Exception {
        mProviderSink = providerSink;
        ClassLoader classLoader = context.getClassLoader();
        if (classLoader instanceof BaseDexClassLoader) {
            String libName = "mxvideo";
            // findLibrary takes the short name and returns the full path of the matching file,
            // e.g. one ending in libmxvideo.so, or null.
            String libFullName = ((BaseDexClassLoader) classLoader).findLibrary(libName);
            if (libFullName == null) {
                throw new Exception("Can not find lib" + libName + ".so!");
            }
            File libFile = new File(libFullName);
            outputClientLog("path of lib" + libName + ".so=" + libFile.getPath());
            // The native side receives the directory that holds the library, not the file itself,
            // as dexPath.
            String dexPath = libFile.getParent();
            mNativeProviderHandle =
                    CreateNativeAVProvider(
                            context, dexPath, mServerLogTracer, mNativeLogTracer);

        } else {
            throw new Exception("Class loader not BaseDexClassLoader");
        }

        if (mNativeProviderHandle == 0) {
            throw new Exception("Can't Create Native AVProvider");
        }

        // Set last, so every method stays inert until a native handle exists.
        mInvalid = true;
    }

    /**
     * Fails each pending callback with INVALID_STATE. Each field is cleared before its callback
     * runs, so a callback that starts a new operation can't be failed twice or have its fresh
     * callback wiped.
     */
    private void cleanCallbacks() {
        outputServerClientLog("cleanCallbacks");
        if (mJoinVideoCallback != null) {
            ApiCallback triggerJoinVideoCallback = mJoinVideoCallback;
            mJoinVideoCallback = null;
            triggerJoinVideoCallback.onFailed(AVErrorCode.INVALID_STATE);
        }

        if (mStartVideoCallback != null) {
            ApiCallback triggerStartVideoCallback = mStartVideoCallback;
            mStartVideoCallback = null;
            triggerStartVideoCallback.onFailed(AVErrorCode.INVALID_STATE);
        }

        if (mSetCameraCallback != null) {
            ApiCallback triggerSetCameraCallback = mSetCameraCallback;
            mSetCameraCallback = null;
            triggerSetCameraCallback.onFailed(AVErrorCode.INVALID_STATE);
        }
    }

    /**
     * Runs at most once per object. The flag is cleared first, so a second call returns at once,
     * including one re-entered from a failing callback.
     */
    private void cleanup() {
        if (mInvalid) {
            mInvalid = false;

            outputClientLog("cleanup.");
            outputServerClientLog("cleanup");

            mProviderSink = null;

            // The handle is destroyed and zeroed together, so no later path passes a freed handle
            // to native.
            if (mNativeProviderHandle != 0) {
                DestroyNativeAVProvider(mNativeProviderHandle);
                mNativeProviderHandle = 0;
            }

            // From here on both log helpers write nothing, including the one at the start of
            // cleanCallbacks.
            mServerLogTracer = null;
            mNativeLogTracer = null;

            // Callbacks fire last, after the native provider is gone, so their handlers already
            // see the provider as unusable.
            cleanCallbacks();
        }
    }

    /**
     * Writes at info level through the native tracer.
     */
    private void outputClientLog(String msg) {
        if (mNativeLogTracer != null) {
            mNativeLogTracer.i(TAG, msg);
        }
    }

    /**
     * Sends a debug line prefixed with TAG and a colon, e.g. MXAVProvider:leaveVideo.
     */
    private void outputServerClientLog(String msg) {
        if (mServerLogTracer != null) {
            mServerLogTracer.d(TAG + ":" + msg);
        }
    }

    /**
     * This setter and the two below only take effect while the provider is usable; after cleanup
     * they are ignored.
     */
    @Override
    public void setOnServerLogListener(OnServerLogListener listener) {
        if (!mInvalid) {
            return;
        }

        if (mServerLogTracer != null) {
            mServerLogTracer.setOnServerLogListener(listener);
        }
    }

    @Override
    public void setNativeLogLevel(MXLogLevel logLevel) {
        if (!mInvalid) {
            return;
        }

        if (mNativeLogTracer != null) {
            mNativeLogTracer.setLogLevel(logLevel);
        }
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
        if (!mInvalid) {
            return;
        }

        if (mNativeLogTracer != null) {
            mNativeLogTracer.setOnLogListener(listener);
        }
    }

    @Override
    public MXVideoStatus getVideoStatus() {
        // Once unusable, returns kAVVideoStatusNone instead of touching the destroyed handle.
        if (!mInvalid) {
            return MXVideoStatus.kAVVideoStatusNone;
        }

        int nRet = NGetVideoStatus(mNativeProviderHandle);
        return MXVideoStatus.valueOf(nRet);
    }

    @Override
    public int getCurrentCameraType() {
        // -1 stands for no camera once the provider is unusable; otherwise the native camera id is
        // returned as is.
        if (!mInvalid) {
            return -1;
        }

        return NGetGetCurrentCameraId(mNativeProviderHandle);
    }

    /**
     * On PENDING_ERROR the callback is kept until onAVSelfVideoEnabled(true) reports success,
     * onAVError reports a failure, or cleanup fails it with INVALID_STATE.
     */
    public void setCurrentCameraType(int cameraType, ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }

            return;
        }

        int nRet = NSetCurrentCameraId(mNativeProviderHandle, cameraType);

        if (nRet == NO_ERROR) {
            outputClientLog(
                    "setCurrentCameraType successfully and cameraId is " + cameraType);
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog(
                    "setCurrentCameraType failed, error code is "
                            + nRet
                            + " and cameraId is "
                            + cameraType);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("setCurrentCameraType pending");
            mSetCameraCallback = callback;
        }
    }

    @Override
    public boolean isMyVideoStarted() {
        if (!mInvalid) {
            return false;
        }

        outputClientLog("isMyVideoStarted");
        return NIsMyVideoStarted(mNativeProviderHandle);
    }

    /**
     * A pending join is completed when onAVStatus reports kAVVideoStatusJoined. onAVError fails it
     * unless the code is ERR_VIDEO_NO_DEVICE, and cleanup fails it with INVALID_STATE.
     */
    @Override
    public void joinVideo(
            AVProvider.VideoConfig config, NetworkProxy proxy, ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }

            return;
        }

        int nRet = NJoinVideo(mNativeProviderHandle, config, proxy);
        outputServerClientLog("joinVideo and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            // The success message is logged only when a callback was given.
            if (callback != null) {
                outputClientLog("joinVideo successfully.");
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("joinVideo failed and error code is " + nRet);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("joinVideo pending.");
            mJoinVideoCallback = callback;
        }
    }

    /**
     * Leaving an already unusable provider counts as success, so repeated calls do no harm.
     * Otherwise cleanup destroys the native provider directly, and pending callbacks get
     * INVALID_STATE before this callback gets onSuccess.
     */
    @Override
    public void leaveVideo(ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onSuccess();
            }

            return;
        }

        outputServerClientLog("leaveVideo");
        outputClientLog("leaveVideo successfully.");
        cleanup();

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * A pending start waits for onAVSelfVideoEnabled(true), onAVError or cleanup.
     */
    @Override
    public void startMyVideo(int cameraType, ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }

            return;
        }

        int nRet = NStartMyVideo(mNativeProviderHandle, cameraType);
        outputServerClientLog("startMyVideo and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("startMyVideo successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("startMyVideo failed and error code is " + nRet);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("startMyVideo pending.");
            mStartVideoCallback = callback;
        }
    }

    /**
     * Stop has no callback field, so a pending result can't be completed later and is reported at
     * once as INTERNAL. requestVideo, unRequestVideo and setSpotlight treat pending the same way.
     */
    @Override
    public void stopMyVideo(ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }

            return;
        }

        int nRet = NStopMyVideo(mNativeProviderHandle);
        outputServerClientLog("stopMyVideo and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("stopMyVideo successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("stopMyVideo failed and error code is " + nRet);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("stopMyVideo pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    @Override
    public void requestVideo(
            String rosterId,
            AVProvider.VideoQuality videoQuality,
            ViewGroup attachedView,
            ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }

            return;
        }

        // Checked before the native call, so an empty id or a missing view yields INVALID_PARAM
        // without reaching native.
        if (rosterId == null || rosterId.isEmpty() || attachedView == null) {
            outputClientLog(
                    "requestVideo failed: rosterID is empty or attachedView is null");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_PARAM);
            }

            return;
        }

        int nRet = NRequestVideo(mNativeProviderHandle, rosterId, videoQuality, attachedView);
        outputServerClientLog(
                "requestVideo: rosterID = "
                        + rosterId
                        + ",videoQuality = "
                        + videoQuality
                        + ",attachedView = "
                        + attachedView
                        + ", and nRet="
                        + nRet);

        if (nRet == NO_ERROR) {
            outputClientLog(
                    "requestVideo successfully and rosterID="
                            + rosterId
                            + ",videoQuality="
                            + videoQuality);
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog(
                    "requestVideo failed, error code is "
                            + nRet
                            + " and rosterID="
                            + rosterId
                            + ",videoQuality="
                            + videoQuality);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("requestVideo pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    @Override
    public void unRequestVideo(String rosterId, ViewGroup attachedView, ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }

            return;
        }

        // Same parameter rule as requestVideo: a null or empty id, or a null view, never reaches
        // native.
        if (rosterId == null || rosterId.isEmpty() || attachedView == null) {
            outputClientLog(
                    "unRequestVideo failed: rosterID is empty or attachedView is null");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_PARAM);
            }

            return;
        }

        int nRet =
                NUnRequestVideo(mNativeProviderHandle, rosterId, attachedView);
        outputServerClientLog(
                "unRequestVideo: rosterID = "
                        + rosterId
                        + ",attachedView = "
                        + attachedView
                        + ", and nRet="
                        + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("unRequestVideo successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog(
                    "unRequestVideo failed, error code is " + nRet + " and rosterID=" + rosterId);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("unRequestVideo pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    @Override
    public void setSpotlight(String rosterID, ApiCallback callback) {
        if (!mInvalid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }

            return;
        }

        // rosterID is passed to native without the null-or-empty check that requestVideo applies.
        int nRet = NSetSpotlight(mNativeProviderHandle, rosterID);
        outputServerClientLog("setSpotlight: rosterID = " + rosterID + ", and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("setSpotlight successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog(
                    "setSpotlight failed, error code is " + nRet + " and rosterID is " + rosterID);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("setSpotlight pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    /**
     * Public entry to cleanup. It takes no callback, but pending callbacks still receive
     * INVALID_STATE.
     */
    public void release() {
        cleanup();
    }

    // callback methods
    public void onAVActiveSpeakerChanged(String rosterID) {
        // Each onAV* method below does nothing after cleanup; otherwise it logs and forwards to
        // the sink with this provider as the source.
        if (!mInvalid) {
            return;
        }

        outputClientLog("onAVActiveSpeakerChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVActiveSpeakerChanged(this, rosterID);
        }
    }

    public void onAVBlockedStatus(boolean isBlocked, String rosterID) {
        if (!mInvalid) {
            return;
        }

        outputClientLog(
                "onAVBlockedStatus isBlocked=" + isBlocked + " rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVBlockedStatus(this, isBlocked, rosterID);
        }
    }

    public void onAVBroadcasted(boolean isBroadcasted, String rosterID) {
        if (!mInvalid) {
            return;
        }

        outputClientLog(
                "onAVBroadcasted broadcasted="
                        + isBroadcasted
                        + " rosterID="
                        + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVBroadcasted(this, isBroadcasted, rosterID);
        }
    }

    /**
     * Forwards the error, then fails the pending callbacks with the same code.
     */
    public void onAVError(int nErrorCode) {
        if (!mInvalid) {
            return;
        }

        outputClientLog("onAVError code=" + nErrorCode);
        if (mProviderSink != null) {
            mProviderSink.onAVError(this, AVErrorCode.valueOf(nErrorCode));
        }

        // A pending join survives ERR_VIDEO_NO_DEVICE and can still finish through onAVStatus. For
        // example, with a join and a start both pending, that code fails only the start, while any
        // other code fails both.
        if (AVErrorCode.ERR_VIDEO_NO_DEVICE.getValue() != nErrorCode
                && mJoinVideoCallback != null) {
            ApiCallback triggerJoinVideoCallback = mJoinVideoCallback;
            mJoinVideoCallback = null;
            triggerJoinVideoCallback.onFailed(AVErrorCode.valueOf(nErrorCode));
        }

        if (mStartVideoCallback != null) {
            ApiCallback triggerStartVideoCallback = mStartVideoCallback;
            mStartVideoCallback = null;
            triggerStartVideoCallback.onFailed(AVErrorCode.valueOf(nErrorCode));
        }

        if (mSetCameraCallback != null) {
            ApiCallback triggerSetCameraCallback = mSetCameraCallback;
            mSetCameraCallback = null;
            triggerSetCameraCallback.onFailed(AVErrorCode.valueOf(nErrorCode));
        }
    }

    public void onAVSelfVideoEnabled(boolean isEnabled) {
        if (!mInvalid) {
            return;
        }

        outputClientLog("onAVSelfVideoEnabled isEnabled=" + isEnabled);
        if (mProviderSink != null) {
            mProviderSink.onAVSelfVideoEnabled(this, isEnabled);
        }

        // Only an enabled report completes the pending start and camera callbacks; false leaves
        // them waiting for onAVError or cleanup.
        if (isEnabled) {
            if (mStartVideoCallback != null) {
                ApiCallback triggerStartVideoCallback = mStartVideoCallback;
                mStartVideoCallback = null;
                triggerStartVideoCallback.onSuccess();
            }

            if (mSetCameraCallback != null) {
                ApiCallback triggerSetCameraCallback = mSetCameraCallback;
                mSetCameraCallback = null;
                triggerSetCameraCallback.onSuccess();
            }
        }
    }

    public void onAVSizeChanged(int width, int height, String rosterID) {
        if (!mInvalid) {
            return;
        }

        outputClientLog(
                "onAVSizeChanged width="
                        + width
                        + " height="
                        + height
                        + " rosterID="
                        + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVSizeChanged(this, width, height, rosterID);
        }
    }

    public void onAVSpotlightChanged(String rosterID) {
        if (!mInvalid) {
            return;
        }

        outputClientLog("onAVSpotlightChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVSpotlightChanged(this, rosterID);
        }
    }

    public void onAVStatus(int videoStatus, boolean isBroadcasting) {
        if (!mInvalid) {
            return;
        }

        outputClientLog(
                "onAVStatus status="
                        + videoStatus
                        + " broadcasted="
                        + isBroadcasting);
        // The sink is notified before the callbacks and cleanup, so it sees this status while the
        // provider is still usable.
        if (mProviderSink != null) {
            mProviderSink.onAVStatus(this, MXVideoStatus
                    .valueOf(videoStatus), isBroadcasting);
        }

        // Joined completes a pending join; the log line is written even when no join is waiting.
        if (MXVideoStatus.kAVVideoStatusJoined.getValue() == videoStatus) {
            outputClientLog("joinVideo successfully.");
            if (mJoinVideoCallback != null) {
                ApiCallback triggerJoinVideoCallback = mJoinVideoCallback;
                mJoinVideoCallback = null;
                triggerJoinVideoCallback.onSuccess();
            }
        }

        // Left or None ends the session. Cleanup destroys the native provider and fails whatever
        // is still pending with INVALID_STATE, e.g. a join or start still waiting when Left
        // arrives.
        if (MXVideoStatus.KAVVideoStatusLeft.getValue()
                == videoStatus
                || MXVideoStatus.kAVVideoStatusNone.getValue()
                == videoStatus) {
            cleanup();
        }
    }
}
