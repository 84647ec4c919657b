/*
 * Dialog for editing a binder description. newInstance stores the current text in the fragment
 * arguments, and onCreateDialog shows it in a six-line field. Done passes the edited text to the
 * presenter given through setChatPresenter. If no presenter is set, the edit is dropped. Both
 * buttons hide the soft keyboard.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BinderDescriptionEditorFragment extends DialogFragment {
    public static final String ARG_DESCRIPTION = "description";
    private ChatPresenter chatPresenter;

    /**
     * The description survives fragment recreation because it is stored in the arguments. The
     * presenter is a plain field, so it is null after recreation until it is set again.
     */
    public static BinderDescriptionEditorFragment newInstance(String description) {
        BinderDescriptionEditorFragment fragment = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        b.setTitle(R.string.Edit);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) root.findViewById(R.id.editText);
        editText.setMinLines(6);
        String description = getArguments().getString(ARG_DESCRIPTION, "");
        editText.setText(description);
        // Puts the cursor at the end so that typing appends. Empty text needs no selection.
        if (!TextUtils.isEmpty(description)) {
            editText.setSelection(description.length());
        }
        b.setView(root);
        b.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chatPresenter != null) {
                    // Sends the text as typed, including an empty string. The presenter decides
                    // how to handle it.
                    chatPresenter.updateDescription(editText.getText().toString());
                }

                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });
        b.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });
        return b.create();
    }

    public void setChatPresenter(ChatPresenter chatPresenter) {
        this.chatPresenter = chatPresenter;
    }
}
