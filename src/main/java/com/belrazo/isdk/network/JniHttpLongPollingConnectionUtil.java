package com.belrazo.isdk.network;

/**
 * Forwards HttpLongPolling messages posted to the UI thread back to native code.
 */
public class JniHttpLongPollingConnectionUtil extends JniUiThreadUtil {

    @Override
    void onPostMessage(long nativeSrcObj, long msg, long wParam, long lParam) {
        // Runs on the UI thread; passes the long-polling message back to native code unchanged.
        onUIPostMessage(nativeSrcObj, msg, wParam, lParam);
    }

    private native void onUIPostMessage(long nativeObj, long msg, long wParam, long lParam);
}
