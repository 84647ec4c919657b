package com.belrazo.isdk.network;

/**
 * Forwards LogMgr messages posted to the UI thread back to native code.
 */
public class JniMxMeetLogMgrUtil extends JniUiThreadUtil {

    @Override
    void onPostMessage(long nativeSrcObj, long msg, long wParam, long lParam) {
        // Runs on the UI thread; hands the four values back to native code unchanged.
        onUIPostMessage(nativeSrcObj, msg, wParam, lParam);
    }

    private native void onUIPostMessage(long nativeSrcObj, long msg, long wParam, long lParam);
}
