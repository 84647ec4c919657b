/*
 * Keeps the signed-in user's identity and the current group context for call-log screens, builds
 * the server URLs that fetch call logs, and turns a call-log JSON response into CallLogItem
 * objects. The URL builders and identity checks read username and domain, which stay null until
 * setUserIdentity runs. setGroupData and setDistributionGroups supply the groups, agents and roles
 * that the membership and supervisor checks consult. parseCallLog also stores the response
 * counters, so those getters reflect the last parsed response. Assignment checks compare the user
 * address, username@domain, against agent ids.
 */
package com.evrizo.mobile.android.groups;

import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.ServerUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogResponse {
    private int groupId;
    /**
     * Stays -1 until parseCallLog stores the response's value, and is -1 again when a response
     * lacks "hintCount".
     */
    private int hintCount = -1;
    private int callCountAnswered;
    private int callCountForwarded;
    private int callCountMissed;

    private ArrayList<DistributionGroup> distributionGroups = null;
    private ArrayList<DistributionGroup.AgentDTO> agents = null;

    // user identity captured when setting up the class.
    private String domain = null;
    private String username = null;

    private String groupName;


    public CallLogResponse() {
    }

    /**
     * Builds base/<username>/calllog/assigned[/<groupId>], with olderThan and limit as query
     * parameters; -1 leaves out the matching part. Example: groupId 12, limit 50, olderThan -1
     * gives .../<username>/calllog/assigned/12?limit=50. Returns null when no base URI is
     * configured.
     */
    public String assignedCallLogUrl(int groupId, int limit, long olderThan) {
        Uri uri = ServerUrls.distGroupUri();
        if (uri == null) {
            return null;
        }

        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(username)
                .appendPath("calllog")
                .appendPath("assigned");

        if (groupId != -1) {
            builder.appendPath("" + groupId);
        }

        if (olderThan != -1)
            builder.appendQueryParameter("olderThan", "" + olderThan);

        if (limit != -1)
            builder.appendQueryParameter("limit", "" + limit);

        uri = builder.build();
        return uri.toString();
    }

    /**
     * Same layout without the "assigned" segment, plus optional filters. Query parameters appear
     * in append order: callerNumber, itemType, olderThan, limit. Example: groupId -1, MISSED with
     * useItemType true, limit 20 gives .../<username>/calllog?itemType=MISSED&limit=20.
     */
    public String callLogUrl(int groupId, int limit, long olderThan, CallLogItem.ItemType itemType, boolean useItemType, String caller) {
        Uri uri = ServerUrls.distGroupUri();
        if (uri == null) {
            return null;
        }

        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(username)
                .appendPath("calllog");

        if (groupId != -1) {
            builder.appendPath("" + groupId);
        }

        if (!TextUtils.isEmpty(caller)) {
            builder.appendQueryParameter("callerNumber", caller);
        }

        // ALL means no filter, so it is never sent; name() produces the same constant names that
        // fromName parses back.
        if (useItemType && itemType != CallLogItem.ItemType.ALL) {
            builder.appendQueryParameter("itemType", itemType.name());
        }

        if (olderThan != -1)
            builder.appendQueryParameter("olderThan", "" + olderThan);

        if (limit != -1)
            builder.appendQueryParameter("limit", "" + limit);

        uri = builder.build();
        return uri.toString();
    }


    /**
     * The first path segment is userOrGroupId when IsGroup is true and the user's own name
     * otherwise; itemId -1 requests the collection rather than one entry.
     */
    public String callLogItemUrl(long itemId, String userOrGroupId, boolean IsGroup) {
        Uri uri = ServerUrls.distGroupUri();
        if (uri == null) {
            return null;
        }

        Uri.Builder builder = uri.buildUpon();
        if (IsGroup) {
            builder.appendPath(userOrGroupId);
        } else {
            builder.appendPath(username);
        }
        builder.appendPath("calllog");

        if (itemId != -1) {
            builder.appendPath("" + itemId);
        }

        uri = builder.build();
        return uri.toString();
    }

    /**
     * Following a link means placing a call to it through CallManager; a null activity or an empty
     * target does nothing.
     */
    public void openLink(AppCompatActivity activity, final String linkTo) {
        if (activity != null && !TextUtils.isEmpty(linkTo)) {
            CallManager.getInstance().placeCall2(linkTo, activity, null, null);
        }
    }

    /**
     * Returns the first agent whose id equals id, or null. equals is called on each agent's id, so
     * every id in the list must be non-null.
     */
    public DistributionGroup.AgentDTO findAgent(String id, ArrayList<DistributionGroup.AgentDTO> agents) {
        if (agents != null) {
            for (DistributionGroup.AgentDTO agent : agents) {
                if (agent.getId().equals(id)) {
                    return agent;
                }
            }
        }
        return null;
    }

    /**
     * When the stored single group matches, the stored agents list itself is returned, or null if
     * none was set, without searching distributionGroups. Otherwise the first group with that id
     * supplies its agents, and the cast throws ClassCastException if getAgents returns some other
     * List type.
     */
    public ArrayList<DistributionGroup.AgentDTO> getAgentsForGroup(int groupId) {
        if (this.groupId != -1 && this.groupId == groupId) {
            if (agents != null) {
                return agents;
            }

        } else if (distributionGroups != null) {
            for (DistributionGroup grp : distributionGroups) {
                if (grp.getId() == groupId) {
                    return (ArrayList<DistributionGroup.AgentDTO>) grp.getAgents();
                }
            }
        }
        return null;
    }

    public int getCallCountAnswered() {
        return callCountAnswered;
    }

    public int getCallCountForwarded() {
        return callCountForwarded;
    }

    /**
     * Linear search; returns the first group with a matching id, or null when there is no list or
     * no match.
     */
    public DistributionGroup findGroup(int groupId) {
        DistributionGroup result = null;
        if (distributionGroups != null) {
            for (int idx = 0; idx < distributionGroups.size(); idx++) {
                DistributionGroup grp = distributionGroups.get(idx);
                if (grp.getId() == groupId) {
                    result = grp;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Without a group list, only the single stored group can be named. With a list, only the list
     * is searched and the stored groupName is ignored.
     */
    public String getGroupName(int groupId) {
        if (distributionGroups == null) {
            if (groupId == this.groupId) {
                return groupName;
            }
        } else {
            for (int idx = 0; idx < this.distributionGroups.size(); idx++) {
                DistributionGroup grp = distributionGroups.get(idx);
                if (grp.getId() == groupId) {
                    return grp.getName();
                }
            }
        }
        return null;
    }


    public int getHintCount() {
        return hintCount;
    }

    public int getCallCountMissed() {
        return callCountMissed;
    }

    /**
     * Builds username@domain, the form that agent ids are compared with; returns null if either
     * part is empty, so no id can match.
     */
    public String getAddress() {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(domain)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(username)
                .append("@")
                .append(domain);
        return builder.toString();
    }

    /**
     * Replaces all four values together; the lists are kept as passed, so later changes to them
     * show through here.
     */
    public void setGroupData(int groupId,
                             ArrayList<DistributionGroup> distributionGroups,
                             ArrayList<DistributionGroup.AgentDTO> agents,
                             String groupName) {
        this.groupId = groupId;
        this.distributionGroups = distributionGroups;
        this.agents = agents;
        this.groupName = groupName;
    }

    /**
     * Two modes, chosen by the stored groupId. When it is not -1, returns true if the user's
     * address is among the stored agents, and the argument is not consulted. When it is -1,
     * returns true if the argument's group lists any role of type "agent", compared
     * case-insensitively. Since groupId starts at 0, the role mode applies only after -1 was
     * stored.
     */
    public boolean isAgentInGroup(int groupId) {
        if (this.groupId != -1) {
            if (agents != null) {
                for (DistributionGroup.AgentDTO agent : agents) {
                    if (agent.getId().equals(getAddress())) {
                        return true;
                    }
                }
            }

        } else if (distributionGroups != null) {
            DistributionGroup grp = findGroup(groupId);
            if (grp != null) {
                for (DistributionGroup.RoleDTO role : grp.getRoles()) {
                    if ("agent".equals(role.getType().toLowerCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the entry's handled-status agent id equals the user's address; a null item,
     * status or agent gives false.
     */
    public boolean isAssignedToUser(final CallLogItem item) {
        if (item != null) {
            HandledStatus status = item.getHandledStatus();
            if (status != null) {
                GroupContact agent = status.getAgent();
                if (agent != null && agent.getId().equals(getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any stored groupId other than -1 grants supervisor rights outright; otherwise the argument's
     * group must list a "supervisor" role, compared case-insensitively.
     */
    public boolean isSupervisorOfGroup(int groupId) {
        if (this.groupId != -1) {
            return true;

        } else if (distributionGroups != null) {
            DistributionGroup grp = findGroup(groupId);
            if (grp != null) {
                for (DistributionGroup.RoleDTO role : grp.getRoles()) {
                    if ("supervisor".equals(role.getType().toLowerCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null for null input and an empty list when "callLogItem" is missing. Any array
     * element that is not a JSON object is skipped after its stack trace is printed, so the list
     * can be shorter than the array.
     */
    public ArrayList<CallLogItem> parseCallLog(JSONObject json) {
        if (json == null)
            return null;

        String generatedAt = json.optString("generatedAt", null);
        boolean flushCache = json.optBoolean("flushCache", false);

        // The counters are overwritten on every call, and each becomes -1 when its key is absent.
        hintCount = json.optInt("hintCount", -1);
        callCountAnswered = json.optInt("callCountAnswered", -1);
        callCountForwarded = json.optInt("callCountForwarded", -1);
        callCountMissed = json.optInt("callCountMissed", -1);

        ArrayList<CallLogItem> items = new ArrayList<CallLogItem>();

        JSONArray entries = json.optJSONArray("callLogItem");
        if (entries != null) {
            for (int idx = 0; idx < entries.length(); idx++) {
                try {
                    JSONObject entry = entries.getJSONObject(idx);
                    CallLogItem item = parseCallLogItem(entry);
                    items.add(item);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * Ids and callCount default to -1 and durations to 0 when absent; returns null only for null
     * input.
     */
    public CallLogItem parseCallLogItem(JSONObject json) {
        CallLogItem item = null;
        if (json != null) {
            item = new CallLogItem();
            item.setItemId(json.optLong("itemId", -1));
            item.setGroupId(json.optInt("groupId", -1));
            item.setCallCount(json.optInt("callCount", -1));

            // optString returns "" for an absent key, so an absent itemType leaves the type null,
            // while an unknown non-empty name becomes ALL through fromName; "MISSED" gives MISSED
            // and "missed" gives ALL.
            String strVal = json.optString("itemType");
            if (strVal != null && !strVal.isEmpty()) {
                item.setItemType(CallLogItem.ItemType.fromName(strVal));
            } else {
                item.setItemType(null);
            }

            strVal = json.optString("forwardReason");
            if (strVal != null && !strVal.isEmpty()) {
                item.setForwardReason(CallLogItem.ForwardReason.fromName(strVal));
            } else {
                item.setForwardReason(null);
            }

            item.setStartTime(json.optString("startTime", null));
            item.setCallDuration(json.optInt("callDuration", 0));
            item.setQueueDuration(json.optInt("queueDuration", 0));
            item.setCallMetaData(json.optString("callMetaData", null));
            item.setDiversionNumber(json.optString("diversionNumber", null));
            item.setCallerNumber(json.optString("callerNumber", null));
            item.setNoteIncluded(json.optBoolean("noteIncluded", false));

            GroupContact agent = null;
            // The agent object provides id, name and number; forwardedTo below also reads
            // "contact".
            JSONObject source = json.optJSONObject("agent");
            if (source != null) {
                agent = new GroupContact();
                agent.setId(source.optString("id", null));
                agent.setName(source.optString("name", null));
                agent.setNumber(source.optString("number", null));
            }
            item.setAgent(agent);

            GroupContact fwdTo = null;
            source = json.optJSONObject("forwardedTo");
            if (source != null) {
                fwdTo = new GroupContact();
                fwdTo.setId(source.optString("id", null));
                fwdTo.setName(source.optString("name", null));
                fwdTo.setNumber(source.optString("number", null));
                fwdTo.setContact(source.optString("contact", null));
            }
            item.setForwardedTo(fwdTo);

            HandledStatus status = null;
            source = json.optJSONObject("handledStatus");
            if (source != null) {
                status = new HandledStatus();
                strVal = source.optString("state");
                if (strVal != null && !strVal.isEmpty()) {
                    status.setState(CallLogItem.HandledState.fromName(strVal));
                } else {
                    status.setState(null);
                }

                GroupContact contact = null;
                // This nested agent keeps its id under "userId" rather than "id"; isAssignedToUser
                // compares that value with the user's address.
                JSONObject src = source.optJSONObject("agent");
                if (src != null) {
                    contact = new GroupContact();
                    contact.setId(src.optString("userId", null));
                    contact.setName(src.optString("name", null));
                    contact.setNumber(src.optString("number", null));
                }

                status.setAgent(contact);
                status.setTimeStamp(source.optString("timeStamp", null));
                status.setNote(source.optString("note", null));
            }
            item.setHandledStatus(status);
        }
        return item;
    }

    public void setDistributionGroups(ArrayList<DistributionGroup> groups) {
        distributionGroups = groups;
    }

    /**
     * Only domain and userName are stored.
     */
    public void setUserIdentity(String server, String domain, String userName, String password) {
        this.domain = domain;
        this.username = userName;
    }

    /**
     * An entry is pending for the user when the user is an agent in its group, its type is neither
     * ANSWERED nor FORWARDED (so MISSED, ALL or null), and it has no agent or the agent is the
     * user. item must be non-null.
     */
    public boolean isPendingFor(CallLogItem item) {
        if (!isAgentInGroup(item.getGroupId())) {
            return false;
        } else if (item.getItemType() != CallLogItem.ItemType.ANSWERED && item.getItemType() != CallLogItem.ItemType.FORWARDED) {
            return item.getAgent() == null || item.getAgent().getId().equals(getAddress());
        }
        return false;
    }
}
