/*
 * Shows the agents of one distribution group in a swipe-to-refresh list, where each row has a
 * switch that logs that agent in or out of the group. The group id, domain, name and an optional
 * first agent list come from the fragment arguments, which are read in onActivityCreated before
 * onResume runs. On resume and on each swipe, the group is fetched from
 * DistributionGroupRepository one second later, its agents are sorted by lowercased display name,
 * and the adapter diffs them against the rows shown. A successful login or logout triggers the
 * same reload, while a failed one flips the switch back without sending a new request.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupRepository;
import com.evrizo.mobile.android.ui.AgentDiffCallback;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupAgentsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the last sorted agent list. It stays null until the arguments carry "agents" or a
     * fetch succeeds, and it is what the call log screen receives.
     */
    private List<DistributionGroup.AgentDTO> agents;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with its own empty list so the RecyclerView has data before any agents arrive.
     * replaceAgents copies new items into that list instead of keeping the caller's list.
     */
    private AgentAdapter agentAdapter = new AgentAdapter(new ArrayList<>());
    /**
     * Kept so that onResume and the switch handler can reread group_id, group_name and
     * group_domain later.
     */
    private Bundle arguments;
    /**
     * Set to -1 when the arguments have no group_id, which turns off fetching in onResume and
     * onRefresh.
     */
    private int groupId;
    private String groupDomain;
    private String groupName;

    /**
     * Hides the loading spinner in the fragment layout. It does nothing when the view or the
     * spinner is absent, because fetch callbacks can arrive after the view is gone.
     */
    private void hideProgressBar() {
        if (getView() != null) {
            View progress = getView().findViewById(R.id.progress_bar);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the activity's indeterminate progress at once, then starts the fetch 1000 ms later on
     * a Handler bound to the calling thread's looper. Both callbacks hide both spinners; only
     * onLoaded replaces the list.
     */
    private void loadAgents(final String groupId, final String groupDomain) {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DistributionGroupRepository.getInstance().fetchGroup(groupId, groupDomain, false, new DistributionGroupRepository.GroupCallback() {
                    @Override
                    public void onLoaded(DistributionGroup group) {
                        // The repository's order is replaced by the name order of
                        // AgentNameComparator. The cast below requires the returned list to be an
                        // ArrayList.
                        agents = group.getSortedAgents();
                        Collections.sort(agents, new AgentNameComparator());
                        agentAdapter.replaceAgents((ArrayList<DistributionGroup.AgentDTO>) agents);
                        hideProgressBar();
                        if (getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        hideProgressBar();

                        if (getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }
                });
            }
        }, 1000);
    }

    private void showProgressBar() {
        if (getView() != null) {
            View progress = getView().findViewById(R.id.progress_bar);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the argument bundle into the fields, so the bundle must not be null. If "agents" is
     * present, that list is sorted and shown at once, before any fetch. Missing keys give a
     * groupId of -1 and an empty domain and name.
     */
    public void readArguments(Bundle bundle) {
        arguments = bundle;
        if (bundle.containsKey("agents")) {
            this.agents = bundle.getParcelableArrayList("agents");
            Collections.sort(this.agents, new AgentNameComparator());
            agentAdapter.replaceAgents((ArrayList<DistributionGroup.AgentDTO>) this.agents);
        }
        groupId = bundle.getInt("group_id", -1);
        groupDomain = bundle.getString("group_domain", "");
        groupName = bundle.getString("group_name", "");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs before onResume, so the arguments and groupId are set by the time the first
        // fetch and the title read happen there.
        readArguments(getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The call log entry is offered only when the FeatureGroupsCallLog preference is set, and
        // that preference defaults to off.
        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLog, false)) {
            inflater.inflate(R.menu.acd_menu, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agents_fragment_root, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.agents_recyclerview);
        recyclerView.setAdapter(agentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the group call log as a details fragment, preselecting this group and passing the
        // current agent list, which may still be null. The cast requires the host to be a
        // MainFragmentActivity.
        if (item.getItemId() == R.id.menu_group_log) {
            Fragment newFragment = new GroupCallLogFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt("preSelectedGroupId", groupId);
            bundle.putString("preSelectedGroupName", groupName);
            bundle.putString("group_domain", groupDomain);
            bundle.putParcelableArrayList("agentsInGroup", (ArrayList<DistributionGroup.AgentDTO>) agents);
            newFragment.setArguments(bundle);
            ((MainFragmentActivity) getActivity()).addDetailsFragment(newFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // With no group id nothing is reloaded. The refresh indicator is still cleared after a
        // fixed 2000 ms, whether or not the fetch has finished by then.
        if (groupId != -1) {
            loadAgents(groupId + "", groupDomain);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the group again, so returning to the screen shows fresh login
        // states.
        if (groupId != -1) {
            showProgressBar();
            loadAgents(groupId + "", groupDomain);
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            // The title comes from the stored arguments rather than from groupName, so a missing
            // group_name gives a null title.
            actionBar.setTitle(arguments.getString("group_name"));
        }
    }

    /**
     * Binds agent rows. Lists reach it only through replaceAgents, which keeps the diff result and
     * the stored list in step.
     */
    public class AgentAdapter extends RecyclerView.Adapter<AgentViewHolder> {
        private ArrayList<DistributionGroup.AgentDTO> agents;

        AgentAdapter(ArrayList<DistributionGroup.AgentDTO> agents) {
            this.agents = agents;
        }

        @Override
        public int getItemCount() {
            return agents == null ? 0 : agents.size();
        }

        @Override
        public void onBindViewHolder(AgentViewHolder holder, int position) {
            holder.bind(agents.get(position));
        }

        /**
         * Payload binds update only the changed parts of a row. With no payload the whole row is
         * rebound; otherwise only the first payload is used, and it must be a Bundle. Any further
         * payloads are ignored.
         */
        @Override
        public void onBindViewHolder(@NonNull AgentViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                Bundle o = (Bundle) payloads.get(0);
                if (o != null) {
                    holder.applyPartialUpdate(o);
                }
            }
        }

        @Override
        public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.agent_list_item, null);
            return new AgentViewHolder(v);
        }

        /**
         * The diff runs from the old contents to the new list and is dispatched before the old
         * contents are swapped out. The items are then copied into the adapter's own list, so the
         * adapter never holds the caller's list.
         */
        public void replaceAgents(ArrayList<DistributionGroup.AgentDTO> newAgents) {
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AgentDiffCallback(agents, newAgents));
            diffResult.dispatchUpdatesTo(this);
            agents.clear();
            agents.addAll(newAgents);
        }
    }

    public class AgentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        TextView nameView;
        Switch loginToggle;
        DistributionGroup.AgentDTO agent;

        public AgentViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.agent_name);
            loginToggle = v.findViewById(R.id.agent_login_toggle);
        }

        /**
         * When a holder is reused for a different agent id, its listeners are removed before the
         * switch state is set, so that setChecked sends no login or logout call. The listeners are
         * attached again at the end.
         */
        public void bind(DistributionGroup.AgentDTO agent) {
            if (this.agent != null && !TextUtils.equals(this.agent.getId(), agent.getId())) {
                loginToggle.setOnCheckedChangeListener(null);
                loginToggle.setOnClickListener(null);
            }
            this.agent = agent;
            nameView.setText(agent.getFirstName() + " " + agent.getLastName());
            loginToggle.setChecked(agent.isLoggedIn());
            loginToggle.setOnClickListener(this);
            loginToggle.setOnCheckedChangeListener(this);
        }

        /**
         * Applies a diff payload. "isLoggedIn" sets the switch, and "firstName" or "lastName"
         * rebuilds the name, taking any missing half from the bound agent. For example, a payload
         * with only lastName "Lee" on an agent whose first name is "Ann" shows "Ann Lee". With
         * both keys present, the same text is set twice.
         */
        public void applyPartialUpdate(Bundle data) {
            if (data.containsKey("isLoggedIn")) {
                boolean login = data.getBoolean("isLoggedIn");
                // The check listener is detached meanwhile, so a payload change to "isLoggedIn"
                // sends no login or logout request.
                setCheckedQuietly(loginToggle, login);
                loginToggle.invalidate();
            }
            if (data.containsKey("firstName")) {
                String fname = data.getString("firstName");
                if (data.containsKey("lastName")) {
                    String lname = data.getString("lastName");
                    nameView.setText(fname + " " + lname);
                } else {
                    nameView.setText(fname + " " + agent.getLastName());
                }
                nameView.invalidate();
            }
            if (data.containsKey("lastName")) {
                String lname = data.getString("lastName");
                if (data.containsKey("firstName")) {
                    String fname = data.getString("firstName");
                    nameView.setText(fname + " " + lname);
                } else {
                    nameView.setText(agent.getFirstName() + " " + lname);
                }
                nameView.invalidate();
            }
        }

        /**
         * Sets the button's state with this holder's check listener detached meanwhile, so no
         * onCheckedChanged fires.
         */
        private void setCheckedQuietly(CompoundButton button, boolean checked) {
            button.setOnCheckedChangeListener(null);
            button.setChecked(checked);
            button.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Fires on a toggle: checked sends a login and unchecked sends a logout, for the bound
         * agent in the group named by the arguments. String concatenation turns the values into
         * text, so a missing name or domain becomes "null". Success reloads the list; failure
         * flips the switch back and shows a toast naming the group.
         */
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            final String id = arguments.getInt("group_id") + "";
            final String name = arguments.getString("group_name") + "";
            final String domain = arguments.getString("group_domain") + "";

            DistributionGroupRepository.LoginCallback loginCallback =  new DistributionGroupRepository.LoginCallback() {
                @Override
                public void onSuccess(String agentId) {
                    loadAgents(id, domain);
                }

                @Override
                public void onFailure() {
                    // If the fragment has lost its activity, getActivity() returns null and the
                    // toast call throws. The exception is swallowed after the switch has already
                    // been flipped back.
                    try {
                        // The listener is detached while the switch is flipped back, so no
                        // opposite request is sent.
                        setCheckedQuietly(buttonView, !buttonView.isChecked());
                        EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.distribution_groups_failed_login, name), Toast.LENGTH_SHORT);
                    } catch (NullPointerException e) {
                    }
                }
            };

            DistributionGroupRepository.LoginCallback logoutCallback =  new DistributionGroupRepository.LoginCallback() {
                @Override
                public void onSuccess(String agentId) {
                    loadAgents(id, domain);
                }

                @Override
                public void onFailure() {
                    setCheckedQuietly(buttonView, !buttonView.isChecked());
                    // The toast is skipped once the fragment is detached.
                    if (getActivity() != null) {
                        EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.distribution_groups_failed_logout, name), Toast.LENGTH_SHORT);
                    }
                }
            };

            if (buttonView.isChecked()) {
                DistributionGroupRepository.getInstance().login(id, domain, agent.getId(), loginCallback);
            }
            else
            {
                DistributionGroupRepository.getInstance().logout(id, domain, agent.getId(), logoutCallback);
            }
        }
    }

    /**
     * Orders agents by display name, ignoring case by lowercasing with the default locale. For
     * example, "alice" and "Bob" are compared as "alice" against "bob", so Alice comes first.
     */
    private class AgentNameComparator implements Comparator<DistributionGroup.AgentDTO> {
        @Override
        public int compare(DistributionGroup.AgentDTO agent1, DistributionGroup.AgentDTO agent2) {
            String s1 = agent1.getDisplayName().toLowerCase();
            String s2 = agent2.getDisplayName().toLowerCase();
            return s1.compareTo(s2);
        }
    }
}
