package com.evrizo.engine;

/**
 * Java side of the native SignoutReason values.
 */
public enum SignoutReason {
  Unknown,
  ConnectionFailed,
  AuthenticationFailed,
  UserDisabled,
  PasswordExpired;

  public final int swigValue() {
    return swigValue;
  }

  public static SignoutReason swigToEnum(int swigValue) {
    SignoutReason[] swigValues = SignoutReason.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SignoutReason swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SignoutReason.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SignoutReason() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
