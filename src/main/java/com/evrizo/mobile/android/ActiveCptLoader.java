/*
 * Reads the localCpt value of every IM session row with active=1 on a new thread and passes the
 * list to the callback. The callback runs on that same background thread, not the UI thread.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

public class ActiveCptLoader
{
	public static void loadActiveLocalCpts(final
										Context context,final 
										ActiveCptCallback callback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<String> params = new ArrayList<String>();

				//local
				Cursor cursor = context.getContentResolver().query(	ContactsProvider.imSessionsUri,
																	new String[]{"localCpt"},
																	"active=1",
																	null,
																	null);
				// With no matching rows the callback still fires, with an empty list.
				if (cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						params.add(cursor.getString(cursor.getColumnIndex("localCpt")));
						while (cursor.moveToNext())
							params.add(cursor.getString(cursor.getColumnIndex("localCpt")));
					}
				}
				cursor.close();
				callback.onCptsLoaded(params);
			}
		}).start();
	}
	
	interface ActiveCptCallback
	{
		public void onCptsLoaded(ArrayList<String>params);
	}
}
