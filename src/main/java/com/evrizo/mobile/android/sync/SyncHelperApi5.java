/*
 * Manages the app's own Android account and ties it to syncing with the contacts provider. The
 * account is matched by the user address in PreferenceStore. It is cached in a field that
 * hasAccount and ensureAccount refresh as a side effect. Several setters recreate the account
 * through ensureAccount when it is missing, so a call that only changes a setting can also create
 * one. forceLocalSync requests an expedited manual sync on a Timer thread. It runs only when the
 * ContactSync preference is 1, and without the delay flag it is limited to once per ten minutes.
 */
package com.evrizo.mobile.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SyncHelperApi5 extends SyncHelper {

	/**
	 * Cached account, overwritten by hasAccount whenever a matching account is found and read
	 * directly by the setters.
	 */
	private Account account;
	/**
	 * Replaced on each forceLocalSync so only the latest pending sync task remains scheduled.
	 */
	private Timer syncTimer = new Timer();
	/**
	 * Written from the timer thread after a sync request and read to throttle forceLocalSync;
	 * starting at 0 lets the first call through.
	 */
	private long lastSyncTime = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evrizo.mobile.android.sync.SyncHelper#ensureAccount(android.content.Context)
	 */
	@Override
	public void ensureAccount(Context context) {
		AccountManager manager = AccountManager.get(context.getApplicationContext());
		// Looks up a cached account only when none is held; if several match the user address, the
		// last one wins.
		if (account == null) {
			for (Account acc : manager.getAccountsByType("com.evrizo.mobile.android.efftel")) {
				if (acc.name.equals(PreferenceStore.getInstance().getUserAddress())) {
					account = acc;
				}
			}
		}

		if (account != null) {
			// A cached account whose name still equals the user address means nothing needs to
			// change.
			if (account.name.equals(PreferenceStore.getInstance().getUserAddress()))
				return;

			// The cached account belongs to a different user address, so it is removed before a
			// new one is made.
			manager.removeAccount(account, null, null);
			account = null;
			// The wizard flag is set to true only when the key already exists in that preferences
			// file.
			if (context.getSharedPreferences("com.evrizo.mobile.android.wizard", Context.MODE_PRIVATE).contains("show")) {
				Logger2.log("SyncHelperApi5", "show wizard");
				SharedPreferences.Editor editor = context.getSharedPreferences("com.evrizo.mobile.android.wizard", Context.MODE_PRIVATE).edit();
				editor.putBoolean("show", true);
				editor.apply();
			}
			
		}

		// We need a new Account
		Account newAccount = new Account(PreferenceStore.getInstance().getUserAddress(), "com.evrizo.mobile.android.efftel");
		// User data stored with the account
		Bundle userData = new Bundle();
		// The new account carries the domain, server address, ticket and user name, each stored as
		// an empty string when the preference is unset.
		userData.putString(PreferenceStore.PreferenceKey.UserDomain.name(), PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""));
		userData.putString(PreferenceStore.PreferenceKey.ServerAddress.name(), PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, ""));
		userData.putString(PreferenceStore.PreferenceKey.Ticket.name(), PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, ""));
		userData.putString(PreferenceStore.PreferenceKey.UserName.name(), PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, ""));

		manager.addAccountExplicitly(newAccount, null, userData);
		account = newAccount;

		// Enable syncing between phone book and our account
		ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
		// The contacts authority is made syncable, synced automatically and given a periodic sync.
		ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
		ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, new Bundle(), 86400); // 24h

	}

	@Override
	public void syncIfAccountExists(Context context) {
		if (this.hasAccount(context)) {
			// Passing false applies the ten-minute throttle.
			forceLocalSync(context, false);
		}

	}

	@Override
	public boolean isAutoSyncEnabled(Context context, String authority) {

		// When no matching account exists one is created, so this query can add an account.
		if (!hasAccount(context)) {
			account = null;
			ensureAccount(context);
		}

		// Reads the cached account, which hasAccount or ensureAccount has just set.
		return ContentResolver.getSyncAutomatically(account, authority);
	}

	@Override
	public boolean hasAccount(Context context) {
		// Returns whether an account of the app type is named after the current user address,
		// caching the first such match.
		AccountManager manager = AccountManager.get(context.getApplicationContext());
		Account[] accounts = manager.getAccountsByType("com.evrizo.mobile.android.efftel");

		for (Account acc : accounts) {
			if (acc.name.equals(PreferenceStore.getInstance().getUserAddress())) {
				account = acc;
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isUngroupedVisible(Context context) {
		// Stays false when contacts permission is missing, no account matches, the settings row is
		// absent or its value is not 1.
		boolean ungrouped = false;

		if (PermissionsHandler.getInstance().isContactsGranted(context)) {
			if (hasAccount(context)) {
				Uri uri = ContactsContract.Settings.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.Settings.ACCOUNT_NAME, account.name)
						.appendQueryParameter(ContactsContract.Settings.ACCOUNT_TYPE, account.type).build();

				Cursor c = context.getContentResolver().query(uri, new String[] { ContactsContract.Settings.UNGROUPED_VISIBLE }, null, null, null);

				if (c != null) {
					try {
						if (c.moveToFirst()) {
							if (c.getInt(0) == 1) {
								ungrouped = true;
							}
						}
					} finally {
						c.close();
					}
				}
			}
		}

		return ungrouped;
	}

	@Override
	public void removeAccount(Context context) {
		// Removes every account of the app type, whatever its name, and turns off contact sync for
		// each; the type of every device account is logged on the way.
		AccountManager manager = AccountManager.get(context.getApplicationContext());
		Account[] accounts = manager.getAccounts();
		for (Account acc : accounts) {
			Logger2.log("removeSyncAccount", "" + acc.type);

			if (acc.type.equals("com.evrizo.mobile.android.efftel")) {
				manager.removeAccount(acc, null, null);
				ContentResolver.cancelSync(acc, ContactsContract.AUTHORITY);
				ContentResolver.setIsSyncable(acc, ContactsContract.AUTHORITY, 0);
			}
		}
		// Cleared so later calls look the account up again or create it.
		account = null;

	}

	@Override
	public void setGroupsVisible(Context context, boolean visible) {
		// When hiding, no account is made; if none is cached, there is nothing to hide.
		if (visible && !hasAccount(context)) {
			account = null;
			ensureAccount(context);
		}
		if (account == null) {
			return;
		}

		// One update operation covers all contact groups that belong to this account.
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Groups.CONTENT_URI);

		builder.withSelection(
				ContactsContract.Groups.ACCOUNT_TYPE + " =? AND " + ContactsContract.Groups.ACCOUNT_NAME + " =?",
				new String[] { account.type, account.name });
		builder.withValue(ContactsContract.Groups.GROUP_VISIBLE, visible);

		operationList.add(builder.build());

		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
		} catch (Exception e) {
			Logger2.log("Error", e.toString());
		}

	}

	@Override
	public void setAutoSync(Context context, String authority, boolean autoSync) {
		// Ensures an account exists before changing its sync setting, creating one if needed.
		if (!hasAccount(context)) {
			account = null;
			ensureAccount(context);
		}

		ContentResolver.setSyncAutomatically(account, authority, autoSync);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evrizo.mobile.android.sync.SyncHelper#setUngroupedVisible(android.content.Context, boolean)
	 */
	@Override
	public void setUngroupedVisible(Context context, boolean visible) {
		if (PermissionsHandler.getInstance().isContactsGranted(context)) {
			// Only a missing cached account triggers ensureAccount; unlike the other setters,
			// hasAccount is not consulted here.
			if (account == null) {
				ensureAccount(context);
			}

			ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
			ContentValues values = new ContentValues();

			values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
			values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
			values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible);

			try {
				// Marking the caller as a sync adapter lets the app write the settings row for its
				// own account.
				client.insert(ContactsContract.Settings.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), values);
			} catch (RemoteException e) {
			}

		}
	}

	/**
	 * Does nothing unless the ContactSync preference is 1.
	 */
	public void forceLocalSync(Context mContext, boolean delay) {
		boolean isSyncEnable = (PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 0) == 1);
		if (!isSyncEnable) {
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastSyncTime;
		// When delay is false, a call within ten minutes of the last request is dropped, e.g. 4
		// minutes gives 240000 ms < 600000 ms; when delay is true the throttle is skipped.
		if (!delay && timeDiff < 10 * 60 * 1000) {
			return;
		}
		

		Logger2.debug("SyncHelperApi5", "forceLocalSync...start timer!");
		try {
			// Held weakly so a pending task does not keep the caller's context alive.
			final WeakReference<Context> contextRef = new WeakReference<Context>(mContext);

			if (syncTimer != null) {
				// Cancelling the previous timer drops its pending task, so overlapping calls
				// collapse into one request.
				syncTimer.cancel();
				syncTimer.purge();
			}

			syncTimer = null;
			syncTimer = new Timer();
			
			syncTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					Logger2.debug("SyncHelperApi5", "forceLocalSync...Start sync now!!!");

					AccountManager accountManager = AccountManager.get(contextRef.get());
					Account[] statusMgrAccounts = accountManager.getAccountsByType("com.evrizo.mobile.android.efftel");
					if (statusMgrAccounts.length > 0) {
						// Falls back to the first account of the app type when none matches the
						// user address.
						Account account = statusMgrAccounts[0];
						for (Account acct : statusMgrAccounts) {
							if (acct.name.equals(PreferenceStore.getInstance().getUserAddress())) {
								account = acct;
							}
						}

						// Enable syncing between phone book and our account
						ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
						ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

						Bundle settingsBundle = new Bundle();
						// The manual and expedited extras ask the sync manager to run the sync now
						// instead of waiting for its own schedule.
						settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
						settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
						ContentResolver.requestSync(account, ContactsContract.AUTHORITY, settingsBundle);
						// Updated only when an account was found and a sync was requested.
						lastSyncTime = System.currentTimeMillis();
					}
				}
			}, 0);


		} catch (Exception e) {
			Logger2.log("SyncHelperApi5", "forceLocalSync..." + e);
			e.printStackTrace();
		}

	}

}
