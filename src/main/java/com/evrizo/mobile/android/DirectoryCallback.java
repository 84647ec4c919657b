/*
 * Callback contract for a directory load: it receives either the loaded fields or an error code
 * with its message.
 */
package com.evrizo.mobile.android;

import java.util.ArrayList;

public interface DirectoryCallback
{
	public  void onFieldsLoaded(ArrayList<DirectoryField>fields);
	public  void onError(int code, String message);
}
