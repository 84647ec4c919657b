package com.belrazo.mxtracer;

/**
 * Callback that receives the server log output.
 */

public interface OnServerLogListener {
  /**
   * Invoked on the main thread by MXServerLogTracer.
   */
  public void onOutputServerLog(int level, String msg);
}
