/*
 * Converts PresenceEvent objects and their recurrence data into the JSON bodies PresenceClient
 * sends, and parses the server's presence responses back into events. Parsing is lenient: each key
 * is optional, and a JSONException is printed and ends parsing of that object, keeping the fields
 * already set. parseEvents also pushes the response's calendar sync status and end date into the
 * PresenceClient singleton. eventToJson reads the HasTimeZones preference set by
 * PresenceClient.syncTimeZones to decide whether to send tzid.
 */
package com.evrizo.mobile.android.presence;

import android.text.TextUtils;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps PresenceEvent to and from the server's presence JSON. Keep eventToJson and parseEvent
 * mirrored when changing either.
 */
public class PresenceJsonCodec {
	
	/**
	 * Name of the base cache entry; PresenceClient keys each stored schedule list as this name
	 * plus "/" and a caller key, e.g. "future_schedules/week1".
	 */
	public static final String CACHE_KEY_FUTURE_SCHEDULES = "future_schedules"; 
	/**
	 * Empty string fields are left out; a JSONException stops filling and returns the fields put
	 * so far.
	 */
	private JSONObject eventToJson(PresenceEvent event) {
		JSONObject obj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(event.getActivityId())) {
				obj.put("activity", event.getActivityId());
			}
			if (!TextUtils.isEmpty(event.getName())) {
				try {
					// The name is turned into bytes with the platform default charset and decoded
					// as UTF-8 before being sent.
					obj.put("name", new String(event.getName().getBytes(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Any non-null note is sent, even an empty one, unlike the neighbouring fields.
			if (event.getNote() != null) {
				try {
					obj.put("note", new String(event.getNote().getBytes(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(event.getPresenceId())) {
				obj.put("presenceId", event.getPresenceId());
			}
			if (!TextUtils.isEmpty(event.getRole())) {
				obj.put("role", event.getRole());
			}
			if (!TextUtils.isEmpty(event.getStart())) {
				obj.put("dt-start", event.getStart());
			}
			if (!TextUtils.isEmpty(event.getEnd())) {
				obj.put("dt-end", event.getEnd());
			}
			if (event.getRecurrence() != null) {
				obj.put("recur", recurrenceToJson(event.getRecurrence()));
			}
			// -1 marks an unset priority, which is then left out of the body.
			if (event.getPriority() != -1) {
				obj.put("priority", event.getPriority());
			}
			// deleted and modifiable are always sent, even when false.
			obj.put("deleted", event.isDeleted());
			obj.put("modifiable", event.isModifiable());
			if (event.getPriority() != -1) {
				obj.put("priority", event.getPriority());
			}
			if (!TextUtils.isEmpty(event.getSource())) {
				obj.put("source", event.getSource());
			}
			// tzid goes out only after PresenceClient.syncTimeZones has succeeded and set the
			// flag.
			if (PreferenceStore.getInstance().getBoolean(PreferenceKey.HasTimeZones, false)) {
				if (!TextUtils.isEmpty(event.getTimeZoneId())) {
					obj.put("tzid", event.getTimeZoneId());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * freq is always written; byday only for a non-zero day mask and until only when set; a null
	 * recurrence gives an empty object.
	 */
	private JSONObject recurrenceToJson(Recurrence recur) {
		JSONObject obj = new JSONObject();
		if (recur == null) {
			return obj;
		}
		try {
			obj.put("freq", recur.getFrequencyName());
			if (recur.getDays() != 0) {
				obj.put("byday", recur.getDayNames());
			}
			if (recur.getUntil() != null) {
				obj.put("until", recur.getUntil());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * freq becomes the ordinal of the parsed Frequency2 value, staying 0 when the key is absent or
	 * unrecognised.
	 */
	private Recurrence parseRecurrence(JSONObject obj) {
		int freq = 0;
		String until = null;
		int days = 0;
		
		if (obj != null) {
			try {
				if (obj.has("freq")) {
					Recurrence.Frequency2 f = Recurrence.Frequency2.parse(obj.getString("freq"));
					if (f != null) {
						freq = f.ordinal();
					}
				}
				if (obj.has("until")) {
					until = obj.getString("until");
				}
				if (obj.has("byday")) {
					// Day codes are matched as substrings anywhere in the string, building a mask
					// with Sunday 0x01 up to Saturday 0x40, e.g. "MO,WE,FR" gives 0x02|0x08|0x20 =
					// 0x2A.
					String byday = obj.getString("byday");
					if (byday.contains("MO")) {
						days |= 0x02;
					}
					if (byday.contains("TU")) {
						days |= 0x04;
					}
					if (byday.contains("WE")) {
						days |= 0x08;
					}
					if (byday.contains("TH")) {
						days |= 0x10;
					}
					if (byday.contains("FR")) {
						days |= 0x20;
					}
					if (byday.contains("SA")) {
						days |= 0x40;
					}
					if (byday.contains("SU")) {
						days |= 0x01;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new Recurrence(freq, until, days);
	}
	
	/**
	 * Each present key fills its field; the instanceId value is passed to onEndChanged.
	 */
	private RecurrenceInstance parseInstance(JSONObject obj) {
		RecurrenceInstance instance = new RecurrenceInstance();
		if (obj != null) {
			try {
				if (obj.has("dt-end")) {
					instance.setEnd(obj.getString("dt-end"));
				}
				if (obj.has("dt-start")) {
					instance.setStart(obj.getString("dt-start"));
				}
				if (obj.has("deleted")) {
					instance.setDeleted(obj.getBoolean("deleted"));
				}
				if (obj.has("instanceId")) {
					instance.onEndChanged(obj.getString("instanceId"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	/**
	 * A null event yields an empty JSON object instead of failing.
	 */
	public JSONObject serializeEvent(PresenceEvent event) {
		JSONObject obj = new JSONObject();
		if (event != null) {
			obj = eventToJson(event);
		}
		return obj;
	}
	
	/**
	 * Accepts a top-level object whose "presence" is an array or a single object; anything else
	 * gives an empty list, and invalid JSON leaves the sync fields unchanged.
	 */
	public ArrayList<PresenceEvent> parseEvents(String json) {
		ArrayList<PresenceEvent> events = new ArrayList<PresenceEvent>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.optJSONArray("presence");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					events.add(parseEvent(array.getJSONObject(i)));
				}
			} else if (obj.optJSONObject("presence") != null) {
				events.add(parseEvent(obj.optJSONObject("presence")));
			}
			// Missing sync keys are stored as empty strings, overwriting the values from an
			// earlier response.
			if (obj.has("calendar-sync-status")) {
				PresenceClient.getInstance().setSyncStatus(obj.getString("calendar-sync-status"));
			} else {
				PresenceClient.getInstance().setSyncStatus("");
			}
			if (obj.has("calendar-sync-end-date")) {
				PresenceClient.getInstance().setSyncEndDate(obj.getString("calendar-sync-end-date"));
			} else {
				PresenceClient.getInstance().setSyncEndDate("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return events;
	}
	
	/**
	 * Keys are read in a fixed order, so a wrongly typed value stops parsing and the keys after it
	 * are skipped.
	 */
	public PresenceEvent parseEvent(JSONObject obj) {
		PresenceEvent event = new PresenceEvent();
		if (obj != null) { 
			try {
				if (obj.has("activity")) {
					event.setActivityId(obj.getString("activity"));
				}
				if (obj.has("dt-start")) {
					event.setStart(obj.getString("dt-start"));
				}
				if (obj.has("dt-end")) {
					event.setEnd(obj.getString("dt-end"));
				}
				if (obj.has("name")) {
					try {
						String name = obj.getString("name");
						event.setName(new String(name.getBytes(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (obj.has("priority")) {
					event.setPriority(obj.getInt("priority"));
				}
				if (obj.has("note")) {
					try {
						String note = obj.getString("note");
						event.setNote(new String(note.getBytes(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (obj.has("presenceId")) {
					event.setPresenceId(obj.getString("presenceId"));
				}
				if (obj.has("role")) {
					event.setRole(obj.getString("role"));
				}
				// recur is used only when it is a JSON object; other types are ignored.
				if (obj.optJSONObject("recur") != null) {
					event.setRecurrence(parseRecurrence(obj.optJSONObject("recur")));
				}
				if (obj.has("modifiable")) {
					event.setModifiable(obj.getBoolean("modifiable"));
				}
				if (obj.has("deleted")) {
					event.setDeleted(obj.getBoolean("deleted"));
				}
				if (obj.has("source")) {
					event.setSource(obj.getString("source"));
				}
				if (obj.has("tzid")) {
					event.setTimeZoneId(obj.getString("tzid"));
				}
				if (obj.has("futurePresenceAccess")) {
					event.setAccessRightCode(obj.getString("futurePresenceAccess"));
				}
				// instances may be an array or a single object; any other type gives an empty
				// instance list.
				if (obj.has("instances")) {
					ArrayList<RecurrenceInstance> instances = new ArrayList<RecurrenceInstance>();
					JSONArray arr = obj.optJSONArray("instances");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							instances.add(parseInstance(arr.getJSONObject(i)));
						}
					} else if (obj.optJSONObject("instances") != null) {
						instances.add(parseInstance(obj.optJSONObject("instances")));
					}
					event.setRecurrenceInstances(instances);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return event;
	}

}
