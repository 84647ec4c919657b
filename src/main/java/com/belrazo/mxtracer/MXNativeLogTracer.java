package com.belrazo.mxtracer;

import android.util.Log;

/**
 * The class is used to set callback to track the local native log.
 * Native and Java/Java Script of WebView will use this class to print the local log information.
 *
 * For Java/Java Script of WebView:
 * Call i(), e(), w() directly to output log information.
 * Call getLogLevel() to get the log level to control what kind of log information outputs to logcat or callback.
 *
 * For Native:
 * Call nativeOutputLog() to output log information.
 * When it finishes initializing MXNativeLogTrace object, Native will get the log level and format the log information.
 * Then call nativeOutputLog to do outputting action.
 * nativeOutputLog passes the log to the callback if one is set, else prints it to logcat.
 */
public class MXNativeLogTracer {

  /** The tag to mark the log from native, HTML or JavaScript */
  public static final String TAG_NATIVE_LOG = "JNI_LOG_TAG";
  private static final String TAG = MXNativeLogTracer.class.getSimpleName();
  /** The native log level */
  private MXLogLevel mMXLogLevel = MXLogLevel.Info;
  /** The callback method. If it does be set, Trace will call it to do the log. Else, Trace will print the log to logcat */
  private OnNativeLogListener mOnNativeLogListener = null;

  /**
   * The callback of the log. NativeTrace will call this method to do the log
   * @param listener The callback method
   */
  public void setOnLogListener(OnNativeLogListener listener) {
    Log.i(TAG, "setOnLogListener listener=" + listener);
    mOnNativeLogListener = listener;
  }

  /**
   * Set the log level.
   * @param logLevel The log level
   */
  public void setLogLevel(MXLogLevel logLevel) {
    mMXLogLevel = logLevel;
  }

  /**
   * If the callback of the log is existing, it calls the callback. Else, it prints this log to logcat.
   * @param tag  the log's tag
   * @param msg  the log information
   */
  public void e(String tag, String msg) {
    // Tag is ignored when a listener is set; only level and message reach it.
    if (mOnNativeLogListener != null) {
      mOnNativeLogListener.onOutputLocalLog(MXLogLevel.Error, msg);
    } else {
      Log.e(tag, msg);
    }
  }

  /**
   * If the callback of the log is existing, it calls the callback. Else, it prints this log to logcat.
   * @param tag  the log's tag
   * @param msg  the log information
   */
  public void i(String tag, String msg) {
    if (mOnNativeLogListener != null) {
      mOnNativeLogListener.onOutputLocalLog(MXLogLevel.Info, msg);
    } else {
      Log.i(tag, msg);
    }
  }

  /**
   * If the callback of the log is existing, it calls the callback. Else, it prints this log to logcat.
   * @param tag  the log's tag
   * @param msg  the log information
   */
  public void w(String tag, String msg) {
    if (mOnNativeLogListener != null) {
      mOnNativeLogListener.onOutputLocalLog(MXLogLevel.Warn, msg);
    } else {
      Log.w(tag, msg);
    }
  }

  /**
   * Get the log level.
   * @return
   *  The log level
   */
  public MXLogLevel getLogLevel()
  {
    return mMXLogLevel;
  }

  /**
   * Get the log level as int
   * @return
   *  The log level as int
   */
  public int getLogLevelAsInt()
  {
    return mMXLogLevel.getValue();
  }

  /**
   * Only call by native method. After getting the log level from MXNativeLogTrace, native transfer the log information to level description and then call it.
   * @param level The log level. Details refer to class MXLogLevel
   * @param msg The log information
   */
  public void nativeOutputLog(int level, String msg)
  {
    // With a listener set, every level is forwarded, including Off and out-of-range values that
    // valueOf turned into Off. Without one, Off is dropped.
    if (mOnNativeLogListener != null) {
      mOnNativeLogListener.onOutputLocalLog(MXLogLevel.valueOf(level), msg);
    } else {
      // The e(), i() and w() calls below recheck the listener. It is null here unless another
      // thread sets it in between, in which case that listener receives the message.
      MXLogLevel logLevel = MXLogLevel.valueOf(level);
      switch(logLevel) {
        case Error:
          e(TAG_NATIVE_LOG, msg);
          break;
        case Info:
          i(TAG_NATIVE_LOG, msg);
          break;
        case Warn:
          w(TAG_NATIVE_LOG, msg);
          break;
        case Off:
        default:
          break;
      }
    }
  }
}
