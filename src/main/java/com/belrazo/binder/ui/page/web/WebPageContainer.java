/*
 * Shows one binder page in an EnhancedWebView, with an ActionLayer as its progress indicator, and
 * acts as the WebPageView that a WebPagePresenterImpl drives. init looks up both views, installs a
 * chrome client for full-screen custom views and a download listener, and creates the presenter.
 * On attach, the page taken from the view tag goes to presenter.initialize; the first visible hint
 * then calls onViewCreate, after which the presenter pushes a URL, an HTML string file or a local
 * HTML document through the show methods. Detaching tells the presenter to release its interactor,
 * and onDestroy strips down and destroys the web view.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Container for Web view.
 *
 */
public class WebPageContainer extends PageContainer implements WebPageView {
    private static final String TAG = WebPageContainer.class.getSimpleName();
    /**
     * Created in init, so it is non-null once any constructor returns.
     */
    private WebPagePresenter presenter;
    /**
     * Set from the view tag on each attach; stays at its previous value, null at first, when the
     * tag is neither a BinderPage nor a BinderFile.
     */
    private BinderPage page;
    /**
     * Makes onViewCreate run once per lifetime; only onDestroy clears it, so a later visible hint
     * can create the view again.
     */
    private boolean viewCreated;

    /**
     * Puts a web page's full-screen custom view over this container and hides the page action
     * panel while it is shown.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {

        // Both fields are non-null only while a custom view is on screen.
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView...");
            super.onShowCustomView(view, callback);

            // A second request while one is shown is turned down at once by reporting the new view
            // as already hidden.
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            // -1 is MATCH_PARENT for width and height, so the custom view covers the whole
            // container.
            addView(view, new FrameLayout.LayoutParams(-1, -1));
            customViewCallback = callback;

            if (mPageControl != null)
                mPageControl.hideActionPanel();
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView...");
            super.onHideCustomView();

            // Removes the view before notifying the stored callback, then clears both so the next
            // onShowCustomView is accepted.
            if (customView != null) {
                removeView(customView);
                customView = null;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }

            if (mPageControl != null)
                mPageControl.showActionPanel();

        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
            // Returns a blank 50 by 50 ARGB bitmap so the web view always gets a non-null video
            // poster.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
    };

    /**
     * Both are found by id in init, so the layout from getLayoutRes must already be inflated when
     * the superclass constructor returns.
     */
    private EnhancedWebView webView;
    private ActionLayer actionLayer;


    /**
     * Every constructor calls init after super, so webView, actionLayer and presenter are set
     * before any other method runs.
     */
    public WebPageContainer(Context context) {
        super(context);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void hideProgress() {
        // The progress calls from the presenter are all forwarded to the ActionLayer.
        actionLayer.hideProgress();
    }

    @Override
    public void setProgress(int progress, int max) {
        actionLayer.setProgress(progress, max);
    }

    @Override
    public void showProgress() {
        actionLayer.showProgress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A BinderFile tag is shown through its first page.
        Object obj = super.getTag();
        if (obj instanceof BinderPage)
            page = (BinderPage) obj;
        else if (obj instanceof BinderFile)
            page = ((BinderFile) obj).getFirstPage();

        // Each attach with a page calls initialize again, which builds and subscribes a new
        // interactor in the presenter.
        if(page!=null)
        	presenter.initialize(page);
        if(mPageControl!=null)
        	mPageControl.showActionPanel();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs both visibility and a presenter; until this runs the presenter has no view and
        // shows nothing.
        if (isVisibleToUser & !viewCreated) {
            if (presenter != null) {
                viewCreated = true;
                this.presenter.onViewCreate(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;

        // The web view is taken out of its parent before it is stopped, cleared and destroyed; any
        // Throwable from destroy is only printed.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(webView);

            webView.stopLoading();

            if (webView != null)
                webView.getSettings().setJavaScriptEnabled(false);
            if (webView != null)
                webView.clearHistory();
            if (webView != null)
                webView.clearView();
            if (webView != null)
                webView.removeAllViews();
            try {
                if (webView != null)
                    webView.destroy();
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the presenter's interactor and view reference; content is not reloaded on a later
        // attach unless onViewCreate runs again.
        presenter.onViewDestroy();
    }

    /**
     * Hands the event to this container's own onTouchEvent and returns false, so child views, the
     * web view among them, still get every touch event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    /**
     * Save the current web page as a bitmap.
     *
     * @return The web page bitmap, null if it fails.
     */
    public Bitmap saveAsBitMap() {
        try {
            // Measuring with UNSPECIFIED specs lets the web view report its full content size, and
            // the layout at that size makes draw cover the whole page rather than only the visible
            // part.
            webView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));

            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            // A measured width or height of 0 makes createBitmap throw IllegalArgumentException;
            // the catch below then logs it and the method returns null.
            Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            int bmHeight = webView.getMeasuredHeight();
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, 0, bmHeight, paint);

            // The web view draws itself onto the canvas, so its content ends up in the returned
            // bitmap.
            webView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "create map error=" + e.getMessage());
        }

        return null;
    }

    @Override
    public void showBackground(String color) {
    }

    protected void init() {
        webView = (EnhancedWebView) super.findViewById(R.id.webview);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads are ignored when no mPageControl is set; otherwise the file name guess
                // and all request details go to it.
                if (mPageControl != null) {
                    // Uses the URL, Content-Disposition and MIME type; for a URL path ending in
                    // /files/report.pdf with no disposition the guess is report.pdf.
                    String suggestedFilename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    Log.i(TAG, "onDownloadStart: suggestedFilename={}", suggestedFilename);
                    mPageControl.onDownloadRequested(url, suggestedFilename, mimetype, contentLength, contentDisposition, userAgent);
                }
            }

        });
        actionLayer = (ActionLayer) super.findViewById(R.id.indicator);
        presenter = new WebPagePresenterImpl();
    }

    @Override
    public void showWebContent(String content, boolean url) {
        // This method passes true to init; showWebDoc and showWebEmail pass false.
        webView.init(true);
        if (url && !TextUtils.isEmpty(content)) {
            String finalUrl = content.trim();
            if (!(finalUrl.toLowerCase().startsWith("http://") || finalUrl.toLowerCase().startsWith("https://"))
                    && !(finalUrl.startsWith("intent"))) {
				/* prepend http:// to the url */
                finalUrl = "http://" + finalUrl;
            }
            if (webView != null)
                webView.loadUrl(finalUrl);
        } else {
            try {
                // When url is false, or content is empty, content is taken as the path of a file
                // holding HTML, read as UTF-8; an IOException is printed and nothing is loaded.
                String html = FileUtils.readFileToString(new File(content), "utf-8");
                if (html.length() > 0) {
                    // Each backslash-quote pair becomes a quote and newlines are removed, so the
                    // file text "<p class=\"x\">\n</p>" loads as <p class="x"></p> once the outer
                    // quotes are stripped.
                    if (html.startsWith("<")) {
                        html = html.replaceAll("\\\\\"", "\"").replaceAll("\\n", "");
                    } else {
                        // strip the surrounding quote characters
                        html = html.substring(1, html.length() - 1).replaceAll("\\\\\"", "\"").replaceAll("\\n", "");
                    }
                    Log.d(TAG, "raw html: " + html);
                    if (webView != null)
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void showWebDoc(String path) {
        webView.init(false);
        if (!TextUtils.isEmpty(path)) {
            try {
                File webDocFile = new File(path);

                // Reads the whole document into memory through its file URI, and loads it as HTML
                // with images on.
                String html = IOUtils.toString(webDocFile.toURI());
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    // setMixedContentMode exists only from API 21, so older versions keep the web
                    // view's default mixed content handling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Error when loadWebDoc.", ex);
            }
        }
    }

    @Override
    public void showWebEmail(String url) {
        // Cookies are enabled and session cookies cleared before the URL loads, so the page starts
        // without cookies from an earlier session.
        webView.init(false);
        if (!TextUtils.isEmpty(url)) {
            Uri.parse(url);

            // Ensure native implementation of cookie store
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // Remove all previous session cookies
            cookieManager.removeSessionCookie();

            // Write cookies to persistence layer
            CookieSyncManager.getInstance().sync();

            if (webView != null) {
                webView.getSettings().setLoadsImagesAutomatically(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                webView.loadUrl(url);
            }
        }
    }


}
