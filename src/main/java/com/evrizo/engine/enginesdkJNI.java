/*
 * Declares the static bridge between the Java proxy classes of this package and the native engine
 * library, in both directions. Each native method takes a raw native handle (a long) and, in most
 * cases, the Java proxy that owns it, so proxy classes call in with both. The static SwigDirector_
 * methods run the other way: native code calls them to deliver events and queries to Java listener
 * and strategy objects, and each incoming handle is wrapped in a new non-owning proxy. The static
 * initializer loads the library and then runs module initialization, and every native member
 * relies on that order. Services, calls and configuration are reached through Engine handles,
 * while listeners and strategies are created in Java, connected to native counterparts and passed
 * to native setters. The class has no fields, so all state lives behind the handles.
 */
package com.evrizo.engine;

/**
 * Every member is static and there are no fields, so the class keeps no per-instance state.
 * Proxies use it as a flat table of native functions and callback entry points. Names follow the
 * pattern Type_member, which makes the owning proxy of each entry easy to find.
 */
public class enginesdkJNI {
   static {
      // The static block runs once, on first use of the class, before any native method here can
      // be linked. Any proxy that touches this class triggers it.
      try {
        // System.loadLibrary maps the bare name to the platform file name, such as libenginesdk.so
        // on Linux and Android, and searches the library path. Every native declaration below
        // stays unlinked until this succeeds.
        System.loadLibrary("enginesdk");
      } catch (UnsatisfiedLinkError e) {
        // The error is printed rather than rethrown, so callers never see an
        // ExceptionInInitializerError for a missing library.
        System.err.println("Native code library failed to load. \n" + e);
        // Exiting with status 1 ends the whole JVM or app process, not just the calling thread.
        // Any code that wants to recover from a missing library cannot do so past this point.
        System.exit(1);
      }
      // This must come after loadLibrary because swig_module_init is itself native. In the SWIG
      // runtime this step looks up the static SwigDirector_ methods of this class so native
      // directors can call back into Java. Renaming one of them or changing its parameter types
      // would break that lookup.
      swig_module_init();
   }
   /**
    * This is the only native entry here that takes a plain Object instead of a handle. The native
    * side therefore receives a Java reference directly. Compare Engine_setAndroidContext, which
    * takes three raw longs.
    */
   public static final native void setAndroidContext(Object jarg1);
   /**
    * This returns a handle to a new native object. A Java subclass of the proxy pairs it with
    * director_connect so that native virtual calls reach the Java overrides.
    */
   public static final native long new_ApiAccessStrategy();
   public static final native void delete_ApiAccessStrategy(long jarg1);
   /**
    * In SWIG's director model, change_ownership switches the native side between a weak and a
    * strong global reference to the Java object. With a strong reference, the Java listener cannot
    * be garbage-collected while native code may still call it.
    */
   public static final native void ApiAccessStrategy_change_ownership(ApiAccessStrategy jarg1, long jarg2, boolean jarg3);
   /**
    * cptr is the native handle to bind, mem_own says whether Java owns the native memory, and
    * weak_global chooses a weak or strong global reference to obj. The same four-argument shape
    * repeats for every listener and strategy below.
    */
   public static final native void ApiAccessStrategy_director_connect(ApiAccessStrategy obj, long cptr, boolean mem_own, boolean weak_global);
   /**
    * The plain form dispatches virtually and can land in a Java override. The SwigExplicit form
    * calls the native base implementation directly. The proxy uses the explicit form when nothing
    * overrides the method, or on a super call, which avoids an endless Java-to-native-to-Java
    * loop.
    */
   public static final native String ApiAccessStrategy_getDomain(long jarg1, ApiAccessStrategy jarg1_);
   public static final native String ApiAccessStrategy_getDomainSwigExplicitApiAccessStrategy(long jarg1, ApiAccessStrategy jarg1_);
   public static final native String ApiAccessStrategy_getServer(long jarg1, ApiAccessStrategy jarg1_);
   public static final native String ApiAccessStrategy_getServerSwigExplicitApiAccessStrategy(long jarg1, ApiAccessStrategy jarg1_);
   public static final native String ApiAccessStrategy_getTicket(long jarg1, ApiAccessStrategy jarg1_);
   public static final native String ApiAccessStrategy_getTicketSwigExplicitApiAccessStrategy(long jarg1, ApiAccessStrategy jarg1_);
   public static final native String ApiAccessStrategy_getUserId(long jarg1, ApiAccessStrategy jarg1_);
   public static final native String ApiAccessStrategy_getUserIdSwigExplicitApiAccessStrategy(long jarg1, ApiAccessStrategy jarg1_);
   /**
    * Native code calls this when its director needs the domain string. The value is whatever the
    * Java override returns and passes straight back to native code. The three methods that follow
    * use the same pattern for the server, user id and the remaining string value.
    */
   public static String SwigDirector_ApiAccessStrategy_getDomain(ApiAccessStrategy self) {
      return self.getDomain();
   }
   public static String SwigDirector_ApiAccessStrategy_getServer(ApiAccessStrategy self) {
      return self.getServer();
   }
   public static String SwigDirector_ApiAccessStrategy_getTicket(ApiAccessStrategy self) {
      return self.getTicket();
   }
   /**
    * This is the last of the four string queries. The native side gets no default from here, so a
    * Java override must return a usable value for each one.
    */
   public static String SwigDirector_ApiAccessStrategy_getUserId(ApiAccessStrategy self) {
      return self.getUserId();
   }
   /**
    * AsyncTransactionListener follows the same director layout as ApiAccessStrategy: a
    * constructor, a destructor, the ownership and connect entries, then a plain and an explicit
    * native entry for each callback.
    */
   public static final native long new_AsyncTransactionListener();
   public static final native void delete_AsyncTransactionListener(long jarg1);
   public static final native void AsyncTransactionListener_change_ownership(AsyncTransactionListener jarg1, long jarg2, boolean jarg3);
   public static final native void AsyncTransactionListener_director_connect(AsyncTransactionListener obj, long cptr, boolean mem_own, boolean weak_global);
   /**
    * Argument order is listener handle, listener proxy, transaction handle, transaction proxy.
    * Passing the proxies along with their handles keeps both Java objects reachable for the length
    * of the native call.
    */
   public static final native void AsyncTransactionListener_onFailure(long jarg1, AsyncTransactionListener jarg1_, long jarg2, AsyncTransaction jarg2_);
   public static final native void AsyncTransactionListener_onFailureSwigExplicitAsyncTransactionListener(long jarg1, AsyncTransactionListener jarg1_, long jarg2, AsyncTransaction jarg2_);
   public static final native void AsyncTransactionListener_onSuccess(long jarg1, AsyncTransactionListener jarg1_, long jarg2, AsyncTransaction jarg2_);
   public static final native void AsyncTransactionListener_onSuccessSwigExplicitAsyncTransactionListener(long jarg1, AsyncTransactionListener jarg1_, long jarg2, AsyncTransaction jarg2_);
   public static final native void AsyncTransactionListener_onTimeout(long jarg1, AsyncTransactionListener jarg1_, long jarg2, AsyncTransaction jarg2_);
   public static final native void AsyncTransactionListener_onTimeoutSwigExplicitAsyncTransactionListener(long jarg1, AsyncTransactionListener jarg1_, long jarg2, AsyncTransaction jarg2_);
   /**
    * A new AsyncTransaction wrapper is made on every callback. Under SWIG's convention, the false
    * flag means the wrapper does not own the native transaction and will not delete it. A listener
    * that stores the wrapper for later use relies on the native object still being alive.
    */
   public static void SwigDirector_AsyncTransactionListener_onFailure(AsyncTransactionListener self, long transaction) {
      self.onFailure(new AsyncTransaction(transaction, false));
   }
   /**
    * Success, failure and timeout all arrive with the same handle-wrapping step. Only the listener
    * method chosen differs, so one Java listener must handle all three outcomes.
    */
   public static void SwigDirector_AsyncTransactionListener_onSuccess(AsyncTransactionListener self, long transaction) {
      self.onSuccess(new AsyncTransaction(transaction, false));
   }
   public static void SwigDirector_AsyncTransactionListener_onTimeout(AsyncTransactionListener self, long transaction) {
      self.onTimeout(new AsyncTransaction(transaction, false));
   }
   /**
    * Only a destructor and a result-code reader are declared for AsyncTransaction, with no
    * constructor. Handles reach Java through the listener callbacks above.
    */
   public static final native void delete_AsyncTransaction(long jarg1);
   /**
    * The result code comes back as a raw int. Any meaning given to its values is decided outside
    * this class.
    */
   public static final native int AsyncTransaction_getResultCode(long jarg1, AsyncTransaction jarg1_);
   /**
    * BooleanAsyncResultListener repeats the three-outcome listener pattern, carrying
    * BooleanAsyncResult objects instead of transactions.
    */
   public static final native long new_BooleanAsyncResultListener();
   public static final native void delete_BooleanAsyncResultListener(long jarg1);
   public static final native void BooleanAsyncResultListener_change_ownership(BooleanAsyncResultListener jarg1, long jarg2, boolean jarg3);
   public static final native void BooleanAsyncResultListener_director_connect(BooleanAsyncResultListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void BooleanAsyncResultListener_onFailure(long jarg1, BooleanAsyncResultListener jarg1_, long jarg2, BooleanAsyncResult jarg2_);
   public static final native void BooleanAsyncResultListener_onFailureSwigExplicitBooleanAsyncResultListener(long jarg1, BooleanAsyncResultListener jarg1_, long jarg2, BooleanAsyncResult jarg2_);
   public static final native void BooleanAsyncResultListener_onSuccess(long jarg1, BooleanAsyncResultListener jarg1_, long jarg2, BooleanAsyncResult jarg2_);
   public static final native void BooleanAsyncResultListener_onSuccessSwigExplicitBooleanAsyncResultListener(long jarg1, BooleanAsyncResultListener jarg1_, long jarg2, BooleanAsyncResult jarg2_);
   public static final native void BooleanAsyncResultListener_onTimeout(long jarg1, BooleanAsyncResultListener jarg1_, long jarg2, BooleanAsyncResult jarg2_);
   public static final native void BooleanAsyncResultListener_onTimeoutSwigExplicitBooleanAsyncResultListener(long jarg1, BooleanAsyncResultListener jarg1_, long jarg2, BooleanAsyncResult jarg2_);
   /**
    * As in the transaction listener, the result handle is wrapped without ownership, so it stays
    * under native control after the callback returns.
    */
   public static void SwigDirector_BooleanAsyncResultListener_onFailure(BooleanAsyncResultListener self, long result) {
      self.onFailure(new BooleanAsyncResult(result, false));
   }
   public static void SwigDirector_BooleanAsyncResultListener_onSuccess(BooleanAsyncResultListener self, long result) {
      self.onSuccess(new BooleanAsyncResult(result, false));
   }
   public static void SwigDirector_BooleanAsyncResultListener_onTimeout(BooleanAsyncResultListener self, long result) {
      self.onTimeout(new BooleanAsyncResult(result, false));
   }
   public static final native void delete_BooleanAsyncResult(long jarg1);
   public static final native int BooleanAsyncResult_getResultCode(long jarg1, BooleanAsyncResult jarg1_);
   /**
    * Unlike the other async results, whose getValue returns a handle, this one returns a primitive
    * boolean. Reading it needs no further wrapping or lifetime care.
    */
   public static final native boolean BooleanAsyncResult_getValue(long jarg1, BooleanAsyncResult jarg1_);
   /**
    * CallControlListener receives three kinds of request about a call: answer, hold and resume.
    * Native code delivers them through the director methods below.
    */
   public static final native long new_CallControlListener();
   public static final native void delete_CallControlListener(long jarg1);
   public static final native void CallControlListener_change_ownership(CallControlListener jarg1, long jarg2, boolean jarg3);
   public static final native void CallControlListener_director_connect(CallControlListener obj, long cptr, boolean mem_own, boolean weak_global);
   /**
    * Every callback carries the Call as a handle plus its proxy, so the call object stays
    * reachable while native code runs.
    */
   public static final native void CallControlListener_onCallAnswerRequested(long jarg1, CallControlListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallControlListener_onCallAnswerRequestedSwigExplicitCallControlListener(long jarg1, CallControlListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallControlListener_onCallHoldRequested(long jarg1, CallControlListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallControlListener_onCallHoldRequestedSwigExplicitCallControlListener(long jarg1, CallControlListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallControlListener_onCallResumeRequested(long jarg1, CallControlListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallControlListener_onCallResumeRequestedSwigExplicitCallControlListener(long jarg1, CallControlListener jarg1_, long jarg2, Call jarg2_);
   /**
    * Each invocation builds a fresh non-owning Call wrapper, so the same native call seen twice
    * yields two distinct Java objects. Compare calls by values such as getCallId or getUniqueId,
    * not with ==.
    */
   public static void SwigDirector_CallControlListener_onCallAnswerRequested(CallControlListener self, long call) {
      self.onCallAnswerRequested(new Call(call, false));
   }
   public static void SwigDirector_CallControlListener_onCallHoldRequested(CallControlListener self, long call) {
      self.onCallHoldRequested(new Call(call, false));
   }
   public static void SwigDirector_CallControlListener_onCallResumeRequested(CallControlListener self, long call) {
      self.onCallResumeRequested(new Call(call, false));
   }
   /**
    * CallLifecycleListener reports a call's creation and termination. It uses the same director
    * structure as the other listeners.
    */
   public static final native long new_CallLifecycleListener();
   public static final native void delete_CallLifecycleListener(long jarg1);
   public static final native void CallLifecycleListener_change_ownership(CallLifecycleListener jarg1, long jarg2, boolean jarg3);
   public static final native void CallLifecycleListener_director_connect(CallLifecycleListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void CallLifecycleListener_onCallCreated(long jarg1, CallLifecycleListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallLifecycleListener_onCallCreatedSwigExplicitCallLifecycleListener(long jarg1, CallLifecycleListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallLifecycleListener_onCallTerminated(long jarg1, CallLifecycleListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallLifecycleListener_onCallTerminatedSwigExplicitCallLifecycleListener(long jarg1, CallLifecycleListener jarg1_, long jarg2, Call jarg2_);
   public static void SwigDirector_CallLifecycleListener_onCallCreated(CallLifecycleListener self, long call) {
      self.onCallCreated(new Call(call, false));
   }
   /**
    * After a termination callback the wrapper still does not own the call. Reading it later
    * depends on the native object outliving the callback.
    */
   public static void SwigDirector_CallLifecycleListener_onCallTerminated(CallLifecycleListener self, long call) {
      self.onCallTerminated(new Call(call, false));
   }
   /**
    * This returns a handle to a Calls collection rather than a Java list. Its elements are reached
    * through the Calls_ entries further down.
    */
   public static final native long CallService_getCalls(long jarg1, CallService jarg1_);
   public static final native boolean CallService_isPlaceCallAllowed(long jarg1, CallService jarg1_);
   /**
    * placeCall has two overloads, chosen by the proxy's own overloads. __SWIG_0 takes a String and
    * an int, and __SWIG_1 takes only the String. Both return a handle to wrap.
    */
   public static final native long CallService_placeCall__SWIG_0(long jarg1, CallService jarg1_, String jarg2, int jarg3);
   public static final native long CallService_placeCall__SWIG_1(long jarg1, CallService jarg1_, String jarg2);
   /**
    * reportPendingIncomingCall takes five strings and an int and returns a handle. The order of
    * the string arguments has to match the native declaration exactly, since nothing here checks
    * it.
    */
   public static final native long CallService_reportPendingIncomingCall(long jarg1, CallService jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, int jarg7);
   /**
    * Each listener setter passes a handle plus its proxy, which keeps the listener reachable only
    * for this call. Whether native code keeps the Java listener alive afterwards depends on the
    * ownership set through change_ownership, so a caller that keeps no reference of its own relies
    * on that setting.
    */
   public static final native void CallService_setCallControlListener(long jarg1, CallService jarg1_, long jarg2, CallControlListener jarg2_);
   public static final native void CallService_setCallLifecycleListener(long jarg1, CallService jarg1_, long jarg2, CallLifecycleListener jarg2_);
   public static final native void CallService_setCallStateListener(long jarg1, CallService jarg1_, long jarg2, CallStateListener jarg2_);
   public static final native void delete_CallService(long jarg1);
   /**
    * CallStateListener carries duration, remote-party and state changes. Two of its three
    * callbacks carry an extra value besides the call.
    */
   public static final native long new_CallStateListener();
   public static final native void delete_CallStateListener(long jarg1);
   public static final native void CallStateListener_change_ownership(CallStateListener jarg1, long jarg2, boolean jarg3);
   public static final native void CallStateListener_director_connect(CallStateListener obj, long cptr, boolean mem_own, boolean weak_global);
   /**
    * The duration arrives as a native long after the call pair. Its unit is not fixed by this
    * class.
    */
   public static final native void CallStateListener_onCallDurationChanged(long jarg1, CallStateListener jarg1_, long jarg2, Call jarg2_, long jarg3);
   public static final native void CallStateListener_onCallDurationChangedSwigExplicitCallStateListener(long jarg1, CallStateListener jarg1_, long jarg2, Call jarg2_, long jarg3);
   public static final native void CallStateListener_onCallRemotePartyChanged(long jarg1, CallStateListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallStateListener_onCallRemotePartyChangedSwigExplicitCallStateListener(long jarg1, CallStateListener jarg1_, long jarg2, Call jarg2_);
   public static final native void CallStateListener_onCallStateChanged(long jarg1, CallStateListener jarg1_, long jarg2, Call jarg2_, int jarg3);
   public static final native void CallStateListener_onCallStateChangedSwigExplicitCallStateListener(long jarg1, CallStateListener jarg1_, long jarg2, Call jarg2_, int jarg3);
   /**
    * The duration value is passed to Java unchanged. Only the call handle is wrapped.
    */
   public static void SwigDirector_CallStateListener_onCallDurationChanged(CallStateListener self, long call, long duration) {
      self.onCallDurationChanged(new Call(call, false), duration);
   }
   public static void SwigDirector_CallStateListener_onCallRemotePartyChanged(CallStateListener self, long call) {
      self.onCallRemotePartyChanged(new Call(call, false));
   }
   /**
    * The state arrives as an int and is mapped through ICall.CallState.swigToEnum, the same enum
    * used for ICall's state. A native state value with no matching constant would surface here,
    * inside a native-originated callback.
    */
   public static void SwigDirector_CallStateListener_onCallStateChanged(CallStateListener self, long call, int state) {
      self.onCallStateChanged(new Call(call, false), ICall.CallState.swigToEnum(state));
   }
   /**
    * SWIGUpcast turns a Call pointer into its base-class pointer. Under C++ inheritance the
    * address can shift, which is why a raw Call handle is never reused as a base handle.
    */
   public static final native long Call_SWIGUpcast(long jarg1);
   /**
    * The Call_ entries mirror the ICall_ list further down, method for method. Each takes the
    * handle plus the proxy so the proxy stays alive during the call.
    */
   public static final native String Call_getCallId(long jarg1, Call jarg1_);
   public static final native String Call_getUniqueId(long jarg1, Call jarg1_);
   public static final native boolean Call_isReferred(long jarg1, Call jarg1_);
   public static final native boolean Call_isIncoming(long jarg1, Call jarg1_);
   public static final native boolean Call_isMuted(long jarg1, Call jarg1_);
   /**
    * The state comes back as an int. The CallStateListener director maps the same kind of value
    * with ICall.CallState.swigToEnum.
    */
   public static final native int Call_getCallState(long jarg1, Call jarg1_);
   public static final native boolean Call_isPending(long jarg1, Call jarg1_);
   /**
    * The start time and duration are native longs. Their units and epoch are not defined in this
    * class.
    */
   public static final native long Call_getStartTime(long jarg1, Call jarg1_);
   public static final native long Call_getDuration(long jarg1, Call jarg1_);
   public static final native String Call_getCtiCallId(long jarg1, Call jarg1_);
   public static final native String Call_getRemotePartyId(long jarg1, Call jarg1_);
   public static final native String Call_getRemotePartyDisplayName(long jarg1, Call jarg1_);
   public static final native String Call_getRemotePartyDisplayNumber(long jarg1, Call jarg1_);
   /**
    * The terminated reason, its cause and the last failure are returned as raw ints. Only the
    * failure reason is returned as text.
    */
   public static final native int Call_getTerminatedReason(long jarg1, Call jarg1_);
   public static final native int Call_getTerminatedReasonCause(long jarg1, Call jarg1_);
   public static final native int Call_getLastCallFailure(long jarg1, Call jarg1_);
   public static final native String Call_getLastCallFailureReason(long jarg1, Call jarg1_);
   /**
    * hold, resume, answer, decline and hangup take no arguments beyond the call and return
    * nothing. Any outcome reaches Java through the call listeners, not through a return value.
    */
   public static final native void Call_hold(long jarg1, Call jarg1_);
   public static final native void Call_resume(long jarg1, Call jarg1_);
   public static final native void Call_answer(long jarg1, Call jarg1_);
   public static final native void Call_decline(long jarg1, Call jarg1_);
   public static final native void Call_hangup(long jarg1, Call jarg1_);
   public static final native void Call_playAlertSound(long jarg1, Call jarg1_, String jarg2);
   /**
    * DTMF is sent as an int. Which digit or tone each value selects is decided on the native side.
    */
   public static final native void Call_sendDtmf(long jarg1, Call jarg1_, int jarg2);
   public static final native void Call_mute(long jarg1, Call jarg1_);
   public static final native void Call_unmute(long jarg1, Call jarg1_);
   /**
    * transferTo has two overloads: __SWIG_0 takes a target string, and __SWIG_1 takes another
    * ICall as handle plus proxy. A Call passed to the second overload goes through its upcast base
    * handle.
    */
   public static final native void Call_transferTo__SWIG_0(long jarg1, Call jarg1_, String jarg2);
   public static final native void Call_transferTo__SWIG_1(long jarg1, Call jarg1_, long jarg2, ICall jarg2_);
   public static final native void delete_Call(long jarg1);
   /**
    * Calls is a native vector of Call. add and set take elements as handle plus proxy, and get
    * returns a handle that the proxy wraps.
    */
   public static final native void Calls_add(long jarg1, Calls jarg1_, long jarg2, Call jarg2_);
   public static final native void Calls_clear(long jarg1, Calls jarg1_);
   public static final native void Calls_reserve(long jarg1, Calls jarg1_, long jarg2);
   /**
    * The index is an int while size and capacity are longs. For example, a Calls of size 3 is read
    * with get(0), get(1) and get(2). What an out-of-range index does is left to native code.
    */
   public static final native long Calls_get(long jarg1, Calls jarg1_, int jarg2);
   public static final native void Calls_set(long jarg1, Calls jarg1_, int jarg2, long jarg3, Call jarg3_);
   public static final native long Calls_size(long jarg1, Calls jarg1_);
   public static final native long Calls_capacity(long jarg1, Calls jarg1_);
   public static final native boolean Calls_isEmpty(long jarg1, Calls jarg1_);
   /**
    * __SWIG_0 makes an empty collection. __SWIG_1 takes a single long with no proxy, unlike the
    * copy constructors elsewhere, which take a handle plus a proxy.
    */
   public static final native long new_Calls__SWIG_0();
   public static final native long new_Calls__SWIG_1(long jarg1);
   public static final native void delete_Calls(long jarg1);
   /**
    * ConferenceAsyncResultListener carries single-conference results through the standard three
    * callbacks.
    */
   public static final native long new_ConferenceAsyncResultListener();
   public static final native void delete_ConferenceAsyncResultListener(long jarg1);
   public static final native void ConferenceAsyncResultListener_change_ownership(ConferenceAsyncResultListener jarg1, long jarg2, boolean jarg3);
   public static final native void ConferenceAsyncResultListener_director_connect(ConferenceAsyncResultListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void ConferenceAsyncResultListener_onFailure(long jarg1, ConferenceAsyncResultListener jarg1_, long jarg2, ConferenceAsyncResult jarg2_);
   public static final native void ConferenceAsyncResultListener_onFailureSwigExplicitConferenceAsyncResultListener(long jarg1, ConferenceAsyncResultListener jarg1_, long jarg2, ConferenceAsyncResult jarg2_);
   public static final native void ConferenceAsyncResultListener_onSuccess(long jarg1, ConferenceAsyncResultListener jarg1_, long jarg2, ConferenceAsyncResult jarg2_);
   public static final native void ConferenceAsyncResultListener_onSuccessSwigExplicitConferenceAsyncResultListener(long jarg1, ConferenceAsyncResultListener jarg1_, long jarg2, ConferenceAsyncResult jarg2_);
   public static final native void ConferenceAsyncResultListener_onTimeout(long jarg1, ConferenceAsyncResultListener jarg1_, long jarg2, ConferenceAsyncResult jarg2_);
   public static final native void ConferenceAsyncResultListener_onTimeoutSwigExplicitConferenceAsyncResultListener(long jarg1, ConferenceAsyncResultListener jarg1_, long jarg2, ConferenceAsyncResult jarg2_);
   /**
    * The conference result is wrapped without ownership on every callback. A listener reads what
    * it needs before the native result goes away.
    */
   public static void SwigDirector_ConferenceAsyncResultListener_onFailure(ConferenceAsyncResultListener self, long result) {
      self.onFailure(new ConferenceAsyncResult(result, false));
   }
   public static void SwigDirector_ConferenceAsyncResultListener_onSuccess(ConferenceAsyncResultListener self, long result) {
      self.onSuccess(new ConferenceAsyncResult(result, false));
   }
   public static void SwigDirector_ConferenceAsyncResultListener_onTimeout(ConferenceAsyncResultListener self, long result) {
      self.onTimeout(new ConferenceAsyncResult(result, false));
   }
   public static final native void delete_ConferenceAsyncResult(long jarg1);
   public static final native int ConferenceAsyncResult_getResultCode(long jarg1, ConferenceAsyncResult jarg1_);
   /**
    * getValue returns a handle, not a Java Conference. The proxy wraps it, so the conference stays
    * native.
    */
   public static final native long ConferenceAsyncResult_getValue(long jarg1, ConferenceAsyncResult jarg1_);
   /**
    * ConferencesAsyncResultListener is the plural twin of the conference listener. Its result
    * holds a handle to a Conferences collection.
    */
   public static final native long new_ConferencesAsyncResultListener();
   public static final native void delete_ConferencesAsyncResultListener(long jarg1);
   public static final native void ConferencesAsyncResultListener_change_ownership(ConferencesAsyncResultListener jarg1, long jarg2, boolean jarg3);
   public static final native void ConferencesAsyncResultListener_director_connect(ConferencesAsyncResultListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void ConferencesAsyncResultListener_onFailure(long jarg1, ConferencesAsyncResultListener jarg1_, long jarg2, ConferencesAsyncResult jarg2_);
   public static final native void ConferencesAsyncResultListener_onFailureSwigExplicitConferencesAsyncResultListener(long jarg1, ConferencesAsyncResultListener jarg1_, long jarg2, ConferencesAsyncResult jarg2_);
   public static final native void ConferencesAsyncResultListener_onSuccess(long jarg1, ConferencesAsyncResultListener jarg1_, long jarg2, ConferencesAsyncResult jarg2_);
   public static final native void ConferencesAsyncResultListener_onSuccessSwigExplicitConferencesAsyncResultListener(long jarg1, ConferencesAsyncResultListener jarg1_, long jarg2, ConferencesAsyncResult jarg2_);
   public static final native void ConferencesAsyncResultListener_onTimeout(long jarg1, ConferencesAsyncResultListener jarg1_, long jarg2, ConferencesAsyncResult jarg2_);
   public static final native void ConferencesAsyncResultListener_onTimeoutSwigExplicitConferencesAsyncResultListener(long jarg1, ConferencesAsyncResultListener jarg1_, long jarg2, ConferencesAsyncResult jarg2_);
   /**
    * The three director bodies differ only in which listener method they call. The result handle
    * is wrapped the same way each time.
    */
   public static void SwigDirector_ConferencesAsyncResultListener_onFailure(ConferencesAsyncResultListener self, long result) {
      self.onFailure(new ConferencesAsyncResult(result, false));
   }
   public static void SwigDirector_ConferencesAsyncResultListener_onSuccess(ConferencesAsyncResultListener self, long result) {
      self.onSuccess(new ConferencesAsyncResult(result, false));
   }
   public static void SwigDirector_ConferencesAsyncResultListener_onTimeout(ConferencesAsyncResultListener self, long result) {
      self.onTimeout(new ConferencesAsyncResult(result, false));
   }
   public static final native void delete_ConferencesAsyncResult(long jarg1);
   public static final native int ConferencesAsyncResult_getResultCode(long jarg1, ConferencesAsyncResult jarg1_);
   /**
    * This returns a handle that the proxy wraps as the collection of conferences.
    */
   public static final native long ConferencesAsyncResult_getValue(long jarg1, ConferencesAsyncResult jarg1_);
   /**
    * DialInNumbers is a native vector of strings. Unlike the other collections, add and set take a
    * String value and get returns a String, not a handle.
    */
   public static final native long new_DialInNumbers__SWIG_0();
   public static final native long new_DialInNumbers__SWIG_1(long jarg1);
   public static final native void delete_DialInNumbers(long jarg1);
   public static final native void DialInNumbers_add(long jarg1, DialInNumbers jarg1_, String jarg2);
   public static final native void DialInNumbers_clear(long jarg1, DialInNumbers jarg1_);
   public static final native void DialInNumbers_reserve(long jarg1, DialInNumbers jarg1_, long jarg2);
   /**
    * get returns a Java String copy, so changing it in Java leaves the collection as it was.
    * DialInNumbers_set with the index writes a value back.
    */
   public static final native String DialInNumbers_get(long jarg1, DialInNumbers jarg1_, int jarg2);
   public static final native void DialInNumbers_set(long jarg1, DialInNumbers jarg1_, int jarg2, String jarg3);
   public static final native long DialInNumbers_size(long jarg1, DialInNumbers jarg1_);
   public static final native long DialInNumbers_capacity(long jarg1, DialInNumbers jarg1_);
   public static final native boolean DialInNumbers_isEmpty(long jarg1, DialInNumbers jarg1_);
   /**
    * Conference.Participant is a nested proxy class. Its members use getX and setX methods, not
    * field accessors.
    */
   public static final native void delete_Conference_Participant(long jarg1);
   public static final native long new_Conference_Participant();
   public static final native String Conference_Participant_getId(long jarg1, Conference.Participant jarg1_);
   public static final native String Conference_Participant_getFirstName(long jarg1, Conference.Participant jarg1_);
   public static final native String Conference_Participant_getLastName(long jarg1, Conference.Participant jarg1_);
   public static final native String Conference_Participant_getEmail(long jarg1, Conference.Participant jarg1_);
   public static final native String Conference_Participant_getBusinessPhone(long jarg1, Conference.Participant jarg1_);
   public static final native String Conference_Participant_getMobilePhone(long jarg1, Conference.Participant jarg1_);
   public static final native void Conference_Participant_setId(long jarg1, Conference.Participant jarg1_, String jarg2);
   public static final native void Conference_Participant_setFirstName(long jarg1, Conference.Participant jarg1_, String jarg2);
   public static final native void Conference_Participant_setLastName(long jarg1, Conference.Participant jarg1_, String jarg2);
   public static final native void Conference_Participant_setEmail(long jarg1, Conference.Participant jarg1_, String jarg2);
   public static final native void Conference_Participant_setBusinessPhone(long jarg1, Conference.Participant jarg1_, String jarg2);
   public static final native void Conference_Participant_setMobilePhone(long jarg1, Conference.Participant jarg1_, String jarg2);
   /**
    * Participants is a native vector of Conference.Participant, with the same add, get, set and
    * size layout as Calls.
    */
   public static final native void Participants_add(long jarg1, Participants jarg1_, long jarg2, Conference.Participant jarg2_);
   public static final native void Participants_clear(long jarg1, Participants jarg1_);
   public static final native void Participants_reserve(long jarg1, Participants jarg1_, long jarg2);
   public static final native long Participants_get(long jarg1, Participants jarg1_, int jarg2);
   public static final native void Participants_set(long jarg1, Participants jarg1_, int jarg2, long jarg3, Conference.Participant jarg3_);
   public static final native long Participants_size(long jarg1, Participants jarg1_);
   public static final native long Participants_capacity(long jarg1, Participants jarg1_);
   public static final native boolean Participants_isEmpty(long jarg1, Participants jarg1_);
   public static final native long new_Participants__SWIG_0();
   public static final native long new_Participants__SWIG_1(long jarg1);
   public static final native void delete_Participants(long jarg1);
   /**
    * Only a constructor, a destructor and an upcast are declared for Conference.Organizer. Its
    * other data is reached through base-class entries after SWIGUpcast adjusts the pointer.
    */
   public static final native void delete_Conference_Organizer(long jarg1);
   public static final native long new_Conference_Organizer();
   public static final native long Conference_Organizer_SWIGUpcast(long jarg1);
   public static final native void delete_Conference(long jarg1);
   public static final native long new_Conference();
   /**
    * The conference getters and setters work directly on the native object. Each setter changes
    * only that native object.
    */
   public static final native String Conference_getId(long jarg1, Conference jarg1_);
   public static final native String Conference_getMeetId(long jarg1, Conference jarg1_);
   public static final native String Conference_getName(long jarg1, Conference jarg1_);
   public static final native String Conference_getPincode(long jarg1, Conference jarg1_);
   /**
    * The frequency is an int code. The reminder and SMS timeouts are longs with units not shown
    * here.
    */
   public static final native int Conference_getFrequency(long jarg1, Conference jarg1_);
   public static final native long Conference_getReminderTimeout(long jarg1, Conference jarg1_);
   /**
    * The getter is spelled getSMSTimeout and the setter setSmsTimeout. A search for one name will
    * not find the other.
    */
   public static final native long Conference_getSMSTimeout(long jarg1, Conference jarg1_);
   public static final native String Conference_getStartTime(long jarg1, Conference jarg1_);
   public static final native String Conference_getEndTime(long jarg1, Conference jarg1_);
   public static final native String Conference_getTimezone(long jarg1, Conference jarg1_);
   public static final native String Conference_getWebMeetAllowed(long jarg1, Conference jarg1_);
   public static final native String Conference_getBinderId(long jarg1, Conference jarg1_);
   public static final native String Conference_getMeetingNote(long jarg1, Conference jarg1_);
   /**
    * Participants, dial-in numbers and the organizer come back as handles, not as copies built in
    * Java.
    */
   public static final native long Conference_getParticipants(long jarg1, Conference jarg1_);
   public static final native long Conference_getDialInNumbers(long jarg1, Conference jarg1_);
   public static final native long Conference_getOrganizer(long jarg1, Conference jarg1_);
   public static final native void Conference_setId(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setMeetId(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setName(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setPincode(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setFrequency(long jarg1, Conference jarg1_, int jarg2);
   public static final native void Conference_setReminderTimeout(long jarg1, Conference jarg1_, long jarg2);
   public static final native void Conference_setSmsTimeout(long jarg1, Conference jarg1_, long jarg2);
   public static final native void Conference_setStartTime(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setEndTime(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setTimezone(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setWebMeetAllowed(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setBinderId(long jarg1, Conference jarg1_, String jarg2);
   public static final native void Conference_setMeetingNote(long jarg1, Conference jarg1_, String jarg2);
   /**
    * These setters take the new value as a handle plus its proxy, so the supplied collection or
    * organizer stays reachable during the call.
    */
   public static final native void Conference_setParticipants(long jarg1, Conference jarg1_, long jarg2, Participants jarg2_);
   public static final native void Conference_setDialInNumbers(long jarg1, Conference jarg1_, long jarg2, DialInNumbers jarg2_);
   public static final native void Conference_setOrganizer(long jarg1, Conference jarg1_, long jarg2, Conference.Organizer jarg2_);
   /**
    * Conferences is a native vector of Conference with the standard collection layout.
    */
   public static final native void Conferences_add(long jarg1, Conferences jarg1_, long jarg2, Conference jarg2_);
   public static final native void Conferences_clear(long jarg1, Conferences jarg1_);
   public static final native void Conferences_reserve(long jarg1, Conferences jarg1_, long jarg2);
   public static final native long Conferences_get(long jarg1, Conferences jarg1_, int jarg2);
   public static final native void Conferences_set(long jarg1, Conferences jarg1_, int jarg2, long jarg3, Conference jarg3_);
   public static final native long Conferences_size(long jarg1, Conferences jarg1_);
   public static final native long Conferences_capacity(long jarg1, Conferences jarg1_);
   public static final native boolean Conferences_isEmpty(long jarg1, Conferences jarg1_);
   public static final native long new_Conferences__SWIG_0();
   public static final native long new_Conferences__SWIG_1(long jarg1);
   public static final native void delete_Conferences(long jarg1);
   /**
    * Every ConferenceService operation takes a listener as handle plus proxy and returns a handle.
    * Results arrive later through the listener callbacks, not as the return value.
    */
   public static final native long ConferenceService_getConference(long jarg1, ConferenceService jarg1_, String jarg2, long jarg3, ConferenceAsyncResultListener jarg3_);
   public static final native long ConferenceService_createConference(long jarg1, ConferenceService jarg1_, long jarg2, Conference jarg2_, long jarg3, ConferenceAsyncResultListener jarg3_);
   public static final native long ConferenceService_updateConference(long jarg1, ConferenceService jarg1_, long jarg2, Conference jarg2_, long jarg3, ConferenceAsyncResultListener jarg3_);
   /**
    * Delete and join report through AsyncTransactionListener, while get, create and update report
    * through ConferenceAsyncResultListener.
    */
   public static final native long ConferenceService_deleteConference(long jarg1, ConferenceService jarg1_, String jarg2, long jarg3, AsyncTransactionListener jarg3_);
   public static final native long ConferenceService_getConferences(long jarg1, ConferenceService jarg1_, long jarg2, ConferencesAsyncResultListener jarg2_);
   /**
    * joinConference has two overloads: __SWIG_0 takes an int second argument and __SWIG_1 takes a
    * String. The proxy picks one by its own overloads.
    */
   public static final native long ConferenceService_joinConference__SWIG_0(long jarg1, ConferenceService jarg1_, String jarg2, int jarg3, long jarg4, AsyncTransactionListener jarg4_);
   public static final native long ConferenceService_joinConference__SWIG_1(long jarg1, ConferenceService jarg1_, String jarg2, String jarg3, long jarg4, AsyncTransactionListener jarg4_);
   public static final native void delete_ConferenceService(long jarg1);
   /**
    * Configuration has a destructor but no constructor entry. Engine_getConfiguration supplies a
    * handle to it.
    */
   public static final native void delete_Configuration(long jarg1);
   public static final native String Configuration_getUsername(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getPassword(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getApplicationName(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getUserAgentHeader(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getServerUrl(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getAuthenticationToken(long jarg1, Configuration jarg1_);
   /**
    * The incoming calls limit is the only int setting. The remaining settings are strings, one
    * handle and one boolean.
    */
   public static final native int Configuration_getIncomingCallsLimit(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getVendorName(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getPushNotificationUri(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getSipInstanceId(long jarg1, Configuration jarg1_);
   /**
    * getDeviceActivationInfo returns a handle, and hasDeviceActivationInfo lets callers check for
    * presence before reading it.
    */
   public static final native long Configuration_getDeviceActivationInfo(long jarg1, Configuration jarg1_);
   public static final native boolean Configuration_hasDeviceActivationInfo(long jarg1, Configuration jarg1_);
   public static final native String Configuration_getCertificateStorePath(long jarg1, Configuration jarg1_);
   public static final native boolean Configuration_getValidateCertificates(long jarg1, Configuration jarg1_);
   public static final native void Configuration_setUsername(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setPassword(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setApplicationName(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setUserAgentHeader(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setServerUrl(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setAuthenticationToken(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setIncomingCallsLimit(long jarg1, Configuration jarg1_, int jarg2);
   public static final native void Configuration_setVendorName(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setPushNotificationUri(long jarg1, Configuration jarg1_, String jarg2);
   /**
    * The info is passed as a handle plus its proxy. The same DeviceActivationInfo type is accepted
    * by Engine_login__SWIG_1.
    */
   public static final native void Configuration_setDeviceActivationInfo(long jarg1, Configuration jarg1_, long jarg2, DeviceActivationInfo jarg2_);
   public static final native void Configuration_setCertificateStorePath(long jarg1, Configuration jarg1_, String jarg2);
   public static final native void Configuration_setValidateCertificates(long jarg1, Configuration jarg1_, boolean jarg2);
   /**
    * __SWIG_0 builds an empty document. __SWIG_1 builds one from another document given as handle
    * plus proxy.
    */
   public static final native long new_ContactDocument__SWIG_0();
   public static final native long new_ContactDocument__SWIG_1(long jarg1, ContactDocument jarg1_);
   /**
    * ContactDocument exposes public native fields through _get and _set pairs, unlike Conference,
    * which uses getX and setX methods. The suffix tells a maintainer which form the native type
    * uses.
    */
   public static final native String ContactDocument_cid_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_cid_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_firstName_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_firstName_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_lastName_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_lastName_set(long jarg1, ContactDocument jarg1_, String jarg2);
   /**
    * phoneNumbers is read as a handle to a PhoneNumbers collection and set from one, not as a Java
    * list.
    */
   public static final native long ContactDocument_phoneNumbers_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_phoneNumbers_set(long jarg1, ContactDocument jarg1_, long jarg2, PhoneNumbers jarg2_);
   public static final native String ContactDocument_company_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_company_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_email_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_email_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_department_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_department_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_postalCode_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_postalCode_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_city_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_city_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_speedDial_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_speedDial_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_contactStatus_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_contactStatus_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_ownerType_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_ownerType_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_street_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_street_set(long jarg1, ContactDocument jarg1_, String jarg2);
   public static final native String ContactDocument_country_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_country_set(long jarg1, ContactDocument jarg1_, String jarg2);
   /**
    * showInContactList is the only boolean field in the document. The rest are strings, apart from
    * the phone-number collection.
    */
   public static final native boolean ContactDocument_showInContactList_get(long jarg1, ContactDocument jarg1_);
   public static final native void ContactDocument_showInContactList_set(long jarg1, ContactDocument jarg1_, boolean jarg2);
   /**
    * Equality is decided natively. The other document is passed as handle plus proxy.
    */
   public static final native boolean ContactDocument_equals(long jarg1, ContactDocument jarg1_, long jarg2, ContactDocument jarg2_);
   public static final native void delete_ContactDocument(long jarg1);
   /**
    * This gives the base-class pointer for a document. It is needed whenever a ContactDocument is
    * used through the base proxy.
    */
   public static final native long ContactDocument_SWIGUpcast(long jarg1);
   /**
    * ContactDocumentAsyncResultListener delivers single-document results from the personal contact
    * service.
    */
   public static final native long new_ContactDocumentAsyncResultListener();
   public static final native void delete_ContactDocumentAsyncResultListener(long jarg1);
   public static final native void ContactDocumentAsyncResultListener_change_ownership(ContactDocumentAsyncResultListener jarg1, long jarg2, boolean jarg3);
   public static final native void ContactDocumentAsyncResultListener_director_connect(ContactDocumentAsyncResultListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void ContactDocumentAsyncResultListener_onFailure(long jarg1, ContactDocumentAsyncResultListener jarg1_, long jarg2, ContactDocumentAsyncResult jarg2_);
   public static final native void ContactDocumentAsyncResultListener_onFailureSwigExplicitContactDocumentAsyncResultListener(long jarg1, ContactDocumentAsyncResultListener jarg1_, long jarg2, ContactDocumentAsyncResult jarg2_);
   public static final native void ContactDocumentAsyncResultListener_onSuccess(long jarg1, ContactDocumentAsyncResultListener jarg1_, long jarg2, ContactDocumentAsyncResult jarg2_);
   public static final native void ContactDocumentAsyncResultListener_onSuccessSwigExplicitContactDocumentAsyncResultListener(long jarg1, ContactDocumentAsyncResultListener jarg1_, long jarg2, ContactDocumentAsyncResult jarg2_);
   public static final native void ContactDocumentAsyncResultListener_onTimeout(long jarg1, ContactDocumentAsyncResultListener jarg1_, long jarg2, ContactDocumentAsyncResult jarg2_);
   public static final native void ContactDocumentAsyncResultListener_onTimeoutSwigExplicitContactDocumentAsyncResultListener(long jarg1, ContactDocumentAsyncResultListener jarg1_, long jarg2, ContactDocumentAsyncResult jarg2_);
   /**
    * Each outcome wraps the document result without ownership before handing it to Java.
    */
   public static void SwigDirector_ContactDocumentAsyncResultListener_onFailure(ContactDocumentAsyncResultListener self, long result) {
      self.onFailure(new ContactDocumentAsyncResult(result, false));
   }
   public static void SwigDirector_ContactDocumentAsyncResultListener_onSuccess(ContactDocumentAsyncResultListener self, long result) {
      self.onSuccess(new ContactDocumentAsyncResult(result, false));
   }
   public static void SwigDirector_ContactDocumentAsyncResultListener_onTimeout(ContactDocumentAsyncResultListener self, long result) {
      self.onTimeout(new ContactDocumentAsyncResult(result, false));
   }
   public static final native void delete_ContactDocumentAsyncResult(long jarg1);
   public static final native int ContactDocumentAsyncResult_getResultCode(long jarg1, ContactDocumentAsyncResult jarg1_);
   /**
    * This returns a handle that the proxy wraps as the contact document.
    */
   public static final native long ContactDocumentAsyncResult_getValue(long jarg1, ContactDocumentAsyncResult jarg1_);
   /**
    * Add, remove and status changes report through AsyncTransactionListener, while the favorite
    * query reports through BooleanAsyncResultListener. Each returns a handle.
    */
   public static final native long ContactListService_addContact(long jarg1, ContactListService jarg1_, String jarg2, long jarg3, AsyncTransactionListener jarg3_);
   public static final native long ContactListService_removeContact(long jarg1, ContactListService jarg1_, String jarg2, long jarg3, AsyncTransactionListener jarg3_);
   /**
    * The new status is passed as an int next to the contact identifier string.
    */
   public static final native long ContactListService_setContactStatus(long jarg1, ContactListService jarg1_, String jarg2, int jarg3, long jarg4, AsyncTransactionListener jarg4_);
   public static final native long ContactListService_isFavoriteContact(long jarg1, ContactListService jarg1_, String jarg2, long jarg3, BooleanAsyncResultListener jarg3_);
   public static final native void delete_ContactListService(long jarg1);
   /**
    * DeviceActivationAsyncResultListener receives the outcome of the two device activation calls
    * below.
    */
   public static final native long new_DeviceActivationAsyncResultListener();
   public static final native void delete_DeviceActivationAsyncResultListener(long jarg1);
   public static final native void DeviceActivationAsyncResultListener_change_ownership(DeviceActivationAsyncResultListener jarg1, long jarg2, boolean jarg3);
   public static final native void DeviceActivationAsyncResultListener_director_connect(DeviceActivationAsyncResultListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void DeviceActivationAsyncResultListener_onFailure(long jarg1, DeviceActivationAsyncResultListener jarg1_, long jarg2, DeviceActivationAsyncResult jarg2_);
   public static final native void DeviceActivationAsyncResultListener_onFailureSwigExplicitDeviceActivationAsyncResultListener(long jarg1, DeviceActivationAsyncResultListener jarg1_, long jarg2, DeviceActivationAsyncResult jarg2_);
   public static final native void DeviceActivationAsyncResultListener_onSuccess(long jarg1, DeviceActivationAsyncResultListener jarg1_, long jarg2, DeviceActivationAsyncResult jarg2_);
   public static final native void DeviceActivationAsyncResultListener_onSuccessSwigExplicitDeviceActivationAsyncResultListener(long jarg1, DeviceActivationAsyncResultListener jarg1_, long jarg2, DeviceActivationAsyncResult jarg2_);
   public static final native void DeviceActivationAsyncResultListener_onTimeout(long jarg1, DeviceActivationAsyncResultListener jarg1_, long jarg2, DeviceActivationAsyncResult jarg2_);
   public static final native void DeviceActivationAsyncResultListener_onTimeoutSwigExplicitDeviceActivationAsyncResultListener(long jarg1, DeviceActivationAsyncResultListener jarg1_, long jarg2, DeviceActivationAsyncResult jarg2_);
   /**
    * Each outcome wraps the activation result without ownership on every callback.
    */
   public static void SwigDirector_DeviceActivationAsyncResultListener_onFailure(DeviceActivationAsyncResultListener self, long result) {
      self.onFailure(new DeviceActivationAsyncResult(result, false));
   }
   public static void SwigDirector_DeviceActivationAsyncResultListener_onSuccess(DeviceActivationAsyncResultListener self, long result) {
      self.onSuccess(new DeviceActivationAsyncResult(result, false));
   }
   public static void SwigDirector_DeviceActivationAsyncResultListener_onTimeout(DeviceActivationAsyncResultListener self, long result) {
      self.onTimeout(new DeviceActivationAsyncResult(result, false));
   }
   public static final native void delete_DeviceActivationAsyncResult(long jarg1);
   public static final native int DeviceActivationAsyncResult_getResultCode(long jarg1, DeviceActivationAsyncResult jarg1_);
   public static final native long DeviceActivationAsyncResult_getValue(long jarg1, DeviceActivationAsyncResult jarg1_);
   /**
    * DeviceActivationInfo holds four public string fields, read and written through _get and _set
    * pairs.
    */
   public static final native void delete_DeviceActivationInfo(long jarg1);
   public static final native long new_DeviceActivationInfo();
   public static final native String DeviceActivationInfo_userId_get(long jarg1, DeviceActivationInfo jarg1_);
   public static final native void DeviceActivationInfo_userId_set(long jarg1, DeviceActivationInfo jarg1_, String jarg2);
   public static final native String DeviceActivationInfo_ticket_get(long jarg1, DeviceActivationInfo jarg1_);
   public static final native void DeviceActivationInfo_ticket_set(long jarg1, DeviceActivationInfo jarg1_, String jarg2);
   public static final native String DeviceActivationInfo_domain_get(long jarg1, DeviceActivationInfo jarg1_);
   public static final native void DeviceActivationInfo_domain_set(long jarg1, DeviceActivationInfo jarg1_, String jarg2);
   public static final native String DeviceActivationInfo_baseUrl_get(long jarg1, DeviceActivationInfo jarg1_);
   public static final native void DeviceActivationInfo_baseUrl_set(long jarg1, DeviceActivationInfo jarg1_, String jarg2);
   /**
    * Requesting a code reports through AsyncTransactionListener. The two activation methods report
    * through DeviceActivationAsyncResultListener and take an extra string argument. The argument
    * lists must match the native order exactly.
    */
   public static final native long DeviceActivationService_requestActivationCode(long jarg1, DeviceActivationService jarg1_, String jarg2, String jarg3, String jarg4, int jarg5, long jarg6, AsyncTransactionListener jarg6_);
   public static final native long DeviceActivationService_activateDeviceWithActivationCode(long jarg1, DeviceActivationService jarg1_, String jarg2, String jarg3, String jarg4, int jarg5, String jarg6, long jarg7, DeviceActivationAsyncResultListener jarg7_);
   public static final native long DeviceActivationService_activateDeviceWithPassword(long jarg1, DeviceActivationService jarg1_, String jarg2, String jarg3, String jarg4, int jarg5, String jarg6, long jarg7, DeviceActivationAsyncResultListener jarg7_);
   public static final native void delete_DeviceActivationService(long jarg1);
   /**
    * DiversionMappingServiceListener has no SwigExplicit entries and capitalized method names.
    * Each callback has a single native entry, so there is no separate base-implementation call
    * from Java.
    */
   public static final native long new_DiversionMappingServiceListener();
   public static final native void delete_DiversionMappingServiceListener(long jarg1);
   public static final native void DiversionMappingServiceListener_change_ownership(DiversionMappingServiceListener jarg1, long jarg2, boolean jarg3);
   public static final native void DiversionMappingServiceListener_director_connect(DiversionMappingServiceListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void DiversionMappingServiceListener_OnDiversionsUpdated(long jarg1, DiversionMappingServiceListener jarg1_, long jarg2, Diversions jarg2_);
   /**
    * The query and set callbacks carry an int status and an OperationResult as handle plus proxy.
    */
   public static final native void DiversionMappingServiceListener_OnQueryDiversionsMapping(long jarg1, DiversionMappingServiceListener jarg1_, int jarg2, long jarg3, OperationResult jarg3_);
   public static final native void DiversionMappingServiceListener_OnSetDiversionsMapping(long jarg1, DiversionMappingServiceListener jarg1_, int jarg2, long jarg3, OperationResult jarg3_);
   public static void SwigDirector_DiversionMappingServiceListener_OnDiversionsUpdated(DiversionMappingServiceListener self, long diversions) {
      self.OnDiversionsUpdated(new Diversions(diversions, false));
   }
   /**
    * The status is mapped with RequestStatus.swigToEnum and the result is wrapped without
    * ownership. Both values reach the listener together.
    */
   public static void SwigDirector_DiversionMappingServiceListener_OnQueryDiversionsMapping(DiversionMappingServiceListener self, int status, long result) {
      self.OnQueryDiversionsMapping(RequestStatus.swigToEnum(status), new OperationResult(result, false));
   }
   public static void SwigDirector_DiversionMappingServiceListener_OnSetDiversionsMapping(DiversionMappingServiceListener self, int status, long result) {
      self.OnSetDiversionsMapping(RequestStatus.swigToEnum(status), new OperationResult(result, false));
   }
   /**
    * There are three constructors: an empty one, a copy from another mapping given as handle plus
    * proxy, and one from two strings.
    */
   public static final native long new_DiversionMapping__SWIG_0();
   public static final native long new_DiversionMapping__SWIG_1(long jarg1, DiversionMapping jarg1_);
   public static final native long new_DiversionMapping__SWIG_2(String jarg1, String jarg2);
   public static final native String DiversionMapping_GetActivityId(long jarg1, DiversionMapping jarg1_);
   public static final native String DiversionMapping_GetPhoneNumber(long jarg1, DiversionMapping jarg1_);
   public static final native void DiversionMapping_SetActivityId(long jarg1, DiversionMapping jarg1_, String jarg2);
   public static final native void DiversionMapping_SetPhoneNumber(long jarg1, DiversionMapping jarg1_, String jarg2);
   public static final native boolean DiversionMapping_equals(long jarg1, DiversionMapping jarg1_, long jarg2, DiversionMapping jarg2_);
   public static final native void delete_DiversionMapping(long jarg1);
   /**
    * Diversions is a native vector of DiversionMapping with the standard collection layout.
    */
   public static final native void Diversions_add(long jarg1, Diversions jarg1_, long jarg2, DiversionMapping jarg2_);
   public static final native void Diversions_clear(long jarg1, Diversions jarg1_);
   public static final native void Diversions_reserve(long jarg1, Diversions jarg1_, long jarg2);
   public static final native long Diversions_get(long jarg1, Diversions jarg1_, int jarg2);
   public static final native void Diversions_set(long jarg1, Diversions jarg1_, int jarg2, long jarg3, DiversionMapping jarg3_);
   public static final native long Diversions_size(long jarg1, Diversions jarg1_);
   public static final native long Diversions_capacity(long jarg1, Diversions jarg1_);
   public static final native boolean Diversions_isEmpty(long jarg1, Diversions jarg1_);
   public static final native long new_Diversions__SWIG_0();
   public static final native long new_Diversions__SWIG_1(long jarg1);
   public static final native void delete_Diversions(long jarg1);
   public static final native long DiversionMappingService_GetDiversions(long jarg1, DiversionMappingService jarg1_);
   /**
    * Query and set return void and take no callback. The service offers GetDiversions and listener
    * registration as the ways to observe results.
    */
   public static final native void DiversionMappingService_QueryDiversions(long jarg1, DiversionMappingService jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
   public static final native void DiversionMappingService_SetDiversions(long jarg1, DiversionMappingService jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, long jarg6, Diversions jarg6_);
   /**
    * Listener add and remove both take the listener as handle plus proxy.
    */
   public static final native void DiversionMappingService_AddDiversionMappingListener(long jarg1, DiversionMappingService jarg1_, long jarg2, DiversionMappingServiceListener jarg2_);
   public static final native void DiversionMappingService_RemoveDiversionMappingListener(long jarg1, DiversionMappingService jarg1_, long jarg2, DiversionMappingServiceListener jarg2_);
   public static final native void delete_DiversionMappingService(long jarg1);
   /**
    * DiversionServiceListener follows the mapping listener's shape: capitalized names and no
    * SwigExplicit variants.
    */
   public static final native long new_DiversionServiceListener();
   public static final native void delete_DiversionServiceListener(long jarg1);
   public static final native void DiversionServiceListener_change_ownership(DiversionServiceListener jarg1, long jarg2, boolean jarg3);
   public static final native void DiversionServiceListener_director_connect(DiversionServiceListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void DiversionServiceListener_OnDiversionStatusChanged(long jarg1, DiversionServiceListener jarg1_, String jarg2);
   public static final native void DiversionServiceListener_OnGetRequestStatusChanged(long jarg1, DiversionServiceListener jarg1_, int jarg2, long jarg3, OperationResult jarg3_);
   public static final native void DiversionServiceListener_OnSetRequestStatusChanged(long jarg1, DiversionServiceListener jarg1_, int jarg2, long jarg3, OperationResult jarg3_);
   /**
    * The diversion status arrives as a String and is passed on unchanged. Only the two request
    * callbacks map an int through RequestStatus.
    */
   public static void SwigDirector_DiversionServiceListener_OnDiversionStatusChanged(DiversionServiceListener self, String status) {
      self.OnDiversionStatusChanged(status);
   }
   public static void SwigDirector_DiversionServiceListener_OnGetRequestStatusChanged(DiversionServiceListener self, int status, long result) {
      self.OnGetRequestStatusChanged(RequestStatus.swigToEnum(status), new OperationResult(result, false));
   }
   public static void SwigDirector_DiversionServiceListener_OnSetRequestStatusChanged(DiversionServiceListener self, int status, long result) {
      self.OnSetRequestStatusChanged(RequestStatus.swigToEnum(status), new OperationResult(result, false));
   }
   public static final native void DiversionService_AddDiversionServiceListener(long jarg1, DiversionService jarg1_, long jarg2, DiversionServiceListener jarg2_);
   public static final native void DiversionService_RemoveDiversionServiceListener(long jarg1, DiversionService jarg1_, long jarg2, DiversionServiceListener jarg2_);
   public static final native String DiversionService_GetDiversionPhoneNumber(long jarg1, DiversionService jarg1_);
   /**
    * The two request-status getters return raw ints, while the matching callbacks receive
    * RequestStatus values.
    */
   public static final native int DiversionService_GetQueryDiversionRequestStatus(long jarg1, DiversionService jarg1_);
   public static final native int DiversionService_GetSetDiversionRequestStatus(long jarg1, DiversionService jarg1_);
   public static final native void DiversionService_QueryDiversionPhoneNumber(long jarg1, DiversionService jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
   /**
    * SetDiversionPhoneNumber has two overloads: __SWIG_0 takes five strings and a boolean, and
    * __SWIG_1 takes only the five strings.
    */
   public static final native void DiversionService_SetDiversionPhoneNumber__SWIG_0(long jarg1, DiversionService jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, boolean jarg7);
   public static final native void DiversionService_SetDiversionPhoneNumber__SWIG_1(long jarg1, DiversionService jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6);
   public static final native void delete_DiversionService(long jarg1);
   /**
    * DocumentObject has only a constructor and a destructor here.
    */
   public static final native long new_DocumentObject();
   public static final native void delete_DocumentObject(long jarg1);
   /**
    * EngineListener reports sign-in and sign-out progress. Its native entries appear in a
    * different order from its director methods, which does not matter for linking.
    */
   public static final native void delete_EngineListener(long jarg1);
   public static final native long new_EngineListener();
   public static final native void EngineListener_change_ownership(EngineListener jarg1, long jarg2, boolean jarg3);
   public static final native void EngineListener_director_connect(EngineListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void EngineListener_onSignedIn(long jarg1, EngineListener jarg1_);
   public static final native void EngineListener_onSignedInSwigExplicitEngineListener(long jarg1, EngineListener jarg1_);
   public static final native void EngineListener_onSignedOut(long jarg1, EngineListener jarg1_, int jarg2);
   public static final native void EngineListener_onSignedOutSwigExplicitEngineListener(long jarg1, EngineListener jarg1_, int jarg2);
   public static final native void EngineListener_onSigningIn(long jarg1, EngineListener jarg1_);
   public static final native void EngineListener_onSigningInFailed(long jarg1, EngineListener jarg1_, int jarg2);
   public static final native void EngineListener_onSigningInFailedSwigExplicitEngineListener(long jarg1, EngineListener jarg1_, int jarg2);
   public static final native void EngineListener_onSigningInSwigExplicitEngineListener(long jarg1, EngineListener jarg1_);
   public static final native void EngineListener_onSigningOut(long jarg1, EngineListener jarg1_, int jarg2);
   public static final native void EngineListener_onSigningOutSwigExplicitEngineListener(long jarg1, EngineListener jarg1_, int jarg2);
   public static void SwigDirector_EngineListener_onSignedIn(EngineListener self) {
      self.onSignedIn();
   }
   /**
    * Sign-out and signing-out reasons are mapped through SignoutReason, and sign-in failures
    * through SigningInFailure. All three arrive as ints.
    */
   public static void SwigDirector_EngineListener_onSignedOut(EngineListener self, int reason) {
      self.onSignedOut(SignoutReason.swigToEnum(reason));
   }
   public static void SwigDirector_EngineListener_onSigningIn(EngineListener self) {
      self.onSigningIn();
   }
   public static void SwigDirector_EngineListener_onSigningInFailed(EngineListener self, int failure) {
      self.onSigningInFailed(SigningInFailure.swigToEnum(failure));
   }
   public static void SwigDirector_EngineListener_onSigningOut(EngineListener self, int reason) {
      self.onSigningOut(SignoutReason.swigToEnum(reason));
   }
   /**
    * Executor is a director, so native code can hand work to a Java executor.
    */
   public static final native long new_Executor();
   public static final native void delete_Executor(long jarg1);
   public static final native void Executor_change_ownership(Executor jarg1, long jarg2, boolean jarg3);
   public static final native void Executor_director_connect(Executor obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void Executor_cancel(long jarg1, Executor jarg1_, String jarg2);
   public static final native void Executor_cancelSwigExplicitExecutor(long jarg1, Executor jarg1_, String jarg2);
   /**
    * post and postDelayed return a String, and cancel takes a String id. Callers keep the returned
    * value to cancel the work later.
    */
   public static final native String Executor_post(long jarg1, Executor jarg1_, long jarg2, Runnable jarg2_);
   public static final native String Executor_postDelayed(long jarg1, Executor jarg1_, long jarg2, Runnable jarg2_, int jarg3);
   public static final native String Executor_postDelayedSwigExplicitExecutor(long jarg1, Executor jarg1_, long jarg2, Runnable jarg2_, int jarg3);
   public static final native String Executor_postSwigExplicitExecutor(long jarg1, Executor jarg1_, long jarg2, Runnable jarg2_);
   public static void SwigDirector_Executor_cancel(Executor self, String id) {
      self.cancel(id);
   }
   /**
    * The native runnable is wrapped without ownership. If a Java executor holds it until a delayed
    * run, the native runnable must still exist when run is called.
    */
   public static String SwigDirector_Executor_post(Executor self, long runnable) {
      return self.post(new Runnable(runnable, false));
   }
   public static String SwigDirector_Executor_postDelayed(Executor self, long runnable, int timeout) {
      // The delay arrives as an int named timeout. Its unit is not defined in this class.
      return self.postDelayed(new Runnable(runnable, false), timeout);
   }
   /**
    * ICall has a destructor and the same method list as Call, but no constructor or director
    * entries. ICall objects are only reached through handles.
    */
   public static final native void delete_ICall(long jarg1);
   public static final native String ICall_getCallId(long jarg1, ICall jarg1_);
   public static final native String ICall_getUniqueId(long jarg1, ICall jarg1_);
   public static final native boolean ICall_isReferred(long jarg1, ICall jarg1_);
   public static final native boolean ICall_isIncoming(long jarg1, ICall jarg1_);
   public static final native boolean ICall_isMuted(long jarg1, ICall jarg1_);
   public static final native int ICall_getCallState(long jarg1, ICall jarg1_);
   public static final native boolean ICall_isPending(long jarg1, ICall jarg1_);
   public static final native long ICall_getStartTime(long jarg1, ICall jarg1_);
   public static final native long ICall_getDuration(long jarg1, ICall jarg1_);
   public static final native String ICall_getCtiCallId(long jarg1, ICall jarg1_);
   public static final native String ICall_getRemotePartyId(long jarg1, ICall jarg1_);
   public static final native String ICall_getRemotePartyDisplayName(long jarg1, ICall jarg1_);
   public static final native String ICall_getRemotePartyDisplayNumber(long jarg1, ICall jarg1_);
   public static final native int ICall_getTerminatedReason(long jarg1, ICall jarg1_);
   public static final native int ICall_getTerminatedReasonCause(long jarg1, ICall jarg1_);
   public static final native int ICall_getLastCallFailure(long jarg1, ICall jarg1_);
   public static final native String ICall_getLastCallFailureReason(long jarg1, ICall jarg1_);
   public static final native void ICall_hold(long jarg1, ICall jarg1_);
   public static final native void ICall_resume(long jarg1, ICall jarg1_);
   public static final native void ICall_answer(long jarg1, ICall jarg1_);
   public static final native void ICall_decline(long jarg1, ICall jarg1_);
   public static final native void ICall_hangup(long jarg1, ICall jarg1_);
   public static final native void ICall_playAlertSound(long jarg1, ICall jarg1_, String jarg2);
   public static final native void ICall_sendDtmf(long jarg1, ICall jarg1_, int jarg2);
   public static final native void ICall_mute(long jarg1, ICall jarg1_);
   public static final native void ICall_unmute(long jarg1, ICall jarg1_);
   public static final native void ICall_transferTo__SWIG_0(long jarg1, ICall jarg1_, String jarg2);
   /**
    * The ICall form of transferTo accepts another ICall, which makes it possible to transfer to a
    * call held only through the base type.
    */
   public static final native void ICall_transferTo__SWIG_1(long jarg1, ICall jarg1_, long jarg2, ICall jarg2_);
   /**
    * Forcing a keep-alive, an initial registration with a string argument, or a reregistration all
    * return nothing, so outcomes are not returned here.
    */
   public static final native void KeepAliveService_forceKeepAlive(long jarg1, KeepAliveService jarg1_);
   public static final native void KeepAliveService_forceInitialRegistration(long jarg1, KeepAliveService jarg1_, String jarg2);
   public static final native void KeepAliveService_forceReregistration(long jarg1, KeepAliveService jarg1_);
   /**
    * The keep-alive interval is read and written as an int. Its unit is not defined in this class.
    */
   public static final native int KeepAliveService_getKeepAliveInterval(long jarg1, KeepAliveService jarg1_);
   public static final native void KeepAliveService_setKeepAliveInterval(long jarg1, KeepAliveService jarg1_, int jarg2);
   public static final native void delete_KeepAliveService(long jarg1);
   /**
    * LoggerListener.AdditionalInfo exposes four public fields, read and written through _get and
    * _set pairs: three strings and an int line value.
    */
   public static final native String LoggerListener_AdditionalInfo_file_get(long jarg1, LoggerListener.AdditionalInfo jarg1_);
   public static final native void LoggerListener_AdditionalInfo_file_set(long jarg1, LoggerListener.AdditionalInfo jarg1_, String jarg2);
   public static final native String LoggerListener_AdditionalInfo_function_get(long jarg1, LoggerListener.AdditionalInfo jarg1_);
   public static final native void LoggerListener_AdditionalInfo_function_set(long jarg1, LoggerListener.AdditionalInfo jarg1_, String jarg2);
   public static final native int LoggerListener_AdditionalInfo_line_get(long jarg1, LoggerListener.AdditionalInfo jarg1_);
   public static final native void LoggerListener_AdditionalInfo_line_set(long jarg1, LoggerListener.AdditionalInfo jarg1_, int jarg2);
   public static final native String LoggerListener_AdditionalInfo_useCase_get(long jarg1, LoggerListener.AdditionalInfo jarg1_);
   public static final native void LoggerListener_AdditionalInfo_useCase_set(long jarg1, LoggerListener.AdditionalInfo jarg1_, String jarg2);
   public static final native long new_LoggerListener_AdditionalInfo();
   public static final native void delete_LoggerListener_AdditionalInfo(long jarg1);
   public static final native long new_LoggerListener();
   public static final native void delete_LoggerListener(long jarg1);
   public static final native void LoggerListener_change_ownership(LoggerListener jarg1, long jarg2, boolean jarg3);
   public static final native void LoggerListener_director_connect(LoggerListener obj, long cptr, boolean mem_own, boolean weak_global);
   /**
    * Log messages carry an int severity, message and file strings, a long timestamp, a thread name
    * and an AdditionalInfo as handle plus proxy.
    */
   public static final native void LoggerListener_onLogMessage(long jarg1, LoggerListener jarg1_, int jarg2, String jarg3, String jarg4, long jarg5, String jarg6, long jarg7, LoggerListener.AdditionalInfo jarg7_);
   public static final native void LoggerListener_onLogMessageSwigExplicitLoggerListener(long jarg1, LoggerListener jarg1_, int jarg2, String jarg3, String jarg4, long jarg5, String jarg6, long jarg7, LoggerListener.AdditionalInfo jarg7_);
   /**
    * Severity is mapped through LoggerListener.Severity.swigToEnum and the extra info is wrapped
    * without ownership. The other values pass through as they are.
    */
   public static void SwigDirector_LoggerListener_onLogMessage(LoggerListener self, int severity, String message, String file, long timestamp, String threadName, long additionalInfo) {
      self.onLogMessage(LoggerListener.Severity.swigToEnum(severity), message, file, timestamp, threadName, new LoggerListener.AdditionalInfo(additionalInfo, false));
   }
   /**
    * getInstance takes no arguments and returns a handle. Every other Engine entry takes that
    * handle plus the Engine proxy.
    */
   public static final native long Engine_getInstance();
   public static final native long Engine_getVersion(long jarg1, Engine jarg1_);
   /**
    * start has two overloads: __SWIG_0 with no extra argument and __SWIG_1 with an int.
    */
   public static final native void Engine_start__SWIG_0(long jarg1, Engine jarg1_);
   public static final native void Engine_start__SWIG_1(long jarg1, Engine jarg1_, int jarg2);
   public static final native void Engine_stop(long jarg1, Engine jarg1_);
   public static final native boolean Engine_isStarted(long jarg1, Engine jarg1_);
   public static final native boolean Engine_isLoggedIn(long jarg1, Engine jarg1_);
   /**
    * Each service getter returns a handle to wrap. The services have destructors but no
    * constructors here, so the Engine is the way to obtain them.
    */
   public static final native long Engine_getNetworkService(long jarg1, Engine jarg1_);
   public static final native long Engine_getCallService(long jarg1, Engine jarg1_);
   public static final native long Engine_getContactListService(long jarg1, Engine jarg1_);
   public static final native long Engine_getDeviceActivationService(long jarg1, Engine jarg1_);
   public static final native long Engine_getKeepAliveService(long jarg1, Engine jarg1_);
   public static final native long Engine_getDiversionMappingService(long jarg1, Engine jarg1_);
   public static final native long Engine_getDiversionService(long jarg1, Engine jarg1_);
   public static final native long Engine_getConferenceService(long jarg1, Engine jarg1_);
   public static final native long Engine_getPersonalContactService(long jarg1, Engine jarg1_);
   public static final native long Engine_getPhoneLabelService(long jarg1, Engine jarg1_);
   public static final native long Engine_getConfiguration(long jarg1, Engine jarg1_);
   /**
    * login has two overloads: __SWIG_0 takes UserCredentials and __SWIG_1 takes
    * DeviceActivationInfo, each as handle plus proxy.
    */
   public static final native void Engine_login__SWIG_0(long jarg1, Engine jarg1_, long jarg2, UserCredentials jarg2_);
   public static final native void Engine_login__SWIG_1(long jarg1, Engine jarg1_, long jarg2, DeviceActivationInfo jarg2_);
   public static final native void Engine_logout(long jarg1, Engine jarg1_);
   public static final native void Engine_forceResume(long jarg1, Engine jarg1_);
   public static final native void Engine_suspendLogging(long jarg1, Engine jarg1_);
   public static final native void Engine_resumeLogging(long jarg1, Engine jarg1_);
   /**
    * The strategy and listener setters pass Java director objects to the engine. The same
    * ownership point made for the call service setters applies here.
    */
   public static final native void Engine_setPersistenceStrategy(long jarg1, Engine jarg1_, long jarg2, PersistenceStrategy jarg2_);
   public static final native void Engine_setPathStrategy(long jarg1, Engine jarg1_, long jarg2, PathStrategy jarg2_);
   public static final native void Engine_setApiAccessStrategy(long jarg1, Engine jarg1_, long jarg2, ApiAccessStrategy jarg2_);
   public static final native void Engine_setEngineListener(long jarg1, Engine jarg1_, long jarg2, EngineListener jarg2_);
   public static final native void Engine_setLoggerListener(long jarg1, Engine jarg1_, long jarg2, LoggerListener jarg2_);
   /**
    * setExecutor is static on the native side: it takes only the executor handle and proxy, with
    * no Engine handle.
    */
   public static final native void Engine_setExecutor(long jarg1, Executor jarg1_);
   /**
    * Three raw longs are passed with no proxies, unlike the setAndroidContext declared at the top
    * of the class, which takes an Object.
    */
   public static final native void Engine_setAndroidContext(long jarg1, long jarg2, long jarg3);
   public static final native long Engine_getInternal(long jarg1, Engine jarg1_);
   /**
    * NetworkListener reports connection state changes and IP address changes.
    */
   public static final native void delete_NetworkListener(long jarg1);
   public static final native long new_NetworkListener();
   public static final native void NetworkListener_change_ownership(NetworkListener jarg1, long jarg2, boolean jarg3);
   public static final native void NetworkListener_director_connect(NetworkListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void NetworkListener_onConnectionStateChanged(long jarg1, NetworkListener jarg1_, int jarg2);
   public static final native void NetworkListener_onConnectionStateChangedSwigExplicitNetworkListener(long jarg1, NetworkListener jarg1_, int jarg2);
   public static final native void NetworkListener_onIpChanged(long jarg1, NetworkListener jarg1_, String jarg2);
   public static final native void NetworkListener_onIpChangedSwigExplicitNetworkListener(long jarg1, NetworkListener jarg1_, String jarg2);
   /**
    * The state int is mapped through ConnectionState.swigToEnum, while the address arrives as a
    * plain String.
    */
   public static void SwigDirector_NetworkListener_onConnectionStateChanged(NetworkListener self, int state) {
      self.onConnectionStateChanged(ConnectionState.swigToEnum(state));
   }
   public static void SwigDirector_NetworkListener_onIpChanged(NetworkListener self, String address) {
      self.onIpChanged(address);
   }
   /**
    * The connection state, network type and policy are returned as ints, and the local IP address
    * as a String.
    */
   public static final native int NetworkService_getConnectionState(long jarg1, NetworkService jarg1_);
   public static final native int NetworkService_getNetworkType(long jarg1, NetworkService jarg1_);
   public static final native String NetworkService_getLocalIpAddress(long jarg1, NetworkService jarg1_);
   public static final native int NetworkService_getNetworkPolicy(long jarg1, NetworkService jarg1_);
   public static final native void NetworkService_setNetworkPolicy(long jarg1, NetworkService jarg1_, int jarg2);
   public static final native void NetworkService_setNetworkListener(long jarg1, NetworkService jarg1_, long jarg2, NetworkListener jarg2_);
   public static final native void delete_NetworkService(long jarg1);
   /**
    * OperationResult holds two int fields, one for a curl code and one for an HTTP response code,
    * read and written through _get and _set pairs.
    */
   public static final native long new_OperationResult();
   public static final native void delete_OperationResult(long jarg1);
   public static final native int OperationResult_curlCode__get(long jarg1, OperationResult jarg1_);
   public static final native void OperationResult_curlCode__set(long jarg1, OperationResult jarg1_, int jarg2);
   public static final native int OperationResult_httpResponseCode__get(long jarg1, OperationResult jarg1_);
   public static final native void OperationResult_httpResponseCode__set(long jarg1, OperationResult jarg1_, int jarg2);
   /**
    * PathStrategy is a director with one query. The native side asks Java for the user path
    * through the director method below.
    */
   public static final native void PathStrategy_change_ownership(PathStrategy jarg1, long jarg2, boolean jarg3);
   public static final native void PathStrategy_director_connect(PathStrategy obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native String PathStrategy_getUserPath(long jarg1, PathStrategy jarg1_);
   public static final native String PathStrategy_getUserPathSwigExplicitPathStrategy(long jarg1, PathStrategy jarg1_);
   public static String SwigDirector_PathStrategy_getUserPath(PathStrategy self) {
      return self.getUserPath();
   }
   public static final native long new_PathStrategy();
   public static final native void delete_PathStrategy(long jarg1);
   /**
    * PersistenceStrategy lets the native side check for, read and write boolean, int and string
    * values by key through the Java object.
    */
   public static final native void PersistenceStrategy_change_ownership(PersistenceStrategy jarg1, long jarg2, boolean jarg3);
   public static final native void PersistenceStrategy_director_connect(PersistenceStrategy obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native boolean PersistenceStrategy_hasValueForKey(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native boolean PersistenceStrategy_hasValueForKeySwigExplicitPersistenceStrategy(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native boolean PersistenceStrategy_readBoolValue(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native boolean PersistenceStrategy_readBoolValueSwigExplicitPersistenceStrategy(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native int PersistenceStrategy_readIntValue(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native int PersistenceStrategy_readIntValueSwigExplicitPersistenceStrategy(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native String PersistenceStrategy_readStringValue(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native String PersistenceStrategy_readStringValueSwigExplicitPersistenceStrategy(long jarg1, PersistenceStrategy jarg1_, String jarg2);
   public static final native void PersistenceStrategy_writeBoolValue(long jarg1, PersistenceStrategy jarg1_, String jarg2, boolean jarg3);
   public static final native void PersistenceStrategy_writeBoolValueSwigExplicitPersistenceStrategy(long jarg1, PersistenceStrategy jarg1_, String jarg2, boolean jarg3);
   public static final native void PersistenceStrategy_writeIntValue(long jarg1, PersistenceStrategy jarg1_, String jarg2, int jarg3);
   public static final native void PersistenceStrategy_writeIntValueSwigExplicitPersistenceStrategy(long jarg1, PersistenceStrategy jarg1_, String jarg2, int jarg3);
   public static final native void PersistenceStrategy_writeStringValue(long jarg1, PersistenceStrategy jarg1_, String jarg2, String jarg3);
   public static final native void PersistenceStrategy_writeStringValueSwigExplicitPersistenceStrategy(long jarg1, PersistenceStrategy jarg1_, String jarg2, String jarg3);
   /**
    * Each director method forwards the key, and any value, to the Java override unchanged. What is
    * returned goes straight back to native code.
    */
   public static boolean SwigDirector_PersistenceStrategy_hasValueForKey(PersistenceStrategy self, String key) {
      return self.hasValueForKey(key);
   }
   public static boolean SwigDirector_PersistenceStrategy_readBoolValue(PersistenceStrategy self, String key) {
      return self.readBoolValue(key);
   }
   public static int SwigDirector_PersistenceStrategy_readIntValue(PersistenceStrategy self, String key) {
      return self.readIntValue(key);
   }
   public static String SwigDirector_PersistenceStrategy_readStringValue(PersistenceStrategy self, String key) {
      return self.readStringValue(key);
   }
   public static void SwigDirector_PersistenceStrategy_writeBoolValue(PersistenceStrategy self, String key, boolean boolValue) {
      self.writeBoolValue(key, boolValue);
   }
   public static void SwigDirector_PersistenceStrategy_writeIntValue(PersistenceStrategy self, String key, int intValue) {
      self.writeIntValue(key, intValue);
   }
   public static void SwigDirector_PersistenceStrategy_writeStringValue(PersistenceStrategy self, String key, String stringValue) {
      self.writeStringValue(key, stringValue);
   }
   public static final native long new_PersistenceStrategy();
   public static final native void delete_PersistenceStrategy(long jarg1);
   /**
    * Get and create report through ContactDocumentAsyncResultListener, while update and delete
    * report through AsyncTransactionListener. All four return a handle.
    */
   public static final native long PersonalContactService_getPersonalContact(long jarg1, PersonalContactService jarg1_, String jarg2, long jarg3, ContactDocumentAsyncResultListener jarg3_);
   public static final native long PersonalContactService_createPersonalContact(long jarg1, PersonalContactService jarg1_, long jarg2, ContactDocument jarg2_, long jarg3, ContactDocumentAsyncResultListener jarg3_);
   public static final native long PersonalContactService_updatePersonalContact(long jarg1, PersonalContactService jarg1_, long jarg2, ContactDocument jarg2_, long jarg3, AsyncTransactionListener jarg3_);
   public static final native long PersonalContactService_deletePersonalContact(long jarg1, PersonalContactService jarg1_, String jarg2, long jarg3, AsyncTransactionListener jarg3_);
   public static final native void delete_PersonalContactService(long jarg1);
   /**
    * PhoneLabel has two public string fields, first and second, read and written through _set and
    * _get pairs.
    */
   public static final native void PhoneLabel_first_set(long jarg1, PhoneLabel jarg1_, String jarg2);
   public static final native String PhoneLabel_first_get(long jarg1, PhoneLabel jarg1_);
   public static final native void PhoneLabel_second_set(long jarg1, PhoneLabel jarg1_, String jarg2);
   public static final native String PhoneLabel_second_get(long jarg1, PhoneLabel jarg1_);
   /**
    * There are three constructors: an empty one, one from two strings, and a copy from another
    * label given as handle plus proxy.
    */
   public static final native long new_PhoneLabel__SWIG_0();
   public static final native long new_PhoneLabel__SWIG_1(String jarg1, String jarg2);
   public static final native long new_PhoneLabel__SWIG_2(long jarg1, PhoneLabel jarg1_);
   public static final native void delete_PhoneLabel(long jarg1);
   /**
    * PhoneLabels is a native vector of PhoneLabel with the standard collection layout.
    */
   public static final native void PhoneLabels_add(long jarg1, PhoneLabels jarg1_, long jarg2, PhoneLabel jarg2_);
   public static final native void PhoneLabels_clear(long jarg1, PhoneLabels jarg1_);
   public static final native void PhoneLabels_reserve(long jarg1, PhoneLabels jarg1_, long jarg2);
   public static final native long PhoneLabels_get(long jarg1, PhoneLabels jarg1_, int jarg2);
   public static final native void PhoneLabels_set(long jarg1, PhoneLabels jarg1_, int jarg2, long jarg3, PhoneLabel jarg3_);
   public static final native long PhoneLabels_size(long jarg1, PhoneLabels jarg1_);
   public static final native long PhoneLabels_capacity(long jarg1, PhoneLabels jarg1_);
   public static final native boolean PhoneLabels_isEmpty(long jarg1, PhoneLabels jarg1_);
   public static final native long new_PhoneLabels__SWIG_0();
   public static final native long new_PhoneLabels__SWIG_1(long jarg1);
   public static final native void delete_PhoneLabels(long jarg1);
   public static final native void delete_PhoneLabelsAsyncResultListener(long jarg1);
   public static final native long new_PhoneLabelsAsyncResultListener();
   public static final native void PhoneLabelsAsyncResultListener_change_ownership(PhoneLabelsAsyncResultListener jarg1, long jarg2, boolean jarg3);
   public static final native void PhoneLabelsAsyncResultListener_director_connect(PhoneLabelsAsyncResultListener obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void PhoneLabelsAsyncResultListener_onFailure(long jarg1, PhoneLabelsAsyncResultListener jarg1_, long jarg2, PhoneLabelsAsyncResult jarg2_);
   public static final native void PhoneLabelsAsyncResultListener_onFailureSwigExplicitPhoneLabelsAsyncResultListener(long jarg1, PhoneLabelsAsyncResultListener jarg1_, long jarg2, PhoneLabelsAsyncResult jarg2_);
   public static final native void PhoneLabelsAsyncResultListener_onSuccess(long jarg1, PhoneLabelsAsyncResultListener jarg1_, long jarg2, PhoneLabelsAsyncResult jarg2_);
   public static final native void PhoneLabelsAsyncResultListener_onSuccessSwigExplicitPhoneLabelsAsyncResultListener(long jarg1, PhoneLabelsAsyncResultListener jarg1_, long jarg2, PhoneLabelsAsyncResult jarg2_);
   public static final native void PhoneLabelsAsyncResultListener_onTimeout(long jarg1, PhoneLabelsAsyncResultListener jarg1_, long jarg2, PhoneLabelsAsyncResult jarg2_);
   public static final native void PhoneLabelsAsyncResultListener_onTimeoutSwigExplicitPhoneLabelsAsyncResultListener(long jarg1, PhoneLabelsAsyncResultListener jarg1_, long jarg2, PhoneLabelsAsyncResult jarg2_);
   /**
    * Each outcome wraps the labels result without ownership before calling the Java listener.
    */
   public static void SwigDirector_PhoneLabelsAsyncResultListener_onFailure(PhoneLabelsAsyncResultListener self, long result) {
      self.onFailure(new PhoneLabelsAsyncResult(result, false));
   }
   public static void SwigDirector_PhoneLabelsAsyncResultListener_onSuccess(PhoneLabelsAsyncResultListener self, long result) {
      self.onSuccess(new PhoneLabelsAsyncResult(result, false));
   }
   public static void SwigDirector_PhoneLabelsAsyncResultListener_onTimeout(PhoneLabelsAsyncResultListener self, long result) {
      self.onTimeout(new PhoneLabelsAsyncResult(result, false));
   }
   public static final native void delete_PhoneLabelsAsyncResult(long jarg1);
   public static final native int PhoneLabelsAsyncResult_getResultCode(long jarg1, PhoneLabelsAsyncResult jarg1_);
   public static final native long PhoneLabelsAsyncResult_getValue(long jarg1, PhoneLabelsAsyncResult jarg1_);
   /**
    * getLabels takes a string and a labels listener and returns a handle. The labels arrive
    * through the listener.
    */
   public static final native long PhoneLabelService_getLabels(long jarg1, PhoneLabelService jarg1_, String jarg2, long jarg3, PhoneLabelsAsyncResultListener jarg3_);
   public static final native void delete_PhoneLabelService(long jarg1);
   /**
    * PhoneNumber exposes fields through _get and _set pairs. preferredNumber is the only boolean
    * field.
    */
   public static final native void delete_PhoneNumber(long jarg1);
   public static final native long new_PhoneNumber__SWIG_0();
   public static final native long new_PhoneNumber__SWIG_1(long jarg1, PhoneNumber jarg1_);
   public static final native String PhoneNumber_phoneNumber_get(long jarg1, PhoneNumber jarg1_);
   public static final native void PhoneNumber_phoneNumber_set(long jarg1, PhoneNumber jarg1_, String jarg2);
   public static final native boolean PhoneNumber_preferredNumber_get(long jarg1, PhoneNumber jarg1_);
   public static final native void PhoneNumber_preferredNumber_set(long jarg1, PhoneNumber jarg1_, boolean jarg2);
   public static final native String PhoneNumber_type_get(long jarg1, PhoneNumber jarg1_);
   public static final native void PhoneNumber_type_set(long jarg1, PhoneNumber jarg1_, String jarg2);
   public static final native String PhoneNumber_abbreviatedNumber_get(long jarg1, PhoneNumber jarg1_);
   public static final native void PhoneNumber_abbreviatedNumber_set(long jarg1, PhoneNumber jarg1_, String jarg2);
   public static final native boolean PhoneNumber_equals(long jarg1, PhoneNumber jarg1_, long jarg2, PhoneNumber jarg2_);
   /**
    * PhoneNumbers is a native vector of PhoneNumber with the standard collection layout.
    */
   public static final native void PhoneNumbers_add(long jarg1, PhoneNumbers jarg1_, long jarg2, PhoneNumber jarg2_);
   public static final native void PhoneNumbers_clear(long jarg1, PhoneNumbers jarg1_);
   public static final native void PhoneNumbers_reserve(long jarg1, PhoneNumbers jarg1_, long jarg2);
   public static final native long PhoneNumbers_get(long jarg1, PhoneNumbers jarg1_, int jarg2);
   public static final native void PhoneNumbers_set(long jarg1, PhoneNumbers jarg1_, int jarg2, long jarg3, PhoneNumber jarg3_);
   public static final native long PhoneNumbers_size(long jarg1, PhoneNumbers jarg1_);
   public static final native long PhoneNumbers_capacity(long jarg1, PhoneNumbers jarg1_);
   public static final native boolean PhoneNumbers_isEmpty(long jarg1, PhoneNumbers jarg1_);
   public static final native long new_PhoneNumbers__SWIG_0();
   public static final native long new_PhoneNumbers__SWIG_1(long jarg1);
   public static final native void delete_PhoneNumbers(long jarg1);
   /**
    * Runnable is a director with only run, so native code can hand work to Java and Java code can
    * run native work.
    */
   public static final native long new_Runnable();
   public static final native void delete_Runnable(long jarg1);
   public static final native void Runnable_change_ownership(Runnable jarg1, long jarg2, boolean jarg3);
   public static final native void Runnable_director_connect(Runnable obj, long cptr, boolean mem_own, boolean weak_global);
   public static final native void Runnable_run(long jarg1, Runnable jarg1_);
   /**
    * Native code calls this to run a Java-side Runnable override.
    */
   public static void SwigDirector_Runnable_run(Runnable self) {
      self.run();
   }
   /**
    * UserCredentials is built from two strings and exposes only getters, so a value cannot be
    * changed after it is built.
    */
   public static final native void delete_UserCredentials(long jarg1);
   public static final native long new_UserCredentials(String jarg1, String jarg2);
   public static final native String UserCredentials_getUsername(long jarg1, UserCredentials jarg1_);
   public static final native String UserCredentials_getPassword(long jarg1, UserCredentials jarg1_);
   /**
    * Version has no constructor here. Engine_getVersion supplies its handle, and both getters
    * return strings.
    */
   public static final native void delete_Version(long jarg1);
   public static final native String Version_GetCoreVersion(long jarg1, Version jarg1_);
   public static final native String Version_GetApiVersion(long jarg1, Version jarg1_);
   /**
    * This is private and called only from the static block, after the library has loaded.
    */
   private static final native void swig_module_init();
}
