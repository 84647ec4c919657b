package com.evrizo.engine;

/**
 * Java side of the native SigningInFailure values.
 */
public enum SigningInFailure {
  Unknown,
  ConnectionFailed,
  AuthenticationFailed,
  UserDisabled,
  PasswordExpired;

  public final int swigValue() {
    return swigValue;
  }

  public static SigningInFailure swigToEnum(int swigValue) {
    SigningInFailure[] swigValues = SigningInFailure.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SigningInFailure swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SigningInFailure.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SigningInFailure() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
