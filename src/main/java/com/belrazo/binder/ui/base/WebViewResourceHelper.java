package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * A WebView inflated through wrapped resources (MXResources) can't find its own resources on
 * Android 5 to 7: the WebView package's resources are added to the context's assets once.
 */
public class WebViewResourceHelper {
    private static boolean added;

    private WebViewResourceHelper() {
    }

    public static synchronized void addChromeResourceIfNeeded(Context context) {
        if (added || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        try {
            PackageInfo info = getWebViewPackageInfo(context);
            AssetManager assets = context.getResources().getAssets();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, info.applicationInfo.sourceDir);
            added = true;
        } catch (Exception e) {
            added = false;
        }
    }

    private static PackageInfo getWebViewPackageInfo(Context context) throws Exception {
        try {
            Class<?> factory = Class.forName("android.webkit.WebViewFactory");
            Method getProvider = factory.getDeclaredMethod("getProvider");
            getProvider.setAccessible(true);
            getProvider.invoke(null);
            Method getLoadedPackageInfo = factory.getDeclaredMethod("getLoadedPackageInfo");
            getLoadedPackageInfo.setAccessible(true);
            PackageInfo loaded = (PackageInfo) getLoadedPackageInfo.invoke(null);
            if (loaded != null) {
                return loaded;
            }
        } catch (Exception ignored) {
        }
        return context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
    }
}
