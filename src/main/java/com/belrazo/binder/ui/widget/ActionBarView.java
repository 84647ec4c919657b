package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.sdk.R;

/**
 * The app's top bar: a left button (text or image), a title, and a right button (text, bold text,
 * image or a custom layout). The fragment on top of the stack configures it through its
 * SimpleBarConfiguration and gets the button clicks by id (R.id.btn_left_text, btn_left_image,
 * btn_right_text, btn_right_image); the tag given with a button comes back on the clicked view.
 */
public class ActionBarView extends FrameLayout {
    private View header;
    private TextView title;
    private Button leftText;
    private ImageButton leftImage;
    private Button rightText;
    private ImageButton rightImage;
    private ViewGroup rightCustomize;
    private View leftShown;
    private View rightShown;
    private boolean backOnLeft;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mx_action_bar, this, true);
        header = findViewById(R.id.layout_bar_header);
        title = (TextView) findViewById(R.id.tv_title);
        leftText = (Button) findViewById(R.id.btn_left_text);
        leftImage = (ImageButton) findViewById(R.id.btn_left_image);
        rightText = (Button) findViewById(R.id.btn_right_text);
        rightImage = (ImageButton) findViewById(R.id.btn_right_image);
        rightCustomize = (ViewGroup) findViewById(R.id.layout_right_customize);
        leftShown = leftText;
        rightShown = rightText;
    }

    public void setActionBarConfiguration(SimpleBarConfiguration configuration) {
        if (configuration != null) {
            configuration.configure(this);
        }
    }

    /**
     * The listener gets the clicks of the bar's buttons, not of the bar itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        leftText.setOnClickListener(l);
        leftImage.setOnClickListener(l);
        rightText.setOnClickListener(l);
        rightImage.setOnClickListener(l);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setHeaderbarBackgroundColor(int color) {
        header.setBackgroundColor(color);
    }

    private void showLeft(View v) {
        leftText.setVisibility(GONE);
        leftImage.setVisibility(GONE);
        leftShown = v;
        v.setVisibility(VISIBLE);
    }

    private void showRight(View v) {
        rightText.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        rightCustomize.setVisibility(GONE);
        rightShown = v;
        v.setVisibility(VISIBLE);
    }

    public void showLeftButtonAsNormal(int resId) {
        showLeftButtonAsNormal(resId, null);
    }

    public void showLeftButtonAsNormal(int resId, Object tag) {
        backOnLeft = false;
        leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftText.setText(resId);
        leftText.setTag(tag);
        showLeft(leftText);
    }

    public void showLeftButtonAsImage(int resId) {
        backOnLeft = false;
        leftImage.setImageResource(resId);
        showLeft(leftImage);
    }

    /**
     * A back arrow, followed by the given text, or by "Back" when resId is 0.
     */
    public void showDefaultBackButton(int resId) {
        showDefaultBackButton(null, resId);
    }

    public void showDefaultBackButton(Object tag, int resId) {
        backOnLeft = true;
        leftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left, 0, 0, 0);
        if (resId != 0) {
            leftText.setText(resId);
        } else {
            leftText.setText(R.string.Back);
        }
        leftText.setTag(tag);
        showLeft(leftText);
    }

    public boolean isBackOnLeft() {
        return backOnLeft && leftShown.getVisibility() == VISIBLE;
    }

    public void showLeftButton() {
        leftShown.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        leftText.setVisibility(GONE);
        leftImage.setVisibility(GONE);
    }

    public void showRightButtonAsNormal(int resId) {
        showRightButtonAsNormal(resId, null);
    }

    public void showRightButtonAsNormal(int resId, Object tag) {
        rightText.setTypeface(Typeface.DEFAULT);
        rightText.setText(resId);
        rightText.setTag(tag);
        showRight(rightText);
    }

    public void showRightButtonAsBold(int resId) {
        rightText.setTypeface(Typeface.DEFAULT_BOLD);
        rightText.setText(resId);
        rightText.setTag(null);
        showRight(rightText);
    }

    public void showRightButtonAsImage(int resId) {
        rightImage.setImageResource(resId);
        showRight(rightImage);
    }

    public void setRightImageButtonPadding(int padding) {
        rightImage.setPadding(padding, padding, padding, padding);
    }

    public void setRightButtonTextEnable(boolean enable) {
        rightText.setEnabled(enable);
    }

    public void setRightButtonTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void showRightButton() {
        rightShown.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightText.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        rightCustomize.setVisibility(GONE);
    }

    public void setRightCustomizeLayout(View view) {
        rightCustomize.removeAllViews();
        if (view != null) {
            rightCustomize.addView(view);
            showRight(rightCustomize);
        }
    }

    public void showRightCustomizeLayout(boolean show) {
        if (show) {
            showRight(rightCustomize);
        } else {
            rightCustomize.setVisibility(GONE);
        }
    }
}
