package com.belrazo.isdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.belrazo.isdk.network.JniCacheUtil;
import com.belrazo.isdk.network.NetworkNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void cacheKeysAreBase64Hmacs() {
        String text = "The quick brown fox jumps over the lazy dog";
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", JniCacheUtil.hmac_sha1_base64("key", text));
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=", JniCacheUtil.hmac_sha256_base64("key", text));
    }
}
