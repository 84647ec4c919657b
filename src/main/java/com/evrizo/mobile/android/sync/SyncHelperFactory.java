/*
 * Lazily creates one SyncHelperApi5 and returns that same object on later calls.
 */
package com.evrizo.mobile.android.sync;

public class SyncHelperFactory {
	private static SyncHelper instance;

	public static SyncHelper getInstance() {
		if (instance == null) {
			instance = new SyncHelperApi5();
		}

		return instance;
	}
}
