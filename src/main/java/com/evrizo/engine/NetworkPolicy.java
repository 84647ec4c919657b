package com.evrizo.engine;

/**
 * Java side of the native NetworkPolicy values.
 */
public enum NetworkPolicy {
  None,
  MobileOnly,
  WifiOnly,
  WifiAndMobile;

  public final int swigValue() {
    return swigValue;
  }

  public static NetworkPolicy swigToEnum(int swigValue) {
    NetworkPolicy[] swigValues = NetworkPolicy.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NetworkPolicy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NetworkPolicy.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NetworkPolicy() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
