/*
 * Shows the user's distribution groups in a pull-to-refresh list, letting agents log in or out of
 * each group and giving supervisors an edit button that hands the group to the host activity.
 * Lists come from DistributionGroupRepository through LoadGroupsTask: with the cache flag a cached
 * list is shown in onPreExecute, then the fetched list replaces it in onPostExecute via
 * showGroups, which stores it in the fragment's groups field and passes it to the adapter.
 * Toggling a row calls the repository's login or logout, and on success GroupToggleCallback
 * refetches that one group a second later and swaps it into the adapter. A static instance and a
 * static edit listener are shared, and a back stack listener reloads the groups once the back
 * stack empties.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupRepository;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the swipe refresh callback, so pulling the list down runs onRefresh.
 */
public class GroupsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView groupsRecyclerView;
    /**
     * Last list passed to showGroups; it stays null until the first load, and the call log menu
     * item passes it on as the groups argument.
     */
    private ArrayList<DistributionGroup> groups = null;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set only by newInstance; if no fragment was made through it, the back stack listener skips
     * its reload.
     */
    private static GroupsFragment instance;
    /**
     * Built once per fragment, so attachEditListener can remove and re-add the same listener
     * object.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = createBackStackListener();


    /**
     * Static, so it is shared by every fragment instance and replaced on each attach; the edit
     * button in each row calls through it.
     */
    public static GroupEditListener editListener;

    public interface GroupEditListener {
        void onEdit(DistributionGroup group);
    }

    /**
     * Holds its own list reference, which setGroups replaces and updateGroup edits in place.
     */
    public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {

        private ArrayList<DistributionGroup> groups;

        public GroupsAdapter(ArrayList<DistributionGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(final GroupViewHolder holder, int position) {
            final DistributionGroup group = groups.get(position);
            boolean agent = false;
            boolean supervisor = false;
            // Rows are recycled, so the previous group's listeners are cleared before the toggle
            // state is set below; otherwise setChecked would fire the old row's listener and log
            // into or out of the other group.
            holder.toggle.setVisibility(View.VISIBLE);
            holder.toggle.setOnCheckedChangeListener(null);
            holder.loginLayout.setOnClickListener(null);

            // Role types are compared in lower case; a group with both roles gets both the edit
            // button and the toggle, and one with neither shows the not-member text and no edit
            // button.
            for (DistributionGroup.RoleDTO role : group.getRoles()) {
                if ("agent".equals(role.getType().toLowerCase()))
                    agent = true;
                if ("supervisor".equals(role.getType().toLowerCase()))
                    supervisor = true;
            }
            holder.nameView.setText(group.getName());

            // Non-supervisors get INVISIBLE, which keeps the button's space in the row layout.
            if (supervisor) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editListener.onEdit(group);
                    }
                });

            } else
                holder.editButton.setVisibility(View.INVISIBLE);


            if (agent) {
                // Runs while the checked-change listener is still cleared, so setting the state
                // during binding sends no login or logout.
                holder.toggle.setChecked(group.isLoggedIn());
                if(group.isLoggedIn())
                    holder.loginText.setText(R.string.logged_in);
                else
                    holder.loginText.setText(R.string.logged_out);
                // The group id travels on the switch tag so the row click handler below can read
                // it back from the view.
                holder.toggle.setTag(group.getId());
                // A tap on the login area shows the updating text and flips the switch; toggle()
                // fires the checked-change listener set next, which makes the repository call. The
                // label set here reflects the state before the flip and is then overwritten by
                // that listener.
                holder.loginLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Switch toggle = (Switch) view.findViewById(R.id.groupToggle);
                        String groupId = (Integer) toggle.getTag() + "";
                        String username = PreferenceStore.getInstance()
                                .getUserAddress();
                        holder.freeText.setText(getString(R.string.distribution_groups_updaing));
                        if(holder.toggle.isChecked())
                            ((TextView) view.findViewById(R.id.login)).setText(R.string.logged_in);
                        else
                            ((TextView) view.findViewById(R.id.login)).setText(R.string.logged_out);
                        toggle.toggle();

                    }
                });
                // Updates the label before the repository answers: checked means login, unchecked
                // means logout, each with a callback that refreshes this group on success. The
                // progress indicator shown here is hidden in the callback's onSuccess.
                holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        String groupId = group.getId() + "";
                        String username = PreferenceStore.getInstance()
                                .getUserAddress();
                        String domain = group.getDomain();
                        holder.freeText.setText(getString(R.string.distribution_groups_updaing));
                        if(getActivity() != null)
                            getActivity().setProgressBarIndeterminateVisibility(true);
                        if (checked) {
                            holder.loginText.setText(R.string.logged_in);
                            DistributionGroupRepository.getInstance().login(groupId, domain, username,
                                    new GroupToggleCallback(groupId, domain));

                        } else {
                            holder.loginText.setText(R.string.logged_out);
                            DistributionGroupRepository.getInstance().logout(groupId, domain, username,
                                    new GroupToggleCallback(groupId, domain));
                        }
                    }
                });

            } else {
                holder.toggle.setVisibility(View.INVISIBLE);
                holder.loginText.setText(R.string.groups_not_member);
            }
            // Visibility is reset on every bind because a recycled row may carry another group's
            // night mode or hidden-calls state.
            holder.nightModeLayout.setVisibility(View.GONE);
            holder.statisticsLayout.setVisibility(View.VISIBLE);

            holder.freeText.setVisibility(View.VISIBLE);
            holder.callsText.setVisibility(View.VISIBLE);

            // Night mode replaces the statistics block entirely, so the queue numbers below are
            // not read.
            if (group.isNightMode()) {
                holder.statisticsLayout.setVisibility(View.GONE);
                holder.nightModeLayout.setVisibility(View.VISIBLE);

            } else {
                // A negative queue count hides the calls text and leaves freeText as set earlier;
                // otherwise freeText is the free count, a space, then the resource filled with the
                // logged-in count, e.g. 2 free of 5 gives "2 " plus the resource formatted with
                // "5".
                if (group.getStatistics().getCallsInQueue() < 0) {
                    holder.callsText.setVisibility(View.INVISIBLE);
                } else {
                    String calls = group.getStatistics().getCallsInQueue() + "";
                    holder.callsText.setText(calls);
                    String agents = group.getStatistics().getLoggedInAgents() + "";
                    String free = (group.getStatistics().getFreeAgents())
                            + " "
                            + getString(
                            R.string.distribution_groups_free_agents_count,
                            agents);
                    holder.freeText.setText(free);
                }
            }
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.distribution_group_list_item, null);
            return (new GroupViewHolder(v));
        }


        /**
         * Looks up the row's child views once per inflated row so each bind can reuse them.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            Switch toggle;
            RelativeLayout loginLayout;
            TextView loginText;
            TextView freeText;
            TextView callsText;
            LinearLayout nightModeLayout;
            ImageView editButton;
            LinearLayout statisticsLayout;

            public GroupViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.groupName);
                toggle = (Switch) itemView.findViewById(R.id.groupToggle);
                loginLayout = (RelativeLayout) itemView.findViewById(R.id.login_layout);
                loginText = (TextView) itemView.findViewById(R.id.login);
                freeText = (TextView) itemView.findViewById(R.id.groupFree);
                callsText = (TextView) itemView.findViewById(R.id.groupCalls);
                nightModeLayout = (LinearLayout) itemView
                        .findViewById(R.id.nightmode);
                editButton = (ImageView) itemView.findViewById(R.id.groupEditButton);
                statisticsLayout = (LinearLayout) itemView.findViewById(R.id.statisticsLayout);

            }
        }

        /**
         * Replaces the first entry whose id matches and redraws only that row; if no id matches,
         * the list and view stay unchanged.
         */
        public void updateGroup(DistributionGroup group) {
            for(int i = 0; i < groups.size(); i++) {
                DistributionGroup current = groups.get(i);
                if(current.getId() == group.getId()) {
                    groups.set(i, group);
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * Sorts the caller's list in place by name before keeping it; showGroups passes the
         * fragment's own list, so its groups field gets the same order. Lists with zero or one
         * entries skip sorting, and null is kept and shows as an empty list.
         */
        public void setGroups(ArrayList<DistributionGroup> groups) {
            if(groups != null && groups.size() > 1)
                Collections.sort(groups, new GroupNameComparator());

            this.groups = groups;
            notifyDataSetChanged();
        }

    }

    // Reloads the groups once the back stack is empty again
    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Looks the manager up at call time; once no entries remain it reloads through the
                // shared instance and unregisters itself, so each registration gives at most one
                // reload.
                FragmentManager fm = getFragmentManager();
                if (fm != null && fm.getBackStackEntryCount() == 0) {
                    if (instance != null)
                        instance.reloadGroups();
                    getFragmentManager().removeOnBackStackChangedListener(this);
                }
            }
        };
    }

    /**
     * Starts a fresh task on every call; with cache true the cached list appears before the
     * repository fetch completes.
     */
    private void loadGroups(boolean cache) {
        LoadGroupsTask task = new LoadGroupsTask(cache);
        task.execute();
    }

    protected void attachEditListener(Context activity) {
        // A host that implements GroupEditListener receives edit taps; any other host gets a
        // no-op, so an edit click never calls a null listener.
        if (activity instanceof GroupEditListener) {
            editListener = (GroupEditListener) activity;

        } else {
            editListener = new GroupEditListener() {
                @Override
                public void onEdit(DistributionGroup group) {
                    // host does not handle edits
                }

            };
        }
        // Called from both onAttach overloads, so any earlier registration is removed first and the
        // back stack listener is registered only once.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    /**
     * Skips the cached list and shows only the freshly fetched one.
     */
    public void reloadGroups() {
        loadGroups(false);
    }

    public static GroupsFragment newInstance() {
        // Records the new fragment as the static instance that the back stack listener reloads.
        GroupsFragment fragment = instance = new GroupsFragment();
        return fragment;
    }

    /**
     * Handles the repository's answer to one login or logout and refreshes that group's row.
     */
    private class GroupToggleCallback implements DistributionGroupRepository.LoginCallback {

        String groupId;
        String groupName;

        /**
         * The second argument is the group's domain as passed by the toggle listener, and it is
         * handed back to fetchGroup.
         */
        public GroupToggleCallback(String groupId, String groupName) {

            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onSuccess(String message) {
            if(getActivity() != null)
                getActivity().setProgressBarIndeterminateVisibility(false);
            // Posts to the calling thread's looper and waits 1000 ms before refetching just this
            // group, then swaps it into the adapter if the fragment is still attached; a failed
            // refetch is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DistributionGroupRepository.getInstance().fetchGroup(groupId, groupName, true, new DistributionGroupRepository.GroupCallback() {
                        @Override
                        public void onLoaded(DistributionGroup group) {
                            if (getActivity() == null)
                                return;
                            ((GroupsAdapter) groupsRecyclerView.getAdapter())
                                    .updateGroup(group);

                        }

                        @Override
                        public void onFailure() {
                        }
                    });

                }
            },1000);

        }

        @Override
        public void onFailure() {
            // Only a toast is shown on failure; the row keeps the label the toggle listener
            // already set.
            if (getActivity() == null)
                return;

            EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.distribution_groups_failed_to_fetch), Toast.LENGTH_SHORT);
        }
    }

    private void showProgress() {
        if(getActivity() != null)
            getActivity().setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Returns early if the fragment is detached. null reveals only the empty view; a non-null list
     * is stored, handed to the adapter for sorting, and the empty view shows only when it has no
     * entries.
     */
    private void showGroups(List<DistributionGroup> groups) {
        if(getActivity() == null)
            return;

        if (groups == null) {
            if (getView() != null)
                getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

        } else {
            this.groups = (ArrayList<DistributionGroup>) groups;
            GroupsAdapter adapter = (GroupsAdapter) groupsRecyclerView.getAdapter();
            if (adapter != null)
                adapter.setGroups(this.groups);

            if (getView() != null){
                if (groups.size() < 1)
                    getView().findViewById(android.R.id.empty).setVisibility(
                            View.VISIBLE);
                else
                    getView().findViewById(android.R.id.empty).setVisibility(
                            View.INVISIBLE);
            }
        }
    }

    /**
     * The fetch runs off the main thread, while onPreExecute and onPostExecute run on it, so the
     * cached list can appear before the fetched one replaces it.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, List<DistributionGroup>> {

        private boolean useCache = false;

        public LoadGroupsTask(boolean cache) {
            useCache = cache;
        }

        @Override
        protected List<DistributionGroup> doInBackground(Void... nothing) {
            // Makes onProgressUpdate run on the main thread to show the progress indicator.
            publishProgress();
            // Starts empty, so a detached fragment yields an empty list rather than null.
            List<DistributionGroup> results = new ArrayList<DistributionGroup>();
            if(getActivity() != null) {
                DistributionGroupRepository repo  = DistributionGroupRepository.getInstance();
                results = repo.fetchGroups(getActivity(), true);

            }
            return results;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cache is read only when the task was asked to use it and the repository reports
            // cached groups.
            if (useCache && DistributionGroupRepository.getInstance().hasCachedGroups(getActivity())) {
                List<DistributionGroup> cachedGroups = DistributionGroupRepository.getInstance().loadCachedGroups(
                        getActivity());
                showGroups(cachedGroups);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            showProgress();
        }

        @Override
        protected void onPostExecute(List<DistributionGroup> groups) {
            super.onPostExecute(groups);
            // Showing the result first and then hiding the indicator keeps the spinner up until
            // the list is in place.
            showGroups(groups);
            if(getActivity() != null)
                getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    private class GroupNameComparator implements Comparator<DistributionGroup> {

        /**
         * Plain String ordering, so names in upper case sort before lower-case ones.
         */
        public int compare(DistributionGroup group1, DistributionGroup group2) {
            return group1.getName().compareTo(group2.getName());
        }
    }

    /**
     * Shown after a denial with no rationale left; either button records StorageGroups as asked,
     * so onRequestPermissionsResult does not show this dialog again.
     */
    public void showStoragePermissionDenied(final Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.storage_permission_denial);
        builder.setTitle(R.string.storage_permission);
        builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionsHandler.getInstance().savePermissionAsked(context, PermissionsHandler.PermissionType.StorageGroups, true);
                PermissionsHandler.getInstance().openAppSettings(context);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PermissionsHandler.getInstance().savePermissionAsked(context, PermissionsHandler.PermissionType.StorageGroups, true);

            }
        });
        builder.show();
    }


    /**
     * Allow requests storage under StorageFuturePresence; Skip records that type as asked, which
     * stops onActivityCreated from showing this dialog again.
     */
    public void showStoragePermissionRationale(final Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.storage_permission_reason);
        builder.setTitle(R.string.storage_permission);
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionsHandler.getInstance().requestStoragePermission(GroupsFragment.this, PermissionsHandler.PermissionType.StorageFuturePresence);
            }
        });
        builder.setNegativeButton(R.string.settings_wizard_button_skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PermissionsHandler.getInstance().savePermissionAsked(context, PermissionsHandler.PermissionType.StorageFuturePresence, true);
            }
        });
        builder.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PermissionsHandler.getInstance().shouldShowStorageRationale((AppCompatActivity) getActivity());
        // The rationale is shown only while storage is not granted and StorageFuturePresence has
        // not been recorded as asked.
        if (!PermissionsHandler.getInstance().isStorageGranted(getActivity())
                && !PermissionsHandler.getInstance().getPermissionAsked(getActivity(), PermissionsHandler.PermissionType.StorageFuturePresence)) {
            showStoragePermissionRationale(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only results for request code 5 are handled, and only from Android M on, where
            // runtime permissions apply.
            if (requestCode == 5) {
                boolean success = true;
                boolean denied = false;
                // For each denial, success becomes whether a rationale may still be shown, so
                // false means the system will not prompt again; with several denials the last one
                // decides.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger2.log("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        success = PermissionsHandler.getInstance().shouldShowStorageRationale((AppCompatActivity) getActivity());
                        denied = true;
                    }
                }
                // Three outcomes: no rationale possible shows the settings dialog unless
                // StorageGroups was already asked; a denial that can be retried records
                // StorageFuturePresence as asked; all granted, or no results, reloads using the
                // cache.
                if (!success) {
                    if (!PermissionsHandler.getInstance().getPermissionAsked(getActivity(), PermissionsHandler.PermissionType.StorageGroups))
                        showStoragePermissionDenied(getActivity());
                }
                else if (denied)
                    PermissionsHandler.getInstance().savePermissionAsked(getActivity(), PermissionsHandler.PermissionType.StorageFuturePresence, true);
                else {
                    loadGroups(true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.groups_fragment_root, container, false);

        swipeContainer = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        groupsRecyclerView = (RecyclerView) rootView.findViewById(R.id.groups_recyclerview);

        // The adapter starts with an empty list; showGroups fills it once a load finishes.
        GroupsAdapter groupsAdapter = new GroupsAdapter(new ArrayList<DistributionGroup>());
        groupsRecyclerView.setAdapter(groupsAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        groupsRecyclerView.setLayoutManager(mLayoutManager);

        // Change animations are turned off so notifyItemChanged from updateGroup redraws the row
        // in place without a cross-fade.
        groupsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) groupsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The call log entry is added only when the FeatureGroupsCallLog preference is true; it
        // defaults to false.
        boolean feature = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLog, false);
        if (feature)
            inflater.inflate(R.menu.acd_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_group_log:
                ArrayList<DistributionGroup> data = new ArrayList<DistributionGroup>();
                Fragment fragment = new GroupCallLogFragment2();

                Bundle args = new Bundle();
                // Passes the last list shown, which is null if no load has finished yet.
                args.putParcelableArrayList("groups", groups);
                fragment.setArguments(args);

                ((MainFragmentActivity) getActivity()).addDetailsFragment(fragment);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachEditListener(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachEditListener(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        reloadGroups();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a MainFragmentActivity for this cast and the title call to succeed.
        MainFragmentActivity act = (MainFragmentActivity) getActivity();
        act.setActionBarTitle(getResources().getString(R.string.acd_groups_title));
        // Every resume shows the cached list first, if any, and then the fetched one.
        loadGroups(true);
    }
}
