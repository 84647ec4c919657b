/*
 * Static helpers for Android UI chores: starting the in-app player, sharing text, opening links,
 * toasts and alerts, showing and hiding the soft keyboard, screen metrics and density buckets,
 * orientation, connectivity and navigation between stack screens. Navigation is the main path:
 * every showAdaptiveUI overload funnels into one method that puts a fragment class name and its
 * arguments into an intent for an MXStackActivity, while pushFragment, popFragment and
 * showRootView act on a running MXStackActivity and do nothing for any other activity. The
 * destroyAdaptiveUI methods close such a screen again, dismissing a StackFragment on tablets. The
 * only mutable shared state is two static fields, the back-press flag and the last single long
 * toast, and the class is used only through its static methods.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.meetsdk.share.Size;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.player.PlayerActivity;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class UIDevice {
    private final static String TAG = UIDevice.class.getSimpleName();
    /**
     * Process-wide flag, true until setExitOnBackPressed changes it. This class only stores and
     * returns it, and any caller can overwrite it.
     */
    private static boolean exitOnBackPressed = true;
    /**
     * Holds the toast last shown by showSingleLongToast so that the next call, or
     * cancelSingleLongToast, can cancel it. Toasts from the other show methods are never kept
     * here.
     */
    private static Toast singleLongToast;
    public static final String EXTRA_ADAPTIVE_CLOSE_ACTIVITY = "@close_parent_activity";

    private static void playVideoOrShowError(Context context, String filePath) {
        // A false return from CoreDeviceUtil.playVideo shows a short toast with the Failed string,
        // shown whether or not the app is in the foreground.
        if (!CoreDeviceUtil.playVideo(context, filePath)) {
            showToastMessage(context, context.getString(R.string.Failed));
        }
    }

    public static final String PREF_CONVERSATION_COACHMARK_SHOWN = "pref_conversatiion_coachmark_shown";
    public static final String PREF_TIMELINE_COACHMARK_SHOWN = "pref_timeline_coachmark_shown";
    public static final String PREF_LIVEMEET_COACHMARK_SHOWN = "pref_livemeet_coachmark_shown";


    public static void playVideo(final Context context, final String filePath) {
        // The extension test is case-insensitive because the path is lowercased first, so
        // "clip.MOV" and "clip.mov" both take the warning branch.
        if (filePath.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showAlert(context, context.getString(R.string.Mov_file_play_warning), new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    // Playback starts only from the dialog's onCancelled callback, so a .mov file
                    // plays after the warning is dismissed, not while it is showing.
                    playVideoOrShowError(context, filePath);
                }
            });
        } else {
            playVideoOrShowError(context, filePath);
        }
    }

    public static void playVideo(Context context, Uri filePath) {
        startPlayerActivity(context, filePath);
    }

    private static void startPlayerActivity(Context context, Uri path) {
        // The component is built from the application context, and the package is set as well, so
        // the intent can only reach PlayerActivity in this app.
        Intent intent = new Intent(ApplicationDelegate.getContext(), PlayerActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setData(path);
        intent.putExtra("extension", (String) null);
        intent.setAction("com.belrazo.binder.player.action.VIEW");
        // setFlags replaces any flags already on the intent. NEW_TASK lets callers pass a
        // non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * 播放声音文件
     *
     * @param context
     * @param filePath
     */
    public static void playAudio(Context context, Uri filePath) {
        // Builds the same intent as startPlayerActivity, so audio files go to the same
        // PlayerActivity with the same action, category and null "extension" extra.
        Intent intent = new Intent(ApplicationDelegate.getContext(), PlayerActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setData(filePath);
        intent.putExtra("extension", (String) null);
        intent.setAction("com.belrazo.binder.player.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    public static void exitFloating() {
        Log.i(TAG, "exitFloating");
        // Asks the floating meet view manager singleton to switch to full screen. Nothing else is
        // changed here.
        MeetFloatingViewMgr.getInstance().switchToFullScreen();
    }

    public static int getCurrentOrientation(Context context) {
        // Maps the configuration to 0 for landscape and 1 for portrait. Any other value, including
        // undefined, returns -1.
        int current = context.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == current) {
            return 0;
        } else if (Configuration.ORIENTATION_PORTRAIT == current) {
            return 1;
        } else {
            return -1;
        }
    }

    public static float getDensity(Context context) {
        // A null context yields 1.0, the scale at which one dp equals one pixel, so callers that
        // multiply by this value keep dp sizes unchanged.
        if (context == null)
            return 1.0f;
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        // The top of the visible display frame is the inset above the app's visible area. When
        // nothing covers the top of the window, such as when the status bar is hidden, this
        // returns 0.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static String getLocalVersion(Context ctx) {
        String localVersion = "";
        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name makes the method return the empty string, the same value the
            // local starts with.
            return "";
        }
        System.out.println("verCode0===verName" + localVersion);
        return localVersion;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays null when there is no ConnectivityManager or no active network, so callers must
        // check for null before reading it.
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork;
    }

    public static <T> T getSystemService(Context context, String serviceName) {
        // The cast is unchecked. If T does not match the service's real type, the
        // ClassCastException appears at the caller's assignment, not here.
        return (T) context.getSystemService(serviceName);
    }

    public static void hideSoftKeyboard(final Context context, final View view) {
        if (context == null || view == null) {
            return;
        }
        // A view with no window token cannot be used to close the keyboard. The method then uses
        // the root view of the top activity and waits 50 ms before asking, and does nothing if
        // there is no top activity.
        if (view.getWindowToken() == null) {
            final Activity activity = ApplicationDelegate.getTopActivity();
            if (activity != null) {
                final View decorView = activity.getWindow().getDecorView().getRootView();
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                }, 50);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isActionDone(int actionId, KeyEvent keyEvent) {
        // Accepts the IME Done action, or a hardware Enter press. Only ACTION_DOWN counts, so a
        // single press is not handled twice for down and up. A null key event relies on the action
        // id alone.
        return (actionId == EditorInfo.IME_ACTION_DONE) || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN);
    }

    public static boolean isActionSend(int actionId, KeyEvent keyEvent) {
        // Same rule as isActionDone, but the IME action must be Send. Enter pressed down matches
        // both methods.
        return (actionId == EditorInfo.IME_ACTION_SEND)  || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * Check if there is any connectivity
     *
     * @param context
     * @return
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Scans every network, not just the active one, and returns true at the first in
            // CONNECTED state. A null manager or null array gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    public static boolean isDownloadManagerEnabled(Context context) {
        int enabledSetting = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        switch (enabledSetting) {
            // Any of the three disabled states of the downloads provider package gives false,
            // whatever the state of storage.
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return false;
            default:
                // Enabled and default states also need external storage to be mounted, so an
                // enabled provider with no mounted storage still gives false.
                return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
    }

    public static boolean isExitOnBackPressed() {
        return exitOnBackPressed;
    }

    public static boolean isHdpi(Context context) {
        if (context == null) {
            return false;
        }
        int dpi = getScreenDensity(context);
        // Accepts densities above 200 up to DENSITY_HIGH (240). A 213 dpi tvdpi screen therefore
        // counts as hdpi here as well as in isTvDpi, while 160 and 320 do not.
        return dpi > 200 && dpi <= DisplayMetrics.DENSITY_HIGH;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null || context == null) {
            return false;
        }
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isKindle() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Either test alone is enough: a manufacturer containing "amazon", or a model containing
        // "kfapwi", each compared in lower case.
        if (manufacturer.toLowerCase().indexOf("amazon") != -1) {
            return true;
        }
        if (model.toLowerCase().indexOf("kfapwi") != -1) {
            return true;
        }
        return false;
    }

    public static boolean isLdpi(Context context) {
        // A null context gives density 0 from getScreenDensity, so this and isMdpi and isXhdpi
        // return false for null without their own check.
        int dpi = getScreenDensity(context);
        return dpi == DisplayMetrics.DENSITY_LOW;
    }

    public static boolean isMdpi(Context context) {
        int dpi = getScreenDensity(context);
        return dpi == DisplayMetrics.DENSITY_MEDIUM;
    }

    public static boolean isScreenLandscape(Context context) {
        int ori = context.getResources().getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static final boolean isScreenOff(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports whether the keyguard is restricting input, so a screen that is on but still
        // locked also returns true.
        return km.inKeyguardRestrictedInputMode();
    }

    public static boolean isTopView(Activity activity, Class<? extends Fragment> fragmentFragmentClass) {
        // Only an MXStackActivity can answer. Any other activity, or null, gives false.
        if (isStackActivity(activity)) {
            return ((MXStackActivity) activity).isTopView(fragmentFragmentClass);
        }
        return false;
    }

    public static boolean isTvDpi(Context context) {
        if (context == null) {
            return false;
        }
        int dpi = getScreenDensity(context);
        return dpi == DisplayMetrics.DENSITY_TV;
    }

    public static boolean isXhdpi(Context context) {
        int dpi = getScreenDensity(context);
        return dpi == DisplayMetrics.DENSITY_XHIGH;
    }

    public static void openURL(Context context, URL url) {
        if (context == null || url == null) {
            return;
        }
        // The URL is converted by ImagePathUtil. A null result, like a null context or URL, makes
        // the method return without doing anything.
        Uri uri = ImagePathUtil.toUri(url);
        if (uri == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app can handle the link, the ActivityNotFoundException is printed and
            // swallowed, so the caller sees no failure and nothing opens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 is 15.0 +
        // 0.5, giving 15, and 11 dp gives 16.5 + 0.5, giving 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way in reverse: 45 px at density 3.0 is 15.0 + 0.5, giving 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Pop the top fragment on the activity.
     */
    public static void popFragment(Activity activity) {
        // Any activity that is not an MXStackActivity, including null, is ignored without error.
        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).pop();
        }
    }

    public static void pushFragment(Activity activity, Class<? extends Fragment> fragmentClass, Bundle input, boolean addToBackStack) {
        pushFragment(activity, fragmentClass, input, addToBackStack, null);
    }

    public static void pushFragment(Activity activity, Class<? extends Fragment> fragmentClass, Bundle input, boolean addToBackStack, String tag) {
        // The fragment is created with null arguments. The arguments are set from input in the
        // five-argument Fragment overload before the push.
        pushFragment(activity, Fragment.instantiate(activity, fragmentClass.getName(), null), input, addToBackStack, tag);
    }

    private static boolean isStackActivity(Activity activity) {
        return activity instanceof MXStackActivity;
    }

    public static void pushFragment(Activity activity, Fragment target, Bundle input, boolean addToBackStack) {
        pushFragment(activity, target, input, addToBackStack, null);
    }

    public static void pushFragment(Activity activity, Fragment target, Bundle input, boolean addToBackStack, String tag) {
        if (activity != null && target != null) {
            // Arguments are set before the fragment is pushed, since a fragment's arguments cannot
            // be changed once it is added. A null input leaves it with no arguments.
            target.setArguments(input);
            // For an activity that is not a stack activity, the fragment is created and given its
            // arguments but never shown.
            if (isStackActivity(activity)) {
                ((MXStackActivity) activity).push(target, tag);
            }
        }
    }

    public static void setExitOnBackPressed(boolean isExitOnBackPressed) {
        exitOnBackPressed = isExitOnBackPressed;
    }

    public static void shareText(Context context, String subject, String text) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // CLEAR_WHEN_TASK_RESET on the inner send intent lets the share target be cleared from the
        // task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser, not the send intent, is started, so the user picks the target each time.
        // NEW_TASK on the chooser allows non-activity contexts.
        final Intent chooser = Intent.createChooser(intent, context.getString(R.string.Share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClass) {
        // Opens the activity with no fragment class extra and no argument extra.
        showAdaptiveUI(context, activityClass, null);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClass, Bundle input) {
        showAdaptiveUI(context, activityClass, (String) null, input);
    }

    /**
     * Show the fragment on the activity.
     *
     * @param context
     * @param target
     */
    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClass,
                                      Class<? extends Fragment> target, Bundle input) {
        // Passes only the class name on, so a null target class throws NullPointerException here,
        // unlike the String overloads, which accept null.
        showAdaptiveUI(context, activityClass, target.getName(), input);
    }

    public static void showAdaptiveUI(final Context context, Class<? extends MXStackActivity> activityClass,
                                      String target, Bundle input) {
        // The overloads below fill in defaults one step at a time: no new task, null extraInput,
        // and 0 extra flags, which the final method skips.
        showAdaptiveUI(context, activityClass, target, input, false);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClass,
                                      String target, Bundle input, boolean newTask) {
        showAdaptiveUI(context, activityClass, target, input, null, newTask);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClass,
                                      String target, Bundle input, String extraInput) {
        showAdaptiveUI(context, activityClass, target, input, extraInput, false);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClass,
                                      String target, Bundle input, String extraInput, boolean newTask) {
        showAdaptiveUI(context, activityClass, target, input, extraInput, newTask, 0);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClass,
                                      String target, Bundle input, String extraInput, boolean newTask, int addFlags) {
        // Every showAdaptiveUI overload ends here. The fragment class name and its arguments go
        // into extras under "primary_fragment_clazz" and "primary_fragment_args", which the target
        // MXStackActivity reads. An empty or null target sets no class extra, and a null input
        // sets no args extra. The extraInput parameter is accepted but not used in this method.
        final Intent intent = new Intent(context, activityClass);
        if (!TextUtils.isEmpty(target)) {
            intent.putExtra("primary_fragment_clazz", target);
        }
        if (input != null) {
            intent.putExtra("primary_fragment_args", input);
        }
        // A non-activity context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, as does a caller asking for a new task. Otherwise activity
        // contexts start the screen in their current task.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (addFlags != 0) {
            // Extra flags are added to the new-task flag, not put in its place, so a caller cannot
            // remove NEW_TASK for a non-activity context.
            intent.addFlags(addFlags);
        }
        context.startActivity(intent);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment host, int requestCode, Class<? extends MXStackActivity> activityClass,
                                               String target, Bundle input) {
        showAdaptiveUIForResult(context, host, requestCode, activityClass, target, input, null);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment host, int requestCode, Class<? extends MXStackActivity> activityClass,
                                               String target, Bundle input, String extraInput) {
        // Builds the same extras as showAdaptiveUI, but adds no new-task flag, and the host
        // fragment receives the result in its onActivityResult. A null host throws here, since
        // only the activity overload checks for null.
        Intent intent = new Intent(context, activityClass);
        if (!TextUtils.isEmpty(target)) {
            intent.putExtra("primary_fragment_clazz", target);
        }
        if (input != null) {
            intent.putExtra("primary_fragment_args", input);
        }

        host.startActivityForResult(intent, requestCode);
    }

    public static void showAdaptiveUIForResult(Activity activity, int requestCode, Class<? extends MXStackActivity> activityClass,
                                               String target, Bundle input) {
        showAdaptiveUIForResult(activity, requestCode, activityClass, target, input, null);
    }

    public static void showAdaptiveUIForResult(Activity activity, int requestCode, Class<? extends MXStackActivity> activityClass,
                                               String target, Bundle input, String extraInput) {
        // Unlike the fragment-host version, a null activity returns quietly. The result goes to
        // this activity's onActivityResult under requestCode.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, activityClass);
        if (!TextUtils.isEmpty(target)) {
            intent.putExtra("primary_fragment_clazz", target);
        }
        if (input != null) {
            intent.putExtra("primary_fragment_args", input);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showCallFailedAlert(final Context context) {
        // The listener's onCancelled is empty, so closing the alert only dismisses it and starts
        // no retry.
        MXAlertDialog.showAlert(context, ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
            }
        });
    }

    public static void showLongToast(Context context, int resId) {
        showLongToast(context, resId, true);
    }

    public static void showLongToast(Context context, int resId, boolean forceShow) {
        // forceShow true, which the two-argument overload passes, shows the toast at once. With
        // false, it shows only while Foreground.get(context).isForeground() returns true,
        // otherwise it is dropped.
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast t = Toast.makeText(context, resId, Toast.LENGTH_LONG);
            t.show();
        }
    }

    public static void showLongToast(Context context, CharSequence resId) {
        showLongToast(context, resId, true);
    }

    public static void showLongToast(Context context, CharSequence resId, boolean forceShow) {
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast t = Toast.makeText(context, resId, Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Shows a long toast, replacing the one previously shown by this method.
     */
    public static void showSingleLongToast(Context context, int resId) {
        // Cancels the previous single toast first, so repeated calls show only the newest message
        // instead of queueing long toasts one after another.
        if (singleLongToast != null) {
            singleLongToast.cancel();
        }
        singleLongToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        singleLongToast.show();
    }

    public static void cancelSingleLongToast() {
        // Cancels the last single toast but keeps the reference, so a later showSingleLongToast
        // cancels it again.
        if (singleLongToast != null) {
            singleLongToast.cancel();
        }
    }

    public static void showToastMessage(Context context, String message) {
        // Goes through the CharSequence overload with forceShow true, so the message shows even
        // when the app is in the background.
        showShortToast(context, message);
    }

    public static void showRootView(Activity activity) {
        // Only a stack activity is asked to show its root view. Other activities are ignored.
        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).showRootView();
        }
    }

    public static void showShortToast(Context context, int resId) {
        showShortToast(context, resId, true);
    }

    public static void showShortToast(Context context, int resId, boolean forceShow) {
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast t = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    public static void showShortToast(Context context, CharSequence resId) {
        showShortToast(context, resId, true);
    }

    public static void showShortToast(Context context, CharSequence resId, boolean forceShow) {
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast t = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    public static void showToastMessageCenter(Context context, String message) {
        // Centred toasts skip the foreground check and always show.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastMessageCenter(Context context, int id) {
        Toast toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Show the soft keyboard for the edit text
     *
     * @param editText
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request, not a forced one. Nothing
        // appears if the system declines, for example when the edit text has no focus.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftKeyboardDelayed(final EditText editText, final Context context, final long delay) {
        if (context == null || editText == null) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The runnable holds the context and edit text
        // until the delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delay);
    }

    public static Size getScreenClientSize(Context context) {
        // Starts from the full display size in DisplayMetrics. For an activity it is replaced with
        // the visible frame, which leaves out areas such as the status bar.
        Size size = getScreenSize(context);
        if (context instanceof Activity) {
            Rect r = new Rect();
            Window window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(r);
            // A zero-height frame, as seen before the window is laid out, keeps the display size.
            // Otherwise a 1080x2340 display with a 66 px status bar and a 130 px navigation bar
            // would give 1080x2144.
            if (r.height() != 0) {
                size.height = r.height();
                size.width = r.width();
            }
        }

        return size;
    }

    public static int getScreenDensity(Context context) {
        if (context == null) {
            return 0;
        }
        // A null context returns 0, which matches none of the density buckets, so every isXdpi
        // check gives false for it.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static Size getScreenSize(Context context) {
        Size size = new Size();
        size.width = context.getResources().getDisplayMetrics().widthPixels;
        size.height = context.getResources().getDisplayMetrics().heightPixels;
        return size;
    }

    public static int getScreenWidthInDp(Context context) {
        // Divides pixels by the density scale, dpi over 160: 1080 px at 480 dpi is 1080 / 3.0,
        // giving 360 dp.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / (getScreenDensity(context) / 160f));
    }

    public static int getSlidingOrLeftPaneWidth(Context context) {
        // getDimension returns pixels for this device's density, so paneWidth and screen width are
        // both in pixels.
        int paneWidth = (int) context.getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
        // Phones always use the fixed minimum width.
        if (AndroidUtils.isPhone(context)) {
            return paneWidth;
        }

        int[] screenSize = AndroidUtils.getWidthAndHeight(context);
        // On larger screens the pane takes a third of the width once that third is wider than the
        // minimum. With a 300 px minimum, a 1200 px width gives 400 and a 900 px width gives 300.
        if (screenSize[0] > paneWidth * 3) {
            return screenSize[0] / 3;
        }

        return paneWidth;
    }

    public static boolean supportSMS(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        // Only checks for the telephony feature, so a device with a radio returns true whether or
        // not an SMS app is installed.
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Uses the focused view's token. With nothing focused the keyboard is left as it is.
        // HIDE_NOT_ALWAYS does not hide a keyboard the user opened explicitly.
        if (activity != null && activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void destroyAdaptiveUI(Context context, Fragment host) {
        if (host == null) {
            return;
        }
        // Tablets host the UI inside a StackFragment, while other devices host it in a stack
        // activity, so each branch closes a different container.
        if (AndroidUtils.isTablet(context)) {
            Fragment parentContainer = host.getParentFragment();
            if (parentContainer == null) {
                return;
            }
            // Looks at most two levels up: the parent, then the grandparent if the parent is not a
            // StackFragment. A StackFragment higher up is not found, and nothing is dismissed.
            if (!(parentContainer instanceof StackFragment)) {
                parentContainer = parentContainer.getParentFragment();
            }
            if (parentContainer instanceof StackFragment) {
                ((StackFragment) parentContainer).dismissAllowingStateLoss();
            }
        } else {
            Activity activity = host.getActivity();
            // Only a hosting MXStackActivity is finished. Any other activity, or none, is left as
            // it is.
            if (activity instanceof MXStackActivity) {
                activity.finish();
            }
        }
    }

    public static void destroyAdaptiveUI(Activity context) {
        if (isStackActivity(context)) {
            context.finish();
            if (AndroidUtils.isTablet(context)) {
                // Called right after finish so that tablets close the screen without an exit
                // animation. Phones keep the default transition.
                context.overridePendingTransition(0, 0);
            }
        }
    }

    public static void destroyAdaptiveUI(Activity activity, int result, Intent data) {
        if (isStackActivity(activity)) {
            // The result is set before finish so the calling activity receives it. Apart from
            // that, this works like the one-argument overload.
            activity.setResult(result, data);
            activity.finish();
            if (AndroidUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public static void destroyAdaptiveUIForResult(Activity activity, int result, Intent data) {
        if (isStackActivity(activity)) {
            // Same as the three-argument destroyAdaptiveUI, except that tablets keep the default
            // exit animation.
            activity.setResult(result, data);
            activity.finish();
        }
    }

    public static void tapOnBBCodeImage(Context context, ImageView imageView) {
        String linkUrl = (String)imageView.getTag(R.id.tag_img_link);
        // A link tag wins over the image tag. When both tags are empty or missing, nothing
        // happens.
        if(!TextUtils.isEmpty(linkUrl)){
            URL url = null;
            try {
                // A malformed link leaves url null after printing the stack trace. openURL then
                // returns quietly, so the tap does nothing.
                url = new URL(linkUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(context, url);

        }else{
            String bbCodeImgUrl = (String)imageView.getTag(R.id.tag_img_url);
            if(!TextUtils.isEmpty(bbCodeImgUrl)){
                Bundle input = new Bundle();
                input.putString("img_url", bbCodeImgUrl);
                // Opens BBCodePreviewFragment in an MXStackActivity with the image address under
                // "img_url". The activity starts in a new task when the context is not an
                // activity.
                UIDevice.showAdaptiveUI(context, MXStackActivity.class, BBCodePreviewFragment.class, input);
            }
        }
    }
}
