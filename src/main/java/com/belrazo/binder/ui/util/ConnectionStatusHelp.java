/*
 * Turns SDK connection-state changes into integer codes for a caller-supplied callback.
 * registerConnectionStatusCallback builds a listener, keeps it in a field and adds it to the SDK
 * instance fetched when this object is created. cleanup removes that stored listener and clears
 * the field, and does nothing when no listener is stored.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

public class ConnectionStatusHelp {

    private MxBinderSdk.OnConnectionStateListener connectionStateListener;
    /**
     * Fetched once per instance, so the same SDK object receives both the add and the remove for a
     * listener.
     */
    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();

    public void cleanup() {
        if (connectionStateListener != null) {
            sdk.removeConnectionStateListener(connectionStateListener);
            connectionStateListener = null;
        }
    }

    /**
     * Each call replaces the stored listener without removing the earlier one from the SDK, so
     * cleanup can only detach the most recent. A null cb still registers a listener; it just
     * reports nothing.
     */
    public void registerConnectionStatusCallback(final Interactor.Callback<Integer> cb) {
        connectionStateListener = new MxBinderSdk.OnConnectionStateListener() {

            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                    MxBinderSdk.ConnectionErrorReason reason, MxBinderSdk.ConnectionErrorType type) {
                // States map to codes as NONE 0, CONNECTED 1, DISCONNECTED 2, and CONNECTING or
                // RECONNECTING 3; any other state is ignored.
                switch (state) {
                    case NONE:
                        if (cb != null) {
                            cb.onCompleted(0);
                        }
                        break;
                    case CONNECTING:
                    case RECONNECTING:
                        if (cb != null) {
                            cb.onCompleted(3);
                        }
                        break;
                    case CONNECTED:
                        if (cb != null) {
                            cb.onCompleted(1);
                        }
                        break;
                    case DISCONNECTED:
                        if (cb != null) {
                            cb.onCompleted(2);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        sdk.addConnectionStateListener(connectionStateListener);
    }
}
