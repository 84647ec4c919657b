package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

import java.util.ArrayList;

/**
 * Picks the agent of a group call: the agents come in "agent_arraylist", the current one (if any)
 * in "selected_agent". The agent picked goes to the target fragment as RESULT_OK with the agent
 * in "selected_agent".
 */
public class AgentSelectDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<DistributionGroup.AgentDTO> agents = getArguments().getParcelableArrayList("agent_arraylist");
        DistributionGroup.AgentDTO selected = getArguments().getParcelable("selected_agent");
        String[] names = new String[agents.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = agents.get(i).getDisplayName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_agent)
                .setSingleChoiceItems(names, agents.indexOf(selected), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() != null) {
                            Intent data = new Intent();
                            data.putExtra("selected_agent", agents.get(which));
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }
}
