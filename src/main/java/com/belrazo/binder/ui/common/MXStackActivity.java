/*
 * Hosts a back stack of fragments whose first, primary entry is named by class in the launching
 * intent and built with the intent's argument bundle; after recreation that fragment is looked up
 * by tag instead of being built twice. The back key first asks the top fragment in layout_stack
 * whether it handled the press, then pops one entry or finishes when only one is left. A flag
 * inside the argument bundle makes a tap outside a focused ClearFocusInterface view hide the soft
 * keyboard and drop that view's focus.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearFocusInterface;
import com.belrazo.sdk.R;

public class MXStackActivity extends MXActivity {
    /**
     * Bundle extra handed to the primary fragment as its arguments; it also carries the
     * clear-focus flag read by isNeedClearFocusForEditText.
     */
    public static final String EXTRA_PRIMARY_FRAGMENT_ARGS = "primary_fragment_args";
    public static final String EXTRA_PRIMARY_FRAGMENT_CLAZZ = "primary_fragment_clazz";
    public static final String EXTRA_NEED_CLEAR_FOCUS_FOR_EDITTEXT = "extra_need_clear_focus_for_edittext";
    public static final String TAG_PRIMARY_FRAGMENT = "fragment_tag_primary";

    /**
     * Boolean extra; on tablets it switches the theme to MXTheme before the activity is created.
     */
    public static final String EXTRA_FORCE_FULLSCREEN = "force_fullscreen";

    protected boolean isFullScreen() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_FORCE_FULLSCREEN, false);
    }

    @Override
    protected boolean isNeedSetStatusBarColor() {
        if (AndroidUtils.isTablet(this)) {
            return false;
        }
        return super.isNeedSetStatusBarColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isFullScreen() && AndroidUtils.isTablet(this)) {
            // The theme has to be set before super.onCreate so the window and inflated views pick
            // it up.
            setTheme(R.style.MXTheme);
        }

        super.onCreate(savedInstanceState);

        // Touches outside the window bounds never finish the activity.
        setFinishOnTouchOutside(false);

        mRootView = getLayoutInflater().inflate(R.layout.activity_stack, null);

        setContentView(mRootView);

        mActionBar = (ActionBarView) findViewById(R.id.action_bar);
        mViewStub = (ViewStub) findViewById(R.id.view_stub);

        // Runs after the action bar is looked up, because it may hide it.
        addPrimaryFragmentToStack(savedInstanceState);
    }

    private boolean isNeedClearFocusForEditText() {
        boolean needToClearFocusForEditText = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
            if (bundle != null) {
                needToClearFocusForEditText = bundle.getBoolean(EXTRA_NEED_CLEAR_FOCUS_FOR_EDITTEXT, false);
            }
        }
        return needToClearFocusForEditText;
    }

    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        Fragment primaryFragment = null;
        // With saved state the fragment manager restores the stack itself, so pushing again would
        // add a second primary fragment.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                String clazz = intent.getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ);
                Bundle args = intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);

                // Without a class name nothing is pushed and primaryFragment stays null, which
                // hides the action bar below.
                if (!TextUtils.isEmpty(clazz)) {
                    primaryFragment = Fragment.instantiate(this, clazz, args);
                    push(primaryFragment, TAG_PRIMARY_FRAGMENT);
                }
            }
        } else {
            primaryFragment = FragmentUtil.findFragmentByTag(getSupportFragmentManager(), TAG_PRIMARY_FRAGMENT);
        }

        // The action bar stays visible only when the primary fragment implements
        // SimpleBarConfigurationFactory; null counts as not implementing it.
        if (!(primaryFragment instanceof SimpleBarConfigurationFactory)) {
            mActionBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachConfiguration();
    }

    @Override
    protected void onSystemBackStackChanged() {
        attachConfiguration();

        Fragment parent = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (parent instanceof IBackStackChangedListener) {
            ((IBackStackChangedListener) parent).onBackStackChanged();
        }
    }

    protected Fragment getTopFragment() {
        return findFragmentById(R.id.layout_stack);
    }

    @Override
    public void onBackPressed() {
        boolean popSelf = true;
        Fragment parent = getTopFragment();
        // onBack returning true means the fragment consumed the press, so nothing is popped or
        // finished.
        if (parent instanceof IBackPressedListener) {
            popSelf = !((IBackPressedListener) parent).onBack();
        }

        if (popSelf) {
            FragmentManager fm = super.getSupportFragmentManager();
            if (fm != null) {
                // Example: with 3 entries one is popped, leaving 2; with 1 entry the activity
                // finishes instead of leaving an empty container.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStackImmediate();
                } else {
                    //Only finish current Activity when BackStack count <= 1
                    super.finish();
                    if (AndroidUtils.isTablet(this)) {
                        // Passing 0 and 0 turns off the closing animation on tablets.
                        super.overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The flag is read from the intent on every touch event, so it holds for the activity's
        // whole life.
        if (isNeedClearFocusForEditText()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View currentFocusedView = getCurrentFocus();
                if (isShouldHideInput(currentFocusedView, event)) {
                    AndroidUtils.hideSoftKeyboard(this, currentFocusedView);
                }
                // The down event still goes through normal dispatch, so the tap reaches its target
                // after the keyboard is hidden.
                return super.dispatchTouchEvent(event);
            }
            // other events go straight to the window, then to onTouchEvent
            if (getWindow().superDispatchTouchEvent(event)) {
                return true;
            }
            return onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRootView != null) {
            AndroidUtils.hideSoftKeyboard(this, mRootView);
        }
    }

    /**
     * Returns true only when v is a ClearFocusInterface and the touch lies outside its window
     * rectangle; the strict checks count edges as outside. Example: a view at (100, 200) sized
     * 300x50 spans x 100 to 400 and y 200 to 250, so a touch at (150, 220) returns false and one
     * at (150, 300) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof ClearFocusInterface)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                // Turning focusability off makes the view give up focus; enabling focus in touch
                // mode lets a later tap focus it again.
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }

    public ActionBarView getActionBarView() {
        return mActionBar;
    }

    public boolean isBackOnLeft() {
        return mActionBar != null && mActionBar.isBackOnLeft();
    }

    public void showRootView() {
        FragmentManager fragMan = getSupportFragmentManager();
        int num = fragMan.getBackStackEntryCount();
        // Pops num minus 1 entries so only the bottom entry remains; example: 4 entries pop 3
        // times, and with 0 or 1 entries nothing happens.
        if (num > 1) {
            for (int i = 1; i < num; ++i) {
                this.pop();
            }
        }
    }
}
