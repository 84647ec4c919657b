package com.evrizo.engine;

import android.os.SystemClock;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the native library "enginesdk" (libenginesdk.so, the VoIP engine behind the SWIG
 * class enginesdkJNI), which can't be had here. It is a Robolectric shadow of enginesdkJNI,
 * registered in src/test/resources/robolectric.properties, so it is in force under Robolectric for
 * the app's start and for every test: the library is never loaded and its native entry points land
 * here. It is a plain stand-in for the device's engine, not a SIP stack: the only network it
 * touches is the device activation API of the server the user gives (see activationRequest) and,
 * for a new conference's organiser, the user's own contact on the signed-in server. It
 * keeps what it is given (configuration, in the app's PersistenceStrategy; listeners; activation
 * info) and answers as the Java layer expects, through the app's Executor as the engine does:
 * sign-in and sign-out through the EngineListener, calls through their states, and the conference,
 * diversion, device-activation and keep-alive services through their async results. The far end
 * of a call is played by {@link #incomingCall} and by an outgoing call being answered after
 * {@link #REMOTE_ANSWER_DELAY_MS}.
 */
@DoNotInstrument
@Implements(enginesdkJNI.class)
public class ShadowEnginesdkJNI {
  /** How long the far end of an outgoing call rings before it answers. */
  public static final int REMOTE_ANSWER_DELAY_MS = 2000;

  private static final String TAG = "enginesdk";
  private static final long ENGINE = 1, CONFIGURATION = 2, VERSION = 3, NETWORK_SERVICE = 4, CALL_SERVICE = 5,
      CONTACT_LIST_SERVICE = 6, DEVICE_ACTIVATION_SERVICE = 7, KEEP_ALIVE_SERVICE = 8, DIVERSION_MAPPING_SERVICE = 9,
      DIVERSION_SERVICE = 10, CONFERENCE_SERVICE = 11, PERSONAL_CONTACT_SERVICE = 12, PHONE_LABEL_SERVICE = 13;
  private static final int CONNECTING = 0, CALLING = 1, RINGING = 3, CONNECTED = 7, ON_HOLD = 8, HOLDING = 9,
      RESUMING = 10, DISCONNECTING = 12, DISCONNECTED = 13, DECLINING = 14, TRANSFERRING = 16,
      BLIND_TRANSFERRING = 17, TERMINATED = 18;
  private static final int FAILURE_CONNECTION = 1, FAILURE_AUTHENTICATION = 2;

  private static final AtomicLong handles = new AtomicLong(100);
  /** Native objects: plain records of fields, vectors, calls and posted tasks, by pointer (records and tasks also from the engine's own threads). */
  private static final Map<Long, Map<String, Object>> records = new java.util.concurrent.ConcurrentHashMap<>();
  private static final Map<Long, List<Object>> vectors = new HashMap<>();
  private static final Map<Long, CallRecord> calls = new LinkedHashMap<>();
  private static final Map<Long, java.lang.Runnable> tasks = new java.util.concurrent.ConcurrentHashMap<>();
  private static final Map<String, String> configuration = new HashMap<>();
  private static final Map<String, Long> conferences = new LinkedHashMap<>();
  private static final Map<String, String> diversionNumbers = new HashMap<>();
  private static final List<Object> diversionMappings = new ArrayList<>();

  private static Executor executor;
  private static PersistenceStrategy persistenceStrategy;
  private static ApiAccessStrategy apiAccessStrategy;
  private static EngineListener engineListener;
  private static LoggerListener loggerListener;
  private static NetworkListener networkListener;
  private static CallLifecycleListener callLifecycleListener;
  private static CallStateListener callStateListener;
  private static DiversionServiceListener diversionServiceListener;
  private static DiversionMappingServiceListener diversionMappingListener;
  private static boolean started;
  private static boolean loggedIn;
  private static int networkPolicy;
  private static int keepAliveInterval = 30;
  private static int queryDiversionStatus;
  private static int setDiversionStatus;

  private static final class CallRecord {
    final long ptr = handles.incrementAndGet();
    final String uniqueId = UUID.randomUUID().toString();
    final String callId = UUID.randomUUID() + "@enginesdk";
    final boolean incoming;
    final String remoteNumber;
    final String remoteName;
    /** Wall-clock seconds, as the engine reports them (Robolectric's clock, which System.currentTimeMillis reads here, starts near 0). */
    final long startTime = java.time.Instant.now().getEpochSecond();
    int state = CONNECTING;
    boolean muted;
    long connectedAt;

    CallRecord(boolean incoming, String remoteNumber, String remoteName) {
      this.incoming = incoming;
      this.remoteNumber = remoteNumber;
      this.remoteName = remoteName;
    }
  }

  /** Loading the library and swig_module_init are what the static initializer does: neither is needed here. */
  @Implementation
  protected static void __staticInitializer__() {
  }

  /**
   * A new process: the library's state is dropped. Robolectric keeps static state from test to
   * test, so a test that starts the engine calls this first (and drops EngineImpl's instance).
   */
  @Resetter
  public static void reset() {
    for (Map<?, ?> map : new Map<?, ?>[] {records, vectors, calls, tasks, configuration, conferences, diversionNumbers}) {
      map.clear();
    }
    diversionMappings.clear();
    executor = null;
    persistenceStrategy = null;
    apiAccessStrategy = null;
    engineListener = null;
    loggerListener = null;
    networkListener = null;
    callLifecycleListener = null;
    callStateListener = null;
    diversionServiceListener = null;
    diversionMappingListener = null;
    started = false;
    loggedIn = false;
    networkPolicy = 0;
    keepAliveInterval = 30;
    queryDiversionStatus = 0;
    setDiversionStatus = 0;
  }

  // ---- The far end: a call coming in from the PBX ----

  /**
   * The PBX offers a call from number to the signed-in user: it is reported as created and then as
   * ringing. Returns the call's unique id, or null when nobody is signed in to take it.
   */
  public static String incomingCall(final String number, String displayName) {
    if (!loggedIn) {
      return null;
    }
    final CallRecord call = new CallRecord(true, number, displayName);
    calls.put(call.ptr, call);
    post(() -> {
      if (callLifecycleListener != null) {
        enginesdkJNI.SwigDirector_CallLifecycleListener_onCallCreated(callLifecycleListener, call.ptr);
      }
    });
    changeState(call, RINGING);
    return call.uniqueId;
  }

  // ---- Helpers ----

  private static long newRecord() {
    long p = handles.incrementAndGet();
    records.put(p, new HashMap<>());
    return p;
  }

  private static Map<String, Object> rec(long p) {
    return records.computeIfAbsent(p, k -> new HashMap<>());
  }

  private static String str(long p, String key) {
    Object v = rec(p).get(key);
    return v == null ? "" : (String) v;
  }

  private static long num(long p, String key) {
    Object v = rec(p).get(key);
    return v == null ? 0 : (Long) v;
  }

  private static void put(long p, String key, Object value) {
    rec(p).put(key, value);
  }

  private static long newVector() {
    long p = handles.incrementAndGet();
    vectors.put(p, new ArrayList<>());
    return p;
  }

  private static List<Object> vec(long p) {
    return vectors.computeIfAbsent(p, k -> new ArrayList<>());
  }

  /** The engine's answers reach Java through the app's Executor, on its thread, in order. */
  private static void post(java.lang.Runnable task) {
    postDelayed(task, 0);
  }

  private static void postDelayed(java.lang.Runnable task, int delayMs) {
    if (executor == null) {
      task.run();
      return;
    }
    long p = handles.incrementAndGet();
    tasks.put(p, task);
    if (delayMs == 0) {
      enginesdkJNI.SwigDirector_Executor_post(executor, p);
    } else {
      enginesdkJNI.SwigDirector_Executor_postDelayed(executor, p, delayMs);
    }
  }

  @Implementation
  protected static void Runnable_run(long p, Runnable self) {
    java.lang.Runnable task = tasks.remove(p);
    if (task != null) {
      task.run();
    }
  }

  private static void log(int severity, String message) {
    Log.i(TAG, message);
    if (loggerListener != null) {
      long info = newRecord();
      enginesdkJNI.SwigDirector_LoggerListener_onLogMessage(loggerListener, severity, TAG, message, System.currentTimeMillis(), Thread.currentThread().getName(), info);
    }
  }

  /** Configuration lives in the app's PersistenceStrategy once it is given, so it survives a restart. */
  private static String cfg(String key) {
    String name = "enginesdk." + key;
    if (persistenceStrategy != null) {
      return enginesdkJNI.SwigDirector_PersistenceStrategy_hasValueForKey(persistenceStrategy, name)
          ? enginesdkJNI.SwigDirector_PersistenceStrategy_readStringValue(persistenceStrategy, name) : "";
    }
    String v = configuration.get(name);
    return v == null ? "" : v;
  }

  private static boolean hasCfg(String key) {
    String name = "enginesdk." + key;
    return persistenceStrategy != null ? enginesdkJNI.SwigDirector_PersistenceStrategy_hasValueForKey(persistenceStrategy, name) : configuration.containsKey(name);
  }

  private static void cfg(String key, String value) {
    String name = "enginesdk." + key;
    if (persistenceStrategy != null) {
      enginesdkJNI.SwigDirector_PersistenceStrategy_writeStringValue(persistenceStrategy, name, value == null ? "" : value);
    } else {
      configuration.put(name, value == null ? "" : value);
    }
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  // ---- Engine ----

  @Implementation protected static long Engine_getInstance() { return ENGINE; }
  @Implementation protected static void Engine_setExecutor(long p, Executor e) { executor = e; }
  @Implementation protected static void Engine_setPersistenceStrategy(long p, Engine o, long s, PersistenceStrategy s_) { persistenceStrategy = s_; }
  @Implementation protected static void Engine_setApiAccessStrategy(long p, Engine o, long s, ApiAccessStrategy s_) { apiAccessStrategy = s_; }
  @Implementation protected static void Engine_setEngineListener(long p, Engine o, long l, EngineListener l_) { engineListener = l_; }
  @Implementation protected static void Engine_setLoggerListener(long p, Engine o, long l, LoggerListener l_) { loggerListener = l_; }
  @Implementation protected static long Engine_getVersion(long p, Engine o) { return VERSION; }
  @Implementation protected static String Version_GetApiVersion(long p, Version o) { return "stand-in 1.0"; }
  @Implementation protected static String Version_GetCoreVersion(long p, Version o) { return "stand-in 1.0"; }
  @Implementation protected static boolean Engine_isStarted(long p, Engine o) { return started; }
  @Implementation protected static boolean Engine_isLoggedIn(long p, Engine o) { return loggedIn; }
  @Implementation protected static long Engine_getConfiguration(long p, Engine o) { return CONFIGURATION; }
  @Implementation protected static long Engine_getNetworkService(long p, Engine o) { return NETWORK_SERVICE; }
  @Implementation protected static long Engine_getCallService(long p, Engine o) { return CALL_SERVICE; }
  @Implementation protected static long Engine_getContactListService(long p, Engine o) { return CONTACT_LIST_SERVICE; }
  @Implementation protected static long Engine_getDeviceActivationService(long p, Engine o) { return DEVICE_ACTIVATION_SERVICE; }
  @Implementation protected static long Engine_getKeepAliveService(long p, Engine o) { return KEEP_ALIVE_SERVICE; }
  @Implementation protected static long Engine_getDiversionMappingService(long p, Engine o) { return DIVERSION_MAPPING_SERVICE; }
  @Implementation protected static long Engine_getDiversionService(long p, Engine o) { return DIVERSION_SERVICE; }
  @Implementation protected static long Engine_getConferenceService(long p, Engine o) { return CONFERENCE_SERVICE; }
  @Implementation protected static long Engine_getPersonalContactService(long p, Engine o) { return PERSONAL_CONTACT_SERVICE; }
  @Implementation protected static long Engine_getPhoneLabelService(long p, Engine o) { return PHONE_LABEL_SERVICE; }

  @Implementation
  protected static void Engine_start__SWIG_0(long p, Engine o) {
    started = true;
    log(2, "engine started, user agent " + cfg("userAgentHeader"));
    post(() -> {
      if (networkListener != null) {
        enginesdkJNI.SwigDirector_NetworkListener_onConnectionStateChanged(networkListener, 0);
      }
    });
  }

  @Implementation
  protected static void Engine_start__SWIG_1(long p, Engine o, int options) {
    Engine_start__SWIG_0(p, o);
  }

  @Implementation
  protected static void Engine_stop(long p, Engine o) {
    if (loggedIn) {
      Engine_logout(p, o);
    }
    started = false;
  }

  @Implementation
  protected static void Engine_login__SWIG_0(long p, Engine o, long c, UserCredentials c_) {
    signIn(str(c, "username"), str(c, "password"));
  }

  @Implementation
  protected static void Engine_login__SWIG_1(long p, Engine o, long info, DeviceActivationInfo info_) {
    signIn(str(info, "userId"), str(info, "ticket"));
  }

  /**
   * Registers with the server at the configured URL: without a started engine or a server URL the
   * connection fails; without a user or a secret the server refuses the authentication.
   */
  private static void signIn(final String user, final String secret) {
    post(() -> {
      if (engineListener != null) {
        enginesdkJNI.SwigDirector_EngineListener_onSigningIn(engineListener);
      }
      int failure = -1;
      if (!started || isEmpty(cfg("serverUrl"))) {
        failure = FAILURE_CONNECTION;
      } else if (isEmpty(user) || isEmpty(secret)) {
        failure = FAILURE_AUTHENTICATION;
      }
      loggedIn = failure < 0;
      log(2, "REGISTER " + user + " at " + cfg("serverUrl") + (loggedIn ? ": registered" : ": failed " + failure));
      if (engineListener != null) {
        if (loggedIn) {
          enginesdkJNI.SwigDirector_EngineListener_onSignedIn(engineListener);
        } else {
          enginesdkJNI.SwigDirector_EngineListener_onSigningInFailed(engineListener, failure);
        }
      }
    });
  }

  @Implementation
  protected static void Engine_logout(long p, Engine o) {
    post(() -> {
      if (!loggedIn) {
        return;
      }
      if (engineListener != null) {
        enginesdkJNI.SwigDirector_EngineListener_onSigningOut(engineListener, 0);
      }
      loggedIn = false;
      if (engineListener != null) {
        enginesdkJNI.SwigDirector_EngineListener_onSignedOut(engineListener, 0);
      }
    });
  }

  /**
   * The app is woken (a call push): the engine resumes its registration. Started and holding
   * activation info, it signs that user in again unless a sign-in has come first.
   */
  @Implementation
  protected static void Engine_forceResume(long p, Engine o) {
    post(() -> {
      if (started && !loggedIn && hasCfg("activation.userId")) {
        signIn(cfg("activation.userId"), cfg("activation.ticket"));
      }
    });
  }

  // ---- Configuration ----

  @Implementation protected static String Configuration_getUsername(long p, Configuration o) { return cfg("username"); }
  @Implementation protected static void Configuration_setUsername(long p, Configuration o, String v) { cfg("username", v); }
  @Implementation protected static String Configuration_getPassword(long p, Configuration o) { return cfg("password"); }
  @Implementation protected static void Configuration_setPassword(long p, Configuration o, String v) { cfg("password", v); }
  @Implementation protected static String Configuration_getApplicationName(long p, Configuration o) { return cfg("applicationName"); }
  @Implementation protected static void Configuration_setApplicationName(long p, Configuration o, String v) { cfg("applicationName", v); }
  @Implementation protected static String Configuration_getUserAgentHeader(long p, Configuration o) { return cfg("userAgentHeader"); }
  @Implementation protected static void Configuration_setUserAgentHeader(long p, Configuration o, String v) { cfg("userAgentHeader", v); }
  @Implementation protected static String Configuration_getServerUrl(long p, Configuration o) { return cfg("serverUrl"); }
  @Implementation protected static void Configuration_setServerUrl(long p, Configuration o, String v) { cfg("serverUrl", v); }
  @Implementation protected static String Configuration_getAuthenticationToken(long p, Configuration o) { return cfg("authenticationToken"); }
  @Implementation protected static void Configuration_setAuthenticationToken(long p, Configuration o, String v) { cfg("authenticationToken", v); }
  @Implementation protected static String Configuration_getVendorName(long p, Configuration o) { return cfg("vendorName"); }
  @Implementation protected static void Configuration_setVendorName(long p, Configuration o, String v) { cfg("vendorName", v); }
  @Implementation protected static String Configuration_getPushNotificationUri(long p, Configuration o) { return cfg("pushNotificationUri"); }
  @Implementation protected static void Configuration_setPushNotificationUri(long p, Configuration o, String v) { cfg("pushNotificationUri", v); }
  @Implementation protected static String Configuration_getCertificateStorePath(long p, Configuration o) { return cfg("certificateStorePath"); }
  @Implementation protected static void Configuration_setCertificateStorePath(long p, Configuration o, String v) { cfg("certificateStorePath", v); }
  @Implementation protected static boolean Configuration_getValidateCertificates(long p, Configuration o) { return "true".equals(cfg("validateCertificates")); }
  @Implementation protected static void Configuration_setValidateCertificates(long p, Configuration o, boolean v) { cfg("validateCertificates", String.valueOf(v)); }
  @Implementation protected static int Configuration_getIncomingCallsLimit(long p, Configuration o) { return isEmpty(cfg("incomingCallsLimit")) ? 1 : Integer.parseInt(cfg("incomingCallsLimit")); }
  @Implementation protected static void Configuration_setIncomingCallsLimit(long p, Configuration o, int v) { cfg("incomingCallsLimit", String.valueOf(v)); }
  @Implementation protected static boolean Configuration_hasDeviceActivationInfo(long p, Configuration o) { return hasCfg("activation.userId"); }

  @Implementation
  protected static String Configuration_getSipInstanceId(long p, Configuration o) {
    if (isEmpty(cfg("sipInstanceId"))) {
      cfg("sipInstanceId", "<urn:uuid:" + UUID.randomUUID() + ">");
    }
    return cfg("sipInstanceId");
  }

  @Implementation
  protected static long Configuration_getDeviceActivationInfo(long p, Configuration o) {
    long info = newRecord();
    for (String key : new String[] {"userId", "ticket", "domain", "baseUrl"}) {
      put(info, key, cfg("activation." + key));
    }
    return info;
  }

  @Implementation
  protected static void Configuration_setDeviceActivationInfo(long p, Configuration o, long info, DeviceActivationInfo info_) {
    for (String key : new String[] {"userId", "ticket", "domain", "baseUrl"}) {
      cfg("activation." + key, str(info, key));
    }
  }

  // ---- Plain data objects ----

  @Implementation protected static long new_DeviceActivationInfo() { return newRecord(); }
  @Implementation protected static long new_OperationResult() { return newRecord(); }
  @Implementation protected static int OperationResult_curlCode__get(long p, OperationResult o) { return (int) num(p, "curlCode"); }
  @Implementation protected static int OperationResult_httpResponseCode__get(long p, OperationResult o) { return (int) num(p, "httpResponseCode"); }
  @Implementation protected static long new_UserCredentials(String username, String password) { long p = newRecord(); put(p, "username", username); put(p, "password", password); return p; }
  @Implementation protected static String UserCredentials_getUsername(long p, UserCredentials o) { return str(p, "username"); }
  @Implementation protected static String UserCredentials_getPassword(long p, UserCredentials o) { return str(p, "password"); }
  @Implementation protected static long new_Conference_Participant() { return newRecord(); }
  @Implementation protected static long new_Conference_Organizer() { return newRecord(); }
  @Implementation protected static long Conference_Organizer_SWIGUpcast(long p) { return p; }
  @Implementation protected static long new_DiversionMapping__SWIG_2(String activityId, String phoneNumber) { long p = newRecord(); put(p, "activityId", activityId); put(p, "phoneNumber", phoneNumber); return p; }
  @Implementation protected static String DiversionMapping_GetActivityId(long p, DiversionMapping o) { return str(p, "activityId"); }
  @Implementation protected static String DiversionMapping_GetPhoneNumber(long p, DiversionMapping o) { return str(p, "phoneNumber"); }

  @Implementation
  protected static long new_Conference() {
    long p = newRecord();
    put(p, "participants", newVector());
    put(p, "dialInNumbers", newVector());
    put(p, "organizer", newRecord());
    return p;
  }

  // Vectors: the items are the items' pointers (strings for DialInNumbers).
  @Implementation protected static long new_Conferences__SWIG_0() { return newVector(); }
  @Implementation protected static void Conferences_add(long p, Conferences o, long v, Conference v_) { vec(p).add(v); }
  @Implementation protected static long Conferences_get(long p, Conferences o, int i) { return (Long) vec(p).get(i); }
  @Implementation protected static long Conferences_size(long p, Conferences o) { return vec(p).size(); }
  @Implementation protected static long new_Participants__SWIG_0() { return newVector(); }
  @Implementation protected static void Participants_add(long p, Participants o, long v, Conference.Participant v_) { vec(p).add(v); }
  @Implementation protected static long Participants_get(long p, Participants o, int i) { return (Long) vec(p).get(i); }
  @Implementation protected static long Participants_size(long p, Participants o) { return vec(p).size(); }
  @Implementation protected static long new_DialInNumbers__SWIG_0() { return newVector(); }
  @Implementation protected static void DialInNumbers_add(long p, DialInNumbers o, String v) { vec(p).add(v); }
  @Implementation protected static String DialInNumbers_get(long p, DialInNumbers o, int i) { return (String) vec(p).get(i); }
  @Implementation protected static long DialInNumbers_size(long p, DialInNumbers o) { return vec(p).size(); }
  @Implementation protected static long new_Diversions__SWIG_0() { return newVector(); }
  @Implementation protected static void Diversions_add(long p, Diversions o, long v, DiversionMapping v_) { vec(p).add(v); }
  @Implementation protected static long Diversions_get(long p, Diversions o, int i) { return (Long) vec(p).get(i); }
  @Implementation protected static long Diversions_size(long p, Diversions o) { return vec(p).size(); }

  // Field accessors of DeviceActivationInfo, Conference.Participant and Conference.
  @Implementation protected static String DeviceActivationInfo_userId_get(long p, DeviceActivationInfo o) { return str(p, "userId"); }
  @Implementation protected static void DeviceActivationInfo_userId_set(long p, DeviceActivationInfo o, String v) { put(p, "userId", v); }
  @Implementation protected static String DeviceActivationInfo_ticket_get(long p, DeviceActivationInfo o) { return str(p, "ticket"); }
  @Implementation protected static void DeviceActivationInfo_ticket_set(long p, DeviceActivationInfo o, String v) { put(p, "ticket", v); }
  @Implementation protected static String DeviceActivationInfo_domain_get(long p, DeviceActivationInfo o) { return str(p, "domain"); }
  @Implementation protected static void DeviceActivationInfo_domain_set(long p, DeviceActivationInfo o, String v) { put(p, "domain", v); }
  @Implementation protected static String DeviceActivationInfo_baseUrl_get(long p, DeviceActivationInfo o) { return str(p, "baseUrl"); }
  @Implementation protected static void DeviceActivationInfo_baseUrl_set(long p, DeviceActivationInfo o, String v) { put(p, "baseUrl", v); }
  @Implementation protected static String Conference_Participant_getId(long p, Conference.Participant o) { return str(p, "id"); }
  @Implementation protected static void Conference_Participant_setId(long p, Conference.Participant o, String v) { put(p, "id", v); }
  @Implementation protected static String Conference_Participant_getFirstName(long p, Conference.Participant o) { return str(p, "firstName"); }
  @Implementation protected static void Conference_Participant_setFirstName(long p, Conference.Participant o, String v) { put(p, "firstName", v); }
  @Implementation protected static String Conference_Participant_getLastName(long p, Conference.Participant o) { return str(p, "lastName"); }
  @Implementation protected static void Conference_Participant_setLastName(long p, Conference.Participant o, String v) { put(p, "lastName", v); }
  @Implementation protected static String Conference_Participant_getEmail(long p, Conference.Participant o) { return str(p, "email"); }
  @Implementation protected static void Conference_Participant_setEmail(long p, Conference.Participant o, String v) { put(p, "email", v); }
  @Implementation protected static String Conference_Participant_getBusinessPhone(long p, Conference.Participant o) { return str(p, "businessPhone"); }
  @Implementation protected static void Conference_Participant_setBusinessPhone(long p, Conference.Participant o, String v) { put(p, "businessPhone", v); }
  @Implementation protected static String Conference_Participant_getMobilePhone(long p, Conference.Participant o) { return str(p, "mobilePhone"); }
  @Implementation protected static void Conference_Participant_setMobilePhone(long p, Conference.Participant o, String v) { put(p, "mobilePhone", v); }
  @Implementation protected static String Conference_getId(long p, Conference o) { return str(p, "id"); }
  @Implementation protected static void Conference_setId(long p, Conference o, String v) { put(p, "id", v); }
  @Implementation protected static String Conference_getMeetId(long p, Conference o) { return str(p, "meetId"); }
  @Implementation protected static void Conference_setMeetId(long p, Conference o, String v) { put(p, "meetId", v); }
  @Implementation protected static String Conference_getName(long p, Conference o) { return str(p, "name"); }
  @Implementation protected static void Conference_setName(long p, Conference o, String v) { put(p, "name", v); }
  @Implementation protected static String Conference_getPincode(long p, Conference o) { return str(p, "pincode"); }
  @Implementation protected static void Conference_setPincode(long p, Conference o, String v) { put(p, "pincode", v); }
  @Implementation protected static String Conference_getStartTime(long p, Conference o) { return str(p, "startTime"); }
  @Implementation protected static void Conference_setStartTime(long p, Conference o, String v) { put(p, "startTime", v); }
  @Implementation protected static String Conference_getEndTime(long p, Conference o) { return str(p, "endTime"); }
  @Implementation protected static void Conference_setEndTime(long p, Conference o, String v) { put(p, "endTime", v); }
  @Implementation protected static String Conference_getTimezone(long p, Conference o) { return str(p, "timezone"); }
  @Implementation protected static void Conference_setTimezone(long p, Conference o, String v) { put(p, "timezone", v); }
  @Implementation protected static String Conference_getWebMeetAllowed(long p, Conference o) { return str(p, "webMeetAllowed"); }
  @Implementation protected static void Conference_setWebMeetAllowed(long p, Conference o, String v) { put(p, "webMeetAllowed", v); }
  @Implementation protected static String Conference_getBinderId(long p, Conference o) { return str(p, "binderId"); }
  @Implementation protected static void Conference_setBinderId(long p, Conference o, String v) { put(p, "binderId", v); }
  @Implementation protected static String Conference_getMeetingNote(long p, Conference o) { return str(p, "meetingNote"); }
  @Implementation protected static void Conference_setMeetingNote(long p, Conference o, String v) { put(p, "meetingNote", v); }
  @Implementation protected static long Conference_getReminderTimeout(long p, Conference o) { return num(p, "reminderTimeout"); }
  @Implementation protected static void Conference_setReminderTimeout(long p, Conference o, long v) { put(p, "reminderTimeout", v); }
  @Implementation protected static long Conference_getSMSTimeout(long p, Conference o) { return num(p, "smsTimeout"); }
  @Implementation protected static void Conference_setSmsTimeout(long p, Conference o, long v) { put(p, "smsTimeout", v); }
  @Implementation protected static int Conference_getFrequency(long p, Conference o) { return (int) num(p, "frequency"); }
  @Implementation protected static void Conference_setFrequency(long p, Conference o, int v) { put(p, "frequency", (long) v); }
  @Implementation protected static long Conference_getParticipants(long p, Conference o) { return num(p, "participants"); }
  @Implementation protected static void Conference_setParticipants(long p, Conference o, long v, Participants v_) { put(p, "participants", v); }
  @Implementation protected static long Conference_getDialInNumbers(long p, Conference o) { return num(p, "dialInNumbers"); }
  @Implementation protected static void Conference_setDialInNumbers(long p, Conference o, long v, DialInNumbers v_) { put(p, "dialInNumbers", v); }
  @Implementation protected static long Conference_getOrganizer(long p, Conference o) { return num(p, "organizer"); }
  @Implementation protected static void Conference_setOrganizer(long p, Conference o, long v, Conference.Organizer v_) { put(p, "organizer", v); }

  // ---- Calls ----

  @Implementation protected static void CallService_setCallLifecycleListener(long p, CallService o, long l, CallLifecycleListener l_) { callLifecycleListener = l_; }
  @Implementation protected static void CallService_setCallStateListener(long p, CallService o, long l, CallStateListener l_) { callStateListener = l_; }
  @Implementation protected static boolean CallService_isPlaceCallAllowed(long p, CallService o) { return loggedIn; }

  @Implementation
  protected static long CallService_placeCall__SWIG_0(long p, CallService o, String callee, int accountId) {
    return CallService_placeCall__SWIG_1(p, o, callee);
  }

  /**
   * Refused (0) while signed out or without a callee. Otherwise a connected call goes on hold, as
   * the engine takes one call at a time; the new call is reported as created before this returns,
   * then connects, and the far end answers after REMOTE_ANSWER_DELAY_MS.
   */
  @Implementation
  protected static long CallService_placeCall__SWIG_1(long p, CallService o, String callee) {
    if (!loggedIn || isEmpty(callee)) {
      return 0;
    }
    holdConnected();
    final CallRecord call = new CallRecord(false, callee.replaceFirst("^(sip:|tel:)", ""), "");
    calls.put(call.ptr, call);
    if (callLifecycleListener != null) {
      enginesdkJNI.SwigDirector_CallLifecycleListener_onCallCreated(callLifecycleListener, call.ptr);
    }
    changeState(call, CONNECTING);
    changeState(call, CALLING);
    postDelayed(() -> {
      if (call.state == CALLING) {
        setState(call, CONNECTED);
      }
    }, REMOTE_ANSWER_DELAY_MS);
    return call.ptr;
  }

  /** Puts a connected call on hold. */
  private static void holdConnected() {
    for (CallRecord other : new ArrayList<>(calls.values())) {
      if (other.state == CONNECTED) {
        changeState(other, HOLDING);
        changeState(other, ON_HOLD);
      }
    }
  }

  private static void changeState(final CallRecord call, final int state) {
    post(() -> setState(call, state));
  }

  private static void setState(CallRecord call, int state) {
    call.state = state;
    if (state == CONNECTED && call.connectedAt == 0) {
      call.connectedAt = SystemClock.uptimeMillis();
    }
    if (callStateListener != null) {
      enginesdkJNI.SwigDirector_CallStateListener_onCallStateChanged(callStateListener, call.ptr, state);
    }
  }

  private static void terminate(final CallRecord call) {
    post(() -> logCall(call, () -> {
      setState(call, TERMINATED);
      if (callLifecycleListener != null) {
        enginesdkJNI.SwigDirector_CallLifecycleListener_onCallTerminated(callLifecycleListener, call.ptr);
      }
      calls.remove(call.ptr);
    }));
  }

  /**
   * The phone system keeps each call it ends in its parties' call history: the engine tells the
   * signed-in server (POST {server}/api/communicationlog/{d}/{u}) the caller, the callee, the start
   * (seconds), the duration and whether it was answered, off the caller's thread; then the call
   * ends, as the app's history sync after the last call expects it logged.
   */
  private static void logCall(final CallRecord call, final java.lang.Runnable then) {
    if (apiAccessStrategy == null) {
      then.run();
      return;
    }
    final String server = enginesdkJNI.SwigDirector_ApiAccessStrategy_getServer(apiAccessStrategy);
    final String ticket = enginesdkJNI.SwigDirector_ApiAccessStrategy_getTicket(apiAccessStrategy);
    final String domain = enginesdkJNI.SwigDirector_ApiAccessStrategy_getDomain(apiAccessStrategy);
    final String user = enginesdkJNI.SwigDirector_ApiAccessStrategy_getUserId(apiAccessStrategy);
    final com.google.gson.JsonObject entry = new com.google.gson.JsonObject();
    entry.addProperty("caller", call.incoming ? call.remoteNumber : user + "@" + domain);
    entry.addProperty("callee", call.incoming ? user + "@" + domain : call.remoteNumber);
    entry.addProperty("startTime", call.startTime);
    entry.addProperty("duration", call.connectedAt == 0 ? 0 : (SystemClock.uptimeMillis() - call.connectedAt) / 1000);
    entry.addProperty("answered", call.connectedAt != 0);
    new Thread(() -> {
      int status = 0;
      try {
        java.net.HttpURLConnection h = serverRequest(server, ticket, "communicationlog/" + domain + "/" + user);
        h.setRequestMethod("POST");
        h.setDoOutput(true);
        h.getOutputStream().write(entry.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        status = h.getResponseCode();
      } catch (java.io.IOException e) {
        // the server is out of reach: the call isn't in its history
      }
      final int answer = status;
      post(() -> {
        log(2, "call " + call.uniqueId + " logged at the server: " + answer);
        then.run();
      });
    }, "enginesdk-calllog").start();
  }

  private static CallRecord call(long p) {
    CallRecord call = calls.get(p);
    if (call == null) {
      throw new IllegalStateException("No call " + p);
    }
    return call;
  }

  private static boolean live(CallRecord call) {
    return call.state != TERMINATED && call.state != DISCONNECTING && call.state != DISCONNECTED && call.state != DECLINING;
  }

  @Implementation protected static long Call_SWIGUpcast(long p) { return p; }
  @Implementation protected static String Call_getUniqueId(long p, Call o) { return call(p).uniqueId; }
  @Implementation protected static String Call_getCallId(long p, Call o) { return call(p).callId; }
  @Implementation protected static int Call_getCallState(long p, Call o) { return call(p).state; }
  @Implementation protected static String Call_getCtiCallId(long p, Call o) { return ""; }
  @Implementation protected static long Call_getStartTime(long p, Call o) { return call(p).startTime; }
  @Implementation protected static int Call_getLastCallFailure(long p, Call o) { return 0; }
  @Implementation protected static String Call_getLastCallFailureReason(long p, Call o) { return ""; }
  @Implementation protected static String Call_getRemotePartyDisplayName(long p, Call o) { return call(p).remoteName; }
  @Implementation protected static String Call_getRemotePartyDisplayNumber(long p, Call o) { return call(p).remoteNumber; }
  @Implementation protected static String Call_getRemotePartyId(long p, Call o) { return "sip:" + call(p).remoteNumber; }
  @Implementation protected static boolean Call_isIncoming(long p, Call o) { return call(p).incoming; }
  @Implementation protected static boolean Call_isMuted(long p, Call o) { return call(p).muted; }
  @Implementation protected static boolean Call_isReferred(long p, Call o) { return false; }

  @Implementation
  protected static long Call_getDuration(long p, Call o) {
    CallRecord call = call(p);
    return call.connectedAt == 0 ? 0 : (SystemClock.uptimeMillis() - call.connectedAt) / 1000;
  }

  /**
   * Only a ringing incoming call can be answered. A connected call goes on hold first, as the
   * engine takes one call at a time (the app's incoming-calls limit of 2 lets a second one ring).
   */
  @Implementation
  protected static void Call_answer(long p, Call o) {
    CallRecord call = call(p);
    if (call.incoming && call.state == RINGING) {
      holdConnected();
      changeState(call, CONNECTED);
    }
  }

  @Implementation
  protected static void Call_decline(long p, Call o) {
    CallRecord call = call(p);
    if (call.incoming && call.state == RINGING) {
      changeState(call, DECLINING);
      terminate(call);
    }
  }

  @Implementation
  protected static void Call_hangup(long p, Call o) {
    CallRecord call = call(p);
    if (live(call)) {
      changeState(call, DISCONNECTING);
      changeState(call, DISCONNECTED);
      terminate(call);
    }
  }

  @Implementation
  protected static void Call_hold(long p, Call o) {
    CallRecord call = call(p);
    if (call.state == CONNECTED) {
      changeState(call, HOLDING);
      changeState(call, ON_HOLD);
    }
  }

  @Implementation
  protected static void Call_resume(long p, Call o) {
    CallRecord call = call(p);
    if (call.state == ON_HOLD) {
      changeState(call, RESUMING);
      changeState(call, CONNECTED);
    }
  }

  @Implementation
  protected static void Call_mute(long p, Call o) {
    call(p).muted = true;
  }

  @Implementation
  protected static void Call_unmute(long p, Call o) {
    call(p).muted = false;
  }

  /** Tones are sent only in a connected call: 0-9, then * (10) and # (11). */
  @Implementation
  protected static void Call_sendDtmf(long p, Call o, int tone) {
    CallRecord call = call(p);
    if (call.state == CONNECTED) {
      log(2, "DTMF " + "0123456789*#".charAt(tone) + " in call " + call.uniqueId);
    }
  }

  @Implementation
  protected static void Call_transferTo__SWIG_0(long p, Call o, String destination) {
    CallRecord call = call(p);
    if ((call.state == CONNECTED || call.state == ON_HOLD) && !isEmpty(destination)) {
      log(2, "REFER call " + call.uniqueId + " to " + destination);
      changeState(call, BLIND_TRANSFERRING);
      terminate(call);
    }
  }

  @Implementation
  protected static void Call_transferTo__SWIG_1(long p, Call o, long other, ICall other_) {
    CallRecord call = call(p);
    CallRecord consulted = calls.get(other);
    if ((call.state == CONNECTED || call.state == ON_HOLD) && consulted != null && live(consulted)) {
      changeState(call, TRANSFERRING);
      terminate(call);
      terminate(consulted);
    }
  }

  // ---- Network and keep-alive ----

  @Implementation protected static void NetworkService_setNetworkListener(long p, NetworkService o, long l, NetworkListener l_) { networkListener = l_; }
  @Implementation protected static int NetworkService_getConnectionState(long p, NetworkService o) { return started ? 0 : 1; }
  @Implementation protected static String NetworkService_getLocalIpAddress(long p, NetworkService o) { return "127.0.0.1"; }
  @Implementation protected static int NetworkService_getNetworkPolicy(long p, NetworkService o) { return networkPolicy; }
  @Implementation protected static void NetworkService_setNetworkPolicy(long p, NetworkService o, int policy) { networkPolicy = policy; }
  @Implementation protected static int KeepAliveService_getKeepAliveInterval(long p, KeepAliveService o) { return keepAliveInterval; }
  @Implementation protected static void KeepAliveService_setKeepAliveInterval(long p, KeepAliveService o, int seconds) { keepAliveInterval = seconds; }

  /** A re-registration signs the user in anew; signed out there is nothing to renew. */
  @Implementation
  protected static void KeepAliveService_forceReregistration(long p, KeepAliveService o) {
    if (loggedIn) {
      signIn(cfg("activation.userId"), cfg("activation.ticket"));
    }
  }

  @Implementation
  protected static void KeepAliveService_forceInitialRegistration(long p, KeepAliveService o, String pushToken) {
    if (!isEmpty(pushToken)) {
      cfg("pushNotificationUri", pushToken);
    }
    KeepAliveService_forceReregistration(p, o);
  }

  // ---- Async results ----

  private static long result(int code, long value) {
    long p = newRecord();
    put(p, "code", (long) code);
    put(p, "value", value);
    return p;
  }

  @Implementation protected static int AsyncTransaction_getResultCode(long p, AsyncTransaction o) { return (int) num(p, "code"); }
  @Implementation protected static int BooleanAsyncResult_getResultCode(long p, BooleanAsyncResult o) { return (int) num(p, "code"); }
  @Implementation protected static int ConferenceAsyncResult_getResultCode(long p, ConferenceAsyncResult o) { return (int) num(p, "code"); }
  @Implementation protected static long ConferenceAsyncResult_getValue(long p, ConferenceAsyncResult o) { return num(p, "value"); }
  @Implementation protected static int ConferencesAsyncResult_getResultCode(long p, ConferencesAsyncResult o) { return (int) num(p, "code"); }
  @Implementation protected static long ConferencesAsyncResult_getValue(long p, ConferencesAsyncResult o) { return num(p, "value"); }
  @Implementation protected static int DeviceActivationAsyncResult_getResultCode(long p, DeviceActivationAsyncResult o) { return (int) num(p, "code"); }
  @Implementation protected static long DeviceActivationAsyncResult_getValue(long p, DeviceActivationAsyncResult o) { return num(p, "value"); }

  /** Answers an AsyncTransactionListener: 2xx is a success, anything else a failure. */
  private static long answer(final AsyncTransactionListener listener, int code) {
    final long r = result(code, 0);
    post(() -> {
      if (code / 100 == 2) {
        enginesdkJNI.SwigDirector_AsyncTransactionListener_onSuccess(listener, r);
      } else {
        enginesdkJNI.SwigDirector_AsyncTransactionListener_onFailure(listener, r);
      }
    });
    return r;
  }

  // ---- Device activation ----

  /**
   * The engine asks the phone system's server the user gave (its activation API, as the stand-in
   * server in stubs/phoneserver answers it) for a code; the server sends it to the number.
   */
  @Implementation
  protected static long DeviceActivationService_requestActivationCode(long p, DeviceActivationService o, String server, String uid, String instanceId, int deviceType, long l, AsyncTransactionListener l_) {
    final long r = result(0, 0);
    activationRequest(server, uid, "/code", (status, body) -> {
      put(r, "code", (long) status);
      if (status == java.net.HttpURLConnection.HTTP_OK) {
        enginesdkJNI.SwigDirector_AsyncTransactionListener_onSuccess(l_, r);
      } else {
        enginesdkJNI.SwigDirector_AsyncTransactionListener_onFailure(l_, r);
      }
    });
    return r;
  }

  /** The server answers the user's sign-in data for the right code: 404 when none was sent, 400 for a wrong one. */
  @Implementation
  protected static long DeviceActivationService_activateDeviceWithActivationCode(long p, DeviceActivationService o, String server, String uid, String instanceId, int deviceType, String code, long l, DeviceActivationAsyncResultListener l_) {
    final long r = result(0, 0);
    activationRequest(server, uid, "?code=" + code, (status, body) -> {
      put(r, "code", (long) status);
      if (status == java.net.HttpURLConnection.HTTP_OK) {
        com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(body).getAsJsonObject();
        long info = newRecord();
        for (String key : new String[] {"userId", "domain", "ticket", "baseUrl"}) {
          put(info, key, answer.get(key).getAsString());
        }
        put(r, "value", info);
        enginesdkJNI.SwigDirector_DeviceActivationAsyncResultListener_onSuccess(l_, r);
      } else {
        enginesdkJNI.SwigDirector_DeviceActivationAsyncResultListener_onFailure(l_, r);
      }
    });
    return r;
  }

  /** Password activation isn't offered by the phone system's server: refused. */
  @Implementation
  protected static long DeviceActivationService_activateDeviceWithPassword(long p, DeviceActivationService o, String server, String uid, String instanceId, int deviceType, String password, long l, DeviceActivationAsyncResultListener l_) {
    final long r = result(isEmpty(server) ? 0 : isEmpty(uid) ? 400 : 401, 0);
    post(() -> enginesdkJNI.SwigDirector_DeviceActivationAsyncResultListener_onFailure(l_, r));
    return r;
  }

  /**
   * POST {server}/api/mobile/activation/{number}{rest} off the caller's thread; the answer (status,
   * 0 when the server can't be reached, and body) is handed on through the app's Executor.
   */
  private static void activationRequest(String server, String uid, String rest, java.util.function.BiConsumer<Integer, String> done) {
    new Thread(() -> {
      int status = 0;
      String body = "";
      if (!isEmpty(server) && !isEmpty(uid)) {
        try {
          String base = server.contains("://") ? server : "https://" + server;
          java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base.replaceFirst("/+$", "")
              + "/api/mobile/activation/" + java.net.URLEncoder.encode(uid, "UTF-8") + rest).openConnection();
          c.setRequestMethod("POST");
          c.setDoOutput(true);
          c.getOutputStream().close();
          status = c.getResponseCode();
          if (status == java.net.HttpURLConnection.HTTP_OK) {
            body = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
          }
        } catch (java.io.IOException e) {
          // not reached: status 0, an unknown server
        }
      } else if (!isEmpty(server)) {
        status = java.net.HttpURLConnection.HTTP_BAD_REQUEST;
      }
      final int answered = status;
      final String text = body;
      post(() -> done.accept(answered, text));
    }, "enginesdk-activation").start();
  }

  /** A request to the signed-in user's server: {server}/api/{path}?t={ticket}. */
  private static java.net.HttpURLConnection serverRequest(String server, String ticket, String path) throws java.io.IOException {
    String base = server.contains("://") ? server : "https://" + server;
    return (java.net.HttpURLConnection) new java.net.URL(base.replaceFirst("/+$", "") + "/api/" + path + "?t="
        + java.net.URLEncoder.encode(ticket, "UTF-8")).openConnection();
  }

  // ---- Conferences: the server's rooms, kept by id; every request needs API access credentials ----

  private static int conferenceStatus(String id) {
    if (apiAccessStrategy == null || isEmpty(enginesdkJNI.SwigDirector_ApiAccessStrategy_getTicket(apiAccessStrategy))) {
      return 401;
    }
    return id == null || conferences.containsKey(id) ? 200 : 404;
  }

  private static long conferenceAnswer(int status, long conference, final ConferenceAsyncResultListener listener) {
    final long r = result(status, conference);
    post(() -> {
      if (status == 200) {
        enginesdkJNI.SwigDirector_ConferenceAsyncResultListener_onSuccess(listener, r);
      } else {
        enginesdkJNI.SwigDirector_ConferenceAsyncResultListener_onFailure(listener, r);
      }
    });
    return r;
  }

  @Implementation
  protected static long ConferenceService_getConferences(long p, ConferenceService o, long l, ConferencesAsyncResultListener l_) {
    int status = conferenceStatus(null);
    long list = newVector();
    vec(list).addAll(conferences.values());
    final long r = result(status, list);
    post(() -> {
      if (status == 200) {
        enginesdkJNI.SwigDirector_ConferencesAsyncResultListener_onSuccess(l_, r);
      } else {
        enginesdkJNI.SwigDirector_ConferencesAsyncResultListener_onFailure(l_, r);
      }
    });
    return r;
  }

  @Implementation
  protected static long ConferenceService_getConference(long p, ConferenceService o, String id, long l, ConferenceAsyncResultListener l_) {
    int status = conferenceStatus(id);
    return conferenceAnswer(status, status == 200 ? conferences.get(id) : 0, l_);
  }

  /**
   * A new conference gets its id, a PIN no other kept conference has, and the signed-in user as
   * organiser, with the name, e-mail and phone of the user's own contact on the server; the server
   * that keeps it answers with its dial-in numbers and whether it allows a web meet.
   */
  @Implementation
  protected static long ConferenceService_createConference(long p, ConferenceService o, long c, Conference c_, long l, ConferenceAsyncResultListener l_) {
    int status = conferenceStatus(null);
    final long r = result(status, status == 200 ? c : 0);
    if (status != 200) {
      post(() -> enginesdkJNI.SwigDirector_ConferenceAsyncResultListener_onFailure(l_, r));
      return r;
    }
    String pincode;
    do {
      pincode = String.valueOf(100000 + new java.util.Random().nextInt(900000));
    } while (hasPincode(pincode));
    put(c, "id", UUID.randomUUID().toString());
    put(c, "pincode", pincode);
    final String server = enginesdkJNI.SwigDirector_ApiAccessStrategy_getServer(apiAccessStrategy);
    final String ticket = enginesdkJNI.SwigDirector_ApiAccessStrategy_getTicket(apiAccessStrategy);
    final String domain = enginesdkJNI.SwigDirector_ApiAccessStrategy_getDomain(apiAccessStrategy);
    final String user = enginesdkJNI.SwigDirector_ApiAccessStrategy_getUserId(apiAccessStrategy);
    final long organizer = num(c, "organizer");
    put(organizer, "id", user + "@" + domain);
    // the phone system keeps the conference too (its name and participants' ids): it opens its web meet
    final com.google.gson.JsonObject kept = new com.google.gson.JsonObject();
    kept.addProperty("name", str(c, "name"));
    kept.add("participants", new com.google.gson.JsonArray());
    for (Object participant : vec(num(c, "participants"))) {
      if (!str((Long) participant, "id").isEmpty()) {
        kept.getAsJsonArray("participants").add(str((Long) participant, "id"));
      }
    }
    new Thread(() -> {
      Map<String, String> found = new HashMap<>();
      List<Object> dialIn = new ArrayList<>();
      String[] webMeet = {"false"};
      try {
        java.net.HttpURLConnection h = serverRequest(server, ticket, "contacts/info/" + domain + "/"
            + java.net.URLEncoder.encode(user + "@" + domain, "UTF-8"));
        if (h.getResponseCode() == java.net.HttpURLConnection.HTTP_OK) {
          com.google.gson.JsonObject me = com.google.gson.JsonParser.parseString(new String(h.getInputStream().readAllBytes(),
              java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
          String[][] fields = {{"firstName", "firstname"}, {"lastName", "lastname"}, {"email", "email"}, {"businessPhone", "preferredNumber"}};
          for (String[] field : fields) {
            if (me.has(field[1]) && !me.get(field[1]).isJsonNull()) {
              found.put(field[0], me.get(field[1]).getAsString());
            }
          }
        }
      } catch (java.io.IOException e) {
        // the organiser keeps its id alone
      }
      try {
        java.net.HttpURLConnection h = serverRequest(server, ticket, "conference/" + domain + "/" + user + "/" + str(c, "id"));
        h.setRequestMethod("PUT");
        h.setDoOutput(true);
        h.getOutputStream().write(kept.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (h.getResponseCode() == java.net.HttpURLConnection.HTTP_OK) {
          com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(new String(h.getInputStream().readAllBytes(),
              java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
          for (com.google.gson.JsonElement n : answer.getAsJsonArray("dialInNumbers")) {
            dialIn.add(n.getAsString());
          }
          webMeet[0] = answer.has("webMeetAllowed") ? answer.get("webMeetAllowed").getAsString() : "false";
        }
      } catch (java.io.IOException e) {
        // the conference has no web meet
      }
      post(() -> {
        vec(num(c, "dialInNumbers")).addAll(dialIn);
        put(c, "webMeetAllowed", webMeet[0]);
        rec(organizer).putAll(found);
        conferences.put(str(c, "id"), c);
        enginesdkJNI.SwigDirector_ConferenceAsyncResultListener_onSuccess(l_, r);
      });
    }, "enginesdk-conference").start();
    return r;
  }

  private static boolean hasPincode(String pincode) {
    for (long kept : conferences.values()) {
      if (pincode.equals(str(kept, "pincode"))) {
        return true;
      }
    }
    return false;
  }

  @Implementation
  protected static long ConferenceService_updateConference(long p, ConferenceService o, long c, Conference c_, long l, ConferenceAsyncResultListener l_) {
    int status = conferenceStatus(str(c, "id"));
    if (status == 200) {
      conferences.put(str(c, "id"), c);
    }
    return conferenceAnswer(status, status == 200 ? c : 0, l_);
  }

  @Implementation
  protected static long ConferenceService_deleteConference(long p, ConferenceService o, String id, long l, AsyncTransactionListener l_) {
    int status = conferenceStatus(id);
    if (status == 200) {
      conferences.remove(id);
    }
    return answer(l_, status);
  }

  /**
   * The phone system answers a join and calls the user into the conference at the places asked for: of
   * them, the app's own (the softphone, also among all places) is rung here, by the conference (its
   * first dial-in number and its name), when the engine is signed in; the others are outside the app.
   */
  @Implementation
  protected static long ConferenceService_joinConference__SWIG_0(long p, ConferenceService o, String id, int answerPlace, long l, AsyncTransactionListener l_) {
    int status = conferenceStatus(id);
    long r = answer(l_, status);
    if (status == 200 && (answerPlace == AnswerPlace.AnswerPlaceAll.swigValue() || answerPlace == AnswerPlace.AnswerPlaceSoftphone.swigValue())) {
      final long c = conferences.get(id);
      final List<Object> dialIn = vec(num(c, "dialInNumbers"));
      post(() -> incomingCall(dialIn.isEmpty() ? "" : (String) dialIn.get(0), str(c, "name")));
    }
    return r;
  }

  @Implementation
  protected static long ConferenceService_joinConference__SWIG_1(long p, ConferenceService o, String id, String phoneNumber, long l, AsyncTransactionListener l_) {
    return answer(l_, isEmpty(phoneNumber) ? 400 : conferenceStatus(id));
  }

  // ---- Diversion (call forwarding): the forwarding number, kept per user on the server ----

  @Implementation protected static void DiversionService_AddDiversionServiceListener(long p, DiversionService o, long l, DiversionServiceListener l_) { diversionServiceListener = l_; }
  @Implementation protected static void DiversionService_RemoveDiversionServiceListener(long p, DiversionService o, long l, DiversionServiceListener l_) { diversionServiceListener = null; }
  @Implementation protected static int DiversionService_GetQueryDiversionRequestStatus(long p, DiversionService o) { return queryDiversionStatus; }
  @Implementation protected static int DiversionService_GetSetDiversionRequestStatus(long p, DiversionService o) { return setDiversionStatus; }
  @Implementation protected static String DiversionService_GetDiversionPhoneNumber(long p, DiversionService o) { return cfg("diversionPhoneNumber"); }

  /** An HTTP exchange with the server: curl code 3 (bad URL) without a server, 401 without credentials. */
  private static long operationResult(String server, String user, String secret) {
    long r = newRecord();
    put(r, "curlCode", isEmpty(server) ? 3L : 0L);
    put(r, "httpResponseCode", isEmpty(server) ? 0L : isEmpty(user) || isEmpty(secret) ? 401L : 200L);
    return r;
  }

  @Implementation
  protected static void DiversionService_QueryDiversionPhoneNumber(long p, DiversionService o, String server, String domain, String user, String ticket) {
    final long r = operationResult(server, user, ticket);
    final String key = server + "|" + domain + "|" + user;
    queryDiversionStatus = 1;
    post(() -> {
      queryDiversionStatus = 2;
      if (num(r, "httpResponseCode") == 200) {
        cfg("diversionPhoneNumber", diversionNumbers.containsKey(key) ? diversionNumbers.get(key) : "");
      }
      if (diversionServiceListener != null) {
        enginesdkJNI.SwigDirector_DiversionServiceListener_OnGetRequestStatusChanged(diversionServiceListener, 2, r);
        if (num(r, "httpResponseCode") == 200) {
          enginesdkJNI.SwigDirector_DiversionServiceListener_OnDiversionStatusChanged(diversionServiceListener, cfg("diversionPhoneNumber"));
        }
      }
    });
  }

  @Implementation
  protected static void DiversionService_SetDiversionPhoneNumber__SWIG_0(long p, DiversionService o, String server, String domain, String user, String ticket, String number, boolean notify) {
    final long r = operationResult(server, user, ticket);
    final String key = server + "|" + domain + "|" + user;
    setDiversionStatus = 1;
    post(() -> {
      setDiversionStatus = 2;
      if (num(r, "httpResponseCode") == 200) {
        diversionNumbers.put(key, number == null ? "" : number);
        cfg("diversionPhoneNumber", diversionNumbers.get(key));
      }
      if (diversionServiceListener != null) {
        enginesdkJNI.SwigDirector_DiversionServiceListener_OnSetRequestStatusChanged(diversionServiceListener, 2, r);
        if (num(r, "httpResponseCode") == 200 && notify) {
          enginesdkJNI.SwigDirector_DiversionServiceListener_OnDiversionStatusChanged(diversionServiceListener, cfg("diversionPhoneNumber"));
        }
      }
    });
  }

  @Implementation
  protected static void DiversionService_SetDiversionPhoneNumber__SWIG_1(long p, DiversionService o, String server, String domain, String user, String ticket, String number) {
    DiversionService_SetDiversionPhoneNumber__SWIG_0(p, o, server, domain, user, ticket, number, true);
  }

  @Implementation protected static void DiversionMappingService_AddDiversionMappingListener(long p, DiversionMappingService o, long l, DiversionMappingServiceListener l_) { diversionMappingListener = l_; }
  @Implementation protected static void DiversionMappingService_RemoveDiversionMappingListener(long p, DiversionMappingService o, long l, DiversionMappingServiceListener l_) { diversionMappingListener = null; }

  @Implementation
  protected static long DiversionMappingService_GetDiversions(long p, DiversionMappingService o) {
    long list = newVector();
    vec(list).addAll(diversionMappings);
    return list;
  }

  @Implementation
  protected static void DiversionMappingService_QueryDiversions(long p, DiversionMappingService o, String server, String domain, String user, String ticket) {
    final long r = operationResult(server, user, ticket);
    post(() -> {
      if (diversionMappingListener != null) {
        enginesdkJNI.SwigDirector_DiversionMappingServiceListener_OnQueryDiversionsMapping(diversionMappingListener, 2, r);
      }
    });
  }

  @Implementation
  protected static void DiversionMappingService_SetDiversions(long p, DiversionMappingService o, String server, String domain, String user, String ticket, long d, Diversions d_) {
    final long r = operationResult(server, user, ticket);
    final List<Object> mappings = new ArrayList<>(vec(d));
    post(() -> {
      if (num(r, "httpResponseCode") == 200) {
        diversionMappings.clear();
        diversionMappings.addAll(mappings);
      }
      if (diversionMappingListener != null) {
        enginesdkJNI.SwigDirector_DiversionMappingServiceListener_OnSetDiversionsMapping(diversionMappingListener, 2, r);
        if (num(r, "httpResponseCode") == 200) {
          enginesdkJNI.SwigDirector_DiversionMappingServiceListener_OnDiversionsUpdated(diversionMappingListener, DiversionMappingService_GetDiversions(p, o));
        }
      }
    });
  }
}
