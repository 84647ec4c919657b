/*
 * Process-wide singleton around the native mxtp session. createInstance loads the library and
 * builds the instance, and getInstance returns null until then. joinSession and leaveSession call
 * native code and keep a joined flag. releaseInstance leaves the session before dropping the
 * instance.
 */
package com.belrazo.mxtp;

public class TPProvider {
  private static boolean gIsLoaded=false;
  private static TPProvider g_Inst = null;
  private boolean mIsJoin = false;
  
  public static boolean createInstance()
  {
    loadSharedLibrary();

    if(g_Inst == null) {
      g_Inst = new TPProvider();
    }

    return true;
  }
  
  public static TPProvider getInstance()
  {
    return g_Inst;
  }

  public static void loadSharedLibrary() {
    // gIsLoaded stops a second load after releaseInstance has cleared g_Inst.
    if(g_Inst == null && gIsLoaded == false) {
      System.loadLibrary("mxtp");
      gIsLoaded = true;
    }
  }

  public static void releaseInstance() {
    if ( g_Inst != null ) {
      g_Inst.leaveSession();
    }
    g_Inst = null;
  }
  
  public boolean isJoined() {
    return mIsJoin;
  };

  public void joinSession(TPConfig cfg, String inJsonParamofModule) {
    NJoinSession(cfg, null, inJsonParamofModule);
    // The flag is set whatever NJoinSession returns.
    mIsJoin = true;
  };

  public void leaveSession() {
    NLeaveSession();
    mIsJoin = false;
  };

  private native boolean NJoinSession(TPConfig cfg, NetworkProxy proxy, String inJsonParamofModule);
  private native boolean NLeaveSession();
 }
