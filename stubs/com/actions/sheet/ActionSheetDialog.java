/*
 * Stand-in for an iOS-style action sheet library that no registry serves: a dialog at the bottom
 * of the screen listing the given actions above a cancel button. Picking an action reports its
 * ActionItem id to the listener; every way of closing reports onDismiss.
 */
package com.actions.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog extends DialogFragment {

    public interface Listener {
        void onOtherButtonClick(ActionSheetDialog sheet, int itemId);

        void onDismiss(ActionSheetDialog sheet, boolean cancelled);
    }

    private List<ActionItem> items = new ArrayList<>();
    private String cancelTitle;
    private Listener listener;
    private boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager, new ActionSheetDialog());
    }

    protected void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final ActionItem item : items) {
            Button button = new Button(context);
            button.setText(item.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = false;
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheetDialog.this, item.getActionId());
                    }
                    dismiss();
                }
            });
            list.addView(button);
        }
        Button cancel = new Button(context);
        cancel.setText(cancelTitle != null ? cancelTitle : context.getString(android.R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        list.addView(cancel);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(list);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheetDialog sheet;
        private String tag;

        protected Builder(FragmentManager fragmentManager, ActionSheetDialog sheet) {
            this.fragmentManager = fragmentManager;
            this.sheet = sheet;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.setCancelable(cancelable);
            return this;
        }

        public Builder setListener(Listener listener) {
            sheet.listener = listener;
            return this;
        }

        public Builder setItems(List<ActionItem> items) {
            sheet.items = new ArrayList<>(items);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheetDialog show() {
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}
