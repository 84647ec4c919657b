/*
 * Compares two lists of DistributionGroup.AgentDTO for a RecyclerView DiffUtil pass. DiffUtil
 * first asks areItemsTheSame, which matches agents by id alone. For matched pairs it asks
 * areContentsTheSame, and where that is false it asks getChangePayload. Both of these later steps
 * use buildChangeBundle, so the fields that count as a content change are always the same fields
 * reported in the payload. A null list counts as empty, and a position past a list's end yields no
 * agent.
 */
package com.evrizo.mobile.android.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.evrizo.mobile.android.groups.DistributionGroup;

import java.util.List;

public class AgentDiffCallback extends DiffUtil.Callback {
    /**
     * Either list may be null; the size getters then report 0.
     */
    private List<DistributionGroup.AgentDTO> oldList;

    private List<DistributionGroup.AgentDTO> newList;

    public AgentDiffCallback(List<DistributionGroup.AgentDTO> oldList, List<DistributionGroup.AgentDTO> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }





    /**
     * Collects only the fields that differ, each keyed by name and holding the new value, so an
     * empty bundle means equal contents. Example: same id and names, skill level 2 changed to 3,
     * login unchanged gives a bundle holding only "skillSet" = 3.
     */
    private Bundle buildChangeBundle(DistributionGroup.AgentDTO oldAgent, DistributionGroup.AgentDTO newAgent) {
        Bundle payload = new Bundle();

        if (!TextUtils.equals(oldAgent.getId(), newAgent.getId())) payload.putString("id", newAgent.getId());
        if (!TextUtils.equals(oldAgent.getFirstName(), newAgent.getFirstName())) payload.putString("firstName", newAgent.getFirstName());
        if (!TextUtils.equals(oldAgent.getLastName(), newAgent.getLastName())) payload.putString("lastName", newAgent.getLastName());
        if (oldAgent.getSkillLevel() != newAgent.getSkillLevel()) payload.putInt("skillSet", newAgent.getSkillLevel());
        if (oldAgent.isLoggedIn() != newAgent.isLoggedIn()) payload.putBoolean("isLoggedIn", newAgent.isLoggedIn());

        return payload;
    }

    /**
     * Identity is the id compared with TextUtils.equals, so two null ids also match; an agent
     * missing on either side never matches.
     */
    private boolean areAgentsEqual(DistributionGroup.AgentDTO oldAgent, DistributionGroup.AgentDTO newAgent) {
        if (oldAgent != null && newAgent != null && TextUtils.equals(oldAgent.getId(), newAgent.getId()))
            return true;
        else
         return false;
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        DistributionGroup.AgentDTO newAgent = null;
        DistributionGroup.AgentDTO oldAgent = null;

        if (newList != null && newPosition < newList.size())
            newAgent = newList.get(newPosition);

        if (oldList != null && oldPosition < oldList.size())
            oldAgent = oldList.get(oldPosition);

        return areAgentsEqual(oldAgent, newAgent);
    }


    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        DistributionGroup.AgentDTO newAgent = null;
        DistributionGroup.AgentDTO oldAgent = null;
        if (newList != null && newPosition < newList.size())
            newAgent = newList.get(newPosition);
        if (oldList != null && oldPosition < oldList.size())
            oldAgent = oldList.get(oldPosition);
        // An agent missing on either side is reported as changed.
        if (newAgent != null && oldAgent != null)
            return buildChangeBundle(oldAgent, newAgent).size() == 0;
        else return false;
    }


    @Override
    public Object getChangePayload(int oldPosition, int newPosition) {
        DistributionGroup.AgentDTO newAgent = null;
        DistributionGroup.AgentDTO oldAgent = null;
        if (newList != null && newPosition < newList.size()) newAgent = newList.get(newPosition);
        if (oldList != null && oldPosition < oldList.size()) oldAgent = oldList.get(oldPosition);

        Bundle payload = new Bundle();

        if (newAgent != null && oldAgent != null)
            payload = buildChangeBundle(oldAgent, newAgent);

        // Null rather than an empty bundle tells DiffUtil there is no payload for this change.
        return payload.size() == 0 ? null : payload;
    }
}
