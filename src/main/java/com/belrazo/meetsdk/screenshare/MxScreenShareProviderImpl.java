/*
 * Runs one user's part in a desktop-share conference. It lets the user start a share as presenter
 * or join one as attendee, pause, resume or end it, and send annotation strokes, all through one
 * DSProvider that is created lazily and released when sharing stops. Conference settings come from
 * binder properties of the live session, and results go back through ApiCallback objects. Two
 * listeners feed state back in: live-session events from LiveSessionEvents, and status, error and
 * size notifications from the DSProvider, whose stop paths end in onStopped or handleDsError. The
 * status field gates most operations, and init should run before startScreenShare so the top
 * activity is known.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxds.MXDSConfConfig;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MxScreenShareProviderImpl implements MxComponent, MxScreenShareProvider {
    public static final boolean NEWDS_MODE = true;
    private static final String TAG = "MxScreenShareProviderImpl";
    Context context;
    /**
     * Starts as Stopped. It becomes Started after a successful start or join, or on a
     * PresenterStarted or AttendeeJoined notification. pauseShare and resumeShare move it between
     * Started/Resumed and Paused. onStopped, handleDsError and cleanup set it back to Stopped.
     * isComponentValid reads only this field.
     */
    private ScreenShareStatus screenShareStatus = ScreenShareStatus.Stopped;
    private MxBinderSdk binderSdk;

    private LiveSessionInteractor sessionInteractor;
    private ScreenShareProvider.OnScreenShareEventListener screenShareListener;
    private MxScreenShareProvider.MxOnScreenShareEventListener mxScreenShareListener;
    private MxScreenShareProvider.OnLifeCycleEventListener lifeCycleListener;
    /**
     * Created lazily by initDSProvider and set to null, together with DSProvider.releaseInstance,
     * by onStopped, handleDsError and cleanup. pauseShare and resumeShare fail with error 261
     * while it is null; the annotation, bitmap and refresh methods then do nothing.
     */
    private DSProvider dsProvider;
    private LiveSessionEvents liveSessionEvents;
    /**
     * Top activity from MxActivityMonitor, kept current by the listener registered in init;
     * startScreenShare captures the decor view of this activity's window.
     */
    private Activity activity;
    /**
     * Attendee view container; annoElement needs it to be non-null, and OnDSAttendeeSize forwards
     * page sizes to it.
     */
    private MxDSPageContainerView view;
    /**
     * Kept so that ignored views set before the DSProvider exists can be applied once a share
     * starts.
     */
    private List<String> ignoredViews;

    private IMxScreenShareAnnotator annotator = null;

    /**
     * Only stores its arguments; no listeners are registered and no activity is tracked until init
     * runs.
     */
    public MxScreenShareProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor sessionInteractor) {
        this.context = context;
        this.binderSdk = binderSdk;
        this.sessionInteractor = sessionInteractor;
    }

    @Override
    public void annoClear() {
        // Sent as an annotation command with no points, zero color and zero weight.
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_CLEAR, 0, 0, new ArrayList<>());
    }

    @Override
    public void annoElement(DSAnnotationType type, int argb, int weight, List<Point> list) {
        Log.d(TAG, "annoElement: " + type + ", argb=" + Integer.toHexString(argb) + ", weight=" + weight + ", " + list);

        // Dropped silently when no conference provider or no view container is set, so annotation
        // calls made before a share, or after it stops, have no effect.
        if (dsProvider == null || view == null) return;

        //need convert argb to abgr
        int abgr = (argb & 0xFF) << 16;
        abgr += (argb & 0xFF0000) >> 16;
        abgr += (argb & ~0xFF00FF);

        dsProvider.sendAnnotationCommand(type.getValue(), abgr, weight, list);
    }

    @Override
    public void annoEraser(Point position) {
        // Wraps the single eraser position in a one-element list so annoElement can be reused;
        // color and weight are sent as 0.
        List<Point> pointList = new ArrayList<>();
        pointList.add(position);
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_ERASER, 0, 0, pointList);
    }

    @Override
    public void annoIndicator(Point position, int color) {
        List<Point> pointList = new ArrayList<>();
        pointList.add(position);
        // The indicator color is given in ARGB and converted to ABGR inside annoElement.
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_INDICATOR, color, 0, pointList);
    }

    @Override
    public void annoRedo() {
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_REDO, 0, 0, new ArrayList<>());
    }

    @Override
    public void annoUndo() {
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_UNDO, 0, 0, new ArrayList<>());
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        postLogToServer("cleanup");
        // The status becomes Stopped first, so later callers see an invalid component; unlike
        // onStopped, no listener is notified here.
        screenShareStatus = ScreenShareStatus.Stopped;
        // Drops the LiveSessionEvents built by init, so a later init call creates and subscribes a
        // new one.
        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        if (dsProvider != null) {
            if (isComponentValid()) {
                dsProvider.stopDSConference(null);
            }
            // Clearing dsProvider before releasing the shared instance makes a later onStopped or
            // handleDsError skip its provider branch. That branch reads sessionInteractor, which
            // is set to null below.
            dsProvider = null;
            DSProvider.releaseInstance();
        }

        activity = null;
        ignoredViews = null;
        view = null;

        // After these assignments, postLogToServer falls back to the local log because the
        // interactor is gone.
        screenShareListener = null;
        mxScreenShareListener = null;
        lifeCycleListener = null;
        sessionInteractor = null;
        binderSdk = null;
    }

    @Override
    public Fragment createScreenShareFragment() {
        // Logged before the check, so the server log records the validity state even when no
        // fragment is returned.
        postLogToServer("createScreenShareFragment mComponentValid = " + isComponentValid());
        // A fragment is produced only while the status is not Stopped; otherwise the caller gets
        // null.
        if (!isComponentValid()) {
            Log.e(TAG, "Component invalid return null fragment!");
            return null;
        }

        SharingPageFragment sharingPageFragment = new SharingPageFragment();
        sharingPageFragment.setIsFileShare(false);
        // The sharing page supplies the object and page ids. If the session has no sharing page,
        // the fragment is still returned without them and the case is logged.
        EntityBase entity = sessionInteractor.getSharingPage();
        if (entity != null) {
            sharingPageFragment.setObjectId(entity.getObjectId());
            sharingPageFragment.setSharingPageId(entity.getId());
        } else {
            Log.e(TAG, "createScreenShareFragment sharing Page is null!");
            postLogToServer("createScreenShareFragment sharing Page is null!");
        }

        return sharingPageFragment;
    }

    @Override
    public ViewGroup createScreenShareView(Context context) {
        if (!isComponentValid()) {
            return null;
        }
        // Registers the new container at once, so an existing DSProvider starts rendering into it.
        ViewGroup anoView = new MxDSPageContainerView(context);
        setAttendeeViewContainer(anoView);
        return anoView;
    }

    @Override
    public void forceEndShare(final ApiCallback<Void> callback) {
        postLogToServer("forceEndShare");
        // Error 260 is reported both when the component is invalid and when the interactor has
        // been cleared.
        if (!isComponentValid()) {
            Log.w(TAG, "forceEndShare failed: invalid component!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "forceEndShare, callback=" + callback);
        if (sessionInteractor == null) {
            Log.w(TAG, "forceEndShare failed: invalid interactor!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        // Built only when the caller gives a callback. On completion it reports success and then
        // runs onStopped; on error it reports error 516.
        Interactor.Callback<Boolean> const_callback = null;
        if (callback != null) {
            const_callback = new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    callback.onCompleted(null);
                    onStopped();
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onFailed(SessionErrorImp.getError(516));
                }
            };
        }
        // A presenter ends locally: success is reported, and onStopped releases the provider
        // without stopping the conference, because onStopped stops the conference only for
        // attendees. Otherwise the interactor gets setPresenterToSelf(false, ...) together with
        // the wrapped callback.
        if (sessionInteractor.isPresenter()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            onStopped();
        } else {
            sessionInteractor.setPresenterToSelf(false, const_callback);
        }
    }

    @Override
    public void forceEndShareByHost(final ApiCallback<Void> callback) {
        postLogToServer("forceEndShareByHost");
        if (!isComponentValid()) {
            Log.i(TAG, "forceEndShareByHost failed: invalid component!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "forceEndShareByHost, callback=" + callback);

        // On success the local state is stopped before the caller is told. On failure the DS error
        // is mapped through SessionErrorImp.fromDSErrorCode and the local state is left unchanged.
        DSProvider.ApiCallback stopCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(TAG, "forceEndShareByHost, requestStopPresenter failed, errorCode={}", errorCode);
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "forceEndShareByHost, requestStopPresenter successfully");
                onStopped();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        };
        dsProvider.requestStopPresenter(stopCallback);
    }

    @Override
    public IMxScreenShareAnnotator getAnnotator() {
        return annotator;
    }

    @Override
    public Bitmap getMonitorBitmap() {
        // Null when no conference provider exists.
        if (dsProvider != null) return dsProvider.getAttendeeBitmap();
        else return null;

    }

    /**
     * Gets the screen share state
     *
     * @return share state
     */
    public ScreenShareStatus getScreenShareStatus() {
        return screenShareStatus;
    }

    @Override
    public void init() {
        // When the monitor is absent, no activity listener is registered and the activity field
        // keeps its current value.
        if (MxActivityMonitor.getInstance() != null) {
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onActivityChanged(boolean isBackground, Activity activity) {
                    Log.w(TAG, "onActivityChanged isAppBackground=" + isBackground + " topActivity=" + activity);
                    postLogToServer("onActivityChanged isAppBackground=" + isBackground + " topActivity=" + activity);
                    // Keeps the capture target in step with the activity the monitor reports each
                    // time it changes.
                    MxScreenShareProviderImpl.this.activity = activity;
                }

                @Override
                public void onAppStateChanged(boolean isBackground, Activity activity) {

                }
            });
            // Seeds the field right away instead of waiting for the first change callback.
            activity = MxActivityMonitor.getInstance().getTopActivity();
        }
        // The null guard keeps repeated init calls to a single subscription. Events are bound to
        // this session's binder id and delivered to screenShareEventListener.
        if (liveSessionEvents == null) {
            liveSessionEvents = new LiveSessionEvents(this.binderSdk, sessionInteractor.getBinderId());
            liveSessionEvents.setOnScreenShareEventCallback(screenShareEventListener);
            liveSessionEvents.subscribeEvents();
        }
    }

    @Override
    public boolean isComponentValid() {
        // Any status other than Stopped counts as valid, so a paused share still accepts calls.
        return screenShareStatus != ScreenShareStatus.Stopped;
    }

    /**
     * Returns false when the interactor was cleared or the session has no sharing page; otherwise
     * the page itself reports whether it is a screen share.
     */
    public boolean isScreenSharePageCreated() {
        if (sessionInteractor == null) {
            return false;
        }
        if (sessionInteractor.getSharingPage() == null) {
            return false;
        }
        return sessionInteractor.getSharingPage().isScreenShare();
    }

    /**
     * Join an existing shared screen
     *
     * @param listener event callback
     * @param callback not NULL to monitor the state of join process
     */
    public void joinScreenShare(final ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<Void> callback) {
        postLogToServer("joinScreenShare listener=" + listener);
        // The listener is stored before any check, so it stays set even when the join then fails.
        screenShareListener = listener;
        // The share must already be running according to the binder's desktop_share_is_in_progress
        // property; otherwise the call fails with error 515.
        if (!isSharingInProgress()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(515));
            }
            Log.e(TAG, "Join screen share failed because of no screen share in progress!");
            postLogToServer("Join screen share failed because of no screen share in progress!");
            return;
        }
        // Error 261 here means the DSProvider could not be obtained.
        if (!initDSProvider()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
            return;
        }
        joinShare(callback);
    }

    @Override
    public void onSessionReconnected() {
        // The reconnect hooks below only write to the server log and do not change the share
        // state.
        postLogToServer("onSessionReconnected");
    }

    @Override
    public void onSessionReconnecting() {
        postLogToServer("onSessionReconnecting");
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout");
    }

    /**
     * Pauses the screen share
     *
     * @param updateState {@code true} to change the screen share state;
     *                    {@code false} to keep state unchanged
     * @param callback    not NULL to monitor the state of share operation
     */
    @Override
    public void pauseShare(boolean updateState, final ApiCallback<Void> callback) {
        Log.w(TAG, "pauseShare callback=" + callback);
        // Requires a valid component (error 260 otherwise) and the presenter role (error 516
        // otherwise), so attendees cannot pause capture.
        postLogToServer("pauseShare mComponentValid=" + isComponentValid());
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        if (!sessionInteractor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
            return;
        }
        if (dsProvider != null) {
            // Capture is paused and success reported before the state changes. The status moves to
            // Paused only from Started or Resumed, and only when updateState is true; with false,
            // capture pauses while the reported status stays as it was.
            dsProvider.pauseCapture(true);
            if (callback != null) {
                callback.onCompleted(null);
            }
            if (updateState &&
                    (ScreenShareStatus.Started == screenShareStatus ||
                            ScreenShareStatus.Resumed == screenShareStatus)) {
                screenShareStatus = ScreenShareStatus.Paused;
            }
        } else {
            // Without a provider the error is written to the server log and returned as error 261.
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }

        }
    }

    @Override
    public void postLogToServer(String log) {
        // Goes to the session's server log while an interactor exists. After cleanup it falls back
        // to the local log under the same tag.
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("ScreenShareProviderImpl", log);
        } else {
            Log.w("ScreenShareProviderImpl", log);
        }
    }

    @Override
    public void quitShare(final ApiCallback<Void> callback) {
        postLogToServer("quitShare");
        if (!isComponentValid()) {
            Log.i(TAG, "quitShare failed: invalid component!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "quitShare, callback=" + callback);
        // Both outcomes run onStopped, so the local state ends Stopped even when the DS conference
        // fails to stop; only the callback result differs.
        DSProvider.ApiCallback stopCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(TAG, "quitShare, StopDSConference failed, errorCode={}", errorCode);
                onStopped();
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "quitShare, StopDSConference successfully");
                onStopped();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        };
        dsProvider.stopDSConference(stopCallback);
    }

    @Override
    public void refreshSharingInfo() {
        postLogToServer("refreshSharingInfo mDSModel= " + dsProvider);
        if (dsProvider != null) {
            dsProvider.refreshSharing();
        }
    }

    /**
     * Resumes a paused screen share
     *
     * @param updateState {@code true} to change the screen share state;
     *                    {@code false} to keep state unchanged
     * @param callback    not NULL to monitor the state of share operation
     */
    @Override
    public void resumeShare(boolean updateState, final ApiCallback<Void> callback) {
        Log.w(TAG, "resumeShare callback=" + callback);
        postLogToServer("resumeShare mComponentValid=" + isComponentValid());
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        if (!sessionInteractor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
            return;
        }
        if (dsProvider != null) {
            // Capture restarts before the callback runs. The status moves only from Paused to
            // Resumed, so Started stays Started when no pause was recorded.
            dsProvider.pauseCapture(false);
            if (callback != null) {
                callback.onCompleted(null);
            }
            if (updateState && ScreenShareStatus.Paused == screenShareStatus) {
                screenShareStatus = ScreenShareStatus.Resumed;
            }
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
        }
    }

    @Override
    public void setAnnotator(IMxScreenShareAnnotator annotator) {
        this.annotator = annotator;
    }

    @Override
    public void setAttendeeViewContainer(ViewGroup view) {
        // The cast throws ClassCastException for any other ViewGroup type. When a provider already
        // exists, it is pointed at this container and refreshed so the current share renders
        // there.
        this.view = (MxDSPageContainerView) view;
        if (dsProvider != null && this.view != null) {
            dsProvider.setViewContainer((MxDSPageContainerView) view);
            dsProvider.refreshSharing();
        }
    }

    /**
     * Set not-share views
     *
     * @param viewIds views id
     */
    @Override
    public void setIgnoreViews(List<String> viewIds) {
        postLogToServer("setIgnoreViews views = " + viewIds);
        // Stored even without a provider, so that startScreenShare can apply the list once the
        // conference starts; applied at once when a provider exists.
        ignoredViews = viewIds;

        if (dsProvider != null) {
            dsProvider.setIgnoredViews(viewIds);
        }
    }

    @Override
    public void setOnLifeCycleEventListener(final OnLifeCycleEventListener listener) {
        lifeCycleListener = listener;
    }

    /**
     * Sets the screen share event callback
     *
     * @param listener event callback
     */
    @Override
    public void setScreenShareEventListener(final MxOnScreenShareEventListener listener) {
        mxScreenShareListener = listener;
    }

    /**
     * Starts a new screen share
     *
     * @param listener event callback
     * @param callback not NULL to monitor the state of start process
     */
    public void startScreenShare(final ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<Void> callback) {
        postLogToServer("startScreenShare listener=" + listener);
        // The listener is stored before the provider is set up, so it stays set even if startup
        // fails.
        screenShareListener = listener;
        if (!initDSProvider()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
            return;
        }
        DSProvider.ApiCallback startCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode dsErrorCode) {
                Log.d(TAG, "startScreenShare, StartDSConference failed, code={}", dsErrorCode);
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(dsErrorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "startScreenShare, StartDSConference successfully.");
                // Capture targets the decor view of the current top activity, which init must have
                // set. The stored ignored views are applied after capture begins, and the status
                // becomes Started before the caller is told.
                dsProvider.startCaptureView(activity.getWindow().getDecorView());
                dsProvider.setIgnoredViews(ignoredViews);
                screenShareStatus = ScreenShareStatus.Started;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        };
        // The conference config and the optional proxy are built fresh for each start.
        dsProvider.startDSConference(buildConfConfig(), getProxy(), startCallback);
    }

    private boolean isSharingInProgress() {
        if (binderSdk != null && sessionInteractor != null) {
            // Reads a boolean binder property keyed by the session's binder id; returns false once
            // the SDK or the interactor has been cleared.
            return binderSdk.getPropertyBoolValue(sessionInteractor.getBinderId(), "",
                    "desktop_share_is_in_progress");
        } else {
            return false;
        }
    }

    private boolean hasSharingPage() {
        // Only checks that the interactor is still set.
        return sessionInteractor != null;
    }

    private boolean initDSProvider() {
        // Reuses an existing provider, so repeated starts or joins share one instance until
        // onStopped, handleDsError or cleanup releases it.
        if (dsProvider != null) {
            return true;
        }
        try {
            // dsEventListener is a field initializer, so it is already set whenever a public
            // method reaches this point. Any exception from getInstance is printed and becomes a
            // false result, which callers report as error 261.
            dsProvider = DSProvider.getInstance(context, dsEventListener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Forwards provider log lines to the session's server log.
        dsProvider.setOnServerLogListener(new OnServerLogListener() {
            @Override
            public void onOutputServerLog(int level, String log) {
                postLogToServer(log);
            }
        });
        return true;
    }

    private MXDSConfConfig buildConfConfig() {

        // Every conference setting comes from the session binder's desktop_share_* properties; the
        // port is read as a long and narrowed to int.
        String host = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                "desktop_share_conf_address");
        String url = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                "desktop_share_conf_url");
        int port = (int) binderSdk.getPropertyLongValue(sessionInteractor.getBinderId(), "",
                "desktop_share_conf_port");
        String token = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                "desktop_share_conf_token");


        MXDSConfConfig config = new MXDSConfConfig();
        config.dsId = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                "desktop_share_id");
        config.tpConfig.meetId = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                "desktop_share_conf_id");
        // rosterId is this participant's id from the session roster.
        config.tpConfig.rosterId = sessionInteractor.getMyRoster().getParticipantId();
        // The configured host is placed into a secure WebSocket address with the path /ds. The
        // token is the prefix MDS, a space, the meet id, a colon and the conference token, so meet
        // id m1 and token t1 give MDS m1:t1.
        config.tpConfig.serverAddr = String.format("wss://%s/ds", host);
        config.tpConfig.serverUrl = url;
        config.tpConfig.token = "MDS " + config.tpConfig.meetId + ":" + token;
        config.tpConfig.tcpPort = port;

        return config;
    }

    private static NetworkProxy getProxy() {
        // A field-by-field copy is returned only when a proxy host is set. An absent proxy or an
        // empty host yields null, which start and join pass to the DSProvider unchanged.
        NetworkProxy networkProxy = MXProxyInfoUtil.getInstance().getProxy();
        NetworkProxy proxy = null;
        if (networkProxy != null && !TextUtils.isEmpty(networkProxy.proxy)) {
            proxy = new NetworkProxy();
            proxy.proxy = networkProxy.proxy;
            proxy.port = networkProxy.port;
            proxy.authorization = networkProxy.authorization;
            proxy.name = networkProxy.name;
            proxy.pass = networkProxy.pass;
            proxy.httpEnabled = networkProxy.httpEnabled;
            proxy.httpsEnabled = networkProxy.httpsEnabled;
            proxy.socket5Enabled = networkProxy.socket5Enabled;
        }
        return proxy;
    }

    /**
     * Listeners hear about the stop only when the status leaves a non-Stopped value. Stop signals
     * from session events, DS notifications and the caller's own stop therefore produce a single
     * notification.
     */
    private void onStopped() {
        if (screenShareStatus != ScreenShareStatus.Stopped) {
            screenShareStatus = ScreenShareStatus.Stopped;
            if (screenShareListener != null){
                screenShareListener.onScreenShareStopped(this);
            }
            if (lifeCycleListener != null){
                lifeCycleListener.onScreenShareStopped();
            }
        }

        // Runs even when the status was already Stopped. An attendee leaves the conference and a
        // presenter does not; either way the shared instance is released, so the next start or
        // join creates a new one.
        if (dsProvider != null) {
            // only an attendee leaves the conference here
            if (!sessionInteractor.isPresenter()) {
                dsProvider.stopDSConference(new DSProvider.ApiCallback() {
                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(TAG, "onStopped, stopDSConference fail, errorCode={}", errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onStopped, stopDSConference successfully.");
                    }
                });
            }
            dsProvider = null;
            DSProvider.releaseInstance();
        }
    }

    private void joinShare(final ApiCallback<Void> callback) {
        Log.w(TAG, "joinShare");
        // Fails with error 513 when the interactor has been cleared.
        if (!hasSharingPage()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(513, "There isn't sharing page!"));
            }
            Log.e(TAG, "joinShare fail to init attendee View");
            return;
        }
        DSProvider.ApiCallback joinCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.d(TAG, "joinShare, JoinDSConference failed, errorCode={}", errorCode);
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "joinShare, JoinDSConference successfully!");
                // A successful join marks the share Started; unlike a start, it begins no capture.
                screenShareStatus = ScreenShareStatus.Started;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        };
        dsProvider.joinDSConference(buildConfConfig(), getProxy(), joinCallback);
    }

    private void handleDsError(DSProvider.DSErrorCode errorCode) {
        // Unlike onStopped, listeners are told every time, even when the status was already
        // Stopped. The screen-share listener gets onScreenShareDisconnected with the mapped error
        // instead of a stopped event.
        if (screenShareStatus != ScreenShareStatus.Stopped) {
            screenShareStatus = ScreenShareStatus.Stopped;
        }

        if (screenShareListener != null) {
            screenShareListener.onScreenShareDisconnected(this, SessionErrorImp.fromDSErrorCode(errorCode));
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onScreenShareStopped();
        }

        // Same teardown as onStopped: an attendee leaves the conference, and the provider is
        // released.
        if (dsProvider != null) {
            // only an attendee leaves the conference here
            if (!sessionInteractor.isPresenter()) {
                dsProvider.stopDSConference(new DSProvider.ApiCallback() {
                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(TAG, "onError, stopDSConference fail, errorCode={}", errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onError, stopDSConference successfully.");
                    }
                });
            }
            dsProvider = null;
            DSProvider.releaseInstance();
        }
    }

    /**
     * Handles live-session events subscribed in init. A conference end stops the share locally,
     * pause and resume go to the Mx listener, and the start and update events are only logged or
     * ignored.
     */
    private final LiveSessionEvents.OnScreenShareEventListener screenShareEventListener =
            new LiveSessionEvents.OnScreenShareEventListener() {

                @Override
                public void onScreenShareConfEnded() {
                    postLogToServer("onScreenShareConfEnded");
                    onStopped();
                }

                @Override
                public void onScreenShareConfStarted() {
                    postLogToServer("ScreenShareProvider");
                }

                @Override
                public void onScreenShareConfUpdated() {
                    postLogToServer("onScreenShareConfUpdated");
                }

                @Override
                public void onScreenSharePaused() {
                    postLogToServer("onScreenSharePaused");
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenSharePaused(MxScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onScreenShareResumed() {
                    postLogToServer("onScreenShareResumed");
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenShareResumed(MxScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onScreenShareStarted(String roster_id) {
                }

                @Override
                public void onScreenShareStopped(String reason) {
                    // An attendee stops at once. A presenter, or a cleared interactor, waits for
                    // the DS PresenterOrAttendeeStopped status, which also ends in onStopped.
                    if (sessionInteractor != null && !sessionInteractor.isPresenter()) {
                        Log.d(TAG, "onScreenShareStopped");
                        onStopped();
                    } else {
                        Log.d(TAG, "onScreenShareStopped, ignore and wait DS notification");
                    }

                    postLogToServer("onScreenShareStopped pageItemId=" + reason);
                }

            };

    /**
     * DS status drives local state: a stop status runs onStopped, a presenter start or attendee
     * join marks Started, network states go to the Mx listener, and other statuses are ignored.
     */
    private final DSProvider.OnDSEventListener dsEventListener = new DSProvider.OnDSEventListener() {

        @Override
        public void onDSStatusNotification(DSProvider model, DSProvider.DSStatus status) {
            Log.d(TAG, "onDSStatusNotification, state={}", status);
            switch (status) {
                case PresenterOrAttendeeStopped:
                    onStopped();
                    break;

                case PresenterStarted:
                case AttendeeJoined:
                    screenShareStatus = ScreenShareStatus.Started;
                    break;

                case NetworkConnecting:
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenShareConnecting(MxScreenShareProviderImpl.this);
                    }
                    break;

                case NetworkConnected:
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenShareConnected(MxScreenShareProviderImpl.this);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onDSErrorNotification(DSProvider model, DSProvider.DSErrorCode errorCode) {
            Log.i(TAG, "onDSErrorNotification, errorCode={}", errorCode);
            // Every DS error ends the share locally through handleDsError.
            handleDsError(errorCode);
        }

        @Override
        public void OnDSAttendeeSize(DSProvider ds, int width, int height) {
            // Forwards the shared page size to the attendee container when one is set; a size that
            // arrives before setAttendeeViewContainer is not kept for later.
            Log.e(TAG, "OnDSAttendeeSize: width:" + width + " height:" + height);
            if (view != null) {
                view.OnPageSize(new Size(width, height));
            }
        }


    };
}
