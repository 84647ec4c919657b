/*
 * Navigation bar for signing screens, inflated from a layout into this LinearLayout. It holds text
 * and image variants of a left and a right button, a title, a bookmark icon and a separate
 * signing-title area. Colours are read from the OrgBranding singleton during construction: the
 * custom navigation foreground colours when customisation is enabled, otherwise the branding
 * colour. On the right side, the show methods pick either the text or the image button and record
 * that choice in two flags. hideRightButton and showRightButton read those flags and toggle only
 * the chosen variant. A single click listener can be attached to every control at once.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.sdk.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignActionBarView extends LinearLayout {

    /**
     * inflate with this as root attaches the layout and returns this view, so the lookups below
     * search its inflated children.
     */
    private View rootView;
    private Button leftButton;
    private Button rightButton;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private TextView titleView;
    private BrandingStateImageView bookmarkView;
    private View signTitleContainer;
    private TextView signTitleView;

    /**
     * Record which right-hand variant was shown last. Both are false until a show method runs, and
     * until then hideRightButton and showRightButton do nothing.
     */
    private boolean showRightText;
    private boolean showRightImage;


    public SignActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public SignActionBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.sign_action_bar, this);
        leftButton = (Button) rootView.findViewById(R.id.btn_left_text);
        rightButton = (Button) rootView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        titleView = (TextView) rootView.findViewById(R.id.tv_signed_title);
        signTitleView = (TextView) rootView.findViewById(R.id.tv_signing_title);
        // Together with setHorizontallyScrolling and setLines below, this keeps the title on one
        // line and cuts long text with an ellipsis at the end.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bookmarkView = (BrandingStateImageView) rootView.findViewById(R.id.iv_flow_book_mark);

        // The bold typeface is applied to the title only here; setTitle later changes the text but
        // not the font.
        CalligraphyUtils.applyFontToTextView(context, titleView, "fonts/ProximaNova-Bold.otf");

        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);
        signTitleContainer = rootView.findViewById(R.id.sign_title_container);
        // The background always uses the navigation background colour, whether or not navigation
        // customisation is enabled.
        setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            // Image buttons are tinted with a colour filter because they have no text colour.
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            // Without customisation, only the buttons take the branding colour; the title keeps
            // its colour from the layout.
            leftButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    public void hideLeftButton() {

    }

    public void showLeftButton() {

    }

    /**
     * The text and image buttons share the right slot, so showing one hides the other.
     */
    public void showRightButtonAsNormal(int rightLabelResId) {
        this.showRightText = true;
        this.showRightImage = false;
        // A null tag clears any tag left over from an earlier call.
        setRightButtonRegular(rightLabelResId, null);
        rightButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    public void showRightButtonAsBold(int rightLabelResId) {
        this.showRightText = true;
        this.showRightImage = false;
        setRightButtonBold(rightLabelResId, null);
        rightButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    /**
     * The text button's label and typeface are left as they were; only its visibility changes.
     */
    public void showRightButtonAsImage(int imageRes) {
        this.showRightText = false;
        this.showRightImage = true;
        rightImageButton.setImageResource(imageRes);
        rightImageButton.setVisibility(VISIBLE);
        rightButton.setVisibility(GONE);
    }

    /**
     * Unlike the right side, the left side keeps no flags, so there is no matching hide/show
     * toggle that remembers the variant.
     */
    public void showLeftButtonAsNormal(int leftLabelResId) {
        this.setLeftButton(leftLabelResId, null);
    }

    public void showLeftButtonAsImage(int imageRes) {
        leftImageButton.setImageResource(imageRes);
        leftImageButton.setVisibility(VISIBLE);
        leftButton.setVisibility(GONE);
    }

    /**
     * Compound drawables are cleared with zero ids, so no leftover icon sits beside the new label.
     */
    private void setLeftButton(int labelResId, Object tag) {
        Typeface tf = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        // Style 0 is Typeface.NORMAL; the bold variant below passes 1, which is Typeface.BOLD.
        leftButton.setTypeface(tf, 0);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftButton.setText(labelResId);
        leftButton.setTag(tag);
        leftButton.setVisibility(VISIBLE);
        leftImageButton.setVisibility(GONE);
    }

    private void setRightButtonRegular(int text, Object tag) {
        // The flags are set here as well, so they stay correct even if this is called without the
        // public wrappers.
        this.showRightText = true;
        this.showRightImage = false;
        Typeface tf = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        rightButton.setTypeface(tf, 0);
        setRightButtonLabel(text, tag);
    }

    private void setRightButtonBold(int text, Object tag) {
        this.showRightText = true;
        this.showRightImage = false;
        Typeface tf = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Bold.otf");
        rightButton.setTypeface(tf, 1);
        setRightButtonLabel(text, tag);
    }

    private void setRightButtonLabel(int text, Object tag) {
        rightButton.setText(text);
        rightButton.setTag(tag);
    }

    /**
     * Disabling greys the label with mxCommon5. Enabling reapplies the same branding rule as
     * initViews, so a re-enabled button matches its starting colour.
     */
    public void enableRightButton(boolean enable) {
        rightButton.setEnabled(enable);
        if (!enable) {
            rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
        } else {
            if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
                rightButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            } else {
                rightButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            }
        }
    }

    public void hideRightButton() {
        // Only flagged variants are touched. For example, after showRightButtonAsImage,
        // showRightText is false, so only the image button is hidden and the text button stays
        // GONE.
        if (this.showRightText) {
            rightButton.setVisibility(GONE);
        }
        if (this.showRightImage) {
            rightImageButton.setVisibility(GONE);
        }

    }

    public void showRightButton() {
        // This mirrors hideRightButton, so a hide followed by a show brings back exactly the
        // variant last chosen, never both.
        if (this.showRightText) {
            rightButton.setVisibility(VISIBLE);
        }
        if (this.showRightImage) {
            rightImageButton.setVisibility(VISIBLE);
        }
    }

    /**
     * This makes the regular title visible but does not hide the signing-title container that
     * setSignTitle may have shown.
     */
    public void setTitle(CharSequence sequence) {
        titleView.setText(sequence);
        titleView.setVisibility(VISIBLE);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
        titleView.setVisibility(VISIBLE);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBookmarkActivated(boolean activated) {
        // Skipped when the bookmark view was not found in the inflated layout.
        if (bookmarkView != null) {
            bookmarkView.setActivated(activated);
        }
    }

    public void showBookmarkButton(boolean show) {
        if (bookmarkView != null) {
            bookmarkView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * The bar and each child control get the same listener, so a tap on any button, the bookmark
     * or the title reaches l with that control as the view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        bookmarkView.setOnClickListener(l);
        titleView.setOnClickListener(l);
    }

    /**
     * Replaces only the title's listener, overriding whatever setOnClickListener gave it if called
     * afterwards.
     */
    public void setTitleOnClickListener(OnClickListener l) {
        if (titleView != null)
            titleView.setOnClickListener(l);
    }

    /**
     * Switches to the signing title by hiding the regular title and showing the container;
     * setTitle brings the regular title back.
     */
    public void setSignTitle(String title) {
        titleView.setVisibility(GONE);
        signTitleContainer.setVisibility(VISIBLE);
        signTitleView.setText(title);
    }

    public void setSignTitleOnClickListener(OnClickListener l) {
        if (signTitleContainer != null)
            signTitleContainer.setOnClickListener(l);
    }

    /**
     * Toggles only the container; the regular title's visibility is not changed.
     */
    public void showSignContainer(boolean show) {
        signTitleContainer.setVisibility(show ? VISIBLE : GONE);
    }
}
