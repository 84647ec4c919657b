package com.belrazo.meetsdk.util;

import android.content.SharedPreferences;

import com.belrazo.mxtp.NetworkProxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The network proxy that the system uses for the server's URL, with the proxy credentials the
 * user entered; the media engines and the core connect through it.
 */
public class MXProxyInfoUtil {
    private static final String KEY_PROXY_NAME = "proxy_name";
    private static final String KEY_PROXY_PASS = "proxy_pass";
    private static final MXProxyInfoUtil instance = new MXProxyInfoUtil();

    private String targetUrl;
    private NetworkProxy proxy;
    private String name = "";
    private String pass = "";

    public static MXProxyInfoUtil getInstance() {
        return instance;
    }

    public void initWithTargetUrl(String targetUrl, String encoder) {
        this.targetUrl = targetUrl;
        SharedPreferences prefs = PreferenceSetting.getInstance().getPreferences();
        if (prefs != null) {
            name = prefs.getString(KEY_PROXY_NAME, "");
            pass = prefs.getString(KEY_PROXY_PASS, "");
        }
    }

    /**
     * null when the system connects to the server directly.
     */
    public NetworkProxy getProxy() {
        return proxy;
    }

    /**
     * Asks the system again which proxy it uses for the server's URL; getProxy returns a new
     * object afterwards.
     */
    public void resetProxyInfo() {
        proxy = null;
        if (targetUrl == null) {
            return;
        }
        try {
            for (Proxy p : ProxySelector.getDefault().select(new URI(targetUrl))) {
                if (p.type() == Proxy.Type.DIRECT || !(p.address() instanceof InetSocketAddress)) {
                    continue;
                }
                InetSocketAddress address = (InetSocketAddress) p.address();
                NetworkProxy np = new NetworkProxy();
                np.proxy = address.getHostString();
                np.port = address.getPort();
                if (p.type() == Proxy.Type.SOCKS) {
                    np.socket5Enabled = true;
                } else {
                    np.httpEnabled = true;
                    np.httpsEnabled = true;
                }
                proxy = np;
                applyCredentials();
                return;
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            proxy = null;
        }
    }

    public void setUserNamePass(String name, String pass) {
        this.name = name == null ? "" : name;
        this.pass = pass == null ? "" : pass;
        SharedPreferences prefs = PreferenceSetting.getInstance().getPreferences();
        if (prefs != null) {
            prefs.edit().putString(KEY_PROXY_NAME, this.name).putString(KEY_PROXY_PASS, this.pass).apply();
        }
        applyCredentials();
    }

    /**
     * Forgets the stored proxy credentials.
     */
    public void clearPreference() {
        SharedPreferences prefs = PreferenceSetting.getInstance().getPreferences();
        if (prefs != null) {
            prefs.edit().remove(KEY_PROXY_NAME).remove(KEY_PROXY_PASS).apply();
        }
        name = "";
        pass = "";
        applyCredentials();
    }

    private void applyCredentials() {
        if (proxy != null) {
            proxy.name = name;
            proxy.pass = pass;
            proxy.authorization = !name.isEmpty();
        }
    }
}
