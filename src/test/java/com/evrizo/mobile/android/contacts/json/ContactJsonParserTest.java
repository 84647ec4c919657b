package com.evrizo.mobile.android.contacts.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's contact JSON read into contacts table rows. */
@RunWith(RobolectricTestRunner.class)
public class ContactJsonParserTest {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();
	private final List<JSONException> errors = new ArrayList<JSONException>();
	private final ContactParseCallback collect = new ContactParseCallback() {
		@Override
		public void onValues(ContentValues values) {
			rows.add(values);
		}

		@Override
		public void onError(JSONException exception) {
			errors.add(exception);
		}
	};

	@Test
	public void readsContactsWithTheirPresence() {
		ContactJsonParser.parseContacts("{\"contact\":[{\"id\":\"bob@example.test\",\"firstname\":\"Bob\",\"lastname\":\"Baker\","
				+ "\"preferredNumber\":\"+4930200\",\"image\":3,\"inlist\":true,\"presence\":{\"activity\":{\"id\":\"lunch\","
				+ "\"available\":false,\"expiration\":\"2026-12-13T13:00:00Z\"},\"note\":\"back soon\",\"idle\":true,"
				+ "\"capabilities\":[\"MESSAGE\",\"SMS\"]}},{\"id\":\"carol@example.test\"}]}", collect);

		assertEquals(2, rows.size());
		ContentValues bob = rows.get(0);
		assertEquals("Bob", bob.getAsString("fname"));
		assertEquals("+4930200", bob.getAsString("pnumber"));
		assertEquals("3", bob.getAsString("imgver"));
		assertTrue(bob.getAsBoolean("inlist"));
		assertEquals("lunch", bob.getAsString("act_id"));
		assertEquals("2026-12-13T13:00:00Z", bob.getAsString("act_exp"));
		assertEquals(Integer.valueOf(0), bob.getAsInteger("avail"));
		assertEquals(Integer.valueOf(1), bob.getAsInteger("idle"));
		assertEquals("MESSAGE,SMS", bob.getAsString("caps"));
		assertFalse("what the server leaves out is not overwritten", rows.get(1).containsKey("fname"));
	}

	@Test
	public void aPersonalContactKeepsItsNumbersForTheHistory() {
		ContactJsonParser.parseContact("{\"id\":\"personal-7\",\"firstname\":\"Dora\",\"phoneNumbers\":[{\"phoneNumber\":\"+4989555\",\"type\":\"cell\"}]}", collect);

		assertEquals("personal-7", rows.get(0).getAsString("id"));
		assertTrue(rows.get(0).getAsString("phoneNumbers").contains("+4989555"));
	}

	@Test
	public void reportsAReplyThatIsNoContactList() {
		ContactJsonParser.parseContacts("<html>", collect);

		assertTrue(rows.isEmpty());
		assertEquals(1, errors.size());
	}
}
