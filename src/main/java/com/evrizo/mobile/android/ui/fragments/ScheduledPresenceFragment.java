/*
 * Shows a swipe-refreshable list of scheduled presence events for one month at a time: the user's
 * own, or a contact's when a contact id argument is given. The month arrows move selectedMonth and
 * selectedYear within a window that runs from the current month to twelve months ahead. Each move
 * goes through refreshEvents, which either reuses a disk-cached month younger than 60 seconds or
 * calls loadEvents to fetch it through PresenceClient. Fetched events are stored in the shared
 * events list, indexed per day into presenceCache, and flattened by populateList into header,
 * day-entry and footer items for EventAdapter. Row taps and long presses look the event up again
 * in events to open the edit dialog or an options menu, and the dialog's result drives add, update
 * or delete requests whose callbacks reload the month.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.ContactsManager.PresenceAccesRight;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IllegalRoleIdException;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.presence.PresenceClient;
import com.evrizo.mobile.android.presence.PresenceDayIndexer;
import com.evrizo.mobile.android.presence.PresenceDayIndexer.DayEntry;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.PresenceListener;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * This fragment shows a list of events in the future. It
 * also contains a dialog window for adding new schedules
 */
public class ScheduledPresenceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener 
{		
	/**
	 * Keys shared by this fragment's arguments, the arguments passed to EventDialogFragment and
	 * the result intent read in onActivityResult, so both sides must use the same strings.
	 */
	public static String EXTRA_PRESENCE_ID = "PresenceId";
	public static String EXTRA_START_DATE = "StartDate";
	public static String EXTRA_PRESENCE_EVENT = "presenceEvent";
	public static String EXTRA_SELECTED_MONTH = "selectedMonth";
	public static String EXTRA_SELECTED_YEAR = "selectedYear";
	public static String EXTRA_CONTACT_ID = "contactId";
	public static String EXTRA_FUTURE_PRESENCE_RIGHTS = "futurePresenceRights";
	public static String EXTRA_ACTIVITY_RIGHTS = "activityRights";
	public static String EXTRA_ROLE_RIGHTS = "roleRights";
	public static String EXTRA_NOTE_RIGHTS = "noteRights";
	/**
	 * Kept from onCreateOptionsMenu and onPrepareOptionsMenu so that refreshEvents and
	 * onCreateView can update the "go to today" item outside the menu callbacks; it stays null
	 * until the menu is created.
	 */
	private Menu menu;
	/**
	 * Holds the add or edit dialog most recently opened; it is replaced each time, and its result
	 * comes back through onActivityResult with request code 1000.
	 */
	private EventDialogFragment addEventDialog;
	private SwipeRefreshLayout refreshLayout;
	private View monthsSelector;
	
	/**
	 * Maps a day key to that day's entries for the displayed month; populateList replaces it with
	 * the index it builds and iterates it to emit one header per day.
	 */
	private Map<Integer, ArrayList<DayEntry>> presenceCache = new TreeMap<Integer, ArrayList<DayEntry>>();
	/**
	 * A month of -1 or a year of -1 means not chosen yet; getCurrentMonth, getCurrentYear and
	 * refreshEvents fill them in lazily from the device clock. The month is zero-based, as in
	 * Calendar.MONTH, so January is 0 and December is 11.
	 */
	private int selectedMonth = -1;
	private int selectedYear = -1;
	/**
	 * Events of the displayed month. findEvent resolves taps against this list and deleteEvent
	 * removes entries from it before the server confirms, so it must always match what the adapter
	 * shows.
	 */
	private ArrayList<PresenceEvent> events = new ArrayList<PresenceEvent>();
	//Flag for check if month list loading is in progress
	private boolean isIdle = true;
	
	/**
	 * Number of months the selector is ahead of the current month. The arrow listeners and
	 * setArrowsEnabled keep it between 0 and 12 by disabling the left arrow at 0 and the right
	 * arrow at 12.
	 */
	private int monthOffset = 0;

	/**
	 * A non-null value switches every server call to its contact-specific variant and makes
	 * refreshEvents skip the disk cache.
	 */
	private String contactId = null;
	
	/**
	 * Rights read from the arguments in onCreateView; the matching boolean below is true only when
	 * the right is WRITE.
	 */
	private PresenceAccesRight futureRights = null;
	private PresenceAccesRight activityRights = null;
	private PresenceAccesRight roleRights = null;
	private PresenceAccesRight noteRights = null;
	/**
	 * Controls whether the add action is enabled and whether event rows get click listeners. The
	 * three flags after it are passed on to the event dialog as booleans.
	 */
	private boolean canWrite = true;
	private boolean activityWrite = true;
	private boolean roleWrite = true;
	private boolean noteWrite = true;
	
	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	private EventAdapter adapter = null;
	/**
	 * Guards showSyncAlert so the warning alert is added once per fragment instance; onDestroy
	 * clears it.
	 */
	private boolean alertShown = false;
	
	/**
	 * Adds the alert under this class's name as its key, which is the same key hideSyncAlert and
	 * onDestroy use to remove it.
	 */
	private void showSyncAlert(String message) {
		if(!alertShown) {
			EvrizoAlertsManager.getInstance().addWarningAlert(ScheduledPresenceFragment.class.getName(), message, true);
			alertShown = true;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		inflater.inflate(R.menu.schedule_presence_menu, menu);
		
		// The reference is stored before the super call so later refreshes can enable or disable
		// items without waiting for the next prepare pass.
		this.menu = menu;
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.schedule_presence, container, false);
		
		// Rights are read in a fixed order. A contact id first forces canWrite to false, and a
		// later future-presence-rights argument overrides it. For example, a contact id together
		// with WRITE rights ends with canWrite true.
		if(getArguments() != null) {
			if(getArguments().containsKey(EXTRA_CONTACT_ID)) {
				
				//Fetch other user's presencies from the server
				contactId = getArguments().getString(EXTRA_CONTACT_ID);
				
				//Don't allow to add presences for other users
				canWrite = false;
				
				// The empty view's header text is replaced only when viewing a contact; otherwise
				// the layout's own text stays.
				TextView emptyText = (TextView)view.findViewById(android.R.id.empty).findViewById(R.id.HeaderText);
				emptyText.setText(getString(R.string.nothing_scheduled_for_this_month));
				
			}
			
			//Check if there is a parent activity passing information about access rights to this data
			if(getArguments().containsKey(EXTRA_FUTURE_PRESENCE_RIGHTS)) {
				// Any value other than WRITE, including a null parcelable, leaves writing
				// disabled.
				futureRights = ((PresenceAccesRight)getArguments().getParcelable(EXTRA_FUTURE_PRESENCE_RIGHTS));
				if(futureRights == PresenceAccesRight.WRITE) {
					canWrite = true;
				}
				else {
					canWrite = false;
				}
			}
			
			if(getArguments().containsKey(EXTRA_ACTIVITY_RIGHTS)) {
				activityRights = ((PresenceAccesRight)getArguments().getParcelable(EXTRA_ACTIVITY_RIGHTS));
				if(activityRights == PresenceAccesRight.WRITE) {
					activityWrite = true;
				}
				else {
					activityWrite = false;
				}
			}
			
			if(getArguments().containsKey(EXTRA_ROLE_RIGHTS)) {
				roleRights = ((PresenceAccesRight)getArguments().getParcelable(EXTRA_ROLE_RIGHTS));
				if(roleRights == PresenceAccesRight.WRITE) {
					roleWrite = true;
				}
				else {
					roleWrite = false;
				}
			}
			
			if(getArguments().containsKey(EXTRA_NOTE_RIGHTS)) {
				noteRights = ((PresenceAccesRight)getArguments().getParcelable(EXTRA_NOTE_RIGHTS));
				if(noteRights == PresenceAccesRight.WRITE) {
					noteWrite = true;
				}
				else {
					noteWrite = false;
				}
			}
		}
		
		// If the menu was created before the view, it is refreshed now so the "go to today" state
		// matches the freshly read rights.
		if(menu != null) {
			updateMenuItems(menu);
		}
		
		recyclerView = (RecyclerView)view.findViewById(R.id.presence_recyclerview);
		
    	layoutManager = new LinearLayoutManager(getActivity());
    	recyclerView.setLayoutManager(layoutManager);
    	
    	monthsSelector = view.findViewById(R.id.months_selector);
    	// Must run after monthsSelector is assigned, because it writes the month label and
    	// attaches the arrow listeners to views inside it.
    	setupMonthSelector();
    	
    	refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
    	//register this main fragment container as the one receiving swipe events
    	refreshLayout.setOnRefreshListener(this);
    	refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    	
		return view;
	}

	/*
	 * Swipe down list refresh listener
	 */
	@Override
	public void onRefresh() {
		// Passing true bypasses the disk cache so a pull always asks the server.
		refreshEvents(true);
		// The spinner is hidden after a fixed 2000 ms whether or not the load has finished; the
		// list itself updates only when LoadEventsCallback runs.
		new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
            	refreshLayout.setRefreshing(false);
            }}, 2000);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The first load is posted to the main thread's queue rather than run inline, so it starts
		// after the current lifecycle callback returns.
		new Handler().post(new Runnable(){

			@Override
			public void run()
			{
				refreshEvents(false);
			}
			
		});		
		// The rationale dialog is offered only when storage access is missing and has not been
		// asked about before; both dialog buttons end up recording the request, so it appears at
		// most until the user answers.
		if(getActivity() != null && !PermissionsHandler.getInstance().isStorageGranted(getActivity()) &&
                !PermissionsHandler.getInstance().getPermissionAsked(getActivity(), PermissionsHandler.PermissionType.StorageFuturePresence)) {
            showStoragePermissionRationale(getActivity());
        }
	}
	
	@Override
	public void onPause()
	{
				
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
			
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// The alert lives in a shared manager outside this fragment, so it has to be removed
		// explicitly or it would outlive the screen.
		if(alertShown) {
			EvrizoAlertsManager.getInstance().removeAlert(ScheduledPresenceFragment.class.getName());
			alertShown = false;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// With request code 1000, result code 1 means a new event to add, 3 an edited event to
		// update and 2 a deletion. The event comes back as a parcelable under
		// EXTRA_PRESENCE_EVENT.
		if(requestCode == 1000 && resultCode == 1) {
			
			Bundle result = data.getExtras();
			if(result != null) {
				
				PresenceEvent event = result.getParcelable(EXTRA_PRESENCE_EVENT);
				
				if(getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				}
				
				addEvent(event);
			}
		}
		else if(requestCode == 1000 && resultCode == 3) {
			
			Bundle result = data.getExtras();
			if(result != null) {
				
				PresenceEvent event = result.getParcelable(EXTRA_PRESENCE_EVENT);
				
				if(getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				}
				
				// Besides this update request, the month is reloaded right away below, and
				// EditEventCallback reloads it again when the server confirms.
				updateEvent(event);
				
			}
			
			//Clear cached presence list and reload from server
			loadEvents(true);
			
		}
		else if(requestCode == 1000 && resultCode == 2) {
			
			// A deletion returns only the id and start date, not the whole event, and deleteEvent
			// finds the event itself.
			String presenceId = data.getStringExtra(EXTRA_PRESENCE_ID);
			String startDate = data.getStringExtra(EXTRA_START_DATE);
			deleteEvent(presenceId, startDate);
			
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		this.menu = menu;
		updateMenuItems(menu);
		
		// The item at index 1 is the add action. It is disabled and dimmed to alpha 128 of 255
		// when there is no network or no write right, and restored otherwise.
		if(!EvrizoUtils.isNetworkAvailable(getActivity()) || !canWrite) {
			menu.getItem(1).setEnabled(false);
			menu.getItem(1).getIcon().setAlpha(128);
		}
		else {
			menu.getItem(1).setEnabled(true);
			menu.getItem(1).getIcon().setAlpha(255);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.menu_add_scheduled_presence) {
			// The dialog is given the selected month and year so a new event defaults into the
			// month being viewed, along with the per-field write rights.
			addEventDialog = new EventDialogFragment();
			//Pass info about the current month
			Bundle args = new Bundle();
			args.putInt(EXTRA_SELECTED_MONTH, selectedMonth);
			args.putInt(EXTRA_SELECTED_YEAR, selectedYear);
			args.putBoolean(EXTRA_ACTIVITY_RIGHTS, activityWrite);
			args.putBoolean(EXTRA_ROLE_RIGHTS, roleWrite);
			args.putBoolean(EXTRA_NOTE_RIGHTS, noteWrite);
			addEventDialog.setArguments(args);
			addEventDialog.show(getFragmentManager().beginTransaction(), "add");
			
			//Set target fragment, so the result can be returned here
			addEventDialog.setTargetFragment(this, 1000);
			return true;
		}
		else if(item.getItemId() == R.id.menu_current_month) {
			goToCurrentMonth();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private View.OnClickListener previousMonthListener = new View.OnClickListener() 
	{
		public void onClick(View view)
		{
			// The post-decrement compares the old offset. For example, at offset 1 the test sees 1
			// and passes, the offset drops to 0, and the left arrow is disabled. The right arrow
			// is re-enabled afterwards because stepping back always leaves room to go forward.
			if(monthOffset-- > 0) {
				if(monthOffset <= 0) {
					monthsSelector.findViewById(R.id.left_arrow_image).setEnabled(false);
					monthsSelector.findViewById(R.id.left_arrow_image).setAlpha(0.5f);
				}
				else {
					monthsSelector.findViewById(R.id.left_arrow_image).setEnabled(true);
					monthsSelector.findViewById(R.id.left_arrow_image).setAlpha(1.0f);
				}
			}
			
			//Check right arrow also
			if(monthOffset < 12) {
				monthsSelector.findViewById(R.id.right_arrow_image).setEnabled(true);
				monthsSelector.findViewById(R.id.right_arrow_image).setAlpha(1.0f);
			}
			
			showPreviousMonth(view);
		}
	};
	
	private View.OnClickListener nextMonthListener = new View.OnClickListener() 
	{
		public void onClick(View view)
		{
			// The post-increment compares the old offset. For example, at offset 11 the test sees
			// 11 and passes, the offset becomes 12, and the right arrow is disabled so the view
			// cannot go past twelve months ahead.
			if(monthOffset++ < 12) {
				if(monthOffset >= 12) {
					monthsSelector.findViewById(R.id.right_arrow_image).setEnabled(false);
					monthsSelector.findViewById(R.id.right_arrow_image).setAlpha(0.5f);
				}
				else {
					monthsSelector.findViewById(R.id.right_arrow_image).setEnabled(true);
					monthsSelector.findViewById(R.id.right_arrow_image).setAlpha(1.0f);
				}
			}
			
			//Check left arrow also
			if(monthOffset > 0) {
				monthsSelector.findViewById(R.id.left_arrow_image).setEnabled(true);
				monthsSelector.findViewById(R.id.left_arrow_image).setAlpha(1.0f);
			}
			
			showNextMonth(view);
		}
	};
	
	/**
	 * Updates the screen before the server answers. The event is removed locally, the list is
	 * redrawn, and then the delete request is sent; DeleteEventCallback reloads the month on
	 * success or shows a toast on error.
	 */
	private void deleteEvent(String presenceId, String startDate) {
		
		if(getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		//Find the event and remove it from the displayed list
		PresenceEvent event = null;
		
		// Every entry whose id matches is removed, and the last match is kept for onEventSaved.
		for(int i = 0; i < events.size(); i++) {
			if(events.get(i).getPresenceId().equals(presenceId)) {
				event = events.get(i);
				events.remove(i);
			}
		}
		
		// With no match the event is null, and onEventSaved then does nothing.
		onEventSaved(event);
		clearPresenceCache();
		populateList(events);
		
		// The start date decides which occurrence of a recurring or external event is deleted.
		// confirmDelete passes an empty one for internal events.
		if(contactId == null) {
			PresenceClient.getInstance().deletePresencesFrom(presenceId, startDate, new DeleteEventCallback());
		}
		else {
			PresenceClient.getInstance().deletePresenceEntry(contactId, presenceId, startDate, new DeleteEventCallback());
		}
	}
	
	/*
	 * After successfully get response that the schedule
	 * has been saved to server (either edited or added)
	 * The future schedule flag is set
	 */
	private void onEventSaved(PresenceEvent event) {
		// Runs only for a real event while attached; it calls hasFutureSchedules so PresenceClient
		// recomputes its future-schedule state after a change.
		if(getActivity() != null && event != null) {
			//Force update cache
			PresenceClient.getInstance().hasFutureSchedules(getActivity());
		}
	}
	
	/**
	 * Builds the question from a string resource and appends the quoted event name, or just a
	 * question mark when the name is empty.
	 */
	private void confirmDelete(final PresenceEvent event) {
		
		String questionText = getString(R.string.schedule_presence_delete_confirmation);
		if(!TextUtils.isEmpty(event.getName())) {
			questionText += " \"" + event.getName() + "\"?";
		}
		else {
			questionText += "?";
		}
		
		AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(getActivity());
		confirmationDialog.setMessage(questionText);
		confirmationDialog.setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The source is compared in upper case, so "internal" and "Internal" also count as
				// internal.
				String startDate = event.getSource().toUpperCase(Locale.getDefault()).equals("INTERNAL") ?
						"" :  event.getStart();
				
				deleteEvent(event.getPresenceId(), startDate);
			}
			
		});
		confirmationDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		confirmationDialog.create().show();
	}
	
	/**
	 * With a null event the dialog opens without arguments, so none of the write-right flags are
	 * passed to it.
	 */
	private void openEditDialog(PresenceEvent event) {
		
		addEventDialog = new EventDialogFragment();
		
		if(event != null) {
			Bundle args = new Bundle();
			args.putParcelable(EXTRA_PRESENCE_EVENT, event);
			args.putBoolean(EXTRA_ACTIVITY_RIGHTS, activityWrite);
			args.putBoolean(EXTRA_ROLE_RIGHTS, roleWrite);
			args.putBoolean(EXTRA_NOTE_RIGHTS, noteWrite);
			addEventDialog.setArguments(args);
		}
		
		addEventDialog.show(getFragmentManager(), "add");
		
		//Set target fragment, so the result can be returned here
		addEventDialog.setTargetFragment(ScheduledPresenceFragment.this, 1000);
		
	}
	
	/**
	 * Held in a field so the dialog's click listener maps the clicked position `which` back to the
	 * same list the adapter shows.
	 */
	private ArrayList<EventMenuItem> eventMenuItems = null;
	
	/**
	 * Builds the long-press menu. Edit appears only for internal events, one delete option appears
	 * depending on recurrence, and cancel is always last. Action id 102 edits, 100 deletes all
	 * occurrences of a recurring event, 104 deletes a single event, and 103 cancels.
	 */
	private void showEventMenu(final PresenceEvent event) {
		
		if(event == null) {
			return;
		}
		
		//Pass info about the current presence entry
		final String presenceId = event.getPresenceId();
				
		eventMenuItems = new ArrayList<EventMenuItem>();
		
		// The upper-cased source check matches the one in confirmDelete and findEvent, so only
		// internal events can be edited.
		if(event.getSource().toUpperCase(Locale.getDefault()).equals("INTERNAL")) {
			
			eventMenuItems.add(new EventMenuItem(getString(R.string.schedule_item_menu_edit), 
					102, presenceId));
		}
		
		if(event.getRecurrence() != null) {
			eventMenuItems.add(new EventMenuItem(getString(R.string.schedule_item_menu_delete_all), 
					100, presenceId));
		}
		else {
			eventMenuItems.add(new EventMenuItem(getString(R.string.schedule_item_menu_delete), 
					104, presenceId));
		}
				
		eventMenuItems.add(new EventMenuItem(getString(R.string.button_cancel), 
				103, presenceId));
		
		EventMenuAdapter menuAdapter = new EventMenuAdapter(getActivity(), android.R.layout.select_dialog_item, eventMenuItems);
		
		AlertDialog.Builder optionsDialog = new AlertDialog.Builder(getActivity());
		optionsDialog.setTitle(event.getName());
		
		optionsDialog.setAdapter(menuAdapter, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Positions follow insertion order. For a non-recurring internal event, position 0
				// is edit (102), 1 is delete (104) and 2 is cancel (103).
				int result = eventMenuItems.get(which).actionId;
				
				//Return with the result code
				switch(result)
				{
					case 102:
						openEditDialog(event);
						break;
						
					case 100:
						confirmDelete(event);
						break;
						
					case 104:
						confirmDelete(event);
						break;
						
					case 103:
						break;
				
				}
				
				dialog.dismiss();
			}
		});
		
		optionsDialog.show();
		
	}
	
	/**
	 * Sends request to server to add also a recurring event. Both
	 * recurring and non recurring use the same server API call
	 * 
	 * @param event
	 */
	private void addEvent(PresenceEvent event) {
		// New one-off and recurring events use the same call; only the target differs, either the
		// current user or the contact in contactId. AddEventCallback keeps the event so
		// onEventSaved can be called after success.
		if(contactId == null) {
			PresenceClient.getInstance().addPresence(event, new AddEventCallback(event));	
		}
		else {
			PresenceClient.getInstance().addPresenceForUser(event, contactId, new AddEventCallback(event));
		}
	}
	
	/**
	 * Sends request to server to update an existing event
	 * 
	 * @param event
	 */
	private void updateEvent(PresenceEvent event) {
		// The server identifies the event by its presence id; the event object carries the new
		// field values.
		if(contactId == null) {
			PresenceClient.getInstance().updatePresence(event.getPresenceId(), event, new EditEventCallback(event));
		}
		else {
			PresenceClient.getInstance().updatePresenceById(contactId, event.getPresenceId(), event, new EditEventCallback(event));
		}
	}
	
	/**
	 * Loads the given month and displays it
	 * 
	 * @param month
	 * @param year
	 */
	private void showMonth(int month, int year)
	{
		// Sets the month first so the label, refreshEvents and the hashed cache key all see the
		// new month.
		setMonth(month, year);
		
		// The month index is used directly as an array index, so it must be 0 to 11;
		// showPreviousMonth and showNextMonth wrap it to keep it in range.
		String monthName = DateFormatSymbols.getInstance().getMonths()[month];
		String monthString = monthName + " " + year;
		((TextView)monthsSelector.findViewById(R.id.month_name_textview)).setText(monthString);
		
		refreshEvents(false);
	}
	
	/**
	 * Initialize the first month, arrows listeners etc
	 */
	private void setupMonthSelector() {
		
		//Setup first month
		int month = getCurrentMonth();
		// Both getters return the already selected values when set, so this shows the current
		// month only on first setup.
		int year = getCurrentYear();
		
		setMonth(month, year);
		
		String monthName = DateFormatSymbols.getInstance().getMonths()[month];
		String monthString = monthName + " " + year;
		((TextView)monthsSelector.findViewById(R.id.month_name_textview)).setText(monthString);
		
		// The selector starts at offset 0, so the left arrow starts disabled and browsing can only
		// go forward.
		if(monthOffset == 0) {
			monthsSelector.findViewById(R.id.left_arrow_image).setEnabled(false);
			monthsSelector.findViewById(R.id.left_arrow_image).setAlpha(0.5f);
		}
		
		monthsSelector.findViewById(R.id.left_arrow_image).setOnClickListener(previousMonthListener);
		monthsSelector.findViewById(R.id.right_arrow_image).setOnClickListener(nextMonthListener);
	}
	
	/**
	 * Requests events list for the current month
	 */
	private void refreshEvents(boolean clearCache) 
	{
		//Make sure we have at least this month loaded
		if(selectedMonth == -1) {
			selectedMonth = getCurrentMonth();
		}
		
		if(selectedYear == -1) {
			selectedYear = getCurrentYear();
		}
		
		//Check if we have already this month loaded
		String currentMonthKey = EvrizoUtils.md5("" + selectedMonth + selectedYear);		
		// The cache is skipped when the key is empty, when viewing a contact, or when the caller
		// asks for a clear.
		boolean reloadList = false;
		
		//Normal case: No cached presence to load, load data from server
		if(TextUtils.isEmpty(currentMonthKey) || contactId != null || clearCache) {
			reloadList = true;
		}
		//Obtain reference to disk cached presence list of this month
		else {
			// Emptied before being replaced by the cached list, so a failed read cannot show the
			// previous month's events.
			if(events != null) {
				events.clear();
			}
			
			if(getActivity() != null) {
				
				// The value read from disk may be null; the checks below treat a null or empty
				// list as stale.
				events = (ArrayList<PresenceEvent>)PresenceClient.getInstance().getCachedFutureSchedules(getActivity(), currentMonthKey);
				
				Date cacheDate = PresenceClient.getInstance().getCachedScheduleDate(getActivity(), currentMonthKey);
				if(cacheDate != null) {
					Calendar now = Calendar.getInstance();
					// Age of the cached copy in whole seconds. A copy written 45 s ago with three
					// events is shown from the cache, while one written 61 s ago, or one with no
					// events, triggers a server load.
					long millis = now.getTime().getTime() - cacheDate.getTime();
					long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
					
					//Refresh cached schedules if older than 60 sec
					if (seconds <= 60 && events != null && events.size() > 0) {
						reloadList = false;
					}
					else {
						reloadList = true;
					}
				}
				else {
					reloadList = true;
				}
			}
			else {
				reloadList = true;
			}
		}
		
		//Empty events list: load events for the current month from the server
		if(reloadList) {
			// The list is emptied before the server call, so taps during the load find nothing
			// until LoadEventsCallback replaces it.
			events = new ArrayList<PresenceEvent>();
			loadEvents(true);
			
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(true);
			}
		}
		//We have already this month cached, show this without the need to connect to the server
		else {
			if(events != null && events.size() > 0) {
				// The cached copy is sorted by start date before display, the same order
				// LoadEventsCallback applies to server data.
				Collections.sort(events, new EventDateComparator());
			}
			
			//Clear day/presence mapping cache
			clearPresenceCache();
			
			populateList(events);			
		}
		
		// Called in both branches so "go to today" reflects the new month and whether a load has
		// just started.
		updateMenuItems(menu);
	}
	
	/**
	 * Only index 0 is checked and only if it is the "go to today" item. It is disabled while a
	 * load is running, because isIdle is false, and also when the current month is already shown;
	 * otherwise it is enabled.
	 */
	private void updateMenuItems(Menu menu) {
		
		//Update enabled/disabled status for actionbar menuitems
		if(menu != null && menu.size() > 0) {
			// isIdle is false from loadEvents until a LoadEventsCallback method sets it back to
			// true.
			if(isIdle) {
				if(isCurrentMonth()) {
					//Disable "go to today" option if visible month is showing today
					if(menu.getItem(0).getItemId() == R.id.menu_current_month) {
						menu.getItem(0).setEnabled(false);
						menu.getItem(0).getIcon().setAlpha(128);
					}
				}
				else {
					//Enable "go to today" option if visible month is not showing today
					if(menu.getItem(0).getItemId() == R.id.menu_current_month) {
						menu.getItem(0).setEnabled(true);
						menu.getItem(0).getIcon().setAlpha(255);
					}
				}
			}
			else {
				//Disable "go to today" option because loading in progress
				if(menu.getItem(0).getItemId() == R.id.menu_current_month) {
					menu.getItem(0).setEnabled(false);
					menu.getItem(0).getIcon().setAlpha(128);
				}
			}
		}
	}
	
	private void goToCurrentMonth() {		
		//Toggle to current month (only if we are not in current right now)
		if(!isCurrentMonth()) {
			// Does nothing when the current month is already shown. Otherwise it loads the month
			// and resets the offset and both arrows to their starting state.
			showMonth(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
			monthOffset = 0;
			//Initial set to current month so disable left arrow (allow browse only in future)
			monthsSelector.findViewById(R.id.left_arrow_image).setEnabled(false);
			monthsSelector.findViewById(R.id.left_arrow_image).setAlpha(0.5f);
			
			monthsSelector.findViewById(R.id.right_arrow_image).setEnabled(true);
			monthsSelector.findViewById(R.id.right_arrow_image).setAlpha(1.0f);
		}
	}
	
	/*
	 * Clears the GUI cache for showing a particular month
	 */
	private void clearPresenceCache() {
		// Clearing the map only discards the day index; populateList rebuilds it from the events
		// list on every call.
		if(presenceCache != null) {
			presenceCache.clear();
		}
	}
	
	/**
	 * Sends the request to the server for the events in the
	 * selected month. The data is fetched via a callback based API.
	 */
	private void loadEvents(boolean forceRefresh)
	{
		// Recomputed from the selected month so the server result is stored under the key
		// refreshEvents reads.
		String currentMonthKey = EvrizoUtils.md5("" + selectedMonth + selectedYear);
		
		//Disable arrows until response received from server
		setArrowsEnabled(false);
		
		// Marks a load in progress. Arrows and the "go to today" item stay disabled until
		// LoadEventsCallback runs.
		isIdle = false;
		
		// Contact lists always reload through LoadEventsCallback(true); own lists pass the
		// caller's flag. Both request the range from getMonthStart to getMonthEnd.
		if(contactId == null) {
						
			PresenceClient.getInstance().fetchAndCacheSchedules(getMonthStart(selectedMonth, selectedYear),
					getMonthEnd(selectedMonth, selectedYear), true, currentMonthKey, new LoadEventsCallback(forceRefresh), getActivity());
		}
		else {
			PresenceClient.getInstance().fetchPresenceList(contactId, getMonthStart(selectedMonth, selectedYear),
					getMonthEnd(selectedMonth, selectedYear), true, new LoadEventsCallback(true), getActivity());
		}
	}
	
	/**
	 * Each arrow is touched only when it has room to move. At offset 0 the left arrow is never
	 * enabled here, and at offset 12 the right one is never enabled, so the window limits survive
	 * a load.
	 */
	private void setArrowsEnabled(boolean enabled) {
		//Left arrow only applies when browsing ahead of the current month
		if(monthOffset > 0) {
			monthsSelector.findViewById(R.id.left_arrow_image).setEnabled(enabled);
			if(enabled) {
				monthsSelector.findViewById(R.id.left_arrow_image).setAlpha(1.0f);
			}
			else {
				monthsSelector.findViewById(R.id.left_arrow_image).setAlpha(0.5f);
			}
		}
		
		if(monthOffset < 12) {
			monthsSelector.findViewById(R.id.right_arrow_image).setEnabled(enabled);
			if(enabled) {
				monthsSelector.findViewById(R.id.right_arrow_image).setAlpha(1.0f);
			}
			else {
				monthsSelector.findViewById(R.id.right_arrow_image).setAlpha(0.5f);
			}
		}
	}
	
	
	/**
	 * Populates the list or a prepared event list and
	 * updates the count of items too
	 * 
	 */
	private void populateList(List<PresenceEvent> events)
	{
		
		// Returns without touching the adapter or progress state when detached, since the string
		// and index calls below need an activity.
		if(getActivity() == null) {
			return;
		}
		
		// Mixed list of HeaderItem, DayEntry and FooterItem objects; EventAdapter chooses a row
		// layout by each element's type.
		ArrayList<Object> adapterItems = new ArrayList<Object>();
				
		//Prepare a day indexed cache for easy lookup of events
		presenceCache = PresenceDayIndexer.getInstance().buildIndex((ArrayList<PresenceEvent>)events, getActivity(), selectedMonth);
				
		// A null or empty index shows the empty view. In both branches the progress indicator is
		// switched off.
		if(presenceCache != null && presenceCache.size() > 0) {
			
			for(Map.Entry<Integer, ArrayList<DayEntry>> entry : presenceCache.entrySet()) {
				
				ArrayList<DayEntry> currentPresences = entry.getValue();
				if(currentPresences != null && currentPresences.size() > 0) {
					
					// Orders entries within a day using StartDateComparator. The header label is
					// then taken from the first entry, so sorting must happen first.
					Collections.sort(currentPresences, new StartDateComparator());
					
					//Add section header
					DayEntry firstDay = currentPresences.get(0);
					// For today's day the label becomes the upper-cased "today" string, a dash,
					// and the day label.
					String headerLabel = firstDay.dayLabel;
					if(firstDay.today) {
						headerLabel = getString(R.string.today).toUpperCase(Locale.getDefault()) + " - " + firstDay.dayLabel;
					}
					
					HeaderItem headerItem = new HeaderItem();
					headerItem.text = headerLabel;
					adapterItems.add(headerItem);
					
					for(DayEntry scheduledEvent : currentPresences) {
						//Set humped together list of subtitle tags to be used for removing presences by key from the
						//displayed adapter items list
						String adapterEntryKey = entry.getKey() + ":" + scheduledEvent.presenceId + ":" + scheduledEvent.endDate;
						// The key has the form dayKey:presenceId:endDate. The row click handlers
						// split it on ":" and take index 1 as the presence id.
						scheduledEvent.extra = new String(adapterEntryKey);
						
						adapterItems.add(scheduledEvent);
					}
					
				}
			}
			
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
			
			if(getView() != null) {
				getView().findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
			}
		}
		//No future events found for this month
		else {
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
			
			if(getView() != null) {
				getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			}
		}
		
		//Add footer if list is not empty
		if(adapterItems.size() > 0) {
			// The footer is added only when at least one header or entry exists, so an empty month
			// shows only the empty view.
			FooterItem footerItem = new FooterItem();
			adapterItems.add(footerItem);
		}
		
		// A new adapter is set on every call instead of notifying the old one, so scroll position
		// and row state are reset after each reload.
		adapter = new EventAdapter(adapterItems);
    	recyclerView.setAdapter(adapter);
    	
    	//Show syncing/syncing failed alerts here if applicable
    	String syncStatus = PresenceClient.getInstance().getSyncStatus();
    	
    	// The sync status string is checked against PresenceClient's enum values. A failure shows
    	// one warning, cached-only shows another with the sync end date appended, and any other
    	// non-empty status removes the alert; an empty status leaves it unchanged.
    	String syncEndDateTime = PresenceClient.getInstance().getSyncEndDate();
    	if(!TextUtils.isEmpty(syncStatus)) {
    		// The alert is added only once per fragment through alertShown, so a later different
    		// warning does not replace a shown one.
    		if(PresenceClient.SyncStatus.ExchangeSyncFailed.matches(syncStatus)) {
    			//Set syncing failed alert and show it to user
    			showSyncAlert(getString(R.string.external_events_sync_failed_error));
    		}
    		else if(PresenceClient.SyncStatus.ExchangeSyncCachedEventsOnly.matches(syncStatus)) {
    			
    			//Show synchronized until todays date 
    			String cacheDateTag = "";
    			if(!TextUtils.isEmpty(syncEndDateTime)) {
    				cacheDateTag = formatDateKey(syncEndDateTime);
    			}
    			
    			showSyncAlert(getString(R.string.external_events_sync_cached_only_error) + " " + cacheDateTag);
    		}
    		else {
    			hideSyncAlert();
    		}
    	}
	}
	
	/**
	 * Turns an ISO timestamp into a year-month-day label with zero-padded month and day. A parsed
	 * month index of 2 and day 5 give "-03-05" after the year.
	 */
	private String formatDateKey(String dateKey) {
		
		Date reference = EvrizoUtils.parseIsoDate(dateKey);
		
		String dateLabel = "";
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(reference);
		
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		
		// Calendar months are zero-based, so one is added before padding.
		dateLabel += year + "-";
		month += 1;
		dateLabel += month < 10 ? "0" + month : month;
		dateLabel += "-";
		dateLabel += day < 10 ? "0" + day : day;
		
		return dateLabel;
	}
	
	/**
	 * Removes by the class-name key, without changing alertShown.
	 */
	private void hideSyncAlert() {
		EvrizoAlertsManager.getInstance().removeAlert(ScheduledPresenceFragment.class.getName());	
	}
	
	/**
	 * A getter with a side effect: on first call it stores the current month into selectedMonth,
	 * so later calls keep returning it even if the real month changes.
	 */
	public int getCurrentMonth()
	{
		if(selectedMonth == -1)  {
			//This month
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			selectedMonth = cal.get(Calendar.MONTH);
		}
		
		return selectedMonth;
	}
	
	/**
	 * Like getCurrentMonth, it caches the current year into selectedYear the first time.
	 */
	public int getCurrentYear()
	{
		if(selectedYear == -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			selectedYear = cal.get(Calendar.YEAR);
		}
		
		return selectedYear;
	}
	
	/**
	 * Calculates the last moment of the last day of the month
	 */
	public String getMonthEnd(int month, int year)
	{
		// Clearing removes the current date and time before the fields are set, so no leftover
		// value leaks into the result.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		
		//Set desired month and year
		cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);        
        cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
        
		
		//Set the last day of month
		int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The last day is set after month and year, so getActualMaximum sees the right month.
		// Month 1 (February) in a leap year gives 29, and the result is 23:59:59.999 on that day.
		cal.set(Calendar.DAY_OF_MONTH, actualMaximum);
		
		Date lastDayOfMonth = cal.getTime();
		
		return EvrizoUtils.formatIso(lastDayOfMonth);
	}
	
	/**
	 * Calculates the first day of the month
	 */
	public String getMonthStart(int month, int year)
	{
		// After clear the milliseconds are already zero, so the start is exactly midnight on day 1
		// in the device's default time zone.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		//Set desired month and year
		cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);		
		
		//Set the first day of month
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		//Set time to start of day, 00:00:00
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		// Returned as ISO text through EvrizoUtils.formatIso, the same format getMonthEnd uses, so
		// the pair forms the request range.
		Date firstDayOfMonth = cal.getTime();
		return EvrizoUtils.formatIso(firstDayOfMonth);
	}
	
	/**
	 * Returns whether the selected month is the current month
	 */
	public boolean isCurrentMonth() {
		// Compares against the live clock rather than getCurrentMonth, whose value is cached in
		// selectedMonth.
		Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        
        return selectedMonth == currentMonth && selectedYear == currentYear;
	}
	
	/**
	 * Shows the previous month
	 */
	public void showPreviousMonth(View view) {
		// Wraps January back to December of the previous year: month 0 in year Y becomes month 11
		// in year Y-1.
		selectedMonth -= 1;
		
		if(selectedMonth < 0) {
			selectedMonth = 11;
			selectedYear -= 1;
		}
		
		showMonthAt(selectedMonth, selectedYear);
	}
	
	/**
	 * Shows the next month. A month is usually loaded from server
	 * but if it exists on internal cache it will be loaded directly from disk cache.
	 */
	public void showNextMonth(View view) {
		// Wraps December into January of the next year: month 11 in year Y becomes month 0 in year
		// Y+1.
		selectedMonth += 1;
		
		if(selectedMonth > 11) {
			selectedYear += 1;
			selectedMonth = 0;
		}
		
		showMonthAt(selectedMonth, selectedYear);
	}
	
	/**
	 * Only delegates to showMonth; the arrow listeners reach showMonth through showPreviousMonth
	 * and showNextMonth.
	 */
	public void showMonthAt(int month, int year) {
		showMonth(month, year);
	}
	
	/**
	 * Sets the selected month and year only; the month label
	 * is not updated and no events are loaded
	 * 
	 * @param month
	 * @param year
	 */
	public void setMonth(int month, int year) {
		selectedMonth = month;
		selectedYear = year;
	}
	
	/**
	 * Handles the result of updateEvent. Only onError and onSuccess act; the event and events
	 * callbacks are ignored.
	 */
	private class EditEventCallback implements PresenceListener 
	{
		PresenceEvent event;
		
		EditEventCallback(PresenceEvent event) {
			this.event = event;
		}
		
		@Override
		public void onEvent(PresenceEvent event)
		{
			//Do nothing
		}
		
		@Override
		public void onEvents(ArrayList<PresenceEvent> events)
		{
			//Do nothing
		}
		
		/**
		 * Response code 0 is shown as a new line with the no-network text; any other code is shown
		 * as its number inside the error string.
		 */
		@Override
		public void onError(int responseCode, String message)
		{
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				EvrizoAlertsManager.getInstance().showToast(getString(R.string.add_schedule_event_error, 
						(responseCode == 0 ? "\n" + getString(R.string.notification_no_network): "" + responseCode)), Toast.LENGTH_SHORT);		
			}
		}
		
		/**
		 * Reloads the month from the server, then lets PresenceClient refresh its future-schedule
		 * state.
		 */
		@Override
		public void onSuccess()
		{
			loadEvents(true);
			onEventSaved(event);
		}
	}
	
	/**
	 * Handles the result of addEvent exactly as EditEventCallback handles updates, with the same
	 * error string and reload on success.
	 */
	private class AddEventCallback implements PresenceListener 
	{
		private PresenceEvent event = null;
		
		AddEventCallback(PresenceEvent event) {
			this.event = event;
		}
		
		@Override
		public void onEvent(PresenceEvent event)
		{
			//Do nothing
		}
		
		@Override
		public void onEvents(ArrayList<PresenceEvent> events)
		{
			//Do nothing
		}
		
		@Override
		public void onError(int responseCode, String message)
		{
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				EvrizoAlertsManager.getInstance().showToast(getString(R.string.add_schedule_event_error, 
						(responseCode == 0 ? "\n" + getString(R.string.notification_no_network): "" + responseCode)), Toast.LENGTH_SHORT);		
			}
		}
		
		@Override
		public void onSuccess()
		{
			loadEvents(true);
			onEventSaved(event);
		}
	}
	
	/**
	 * Receives the month list requested by loadEvents. Every outcome re-enables the arrows and
	 * sets isIdle to true, so the "go to today" item can be enabled again.
	 */
	private class LoadEventsCallback implements PresenceListener 
	{
		/**
		 * When true, the day index is cleared before the new list is shown.
		 */
		boolean reload = false;
		
		public LoadEventsCallback(boolean reload) {
			this.reload = reload;
		}
		
		/**
		 * A single-event reply carries no list, so the displayed rows are left as they are and
		 * only the idle state is restored.
		 */
		@Override
		public void onEvent(PresenceEvent event)
		{
			//Enable arrows
			setArrowsEnabled(true);
			
			isIdle = true;
			
			if(getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
		}
		
		/**
		 * The reply is sorted and then copied into a new list, so later changes to the events list
		 * do not affect the list PresenceClient passed in.
		 */
		@Override
		public void onEvents(ArrayList<PresenceEvent> events)
		{
			//Populate list
			if(events != null && events.size() > 0) {
				Collections.sort(events, new EventDateComparator());
				ScheduledPresenceFragment.this.events = new ArrayList<PresenceEvent>(events);
			}
			else {
				ScheduledPresenceFragment.this.events = new ArrayList<PresenceEvent>();
			}
			
			//Clear GUI day/presence entry cache
			if(reload) {
				clearPresenceCache();
			}
			
			populateList(ScheduledPresenceFragment.this.events);
			
			//Enable arrows
			setArrowsEnabled(true);
			
			isIdle = true;
			
			if(getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
		}
		
		/**
		 * Rows already on screen are kept on error; only an empty events list shows the empty
		 * view.
		 */
		@Override
		public void onError(int responseCode, String message)
		{
			
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
			
			//Show always empty list text when we don't have events to show
			if(events == null || events.size() == 0) {
				//Clear GUI day/presence entry cache
				clearPresenceCache();
				
				if(getView() != null) {
					getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				}
			}
			
			if(getActivity() != null) {
				
				EvrizoAlertsManager.getInstance().showToast(getString(R.string.get_schedule_events_list_error, 
						(responseCode == 0 ? "\n" + getString(R.string.notification_no_network): "" + responseCode)), Toast.LENGTH_SHORT);
				
				getActivity().invalidateOptionsMenu();
			}
			
			//Enable arrows
			setArrowsEnabled(true);
			
			isIdle = true;
		}

		/**
		 * Like onEvent, it restores idle state without changing the rows.
		 */
		@Override
		public void onSuccess()
		{
			//Enable arrows
			setArrowsEnabled(true);
			
			isIdle = true;
			
			if(getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
			
		}
	}
	
	/**
	 * Handles deleteEvent's request. The row is already gone locally, so success only reloads the
	 * month and an error shows a toast.
	 */
	private class DeleteEventCallback implements PresenceListener 
	{
		@Override
		public void onEvent(PresenceEvent event)
		{
			//Do nothing
		}
		
		@Override
		public void onEvents(ArrayList<PresenceEvent> events)
		{
			//Do nothing
		}
		
		@Override
		public void onError(int responseCode, String message)
		{
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				EvrizoAlertsManager.getInstance().showToast(getString(R.string.delete_schedule_event_error, 
						(responseCode == 0 ? "\n" + getString(R.string.notification_no_network): "" + responseCode)), Toast.LENGTH_SHORT);		
			}
		}
		
		/**
		 * The reload replaces the locally edited list with the server's view of the month.
		 */
		@Override
		public void onSuccess()
		{
			//Clear cached presence list and reload from server
			loadEvents(true);
		}		
	}
	
	/**
	 * Orders day entries so that multi-day and last-day entries go last;
	 * other entries are ordered by their day key date.
	 */
	public class StartDateComparator implements Comparator<DayEntry>
	{
		/**
		 * If the left entry is multi-day or a last day, the result is 1 without looking at the
		 * right entry. Otherwise, if the right entry is, the result is -1. Only when neither is do
		 * the parsed dates decide.
		 */
		@Override
		public int compare(DayEntry lhs, DayEntry rhs)
		{
			int val;
			
			if(lhs.multiDay || lhs.lastDay) {
				val = 1;
			}
			else if(rhs.multiDay || rhs.lastDay) {
				val = -1;
			}
			else {
				val = EvrizoUtils.parseIsoDate(lhs.date).compareTo(EvrizoUtils.parseIsoDate(rhs.date));
			}
			
			return val;
		}
	}
	
	/**
	 * Orders events by their start date in ascending order.
	 */
	private class EventDateComparator implements Comparator<PresenceEvent>{

		/**
		 * Both start strings are parsed with EvrizoUtils.parseIsoDate and compared as Dates,
		 * giving ascending start order.
		 */
		@Override
		public int compare(PresenceEvent lhs, PresenceEvent rhs)
		{
			Date startDate = EvrizoUtils.parseIsoDate(lhs.getStart());
			Date endDate = EvrizoUtils.parseIsoDate(rhs.getStart());
			
			return startDate.compareTo(endDate);
		}
	}
	
	/**
	 * One row of the long-press menu: the visible label and the action id that the menu's click
	 * listener switches on.
	 */
	class EventMenuItem {
		
		String label;
		int actionId;
		
		public EventMenuItem(String label, int actionId, String note) {
			this.label = label;
			this.actionId = actionId;
		}
	}
	
	/**
	 * Uses the platform select_dialog_item layout and sets each row's text from the item label.
	 */
	class EventMenuAdapter extends ArrayAdapter<EventMenuItem> {

		private ArrayList<EventMenuItem> items;
		
		public EventMenuAdapter(Context context, int textViewResourceId, ArrayList<EventMenuItem> items) {
			super(context, textViewResourceId, items);

			this.items = items;
		}
		
		/**
		 * The default ArrayAdapter text is overwritten with the label so the row shows the
		 * localized text, not the object's toString.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = super.getView(position, convertView, parent);
			TextView title = (TextView)row.findViewById(android.R.id.text1);
			title.setText(items.get(position).label);
			
			return row;
		}
	}
	
	/**
	 * Shows the mixed list built by populateList, with header, event and footer rows keyed by
	 * element type.
	 */
	public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		private ArrayList<Object> items;
		
		public EventAdapter(ArrayList<Object> items) {
			this.items = items;
		}
		
		@Override
		public int getItemCount()
		{
			return items == null ? 0 : items.size();
		}
		
		/**
		 * Header is 0, day entry 1 and footer 2. Any other object gives -1, which
		 * onCreateViewHolder and onBindViewHolder treat as an event row.
		 */
		@Override
		public int getItemViewType(int position)
		{
			if(items.get(position) instanceof DayEntry) {
				return 1;
			}
			else if(items.get(position) instanceof HeaderItem) {
				return 0;
			}
			else if(items.get(position) instanceof FooterItem) {
				return 2;
			}
			
			return -1;
		}
				
		/**
		 * The row tag carries the adapter key and a second tag carries the entry's date; the click
		 * handlers use both to find the event.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			switch (getItemViewType(position)) {
	    	
	    	case 0: {
	    		HeaderViewHolder headerRow = (HeaderViewHolder)holder;
	    		HeaderItem headerItem = (HeaderItem)items.get(position);
	    		headerRow.monthLabel.setText(headerItem.text);
	    		break;
	    	}
	    	
	    	case 1: {
	    		EventViewHolder eventRow = (EventViewHolder)holder;
	    		DayEntry dayEntry = (DayEntry)items.get(position);
	    		
	    		eventRow.itemView.setTag(dayEntry.extra);
	    		
	    		//Pass also date reference (used for repeating event deletion)
	    		eventRow.itemView.setTag(R.id.SchedulePreseceTag, dayEntry.date);
	    		
	    		//Set fragment content
	    		bindEvent(eventRow, dayEntry);
	    		
	    		break;
	    	}
	    	
	    	case 2: {
	    		FooterViewHolder footer = (FooterViewHolder)holder;
	    		//Nothing to bind for the footer
	    		break;
	    	}
	    	
	    	// Repeats the day-entry binding for unknown types; this casts the element to DayEntry.
	    	default: {
	    		EventViewHolder eventRow = (EventViewHolder)holder;
	    		DayEntry dayEntry = (DayEntry)items.get(position);
	    		
	    		eventRow.itemView.setTag(dayEntry.extra);
	    		
	    		//Pass also date reference (used for repeating event deletion)
	    		eventRow.itemView.setTag(R.id.SchedulePreseceTag, dayEntry.date);
	    		
	    		//Set fragment content
	    		bindEvent(eventRow, dayEntry);
	    		
	    		break;
	    	}
			
			}
		}
		
		/**
		 * Inflates the layout for the view type; unknown types get the event row layout, matching
		 * the default branch of onBindViewHolder.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RecyclerView.ViewHolder item = null;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			
			View itemView = null;
	    	switch (viewType) {
	    	
	    	case 0:
	    		itemView = inflater.inflate(R.layout.schedule_presence_item_header, parent, false);
	    		item = new HeaderViewHolder(itemView);
	    		break;
	    	case 1:
	    		itemView = inflater.inflate(R.layout.schedule_presence_row, parent, false);
	    		item = new EventViewHolder(itemView);
	    		break;
	    	case 2:
	    		itemView = inflater.inflate(R.layout.rounded_list_footer, parent, false);
	    		item = new FooterViewHolder(itemView);
	    		break;
	    	default:
	    		itemView = inflater.inflate(R.layout.schedule_presence_row, parent, false);
	    		item = new EventViewHolder(itemView);
	    		break;
			}
	    	
	    	return item;
		}
		
		/**
		 * Caches the row's views. Click and long-click handling exists only for rows created while
		 * canWrite is true.
		 */
		public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

			TextView nameText;
			TextView valueText;
			TextView roleText;
			TextView noteText;
			TextView startTimeText;
			TextView endTimeText;
			TextView allDayText;
			TextView endDateText;
			ImageView presenceIcon;
			ImageView recurrenceIcon;
			ImageView exchangeIcon;
			
			public EventViewHolder(View itemView) {
				super(itemView);
				
				nameText = (TextView)itemView.findViewById(R.id.activity_name_textview);
				valueText = (TextView)itemView.findViewById(R.id.activity_value_textview);
				roleText = (TextView)itemView.findViewById(R.id.role_value_textview);
				noteText = (TextView)itemView.findViewById(R.id.note_textview);
				startTimeText = (TextView)itemView.findViewById(R.id.start_time_textview);
				endTimeText = (TextView)itemView.findViewById(R.id.end_time_textview);
				allDayText = (TextView)itemView.findViewById(R.id.all_day_textview);
				endDateText = (TextView)itemView.findViewById(R.id.end_date_textview);
		
				presenceIcon = (ImageView)itemView.findViewById(R.id.presence_icon);
				
				recurrenceIcon = (ImageView)itemView.findViewById(R.id.recurrence_imageview);
				exchangeIcon = (ImageView)itemView.findViewById(R.id.exchange_imageview);
		        
		        // Rights are checked when the holder is built, so read-only rows never react to
		        // taps.
		        if(canWrite) {
		        	itemView.setOnClickListener(this);
			        itemView.setOnLongClickListener(this);
		        }
			}

			/**
			 * Reads the presence id from the key tag and the entry date from the second tag, then
			 * opens the editor only for an internal event.
			 */
			public void onClick(View view) {
				String tag = (String)view.getTag();
				
				//Get the presence note from the tag (format is 
				//dayIndex:presenceNote:endDateLabel)
				
				String note = tag.split(":")[1];
				
				// The date tag lets findEvent pick the matching occurrence of an external event.
				String baseDate = (String)view.getTag(R.id.SchedulePreseceTag);
				
				if(!TextUtils.isEmpty(note)) {
					PresenceEvent event = findEvent(note, baseDate);
					// Editing is limited to internal sources, as in showEventMenu.
					if(event != null && "INTERNAL".equals(event.getSource().toUpperCase(Locale.getDefault()))) {		
						openEditDialog(event);
					}
				}
			}

			/**
			 * Opens the options menu for the event found from the tags; showEventMenu ignores a
			 * null result.
			 */
			public boolean onLongClick(View view) {
				String tag = (String)view.getTag();
								
				String note = tag.split(":")[1];
				
				String baseDate = (String)view.getTag(R.id.SchedulePreseceTag);
				
				showEventMenu(findEvent(note, baseDate));
				return false;
			}
		}
		
		public class FooterViewHolder extends RecyclerView.ViewHolder {
			
			public FooterViewHolder(View itemView) {
				super(itemView);
			}
		}
		
		public class HeaderViewHolder extends RecyclerView.ViewHolder {
			
			private TextView monthLabel;
			
			public HeaderViewHolder(View itemView) {
				super(itemView);
				
				monthLabel = (TextView)itemView.findViewById(R.id.month_name_textview);
			}
		}
		
		/**
		 * Fills one event row from its DayEntry and sets the visibility of each view for the
		 * entry's kind, because a recycled holder may still show values from another entry.
		 */
		public void bindEvent(EventViewHolder row, PresenceDayIndexer.DayEntry entry)
		{
			if(entry != null) {
			
				//Set presence icon color base on activity access right
				if(entry.hasContact) {
					// The icon is green only when the entry's activity is found and active; a
					// missing activity or an IllegalActivityIdException leaves it red with an
					// empty name.
					boolean activityAccessRight = false;
					
					String activityName = "";
					
					try {
						UserActivity activity = SessionConfigManager.getInstance().getActivity(entry.activityId);
						if(activity != null) {
							activityName = activity.getName();
							activityAccessRight = activity.isActive();
						}
					}
					catch (IllegalActivityIdException e) {
						e.printStackTrace();
					}
					
					if(activityAccessRight) {
						row.presenceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_presence_green));
					}
					else {
						row.presenceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_presence_red));
					}
					
					row.valueText.setText(activityName);
					row.valueText.setVisibility(View.VISIBLE);
					row.presenceIcon.setVisibility(View.VISIBLE);
				}
				else {
					//Invisible presence icon and also hide contact related GUI elements
					row.presenceIcon.setVisibility(View.INVISIBLE);
					row.valueText.setVisibility(View.INVISIBLE);
				}
				
				if(!TextUtils.isEmpty(entry.name)) {
					row.nameText.setText(entry.name);
				}
				else {
					row.nameText.setText(getString(R.string.schedule_unnamed_event));
				}
				
				//Role name or location
				if(!TextUtils.isEmpty(entry.role)) {
					String roleName = "";
					
					try
					{
						// An unknown role id is caught and shown as an empty role name, but the
						// role view stays visible.
						Role role = SessionConfigManager.getInstance().getRole(entry.role);
						if(role != null) {
							roleName = role.getName();
						}
					}
					catch (IllegalRoleIdException e) {
						e.printStackTrace();
					}
					
					row.roleText.setText(roleName);
					row.roleText.setVisibility(View.VISIBLE);
				}
				else {
					row.roleText.setVisibility(View.INVISIBLE);
				}
				
				if(!TextUtils.isEmpty(entry.note)) {
					row.noteText.setText(entry.note);
					row.noteText.setVisibility(View.VISIBLE);
				}
				else {
					row.noteText.setVisibility(View.INVISIBLE);
				}
			
				//A multi day event show "All day" text, end time and end date is visible for arbitrary day
				//Note: All day text is hidden for beginning and ending days
				if(entry.multiDay) {
					//First day can has start time visible if it game with some time
					if(entry.firstDay) {
						// The first day of a multi-day event shows its start time with the end
						// time and end date.
						row.startTimeText.setVisibility(View.VISIBLE);
						row.startTimeText.setText(entry.startTime);
						row.endTimeText.setText(entry.endTime);
						row.endDateText.setText(entry.endDate);
						row.endDateText.setVisibility(View.VISIBLE);
					}
					else if(entry.lastDay) {
						//Last day can has end time visible if it game with some time
						row.startTimeText.setText("00:00");
						row.endTimeText.setText(entry.endTime);
						row.startTimeText.setVisibility(View.VISIBLE);
						row.endTimeText.setVisibility(View.VISIBLE);
						row.endDateText.setVisibility(View.GONE);
						row.allDayText.setVisibility(View.INVISIBLE);
					}
					else {
						//Arbitrary day 
						row.startTimeText.setVisibility(View.INVISIBLE);
						row.allDayText.setVisibility(View.VISIBLE);
						row.endTimeText.setText(entry.endTime);
						row.endDateText.setText(entry.endDate);
						row.endDateText.setVisibility(View.VISIBLE);
						row.endTimeText.setVisibility(View.VISIBLE);
					}
				}
				else if(entry.allDay) {
					//Set just All day if this this event is all day and it is not a multi day
					row.allDayText.setVisibility(View.VISIBLE);
					row.endDateText.setVisibility(View.INVISIBLE);
					row.endTimeText.setVisibility(View.INVISIBLE);
					row.startTimeText.setVisibility(View.INVISIBLE);
				}
				else {
					//Normal event in this day
					row.startTimeText.setText(entry.startTime);
					row.endTimeText.setText(entry.endTime);
					row.startTimeText.setVisibility(View.VISIBLE);
					row.endTimeText.setVisibility(View.VISIBLE);
					row.allDayText.setVisibility(View.GONE);
					row.endDateText.setVisibility(View.INVISIBLE);
				}
				
				// External entries show the exchange icon and never the recurrence icon; only
				// internal entries can show the recurrence icon.
				if(entry.external) {
					row.exchangeIcon.setVisibility(View.VISIBLE);
					row.recurrenceIcon.setVisibility(View.INVISIBLE);
				}
				else {
					row.exchangeIcon.setVisibility(View.INVISIBLE);
					
					if(entry.recurring) {
						row.recurrenceIcon.setVisibility(View.VISIBLE);							
					}
					else {
						row.recurrenceIcon.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			//Pass the row tag to the context menu view when editing is allowed
			if(canWrite) {
				// Copies the row's adapter key onto the context menu view, so that view carries
				// the same presence id as the row.
				row.itemView.findViewById(R.id.context_menues).setTag(row.itemView.getTag());
			}
		}
		
		/**
		 * Scans the events list in order and returns the first match, or null when the list is
		 * empty or nothing matches. The start date is compared as an exact string.
		 */
		private PresenceEvent findEvent(String presenceId, String startDate) {
			
			if(events != null && events.size() > 0) {
				for(PresenceEvent event : events) {
					//Internal events match by id alone, others also need the start date
					if(presenceId.equals(event.getPresenceId()) &&
							(event.getSource().toUpperCase(Locale.getDefault()).equals("INTERNAL") ||
							event.getStart().equals(startDate))) {
						
						return event;
					}
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Day section header row; text is the day label, with the "today" prefix for today.
	 */
	public class HeaderItem
	{
		public String text;
	}
	
	/**
	 * Marker object appended after the last day so the adapter adds the footer layout.
	 */
	public class FooterItem {
		
	}
	
	/**
	 * Shown after a permanent denial. Both buttons record the request, so the dialog is not
	 * offered again, and the positive button also opens the app settings.
	 */
	public void showStoragePermissionDenied(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(true);
		dialog.setMessage(R.string.storage_permission_denial);
		dialog.setTitle(R.string.storage_permission);

		dialog.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				PermissionsHandler.getInstance().savePermissionAsked(context, PermissionsHandler.PermissionType.StorageFuturePresence, true);
				PermissionsHandler.getInstance().openAppSettings(context);
			}
		});

		dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				PermissionsHandler.getInstance().savePermissionAsked(context, PermissionsHandler.PermissionType.StorageFuturePresence, true);
			}
		});

		dialog.show();
	}

	/**
	 * Explains why storage access is needed before asking. Skip records the request so the prompt
	 * is not repeated.
	 */
	public void showStoragePermissionRationale(final Context context) {
		if(context==null) {
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(true);
		dialog.setMessage(R.string.storage_permission_reason);
		dialog.setTitle(R.string.storage_permission);

		dialog.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				// The result arrives in onRequestPermissionsResult, which handles request code 5.
				PermissionsHandler.getInstance().requestStoragePermission(ScheduledPresenceFragment.this, PermissionsHandler.PermissionType.StorageFuturePresence);
			}
		});

		dialog.setNegativeButton(R.string.settings_wizard_button_skip, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				PermissionsHandler.getInstance().savePermissionAsked(context, PermissionsHandler.PermissionType.StorageFuturePresence, true);
			}
		});

		dialog.show();
	}
	
	/**
	 * Only acts on API 23 or later and request code 5. Each denied permission sets grantGained to
	 * false and sets hasPermission from shouldShowStorageRationale.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 5) {
			boolean hasPermission = true;
			boolean grantGained = true;
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
				} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					// A false result here, meaning no rationale would be shown, is read as a
					// permanent denial and leads to the settings dialog below, unless the request
					// was already recorded.
					hasPermission = PermissionsHandler.getInstance().shouldShowStorageRationale((AppCompatActivity) getActivity());
					grantGained = false;
				}
			}

			// If everything was granted the month is refreshed. A denial that can still be asked
			// about is only recorded, without a dialog.
			if (!hasPermission) {
				if (!PermissionsHandler.getInstance().getPermissionAsked(getActivity(), PermissionsHandler.PermissionType.StorageFuturePresence))
					showStoragePermissionDenied(getActivity());
			} else {
				if (grantGained) {
					refreshEvents(false);
				} else {
					PermissionsHandler.getInstance().savePermissionAsked(getActivity(), PermissionsHandler.PermissionType.StorageFuturePresence, true);
				}
			}
		}
	}

}
