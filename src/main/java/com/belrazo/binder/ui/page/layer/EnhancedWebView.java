/*
 * Web view that, once init is called, applies zoomable wide-viewport settings and installs a
 * client that logs page events, forces a device-width viewport on each finished page and routes
 * links. Web links load in place, while other schemes are turned into intents and sent to the
 * system. The client is removed when the view leaves its window, and a flag records scrolling
 * between the first scroll change and the end of the touch.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.util.Log;

import java.net.URISyntaxException;

public class EnhancedWebView extends WebView {

    private static final String TAG = EnhancedWebView.class.getSimpleName();
    /**
     * Set by any scroll change and cleared when a touch gesture ends.
     */
    private boolean scrolled;

    public EnhancedWebView(Context context) {
        super(context);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Indicate that user finishes scrolling actions
     */
    private void resetScrolled() {
        this.scrolled = false;
    }

    /**
     * Init web view with JavaScript support.
     *
     * @param javaScriptEnabled enable JavaScript if true.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public void init(final boolean javaScriptEnabled) {
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // Built-in zoom keeps pinch zooming while the on-screen zoom buttons are hidden; that
        // setter exists only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Text autosizing exists only from KitKat on; older versions keep the default layout.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource url=" + url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // JavaScript is switched on for the viewport script and switched back to the value
                // given to init afterwards.
                webView.getSettings().setJavaScriptEnabled(true);
                // The script sets an existing viewport meta tag to device width, or appends one to
                // the head when the page has none.
                webView.loadUrl("javascript:var viewport=document.querySelector(\"meta[name=viewport]\");viewport?viewport.setAttribute(\"content\",\"width=device-width\"):document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'<meta name=\"viewport\" content=\"width=device-width\">');");
                super.onPageFinished(webView, url);
                webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
                Log.d(TAG, "onPageFinished url=" + url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                Log.d(TAG, "onPageStarted url=" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Web and FTP links load in this same view and are reported as handled.
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                        webView.loadUrl(url);
                        return true;
                    } else {
                        Intent intent;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ex) {
                            Log.e(TAG, "URISyntaxException: " + ex.getLocalizedMessage());
                            // A malformed URI, or one with no app to handle it, returns false so
                            // the web view loads it itself.
                            return false;
                        }
                        // Clearing component and selector leaves the intent to system resolution
                        // instead of a target named in the link.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        try {
                            getContext().startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            Log.e(TAG, "ActivityNotFoundException: " + ex.getLocalizedMessage());
                            return false;
                        }
                    }
                }
                // A null or empty URL is left to the default handling.
                return super.shouldOverrideUrlLoading(webView, url);
            }

        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the client so its callbacks no longer fire for this view; any exception
        // doing so is only logged.
        try {
            // remove WebViewClient
            super.setWebViewClient(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!this.scrolled) {
            this.scrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            resetScrolled();
        }
        return super.onTouchEvent(event);
    }
}
