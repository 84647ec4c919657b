/*
 * Shows a dialog for editing one field when its view is clicked. The title comes from the
 * fragment's label for the holder's field, and the editor is preloaded with the holder's value.
 * The OK button hands this listener and the inflated view to EditDialogOkListener, which reads the
 * fragment and holder fields to save the edit.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.R;

class EditDialogClickListener implements View.OnClickListener {

    final PresenceFragment fragment;
    final PresenceFragment.EditableFieldHolder holder;

    EditDialogClickListener(PresenceFragment fragment, PresenceFragment.EditableFieldHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    public void onClick(View view) {

        LayoutInflater factory = LayoutInflater.from(fragment.getActivity());
        // A null parent is passed because the dialog supplies the container.
        final View dialogView = factory.inflate(R.layout.edit_dialog, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(fragment.getFieldLabel(holder.field));
        TextView msg = (TextView) dialogView.findViewById(R.id.message);
        msg.setText(fragment.getString(R.string.enter_new_value));

        EditText editor = (EditText) dialogView.findViewById(R.id.edit);
        // When the value is null the editor stays empty; otherwise the cursor goes after the last
        // character, e.g. position 5 for "hello".
        if (holder.value != null) {
            editor.setText(holder.value);
            editor.setSelection(holder.value.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.button_ok, new EditDialogOkListener(this, dialogView));
        // Cancel only closes the dialog, so no field is updated.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
