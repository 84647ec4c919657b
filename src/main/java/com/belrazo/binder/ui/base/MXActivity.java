/*
 * Base activity that hosts a stack of fragments in the R.id.layout_stack container: each push adds
 * a fragment and puts it on the back stack, and pop goes back through the back stack.
 * attachConfiguration sets the action bar and bottom bar from the top fragment when it implements
 * the bar-configuration factories. A paused flag is set in onPause and cleared in onResume. While
 * it is set, pop and showDialog calls are deferred, and onResume replays them: queued dialogs
 * first, then one pending pop.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import java.util.Iterator;
import java.util.WeakHashMap;

public abstract class MXActivity extends AppCompatActivity implements MvpView, AlertDialogFragment.OnClickListener {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RAW_DATA = "data";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";
    public static final int ALERT_DLG_ID = 100;
    public static final int ALERT_ACTION_DLG_ID = 101;
    public static final int INPUT_DLG_ID = 102;

    protected ActionBarView mActionBar;
    protected ViewStub mViewStub;

    protected boolean mIsPop = false;
    protected View mRootView;
    protected boolean mIsPaused;
    public static final int FRAMEWORK_DLG_BASE = 100;
    public static final int RUNNING = 1000;
    public static final int PAUSED = 1001;
    public static final int DESTROYED = 1002;

    /**
     * Dialogs requested while paused, keyed by tag; a later request with the same tag replaces the
     * earlier one. Being a WeakHashMap, an entry can vanish once nothing else holds its tag string
     * strongly.
     */
    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<String, DialogFragment>();

    /**
     * Registered in onCreate and removed in onDestroy; forwards every back-stack change to the
     * overridable onSystemBackStackChanged hook.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            onSystemBackStackChanged();
        }
    };

    private static final String logTag = MXActivity.class.getSimpleName();

    static {
        // Runs once when the class is loaded, so the internal SDK init is requested before any
        // subclass instance exists.
        ApplicationDelegate.getInstance().initInternalSDK();
    }

    /**
     * Clicks go to the fragment when it is a View.OnClickListener, and the bar is shown only when
     * the fragment supplies a non-null configuration. A fragment without the factory interface,
     * including null, hides the bar; a factory returning null leaves the bar as it was.
     */
    private void configureActionBar(Fragment fragment) {
        if (mActionBar != null && (fragment instanceof View.OnClickListener)) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }

        if (fragment instanceof SimpleBarConfigurationFactory) {
            final SimpleBarConfiguration configuration = ((SimpleBarConfigurationFactory) fragment).getBarConfiguration(isRootView());
            if (configuration != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(configuration);
                mActionBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bottom bar is configured into mViewStub only for a non-null configuration; otherwise
     * nothing changes, so a previous bottom bar stays.
     */
    private void configureBottomBar(Fragment fragment) {
        if ((fragment instanceof SimpleBottomBarConfigurationFactory)) {
            SimpleBottomBarConfiguration configuration = ((SimpleBottomBarConfigurationFactory) fragment).getBottomBarConfiguration(isRootView());
            if (configuration != null) {
                configuration.configure(mViewStub);
            }
        }
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before wrapping, so the branded resources and inflater of the
        // wrapper sit on top of the localized context.
        newBase = LocaleManager.setLocale(newBase);
        super.attachBaseContext(MXContextWrapper.wrap(newBase, this));
    }

    /**
     * With an empty container the top fragment is null, which hides the action bar and leaves the
     * bottom bar alone.
     */
    protected void attachConfiguration() {
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        configureActionBar(topFragment);
        configureBottomBar(topFragment);
    }

    public void push(Class<? extends Fragment> cls) {
        push(cls, null);
    }

    public void push(Class<? extends Fragment> cls, Bundle args) {
        push(Fragment.instantiate(this, cls.getName(), args));
    }

    public void push(Fragment fragment) {
        push(fragment, null);
    }

    public void push(Fragment fragment, String tag) {
        addFragment(fragment, tag, R.id.layout_stack);
    }


    public void push(Class<? extends Fragment> cls, int containerViewId) {
        push(cls, null, containerViewId);
    }

    public void push(Class<? extends Fragment> cls, Bundle args, int containerViewId) {
        push(Fragment.instantiate(this, cls.getName(), args), containerViewId);
    }

    public void push(Fragment fragment, int containerViewId) {
        addFragment(fragment, null, containerViewId);
    }

    /**
     * Every push uses add, not replace, so fragments below stay in the container, and each goes on
     * the back stack under its tag so one popBackStack undoes exactly this transaction. A null
     * fragment is ignored.
     */
    private void addFragment(Fragment fragment, String tag, int containerViewId) {
        if (fragment == null)
            return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerViewId, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(tag);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finish if the SDK has not been initialized.
        if (!ApplicationDelegate.isInitialized() && !isFinishing()) {
            finish();
            // Returning here skips the listener registration and window setup below.
            return;
        }
        if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Global.Init(this);
        }
        // Unless screenshots are enabled by flag, FLAG_SECURE keeps this window out of
        // screenshots.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        if (AndroidUtils.isPhone(this) && !isAutoRotate()) {
            // force portrait mode on phone
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isNeedSetStatusBarColor()) {
            Window window = this.getWindow();

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color only takes effect with the flag added above; the branding color
            // is passed to ColorUtils.darker with 0.15f.
            window.setStatusBarColor(ColorUtils.darker(OrgBranding.getInstance().getBrandingColor(), 0.15f));
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {

        // Cleared before the replay so anything it triggers runs at once instead of being queued
        // again.
        mIsPaused = false;
        super.onResume();
        // Queued dialogs are shown only now, when fragment transactions are allowed again, then
        // the queue is emptied.
        Iterator<String> iterator = pendingDialogs.keySet().iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            pendingDialogs.get(tag).show(getSupportFragmentManager(), tag);
        }
        pendingDialogs.clear();

        // A single pop runs here however many times pop was called while paused, and only after
        // the dialogs above.
        if (mIsPop) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        }

        ApplicationDelegate.setTopActivity(this);
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // avoid memory leak when rotate
        AndroidUtils.unbindDrawables(mRootView);

        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // The check keeps a newer activity that already registered itself as top from being
        // cleared.
        if (ApplicationDelegate.getTopActivity() == this) {
            ApplicationDelegate.setTopActivity(null);
        }
        // Dismiss the progress indicator
        MXProgressHUD.destory(this);
    }

    /**
     * True while the back stack holds at most one entry; since each push adds one, the first
     * pushed fragment counts as root. Example: after two pushes the count is 2, so this returns
     * false.
     */
    public boolean isRootView() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    public boolean isTopView(Class<? extends Fragment> clazz) {
        Fragment topFragment = findFragmentById(R.id.layout_stack);
        return (topFragment != null && clazz.isInstance(topFragment));
    }


    /**
     * While paused only a flag is set, because popping after the state is saved throws an
     * IllegalStateException; onResume performs it.
     */
    public void pop() {
        if (mIsPaused) {
            mIsPop = true;
        } else {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * When paused the dialog is kept by tag for onResume, since DialogFragment.show commits a
     * transaction.
     */
    public void showDialog(DialogFragment fragment, String tag) {
        Log.i(logTag, "showDialog(), tag={}, mIsPaused={}", tag, mIsPaused);
        if (mIsPaused) {
            pendingDialogs.put(tag, fragment);
        } else {
            fragment.show(super.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(this);
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    /**
     * Hook: return true to skip the forced portrait lock on phones in onCreate.
     */
    protected boolean isAutoRotate() {
        return false;
    }

    protected boolean isNeedSetStatusBarColor() {
        return true;
    }

    protected void onSystemBackStackChanged() {
    }

    public interface IBackStackChangedListener {
        void onBackStackChanged();
    }

    public interface IBackPressedListener {
        boolean onBack();
    }

    public interface IMenuPressedListener {
        boolean onMenu();
    }
}
