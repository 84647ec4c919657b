package com.evrizo.mobile.android.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdManager;
import com.evrizo.mobile.android.R;

import java.util.ArrayList;

/**
 * Lists the lines that outgoing calls can present as caller ID. The line picked goes to the target
 * fragment as result code 1 with the {@link CallerId} in the "callerid" extra.
 */
public class CallerIdDialogFragment extends DialogFragment {

    private final ArrayList<CallerId> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item);
        CallerIdManager.getInstance().fetchLines(new CallerIdManager.CallerIdListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (getActivity() != null) {
                    adapter.add(getString(R.string.could_not_set_caller_id));
                }
            }

            @Override
            public void onLoaded(ArrayList<CallerId> callerIds) {
                if (getActivity() == null || callerIds == null) {
                    return;
                }
                lines.addAll(callerIds);
                for (CallerId line : callerIds) {
                    adapter.add(CallerIdManager.getInstance().getDisplayName(line, getActivity()));
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.caller_id)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment target = getTargetFragment();
                        if (which < lines.size() && target != null) {
                            Intent data = new Intent();
                            data.putExtra("callerid", lines.get(which));
                            target.onActivityResult(getTargetRequestCode(), 1, data);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }
}
