package com.evrizo.engine;

/**
 * Java side of the native LoggerListener.
 */
public class LoggerListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LoggerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LoggerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_LoggerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.LoggerListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.LoggerListener_change_ownership(this, swigCPtr, true);
  }

  public LoggerListener() {
    this(enginesdkJNI.new_LoggerListener(), true);
    enginesdkJNI.LoggerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onLogMessage(LoggerListener.Severity severity, String message, String file, long timestamp, String threadName, LoggerListener.AdditionalInfo additionalInfo) {
    if (getClass() == LoggerListener.class) enginesdkJNI.LoggerListener_onLogMessage(swigCPtr, this, severity.swigValue(), message, file, timestamp, threadName, LoggerListener.AdditionalInfo.getCPtr(additionalInfo), additionalInfo); else enginesdkJNI.LoggerListener_onLogMessageSwigExplicitLoggerListener(swigCPtr, this, severity.swigValue(), message, file, timestamp, threadName, LoggerListener.AdditionalInfo.getCPtr(additionalInfo), additionalInfo);
  }

  public static class AdditionalInfo {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected AdditionalInfo(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(AdditionalInfo obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          enginesdkJNI.delete_LoggerListener_AdditionalInfo(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public AdditionalInfo() {
      this(enginesdkJNI.new_LoggerListener_AdditionalInfo(), true);
    }

    public String getFile() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_file_get(swigCPtr, this);
    }

    public void setFile(String file) {
      enginesdkJNI.LoggerListener_AdditionalInfo_file_set(swigCPtr, this, file);
    }

    public String getFunction() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_function_get(swigCPtr, this);
    }

    public void setFunction(String function) {
      enginesdkJNI.LoggerListener_AdditionalInfo_function_set(swigCPtr, this, function);
    }

    public int getLine() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_line_get(swigCPtr, this);
    }

    public void setLine(int line) {
      enginesdkJNI.LoggerListener_AdditionalInfo_line_set(swigCPtr, this, line);
    }

    public String getUseCase() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_useCase_get(swigCPtr, this);
    }

    public void setUseCase(String useCase) {
      enginesdkJNI.LoggerListener_AdditionalInfo_useCase_set(swigCPtr, this, useCase);
    }
  }

  public enum Severity {
    Trace,
    Debug,
    Info,
    Warning,
    Error,
    Fatal;

    public final int swigValue() {
      return swigValue;
    }

    public static Severity swigToEnum(int swigValue) {
      Severity[] swigValues = Severity.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Severity swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Severity.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Severity() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }
}
