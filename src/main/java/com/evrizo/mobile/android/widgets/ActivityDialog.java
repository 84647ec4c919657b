/*
 * Lets the user pick a presence activity and an optional end time, then sends the choice as a
 * presence update. onCreate reads the activity list from the "acts" extra, queries the personal
 * presence rows and shows dialog 1. Dialog 1 is a list built by loadItems; it checks the current
 * activity (data1 of the row whose type is 5) and colours each item by isActive. Choosing an item
 * stores selectedActivity and shows dialog 2, whose date and time pickers write into the shared
 * calendar through the listener callbacks. Its OK button sends the activity id, the end time or
 * "never", and the availability to PresenceDispatcher, then finishes.
 */
package com.evrizo.mobile.android.widgets;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityDialog extends ListActivity implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * Cursor over the personal presence rows, owned by the activity through startManagingCursor.
     * The type 5 row holds the current activity id.
     */
    private Cursor   contactsCursor;
    /**
     * The same list object is handed to ActivityAdapter, so its contents must be changed in place
     * for the adapter to see them.
     */
    private ArrayList<CheckableItem> items = new ArrayList<>();
    private ActivityAdapter adapter = null;
    /**
     * Set only when dialog 2 is created. The picker callbacks and radio handlers retitle it, so
     * they rely on dialog 2 already existing.
     */
    private Dialog dialog;
    /**
     * Holds the chosen end date and time. It starts at the current moment and is changed by
     * onDateChanged and onTimeChanged.
     */
    private Calendar calendar = Calendar.getInstance();
    private ArrayList<UserActivity> activities = new ArrayList<>();
    /**
     * True when the end-time option is chosen. It decides whether OK sends a formatted time or
     * "never".
     */
    private boolean endTimeEnabled;


    /**
     * Set by a tap in dialog 1 or by onListItemClick before dialog 2 is shown. Dialog 2 reads its
     * name, id and isActive.
     */
    protected UserActivity selectedActivity;
    
    /**
     * Skip records until a row of the given type is found in the contacts cursor.
     *
     * @param seek Type to look for.
     */
    private void seekToType(int seek) {
    	// Starts before the first row so each call scans the whole cursor. With no match, the loop
    	// leaves the cursor after the last row.
    	contactsCursor.moveToPosition(-1);
    	while ( contactsCursor.moveToNext() ) {	
    		// Compares the type column as text, so 5 matches only the string "5".
    		if (Integer.toString(seek).equals(contactsCursor.getString(contactsCursor.getColumnIndex("type"))) ) {
    			break;
    		}	
    	}
    }

    private void loadItems() {
        UserActivity currentActivity = new UserActivity();
        seekToType(5);
        // A cursor with no type 5 row leaves the cursor after the last row, so this read only
        // happens when such a row was found.
        if (!contactsCursor.isAfterLast()) {
        	currentActivity.setId(contactsCursor.getString(contactsCursor.getColumnIndex("data1")));
        }

        if (items == null) {
            items = new ArrayList<>();
        } else {
            // Clears in place instead of replacing the list, so the adapter built over it shows
            // the new contents after notifyDataSetChanged.
            items.clear();
        }
    	// Items are added only inside this check, so with no current activity id the list stays
    	// empty even when activities were passed in.
    	if (currentActivity.getId() != null) {
            if (activities != null) {
                for (UserActivity activity : activities) {
                    ActivityItem item = new ActivityItem();
                    item.activity = activity;
                    // Only the item whose id equals data1 of the type 5 row is checked, which
                    // ActivityAdapter draws as a check mark.
                    if(currentActivity.getId().equals(activity.getId())){
                        item.checked = true;
                    }
                    if(activity.isActive()){
                        item.iconRes = R.drawable.ic_presence_green;
                    }else{
                        item.iconRes = R.drawable.ic_presence_red;
                    }
                    items.add(item);
                }
            }
    	}
	}

    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Without the "acts" extra, activities keeps its empty default.
    	if (getIntent().hasExtra("acts"))
    	    activities = getIntent().getParcelableArrayListExtra("acts");
		contactsCursor = this.getContentResolver().query( ContactsProvider.personalPresenceUri, null, null, null, null);
		// The activity manages this cursor through its lifecycle, including closing it.
		startManagingCursor( contactsCursor );
	    // onCreateDialog builds dialog 1 once, and onPrepareDialog refreshes it on every showing.
	    showDialog(1);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch(id) {
        	case 1:
            	loadItems();
            	endTimeEnabled = false;
            	// The adapter is built once over items; later showings reuse it and only reload
            	// the list.
            	if (adapter == null) {
            	    adapter = new ActivityAdapter( this, android.R.layout.select_dialog_item, items );
            	}
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_set_activity);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Positions line up with items because the adapter was built on that list.
                        ActivityDialog.this.selectedActivity = ((ActivityItem) items.get(item)).activity;
                        dialog.dismiss();
                        // Dismisses the list first, then shows dialog 2, which onPrepareDialog
                        // resets each time.
                        showDialog(2);
                    }
                });
                builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }
                );
                
                dialog = builder.create();
            break;
        	
        	case 2:
        	   final AlertDialog.Builder endTimeBuilder = new AlertDialog.Builder(this);
        	   endTimeBuilder.setTitle(R.string.dialog_set_end_time);
        
        	   LayoutInflater inflater = LayoutInflater.from(this);
               final View dialogView = inflater.inflate(R.layout.datetime, (ViewGroup) findViewById(R.id.LinearLayout01));

               TextView message = (TextView) dialogView.findViewById(R.id.TextView01);
               seekToType(5);

               message.setText( getString( R.string.dialog_set_end_time_message, this.selectedActivity.getName() ) );

               final RadioButton neverOption = ((RadioButton) dialogView.findViewById(R.id.RadioButton02));
               final RadioButton endTimeOption = ((RadioButton) dialogView.findViewById(R.id.RadioButton01));

               neverOption.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				endTimeEnabled = false;
                        endTimeOption.setChecked(false);
        	  			// Hides the block with the date and time pickers, since the never option
        	  			// needs no end time.
        	  			dialogView.findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
        	  			ActivityDialog.this.dialog.setTitle(R.string.dialog_set_end_time);
        			}
        	   });
               
               endTimeOption.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
                        neverOption.setChecked(false);
                        endTimeEnabled = true;
        	  			dialogView.findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);
        	  			dialogView.findViewById(R.id.TimePicker01).setSelected(true);
        	  			// Shows the current calendar value in the title, so the user sees the end
        	  			// time before touching the pickers.
        	  			ActivityDialog.this.dialog.setTitle( EvrizoUtils.formatDateAndTime( calendar.getTime(), ActivityDialog.this ) );

        			}
        	   });
        
               endTimeBuilder.setView( dialogView );
               Button okButton = (Button) dialogView.findViewById(R.id.OkButton);
               okButton.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				dialogView.findViewById(R.id.TimePicker01).setSelected(false);
        				Intent updatePresence = new Intent(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
                    	// Extras: set_act carries the activity id, set_timed carries an ISO time
                    	// from calendar or "never", and set_availability carries isActive.
                    	updatePresence.putExtra("set_act", ActivityDialog.this.selectedActivity.getId());
                    	if (endTimeEnabled) {
                    	    updatePresence.putExtra("set_timed", EvrizoUtils.formatIso(calendar.getTime()));
                    	} else {
                    	    updatePresence.putExtra("set_timed", "never");
                    	}
                    	updatePresence.putExtra("set_availability", ActivityDialog.this.selectedActivity.isActive() );
                        dialogView.findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
                    	// Limits the intent to this app's package.
                    	updatePresence.setPackage(ActivityDialog.this.getPackageName());
                        PresenceDispatcher.getInstance().requestPresenceChange( updatePresence );
                        finish();
                        ActivityDialog.this.dialog.dismiss();                        
        			}
        	   });

        	   endTimeBuilder.setOnCancelListener(
    		    new DialogInterface.OnCancelListener() {
    		    	@Override
    	            public void onCancel(DialogInterface dialog) {
    		    		finish();
    	            }
    		    }
        	   );
        	   // Also stores dialog 2 in the field, so onDateChanged, onTimeChanged and the radio
        	   // handlers can retitle it.
        	   dialog = this.dialog = endTimeBuilder.create();
        	break;
        }	
    	return dialog;
    }
    
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Changes only the date fields, keeping the hour and minute set by onTimeChanged.
        calendar.set( Calendar.YEAR, year );
        calendar.set( Calendar.MONTH, monthOfYear );
        calendar.set( Calendar.DAY_OF_MONTH, dayOfMonth );
        dialog.setTitle( EvrizoUtils.formatDateAndTime( calendar.getTime(), this ) );
    }
    
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Does the same as a tap in dialog 1: it stores the activity and moves on to dialog 2.
        selectedActivity = ((ActivityItem) items.get( position )).activity;
        showDialog(2);
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
    	switch(id) {
    		case 1:
    			// Reloads items on each showing, so the check mark follows the current type 5 row.
    			loadItems();
        		this.adapter.notifyDataSetChanged();
    		break;
    		
    		case 2:
    	    	final RadioButton neverOption = ((RadioButton) dialog.findViewById(R.id.RadioButton02));
    	    	final RadioButton endTimeOption = ((RadioButton) dialog.findViewById(R.id.RadioButton01));
 
        		// Each showing of dialog 2 starts with the never option selected.
        		neverOption.setChecked(true);
        		endTimeOption.setChecked(false);

        		// Resets the pickers to the current date and time. init also registers this
        		// activity as the date listener.
        		Calendar now = Calendar.getInstance();
                ((DatePicker) dialog.findViewById(R.id.DatePicker01)).init(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH), this);
                
                TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.TimePicker01);
                // Follows the device's 12 or 24 hour setting.
                timePicker.setIs24HourView( android.text.format.DateFormat.is24HourFormat(getApplicationContext()));
    	        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY) );
    	        timePicker.setCurrentMinute(now.get(Calendar.MINUTE) );
    	        timePicker.setOnTimeChangedListener( this );
    	        
                View trl = dialog.findViewById(R.id.SetTime);
                TextView hint = (TextView) trl.findViewById(R.id.TextView01);
                hint.setText( getString( R.string.dialog_set_end_time_message, selectedActivity.getName() ) );

                this.dialog.setTitle( R.string.dialog_set_end_time );
    		break;
    	}
    }

    @Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Changes only hour and minute, so the date picked earlier is kept.
        calendar.set( Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set( Calendar.MINUTE, minute );
        dialog.setTitle( EvrizoUtils.formatDateAndTime( calendar.getTime(), this ) );        
	}

    /**
     * Its toString gives the row text, because ArrayAdapter's default view shows each item's
     * toString.
     */
    class ActivityItem extends CheckableItem {
        UserActivity activity;

        @Override
        public String toString() {
            return activity.getName();
        }
    }

    /**
     * CheckableItem represents a list item with a check state and an icon
     */
    class CheckableItem {
        /**
         * checked marks the current activity, and iconRes holds the green or red presence drawable
         * chosen by loadItems.
         */
        boolean checked;
        int     iconRes;
    }

    class ActivityAdapter extends ArrayAdapter<CheckableItem> {
        /**
         * The same list passed to the super constructor, read here for each row's check state and
         * icon.
         */
        private ArrayList<CheckableItem> items;

        /**
         * Constructor for a new adapter object.
         */
        public ActivityAdapter( Context context, int textViewResourceId, ArrayList<CheckableItem> objects ) {
            super( context, textViewResourceId, objects );
            items = objects;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            final View view = super.getView( position, convertView, parent );

            final TextView tv = (TextView) view.findViewById( android.R.id.text1 );
            float density = ActivityDialog.this.getResources().getDisplayMetrics().density;
            // Converts 5 dp to pixels with rounding; at density 1.5 this gives (int)(7.5 + 0.5) =
            // 8.
            int padding = (int) ( 5 * density + 0.5f );
            
            int checkIcon = 0;
            if (items.get(position).checked) {
            	checkIcon = R.drawable.ic_check_normal_light;
            }

            int avatarRes = items.get( position ).iconRes;
            // Puts the presence icon on the left and the check mark on the right. A value of 0
            // leaves that side without a drawable.
            tv.setCompoundDrawablesWithIntrinsicBounds( avatarRes, 0, checkIcon, 0);
            tv.setCompoundDrawablePadding( padding );

            return view;
        }
    }
}
