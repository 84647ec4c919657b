package com.belrazo.isdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.isdk.network.JniCacheUtil;
import com.belrazo.isdk.network.NetworkNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    private void connect(Context context, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectivityBroadcastsReachTheSdkAsNetworkTypes() {
        Context context = RuntimeEnvironment.getApplication();
        connect(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(MxBinderSdk.NetworkType.WIFI, NetworkNotifier.getInstance().getNetworkType());

        connect(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(MxBinderSdk.NetworkType.WAN, NetworkNotifier.getInstance().getNetworkType());

        connect(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(MxBinderSdk.NetworkType.NONE, NetworkNotifier.getInstance().getNetworkType());
    }

    private static class LastState implements MxBinderSdk.OnConnectionStateListener {
        MxBinderSdk.ConnectionErrorReason reason;
        MxBinderSdk.ConnectionErrorType type;

        @Override
        public void onConnectionStateChanged(MxBinderSdk.ConnectionState newState,
                MxBinderSdk.ConnectionErrorReason reason, MxBinderSdk.ConnectionErrorType type) {
            this.reason = reason;
            this.type = type;
        }
    }

    private MxBinderSdk start(String domain, LastState listener) {
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + domain;
        config.domainWss = "wss://" + domain + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        sdk.cleanup();
        sdk.addConnectionStateListener(listener);
        sdk.init(config);
        ShadowLooper.idleMainLooper();
        return sdk;
    }

    @Test
    public void theSdkConnectsOnlyToTheServerOfItsDomain() {
        LastState here = new LastState();
        MxBinderSdk sdk = start(BinderServer.HOST, here);
        assertEquals(MxBinderSdk.ConnectionState.CONNECTED, sdk.getConnectionState());
        assertEquals(MxBinderSdk.ConnectionErrorReason.NONE, here.reason);

        LastState elsewhere = new LastState();
        sdk = start("collab.elsewhere.example", elsewhere);
        assertEquals(MxBinderSdk.ConnectionState.DISCONNECTED, sdk.getConnectionState());
        assertEquals(MxBinderSdk.ConnectionErrorReason.OTHER, elsewhere.reason);
        assertEquals(MxBinderSdk.ConnectionErrorType.ERROR_TYPE_NETWORK, elsewhere.type);
    }

    @Test
    public void cacheKeysAreBase64Hmacs() {
        String text = "The quick brown fox jumps over the lazy dog";
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", JniCacheUtil.hmac_sha1_base64("key", text));
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=", JniCacheUtil.hmac_sha256_base64("key", text));
    }
}
