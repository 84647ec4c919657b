package com.evrizo.engine;

/**
 * Java side of the native Engine.
 */
public class Engine {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Engine(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Engine obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      swigCPtr = 0;
    }
  }

  public static Engine getInstance() {
    long cPtr = enginesdkJNI.Engine_getInstance();
    return (cPtr == 0) ? null : new Engine(cPtr, false);
  }

  public Version getVersion() {
    long cPtr = enginesdkJNI.Engine_getVersion(swigCPtr, this);
    return (cPtr == 0) ? null : new Version(cPtr, false);
  }

  public void start() {
    enginesdkJNI.Engine_start__SWIG_0(swigCPtr, this);
  }

  public void start(int options) {
    enginesdkJNI.Engine_start__SWIG_1(swigCPtr, this, options);
  }

  public void stop() {
    enginesdkJNI.Engine_stop(swigCPtr, this);
  }

  public boolean isStarted() {
    return enginesdkJNI.Engine_isStarted(swigCPtr, this);
  }

  public boolean isLoggedIn() {
    return enginesdkJNI.Engine_isLoggedIn(swigCPtr, this);
  }

  public NetworkService getNetworkService() {
    long cPtr = enginesdkJNI.Engine_getNetworkService(swigCPtr, this);
    return (cPtr == 0) ? null : new NetworkService(cPtr, false);
  }

  public CallService getCallService() {
    long cPtr = enginesdkJNI.Engine_getCallService(swigCPtr, this);
    return (cPtr == 0) ? null : new CallService(cPtr, false);
  }

  public ContactListService getContactListService() {
    long cPtr = enginesdkJNI.Engine_getContactListService(swigCPtr, this);
    return (cPtr == 0) ? null : new ContactListService(cPtr, false);
  }

  public DeviceActivationService getDeviceActivationService() {
    long cPtr = enginesdkJNI.Engine_getDeviceActivationService(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceActivationService(cPtr, false);
  }

  public KeepAliveService getKeepAliveService() {
    long cPtr = enginesdkJNI.Engine_getKeepAliveService(swigCPtr, this);
    return (cPtr == 0) ? null : new KeepAliveService(cPtr, false);
  }

  public DiversionMappingService getDiversionMappingService() {
    long cPtr = enginesdkJNI.Engine_getDiversionMappingService(swigCPtr, this);
    return (cPtr == 0) ? null : new DiversionMappingService(cPtr, false);
  }

  public DiversionService getDiversionService() {
    long cPtr = enginesdkJNI.Engine_getDiversionService(swigCPtr, this);
    return (cPtr == 0) ? null : new DiversionService(cPtr, false);
  }

  public ConferenceService getConferenceService() {
    long cPtr = enginesdkJNI.Engine_getConferenceService(swigCPtr, this);
    return (cPtr == 0) ? null : new ConferenceService(cPtr, false);
  }

  public PersonalContactService getPersonalContactService() {
    long cPtr = enginesdkJNI.Engine_getPersonalContactService(swigCPtr, this);
    return (cPtr == 0) ? null : new PersonalContactService(cPtr, false);
  }

  public PhoneLabelService getPhoneLabelService() {
    long cPtr = enginesdkJNI.Engine_getPhoneLabelService(swigCPtr, this);
    return (cPtr == 0) ? null : new PhoneLabelService(cPtr, false);
  }

  public Configuration getConfiguration() {
    long cPtr = enginesdkJNI.Engine_getConfiguration(swigCPtr, this);
    return (cPtr == 0) ? null : new Configuration(cPtr, false);
  }

  public void login(UserCredentials userCredentials) {
    enginesdkJNI.Engine_login__SWIG_0(swigCPtr, this, UserCredentials.getCPtr(userCredentials), userCredentials);
  }

  public void login(DeviceActivationInfo deviceActivationInfo) {
    enginesdkJNI.Engine_login__SWIG_1(swigCPtr, this, DeviceActivationInfo.getCPtr(deviceActivationInfo), deviceActivationInfo);
  }

  public void logout() {
    enginesdkJNI.Engine_logout(swigCPtr, this);
  }

  public void forceResume() {
    enginesdkJNI.Engine_forceResume(swigCPtr, this);
  }

  public void suspendLogging() {
    enginesdkJNI.Engine_suspendLogging(swigCPtr, this);
  }

  public void resumeLogging() {
    enginesdkJNI.Engine_resumeLogging(swigCPtr, this);
  }

  public void setPersistenceStrategy(PersistenceStrategy persistenceStrategy) {
    enginesdkJNI.Engine_setPersistenceStrategy(swigCPtr, this, PersistenceStrategy.getCPtr(persistenceStrategy), persistenceStrategy);
  }

  public void setPathStrategy(PathStrategy pathStrategy) {
    enginesdkJNI.Engine_setPathStrategy(swigCPtr, this, PathStrategy.getCPtr(pathStrategy), pathStrategy);
  }

  public void setApiAccessStrategy(ApiAccessStrategy apiAccessStrategy) {
    enginesdkJNI.Engine_setApiAccessStrategy(swigCPtr, this, ApiAccessStrategy.getCPtr(apiAccessStrategy), apiAccessStrategy);
  }

  public void setEngineListener(EngineListener engineListener) {
    enginesdkJNI.Engine_setEngineListener(swigCPtr, this, EngineListener.getCPtr(engineListener), engineListener);
  }

  public void setLoggerListener(LoggerListener loggerListener) {
    enginesdkJNI.Engine_setLoggerListener(swigCPtr, this, LoggerListener.getCPtr(loggerListener), loggerListener);
  }

  public static void setExecutor(Executor executor) {
    enginesdkJNI.Engine_setExecutor(Executor.getCPtr(executor), executor);
  }

  public long getInternal() {
    return enginesdkJNI.Engine_getInternal(swigCPtr, this);
  }

  public static void setAndroidContext(Object context) {
    enginesdkJNI.setAndroidContext(context);
  }
}
