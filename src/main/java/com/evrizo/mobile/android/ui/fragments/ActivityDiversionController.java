/*
 * Drives a fragment's activity spinner and expiry button, turning user choices into presence
 * change requests and showing the current activity, expiry time and call diversion number.
 * bindViews must run first, because almost every other method dereferences the fragment it stores.
 * onCursorLoaded reads the current activity, availability and expiry from cursor rows, rebuilds
 * the spinner and asks the diversion service for the number. Spinner picks and dialog results from
 * handleIntent both go through setActivityStatus to PresenceDispatcher. statusReceiver hides the
 * progress bar when a sync ends and sends any pending diversion number. registerStatusReceiver and
 * unregisterListeners are meant to be called as a pair.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.DiversionServiceListener;
import com.evrizo.engine.sdk.OperationResult;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class ActivityDiversionController {
    private ImageButton expireButton;
    private Spinner activitySpinner;
    private Cursor cursor;
    /**
     * Null until bindViews; later code calls fragment.getActivity() without a null check, so calls
     * made before binding throw.
     */
    private Fragment fragment=null;
    private ProgressBar progressBar;
    private View rootView=null;
    private PresenceEndTimeDialog endTimeFragment;
    /**
     * Consumes the first onItemSelected after each bind, so the spinner's initial selection
     * callback does not send a presence change.
     */
    boolean ignoreNextSelection=true;
    /**
     * The activity whose id matched the cursor's current row. isActivityChanged compares spinner
     * picks against it, so while it is null, picks send nothing.
     */
    private UserActivity selectedActivity = null;
    private String diversionNumber = null;
    /**
     * Taken from DATA2 of the cursor row. getView uses it for the closed spinner's icon colour
     * instead of each entry's own isActive.
     */
    private boolean availability = false;
    /**
     * Null means nothing to send. An empty string is still sent (diversion option 1).
     * statusReceiver consumes it when a sync finished broadcast arrives.
     */
    private String pendingDiversionNumber = null;
    /**
     * ISO date text read from DATA3. getView treats "never" or empty as "no expiry".
     */
    private String expiryTime = "";
    private ValueChangeListener availabilityListener;
    private ArrayList<UserActivity> activities = null;

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                int code = intent.getIntExtra("state", -1);
                // 257 = presence sync finished, 258 = presence sync failed
                switch (code) {
                    case 257:
                        if (progressBar != null) {
                            if (progressBar.getVisibility() != View.GONE)
                                progressBar.setVisibility(View.GONE);
                        }
                        // The diversion number goes out only after the presence sync finishes, so
                        // it follows the presence change. Clearing it afterwards means one
                        // broadcast sends it once.
                        if (pendingDiversionNumber != null)
                        {
                            sendDiversionNumber(pendingDiversionNumber);
                            pendingDiversionNumber = null;
                        }
                        break;

                    case 258:
                        if (progressBar!=null) {
                            if (progressBar.getVisibility() != View.GONE)
                                progressBar.setVisibility(View.GONE);

                            // The reason is checked only inside the progressBar null check, so
                            // without a progress bar a rejected activity triggers no refresh. Any
                            // other reason only hides the bar.
                            if (intent.hasExtra("reson"))
                            {
                                String reason = intent.getStringExtra("reson");
                                if (!TextUtils.isEmpty(reason) && reason.equalsIgnoreCase("contact.presence.invalid.activity"))
                                {
                                    // The server rejected the activity, so the activity list is
                                    // refreshed. The shortcut refresh is delayed 1000 ms to give
                                    // the update time to arrive. It is skipped if rootView is null
                                    // or the fragment is not a ActivityFragment.
                                    SessionConfigManager.getInstance().requestUpdate();
                                    if (rootView != null)
                                        rootView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (fragment instanceof ActivityFragment)
                                                    ((ActivityFragment)fragment).refreshShortcuts();
                                            }
                                        },1000);
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    private DiversionServiceListener diversionListener = new DiversionServiceListener() {
        @Override
        public void OnDiversionStatusChanged(final String phoneNumber) {
            // The field is set before refreshSpinner because the adapter's getView reads the
            // field, not the argument.
            diversionNumber = phoneNumber;
            refreshSpinner(phoneNumber);
        }

        @Override
        public void OnGetRequestStatusChanged(DiversionService.DiversionRequestStatus diversionRequestStatus, OperationResult operationResult) {
            // Only DONE hides the bar; other statuses leave it showing. The view is touched
            // through runOnUiThread, and nothing happens once the fragment has no activity.
            if (diversionRequestStatus == DiversionService.DiversionRequestStatus.DONE) {
                if (fragment.getActivity()!=null)
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                if (progressBar.getVisibility() != View.GONE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
            }
        }

        @Override
        public void OnSetRequestStatusChanged(DiversionService.DiversionRequestStatus diversionRequestStatus, OperationResult operationResult) {
            if (diversionRequestStatus == DiversionService.DiversionRequestStatus.DONE) {
                if (fragment.getActivity()!=null)
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                if (progressBar.getVisibility() != View.GONE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
            }
        }
    };

    /**
     * Registers the listener so the outcome can hide the bar later. The set request is sent only
     * when the server address, domain and ticket are non-empty; the username may be empty. If the
     * engine is missing or not started, nothing is sent, and the caller has already cleared the
     * pending number.
     */
    private void sendDiversionNumber(String phoneNumber)
    {
        if (EvrizoApplication.getInstance().getSession().getEngine()!=null && EvrizoApplication.getInstance().getSession().getEngine().isStarted()) {

            EvrizoApplication.getInstance().getSession().getEngine().getDiversionService().AddDiversionServiceListener(diversionListener);
            String serverAddress = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, "");
            String domain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
            String ticket = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, "");
            String username = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, "");
            if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(serverAddress) && !TextUtils.isEmpty(ticket)) {
                if (progressBar != null) {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }
                EvrizoApplication.getInstance().getSession().getEngine().getDiversionService().SetDiversionPhoneNumber(serverAddress,domain, username,ticket,phoneNumber);
            }
        }
    }
    /**
     * Checks the current row first, then advances until a row's "type" string equals the number.
     * On true, the cursor is left on the matching row, and the caller reads DATA1 and DATA2 from
     * that row. Example: rows of type 1, 3, 5 starting at row 0 → compare "1", move to "3", move
     * to "5", return true at row 2. On false, the cursor ends past the last row.
     */
    private boolean hasDataType(Cursor c, int dataType)
    {
        if (!c.isClosed())
        {
            String dataTypeStr = Integer.toString(dataType);
            if (dataTypeStr.equals(c.getString(c.getColumnIndex("type"))))
                return true;

            while (c.moveToNext())
                if (dataTypeStr.equals(c.getString(c.getColumnIndex("type"))))
                    return true;
        }
        return false;
    }

    /**
     * phoneNumber is not read here. notifyDataSetChanged makes getView redraw from the
     * controller's fields, so callers set diversionNumber first.
     */
    private void refreshSpinner(final String phoneNumber)
    {
        if (fragment.getActivity() != null ) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activitySpinner != null && activitySpinner.getAdapter() != null) {
                        ((ActivitySpinnerAdapter) activitySpinner.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the spinner from the session's activity list. The selection comes from the cursor's
     * current activity id, and availability and expiryTime come from the same cursor.
     */
    private void loadActivitiesFromCursor(Cursor cursor)
    {
        UserActivity currentSelectedActivity = new UserActivity();
        int selection = 0;
        if (cursor != null && cursor.moveToFirst())
        {
            // A row of type 5 carries the current activity and its availability
            if (hasDataType(cursor, 5))
            {
                currentSelectedActivity.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)));
                int activity =cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.DATA2));
                // DATA2 values other than 0 or 1 keep the previous availability.
                if (activity ==0) {
                    availability = false;
                } else if (activity == 1) {
                    availability = true;
                }
            }
            // If hasDataType found no row, the cursor is past the last row and getString throws
            // CursorIndexOutOfBoundsException. That exception is swallowed, and expiryTime keeps
            // its old value.
            if (cursor.getColumnIndex(ContactsContract.Data.DATA3) > -1 && cursor.getColumnIndex(ContactsContract.Data.DATA3) < cursor.getColumnCount())
                try {
                    expiryTime = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                } catch (CursorIndexOutOfBoundsException E) {
                    //ignore
                }
        }
        selectedActivity = null;
        activities = new ArrayList<>(SessionConfigManager.getInstance().getActivities());
        if (activities != null) {
           // There is no break, so the last entry with a matching id wins, and the listener fires
           // once per match. With no match, selectedActivity stays null, selection stays 0 and the
           // listener is not told.
           for (int i = 0; i < activities.size(); i++) {
                UserActivity candidate = activities.get(i);
                if (candidate.getId().equals(currentSelectedActivity.getId())) {
                    selectedActivity = candidate;
                    selection = i;
                    if (availabilityListener != null)
                        availabilityListener.onStateChanged(availability);
                }
            }
        }

        if (fragment.getActivity()!=null) {
            ArrayAdapter<UserActivity> adapter = new ActivitySpinnerAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item, activities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (activitySpinner != null) {
                // Setting the matched position does not send a change: if it triggers
                // onItemSelected, isActivityChanged compares equal ids and returns false.
                activitySpinner.setAdapter(adapter);
                activitySpinner.setSelection(selection);
            }
        }
    }

    private UserActivity getSelectedActivity()
    {
        // Returns null when the spinner is unbound or empty, so handleIntent then falls back to
        // the "activity_id" extra alone.
        if (activitySpinner!=null && activitySpinner.getCount()>0)
            return (UserActivity) activitySpinner.getSelectedItem();

        return null;
    }

    private boolean isActivityChanged(UserActivity activityCandidate)
    {
        // Example: current "A", pick "B" → true; pick "A", or no current activity known → false.
        return activityCandidate!=null && selectedActivity!=null && !TextUtils.equals(activityCandidate.getId(), selectedActivity.getId());
    }

    /**
     * Shows the service's cached number at once, then asks the server for a fresh one, which
     * arrives through OnDiversionStatusChanged. The cached number is returned only when the
     * credentials are present; otherwise null is returned, even though the field was already
     * updated. Example: engine started but domain empty → field set to the cached number, returns
     * null.
     */
    private String queryDiversionNumber()
    {
        String diversionNumber = null;
        if (EvrizoApplication.getInstance().getSession().getEngine() != null && EvrizoApplication.getInstance().getSession().getEngine().isStarted()) {
            String currentNumber = EvrizoApplication.getInstance().getSession().getEngine().getDiversionService().GetDiversionPhoneNumber();
            // The local variable shadows the field, so the field is named through the outer this.
            ActivityDiversionController.this.diversionNumber = currentNumber;
            refreshSpinner(currentNumber);
            EvrizoApplication.getInstance().getSession().getEngine().getDiversionService().AddDiversionServiceListener(diversionListener);
            String serverAddress = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, "");
            String domain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
            String ticket = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, "");
            String username = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, "");
            if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(serverAddress) && !TextUtils.isEmpty(ticket)) {
                if (progressBar != null) {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }
                EvrizoApplication.getInstance().getSession().getEngine().getDiversionService().QueryDiversionPhoneNumber(serverAddress,domain, username,ticket);
                diversionNumber = currentNumber;
            }
        }
        return diversionNumber;
    }

    /**
     * Sends a presence change as an intent to PresenceDispatcher. The set_timed precedence is
     * timed, then nextWorkingDay, then forever. With no flag set, "never" is sent, which is the
     * same as forever. An empty activityId does nothing. Offline, only a toast is shown.
     */
    public void setActivityStatus(AppCompatActivity activity, final String activityId, boolean timed, boolean nextWorkingDay, boolean forever, String timedString, boolean availability, boolean isManualDiversion) {
        if (TextUtils.isEmpty(activityId) )
            return;

        if (EvrizoUtils.isNetworkAvailable(activity)) {
            String timedTime = "never";
            if (timed || nextWorkingDay || forever) {
                // Both branches build the same intent except for "set_timed": the timed string,
                // "nextworkingday", or "never". The intent is limited to this app's package.
                Intent intent = new Intent(fragment.getActivity(), MainFragmentActivity.class);
                intent.setAction(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
                intent.putExtra("set_act", activityId);
                if (timed) {
                    intent.putExtra("set_timed", timedString);
                }else if (nextWorkingDay) {
                    intent.putExtra("set_timed", "nextworkingday");
                }else if (forever) {
                    intent.putExtra("set_timed", "never");
                }
                intent.putExtra("set_availability", availability);
                intent.putExtra("forcePremappedDiversion", isManualDiversion);
                intent.setPackage(activity.getPackageName());
                PresenceDispatcher.getInstance().requestPresenceChange(intent);
                // No null check here, so bindViews must have run. statusReceiver hides the bar
                // when the sync finishes or fails.
                progressBar.setVisibility(View.VISIBLE);
                return;
            } else {
                Intent intent = new Intent(fragment.getActivity(), MainFragmentActivity.class);
                intent.setAction(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
                intent.putExtra("set_act", activityId);
                intent.putExtra("set_timed", timedTime);
                intent.putExtra("set_availability", availability);
                intent.putExtra("forcePremappedDiversion", isManualDiversion);
                intent.setPackage(activity.getPackageName());
                PresenceDispatcher.getInstance().requestPresenceChange(intent);
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            EvrizoAlertsManager.getInstance().showToast(activity.getString(R.string.notification_no_network), Toast.LENGTH_SHORT);
        }

    }

    public void setPendingDiversionNumber(String phoneNumber) {
        // Stored only; statusReceiver sends it on the next sync finished broadcast.
        this.pendingDiversionNumber = phoneNumber;
    }
    /**
     * The cursor is kept for resetSelection. Activities load before the diversion query so the
     * spinner already has an adapter when refreshSpinner redraws it.
     */
    public void onCursorLoaded(Cursor cursor) {
        this.cursor = cursor;
        loadActivitiesFromCursor(cursor);
        queryDiversionNumber();
    }

    public void setAvailabilityListener(ValueChangeListener listener) {
        availabilityListener = listener;
    }

    /**
     * Applies a result from the end time dialog. The activity id comes from the extras, else from
     * the spinner. Availability comes from the extras, else from the session's activity; an
     * unknown id ends silently.
     */
    public void handleIntent(Intent intent) {
        Bundle arguments = intent.getExtras();
        if (arguments != null) {
            String dialogEvent = arguments.getString("selected_option", null);
            if (!TextUtils.isEmpty(dialogEvent)) {
                String activityId = null;

                if (arguments.containsKey("activity_id")) {
                    activityId = arguments.getString("activity_id");
                }
                else if (getSelectedActivity()!=null) {
                    activityId = getSelectedActivity().getId();
                }

                boolean availability = true;
                if (arguments.containsKey("availability")) {
                    availability = arguments.getBoolean("availability");
                }
                else if (activityId!=null) {
                    try {
                        availability = SessionConfigManager.getInstance().getActivity(activityId).isActive();
                    } catch (IllegalActivityIdException e) {
                        //ignore
                        return;
                    }
                }

                // Option 0 forces the premapped diversion and clears the pending number. Option 1
                // queues an empty number. Option 2 queues "diversion_number" if present, else
                // null. Any other value leaves calldivert false and the pending number unchanged.
                int diversionOption = 0;
                boolean calldivert = false;
                if (arguments.containsKey("diversion_option")) {
                    diversionOption = arguments.getInt("diversion_option");
                }
                if (diversionOption ==0)
                {
                    calldivert = true;
                    pendingDiversionNumber = null;
                }else if (diversionOption ==1)
                {
                    calldivert = false;
                    pendingDiversionNumber = "";
                }
                else if (diversionOption ==2)
                {

                    calldivert = false;
                    if (arguments.containsKey("diversion_number")) {
                        pendingDiversionNumber = arguments.getString("diversion_number");
                    }
                    else
                        pendingDiversionNumber = null;
                }
                // "set_end_time" sends a timed change only when "expiry_time_changed" is true.
                // Otherwise every flag is false, and setActivityStatus sends "never". An unknown
                // option sends nothing, but the pending number set above still stands.
                if (dialogEvent.equals("never")) {
                    if (activityId != null)
                        setActivityStatus((AppCompatActivity) fragment.getActivity(), activityId, false, false, true, null, availability, calldivert);
                } else if (dialogEvent.equals("set_end_time")) {
                    String timedTime = null;
                    boolean selectedTime = false;
                    selectedTime = arguments.getBoolean("expiry_time_changed", false);
                    if (selectedTime) {
                        timedTime = arguments.getString("expiry_time", null);
                    }
                    if (activityId != null)
                        setActivityStatus((AppCompatActivity) fragment.getActivity(), activityId, selectedTime, false,false,timedTime, availability, calldivert);
                } else if (dialogEvent.equals("until_next")) {
                    if (activityId != null)
                        setActivityStatus((AppCompatActivity) fragment.getActivity(), activityId, false, true,false,null, availability, calldivert);
                }
            }
        }
    }

    /**
     * Stores the fragment and views and wires the listeners. It also resets ignoreNextSelection on
     * every bind, so each fresh spinner swallows its first callback.
     */
    public void bindViews(Fragment fragment, View view) {
        this.fragment = fragment;
        rootView = view;
        expireButton = (ImageButton) view.findViewById(R.id.activity_expire_button);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        ignoreNextSelection = true;

        activitySpinner = (Spinner) rootView.findViewById(R.id.activity_spinner);
        ActivitySpinnerAdapter adapter = new ActivitySpinnerAdapter(this.fragment.getActivity(), android.R.layout.simple_spinner_item, SessionConfigManager.getInstance().getActivities());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(adapter);
        if (selectedActivity!=null)
            activitySpinner.setSelection(adapter.getPositionForId(selectedActivity.getId()));

        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ignoreNextSelection) {
                    ignoreNextSelection=false;
                } else {
                    UserActivity activity = (UserActivity) activitySpinner.getSelectedItem();
                    if (isActivityChanged(activity)) {
                        // A plain spinner pick sends no timing, which becomes "never", uses the
                        // entry's own isActive as availability, and never forces the premapped
                        // diversion.
                        setActivityStatus((AppCompatActivity) ActivityDiversionController.this.fragment.getActivity(), activity.getId(), false, false,false,null, activity.isActive(), false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        expireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state to the dialog and targets the hosting fragment with
                // request code 1000. The diversion number is included only when it is non-empty.
                endTimeFragment = new PresenceEndTimeDialog();

                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("expiry_time", expiryTime);

                UserActivity activity = getSelectedActivity();
                if (activity!=null)
                    bundle.putString("activity_id", activity.getId());
                bundle.putBoolean("availability", availability);
                bundle.putBoolean("contacts_presence",false);
                if (!TextUtils.isEmpty(diversionNumber))
                    bundle.putString("diversion_number", diversionNumber);
                endTimeFragment.setArguments(bundle);
                endTimeFragment.show(ActivityDiversionController.this.fragment.getFragmentManager().beginTransaction(), "endtimefragment");
                endTimeFragment.setTargetFragment(ActivityDiversionController.this.fragment, 1000);
            }
        });
        expireButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // Dims the button while pressed. Returning false lets the click listener still
                // fire.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        expireButton.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        expireButton.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reloads from the stored cursor. With no cursor yet, loadActivitiesFromCursor skips the row
     * reads and still rebuilds the list with position 0 selected.
     */
    public void resetSelection() {
        selectedActivity = null;
        loadActivitiesFromCursor(cursor);
    }

    /**
     * Unregistering first keeps repeated calls from registering twice; IllegalArgumentException
     * means it was not registered. From API 33, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
     * out.
     */
    public void registerStatusReceiver() {
        if (fragment.getActivity()!=null) {
            try {
                fragment.getActivity().unregisterReceiver(statusReceiver);
            } catch (IllegalArgumentException e) {
                //ignore
            }
            IntentFilter syncStateFilter = new IntentFilter("PRESENCE_SYNC_STATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                fragment.getActivity().registerReceiver(statusReceiver, syncStateFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                fragment.getActivity().registerReceiver(statusReceiver, syncStateFilter);
        }
    }

    /**
     * Counterpart to registerStatusReceiver and to the listener added by the diversion requests.
     * The service listener is removed only while the engine is started.
     */
    public void unregisterListeners() {
        try {
            if (fragment.getActivity() != null)
                fragment.getActivity().unregisterReceiver(statusReceiver);
        } catch (IllegalArgumentException e) {
            //ignore
        }

        if ((EvrizoApplication.getInstance().getSession().getEngine()!=null) && EvrizoApplication.getInstance().getSession().getEngine().isStarted())
            EvrizoApplication.getInstance().getSession().getEngine().getDiversionService().RemoveDiversionServiceListener(diversionListener);
    }

    /**
     * The closed spinner (getView) is drawn from the controller's availability, expiryTime and
     * diversionNumber. Drop-down rows use each entry's own isActive.
     */
    public class ActivitySpinnerAdapter extends ArrayAdapter<UserActivity> {

        private Context context;

        public ActivitySpinnerAdapter(Context context, int textViewResourceId, Collection<UserActivity> objects) {
            super(context, textViewResourceId);
            this.context = context;
            addAll(new LinkedList<UserActivity>(objects));
        }

        /**
         * Returns 0 when no entry matches, so an unknown id selects the first entry. id must be
         * non-null.
         */
        public int getPositionForId(String id) {
            for (int i = 0; i < getCount(); i++) {
                if (id.equals(getItem(i).getId()))
                    return i;
            }
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity entry = super.getItem(position);

            View row = convertView;
            // The "NO_ACTIVITY_SET" entry gets no icon set below, so it always gets a freshly
            // inflated row; a recycled row would keep another entry's icon.
            if (row == null || "NO_ACTIVITY_SET".equals(entry.getId()))
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.spinner_custom_selected_layout, null);
            ((TextView) row.findViewById(R.id.text1)).setText(entry.getName());
            if (!"NO_ACTIVITY_SET".equals(entry.getId())) {
                if (entry.isActive()) {
                    ((TextView) row.findViewById(R.id.text1))
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    ((TextView) row.findViewById(R.id.text1))
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_presence_red, 0, 0, 0);
                }
            }
            // 10 dp of top and bottom padding converted to pixels; at density 2.0 that is 20 px.
            int topbottom = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources()
                            .getDisplayMetrics());
            row.setPadding(row.getPaddingLeft(), topbottom, row.getPaddingRight(),
                    topbottom);
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null)
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.spinner_custom_selected_layout, null);

            ((TextView) row.findViewById(R.id.text1)).setTextColor(ContextCompat.getColor(
                    getContext(), R.color.menu_text_color));
            ((TextView) row.findViewById(R.id.text2)).setTextColor(ContextCompat.getColor(
                    getContext(), R.color.menu_text_color));
            ((TextView) row.findViewById(R.id.diversion_number)).setTextColor(ContextCompat.getColor(
                    getContext(), R.color.menu_text_color));
            UserActivity entry = super.getItem(position);
            ((TextView) row.findViewById(R.id.text1)).setText(entry.getName());
                if (ActivityDiversionController.this.availability) {
                ((TextView) row.findViewById(R.id.text1))
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_presence_green, 0, 0, 0);
            } else {
                ((TextView) row.findViewById(R.id.text1))
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_presence_red, 0, 0, 0);
            }

            // The expiry time is shown unless it is "never" or empty. It is parsed as an ISO date
            // and formatted for the context's locale settings.
            if (!"never".equals(ActivityDiversionController.this.expiryTime)
                    && !TextUtils.isEmpty(ActivityDiversionController.this.expiryTime)) {
                ((TextView) row.findViewById(R.id.text2)).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.text2))
                        .setText(EvrizoUtils.formatDateAndTime(
                                EvrizoUtils.parseIsoDate(ActivityDiversionController.this.expiryTime), context));
                row.findViewById(R.id.time_layout).setAnimation(ViewHelper.fadeInAnimation(150));
                row.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
            } else {
                row.findViewById(R.id.time_layout).setAnimation(ViewHelper.fadeOutAnimation(150));
                row.findViewById(R.id.time_layout).setVisibility(View.GONE);
            }
            // The diversion row shows only when a non-empty number is known; refreshSpinner
            // redraws it when the service reports a change.
            if (!TextUtils.isEmpty(ActivityDiversionController.this.diversionNumber)) {
                row.findViewById(R.id.diversion_layout).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.diversion_number))
                        .setText(ActivityDiversionController.this.diversionNumber);
            } else {
                row.findViewById(R.id.diversion_layout).setVisibility(View.GONE);
            }
            return row;
        }
    }
}
