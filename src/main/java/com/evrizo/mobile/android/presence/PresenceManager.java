/*
 * Keeps contact presence in step with the server. refreshPresence throttles per contact: it skips
 * the call while a fetch is marked in progress, then on a new thread looks up the last fetch time
 * in memory or in the provider. It calls fetchPresence only when that time is unknown or older
 * than 20 seconds. fetchPresence GETs JSON, writes the parsed values and a timestamp to the
 * contact row, and records the time. publishPresence, updateNote and updateRole each PUT an XML
 * body from buildPresenceXml on an AsyncTask and write the parsed reply to the same row.
 */
package com.evrizo.mobile.android.presence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.contacts.json.ContactJsonParser;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that fetches and publishes presence over HTTP and writes results to ContactsProvider.
 * lastFetchTimes is a synchronized map, as background threads use it.
 */
public class PresenceManager {

	/**
	 * Created on the first getInstance call.
	 */
	private static PresenceManager instance;

	/**
	 * Maps a contact id to the millisecond time of its last fetch, filled by successful fetches or
	 * from the provider's timestamp column.
	 */
	private Map<String, Long> lastFetchTimes = Collections.synchronizedMap(new HashMap<String, Long>());
	/**
	 * Maps a contact id to whether a fetch is running; both an absent key and false allow a new
	 * fetch.
	 */
	private ConcurrentHashMap<String, Boolean> fetchInProgress = new ConcurrentHashMap<String, Boolean>();
	
	private PresenceManager() {
	}
	
	/**
	 * Returns null when the base URI is missing or contactId is empty, which the PUT methods
	 * report as failure. Otherwise it returns base/contactId/presence.
	 */
	private Uri buildPresenceUri(String contactId) {
		Uri baseUri = ServerUrls.contactsInfoUri();
		return baseUri != null && !TextUtils.isEmpty(contactId) ? baseUri.buildUpon().appendPath(contactId).appendPath("presence").build() : null;
	}
	
	private Uri buildPresenceUriEncoded(String contactId) {
		// appendPath encodes the id itself, so it is passed through unescaped.
		Uri baseUri = ServerUrls.contactsInfoUri();
		// Null only when the base URI is null.
		return baseUri != null ? baseUri.buildUpon().
			appendPath(contactId).
			appendPath("presence").build() : baseUri;
	}
	
	/**
	 * Each part is written only when its argument is non-null. expiration and available are nested
	 * inside activity, so they are dropped when activity is null. For example, activity a,
	 * expiration e and ready true give
	 * <activity><id>a</id><expiration>e</expiration><available>true</available></activity>.
	 */
	private String buildPresenceXml(String activity, String role, String note, String expiration, Boolean ready) {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<presence xmlns=\"http://evrizo.com/user/contact/3.4\">");
				
		if (activity != null) {
			sb.append("<activity><id>" + TextUtils.htmlEncode(activity) + "</id>");
			if (expiration != null) {
				sb.append("<expiration>" + TextUtils.htmlEncode(expiration) + "</expiration>");
			}
			if (ready != null) {
				sb.append("<available>" + ready + "</available>");
			}
			sb.append("</activity>");
		}
		if (note != null) {
			sb.append("<note>");
			// split any "]]>" so the note cannot terminate the CDATA section
			sb.append("<![CDATA[" + note.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			sb.append("</note>");
		}
		if (role != null) {
			sb.append("<role>" + TextUtils.htmlEncode(role) + "</role>");
		}
		sb.append("</presence>");
		
		return sb.toString();
	}
	
	/**
	 * Runs on the caller's thread. It clears fetchInProgress on success and on each reported
	 * failure, so later refreshes can fetch again.
	 */
	private void fetchPresence(String rawContactId, ContentResolver cr, PresenceCallback callback) {
		
		final Uri uri = buildPresenceUriEncoded(rawContactId);
		if (uri != null) {
			try {
				HttpResponse response = HttpClient.getInstance().getUrl(uri.toString());
				// Only status 200 is parsed; any other status reports failure and leaves the row
				// untouched.
				if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
					String json = response.readBody();
					try {
						JSONObject jsonContact = new JSONObject(json);

						// The reply may wrap presence under a presence key or be the presence
						// object itself.
						JSONObject jsonPresence = jsonContact.optJSONObject("presence");
						
						if (jsonPresence == null) 
							jsonPresence = jsonContact;
						
						ContentValues cv = ContactJsonParser.presenceValues(jsonPresence);
						
						// The same time goes to the provider's timestamp column and to
						// lastFetchTimes, so the 20-second check works from either source.
						long updateTimestamp = System.currentTimeMillis();
						cv.put("timestamp", updateTimestamp);
						cr.update(Uri.withAppendedPath(ContactsProvider.contactsUri, rawContactId), cv, null, null);
						
						lastFetchTimes.put(rawContactId, updateTimestamp);
						
						fetchInProgress.put(rawContactId, false);
						
						// Callbacks from this method run on the thread that refreshPresence
						// started, not on the main thread.
						callback.onSuccess();
						
					} catch (JSONException e) {
						e.printStackTrace();
						fetchInProgress.put(rawContactId, false);
						callback.onFailure();
					}
				}
				else {
					fetchInProgress.put(rawContactId, false);
					callback.onFailure();
				}
			}
			catch (IOException e) {
				fetchInProgress.put(rawContactId, false);
				callback.onFailure();
				e.printStackTrace();
			}
		}		
	}
	
	public static PresenceManager getInstance() {
		if (instance == null)
			instance = new PresenceManager();
		
		return instance;
	}
	
	/**
	 * Returns without calling back when contactId is empty, when a fetch is already marked in
	 * progress, or when the last fetch is under 20 seconds old. callback is called only when a
	 * fetch actually runs.
	 */
	public void refreshPresence(final String contactId, Context context, PresenceCallback callback) {

		// The resolver is taken before the id check, so context must be non-null even for an empty
		// id.
		final ContentResolver cr = context.getContentResolver();
		
		if (TextUtils.isEmpty(contactId)) {
			return;
		}

		final Boolean isFetchInProgressForContact = fetchInProgress.get(contactId);
		if (isFetchInProgressForContact == null) {
		}
		else {
			if (isFetchInProgressForContact) {
				return;
			}
		}
				
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A time held in memory wins; the provider is queried only when none is held for
				// this contact.
				final Long lastFetchTime = lastFetchTimes.get(contactId);
				
				// Check whether it has been more than 20 seconds since last 
				// presence fetch for this contact
				
				if (lastFetchTime == null) {
					// Reads the stored timestamp text for the raw contact with this id. An empty
					// or unparsable value leaves no time, which leads to a fetch.
					Uri uri = Uri.withAppendedPath(ContactsProvider.rawContactsUri, "");
					Cursor cursor = cr.query(uri, new String[] {"timestamp"},
								"id = ?", new String[] {contactId}, null);		

					if (cursor.moveToFirst()) { // only if cursor has some results
						String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
						if (!TextUtils.isEmpty(timestamp)) {
							long timestampInt;
							try {
								timestampInt = Long.parseLong(timestamp);
								lastFetchTimes.put(contactId, timestampInt);
							}
							catch (NumberFormatException e) {
								
							}
						}
					}
					cursor.close();
				}
				final Long lastFetchTime2 = lastFetchTimes.get(contactId);
				if (lastFetchTime2 != null) {
					// 20 * 1000 ms is 20 s, so a last fetch 15,000 ms ago is skipped and one
					// 25,000 ms ago is fetched again.
					if (System.currentTimeMillis() - lastFetchTime2 > 20 * 1000) {
						// Marked in progress just before the fetch; fetchPresence clears the mark
						// when it reports an outcome.
						fetchInProgress.put(contactId, true);

						fetchPresence(contactId, cr, callback);
					}		
				}
				else {
					fetchInProgress.put(contactId, true);

					fetchPresence(contactId, cr, callback);					
				}
			}
		}).start();		
	}

	public void publishPresence(
			final String contactId, final String activity, final Boolean available, final String expiration, final Context context, final PresenceCallback callback) {
		// doInBackground runs off the main thread, and onPostExecute then reports the result on
		// the main thread.
		new AsyncTask<Void, String, String>() {
			
			@Override
			protected String doInBackground(Void... arg0) {
				
				Uri uri = buildPresenceUri(contactId);
				
				if (uri != null) {
					try {
						HttpClient httpClient = HttpClient.getInstance();
						// Only activity, expiration and availability are sent; note and role are
						// left out.
						String body = buildPresenceXml(activity, null, null, expiration, available);
						HttpResponse postReply = httpClient.putUrl(uri.toString(), body, "application/xml; charset=utf-8");
						if (postReply.getStatusCode() == HttpURLConnection.HTTP_OK) {
							String result = postReply.readBody();
							try {
								JSONObject jsonContact = new JSONObject(result);
								
								JSONObject jsonPresence = jsonContact.optJSONObject("presence");
								
								if (jsonPresence == null) 
									jsonPresence = jsonContact;
								
								ContentValues cv = ContactJsonParser.presenceValues(jsonPresence);
								context.getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), cv, null, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The body is returned even when it is not valid JSON, so the caller
							// still gets onSuccess although the row is not updated.
							return result;
						}
					} catch (IOException e) {
					}
				}
				
				// Reached on a null URI, a non-200 status or an IOException, and reported as
				// failure.
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if (result != null) {
					callback.onSuccess();
				}
				else {
					callback.onFailure();
				}
							
			}
		}.execute();
	}

	public void updateNote(
			final String contactId, final String note, final Context context, final PresenceCallback callback) {
		new AsyncTask<Void, String, String>() {
			
			@Override
			protected String doInBackground(Void... arg0) {
				
				Uri uri = buildPresenceUri(contactId);
				
				if (uri != null) {
					try {
						HttpClient httpClient = HttpClient.getInstance();
						// With activity null, buildPresenceXml does not write the never
						// expiration, so the body carries only the note.
						String body = buildPresenceXml(null, null, note, "never", null);
						HttpResponse postReply = httpClient.putUrl(uri.toString(), body, "application/xml; charset=utf-8");
						if (postReply.getStatusCode() == HttpURLConnection.HTTP_OK) {
							String result = postReply.readBody();
							try {
								// Unlike publishPresence, this writes the row only when the reply
								// holds a presence object.
								JSONObject jsonPresence = new JSONObject(result).optJSONObject("presence");
								if (jsonPresence != null) { 
									ContentValues cv = ContactJsonParser.presenceValues(jsonPresence);
									context.getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), cv, null, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return result;
						}
					} catch (IOException e) {
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if (result != null) {
					callback.onSuccess();
				}
				else {
					callback.onFailure();
				}
							
			}
		}.execute();
	}
	/**
	 * Follows the same flow as updateNote, sending only the role.
	 */
	public void updateRole(
			final String contactId, final String role, final Context context, final PresenceCallback callback) {
		new AsyncTask<Void, String, String>() {
			
			@Override
			protected String doInBackground(Void... arg0) {
				
				Uri uri = buildPresenceUri(contactId);
				
				if (uri != null) {
					try {
						HttpClient httpClient = HttpClient.getInstance();
						// Only the role is sent; the never expiration is dropped because activity
						// is null.
						String body = buildPresenceXml(null, role, null, "never", null);
						HttpResponse postReply = httpClient.putUrl(uri.toString(), body, "application/xml; charset=utf-8");
						if (postReply.getStatusCode() == HttpURLConnection.HTTP_OK) {
							String result = postReply.readBody();
							try {
								JSONObject jsonPresence = new JSONObject(result).optJSONObject("presence");
								if (jsonPresence != null) { 
									ContentValues cv = ContactJsonParser.presenceValues(jsonPresence);
									context.getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), cv, null, null);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return result;
						}
					} catch (IOException e) {
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if (result != null) {
					callback.onSuccess();
				}
				else {
					callback.onFailure();
				}
							
			}
		}.execute();
	}
}
