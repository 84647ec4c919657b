package com.belrazo.isdk.network;

/**
 * Forwards HttpConnection messages posted to the UI thread back to native code.
 */
public class JniHttpConnectionUtil extends JniUiThreadUtil {

    @Override
    void onPostMessage(long nativeSrcObj, long msg, long wParam, long lParam) {
        // Runs on the UI thread; hands the four values back to native code unchanged.
        onUIPostMessage(nativeSrcObj, msg, wParam, lParam);
    }

    private native void onUIPostMessage(long nativeObj, long msg, long wParam, long lParam);
}
