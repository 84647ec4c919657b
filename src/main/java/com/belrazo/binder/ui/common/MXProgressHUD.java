/*
 * Keeps at most one progress dialog on screen, held in static fields shared by every caller. Each
 * show overload fills in defaults and ends in the five-argument show, which closes any current
 * dialog, drops the call for a finishing activity, records the context and builds a new
 * ProgressHUD. update rewrites the current message, dismiss closes the dialog and clears the
 * reference, and destory does the same only for the context that last showed it. The nested
 * ProgressHUD lays out a message, an optional submessage and a spinner whose frame animation
 * starts when the window's focus changes.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * A helper to show a progress dialog
 */
public class MXProgressHUD {

    private static final String TAG = "MXProgressHUD";

    /**
     * Context that last showed the dialog; destory compares against it by identity, and show
     * resets it to null when handed a finishing activity.
     */
    protected static Context context;
    /**
     * Current dialog, or null after a successful dismiss; a dialog that was built but is no longer
     * showing keeps its reference until the next show replaces it.
     */
    protected static ProgressHUD progressDlg;

    /**
     * Acts only for the context that last showed the dialog, so tearing down an unrelated screen
     * cannot close another screen's dialog.
     */
    public static void destory(Context ctx) {
        if (context == ctx) {
            MXProgressHUD.dismiss();
            context = null;
        }
    }

    public static boolean dismiss() {
        // Any Throwable from the platform dismiss is logged and reported as false instead of
        // reaching the caller.
        try {
            if (progressDlg != null && progressDlg.isShowing()) {
                progressDlg.dismiss();
                // Cleared only after closing a showing dialog; returning true tells the caller
                // that something was actually closed.
                progressDlg = null;
                return true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "dismiss() {}", t);
        }
        return false;
    }

    public static boolean isShowing() {
        return progressDlg != null && progressDlg.isShowing();
    }

    public static void show(Context ctx) {
        // A null message hides the message line; this path ends with cancelable set to true and no
        // cancel listener.
        show(ctx, null);
    }

    public static void show(final Context ctx, boolean cancelable) {
        show(ctx, null, cancelable, null);
    }

    public static void show(final Context ctx, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        show(ctx, null, cancelable, cancelListener);
    }

    public static void show(final Context ctx, CharSequence msg) {
        show(ctx, msg, true, null);
    }

    public static void update(CharSequence message) {
        // Does nothing before the first show or after a dismiss, because the reference is null
        // then.
        if (progressDlg == null)
            return;
        progressDlg.setMessage(message);
    }

    public static void show(final Context ctx, CharSequence msg, CharSequence subMsg) {
        show(ctx, msg, subMsg, true, null);
    }

    public static void show(final Context ctx, CharSequence msg, boolean cancelable) {
        show(ctx, msg, cancelable, null);
    }

    public static void show(final Context ctx, CharSequence msg, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        show(ctx, msg, null, cancelable, cancelListener);
    }

    public static void show(final Context ctx, final CharSequence msg, final CharSequence subMsg, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        // A null context is ignored, and a dialog already on screen stays up because dismiss has
        // not run yet.
        if (ctx == null)
            return;
        // Closing the previous dialog first keeps a single HUD on screen before the static
        // reference is pointed at the new one.
        dismiss();

        // A window cannot be shown for a finishing activity, so the call is dropped and the stored
        // context forgotten.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            context = null;
            Log.w(TAG, "{} destroyed", ctx);
            return;
        }

        if (ctx != context) {
            context = ctx;
        }

        // create passes animation on, text size 0 and width and height 0, so the layout's own text
        // size and window size are kept.
        progressDlg = ProgressHUD.create(context, msg, false, cancelable, cancelListener);
        // Repeats the message already applied in buildHud; a null or empty message leaves both the
        // message and its spacer hidden.
        progressDlg.setMessage(msg);
        // The submessage line is only filled and shown when text is given; otherwise it keeps the
        // visibility from the layout.
        if (!TextUtils.isEmpty(subMsg)) {
            progressDlg.setSubMessage(subMsg);
        }
        progressDlg.show();
    }

    /**
     * Registers itself as its own show, dismiss and cancel listener in init, with empty callbacks;
     * buildHud then replaces the cancel listener with the caller's, which may be null.
     */
    protected static class ProgressHUD extends Dialog implements
            DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
            DialogInterface.OnShowListener {

        private boolean animationEnabled;

        public ProgressHUD(Context context) {
            super(context);
            init();
        }

        public ProgressHUD(Context context, int theme) {
            super(context, theme);
            init();
        }

        private static ProgressHUD create(Context context, CharSequence message,
                                          boolean indeterminate, boolean cancelable,
                                          OnCancelListener cancelListener) {
            return buildHud(context, message, indeterminate, cancelable, cancelListener,
                    true, 0.0f);
        }

        private static ProgressHUD buildHud(Context context, CharSequence message,
                                            boolean indeterminate, boolean cancelable, OnCancelListener cancelListener,
                                            boolean animationEnabled, float textSize) {
            return buildHud(context, message, indeterminate, cancelable, cancelListener,
                    animationEnabled, textSize, 0, 0);
        }

        private static ProgressHUD buildHud(Context context, CharSequence message,
                                            boolean indeterminate, boolean cancelable, OnCancelListener cancelListener,
                                            boolean animationEnabled, float textSize, int width, int height) {

            ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
            dialog.setAnimationEnabled(animationEnabled);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_hud);

            TextView msgView = (TextView) dialog.findViewById(R.id.message);
            // Only a positive size overrides the layout's size, in scaled pixels; create passes 0,
            // so this branch is skipped on that path.
            if (textSize > 0) {
                msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            TextView submsgView = (TextView) dialog.findViewById(R.id.submessage);

            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Gravity is written into the live attributes object, which is read back, optionally
            // resized and pushed with setAttributes so the window applies all changes together.
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if (width > 0) {
                lp.width = width;
            }

            if (height > 0) {
                lp.height = height;
            }

            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

        private void init() {
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);
            setAnimationEnabled(true);
        }

        public boolean isAnimationEnabled() {
            return animationEnabled;
        }

        public void setAnimationEnabled(boolean animationEnabled) {
            this.animationEnabled = animationEnabled;
        }

        public void setMessage(CharSequence message) {
            TextView txt = (TextView) this.findViewById(R.id.message);
            if (txt == null)
                return;

            // The spacer between spinner and text copies the spinner's current visibility, so a
            // hidden spinner leaves no gap above the message.
            final int animVisibility = findViewById(R.id.spinnerImageView).getVisibility();

            if (!TextUtils.isEmpty(message)) {
                findViewById(R.id.spacing).setVisibility(animVisibility);
                txt.setVisibility(View.VISIBLE);
                txt.setText(message);
            } else {
                findViewById(R.id.spacing).setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }

        public void setSubMessage(CharSequence message) {
            TextView txt = (TextView) this.findViewById(R.id.submessage);
            // Makes the line visible for any text, including null or empty.
            txt.setText(message);
            txt.setVisibility(View.VISIBLE);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ImageView spinner = (ImageView) this.findViewById(R.id.spinnerImageView);
            if (!isAnimationEnabled()) {
                spinner.setVisibility(View.GONE);
                return;
            }
            spinner.setVisibility(View.VISIBLE);
            // The spinner's background in the layout must be an AnimationDrawable, or this cast
            // throws ClassCastException.
            AnimationDrawable spinnerAnimation = (AnimationDrawable) spinner
                    .getBackground();
            spinnerAnimation.start();
        }

        @Override
        public void onShow(DialogInterface di) {

        }

        @Override
        public void onDismiss(DialogInterface di) {

        }

        @Override
        public void onCancel(DialogInterface di) {

        }
    }
}
