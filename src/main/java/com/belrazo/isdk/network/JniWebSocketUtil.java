package com.belrazo.isdk.network;

/**
 * This file provides interface between C++ websocket and uithread message queue.
 *
 */
public class JniWebSocketUtil extends JniUiThreadUtil {
    @Override
    public void onPostMessage(long nativeSrcObj, long msg, long wParam, long lParam) {
        // Runs on the UI thread; passes the websocket message back to native code unchanged.
        onUIPostMessage(nativeSrcObj, msg, wParam, lParam);
    }

    /**
     * Implemented in native code to handle a message on the UI thread.
     * @param: nativeObj Parameter is used to identify the native websocket object
     */
    private native void onUIPostMessage(long nativeObj, long msg, long wParam, long lParam);
}
