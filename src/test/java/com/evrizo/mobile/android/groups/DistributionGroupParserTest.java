package com.evrizo.mobile.android.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ACD group list as the server sends it, read into groups and handed on through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class DistributionGroupParserTest
{
	private static final String GROUPS = "{\"acdAttendantGroups\":{\"groups\":[{\"id\":7,\"name\":\"Support\","
			+ "\"type\":\"acd\",\"domain\":\"example.test\",\"isLoggedIn\":true,"
			+ "\"statistic\":{\"numberOfLoggedInAgents\":3,\"numberOfCallsInQueue\":2},"
			+ "\"roles\":{\"type\":\"agent\"},"
			+ "\"agents\":[{\"id\":\"a1\",\"firstName\":\"Ada\",\"lastName\":\"Byron\",\"skillLevel\":4,\"isLoggedIn\":true}]}]}}";

	@Test
	public void readsAcdGroupsAndKeepsThemThroughAParcel() throws Exception
	{
		List<DistributionGroup> groups = new DistributionGroupParser().parseGroups(GROUPS);
		assertEquals(1, groups.size());

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(groups.get(0), 0);
		parcel.setDataPosition(0);
		DistributionGroup group = parcel.readParcelable(DistributionGroup.class.getClassLoader());
		parcel.recycle();

		assertEquals(7, group.getId());
		assertEquals("Support", group.getName());
		assertTrue(group.isLoggedIn());
		assertFalse(group.isNightMode());
		assertEquals(3, group.getStatistics().getLoggedInAgents());
		assertEquals("a missing count stays apart from zero", -1, group.getStatistics().getFreeAgents());
		assertEquals("a single role object becomes a list", "agent", group.getRoles().get(0).getType());
		assertEquals("Ada", group.getAgents().get(0).getFirstName());
		assertEquals(4, group.getAgents().get(0).getSkillLevel());
	}

	@Test
	public void answersNoGroupsForWhatIsNotAnObject() throws Exception
	{
		assertTrue(new DistributionGroupParser().parseGroups("[1,2]").isEmpty());
	}
}
