/*
 * Loads a contact's photo off the UI thread. doInBackground queries the image URI with the contact
 * id appended and decodes the data blob of the first row into a BitmapDrawable. onPostExecute then
 * puts the result on the ImageView on the UI thread. A missing context, an empty result, a missing
 * data column or a null blob each yield null, which clears the view's image.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactPhotoTask extends AsyncTask<Void, Void, Drawable>{
	private ImageView imageView;
	private String contactId;
	private Context context;
	
	public ContactPhotoTask(Context context, String contactId, ImageView imageView){
		this.imageView = imageView;
		this.contactId = contactId;
		this.context = context;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		Cursor cursor = null;
		if(context!=null){
			try{
				cursor = context.getContentResolver().query(
						Uri.withAppendedPath(
								ContactsProvider.imageUri,
								contactId
							),
							null, 
							null, 
							null,
							null
						);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					byte[] imageData = null;
					// getColumnIndex returns -1 when the provider has no data column, so the blob
					// read is skipped and the task returns null.
					if(cursor.getColumnIndex("data")!=-1){
						imageData = cursor.getBlob(cursor.getColumnIndex("data"));
					}
					if(imageData!=null){
						return new BitmapDrawable(
								context.getResources(), 
								BitmapFactory.decodeByteArray(
										imageData, 
										0, 
										imageData.length
								)
						);
					}
				}
			}finally{
				// The finally block closes the cursor on the early return with a drawable as well
				// as on every null path.
				if(cursor!=null)cursor.close();
			}			
		}
		return null;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		if(imageView!=null){
			if(result!=null){
				imageView.setImageDrawable(result);
				
			}else{
				// A null result still replaces whatever image the view held before.
				imageView.setImageDrawable(null);
			}
		}
	}
}
