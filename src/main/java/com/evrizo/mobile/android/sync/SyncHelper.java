/*
 * Declares the account and contact-sync operations the app needs. SyncHelperFactory supplies the
 * single implementation, SyncHelperApi5, so callers depend only on this type.
 */
package com.evrizo.mobile.android.sync;

import android.content.Context;

public abstract class SyncHelper {
	public abstract void ensureAccount(Context context);
	public abstract void syncIfAccountExists(Context context);
	public abstract boolean isAutoSyncEnabled(Context context, String authority);
	public abstract boolean hasAccount(Context context);
	public abstract boolean isUngroupedVisible(Context context);
	public abstract void removeAccount(Context context);
	public abstract void setGroupsVisible(Context context, boolean visible);
	public abstract void setAutoSync(Context context, String authority, boolean autoSync);
	public abstract void setUngroupedVisible(Context context, boolean visible);

}
