/*
 * Log levels coded 0-3 in declaration order; valueOf(int) indexes values() directly and maps any
 * other code to Off.
 */
package com.belrazo.mxtracer;

public enum MXLogLevel {
  Off(0),
  Error(1),
  Warn(2),
  Info(3);

  private int code;

  MXLogLevel(int code) {
    this.code = code;
  }

  public int getValue() {
    return code;
  }

  public static MXLogLevel valueOf(int value) {
    if (value >= 4 || value < 0) {
      return Off;
    }
    MXLogLevel[] tmp = values();
    return tmp[value];
  }
}
