/*
 * Keeps a local contacts provider in step with a server contact list and sends per-contact changes
 * to the server. A singleton holds a three-state sync machine (IDLE, SYNC_NEXT, SYNC_IN_PROGRESS)
 * that messages on a main-looper handler drive. queueFullSync and queueSync post those messages,
 * the handler dispatches them by the current state, and runSync fetches the list on a background
 * task and writes it through applyContactSync. Per-contact operations (add, delete, unlink, status
 * changes) each issue one HTTP request in an AsyncTask, then update rows, notify observers and
 * broadcast intents carrying state codes. Most of them share handleContactStatusResponse for the
 * reply. The state field is shared: the handler reads it on the main thread, and background tasks
 * write it through setSyncState.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.contacts.json.ContactJsonParser;
import com.evrizo.mobile.android.contacts.json.ContactParseCallback;
import com.evrizo.mobile.android.contacts2.ContactsRemoteManager;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.sync.SyncResult;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsManager {
    private static ContactsManager						instance;
    /**
     * Projection shared by the raw-contact lookups in markSyncFlags and
     * handleContactStatusResponse; markSyncFlags reads both columns by name, so both must exist in
     * the raw contacts table.
     */
    private static final String							syncColumns[] = {"imgver", "vcaver"};
    /**
     * Starting in SYNC_NEXT means the first full-sync message handled (arg1 0) goes straight to
     * handleSyncNextMessage and runs a sync.
     */
    private SyncState									state = SyncState.SYNC_NEXT;
    /**
     * Built with this instance at construction and bound to the main looper, so every queued
     * message is routed by the state seen when it is handled, not when it was posted.
     */
    private Handler										handler = new SyncHandler(this);
    
    private ContactsManager() {
    	super();
    }

    /**
     * Parcel form is the ordinal followed by the text field; because enum constants are shared
     * singletons, reading a parcel overwrites text on the constant itself for every holder of it.
     */
    public enum PresenceAccesRight implements Parcelable {
		NONE, READ, WRITE;
		
		private String text;
		
		/**
		 * Exact, case-sensitive match on the constant names; any other string, including null or
		 * lowercase, returns null rather than throwing, so callers must check the result.
		 */
		public static PresenceAccesRight fromString(String string) {
			if (TextUtils.equals(string, "NONE")) {
				return NONE;
			}
			
			if (TextUtils.equals(string, "READ")) {
				return READ;
			}

			if (TextUtils.equals(string, "WRITE")) {
				return WRITE;
			}
			
			return null;
		}
		
		private void setText2(String text) {
			this.text = text;
		}
		
		public static final Parcelable.Creator<PresenceAccesRight> CREATOR = new Parcelable.Creator<PresenceAccesRight>() {  
	        public PresenceAccesRight createFromParcel(Parcel in) {
	        	// Indexes values() by the stored ordinal, so the order NONE, READ, WRITE must
	        	// match between writer and reader; an out-of-range int throws
	        	// ArrayIndexOutOfBoundsException.
	        	PresenceAccesRight result = values()[in.readInt()];
	        	result.setText2(in.readString());
	        	return result;
	        }  
	      
	        public PresenceAccesRight[] newArray(int size) {  
	            return new PresenceAccesRight[size];  
	        }  
	    };

		public int describeContents() {
			return 0;
		}

		/**
		 * Writes in the same order createFromParcel reads: the int first, then the string.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
			dest.writeString(text);
		}
	};
	
    /**
     * The names of these constants are what goes into the contactStatus JSON field of the update
     * requests and into the contactStatus column on success.
     */
    public enum ContactStatus2 {
		FAVORITE, CONTACT, VIP, BLOCKED;
	};
	
	/**
	 * IDLE after a successful full sync, SYNC_NEXT when a full sync may start, SYNC_IN_PROGRESS
	 * while one runs; SyncHandler picks the per-state method from this value.
	 */
	private enum SyncState {IDLE, SYNC_NEXT, SYNC_IN_PROGRESS};

	/**
	 * arg1 0 moves to SYNC_IN_PROGRESS before starting a full sync, so further arg1 0 messages
	 * fall to handleSyncInProgressMessage and are dropped; arg1 1 runs a query sync without
	 * changing state; arg1 2 (the timeout) is ignored in this state.
	 */
	private void handleSyncNextMessage(Message msg) {
        switch(msg.arg1) {
        case 0: {
        	// Because state is SYNC_NEXT here, this call also upserts the type 999 personal
        	// presence row before the request starts.
        	setSyncState(SyncState.SYNC_IN_PROGRESS);
        	runSync(null);
        	break;
        }
        case 1: {
			runSync((String)msg.obj);
        	break;
        }
        }
	}

	/**
	 * Keeps at most one pending timeout: removeMessages(2) drops the earlier one, so each
	 * successful sync restarts the countdown. When it fires, arg1 2 sends IDLE or SYNC_IN_PROGRESS
	 * back to SYNC_NEXT, letting the next full-sync request run.
	 */
	private void scheduleTimeoutUpdate() {
		handler.removeMessages(2);
		
		Message msg = Message.obtain();

		msg.arg1 = 2;
		msg.what = 2;
		msg.obj = "list too old";
	
		PreferenceStore preferences = PreferenceStore.getInstance();
		// default 30 sec
		int timeout = Integer.parseInt(preferences.getString(PreferenceStore.PreferenceKey.TimeoutUpdateFromServer, "30000"));
	
		// The preference holds milliseconds; with the default "30000" the timeout message is
		// handled 30 seconds after the most recent successful sync.
		handler.sendMessageDelayed(msg, timeout);
	}

	/**
	 * Posts to the main-looper handler because inflating views and showing toasts need a looper
	 * thread, while callers run on AsyncTask workers. The name is fname plus a space and lname:
	 * fname "Ana" and lname "Lee" give "Ana Lee", an empty fname gives " Lee". State 257 shows a
	 * short toast through EvrizoAlertsManager; any other state shows a long custom warning toast.
	 */
	private void showContactToast(final int state, final String contactId, final boolean wasRemoved) {
		handler.post(new Runnable() {
			public void run() {
				try {
					final EvrizoApplication application = EvrizoApplication.getInstance();
					String message;
					String contactName = "";
						
					if (contactId != null) {
						Cursor values = application.getContentResolver().query(ContactsProvider.rawContactsUri, new String[] {
							"fname", "lname"}, "id = ?",
							new String[]{contactId}, null);
	
						if (values != null) {
							try {
								if (values.moveToFirst()) {
									final String lname = values.getString(values.getColumnIndex("lname"));
									final String fname = values.getString(values.getColumnIndex("fname"));
			
									contactName = TextUtils.isEmpty(fname) ? "" : fname;
									contactName += TextUtils.isEmpty(lname) ? "" : " " + lname;
								}
							} finally {
								values.close();
							}
						}
					}
	
					if (wasRemoved) {
						// The failure string replaces the success string whenever state is not
						// 257, so only 257 ever shows the added or removed text.
						message = application.getString(R.string.toast_contact_removed, contactName);
	
						if (state != 257) {
							message = application.getString(R.string.toast_contact_remove_failed, contactName);
						}
					} else {
						message = application.getString(R.string.toast_contact_added, contactName);
		
						if (state != 257) {
							message = application.getString(R.string.toast_contact_add_failed, contactName);
						}
					}
	
					if (state != 257) {
						LayoutInflater inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View warningView = inflater.inflate(R.layout.toast_warning, null);
				
						TextView text = (TextView)warningView.findViewById(R.id.warningText);  
						text.setText(message);
						
						Toast toast = new Toast(EvrizoApplication.getInstance());
						toast.setDuration(Toast.LENGTH_LONG);  
						toast.setView(warningView);   
						toast.show();
					} else {
						EvrizoAlertsManager.getInstance().showToast(message, Toast.LENGTH_SHORT);
					}
				} catch (NullPointerException e) {
					// ignore
				}
			}
		});
	}

	/**
	 * Runs on the calling AsyncTask's worker thread. A 200 writes inlist and, when status is
	 * given, contactStatus to the row, notifies observers, broadcasts CONTACT_ADD_STATE with 257
	 * and starts a vcard sync; 4xx broadcasts HTTP_ERROR with the code; any other code broadcasts
	 * 258 and may show a failure toast.
	 */
	private void handleContactStatusResponse(int statusCode, final String contactId, ContactStatus2 status, int inList) {
		if (statusCode == 200) {
			ContentValues values = new ContentValues();  
	    	
	    	// Callers pass 1 from add, block, favorite and VIP, and 0 from unlink and
	    	// setContactAsContact.
	    	values.put("inlist", inList);  
	    	// A null status (add and unlink) leaves contactStatus untouched and only inlist is
	    	// written.
	    	if (status != null) {
		    	switch (status) {
		    	case BLOCKED: values.put("contactStatus", ContactStatus2.BLOCKED.name());
		    		break;
		    	case VIP: values.put("contactStatus", ContactStatus2.VIP.name());
		    		break;
		    	case CONTACT: values.put("contactStatus", ContactStatus2.CONTACT.name());
		    		break;
		    	case FAVORITE: values.put("contactStatus", ContactStatus2.FAVORITE.name());
		    		break;
		    	}
	    	}
	  
	       	// The row Uri is contactsUri with the id appended; notifying the same Uri right after
	       	// makes cursors observing that row reload.
	       	EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), values, null, null);

	       	EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), null);

	    	Intent broadcast = new Intent("CONTACT_ADD_STATE");
	    	broadcast.putExtra("contact_id", contactId);
        	broadcast.putExtra("state", 257);
        	EvrizoApplication.getInstance().sendBroadcast(broadcast);

        	// initiate vcard sync for contacts

        	Cursor syncCursor = EvrizoApplication.getInstance().getContentResolver().
        		query(ContactsProvider.rawContactsUri, syncColumns, "id = ?", new String[] {contactId}, null);

        	if (syncCursor != null) {
        		try {
			        if (syncCursor.moveToFirst()) {
			        	if (!TextUtils.isEmpty(syncCursor.getString(syncCursor.getColumnIndex("vcaver")))) {
				        	syncCursor.getString(syncCursor.getColumnIndex("vcaver"));
			        	}
			        }
        		} finally {
        			syncCursor.close();
        		}
        	}
        	
        	// start vcard sync anyway
        	VcardCache.getInstance().syncContact(contactId);
		} else if (statusCode >= 400 && statusCode < 500) {
			Intent broadcast = new Intent("HTTP_ERROR");
			broadcast.putExtra("HTTP_ERROR", ContactsManager.class.getName());
			broadcast.putExtra("HTTP_ERROR_CODE", statusCode);
			EvrizoApplication.getInstance().sendBroadcast(broadcast);
		} else {
	    	Intent broadcast = new Intent("CONTACT_ADD_STATE");
	    	broadcast.putExtra("contact_id", contactId);
        	broadcast.putExtra("state", 258);
        	EvrizoApplication.getInstance().sendBroadcast(broadcast);
	    	
	    	// With a null status, inList picks the toast (1 means add failed, 0 means remove
	    	// failed); FAVORITE counts as an add and CONTACT as a remove, while BLOCKED and VIP
	    	// get only the broadcast. Example: unlinkContact getting 500 passes null and 0, which
	    	// shows the remove-failed toast.
	    	if (status == null) {
		    	if (inList == 1) {
		    		showContactToast(258, contactId, false);
		    	} else if (inList == 0) {
		    		showContactToast(258, contactId, true);
		    	}
	    	} else if (status == ContactStatus2.FAVORITE) {
	    		showContactToast(258, contactId, false);
	    	} else if (status == ContactStatus2.CONTACT) {
	    		showContactToast(258, contactId, true);
	    	} 
		}

		EvrizoApplication.getInstance();
	}

	/**
	 * PUTs the payload to the personal contacts Uri in the background. On 200 it clears the remote
	 * manager cache, parses the returned contact, inserts it locally and links call-history rows
	 * whose number matches any of its phone numbers. Other codes and IOException end silently, and
	 * nothing runs when the Uri is null.
	 */
	public static void addPrivateContact(final EvrizoApplication app, final String payload) {
		final Uri uri = ServerUrls.personalContactsUri();
		
		if (uri != null) {
			new AsyncTask<String, Void, Void>() {
				int statusCode = 0;
				
				protected Void doInBackground(String... uris) {
					final String uri2 = uris[0];
					
					try {
						HttpResponse response = HttpClient.getInstance().putUrl(uri2, payload.toString(), "application/json");
						
						statusCode = response.getStatusCode();
						if (statusCode == 200) {
							try {
								ContactsRemoteManager.getInstance(app).invalidateCache(null, false);
								
								ContactJsonParser.parseContact(response.readBody(), new ContactParseCallback() {
									@Override
									public void onValues(ContentValues values) {
										try {
											JSONArray numbers = null;

											// phoneNumbers arrives as a JSON array string inside
											// the values; it is removed before the insert, and the
											// parsed array drives the history update below.
											if (values.containsKey("phoneNumbers")) {
												numbers = new JSONArray(values.getAsString("phoneNumbers"));
												values.remove("phoneNumbers");
											}
											
											// initial vcard sync
									        values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());

											app.getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.contactsUri, values.getAsString("id")), values);
        
											// connect matching call history entries to the new contact
									
											if (numbers != null && numbers.length() > 0) {
												ContentValues historyValues = new ContentValues();
												
												historyValues.put("contactId", values.getAsString("id"));
												String contactName = values.getAsString("fname");
												if (values.containsKey("lname")) {
													String lname = values.getAsString("lname");

													if (!TextUtils.isEmpty(lname)) {
														contactName += " " + lname;
													}
												}
												
												historyValues.put("displayName", contactName);
											
												String where = "";
												String numbersToQuery[] = new String[numbers.length()];
												
												// One placeholder per number joined by OR, e.g. two
												// numbers give "number = ? OR number = ?" with the
												// numbers passed as selection arguments rather than
												// placed in the SQL text.
												for (int i = 0; i < numbers.length(); i++) {
													String number = numbers.getJSONObject(i).getString("phoneNumber");
													
													numbersToQuery[i] = number;
													where += "number = ?";
													
													if (i + 1 < numbers.length()) {
														where += " OR ";
													}
												}
												
												app.getContentResolver().update(ContactsProvider.historyUri, historyValues, where, numbersToQuery);
												app.getContentResolver().notifyChange(ContactsProvider.historyUri, null);
											}
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onError(JSONException exception) {
										Logger2.error("addPrivateContact", "parse error");
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						// ignore
					}

					return null;
				}

				protected void onPostExecute(Void v) {
				}
			}.execute(uri.toString());
		}
	}

	/**
	 * PUTs with no body to the buddy-list Uri plus the id; the status code is read and discarded
	 * and IOException is ignored, so the caller learns nothing of the outcome.
	 */
	public static void pingContact(final String contactId) {
		final Uri uri = ServerUrls.buddyListUri();
		
		if (uri != null) {
			final Uri uri2 = uri.buildUpon().appendPath(contactId).build();
   		
			new AsyncTask<String, Void, Void>() {
				protected Void doInBackground(String... uris) {
					final String uri = uris[0];
					
					try {
						HttpClient.getInstance().putUrl(uri, null, null).getStatusCode();
					} catch (IOException e) {
						// ignore
					}

					return null;
				}

				protected void onPostExecute(Void v) {
				}
			}.execute(uri2.toString());
		}
	}

	/**
	 * CONTACT_SYNC_STATE with 258; the QUERY extra is present only for query syncs, so a full
	 * sync's error broadcast carries none.
	 */
	private void broadcastSyncError(String query) {
    	Intent broadcast = new Intent("CONTACT_SYNC_STATE");
    	broadcast.putExtra("state", 258);
    	if (!(TextUtils.isEmpty(query))) {
    		broadcast.putExtra("QUERY", query);
    	}
    	try {
	    	EvrizoApplication.getInstance().sendBroadcast(broadcast);
    	} catch (NullPointerException e) {
    		// ignore
    	}
	}
	
	/**
	 * contact_count is inserted plus updated, e.g. 3 new and 5 changed rows report 8; deletions
	 * are not included.
	 */
	private void broadcastSyncSuccess(String query, final SyncResult result) {
    	Intent broadcast = new Intent("CONTACT_SYNC_STATE");
    	broadcast.putExtra("state", 257);
    	broadcast.putExtra("contact_count", result.stats.inserted + result.stats.updated);
    	if (!(TextUtils.isEmpty(query))) {
    		broadcast.putExtra("QUERY", query);
    	}
    	try {
	    	EvrizoApplication.getInstance().sendBroadcast(broadcast);
    	} catch (NullPointerException e) {
    		// ignore
    	}
	}

	/**
	 * Any call made while state is SYNC_NEXT first upserts the type 999 row with data1 UPDATING:
	 * the update is tried, and the insert runs only when no row matched. Asking for IDLE from
	 * SYNC_NEXT writes that row but returns before assigning, so state stays SYNC_NEXT; every
	 * other call assigns newState.
	 */
	private void setSyncState(SyncState newState) {
		switch (state) {
		case SYNC_NEXT: {
			// leaving SYNC_NEXT marks the personal sync state as updating
			ContentValues values = new ContentValues();
			values.put("type", 999);
			values.put("data1", ContactsProvider.SyncState.UPDATING.name());
			
			if (EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.personalPresenceUri, values,
				"type = ?", new String[] {"999"}) <= 0) {
				EvrizoApplication.getInstance().getContentResolver().insert(ContactsProvider.personalPresenceUri, values);
			}
			
			if (newState == SyncState.IDLE) {
				return;
			}
			break;
		}
		default:
			break;
		}
		state = newState;
	}

	/**
	 * Compares the incoming imgver and vcaver with the stored raw row and sets imgSync or
	 * vcardSync to UPDATING in the given values when they differ. With no stored row, the presence
	 * of either key is enough. Example: stored vcaver "4" and incoming "5" add vcardSync UPDATING,
	 * while equal values add nothing. The caller writes these values next, so the flags land with
	 * the same update.
	 */
	private void markSyncFlags(String contactId, ContentValues values) throws RemoteException {
        Cursor c = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.rawContactsUri, syncColumns,
        	"id = ?", new String[] {contactId}, null);

     	if (c != null) {
     		try {
	    		if (c.getCount() > 0) {
		    		c.moveToFirst();

		    		if (values.containsKey("imgver") &&
		    			!values.getAsString("imgver").equals(c.getString(c.getColumnIndex("imgver")))) {
			    		values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
			    	}

		    		if (values.containsKey("vcaver")) {
		    			if (!values.getAsString("vcaver").equals(c.getString(c.getColumnIndex("vcaver")))) {
				    		values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
		    			}
		    		}
		    	} else {
			    	if (values.containsKey("imgver")) {
			    		values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
			    	}
			    	if (values.containsKey("vcaver")) {
			    		values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
			    	}
		    	}
     		} finally {
     			c.close();
     		}
     	}
	}
	
	/**
	 * Sends a DELETE to the personal contacts Uri plus the id and ignores both the status and any
	 * IOException; no local row is changed here.
	 */
	public static void refreshContact(final String contactId) {
		final Uri uri = ServerUrls.personalContactsUri();
		if (uri != null) {
			final Uri uri2 = uri.buildUpon().appendPath(contactId).build();
   		
			new AsyncTask<String, Void, Void>() {
				int statusCode = 0;
				
				protected Void doInBackground(String... uris) {
					final String uri = uris[0];

					try {
						statusCode = HttpClient.getInstance().deleteUrl(uri).getStatusCode();
					} catch (IOException e) {
						// ignore
					}
					
					return null;
				}
			
				protected void onPostExecute(Void v) {
				}
			}.execute(uri2.toString());
		}
	}
	
	/**
	 * An empty or null query means a full sync; otherwise the query goes in as a query parameter.
	 * With no server Uri, state is set to SYNC_NEXT directly and nothing is broadcast. In the
	 * background, a 200 body goes through applyContactSync and success is broadcast; other codes,
	 * JSONException and IOException broadcast an error. Only full syncs move state: success to
	 * IDLE, failure to SYNC_NEXT so the next full-sync request retries.
	 */
	private void runSync(final String query) {
		Uri uri = ServerUrls.contactsListUri();
		if (uri == null) {
			state = SyncState.SYNC_NEXT;
			return;
		}

		if (!(TextUtils.isEmpty(query))) {
			uri = uri.buildUpon().appendQueryParameter("query", query).build();
		}
		
		new AsyncTask<String, Void, Void>() {
			int statusCode = 0;
			
			protected Void doInBackground(String... uris) {
				final String uri = uris[0];

				try {
					HttpResponse response = HttpClient.getInstance().getUrl(uri);
					
					statusCode = response.getStatusCode();
					if (statusCode == 200) {
						String contacts = response.readBody();
						
						try {
							SyncResult syncResult = applyContactSync(contacts, query);
							
							broadcastSyncSuccess(query, syncResult);
							
							if (TextUtils.isEmpty(query)) {
								setSyncState(SyncState.IDLE);
							}
						
							// Restarted after every successful apply, whether the sync was full or
							// a query.
							scheduleTimeoutUpdate();
						} catch (JSONException e) {
							broadcastSyncError(query);

							if (TextUtils.isEmpty(query)) {
								setSyncState(SyncState.SYNC_NEXT);
							}
						}
					} else {
						// The body is read and discarded before the error is reported.
						response.readBody();
						
						broadcastSyncError(query);

						if (TextUtils.isEmpty(query)) {
							setSyncState(SyncState.SYNC_NEXT);
						}
					}
				} catch (IOException e) {
					broadcastSyncError(query);

					if (TextUtils.isEmpty(query)) {
						setSyncState(SyncState.SYNC_NEXT);
					}
				}
								
				return null;
			}
			
			protected void onPostExecute(Void v) {
			}
		}.execute(uri.toString());
	}
	
	/**
	 * Creates the instance on the first call without synchronization; later calls return that same
	 * object.
	 */
	public static ContactsManager getInstance() {
    	if (instance == null) {
    		instance = new ContactsManager();
    	}
    	
    	return instance;
    }
	
    /**
     * Static and holding the manager only weakly, so the handler does not keep the manager
     * reachable; once it has been collected, messages are dropped.
     */
    private static class SyncHandler extends Handler {
        private final WeakReference<ContactsManager> managerRef;

        SyncHandler(ContactsManager manager) {
    		super(Looper.getMainLooper());
            managerRef = new WeakReference<ContactsManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
        	ContactsManager manager = managerRef.get();
        	if (manager != null) {
        		switch (manager.state) {
        		case IDLE: {
        			manager.handleIdleMessage(msg);
        			break;
        		}
        		case SYNC_NEXT: {
        			manager.handleSyncNextMessage(msg);
        			break;
        		}
        		case SYNC_IN_PROGRESS: {
        			manager.handleSyncInProgressMessage(msg);
        			break;
        		}
        		}
        	}
        }
    };

	/**
	 * A full-sync request (arg1 0) is honored only when arg2 is 1: state returns to SYNC_NEXT and
	 * a new arg1 0 message is posted 100 ms later, which handleSyncNextMessage then runs. Query
	 * syncs run regardless, and the timeout returns to SYNC_NEXT without syncing.
	 */
	private void handleIdleMessage(Message msg) {
        switch(msg.arg1) {
        case 0: {			
			if (msg.arg2 == 1) { // first_time_sync
				setSyncState(SyncState.SYNC_NEXT);

				Message nextMessage = Message.obtain();

				nextMessage.arg1 = 0;
				nextMessage.what = 0;
			
				handler.sendMessageDelayed(nextMessage, 100);
			}
			break;
        }
		case 1: {
			runSync((String)msg.obj);
			break;
		}
		case 2: {
			setSyncState(SyncState.SYNC_NEXT);
			break;
		}
        }
	}
	
    /**
     * While a full sync runs, further full-sync requests are dropped; queries still run, and the
     * timeout resets to SYNC_NEXT so a stuck sync can be retried.
     */
    private void handleSyncInProgressMessage(Message msg) {
        switch(msg.arg1) {
        case 1: {
			runSync((String)msg.obj);
			break;
        }
		case 2: {
			setSyncState(SyncState.SYNC_NEXT);
			break;
		}
        }
	}

	/**
	 * For a full sync, every row with inlist 1 is first reset to 0 before the response is applied.
	 * Each parsed contact then gets lastMatch, timestamp and lastSeen plus its sync flags, and is
	 * updated by id or inserted when no row matched, with counts kept in the result. Afterwards,
	 * stale raw contacts are deleted, full syncs also delete rows flagged DELETING, and observers
	 * are notified when anything was inserted or updated.
	 */
	public SyncResult applyContactSync(String jsonText, final String query) throws JSONException {
		if (TextUtils.isEmpty(query)) {
        	ContentValues values = new ContentValues();
	    	values.put("inlist", "0");
	    	try {
	    		EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.contactsUri, values, "inlist = ?", new String[] {"1"});
	    	} catch (NullPointerException e) {
	    		// ignore
	    	}
        }
    	
		final SyncResult result = new SyncResult();

		// we sanitize the input by checking for a basic formatting error
		JSONObject allOfThem = null;
    	try {
    		// The object is built only as a check and then discarded; parseContacts parses
    		// jsonText again. If the check fails nothing is written, but the age-based delete
    		// below still runs.
    		allOfThem = new JSONObject(jsonText);
    	} catch (JSONException e) {
    		// do not bother sync'ing
    	}
    	
		if (allOfThem != null) {
			ContactJsonParser.parseContacts(jsonText, new ContactParseCallback() {
				@Override
				public void onValues(ContentValues values) {
					try {
						// lastMatch records the query string, null for a full sync.
						values.put("lastMatch", query);
						String contactId = values.getAsString("id");
				    	values.put("timestamp", System.currentTimeMillis());
				    	
				    	values.put("lastSeen", System.currentTimeMillis()); // DB clean up task keyed on last seen

				    	markSyncFlags(contactId, values);
				    	
						// Update by id first; zero affected rows means a new contact, inserted
						// with its sync flags set and, when vcaver is present, an immediate vcard
						// sync.
						if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), values, null, null) <= 0) {
				        	if (values.containsKey("imgver")) {
					    		values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
					    	}
					    	if (values.containsKey("vcaver")) { 
					    		values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
					    		VcardCache.getInstance().syncContact(contactId);
					    	}

				    		EvrizoApplication.getInstance().getContentResolver().insert(ContactsProvider.contactsUri, values);
	
							++result.stats.inserted;
				    	} else {
				    		++result.stats.updated;
				    	}
					} catch (RemoteException e) {
						++result.stats.remoteErrors;
					} catch (NullPointerException e) {
						// ignore
					}
				}

				@Override
	    		public void onError(JSONException exception) {
					++result.stats.parseErrors;
				}
			});
		}

		// The cutoff is now minus 86,400,000 ms: at now = 100,000,000, rows with lastSeen up to
		// 13,600,000 and inlist other than 1 are removed. This runs for query syncs too, and it
		// assigns rather than adds, so it must come before the DELETING count is added.
		result.stats.deleted = EvrizoApplication.getInstance().getContentResolver().delete(ContactsProvider.rawContactsUri, "lastSeen <= " +
			(System.currentTimeMillis() - 24 * 3600 * 1000) + " AND inlist != 1", null); 

		if (TextUtils.isEmpty(query)) {
			// handle deletes
			// if flagged as DELETING, remove them now
			try {
				int deleted = EvrizoApplication.getInstance().getContentResolver().delete(ContactsProvider.contactsUri, "contactSync = ?",
					new String[] {ContactsProvider.SyncState.DELETING.name()});
				
				result.stats.deleted += deleted;
	    	} catch (NullPointerException e) {
	    		// ignore
	    	}
		}

    	if (result.stats.inserted > 0 || result.stats.updated > 0) {
    		try {
            	EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.contactsUri, null);
    		} catch (NullPointerException e) {
    			// ignore
    		}
    	}
    	return result;
	}
	
	/**
	 * Clears presence fields and flags every image for resync on every contact row, then trims
	 * caps in two passes. Order matters: caps holding both SMS and MESSAGE become "SMS" in the
	 * first pass and no longer match the MESSAGE pattern, while caps with MESSAGE but no SMS end
	 * up empty.
	 */
	public void resetContactsState() {
		// update DB
		ContentValues values = new ContentValues();  
 	   	values.put("incall", false);
 	   	values.put("idle", false);
		values.put("avail", "-1");
		values.put("role", "null");
		values.put("act_exp", "never");
		values.put("act_id", "null");  
		values.put("note", "");
        values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
 	   	EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.contactsUri, values, null, null);

 		// reduce capabilities to SMS only where SMS was present
 	    ContentValues smsValues = new ContentValues();  
 	   	smsValues.put("caps", "SMS");
 	   	EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.contactsUri, smsValues, 
 	   		"caps like '%SMS%'", null);
	   	
 	   	// clear capabilities where MESSAGE was present
 	   	ContentValues messageValues = new ContentValues();  
 	   	messageValues.put("caps", "");
 	   	EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.contactsUri, messageValues, 
 	   		"caps like '%MESSAGE%'", null);
         
        try {
        	EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.contactsUri, null);
		} catch (NullPointerException e) {
			// ignore
		} 
	}

	
    /**
     * Broadcasts CONTACT_DELETE_STATE 256 before the request, then DELETEs the list entry. On 200
     * the row is kept with inlist 0 and an empty contactSync, and 257 is broadcast; 4xx goes to
     * HTTP_ERROR; other codes and IOException broadcast 258 and show the remove-failed toast.
     */
    public void deleteContact(final String contactId) {
		final Uri uri = ServerUrls.contactsListUri();
		if (uri != null) {
			final Uri uri2 = uri.buildUpon().appendPath(contactId).build();

			Intent broadcast = new Intent("CONTACT_DELETE_STATE");
		    broadcast.putExtra("contact_id", contactId);
	    	broadcast.putExtra("state", 256);
	    	try {
	        	EvrizoApplication.getInstance().sendBroadcast(broadcast);
	    	} catch (NullPointerException e) {
	    		// ignore
	    	}
		
			new AsyncTask<String, Void, Void>() {
				int statusCode = 0;
				
				protected Void doInBackground(String... uris) {
					final String uri = uris[0];
					
					try {
						statusCode = HttpClient.getInstance().deleteUrl(uri).getStatusCode();

						if (statusCode == 200) {
							ContentValues values = new ContentValues();  
							values.put("inlist", 0);
	 			    		values.put("contactSync", "");

							EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), values, null, null);
	 						
	 			    		EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), null);

	 						Intent broadcast = new Intent("CONTACT_DELETE_STATE");
	 					    broadcast.putExtra("contact_id", contactId);
	 				    	broadcast.putExtra("state", 257);
	 				    	EvrizoApplication.getInstance().sendBroadcast(broadcast);
						} else if (statusCode >= 400 && statusCode < 500) {
							Intent broadcast = new Intent("HTTP_ERROR");
							// Inside the anonymous task, getClass() names the task's own class, so
							// this extra differs from the ContactsManager name that
							// handleContactStatusResponse sends.
							broadcast.putExtra("HTTP_ERROR", getClass().getName());
							broadcast.putExtra("HTTP_ERROR_CODE", statusCode);
							EvrizoApplication.getInstance().sendBroadcast(broadcast);
						} else {
							Intent broadcast = new Intent("CONTACT_DELETE_STATE");
						    broadcast.putExtra("contact_id", contactId);
					    	broadcast.putExtra("state", 258);
					    	EvrizoApplication.getInstance().sendBroadcast(broadcast);
							showContactToast(258, contactId, true);
						}
					} catch (IOException e) {
						try {
							Intent broadcast = new Intent("CONTACT_DELETE_STATE");
						    broadcast.putExtra("contact_id", contactId);
					    	broadcast.putExtra("state", 258);
					    	EvrizoApplication.getInstance().sendBroadcast(broadcast);
							showContactToast(258, contactId, true);
						} catch (NullPointerException e2) {
							// ignore
						}
					}

					return null;
				}

				protected void onPostExecute(Void v) {
				}
			}.execute(uri2.toString());
		}
    }
    
    /**
     * DELETEs the buddy-list entry; unless silent, the reply goes through
     * handleContactStatusResponse with no status and inList 0, so success clears inlist and a
     * non-4xx failure shows the remove-failed toast. IOException is ignored in both modes.
     */
    public void unlinkContact(final String contactId, final boolean silent) {
		final Uri uri = ServerUrls.buddyListUri();
		if (uri != null) {
			final Uri uri2 = uri.buildUpon().appendPath(contactId).build();
   		
			new AsyncTask<String, Void, Void>() {
				int statusCode = 0;
				
				protected Void doInBackground(String... uris) {
					final String uri = uris[0];
					
					try {
						statusCode = HttpClient.getInstance().deleteUrl(uri).getStatusCode();
						
						if (!(silent)) {
							handleContactStatusResponse(statusCode, contactId, null, 0);
						}
					} catch (IOException e) {
						// ignore
					}

					return null;
				}

				protected void onPostExecute(Void v) {
				}
			}.execute(uri2.toString());
		}
    }

    /**
     * Returns null when the base Uri is null, which lets the status methods skip the request when
     * no server Uri is configured.
     */
    private static Uri appendContactId(Uri uri, String contactId) {
		return uri == null ? null : uri.buildUpon().appendPath(contactId).build();
    }

    /**
     * PUTs contactStatus CONTACT; success stores CONTACT with inlist 0, and a non-4xx failure
     * shows the remove-failed toast.
     */
    public void setContactAsContact(final String contactId) {
		final Uri uri = appendContactId(ServerUrls.contactsUpdateUri(), contactId);
		if (uri != null) {
    		new AsyncTask<String, Void, Void>() {
    			int statusCode = 0;
    			
    			protected Void doInBackground(String... uris) {
    				final String uri = uris[0];
    				
    				try {
    					JSONObject jsonObject = new JSONObject();
    					try {
    						jsonObject.put("contactStatus", ContactStatus2.CONTACT.name());
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    
    					statusCode = HttpClient.getInstance().putUrl(uri, jsonObject.toString(), "application/json").getStatusCode();
    					
    					handleContactStatusResponse(statusCode, contactId, ContactStatus2.CONTACT, 0);
    				} catch (IOException e) {
    					// ignore
    				}
    	
    				return null;
    			}
    
    			protected void onPostExecute(Void v) {
    			}
    		}.execute(uri.toString());
		}
    }
    
    /**
     * Posts a query sync (arg1 1) after 100 ms; the empty check keeps a blank query from reaching
     * runSync, which would treat it as a full sync.
     */
    public void queueSync(String query) {
    	if (!TextUtils.isEmpty(query)) {
			Message msg = Message.obtain();

			msg.arg1 = 1;
			msg.what = 1;
			msg.obj = query;
		
			handler.sendMessageDelayed(msg, 100);
    	}
    }
    
    /**
     * Posts a full-sync request (arg1 0) after 100 ms; whether it runs depends on state when
     * handled: SYNC_NEXT runs it, IDLE runs it only when isFirstTime is true, SYNC_IN_PROGRESS
     * drops it.
     */
    public void queueFullSync(boolean isFirstTime) {
		Message msg = Message.obtain();

		msg.arg1 = 0;
		msg.what = 0;
		msg.arg2 = isFirstTime ? 1 : 0;
	
		handler.sendMessageDelayed(msg, 100);	
    }
    
    /**
     * Broadcasts CONTACT_ADD_STATE 256, then POSTs with no body to the list Uri plus the id,
     * passing the reply on with inList 1. An IOException broadcasts 258 and shows the add-failed
     * toast here instead.
     */
    public void addContact(final String contactId) {
		final Uri uri = ServerUrls.contactsListUri();
		if (uri != null) {
			Intent broadcast = new Intent("CONTACT_ADD_STATE");
			broadcast.putExtra("contact_id", contactId);
			broadcast.putExtra("state", 256);
			try {
				EvrizoApplication.getInstance().sendBroadcast(broadcast);
			} catch (NullPointerException e) {
				// ignore
			}
			
			final Uri uri2 = uri.buildUpon().appendPath(contactId).build();
   		
			new AsyncTask<String, Void, Void>() {
				int statusCode = 0;
				
				protected Void doInBackground(String... uris) {
					final String uri = uris[0];

					try {

						statusCode = HttpClient.getInstance().postUrl(uri, null, null).getStatusCode();
						
						handleContactStatusResponse(statusCode, contactId, null, 1);
					} catch (IOException e) {
						Intent broadcast = new Intent("CONTACT_ADD_STATE");
						broadcast.putExtra("contact_id", contactId);
						broadcast.putExtra("state", 258);
						EvrizoApplication.getInstance().sendBroadcast(broadcast);
						showContactToast(258, contactId, false);
					}
					return null;
				}

				protected void onPostExecute(Void v) {
				}
			}.execute(uri2.toString());
		}
    }

    /**
     * Same flow as the other status PUTs, with BLOCKED and inList 1; a non-4xx failure gets the
     * 258 broadcast but no toast.
     */
    public void blockContact(final String contactId) {
		final Uri uri = appendContactId(ServerUrls.contactsUpdateUri(), contactId);
		if (uri != null) {
    		new AsyncTask<String, Void, Void>() {
    			int statusCode = 0;
    			
    			protected Void doInBackground(String... uris) {
    				final String uri = uris[0];
    				
    				try {
    					JSONObject jsonObject = new JSONObject();
    					try {
    						jsonObject.put("contactStatus", ContactStatus2.BLOCKED.name());
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    
    					statusCode = HttpClient.getInstance().putUrl(uri, jsonObject.toString(), "application/json").getStatusCode();
    					
    					handleContactStatusResponse(statusCode, contactId, ContactStatus2.BLOCKED, 1);
    				} catch (IOException e) {
    					// ignore
    				}
    	
    				return null;
    			}
    
    			protected void onPostExecute(Void v) {
    			}
    		}.execute(uri.toString());
		}
    }

    /**
     * Builds the Uri inline, giving the same result as appendContactId; a non-4xx failure with
     * FAVORITE shows the add-failed toast.
     */
    public void favoriteContact(final String contactId) {
		final Uri uri = ServerUrls.contactsUpdateUri();
		if (uri != null) {
			final Uri uri2 = uri.buildUpon().appendPath(contactId).build();
	   		
			new AsyncTask<String, Void, Void>() {
				int statusCode = 0;
				
				protected Void doInBackground(String... uris) {
					final String uri = uris[0];
					
					try {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("contactStatus", ContactStatus2.FAVORITE.name());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						statusCode = HttpClient.getInstance().putUrl(uri, jsonObject.toString(), "application/json").getStatusCode();
						
						handleContactStatusResponse(statusCode, contactId, ContactStatus2.FAVORITE, 1);
					} catch (IOException e) {
						// ignore
					}
		
					return null;
				}

				protected void onPostExecute(Void v) {
				}
			}.execute(uri2.toString());
		}
    }

    /**
     * VIP with inList 1; as with BLOCKED, a non-4xx failure gets only the 258 broadcast.
     */
    public void markContactVip(final String contactId) {
		final Uri uri = appendContactId(ServerUrls.contactsUpdateUri(), contactId);
		if (uri != null) {
    		new AsyncTask<String, Void, Void>() {
    			int statusCode = 0;
    			
    			protected Void doInBackground(String... uris) {
    				final String uri = uris[0];
    				
    				try {
    					JSONObject jsonObject = new JSONObject();
    					try {
    						jsonObject.put("contactStatus", ContactStatus2.VIP.name());
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    
    					statusCode = HttpClient.getInstance().putUrl(uri, jsonObject.toString(), "application/json").getStatusCode();
    					
    					handleContactStatusResponse(statusCode, contactId, ContactStatus2.VIP, 1);
    				} catch (IOException e) {
    					// ignore
    				}
    	
    				return null;
    			}
    
    			protected void onPostExecute(Void v) {
    			}
    		}.execute(uri.toString());
		}
    } 
}
