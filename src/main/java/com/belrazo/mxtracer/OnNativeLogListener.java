/*
 * Callback that receives log messages along with their MXLogLevel.
 */
package com.belrazo.mxtracer;

public interface OnNativeLogListener {
  public void onOutputLocalLog(MXLogLevel logLevel, String msg);
}
