package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.evrizo.mobile.android.R;

/**
 * Applies the value entered in the edit dialog when OK is pressed.
 */
class EditDialogOkListener implements DialogInterface.OnClickListener {

    final EditDialogClickListener listener;
    final View dialogView;


    EditDialogOkListener(EditDialogClickListener listener, View view) {
        this.listener = listener;
        this.dialogView = view;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        EditText editor = (EditText) dialogView.findViewById(R.id.edit);
        String newValue = editor.getText().toString();
        // The directory is updated only when the new value equals neither the value nor the description of the
        // field. Entering the same value skips the update.
        if (!newValue.equals(listener.holder.field.getValue()) && !newValue.equals(listener.holder.field.getDescription())) {
            listener.fragment.updateDirectoryField(listener.holder.label, newValue);
        }
    }
}
