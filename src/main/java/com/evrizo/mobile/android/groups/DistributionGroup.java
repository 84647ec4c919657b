/*
 * Holds a distribution group together with its agents, roles and statistics, filled by setters and
 * carried between Android components as a Parcelable. Each nested type reads its fields back from
 * a Parcel in the same order it writes them. The group writes id, name, type, domain, two flags as
 * bytes, statistics as a nested parcelable, then roles and agents as typed lists. getSortedAgents
 * reorders the stored agent list in place by lowercased display name.
 */
package com.evrizo.mobile.android.groups;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistributionGroup implements Parcelable
{
	/**
	 * Holds one agent's id, names, skill level and logged-in flag; equality compares all five
	 * fields.
	 */
	public static class AgentDTO implements Parcelable
	{
		private String id;
		private String firstName;
		private String lastName;
		private int skillLevel;
		private boolean loggedIn;

		public AgentDTO()
		{}

		/**
		 * Joins the non-empty names, e.g. "Ann"/"Lee" gives "Ann Lee", but only "Lee" gives " Lee"
		 * with a leading space, and no names give "".
		 */
		public String getDisplayName()
		{
			String result = "";
			if (!TextUtils.isEmpty(this.firstName))
				result += this.firstName;
			if (!TextUtils.isEmpty(this.lastName))
				result += " " + this.lastName;
			return result;
		}

		public int getSkillLevel()
		{
			return skillLevel;
		}

		@Override
		public boolean equals(Object obj)
		{
			// Strings are compared with TextUtils.equals, so two null fields count as equal; null
			// or any other type returns false.
			if (obj instanceof AgentDTO)
			{
				AgentDTO other = (AgentDTO) obj;
				if (!TextUtils.equals(this.id, other.getId()))
					return false;
				if (!TextUtils.equals(this.firstName, other.getFirstName()))
					return false;
				if (!TextUtils.equals(this.lastName, other.getLastName()))
					return false;
				if (this.skillLevel != other.getSkillLevel())
					return false;
				return this.loggedIn == other.isLoggedIn();
			}
			return false;
		}

		public boolean isLoggedIn()
		{
			return loggedIn;
		}

		public void setFirstName(String firstName)
		{
			this.firstName = firstName;
		}

		public String getFirstName()
		{
			return firstName;
		}

		public String getId()
		{
			return id;
		}

		public String getLastName()
		{
			return lastName;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public void setLastName(String lastName)
		{
			this.lastName = lastName;
		}

		public void setLoggedIn(boolean loggedIn)
		{
			this.loggedIn = loggedIn;
		}

		public void setSkillLevel(int skillLevel)
		{
			this.skillLevel = skillLevel;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// The write order is a string array of id, first name and last name, then a
			// one-element boolean array, then the skill level. The Parcel constructor reads them
			// back in this order.
			dest.writeStringArray(new String[]
					{ id, firstName, lastName });
			dest.writeBooleanArray(new boolean[]
					{ loggedIn });
			dest.writeInt(skillLevel);
		}

		public AgentDTO(Parcel in)
		{
			// The arrays must be sized exactly as written (3 strings, 1 boolean), because
			// readStringArray and readBooleanArray fill a caller-supplied array of matching
			// length.
			String[] arr = new String[3];
			in.readStringArray(arr);
			id = arr[0];
			firstName = arr[1];
			lastName = arr[2];
			boolean[] boolArr = new boolean[1];
			in.readBooleanArray(boolArr);
			loggedIn = boolArr[0];
			skillLevel = in.readInt();
		}

		public static final Creator<AgentDTO> CREATOR = new Creator<AgentDTO>()
		{
			@Override
			public AgentDTO createFromParcel(Parcel in)
			{
				return new AgentDTO(in);
			}

			@Override
			public AgentDTO[] newArray(int size)
			{
				return new AgentDTO[size];
			}
		};
	}

	/**
	 * Holds a single role type string; the parser fills it from the role's "type" key.
	 */
	public static class RoleDTO implements Parcelable
	{
		private String type;

		public RoleDTO()
		{}

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(type);
		}

		protected RoleDTO(Parcel in)
		{
			type = in.readString();
		}

		public static final Creator<RoleDTO> CREATOR = new Creator<RoleDTO>()
		{
			@Override
			public RoleDTO createFromParcel(Parcel in)
			{
				return new RoleDTO(in);
			}

			@Override
			public RoleDTO[] newArray(int size)
			{
				return new RoleDTO[size];
			}
		};
	}

	/**
	 * Holds the three group counters; the parser stores -1 for any counter key missing from the
	 * JSON.
	 */
	public static class StatisticsDTO implements Parcelable
	{
		private int loggedInAgents;
		private int freeAgents;
		private int callsInQueue;

		/**
		 * Reads the three ints in the order writeToParcel writes them.
		 */
		protected StatisticsDTO(Parcel in)
		{
			loggedInAgents = in.readInt();
			freeAgents = in.readInt();
			callsInQueue = in.readInt();
		}

		public int getCallsInQueue()
		{
			return callsInQueue;
		}

		public int getFreeAgents()
		{
			return freeAgents;
		}

		public int getLoggedInAgents()
		{
			return loggedInAgents;
		}

		public void setCallsInQueue(int callsInQueue)
		{
			this.callsInQueue = callsInQueue;
		}

		public void setFreeAgents(int freeAgents)
		{
			this.freeAgents = freeAgents;
		}

		public void setLoggedInAgents(int loggedInAgents)
		{
			this.loggedInAgents = loggedInAgents;
		}

		public static final Creator<StatisticsDTO> CREATOR = new Creator<StatisticsDTO>()
		{
			@Override
			public StatisticsDTO createFromParcel(Parcel in)
			{
				return new StatisticsDTO(in);
			}

			@Override
			public StatisticsDTO[] newArray(int size)
			{
				return new StatisticsDTO[size];
			}
		};

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(loggedInAgents);
			dest.writeInt(freeAgents);
			dest.writeInt(callsInQueue);
		}

		public StatisticsDTO()
		{}
	}

	private int id;
	private String name;
	private String type;
	private String domain;
	private boolean loggedIn;
	private boolean nightMode;
	/**
	 * Starts as an all-zero instance; the parser replaces it only when the JSON has a statistic
	 * object.
	 */
	private StatisticsDTO statistics = new StatisticsDTO();
	private List<RoleDTO> roles;
	/**
	 * Null until setAgents is called; the parser always sets a list, possibly empty.
	 */
	private List<AgentDTO> agentList;

	public DistributionGroup()
	{}


	/**
	 * Returns the stored list itself, so a sort done by getSortedAgents also shows here.
	 */
	public List<AgentDTO> getAgents()
	{
		return agentList;
	}

	public String getDomain()
	{
		return domain;
	}

	public int getId()
	{
		return id;
	}

	public List<RoleDTO> getRoles()
	{
		return roles;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Sorts the stored list in place and returns it; this requires a list to have been set with
	 * setAgents.
	 */
	public List<DistributionGroup.AgentDTO> getSortedAgents()
	{
		Collections.sort(this.agentList, new AgentNameComparator());

		return this.agentList;
	}

	public StatisticsDTO getStatistics()
	{
		return statistics;
	}

	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	public boolean isNightMode()
	{
		return nightMode;
	}

	public void setAgents(List<AgentDTO> agentList)
	{
		this.agentList = agentList;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLoggedIn(boolean loggedIn)
	{
		this.loggedIn = loggedIn;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNightMode(boolean nightMode)
	{
		this.nightMode = nightMode;
	}

	public void setRoles(List<RoleDTO> roleList)
	{
		this.roles = roleList;
	}

	public void setStatistics(StatisticsDTO statistics)
	{
		this.statistics = statistics;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	private class AgentNameComparator implements Comparator<DistributionGroup.AgentDTO>
	{
		@Override
		public int compare(DistributionGroup.AgentDTO o1, DistributionGroup.AgentDTO o2)
		{
			// Compares lowercased display names, e.g. "bob" sorts before "Carl". A leading space
			// from a missing first name sorts before letters.
			return o1.getDisplayName().toLowerCase().compareTo(o2.getDisplayName().toLowerCase());
		}
	}

	@Override public int describeContents()
	{
		return 0;
	}

	/**
	 * The field order here must match the Parcel constructor exactly.
	 */
	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.type);
		dest.writeString(this.domain);
		// Booleans are stored as single bytes, 1 or 0, and read back as != 0.
		dest.writeByte(this.loggedIn ? (byte) 1 : (byte) 0);
		dest.writeByte(this.nightMode ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.statistics, flags);
		dest.writeTypedList(this.roles);
		dest.writeTypedList(this.agentList);
	}

	protected DistributionGroup(Parcel in)
	{
		this.id = in.readInt();
		this.name = in.readString();
		this.type = in.readString();
		this.domain = in.readString();
		this.loggedIn = in.readByte() != 0;
		this.nightMode = in.readByte() != 0;
		// Statistics are read with StatisticsDTO's class loader; roles and agents are rebuilt
		// through their CREATORs.
		this.statistics = in.readParcelable(StatisticsDTO.class.getClassLoader());
		this.roles = in.createTypedArrayList(RoleDTO.CREATOR);
		this.agentList = in.createTypedArrayList(AgentDTO.CREATOR);
	}

	public static final Creator<DistributionGroup> CREATOR = new Creator<DistributionGroup>()
	{
		@Override public DistributionGroup createFromParcel(Parcel source)
		{
			return new DistributionGroup(source);
		}

		@Override public DistributionGroup[] newArray(int size)
		{
			return new DistributionGroup[size];
		}
	};
}
