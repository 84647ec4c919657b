package com.evrizo.engine;

/**
 * Java side of the native ICall.
 */
public class ICall {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ICall(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ICall obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ICall(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getCallId() {
    return enginesdkJNI.ICall_getCallId(swigCPtr, this);
  }

  public String getUniqueId() {
    return enginesdkJNI.ICall_getUniqueId(swigCPtr, this);
  }

  public boolean isReferred() {
    return enginesdkJNI.ICall_isReferred(swigCPtr, this);
  }

  public boolean isIncoming() {
    return enginesdkJNI.ICall_isIncoming(swigCPtr, this);
  }

  public boolean isMuted() {
    return enginesdkJNI.ICall_isMuted(swigCPtr, this);
  }

  public ICall.CallState getCallState() {
    return ICall.CallState.swigToEnum(enginesdkJNI.ICall_getCallState(swigCPtr, this));
  }

  public boolean isPending() {
    return enginesdkJNI.ICall_isPending(swigCPtr, this);
  }

  public long getStartTime() {
    return enginesdkJNI.ICall_getStartTime(swigCPtr, this);
  }

  public long getDuration() {
    return enginesdkJNI.ICall_getDuration(swigCPtr, this);
  }

  public String getCtiCallId() {
    return enginesdkJNI.ICall_getCtiCallId(swigCPtr, this);
  }

  public String getRemotePartyId() {
    return enginesdkJNI.ICall_getRemotePartyId(swigCPtr, this);
  }

  public String getRemotePartyDisplayName() {
    return enginesdkJNI.ICall_getRemotePartyDisplayName(swigCPtr, this);
  }

  public String getRemotePartyDisplayNumber() {
    return enginesdkJNI.ICall_getRemotePartyDisplayNumber(swigCPtr, this);
  }

  public ICall.TerminatedReason getTerminatedReason() {
    return ICall.TerminatedReason.swigToEnum(enginesdkJNI.ICall_getTerminatedReason(swigCPtr, this));
  }

  public ICall.TerminatedReasonCause getTerminatedReasonCause() {
    return ICall.TerminatedReasonCause.swigToEnum(enginesdkJNI.ICall_getTerminatedReasonCause(swigCPtr, this));
  }

  public ICall.CallFailure getLastCallFailure() {
    return ICall.CallFailure.swigToEnum(enginesdkJNI.ICall_getLastCallFailure(swigCPtr, this));
  }

  public String getLastCallFailureReason() {
    return enginesdkJNI.ICall_getLastCallFailureReason(swigCPtr, this);
  }

  public void hold() {
    enginesdkJNI.ICall_hold(swigCPtr, this);
  }

  public void resume() {
    enginesdkJNI.ICall_resume(swigCPtr, this);
  }

  public void answer() {
    enginesdkJNI.ICall_answer(swigCPtr, this);
  }

  public void decline() {
    enginesdkJNI.ICall_decline(swigCPtr, this);
  }

  public void hangup() {
    enginesdkJNI.ICall_hangup(swigCPtr, this);
  }

  public void playAlertSound(String pszFullFileName) {
    enginesdkJNI.ICall_playAlertSound(swigCPtr, this, pszFullFileName);
  }

  public void sendDtmf(ICall.DtmfTone tone) {
    enginesdkJNI.ICall_sendDtmf(swigCPtr, this, tone.swigValue());
  }

  public void mute() {
    enginesdkJNI.ICall_mute(swigCPtr, this);
  }

  public void unmute() {
    enginesdkJNI.ICall_unmute(swigCPtr, this);
  }

  public void transferTo(String destination) {
    enginesdkJNI.ICall_transferTo__SWIG_0(swigCPtr, this, destination);
  }

  public void transferTo(ICall pInitiatedThirdPartyCall) {
    enginesdkJNI.ICall_transferTo__SWIG_1(swigCPtr, this, ICall.getCPtr(pInitiatedThirdPartyCall), pInitiatedThirdPartyCall);
  }

  public enum CallState {
    Connecting,
    Calling,
    CallingWithEarlyMedia,
    Ringing,
    Busy,
    Declined,
    Failed,
    Connected,
    OnHold,
    Holding,
    Resuming,
    Idle,
    Disconnecting,
    Disconnected,
    Declining,
    RemoteHold,
    Transferring,
    BlindTransferring,
    Terminated;

    public final int swigValue() {
      return swigValue;
    }

    public static CallState swigToEnum(int swigValue) {
      CallState[] swigValues = CallState.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (CallState swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + CallState.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private CallState() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public enum CallFailure {
    UnknownFailure;

    public final int swigValue() {
      return swigValue;
    }

    public static CallFailure swigToEnum(int swigValue) {
      CallFailure[] swigValues = CallFailure.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (CallFailure swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + CallFailure.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private CallFailure() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public enum TerminatedReason {
    Unknown;

    public final int swigValue() {
      return swigValue;
    }

    public static TerminatedReason swigToEnum(int swigValue) {
      TerminatedReason[] swigValues = TerminatedReason.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (TerminatedReason swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + TerminatedReason.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private TerminatedReason() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public enum TerminatedReasonCause {
    Unknown;

    public final int swigValue() {
      return swigValue;
    }

    public static TerminatedReasonCause swigToEnum(int swigValue) {
      TerminatedReasonCause[] swigValues = TerminatedReasonCause.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (TerminatedReasonCause swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + TerminatedReasonCause.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private TerminatedReasonCause() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public enum DtmfTone {
    DtmfTone0,
    DtmfTone1,
    DtmfTone2,
    DtmfTone3,
    DtmfTone4,
    DtmfTone5,
    DtmfTone6,
    DtmfTone7,
    DtmfTone8,
    DtmfTone9,
    DtmfToneStar,
    DtmfToneHash;

    public final int swigValue() {
      return swigValue;
    }

    public static DtmfTone swigToEnum(int swigValue) {
      DtmfTone[] swigValues = DtmfTone.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (DtmfTone swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + DtmfTone.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private DtmfTone() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }
}
