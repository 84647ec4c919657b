/*
 * Stand-in for the same action sheet library under its other package name (no registry serves
 * it): the sheet of com.actions.sheet.ActionSheetDialog, with its own listener type.
 */
package com.actionsheet.widget;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.actions.sheet.ActionSheetDialog;

public class ActionSheetFragment extends ActionSheetDialog {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheetFragment actionSheet, int index);

        void onDismiss(ActionSheetFragment actionSheet, boolean isCancel);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager, new ActionSheetFragment());
    }

    public static class Builder extends ActionSheetDialog.Builder {
        private final ActionSheetFragment sheet;

        protected Builder(FragmentManager fragmentManager, ActionSheetFragment sheet) {
            super(fragmentManager, sheet);
            this.sheet = sheet;
        }

        @Override
        public Builder setCancelButtonTitle(String title) {
            super.setCancelButtonTitle(title);
            return this;
        }

        @Override
        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            super.setCancelableOnTouchOutside(cancelable);
            return this;
        }

        public Builder setListener(final ActionSheetListener listener) {
            sheet.setListener(new ActionSheetDialog.Listener() {
                @Override
                public void onOtherButtonClick(ActionSheetDialog s, int itemId) {
                    listener.onOtherButtonClick(sheet, itemId);
                }

                @Override
                public void onDismiss(ActionSheetDialog s, boolean cancelled) {
                    listener.onDismiss(sheet, cancelled);
                }
            });
            return this;
        }
    }
}
