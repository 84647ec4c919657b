/*
 * Creates, checks and removes the app's CardDAV account, which is identified by the app name and a
 * fixed account type. Adding first removes any account with the same name and continues in the
 * removal callback. It then registers the account and, on a background thread, stores the CardDAV
 * URL and contact settings and turns on syncing for the contacts authority. A failed add or re-add
 * is recorded by writing 0 under the ContactSync preference key.
 */
package com.evrizo.mobile.android.carddav.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.carddav.ContactsStorageException;
import com.evrizo.mobile.android.carddav.storage.CarddavContactsStorage;

public class CarddavAccountHelper {
    public static void addAccount(Context context) {
        // Any existing account with the same name is removed first, and adding continues once the
        // removal has completed, so adding always starts from a new account.
        if (hasAccount(context)) {
            removeAccounts(context, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    try {
                        // getResult is read inside the callback, after the removal has finished. A
                        // true result re-enters addAccount to create the account anew, while false
                        // or an exception falls through to the preference reset below.
                        if (future.getResult()) {
                            addAccount(context);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 0);
                }
            });
            return;
        }
        // The account type string must equal the one used by hasAccount and removeAccounts, or
        // those lookups would not find this account.
        Account account = new Account(getAccountName(context), "com.evrizo.mobile.android.efftel.carddav");
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account cannot be added, for example when
        // one with the same name and type already exists; the sync preference is then reset
        // instead.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The provider client and storage wrap the contacts provider for this account;
                    // this work runs on an AsyncTask pool thread rather than on the calling
                    // thread.
                    ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
                    CarddavContactsStorage storage = new CarddavContactsStorage(account, client);
                    try {
                        // The base URL is the stored CardDAV URL preference, with null as the
                        // fallback when none is stored.
                        storage.setBaseUrl(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CardDavURL, null));
                        ContentValues contentValues = new ContentValues(2);
                        contentValues.put(ContactsContract.Settings.SHOULD_SYNC, 1);

                        contentValues.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
                        storage.applySettings(contentValues);
                    } catch (ContactsStorageException e) {
                        e.printStackTrace();
                    }
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                    // The period is in seconds: 60 * 60 * 24 = 86400, so one sync a day, with
                    // empty extras.
                    ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, new Bundle(), (long) (60 * 60 * 24));
                }
            });
        } else {
            PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.ContactSync, 0);
        }
    }

    private static String getAccountName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Returns true only when an account of the CardDAV type has exactly the app name; an empty
     * account array returns false.
     */
    public static boolean hasAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] allAccounts = accountManager.getAccountsByType("com.evrizo.mobile.android.efftel.carddav");
        if (allAccounts.length > 0) {
            for (Account next : allAccounts) {
                if (next.name.equals(getAccountName(context))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeAccounts(Context context) {
        removeAccounts(context, null);
    }

    /**
     * Each account of the CardDAV type whose name equals the app name is removed with the same
     * callback. When none match, nothing happens and the callback never runs, so addAccount calls
     * this only after hasAccount returned true.
     */
    private static void removeAccounts(Context context, AccountManagerCallback<Boolean> callback) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] allAccounts = accountManager.getAccountsByType("com.evrizo.mobile.android.efftel.carddav");
        if (allAccounts.length > 0) {
            for (Account next : allAccounts) {
                if (next.name.equals(getAccountName(context))) {
                    // Removal is asynchronous, with no callback unless one is given; sync is cancelled
                    // and disabled at once so no new sync starts for it.
                    accountManager.removeAccount(next, callback, null);
                    ContentResolver.cancelSync(next, ContactsContract.AUTHORITY);
                    ContentResolver.setIsSyncable(next, ContactsContract.AUTHORITY, 0);
                }
            }
        }
    }
}
