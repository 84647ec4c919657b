package com.evrizo.mobile.android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An agent row's layout is inflated, its tagged view found, and an agent bound into it. */
@RunWith(RobolectricTestRunner.class)
public class AgentListBindingTest {

    @Test
    public void bindsTheAgentNameIntoTheInflatedRow() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.agent_select_item, null);
        AgentSelectItemBindingImpl binding = new AgentSelectItemBindingImpl(null, root);
        assertSame(root, binding.getRoot());

        DistributionGroup.AgentDTO agent = new DistributionGroup.AgentDTO();
        agent.setFirstName("Ada");
        agent.setLastName("Byron");
        binding.setAgent(agent);
        shadowOf(Looper.getMainLooper()).idle();

        TextView name = (TextView) ((ViewGroup) root).getChildAt(0);
        assertEquals("Ada Byron", name.getText().toString());
    }
}
