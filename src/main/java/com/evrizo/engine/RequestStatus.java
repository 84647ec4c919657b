package com.evrizo.engine;

/**
 * Java side of the native RequestStatus values.
 */
public enum RequestStatus {
  Idle,
  InProgress,
  Done;

  public final int swigValue() {
    return swigValue;
  }

  public static RequestStatus swigToEnum(int swigValue) {
    RequestStatus[] swigValues = RequestStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RequestStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RequestStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RequestStatus() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
