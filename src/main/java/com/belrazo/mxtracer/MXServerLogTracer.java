/*
 * Forwards debug, error and warning strings to an optional server log listener, calling it only on
 * the main thread. Each method drops the message when no listener is set and reposts itself to the
 * main looper when called from another thread. Every kind of message is passed with level 0.
 */
package com.belrazo.mxtracer;

import android.os.Handler;
import android.os.Looper;

public class MXServerLogTracer {

  private OnServerLogListener mOnServerLogListener = null;
  
  private boolean isInUIThread() {
    // True only on the main thread; myLooper is null on a thread without a looper, so the
    // comparison is then false.
    return Looper.getMainLooper() == Looper.myLooper();
  }
  
  private void runInUiThread(Runnable runnable) {
    (new Handler(Looper.getMainLooper())).post(runnable);
  }
  
  public void d(final String log) {
    if( mOnServerLogListener == null ) {
      return;
    }
    
    if(isInUIThread() == false) {
      // The posted task re-enters d, so the listener check runs again on the main thread, and a
      // listener cleared in between drops the message.
      runInUiThread(new Runnable() {

        @Override
        public void run() {
          d(log);
        }});
      return ;
    }
    int level = 0;
    mOnServerLogListener.onOutputServerLog(level, log);   
  }

  public void e(final String err) {
    if( mOnServerLogListener == null ) {
      return;
    }
    if(isInUIThread() == false) {
      runInUiThread(new Runnable() {

        @Override
        public void run() {
          e(err);
        }});
      return ;
    }
    int level = 0;
    mOnServerLogListener.onOutputServerLog(level, err);
  }

  public void w(final String warn) {
    if( mOnServerLogListener == null ) {
      return;
    }

  if(isInUIThread() == false) {
      runInUiThread(new Runnable() {

        @Override
        public void run() {
          w(warn);
        }});
    return ;
  }
  int level = 0;
  
  mOnServerLogListener.onOutputServerLog(level, warn);
  }

  public void setOnServerLogListener(OnServerLogListener listener) {
    mOnServerLogListener = listener;
  }
}
