package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The app's standard alert: title, message, an optional custom view from a ViewDelegate and up to
 * three buttons. Button clicks go to the OnClickListener given to the Builder, which reads the
 * dialog's tag and arguments (the Builder's extras) to tell its dialogs apart.
 */
public class AlertDialogFragment extends DialogFragment {

    public static final String ARG_TITLE = "@alert_dialog_param_title@";
    public static final String ARG_MESSAGE = "@alert_dialog_param_message@";
    public static final String ARG_DIALOG_TYPE = "@alert_dialog_type@";
    public static final String ARG_POSITIVE_BTN_STR_RESID = "@alert_dialog_param_positive_msg@";
    public static final String ARG_NEGATIVE_BTN_STR_RESID = "@alert_dialog_param_negative_msg@";
    public static final String ARG_NEUTRAL_BTN_STR_RESID = "@alert_dialog_param_neutral_msg@";
    public static final String ARG_MENU_ITEMS = "@alert_dialog_param_items@";
    public static final String ARG_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    public static final String ARG_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    private static final String ARG_POSITIVE_ENABLE = "@alert_dialog_param_positive_enable@";

    public interface OnClickListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);

        void onClickNeutral(AlertDialogFragment dialog);
    }

    public interface OnDismissListener {
        void onDismiss(AlertDialogFragment dialog);
    }

    public interface ViewDelegate {
        View getView(AlertDialogFragment dialog);
    }

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener neutralListener;
    private OnDismissListener dismissListener;
    private ViewDelegate viewDelegate;

    /**
     * The listeners live only in memory; after the dialog is recreated, the parent fragment or the
     * activity takes their place when it implements the interface.
     */
    private <L> L resolve(L given, Class<L> type) {
        if (given != null) {
            return given;
        }
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        String message = args.getString(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        ViewDelegate delegate = resolve(viewDelegate, ViewDelegate.class);
        if (delegate != null) {
            View view = delegate.getView(this);
            if (view != null) {
                builder.setView(view);
            }
        }
        int positive = args.getInt(ARG_POSITIVE_BTN_STR_RESID, 0);
        if (positive != 0) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = resolve(positiveListener, OnClickListener.class);
                    if (l != null) {
                        l.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        CharSequence negative = getButtonText(args, ARG_NEGATIVE_BTN_STR_RESID);
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = resolve(negativeListener, OnClickListener.class);
                    if (l != null) {
                        l.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        CharSequence neutral = getButtonText(args, ARG_NEUTRAL_BTN_STR_RESID);
        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = resolve(neutralListener, OnClickListener.class);
                    if (l != null) {
                        l.onClickNeutral(AlertDialogFragment.this);
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        final boolean positiveEnabled = args.getBoolean(ARG_POSITIVE_ENABLE, true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(positiveEnabled);
                }
            }
        });
        return dialog;
    }

    /**
     * A button's text is given either as a string resource id or as the text itself.
     */
    private CharSequence getButtonText(Bundle args, String key) {
        Object value = args.get(key);
        if (value instanceof Integer) {
            return (Integer) value != 0 ? getString((Integer) value) : null;
        }
        return (CharSequence) value;
    }

    /**
     * Turns the positive button on or off while the dialog shows, e.g. from a text watcher in the
     * custom view.
     */
    public void setPositiveEnable(boolean enable) {
        if (getArguments() != null) {
            getArguments().putBoolean(ARG_POSITIVE_ENABLE, enable);
        }
        if (getDialog() instanceof AlertDialog) {
            Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(enable);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        OnDismissListener l = resolve(dismissListener, OnDismissListener.class);
        if (l != null) {
            l.onDismiss(this);
        }
    }

    public static class Builder {
        private final Context context;
        private final Bundle args = new Bundle();
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private OnDismissListener dismissListener;
        private ViewDelegate viewDelegate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int resId, OnClickListener listener) {
            args.putInt(ARG_POSITIVE_BTN_STR_RESID, resId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, OnClickListener listener) {
            args.putInt(ARG_NEGATIVE_BTN_STR_RESID, resId);
            negativeListener = listener;
            return this;
        }

        /**
         * A negative button that only closes the dialog.
         */
        public Builder setNegativeButton(int resId) {
            return setNegativeButton(resId, null);
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            args.putString(ARG_NEGATIVE_BTN_STR_RESID, text);
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, OnClickListener listener) {
            args.putInt(ARG_NEUTRAL_BTN_STR_RESID, resId);
            neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, OnClickListener listener) {
            args.putString(ARG_NEUTRAL_BTN_STR_RESID, text);
            neutralListener = listener;
            return this;
        }

        public Builder setPositiveEnable(boolean enable) {
            args.putBoolean(ARG_POSITIVE_ENABLE, enable);
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            viewDelegate = delegate;
            return this;
        }

        /**
         * Extras end up in the dialog's arguments, for the listener to read back.
         */
        public Builder setExtras(Bundle extras) {
            if (extras != null) {
                args.putAll(extras);
            }
            return this;
        }

        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(new Bundle(args));
            fragment.positiveListener = positiveListener;
            fragment.negativeListener = negativeListener;
            fragment.neutralListener = neutralListener;
            fragment.dismissListener = dismissListener;
            fragment.viewDelegate = viewDelegate;
            return fragment;
        }

        public AlertDialogFragment show(FragmentManager fm, String tag) {
            AlertDialogFragment fragment = create();
            fragment.show(fm, tag);
            return fragment;
        }
    }
}
