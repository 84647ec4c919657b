/*
 * Turns server JSON text into DistributionGroup objects. parseGroups accepts either an
 * "acdAttendantGroups" wrapper holding a "groups" array or a top-level "groups" array. It
 * re-serialises each element and passes it to parseGroup. parseGroup fills each field with a
 * default when its key is missing, and accepts roles and agents either as an array or as a single
 * object. Text that is not a JSON object gives an empty list or an empty group rather than an
 * exception.
 */
package com.evrizo.mobile.android.groups;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributionGroupParser
{

	/**
	 * JSON key names; "isLoggedIn" and "type" are shared by several object kinds.
	 */
	private String acdGroupsKey = "acdAttendantGroups";
	private String groupsKey = "groups";
	private String idKey = "id";
	private String nameKey = "name";
	private String typeKey = "type";
	private String domainKey = "domain";
	private String loggedInKey = "isLoggedIn";
	private String nightModeKey = "isNightMode";
	private String statisticKey = "statistic";
	private String loggedInAgentsKey = "numberOfLoggedInAgents";
	private String freeAgentsKey = "numberOfFreeAgents";
	private String callsInQueueKey = "numberOfCallsInQueue";
	private String rolesKey = "roles";
	private String agentsKey = "agents";
	private String firstNameKey = "firstName";
	private String lastNameKey = "lastName";
	private String skillLevelKey = "skillLevel";

	/**
	 * Missing keys give an empty id and empty names, skill level -1 and logged-in false.
	 */
	private DistributionGroup.AgentDTO parseAgent(JSONObject obj)
	{
		DistributionGroup.AgentDTO agent = new DistributionGroup.AgentDTO();

		agent.setId(obj.optString(idKey, ""));
		agent.setFirstName(obj.optString(firstNameKey, ""));
		agent.setLastName(obj.optString(lastNameKey, ""));
		agent.setSkillLevel(obj.optInt(skillLevelKey, -1));
		agent.setLoggedIn(obj.optBoolean(loggedInKey, false));

		return agent;
	}

	public List<DistributionGroup> parseGroups(String data) throws JSONException
	{
		List<DistributionGroup> groupList = new ArrayList<DistributionGroup>();

		JSONObject dataObject = null;

		try
		{
			dataObject = new JSONObject(data);
		}
		catch (JSONException e)
		{
			// data is not a JSON object
		}

		// Text that does not parse as a JSON object yields an empty list.
		if (dataObject == null)
			return groupList;

		// When the wrapper object is present, only its "groups" array is read and any top-level
		// "groups" is ignored.
		JSONObject groupsObject = dataObject.optJSONObject(acdGroupsKey);

		if (groupsObject != null)
		{

			JSONArray groupArray = groupsObject.optJSONArray(groupsKey);
			if (groupArray != null)
			{

				for (int i = 0; i < groupArray.length(); i++)
				{

					JSONObject groupObject = groupArray.optJSONObject(i);

					// Each element is turned back into text and parsed again by parseGroup, so all
					// group parsing goes through one path.
					groupList.add(parseGroup(groupObject.toString()));

				}

			}
		}
		else
		{

			JSONArray groupArray = dataObject.optJSONArray(groupsKey);

			if (groupArray != null)
			{

				for (int i = 0; i < groupArray.length(); i++)
				{

					JSONObject groupObject = groupArray.optJSONObject(i);

					groupList.add(parseGroup(groupObject.toString()));

				}

			}

		}

		return groupList;

	}

	/**
	 * For text that is not a JSON object, returns a default group: id 0, null strings and lists,
	 * and zeroed statistics.
	 */
	public DistributionGroup parseGroup(String data) throws JSONException
	{
		JSONObject dataObject = null;

		try
		{
			dataObject = new JSONObject(data);
		}
		catch (JSONException e)
		{
			// data is not a JSON object
		}

		DistributionGroup group = new DistributionGroup();

		if (dataObject != null)
		{

			// A missing id becomes -1, unlike the 0 of an unparsed group.
			group.setId(dataObject.optInt(idKey, -1));
			group.setName(dataObject.optString(nameKey, ""));
			group.setType(dataObject.optString(typeKey, ""));
			group.setDomain(dataObject.optString(domainKey, ""));
			group.setLoggedIn(dataObject.optBoolean(loggedInKey, false));
			group.setNightMode(dataObject.optBoolean(nightModeKey, false));

			JSONObject statsObject = dataObject.optJSONObject(statisticKey);

			if (statsObject != null)
			{

				DistributionGroup.StatisticsDTO statsDTO = new DistributionGroup.StatisticsDTO();
				// Each missing counter becomes -1, e.g. {"numberOfFreeAgents":3} gives logged-in
				// -1, free 3 and queue -1.
				statsDTO.setLoggedInAgents(statsObject.optInt(loggedInAgentsKey, -1));
				statsDTO.setFreeAgents(statsObject.optInt(freeAgentsKey, -1));
				statsDTO.setCallsInQueue(statsObject.optInt(callsInQueueKey, -1));
				group.setStatistics(statsDTO);

			}

			// Roles may come as an array or a single object; both branches set a list, which is
			// empty when neither form is present.
			JSONArray rolesArray = dataObject.optJSONArray(rolesKey);
			List<DistributionGroup.RoleDTO> roles = new ArrayList<DistributionGroup.RoleDTO>();

			if (rolesArray != null)
			{

				for (int i = 0; i < rolesArray.length(); i++)
				{

					// getJSONObject throws JSONException for a non-object element, and that
					// exception leaves parseGroup and parseGroups.
					JSONObject roleObj = rolesArray.getJSONObject(i);

					if (roleObj != null)
					{

						DistributionGroup.RoleDTO role = new DistributionGroup.RoleDTO();
						role.setType(roleObj.optString(typeKey, ""));
						roles.add(role);

					}

				}

				group.setRoles(roles);

			}
			else
			{

				JSONObject roleObj = dataObject.optJSONObject(rolesKey);

				if (roleObj != null)
				{

					DistributionGroup.RoleDTO role = new DistributionGroup.RoleDTO();
					role.setType(roleObj.optString(typeKey, ""));
					roles.add(role);

				}

				group.setRoles(roles);

			}

			// Agents follow the same rule as roles: an array, a single object, or nothing, which
			// gives an empty list.
			JSONArray agentsArray = dataObject.optJSONArray(agentsKey);
			List<DistributionGroup.AgentDTO> agents = new ArrayList<DistributionGroup.AgentDTO>();

			if (agentsArray != null)
			{

				for (int i = 0; i < agentsArray.length(); i++)
				{

					JSONObject agentObj = agentsArray.getJSONObject(i);
					if (agentObj != null)
					{
						agents.add(parseAgent(agentObj));
					}

				}

				group.setAgents(agents);

			}
			else
			{

				JSONObject agentObj = dataObject.optJSONObject(agentsKey);

				if (agentObj != null)
				{
					agents.add(parseAgent(agentObj));
				}

				group.setAgents(agents);

			}

		}

		return group;

	}

}
