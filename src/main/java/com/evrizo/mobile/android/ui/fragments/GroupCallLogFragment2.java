/*
 * Shows a paged call log for distribution groups, with four donut tabs (all, missed, forwarded,
 * answered). On the groups call-log v2 feature flag it also lets users claim, reassign and
 * annotate missed calls. onCreate creates the shared CallLogResponse (logController), and
 * onCreateView must then feed it group data and the stored user identity before loadCallLog runs,
 * because every URL and parse goes through it. Each Volley response fills CallLogAdapter,
 * refreshes tab counts, charts and header, and chains a count of calls assigned to the user.
 * View-holder clicks send single-item PUTs through updateCallItem. Those PUTs replace one row and
 * re-count. The same class doubles as the "assigned to me" list when started with
 * callsAssignedToMeMode.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.groups.CallLogItem;
import com.evrizo.mobile.android.groups.CallLogResponse;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupRepository;
import com.evrizo.mobile.android.groups.GroupContact;
import com.evrizo.mobile.android.groups.HandledStatus;
import com.evrizo.mobile.android.ui.ChartPortion;
import com.evrizo.mobile.android.ui.DonutTabItem;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own swipe-to-refresh listener, and opens a second instance of itself in
 * assigned-to-me mode from the assigned-calls label.
 */
public class GroupCallLogFragment2 extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private RecyclerView recyclerView;
	private CallLogAdapter adapter;
	/**
	 * Each tab shows a count and a donut chart, and exactly one is highlighted to match the
	 * current filter; the click listeners in setupTabs keep the highlight and the filter in step.
	 */
	private DonutTabItem allTab = null;
	private DonutTabItem missedTab = null;
	private DonutTabItem forwardedTab = null;
	private DonutTabItem answeredTab = null;
	private RequestQueue requestQueue;
	private AppBarLayout appBar = null;
	/**
	 * Group list taken from the arguments; it may be null, in which case the preSelected fields
	 * describe the only group known to this fragment.
	 */
	private ArrayList<DistributionGroup> groups = null;
	private TextView headerText = null;
	private View emptyView;
	/**
	 * Holds the most recently created group-filter dialog.
	 */
	private AlertDialog filterDialog;

	private TextView assignedCallsText = null;
    private TextView assignedToMeText = null;
	private TextView titleText = null;
	private View tabsContainer = null;

	private SwipeRefreshLayout refreshLayout;
	// colors used for charts on tabs (red, yellow, green and grey)
	int redColor = 0xffc14530;
	int yellowColor = 0xffefc337;
	int greenColor = 0xffadc948;
	int greyColor = 0xffa2a0a2;

	/**
	 * Created in onCreate and shared by every request: it builds all URLs, parses responses, and
	 * keeps the per-type counts and hint count of the last parsed call log, which the success
	 * handler reads right after parsing.
	 */
	private CallLogResponse logController = null;
	private LinearLayoutManager layoutManager;

	/**
	 * Sum of the missed, answered and forwarded counts from the last response; it is the
	 * denominator of every tab chart.
	 */
	private int totalCount;
	/**
	 * The tab filter sent with each non-assigned call log request; the empty-screen check only
	 * applies while it is ALL.
	 */
	private CallLogItem.ItemType filter = CallLogItem.ItemType.ALL;
	/**
	 * -1 means all groups. It is set from preSelectedGroupId, then overridden by the argument in
	 * assigned mode, or later by the filter dialog.
	 */
	private int selectedGroupId = -1;

	/**
	 * Position in the filter dialog list, where 0 is "all" and the group at list index i sits at i
	 * + 1.
	 */
	private int selectedFilterIndex = 0;
	/**
	 * Page size for first pages (initial load, refresh, tab or group change); scrollPageSize is
	 * used for the pages appended while scrolling.
	 */
	private int tabPageSize = 30;
	private int scrollPageSize = 30;
	/**
	 * When true, a successful load immediately re-requests the first page and returns before
	 * counts and header are updated.
	 */
	private boolean fetchAllPages = false;
    /**
     * Recomputed after each successful load from the server's hint count; the scroll listener only
     * pages while it is true.
     */
    private boolean hasMorePages = true;
	/**
	 * -1 when the fragment covers all groups; otherwise the filter menu is not inflated and the
	 * header shows preSelectedGroupName.
	 */
	private int preSelectedGroupId = -1;
	private String preSelectedGroupName = null;
	private String groupDomain = null;
	/**
	 * Agents of the preselected group as passed in; forwarded to logController and to the
	 * fragments opened from here.
	 */
	private ArrayList<DistributionGroup.AgentDTO> agentsInGroup = null;

	/**
	 * Set from the callsAssignedToMeMode argument; it switches the request URL, hides the tabs,
	 * and turns row clicks into note expansion.
	 */
	private boolean assignedToMeMode = false;
	private View assignedToMeHeader = null;

    /**
     * Cache of group id to agent list for the change-assignee picker. It is filled lazily, cleared
     * on refresh, sent to the details fragment, and replaced by the map that fragment returns.
     */
    private HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>> agentsByGroup = new HashMap<>();
	/**
	 * Counts calls to loadGroups so the group list is fetched from the repository at most twice.
	 */
	private int groupLoadAttempts = 0;

	/**
	 * Gate that keeps the scroll listener from firing a second page request while one is pending;
	 * cleared when a request starts, set again by each successful response.
	 */
	private boolean canLoadMore = true;
    /**
     * Scratch values written by the scroll listener on every downward scroll.
     */
    int firstVisiblePosition, visibleItemCount, totalItemCount;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 1000 comes back from the AgentSelectDialog opened in showAgentPicker, and
		// 1001 from the GroupCallLogFragment details screen.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				DistributionGroup.AgentDTO selectedAgent = data
						.getParcelableExtra("selected_agent");

				if (selectedAgent != null) {
					// Set by the view holder when the receiver pill was tapped, just before the
					// picker opened; -1 means no row is selected and nothing is sent.
					int position = adapter.getSelectedPosition();
					if (position > -1) {
						final CallLogItem entry = adapter.getItem(position);
						String agentId = selectedAgent.getId();
						// The server takes agent ids without a domain, so "agent7@domain" becomes
						// "agent7"; ids without "@" pass through unchanged.
						int index = agentId.indexOf("@");
						if (index > -1) {
							// The request sends state INPROGRESS with the picked agent, and no
							// note (updateNote false, updateState true, keepAssignment true); the
							// response replaces this row.
							agentId = agentId.substring(0, index);
						}
						// assign the selected agent and set the call in progress
						updateCallItem(null,
								CallLogItem.HandledState.INPROGRESS.name(),
								agentId, entry.getItemId(), false, true, true,
								position);
					}
				}
			}
		}else if(requestCode == 1001){
            //back from the group log details fragment
            if(data == null)
                return;
            Bundle extras = data.getExtras();
            if(extras != null){
                // Replaces the whole cache with the map the details fragment sent back, so agents
                // fetched there are not fetched again here.
                agentsByGroup = (HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>>)extras.getSerializable("agentsMap");

            }
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Bundle callBundle = null;
		// Menu items without an intent, or intents without extras, skip the bundle parsing; the
		// return value always comes from the superclass.
		if (item.getIntent() != null) {
			callBundle = item.getIntent().getExtras();
		}

		if (callBundle != null) {
			CallLogItem.fromBundle(callBundle);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onCreateView, which hands it group data and user identity.
		logController = new CallLogResponse();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The group filter only makes sense when the fragment is not bound to one preselected
		// group. The outline icon means "all groups" and the filled icon means a group filter is
		// active; invalidateOptionsMenu from the filter dialog re-runs this to swap the icon.
		if (preSelectedGroupId == -1) {
			inflater.inflate(R.menu.group_logs_menu, menu);
			if (selectedGroupId == -1) {
				MenuItem item = menu
						.findItem(R.id.menu_choose_filter);
				item.setIcon(R.drawable.ic_navbar_filteroutline);
			} else {
				MenuItem item = menu
						.findItem(R.id.menu_choose_filter);
				item.setIcon(R.drawable.ic_navbar_filter);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Colors are resolved here because an attached activity is needed; setupTabs and the
		// response handler rely on these resolved values.
		redColor = ContextCompat.getColor(getActivity(), R.color.red_group_log);
		yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow_group_log);
		greenColor = ContextCompat.getColor(getActivity(), R.color.green_group_log);
		greyColor = ContextCompat.getColor(getActivity(), R.color.grey_group_log);

		requestQueue = RequestQueueProvider.getInstance(getActivity()).getRequestQueue();

		// getArguments() is dereferenced directly, so this fragment must always be created with an
		// arguments bundle.
		groups = getArguments().getParcelableArrayList("groups");
		preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);

		preSelectedGroupName = getArguments().getString(
				"preSelectedGroupName", null);
		groupDomain = getArguments().getString("group_domain", null);
		agentsInGroup = getArguments().getParcelableArrayList("agentsInGroup");
		// Order matters: a preselected group sets selectedGroupId first, and assigned mode may
		// then overwrite it with its own selectedGroupId argument.
		if (preSelectedGroupId != -1)
			selectedGroupId = preSelectedGroupId;

		assignedToMeMode = getArguments().getBoolean("callsAssignedToMeMode", false);
		if(assignedToMeMode)
			selectedGroupId = getArguments().getInt("selectedGroupId", -1);

		// user identity used for building the call log requests
		final String serverAddress = PreferenceStore.getInstance().getString(
				PreferenceStore.PreferenceKey.ServerAddress, "");
		final String domain = PreferenceStore.getInstance().getString(
				PreferenceStore.PreferenceKey.UserDomain, "");
		String agentId = PreferenceStore.getInstance().getString(
				PreferenceStore.PreferenceKey.UserName, "");
		String token = PreferenceStore.getInstance().getString(
				PreferenceStore.PreferenceKey.Ticket, "");

		//set group id, groups id's, agents ids and group name
		logController.setGroupData(preSelectedGroupId, groups, agentsInGroup, preSelectedGroupName);
		//set user identification info
		logController.setUserIdentity(serverAddress, domain, agentId, token);

		View rootView = inflater.inflate(R.layout.group_calllog_layout,
				container, false);

		// call log selection tabs
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		// Pulling down calls onRefresh on this fragment.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        assignedToMeText = (TextView) rootView
                .findViewById(R.id.assigned_to_me_textview);

		tabsContainer = rootView.findViewById(R.id.tabs_container_layout);

		appBar = (AppBarLayout) rootView.findViewById(R.id.id_appbar);
		allTab = rootView.findViewById(R.id.all_tab);
		missedTab = (DonutTabItem) rootView.findViewById(R.id.missed_tab);
		forwardedTab = (DonutTabItem) rootView.findViewById(R.id.forwarded_tab);
		answeredTab = (DonutTabItem) rootView.findViewById(R.id.answered_tab);
		headerText = (TextView) rootView.findViewById(R.id.group_log_header);

		headerText.setText("");
		setHasOptionsMenu(true);

		assignedToMeHeader = rootView
				.findViewById(R.id.calls_assigned_to_me_header);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		assignedCallsText = (TextView) rootView
				.findViewById(R.id.assigned_calls_textview);

		// Needs the tab views found above and greyColor resolved at the top of this method.
		setupTabs();

		// call log items

		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rv_group_log_items);
		// Row layouts do not change the list size, so the RecyclerView can skip re-measuring
		// itself on item changes.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		emptyView = rootView.findViewById(android.R.id.empty);

		adapter = new CallLogAdapter();
		recyclerView.setAdapter(adapter);
		registerForContextMenu(recyclerView);

		// afterItemId -1 requests the first page, which replaces the adapter contents; the adapter
		// must already be attached because the response writes into it.
		loadCallLog(selectedGroupId, tabPageSize, -1);

		// Attaches endless paging to the list; the first page request above is still in flight at
		// this point.
		setupScrollListener();
		// Only with the v2 flag: assigned mode swaps the tabs for the assigned-to-me header, and
		// normal mode lets the assigned-calls label open the assigned list.
		if (PreferenceStore.getInstance().getBoolean(
                PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false)) {
			if (assignedToMeMode) {
				tabsContainer.setVisibility(View.GONE);
				assignedToMeHeader.setVisibility(View.VISIBLE);
			} else {
				assignedCallsText.setOnClickListener(assignedCallsClickListener);
			}
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The filter item exists only when the menu was inflated, which happens only without a
		// preselected group.
		if (item.getItemId() == R.id.menu_choose_filter) {
			showFilterDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {

		// refresh current page
		loadCallLog(selectedGroupId, tabPageSize, -1);

		if(agentsByGroup != null){
			// Clearing the agent cache makes the next change-assignee action fetch fresh agent
			// lists.
			agentsByGroup.clear();
		}

		// hide the refresh indicator after a delay
		Handler handler = new Handler();
		// The spinner is hidden after a fixed three seconds, whether or not the reload has
		// finished.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		}, 3000);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity())
				.setActionBarTitle(getString(R.string.tab_title_log));
	}

	/**
	 * show note dialog for a call log item
	 */
	private void showNoteDialog(final CallLogItem entry) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());
		alertDialog.setTitle(R.string.presence_note_tile);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setSingleLine(false);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
		alertDialog.setView(input);
		HandledStatus status = entry.getHandledStatus();
		if (status != null) {
			String note = status.getNote();
			if (!TextUtils.isEmpty(note)) {
				input.setText(status.getNote());
				input.setSelection(note.length());
			}
		}

		alertDialog.setPositiveButton(getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String noteValue = input.getText()
								.toString();

						// For the user's own items only the note is sent (no state), with the full
						// address and keepAssignment false.
						if (logController.isAssignedToUser(entry)) {
							updateCallItem(noteValue, null,
									logController.getAddress(),
									entry.getItemId(), true, false, false,
									adapter.getSelectedPosition());
						} else {
							// Without a handled status the dialog closes without sending anything.
							HandledStatus status = entry.getHandledStatus();
							if (status != null) {
								GroupContact agent = status.getAgent();
								String agentId = "";
								if (agent != null) {
									agentId = agent.getId();
									int index1 = agentId.indexOf("@");
									if (index1 > -1) {
										agentId = agentId.substring(0, index1);
									}
								}

								// Keeps the current assignee by sending their stripped id with
								// keepAssignment true and no state change.
								if (!TextUtils.isEmpty(agentId)) {
									// for not-assigned items, we just update the
									// note (agent stays the same)
									updateCallItem(noteValue, null, agentId,
											entry.getItemId(), true, false,
											true, adapter.getSelectedPosition());

								} else {
									// agent ID is empty, we use "me" as assigned
									// agent
									String address = logController.getAddress();
									// Strips the domain from the user's address, then sends the
									// note together with state UNHANDLED, so the item also gets a
									// state.
									int index1 = address.indexOf("@");
									if (index1 > -1) {
										address = address.substring(0, index1);
									}
									updateCallItem(noteValue,
											CallLogItem.HandledState.UNHANDLED
													.name(), address,
											entry.getItemId(), true, true, true,
											adapter.getSelectedPosition());
								}
							}
						}
					}
				});

		alertDialog.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; nothing is sent.
						dialog.cancel();
					}
				});

		alertDialog.show();
	}


	/**
	 * load the call-log from server
	 */
	private void loadCallLog(int groupId, int pageSize, long afterItemId) {
		String callLogUrl;
		if(assignedToMeMode) {
			callLogUrl = logController.assignedCallLogUrl(groupId, -1, afterItemId);
		}else {
			callLogUrl = logController.callLogUrl(groupId, pageSize, afterItemId, filter, true, null);
		}

		// progress bar
		getActivity().setProgressBarIndeterminateVisibility(true);

		Request<JSONObject> jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, callLogUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Each successful page, appended pages included, also refreshes the
						// assigned-calls count; the failure alert of an earlier attempt is removed
						// before the attached check.
						loadAssignedCount(selectedGroupId);
						EvrizoAlertsManager.getInstance().removeAlert("groupLogFailed");
						// The response can arrive after the fragment is detached, when its views
						// and resources are no longer usable.
						if (getActivity() == null || !isAdded())
							return;

						// Reopens the scroll gate so the next scroll to the end may request
						// another page.
						canLoadMore = true;

						// afterItemId is captured from the call that built this request, so a
						// first-page response always replaces the list even if pages were appended
						// meanwhile.
						if (afterItemId == -1) {
							// first page (or loading a new filter) containing
							// new data, so wipe data and set up anew
							adapter.setItems(logController
									.parseCallLog(response));
						} else {
							// if we are appending, add the new items
							adapter.appendItems(logController
									.parseCallLog(response));
						}

						// Only an empty ALL view hides the app bar and list. An empty MISSED,
						// FORWARDED or ANSWERED tab keeps the tabs visible so the user can switch
						// back.
						if (adapter.getItemCount() == 0
								&& filter == CallLogItem.ItemType.ALL) {
							appBar.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);

							String noDataText;
							// The message depends on scope (all groups vs one named group) and
							// mode; findGroupName may return null for an unknown group id.
							if (selectedGroupId == -1) {
								// we are in the root-log, so we inform that
								// log is empty
								if(assignedToMeMode) {
									noDataText = getResources()
											.getString(R.string.no_assigned_items);
								} else {
									noDataText = getResources()
											.getString(R.string.empty_group_call_log);
								}
							} else {
								// we are in a group-log, so we inform that this
								// group has no log entries
                                if(assignedToMeMode){
                                    noDataText = getResources().getString(
                                            R.string.no_assigned_items_selected_filter,
                                            findGroupName(selectedGroupId));
                                }else{
                                    noDataText = getResources().getString(
                                            R.string.empty_group_call_log_selected_filter,
                                            findGroupName(selectedGroupId));
                                }
							}

							TextView textView = (TextView) emptyView
									.findViewById(R.id.no_log_items_view);
							textView.setText(noDataText);
						} else {
                            appBar.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

						// Re-requesting page one here skips the count, chart and header updates
						// below for this response.
						if (fetchAllPages) {
							loadCallLog(selectedGroupId, tabPageSize, -1);
							return;
						}

                        // In assigned mode the header label shows how many rows are loaded, e.g. 4
                        // rows gives the label followed by "  (4)".
                        if(assignedToMeMode) {
                            String label = getString(R.string.calls_assiged_to_me) + "  (" + adapter.getItemCount() + ")";
                            assignedToMeText.setText(label);
                        }

						// Counts come from logController after the parse above. Example: missed 2,
						// answered 3, forwarded 1 gives totalCount 6, so the all-tab chart is red
						// 2/6, yellow 1/6 and green 3/6.
						int missedCount = logController
								.getCallCountMissed();
						int answeredCount = logController
								.getCallCountAnswered();
						int forwardedCount = logController
								.getCallCountForwarded();
						totalCount = missedCount + answeredCount
								+ forwardedCount;
						allTab.setCount(totalCount);

						missedTab.setCount(missedCount);
						answeredTab.setCount(answeredCount);
						forwardedTab.setCount(forwardedCount);

						// set chart for all tab
						if (totalCount == 0) {
							allTab.setPortions(new ChartPortion(
									greyColor, 100, 100));
						} else {
							allTab.setPortions(new ChartPortion(
											redColor, totalCount,
											missedCount),
									new ChartPortion(
											yellowColor, totalCount,
											forwardedCount),
									new ChartPortion(
											greenColor, totalCount,
											answeredCount));
						}

						// set chart for missed-tab
						if (missedCount == 0) {
							// Each type tab shows its share against the rest in grey; with the
							// example above the missed tab is red 2/6 and grey 4/6.
							missedTab.setPortions(new ChartPortion(
									greyColor, 100, 100));
						} else {
							missedTab.setPortions(
									new ChartPortion(
											redColor,
											totalCount, missedCount),
									new ChartPortion(
											greyColor,
											totalCount,
											totalCount
													- missedCount));
						}

						// set chart for forwarded -tab
						if (forwardedCount == 0) {
							forwardedTab.setPortions(new ChartPortion(
									greyColor, 100, 100));
						} else {
							forwardedTab.setPortions(
									new ChartPortion(
											yellowColor,
											totalCount,
											forwardedCount),
									new ChartPortion(
											greyColor,
											totalCount,
											totalCount
													- forwardedCount));
						}

						// set chart for answered -tab
						if (answeredCount == 0) {
							answeredTab.setPortions(new ChartPortion(
									greyColor, 100, 100));
						} else {
							answeredTab.setPortions(
									new ChartPortion(
											greenColor,
											totalCount,
											answeredCount),
									new ChartPortion(
											greyColor,
											totalCount,
											totalCount
													- answeredCount));
						}

						String groupName = "";
						// The header shows "all groups" text, the selected group's name from
						// logController, or the preselected name passed in.
						if (preSelectedGroupId == -1) {
							if (groupId == -1) {
								groupName = getString(R.string.all)
										+ " "
										+ getString(R.string.groups);
							} else {
								// display group of currently selected data
								groupName = logController
										.getGroupName(groupId);

							}
						} else {
							groupName = preSelectedGroupName;
						}

						headerText.setText(groupName);
						titleText.setText(groupName);

						// Needed after setItems or appendItems, which swap or grow the list
						// without notifying.
						adapter.notifyDataSetChanged();

						getActivity().setProgressBarIndeterminateVisibility(false);
                        //check if more pages can be loaded
                        if (logController.getHintCount() != 0
                                && logController.getHintCount() > pageSize) {
                            hasMorePages = true;
                        }else{
                            hasMorePages = false;
                        }

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// As on success, a late error after detach is dropped.
						if (getActivity() == null || !isAdded())
							return;
						getActivity().setProgressBarIndeterminateVisibility(
								false);
						// The list stays as it was and a persistent alert keyed "groupLogFailed"
						// is raised; the next successful load removes it.
						emptyView.setVisibility(View.GONE);
						EvrizoAlertsManager.getInstance().addErrorAlert(
								"groupLogFailed",
								getActivity()
										.getString(
												R.string.failed_to_fetch_call_log),
								true);
					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				return headers;
			}

		};
		// Up to three retries, with the timeout growing by the backoff multiplier on each attempt.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				3, 2.0f));
		// The shared queue comes from RequestQueueProvider, which runs the request and delivers
		// callbacks.
		requestQueue.add(jsObjRequest);
	}

    /**
     * Load count for number of assigned items of given group
     */
    private void loadAssignedCount(int groupId) {
        // Without the v2 flag the assigned-calls feature is off and no count is requested.
        if(!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false))
            return;

        if (getActivity() != null && isAdded()) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        // Page size and after-id of -1 fetch the whole assigned list for the group; the count is
        // simply the number of parsed items.
        String callLogUrl = logController.assignedCallLogUrl(groupId, -1, -1);
        Request<JSONObject> jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, callLogUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null || !isAdded())
                            return;

                        // Also reopens the scroll gate, like the main call log handler.
                        canLoadMore = true;


                        ArrayList<CallLogItem> items = logController.parseCallLog(response);

                        // A null parse result counts as zero assigned calls.
                        int itemCount = 0;
                        if(items != null){
                            itemCount = items.size();
                        }
                        //only update the header while the log list is shown

                        if(appBar.getVisibility() == View.VISIBLE && refreshLayout.getVisibility() == View.VISIBLE) {
                            appBar.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            String label = getString(R.string.calls_assiged_to_me);
                            if(itemCount > 0) {
                                assignedCallsText.setVisibility(View.VISIBLE);
                                label += "  (" + itemCount + ")";
                            }else{
                                // In assigned mode zero assigned calls means the list itself is
                                // empty, so the empty view takes over with a scope-specific
                                // message.
                                if(assignedToMeMode) {
                                    appBar.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);

                                    String noDataText;
                                    if (selectedGroupId == -1) {
                                        noDataText = getResources()
                                                .getString(R.string.no_assigned_items);
                                    } else {
                                        noDataText = getResources().getString(
                                                R.string.no_assigned_items_selected_filter,
                                                findGroupName(selectedGroupId));
                                    }
                                    TextView textView = (TextView) emptyView.findViewById(R.id.no_log_items_view);
                                    textView.setText(noDataText);
                                }
                                assignedCallsText.setVisibility(View.GONE);

                            }
                            // Both labels get the same text, e.g. "  (3)" appended for three
                            // assigned calls, and no count when there are none.
                            assignedCallsText.setText(label);
                            assignedToMeText.setText(label);
                        }

                        if (getActivity() != null && isAdded()) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded())
                    return;
                getActivity().setProgressBarIndeterminateVisibility(
                        false);
                // A failed count hides the label rather than showing a stale number.
                assignedCallsText.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }

        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                3, 2.0f));
        requestQueue.add(jsObjRequest);
    }

	/**
	 * get name of given group id if available - otherwise return null
	 */
	private String findGroupName(int groupId) {
		String groupName = null;
		if (groups == null) {
			if (preSelectedGroupId != -1) {
				// preselected, so we only have one group which must be the
				// preselected one
				if (!TextUtils.isEmpty(preSelectedGroupName)) {
					groupName = preSelectedGroupName;
				}
			}
		} else {
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getId() == groupId) {
					groupName = groups.get(i).getName();
					break;
				}
			}
		}
		return groupName;
	}

	/**
	 * return index of the group with given id
	 */
	private int findGroupIndex(int groupId) {
		int index = -1;
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getId() == groupId) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Opens a new instance of this fragment in assigned-to-me mode, copying the group context so
	 * the assigned list stays within the current group filter.
	 */
	private View.OnClickListener assignedCallsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GroupCallLogFragment2 fragment = new GroupCallLogFragment2();
			Bundle args = new Bundle();
			if (groups != null) {
				args.putParcelableArrayList("groups", groups);
			}
			if (agentsInGroup != null) {
				args.putParcelableArrayList("agentsInGroup", agentsInGroup);
			}

			// The preselected id is read again from this fragment's own arguments before being
			// passed on.
			if (preSelectedGroupId != -1) {
				preSelectedGroupId = getArguments().getInt(
						"preSelectedGroupId", -1);
				args.putInt("preSelectedGroupId", preSelectedGroupId);
			}
			// In assigned mode the new instance takes its selectedGroupId from this argument
			// rather than from preSelectedGroupId.
			args.putInt("selectedGroupId", selectedGroupId);

			if (!TextUtils.isEmpty(preSelectedGroupName)) {
				args.putString("preSelectedGroupName", preSelectedGroupName);
			}
			if (!TextUtils.isEmpty(groupDomain)) {
				args.putString("group_domain", groupDomain);
			}
			// add arg for assigned-mode
			args.putBoolean("callsAssignedToMeMode", true);


			// The activity places the new fragment as a details screen.
			fragment.setArguments(args);
            ((MainFragmentActivity)getActivity()).addDetailsFragment(fragment);
		}
	};

	/**
	 * call log adapter
	 * 
	 */
	private class CallLogAdapter extends
			RecyclerView.Adapter<GroupCallLogFragment2.CallLogViewHolder> {

		/**
		 * Null until the first response arrives; page one replaces the list and later pages are
		 * appended to it.
		 */
		ArrayList<CallLogItem> items;
		/**
		 * Row the user last acted on; the view holder writes it before opening a dialog or menu,
		 * and the result handlers read it to know which row to update.
		 */
		private int selectedPosition = -1;
		/**
		 * At most one note is expanded in assigned mode; -1 (the same value as
		 * RecyclerView.NO_POSITION) means none.
		 */
		int expandedPosition = -1;

		@Override
		public int getItemCount() {
			if (items == null)
				return 0;
			return items.size();
		}

		/**
		 * Relies on setItems having run first, which the first-page load always does before any
		 * scroll paging.
		 */
		public void appendItems(ArrayList<CallLogItem> newItems) {
			items.addAll(newItems);
		}

		/**
		 * Returns null for positions at or beyond the end of the list.
		 */
		public CallLogItem getItem(int position) {
			if (items != null && items.size() > position) {
				return items.get(position);
			}
			return null;
		}

		/**
		 * get id of last data item for paging in call log
		 */
		public long getLastItemId() {
			// The paging key for the next request. With no items it stays -1, which the scroll
			// listener treats as "do not page".
			long itemId = -1;
			if (items != null && items.size() > 0) {
				itemId = items.get(items.size() - 1).getItemId();
			}
			return itemId;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * set items for this adapter
		 */
		public void setItems(ArrayList<CallLogItem> items) {
			this.items = items;
		}

		public void replaceItem(int position, CallLogItem item) {
			// Out-of-range positions are ignored; the position was captured when the update
			// request was sent.
			if (position < 0 || position >= items.size())
				return;

			final CallLogItem oldItem = items.get(position);
			if (oldItem != null) {
				// we retain call-count from previous item
				item.setCallCount(oldItem.getCallCount());
			}

			items.set(position, item);
		}

		@Override
		public void onBindViewHolder(
				GroupCallLogFragment2.CallLogViewHolder holder, int position) {
			// bind data to holder
			final CallLogItem item = items.get(position);
			// bind resets every view first because holders are reused across rows.
			holder.bind(item);
			// set data as tag to view layout
			holder.itemView.setTag(item);
			// Position at bind time, used later by the holder's clicks to address this row.
			holder.position = position;
            if(assignedToMeMode){
                if (expandedPosition == position) {
                    // A collapsed note shows two lines; only the row at expandedPosition shows the
                    // full note.
                    holder.noteDetailed.setMaxLines(Integer.MAX_VALUE);
                } else {
                    holder.noteDetailed.setMaxLines(2);
                }
            }

		}

		@Override
		public GroupCallLogFragment2.CallLogViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {

			// inflate the item layout
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.groups_calllog_item, parent, false);

			// Every row shares one layout, so viewType is not used.
			return new CallLogViewHolder(view);
		}

		public void setExpandedPosition(int expandedPosition) {
			this.expandedPosition = expandedPosition;
		}
	}

	/**
	 * viewholder for call log items
	 *
	 * 
	 */
	private class CallLogViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener,
			View.OnCreateContextMenuListener,
			PopupMenu.OnMenuItemClickListener,
			View.OnTouchListener {

		/**
		 * Set by the adapter on each bind; the target row for updates and for the adapter's
		 * selected position.
		 */
		public int position = -1;

		public ImageView forwardScheduleImage;

		public View callLayout;
		public View spacerView;
		public TextView callCountText;
		public TextView callTimeText;
		public TextView groupText;

		public RelativeLayout receiverLayout;
		public TextView receiverText;
		public ImageView availableToPickIcon;
		public TextView noteDetailed;
		public ImageView noteIconLarge;
		public ImageView noteIcon;
		public View noteLayout;

		public TextView callerIdText;
		public View callIconLayout;
		/**
		 * The row bound last; every click and menu action acts on this item.
		 */
		private CallLogItem callItem;


		public ImageView pencilIcon;
		public View groupReceiverConnector;

		public View extraSpacing;



		/**
		 * constructor
		 */
		public CallLogViewHolder(View itemView) {
			super(itemView);
			// The whole row is clickable; a row-click case in onClick matches its id.
			itemView.setOnClickListener(this);
			itemView.setOnCreateContextMenuListener(this);
			callerIdText = (TextView) itemView
					.findViewById(R.id.caller_id_tv);
			groupText = (TextView) itemView.findViewById(R.id.group_tv);

			receiverText = (TextView) itemView
					.findViewById(R.id.receiver_tv);
			groupReceiverConnector = itemView
					.findViewById(R.id.group_receiver_connector);
			callIconLayout = itemView
					.findViewById(R.id.call_icon_layout);
			callLayout = itemView.findViewById(R.id.call_layout);
			callCountText = (TextView) itemView.findViewById(R.id.number_of_calls);
			callTimeText = (TextView) itemView.findViewById(R.id.call_time);
			spacerView = itemView.findViewById(R.id.spacer_view);
			forwardScheduleImage = (ImageView) itemView
					.findViewById(R.id.forward_schedule_image);

			receiverLayout = (RelativeLayout) itemView
					.findViewById(R.id.receiver_layout);
			availableToPickIcon = (ImageView) itemView
					.findViewById(R.id.available_to_pick_icon);
			noteIcon = (ImageView) itemView.findViewById(R.id.note_icon);
			extraSpacing = itemView.findViewById(R.id.extra_spacing);

            noteLayout = itemView.findViewById(R.id.note_layout);
            noteDetailed = (TextView) itemView.findViewById(R.id.note_detailed);
            pencilIcon = (ImageView) itemView.findViewById(R.id.pencil_icon);
            noteIconLarge = (ImageView) itemView.findViewById(R.id.note_icon_large);

			// Pencil and note text both open the note dialog for this row.
			pencilIcon.setOnClickListener(this);
			noteDetailed.setOnClickListener(this);

            callLayout.setOnClickListener(this);
            // The touch listener only dims the call area while pressed; the click listener does
            // the work.
            callLayout.setOnTouchListener(this);

			// The receiver pill opens the assignment menu only when the v2 flag is on.
			if (PreferenceStore.getInstance().getBoolean(
                    PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false)) {
				// if v2 feature is active attach onclick-listener
				receiverLayout.setOnClickListener(this);
			}
		}

		/**
		 * show dialog to allow agent selection for this call item
		 */
		private void showAgentPicker(
				ArrayList<DistributionGroup.AgentDTO> agentsList) {
			// A null agent list shows nothing. Otherwise the current assignee is preselected, and
			// the choice returns to onActivityResult with request code 1000.
			AgentSelectDialog dialog = new AgentSelectDialog();
			Bundle arguments = new Bundle();

			if (agentsList != null) {
				DistributionGroup.AgentDTO selectedAgent = null;
				HandledStatus status = callItem.getHandledStatus();
				if (status != null && status.getAgent() != null) {
					// Use {@link logController.findAgent} in order to check all known aliases
					// (agent id with or without domain).
					String id = status.getAgent().getId();

					// findAgent matches the stored id against the list even when one side carries
					// a domain and the other does not.
					selectedAgent = logController.findAgent(id, agentsList);
				}

				if (selectedAgent != null) {
					arguments.putParcelable("selected_agent", selectedAgent);
				}
				arguments.putParcelableArrayList("agent_arraylist", agentsList);
				dialog.setArguments(arguments);

				// Targeting this fragment with code 1000 routes the dialog's result back to
				// onActivityResult.
				dialog.setTargetFragment(GroupCallLogFragment2.this, 1000);
				dialog.show(getActivity().getSupportFragmentManager(),
						"tag");
			}
		}

		/**
		 * update views according to state
		 */
		private void updateStateViews() {
			// initial hides
			groupReceiverConnector.setVisibility(View.INVISIBLE);
			// All receiver views are reset to hidden, white text and grey fill first, so a reused
			// holder never keeps the previous row's state.
			receiverText.setVisibility(View.INVISIBLE);
			receiverText.setTextColor(ContextCompat.getColor(
					getActivity(), R.color.white));
			availableToPickIcon.setVisibility(View.INVISIBLE);
			receiverLayout
					.setBackgroundResource(R.drawable.round_edge_gray_background);
			receiverLayout.setVisibility(View.INVISIBLE);

			// Missed calls show their handling state in the receiver pill; the pill is clickable
			// only under the v2 flag.
			if (callItem.getItemType() == CallLogItem.ItemType.MISSED) {

				if (PreferenceStore.getInstance().getBoolean(
								PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2,
								false)) {
					receiverLayout.setClickable(true);
				} else {
					receiverLayout.setClickable(false);
				}

				HandledStatus status = callItem.getHandledStatus();
				if (status != null) {
					GroupContact agent = status.getAgent();
					// The pill label prefers the agent's name and falls back to the number; it is
					// empty when no agent is set.
					String number = "";
					if (agent != null) {
						if (agent.getName() == null) {
							number = agent.getNumber();
						} else {
							number = agent.getName();
						}
					}

					switch (status.getState()) {
					// Handled: filled pill with the agent's label.
					case HANDLED:
						// receiver text
						receiverText.setVisibility(View.VISIBLE);
						groupReceiverConnector
								.setVisibility(View.VISIBLE);
						availableToPickIcon.setVisibility(View.INVISIBLE);
						receiverLayout.setVisibility(View.VISIBLE);
						receiverLayout
								.setBackgroundResource(R.drawable.round_edge_gray_background);
						receiverText.setText(number);
						break;
					// Unhandled: hollow pill with only the available-to-pick icon, no text.
					case UNHANDLED:
						receiverText.setVisibility(View.INVISIBLE);
						groupReceiverConnector
								.setVisibility(View.VISIBLE);
						// available to pick icon shown
						availableToPickIcon.setVisibility(View.VISIBLE);
						receiverLayout.setVisibility(View.VISIBLE);
						receiverLayout
								.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
						receiverLayout.setTag("");
						break;
					// In progress: hollow pill with the claiming agent's label in grey.
					case INPROGRESS:
						// gray outline
						receiverText.setVisibility(View.VISIBLE);
						groupReceiverConnector
								.setVisibility(View.VISIBLE);
						availableToPickIcon.setVisibility(View.INVISIBLE);
						receiverLayout.setVisibility(View.VISIBLE);
						receiverLayout
								.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
						// gray text
						receiverText
								.setTextColor(ContextCompat
										.getColor(getActivity(),
												R.color.text_color_evrizo_gray));
						receiverText.setText(number);

						break;
					}
				}

			} else {

				// Non-missed calls never open the assignment menu. Forwarded calls name their
				// forward target, others the answering agent, and the pill is hidden when there is
				// no label.
				receiverLayout.setClickable(false);

				// forwarded-calls show their target as receiver, others
				// show their agents
				String number = null;
				if (callItem.getItemType() == CallLogItem.ItemType.FORWARDED) {
					GroupContact agent = callItem.getForwardedTo();
					if (agent != null) {
						if (agent.getName() == null) {
							number = agent.getNumber();
						} else {
							number = agent.getName();
						}
					}
				} else {

					GroupContact agent = callItem.getAgent();
					if (agent != null) {
						if (agent.getName() == null) {
							number = agent.getNumber();
						} else {
							number = agent.getName();
						}
					}
				}
				if (TextUtils.isEmpty(number)) {
					groupReceiverConnector
							.setVisibility(View.INVISIBLE);
					receiverText.setVisibility(View.INVISIBLE);
					receiverLayout.setVisibility(View.INVISIBLE);
				} else {

					receiverLayout
							.setBackgroundResource(R.drawable.round_edge_gray_background);
					receiverLayout.setVisibility(View.VISIBLE);
					groupReceiverConnector
							.setVisibility(View.VISIBLE);
					receiverText.setVisibility(View.VISIBLE);
					receiverText.setText(number);

				}
			}
		}

		/**
		 * called from the adapter to bind data from call-item to viewholder
		 */
		public void bind(final CallLogItem entry) {

			// reset visibiliyt for each element (as android re-uses holders
			// in recyclerview)
			callerIdText.setVisibility(View.VISIBLE);
			groupText.setVisibility(View.VISIBLE);
			receiverText.setVisibility(View.VISIBLE);
			groupReceiverConnector.setVisibility(View.VISIBLE);
			callCountText.setVisibility(View.VISIBLE);
			spacerView.setVisibility(View.VISIBLE);
			forwardScheduleImage.setVisibility(View.GONE);
			noteLayout.setVisibility(View.GONE);

			// Stored for updateStateViews and the click handlers, which read callItem rather than
			// a parameter.
			this.callItem = entry;

			// An empty caller number is shown as anonymous.
			if (TextUtils.isEmpty(entry.getCallerNumber())) {
				callerIdText.setText(getString(R.string.callerid_anonymous));
			} else {
				callerIdText.setText(callItem.getCallerNumber());
			}
			String groupName = logController.getGroupName(callItem
					.getGroupId());

			// An unknown group name triggers a reload of the group list; loadGroups allows only
			// two attempts, and its completion rebinds every row.
			if (TextUtils.isEmpty(groupName)) {
				// if we are not found the name, we must load groups again if
				// group is not known
				loadGroups();
			}

			groupText.setText(groupName);

			// set colors and icon depending on type
			boolean icon = false;

			// update views according to items state
			updateStateViews();

			// Only forwarded calls with a queue-closed or night-mode reason set this drawable and
			// the icon flag.
			Drawable forwardcallDrawable = null;
			switch (callItem.getItemType()) {
			case ANSWERED:
				callIconLayout
						.setBackgroundResource(R.drawable.circle_hollow_green);
				break;
			case FORWARDED:
				callIconLayout
						.setBackgroundResource(R.drawable.circle_hollow_yellow);
				// show correct icon according to the forward-reason
				if (callItem.getForwardReason() != null) {
					// Other forward reasons, or none, keep the normal call-count layout.
					switch (callItem.getForwardReason()) {
					case QUEUE_CLOSED:
						icon = true;
						forwardcallDrawable = ContextCompat
								.getDrawable(getActivity(),
										R.drawable.ic_content_fwdclosed);
						break;
					case NIGHTMODE:
						icon = true;
						forwardcallDrawable = ContextCompat
								.getDrawable(getActivity(),
										R.drawable.ic_content_fwdschedule);
						break;
					}
				}
				break;

			case MISSED:
				callIconLayout
						.setBackgroundResource(R.drawable.circle_hollow_red);

                //only show in assigned-mode
                if(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2,
                        false)) {
                    // The note panel appears only for missed calls in assigned mode with the v2
                    // flag; every other row hides it in the reset above.
                    if (assignedToMeMode) {
                        noteLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
			}

			// hide the count and spacer if we are going to show forwarding icon
			if (icon) {
				// The forward-reason icon takes the place of the call count and spacer.
				spacerView.setVisibility(View.INVISIBLE);
				callCountText.setVisibility(View.INVISIBLE);
				noteIcon.setVisibility(View.INVISIBLE);
				extraSpacing.setVisibility(View.INVISIBLE);
				// set the new image to forward-icon place
				forwardScheduleImage.setVisibility(View.VISIBLE);
				forwardScheduleImage.setImageDrawable(forwardcallDrawable);
			} else {
				spacerView.setVisibility(View.VISIBLE);
				callCountText.setVisibility(View.VISIBLE);
				noteIcon.setVisibility(View.INVISIBLE);
				extraSpacing.setVisibility(View.INVISIBLE);
				forwardScheduleImage.setVisibility(View.INVISIBLE);
			}

            // Outside assigned mode a small note icon marks calls with a note flag or a non-empty
            // handled-status note; in assigned mode the note panel shows the note instead.
            if(!assignedToMeMode) {
                // check for presence-note
                if (callItem.isNoteIncluded()) {
                    noteIcon.setVisibility(View.VISIBLE);
                } else if (callItem.getHandledStatus() != null &&
                        !TextUtils.isEmpty(callItem.getHandledStatus().getNote())) {
                    noteIcon.setVisibility(View.VISIBLE);
                }
            }

			// Counts above one are shown in brackets, e.g. 3 shows "(3)"; a single call shows no
			// count.
			if (callItem.getCallCount() > 1) {
				callCountText.setVisibility(View.VISIBLE);
				callCountText.setText("("
						+ callItem.getCallCount() + ")");
			} else {
				callCountText.setVisibility(View.INVISIBLE);
			}

			// set time on the right side
			Calendar callTime = Calendar.getInstance();
			// clear() empties every calendar field before setTime fills it from the parsed ISO
			// start time.
			callTime.clear();
			callTime.setTime(EvrizoUtils.parseIsoDate(callItem.getStartTime()));

			// Calls from today show only the clock time; older calls show a relative time.
			if (DateUtils.isToday(callTime.getTimeInMillis())) {
				// if today show only the time
				callTimeText.setText(EvrizoUtils.formatTime(callTime.getTime(),
						getActivity()));
			} else {
				String relativeTime = EvrizoUtils.formatRelativeTime(callItem
						.getStartTime());
				callTimeText.setText(relativeTime);
			}

			// The pencil shows for group supervisors, for the assignee, or while the call is
			// unhandled. With an empty note the text is clickable only when the pencil shows and
			// the large icon is dimmed to 0.7; a non-empty note is not clickable and the icon is
			// at full opacity.
			if (noteLayout.getVisibility() == View.VISIBLE) {
				boolean isSupervisor = logController
						.isSupervisorOfGroup(callItem.getGroupId());
				boolean isAssignedToUser = logController.isAssignedToUser(callItem);
				String shortNote = "";

				// fill note-layout here if showing in assigned-mode etc.
				boolean unHandled = false;
				if (callItem.getHandledStatus() != null) {
					if (!TextUtils.isEmpty(callItem.getHandledStatus().getNote())) {
						shortNote = callItem.getHandledStatus().getNote();
					}
					if (callItem.getHandledStatus().getState() == CallLogItem.HandledState.UNHANDLED) {
						unHandled = true;
					}
				}

				boolean showNoteIcon = isSupervisor
						|| isAssignedToUser || unHandled;

				if (showNoteIcon) {
					pencilIcon.setVisibility(View.VISIBLE);
				} else {
					pencilIcon.setVisibility(View.INVISIBLE);
				}

				noteDetailed.setText(shortNote);

				if (TextUtils.isEmpty(shortNote)) {
					if (showNoteIcon) {
						noteDetailed.setClickable(true);
					} else {
						noteDetailed.setClickable(false);
					}
					// grey icon
					noteIconLarge.setAlpha(0.7f);
				} else {
					noteDetailed.setClickable(false);
					noteIconLarge.setAlpha(1.0f);
				}
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			// Both note views record the row before the dialog opens, because the dialog's update
			// targets adapter.getSelectedPosition().
			case R.id.note_detailed:
                adapter.selectedPosition = position;
                showNoteDialog(callItem);
                break;
            case R.id.pencil_icon:
                adapter.selectedPosition = position;
                showNoteDialog(callItem);
                break;
			// With the v2 flag, tapping a call that is pending for the user claims it (INPROGRESS
			// with the user's address, keepAssignment false). The link for the caller number is
			// opened either way.
			case R.id.call_layout:
                if (PreferenceStore.getInstance().getBoolean(
                        PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false)) {

                    // clicking call initiates claim if call is not handled already
                    if (logController.isPendingFor(callItem)) {
                        updateCallItem(null, CallLogItem.HandledState.INPROGRESS.name(),
                                logController.getAddress(),
                                callItem.getItemId(), false,
                                true, false, position);
                    }
				}

                logController.openLink((AppCompatActivity) getActivity(), callItem.getCallerNumber());
                break;

			// Outside assigned mode the row opens group details, with target code 1001 so the
			// agent cache comes back. In assigned mode it toggles the note.
			case R.id.group_log_item_layout:
                //on assigned-mode insted of going to group-log, expand the note..
                if(!assignedToMeMode) {
                    // show details for items for clicked group
					GroupCallLogFragment fragment = new GroupCallLogFragment();

					Bundle args = new Bundle();
					// Without a loaded group list only the preselected group's data can be handed
					// on; otherwise the whole list is passed.
					if (groups == null) {
						// if groups have not been loaded, pass groupdata that
						// we have set from intent (done when initialized
						// previously)

						args.putString("preSelectedGroupName",
								preSelectedGroupName);
						args.putInt("preSelectedGroupId", preSelectedGroupId);
						args.putString("group_domain", groupDomain);
						args.putParcelableArrayList("agentsInGroup",
								agentsInGroup);
					} else {
						// if data is already loaded, pass along the loaded
						// groups
						args.putParcelableArrayList("groups", groups);
					}
					// agents already loaded for some group - load with the args
					args.putSerializable("agentsMap", agentsByGroup);
					// The details screen receives the caller, the tab filter, this row's type and
					// group, and the current group scope.
					args.putString("callerNumber", callItem.getCallerNumber());

					// only the selected item-type is passed - list on that
					// fragment is updated according to the type
					args.putString("selectedItemType", filter.name());
					// type of yhis individual group-log item
					args.putString("itemGroupLogType",
							callItem.getItemType().name());
					// selected group id will be passed so that the groupitem
					// leads using that group as context
					args.putInt("selectedGroupId", selectedGroupId);
					// group id of this item
					args.putInt("itemGroupId", callItem.getGroupId());

					fragment.setArguments(args);
					fragment.setTargetFragment(GroupCallLogFragment2.this,
							1001);
					((MainFragmentActivity) getActivity())
							.addDetailsFragment(fragment);
				}else{
                    // Toggles this note between one line and unlimited. The previously expanded
                    // row is rebound so it collapses to two lines, and tapping the expanded row
                    // again clears the expansion.
                    if(noteLayout.getVisibility() == View.VISIBLE){
                        noteDetailed.setMaxLines(noteDetailed.getMaxLines() == 1 ? Integer.MAX_VALUE : 1);
                        if(position == adapter.expandedPosition) {
                            adapter.setExpandedPosition(RecyclerView.NO_POSITION);
                        }else{
                            adapter.notifyItemChanged(adapter.expandedPosition);
                            adapter.setExpandedPosition(position);
                        }
                        adapter.notifyItemChanged(position);
                    }
                }
                break;

                // Only missed calls with a handled status can show the menu. Handled ones need a
                // supervisor or the assignee, unhandled ones are open to anyone, and in-progress
                // ones need the assignee or a supervisor.
                case R.id.receiver_layout:
				if (PreferenceStore.getInstance().getBoolean(
                        PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false)) {
                    // Recorded before the menu so a change-assignee result can find this row in
                    // onActivityResult.
                    adapter.selectedPosition = position;

					boolean isAssignedToUser = logController
							.isAssignedToUser(callItem);

					// show popup next to view
					boolean showMenu = false;

                    // if item is missed, proceed with showing menu options
					if (callItem.getItemType() == CallLogItem.ItemType.MISSED) {
						HandledStatus status = callItem.getHandledStatus();
						if (status != null) {
							switch (status.getState()) {
							case HANDLED:
								if (logController
										.isSupervisorOfGroup(callItem
												.getGroupId())
										|| isAssignedToUser) {
									showMenu = true;
								}
								break;
							case UNHANDLED:
								showMenu = true;
								break;
							case INPROGRESS:
								if (isAssignedToUser
										|| logController
												.isSupervisorOfGroup(callItem
														.getGroupId())) {
									showMenu = true;
								}
								break;
							}
						}
					}

					// Which items are added depends on role and state. Example: a supervisor who
					// is also the assigned agent of an in-progress call gets unassign, handled,
					// change assignee and cancel, each once, because the supervisor branch only
					// adds what is still null.
					if (showMenu) {
						ContextThemeWrapper wrapper = new ContextThemeWrapper(
								getActivity(),
								R.style.PopupMenuTheme);
						PopupMenu popupMenu = new PopupMenu(
								wrapper, v);

						boolean isAgent = logController
								.isAgentInGroup(callItem.getGroupId());
						boolean isSupervisor = logController
								.isSupervisorOfGroup(callItem.getGroupId());

						HandledStatus status = callItem.getHandledStatus();
						MenuItem unhandledItem = null;
						MenuItem handledItem = null;
						// status is non-null here, since showMenu is only set inside the status
						// null check.
						switch (status.getState()) {
						case HANDLED:
							if (isSupervisor
									|| (isAgent && isAssignedToUser)) {
								// handled state - unassign and set state
								// "unhandled"
								popupMenu.getMenu()
										.add(Menu.NONE,
												MENUITEM_UNASSIGN_TO_ME_ID,
												Menu.NONE,
												R.string.unassign);
							}
							break;
						case UNHANDLED:
							// An unhandled call can be claimed by group agents and reassigned by
							// supervisors; a user who is neither sees only cancel.
							if (isAgent) {
								// not-handled state - assign to me, set state
								// "in progress"
								popupMenu.getMenu()
										.add(Menu.NONE,
												MENUITEM_ASSIGN_TO_ME_ID,
												Menu.NONE,
												R.string.assign_to_me);
							}
							if (isSupervisor) {
								popupMenu.getMenu()
										.add(Menu.NONE,
												MENUITEM_CHANGE_ASSIGNEE_ID,
												Menu.NONE,
												R.string.change_assignee);
							}
							break;

						case INPROGRESS:
							if (isAgent && isAssignedToUser) {
								// in-progress calls assigned to me can be
								// unassigned or set "handled"
								unhandledItem = popupMenu.getMenu()
										.add(Menu.NONE,
												MENUITEM_UNASSIGN_TO_ME_ID,
												Menu.NONE,
												R.string.unassign);

								handledItem = popupMenu.getMenu()
										.add(Menu.NONE,
												MENUITEM_ANSWERED_ID,
												Menu.NONE, R.string.handled);
							}

							if (isSupervisor) {
								if (unhandledItem == null) {
									// unhased might be added from previous if
									// clause
									unhandledItem = popupMenu.getMenu()
											.add(Menu.NONE,
													MENUITEM_UNASSIGN_TO_ME_ID,
													Menu.NONE,
													R.string.unassign);
								}
								if (handledItem == null) {
									// handled might be added from previous if
									// clause
									handledItem = popupMenu.getMenu()
											.add(Menu.NONE,
													MENUITEM_ANSWERED_ID,
													Menu.NONE,
													R.string.handled);
								}
								popupMenu.getMenu()
										.add(Menu.NONE,
												MENUITEM_CHANGE_ASSIGNEE_ID,
												Menu.NONE,
												R.string.change_assignee);
							}
							break;
						}

						// Cancel is always last; it has no case in onMenuItemClick, so choosing it
						// only closes the menu.
						popupMenu.getMenu()
								.add(Menu.NONE,
										MENUITEM_CANCEL_ID, Menu.NONE,
										R.string.button_cancel);

						// Choices are handled by onMenuItemClick on this holder, which still holds
						// the row's callItem.
						popupMenu.setOnMenuItemClickListener(CallLogViewHolder.this);
						popupMenu.show();
					}
				}
                break;
            default:
                break;
			}
		}

		/**
		 * Distinct menu ids added in onClick and matched in onMenuItemClick.
		 */
		private final static int MENUITEM_ASSIGN_TO_ME_ID = 104;
		private final static int MENUITEM_UNASSIGN_TO_ME_ID = 105;
		private final static int MENUITEM_ANSWERED_ID = 108;
		private final static int MENUITEM_CHANGE_ASSIGNEE_ID = 107;
		private final static int MENUITEM_CANCEL_ID = 106;

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// The flag is checked again, so no menu action takes effect with it turned off.
			if (PreferenceStore.getInstance().getBoolean(
                    PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false)) {
				switch (item.getItemId()) {
				// Claims the call for the user: INPROGRESS with their address, keepAssignment
				// false.
				case MENUITEM_ASSIGN_TO_ME_ID:
					updateCallItem(
							null,
							CallLogItem.HandledState.INPROGRESS.name(),
							logController.getAddress(),
							callItem.getItemId(), false, true, false,
							position);
					break;
				case MENUITEM_ANSWERED_ID:
					// check which agent is set as assigned
					if (logController.isAssignedToUser(callItem)) {
						updateCallItem(null,
								CallLogItem.HandledState.HANDLED.name(),
								logController.getAddress(),
								callItem.getItemId(), false, true, false,
								position);
					} else {
						// set handled state with the assigned agent
						HandledStatus status = callItem.getHandledStatus();
						if (status != null) {
							GroupContact agent = status.getAgent();
							String agentId = agent.getId();
							int index = agentId.indexOf("@");
							if (index > -1) {
								agentId = agentId.substring(0, index);
							}

							updateCallItem(
									null,
									CallLogItem.HandledState.HANDLED.name(),
									agentId, callItem.getItemId(),
									false, true, true, position);
						}
					}

					break;
				// Returns the call to the pool by sending UNHANDLED with the user's address.
				case MENUITEM_UNASSIGN_TO_ME_ID:
					updateCallItem(
							null,
							CallLogItem.HandledState.UNHANDLED.name(),
							logController.getAddress(),
							callItem.getItemId(), false, true, false,
							position);
					break;

				// Agents are looked up in three steps: the cache, then logController's list for
				// the group, then a repository fetch that fills the cache.
				case MENUITEM_CHANGE_ASSIGNEE_ID:
					int groupId = callItem.getGroupId();
					if (agentsByGroup.containsKey(groupId)) {
						// agent-data loaded, open the agent-selection dialog
						showAgentPicker(agentsByGroup.get(groupId));
					} else {
						//agents not loaded - check if we can get them from the current logController list
						final ArrayList<DistributionGroup.AgentDTO> agentsFromController = logController.getAgentsForGroup(callItem.getGroupId());
						if(agentsFromController != null && agentsFromController.size() > 0){
							agentsByGroup.put(groupId, agentsFromController);
							showAgentPicker(agentsFromController);
						}else {
							// we don't have agent-list yet, load that for the group
							String domain = "";

							// The passed-in domain is used only for the preselected group; other
							// groups take the domain of the matching group in logController, or an
							// empty string.
							if (!TextUtils.isEmpty(groupDomain)
									&& preSelectedGroupId == groupId) {
								domain = groupDomain;
							} else {
								DistributionGroup group = logController.findGroup(groupId);
								if (group != null) {
									domain = group.getDomain();
								}
							}
							if (getActivity() != null) {
								getActivity().setProgressBarIndeterminateVisibility(true);
							}

							// The callback may run after the fragment is detached; the picker is
							// shown only while attached, but the list is cached either way.
							DistributionGroupRepository.getInstance().fetchGroup("" + groupId, domain, false,
									new DistributionGroupRepository.GroupCallback() {
										@Override
										public void onLoaded(DistributionGroup group) {

											ArrayList<DistributionGroup.AgentDTO> agentList = (ArrayList<DistributionGroup.AgentDTO>) group.getSortedAgents();
											agentsByGroup.put(groupId, agentList);
											if (getActivity() != null && isAdded()) {
												showAgentPicker(agentList);
											}
											if (getActivity() != null) {
												getActivity()
														.setProgressBarIndeterminateVisibility(
																false);
											}
										}

										@Override
										public void onFailure() {
											EvrizoAlertsManager
													.getInstance()
													.showToastResource(
															R.string.failed_to_fetch_agents,
															Toast.LENGTH_SHORT);
											if (getActivity() != null) {
												getActivity()
														.setProgressBarIndeterminateVisibility(
																false);
											}
										}
									});
						}
					}
					break;
				}
			}
			// Returns false for every item.
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();

			// Dims the call area to half opacity while pressed and restores it on release or
			// cancel.
			if(id == R.id.call_layout){
				int action = event.getAction();
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
						//highlight pressed state
						v.setAlpha(0.5f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						//reset to not-pressed state
						v.setAlpha(1.0f);
						break;
				}
			}

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

		}
    }

	/**
	 * Post-increment lets attempts 0 and 1 start a task; from the third call on nothing happens,
	 * so at most two fetches run over the fragment's life.
	 */
	private void loadGroups() {
		if (groupLoadAttempts++ <= 1) {
			new LoadGroupsTask().execute();
		}
	}

	/**
	 * configures scroll listener call log item list
	 */
	private void setupScrollListener() {
		// Pages on downward scrolls only, and only when the gate, the hint-based flag and a
		// non-empty list all allow it.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {

                    // firstVisiblePosition holds the child count here and visibleItemCount holds
                    // the first visible position; their sum is compared with the total. Example: 8
                    // children, first visible 22, total 30 gives 30 >= 30, so the next page loads.
                    firstVisiblePosition = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore && hasMorePages && (firstVisiblePosition + visibleItemCount) >=
                            totalItemCount) {
                        // The gate closes before the request so later scroll events do not request
                        // the same page again.
                        canLoadMore = false;
                        // Load more data here
                        if (adapter.getLastItemId() != -1) {
                            loadCallLog(selectedGroupId, scrollPageSize, adapter.getLastItemId());
                        }
                    }
                }
            }
		});
	}

	/**
	 * Fetches the group list off the main thread so that rows with unknown group names can show a
	 * name once it is loaded.
	 */
	private class LoadGroupsTask
			extends AsyncTask<Void, Void, List<DistributionGroup>> {

		@Override
		protected List<DistributionGroup> doInBackground(Void... voids) {

			List<DistributionGroup> groupValues = new ArrayList<>();

			// Without an activity the empty list is returned and handed on.
			if( getActivity() != null ) {
				// returns the fetched groups, or an empty list without an activity
				groupValues = DistributionGroupRepository.getInstance()
						.fetchGroups(getActivity(), true);
			}

			return groupValues;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( getActivity() != null )
				getActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(List<DistributionGroup> groups) {
			super.onPostExecute(groups);

			// The parameter shadows the fragment's groups field, so only logController receives
			// the list; the filter dialog keeps using the field.
			logController.setDistributionGroups((ArrayList<DistributionGroup>)groups);
			// Rebinding every row lets bind resolve the group names again.
			adapter.notifyDataSetChanged();

			if( getActivity() != null )
				getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Sets titles, icons and grey rings on all four tabs and highlights the one matching filter;
	 * counts and charts are filled in later by loadCallLog.
	 */
	private void setupTabs() {

		allTab.setCountAndTitle(0, getString(R.string.all));
		missedTab.setCountAndTitle(0, getString(R.string.filter_missed_calls));
		forwardedTab.setCountAndTitle(0, getString(R.string.forwarded));
		answeredTab.setCountAndTitle(0, getString(R.string.answered));

		allTab.setTabIconHidden(false);
		missedTab
				.setTabIconImage(R.drawable.ic_content_missedsmall);
		forwardedTab
				.setTabIconImage(R.drawable.ic_content_forwardedsmall);
		answeredTab
				.setTabIconImage(R.drawable.ic_content_answeredsmall);

		allTab.setPortions(new ChartPortion(greyColor, 100, 100));
		missedTab.setPortions(new ChartPortion(greyColor, 100, 100));
		forwardedTab.setPortions(new ChartPortion(greyColor, 100, 100));
		answeredTab.setPortions(new ChartPortion(greyColor, 100, 100));

		allTab.setSelected(false);
		missedTab.setSelected(false);
		forwardedTab.setSelected(false);
		answeredTab.setSelected(false);

		// filter starts as ALL, so the all tab is highlighted first.
		switch (filter) {
		case ALL:
			allTab.setSelected(true);
			break;
		case MISSED:
			missedTab.setSelected(true);
			break;
		case FORWARDED:
			forwardedTab.setSelected(true);
			break;
		case ANSWERED:
			answeredTab.setSelected(true);
			break;
		}

		allTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab reloads the first page only when the filter actually changes; tapping
				// the active tab just reapplies the highlight.
				if (filter != CallLogItem.ItemType.ALL) {
					filter = CallLogItem.ItemType.ALL;
					loadCallLog(selectedGroupId, tabPageSize, -1);
				}
				allTab.setSelected(true);
				missedTab.setSelected(false);
				forwardedTab.setSelected(false);
				answeredTab.setSelected(false);
			}
		});

		missedTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filter != CallLogItem.ItemType.MISSED) {
					filter = CallLogItem.ItemType.MISSED;
					loadCallLog(selectedGroupId, tabPageSize, -1);
				}
				allTab.setSelected(false);
				missedTab.setSelected(true);
				forwardedTab.setSelected(false);
				answeredTab.setSelected(false);

			}
		});

		forwardedTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filter != CallLogItem.ItemType.FORWARDED) {
					filter = CallLogItem.ItemType.FORWARDED;
					loadCallLog(selectedGroupId, tabPageSize, -1);
				}
				allTab.setSelected(false);
				missedTab.setSelected(false);
				forwardedTab.setSelected(true);
				answeredTab.setSelected(false);
			}
		});

		answeredTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filter != CallLogItem.ItemType.ANSWERED) {
					filter = CallLogItem.ItemType.ANSWERED;
					loadCallLog(selectedGroupId, tabPageSize, -1);
				}
				allTab.setSelected(false);
				missedTab.setSelected(false);
				forwardedTab.setSelected(false);
				answeredTab.setSelected(true);
			}
		});
	}

	/**
	 * show a dialog to allow filtering log data using groupid
	 */
	private void showFilterDialog() {
		// The name list has one more entry than groups, with "all" at index 0; with no group list
		// the dialog gets null items.
		final CharSequence groupNames[] = this.groups != null ? new CharSequence[this.groups
				.size() + 1]
				: null;
		int itemIndex = 1;
		if (this.groups != null) {
			for (int i = 0; i < this.groups.size(); i++, itemIndex++) {
				groupNames[itemIndex] = this.groups.get(i).getName();
			}
			groupNames[0] = getString(R.string.all);
		}
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),
				R.style.Theme_AppCompat_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setTitle(getString(R.string.filter_by_group));

		// preselect the index in the filter list that corresponds to the
		// selected group

		selectedFilterIndex = findGroupIndex(selectedGroupId) + 1;
		builder.setSingleChoiceItems(groupNames, selectedFilterIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only remembers the choice; nothing loads until Apply.
						selectedFilterIndex = which;
					}
				});
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Entry 0 clears the group filter; any other entry maps back to groups at index
				// minus one.
				if (selectedFilterIndex == 0) {
					// "all groups"
					selectedGroupId = -1;
					loadCallLog(selectedGroupId, tabPageSize, -1);
				} else {
					// specific group selected
					int selectedGroupIndex = selectedFilterIndex - 1;
					DistributionGroup group = groups.get(selectedGroupIndex);
					selectedGroupId = group.getId();
					loadCallLog(selectedGroupId, tabPageSize, -1);

				}
				if (getActivity() != null) {
					// Re-runs onCreateOptionsMenu so the filter icon matches the new scope.
					getActivity().invalidateOptionsMenu();
				}
			}
		});
		// Cancel and dismissal keep the previous group; selectedFilterIndex is recomputed the next
		// time the dialog opens.
		builder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		filterDialog = builder.create();
		filterDialog.show();
	}

	/**
	 * update a given call item with given parameters and reload data
	 * @param note the note text added (or updated)
	 * @param position the position of the item on the list (to refresh it)
	 */
	private void updateCallItem(String note, final String state, String agentId,
			long itemId, boolean updateNote, final boolean updateState, boolean keepAssignment, final int position) {
		//update only specific item on server
		String saveStateUrl = logController.callLogItemUrl(itemId, agentId, keepAssignment);

		//set parameters with note and state values according to given flags
		Map<String, String> saveParams = new HashMap<String, String>();
		// Only flagged fields go into the body. Example: a note edit on the user's own item sends
		// only {"note": text}; a claim sends only {"state": "INPROGRESS"}.
		if (updateState) {
			saveParams.put("state", state);
		}
		if (updateNote) {
			saveParams.put("note", note);
		}

		// make request to server
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.PUT, saveStateUrl, new JSONObject(saveParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// On success the returned item replaces the row at the position captured
						// when the request was made, that row is redrawn, and the assigned count
						// is refreshed.
						CallLogItem updatedItem = logController.parseCallLogItem(response);
						if(updatedItem != null){
							//update source adapter
							adapter.replaceItem(position, updatedItem);
							//force item update
							adapter.notifyItemChanged(position);

							//also update assigned calls count
							loadAssignedCount(selectedGroupId);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// When both flags are set the note failure message is shown; state
						// failures name the agent assignment.
						if( getActivity() != null ) {
							if( updateNote ) {
								EvrizoAlertsManager
										.getInstance()
										.showToastResource(
												R.string.failed_to_set_note,
												Toast.LENGTH_SHORT);
							} else if( updateState ) {
								EvrizoAlertsManager
										.getInstance()
										.showToastResource(
												R.string.failed_to_set_agent,
												Toast.LENGTH_SHORT);
							}
						}
					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The body is JSON, so both the content type and the accepted type are set.
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Accept", "application/json");
				return headers;
			}

		};
		// No retry policy is set here, so the PUT runs with Volley's default policy.
		requestQueue.add(jsObjRequest);
	}
}
