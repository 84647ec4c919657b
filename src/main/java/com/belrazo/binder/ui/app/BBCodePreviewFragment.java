/*
 * Shows either HTML text or a URL in a zoomable WebView, with a Close button in the bar. Both
 * inputs come from the arguments bundle under "bbcode" and "img_url". The text takes priority when
 * both are present, and the view stays blank when neither is set. Clicking the right bar button
 * passes the activity to UIDevice.destroyAdaptiveUI.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.nio.charset.StandardCharsets;

public class BBCodePreviewFragment extends MXFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory {

    private WebView webView;

    /**
     * Returns null when the fragment was created without arguments; getImgUrl follows the same
     * rule.
     */
    private String getBbcode() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("bbcode");
    }

    private String getImgUrl() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("img_url");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isEmbed) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }

        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the right text button is handled, and clicks on any other view do nothing.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小 controler
        String bbcode = getBbcode();
        // An empty string counts as absent, so it falls through to the image URL.
        if (!TextUtils.isEmpty(bbcode)) {
            // The text is base64-encoded so that loadData treats characters such as # and % as
            // content rather than URL syntax. The UTF-8 bytes match the charset declared in the
            // MIME type.
            String encoded = Base64.encodeToString(bbcode.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
            webView.loadData(encoded, "text/html; charset=utf-8", "base64");
        } else {
            String imgUrl = getImgUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                webView.loadUrl(imgUrl);
            }
        }
    }

}
