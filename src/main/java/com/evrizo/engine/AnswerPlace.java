package com.evrizo.engine;

/**
 * Java side of the native AnswerPlace values.
 */
public enum AnswerPlace {
  AnswerPlaceAll,
  AnswerPlaceMobile,
  AnswerPlaceSoftphone,
  AnswerPlaceDesktop,
  AnswerPlaceFxs,
  AnswerPlaceExternalPbx,
  AnswerPlaceUnknown,
  AnswerPlaceFax;

  public final int swigValue() {
    return swigValue;
  }

  public static AnswerPlace swigToEnum(int swigValue) {
    AnswerPlace[] swigValues = AnswerPlace.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AnswerPlace swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AnswerPlace.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private AnswerPlace() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
