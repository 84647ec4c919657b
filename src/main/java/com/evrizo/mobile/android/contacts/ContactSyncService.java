package com.evrizo.mobile.android.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrizo.mobile.android.contacts2.ContactSyncAdapter;

/**
 * Service started by the system to sync the local contacts with the servers
 */
public class ContactSyncService extends Service 
{
	/**
	 * Static so all service instances share one adapter; onCreate builds it before onBind returns
	 * its binder.
	 */
	private static ContactSyncAdapter syncAdapter = null;
	
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
	
	public void onCreate() {
		super.onCreate();
		if (syncAdapter == null) {
	    	syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
	    }
	}
}
