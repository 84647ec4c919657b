/*
 * Adds to the shared array adapter a slot for one folder entry of the item type and an entry name,
 * both held in plain fields without any logic.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public abstract class FileBrowserAdapter<T> extends EnhancedArrayAdapter<T> {
	private T folderEntry;
	private String entryName;
	   
	public FileBrowserAdapter(Context context) {	    
		super(context);
	}	

	public String getEntryName() {
    	return entryName;
    }
   
    public T getFolderEntry() {
    	return folderEntry;
    }
    
    public void setEntryName(String entryName) {
    	this.entryName = entryName;
    }
	
	public void setFolderEntry(T folderEntry) {
    	this.folderEntry = folderEntry;
    }

}
