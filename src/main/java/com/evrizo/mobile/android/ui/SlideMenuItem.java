/*
 * A clickable row of a slide-out menu that shows a name with an icon, a badge count and a badge
 * glow, each held in a child view looked up by id. Setters mostly just store state, and onDraw
 * copies the name, icon, badge count and glow visibility into the child views every time the row
 * is drawn. The badge and glow animations set flags from their listeners while they run, and
 * onDraw leaves the matching view alone while a flag is set, so it does not undo the animation. A
 * click clears any glow and fades the background to the selected color, and only then notifies the
 * SelectionCallback.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

public class SlideMenuItem extends LinearLayout implements View.OnClickListener {

    /** the callback interface for item selection */
    public interface SelectionCallback {
        /** called when item was selected */
        void onItemSelected(int itemId);
    }

    /** number of badges attached */
    private int badgesCount = 0;

    /** is the badge glow on? */
    private boolean badgeGlowOn = false;

    /** item id */
    private int itemId = -1;

    /** item name */
    private String itemName = null;

    /** item icon resource id */
    private int iconResourceId = -1;

    /** item drawable */
    private Drawable iconDrawable = null;

    /** is the item currently checked */
    boolean checked;

    /** callback object */
    private SelectionCallback callback;

    /**
     * True from the start to the end of the glow grow animation; it blocks a second start and
     * keeps onDraw from changing the glow's visibility meanwhile.
     */
    boolean glowFadingIn = false;

    /**
     * True while the glow shrink animation runs; hideBadgeGlow does nothing and onDraw leaves the
     * glow visibility alone during that time.
     */
    boolean glowFadingOut = false;

    /**
     * True while the badge animation runs; onDraw then skips the badge text and visibility, and
     * animateBadges starts no second animation.
     */
    boolean badgesAnimating = false;

    /**
     * Only stored and returned; this class does not use it to show or hide itself.
     */
    private boolean visible = false;

    private String webViewURL = null;

    /**
     * Stored for callers to read back; nothing in this class sorts by it.
     */
    private int order = -1;

    public SlideMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // self is the onClick handler
        setOnClickListener(this);
    }

    /**
     * Plays the grow-and-fade-in animation on the badge view after startOffset ms. It does nothing
     * when the view is missing, doAnim is false or a badge animation is already running.
     */
    private void animateBadges(final View onView, int startOffset, boolean doAnim) {

        if(onView != null && !badgesAnimating && doAnim) {
            Animation a = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.grow_fadein_glow);
            a.setStartOffset(startOffset);
            onView.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    badgesAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    badgesAnimating = true;
                }
            });
        }
    }

    /**
     * Animates the given view's background between the two selected colors over 200 ms, with
     * ArgbEvaluator blending the ARGB ints on each frame. Only when the animation ends does the
     * callback fire and highlightSelected set this row's final color, so setCallback must have
     * been called before a click.
     */
    private void animateSelection(final View over) {
        Integer colorFrom = ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected_upper_value);
        Integer colorTo = ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                over.setBackgroundColor((Integer)animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                callback.onItemSelected(itemId);
                highlightSelected();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation.setDuration(200);
        colorAnimation.start();
    }

    /**
     * With doAnim it plays the shrink animation and makes the view INVISIBLE when that ends;
     * without doAnim it hides the badge_glow_view child at once. While a fade-out is already
     * running it does nothing.
     */
    private void hideBadgeGlow(final View onView, int startOffset, boolean doAnim) {

        if(onView != null && !glowFadingOut) {
            if(doAnim) {
                Animation a = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.shrink_fadeout_glow);
                a.setStartOffset(startOffset);
                onView.startAnimation(a);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onView.setVisibility(INVISIBLE);
                        glowFadingOut = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        glowFadingOut = true;
                    }
                });
            }
            else {
                findViewById(R.id.badge_glow_view).setVisibility(INVISIBLE);

            }
        }
    }

    /**
     * Plays the grow animation on the glow view only when doAnim is true and no fade-in is
     * running; the view's visibility itself is set by onDraw from badgeGlowOn.
     */
    private void showBadgeGlow(View onView, int startOffset, boolean doAnim) {

        if(onView != null && !glowFadingIn && doAnim) {

            if(doAnim) {
                Animation a = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.grow_fadein_glow);
                a.setStartOffset(startOffset);
                onView.startAnimation(a);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        glowFadingIn = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        glowFadingIn = true;
                    }
                });
            }
            else {
                findViewById(R.id.badge_glow_view).setVisibility(VISIBLE);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Replaces any background set by setChecked(false) with the plain selected color.
     */
    public void highlightSelected() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected));
    }

    /**
     * Stores the count and animates the badge view after 90 ms; the text itself only changes on
     * the next onDraw.
     */
    public void setBadgesCount(int badgesCount, boolean doAnim) {
        this.badgesCount = badgesCount;

        animateBadges(findViewById(R.id.menu_item_badges), 90, doAnim);
    }

    public int getBadgesCount() {
        return badgesCount;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public int getIconResourceId() {
        return this.iconResourceId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return this.itemName;
    }

    public int getOrder() {
        return order;
    }

    public String getWebViewURL() {
        return webViewURL;
    }

    /**
     * Records the wanted state before animating, so onDraw shows the right glow once any running
     * animation has ended.
     */
    public void setBadgeGlow(boolean badgeGlow, boolean doAnim) {
        this.badgeGlowOn = badgeGlow;

        if(badgeGlow)
            showBadgeGlow(findViewById(R.id.badge_glow_view), 90, doAnim);
        else
            hideBadgeGlow(findViewById(R.id.badge_glow_view), 90, doAnim);
    }

    @Override
    public void onClick(View v) {
        // A click consumes the glow: the flag is cleared first so later draws keep the glow
        // hidden.
        if(badgeGlowOn) {
            badgeGlowOn = false;
            hideBadgeGlow(findViewById(R.id.badge_glow_view), 90, true);
        }
        // v is this row, because the constructor registers the row as its own click listener.
        animateSelection(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // this method is called when the item is first drawn, when
        //   the item disappears and re-appears (scrolling in list), so establish
        //   text and anything that has not been created until now

        // set text on badge
        if(!badgesAnimating) {
            // Example: a count of 3 shows "3", while 0 hides the badge; INVISIBLE is used, so the
            // badge keeps its space in the layout.
            if(badgesCount > 0) {
                findViewById(R.id.menu_item_badges).setVisibility(VISIBLE);
                ((TextView)findViewById(R.id.menu_item_badges)).setText("" + badgesCount);
            }
            else
                findViewById(R.id.menu_item_badges).setVisibility(INVISIBLE);
        }


        // make sure badge glow is drawn according to code
        if(!glowFadingIn && !glowFadingOut) {
            if(badgeGlowOn)
                findViewById(R.id.badge_glow_view).setVisibility(VISIBLE);
            else
                findViewById(R.id.badge_glow_view).setVisibility(INVISIBLE);
        }


        TextView tv = (TextView) findViewById(R.id.menu_item_name);
        tv.setText(itemName);

        // A resource id wins over a drawable when both are set; with neither, the name view's
        // compound drawables are left as they are.
        if(iconResourceId != -1)
            tv.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
        else if(iconDrawable != null)
            tv.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
    }



    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }



    /**
     * Checked rows get the flat selected color; unchecked rows go back to the
     * slide_menu_item_selector background.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if(checked)
            highlightSelected();
        else
            super.setBackgroundResource(R.drawable.slide_menu_item_selector);
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }


    public void setOrder(int order) {

        this.order = order;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWebViewURL(String url) {
        webViewURL = url;
    }
}
