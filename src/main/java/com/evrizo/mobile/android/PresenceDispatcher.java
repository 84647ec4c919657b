/*
 * Keeps the user's own presence in sync with the server through a singleton state machine whose
 * events are Messages handled on the main looper. In arg1, 10 asks to push a presence, 11 asks to
 * fetch it, 12 reports it applied, 13 marks it stale and 14 reports a failure, while 0 and 1 only
 * raise notifications. requestPresenceChange builds an XML body from the stored presence rows plus
 * intent extras, and requestPresenceFetch checks connectivity and a user name; both post their
 * event 300 ms later. The PUT or GET runs in an AsyncTask, which saves the JSON answer through
 * ContactPresenceWriter and reports back with event 12 or 14. Progress goes out as
 * PRESENCE_SYNC_STATE broadcasts, and one cursor over the personal presence rows serves every
 * scan.
 */
package com.evrizo.mobile.android;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.contacts.json.ContactPresenceWriter;
import com.evrizo.mobile.android.contacts.json.VcardParserCallbackAPI3;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PresenceDispatcher
{
	static public String UPDATE_PRESENCE_INTENT_ACTION = "INTENT_UPDATE_PRESENCE";
	private static PresenceDispatcher instance = null;
	/**
	 * The main-thread handler reads this to pick a state handler, but postPresence's background
	 * task also writes it directly through setState.
	 */
	private PresenceState state = PresenceState.NOT_UPDATED;
	/**
	 * Field initializers run before the constructor body, so this handler already exists when the
	 * constructor binds the ContentObserver to it.
	 */
	private Handler handler = new PresenceHandler(this);
	/**
	 * Only read, never reassigned, so the expiry message is skipped only when no type 5 row exists
	 * or its data3 is the literal never.
	 */
	private static String lastExpiration = "never";
	private PreferenceStore settings = PreferenceStore.getInstance();

	/**
	 * Its position is shared by every scan, so each scan first calls move(-10) and then walks
	 * forward with moveToNext.
	 */
	private Cursor presenceCursor;

	/**
	 * NOT_UPDATED lets a fetch through, UPDATING_PRESENCE and SETTING_PRESENCE mark a request in
	 * flight, and UPDATED lasts until event 13 fires.
	 */
	private enum PresenceState
	{
		UPDATED, 
		SETTING_PRESENCE, 
		UPDATING_PRESENCE,
		NOT_UPDATED, 
	}

	/**
	 * Runs on the main looper whatever thread sends the message, so event-driven state changes
	 * happen on one thread; messages are dropped once the weak reference is cleared.
	 */
	private static class PresenceHandler
	extends Handler
	{
		private final WeakReference<PresenceDispatcher> ownerRef;
		PresenceHandler(PresenceDispatcher dispatcher)
		{
			super(Looper.getMainLooper());
			this.ownerRef = new WeakReference<PresenceDispatcher>(dispatcher);
		}

		@Override
		public void handleMessage(Message msg)
		{
			PresenceDispatcher dispatcher = ownerRef.get();
			if (dispatcher != null) 
			{
				// Events 0 and 1 only raise a notification and return, so every state handles them
				// the same way and none of them changes the state.
				switch (msg.arg1) 
				{
					// Posted by scheduleExpirationCheck when the activity's expiration time is
					// reached.
					case 0:
						try
						{
							// The notification names the current activity; an id unknown to the
							// session config throws IllegalActivityIdException, which requests a
							// config update instead.
							NotificationHelper2
							.getInstance(EvrizoApplication.getInstance())
							.showNotification(
												3,
												EvrizoApplication.getInstance().getString(
																							R.string.notification_presence_expired),
												EvrizoApplication.getInstance().getString(
																							R.string.notification_presence_expired),
												SessionConfigManager.getInstance().getActivity(
																								dispatcher.getCurrentActivityId())
																					.getName(),
												System.currentTimeMillis(), null);
						}
						catch (IllegalActivityIdException e)
						{
							Logger2.log("evrizo.debug", "Updating due to unknown activity");
							SessionConfigManager.getInstance().requestUpdate();
						}
						return; // expired timeout
					case 1: // failed to push presence
						try
						{
							NotificationHelper2
							.getInstance(EvrizoApplication.getInstance())
							.showNotification(
												3,
												EvrizoApplication.getInstance().getString(
																							R.string.notification_failed_setting_presence),
												EvrizoApplication.getInstance().getString(
																							R.string.notification_failed_setting_presence),
												SessionConfigManager.getInstance().getActivity(
																								dispatcher.getCurrentActivityId())
																					.getName(),
												System.currentTimeMillis(), "error");
						}
						catch (IllegalActivityIdException e)
						{
							Logger2.log("evrizo.debug", "Updating due to unknown activity");
							SessionConfigManager.getInstance().requestUpdate();
						}
						return;
					default:
						break;
				}
				// Every other event goes to the handler for the current state, and each handler
				// treats the same codes differently.
				switch (dispatcher.state)
				{
					case NOT_UPDATED:
						dispatcher.handleNotUpdatedEvent(msg);
						break;
					case SETTING_PRESENCE:
						dispatcher.handleSettingEvent(msg);
						break;
					case UPDATED:
						dispatcher.handleUpdatedEvent(msg);
						break;
					case UPDATING_PRESENCE:
						dispatcher.handleUpdatingEvent(msg);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The 12 it posts makes the UPDATED, UPDATING and NOT_UPDATED handlers re-arm the timeout and
	 * expiry checks; SETTING_PRESENCE ignores it.
	 */
	private void sendUpdatedEvent()
	{
		// what mirrors arg1 in every message here, because removeMessages matches on what while
		// handleMessage dispatches on arg1.
		Message msg = Message.obtain();
		msg.arg1 = 12; //event updated
		msg.what = 12; //event updated
		handler.sendMessage(msg);
	}

	private PresenceDispatcher()
	{
		// The query runs once; later provider changes reach the same cursor through requery in the
		// observer.
		presenceCursor =
							EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri,
																						null,
																						null,
																						null,
																						null);
		// Observer callbacks arrive through the main-looper handler, so the requery and
		// rescheduling run on the same thread as the event handlers.
		ContentObserver presenceObserver = new ContentObserver(this.handler)
		{
			@Override
			public void onChange(boolean selfChange)
			{
				presenceCursor.requery();
				scheduleExpirationCheck();
			}
		};
		presenceCursor.registerContentObserver(presenceObserver);

	}

	/**
	 * The first call creates the dispatcher together with its cursor and observer; later calls
	 * return that same object.
	 */
	public static PresenceDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new PresenceDispatcher();
		}
		return instance;
	}

	/**
	 * A fetch request is skipped here because the data counts as fresh until event 13; a push
	 * request is still sent at once.
	 */
	private void handleUpdatedEvent(Message msg)
	{
		switch (msg.arg1)
		{
			case 10: //set status event
				setState(PresenceState.SETTING_PRESENCE);
				postPresence((String) msg.obj, msg.getData());
				break;
			case 11: //update event
				Logger2
				.log("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Allready up to date");
				// obj is the Boolean sendBroadcast given to requestPresenceFetch, and only this
				// handler reads it.
				if((Boolean)msg.obj)
					broadcastPresenceUpdated();
				break;
			case 12: //event updated
				setState(PresenceState.UPDATED);
				// Each successful apply re-arms both checks, moving the stale point one full
				// timeout past this event.
				scheduleExpirationCheck();
				scheduleTimeoutCheck();
				break;
			case 13: //timeout event
				setState(PresenceState.NOT_UPDATED);
				break;
			default:
				Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
				break;
		}
	}

	/**
	 * Repeated fetch requests and failures only push the timeout back, so the state falls to
	 * NOT_UPDATED one timeout after the last of them, for example 30000 ms after a failed GET with
	 * the default setting.
	 */
	private void handleUpdatingEvent(Message msg)
	{
		switch (msg.arg1)
		{
			case 10: //set status event
				setState(PresenceState.SETTING_PRESENCE);
				postPresence((String) msg.obj, msg.getData());
				break;
			case 11: //update event
				Logger2
				.log("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Allready updating");
				scheduleTimeoutCheck();
				break;
			case 12: //event updated
				setState(PresenceState.UPDATED);
				scheduleTimeoutCheck();
				scheduleExpirationCheck();
				break;
			case 13: //timeout event
				setState(PresenceState.NOT_UPDATED);
				break;
			case 14: // push or pull failure
				scheduleTimeoutCheck();
				break;
			default:
				Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
				break;
		}
	}

	/**
	 * During a push, fetch requests and stray 12 events are dropped; a timeout or a failure
	 * returns to NOT_UPDATED so the next request goes through.
	 */
	private void handleSettingEvent(Message msg)
	{
		switch (msg.arg1)
		{
			case 10: //set status event
				setState(PresenceState.SETTING_PRESENCE);
				postPresence((String) msg.obj, msg.getData());
				break;
			case 11: //update event (do nothing)
				break;
			case 12: //event updated (do nothing)
				break;
			case 13: //timeout event - needs update regardless
				setState(PresenceState.NOT_UPDATED);
				break;
			case 14: //failure event - needs update regardless
				setState(PresenceState.NOT_UPDATED);
				break;
			default:
				Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
				break;
		}
	}

	/**
	 * Only in this state does a fetch request start a GET; event 14 falls to the unknown-event
	 * log, which happens after a failed push has already set NOT_UPDATED.
	 */
	private void handleNotUpdatedEvent(Message msg)
	{
		switch (msg.arg1)
		{
			case 10:
				setState(PresenceState.SETTING_PRESENCE);
				postPresence((String) msg.obj, msg.getData());
				break;
			case 11:
				setState(PresenceState.UPDATING_PRESENCE);
				fetchPresence();
				break;
			case 12: //event updated
				setState(PresenceState.UPDATED);
				scheduleTimeoutCheck();
				scheduleExpirationCheck();
				break;
			case 13: //timeout event (do nothing)
				break;
			default:
				Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
				break;
		}
	}

	/**
	 * Cancelling a pending 1 first means failures less than 300 ms apart raise a single
	 * push-failure notification.
	 */
	private void scheduleSetFailure()
	{
		handler.removeMessages(1);
		Message msg = Message.obtain();
		msg.arg1 = 1;
		msg.what = 1;
		msg.obj = "Failed to set presence";
		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * Saves the nested presence object when there is one, else the whole response; a
	 * NullPointerException from the writer becomes InvalidPresenceException, which both HTTP tasks
	 * report as a JSON parse error.
	 */
	private void applyPresence(JSONObject json)
		throws InvalidPresenceException
	{
		try
		{
			JSONObject presenceJson = json.optJSONObject("presence");
			ContactPresenceWriter
									.savePresence(	presenceJson == null
																		? json
																		: presenceJson,
													new VcardParserCallbackAPI3()
													{
														@Override
														public void onComplete()
														{
														}
	
														@Override
														public void onError(JSONException exception)
														{
	
														}
	
													},
													EvrizoApplication.getInstance().getContentResolver());
		}
		catch (NullPointerException ex)
		{
			throw new InvalidPresenceException(ex.getMessage());
		}
	}

	/**
	 * A missing validationResult, field or code throws JSONException, which postPresence swallows,
	 * leaving the code empty.
	 */
	private String getValidationCode(JSONObject response) throws JSONException
	{
		return response.getJSONObject("validationResult").getJSONObject("field").getString("code");
	}

	/**
	 * Replaces any pending event 0 with one due at the data3 time of the first type 5 row; an
	 * expiration 90 s ahead gives a 90000 ms delay, and a time already past gives pr <= 0, so
	 * nothing is posted.
	 */
	private void scheduleExpirationCheck()
	{
		handler.removeMessages(0);
		Message msg = Message.obtain();
		msg.arg1 = 0;
		msg.what = 0;
		msg.obj = "Your activity expired";
		String timed = lastExpiration;
		presenceCursor.move(-10);
		while (presenceCursor.moveToNext())
		{
			if (presenceCursor.getInt(presenceCursor.getColumnIndex("type")) == 5)
			{
				timed = presenceCursor.getString(presenceCursor.getColumnIndex("data3"));
				break;
			}
		}
		Logger2.log("evrizo.debug", "PersonalPresenceManager Setting new timeout " + timed);
		if (!timed.equals(lastExpiration))
		{

			Date dateTimeout = EvrizoUtils.parseIsoDate(timed);
			long pr = dateTimeout.getTime() - System.currentTimeMillis();
			if (pr > 0) handler.sendMessageDelayed(msg, pr);
		}
	}

	/**
	 * Replaces any pending 13 with one due after TimeoutUpdateFromServer milliseconds, 30000 when
	 * unset; a non-numeric setting makes parseInt throw NumberFormatException.
	 */
	private void scheduleTimeoutCheck()
	{
		handler.removeMessages(13);
		Message msg = Message.obtain();
		msg.arg1 = 13;
		msg.what = 13; // timeout
		msg.obj = "presence invalidated";
		int timeout =
						Integer.parseInt(PreferenceStore
														.getInstance()
														.getString(	PreferenceKey.TimeoutUpdateFromServer,
																	"30000"));
		handler.sendMessageDelayed(msg, timeout);

	}

	/**
	 * PUTs the XML body to the contacts info URI extended by the user@domain and presence
	 * segments, with appendPath percent-encoding each segment; nothing is sent when
	 * contactsInfoUri returns null.
	 */
	private void postPresence(final String body, final Bundle extras)
	{
		Uri uri = ServerUrls.contactsInfoUri();
		if (uri != null)
		{
			broadcastSyncStarted();
			// getBoolean gives false when the key is absent, and getData already supplied an empty
			// Bundle if the intent carried no extras.
			String premappedDiversion = extras.getBoolean("forcePremappedDiversion") + "";
			String myUserAddress =
									settings.getString(PreferenceKey.UserName, "") + "@"
											+ settings.getString(PreferenceKey.UserDomain, "");
			uri =
					uri.buildUpon().appendPath(myUserAddress).appendPath("presence")
							.appendQueryParameter("forcePremappedDiversion", premappedDiversion).build();
			new AsyncTask<String, Void, Void>()
			{
				int code = 0;

				@Override
				protected Void doInBackground(String... params)
				{
					String uri = params[0];
					try
					{
						HttpResponse response =
												HttpClient.getInstance().putUrl(uri, body,
																				"application/xml");
						code = response.getStatusCode();
						if (code == HttpURLConnection.HTTP_OK)
						{
							// Notification 123887 is cancelled on any 200, before parsing, so it
							// goes away even if parsing then fails.
							NotificationHelper2.getInstance(EvrizoApplication.getInstance())
												.cancelNotification(123887);
							String data = null;
							try
							{
								data = response.readBody();
								JSONObject json = (JSONObject) (new JSONTokener(data)).nextValue();
								applyPresence(json);
								// Set directly from the background thread once the answer is
								// applied; the handler still receives event 12 afterwards.
								setState(PresenceState.UPDATED);
								// With the state already UPDATED, this 12 reaches
								// handleUpdatedEvent, which arms the expiry and timeout checks; in
								// SETTING_PRESENCE the same event would be dropped.
								sendUpdatedEvent();
								broadcastSyncDone();
								broadcastTestSet(extras);
							}
							catch (IOException e)
							{
								String error =
												EvrizoApplication.getInstance().getResources()
																	.getString(	R.string.error_http_response_parse_exception,
																				e.getMessage());
								notifyError(error);
							}
							catch (JSONException e)
							{
								String error =
												EvrizoApplication.getInstance().getResources()
																	.getString(	R.string.error_json_response_parse_exception,
																				e.getMessage());
								notifyError(error);
							}
							catch (InvalidPresenceException e)
							{
								String error =
												EvrizoApplication.getInstance().getResources()
																	.getString(	R.string.error_json_response_parse_exception,
																				e.getMessage());
								notifyError(error);
							}
						}
						else
						{
							// Stays empty unless a 400 body carries validationResult.field.code;
							// read and parse errors there are ignored.
							String validationCode = "";
							if (code == HttpURLConnection.HTTP_BAD_REQUEST)
							{
								try
								{
									String data = response.readBody();
									JSONObject json = (JSONObject) (new JSONTokener(data)).nextValue();
									validationCode = getValidationCode(json);
								}
								catch (IOException e)
								{
								}
								catch (JSONException e)
								{
								}
							}
							// The 14 from notifyError then reaches handleNotUpdatedEvent, and
							// scheduleSetFailure adds the visible notification 300 ms later.
							setState(PresenceState.NOT_UPDATED);
							String error =
											EvrizoApplication.getInstance().getResources()
																.getString(	R.string.error_failed_setting_presence,
																			response.getMessage());
							notifyError(error);
							scheduleSetFailure();
							// Together with notifyError this sends two 258 broadcasts, the first
							// with the error text and the second with the validation code.
							broadcastFailure(validationCode);
						}
					}
					catch (IOException e)
					{
						// A connection failure follows the same route as a rejected push but sends
						// no validation-code broadcast.
						setState(PresenceState.NOT_UPDATED);
						String error =
										EvrizoApplication.getInstance().getResources()
															.getString(	R.string.error_failed_setting_presence,
																		e.getMessage());
						notifyError(error);
						scheduleSetFailure();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{

				}

			}.execute(uri.toString());
		}
	}

	/**
	 * State 257 marks success; this intent is limited to the app's own package.
	 */
	private void broadcastSyncDone()
	{
		Intent intentSyncDone = new Intent("PRESENCE_SYNC_STATE");
		intentSyncDone.setPackage(EvrizoApplication.getInstance().getPackageName());
		intentSyncDone.putExtra("state", 257);
		intentSyncDone.putParcelableArrayListExtra(	"acts",
													SessionConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intentSyncDone);
	}

	/**
	 * State 256 marks the start; unlike broadcastSyncDone, no target package is set on this
	 * intent.
	 */
	private void broadcastSyncStarted()
	{
		Intent intentSyncStarted = new Intent("PRESENCE_SYNC_STATE");
		intentSyncStarted.putExtra("state", 256);
		intentSyncStarted.putParcelableArrayListExtra(	"acts",
														SessionConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intentSyncStarted);
	}

	/**
	 * Tells the autotest package which kind of change a request carries, using the start state
	 * 256.
	 */
	private void broadcastTestInfo(String action)
	{
		Intent intentTestAction = new Intent("PRESENCE_SYNC_STATE");
		intentTestAction.putExtra("state", 256);
		intentTestAction.putExtra("testInfo", action);
		intentTestAction.setPackage("com.evrizo.mobile.android.autotest");
		EvrizoApplication.getInstance().sendBroadcast(intentTestAction);
	}

	/**
	 * The keys are checked in the same order as in requestPresenceChange, so the reported kind
	 * matches the one that was applied.
	 */
	private void broadcastTestSet(Bundle extras)
	{
		if (extras.containsKey("set_act"))
		{
			Intent intentTestAction = new Intent("PRESENCE_SYNC_STATE");
			intentTestAction.putExtra("state", 257);
			intentTestAction.putExtra("testInfo", "act");
			intentTestAction.setPackage("com.evrizo.mobile.android.autotest");
			EvrizoApplication.getInstance().sendBroadcast(intentTestAction);
		}
		else if (extras.containsKey("set_role"))
		{
			Intent intentTestAction = new Intent("PRESENCE_SYNC_STATE");
			intentTestAction.putExtra("state", 257);
			intentTestAction.putExtra("testInfo", "role");
			intentTestAction.setPackage("com.evrizo.mobile.android.autotest");
			EvrizoApplication.getInstance().sendBroadcast(intentTestAction);

		}
		else if (extras.containsKey("set_note"))
		{
			Intent intentTestAction = new Intent("PRESENCE_SYNC_STATE");
			intentTestAction.putExtra("state", 257);
			intentTestAction.putExtra("testInfo", "note");
			intentTestAction.setPackage("com.evrizo.mobile.android.autotest");
			EvrizoApplication.getInstance().sendBroadcast(intentTestAction);

		}
	}

	/**
	 * Sent only when an already up-to-date fetch request asked for a broadcast, and only to the
	 * autotest package.
	 */
	private void broadcastPresenceUpdated()
	{
		Intent intentSyncDone = new Intent("PRESENCE_SYNC_STATE");
		intentSyncDone.putExtra("state", 257);
		intentSyncDone.setPackage("com.evrizo.mobile.android.autotest");

		intentSyncDone.putParcelableArrayListExtra(	"acts",
													SessionConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intentSyncDone);
	}

	/**
	 * Receivers must read the reason under the key reson, spelled exactly so.
	 */
	private void broadcastFailure(String reason)
	{
		Intent intentSyncFailed = new Intent("PRESENCE_SYNC_STATE");
		intentSyncFailed.putExtra("state", 258);
		intentSyncFailed.putExtra("reson", reason);
		intentSyncFailed.putParcelableArrayListExtra(	"acts",
														SessionConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intentSyncFailed);
	}

	private void setState(PresenceState state)
	{
		this.state = state;
	}

	/**
	 * The id, expiration and role are escaped as text, the note goes in a CDATA section and is
	 * omitted when null, available prints as true or false, and idle is always false.
	 */
	private String buildPresenceXml(String timelineUri, String timeout, String role, String note,
									boolean available)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		builder.append("<presence xmlns=\"http://vendor.example/user/contact/3.4\">");
		builder.append("<activity>"
								+ "<id>"
								+ escapeXmlText(timelineUri)
								+ "</id>"
								+ "<expiration>"
								+ escapeXmlText(timeout)
								+ "</expiration>"
								+ "<available>"
								+ available
								+ "</available>"
								+ "</activity>");
		if (note != null)
		{
			// Example: the note a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>.
			builder.append("<note>");
			// split any CDATA terminator inside the note so it cannot close the section
			builder.append("<![CDATA[" + note.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			builder.append("</note>");
		}
		builder.append("<role>" +  escapeXmlText(role) + "</role>");
		builder.append("<idle>false</idle>");
		builder.append("</presence>");
		return builder.toString();
	}

	/**
	 * String.valueOf turns null into the text null, so a missing role or expiration is sent as
	 * that word; for example, R&D <x> becomes R&amp;D &lt;x&gt;.
	 */
	private static String escapeXmlText(String value)
	{
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&apos;");
					break;
				default:
					escaped.append(c);
					break;
			}
		}
		return escaped.toString();
	}

	/**
	 * Returns data1 of the first type 5 row reached after the rewind, or an empty string when
	 * there is none; the handler uses it to name the activity in notifications.
	 */
	public String getCurrentActivityId()
	{
		// move back 10 entries to rewind the cursor
		presenceCursor.move(-10);
		String actId = "";
		while (presenceCursor.moveToNext())
		{
			if (presenceCursor.getInt(presenceCursor.getColumnIndex("type")) == 5)
			{
				actId = presenceCursor.getString(presenceCursor.getColumnIndex("data1"));
				break;
			}
		}
		return actId;
	}

	/**
	 * Unlike the other scans, this one reads every row without stopping, so the last row of each
	 * type wins: type 5 gives the id, availability and expiration, 6 the role and 4 the note.
	 */
	public void requestPresenceChange(Intent params)
	{
		// move back 10 entries to rewind the cursor
		presenceCursor.move(-10);
		String timed = null;
		String tlId = null;
		boolean available = true;
		String setRole = null;
		String setNote = null;
		while (presenceCursor.moveToNext())
		{
			if (presenceCursor.getInt(presenceCursor.getColumnIndex("type")) == 5)
				timed = presenceCursor.getString(presenceCursor.getColumnIndex("data3"));
			if (presenceCursor.getInt(presenceCursor.getColumnIndex("type")) == 5)
				tlId = presenceCursor.getString(presenceCursor.getColumnIndex("data1"));
			if (presenceCursor.getInt(presenceCursor.getColumnIndex("type")) == 5)
				available =
							presenceCursor.getInt(presenceCursor.getColumnIndex("data2")) == 1;
			if (presenceCursor.getInt(presenceCursor.getColumnIndex("type")) == 6)
				setRole = presenceCursor.getString(presenceCursor.getColumnIndex("data1"));
			if (presenceCursor.getInt(presenceCursor.getColumnIndex("type")) == 4)
				setNote = presenceCursor.getString(presenceCursor.getColumnIndex("data1"));
		}
		// Only one of set_act, set_role and set_note is applied, in that order; set_timed counts
		// only with set_act, while set_availability applies on its own.
		if (params.hasExtra("set_act"))
		{
			tlId = params.getStringExtra("set_act");
			if (params.hasExtra("set_timed")) timed = params.getStringExtra("set_timed");
			broadcastTestInfo("act");
		}
		else if (params.hasExtra("set_role"))
		{
			setRole = params.getStringExtra("set_role");
			broadcastTestInfo("role");
		}
		else if (params.hasExtra("set_note"))
		{
			setNote = params.getStringExtra("set_note");
			broadcastTestInfo("note");
		}

		if (params.hasExtra("set_availability"))
			available = params.getBooleanExtra("set_availability", true);
		String PresenceInfo = buildPresenceXml(tlId, timed, setRole, setNote, available);
		Message msg = Message.obtain();
		msg.arg1 = 10;
		msg.what = 10;
		msg.obj = PresenceInfo; 
		// The extras travel with event 10 so that postPresence can read forcePremappedDiversion
		// and broadcastTestSet can read the set_ keys.
		msg.setData(params.getExtras());
		// Every state handles 10 the same way, so the push is sent whatever state holds when the
		// delayed message arrives.
		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * With no connection or an empty user name, it only reports the no-network error as event 14
	 * plus a failure broadcast and posts no fetch.
	 */
	public void requestPresenceFetch(boolean isConnected, boolean sendBroadcast)
	{
		if (!isConnected
			|| settings.getString(PreferenceKey.UserName, "").equals(""))
		{
			notifyError(EvrizoApplication.getInstance().getResources()
										.getString(R.string.notification_no_network));
			return;
		}
		Message msg = Message.obtain();
		msg.arg1 = 11;
		msg.what = 11;
		msg.obj = sendBroadcast;
		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * GETs the same presence path without the query parameter; a 200 is applied and answered with
	 * event 12, and other outcomes reach the handler as event 14 through notifyError.
	 */
	private void fetchPresence()
	{
		Uri uri = ServerUrls.contactsInfoUri();
		if (uri != null)
		{
			String myUserAddress =
									settings.getString(PreferenceKey.UserName, "") + "@"
											+ settings.getString(PreferenceKey.UserDomain, "");
			uri =
					uri.buildUpon().appendPath(myUserAddress).appendPath("presence").build();
			new AsyncTask<String, Void, Void>()
			{
				int code = 0;

				@Override
				protected Void doInBackground(String... params)
				{
					String uri = params[0];
					try
					{
						HttpResponse response = HttpClient.getInstance().getUrl(uri);
						code = response.getStatusCode();
						if (code == HttpURLConnection.HTTP_OK)
						{
							NotificationHelper2.getInstance(EvrizoApplication.getInstance())
												.cancelNotification(123887);
							try
							{
								String data = response.readBody();
								
								JSONObject json = (JSONObject) (new JSONTokener(data)).nextValue();
								applyPresence(json);
								sendUpdatedEvent();
								broadcastSyncDone();
							}
							catch (IOException e)
							{
								String error =
												EvrizoApplication.getInstance().getResources()
																	.getString(	R.string.error_http_response_parse_exception,
																				e.getMessage());
								notifyError(error);
							}
							catch (JSONException e)
							{
								String error =
												EvrizoApplication.getInstance().getResources()
																	.getString(	R.string.error_json_response_parse_exception,
																				e.getMessage());
								notifyError(error);
							}
							catch (InvalidPresenceException e)
							{
								String error =
												EvrizoApplication.getInstance().getResources()
																	.getString(	R.string.error_json_response_parse_exception,
																				e.getMessage());
								notifyError(error);
							}
						}
						else
						{
							// Codes 400 to 499 also raise an HTTP_ERROR broadcast; getClass() here
							// names the anonymous task class, not PresenceDispatcher.
							if (code >= HttpURLConnection.HTTP_BAD_REQUEST
								&& code < HttpURLConnection.HTTP_INTERNAL_ERROR)
							{
								Intent intent = new Intent("HTTP_ERROR");
								intent.putExtra("HTTP_ERROR", getClass().getName());
								intent.putExtra("HTTP_ERROR_CODE", code);
								EvrizoApplication.getInstance().sendBroadcast(intent);
							}
							// The body becomes the error text, so the same reason goes out in two
							// failure broadcasts, once from notifyError and once directly.
							String data= response.readBody();
							String error =
											EvrizoApplication.getInstance().getResources()
																.getString(	R.string.error_failed_to_connect_to_server,
																			data);
							notifyError(error);
							broadcastFailure(error);
						}
					}
					catch (IOException e)
					{
						String error =
										EvrizoApplication.getInstance().getResources()
															.getString(R.string.error_failed_to_connect_to_server,
																		e.getMessage());
						notifyError(error);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{

				}

			}.execute(uri.toString());
			// The task runs on another thread, so this broadcast can go out after the task's own
			// broadcasts.
			broadcastSyncStarted();
		}
	}

	/**
	 * Can be called from any thread: the 14 is handled later on the main looper, while the failure
	 * broadcast goes out at once from the caller's thread.
	 */
	private void notifyError(String error)
	{
		Message msg = Message.obtain();
		msg.arg1 = 14;
		msg.what = 14;
		handler.sendMessage(msg);
		broadcastFailure(error);
	}
}
