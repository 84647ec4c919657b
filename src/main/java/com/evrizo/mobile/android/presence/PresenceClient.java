/*
 * Sends presence requests for the signed-in user or a named user to the server's per-user presence
 * endpoint and reports results through a PresenceListener. Every request URL comes from buildUri.
 * Each HTTP call runs in an AsyncTask: doInBackground records the status code and error text in
 * task fields, and onPostExecute reads them to call either onSuccess plus onEvent/onEvents, or
 * onError. Responses are decoded by PresenceJsonCodec, whose parseEvents writes the calendar sync
 * status and end date back into this singleton. Fetched schedule lists can be kept in FileCache
 * under the future-schedules name plus a caller key and read back later.
 */
package com.evrizo.mobile.android.presence;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.FileCache;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceClient {
	
	/**
	 * Created lazily by getInstance and reused afterwards; PresenceJsonCodec.parseEvents reaches
	 * the same instance to store the sync fields.
	 */
	private static PresenceClient instance = null;
	
	// server sync status
	private String syncStatus = null;
	/**
	 * Both sync fields stay null until the first parseEvents call; after that they hold the
	 * server's strings, or an empty string when a response lacked them.
	 */
	private String syncEndDate = null;
	/**
	 * Server strings for calendar-sync-status; matches compares one against the raw string held in
	 * syncStatus.
	 */
	public enum SyncStatus {
		ExchangeSyncSuccessful		("calendar-sync-successful"),
		ExchangeSyncFailed			("calendar-sync-failed"),
		ExchangeSyncnotEnabled		("calendar-sync-not-enabled"),
		ExchangeSyncCachedEventsOnly("calendar-sync-cached-events-only");
		
		private final String value;
		
		private SyncStatus(String value) {
			this.value = value;
		}
		
		/**
		 * A status that was never parsed (null) matches no constant; the empty string set for a
		 * missing status also matches none.
		 */
		public boolean matches(String status) {
			if (status == null) {
				return false;
			}
			return value.equals(status);
		};
		
		@Override
		public String toString() {
			return value;
		}
	}
	
	private PresenceClient() {
	}
	
	/**
	 * Builds base/{username}/presence[/{presenceId}] with optional startDate, endDate and
	 * expandRecurrence=true query parameters; empty strings skip their part, e.g. presenceId "42"
	 * and startDate S give .../{user}/presence/42?startDate=S.
	 */
	private Uri buildUri(String username, String startDate, String endDate, String presenceId, boolean expandRecurrence) {
		if (username == null) {
			// A null username means the signed-in account, written as name@domain from ServerUrls.
			username = ServerUrls.getUserName() + "@" + ServerUrls.getUserDomain();
		}
		Uri uri = ServerUrls.contactsV1InfoForUserUri();
		// Null propagates to callers when ServerUrls has no base URI; some callers test for it
		// before calling toString.
		if (uri == null) {
			return null;
		}
		Uri.Builder builder = uri.buildUpon();
		builder.appendPath(username);
		builder.appendPath("presence");
		if (!TextUtils.isEmpty(presenceId)) {
			builder.appendPath(presenceId);
		}
		if (!TextUtils.isEmpty(startDate)) {
			builder.appendQueryParameter("startDate", startDate);
		}
		if (!TextUtils.isEmpty(endDate)) {
			builder.appendQueryParameter("endDate", endDate);
		}
		if (expandRecurrence) {
			builder.appendQueryParameter("expandRecurrence", "true");
		}
		return builder.build();
	}
	
	public static PresenceClient getInstance() {
		if (instance == null) {
			instance = new PresenceClient();
		}
		return instance;
	}
	
	/**
	 * POSTs the serialized event to the named user's presence list; with no base URI it reports
	 * onError(0, null) without sending anything.
	 */
	public void addPresenceForUser(PresenceEvent presence, String username, PresenceListener listener) {
		Uri uri = buildUri(username, null, null, null, false);
		if (uri == null) {
			if (listener != null) {
				listener.onError(0, null);
			}
			return;
		}
		String url = uri.toString();
		
		PresenceJsonCodec codec = new PresenceJsonCodec();
		final JSONObject body = codec.serializeEvent(presence);
		
		new AsyncTask<Void, PresenceEvent, PresenceEvent>() {
			// Written on the background thread and read in onPostExecute; status stays 0 when the
			// request threw, so the listener then sees 0 with the exception message.
			int status = 0;
			String error = null;
			@Override
			protected PresenceEvent doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().postUrl(url, body.toString(), "application/json; charset=utf-8");
					status = response.getStatusCode();
					
					// A 200 whose body is not valid JSON still counts as success, so the listener
					// gets onSuccess followed by onEvent(null).
					if (status == 200) {
						JSONObject json = null;
						try {
							json = new JSONObject(response.readBody());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (json != null) {
							return codec.parseEvent(json);
						}
						else
							return null;
					} else if (status == 400) {
						// Only a 400 keeps the response body as error text; other non-200 codes
						// reach onError with a null message.
						error = response.readBody();
					}
				} catch (IOException e) {
					error = e.getMessage();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(PresenceEvent result) {
				if (listener == null) {
					return;
				}
				// onSuccess always comes before onEvent, so a listener can reset state in
				// onSuccess before handling the event.
				if (status == 200) {
					listener.onSuccess();
					listener.onEvent(result);
				} else {
					listener.onError(status, error);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Same POST flow as addPresenceForUser, but for the signed-in account (buildUri with a null
	 * username).
	 */
	public void addPresence(PresenceEvent presence, PresenceListener listener) {
		Uri uri = buildUri(null, null, null, null, false);
		String url = uri.toString();
		
		PresenceJsonCodec codec = new PresenceJsonCodec();
		final JSONObject body = codec.serializeEvent(presence);
		
		new AsyncTask<Void, PresenceEvent, PresenceEvent>() {
			int status = 0;
			String error = null;
			@Override
			protected PresenceEvent doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().postUrl(url, body.toString(), "application/json; charset=utf-8");
					status = response.getStatusCode();
					
					if (status == 200) {
						JSONObject json = null;
						try {
							json = new JSONObject(response.readBody());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (json != null) {
							return codec.parseEvent(json);
						}
						else
							return null;
					} else if (status == 400) {
						error = response.readBody();
					}
				} catch (IOException e) {
					error = e.getMessage();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(PresenceEvent result) {
				if (listener == null) {
					return;
				}
				if (status == 200) {
					listener.onSuccess();
					listener.onEvent(result);
				} else {
					listener.onError(status, error);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Fetches the server's time-zone list once; the HasTimeZones flag it sets decides whether
	 * PresenceJsonCodec.eventToJson sends tzid.
	 */
	public void syncTimeZones() {
		PreferenceStore p = PreferenceStore.getInstance();
		// Once a fetch has succeeded no further request is made; a failed one leaves the flag
		// false, so the next call tries again.
		if (p.getBoolean(PreferenceKey.HasTimeZones, false)) {
			return;
		}
		
		Uri uri = ServerUrls.contactsV1InfoUri();
		if (uri == null) {
			return;
		}
		Uri.Builder b = uri.buildUpon();
		b.appendPath("timezones");
		
		JsonObjectRequest request = new JsonObjectRequest(b.build().toString(), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The response body is not read; only the fact that the request succeeded is
				// recorded.
				PreferenceStore.getInstance().putBoolean(PreferenceKey.HasTimeZones, true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PreferenceStore.getInstance().putBoolean(PreferenceKey.HasTimeZones, false);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				return headers;
			}
		};
		// Queued on the Volley queue owned by the application's database object; Volley delivers
		// both callbacks on the main thread.
		EvrizoApplication.getInstance().getDatabase().getRequestQueue().add(request);
	}
	/**
	 * Looks for the base future-schedules entry, which fetchAndCacheSchedules also requires before
	 * it writes any keyed entry.
	 */
	public boolean hasFutureSchedules(Context context){
		return FileCache.getCache(context).contains(PresenceJsonCodec.CACHE_KEY_FUTURE_SCHEDULES);
	}
	
	/**
	 * Sends DELETE to .../{user}/presence/{presenceId}, with the timestamp as the startDate query
	 * parameter.
	 */
	public void deletePresenceEntry(String userName, String presenceId, String timestamp, PresenceListener listener) {
		Uri uri = buildUri(userName, timestamp, null, presenceId, false);
		final String url = uri.toString();
		new AsyncTask<Void, String, String>() {
			int status = 0;
			@Override
			protected String doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().deleteUrl(url);
					status = response.getStatusCode();
					// The result string is the body for 200 or 400, the exception message on
					// IOException (status 0), and null otherwise; onError receives it as the
					// message.
					if (status == 200 || status == 400) {
						return response.readBody();
					}
				} catch (IOException e) {
					return e.getMessage();
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				if (listener == null) {
					return;
				}
				if (status == 200) {
					listener.onSuccess();
				} else {
					listener.onError(status, result);
				}
			}
		}.execute();
	}
	
	/**
	 * Same DELETE flow as deletePresenceEntry for the signed-in account.
	 */
	public void deletePresencesFrom(String presenceId, String timestamp, PresenceListener listener) {
		Uri uri = buildUri(null, timestamp, null, presenceId, false);
		final String url = uri.toString();
		new AsyncTask<Void, String, String>() {
			int status = 0;
			@Override
			protected String doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().deleteUrl(url);
					status = response.getStatusCode();
					if (status == 200 || status == 400) {
						return response.readBody();
					}
				} catch (IOException e) {
					return e.getMessage();
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				if (listener == null) {
					return;
				}
				if (status == 200) {
					listener.onSuccess();
				} else {
					listener.onError(status, result);
				}
			}
		}.execute();
	}
	/**
	 * Reads the raw body stored by fetchAndCacheSchedules under "future_schedules/{key}"; a
	 * missing or empty entry yields an empty list, otherwise parsing also updates the sync fields.
	 */
	public List<PresenceEvent> getCachedFutureSchedules(Context context, String key){
		String presences = FileCache.getCache(context).getString(PresenceJsonCodec.CACHE_KEY_FUTURE_SCHEDULES+"/"+key);
		PresenceJsonCodec codec = new PresenceJsonCodec();
		if (TextUtils.isEmpty(presences)) return new ArrayList<PresenceEvent>();
		return codec.parseEvents(presences);
	}

	/**
	 * GETs the user's presences between the two dates; allPresences becomes expandRecurrence=true.
	 */
	public void fetchPresenceList(String userName, String startDate, String endDate, boolean allPresences, final PresenceListener listener, final Context context) {
		Date start = EvrizoUtils.parseIsoDate(startDate);
		Date now = Calendar.getInstance().getTime();
		// A start in the past is moved to the current time, e.g. yesterday's date is replaced by
		// now in ISO form, so only upcoming entries are requested.
		if (start.before(now)) {
			startDate = EvrizoUtils.formatIso(now);
		}
		Uri uri = buildUri(userName, startDate, endDate, null, allPresences);
		final String url = uri.toString();
		
		new AsyncTask<Void, ArrayList<PresenceEvent>, ArrayList<PresenceEvent>>() {
			int status = 0;
			String error = null;
			@Override
			protected ArrayList<PresenceEvent> doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().getUrl(url);
					status = response.getStatusCode();
					if (status == 200) {
						String body = response.readBody();
						PresenceJsonCodec codec = new PresenceJsonCodec();
						// parseEvents also sets syncStatus and syncEndDate here as a side effect.
						return codec.parseEvents(body);
					} else if (status == 400) {
						error = response.readBody();
					}
				} catch (IOException e) {
				}
				// Reached after an IOException too, which leaves status 0 and error null for
				// onError.
				return null;
			}
			@Override
			protected void onPostExecute(ArrayList<PresenceEvent> result) {
				if (listener == null) {
					return;
				}
				if (status == 200) {
					listener.onSuccess();
					listener.onEvents(result);
				} else {
					listener.onError(status, error);
				}
			}
		}.execute();
	}
	
	public String getSyncStatus() {
		return syncStatus;
	}
	
	public String getSyncEndDate() {
		return syncEndDate;
	}
	
	/**
	 * Like fetchPresenceList for the signed-in account, but also stores the raw 200 body in
	 * FileCache under "future_schedules/{key}".
	 */
	public void fetchAndCacheSchedules(String startDate, String endDate, boolean allPresences, final String key, final PresenceListener listener, final Context context){
		Date start = EvrizoUtils.parseIsoDate(startDate);
		Date now = Calendar.getInstance().getTime();
		if (start.before(now)) {
			startDate = EvrizoUtils.formatIso(now);
		}
		Uri uri = buildUri(null, startDate, endDate, null, allPresences);
		if (uri == null) {
			// Without a base URI it returns silently and the listener gets no callback.
			return;
		}
		final String url = uri.toString();
		
		new AsyncTask<Void, ArrayList<PresenceEvent>, ArrayList<PresenceEvent>>() {
			int status = 0;
			String error = null;
			@Override
			protected ArrayList<PresenceEvent> doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().getUrl(url);
					status = response.getStatusCode();
					if (status == 200) {
						String body = response.readBody();
						// Storing happens only with a non-empty key, a context and an existing
						// base future-schedules entry; either branch below writes the same body
						// under the keyed name.
						if (!TextUtils.isEmpty(key) && context!=null && FileCache.getCache(context).hasEntry(PresenceJsonCodec.CACHE_KEY_FUTURE_SCHEDULES)) {
							
							if(!FileCache.getCache(context).contains(PresenceJsonCodec.CACHE_KEY_FUTURE_SCHEDULES+"/"+key)){
								//create new cache entry
								FileCache.getCache(context).put(PresenceJsonCodec.CACHE_KEY_FUTURE_SCHEDULES+"/"+key, body);
							}else{
								FileCache.getCache(context).put(PresenceJsonCodec.CACHE_KEY_FUTURE_SCHEDULES+"/"+key,body);
							}
						}
						PresenceJsonCodec codec = new PresenceJsonCodec();
						return codec.parseEvents(body);
					} else if (status == 400) {
						error = response.readBody();
					}
				} catch (IOException e) {
				}
				return null;
			}
			@Override
			protected void onPostExecute(ArrayList<PresenceEvent> result) {
				if (listener == null) {
					return;
				}
				if (status == 200) {
					listener.onSuccess();
					listener.onEvents(result);
				} else {
					listener.onError(status, error);
				}
			}
		}.execute();
	}
	
	/**
	 * Returns the date FileCache records for the keyed schedule entry written by
	 * fetchAndCacheSchedules.
	 */
	public Date getCachedScheduleDate(final Context context, final String key){
		return FileCache.getCache(context).getDate(PresenceJsonCodec.CACHE_KEY_FUTURE_SCHEDULES+"/"+key);
	}

	/**
	 * PUTs the serialized event to .../{user}/presence/{presenceId}; results reach the listener as
	 * in addPresenceForUser.
	 */
	public void updatePresenceById(String userName, String presenceId, PresenceEvent presence, PresenceListener listener) {
		Uri uri = buildUri(userName, null, null, presenceId, false);
		String url = uri.toString();
		
		PresenceJsonCodec codec = new PresenceJsonCodec();
		final JSONObject body = codec.serializeEvent(presence);
		
		new AsyncTask<Void, PresenceEvent, PresenceEvent>() {
			int status = 0;
			String error = null;
			@Override
			protected PresenceEvent doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().putUrl(url, body.toString(), "application/json; charset=utf-8");
					status = response.getStatusCode();
					
					if (status == 200) {
						JSONObject json = null;
						try {
							json = new JSONObject(response.readBody());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (json != null) {
							return codec.parseEvent(json);
						}
						else
							return null;
					} else if (status == 400) {
						error = response.readBody();
					}
				} catch (IOException e) {
					error = e.getMessage();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(PresenceEvent result) {
				if (listener == null) {
					return;
				}
				if (status == 200) {
					listener.onSuccess();
					listener.onEvent(result);
				} else {
					listener.onError(status, error);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Same PUT flow as updatePresenceById for the signed-in account.
	 */
	public void updatePresence(String presenceId, PresenceEvent presence, PresenceListener listener) {
		Uri uri = buildUri(null, null, null, presenceId, false);
		String url = uri.toString();
		
		PresenceJsonCodec codec = new PresenceJsonCodec();
		final JSONObject body = codec.serializeEvent(presence);
		
		new AsyncTask<Void, PresenceEvent, PresenceEvent>() {
			int status = 0;
			String error = null;
			@Override
			protected PresenceEvent doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().putUrl(url, body.toString(), "application/json; charset=utf-8");
					status = response.getStatusCode();
					
					if (status == 200) {
						JSONObject json = null;
						try {
							json = new JSONObject(response.readBody());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (json != null) {
							return codec.parseEvent(json);
						}
						else
							return null;
					} else if (status == 400) {
						error = response.readBody();
					}
				} catch (IOException e) {
					error = e.getMessage();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(PresenceEvent result) {
				if (listener == null) {
					return;
				}
				if (status == 200) {
					listener.onSuccess();
					listener.onEvent(result);
				} else {
					listener.onError(status, error);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Set by PresenceJsonCodec.parseEvents from each parsed response.
	 */
	public void setSyncStatus(String status) {
		syncStatus = status;
	}
	
	public void setSyncEndDate(String date) {
		syncEndDate = date;
	}
}
