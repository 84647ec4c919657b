/*
 * Acts as a process-wide facade over the native engine. The constructor hooks up the main-looper
 * executor, the Android context, SharedPreferences-backed persistence and an adapter that relays
 * native sign-in events to the registered SDK listeners. start() sets the certificate path and
 * user-agent header, starts the native engine and then wraps each native service. login() converts
 * the SDK activation info and applies the stored connection-service choices to the call service.
 * Registering a logger listener also hooks the application lifecycle, so native logging is
 * suspended when the app stops with no calls and resumed when it starts again.
 */
package com.evrizo.engine.sdk.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import com.evrizo.engine.ActivityLifecycleHandler;
import com.evrizo.engine.ApiAccessStrategy;
import com.evrizo.engine.Executor;
import com.evrizo.engine.PersistenceStrategy;
import com.evrizo.engine.SigningInFailure;
import com.evrizo.engine.SignoutReason;
import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.engine.logger.LoggingSeverity;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.DiversionMappingService;
import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.KeepAliveService;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.PathStrategy;
import com.evrizo.engine.sdk.Version;
import com.evrizo.engine.sdk.conference.ConferenceService;
import com.evrizo.engine.sdk.conference.impl.ConferenceServiceImpl;
import com.evrizo.engine.sdk.contact.ContactListService;
import com.evrizo.engine.sdk.contact.PersonalContactService;
import com.evrizo.engine.sdk.contact.PhoneLabelService;
import com.evrizo.engine.sdk.contact.impl.ContactListServiceImpl;
import com.evrizo.engine.sdk.contact.impl.PersonalContactServiceImpl;
import com.evrizo.engine.sdk.contact.impl.PhoneLabelServiceImpl;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;
import com.evrizo.engine.sdk.deviceactivation.impl.DeviceActivationServiceImpl;
import com.evrizo.engine.sdk.telecom.impl.SelfManagedTelecomConnectionServiceImpl;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the single native com.evrizo.engine.Engine and exposes the SDK services; the service
 * fields stay null until start() has run.
 */
public class EngineImpl implements Engine {

    /**
     * Shared instance, assigned only in getInstance and never cleared here, so once it exists the
     * context passed to later getInstance calls is ignored.
     */
    private static EngineImpl engineImpl;

    /**
     * SDK listeners for account events. It is copy-on-write so the native callbacks can iterate it
     * while listeners register or unregister, without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<EngineListener> userAccountListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private ActivityLifecycleHandler activityLifecycleHandler;
    private com.evrizo.engine.EngineListener engineListener;
    /**
     * Passed to the native engine so its posted tasks run on the main looper's thread.
     */
    private Executor looperExecutor;
    private PersistenceStrategy persistenceStrategy;
    private com.evrizo.engine.Engine engine;
    private NetworkService networkService;
    private KeepAliveService keepAliveService;
    private DiversionService diversionService;
    private DiversionMappingService diversionMappingService;
    private ContactListService contactListService;
    private PersonalContactService personalContactService;
    private ConferenceService conferenceService;
    private com.evrizo.engine.LoggerListener loggerListener;
    private ApiAccessStrategy apiAccessStrategy;
    private DeviceActivationService deviceActivationService;
    private CallService callService;
    private PhoneLabelService phoneLabelService;
    /**
     * The native adapter reads this field on every message, so setting it to null stops forwarding
     * even while an adapter is still attached.
     */
    private LoggerListener engineLoggerListener;

    private EngineImpl(Context context) {
        this.context = context;

        // native extension (engine inside)
        looperExecutor = new LooperExecutor(context.getMainLooper());
        // These static setters run before the native instance is fetched below, so the executor
        // and context are already in place when getInstance is called.
        com.evrizo.engine.Engine.setExecutor(looperExecutor);
        com.evrizo.engine.Engine.setAndroidContext(context);
        this.persistenceStrategy = new PersistenceStrategyImpl(context);
        engine = com.evrizo.engine.Engine.getInstance();
        // Relays each native account callback to every listener in userAccountListeners in
        // registration order. Each loop walks a snapshot, so a listener added during dispatch
        // first hears the next event.
        engineListener = new com.evrizo.engine.EngineListener() {
            @Override
            public void onSignedIn() {
                Iterator<EngineListener> it = userAccountListeners.iterator();
                while (it.hasNext()) {
                    EngineListener engineListener = it.next();
                    engineListener.onSignedIn();
                }
            }
            @Override
            public void onSignedOut(SignoutReason reason) {
                Iterator<EngineListener> it = userAccountListeners.iterator();
                while (it.hasNext()) {
                    EngineListener engineListener = it.next();
                    // Maps the native reason by position: swigValue() indexes
                    // SingingOutReason.values(), so both enums must list their constants in the
                    // same order. For example, native value 2 becomes the third SDK constant. A
                    // value past the end of the SDK enum throws ArrayIndexOutOfBoundsException.
                    engineListener.onSignedOut(EngineListener.SingingOutReason.values()[reason.swigValue()]);
                }
            }
            @Override
            public void onSigningIn() {
                Iterator<EngineListener> it = userAccountListeners.iterator();
                while (it.hasNext()) {
                    EngineListener engineListener = it.next();
                    engineListener.onSigningIn();
                }
            }
            @Override
            public void onSigningInFailed(SigningInFailure failure) {
                Iterator<EngineListener> it = userAccountListeners.iterator();
                while (it.hasNext()) {
                    EngineListener engineListener = it.next();
                    // Uses the same positional mapping, here into SigningInFailureCode.
                    engineListener.onSigningInFailed(EngineListener.SigningInFailureCode.values()[failure.swigValue()]);
                }
            }
            @Override
            public void onSigningOut(SignoutReason reason) {
                Iterator<EngineListener> it = userAccountListeners.iterator();
                while (it.hasNext()) {
                    EngineListener engineListener = it.next();
                    engineListener.onSigningOut(EngineListener.SingingOutReason.values()[reason.swigValue()]);
                }
            }
        };
        // The listener and persistence strategy are set only in this constructor, so they are
        // attached once per instance.
        engine.setEngineListener(engineListener);
        engine.setPersistenceStrategy(persistenceStrategy);
    }

    /**
     * Returns the existing instance whatever context is passed. With createIfMissing false and no
     * instance yet, it returns null.
     */
    public static Engine getInstance(Context context, boolean createIfMissing) {
        if(engineImpl == null && createIfMissing){
            LogUtils.e("ENGINE", "new engine");
            engineImpl = new EngineImpl(context);
        }
        return engineImpl;
    }

    /**
     * With true, registers a new lifecycle handler on the Application. With false, unregisters the
     * stored handler and clears the field so a later false call does nothing.
     */
    private void initActivityLifecycleListener(boolean addListener) {
        if (addListener) {
            if (context != null) {
                activityLifecycleHandler = new ActivityLifecycleHandler(new ActivityLifecycleHandler.LifecycleListener() {
                    @Override
                    public void onApplicationStarted() {
                        // When the app comes to the foreground, native logging restarts.
                        resumeLogging();
                    }

                    @Override
                    public void onApplicationPaused() {
                    }

                    @Override
                    public void onApplicationResumed() {
                    }

                    @Override
                    public void onApplicationStopped() {
                        // Logging is suspended only when the app stops with no active calls.
                        // Before start() callService is null, so nothing is suspended.
                        if (callService != null && callService.getCalls().isEmpty()) {
                            suspendLogging();
                        }
                    }
                });
                ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleHandler);
            }
        } else {
            if (context != null && activityLifecycleHandler != null) {
                ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(activityLifecycleHandler);
                activityLifecycleHandler = null;
            }
        }
    }

    /**
     * A missing key reads as false, so an unset flag means that connection service is not used.
     */
    private boolean readBooleanFromPersistence(String persistenceKey) {
        return persistenceStrategy.hasValueForKey(persistenceKey) ? persistenceStrategy.readBoolValue(persistenceKey) : false;
    }

    @Override
    public void autoSignIn() {
        // Runs only when stored activation info exists. It starts the engine first because login()
        // dereferences callService, which only start() creates.
        if(this.isAutoSignIn()){
            if(!this.isStarted()){
                this.start();
            }
            if(!this.isLoggedIn()){
                LogUtils.d("EngineImpl", "attempt Auto SignIn");
                DeviceActivationInfo info = this.getConfiguration().getDeviceActivationInfo();
                if (info != null) {
                    this.login(info);
                }
            }
        }
    }

    @Override
    public void forceResume() {
        engine.forceResume();
    }

    @Override
    public AudioController getAudioController() {
        // Returns null before start(). The cast relies on start() having installed a
        // CallServiceImpl.
        return callService != null ?  ((CallServiceImpl)callService).getAudioController() : null;
    }
    @Override
    public CallService getCallService() {
        return callService;
    }
    @Override
    public ConferenceService getConferenceService() {
        return conferenceService;
    }

    @Override
    public Configuration getConfiguration() {
        // Builds a new wrapper on every call rather than returning a cached object.
        return new ConfigurationImpl(engine.getConfiguration());
    }

    @Override
    public ContactListService getContactListService() {
        return contactListService;
    }

    @Override
    public DeviceActivationService getDeviceActivationService() {
        return deviceActivationService;
    }

    @Override
    public DiversionMappingService getDiversionMappingService() {
        return diversionMappingService;
    }

    @Override
    public DiversionService getDiversionService() {
        return diversionService;
    }

    @Override
    public KeepAliveService getKeepAliveService() {
        return keepAliveService;
    }

    @Override
    public NetworkService getNetworkService() {
        return networkService;
    }
    @Override
    public PersonalContactService getPersonalContactService() {
        return this.personalContactService;
    }

    @Override
    public PhoneLabelService getPhoneLabelService() {
        return this.phoneLabelService;
    }
    @Override
    public Version getVersion() {
        return new VersionImpl(engine.getVersion());
    }

    @Override
    public boolean isAutoSignIn() {
        // True once activation info is stored in the configuration; autoSignIn uses this check as
        // its gate.
        return this.getConfiguration().getDeviceActivationInfo() != null;
    }

    @Override
    public boolean isConnectionServiceEnabled() {
        // The connection service counts as enabled if either the system-managed or the
        // self-managed variant is enabled.
        return context != null && (TelecomConnectioServiceImpl.isEnabled(context) || SelfManagedTelecomConnectionServiceImpl.isEnabled(context));
    }

    @Override
    public boolean isInManagedCall() {
        boolean isManagedCall = false;
        if (context != null) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Reports false without querying TelecomManager below API level O or when
            // READ_PHONE_STATE is not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (tm != null && tm.isInManagedCall()) {
                    isManagedCall = true;
                }
            }
        }
        LogUtils.d("EngineImpl","isManagedCall -> " + isManagedCall);
        return isManagedCall;
    }
    @Override
    public boolean isLoggedIn() {
        return engine.isLoggedIn();
    }

    @Override
    public boolean isStarted() {
        return engine.isStarted();
    }
    @Override
    public boolean isUseSelfManagedConnectionService() {
        return readBooleanFromPersistence("useSelfManagedConnectionService");
    }

    @Override
    public boolean isUseSystemManagedConnectionService() {
        return readBooleanFromPersistence("useSystemManagedConnectionService");
    }

    /**
     * Ignores null info and returns early if already logged in, so the connection-service settings
     * are applied only on a real login attempt. It requires start() to have run, because
     * callService is used without a null check.
     */
    @Override
    public void login(DeviceActivationInfo deviceActivationInfo) {
        if (null != deviceActivationInfo) {
            if (engine.isLoggedIn()) {
                return;
            }
            // Copies the SDK activation fields one by one into a new native object.
            com.evrizo.engine.DeviceActivationInfo info = new com.evrizo.engine.DeviceActivationInfo();
            info.setBaseUrl(deviceActivationInfo.getBaseUrl());
            info.setDomain(deviceActivationInfo.getDomain());
            info.setTicket(deviceActivationInfo.getTicket());
            info.setUserId(deviceActivationInfo.getUserId());
            engine.login(info);
            boolean useSelfManagedConnectionService = readBooleanFromPersistence("useSelfManagedConnectionService");
            boolean useSystemManagedConnectionService = readBooleanFromPersistence("useSystemManagedConnectionService");
            // Self-managed takes precedence over system-managed. With both stored true, self is
            // turned on and system forced off. With self false and system true, system is turned
            // on and self is left unchanged.
            if (useSelfManagedConnectionService) {
                callService.setUseSelfManagedConnectionService(true);
                callService.setUseSystemManagedConnectionService(false);
            } else {
                callService.setUseSystemManagedConnectionService(useSystemManagedConnectionService);
            }
        }
    }
    @Override
    public void logout() {
        // Logs out natively first, then clears the call wrapper's state; like login(), it expects
        // start() to have run.
        engine.logout();
        ((CallServiceImpl) callService).clean();
    }

    @Override
    public void registerEngineListener(EngineListener engineListener) {
        // Duplicate registrations are dropped by equals(), so a listener receives each event once.
        if (!userAccountListeners.contains(engineListener)) {
            userAccountListeners.add(engineListener);
        }
    }

    @Override
    public void registerEngineLoggerListener(LoggerListener loggerListener) {
        // A null listener detaches the native adapter and unregisters the lifecycle hook. A
        // non-null listener installs a fresh adapter and a new lifecycle handler. In both cases
        // LogUtils is pointed at the same listener.
        this.engineLoggerListener = loggerListener;
        if (loggerListener == null) {
            this.loggerListener = null;
            this.engine.setLoggerListener(null);
            initActivityLifecycleListener(false);
        } else if (engine != null) {
            this.loggerListener = new com.evrizo.engine.LoggerListener() {
                @Override
                public void onLogMessage(Severity severity, String tag, String message, long timestamp, String threadId, AdditionalInfo additionalInfo) {
                    if (engineLoggerListener != null) {
                        // Maps severity by position into LoggingSeverity, as with the account
                        // enums, and drops the additional-info argument.
                        engineLoggerListener.onLogMessage(LoggingSeverity.values()[severity.swigValue()], tag, message, timestamp, threadId);
                    }
                }
            };
            engine.setLoggerListener(this.loggerListener);
            initActivityLifecycleListener(true);
        }

        LogUtils.setupLoggerListener(engineLoggerListener, false);
    }

    @Override
    public void resumeLogging() {
        this.engine.resumeLogging();
    }

    @Override
    public void setApiAccessStrategy(String password, String baseUrl, String tenant, String ticket) {
        // The strategy is stored either way; if the engine is not started yet, start() applies it
        // right after engine.start().
        apiAccessStrategy = new ApiAccessStrategyImpl(password, baseUrl, tenant, ticket);
        if (engine.isStarted()) {
            engine.setApiAccessStrategy(apiAccessStrategy);
        }
    }

    @Override
    public void setServerUrl(String url) {
        engine.getConfiguration().setServerUrl(url);
    }

    @Override
    public void setPathStrategy(PathStrategy pathStrategy) {
    }

    @Override
    public void setPushToken(String token) {
        // Does nothing before start(), and skips the write when the token already equals the
        // stored URI. A null token throws NullPointerException at equals().
        if (isStarted() && !token.equals(getConfiguration().getPushNotificationUri())) {
            getConfiguration().setPushNotificationUri(context.getPackageName(), token);
        }
    }

    @Override
    public void start() {
        if (!engine.isStarted()) {
            // The certificate path and user agent are set through the configuration before
            // engine.start() is called.
            getConfiguration().setCertificateStorePath("/etc/security/cacerts");
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Builds the header from the app's versionName and versionCode, the engine API
            // version, the Android release and the device model. For example, versionName 3.1 and
            // code 42 on Android 13 give ".../3.1.42 (Engine <api>; Android 13; <model>)".
            String userAgent = "Acme Dialer/Android/" +
                    pInfo.versionName + "." + pInfo.versionCode + " (Engine " +
                    this.engine.getVersion().GetApiVersion() + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            getConfiguration().setUserAgentHeader(userAgent);
            engine.start();
            // Applies a strategy set before start(), since setApiAccessStrategy forwards only
            // while the engine is started.
            if (apiAccessStrategy != null) {
                engine.setApiAccessStrategy(apiAccessStrategy);
            }
            // The wrappers are created after engine.start(). A start() after stop() builds all of
            // them again, and listeners registered on the old wrappers are not carried over.
            networkService = new NetworkServiceImpl(engine.getNetworkService());
            keepAliveService = new KeepAliveServiceImpl(engine.getKeepAliveService());
            diversionService = new DiversionServiceImpl(engine.getDiversionService());
            diversionMappingService = new DiversionMappingServiceImpl(engine.getDiversionMappingService());
            contactListService = new ContactListServiceImpl(engine.getContactListService());
            personalContactService = new PersonalContactServiceImpl(engine.getPersonalContactService());
            phoneLabelService = new PhoneLabelServiceImpl(engine.getPhoneLabelService());
            conferenceService = new ConferenceServiceImpl(engine.getConferenceService());
            deviceActivationService = new DeviceActivationServiceImpl(engine.getDeviceActivationService());
            callService = new CallServiceImpl(context, engine.getCallService());
        }
    }

    @Override
    public void stop() {
        // Stops only the native engine; the service fields keep their current wrappers.
        if (engine.isStarted()) {
            engine.stop();
        }
    }

    @Override
    public void suspendLogging() {
        this.engine.suspendLogging();
    }

    @Override
    public void unregisterEngineListener(EngineListener engineListener) {
        // A listener that was never registered is ignored.
        if (userAccountListeners.contains(engineListener)) {
            userAccountListeners.remove(engineListener);
        }
    }

    @Override
    public void useSelfManagedConnectionService(boolean useSelfManagedConnectionService) {
        // Persisted first so a later login() applies it again. Unlike login(), this sets only the
        // self-managed flag and does not turn system-managed off.
        persistenceStrategy.writeBoolValue("useSelfManagedConnectionService", useSelfManagedConnectionService);
        if (callService != null) {
            callService.setUseSelfManagedConnectionService(useSelfManagedConnectionService);
        }
    }

    @Override
    public void useSystemManagedConnectionService(boolean useSystemManagedConnectionService) {
        persistenceStrategy.writeBoolValue("useSystemManagedConnectionService", useSystemManagedConnectionService);
        // Before start() the value is only persisted; login() applies it to the call service.
        if (callService != null) {
            callService.setUseSystemManagedConnectionService(useSystemManagedConnectionService);
        }
    }
}
