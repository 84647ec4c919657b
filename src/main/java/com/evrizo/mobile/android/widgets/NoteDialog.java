/*
 * Lets the user edit their presence note in a dialog and sends a change only when the text differs
 * from the stored note. onCreate hides the window title and shows dialog 3. That dialog queries
 * the personal presence rows and fills the edit field with data1 of the row whose type is 4. A
 * clear button empties the field, and a text watcher hides the button when the text is empty. OK
 * reads the type 4 row again and, if the stored note is absent or different, sends set_note to
 * PresenceDispatcher; OK, Cancel and back-cancel all finish the activity.
 */
package com.evrizo.mobile.android.widgets;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class NoteDialog extends AppCompatActivity {

    /**
     * Skip records until a row of the given type is found in the cursor.
     *
     * @param seek Type to look for.
     */
    private void seekToType(Cursor cursor, int seek) {
        // Starts before the first row so each call rescans from the start. With no match, the
        // cursor ends after the last row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Compares the type column as text, so 4 matches only the string "4".
            if (Integer.toString(seek).equals(cursor.getString(cursor.getColumnIndex("type")))) {
                break;
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		// Called before any content is shown, as requestWindowFeature requires.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		showDialog( 3 );
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String activityAvatar = null;
		final ContentResolver resolver = getContentResolver();
		Dialog dialog = null;
		switch ( id ) {
			case 3: // on Note
				final Cursor cursor = resolver.query( ContactsProvider.personalPresenceUri, null, null, null, null );
				// The activity manages this cursor through its lifecycle, and the OK handler keeps
				// reading it after the dialog is built.
				startManagingCursor( cursor );

				AlertDialog.Builder noteBuilder = new AlertDialog.Builder( this );
				noteBuilder.setTitle(getResources().getString(R.string.presence_note_tile));

				LayoutInflater inf = LayoutInflater.from( this );
				final View dialogView = inf.inflate( R.layout.edittext_with_clear_button, null );
				final ImageView public_wifi_clear_filter_button = (ImageView) dialogView.findViewById( R.id.clearButtonImageView );
				final EditText noteEditText = (EditText) dialogView.findViewById( R.id.NoteEditText );
				noteEditText.setInputType( InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
				noteEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

				seekToType( cursor, 4 );

				// Reads only when the column exists and the cursor rests on a type 4 row.
				if ((cursor.getColumnIndex("data1") != -1) && ( !cursor.isAfterLast() ) ) {
					activityAvatar = cursor.getString( cursor.getColumnIndex( "data1" ) );
				}
				public_wifi_clear_filter_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						noteEditText.setText("");
					}
				});
				// Places the caret at the end of the prefilled note; for "Hello" it sits after the
				// fifth character.
				if (activityAvatar != null) {
					noteEditText.setText( activityAvatar );
					noteEditText.setSelection(activityAvatar.length());
				}
				// Added after the prefill, so setting the initial text does not fire this watcher.
				noteEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						if(editable.length() == 0)
							public_wifi_clear_filter_button.setVisibility(View.INVISIBLE);
						else
							public_wifi_clear_filter_button.setVisibility(View.VISIBLE);
					}
				});
				noteBuilder.setView( dialogView );
				noteBuilder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						// Reads the stored note again when OK is clicked, instead of reusing the
						// value used for the prefill.
						seekToType( cursor, 4 );
						String note = null;
						if ((cursor.getColumnIndex( "data1" ) != -1) && (!cursor.isAfterLast()) ) {
							note = cursor.getString( cursor.getColumnIndex( "data1" ) );
						}
						String newNote = noteEditText.getText().toString();
						// A missing stored note always counts as a change. With "Busy" stored,
						// typing "Busy" sends nothing, while clearing the field sends an empty
						// note.
						if ( note == null || !note.equals( newNote ) ) {
							Intent updatePresence = new Intent( PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION );
							updatePresence.putExtra( "set_note", newNote );
							// Limits the intent to this app's package.
							updatePresence.setPackage(NoteDialog.this.getPackageName());
							PresenceDispatcher.getInstance().requestPresenceChange( updatePresence );
						}
						finish();
					}
				} );

				noteBuilder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						finish();
					}
				} );

				noteBuilder.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}
				);

				dialog = noteBuilder.create();
				break;
		}
		// Any id other than 3 returns null.
		return dialog;
	}
}
