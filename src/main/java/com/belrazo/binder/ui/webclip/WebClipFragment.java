/*
 * Runs an in-app WebView browser with an address bar, back, forward and refresh, and two ways out:
 * bookmark the current URL, or snapshot the visible page or a dragged rectangle of it as an image.
 * show() and showForResult() open it through UIDevice, and onCreate reads their arguments back and
 * builds the presenter. onCreateView wires the WebView clients and reopens the last http, https or
 * ftp URL saved in GlobalSettings. Tapping clip adds a RectDrawView overlay, and its onSelected
 * callback opens a popup whose buttons come back into onClick to capture and save the bitmap. When
 * the "action_type" argument names one of the two create actions, the URL or image path goes back
 * to the caller in an Intent; otherwise the presenter creates a file in the folder and the screen
 * closes.
 */
package com.belrazo.binder.ui.webclip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

import org.parceler.Parcels;

/**
 * Browser screen for bookmarking a web page or clipping a snapshot of it.
 *
 */
public class WebClipFragment extends MvpFragment<WebClipPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, MXClipWebView.OnKeyboardVisibilityListener, RectDrawView.OnRectSelectedListener {
    private static final String logTag = WebClipFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = "WebClipFragment";
    /**
     * Extra key in the result Intent that carries the bookmarked URL.
     */
    public static final String ARG_WEB_URL = "web_url";

    /**
     * Passed as action_type through showForResult; either value makes bookmark and snapshot return
     * their result to the caller instead of creating a binder file.
     */
    public static final String ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET";
    public static final String ACTION_CREATE_WEB_CLIP_FOR_FLOW = "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW";
    /**
     * Extra key in the result Intent that carries the saved snapshot image path.
     */
    public static final String ARG_WEB_CLIP_PATH = "web_clip_path";

    private WebClipPresenter presenter;
    /**
     * Destination folder from the arguments; it stays null when show() got none and is passed to
     * the presenter as it is.
     */
    private BinderFolder folder = null;
    private MXClipWebView webView;
    private ViewGroup container;
    private ProgressBar progressBar;
    private ImageView clipButton;
    private ImageView bookmarkButton;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private EditText addressEdit;
    private RectDrawView rectDrawView;
    private FrameLayout clipFrameLayout;
    /**
     * Rectangle from the last onSelected, in the same coordinate space as webView's left and top,
     * since the crop subtracts them.
     */
    private Rect selectedRect;
    /**
     * A new window is built on each onSelected; it stays null until the first selection, hence the
     * null checks before dismissing.
     */
    private PopupWindow popupWindow;
    /**
     * Each non-null argument is wrapped as a parcelable VO under the key onCreate looks for; a
     * null argument leaves its key absent.
     */
    public static void show(UserBinder binder, BinderFolder folder) {
        Bundle args = new Bundle();
        if (folder != null) {
            BinderFolderVO bfVO = new BinderFolderVO();
            bfVO.copyFrom(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(bfVO));
        }
        if (binder != null) {
            UserBinderVO ubVO = new UserBinderVO();
            ubVO.copyFrom(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(ubVO));
        }

        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY), WebClipFragment.class.getName(), args);
    }

    /**
     * Only action_type is passed, with no binder or folder, so the presenter gets a null binder
     * and the caller depends on the create actions to receive the result.
     */
    public static void showForResult(Fragment target, int requestCode, String actionType) {
        Bundle args = new Bundle();
        args.putString("action_type", actionType);
        UIDevice.showAdaptiveUIForResult(ApplicationDelegate.getContext(), target, requestCode,
                Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY), WebClipFragment.class.getName(), args,
                WebClipFragment.FRAGMENT_TAG);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        // Only a bold Cancel is shown, on the right; its tap reaches onClick as btn_right_text.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String title = getString(R.string.web);
                actionBarView.showRightButtonAsBold(R.string.Cancel);
                actionBarView.hideLeftButton();
                actionBarView.setTitle(title);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Toolbar buttons, popup buttons and the action-bar Cancel all share this listener and are
        // told apart by view id.
        int id = v.getId();
        if (id == R.id.btnBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.btnForward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.btnRefresh) {
            Log.d(logTag, "onClick: refresh loadUrl={}", webView.getUrl());
            webView.loadUrl(webView.getUrl());
        } else if (id == R.id.btnClip) {
            Log.d(logTag, "clip now");
            startRectSelection();
        } else if (id == R.id.btnBookmark) {
            Log.d(logTag, "bookmark: " + webView.getUrl());
            // For the two create actions the URL is returned to the caller; otherwise the
            // presenter is asked for a URL file named with the localized "Web Page" string and the
            // screen closes at once, without waiting for the import callback.
            if (getActionType() != null && (getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET)
                    || getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_FLOW))) {
                Intent data = new Intent();
                data.putExtra(ARG_WEB_URL, webView.getUrl());
                finishWithResult(data);
            } else {
                if (presenter != null) {
                    presenter.createUrlFile(webView.getUrl(), folder, ApplicationDelegate.getString(R.string.Web_Page));
                }
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (id == R.id.btnSnapArea) {
            Log.d(logTag, "Snap Area");
            // Draws what the WebView shows into a bitmap of the same size, then cuts the selection
            // out of it.
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmap);
            webView.draw(cv);
            // The rectangle can be dragged in any direction, so the crop origin takes the smaller
            // edge on each axis and the size uses Math.abs; for example left 300, right 100 and a
            // webView left of 20 give cropLeft 80 and a width of 200.
            int cropLeft = selectedRect.left - webView.getLeft();
            if (selectedRect.left > selectedRect.right) {
                cropLeft = selectedRect.right - webView.getLeft();
            }
            int cropTop = selectedRect.top - webView.getTop();
            if (selectedRect.top > selectedRect.bottom) {
                cropTop = selectedRect.bottom - webView.getTop();
            }
            Bitmap bm = Bitmap.createBitmap(bitmap, cropLeft, cropTop, Math.abs(selectedRect.width()), Math.abs(selectedRect.height()));
            handleSnapshot(bm);
            // The full-size capture is freed once the cropped bitmap has gone through
            // handleSnapshot.
            bitmap.recycle();
            // Removes the overlay, so a new clip starts a fresh selection.
            clearRectSelection();
            popupWindow.dismiss();
        } else if (id == R.id.btnSnapPage) {
            Log.d(logTag, "Snap Page");
            // Captures only the visible viewport at the WebView's width and height, not the whole
            // scrollable page.
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmap);
            webView.draw(cv);
            handleSnapshot(bitmap);
            clearRectSelection();
            popupWindow.dismiss();
        } else if (id == R.id.btnCancel) {
            clearRectSelection();
            popupWindow.dismiss();
        } else if (id == R.id.btn_right_text) {
            // Action-bar Cancel closes the screen without a result.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when no UserBinderVO was passed, and the presenter is then initialized
        // without a binder.
        UserBinder binder = null;
        if (getArguments() != null) {
            BinderFolderVO bfVO = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
            if (bfVO != null) {
                folder = bfVO.toBinderFolder();
            }
            UserBinderVO ubVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (ubVO != null) {
                binder = ubVO.toUserBinder();
            }
        }

        // The presenter is built here, before onCreateView, so click handlers can reach it.
        presenter = new WebClipPresenterImpl();
        presenter.initialize(binder);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_webclip, container, false);

        webView = (MXClipWebView) view.findViewById(R.id.webview);
        // The root view is kept as the parent for full-screen custom views such as video, which
        // onShowCustomView adds on top.
        this.container = (ViewGroup)view;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        clipButton = (ImageView) view.findViewById(R.id.btnClip);
        bookmarkButton = (ImageView)view.findViewById(R.id.btnBookmark);

        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        forwardButton = (ImageButton) view.findViewById(R.id.btnForward);
        refreshButton = (ImageButton) view.findViewById(R.id.btnRefresh);
        addressEdit = (EditText) view.findViewById(R.id.txtAddress);

        clipFrameLayout = (FrameLayout) view.findViewById(R.id.clipFrameLayout);

        clipButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // The WebView reports keyboard visibility back through onVisibilityChange.
        webView.setListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The address bar shows webView.getUrl() rather than the url argument.
                addressEdit.setText(webView.getUrl());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                addressEdit.setText(webView.getUrl());
                AndroidUtils.hideSoftKeyboard(addressEdit.getContext(), addressEdit);
                // Only web schemes are stored as the last URL, so onCreateView never reopens
                // another kind of scheme.
                if (url.startsWith("http:") || url.startsWith("https:") ||
                        url.startsWith("ftp:")) {
                    GlobalSettings.write("WEB_CLIP_LAST_URL", url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(logTag, "shouldOverrideUrlLoading, url={}, currUrl={}", url, view.getUrl());
                // A null URL is left to the WebView's default handling.
                if (url == null) {
                    return false;
                }
                // A case-insensitive match with the current page clears the cache, both memory and
                // disk, and lets the WebView load it itself.
                if (url.equalsIgnoreCase(view.getUrl())) {
                    // Same URL as the current page: clear the cache and let the WebView handle it.
                    webView.clearCache(true);
                    return false;
                } else if (url.startsWith("http:") || url.startsWith("https:") ||
                        url.startsWith("ftp:")) {
                    // Web schemes are loaded in this same WebView, and true is returned because
                    // the load has already been started here.
                    view.loadUrl(url);
                    return true;
                } else {
                    // Any other scheme goes to handleExternalUrl, which hands it to another app.
                    return handleExternalUrl(view, url);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Credentials are supplied only when the challenge host equals the configured
                // proxy host, using its stored name and pass; for any other host neither proceed
                // nor cancel is called.
                if (MXProxyInfoUtil.getInstance().getProxy() != null && TextUtils.equals(MXProxyInfoUtil.getInstance().getProxy().proxy, host)) {
                    handler.proceed(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // The full-screen view a page asks to show and its callback; a non-null callback means
            // one is showing now.
            private View             customView;
            private CustomViewCallback customViewCallback;

            @Override
            public Bitmap getDefaultVideoPoster() {
                Log.i(logTag, "=======create a default bitmap, when get the default " +
                        "resource null on 8.0+=======");
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onHideCustomView() {
                Log.d(logTag, "onHideCustomView...");
                super.onHideCustomView();
                // Removes the full-screen view and tells the WebView it is hidden, only if one was
                // shown.
                if (customView != null) {
                    container.removeView(customView);
                    customView = null;

                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // Progress 100 hides the bar; any lower value updates it and makes sure it is
                // visible.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(progress);
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
                Log.d(logTag, "onShowCustomView...");

                super.onShowCustomView(paramView, paramCustomViewCallback);
                // While one custom view is showing, a new request is turned down at once by
                // reporting it hidden to its own callback.
                if (customViewCallback != null) {
                    paramCustomViewCallback.onCustomViewHidden();
                } else {
                    customView = paramView;
                    container.addView(paramView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

                    customViewCallback = paramCustomViewCallback;
                }
            }
        });

        // From KitKat on, cached content is used even when expired and the network only on a miss;
        // older versions keep the default mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Restores the URL saved in onPageFinished; an empty value leaves the browser blank.
        String url = GlobalSettings.read("WEB_CLIP_LAST_URL", "");
        if (!TextUtils.isEmpty(url)) {
            addressEdit.setText(url);
            Log.d(logTag, "onCreateView, load saveUrl={}", url);
            webView.loadUrl(url);
        }
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String loadUrl = v.getText().toString();
                if (!loadUrl.toLowerCase().trim().startsWith("http")) {
                    loadUrl = "http://" + loadUrl;
                }
                Log.d(logTag, "onCreateView, onEditorAction, loadUrl={}", loadUrl);
                webView.loadUrl(loadUrl);
                AndroidUtils.hideSoftKeyboard(v.getContext(), v);
                return true;
            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing popup so it does not outlive the fragment's views.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onSelected(Rect rect) {
        Log.d(logTag, "Rect = " + rect);
        selectedRect = rect;
        popupWindow = new PopupWindow(getActivity());
        LayoutInflater inflater =
                getActivity().getLayoutInflater();
        View popView = inflater.inflate(R.layout.popup_clip_control, null);
        popupWindow.setContentView(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A zero ColorDrawable makes the popup background transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        // Not focusable, so the popup does not take focus from the window, and outside touches do
        // not dismiss it.
        popupWindow.setFocusable(false);
        // Measured with unspecified specs so its natural size is known for positioning before it
        // is shown.
        popView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int left = (rect.right + rect.left - popView.getMeasuredWidth()) / 2;
        int top = rect.top - rectDrawView.ballHeight / 2;
        if (top < popView.getMeasuredHeight() / 2) {
            top = popView.getMeasuredHeight() / 2;
        }
        popupWindow.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, left, top);

        // Popup buttons go to the same onClick as the toolbar.
        popView.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        popView.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        popView.findViewById(R.id.btnCancel).setOnClickListener(this);

        ImageView imageView = (ImageView) popView.findViewById(R.id.arrow);
        // A multiply of 0 on the colour channels plus the dark background colour tints the arrow
        // solidly in that colour while keeping its alpha.
        imageView.setColorFilter(new LightingColorFilter(0xff000000,
                ApplicationDelegate.getColor(android.R.color.background_dark)));
    }

    @Override
    public void onStartMove() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Drops any earlier overlay first, then bounds the new one to the WebView's frame so the
     * rectangle stays over the page.
     */
    private void startRectSelection() {
        clearRectSelection();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rectDrawView = new RectDrawView(getActivity());
        clipFrameLayout.addView(rectDrawView, lp);
        rectDrawView.setOnRectSelectedListener(this);
        Rect bound = new Rect(webView.getLeft(), webView.getTop(),
                webView.getRight(), webView.getBottom());
        rectDrawView.setBounds(bound);
        rectDrawView.initRect();
    }

    /**
     * Does nothing when no overlay is present.
     */
    private void clearRectSelection() {
        if (rectDrawView != null) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            clipFrameLayout.removeView(rectDrawView);
            rectDrawView = null;
        }
    }

    /**
     * Returns null when there are no arguments or no action_type key.
     */
    private String getActionType() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("action_type");
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Clip and bookmark are hidden while the keyboard is visible and shown again when it
        // closes.
        if (visible) {
            clipButton.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
        } else {
            clipButton.setVisibility(View.VISIBLE);
            bookmarkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the full image and a thumbnail, and if either path comes back empty it shows an error
     * toast, leaving the screen open and the bitmap unrecycled.
     */
    private void handleSnapshot(Bitmap snapShot) {
        String bitLoc = BitmapHelper.saveImage(snapShot, false);

        String thumbPath = BitmapHelper.createThumbnailImage(snapShot);

        if (TextUtils.isEmpty(bitLoc) || TextUtils.isEmpty(thumbPath)) {
            Log.e(logTag, "Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
        } else {
            // For the create actions only the image path goes back to the caller; otherwise the
            // size is read back from the saved file and the thumbnail path is passed as
            // previewPath, with thumbnailPath null.
            if (getActionType() != null && (getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET)
                    || getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_FLOW))) {
                Intent data = new Intent();
                data.putExtra(ARG_WEB_CLIP_PATH, bitLoc);
                snapShot.recycle();
                finishWithResult(data);
            } else {
                if (presenter != null) {
                    Pair<Integer, Integer> imgSize = ImageUtil.getImageSize(bitLoc);
                    presenter.createImageFile(folder, bitLoc, null, imgSize.first, imgSize.second, thumbPath, null);
                }
                snapShot.recycle();
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        }
    }

    private void finishWithResult(Intent data) {
        // A null Intent is sent as RESULT_CANCELED; every caller here passes data, so the result
        // is RESULT_OK.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), (data == null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private boolean handleExternalUrl(WebView view, String url) {
        // The URL is parsed as an intent URI, marked BROWSABLE, and its component and selector are
        // cleared, so it resolves by category and data rather than a component named in the URL.
        // Parse and launch failures are only logged, and true is returned in each of those cases
        // so the WebView does not try the scheme itself.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                getContext().startActivity(intent);
            } catch (URISyntaxException e) {
                Log.e(logTag, "URISyntaxException: " + e.getLocalizedMessage());
            } catch (ActivityNotFoundException e) {
                Log.e(logTag, "ActivityNotFoundException: " + e.getLocalizedMessage());
            }
            return true;
        } else {
            return false;
        }
    }
}
