/*
 * Extends the material date picker so it can show one extra button, labelled Remove and tinted
 * with the organisation's branding colour, in the row that holds the done button. The button is
 * added only when the dialog's arguments set "showCustomButton" to true. Tapping it dismisses the
 * dialog and passes the dialog's tag and the tapped view to the registered OnCustomButtonListener.
 * All other clicks keep the base picker's behaviour.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class TodoDatePickerDialog extends com.wdullaer.materialdatetimepicker.date.DatePickerDialog {
    private OnCustomButtonListener customButtonListener;

    public interface OnCustomButtonListener {
        public void onCustomButtonClick(String tag, View view);
    }

    /**
     * The dialog is dismissed before the listener runs, so it is already closing when the listener
     * is called. Passing the tag lets one listener tell several pickers apart. With no listener
     * set, the tap only dismisses.
     */
    private void handleCustomButtonClick(View view) {
        super.dismiss();
        if (customButtonListener != null) {
            customButtonListener.onCustomButtonClick(super.getTag(), view);
        }
    }

    @Override
    public void onClick(View v) {
        // The added button uses this dialog as its click listener, so its clicks arrive here. Any
        // other view falls through to the picker's own handling.
        if (v.getId() == R.id.custom) {
            handleCustomButtonClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup doneBk = (ViewGroup) rootView.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_done_background);
        // If the base layout has no done-button container, the extra button is not added. Index 1
        // places it right after the container's first child.
        if(doneBk != null && shouldShowCustomButton()) {
            Button btnCustom = (Button) inflater.inflate(R.layout.datepicker_custom_button, null, false);
            btnCustom.setOnClickListener(this);
            btnCustom.setTextColor(OrgBranding.getInstance().getBrandingColor());
            btnCustom.setText(R.string.Remove);
            doneBk.addView(btnCustom, 1);
        }
        return rootView;
    }

    public void setOnCustomButtonListener(OnCustomButtonListener listener) {
        this.customButtonListener = listener;
    }

    private boolean shouldShowCustomButton() {
        // A missing arguments bundle and a missing key both give false.
        return super.getArguments() == null ? false :
                super.getArguments().getBoolean("showCustomButton", false);
    }
}
