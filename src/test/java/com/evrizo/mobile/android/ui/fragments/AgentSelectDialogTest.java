package com.evrizo.mobile.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.groups.DistributionGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Assigning a group call: the agent picked goes back to the group call log as RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class AgentSelectDialogTest {

    private static DistributionGroup.AgentDTO agent(String id, String first, String last) {
        DistributionGroup.AgentDTO agent = new DistributionGroup.AgentDTO();
        agent.setId(id);
        agent.setFirstName(first);
        agent.setLastName(last);
        return agent;
    }

    @Test
    public void theAgentPickedGoesBackAndTheCurrentOneIsShownChecked() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddConferenceDialogTest.ResultTarget target = new AddConferenceDialogTest.ResultTarget();
        activity.getSupportFragmentManager().beginTransaction().add(target, "log").commitNow();
        ArrayList<DistributionGroup.AgentDTO> agents = new ArrayList<>();
        agents.add(agent("ann@acme", "Ann", "Lee"));
        agents.add(agent("bob@acme", "Bob", "Ray"));
        Bundle args = new Bundle();
        args.putParcelableArrayList("agent_arraylist", agents);
        args.putParcelable("selected_agent", agent("ann@acme", "Ann", "Lee"));

        AgentSelectDialog dialog = new AgentSelectDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 1000);
        dialog.show(activity.getSupportFragmentManager(), "tag");
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("Bob Ray", list.getAdapter().getItem(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1000, target.requestCode);
        assertEquals(Activity.RESULT_OK, target.resultCode);
        DistributionGroup.AgentDTO picked = target.data.getParcelableExtra("selected_agent");
        assertEquals("bob@acme", picked.getId());
    }
}
