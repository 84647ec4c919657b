/*
 * Shows one list that merges chats from BelrazoManager with conferences from the engine's
 * conference service or, when only the enhanced feature flag is on, with the next occurrence of
 * each event from EventsManager, and lets the user open, join, delete, leave or filter those
 * entries. RoomsAdapter.reload fetches the data and wraps each object in a RoomListItem, plus a
 * trailing footer, into allItems. applyFilter then derives the displayed items list and sortItems
 * orders it. RoomViewHolder binds each wrapper and routes clicks to it, while context-menu choices
 * come back to onContextItemSelected with the row position stored in the menu item's intent.
 * onResume restores the static saved filter and registers for chat changes, and onPause saves the
 * filter and unregisters both listeners.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrazo.binder.ui.drawable.AvatarPlaceholder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.AuthCallback;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.ItemChangeListener;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;
import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements View.OnClickListener only for the create shortcuts inside the empty view, which
 * updateEmptyView and updateFooterState attach and detach.
 */
public class RoomsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Static, so the last chosen filter outlives this fragment instance: onPause writes it and
     * onResume reapplies it to whichever adapter exists then.
     */
    private static FilterType savedFilter = FilterType.ALL;

    /**
     * Request code used for results from the chat screen; onActivityResult matches it and then
     * expects a "chatObj" extra in the result intent.
     */
    public static int chatRequestCode = 10000;
    /**
     * Shared by every instance because showErrorDialog is static; each call replaces the
     * reference, so onPause can dismiss only the most recently shown error dialog.
     */
    private static AlertDialog alertDialog;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the TouchBlocker that reload adds to the recycler view at the start of its main-thread
     * runnable and removes again at its end.
     */
    private RecyclerView.OnItemTouchListener touchListener;
    private String logTag = RoomsFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so a recreated view reuses the same inflated hierarchy,
     * adapter and items instead of inflating again.
     */
    private View rootView;
    private View emptyView;
    private RoomsAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Used only while BelrazoManager is not yet linked: onResume registers it, and both outcomes
     * unregister it, so it fires at most once per registration.
     */
    private BelrazoManager.ChatCallback chatsListener = new BelrazoManager.ChatCallback() {
        @Override
        public void onSuccess() {
            // Runs on the main thread because it touches the adapter; the adapter is registered as
            // chat change listener first, so chat changes from then on also reach it.
            EvrizoApplication.runOnMainThread(() -> {
                registerChatListener(adapter);
                adapter.reload();

                BelrazoManager.getInstance(EvrizoApplication.getInstance()).removeChatListener(this);
            });

        }

        @Override
        public void onFailure() {
            // Only hides the progress indicator; the list is not rebuilt and keeps whatever it
            // showed before.
            EvrizoApplication.runOnMainThread(() -> {
                setLoadingState(false);


                BelrazoManager.getInstance(EvrizoApplication.getInstance()).removeChatListener(this);
            });

        }
    };

    /**
     * Called after a conference fetch fails with AuthorizationException; it reloads only when the
     * check reports the enhanced feature enabled, otherwise the list stays as the failure path
     * built it.
     */
    private void reloadOnAuthChange() {
        EventRecurrenceUtils.checkEnhancedConferences(new AuthCallback() {
            @Override
            public void onResult(boolean enhancedEnabled) {
                if (enhancedEnabled) {
                    EvrizoApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.reload();
                        }
                    });
                }
            }
        });
    }

    /**
     * Guarded because it can run after the fragment has detached; invalidating makes
     * onPrepareOptionsMenu run again with the current filter and item count.
     */
    private void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The dialog gets an empty argument bundle and this fragment as its target with request code
     * 1000.
     */
    private void showCreateEventDialog() {
        CreateEventFragment dialog = new CreateEventFragment();
        dialog.setArguments(new Bundle());
        dialog.show(getFragmentManager().beginTransaction(), "create_event");
        dialog.setTargetFragment(this, 1000);


    }

    /**
     * Progress is shown only when the host is MainFragmentActivity; with any other host the call
     * does nothing. The reload callbacks switch it on and off around each rebuild.
     */
    private void setLoadingState(boolean loading) {
        if (getActivity() instanceof MainFragmentActivity) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(loading);
        }

    }

    /**
     * Static and driven only by the given context; WebmeetListener calls it with its stored
     * context. The dialog is kept in the static alertDialog field so onPause can dismiss it.
     */
    public static void showErrorDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == 2) {
            // The 1001 branches read data without a null check, so they require the result intent
            // to carry a "Conference" parcelable.
            Conference conference = data.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> asyncResult) {
                    // Only a successful create rebuilds the list; a failure shows a toast and
                    // leaves the list as it was.
                    adapter.reload();
                }

                @Override
                public void onFailure(Throwable throwable) {


                    EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
                }
            });


        } else if (requestCode == 1001 && resultCode == 3) {
            Conference conference = data.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().updateConference(conference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> asyncResult) {
                    adapter.reload();
                }

                @Override
                public void onFailure(Throwable throwable) {


                    EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_update, Toast.LENGTH_SHORT);
                }
            });


        } else if (requestCode == 1002 && resultCode == 2) {
            // The adapter is checked because a result can arrive before onCreateView has created
            // it.
            if (adapter != null) {
                adapter.reload();
            }
        } else if (requestCode == 1002 && resultCode == 3) {

        } else if (requestCode == chatRequestCode && data != null && data.hasExtra("chatObj")) {

            Chat chat = data.getParcelableExtra("chatObj");
            boolean delete = data.getBooleanExtra("delete",false);

            // Despite its name this holds the hosting activity, or null when the host is not
            // MainFragmentActivity.
            MainFragmentActivity fragment = null;
            if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
                fragment = (MainFragmentActivity) getActivity();
            }

            // "delete" defaults to false, so a missing extra counts as a plain return from the
            // chat, which only puts the chat topic into the action bar title.
            if (delete) {
                Logger2.logInfo(logTag, "deleting chat...");

                if (fragment != null) {
                    fragment.popDetailFragment();
                }

                // The detail fragment is popped first, and leaveChat is posted to run on the main
                // thread 400 ms after that pop request.
                EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BelrazoManager.getInstance(EvrizoApplication.getInstance()).leaveChat(chat);
                    }
                }, 400);


            } else if (fragment != null && chat != null) {
                fragment.setActionBarTitle(chat.getTopic());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_conf_layout) {
            // The plain conference feature takes precedence, so when it is on the enhanced branch
            // is never reached.
            if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false)) {
                // The tag is set by updateEmptyView and updateFooterState. True means conferences
                // exist but none is starting soon, so only the conference list opens; false means
                // there are none, so the add dialog also opens, targeting the new
                // ConferenceFragment.
                if ((Boolean) emptyView.findViewById(R.id.no_conf_title).getTag()) {
                    ConferenceFragment conferenceFragment = new ConferenceFragment();
                    ((MainFragmentActivity) getActivity()).addDetailsFragment(conferenceFragment);
                } else {
                    ConferenceFragment conferenceFragment = new ConferenceFragment();
                    ((MainFragmentActivity) getActivity()).addDetailsFragment(conferenceFragment);

                    AddConferenceDialog dialog = new AddConferenceDialog();
                    dialog.setArguments(new Bundle());
                    dialog.show(getFragmentManager().beginTransaction(), "add_conf");
                    // Request code 1001 is delivered to the ConferenceFragment, not to this
                    // fragment.
                    dialog.setTargetFragment(conferenceFragment, 1001);
                }
            } else if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false)) {
                showCreateEventDialog();
            }
        } else if (v.getId() == R.id.create_room_layout) {
            InviteToCollaborationDialog dialog = new InviteToCollaborationDialog();
            Bundle args = new Bundle();
            // Every room created from this screen is created with "isStream" set to true.
            args.putBoolean("isStream", true);
            dialog.setArguments(args);
            dialog.show(getFragmentManager().beginTransaction(), "add_room");
            dialog.setTargetFragment(RoomsFragment.this, 1002);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                int position = item.getIntent().getIntExtra("position", 0);
                // The position was captured when the menu opened, and it indexes the currently
                // displayed, filtered items list.
                adapter.items.get(position).confirmDeleteRoom(getActivity(), position);
                return true;

            case 1:
                int posChat = item.getIntent().getIntExtra("position", 0);
                RoomListItem listItem = adapter.items.get(posChat);
                listItem.openDetails(getActivity());
                return true;

            case 2:

                // Mark as read takes no action here, but the selection is still consumed.
                return true;
            case 3:
                // The contact comes from the row's MembersCallback, so the call entry exists only
                // once the members are loaded and a contact with a preferred number is found.
                ContactDTO contactDTO = item.getIntent().getParcelableExtra("contactDTO");
                if (contactDTO != null) {
                    String prefNumber = contactDTO.getPreferredNumber();
                    if (prefNumber != null) {
                        CallManager.getInstance().placeCall2(prefNumber, getActivity(), contactDTO.getId(), contactDTO);
                    }
                }
                return true;

        }

        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rooms_menu, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);


        if (rootView != null) {
            // Reuse the already inflated layout; end any pending transition
            // on its old parent so it can be attached again.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).endViewTransition(rootView);
            // The early return skips all setup below, so the existing adapter, listeners and items
            // stay in use.
            return rootView;
        }
        rootView = inflater.inflate(R.layout.rooms_list, container, false);

        // One blocker is created per inflated view, so reload adds and removes the same instance.
        touchListener = new TouchBlocker();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_chat_list);

        // Adapter changes do not change the recycler view's own size, so it can skip measuring
        // itself on every update.
        recyclerView.setHasFixedSize(true);

        emptyView = rootView.findViewById(R.id.empty);
        // The create-conference shortcut is hidden when neither conference feature is on; nothing
        // below shows it again for the life of this view.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false) &&
                !PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false)) {
            emptyView.findViewById(R.id.create_conf_layout).setVisibility(View.GONE);

        }

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RoomsAdapter();
        recyclerView.setAdapter(adapter);

        ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.stream_title));

        // Long presses reach RoomViewHolder.onCreateContextMenu, and the chosen entries come back
        // to onContextItemSelected.
        registerForContextMenu(recyclerView);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // For each individual chat, the members are fetched and every other member's
                // cached contact is invalidated so it is looked up again. The reload below does
                // not wait for these callbacks, and the spinner stops at once.
                for (Chat chat : BelrazoManager.getInstance(EvrizoApplication.getInstance()).getIndividualChats()) {
                    chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                        @Override
                        public void onCompleted(List<ChatMember> list) {
                            for (ChatMember user : list) {
                                if (!user.isMyself()) {
                                    ContactsRepository.getInstance(getContext()).invalidateContact(user.getUniqueId());
                                }
                            }
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });
                }
                adapter.reload();
                swipeRefresh.setRefreshing(false);
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isEnhanced = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false);


        switch (item.getItemId()) {
            case R.id.menu_create_conference:

                if (isEnhanced) {
                    showCreateEventDialog();
                } else {
                    // The ConferenceFragment is added first so it can be the dialog's target for
                    // request code 1001.
                    ConferenceFragment conferenceFragment = new ConferenceFragment();
                    ((MainFragmentActivity) getActivity()).addDetailsFragment(conferenceFragment);

                    AddConferenceDialog dialog = new AddConferenceDialog();
                    dialog.setArguments(new Bundle());
                    dialog.show(getFragmentManager().beginTransaction(), "add_conf");
                    dialog.setTargetFragment(conferenceFragment, 1001);
                }
                return true;
            case R.id.menu_create_room:

                InviteToCollaborationDialog dialog = new InviteToCollaborationDialog();
                Bundle args = new Bundle();
                args.putBoolean("isStream", true);
                dialog.setArguments(args);
                dialog.show(getFragmentManager().beginTransaction(), "add_room");
                dialog.setTargetFragment(this, 1002);

                return true;

            case R.id.menu_view_conferences:

                if (isEnhanced) {
                    // In enhanced mode EventListFragment is opened without a binderId argument,
                    // unlike openRoomDetails, which passes one.
                    EventListFragment eventListFragment = new EventListFragment();
                    ((MainFragmentActivity) getActivity()).addDetailsFragment(eventListFragment);

                } else {
                    ConferenceFragment conferenceFragmentOpen = new ConferenceFragment();
                    ((MainFragmentActivity) getActivity()).addDetailsFragment(conferenceFragmentOpen);

                }
                return true;
            case R.id.menu_meet_now:

                if (isEnhanced) {
                    ParticipantsDialogFragment meetNowFragment = new ParticipantsDialogFragment();
                    meetNowFragment.setArguments(new Bundle());
                    meetNowFragment.show(getFragmentManager().beginTransaction(), "meet_now");
                } else {
                    MeetNowDialogFragment meetNowFragment = new MeetNowDialogFragment();
                    meetNowFragment.setArguments(new Bundle());
                    meetNowFragment.show(getFragmentManager().beginTransaction(), "meet_now");
                }
                return true;

            case R.id.menu_filter_all:
                // The second argument is a search query; the filters do not read it.
                adapter.applyFilter(FilterType.ALL, null);
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_all));
                invalidateMenu();
                return true;
            case R.id.menu_filter_unread:
                adapter.applyFilter(FilterType.UNREAD, null);
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_unread));
                invalidateMenu();
                return true;
            case R.id.menu_filter_favourites:
                adapter.applyFilter(FilterType.FAVOURITES, null);
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_favorite));
                invalidateMenu();
                return true;
            case R.id.menu_filter_chat:
                adapter.applyFilter(FilterType.CHATS, null);
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_chat));
                invalidateMenu();
                return true;
            case R.id.menu_filter_stream:
                adapter.applyFilter(FilterType.STREAMS, null);
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_stream));
                invalidateMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        savedFilter = adapter.getFilter();
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).removeChatListener(chatsListener);
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).removeChatChangeListener(adapter);

        setLoadingState(false);

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (adapter.getItemCount() == 0) {
            menu.findItem(R.id.menu_create_conference).setVisible(false);
            menu.findItem(R.id.menu_view_conferences).setVisible(false);
            menu.findItem(R.id.menu_create_room).setVisible(false);
            menu.findItem(R.id.menu_view_filters).setVisible(false);
        } else {
            menu.findItem(R.id.menu_create_conference).setVisible(true);
            menu.findItem(R.id.menu_view_conferences).setVisible(true);
            menu.findItem(R.id.menu_create_room).setVisible(true);
            menu.findItem(R.id.menu_view_filters).setVisible(true);
        }

        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false) &&
                !PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false)) {
            menu.findItem(R.id.menu_create_room).setVisible(false);
        } else {
            menu.findItem(R.id.menu_create_room).setVisible(true);
        }

        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false) &&
                !PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false)) {
            menu.findItem(R.id.menu_create_conference).setVisible(false);
            menu.findItem(R.id.menu_view_conferences).setVisible(false);
            menu.findItem(R.id.menu_meet_now).setVisible(false);
        } else {
            menu.findItem(R.id.menu_create_conference).setVisible(true);
            menu.findItem(R.id.menu_view_conferences).setVisible(true);
            menu.findItem(R.id.menu_meet_now).setVisible(true);
        }

        if (menu.findItem(R.id.menu_view_filters).hasSubMenu()) {
            SubMenu subMenu = menu.findItem(R.id.menu_view_filters).getSubMenu();
            // Makes group 0 exclusively checkable, so only one filter entry shows as checked.
            subMenu.setGroupCheckable(0, true, true);
        }

        // All five are cleared first so that exactly one is checked afterwards; FREE_SEARCH
        // matches no case and leaves none checked.
        menu.findItem(R.id.menu_filter_all).setChecked(false);
        menu.findItem(R.id.menu_filter_chat).setChecked(false);
        menu.findItem(R.id.menu_filter_stream).setChecked(false);
        menu.findItem(R.id.menu_filter_unread).setChecked(false);
        menu.findItem(R.id.menu_filter_favourites).setChecked(false);


        switch (adapter.getFilter()) {
            case ALL:
                menu.findItem(R.id.menu_filter_all).setChecked(true);
                break;
            case CHATS:
                menu.findItem(R.id.menu_filter_chat).setChecked(true);
                break;
            case STREAMS:
                menu.findItem(R.id.menu_filter_stream).setChecked(true);
                break;
            case FAVOURITES:
                menu.findItem(R.id.menu_filter_favourites).setChecked(true);
                break;
            case UNREAD:
                menu.findItem(R.id.menu_filter_unread).setChecked(true);
                break;
        }


    }

    @Override
    public void onResume() {
        super.onResume();


        adapter.applyFilter(savedFilter, null);
        switch (adapter.getFilter()) {
            case ALL:
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_all));
                break;
            case CHATS:
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_chat));
                break;
            case STREAMS:
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_stream));
                break;
            case FAVOURITES:
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_favorite));
                break;
            case UNREAD:
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_unread));
                break;
        }

        if (getActivity() != null) {
            // Cancel the pending notification with id 12.
            NotificationHelper2.getInstance(getActivity()).cancelNotification(12);
        }

        // When BelrazoManager is not linked yet, the first load waits for chatsListener. When it
        // is linked, the adapter is registered directly and the reload is delayed by the fragment
        // transition duration resource, with progress shown until the reload finishes.
        if (!BelrazoManager.getInstance(EvrizoApplication.getInstance()).isLinked()) {
            setLoadingState(true);
            BelrazoManager.getInstance(EvrizoApplication.getInstance()).addListener(chatsListener);
        } else {
            registerChatListener(adapter);

            setLoadingState(true);
            EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.reload();
                }
            }, getResources().getInteger(R.integer.fragment_transition_duration));
        }

    }

    /**
     * The adapter itself is the change listener; onPause removes it again with
     * removeChatChangeListener.
     */
    private void registerChatListener(ItemChangeListener<Chat> adapter) {
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).addChatChangeListener(adapter);


    }

    /**
     * Implemented by the host context: RoomListItem casts the context it is given to this
     * interface for conference items, and for room details when the enhanced feature is off.
     */
    public interface RoomActionListener {
        public void openRoom(String roomId);

        public void openConference(Conference conference);

    }

    /**
     * FOOTER is also the type of any object that is not a Chat, Conference or EventView, including
     * null.
     */
    public enum ItemType {ROOM, CONFERENCE, EVENT, FOOTER}

    /**
     * FREE_SEARCH has no case in applyFilter or in the menu handling, so setting it changes the
     * field without rebuilding items.
     */
    public enum FilterType {ALL, UNREAD, FAVOURITES, CHATS, STREAMS, FREE_SEARCH}

    /**
     * Returning true from onInterceptTouchEvent consumes every touch on the list, so while it is
     * installed no tap or scroll reaches the rows.
     */
    public class TouchBlocker implements RecyclerView.OnItemTouchListener {


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Wraps one list entry (a Chat, Conference, EventView, or null for the footer) and answers
     * everything the view holder, sort and filters ask about it, choosing by type or by the
     * runtime class of item.
     */
    class RoomListItem {
        EventView eventView;
        /**
         * Not final: RoomsAdapter.onUpdated swaps in a newer Chat with the same id, while type
         * stays as the constructor set it.
         */
        private Object item;
        private ItemType type;
        /**
         * Set only when the wrapped object is a Conference; for ROOM and EVENT items it stays
         * null, so the ROOM branches that read it return their defaults.
         */
        private Conference conference;

        public RoomListItem(Object obj) {

            this.item = obj;
            if (obj instanceof Chat) {
                type = ItemType.ROOM;
            } else if (obj instanceof Conference) {
                type = ItemType.CONFERENCE;
                conference = (Conference) obj;

            } else if (obj instanceof EventView) {
                type = ItemType.EVENT;
                eventView = (EventView) obj;
            } else {
                type = ItemType.FOOTER;
            }

        }

        /**
         * Row taps end here. For ROOM, contactDTO is whatever MembersCallback resolved for the
         * row, possibly still null. CONFERENCE requires the context to implement
         * RoomActionListener, EVENT requires a MainFragmentActivity, and footers do nothing.
         */
        public void openItem(Context context, ContactDTO contactDTO) {

            switch (type) {
                case ROOM:
                    BelrazoManager.getInstance(EvrizoApplication.getInstance()).openChatById(((Chat) item).getId(),
                            (MainFragmentActivity) getActivity(), contactDTO);


                    break;
                case CONFERENCE:
                    ((RoomActionListener) context).openConference((Conference) item);
                    break;
                case EVENT:

                    openEventDetails((MainFragmentActivity) context);

                    break;
                default:
                    break;
            }
        }

        /**
         * Used by the row's details button and by context-menu id 1; FOOTER has no case and is
         * ignored.
         */
        public void openDetails(Context context) {
            switch (type) {
                case ROOM:


                    if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false)) {
                        openRoomDetails((MainFragmentActivity) context);
                    } else {
                        ((RoomActionListener) context).openRoom(getBinderId3());
                    }


                    break;
                case CONFERENCE:
                    ((RoomActionListener) context).openConference((Conference) item);
                    break;
                case EVENT:


                    openEventDetails((MainFragmentActivity) context);

                    break;
            }
        }

        /**
         * Sets the details title, then opens the event list scoped by binderId, which is the chat
         * id for chats and "" for events without one.
         */
        private void openRoomDetails(MainFragmentActivity context) {
            if (getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity) getActivity()).setActionBarTitleRes(R.string.collaboration_room_details);
            }


            EventListFragment eventListFragment = new EventListFragment();
            Bundle arguments = new Bundle();

            arguments.putString("binderId", getBinderId3());

            eventListFragment.setArguments(arguments);

            context.addDetailsFragment(eventListFragment);

        }

        /**
         * The EventView itself is passed as a parcelable under "eventViewObj".
         */
        private void openEventDetails(MainFragmentActivity context) {
            Fragment eventFragmentDetails = new EventDetailsFragment();
            Bundle eventArguments = new Bundle();
            eventArguments.putParcelable("eventViewObj", eventView);
            eventFragmentDetails.setArguments(eventArguments);
            context.addDetailsFragment(eventFragmentDetails);
        }

        /**
         * Only chats get a dialog; any other type shows nothing. Whether the current user owns the
         * chat picks the delete or leave wording and button.
         */
        public void confirmDeleteRoom(Context context, final int position) {
            switch (type) {
                case ROOM:
                    if (item instanceof Chat) {

                        // The format string receives the delete or leave verb and the chat topic.
                        String question = context.getString(R.string.collaboration_delete_steam, ((Chat) item).getOwner().isMyself() ?
                                context.getString(R.string.collaboration_delete_confirmation) :
                                context.getString(R.string.collaboration_leave_confirmation), ((Chat) item).getTopic());


                        String title = RoomsFragment.this.getString(((Chat) item).getOwner().isMyself() ? R.string.collaboration_delete_confirmation :
                                R.string.collaboration_leave_confirmation) + " " + "" +
                                '\"' + ((Chat) item).getTopic() +
                                '\"' + "?";

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(question);
                        builder.setPositiveButton(((Chat) item).getOwner().isMyself() ? R.string.delete_ok_button : R.string.collaboration_leave,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // On confirm the chat is left and its row removed at once,
                                        // before the reload below rebuilds the list from
                                        // BelrazoManager.
                                        BelrazoManager.getInstance(EvrizoApplication.getInstance()).leaveChat(((Chat) item));
                                        // The index is into the filtered items list captured when
                                        // the menu opened; under the ALL filter items and allItems
                                        // are the same list, so the entry also leaves allItems.
                                        adapter.removeAt(position);

                                        // Every conference linked to this chat by binderId is then
                                        // checked, and those organised by the current user that
                                        // have not started yet are deleted. Example: one starting
                                        // tomorrow whose organiser id equals the stored user
                                        // address is deleted; one that already started is kept.
                                        EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
                                            @Override
                                            public void onSuccess(AsyncResult<List<Conference>> asyncResult) {
                                                List<Conference> conferences = asyncResult.getResult();
                                                for (Conference conference : conferences) {
                                                    if (!TextUtils.isEmpty(conference.getBinderId()) && conference.getBinderId().equals(((Chat) item).getId())) {
                                                        if (conference.getOrganizer().getId().equals(PreferenceStore.getInstance().getUserAddress())) {
                                                            if (conference.getStartTime().getTime() > System.currentTimeMillis()) {
                                                                EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().deleteConference(conference.getId(), new AsyncCompletion<Void>() {
                                                                    @Override
                                                                    public void onSuccess(AsyncResult<Void> asyncResult) {
                                                                        Logger2.log("CONF", "removed " + conference.getBinderId());
                                                                    }

                                                                    @Override
                                                                    public void onFailure(Throwable throwable) {
                                                                        Logger2.log("RoomsFragment", "Failed to delete " + conference.getId());

                                                                    }
                                                                });
                                                            }

                                                        }

                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {

                                            }
                                        });


                                        // Progress is switched on here; the reload's callbacks
                                        // switch it off after the rebuild.
                                        setLoadingState(true);


                                        adapter.reload();

                                    }
                                });
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
            }
        }

        public Object getItem() {
            return item;
        }

        /**
         * Returns the chat id for chats, the EventView's binder id or "" when it has none, and
         * treats anything else as a Conference. View holders compare this value to detect that a
         * recycled row now shows another item.
         */
        public String getBinderId3() {
            if (item instanceof Chat) {

                return ((Chat) item).getId();
            } else if (item instanceof EventView) {
                if (((EventView) item).getBelrazoBinderId() != null) {
                    return ((EventView) item).getBelrazoBinderId();
                } else {
                    return "";
                }

            } else {
                return ((Conference) item).getBinderId();
            }
        }

        /**
         * Individual chats get the avatar drawable, group chats the default group drawable, and
         * every non-chat item, including the footer, the meeting drawable.
         */
        public int getIconResId() {

            if (item instanceof Chat) {

                if (((Chat) item).isIndividualChat()) {
                    return R.drawable.ic_avatar;
                } else {
                    return R.drawable.ic_miteam_default;
                }
            } else {
                return R.drawable.ic_meet_default;
            }

        }

        /**
         * Returns the topic, conference name or event title, and "" for the footer.
         */
        public String getTitle2() {
            if (item instanceof Chat) {

                return ((Chat) item).getTopic();
            } else if (item instanceof Conference) {
                return ((Conference) item).getName();
            } else if (item instanceof EventView) {
                return ((EventView) item).getTitle();
            } else {
                return "";
            }

        }

        /**
         * Chats show the latest feed content of the repository's copy looked up by id, not of the
         * wrapped object. Conferences show the organiser's display name and events the organiser.
         * Returns "" when the repository or chat is missing, and for the footer.
         */
        String getSubtitleText() {
            switch (type) {
                case ROOM:


                    ChatRepo chatRepo = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
                    if (chatRepo != null) {
                        Chat chat = chatRepo.getChatById(((Chat) item).getId());
                        if (chat != null) {

                            return chat.getLastFeedContent();
                        }

                    }
                    break;
                case CONFERENCE:
                    if (conference != null) {
                        return ((Conference) item).getOrganizer().getDisplayName();
                    }
                    break;
                case EVENT:
                    if (eventView != null) {
                        return ((EventView) item).getOrganiser();
                    }
                    break;
                default:
                    return "";
            }


            return "";
        }


        /**
         * "-1" counts as no meet id. Example: a Conference with meet id "-1" yields null, so
         * fetchAndJoinMeeting fetches a web meet link instead. For ROOM items the conference field
         * is null, so the result is null; EVENT returns the Belrazo meet id.
         */
        public String getMeetId2() {
            switch (type) {
                case ROOM:
                    if (conference != null && conference.getMeetId() != null && !"-1".equals(conference.getMeetId())) {
                        return conference.getMeetId();
                    }
                    break;
                case CONFERENCE:

                    if (!TextUtils.isEmpty(((Conference) item).getMeetId()) && !((Conference) item).getMeetId().equals("-1")) {
                        return ((Conference) item).getMeetId();
                    }
                    break;
                case EVENT:
                    if (eventView != null && eventView.getBelrazoMeetId() != null) {
                        return eventView.getBelrazoMeetId();
                    }

            }

            return null;
        }

        /**
         * For CONFERENCE items this is the wrapped object; otherwise it is the conference field,
         * which is null for chats and events.
         */
        public Conference getConference() {
            if (type.equals(ItemType.CONFERENCE)) {

                return (Conference) item;
            } else {
                return conference;
            }
        }

        /**
         * Only conferences and events can allow a web meeting; chats and the footer always return
         * false.
         */
        public boolean canWebMeet() {
            boolean canWebMeet = false;
            switch (type) {
                case CONFERENCE:

                    canWebMeet = (conference != null && conference.getWebMeetAllowed());
                    break;
                case EVENT:
                    canWebMeet = (eventView != null && eventView.isWebMeetAllowed());

            }
            return canWebMeet;


        }

        /**
         * True only for Conference and EventView items; chats and the footer are false. The sort,
         * filters and bind use it to treat meetings apart from chats.
         */
        public boolean isNonChat() {

            if (item == null) {

                return false;
            } else if (!(item instanceof Chat)) {

                return true;
            } else {

                return false;
            }
        }

        /**
         * Only the footer wrapper holds a null item.
         */
        public boolean isFooter() {
            return item == null;
        }

        /**
         * Chats sort by last feed timestamp, events by start date, conferences by start time, and
         * the footer by 0, so in descending order the footer falls after any positive timestamp.
         */
        public long getSortTime() {
            if (item == null) {
                return 0L;
            }
            if (item instanceof Chat) {
                return ((Chat) item).getLastFeedTimeStamp();
            }
            if (item instanceof EventView) {
                return ((EventView) item).getStartDate().getTime();
            }
            return ((Conference) item).getStartTime().getTime();
        }

        /**
         * Unlike getMeetId2, only null or empty counts as missing. Example: meet id "-1" gives
         * hasMeetLink true but getMeetId2 null.
         */
        public boolean hasMeetLink() {
            boolean hasLink = false;

            switch (type) {
                case ROOM:
                    break;
                case CONFERENCE:
                    hasLink = !(conference == null || TextUtils.isEmpty(conference.getMeetId()));
                    break;
                case EVENT:
                    hasLink = !(eventView == null || TextUtils.isEmpty(eventView.getBelrazoMeetId()));
            }
            return hasLink;

        }

        /**
         * Events start a web meeting, conferences fetch or reuse a meet link, and chats and
         * footers do nothing.
         */
        public void joinOrOpen(Context context) {
            if (type.equals(ItemType.EVENT)) {
                loadEventMeeting(context);
            } else if (type.equals(ItemType.CONFERENCE)) {
                fetchAndJoinMeeting(context);
            }
        }

        /**
         * Success needs no further step here; on failure the event dialog is shown instead.
         */
        void loadEventMeeting(Context context) {
            BelrazoManager.getInstance(EvrizoApplication.getInstance()).startWebMeet(eventView, (MainFragmentActivity) context, new BelrazoManager.MeetCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    ConferenceDialogHelper.getInstance().showEventViewDialog(context, eventView);
                }
            });
        }

        /**
         * Reads the count from the repository's current chat, not from the wrapped copy; returns 0
         * for every non-chat item and when the repository or chat is missing.
         */
        public int getUnreadCount() {

            switch (type) {
                case ROOM:
                    ChatRepo chatRepo = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
                    if (chatRepo != null) {
                        Chat chat = chatRepo.getChatById(((Chat) item).getId());
                        if (chat != null) {
                            return chat.getUnreadFeedCount();
                        }
                    }

            }
            return 0;
        }

        /**
         * Conferences show start and end as HH:mm, for example "09:30 - 10:15", and events use
         * their formatted range. bind later overwrites this text with the sort time whenever the
         * item is not starting soon.
         */
        String getTimeText() {
            switch (type) {
                case CONFERENCE:
                    if (item != null) {
                        // SimpleDateFormat created this way uses the default locale and time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        return sdf.format(conference.getStartTime()) + " - " + sdf.format(conference.getEndTime());

                    }
                    break;
                case EVENT:

                    return eventView.getFormattedDateRange();

                default:
                    return "";
            }

            return "";
        }

        /**
         * Only chats carry a favourite flag; every other item returns false.
         */
        public boolean isFavorite2() {

            if (item instanceof Chat) {


                return ((Chat) item).isFavorite();
            }
            return false;
        }

        /**
         * A chat counts as a stream when its tags contain the tag value tested here, or when it is
         * not an individual chat; non-chat items are never streams.
         */
        public boolean isStreamRoom() {
            if (item instanceof Chat) {

                if (((Chat) item).getTags() != null && ((Chat) item).getTags().containsValue("MITEL_STREAM")) {
                    return true;
                }

                return !((Chat) item).isIndividualChat();
            }

            return false;
        }

        /**
         * True once the current time is within ten minutes before the start, and at any time after
         * it, since there is no end check. Example: a 14:00 start counts from 13:50 on, as start
         * minus 600000 ms is then at most now. ROOM items read the null conference field and
         * return false.
         */
        public boolean isStartingSoon() {

            if (item == null) {
                return false;
            }
            switch (type) {
                case CONFERENCE:


                    return item != null && ((Conference) item).getStartTime().getTime() - 10 * 60 * 1000 <= System.currentTimeMillis();


                case ROOM:


                    return conference != null && conference.getStartTime().getTime() - 10 * 60 * 1000 <= System.currentTimeMillis();

                case EVENT:
                    return eventView != null && eventView.getStartDate().getTime() - 10 * 60 * 1000 <= System.currentTimeMillis();


            }
            return false;
        }

        /**
         * Used by the join button when a conference has neither meet link nor web meet: it joins
         * by conference id with AnswerPlaceAll and reports the outcome by toast. EVENT items show
         * the event dialog, and other types do nothing.
         */
        public void joinConference3(Context context) {
            if (type.equals(ItemType.CONFERENCE)) {

                EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().joinConference(getConference().getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
                    @Override
                    public void onSuccess(AsyncResult<Void> asyncResult) {
                        EvrizoAlertsManager.getInstance().showToastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_join_conference, Toast.LENGTH_SHORT);

                    }
                });
            } else if (type.equals(ItemType.EVENT)) {
                ConferenceDialogHelper.getInstance().showEventViewDialog(context, eventView);
            }


        }

        /**
         * A meet id from getMeetId2 is joined directly; otherwise the web meet link is fetched for
         * the conference id and WebmeetListener joins it. An error whose message is exactly
         * "retry" calls joinOrOpen again, which for a conference starts another fetch; no attempt
         * count is kept.
         */
        public void fetchAndJoinMeeting(Context context) {
            if (!TextUtils.isEmpty(getMeetId2())) {
                joinMeeting(context, getMeetId2());
            } else {
                BelrazoRequestManager.getInstance(context).fetchWebmeet(getConference().getId(), new WebmeetListener(context), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger2.log("error", error.toString() + " : " + error.getMessage());


                        if (("retry").equals(error.getMessage())) {
                            joinOrOpen(context);
                        }

                    }


                });
            }


        }


        /**
         * Both the join and the fallback dialog use getActivity(), not the context argument; on
         * failure the conference dialog is shown.
         */
        final void joinMeeting(final Context context, final String webmeet) {


            BelrazoManager.getInstance(EvrizoApplication.getInstance()).
                    joinMeet(webmeet,
                            getConference(), (MainFragmentActivity) getActivity(), new BelrazoManager.MeetCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {
                            ConferenceDialogHelper.getInstance().showConferenceDialog(getActivity(), getConference());

                        }
                    });

        }

        /**
         * Receives the fetched web meet response and keeps the context for the error dialog.
         */
        private class WebmeetListener implements Response.Listener<JSONObject> {
            private final Context context;

            public WebmeetListener(Context context) {
                this.context = context;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // With a null fallback, optString returns null when the key is missing, and
                // TextUtils.isEmpty treats null and "" alike, so both cases show the error dialog.
                String webmeet = jsonObject.optString("webmeet", null);


                if (TextUtils.isEmpty(webmeet)) {
                    showErrorDialog("No meet link found", context);
                    return;
                }

                joinMeeting(context, webmeet);
            }
        }
    }

    /**
     * Uses the two-argument constructor, which looks up no views and sets no listeners;
     * onBindViewHolder never calls bind for it.
     */
    public class FooterViewHolder extends RoomViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView, true);

        }
    }

    /**
     * Rows are recycled, so bind resets contactDTO and the compound drawables, and the
     * asynchronous callbacks check the binder id before touching views. item and contactDTO are
     * read later by the click and context-menu handlers.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        RoomListItem item;
        /**
         * Filled by MembersCallback for individual chats and used by openItem and by the call
         * entry of the context menu.
         */
        ContactDTO contactDTO = null;
        private ImageView icon;
        private ImageButton button, joinButton;
        private TextView titleView, middleView, footerView, unreadBadge;
        private LinearLayout controlLayout;
        ImageView avatarImage;

        public RoomViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
            icon = itemView.findViewById(R.id.icon);
            button = itemView.findViewById(R.id.button);
            joinButton = itemView.findViewById(R.id.join);
            titleView = itemView.findViewById(R.id.title);
            middleView = itemView.findViewById(R.id.middle);
            footerView = itemView.findViewById(R.id.footer);
            controlLayout = itemView.findViewById(R.id.control);
            unreadBadge = itemView.findViewById(R.id.NumberOfMessages);
            joinButton.setOnClickListener(this);
            button.setOnClickListener(this);
            avatarImage = itemView.findViewById(R.id.imageView3);


        }

        /**
         * Footer constructor: every view field stays null.
         */
        public RoomViewHolder(View itemView, boolean isFooter) {
            super(itemView);
        }

        public void bind(RoomListItem roomItem) {

            item = roomItem;
            // Cleared so a recycled row never keeps the previous chat's contact while this chat's
            // members are loading.
            contactDTO = null;


            if (roomItem.getItem() instanceof Chat) {

                if (((Chat) roomItem.getItem()).isIndividualChat()) {

                    // Captured now and compared when the callbacks run; if the holder has been
                    // rebound to another item in the meantime, the late result is dropped.
                    final String binderId = roomItem.getBinderId3();

                    ((Chat) roomItem.getItem()).fetchCover(new ApiCallback<String>() {
                        @Override
                        public void onCompleted(String file) {
                            if (binderId.equals(item.getBinderId3())) {
                                if (!TextUtils.isEmpty(file)) {
                                    // A non-empty path is loaded as a file; an empty path or an
                                    // error falls back to the icon resource.
                                    Picasso.get().load(new File(file)).into(icon);
                                } else {
                                    Picasso.get().load(roomItem.getIconResId()).into(icon);
                                }
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (binderId.equals(item.getBinderId3())) {
                                Picasso.get().load(roomItem.getIconResId()).into(icon);

                            }
                        }
                    });


                    ((Chat) roomItem.getItem()).getChatDetail().getMembers(new MembersCallback(binderId));

                } else {
                    // The avatar overlay is cleared for group chats and non-chats; only individual
                    // chats draw initials over it.
                    avatarImage.setImageResource(android.R.color.transparent);
                    if (roomItem.isNonChat()) {
                        icon.setImageResource(roomItem.getIconResId());
                    } else {

                        final String binderId = roomItem.getBinderId3();


                        ((Chat) roomItem.getItem()).fetchCover(new ApiCallback<String>() {
                            @Override
                            public void onCompleted(String file) {
                                if (binderId.equals(item.getBinderId3())) {
                                    // Here the cover path is loaded without an emptiness check,
                                    // with the default icon as placeholder while it loads.
                                    RequestCreator pic = Picasso.get().load(Uri.fromFile(new File(file)));
                                    pic.placeholder(roomItem.getIconResId());
                                    pic.into(icon);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                if (binderId.equals(item.getBinderId3())) {
                                    icon.setImageResource(roomItem.getIconResId());
                                }
                            }
                        });
                    }

                }
            } else {
                avatarImage.setImageResource(android.R.color.transparent);
                // Clearing the URI first drops any image that a previous binding loaded into this
                // view.
                icon.setImageURI(null);
                icon.setImageResource(roomItem.getIconResId());

            }

            titleView.setText(roomItem.getTitle2());
            middleView.setText(roomItem.getSubtitleText());
            footerView.setText(roomItem.getTimeText());

            // Compound drawables are reset on each bind because a recycled row may still carry the
            // owner marks of an earlier item.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            middleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            footerView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

            // For meetings the current user organises, the title and footer get a leading drawable
            // and the subtitle an edit icon, with 4 dp of padding converted to pixels; at a
            // density of 2.0 that is 8 px.
            if ((roomItem.getItem() instanceof Conference || roomItem.getItem() instanceof EventView)) {
                String organiserId = roomItem.getItem() instanceof Conference ? ((Conference) roomItem.getItem()).getOrganizer().getId() :
                        ((EventView) roomItem.getItem()).getOrganiserId();
                if (organiserId.equals(PreferenceStore.getInstance().getUserAddress())) {
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.nothing, 0, 0, 0);
                    middleView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            4, getActivity().getResources().getDisplayMetrics()));
                    middleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_content_edit_small, 0, 0, 0);

                    footerView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.nothing, 0, 0, 0);
                }
            } else if (roomItem.isNonChat()) {
                middleView.setText("");
                footerView.setText("");
            }

            // The control strip shows only for items starting within ten minutes or already
            // started.
            if (roomItem.isStartingSoon()) {
                controlLayout.setVisibility(View.VISIBLE);
            } else {
                controlLayout.setVisibility(View.GONE);
            }

            // isNonChat is true for every Conference and EventView and the other two tests are
            // false for chats, so the join button shows for exactly the meeting rows.
            if (roomItem.canWebMeet() || roomItem.isNonChat() || roomItem.hasMeetLink()) {
                joinButton.setVisibility(View.VISIBLE);
            } else {
                joinButton.setVisibility(View.GONE);
            }
            // An unread count on a chat replaces the details button with the badge. Example: 3
            // unread messages give the badge "3" and no button.
            int unreadCount = roomItem.getUnreadCount();
            if (unreadCount > 0 && !roomItem.isNonChat()) {
                button.setVisibility(View.GONE);
                unreadBadge.setVisibility(View.VISIBLE);
                unreadBadge.setText(unreadCount + "");
            } else {
                unreadBadge.setVisibility(View.GONE);

                boolean conferencesEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false);
                boolean enhancedEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false);

                // Otherwise the details button shows only for stream chats, and only when a
                // conference feature is on.
                if ((conferencesEnabled || enhancedEnabled) && roomItem.isStreamRoom() && !roomItem.isNonChat()) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }

            // Items not starting soon show their sort time instead, and the owner marks set above
            // are removed, so the marks remain only on items starting soon. For chats the footer
            // therefore shows the last feed time.
            if (!roomItem.isStartingSoon()) {
                Date date = new Date(roomItem.getSortTime());
                footerView.setText(EvrizoUtils.formatDateOrTime(date, getActivity()));
                middleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                footerView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

            }

        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button:
                    item.openDetails(getActivity());

                    break;
                case R.id.join:

                    // Events always go through joinOrOpen; conferences use it only when they have
                    // a meet link or allow web meet, otherwise joinConference3 joins them by
                    // conference id.
                    if (item.type == ItemType.EVENT) {
                        item.joinOrOpen(getActivity());
                    } else if (item.hasMeetLink() || item.canWebMeet()) {
                        item.joinOrOpen(getActivity());
                    } else {
                        item.joinConference3(getActivity());
                    }


                    break;
                default:
                    item.openItem(getActivity(), contactDTO);

            }


        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            if (item.getItem() instanceof Conference) {
                return;
            }

            menu.setHeaderTitle(item.getTitle2());

            boolean conferencesEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false);
            boolean enhancedEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false);

            // Details appear for streams and meetings only when a conference feature is on,
            // labelled as room details for streams.
            if ((conferencesEnabled || enhancedEnabled) && (item.isStreamRoom() || item.isNonChat())) {
                MenuItem openDetailsItem = menu.add(0, 1, 0, item.isStreamRoom() ? getString(R.string.collaboration_room_details) : getString(R.string.details_title));
                Intent openDetailsIntent = new Intent();
                openDetailsIntent.putExtra("position", getAdapterPosition());
                openDetailsItem.setIntent(openDetailsIntent);
            }

            // Events stop after the details entry; the remaining entries apply to chats.
            if (item.isNonChat()) {
                return;
            }

            Chat chatObject = (item.getItem() instanceof Chat) ? (Chat) item.getItem() : null;


            boolean hasPhoneNumber = (contactDTO != null && !TextUtils.isEmpty(contactDTO.getPreferredNumber()));

            // A call entry needs an individual chat whose contact was already resolved with a
            // preferred number.
            if (chatObject != null && chatObject.isIndividualChat() && hasPhoneNumber) {
                MenuItem callItem = menu.add(0, 3, 1, RoomsFragment.this.getString(R.string.call));
                Intent callItemIntent = new Intent();

                callItemIntent.putExtra("contactDTO", contactDTO);
                callItem.setIntent(callItemIntent);
            }

            // Owners get delete and everyone else gets leave; both use id 0, so
            // onContextItemSelected sends both to confirmDeleteRoom.
            if (chatObject != null && chatObject.getOwner().isMyself()) {
                MenuItem deleteItem = menu.add(0, 0, 1, RoomsFragment.this.getString(R.string.delete_ok_button));
                Intent deleteIntent = new Intent();
                deleteIntent.putExtra("position", getAdapterPosition());
                deleteItem.setIntent(deleteIntent);
            } else {
                MenuItem leaveItem = menu.add(0, 0, 1, RoomsFragment.this.getString(R.string.collaboration_leave));
                Intent leaveIntent = new Intent();
                leaveIntent.putExtra("position", getAdapterPosition());
                leaveItem.setIntent(leaveIntent);
            }

            // Mark as read appears only when the wrapped chat reports unread feed entries.
            if (item.getItem() instanceof Chat && ((Chat) item.getItem()).getUnreadFeedCount() > 0) {
                MenuItem markAsReadItem = menu.add(0, 2, 1, RoomsFragment.this.getString(R.string.Mark_As_Read));
                Intent markAsReadIntent = new Intent();
                markAsReadIntent.putExtra("position", getAdapterPosition());
                markAsReadItem.setIntent(markAsReadIntent);
            }
        }

        /**
         * Keyed by the binder id at bind time so results for a recycled holder are ignored. Each
         * non-self member overwrites the avatar and the contact, so the last such member in the
         * list wins.
         */
        private class MembersCallback implements ApiCallback<List<ChatMember>> {
            private final String binderId;

            public MembersCallback(String binderId) {
                this.binderId = binderId;
            }

            @Override
            public void onCompleted(List<ChatMember> list) {
                for (ChatMember user : list) {
                    if (!user.isMyself()) {

                        // The avatar letter is the first character of the other member's
                        // upper-cased display name; an empty name gives a blank letter.
                        String displayName = user.getDisplayName();
                        char initials = TextUtils.isEmpty(displayName) ? ' ' : displayName.toUpperCase().charAt(0);

                        // The avatar and contactDTO are applied only if the holder still shows
                        // the same chat.
                        if (binderId.equals(item.getBinderId3())) {

                            AvatarPlaceholder avatarDrawable = new AvatarPlaceholder(String.valueOf(initials));

                            avatarImage.setImageDrawable(avatarDrawable);

                            // The contact is looked up by the member's address and stored for the
                            // row's open and call actions.
                            contactDTO = ContactsRepository.getInstance(getActivity()).getContactByNumber(user.getAddress());
                        }

                    }
                }


            }

            @Override
            public void onError(int i, String s) {

            }
        }
    }

    /**
     * Keeps allItems, the unfiltered list built by reload, and items, the list actually shown,
     * which applyFilter derives from allItems. Filters copy references to the same RoomListItem
     * objects, so a change to a wrapper is visible through both lists. As ItemChangeListener it
     * reacts to chat changes pushed by BelrazoManager.
     */
    private class RoomsAdapter extends RecyclerView.Adapter<RoomViewHolder> implements ItemChangeListener<Chat> {
        /**
         * Reapplied after every rebuild; updateFooterState can reset it to ALL.
         */
        FilterType filter = FilterType.ALL;
        List<RoomListItem> items = new ArrayList<>();
        List<RoomListItem> allItems = new ArrayList<>();

        public RoomsAdapter() {

        }


        /**
         * Adds chats first, then inserts each conference starting within ten minutes at index 0,
         * leaving them in reverse input order ahead of the chats until sortItems runs. With no
         * conferences updateEmptyView adds the chats instead. Example: 3 chats and conferences at
         * now+5 min and now+2 h give 3 chats, 1 conference and the footer, 5 items.
         */
        private void buildConferenceItems(List<Conference> conferences, List<Chat> roomsList) {
            ArrayList<RoomListItem> roomItems = new ArrayList<>();
            if (conferences == null || conferences.isEmpty()) {
                updateEmptyView(roomsList, roomItems);
            } else {
                if (roomsList != null) {
                    for (Chat chat : roomsList) {
                        roomItems.add(new RoomListItem(chat));
                    }
                }
                for (Conference conf : conferences) {
                    if (conf.getStartTime().getTime() - 10 * 60 * 1000 <= System.currentTimeMillis()) {
                        roomItems.add(0, new RoomListItem(conf));
                    }
                }

                // Receives the total number of conferences, not only those added, so the empty
                // view can tell "none exist" from "none starting soon".
                updateFooterState(roomItems, conferences.size());

            }

            // A footer is appended whenever anything was added; the caller then copies items into
            // allItems and reapplies the filter.
            items = roomItems;
            if (roomItems.size() > 0) {
                items.add(new RoomListItem(null));
            }
        }

        /**
         * Works like buildConferenceItems for events, but events and the footer state are handled
         * only when the chat list is non-null; otherwise items stays empty and the empty view is
         * left as it was.
         */
        private void buildEventItems(List<EventView> events, List<Chat> roomsList) {
            ArrayList<RoomListItem> roomItems = new ArrayList<>();
            if (events == null || events.isEmpty()) {
                updateEmptyView(roomsList, roomItems);
            } else {
                if (roomsList != null) {
                    for (Chat chat : roomsList) {
                        roomItems.add(new RoomListItem(chat));
                    }
                    for (EventView event : events) {
                        if (event.getStartDate().getTime() - 10 * 60 * 1000 <= System.currentTimeMillis()) {
                            roomItems.add(0, new RoomListItem(event));
                        }
                    }
                    updateFooterState(roomItems, events.size());
                }
            }
            items = roomItems;
            if (roomItems.size() > 0) {
                items.add(new RoomListItem(null));
            }
        }

        /**
         * Adds the chats to the caller's list, then either shows the empty view with its create
         * shortcuts wired to this fragment when nothing was added, or hides it and detaches them.
         * The tag false makes the create-conference shortcut also open the add dialog.
         */
        private void updateEmptyView(List<Chat> roomsList, ArrayList<RoomListItem> roomItems) {
            if (roomsList != null) {
                for (Chat chat : roomsList) {
                    roomItems.add(new RoomListItem(chat));
                }
            }
            if (roomItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                emptyView.findViewById(R.id.create_room_layout).setOnClickListener(RoomsFragment.this);
                emptyView.findViewById(R.id.create_conf_layout).setOnClickListener(RoomsFragment.this);

                ((TextView) emptyView.findViewById(R.id.no_conf_title)).setText(R.string.collaboration_conferences_empty_title);
                ((TextView) emptyView.findViewById(R.id.no_conf_info)).setText(R.string.collaboration_conferences_empty_info);
                emptyView.findViewById(R.id.no_conf_title).setTag(false);
            } else {
                emptyView.setVisibility(View.GONE);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                emptyView.findViewById(R.id.create_room_layout).setOnClickListener(null);
                emptyView.findViewById(R.id.create_conf_layout).setOnClickListener(null);
            }
        }

        /**
         * Runs after meetings were merged in. With nothing to show it displays the empty view,
         * resets the title and the filter to ALL, and sets the text and tag by size. Example: size
         * 4, no chats and none within ten minutes gives the "show" text and tag true. The
         * create-room shortcut follows the collaboration feature.
         */
        private void updateFooterState(ArrayList<RoomListItem> roomItems, int size) {
            if (roomItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.miteam_filter_type_all));
                // Runs while items still holds the previous list; its lasting effect is setting
                // filter to ALL, which the caller then applies to the new list.
                applyFilter(FilterType.ALL, null);

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                emptyView.findViewById(R.id.create_room_layout).setOnClickListener(RoomsFragment.this);
                emptyView.findViewById(R.id.create_conf_layout).setOnClickListener(RoomsFragment.this);

                if (size > 0) {
                    ((TextView) emptyView.findViewById(R.id.no_conf_title)).setText(R.string.collaboration_conferences_show_title);
                    ((TextView) emptyView.findViewById(R.id.no_conf_info)).setText(R.string.collaboration_conferences_show_info);
                    emptyView.findViewById(R.id.no_conf_title).setTag(true);
                } else {
                    ((TextView) emptyView.findViewById(R.id.no_conf_title)).setText(R.string.collaboration_conferences_empty_title);
                    ((TextView) emptyView.findViewById(R.id.no_conf_info)).setText(R.string.collaboration_conferences_empty_info);
                    emptyView.findViewById(R.id.no_conf_title).setTag(false);
                }
                if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
                    emptyView.findViewById(R.id.create_room_layout).setVisibility(View.GONE);
                } else {
                    emptyView.findViewById(R.id.create_room_layout).setVisibility(View.VISIBLE);
                }

            } else {
                emptyView.setVisibility(View.GONE);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                emptyView.findViewById(R.id.create_room_layout).setOnClickListener(null);
                emptyView.findViewById(R.id.create_conf_layout).setOnClickListener(null);
            }
        }

        /**
         * Meetings (non-chat items) go before chats, and two meetings that both have a Conference
         * are ordered by start time, earliest first. Chats and the footer follow with the newest
         * sort time first, leaving the footer at 0 after positive timestamps. Sorting is in place,
         * so under ALL allItems is reordered too.
         */
        private void sortItems() {
            Collections.sort(items, new Comparator<RoomListItem>() {
                @Override
                public int compare(RoomListItem o1, RoomListItem o2) {

                    if (o1.isNonChat() && o2.isNonChat()) {

                        if (o1.getConference() != null && o2.getConference() != null) {

                            Date start1 = o1.getConference().getStartTime();
                            Date start2 = o2.getConference().getStartTime();

                            if (start1 != null && start2 != null) {

                                return start1.compareTo(start2);

                            }
                        }
                    }
                    if (o1.isNonChat()) {
                        return -1;
                    } else if (o2.isNonChat()) {
                        return 1;
                    }
                    if (o1.getSortTime() > o2.getSortTime()) {
                        return -1;
                    } else if (o1.getSortTime() < o2.getSortTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

            // The last position is always treated as the footer (type 2), which relies on the
            // footer sorting last and on every filter keeping it. Example: with 5 items, position
            // 4 is type 2.
            if (items.size() == position + 1) {
                return 2;
            }

            return 1;
        }

        public FilterType getFilter() {
            return filter;
        }

        @Override
        public void onBindViewHolder(RoomViewHolder holder, int position) {

            // Footer holders have no views, so bind is skipped for them.
            if (getItemViewType(position) == 2) {
                return;
            }

            holder.bind(items.get(position));
        }

        @Override
        public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View v;
            RoomViewHolder vh;
            if (viewType != 2) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rooms_list_item, parent, false);
                vh = new RoomViewHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rounded_list_footer, parent, false);
                vh = new FooterViewHolder(v);
            }

            return vh;
        }

        @Override
        public void onCreated(List<Chat> list) {
            Logger2.log(logTag, "create");

            reload();
        }

        @Override
        public void onDeleted(List<Chat> list) {
            Logger2.log(logTag, "delete");
            reload();
        }

        @Override
        public void onUpdated(List<Chat> list) {
            Logger2.log(logTag, "update");

            for (RoomListItem item : items) {
                if (item.item instanceof Chat) {
                    for (Chat chat : list) {
                        if (item.getBinderId3().equals(chat.getId())) {
                            item.item = chat;
                            break;
                        }
                    }
                }
            }
            sortItems();
            notifyDataSetChanged();
        }

        /**
         * Posts the rebuild to the main thread. The conference feature wins over the enhanced one,
         * and that over rooms; with none, only the progress indicator is cleared. If the engine is
         * null in a meeting branch nothing is rebuilt and progress stays as it was. Each finished
         * path builds items, copies them into allItems and reapplies the current filter.
         */
        public void reload() {

            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The blocker covers only this runnable; the conference and event branches
                    // finish in callbacks that can arrive after it has been removed.
                    recyclerView.addOnItemTouchListener(touchListener);

                    boolean conferencesEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false);
                    boolean enhancedEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false);
                    boolean roomsEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false) ||
                            PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);

                    if (conferencesEnabled) {
                        if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
                            EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
                                @Override
                                public void onSuccess(AsyncResult<List<Conference>> asyncResult) {
                                    setLoadingState(true);
                                    List<Chat> allRoomsList = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getAllChats();
                                    List<Conference> conferences = asyncResult.getResult();


                                    buildConferenceItems(conferences, allRoomsList);
                                    // allItems must be set before applyFilter, because every
                                    // filter reads from allItems.
                                    allItems = items;

                                    applyFilter(filter, null);


                                    notifyDataSetChanged();

                                    setLoadingState(false);

                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    setLoadingState(true);
                                    List<Chat> allRoomsList = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getAllChats();

                                    buildConferenceItems(null, allRoomsList);
                                    allItems = items;

                                    applyFilter(filter, null);

                                    setLoadingState(false);
                                    if (throwable instanceof AuthorizationException) {
                                        // An authorization failure still shows the chats, then
                                        // checks the enhanced feature and reloads only if it is
                                        // on.
                                        reloadOnAuthChange();


                                    }
                                }
                            });
                        }
                    } else if (enhancedEnabled) {
                        if (EvrizoApplication.getInstance().getSession().getEngine() != null) {
                            EventsManager.getInstance(EvrizoApplication.getInstance()).getEventsList().subscribeOn(Schedulers.io()).
                                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EventsList>() {


                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }


                                @Override
                                public void onNext(EventsList eventsList) {

                                    setLoadingState(true);

                                    List<Chat> allRoomsList = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getAllChats();

                                    List<EventView> events = new ArrayList<>();
                                    List<Event> eventChatList = eventsList.getEvents();

                                    for (Event event : eventChatList) {
                                        // Each event is replaced by its next occurrence, and
                                        // events with none are dropped.
                                        EventView nextOccurrence = EventRecurrenceUtils.getNextOccurrence(event);
                                        if (nextOccurrence != null) {
                                            events.add(nextOccurrence);
                                        }
                                    }


                                    buildEventItems(events, allRoomsList);
                                    allItems = items;

                                    applyFilter(filter, null);

                                    notifyDataSetChanged();

                                    setLoadingState(false);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger2.log(logTag, "getEventsList error : " + e.getMessage());
                                    setLoadingState(true);

                                    List<Chat> allRoomsList = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getAllChats();

                                    // On an error only the chats are shown, through the
                                    // null-events path of buildEventItems.
                                    buildEventItems(null, allRoomsList);
                                    allItems = items;

                                    applyFilter(filter, null);

                                    setLoadingState(false);

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    } else if (roomsEnabled) {
                        List<Chat> allRoomsList = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getAllChats();

                        // Rooms-only mode passes null conferences, so updateEmptyView alone
                        // decides the empty view.
                        buildConferenceItems(null, allRoomsList);
                        allItems = items;

                        applyFilter(filter, null);
                        setLoadingState(false);
                    } else {
                        setLoadingState(false);
                    }

                    recyclerView.removeOnItemTouchListener(touchListener);
                }
            });


        }

        /**
         * Removes by index from the displayed list, so the index must come from that same list.
         */
        void removeAt(int position) {
            items.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Stores the filter, rebuilds items from allItems, sorts and redraws. ALL shares the
         * allItems list itself while the other filters build new lists, and every filter keeps the
         * footer. Example for UNREAD: a chat with 2 unread messages, a meeting starting in 5
         * minutes and the footer are kept, and a read chat is dropped.
         */
        public void applyFilter(FilterType filtertype, String queryString) {

            this.filter = filtertype;

            switch (filtertype) {
                case ALL:

                    items = allItems;

                    sortItems();
                    notifyDataSetChanged();

                    break;
                case UNREAD:
                    List<RoomListItem> temp = new ArrayList<>();
                    for (RoomListItem item : allItems) {
                        // Meetings, items starting soon and the footer always pass the unread
                        // filter.
                        if (item.getUnreadCount() > 0 || item.isNonChat() || item.isStartingSoon() || item.isFooter()) {
                            temp.add(item);
                        }
                    }
                    items = temp;
                    sortItems();
                    notifyDataSetChanged();

                    break;
                case FAVOURITES:


                    List<RoomListItem> favoriteRooms = new ArrayList<>();
                    for (RoomListItem item : allItems) {
                        // Only chats can be favourites, so this shows favourite chats plus the
                        // footer.
                        if (item.isFavorite2() || item.isFooter()) {
                            favoriteRooms.add(item);
                        }
                    }
                    items = favoriteRooms;
                    sortItems();
                    notifyDataSetChanged();
                    break;
                case STREAMS:

                    List<RoomListItem> streamRooms = new ArrayList<>();
                    for (RoomListItem item : allItems) {
                        // Keeps stream chats, every meeting and the footer.
                        if (item.isStreamRoom() || item.isStartingSoon() || item.isNonChat() || item.isFooter()) {
                            streamRooms.add(item);
                        }
                    }
                    items = streamRooms;
                    sortItems();
                    notifyDataSetChanged();
                    break;
                case CHATS:

                    List<RoomListItem> allChats = new ArrayList<>();
                    for (RoomListItem item : allItems) {
                        // Keeps every item that is not a stream: individual chats, meetings
                        // (isStreamRoom is false for them) and the footer.
                        if (!(item.isStreamRoom() && !item.isFooter())) {
                            allChats.add(item);
                        }
                    }
                    items = allChats;
                    sortItems();
                    notifyDataSetChanged();
                    break;
            }

            // The menu is refreshed so the checked filter matches the new state.
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }


        }

    }
}
