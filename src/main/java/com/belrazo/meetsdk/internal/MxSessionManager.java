/*
 * Keeps one process-wide manager that joins a single meeting session over a binder SDK connection
 * and forwards that session's events to the caller's listener. The standalone join methods build
 * their own SDK with initBinderSdk and a login module, then store the caller's callback in
 * joinCallback. They arm a 30-second timeout on the handler and park a PendingJoinTask, which a
 * connection-state listener runs on the first CONNECTED event. The app join methods reuse an SDK
 * the app supplies and end through cleanupForApp, while the standalone paths end through
 * cleanupSession, which also releases the SDK and login module. The fields sessionCore,
 * joinCallback and pendingJoin are shared by every path and keep a second join from starting while
 * one is in progress. Sessions whose end fails are queued as ghost sessions, and checkGhostMeets
 * later leaves or ends them one at a time with direct server requests.
 */
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.MxBinderSdk.ConnectionErrorReason;
import com.belrazo.isdk.MxBinderSdk.ConnectionErrorType;
import com.belrazo.isdk.MxBinderSdk.ConnectionState;
import com.belrazo.isdk.MxBinderSdk.OnResponseListener;
import com.belrazo.isdk.MxBinderSdk.UserState;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.MxSession.GhostSession;
import com.belrazo.meetsdk.MxSession.OnSessionEventListener;
import com.belrazo.meetsdk.MxSession.RecordingStatus;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig;
import com.belrazo.meetsdk.internal.MxSessionProvider.OnLifeCycleEventListener;
import com.belrazo.meetsdk.internal.MxSessionProvider.SessionConfig;
import com.belrazo.meetsdk.util.PreferenceSetting;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.StringUtils;

public class MxSessionManager implements MxSession.OnSessionEventListener {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach the manager.
     */
    private static MxSessionManager instance = new MxSessionManager();

    static final String tag = MxSessionManager.class.getSimpleName();
    MxLoginImpl loginModule;
    /**
     * A no-argument Handler binds to the looper of the thread that builds it, which here is the
     * thread that first loads this class, so the 30-second join timeouts run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Non-null while a join is waiting for CONNECTED or for its result. Each path clears it after
     * delivering exactly one outcome, and a timeout that finds it already null does nothing.
     */
    ApiCallback<MxSession> joinCallback = null;
    private String domainUrl;
    private MxBinderSdk binderSdk;
    private Application appContext;
    private MxSessionCoreImpl sessionCore;
    private OnSessionEventListener sessionListener;
    /**
     * Set before the connection listener is registered. The listener runs it on the first
     * CONNECTED event and nulls it, so later CONNECTED events do not repeat the join.
     */
    private PendingJoinTask pendingJoin = null;
    /**
     * Both connection and user state are written only by the listeners that
     * joinSessionWithAccountForApp registers. Until those listeners fire, isOnline stays false.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private UserState userState = UserState.NONE;
    /**
     * Holds at most 5 ghost sessions. ArrayBlockingQueue.offer returns false on a full queue, so a
     * sixth failed end is not kept.
     */
    private BlockingQueue<GhostSession> ghostSessionQueue = new ArrayBlockingQueue<>(5);

    private MxSessionManager() {
        Log.w(tag, "MxSessionManager");
    }

    /**
     * Throws when the caller is not on the main thread.
     */
    public static void assertMainThread() throws Exception {
        // Compares loopers. A thread without a looper has a null myLooper, so it fails this check
        // as well.
        if (!isInMainThread()) {
            throw new Exception(
                    "The API must be called in Main Thread!");
        }
    }

    public static MxSessionManager getInstance() {
        return instance;
    }

    public static boolean isInMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Check ongoing ghost meets. When connected, the oldest queued ghost session is left or
     * ended on the server.
     */
    public void checkGhostMeets() {
        Log.d(tag, "checkGhostMeets");
        // Handles one ghost per call. poll removes the head before the server answers, so a
        // session whose leave fails is not queued again, and poll on an empty queue yields null,
        // which leaveGhostSession ignores.
        if (binderSdk != null && binderSdk.getConnectionState() == ConnectionState.CONNECTED) {
            GhostSession session = ghostSessionQueue.poll();
            leaveGhostSession(session, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(tag, "leaveOrEndGhostSession: completed");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(tag, "leaveOrEndGhostSession: errorCode={}, message={}", errorCode,
                            errorMessage);
                }
            });
        }
    }

    /**
     * Clear ongoing ghost session queue.
     */
    public void clearGhostMeets() {
        ghostSessionQueue.clear();
    }

    public MxSessionCoreImpl getSessionProvider() {
        return sessionCore;
    }

    /**
     * Must run before the standalone join methods, because they read appContext in getCachePath,
     * findNativeLibrary and initBinderSdk but never set it themselves.
     */
    public void initialize(Application appContext) throws Exception {
        Log.d(MxSessionManager.tag, "initialize appContext=" + appContext);
        this.appContext = appContext;
        MxActivityMonitor.getInstance().initialize(appContext);
        PreferenceSetting.getInstance().initWithContext(appContext);
    }

    public boolean isOnline() {
        // Only the user-state listener registered in joinSessionWithAccountForApp moves userState
        // to ONLINE.
        return userState == UserState.ONLINE;
    }

    /**
     * Join session as anonymous for app
     *
     * @param appContext        the application context
     * @param domain            the domain URL
     * @param sdk               the user level MxBinderSdk object
     * @param config            the session configure
     * @param listener          the session callback listener after session joined
     * @param resultCallback    the join session callback listener
     */
    public void joinSessionAsAnonymousForApp(Application appContext, String domain, MxBinderSdk sdk,
            MxSessionConfig config, OnSessionEventListener listener,
            ApiCallback<MxSession> resultCallback) {

        Log.d(MxSessionManager.tag, "joinSession config=" + config);

        // An existing session core is rejected here, and so is a join that is still waiting for
        // CONNECTED or for its result.
        if (sessionCore != null || joinCallback != null) {
            resultCallback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        this.domainUrl = domain;
        this.binderSdk = sdk;
        this.appContext = appContext;

        this.sessionListener = listener;
        this.joinCallback = resultCallback;

        // Fires after 30000 ms if neither success nor failure has cleared joinCallback. It calls
        // cleanupForApp, which leaves the app's SDK running, and reports error 4.
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    cleanupForApp();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };
        // Runs once the SDK reports CONNECTED
        pendingJoin = new PendingJoinTask() {
            @Override
            public void runPendingJoin() {
                // Passes the manager itself as the session listener, so session events arrive at
                // the onX methods below and are relayed to sessionListener.
                joinSessionForApp(config, MxSessionManager.this, new ApiCallback() {
                    @Override
                    public void onCompleted(Object object) {
                        onAnonymousJoined((MxSessionCoreImpl)object);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(tag, "Join session as anonymous user failed and error code is "
                                + error.getErrorCode() + ", error message is "
                                + error.getErrorMessage());
                        // Cancels the timeout before clearing joinCallback. Otherwise a newer join
                        // that set joinCallback again could be torn down when this stale timeout
                        // fires.
                        handler.removeCallbacks(timeoutTask);
                        cleanupForApp();

                        if (joinCallback != null) {
                            joinCallback.onFailed(error);
                            joinCallback = null;
                        }

                    }

                    public void onAnonymousJoined(MxSessionCoreImpl sessionCore) {

                        handler.removeCallbacks(timeoutTask);
                        // The core is marked valid before the caller receives it, so the caller
                        // never sees an unvalidated session.
                        sessionCore.setSessionValid(true);
                        Log.i(MxSessionManager.tag, "Join session as anonymous user successfully");
                        if (joinCallback != null) {
                            joinCallback.onCompleted(sessionCore);
                            joinCallback = null;
                        }
                    }
                });
            }
        };

        handler.postDelayed(timeoutTask, 30000);

        // Each call registers a new listener and never removes it. The null check on pendingJoin
        // keeps older listeners from running a join a second time.
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState state, ConnectionErrorReason reason,
                                                 ConnectionErrorType type) {
                Log.i(MxSessionManager.tag, "connectionState is " + state);
                if ((state == ConnectionState.CONNECTED) && pendingJoin != null) {
                    pendingJoin.runPendingJoin();
                    pendingJoin = null;
                }
            }
        });
    }

    /**
     * Join session as anonymous
     *
     * @param sessionId      the session unique identifier
     * @param domain         the domain URL
     * @param sessionListener the session callback listener after session joined
     * @param listener the join session callback listener
     */
    public void joinSessionAsAnonymousUser(String sessionId, String domain,
            OnSessionEventListener sessionListener, ApiCallback<MxSession> listener) {

        Log.d(MxSessionManager.tag,
                "joinSessionAsAnonymousUser domainUrl=" + domain + " sessionId=" + sessionId);

        // The busy check comes before argument validation, so a call with an empty sessionId while
        // a session exists gets 258 rather than 2.
        if (sessionCore != null) {
            listener.onFailed(SessionErrorImp.getError(258));
            return;
        }

        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(domain)) {
            listener.onFailed(SessionErrorImp.getError(2));
            return;
        }

        if (joinCallback != null) {
            listener.onFailed(SessionErrorImp.getError(258));
            return;
        }
        domainUrl = domain;
        // Replaces binderSdk with a fresh SDK for this domain. initLoginModule then wraps that SDK
        // only when no login module is left over, and cleanupSession nulls the module, so a module
        // left from an earlier join is reused only when cleanupSession did not run in between.
        initBinderSdk(domain);
        initLoginModule();

        this.sessionListener = sessionListener;
        this.joinCallback = listener;

        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    // The standalone timeout uses cleanupSession, which disconnects and releases
                    // the SDK and login module that this join created.
                    cleanupSession();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };
        // Runs once the SDK reports CONNECTED
        pendingJoin = new AnonymousJoinTask(this, sessionId, timeoutTask);

        handler.postDelayed(timeoutTask, 30000);
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState connectionState,
                    ConnectionErrorReason connectionErrorReason,
                    ConnectionErrorType connectionErrorType) {

                Log.i(tag, "connectionState is " + connectionState);
                if ((connectionState == ConnectionState.CONNECTED) && pendingJoin
                        != null) {
                    pendingJoin.runPendingJoin();
                    pendingJoin = null;
                }
            }
        });
    }

    /**
     * Join a session with access Token
     *
     * @param sessionId      the session unique identifier
     * @param accessToken    the access token which is used to join session
     * @param domain         the domain URL
     * @param sessionListener the session callback listener after session joined
     * @param listener the join session callback listener
     */
    public void joinSessionWithAccessToken(String sessionId, String accessToken, String domain,
            OnSessionEventListener sessionListener, ApiCallback<MxSession> listener) {

        Log.d(tag, "joinSessionWithAccessToken sessionId=" + sessionId + " domainUrl=" + domain);

        if (sessionCore != null) {
            if (listener != null) {
                listener.onFailed(SessionErrorImp.getError(258));
            }
            return;
        }

        // Only the access token and the domain are required; an empty sessionId is passed through
        // to AccessTokenJoinTask unchecked.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(domain)) {
            listener.onFailed(SessionErrorImp.getError(2));
            return;
        }

        if (joinCallback != null) {
            listener.onFailed(SessionErrorImp.getError(258));
            return;
        }
        domainUrl = domain;
        initBinderSdk(domain);
        initLoginModule();

        this.sessionListener = sessionListener;
        this.joinCallback = listener;

        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    cleanupSession();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };
        // Runs once the SDK reports CONNECTED
        pendingJoin = new AccessTokenJoinTask(this, accessToken, sessionId, timeoutTask);

        handler.postDelayed(timeoutTask, 30000);
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {

            @Override
            public void onConnectionStateChanged(ConnectionState connectionState,
                    ConnectionErrorReason connectionErrorReason,
                    ConnectionErrorType connectionErrorType) {
                Log.i(tag, "connectionState is " + connectionState);
                if ((connectionState == ConnectionState.CONNECTED) && pendingJoin
                        != null) {
                    pendingJoin.runPendingJoin();
                    pendingJoin = null;
                }

            }
        });
    }

    /**
     * Join a session with account based for app
     *
     * @param appContext the application context
     * @param domain the domain URL
     * @param sdk the user level MxBinderSdk object
     * @param config the session configure
     * @param listener the session callback listener after session joined
     * @param resultCallback the join session callback listener
     */
    public void joinSessionWithAccountForApp(Application appContext, String domain, MxBinderSdk sdk,
            MxSessionConfig config, OnSessionEventListener listener, ApiCallback<MxSessionCoreImpl> resultCallback) {

        Log.d(MxSessionManager.tag, "joinSession config=" + config);

        // Unlike the anonymous app path, this path has no joinCallback guard and no timeout; the
        // outcome comes straight from joinSessionForApp.
        if (sessionCore != null) {
            resultCallback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        this.domainUrl = domain;
        this.binderSdk = sdk;
        this.appContext = appContext;

        // Stores each reported state in the field that isOnline and the check below read.
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState state,
                                                 ConnectionErrorReason errorReason,
                                                 ConnectionErrorType errorType) {
                MxSessionManager.this.connectionState = state;
                Log.w(MxSessionManager.tag, "onConnectionStateChanged state=" + state);
            }
        });

        binderSdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
            @Override
            public void onUserStateChanged(UserState state, int reason) {
                Log.w(MxSessionManager.tag, "onUserStateChanged state=" + state);
                if (state == null) {
                    return;
                }
                MxSessionManager.this.userState = state;
            }
        });

        // Reads the fields as they stand right after the listeners are registered. For example, on
        // a first call with no event reported yet the fields are still DISCONNECTED and NONE, so
        // the call fails with 272.
        if (!isOnline()) {
            // Tells apart an SDK that is not connected (272) from one that is connected but not
            // logged in (273).
            if (connectionState != ConnectionState.CONNECTED) {
                resultCallback.onFailed(SessionErrorImp.getError(
                        272, "Client doesn't connect to Server!"));
            } else {
                resultCallback.onFailed(SessionErrorImp.getError(
                        273, "Client doesn't login to Server"));
            }
            return;
        }

        this.sessionListener = listener;
        joinSessionForApp(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {

            public void onCompleted(MxSessionCoreImpl sessionCore){
                sessionCore.setSessionValid(true);
                if (resultCallback != null) {
                    resultCallback.onCompleted(sessionCore);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                // Drops the half-built session core so that a later join is not refused with 258.
                cleanupForApp();
                if (resultCallback != null) {
                    resultCallback.onFailed(error);
                }
            }
        });
    }

    /**
     * Join a session with unique id for app
     *
     * @param sessionId      the session unique identifier
     * @param clientId       the app client id
     * @param clientSecret   the app client secret
     * @param orgId          the organization id
     * @param uniqueId       the unique identifier of user
     * @param domain         the domain URL
     * @param sessionListener the session callback listener after session joined
     * @param listener the join session callback listener
     */
    public void joinWithUniqueId(String sessionId, String clientId, String clientSecret,
            String orgId, String uniqueId, String domain, OnSessionEventListener sessionListener,
            ApiCallback<MxSession> listener) {

        Log.d(tag, "joinWithUniqueId clientId=" + clientId + " orgId=" + orgId
                + " uniqueId=" + uniqueId + "domainUrl=" + domain + " sessionId="
                + sessionId);

        if (sessionCore != null) {
            listener.onFailed(SessionErrorImp.getError(258));
            return;
        }

        // Only clientId, clientSecret, uniqueId and domain are checked; orgId and sessionId may be
        // empty.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)
                || TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(domain)) {
            listener.onFailed(SessionErrorImp.getError(2));
            return;
        }

        if (joinCallback != null) {
            listener.onFailed(SessionErrorImp.getError(258));
            return;
        }

        domainUrl = domain;
        initBinderSdk(domain);
        initLoginModule();

        this.sessionListener = sessionListener;
        this.joinCallback = listener;

        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    cleanupSession();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };
        // Runs once the SDK reports CONNECTED
        pendingJoin = new UniqueIdJoinTask(this, clientId, clientSecret, orgId, uniqueId,
                sessionId, timeoutTask);

        handler.postDelayed(timeoutTask, 30000);
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState connectionState,
                    ConnectionErrorReason connectionErrorReason,
                    ConnectionErrorType connectionErrorType) {
                Log.i(tag, "connectionState is " + connectionState);
                if ((connectionState == ConnectionState.CONNECTED) && pendingJoin
                        != null) {
                    pendingJoin.runPendingJoin();
                    pendingJoin = null;
                }
            }
        });
    }

    /** @exclude */

    @Override
    public void onComponentStarted(MxSession meetSdkSession,
            MxSession.ComponentType componentType) {
        // Each relay below forwards only while sessionListener is set. Both cleanup methods null
        // it, so events that arrive after teardown are dropped.
        Log.w(MxSessionManager.tag, "onComponentStarted type=" + componentType);

        if (sessionListener != null) {
            sessionListener.onComponentStarted(meetSdkSession, componentType);
        }
    }

    /** @exclude */

    @Override
    public void onParticipantJoined(MxSession meetSdkSession, Participant participant) {
        Log.d(tag, "onRosterEnter participant=" + participant);

        if (sessionListener != null) {
            sessionListener.onParticipantJoined(meetSdkSession, participant);
        }
    }

    /** @exclude */

    @Override
    public void onParticipantLeft(MxSession meetSdkSession, Participant participant) {
        Log.d(tag, "onRosterLeft participant=" + participant);

        if (sessionListener != null) {
            sessionListener.onParticipantLeft(meetSdkSession, participant);
        }
    }

    /** @exclude */

    @Override
    public void onParticipantUpdated(MxSession meetSdkSession, Participant participant) {
        Log.d(tag, "onRosterUpdate participant=" + participant);

        if (sessionListener != null) {
            sessionListener.onParticipantUpdated(meetSdkSession, participant);
        }
    }

    /** @exclude */

    @Override
    public void onRecordingStatusChanged(MxSession sdkSession,
            RecordingStatus recordingStatus) {
        Log.w(tag,"onRecordingStatusChanged");
        if (sessionListener != null) {
            sessionListener.onRecordingStatusChanged(sdkSession, recordingStatus);
        }
    }

    /** @exclude */

    @Override
    public void onSessionEnded(MxSession meetSdkSession) {
        Log.w(MxSessionManager.tag, "onSessionEnded ");
        // Clearing joinCallback lets a new join pass the busy check and turns any still-queued
        // timeout into a no-op.
        joinCallback = null;
        if (sessionListener != null) {
            sessionListener.onSessionEnded(meetSdkSession);
        }
    }


    /** @exclude */

    @Override
    public void onSessionLockStateChange(boolean locked) {

        if (sessionListener != null) {
            sessionListener.onSessionLockStateChange(locked);
        }
    }

    /** @exclude */

    @Override
    public void onSessionReconnectTimeout(MxSession meetSdkSession) {
        Log.w(MxSessionManager.tag, "onSessionReconnectTimeout");
        if (sessionListener != null) {
            sessionListener.onSessionReconnectTimeout(meetSdkSession);
        }
    }

    /** @exclude */

    @Override
    public void onSessionReconnected(MxSession meetSdkSession) {
        Log.w(MxSessionManager.tag, "onSessionReconnected");
        if (sessionListener != null) {
            sessionListener.onSessionReconnected(meetSdkSession);
        }
    }

    /** @exclude */

    @Override
    public void onSessionStartReconnecting(MxSession meetSdkSession) {
        Log.w(MxSessionManager.tag, "onSessionStartReconnecting");
        if (sessionListener != null) {
            sessionListener.onSessionStartReconnecting(meetSdkSession);
        }
    }

    private void initLoginModule() {
        Log.d(MxSessionManager.tag, "initLoginModule mLoginModule=" + loginModule);
        if (loginModule == null) {
            loginModule = new MxLoginImpl(binderSdk);
        }
    }

    /**
     * Prefers the app's external files directory and falls back to internal storage when the
     * external one is unavailable. The binder.data path is created as a directory with mkdirs,
     * whose result is not checked.
     */
    private String getCachePath() {
        File cacheFile = null;
        if (appContext.getExternalFilesDir(null) == null) {
            cacheFile = new File(appContext.getFilesDir(), "binder.data");
        } else {
            cacheFile = new File(appContext.getExternalFilesDir(null), "binder.data");
        }

        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * Shuts down the session core first. The login module and SDK are then copied into locals
     * before their fields are nulled, so the asynchronous disconnect callback releases these exact
     * instances even if a new join has already stored fresh ones.
     */
    final void cleanupSession() {
        Log.d(MxSessionManager.tag, "cleanup start");
        if (sessionCore != null) {
            sessionCore.cleanup();
            sessionCore = null;
        }
        MxLoginImpl login = this.loginModule;
        MxBinderSdk sdk = this.binderSdk;

        // With no login module, the SDK instance is not cleaned up here; its field is only nulled.
        if (login != null) {
            login.disconnect(new ApiCallback<Boolean>() {

                // Both outcomes run the same cleanup, so the SDK is released whether or not the
                // disconnect succeeds.
                @Override
                public void onCompleted(Boolean result) {
                    if (login != null) {
                        login.cleanup();
                    }

                    if (sdk != null) {
                        sdk.cleanup();
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (login != null) {
                        login.cleanup();
                    }

                    if (sdk != null) {
                        sdk.cleanup();
                    }
                }
            });
        }
        loginModule = null;
        binderSdk = null;
        sessionListener = null;
        pendingJoin = null;

        Log.i(tag, "cleanup end");
    }

    /**
     * Releases only the session core and the listener state. The binderSdk, loginModule and
     * joinCallback are kept, because in the app paths the SDK belongs to the app.
     */
    private void cleanupForApp() {
        Log.d(MxSessionManager.tag, "cleanupForApp start");
        if (sessionCore != null) {
            sessionCore.cleanup();
            sessionCore = null;
        }

        sessionListener = null;
        pendingJoin = null;

        Log.i(tag, "cleanupForApp end");
    }

    /**
     * Returns the directory of the mxisdkcore library found through the class loader, or null.
     * initBinderSdk then falls back to the application's nativeLibraryDir.
     */
    private String getNativeLibraryDir() {
        String dir;
        String path = findNativeLibrary("mxisdkcore");
        if (path == null) {
            return null;
        }

        dir = new File(path).getParent();
        return dir;
    }

    private String findNativeLibrary(String name) {
        String path = null;

        ClassLoader loader = appContext.getClassLoader();
        if (loader instanceof BaseDexClassLoader) {
            // BaseDexClassLoader.findLibrary takes the bare library name and returns the full file
            // path, or null when the library is not found; any other loader type also leaves path
            // null.
            path = ((BaseDexClassLoader) loader).findLibrary(name);
        }
        return path;
    }

    /**
     * A static package-level entry point to the private instance method, taking a raw ApiCallback.
     */
    static void joinSessionWithConfig(MxSessionManager manager, SessionConfig config,
            OnSessionEventListener listener, ApiCallback callback) {
        manager.joinSessionWithConfig(config, listener, callback);
    }

    private void joinSessionForApp(MxSessionConfig config, OnSessionEventListener listener,
            ApiCallback<MxSessionCoreImpl> resultCallback) {
        Log.d(MxSessionManager.tag, "joinSessionForApp config=" + config);

        // Overwrites sessionCore without checking it, because every caller has already refused to
        // run while a core exists.
        sessionCore = new MxSessionCoreImpl(appContext, binderSdk, domainUrl);
        sessionCore.setOnLifeCycleEventListener(new OnLifeCycleEventListener() {
            @Override
            public void onSessionEnded() {
                Log.w(MxSessionManager.tag, "joinSession OnLifeCycleListener.onSessionEnded");
                cleanupForApp();
            }

            @Override
            public void onSessionEndFailed(GhostSession session, int errorCode,
                    String errorMessage) {
                Log.e(MxSessionManager.tag, "onSessionEndFailed: code={}, message={}", errorCode,
                        errorMessage);

                // contains relies on GhostSession equality, so the same session is queued at most
                // once. cleanupForApp then clears the core, so a new join is possible.
                if (!ghostSessionQueue.contains(session)) {
                    Log.d(MxSessionManager.tag, "onSessionEndFailed: ghost session found, session={}",
                            session);
                    ghostSessionQueue.offer(session);
                }
                cleanupForApp();
            }
        });

        // The session key is ignored; the caller receives the sessionCore field as it is when the
        // callback runs.
        sessionCore.joinSession(config, new ApiCallback<String>() {

            @Override
            public void onCompleted(String sessionKey) {
                if (resultCallback != null) {
                    resultCallback.onCompleted(sessionCore);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(MxSessionManager.tag, "joinSession onFailed error=" + error.toString());
                if (resultCallback != null) {
                    resultCallback.onFailed(error);
                }
            }
        }, listener);
    }

    /**
     * Mirrors joinSessionForApp, except that lifecycle ends go through cleanupSession, which also
     * releases the login module and SDK, and resultCallback is called without a null check.
     */
    private void joinSessionWithConfig(SessionConfig config, OnSessionEventListener listener,
            ApiCallback<MxSessionCoreImpl> resultCallback) {

        Log.d(MxSessionManager.tag, "joinSession config=" + config);
        sessionCore = new MxSessionCoreImpl(appContext, binderSdk, domainUrl);
        sessionCore.setOnLifeCycleEventListener(new OnLifeCycleEventListener() {

            @Override
            public void onSessionEndFailed(GhostSession session, int errorCode,
                    String errorMessage) {
                Log.e(MxSessionManager.tag, "onSessionEndFailed: code={}, message={}", errorCode,
                        errorMessage);

                if (!ghostSessionQueue.contains(session)) {
                    Log.i(MxSessionManager.tag, "onSessionEndFailed: ghost session found, session={}",
                            session);
                    ghostSessionQueue.offer(session);
                }
                cleanupSession();
            }

            @Override
            public void onSessionEnded() {
                Log.w(MxSessionManager.tag, "joinSession OnLifeCycleListener.onSessionEnded");
                cleanupSession();
            }
        });
        sessionCore.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                resultCallback.onCompleted(sessionCore);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(MxSessionManager.tag, "joinSession onFailed error=" + error.toString());
                resultCallback.onFailed(error);
            }
        }, listener);
    }

    private void initBinderSdk(String domain) {
        BinderSdkConfig config = new BinderSdkConfig();
        config.appName = appContext.getApplicationInfo().processName;
        config.domainUrl = "https://" + domain;
        config.domainWss = "wss://" + domain;
        config.cachePath = getCachePath();
        config.nativeLibraryDir = getNativeLibraryDir();
        if (config.nativeLibraryDir == null) {
            config.nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
        }

        binderSdk = SdkFactory.createBinderSdk(config);
        Log.d(MxSessionManager.tag, "initBinderSDK mBinderSdk=" + binderSdk);
    }

    private void leaveGhostSession(final GhostSession session,
            final Interactor.Callback<Void> callback) {
        // A null session or an empty session id returns quietly, and the callback is never called.
        if (session == null) {
            return;
        }
        Log.d(tag, "leaveGhostSession: session={}", session);
        if (StringUtils.isEmpty(session.mSessionId)) {
            return;
        }

        // A request is sent only when the lookup returns a binder with the call flag set: a host
        // ends the meet, anyone else leaves it. A null binder, a binder without the flag, or a
        // lookup error produces no request and no callback.
        retrieveMeetBinder(session.mSessionId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (binder != null && binder.hasCallFlag()) {
                    JsonRequest req = new JsonRequest(session.mIsHost
                            ? "END_MEET" : "LEAVE_MEET");
                    req.setRequestId(UUID.randomUUID().toString());
                    req.addDataItem("meet_key", session.mSessionId);
                    binderSdk.sendRequest(req, new OnResponseListener() {
                        @Override
                        public void onResponse(JsonResponse res, String cookie) {
                            // A pending reply counts as success, just like a completed one.
                            if (res.isRequestSuccess() || res.isRequestPending()) {
                                callback.onCompleted(null);
                            } else {
                                callback.onError(res.getErrorCode(), res.getErrorDescription());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Looks up the user's binder for a meet key, using the current user id as the object id. An
     * empty key or a null binderSdk returns without invoking resultCallback.
     */
    private void retrieveMeetBinder(String sessionKey,
            final Interactor.Callback<UserBinder> resultCallback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(MxSessionManager.tag, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        if (binderSdk != null) {
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("meet_key", sessionKey);
            Log.d(tag, "retrieveMeetBinder(), req={}", req);
            binderSdk.sendRequest(req, new OnResponseListener() {

                @Override
                public void onResponse(final JsonResponse resp, String arg1) {
                    // On success with data, builds a UserBinder from the id field and the current
                    // user id. Success without data passes null to the callback, which
                    // leaveGhostSession treats as nothing to leave.
                    if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        EntityBase be = null;
                        JsonResponseData data = resp.getDatas();
                        if (data != null) {
                            be = new UserBinder();
                            be.setId(data.stringValueWithKey("id"));
                            be.setObjectId(binderSdk.getUserId());
                        }
                        if (resultCallback != null) {
                            resultCallback.onCompleted((UserBinder) be);
                        }
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * The single-method contract for a deferred join; the connection listeners call it once, on
     * the first CONNECTED event, and then drop it.
     */
    abstract interface PendingJoinTask {
        abstract void runPendingJoin();

    }

}
