/*
 * Shows a paged list of call-log entries for one caller within distribution groups. It fetches
 * them as JSON through Volley and renders them with an inner RecyclerView adapter and view holder.
 * onCreateView reads the fragment arguments, hands identity and group data to a CallLogResponse
 * helper that builds URLs and parses replies, requests the first page, and then lets a scroll
 * listener request further pages keyed by the last loaded item's id. Row taps open a popup of
 * assign, unassign and handled actions, a note dialog or an agent picker, and each of these ends
 * in updateCallLog, a PUT whose parsed reply replaces the row at the adapter's stored
 * contextPosition. agentsMap caches agent lists per group id and is handed back to the target
 * fragment with request code 1001 when the fragment is destroyed.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.groups.CallLogItem;
import com.evrizo.mobile.android.groups.CallLogResponse;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupRepository;
import com.evrizo.mobile.android.groups.GroupContact;
import com.evrizo.mobile.android.groups.HandledStatus;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupCallLogFragment extends BaseFragment {

    /**
     * Item ids for the popup menu entries built in onClick and matched again in onMenuItemClick;
     * they only have to differ from each other within that popup.
     */
    private static final int ASSIGN_MENU = 104;
    private static final int UNASSIGN_MENU = 105;
    private static final int CANCEL_MENU = 106;
    private static final int ASSIGN_TO_MENU = 107;
    private static final int HANDLED_MENU = 108;

    /**
     * Shared queue obtained from RequestQueueProvider in onCreateView; both the paged GET and the
     * single-item PUT are added to it.
     */
    private RequestQueue requestQueue;
    /**
     * Helper that holds the user identity and group data, builds request URLs, parses responses
     * and keeps the answered, missed and forwarded counts of the last parsed page; it is created
     * in onCreate so it exists before onCreateView configures it.
     */
    private CallLogResponse groupHelper;
    private GroupCallLogFragment.CallLogAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView logRecyclerView;
    /**
     * Header views filled in by the page response handler: the count in parentheses, the caller
     * number and a description of which calls are listed.
     */
    public TextView callCountView, callerIdView, callTypeView;
    private ArrayList<DistributionGroup> groups = null;
    /**
     * Caller whose calls are listed; passed to every page request and shown in the header and in
     * the "all calls from" menu title.
     */
    private String callerNumber = null;

    /**
     * Read from the selectedItemType argument; in the response handler it is overwritten in both
     * branches before the header switch, so the header type comes from groupLogType or ALL.
     */
    private CallLogItem.ItemType filterType = CallLogItem.ItemType.ALL;
    /**
     * Call type of the tapped group log item; passed to the URL builder and, while showAllCalls is
     * false, chooses the header count and text.
     */
    private CallLogItem.ItemType groupLogType = null;
    /**
     * Group of the tapped item, used for requests and the header while showAllCalls is false.
     */
    private int itemGroupId = -1;
    /**
     * Hint of the total number of items, taken from the helper after each successful page and
     * compared with pageSize to decide hasMorePages.
     */
    private int totalCount = -1;
    private boolean loadAllPages = false;
    /**
     * Toggled by the options menu item; true queries preSelectedGroupId without the union flag,
     * false queries itemGroupId with it.
     */
    private boolean showAllCalls = false;
    /**
     * Number of items asked for per request; also the threshold the hint count must exceed for
     * more pages to be fetched.
     */
    private int pageSize = 30;
    /**
     * Cleared when the hint count from the last response is zero or no larger than pageSize, which
     * stops the scroll listener from asking for more.
     */
    private boolean hasMorePages = true;
    private String preSelectedGroupName = null;
    private String groupDomain = null;
    private int preSelectedGroupId = -1;
    private ArrayList<DistributionGroup.AgentDTO> agentsInGroup = null;
    /**
     * Cache of agent lists per group id; replaced in onCreateView by the map passed in the
     * arguments and filled further when the assign-to action fetches agents.
     */
    private HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>> agentsMap = new HashMap<>();

    /**
     * Scroll metrics written by the scroll listener on each downward scroll; note the names hold
     * different values than they suggest, see the listener.
     */
    int visibleItemCount, firstVisibleItem, totalItemCount;

    /**
     * Guard against overlapping page requests: cleared by the scroll listener before it asks for
     * the next page and set again only in the success handler of loadCallLogs.
     */
    private boolean loadReady = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because onCreateView immediately passes identity and
        // group data into it.
        groupHelper = new CallLogResponse();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu must contain menu_show_all_calls, since findItem's result is used
        // without a null check.
        inflater.inflate(R.menu.group_logs_detailed_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_show_all_calls);
        // Title combines the localized prefix with the caller number, e.g. the prefix followed by
        // a space and the number.
        item.setTitle(getString(R.string.all_calls_from) + " " + callerNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_calllog_detailed_layout, container, false);

        // Arguments are required here; every value below is read from the same bundle.
        groups = getArguments().getParcelableArrayList("groups");
        callerNumber = getArguments().getString("callerNumber", null);

        // The item type is converted with fromName only when a non-empty name was passed;
        // otherwise filterType keeps ALL.
        String stype = getArguments().getString("selectedItemType", null);
        if (!TextUtils.isEmpty(stype)) {
            filterType = CallLogItem.ItemType.fromName(stype);
        }

        // Without this argument groupLogType stays null and is passed as such to the URL builder.
        String s = getArguments().getString("itemGroupLogType", null);
        if (!TextUtils.isEmpty(s)) {
            groupLogType = CallLogItem.ItemType.fromName(s);
        }

        getArguments().getInt("selectedGroupId", -1);
        itemGroupId = getArguments().getInt("itemGroupId", -1);

        // Name of the group preselected by the caller screen; forwarded to the helper with the
        // group data.
        preSelectedGroupName = getArguments().getString("preSelectedGroupName", null);

        // Domain used for the agent fetch, but only when the item's group is the preselected one.
        groupDomain = getArguments().getString("group_domain", null);

        preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);

        agentsInGroup = getArguments().getParcelableArrayList("agentsInGroup");

        // The raw cast accepts whatever map was serialized by the caller, so agent lists fetched
        // on the previous screen are reused here.
        agentsMap = (HashMap) getArguments().getSerializable("agentsMap");


        // Identity values are read from preferences with empty-string defaults and must be set on
        // the helper before loadCallLogs asks it for a URL.
        String serverAddress = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, "");
        String userDomain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
        String userName = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, "");
        String ticket = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, "");
        groupHelper.setUserIdentity(serverAddress, userDomain, userName, ticket);
        // Gives the helper the preselected group, the group list and its agents, which it later
        // uses for group names, supervisor checks and agent lookups.
        groupHelper.setGroupData(preSelectedGroupId, groups, agentsInGroup, preSelectedGroupName);

        requestQueue = RequestQueueProvider.getInstance(getActivity()).getRequestQueue();

        // Header views are looked up from the inflated layout and kept in fields so the
        // asynchronous response handler can update them.
        callCountView = view.findViewById(R.id.call_count);
        callerIdView = view.findViewById(R.id.caller_id_tv);
        callTypeView = view.findViewById(R.id.call_type_description);

        ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.tab_title_log));

        // Cleared until the first response arrives and fills them.
        callCountView.setText("");
        callerIdView.setText("");

        logRecyclerView = view.findViewById(R.id.log_items_rv);
        // Fixed size lets RecyclerView skip relayout of the list itself when item contents change.
        logRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        logRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with a null list, so getItemCount reports 0 until the first response
        // calls setCallLogs.
        adapter = new CallLogAdapter();
        logRecyclerView.setAdapter(adapter);

        // Registers the list for context menus; the holders' onCreateContextMenu adds nothing, so
        // actions come from the popup menu instead.
        registerForContextMenu(logRecyclerView);

        logRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // First page: a start id of -1 makes the success handler replace the list rather than
        // append to it.
        loadCallLogs(callerNumber, -1L, pageSize);

        // The scroll listener is attached after the first request so later pages are driven by
        // scrolling.
        setupScrollListener();

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes agentsMap back so agent lists fetched here can be reused by the screen that
        // opened this one.
        Intent resultIntent = new Intent();

        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("agentsMap", agentsMap);
        resultIntent.putExtras(resultBundle);
        // The target fragment's onActivityResult is called directly with request code 1001 and
        // RESULT_OK, not through the framework.
        getTargetFragment().onActivityResult(1001, Activity.RESULT_OK, resultIntent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_show_all_calls:
                // The check state is flipped by hand on each selection and then copied into
                // showAllCalls.
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    showAllCalls = true;
                } else {
                    showAllCalls = false;
                }
                // Reloads from the first page with -1L so the list is replaced; loadCallLogs picks
                // the group id and union flag from the new showAllCalls value.
                loadCallLogs(callerNumber, -1L, pageSize);
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Loads the next page when scrolled down to the end of the list
    private void setupScrollListener() {
        // Listener that pages forward only when scrolling down, only when no request is
        // outstanding and only while more pages remain.
        logRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (dy below zero) and layout passes with dy of zero never trigger a
                // load.
                if (dy > 0) {

                    // firstVisibleItem receives the number of attached child views and
                    // visibleItemCount the first visible position; their sum reaches the item
                    // count once the last item is on screen, e.g. 8 children from position 22 of
                    // 30 items gives 30 >= 30 and a load.
                    firstVisibleItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                    if (loadReady) {
                        if (hasMorePages) {
                            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                                // Cleared before the request so further scroll events during the
                                // request do not start a second one.
                                loadReady = false;
                                long lastId = adapter.getLastCallLogId();
                                // The last id is -1 only when the list is empty; then no request
                                // is made and loadReady stays false.
                                if (lastId != -1) {
                                    loadCallLogs(callerNumber, adapter.getLastCallLogId(), pageSize);
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Builds the page URL through the helper and issues a GET; startId is -1 for a first page that
     * replaces the list, otherwise the id of the last loaded item, used as the paging cursor.
     */
    private void loadCallLogs(final String callerNumber, final long startId, final int page_size) {

        String url = null;

        int groupId = -1;
        boolean doUnion = false;

        // Show-all queries the preselected group without the union flag; the default view queries
        // the tapped item's group with it.
        if (showAllCalls) {
            groupId = preSelectedGroupId;
            doUnion = false;
        } else {
            groupId = itemGroupId;
            doUnion = true;

        }

        url = this.groupHelper.callLogUrl(groupId, page_size, startId, groupLogType, doUnion, callerNumber);

        // Turns the activity's indeterminate progress on; both the success and error listeners
        // turn it off again.
        getActivity().setProgressBarIndeterminateVisibility(true);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Responses arrive after the fragment may have been detached; these checks
                        // stop getString and view updates on a fragment with no activity.
                        if (getActivity() == null) {
                            return;
                        }

                        if (!isAdded()) {
                            return;
                        }

                        // Re-enables scroll paging only after a successful response.
                        loadReady = true;

                        // -1 marks a first page, so the parsed list replaces the adapter's list;
                        // any other start id appends the parsed items.
                        if (startId == -1) {
                            adapter.setCallLogs(groupHelper.parseCallLog(response));
                        } else {
                            adapter.addCallLogs(groupHelper.parseCallLog(response));
                        }


                        if (loadAllPages) {
                            loadCallLogs(callerNumber, -1L, pageSize);
                            return;
                        }

                        // Counts are read after parseCallLog, so they reflect this response.
                        int callCount = groupHelper.getCallCountAnswered();
                        int missedCount = groupHelper.getCallCountMissed();
                        int forwardedCount = groupHelper.getCallCountForwarded();

                        String groupName = "";

                        // Default header text, replaced by the switch below for every handled
                        // type.
                        String callTypeDescription = getString(R.string.all_calls);


                        // The group name for the header prefers the preselected group and falls
                        // back to the tapped item's group; with neither it stays empty.
                        if (preSelectedGroupId != -1) {

                            groupName = groupHelper.getGroupName(preSelectedGroupId);
                        } else if (itemGroupId != -1) {
                            groupName = groupHelper.getGroupName(itemGroupId);
                        }


                        // An empty or null caller number is shown as the localized anonymous
                        // caller text.
                        if (TextUtils.isEmpty(callerNumber)) {
                            callerIdView.setText(getString(R.string.callerid_anonymous));
                        } else {
                            callerIdView.setText(callerNumber);
                        }


                        // Show-all always uses the ALL heading; otherwise the tapped item's type
                        // decides.
                        CallLogItem.ItemType itemType = filterType;
                        if(!showAllCalls){
                            itemType = groupLogType;
                        }else{
                            itemType=CallLogItem.ItemType.ALL;
                        }

                        // Picks the number in parentheses and the description; e.g. with answered
                        // 5, missed 3 and forwarded 2, ALL shows "(10)" and MISSED shows "(3)".
                        switch (itemType) {
                            case ANSWERED:
                                callCount = callCount;
                                callTypeDescription = getString(R.string.answered_calls_for_group, groupName);
                                break;

                            case MISSED:
                                callCount = missedCount;
                                callTypeDescription = getString(R.string.missed_calls_for_group, groupName);
                                break;

                            case FORWARDED:
                                callCount = forwardedCount;
                                callTypeDescription = getString(R.string.forwarded_calls_for_group, groupName);
                                break;

                            case ALL:
                                // ALL sums the three counts the helper parsed from this response.
                                int allCount = callCount + missedCount + forwardedCount;
                                callCount = allCount;
                                // The group-specific "all calls" text is used only when a group
                                // was preselected.
                                if (preSelectedGroupId != -1) {
                                    callTypeDescription = getString(R.string.all_calls_for_group, groupName);
                                } else {
                                    callTypeDescription = getString(R.string.all_calls);
                                }
                                break;

                            default:
                                callCount = 0;
                                break;
                        }


                        callCountView.setText("(" + callCount + ")");
                        callTypeView.setText(callTypeDescription);

                        // A full refresh is used because the list was replaced or extended by an
                        // unknown number of items.
                        adapter.notifyDataSetChanged();
                        getActivity().setProgressBarIndeterminateVisibility(false);
                        // More pages are expected only when the hint exceeds the page size, e.g. a
                        // hint of 45 with pageSize 30 keeps paging on while 30 or 0 stops it.
                        totalCount = groupHelper.getHintCount();
                        if (totalCount == 0 || totalCount <= pageSize) {
                            hasMorePages = false;
                        } else {
                            hasMorePages = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress indicator is hidden, and only while the fragment is
                // still attached.
                if (getActivity() == null) {
                    return;
                }

                if (!isAdded()) {
                    return;
                }
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The GET carries no body, so only an Accept header for JSON is sent.
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Accept", "application/json");
                return headerMap;
            }
        };

        // Volley's DefaultRetryPolicy: a 2500 ms initial timeout, up to 3 retries, and each retry
        // adds the current timeout times 2.0, giving 2500, 7500, 22500 and 67500 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                3,
                2.0f));

        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Adapter over the parsed call-log list; it also tracks which row's note is expanded and which
     * row was last acted on, so asynchronous results can find their row again.
     */
    private class CallLogAdapter extends RecyclerView.Adapter<GroupCallLogFragment.CallLogViewHolder> {
        /**
         * Null until the first successful response calls setCallLogs.
         */
        ArrayList<CallLogItem> callLogs;
        /**
         * Row whose note is shown in full; -1 means no row is expanded.
         */
        int selectedPosition = -1;
        /**
         * Row last tapped for a note, assignment or receiver action; read later by the note
         * dialog, the agent picker result and the PUT callbacks.
         */
        int contextPosition = -1;

        @Override
        public int getItemCount() {
            // Before the first response no rows are shown.
            if (callLogs == null) {
                return 0;
            }

            return callLogs.size();
        }

        /**
         * Appends to the list set by setCallLogs, so a first page must have been set before; no
         * change is notified here, the caller does that.
         */
        public void addCallLogs(ArrayList<CallLogItem> callLogs) {
            this.callLogs.addAll(callLogs);
        }

        public CallLogItem getCallLog(int position) {
            // Returns null when no list is loaded yet or the position is past the end.
            if (callLogs == null || callLogs.size() <= position) {
                return null;
            }

            return callLogs.get(position);
        }

        /**
         * The last item's id is the cursor for the next page; -1 tells the scroll listener there
         * is nothing to page from.
         */
        public long getLastCallLogId() {
            if (callLogs != null && callLogs.size() > 0) {
                return callLogs.get(callLogs.size() - 1).getItemId();
            }
            return -1L;
        }

        public int getContextPosition() {
            return this.contextPosition;
        }

        @Override
        public void onBindViewHolder(@NonNull CallLogViewHolder holder, int position) {
            // The selected row shows the whole note and every other row at most 2 lines; this is
            // set on each bind because holders are recycled.
            if (selectedPosition == position) {
                holder.noteDetailed.setMaxLines(Integer.MAX_VALUE);
            } else {
                holder.noteDetailed.setMaxLines(2);
            }
            holder.bind(callLogs.get(position));
            // The holder keeps the bound position so its click handlers can store it as
            // contextPosition.
            holder.position = position;

        }

        @NonNull
        @Override
        public CallLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Each row is inflated from the detailed call-log item layout; attachToRoot is false
            // as RecyclerView adds the view itself.
            View view = inflater.inflate(R.layout.groups_calllog_detailed_item, parent, false);
            return new GroupCallLogFragment.CallLogViewHolder(view);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        /**
         * Keeps the list returned by the parser as the adapter's own list.
         */
        public void setCallLogs(ArrayList<CallLogItem> callLogs) {
            this.callLogs = callLogs;
        }

        /**
         * Swaps in the item returned by a PUT; positions outside the list are ignored.
         */
        public void replaceCallLog(int position, CallLogItem item) {

            if (position < 0 || position >= callLogs.size()) {
                return;
            }

            CallLogItem callLog = callLogs.get(position);

            // The old row's call count is copied onto the new item, so the count shown for the row
            // comes from the paged data rather than from the single-item response.
            if (callLog != null) {
                int originalCount = callLog.getCallCount();
                item.setCallCount(originalCount);
            }

            callLogs.set(position, item);
        }


        @Override
        public long getItemId(int position) {
            // The position itself serves as the item id.
            return position;
        }

    }

    /**
     * Holder for one row; binds a call-log item to its views and handles taps, popup menu choices
     * and press feedback for that row.
     */
    private class CallLogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener,
            PopupMenu.OnMenuItemClickListener, View.OnTouchListener {

        public TextView groupTextView;
        public TextView receiverTextView;
        public View groupReceiverConnector;
        public View callIconLayout;
        public View callLayout;
        public TextView callTimeView;
        public TextView queueTimeView;
        public TextView callDurationView;
        public TextView diversionNumberView;
        public TextView metadataView;
        public TextView colonSeparator;
        public ImageView forwardScheduleImage;
        public View oldMetadataView;
        public View callerGroupConnector;
        public View groupReceiverConnector1;
        public View noteLayout;
        public TextView noteDetailed;
        public ImageView pencilIcon;
        public RelativeLayout receiverLayout;
        public ImageView availableToPickIcon;
        public ImageView noteIcon;
        /**
         * Adapter position set on each bind; -1 until first bound.
         */
        int position = -1;


        /**
         * Item currently bound; every click and menu action works on it.
         */
        private CallLogItem callLog;


        public CallLogViewHolder(View holderView) {
            super(holderView);
            // The holder is stored as the view's tag and receives clicks on the whole row.
            holderView.setTag(this);
            holderView.setOnClickListener(this);
            holderView.setOnCreateContextMenuListener(this);

            groupTextView = holderView.findViewById(R.id.group_tv);
            receiverTextView = holderView.findViewById(R.id.receiver_tv);
            groupReceiverConnector = holderView.findViewById(R.id.group_receiver_connector);
            callIconLayout = holderView.findViewById(R.id.call_icon_layout);
            callLayout = holderView.findViewById(R.id.call_layout);
            callTimeView = holderView.findViewById(R.id.call_time);
            queueTimeView = holderView.findViewById(R.id.queue_time_tv);
            callDurationView = holderView.findViewById(R.id.call_time_tv);
            diversionNumberView = holderView.findViewById(R.id.diversion_number_tv);
            metadataView = holderView.findViewById(R.id.metadata_tv);
            colonSeparator = holderView.findViewById(R.id.colonSeparator);
            forwardScheduleImage = holderView.findViewById(R.id.forward_schedule_image);
            oldMetadataView = holderView.findViewById(R.id.old_metadata_tv);
            callerGroupConnector = holderView.findViewById(R.id.caller_group_connector1);
            groupReceiverConnector1 = holderView.findViewById(R.id.group_receiver_connector1);
            noteLayout = holderView.findViewById(R.id.note_layout);
            noteDetailed = holderView.findViewById(R.id.note_detailed);
            pencilIcon = holderView.findViewById(R.id.pencil_icon);
            receiverLayout = holderView.findViewById(R.id.receiver_layout);
            availableToPickIcon = holderView.findViewById(R.id.available_to_pick_icon);
            noteIcon = holderView.findViewById(R.id.note_icon);

            // The pencil, note text, receiver area and call area all route to onClick, which
            // dispatches on the view id.
            pencilIcon.setOnClickListener(this);
            noteDetailed.setOnClickListener(this);
            receiverLayout.setOnClickListener(this);

            callLayout.setOnClickListener(this);
            // The touch listener only dims the call area while pressed and returns false, so the
            // click still fires.
            callLayout.setOnTouchListener(this);

        }

        /**
         * Opens the agent picker for the given list with the current assignee preselected when it
         * can be found; the choice returns through onActivityResult with request code 1000, and a
         * null list shows nothing.
         */
        private void showAgentPicker(ArrayList<DistributionGroup.AgentDTO> agents) {
            AgentSelectDialog fragment = new AgentSelectDialog();

            Bundle args = new Bundle();

            if (agents != null) {

                DistributionGroup.AgentDTO selectedAgent = null;
                HandledStatus handledStatus = callLog.getHandledStatus();
                // The current assignee is looked up by id in the given list, so it is preselected
                // only if it belongs to that list.
                if (handledStatus != null && handledStatus.getAgent() != null) {
                    String agentId = handledStatus.getAgent().getId();
                    selectedAgent = groupHelper.findAgent(agentId, agents);
                }

                if (selectedAgent != null) {
                    args.putParcelable("selected_agent", selectedAgent);
                }

                args.putParcelableArrayList("agent_arraylist", agents);
                fragment.setArguments(args);
                fragment.setTargetFragment(GroupCallLogFragment.this, 1000);
                // Shown through the activity's support fragment manager; the dialog's target is
                // this fragment so the result comes back here.
                fragment.show(getActivity().getSupportFragmentManager(), "tag");
            }
        }

        /**
         * Sets up the receiver area on the right of a row: missed calls show their handled state,
         * other calls show the agent or forwarding target.
         */
        private void bindStateViews() {
            // Resets every receiver view to hidden and the default style first, because a recycled
            // holder may still carry another row's state.
            groupReceiverConnector.setVisibility(View.INVISIBLE);
            receiverTextView.setVisibility(View.INVISIBLE);
            receiverTextView.setTextColor((ContextCompat.getColor(getActivity(), R.color.white)));
            availableToPickIcon.setVisibility(View.INVISIBLE);
            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
            receiverLayout.setVisibility(View.INVISIBLE);

            CallLogItem callItem = this.callLog;
            if (callItem.getItemType() == CallLogItem.ItemType.MISSED) {

                // Only with the groups call-log feature flag does tapping a missed call's receiver
                // area reach the action popup.
                boolean enableGroupsCallLog = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
                if (enableGroupsCallLog) {
                    receiverLayout.setClickable(true);
                } else {
                    receiverLayout.setClickable(false);
                }

                HandledStatus status = callItem.getHandledStatus();
                if (status != null) {
                    GroupContact agent = status.getAgent();
                    String agentName = "";
                    if (agent != null) {
                        // A contact with no name is shown by its number.
                        if (agent.getName() == null) {
                            agentName = agent.getNumber();
                        } else {
                            agentName = agent.getName();
                        }
                    }

                    CallLogItem.HandledState state = status.getState();
                    // HANDLED shows the agent on a filled gray background, UNHANDLED a hollow
                    // outline with the pick icon and no name, INPROGRESS the agent in gray text on
                    // a hollow outline; without a status the reset state stays hidden.
                    switch (state) {

                        case HANDLED:
                            receiverTextView.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                            receiverTextView.setText(agentName);
                            break;

                        case UNHANDLED:
                            receiverTextView.setVisibility(View.INVISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.VISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            receiverLayout.setTag("");
                            break;

                        case INPROGRESS:
                            receiverTextView.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            // This gray color stays on the recycled view until the reset at the
                            // top of the next bind.
                            receiverTextView.setTextColor((ContextCompat.getColor(getActivity(), R.color.text_color_evrizo_gray)));
                            receiverTextView.setText(agentName);
                            break;

                    }
                }
            } else {


                receiverLayout.setClickable(false);
                GroupContact agent = null;
                // Forwarded calls show where they were forwarded to; answered calls show the
                // answering agent.
                if (callItem.getItemType() == CallLogItem.ItemType.FORWARDED) {
                    agent = callItem.getForwardedTo();
                } else {
                    agent = callItem.getAgent();
                }

                String agentName = null;
                if (agent != null) {
                    if (agent.getName() == null) {
                        agentName = agent.getNumber();
                    } else {
                        agentName = agent.getName();
                    }
                }
                // With no name or number the receiver area and its connector stay hidden.
                if (TextUtils.isEmpty(agentName)) {
                    groupReceiverConnector.setVisibility(View.INVISIBLE);
                    receiverTextView.setVisibility(View.INVISIBLE);
                    receiverLayout.setVisibility(View.INVISIBLE);
                } else {
                    receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                    receiverLayout.setVisibility(View.VISIBLE);
                    groupReceiverConnector.setVisibility(View.VISIBLE);
                    receiverTextView.setVisibility(View.VISIBLE);
                    receiverTextView.setText(agentName);
                }
            }
        }

        /**
         * Fills a row from a call-log item: group name, receiver area, type icon, note area,
         * forward reason, time, durations, diversion and metadata, and note editing controls.
         */
        public void bind(CallLogItem callLog) {

            this.callLog = callLog;

            // The group name is resolved through the helper from the item's group id.
            groupTextView.setText(groupHelper.getGroupName(this.callLog.getGroupId()));

            bindStateViews();

            // Hidden by default; the switch shows it only for answered and missed calls when the
            // feature flag is on.
            noteLayout.setVisibility(View.GONE);

            boolean hasForwardReason = false;

            Drawable fwdDrawable = null;

            switch (this.callLog.getItemType()) {
                case ANSWERED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_green);

                    boolean enableGroupsCallLog = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
                    if (enableGroupsCallLog) {
                        noteLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case MISSED:

                    boolean enableGroupsCallLog2 = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
                    if (enableGroupsCallLog2) {
                        noteLayout.setVisibility(View.VISIBLE);
                    }
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_red);
                    break;

                case FORWARDED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_yellow);
                    // NIGHTMODE and QUEUE_CLOSED each pick their own icon and the reduced layout;
                    // any other reason keeps the standard layout.
                    if (this.callLog.getForwardReason() != null) {
                        switch (this.callLog.getForwardReason()) {
                            case NIGHTMODE:
                                hasForwardReason = true;
                                fwdDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_content_fwdschedule);
                                break;
                            case QUEUE_CLOSED:
                                fwdDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_content_fwdclosed);
                                hasForwardReason = true;
                                break;
                        }
                    }
                    break;
            }


            // A forward reason collapses the metadata, connectors and durations with GONE and
            // shows the reason icon; otherwise they are kept as INVISIBLE or VISIBLE so the row
            // keeps its layout.
            if (hasForwardReason) {
                oldMetadataView.setVisibility(View.GONE);
                callerGroupConnector.setVisibility(View.GONE);
                groupReceiverConnector1.setVisibility(View.GONE);
                callDurationView.setVisibility(View.GONE);
                queueTimeView.setVisibility(View.GONE);
                forwardScheduleImage.setVisibility(View.VISIBLE);
                forwardScheduleImage.setImageDrawable(fwdDrawable);
            } else {
                oldMetadataView.setVisibility(View.INVISIBLE);
                callerGroupConnector.setVisibility(View.INVISIBLE);
                groupReceiverConnector1.setVisibility(View.INVISIBLE);
                callDurationView.setVisibility(View.VISIBLE);
                queueTimeView.setVisibility(View.VISIBLE);
                forwardScheduleImage.setVisibility(View.GONE);
            }

            // The calendar is cleared and then set from the parsed start time; a call from today
            // shows only its time of day, older calls a relative date.
            Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.setTime(EvrizoUtils.parseIsoDate(this.callLog.getStartTime()));

            boolean isToday = DateUtils.isToday(c.getTimeInMillis());

            if (isToday) {
                callTimeView.setText(EvrizoUtils.formatTime(c.getTime(), getActivity()));
            } else {
                String callDateRelative = EvrizoUtils.formatRelativeTime(this.callLog.getStartTime());
                callTimeView.setText(callDateRelative);
            }

            // Zero durations are hidden but keep their space; rows with a forward reason already
            // hid these views.
            if (!hasForwardReason) {
                if (this.callLog.getQueueDuration() == 0) {
                    queueTimeView.setVisibility(View.INVISIBLE);
                } else {
                    queueTimeView.setVisibility(View.VISIBLE);
                    String queueDuration = EvrizoUtils.formatDuration(this.callLog.getQueueDuration());
                    queueTimeView.setText(queueDuration);
                }

                if (this.callLog.getCallDuration() == 0) {
                    callDurationView.setVisibility(View.INVISIBLE);
                } else {
                    callDurationView.setVisibility(View.VISIBLE);
                    String callDuration = EvrizoUtils.formatDuration(this.callLog.getCallDuration());
                    callDurationView.setText(callDuration);
                }
            }

            // The colon shows only when both a diversion number and metadata are present, since
            // either one missing hides it again.
            colonSeparator.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(this.callLog.getDiversionNumber())) {
                diversionNumberView.setVisibility(View.VISIBLE);
                diversionNumberView.setText(this.callLog.getDiversionNumber());
            } else {
                diversionNumberView.setVisibility(View.GONE);
                colonSeparator.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(this.callLog.getCallMetaData())) {
                metadataView.setVisibility(View.VISIBLE);
                metadataView.setText(this.callLog.getCallMetaData());
            } else {
                metadataView.setVisibility(View.GONE);
                colonSeparator.setVisibility(View.GONE);
            }

            // Note controls are set up only for rows whose note area was made visible above.
            if (noteLayout.getVisibility() == View.VISIBLE) {
                boolean isSupervisorOfGroup = groupHelper.isSupervisorOfGroup(this.callLog.getGroupId());
                boolean isAssignedToMe = groupHelper.isAssignedToUser(this.callLog);

                String note = "";
                boolean isPending = false;

                if (this.callLog.getHandledStatus() != null) {
                    if (!TextUtils.isEmpty(this.callLog.getHandledStatus().getNote())) {
                        note = this.callLog.getHandledStatus().getNote();
                    }

                    // Pending means the missed call is still unhandled, which lets anyone edit its
                    // note.
                    isPending = this.callLog.getHandledStatus().getState() == CallLogItem.HandledState.UNHANDLED;
                }

                boolean makeNoteAreaClickAlive = false;

                // Answered calls are always editable; missed calls only for a supervisor of the
                // group, the current assignee, or while pending.
                if (this.callLog.getItemType() == CallLogItem.ItemType.ANSWERED) {
                    makeNoteAreaClickAlive = true;
                    pencilIcon.setVisibility(View.VISIBLE);
                } else if (isSupervisorOfGroup || isAssignedToMe || isPending) {
                    makeNoteAreaClickAlive = true;
                    pencilIcon.setVisibility(View.VISIBLE);
                } else {
                    pencilIcon.setVisibility(View.INVISIBLE);
                }


                noteDetailed.setText(note);

                // The note text is tappable only when it is empty and editable; with a note
                // present the pencil still opens the dialog, and the icon is dimmed to 0.7 when
                // there is no note.
                if (TextUtils.isEmpty(note)) {
                    if (makeNoteAreaClickAlive) {
                        noteDetailed.setClickable(true);
                    } else {
                        noteDetailed.setClickable(false);
                    }
                    noteIcon.setAlpha(0.7f);
                } else {
                    noteDetailed.setClickable(false);
                    noteIcon.setAlpha(1.0f);
                }


            }

        }


        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view; the note text and pencil open the note dialog, the
            // call area opens the caller link, the receiver area opens the action popup and the
            // row itself expands the note.
            switch (v.getId()) {
                case R.id.note_detailed:
                    // The position is recorded so the dialog's later update is applied to this
                    // row.
                    adapter.contextPosition = position;
                    showNoteDialog(this.callLog);
                    break;
                case R.id.pencil_icon:
                    adapter.contextPosition = position;
                    showNoteDialog(this.callLog);
                    break;
                case R.id.call_layout:

                    boolean featureGroupsCallLog = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
                    // With the feature flag, tapping a call pending for this user first claims it
                    // as INPROGRESS under the user's own address; the link opens without waiting
                    // for that request.
                    if (featureGroupsCallLog) {
                        if (groupHelper.isPendingFor(this.callLog)) {
                            updateCallLog(null, CallLogItem.HandledState.INPROGRESS.name(), groupHelper.getAddress(), this.callLog.getItemId(), false, true, false, this.position);
                        }

                    }
                    // Always opens the helper's link for the caller number, whether or not a claim
                    // was sent.
                    groupHelper.openLink((AppCompatActivity) getActivity(), this.callLog.getCallerNumber());
                    break;
                case R.id.receiver_layout:
                    boolean hasActions = false;

                    boolean pFeatureGroupsCallLog = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
                    // The receiver popup needs the feature flag, a missed call and a handled
                    // status; otherwise the tap does nothing.
                    if (pFeatureGroupsCallLog) {
                        adapter.contextPosition = position;

                        boolean isAssignedToMe = groupHelper.isAssignedToUser(this.callLog);

                        if (this.callLog.getItemType() == CallLogItem.ItemType.MISSED) {


                            HandledStatus handledStatus = this.callLog.getHandledStatus();
                            if (handledStatus != null) {

                                // Decides whether any action exists: handled calls need a
                                // supervisor or the assignee, unhandled calls always have one,
                                // in-progress calls need the assignee or a supervisor.
                                switch (handledStatus.getState()) {

                                    case HANDLED:
                                        boolean isSupervisorOfGroup = groupHelper.isSupervisorOfGroup(this.callLog.getGroupId());
                                        if (isSupervisorOfGroup || isAssignedToMe) {
                                            hasActions = true;
                                        }
                                        break;

                                    case UNHANDLED:
                                        hasActions = true;
                                        break;

                                    case INPROGRESS:

                                        if (groupHelper.isAssignedToUser(this.callLog) || groupHelper.isSupervisorOfGroup(this.callLog.getGroupId())) {
                                            hasActions = true;
                                        }
                                        break;
                                }

                            }
                            if (hasActions) {

                                // The popup uses its own theme and is anchored to the tapped
                                // receiver area.
                                ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(), R.style.PopupMenuTheme);
                                PopupMenu popup = new PopupMenu(ctx, v);

                                boolean isAgentInGroup = groupHelper.isAgentInGroup(this.callLog.getGroupId());
                                boolean isSupervisorOfGroup = groupHelper.isSupervisorOfGroup(this.callLog.getGroupId());

                                MenuItem unassignMenu = null;
                                MenuItem handledMenu = null;
                                // Builds the entries by state; e.g. an in-progress call assigned
                                // to a supervisor gets Unassign and Handled once from the first
                                // block, the null checks skip the duplicates, and Change assignee
                                // is added.
                                switch (handledStatus.getState()) {

                                    case HANDLED:
                                        if (isSupervisorOfGroup || (isAgentInGroup && isAssignedToMe)) {
                                            popup.getMenu().add(Menu.NONE, UNASSIGN_MENU, Menu.NONE, R.string.unassign);
                                        }
                                        break;

                                    case UNHANDLED:

                                        if (isAgentInGroup) {
                                            popup.getMenu().add(Menu.NONE, ASSIGN_MENU, Menu.NONE, R.string.assign_to_me);
                                        }

                                        if (isSupervisorOfGroup) {
                                            popup.getMenu().add(Menu.NONE, ASSIGN_TO_MENU, Menu.NONE, R.string.change_assignee);
                                        }
                                        break;

                                    case INPROGRESS:
                                        //If it's assigned to me
                                        if (isAgentInGroup && isAssignedToMe) {
                                            unassignMenu = popup.getMenu().add(Menu.NONE, UNASSIGN_MENU, Menu.NONE, R.string.unassign);
                                            handledMenu = popup.getMenu().add(Menu.NONE, HANDLED_MENU, Menu.NONE, R.string.handled);
                                        }

                                        if (isSupervisorOfGroup) {
                                            if (unassignMenu == null) {
                                                popup.getMenu().add(Menu.NONE, UNASSIGN_MENU, Menu.NONE, R.string.unassign);
                                            }

                                            if (handledMenu == null) {
                                                popup.getMenu().add(Menu.NONE, HANDLED_MENU, Menu.NONE, R.string.handled);
                                            }

                                            popup.getMenu().add(Menu.NONE, ASSIGN_TO_MENU, Menu.NONE, R.string.change_assignee);
                                        }

                                        break;
                                }

                                // Cancel is added to every popup and only dismisses it.
                                popup.getMenu().add(Menu.NONE, CANCEL_MENU, Menu.NONE, R.string.button_cancel);

                                popup.setOnMenuItemClickListener(this);
                                popup.show();

                            }
                        }
                    }
                    break;
                default:
                    // A tap on the row itself toggles the note between 1 line and all lines; the
                    // rebinds below then apply the adapter rule of all lines for the selected row
                    // and 2 for the rest.
                    if (noteLayout.getVisibility() == View.VISIBLE) {
                        noteDetailed.setMaxLines(noteDetailed.getMaxLines() == 1 ? Integer.MAX_VALUE : 1);
                        // Tapping the expanded row clears the selection; tapping another row first
                        // rebinds the previously expanded one so it collapses.
                        if (position == adapter.selectedPosition) {
                            adapter.setSelectedPosition(-1);
                        } else {
                            adapter.notifyItemChanged(adapter.selectedPosition);
                            adapter.setSelectedPosition(position);
                        }
                        adapter.notifyItemChanged(position);
                    }
                    break;
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        }

        /**
         * Carries out the chosen popup action only while the feature flag is on; returning false
         * leaves the event unconsumed.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean featureGroupsCallLog = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
            if (featureGroupsCallLog) {
                switch (item.getItemId()) {
                    case ASSIGN_MENU:
                        // Assign to me sends INPROGRESS with the user's own address and
                        // changeAgent false.
                        updateCallLog(null, CallLogItem.HandledState.INPROGRESS.name(), groupHelper.getAddress(), this.callLog.getItemId(), false, true, false, this.position);
                        break;

                    case HANDLED_MENU:

                        // The assignee marks the call handled under their own address; anyone else
                        // sends the current assignee's id with changeAgent true.
                        boolean res = groupHelper.isAssignedToUser(this.callLog);

                        if (res) {
                            updateCallLog(null, CallLogItem.HandledState.HANDLED.name(), groupHelper.getAddress(), this.callLog.getItemId(), false, true, false, this.position);
                        } else {
                            HandledStatus handledStatus = this.callLog.getHandledStatus();
                            if (handledStatus != null) {
                                String agent = handledStatus.getAgent().getId();

                                // The agent id is cut at the first "@", e.g. "x@y" becomes "x";
                                // ids without "@" are used whole.
                                int index = agent.indexOf("@");
                                if (index > -1) {
                                    agent = agent.substring(0, index);
                                }

                                updateCallLog(null, CallLogItem.HandledState.HANDLED.name(), agent, this.callLog.getItemId(), false, true, true, this.position);
                            }
                        }
                        break;

                    case UNASSIGN_MENU:
                        // Unassign sends UNHANDLED with the user's own address.
                        updateCallLog(null, CallLogItem.HandledState.UNHANDLED.name(), groupHelper.getAddress(), this.callLog.getItemId(), false, true, false, this.position);
                        break;

                    // Agents for the call's group come from the cache, then from the helper, and
                    // only then from a network fetch; each found list is cached before the picker
                    // is shown.
                    case ASSIGN_TO_MENU:
                        int groupId = this.callLog.getGroupId();
                        if (agentsMap.containsKey(groupId)) {
                            showAgentPicker(agentsMap.get(groupId));
                        } else {
                            final ArrayList<DistributionGroup.AgentDTO> agents = groupHelper.getAgentsForGroup(this.callLog.getGroupId());
                            if (agents != null && agents.size() > 0) {
                                agentsMap.put(groupId, agents);
                                showAgentPicker(agents);
                            } else {

                                String domainToUse = "";

                                // The domain passed in the arguments applies only to the
                                // preselected group; other groups use their own domain, or an
                                // empty string when the group is unknown.
                                if(!TextUtils.isEmpty(groupDomain) && preSelectedGroupId == groupId){
                                    domainToUse = groupDomain;
                                } else {
                                    DistributionGroup group = groupHelper.findGroup(groupId);
                                    if (group != null) {
                                        domainToUse = group.getDomain();
                                    }
                                }

                                if (getActivity() != null) {
                                    getActivity().setProgressBarIndeterminateVisibility(true);
                                }

                                // The fetch is asynchronous; on success the sorted agents are
                                // cached and the picker is shown, on failure a toast appears, and
                                // both hide the progress indicator.
                                DistributionGroupRepository.getInstance().fetchGroup("" + groupId, domainToUse, false, new DistributionGroupRepository.GroupCallback() {
                                    @Override
                                    public void onLoaded(DistributionGroup group) {
                                        // The raw cast stores the sorted agents as the list type
                                        // used by agentsMap and the picker.
                                        ArrayList<DistributionGroup.AgentDTO> agents = (ArrayList) group.getSortedAgents();
                                        agentsMap.put(groupId, agents);
                                        showAgentPicker(agents);
                                        if (getActivity() != null) {
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_fetch_agents, Toast.LENGTH_SHORT);

                                        if (getActivity() != null) {
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                        }
                                    }
                                });
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
            return false;
        }


        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Dims the call area to half opacity while pressed and restores it on release or
            // cancel; other views are ignored.
            switch (view.getId()) {
                case R.id.call_layout:
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            view.setAlpha(.5f);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            view.setAlpha(1f);
                            break;
                        }
                    }
                    break;

                default:
                    break;
            }

            return false;
        }
    }

    /**
     * Shows an editable note dialog for the item; on OK the note is sent with the identity that
     * matches the current assignment.
     */
    private void showNoteDialog(final CallLogItem callLog) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(R.string.presence_note_tile);


        // Plain multi-line text capped at 255 characters, with the enter key not acting as a
        // submit.
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});


        alert.setView(input);

        HandledStatus handledStatus = callLog.getHandledStatus();
        if (handledStatus != null) {
            String originalNote = handledStatus.getNote();
            // An existing note is prefilled with the cursor placed at its end.
            if (!TextUtils.isEmpty(originalNote)) {
                input.setText(handledStatus.getNote());
                input.setSelection(originalNote.length());
            }
        }

        alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();


                // The assignee saves the note under their own address without changing the state.
                boolean isAssignedToMe = groupHelper.isAssignedToUser(callLog);

                if (isAssignedToMe) {
                    updateCallLog(value, null, groupHelper.getAddress(), callLog.getItemId(), true, false, false, adapter.getContextPosition());

                } else {

                    // For anyone else: with an assignee the note is saved under the assignee's id
                    // without its domain and changeAgent true; without an assignee the note goes
                    // with state UNHANDLED under the user's own address without its domain; with
                    // no status nothing is sent.
                    HandledStatus status = callLog.getHandledStatus();
                    if (status != null) {
                        GroupContact agent = status.getAgent();
                        String aId = "";
                        if (agent != null) {
                            aId = agent.getId();
                            int index = aId.indexOf("@");
                            if (index > -1) {
                                aId = aId.substring(0, index);
                            }
                        }

                        if (TextUtils.isEmpty(aId)) {

                            String address = groupHelper.getAddress();
                            int index = address.indexOf("@");
                            if (index > -1) {
                                address = address.substring(0, index);
                            }
                            updateCallLog(value, CallLogItem.HandledState.UNHANDLED.name(), address, callLog.getItemId(), true, true, true, adapter.getContextPosition());
                        } else {
                            updateCallLog(value, null, aId, callLog.getItemId(), true, false, true, adapter.getContextPosition());
                        }
                    }
                }


            }
        });

        alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        AlertDialog dialog = alert.create();
        // The soft keyboard is asked to open together with the dialog; the window exists once
        // create has been called.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Handles the agent picker's result: the chosen agent is assigned to the row stored in
     * contextPosition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1000 is the request code given to the agent picker in showAgentPicker.
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    DistributionGroup.AgentDTO selectedAgent = data.getParcelableExtra("selected_agent");
                    if (selectedAgent != null) {

                        int position = adapter.getContextPosition();
                        // -1 means no row was recorded, so the result is dropped.
                        if (position > -1) {
                            CallLogItem callLog = adapter.getCallLog(position);
                            String agent = selectedAgent.getId();
                            int index = agent.indexOf("@");
                            if (index > -1) {
                                agent = agent.substring(0, index);
                            }
                            // Assignment by someone else sends INPROGRESS with the chosen agent's
                            // id without domain and changeAgent true.
                            updateCallLog(null, CallLogItem.HandledState.INPROGRESS.name(), agent, callLog.getItemId(), false, true, true, position);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Sends one PUT for one call-log item: the URL is built from the item id, agent and
     * changeAgent, the body holds a state when setAgent is true and a note when setNote is true,
     * and the reply replaces the row at position.
     */
    private void updateCallLog(String note, final String state, final String agent, final long callLogId,
                               final boolean setNote, final boolean setAgent, boolean changeAgent, final int position) {

        final String url = this.groupHelper.callLogItemUrl(callLogId, agent, changeAgent);

        Map params1 = new HashMap();

        // e.g. the note dialog with no assignee sets both flags, giving a body with "state"
        // UNHANDLED and "note" set to the entered text.
        if (setAgent) {
            params1.put("state", state);
        }

        if (setNote) {
            params1.put("note", note);
        }


        final JSONObject charge = new JSONObject(params1);


        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.PUT, url, charge,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // A parsed reply replaces the row, which keeps its previous call
                                // count, and only that row is rebound.
                                CallLogItem callLog = groupHelper.parseCallLogItem(jsonObject);
                                if (callLog != null) {
                                    adapter.replaceCallLog(position, callLog);
                                    adapter.notifyItemChanged(position);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() == null) {
                            return;
                        }

                        // When both flags are set the note failure message is the one shown.
                        if (setNote) {
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_set_note, Toast.LENGTH_SHORT);
                        } else if (setAgent) {
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_set_agent, Toast.LENGTH_SHORT);
                        }


                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The JSON body needs a UTF-8 JSON content type alongside the Accept header.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        this.requestQueue.add(jsonObjectRequest);
    }

}
