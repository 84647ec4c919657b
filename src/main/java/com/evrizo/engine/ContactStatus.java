package com.evrizo.engine;

/**
 * Java side of the native ContactStatus values.
 */
public enum ContactStatus {
  Unknown;

  public final int swigValue() {
    return swigValue;
  }

  public static ContactStatus swigToEnum(int swigValue) {
    ContactStatus[] swigValues = ContactStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ContactStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ContactStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ContactStatus() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
