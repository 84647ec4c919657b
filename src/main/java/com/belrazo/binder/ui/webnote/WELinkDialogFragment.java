package com.belrazo.binder.ui.webnote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.R;

/**
 * Asks for a link's address and text and inserts the link into the editor that opened it.
 */
public class WELinkDialogFragment extends DialogFragment {

    public static WELinkDialogFragment newInstance(WEditorFragment editor) {
        WELinkDialogFragment dialog = new WELinkDialogFragment();
        dialog.setTargetFragment(editor, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.we_link_dialog, null);
        final EditText urlText = (EditText) view.findViewById(R.id.et_link_url);
        final EditText nameText = (EditText) view.findViewById(R.id.et_link_name);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Insert_Link)
                .setView(view)
                .setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = urlText.getText().toString().trim();
                        if (!TextUtils.isEmpty(url) && getTargetFragment() instanceof WEditorFragment) {
                            ((WEditorFragment) getTargetFragment()).insertLink(url, nameText.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
