package com.belrazo.mxvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

/**
 * The <code>AVProvider</code> class is used for video call.
 * Both server and local log setting need to be set prior to joining the call.
 *
 * Application must implement the <code>IAVProviderSink</code> interface to get notified of the call status.
 *  Video can only be requested when the call status is set to {@link MXVideoStatus#kAVVideoStatusJoined}.
 *
 *  For client's own video, application uses {@link #startMyVideo(int, com.belrazo.mxvideo.AVProvider.ApiCallback)} to start the player;
 *  {@link #stopMyVideo(com.belrazo.mxvideo.AVProvider.ApiCallback)} is used to stop.
 *
 *  For watching other client's video, the interface {@link #requestVideo(String, com.belrazo.mxvideo.AVProvider.VideoQuality, android.view.ViewGroup, com.belrazo.mxvideo.AVProvider.ApiCallback)}
 *  is used.
 */
public abstract class AVProvider {
  static {
    // The class fails to load if the mxvideo library is missing, before any instance can be
    // created.
    System.loadLibrary("mxvideo");
  }
  /**
   * For notification of the call status.
   */
  public interface ApiCallback {
    /**
     * Indicating the operation is completed successfully.
     */
    void onSuccess();

    /**
     * Indicating the operation failed.
     * @param errCode The error code.
     */
    void onFailed(AVProvider.AVErrorCode errCode);
  }

  /**
   * Interface implemented by application to receive all the call notifications.
   */
  public interface IAVProviderSink {
    /**
     * Notification of whether remote video player is started.
     * @param provider The provider object.
     * @param started True if the video player is started.
     * @param userId The user ID.
     */
    void onAVBroadcasted(AVProvider provider, boolean started, String userId);

    /**
     * Notification of whether client's own video is enabled.
     * @param provider The provider object.
     * @param enabled True if the video is enabled.
     */
    void onAVSelfVideoEnabled(AVProvider provider, boolean enabled);

    /**
     * Notification of the video display size change received from server.
     * @param provider The provider object.
     * @param width The width of the image.
     * @param height The height of the image.
     * @param userID The user ID.
     */
    void onAVSizeChanged(AVProvider provider, int width, int height, String userID);

    /**
     * Notification of the call status.
     * @param provider The provider object.
     * @param status The call status.
     * @param upLimitSecondLeft The time limit flag of the call.
     */
    void onAVStatus(AVProvider provider, MXVideoStatus status, boolean upLimitSecondLeft);

    /**
     * Notification of video call errors.
     * @param provider The provider object.
     * @param errCode The error code
     */
    void onAVError(AVProvider provider, AVProvider.AVErrorCode errCode);

    /**
     * Notification of the spotlight change of the video call.
     * @param provider The provider object.
     * @param userId The user ID which is spotlighted.
     */
    void onAVSpotlightChanged(AVProvider provider, String userId);

    /**
     * Notification of the active speaker change.
     * @param provider The provider object.
     * @param userId The user ID who is active speaking.
     */
    void onAVActiveSpeakerChanged(AVProvider provider, String userId);

    /**
     * Notification of the blocked/un-blocked status of the video call.
     * @param provider The provider object.
     * @param blocked True if one video stream has been blocked or un-blocked.
     * @param userId The user ID whose video stream has been blocked or un-blocked.
     */
    void onAVBlockedStatus(AVProvider provider, boolean blocked, String userId);
  }

  /**
   * Definition of the video quality.
   */
  public static enum VideoQuality {
    /**
     * Low video quality.
     */
    Low(0),
    /**
     * Standard quality.
     */
    Standard(1),
    /**
     * High quality.
     */
    High(2),
    /**
     * The maximum video resolution.
     */
    HD(3);

    private int code;

    VideoQuality(int code) {
      this.code = code;
    }

    public int getValue() {
      return this.code;
    }
  }

  /**
   * Definition of the call status.
   */
  public static enum MXVideoStatus {
    /**
     * The call has not started yet.
     */
    kAVVideoStatusNone(0),
    /**
     * The call is joining.
     */
    kAVVideoStatusJoining(1),
    /**
     * The call has been joined.
     */
    kAVVideoStatusJoined(2),
    /**
     * The call is leaving.
     */
    KAVVideoStatusLeaving(3),
    /**
     * The call has left.
     */
    KAVVideoStatusLeft(4);

    private int mValue;
    MXVideoStatus(int value) {
      this.mValue = value;
    }

    public int getValue() {
      return this.mValue;
    }
    /**
     * Linear search by code, not by position, so gaps and negative codes work. An unmatched value
     * falls back to kAVVideoStatusNone.
     */
    public static AVProvider.MXVideoStatus valueOf(int value) {
      AVProvider.MXVideoStatus[] statuses = values();
      int count = statuses.length;

      for(int index = 0; index < count; ++index) {
        AVProvider.MXVideoStatus status = statuses[index];
        if(status.getValue() == value) {
          return status;
        }
      }

      return kAVVideoStatusNone;
    }
  }

  /**
   * Definition of the call error code.
   */
  public static enum AVErrorCode {
    /**
     * Codes are matched by value in valueOf, so each value must stay unique or the first match in
     * declaration order wins.
     */
    INVALID_PARAM(-1),
    NO_ERROR(0),
    TIMEOUT_JOINSERVER(1),
    INVALID_STATE(2),
    INTERNAL(3),
    NETWORK_PROXY_FAILED(9),
    NETWORK_PROXY_PASSWD(13),
    ERR_MODULE_DENIED(30),
    ERR_VIDEO_NO_DEVICE(301),
    INTERNAL_SERVER(500);

    private int mValue;
    AVErrorCode(int value) {
      this.mValue = value;
    }

    public int getValue() {
      return this.mValue;
    }

    /**
     * Unknown codes map to INTERNAL, so an unrecognised native failure still reads as a failure to
     * callers that compare against it.
     */
    public static AVProvider.AVErrorCode valueOf(int value) {
      AVProvider.AVErrorCode[] codes = values();
      int count = codes.length;

      for(int index = 0; index < count; ++index) {
        AVProvider.AVErrorCode code = codes[index];
        if(code.getValue() == value) {
          return code;
        }
      }

      return INTERNAL;
    }
  }

  /**
   * Video configuration parameters.
   */
  public static class VideoConfig {
    /**
     * The server side video configuration parameters.
     */
    public TPConfig tpConfig = new TPConfig();
    /**
     * The quality of the video call.
     */
    public VideoQuality quality;
    /**
     * Is there a presenter or not in this call.
     */
    public boolean isPresenter;
    /**
     * Whether the call is a broadcast call.
     */
    public boolean isBroadcast;
  }

  private static MXAVProvider g_inst = null;

  /**
   * Create the singleton object of the video call, or get the singleton.
   * Must be called before any operations.
   *
   * @param context  The application context
   * @param sink Must implement the interface in order to get the call related callbacks.
   * @return The singleton object.
   * @throws Exception if the provider cannot be created.
   *
   */
  public static AVProvider getInstance(Context context, AVProvider.IAVProviderSink sink) throws Exception {
    // The first context and sink are kept; later calls return the existing instance and ignore the
    // arguments passed.
    if(g_inst == null) {
      g_inst = new MXAVProvider(context, sink);
    }

    return g_inst;
  }

  /**
   * Call this interface before closing the application.
   */
  public static void releaseInstance() {
    if(g_inst != null) {
      g_inst.release();
    }

    // Cleared even when release throws? No: an exception from release would skip this line and
    // leave g_inst set.
    g_inst = null;
    System.gc();
  }

  /**
   * Set the log level of the native layer.
   * The log levels available include debug({@link MXLogLevel#Info}), warning({@link MXLogLevel#Warn}),
   * error({@link MXLogLevel#Error}) and none({@link MXLogLevel#Off}), etc.
   * @param level Log level.
   */
  public abstract void setNativeLogLevel(MXLogLevel level);

  /**
   * Get the current video status.
   * @return An object of the {@link MXVideoStatus}.
   */
  public abstract MXVideoStatus getVideoStatus();

  /**
   * The application can set the callback for the server side log.
   * @param listener The log listener to handle server side logging.
   */
  public abstract void setOnServerLogListener(OnServerLogListener listener);

  /**
   * This interface sets the native side callback which is useful for debugging. If this callback is set,
   * all the native log level will be rewritten by this method.
   * The rule of the log level is that the lower level log can take all the higher level logs. For example,
   * if {@link MXLogLevel#Info} is set, all logs of this level and higher levels are put to the callback.
   * @param listener The <code>OnNativeLogListener</code> instance called back for native logging.
   */
  public abstract void setOnNativeLogListener(OnNativeLogListener listener);

  /**
   * The interface which is used to join the video call.
   * @param cfg Parameters required for joining the video call.
   * @param proxy The network proxy required for joining the video call.
   * @param callback The callback method.
   */
  public abstract void joinVideo(AVProvider.VideoConfig cfg, NetworkProxy proxy, AVProvider.ApiCallback callback);

  /**
   * This method is used to leave the video call.
   * @param callback The callback for leaving the video call.
   */
  public abstract void leaveVideo(AVProvider.ApiCallback callback);

  /**
   * The video call can be paused by{@link #stopMyVideo(com.belrazo.mxvideo.AVProvider.ApiCallback)}, and resumed by the interface.
   * @param cameraType
   * The camera type. Front or back.
   * @param callback
   * The callback for enabling the video. For details, refer to <code>ApiCallback</code>
   */
  public abstract void startMyVideo(int cameraType, AVProvider.ApiCallback callback);

  /**
   * Could call this interface to stop the video while the video call is processing.
   * To resume the video, {@link #startMyVideo(int, com.belrazo.mxvideo.AVProvider.ApiCallback)} can be called.
   * @param callback The callback for disabling the video.
   */
  public abstract void stopMyVideo(AVProvider.ApiCallback callback);

  /**
   * Set the spotlight.
   * @param userID the user ID which would be set spotlight.
   * @param callback the callback of set spotlight
   */
  public abstract void setSpotlight(String userID, AVProvider.ApiCallback callback);

  /**
   * Return whether the local video is started or not.
   * @return True if the local video is started, and vice versa.
   */
  public abstract boolean isMyVideoStarted();

  /**
   * Get current camera used for video
   * @return The camera type in use
   */
  public abstract int getCurrentCameraType();

  /**
   * Request the video of a specific user.
   * @param neoData
   * The user identifier,
   * @param mVideoResolution
   * The expected resolution.
   * @param videoPlayerContainer
   * The root view container of the generated video player
   * @param callback
   * The callback for requesting the video. For details, refer to <code>ApiCallback</code>
   */
  public abstract void requestVideo(String neoData, AVProvider.VideoQuality mVideoResolution, ViewGroup videoPlayerContainer, AVProvider.ApiCallback callback);

  /**
   * Stop requesting the video from a specific user.
   * @param neoData
   * The user identifier
   * @param videoPlayerContainer
   * The root view container of the corresponding video player
   * @param callback
   * The callback method.
   */
  public abstract void unRequestVideo(String neoData, ViewGroup videoPlayerContainer, AVProvider.ApiCallback callback);
}
