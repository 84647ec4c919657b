/*
 * Builds the presence menu as a RecyclerView whose row 0 is a header holding the activity
 * diversion and caller id views, row 1 an add-shortcut button, and every later row a saved
 * presence shortcut. loadShortcuts fetches the list from ShortcutsManager on an io thread, sorts
 * it, prepends two null placeholders for the fixed rows and swaps in a new ShortcutAdapter;
 * create, update and delete requests each end by calling loadShortcuts again. onResume registers
 * this fragment for call and phone intents, registers the controller's status receiver and calls
 * refreshShortcuts, which reloads at most once per ten seconds; onStop removes the intent listener
 * and unregisters the controller's listeners. Tapping a shortcut row passes its activity,
 * duration, availability and diversion mode to the ActivityDiversionController, while a long press
 * offers edit or delete. The edit dialog reports back through onActivityResult with request code
 * 1000.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IntentHandler;
import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.api.shortcuts.ShortcutsManager;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.shortcuts.model.AvailabilityStatus;
import com.evrizo.mobile.android.rx.services.shortcuts.model.PresenceShortcuts;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;
import com.evrizo.mobile.android.ui.BottomActionBar;
import com.evrizo.mobile.android.ui.ViewHelper;
import com.evrizo.mobile.android.ui.viewmodels.ContactsViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityFragment extends BaseFragment implements IntentHandler, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Time in milliseconds of the last refreshShortcuts call. Zero means no refresh has happened
     * yet, which makes the first refresh load unconditionally.
     */
    private long lastRefreshTime = 0;
    /**
     * Kept only for callers, through setMenuOpen and isMenuOpen; nothing else in this class reads
     * or writes it.
     */
    private boolean menuOpen = false;

    /**
     * Its adapter is replaced on every successful loadShortcuts rather than updated in place.
     */
    private RecyclerView shortcutsRecyclerView = null;
    /**
     * Lazy cache of the session's activities used by findActivityName; it is refilled only while
     * null or empty.
     */
    private ArrayList<UserActivity> activities = null;
    /**
     * Hidden when the view is created; afterwards the scroll listener shows, hides or translates
     * it.
     */
    private BottomActionBar bottomActionBar = null;

    private SwipeRefreshLayout swipeContainer;
    private LinearLayoutManager layoutManager = null;

    /**
     * Both layouts come from the header row and are reassigned every time bindHeader runs.
     */
    private View callerIdLayout = null;
    private View activityViewLayout = null;

    /**
     * Both controllers are created on the first header bind and reused after it, so they stay null
     * until the header row binds; lifecycle callbacks therefore check them for null.
     */
    private CallerIdViewController callerIdController = null;
    private ActivityDiversionController activityViewController = null;
    /**
     * May be set before the activity controller exists; bindHeader hands it to the controller when
     * it is created.
     */
    private ValueChangeListener presence;

    /**
     * Looked up in createMenuView; bindHeader adds the press-dimming touch listener to it.
     */
    private ImageButton addShortcutButton;

    /**
     * Kept so updateEmptyView can reach the empty view again after each asynchronous reload.
     */
    private View rootView;

    /**
     * Scoped to this fragment; must be created before the header row binds, because bindHeader
     * observes its contacts.
     */
    private ContactsViewModel viewModel;

    /**
     * A simple helper method to animate console background to a target resource.
     *
     * @param consoleElement        Console element to change.
     * @param targetResIdBackground Target resource id to as new background.
     */
    private void animateBackground(final View consoleElement, final int targetResIdBackground)
    {

        // The start color is always the selected-row color, not the view's current background, so
        // the fade matches the highlight set in onLongClick.
        Integer colorFrom = ContextCompat.getColor(getActivity(), R.color.slide_menu_left_selected);
        Integer colorTo = ContextCompat.getColor(getActivity(), android.R.color.transparent);

        // ArgbEvaluator blends each color channel separately; the update listener writes each
        // frame's color to the view.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                consoleElement.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            // Swaps the final transparent color for the drawable so the row gets its normal
            // selector states back. Android also calls this after a cancel, so the resource is
            // applied either way.
            @Override
            public void onAnimationEnd(Animator animator)
            {
                /* Set current element background */
                consoleElement.setBackgroundResource(targetResIdBackground);
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
        // The fade lasts 200 ms.
        colorAnimation.setDuration(200);
        colorAnimation.start();
    }

    /**
     * Shows the empty view when the adapter holds at most one row, hides it otherwise.
     *
     * @param viewInflated view that contains the empty view
     */
    private void updateEmptyView(View viewInflated)
    {
        // Leaves the visibility untouched while no adapter is set.
        if (shortcutsRecyclerView.getAdapter() != null)
        {
            if (shortcutsRecyclerView.getAdapter().getItemCount() <= 1)
            {
                viewInflated.findViewById(R.id.shortcuts_empty).setVisibility(View.VISIBLE);
            }
            else
            {
                viewInflated.findViewById(R.id.shortcuts_empty).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false only when the status is DoNotDisturb.
     *
     * @param userActivity not used
     * @param status       availability of the shortcut
     * @return false if presence is unavailable otherwise true.
     */
    private boolean isPresenceAvailable(final UserActivity userActivity,final AvailabilityStatus status)
    {
        boolean result = true;
        // Only DoNotDisturb counts as unavailable; every other status returns true. The
        // userActivity argument is never read.
        switch (status)
        {
            case DoNotDisturb:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Looks up the name of the activity with the given id.
     *
     * @param activityId id of the activity
     * @return activity name, or null if no activity matches
     */
    private String findActivityName(final String activityId)
    {
        /* Get activities from session */
        if (this.activities == null || this.activities.size() == 0)
        {
            // Copies the session list into the cache. If the session has no activities the cache
            // stays empty and the next call tries again.
            this.activities = new ArrayList<UserActivity>(SessionConfigManager.getInstance().getActivities());
        }
        /* Check if contains activity id or not */
        if (this.activities != null && this.activities.size() > 0)
        {
            // Linear scan; with duplicate ids the first match wins.
            for (int i = 0; i < this.activities.size(); i++)
            {
                UserActivity activity = this.activities.get(i);
                if (activityId.equals(activity.getId()))
                {
                    return activity.getName();
                }
            }
        }

        // Callers replace a null result with an empty string before showing it.
        return null;
    }

    /**
     * Binds the activity view and the caller id view of the header row.
     *
     * @param parent of header.
     */
    private void bindHeader(final View parent)
    {
        // Bind the activity view
        this.activityViewLayout = parent.findViewById(R.id.activity_view_layout);

        // The controller is kept across rebinds so its state survives when the recycler binds the
        // header row again.
        if (activityViewController == null)
        {
            this.activityViewController = new ActivityDiversionController();
        }

        // Views are bound on every call because a rebind may hand over a different header view.
        this.activityViewController.bindViews(this, this.activityViewLayout);
        // The header row binds after onResume, which may have found no controller to register.
        if (isResumed())
        {
            // Registers only while resumed; onResume registers as well when the controller already
            // exists.
            this.activityViewController.registerStatusReceiver();
        }
        // The contacts observer is added only once, with this fragment as owner, and reused on
        // each rebind.
        if (!viewModel.getContacts().hasObservers())
        {
            // Each loaded cursor is passed on to the controller for as long as this fragment's
            // lifecycle is active.
            viewModel.getContacts().observe(this, cursor -> {
                activityViewController.onCursorLoaded(cursor);
            });
        }

        // Hands over a listener that may have been stored by setPresenceListener before the
        // controller existed.
        this.activityViewController.setAvailabilityListener(this.presence);

        // Bind the caller id view
        this.callerIdLayout = parent.findViewById(R.id.caller_id_layout);

        if (this.callerIdController == null)
        {
            this.callerIdController = new CallerIdViewController();
        }

        this.callerIdController.bind(this, this.callerIdLayout);

        // Dims the add button while it is pressed and restores it when the press ends.
        this.addShortcutButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // UP and CANCEL both restore full opacity, so a finger dragged off the button does
                // not leave it dimmed.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addShortcutButton.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        addShortcutButton.setAlpha(1);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener set in
                // createMenuView still fires.
                return false;
            }
        });

        this.callerIdController.refreshVisibility();
    }

    /**
     * Create and initialize the Activity view menu.
     *
     * @return fragment view to be shown in menu
     */
    private View createMenuView(final LayoutInflater inflater, final ViewGroup container)
    {
        // The inflater is cloned with a context themed by MyActionbarTheme, so the menu layout is
        // styled with that theme rather than the host activity's theme.
        LayoutInflater inflaterContext = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MyActionbarTheme));

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflaterContext.inflate(R.layout.presence_menu_new, container, false);

        // Created before the adapter is set, since binding the header row reads viewModel.
        viewModel = new ViewModelProvider(this).get(ContactsViewModel.class);

        this.shortcutsRecyclerView = rootView.findViewById(R.id.shortcuts_recyclerview);
        this.addShortcutButton = rootView.findViewById(R.id.add_new_shortcut_button);
        this.bottomActionBar = rootView.findViewById(R.id.shortcut_add_edit_layout);
        this.bottomActionBar.setVisibility(View.GONE);


        swipeContainer = rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);

        // The two null entries at indices 0 and 1 stand for the header and add-button rows. The
        // adapter chooses view types by position, so real shortcuts start at index 2.
        ArrayList<ShortcutDTO> shortcuts = new ArrayList<>();

        // Add enry for shortcut caller ID
        shortcuts.add(0, null);
        // Add entry for shortcut add button
        shortcuts.add(1, null);

        // The first adapter holds only the two fixed rows, so the header shows before any
        // shortcuts have loaded.
        ShortcutAdapter shortcutAdapter = new ShortcutAdapter(shortcuts);
        shortcutsRecyclerView.setAdapter(shortcutAdapter);
        updateEmptyView(rootView);

        this.layoutManager = new LinearLayoutManager(getActivity());
        shortcutsRecyclerView.setLayoutManager(layoutManager);
        shortcutsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Opens the same editor as the add row; request code 1000 routes the dialog's result to
        // onActivityResult.
        addShortcutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ShortcutEditDialog fragment = new ShortcutEditDialog();
                fragment.show(getFragmentManager().beginTransaction(), "addeditfragment");
                fragment.setTargetFragment(ActivityFragment.this, 1000);
            }
        });

        // Fully at the top shows the bottom bar, with the last row fully visible it is hidden, and
        // otherwise the bar moves by the scroll delta. Example: with 5 rows and row 4 fully
        // visible, 4 + 1 == 5 hides the bar.
        shortcutsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                {
                    bottomActionBar.show();
                }
                else if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 == layoutManager.getItemCount())
                {
                    bottomActionBar.hide();
                }
                else
                {
                    bottomActionBar.translateBy(dx, dy);
                }
            }
        });
        /* Return inflated layout */
        return rootView;
    }

    /**
     * Returns true when the session's activity list contains the id. onClick uses it to decide
     * between running a shortcut and opening it for editing.
     */
    private boolean containsActivity(String activityId)
    {
        ArrayList<UserActivity> ActivityList = SessionConfigManager.getInstance().getActivityList();
        // Reads getActivityList on each call instead of the cache used by findActivityName.
        for (int i=0; i<ActivityList.size(); i++) {
            if (activityId.equals(ActivityList.get(i).getId())) {
                return true;
            }

        }
        return false;
    }

    private void loadShortcuts()
    {
        // The request runs on an io thread and results arrive on the main thread, so the adapter
        // swap happens on the UI thread.
        ShortcutsManager.getInstance(EvrizoApplication.getInstance()).getShortcutsList()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer<PresenceShortcuts>()
            {

                @Override
                public void onError(Throwable e)
                {
                    // On failure the current adapter is kept and the user sees a toast.
                    Logger2.log("Shortcuts", "onFailure shortcuts");
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_fetch_shortcut, Toast.LENGTH_LONG);
                }

                @Override
                public void onNext(PresenceShortcuts shortcuts)
                {
                    // The cast requires the service to return an ArrayList. A null list is
                    // treated as empty.
                    ArrayList<ShortcutDTO> shortcutList = (ArrayList<ShortcutDTO>)shortcuts.getShortcuts();
                    if (shortcutList == null)
                    {
                        shortcutList = new ArrayList<>();
                    }
                    // Sort shortcuts by name, ignoring case
                    if (!shortcutList.isEmpty())
                    {
                        // Both names are lowercased with the default locale before comparing, so
                        // "alpha" sorts before "Beta"; a plain compareTo would put "Beta" first.
                        Collections.sort(shortcutList, new Comparator<ShortcutDTO>()
                        {
                            @Override
                            public int compare(ShortcutDTO firstShortCut, ShortcutDTO secondShortCut)
                            {
                                return firstShortCut.getName().toLowerCase().
                                    compareTo(secondShortCut.getName().toLowerCase());
                            }
                        });
                    }
                    // Add enry for shortcut caller ID
                    shortcutList.add(0, null);
                    // Add entry for shortcut add button
                    shortcutList.add(1, null);
                    // A new adapter replaces the old one, so the header row is created and bound
                    // again after each load.
                    ShortcutAdapter shortcutAdapter = new ShortcutAdapter(shortcutList);
                    shortcutsRecyclerView.setAdapter(shortcutAdapter);
                    updateEmptyView(rootView);
                    // The two placeholders are subtracted: 3 shortcuts make a list of 5, and 3 is
                    // logged.
                    Logger2.log("Shortcuts", "onSuccess shortcuts : " + (shortcutList.size() - 2));
                }

                @Override
                public void onComplete()
                {

                }

                @Override
                public void onSubscribe(Disposable d)
                {

                }
            });
    }

    /**
     * Asks for confirmation and, if the user confirms, deletes the shortcut on the server and then
     * reloads the list.
     */
    private void confirmDeleteShortcut(final ShortcutDTO shortcut)
    {
        // A named shortcut gives the delete prompt followed by the quoted name and "?". An unnamed
        // one gives the delete button label, the unnamed label and "?".
        String message = getString(R.string.delete_shortcut);
        if (!TextUtils.isEmpty(shortcut.getName()))
        {
            message = message + " \"" + shortcut.getName() + "\"" + "?";
        }
        else
        {
            message = getString(R.string.delete_ok_button) + " "
                + getString(R.string.unnamed_shortcut) + "?";
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
            .setMessage(message)
            .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // The delete runs on an io thread and the list reloads when it completes.
                    // onError is empty, so a failed delete leaves the list unchanged and shows no
                    // message.
                    ShortcutsManager.getInstance(EvrizoApplication.getInstance()).deleteShortcut(shortcut.getId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>()
                        {

                            @Override
                            public void onError(Throwable e)
                            {

                            }

                            @Override
                            public void onNext(Object shortcutDTO)
                            {

                            }

                            @Override
                            public void onComplete()
                            {
                                loadShortcuts();
                            }

                            @Override
                            public void onSubscribe(Disposable d)
                            {

                            }
                        });
                    // The dialog closes straight away without waiting for the request to finish.
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /****************************************
     * Slide Menu Navigation Callback Methods
     ****************************************/

    /**
     * Attach callback to set the presence status. This can be used by UI components to listen
     * to presence changes.
     *
     * @param listener Target listener.
     */
    public void setPresenceListener(final ValueChangeListener listener)
    {
        // Stored so that bindHeader can pass it to a controller created later; if the controller
        // already exists it gets the listener now.
        this.presence = listener;

        if (this.activityViewController != null)
        {
            this.activityViewController.setAvailabilityListener(this.presence);
        }
    }

    /**
     * Handles call intent by fetching the caller ids again.
     *
     * @param intent received intent.
     */
    @Override
    public void onCallIntent(final Intent intent)
    {
        /* Fetch caller ids */
        if (this.callerIdController != null)
        {
            // Does nothing until the header row has been bound and the caller id controller
            // exists.
            this.callerIdController.fetchCallerIds();
        }
    }

    public boolean isMenuOpen()
    {
        return menuOpen;
    }

    public void refreshShortcuts()
    {
        // Reset active shortcut status view.
        if (this.activityViewController != null)
        {
            // Clears any active shortcut selection before the rows are redrawn.
            this.activityViewController.resetSelection();
        }

        if (this.shortcutsRecyclerView != null
            && this.shortcutsRecyclerView.getAdapter() != null)
        {
            // Rebinds the current rows at once, before any reload finishes.
            this.shortcutsRecyclerView.getAdapter().notifyDataSetChanged();
        }

        // Reloads on the first call, or when more than 10 s have passed since the previous call.
        // Example: calls at 0 s (loads), 4 s (skipped) and 15 s (11 s after the 4 s call, so it
        // loads).
        if (lastRefreshTime != 0)
        {
            if (System.currentTimeMillis() - lastRefreshTime > 10 * 1000)
            {
                loadShortcuts();
            }
        }
        else
        {
            loadShortcuts();
        }

        // Updated on every call, including skipped ones, so the interval is counted from the
        // previous call, not from the previous load.
        lastRefreshTime = System.currentTimeMillis();

        /* Fetch caller ids */
        if (this.callerIdController != null)
        {
            this.callerIdController.fetchCallerIds();
        }
    }

    public void setMenuOpen(boolean open)
    {
        this.menuOpen = open;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        /* Result for activity view */
        if (requestCode == 1000 && resultCode == 1)
        {
            this.activityViewController.handleIntent(data);
        }
        else if (requestCode == 1000
            && resultCode == 2)
        {
            // Nothing to do when editing was cancelled
        }
        else if (requestCode == 1000
            && resultCode == 3)
        {
            // The dialog returns the edited shortcut as the "shortcut" parcelable extra.
            final ShortcutDTO shortcutDTO = (ShortcutDTO) data.getParcelableExtra("shortcut");

            // Created on an io thread; on completion the list reloads, and on error a toast is
            // shown and the list is left as is.
            ShortcutsManager.getInstance(getActivity()).createShortcut(shortcutDTO)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShortcutDTO>()
                {

                    @Override
                    public void onError(Throwable e)
                    {
                        Logger2.log("SHORTCUT", "create fail");

                        EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_create_shortcut), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(ShortcutDTO shortcutDTO)
                    {
                    }

                    @Override
                    public void onComplete()
                    {
                        // Reloading ignores the ten-second throttle, so the new shortcut appears
                        // at once.
                        loadShortcuts();

                        Logger2.log("SHORTCUT", "create");
                    }

                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }
                });
        }
        else if (requestCode == 1000
            && resultCode == 4)
        {
            final ShortcutDTO shortcutDTObj = (ShortcutDTO) data.getParcelableExtra("shortcut");

            // Follows the same path as create, using the update call and its own failure message.
            ShortcutsManager.getInstance(getActivity()).updateShortcut(shortcutDTObj)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShortcutDTO>()
                {

                    @Override
                    public void onError(Throwable e)
                    {
                        Logger2.log("SHORTCUT", "update fail");

                        EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_update_shortcut), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(ShortcutDTO shortcutDTO)
                    {
                    }

                    @Override
                    public void onComplete()
                    {
                        loadShortcuts();

                        Logger2.log("SHORTCUT", "update");
                    }

                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }
                });
        }
        else if (requestCode == 1001
            && resultCode == 1 && data != null)
        {
            if (this.callerIdController != null)
            {
                this.callerIdController.saveCallerId(data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Asks SessionConfigManager for an update whenever the device configuration changes.
        SessionConfigManager.getInstance().requestUpdate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return createMenuView(inflater, container);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRefresh()
    { /* Fetch current presence */
        // Presence is fetched only while the fragment is attached to an activity.
        if (getActivity() != null)
        {
            Intent startService = new Intent(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION)
                .setPackage(getActivity().getPackageName());
            PresenceDispatcher.getInstance().requestPresenceFetch(true, false);
        }

        // Shortcuts reload only when the ten-second throttle allows it.
        refreshShortcuts();

        // The spinner stops after a fixed 2000 ms, whether or not the fetches have finished. The
        // Handler uses the looper of the thread it is created on, the main thread here.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Stop animation (This will be after 2 seconds)
                swipeContainer.setRefreshing(false);
            }
        }, 2000); // delay in milliseconds

    }

    @Override
    public void onResume()
    {
        super.onResume();

        /* Handle intents for call to fetch caller ids */
        EvrizoApplication.getInstance().addListener(this);

        if (this.activityViewController != null)
        {
            // On the first resume the controller does not exist yet; bindHeader registers it later
            // if the fragment is resumed by then.
            this.activityViewController.registerStatusReceiver();
        }

        if (this.callerIdController != null)
        {
            // Fetches the caller ids again and refreshes the caller id view's visibility on every
            // resume.
            this.callerIdController.fetchCallerIds();
            this.callerIdController.refreshVisibility();
        }

        // The presence menu is open while the fragment shows: its shortcuts are loaded then.
        refreshShortcuts();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (this.activityViewController != null)
        {
            // Undoes the controller registrations made in onResume and bindHeader.
            this.activityViewController.unregisterListeners();
        }

        EvrizoApplication.getInstance().removeListener(this);
    }

    /**
     * Handles phone intent by fetching the caller ids again.
     *
     * @param intent received intent.
     */
    @Override
    public void onPhoneIntent(Intent intent)
    {
        /* Fetch caller ids */
        if (this.callerIdController != null)
        {
            this.callerIdController.fetchCallerIds();
        }
    }

    /**
     * Recycler view adapter for shortcuts list containing a header and presence shortcuts.
     * Shortcuts has options to quick set their respective diversions.
     */
    public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder>
    {
        /**
         * Indices 0 and 1 hold null placeholders for the fixed rows; real shortcuts start at index
         * 2.
         */
        private ArrayList<ShortcutDTO> shortcuts = null;

        public ShortcutAdapter(ArrayList<ShortcutDTO> shortcuts)
        {
            this.shortcuts = shortcuts;
        }

        @Override
        public int getItemCount()
        {
            return this.shortcuts == null ? 0 : this.shortcuts.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // The superclass result is discarded. The type equals the position for rows 0 and 1,
            // and every later row is type 2.
            super.getItemViewType(position);

            if (position == 0)
            {
                return 0;
            }
            else if (position == 1)
            {
                return 1;
            }
            else
            {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(ShortcutViewHolder holder, int position)
        {
            if (holder.getItemViewType() == 0)
            {
                // The header row runs bindHeader on every bind, which rebinds both controllers to
                // this view.
                bindHeader(holder.itemView);
            }
            else if (holder.getItemViewType() == 1)
            {
            }
            else if (holder.getItemViewType() > 1)
            {
                // The cast-free lookup is safe here only because types above 1 begin at index 2,
                // after the null placeholders.
                ShortcutDTO shortcut = shortcuts.get(position);
                String shortcutName = TextUtils.isEmpty(shortcut.getName()) ?
                    getString(R.string.unnamed_shortcut) : shortcut.getName();
                holder.titleView.setText(shortcutName);

                // The icon name is the image id plus "_w" on a dark menu color or "_b" on a light
                // one; for example, image id "home" on a dark menu gives "home_w".
                String iconName = shortcut.getImageId() + "_";

                UserActivity activity = null;

                if (ViewHelper.isDarkColor(getResources().getColor(R.color.menu_color)))
                {
                    iconName += "w";
                }
                else
                {
                    iconName += "b";
                }

                /* Pick the shortcut icon matching the menu color */
                int imageResId = getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                // getIdentifier returns 0 when no drawable has that name, so the unknown-shortcut
                // icon in the matching shade is used instead.
                if (imageResId > 0)
                {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(imageResId);

                }
                else
                {
                    if (ViewHelper.isDarkColor(getResources().getColor(R.color.menu_color)))
                    {
                        holder.iconView.setImageResource(R.drawable.ic_shortcut_unknown_w);
                    }
                    else
                    {
                        holder.iconView.setImageResource(R.drawable.ic_shortcut_unknown_b);
                    }
                }

                // May return null; it is replaced by an empty string further down.
                String activityName = findActivityName(shortcuts.get(position).getActivityId());

                /* Show the warning when the shortcut's activity does not exist */
                try {
                    // The warning icon shows when the session has no such activity or rejects the
                    // id. INVISIBLE keeps its space in the row so the layout does not shift.
                    activity = SessionConfigManager.getInstance().getActivity(shortcuts.get(position).getActivityId());
                    if (activity != null)
                    {
                        holder.warningView.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        holder.warningView.setVisibility(View.VISIBLE);
                    }
                } catch (IllegalActivityIdException e)
                {
                    holder.warningView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(activityName))
                {
                    activityName = "";
                }

                /* Here it is composed to a "activity name + durationtype" */
                String durationText = "";
                // Minutes are shortened by formatDuration, UntilNextWorkingDay uses a fixed
                // string, and NoEndTime and every other type add no text.
                switch (shortcut.getDurationType())
                {
                    case Minutes:
                        // The cast to int drops any fraction of a minute.
                        double duration = shortcut.getDurationMinutes();
                        durationText = formatDuration((int)duration);
                        break;
                    case UntilNextWorkingDay:
                        durationText = getResources().getString(R.string.until_next_workday);
                        break;
                    case NoEndTime:
                        break;
                    default:
                        break;
                }
                // The two parts are always joined by a space, so with an empty activity name the
                // text starts with a space.
                durationText = activityName + " " + durationText;
                holder.activityNameView.setText(durationText);

                // A green dot shows unless the shortcut's availability is DoNotDisturb, which
                // shows a red one.
                if (isPresenceAvailable(activity, shortcut.getAvailability()))
                {
                    holder.activityNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                    holder.activityNameView.setCompoundDrawablePadding(10);
                }
                else
                {
                    holder.activityNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                    holder.activityNameView.setCompoundDrawablePadding(10);
                }
                // onClick and the long-press menu read the shortcut back from this tag.
                holder.itemView.setTag(shortcut);
            }
        }

        @Override
        public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = null;
            // Inflating with a null parent drops the root layout parameters of each row's layout.
            if (viewType == 0)
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.right_menu_presence_layout, null);
            }
            else if (viewType == 1)
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_shortcut_row, null);

                ImageButton addButton = (ImageButton)v.findViewById(R.id.add_new_shortcut_button);
                // The plus icon's shade follows the darkness of the menu color, as the shortcut
                // icons do.
                if (ViewHelper.isDarkColor(getResources().getColor(R.color.menu_color)))
                {
                    addButton.setImageResource(R.drawable.ic_shortcut_plus_w);
                }
                else
                {
                    addButton.setImageResource(R.drawable.ic_shortcut_plus_b);
                }
            }
            else
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.presence_shortcut_row, null);
            }

            return new ShortcutViewHolder(v);
        }

        /**
         * Deletion always goes through the confirmation dialog first.
         */
        public void deleteShortcut(ShortcutDTO shortcut)
        {
            confirmDeleteShortcut(shortcut);
        }

        /**
         * This methods converts a given minutes to an approximate human readable duration (week, day, hours and minutes).
         *
         * @param duration to get relative days, hours, minutes.
         * @return correct display value by its result duration
         */
        public String formatDuration(int duration)
        {
            // Input is in minutes.
            int minutes = duration % 60;
            duration /= 60;
            int hours = duration % 24;
            duration /= 24;
            int days = duration % 7;
            int weeks = duration / 7;

            String result = "";

            if (weeks > 0)
            {
                result += "~" + weeks + "w";

                if (days > 0)
                {
                    result += " " + days + "d";
                }
            }
            else if (duration > 0)
            {
                result += "~" + duration + "d";

                if (hours > 0)
                {
                    result += " " + hours + "h";
                }
            }
            else if (hours > 0)
            {
                result += "~" + hours + "h";

                if (minutes > 0)
                {
                    result += " " + minutes + "m";
                }
            }
            else if (minutes > 0)
            {
                result += "~" + minutes + "m";
            }

            return result;
        }

        /**
         * This is an inner class bind views to shortcuts.
         * It checks whether shortcut activity exists or not in shortcut later.
         */
        public class ShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public ImageView iconView;
            public TextView titleView;
            public TextView activityNameView;
            public ImageView warningView;

            /**
             * Click and long-click listeners are attached to every row type; the handlers filter
             * rows by adapter position.
             */
            public ShortcutViewHolder(View view)
            {
                super(view);

                if (getItemViewType() != 0 && getItemViewType() != 1)
                {
                    this.iconView = (ImageView)view.findViewById(R.id.shortcut_icon);

                    this.titleView = (TextView)view.findViewById(R.id.shortcut_title);
                    this.activityNameView = (TextView)view.findViewById(R.id.shortcut_activity_name);
                    this.warningView = (ImageView)view.findViewById(R.id.shortcut_warning);
                }

                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            /**
             * Uses for change activity state.
             *
             * @param view the clicked row.
             */
            @Override
            public void onClick(View view)
            {
                // Row 0, the header, is ignored; row 1 opens the editor for a new shortcut and
                // later rows run their shortcut.
                if (getPosition() == 1)
                {
                    ShortcutEditDialog fragment = new ShortcutEditDialog();
                    fragment.show(getFragmentManager().beginTransaction(), "addeditfragment");
                    fragment.setTargetFragment(ActivityFragment.this, 1000);
                }
                else if (getPosition() > 1)
                {
                    // The tag was set to this row's shortcut in onBindViewHolder.
                    final ShortcutDTO shortcut = (ShortcutDTO)view.getTag();

                    // A shortcut whose activity is missing from the session list is not run. A
                    // warning toast is shown and the editor opens filled with the shortcut.
                    if (!containsActivity(shortcut.getActivityId()))
                    {
                        EvrizoAlertsManager.getInstance().showToast(getString(R.string.shortcut_warning_message), Toast.LENGTH_SHORT);

                        ShortcutEditDialog fragment = new ShortcutEditDialog();
                        Bundle args = new Bundle();
                        args.putParcelable("shortcut", (Parcelable)itemView.getTag());
                        fragment.setArguments(args);
                        fragment.show(getFragmentManager().beginTransaction(), "addeditfragment");
                        fragment.setTargetFragment(ActivityFragment.this, 1000);
                    }
                    else
                    {
                        /* Code to execute shortcut begins here  */
                        boolean timed = false,
                            untilWorkingDay = false,
                            indefinitely = false;
                        String dateTime = null;
                        // Each duration type sets one flag and a dateTime token; for Minutes the
                        // token comes from EvrizoUtils.nextFiveMinuteSlot with the whole minutes.
                        switch (shortcut.getDurationType())
                        {
                            case Minutes:
                                timed = true;
                                double duration = shortcut.getDurationMinutes();
                                dateTime = EvrizoUtils.nextFiveMinuteSlot((int)duration);
                                break;
                            case UntilNextWorkingDay:
                                untilWorkingDay = true;
                                dateTime = "nextworkingday";
                                break;
                            case NoEndTime:
                                indefinitely = true;
                                dateTime = "never";
                                break;
                            // Any other type leaves every flag false and dateTime null.
                            default:
                                /* Leave the values as is */
                        }

                        UserActivity activity = null;
                        try {
                            // A rejected id leaves activity null; isPresenceAvailable never reads
                            // it anyway.
                            activity = SessionConfigManager.getInstance().getActivity(shortcut.getActivityId());
                        } catch (IllegalActivityIdException e)
                        {
                            // no-op, activity will be null.
                        }

                        boolean presenceAvailable = isPresenceAvailable(activity, shortcut.getAvailability());

                        /* True when the shortcut uses the first diversion mode */
                        boolean diversionType=false;
                        // diversionType is true only when the diversion mode is the first constant
                        // of its enum.
                        if(shortcut.getDiversionMode().ordinal()==0)
                            diversionType=true;

                        // The cast assumes the host activity is an AppCompatActivity.
                        activityViewController.setActivityStatus((AppCompatActivity)getActivity(),
                            shortcut.getActivityId(), timed, untilWorkingDay, indefinitely,
                            dateTime, presenceAvailable, diversionType);

                    /* Finally apply the diversion type enum */
                        switch (shortcut.getDiversionMode())
                        {
                            case ClearDiversion:
                                activityViewController.setPendingDiversionNumber("");
                                break;
                            case DoNotChangeDiversion:
                                activityViewController.setPendingDiversionNumber(null);
                                break;
                            case SetDiversion:
                                activityViewController.setPendingDiversionNumber(shortcut.getDiversionPhoneNumber());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            /**
             * When long click to edit or delete of a particular shortcut.
             *
             * @param view the long-pressed row, used as anchor of the popup menu
             * @return true all time
             */
            @Override
            public boolean onLongClick(final View view)
            {
                // Only shortcut rows get the popup menu; the header and add rows do nothing.
                if (getPosition() > 1)
                {
                    PopupMenu menu = new PopupMenu(getActivity(), view);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            if (item.getItemId() == R.id.item_edit)
                            {
                                // Editing opens ShortcutEditDialog with the tagged shortcut, and
                                // its result comes back to onActivityResult with request code
                                // 1000.
                                ShortcutEditDialog fragment = new ShortcutEditDialog();
                                Bundle args = new Bundle();
                                args.putParcelable("shortcut", (Parcelable)itemView.getTag());
                                fragment.setArguments(args);
                                fragment.show(getFragmentManager().beginTransaction(), "addeditfragment");
                                fragment.setTargetFragment(ActivityFragment.this, 1000);
                                return true;
                            }
                            else if (item.getItemId() == R.id.item_delete)
                            {
                                // The null check covers a row whose tag was never set.
                                ShortcutDTO shortcut = (ShortcutDTO)itemView.getTag();
                                if (shortcut != null)
                                {
                                    deleteShortcut(shortcut);
                                }
                                return true;
                            }

                            // Other menu items are left unhandled.
                            return false;
                        }
                    });
                    menu.inflate(R.menu.presence_shortcut_menu);

                    menu.show();

                    // Do animation
                    view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.slide_menu_left_selected));
                    menu.setOnDismissListener(new PopupMenu.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(PopupMenu popupMenu)
                        {
                            animateBackground(view, R.drawable.slide_menu_item_selector);
                        }
                    });
                }

                // Returns true for every row, including the header and add rows, so a long press
                // never also triggers a click.
                return true;
            }
        }
    }
}
