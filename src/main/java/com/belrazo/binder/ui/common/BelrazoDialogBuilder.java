package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

/**
 * Implements the dialog builder mechanism
 *
 */
public final class BelrazoDialogBuilder {

    /**
     * Built in the constructor and never replaced; create() returns this same instance each time
     * it is called.
     */
    private Dialog dialog = null;

    /**
     * The default alert layout has a list container, which is hidden because this constructor
     * never fills it.
     */
    public BelrazoDialogBuilder(Context context) {
        this(context, R.layout.alert_dialog, R.style.MXDialog);
        dialog.findViewById(R.id.layout_listview_parent_container).setVisibility(View.GONE);
    }

    public BelrazoDialogBuilder(Context context, int layid) {
        this(context, layid, R.style.MXDialog);
    }

    /**
     * The layout must contain every view id that the setters below look up, or those setters fail
     * when called.
     */
    public BelrazoDialogBuilder(Context context, int layid, int themeid) {
        dialog = new Dialog(context, themeid);
        dialog.setContentView(layid);
        setDialogWidth(context);
    }

    /**
     * Returns the dialog built by this builder.
     */
    public Dialog create() {
        return dialog;
    }

    /**
     * Enable/Disables a button
     *
     * @param id
     * @param enable
     */
    public void enableButton(int id, boolean enable) {
        View button = dialog.findViewById(id);
        button.setEnabled(enable);
    }

    /**
     * Hides the negative button.
     */
    public BelrazoDialogBuilder hideNegativeButton() {
        dialog.findViewById(R.id.btn_negative).setVisibility(View.GONE);
        return this;
    }

    /**
     * @see android.app.Dialog.setCancelable(boolean flag)
     */
    public BelrazoDialogBuilder setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    /**
     * @see android.app.Dialog.setCanceledOnTouchOutside(boolean cancel)
     */
    public BelrazoDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Sets the content view of this dialog. This could be used to have any custom view be displayed
     * inside of the alert dialog.
     *
     * @param view The content view
     */
    public BelrazoDialogBuilder setCustomView(View view) {
        ViewGroup container = ((ViewGroup) dialog.findViewById(R.id.customViewHolder));
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Changes the dialog's width
     *
     * @param ctx The activity context
     */
    public void setDialogWidth(Context ctx) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width comes from a dimension resource, so it is the same in every direction the
        // dialog is shown.
        params.width = ctx.getResources().getDimensionPixelSize(R.dimen.alter_dialog_width);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Sets the text in the body of the dialog. If message is not set, then the text field is not
     * visible.
     *
     * @param message The String for the message
     */
    public BelrazoDialogBuilder setMessage(CharSequence message) {
        View dialogTxt = dialog.findViewById(R.id.message);
        if (!TextUtils.isEmpty(message)) {
            ((TextView) dialogTxt).setText(message);
            dialogTxt.setVisibility(View.VISIBLE);
        } else {
            dialogTxt.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets the text in the body of the dialog. If message is not set, then the text field is not visible.
     *
     * @param rid the String resource ID for the message
     */
    public BelrazoDialogBuilder setMessage(int rid) {
        View dialogTxt = dialog.findViewById(R.id.message);
        // A resource id of 0 means no message, and the text view is hidden.
        if (rid != 0) {
            ((TextView) dialogTxt).setText(rid);
            dialogTxt.setVisibility(View.VISIBLE);
        } else {
            dialogTxt.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets a button click listener and a text for the negative button
     *
     * @param rid      The String resource ID
     * @param listener The listener implementation
     */
    public BelrazoDialogBuilder setNegativeButton(int rid, DialogInterface.OnClickListener listener) {
        setupButton(rid, listener, R.id.btn_negative, Dialog.BUTTON_NEGATIVE);
        return this;
    }

    /**
     * Sets a button click listener and a text for the neutral button
     *
     * @param rid      The String resource ID
     * @param listener The listener implementation
     */
    public BelrazoDialogBuilder setNeutralButton(int rid, DialogInterface.OnClickListener listener) {
        setupButton(rid, listener, R.id.btn_neutral, Dialog.BUTTON_NEUTRAL);
        return this;
    }

    /**
     * Sets a button click listener and a text for the positive button
     *
     * @param rid      The String resource ID
     * @param listener The listener implementation
     */
    public BelrazoDialogBuilder setPositiveButton(int rid, DialogInterface.OnClickListener listener) {
        setupButton(rid, listener, R.id.btn_positive, Dialog.BUTTON_POSITIVE);
        return this;
    }

    /**
     * Sets a button click listener and a text for the positive button
     *
     * @param rid      The String resource ID
     * @param listener The listener implementation
     */
    public BelrazoDialogBuilder setPositiveButtonEnabled(int rid, DialogInterface.OnClickListener listener) {
        setupButton(rid, listener, R.id.btn_positive, Dialog.BUTTON_POSITIVE);
        return this;
    }

    /**
     * Sets the resource id of the title to be displayed in this dialog
     *
     * @param rid The String resource ID for the title
     */
    public BelrazoDialogBuilder setTitle(int rid) {
        View title = dialog.findViewById(R.id.alertTitle);
        View header = dialog.findViewById(R.id.layout_bar_header);
        // A resource id of 0 hides the whole header bar, not only the title text.
        if (rid == 0) {
            header.setVisibility(View.GONE);
            return this;
        } else {
            header.setVisibility(View.VISIBLE);
            ((TextView) title).setText(rid);
            title.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Sets the title of this dialog
     *
     * @param title The String for the title
     */
    public BelrazoDialogBuilder setTitle(CharSequence title) {
        View titleTxt = dialog.findViewById(R.id.alertTitle);
        View header = dialog.findViewById(R.id.layout_bar_header);
        if (title == null || title.length() == 0) {
            header.setVisibility(View.GONE);
            return this;
        } else {
            header.setVisibility(View.VISIBLE);
            ((TextView) titleTxt).setText(title);
            titleTxt.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The button is shown only once it has been set up, so buttons that are never configured keep
     * their layout visibility.
     */
    private void setupButton(int rid, DialogInterface.OnClickListener listener, int id, int which) {
        Button btn = (Button) dialog.findViewById(id);
        btn.setText(rid);
        btn.setOnClickListener(new ClickListenerImpl(listener, which));
        btn.setVisibility(View.VISIBLE);
    }

    public class ClickListenerImpl implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;
        private int whichButton;

        public ClickListenerImpl(DialogInterface.OnClickListener listener, int which) {
            this.listener = listener;
            this.whichButton = which;
        }

        /**
         * Every button click runs the listener, if there is one, then hides the keyboard and
         * always dismisses the dialog. A listener cannot keep the dialog open.
         */
        @Override
        public void onClick(final View v) {
            if (listener != null) {
                listener.onClick(dialog, whichButton);
            }
            AndroidUtils.hideSoftKeyboard(v.getContext(), v);
            dialog.dismiss();
        }
    }

}
