/*
 * Keeps a local chat store in step with a message event channel, for both incoming and outgoing
 * chat messages. Incoming MESSAGE requests arrive through onRequest, which drops duplicates, finds
 * or opens a session row per contact, stores the message and may raise a notification. sendMessage
 * finds the contact's active session, builds the addressing headers from it, sends over the
 * channel and stores the outgoing copy. connect must run first, since sendMessage returns at once
 * while no channel exists. The session cursor is shared and replaced on each query, and a
 * broadcast receiver tracks which chat is on screen.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.eventchannel.ChannelListener;
import com.evrizo.mobile.android.eventchannel.EventChannel;
import com.evrizo.mobile.android.eventchannel.EventChannelConfig;
import com.evrizo.mobile.android.eventchannel.EventFilter;
import com.evrizo.mobile.android.eventchannel.EventMessage;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.Objects;
import java.util.UUID;

public class ChatsManager implements ChannelListener {
	/**
	 * Set only by connect and null until then; sendMessage does nothing while it is null.
	 */
	private EventChannel eventChannel;
	/**
	 * Config of the current channel, kept so connect can compare filters on later calls.
	 */
	private EventChannelConfig channelConfig;
	/**
	 * Latest sessions query result, replaced and closed by querySessions on every requery.
	 */
	private Cursor sessionsCursor;
	private ContentResolver resolver;
	private static ChatsManager instance;
	/**
	 * Id of the chat currently shown, from the last ACTIVE_CHAT broadcast; incoming messages for
	 * this session raise no notification.
	 */
	private String activeChatId;

	public enum MessageType {
		INCOMING_MESSAGE, OUTGOING_MESSAGE, INFORMATION_MESSAGE
	}

	/**
	 * The single instance is built on the first call, which also registers the active-chat
	 * receiver.
	 */
	public static ChatsManager getInstance() {
		if (instance == null) {
			instance = new ChatsManager();
		}
		return instance;
	}

	private ChatsManager() {
		resolver = EvrizoApplication.getInstance().getContentResolver();
		// Field initializers run before this body, so activeChatReceiver is already built when it
		// is registered here.
		EvrizoApplication.getInstance().registerReceiver(activeChatReceiver,
				new IntentFilter("ACTIVE_CHAT"));
	}

	private BroadcastReceiver activeChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			activeChatId = intent.getStringExtra("CHAT_ID");
		}
	};

	/**
	 * Closes the previous cursor before handing back a fresh query of every session row; callers
	 * must store the result in sessionsCursor, or the new cursor is never closed here.
	 */
	private Cursor querySessions() {
		if (sessionsCursor != null) {
			sessionsCursor.close();
		}
		return resolver.query(ContactsProvider.imSessionsUri, null, null, null,
				null);
	}

	/**
	 * The duplicate check matches mId as a substring: transaction id "42" is wrapped as "%42%", so
	 * any stored mId containing it counts. A duplicate returns without setting a response status.
	 */
	@Override
	public synchronized void onRequest(EventMessage event,
			EventMessage response) {

		// ignore messages that were already stored
		Cursor messagesCursor = resolver.query(ContactsProvider.imMessagesUri,
				null, "mId LIKE ? ",
				new String[] { "%" + event.getTransactionId() + "%" },
				null);
		if (messagesCursor != null) {
			try {
				if (messagesCursor.getCount() > 0) {
					return;
				}
			} finally {
				messagesCursor.close();
			}

		}
		sessionsCursor = querySessions();

		String contactId = event.getAddressHeader("From").getUserPart();
		String convoPartyTag = event.getHeader("Conversation-Party-Tag");

		boolean replyWithError = false;
		String sessionId = "";

		// a tagged message must belong to an active local session
		if (convoPartyTag != null && !TextUtils.isEmpty(convoPartyTag)) {
			replyWithError = true;
		}

		boolean newSession = true;
		// Rewinds before the loop, since the cursor starts before the first row.
		sessionsCursor.moveToPosition(-1);
		while (sessionsCursor.moveToNext()) {
			if (convoPartyTag != null && !TextUtils.isEmpty(convoPartyTag)
					&& sessionsCursor
					.getString(
							sessionsCursor.getColumnIndex("localCpt"))
							.trim().equals(convoPartyTag.trim())
					&& sessionsCursor.getInt(sessionsCursor.getColumnIndex("active")) == 1) {
				replyWithError = false;
			}

			// If several active rows share this contact, the last one scanned supplies sessionId.
			if (sessionsCursor
					.getString(
							sessionsCursor.getColumnIndex("cid"))
							.equals(contactId)
					&& sessionsCursor.getInt(sessionsCursor.getColumnIndex("active")) == 1) {
				newSession = false;
				sessionId = sessionsCursor
						.getString(sessionsCursor.getColumnIndex("localCpt"));
			}
		}

		// A tagged message with no matching active session is refused with 440 and not stored.
		if (replyWithError) {
			response.setResponseStatus(
					440, "Conversation closed");
			return;
		} else
		if (newSession) {
			// A random UUID becomes this side's conversation-party-tag, which sendMessage later
			// puts in its Reply-To header.
			sessionId = UUID.randomUUID().toString();
			ContentValues initialValues = new ContentValues();
			initialValues
					.put("time", System.currentTimeMillis());
			initialValues.put("cid", contactId);
			if (event.getAddressHeader("Reply-To") != null) {
				initialValues.put("replyTo", event
						.getAddressHeader("Reply-To").getUri());
				// The peer's tag is kept as remoteCpt and sent back as Conversation-Party-Tag on
				// replies.
				initialValues.put("remoteCpt", event
						.getAddressHeader("Reply-To").getParameter("conversation-party-tag"));
			}
			initialValues.put("dispName", event.getAddressHeader("From")
					.getDisplayName());
			initialValues.put("localCpt",
					sessionId);
			initialValues.put("active", true);
			resolver.insert(ContactsProvider.imSessionsUri, initialValues);
		} else {
			ContentValues values = new ContentValues();

			if (event.getAddressHeader("Reply-To") != null) {
				values.put("replyTo", event
						.getAddressHeader("Reply-To").getUri());
				values.put("remoteCpt", event
						.getAddressHeader("Reply-To")
						.getParameter("conversation-party-tag"));
			}
			values.put("dispName", event.getAddressHeader("From")
					.getDisplayName());
			values.put("time", System.currentTimeMillis());
			// Updates every session row for this contact, whether or not it is active.
			resolver.update(ContactsProvider.imSessionsUri, values,
					"cid = ?",
					new String[] { contactId });
		}

		Cursor contactCursor = resolver.query(ContactsProvider.rawContactsUri,
				new String[] { "id" },
				"id = ?",
				new String[] { contactId }, null);
		// An unknown sender gets a contact row at version 1, with image and vCard marked as
		// updating.
		if (contactCursor != null) {
			try {
				if (contactCursor.getCount() < 1) {
					ContentValues params = new ContentValues();
					params.put("id", contactId);
					params.put("imgver", "1");
					params.put("vcaver", "1");
					params.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
					params.put("vcardSync",
							ContactsProvider.SyncState.UPDATING.name());
					resolver.insert(
							Uri.withAppendedPath(ContactsProvider.contactsUri, contactId),
							params);
				}
			} finally {
				contactCursor.close();
			}

		}

		ContentValues values = new ContentValues();
		values.put("cid", contactId);
		MessageType type = MessageType.INCOMING_MESSAGE;
		// A body containing the "Could not be delivered:" marker is stored as an information
		// message instead of an incoming one.
		if (event.getBody().contains("Could not be delivered:")) {
			type = MessageType.INFORMATION_MESSAGE;
		}

		values.put("mType", type.name());
		values.put("mData", event.getBody());

		values.put("mId", event.getTransactionId());
		values.put("session",
				sessionId);
		values.put("time", System.currentTimeMillis());
		values.put("isRead", true);

		Uri result = resolver.insert(ContactsProvider.imMessagesUri, values);
		if (result != null) {
			resolver.notifyChange(result, null);
		}
		// Notifies for a new session, or when the session is not the one shown.
		if (newSession
				|| !sessionId.equals(activeChatId)) {
			showMessageNotification(sessionId, event.getAddressHeader("From")
					.getDisplayName());
		}
		// Only a build with the autotest package name broadcasts the stored values, and only to
		// that package.
		if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
			Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
			intent.setPackage("com.evrizo.mobile.android.autotest");
			intent.putExtra("state", "MESSAGE_RECEIVED");
			intent.putExtra("message", values);
			EvrizoApplication.getInstance().sendBroadcast(intent);
		}
	}

	@Override
	public void onEvent(EventMessage event) {
		Logger2.debug("eventchannel", "receivedEvent: "
						+ event.getBody());
	}

	@Override
	public EventFilter getFilter() {
		return EventFilter.messageFilter;
	}

	@Override
	public void onReply(EventMessage event) {
		Logger2.debug("eventchannel", "receivedResponse: "
						+ event.getBody());
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	public void showMessageNotification(String sessionId, String sender) {
		String message = "";
		long timeStamp = System.currentTimeMillis();
		// The same formatted string is passed as both the ticker text and the title.
		String title = EvrizoApplication.getInstance().getString(
				R.string.notification_im, sender);
		// Reads only the newest message of the session, by time.
		Cursor c = resolver.query(ContactsProvider.imMessagesUri, null,
				"session = ? ",
				new String[] { sessionId }, "time DESC LIMIT 1");
		if (c != null) {
			try {
				if (c.getCount() > 0 && c.moveToFirst()) {
					message = c.getString(c
							.getColumnIndex("mData"));

					// Keeps only the last line: "hi\nthere" gives "\nthere" from the substring,
					// trimmed to "there".
					if (message.contains("\n")) {
						message = message.substring(message.lastIndexOf("\n"))
								.trim();
					}

					// Uses the message's own time; with no stored message the current time stays.
					timeStamp = c.getLong(c
							.getColumnIndex("time"));
				}
			} finally {
				c.close();
			}

		}

		// Notification id 1 is used for every chat, so a later notification replaces an earlier
		// one.
		NotificationHelper2.getInstance(EvrizoApplication
				.getInstance()).showNotification(1, EvrizoApplication.getInstance()
				.getString(R.string.notification_im, sender), title, message,
				timeStamp, sessionId);

		new MenuNotificationPreferences(
				EvrizoApplication.getInstance()).setChatsEnabled(true);
	}

	public void onError(String errorMessage) {
		Logger2.error("eventchannel", "onError: "
				+ errorMessage);
	}

	/**
	 * Sends only through an existing channel and an active session for contactId; otherwise it
	 * logs and returns without storing anything.
	 */
	public void sendMessage(String contactId, String message) {
		if (eventChannel == null) {
			return;
		}

		sessionsCursor = querySessions();
		if (sessionsCursor.moveToFirst()) {
			// Stops at the first row with this contact and active set to 1. If none matches, the
			// failed moveToNext leaves the cursor after the last row, which the check below
			// detects.
			while (!sessionsCursor
					.getString(
							sessionsCursor.getColumnIndex("cid"))
					.equals(contactId)
					|| sessionsCursor
							.getInt(
									sessionsCursor
											.getColumnIndex("active")) != 1) {
				if (!sessionsCursor.moveToNext()) {
					break;
				}
			}

			if (sessionsCursor.isAfterLast()) {
				Logger2.debug("evrizo.debug", "ChatsManager "
						+ ("active session not found (" + contactId + "). Message not sent"));
				onError("no active session");
				return;
			}
		} else {
			Logger2.debug("evrizo.debug", "ChatsManager "
					+ ("active session not found (" + contactId + "). Message not sent"));
			onError("no active session");
			return;
		}

		// A stored Reply-To from the peer overrides the default sip address built from the contact
		// id.
		String destination = "sip:" + contactId;
		if (sessionsCursor.getString(sessionsCursor.getColumnIndex("replyTo")) != null) {
			destination = sessionsCursor
					.getString(sessionsCursor.getColumnIndex("replyTo"));
		}

		EventMessage eventMessage = EventMessage.createRequest(
				"MESSAGE", destination);
		eventMessage
				.addHeader(
						"From",
						"\""
								+ PreferenceStore.getInstance().getString(
										PreferenceStore.PreferenceKey.UserDisplayName, "")
								+ "\" <sip:"
								+ PreferenceStore.getInstance().getUserAddress()
								+ ">");
		String myUri = PreferenceStore.getInstance().getUserAddress();
		String grVal = eventChannel.getSessionId();
		String cptVal = sessionsCursor
				.getString(sessionsCursor.getColumnIndex("localCpt"));
		// The gr value is the channel's session id, and the tag is this session's localCpt, which
		// an incoming reply's Conversation-Party-Tag must match in onRequest.
		eventMessage.addHeader("Reply-To", "<sip:" + myUri + ";gr=" + grVal
				+ ">;conversation-party-tag=" + cptVal);
		if (sessionsCursor.getString(sessionsCursor
				.getColumnIndex("remoteCpt")) != null) {
			eventMessage
					.addHeader(
							"Conversation-Party-Tag",
							sessionsCursor.getString(sessionsCursor
									.getColumnIndex("remoteCpt")));
		}

		eventMessage.setBody(message);
		eventChannel.send(eventMessage);

		ContentValues values = new ContentValues();
		// Outgoing rows store the user's own address as cid.
		values.put("cid", PreferenceStore.getInstance()
				.getUserAddress());
		values.put("mType", MessageType.OUTGOING_MESSAGE.name());
		values.put("mData", message);
		values.put("session",
				sessionsCursor
						.getString(sessionsCursor.getColumnIndex("localCpt")));
		values.put("time", System.currentTimeMillis());
		// The session column holds localCpt, the same key incoming messages use.
		values.put("isRead", false);

		Uri result = resolver.insert(ContactsProvider.imMessagesUri, values);
		if (result != null) {
			resolver.notifyChange(result, null);
		}
		if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
			Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
			intent.setPackage("com.evrizo.mobile.android.autotest");
			intent.putExtra("state", "MESSAGE_SENT");
			intent.putExtra("message", values);
			EvrizoApplication.getInstance().sendBroadcast(intent);
		}

	}

	/**
	 * A null config is ignored. A new channel is created when none exists or the filters differ;
	 * channelConfig is always set together with eventChannel, so it is non-null when compared.
	 * With equal filters the existing channel only reconnects.
	 */
	public void connect(EventChannelConfig config) {
		if (config != null) {
			if (this.eventChannel == null
					|| !Objects.equals(config.getFilters(),
							channelConfig.getFilters())) {
				channelConfig = config;
				this.eventChannel = EventChannel.create(config);
				eventChannel.addListener(this);
				sessionsCursor = querySessions();
			} else {
				eventChannel.reconnect();
			}

		}
	}

	@Override
	public void onConnected() {
		// Reports the channel state only to the autotest package.
		if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
			Intent intent = new Intent("event_channel_state");
			intent.setPackage("com.evrizo.mobile.android.autotest");
			intent.putExtra("state", "CONNECTED");
			EvrizoApplication.getInstance().sendBroadcast(intent);
		}
	}

	@Override
	public void onDisconnected() {
		if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
			Intent intent = new Intent("event_channel_state");
			intent.setPackage("com.evrizo.mobile.android.autotest");
			intent.putExtra("state", "DISCONNECTED");
			EvrizoApplication.getInstance().sendBroadcast(intent);
		}
	}

}
