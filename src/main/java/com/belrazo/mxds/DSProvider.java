package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import java.util.List;

/**
 * Base for the desktop-sharing provider. Only one instance is shared across the process, created
 * and released through the static methods below.
 */
public abstract class DSProvider {

    /**
     * The enum for the DS Status.
     */
    public enum DSStatus {
        None(0), /**< None*/
        NetworkConnecting(1), /**< Network connecting*/
        NetworkConnected(2), /**< Network is connected*/
        PresenterStarted(3), /**< Presenter is started*/
        AttendeeJoined(4), /**< Attendee joined*/
        PresenterOrAttendeeStopped(5) /**< Presenter or attendee stopped*/;

        private int mValue;

        DSStatus(int mValue) {
            this.mValue = mValue;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Looks up a status by its numeric value. Any value not in the enum maps to None instead
         * of throwing, unlike Enum.valueOf(String).
         */
        public static DSStatus valueOf(int value) {
            DSStatus[] values = DSStatus.values();
            for (DSStatus dsStatus : values) {
                if (dsStatus.getValue() == value) {
                    return dsStatus;
                }
            }
            return None;
        }
    }

    /**
     * The enum for the DS error code.
     */
    public enum DSErrorCode {
        /**
         * Negative values are local outcomes: -2 for a call still pending and -1 for a bad
         * argument. 0 means success, and positive values are session or server failures.
         */
        PENDING_CALL(-2),
        INVALID_PARAM(-1),
        NO_ERROR(0),
        TIMEOUT_JOINSERVER(1), /**< Join server timeout*/
        INVALID_STATE(2),      /**< State error*/
        NETWORK_PROXY_FAILED(9), /**< Proxy error*/
        NETWORK_PROXY_PASSWD(13), /**< Proxy password error*/
        START_DS_DENIED(206), /**< Start DS forbidden*/
        STOP_DS_DENIED(207), /**< Stop DS forbidden*/
        INVALID_DSID(208),  /**< Invalid DSID*/
        INTERNAL_SERVER(500), /**< Internal server error*/
        UNKOWN_ERROR(1000);   /**< Unknown error*/

        private int mValue;

        DSErrorCode(int mValue) {
            this.mValue = mValue;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Looks up an error by its numeric value. Values not in the enum map to UNKOWN_ERROR
         * (1000), so a new server code still gives a usable error.
         */
        public static DSErrorCode valueOf(int value) {
            DSErrorCode[] values = DSErrorCode.values();
            for (DSErrorCode dsErrorStatus : values) {
                if (dsErrorStatus.getValue() == value) {
                    return dsErrorStatus;
                }
            }
            return UNKOWN_ERROR;
        }
    }

    /**
     * The interface is the callback interface for onDSxxxx event.
     */
    public interface OnDSEventListener {
        /**
         * This method is the callback method, which tells the client the DS status within DS Process.
         * It has 2 meanings:
         * 1) the status changes around the DS Process
         * 2) the status changes while DS works. i.e PresenterJoined, AttendeeJoined...
         * The DS client should show the status on the user interface.
         *
         * @param mMXDSProvider The MXDSProvider.
         * @param status The DS status.
         */
        public void onDSStatusNotification(DSProvider mMXDSProvider, DSStatus status);

        /**
         * This method tells the DS client the error an alert status.
         * The DS client should show the error on the user interface.
         *
         * @param mMXDSProvider The MXDSProvider.
         * @param status The DS error code.
         */
        public void onDSErrorNotification(DSProvider mMXDSProvider, DSErrorCode status);

        /**
         * This method is the callback method, and the DS client gets an event that the
         * count of attendees within DS Process gets changed.
         *
         * @param mMXDSProvider The MXDSProvider.
         * @param joinCount The join DS attendee count.
         * @param removeCount The quit by error attendee count.
         */
        public void OnDSAttendeeSize(DSProvider mMXDSProvider, int joinCount, int removeCount);
    }

    /**
     * Result callback for asynchronous conference calls. On failure it carries the error code.
     */
    public interface ApiCallback {
        void onSuccess();

        void onFailed(DSErrorCode errorCode);
    }

    private static DSProvider smDSProvider;

    /**
     * Get DS instance.
     */
    public static DSProvider getInstance(Context context, OnDSEventListener listener) throws Exception {
        // The instance is created lazily on the first call. Later calls return the same instance
        // and ignore their context and listener arguments.
        if (smDSProvider == null) {
            smDSProvider = new MXDSProvider(context, listener);
        }
        return smDSProvider;
    }

    /**
     * Release DS instance.
     */
    public static void releaseInstance() {
        if (smDSProvider != null) {
            // The static field is cleared before cleanup() runs, so a getInstance call made during
            // cleanup builds a fresh provider rather than returning the one being torn down.
            DSProvider tempProvider = smDSProvider;
            smDSProvider = null;
            tempProvider.cleanup();
        }
    }

    abstract public void joinDSConference(MXDSConfConfig dsConfConfig, NetworkProxy networkProxy, ApiCallback callback);

    abstract public void startDSConference(MXDSConfConfig dsConfConfig, NetworkProxy networkProxy, ApiCallback callback);

    abstract public void stopDSConference(ApiCallback callback);

    abstract public String getDsId();

    /**
     * Get attendee bitmap.
     */
    abstract public Bitmap getAttendeeBitmap();

    abstract public void setViewContainer(ViewGroup container);

    abstract public boolean startCaptureView(View captureView);

    abstract public void pauseCapture(boolean pauseCapture);

    abstract public void refreshSharing();

    abstract public void sendAnnotationCommand(int nType, int nVal1, int nVal2, List<Point> list);

    abstract public void setIgnoredViews(List<String> viewNames);

    abstract public void cleanup();

    abstract public void setOnNativeLogListener(OnNativeLogListener listener);

    abstract public void setOnServerLogListener(OnServerLogListener listener);

    abstract public void requestStopPresenter(ApiCallback callback);
}
