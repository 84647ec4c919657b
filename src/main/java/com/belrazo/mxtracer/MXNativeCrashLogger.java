package com.belrazo.mxtracer;

import android.content.Context;
import android.util.Log;

public class MXNativeCrashLogger {
  private static final String TAG = MXNativeCrashLogger.class.getSimpleName();
  private static boolean gIsLibraryLoaded = false;
  private static MXNativeCrashLogger g_inst = null;
  private String mLogDir;

  private MXNativeCrashLogger(Context context, String logDir) {
    Log.d(TAG, "logDir=" + logDir);
    mLogDir = logDir;
    // The native return code is ignored, so initializeLogger reports true even if native setup
    // failed.
    NInitCrashLog(logDir);
  }
  private native int NInitCrashLog(String logDir);

  /**
   * Init crash Logger service.
   * @param context
   *    The context of Application.
   * @param logDir
   * The path of log file. Need call context.getFilesDir() to get "/data/data/"+package_name+files/".
   * @return true if the logger instance exists
   */
  public static boolean initializeLogger(Context context, String logDir) {
    loadSharedLibrary();

    // The first call wins; later calls with a different logDir keep the original directory and do
    // not reinitialise native logging.
    if( g_inst == null ) {
      g_inst = new MXNativeCrashLogger(context, logDir);
    }
    // Always true after the constructor returns, since the constructor either completes or throws.
    return g_inst != null;
  }

  /**
   * Destroy java object
   */
  public static void destroyInstance() {
    // Only the Java reference is dropped; no native teardown is called, and the library stays
    // loaded.
    if( g_inst != null ) {
      g_inst = null;
    }

    System.gc();
  }

  private static void loadSharedLibrary() {
    if(gIsLibraryLoaded == false) {
      Log.w(TAG, "System.loadLibrary");
      System.loadLibrary("mxtracer");
      gIsLibraryLoaded = true;
    }
  }

}
