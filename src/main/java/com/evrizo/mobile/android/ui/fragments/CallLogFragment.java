/*
 * Shows the call history (calls, missed calls, voicemail, recordings and faxes) as a filtered,
 * paged list, with swipe-to-delete, context menus and inline audio playback. CallLogViewModel
 * supplies a cursor; onHistoryLoaded swaps it into CallLogAdapter, and bindItem copies each row's
 * columns into a CallItemInfo kept as a view tag, which the click, context-menu and delete
 * handlers read back. Focusing a filter button sets filterType, pushes it to the view model,
 * reloads, and calls loadCallLog, which asks HistorySyncHelper for older items of the matching
 * types. Scrolling to the end triggers the same paging sync, gated by canLoadMore until the next
 * cursor arrives. Playback state lives in an AudioPlayerManager that exists only between onResume
 * and onPause; its adapter position and stream id tell bindItem which row shows the media bar.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.binder.ui.widget.WordImageButton;
import com.evrizo.mobile.android.AudioPlayerManager;
import com.evrizo.mobile.android.CallHelper;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceManager;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider.CallType;
import com.evrizo.mobile.android.ui.CursorRecyclerAdapter;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;
import com.evrizo.mobile.android.ui.viewmodels.CallLogViewModel;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The fragment is also the swipe-to-refresh listener: onRefresh starts a sync and reloads the list
 * after a fixed delay.
 */
public class CallLogFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in onCreateView and kept along with rootView, so it outlives view re-creation;
     * only its cursor is replaced, on each history emission.
     */
    private CallLogAdapter adapter;
    /**
     * Set only when the host context implements CallLogListener; calls made through it for
     * details, messaging and voicemail broadcasts rely on the host having done so.
     */
    private CallLogListener listener;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private View filterBar;
    private View rootView;
    /**
     * Exists only from onResume to onPause and is null otherwise, which is why most uses outside
     * the click listeners check it first.
     */
    private AudioPlayerManager audioPlayer;
    private CallLogViewModel viewModel;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Written by the scroll listener: firstVisibleItem actually holds the number of attached child
     * views and lastVisibleItem the first visible adapter position, so their sum reaching
     * totalItemCount means the bottom row is on screen.
     */
    int lastVisibleItem, firstVisibleItem, totalItemCount;
    private Button allButton, inboxButton, missedButton;
    private TextView headerText;
    /**
     * Shown when the cursor is empty; onCreateOptionsMenu also reads it to hide Delete, and the
     * touch guard only acts while it is hidden.
     */
    private View emptyView = null;
    /**
     * Filled from the display metrics in setupTouchGuard; while it stays 0 the right-edge check
     * there is skipped.
     */
    private int screenWidth = 0;
    /**
     * Registered in onActivityCreated both with LocalBroadcastManager and with the activity, and
     * unregistered from both in onDestroy; it forwards the intent extras to the listener.
     */
    private BroadcastReceiver callLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only the "voicemail" action, so this check keeps forwarding
            // limited to that action on either channel.
            if (action.equals("voicemail")) {
                listener.onVoicemailBroadcast(intent.getExtras());
            }
        }
    };
    /**
     * Built in setupSwipeActions and attached to recyclerView there; kept so the helper stays
     * reachable from the fragment.
     */
    private ItemTouchHelper swipeTouchHelper = null;
    /**
     * Read from the "voicemail" argument in onCreate; it fixes the filter to inbox (21), hides the
     * filter bar and narrows syncs, deletes, titles and row styling to voicemail.
     */
    private boolean voicemailMode = false;
    /**
     * Paging gate: cleared when a load-more sync starts and set again in onHistoryLoaded, so a
     * burst of scroll events triggers only one sync per cursor delivery.
     */
    private boolean canLoadMore = true;
    /**
     * Shows the audio route menu when a row's speaker button is tapped; created once with the
     * view.
     */
    private AudioRouteHelper actionMenu;

    /**
     * Shared by both onAttach overloads, so the listener is picked up whichever one the platform
     * calls.
     */
    protected void attachListener(Context context) {
        if (context instanceof CallLogListener) {
            listener = (CallLogListener) context;
        }
    }

    /**
     * Marks the newest history item read, so the matching notifications count as seen; called from
     * onDestroy.
     */
    public void clearNotifications() {
        String itemId = null;
        if (!voicemailMode) {
            // A null type means no type restriction when finding the latest item outside voicemail
            // mode.
            itemId = HistorySyncHelper.findLatestItemId(EvrizoApplication.getInstance(), null);
            HistorySyncHelper.markItemRead(EvrizoApplication.getInstance(), itemId);
        } else {
            itemId = HistorySyncHelper.findLatestItemId(EvrizoApplication.getInstance(),
                    CallType.VOICEMAIL.name());
            HistorySyncHelper.markItemRead(EvrizoApplication.getInstance(), itemId);
        }
    }

    // 19 = all, 20 = missed calls, 21 = inbox
    private int filterType = 19;
    /**
     * Text of the filter button that last gained focus; the Delete dialog receives it in its
     * "label" argument, and it stays empty until a button gains focus.
     */
    private String filterLabel = "";

    /**
     * Maps "all", "missed" and "inbox" to 19, 20 and 21; any other id keeps the current filterType
     * but still pushes it to the view model. Focus is moved only when resumed, because the buttons
     * exist only after onCreateView and focusFilterButton also reloads the list.
     */
    public void setFilter(String id) {

        if ("all".equals(id)) {
            filterType = 19;
        } else if ("missed".equals(id)) {
            filterType = 20;
        } else if ("inbox".equals(id)) {
            filterType = 21;
        }
        if (viewModel != null) {
            viewModel.setFilter(filterType);
        }
        if (isResumed()) {
            focusFilterButton();
        }
    }

    /**
     * Handles only downward scrolls (dy > 0). Example: 10 rows attached, first visible position
     * 40, 50 items in the adapter: 10 + 40 = 50 >= 50, so the gate closes, the progress indicator
     * turns on and loadCallLog fetches the next page.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    firstVisibleItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // The counters are still refreshed before this early return, so they always
                    // reflect the latest downward scroll.
                    if (!canLoadMore) {
                        return;
                    }
                    if (firstVisibleItem + lastVisibleItem >= totalItemCount) {
                        // Closed before loadCallLog so the scroll events that follow are ignored
                        // until onHistoryLoaded reopens the gate.
                        canLoadMore = false;
                        if (getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(true);
                        }
                        Logger2.debug("bugcollape", "***END**** Called");
                        loadCallLog();
                    }
                }
            }
        });
    }

    /**
     * Asks the view model to reload with the fragment arguments and turns on the activity's
     * indeterminate progress; onHistoryLoaded turns it off when the cursor arrives.
     */
    private void showLoading() {
        viewModel.reload(getArguments());
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }
    }

    /**
     * Requests one more page of 15 items older than the earliest stored item of the types the
     * current filter shows; when none of those types are stored yet it falls back to an initial
     * sync instead. The data returns through the view model's cursor, not through this method.
     */
    private void loadCallLog() {
        try {
            // The All filter's earliest id is taken over incoming and outgoing calls only, while
            // the fallback without a stored item syncs everything.
            if (filterType == 19) {
                String earliest = HistorySyncHelper.findEarliestItemId(getActivity(),
                        CallType.INCOMING_CALL.name(), CallType.OUTGOING_CALL.name());
                if (!TextUtils.isEmpty(earliest)) {
                    HistorySyncHelper.syncOlderThan(getActivity(), earliest, 15);
                } else {
                    HistorySyncHelper.syncAll(getActivity());
                }
            } else if (filterType == 20) {
                String earliest = HistorySyncHelper.findEarliestItemId(getActivity(),
                        CallType.MISSED_CALL.name());
                if (!TextUtils.isEmpty(earliest)) {
                    HistorySyncHelper.syncOlderThanWithTypes(getActivity(), earliest, 15, CallType.MISSED_CALL.name());
                } else {
                    HistorySyncHelper.syncTypeWithLimit(getActivity(), CallType.MISSED_CALL.name(), 15);
                }
            } else if (filterType == 21) {
                if (voicemailMode) {
                    String earliest = HistorySyncHelper.findEarliestItemId(getActivity(), CallType.VOICEMAIL.name());
                    if (!TextUtils.isEmpty(earliest)) {
                        HistorySyncHelper.syncOlderThanWithTypes(getActivity(), earliest, 15,
                                CallType.VOICEMAIL.name());
                    } else {
                        HistorySyncHelper.syncTypesWithLimit(getActivity(), 15,
                                CallType.VOICEMAIL.name());
                    }
                } else {
                    String earliest = HistorySyncHelper.findEarliestItemId(getActivity(), CallType.RECORDING.name(),
                            CallType.VOICEMAIL.name());
                    if (!TextUtils.isEmpty(earliest)) {
                        HistorySyncHelper.syncOlderThanWithTypes(getActivity(), earliest, 15,
                                CallType.RECORDING.name(), CallType.VOICEMAIL.name());
                    } else {
                        HistorySyncHelper.syncTypesWithLimit(getActivity(), 15,
                                CallType.RECORDING.name(), CallType.VOICEMAIL.name());
                    }
                }
            }
        } catch (NullPointerException ex) {
            // The exception is only logged as "view gone"; canLoadMore stays false until the next
            // cursor reaches onHistoryLoaded.
            Logger2.info("ComHistList", "view gone");
        }
    }

    /**
     * Requesting focus on the button that matches filterType fires that button's focus listener
     * (header, label, filter, reload, sync) only if focus actually moves; showLoading runs
     * afterwards in every case, so the list reloads even when the button already had focus. Any
     * value other than 20 or 21 focuses All.
     */
    private void focusFilterButton() {
        switch (filterType) {
            case 19:
                if (allButton != null) {
                    allButton.requestFocus();
                }
                break;
            case 20:
                if (missedButton != null) {
                    missedButton.requestFocus();
                }
                break;
            case 21:
                if (inboxButton != null) {
                    inboxButton.requestFocus();
                }
                break;
            default:
                if (allButton != null) {
                    allButton.requestFocus();
                }
                break;
        }
        showLoading();
    }

    /**
     * Sets up swiping of list items to show the delete option or remove the item
     *
     */
    private void setupSwipeActions() {
        // Drag flags 0 and swipe flag LEFT: rows cannot be dragged and can be swiped only to the
        // left.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                    // Created lazily on the first draw, because the activity is needed to load the
                    // icon and color.
                    Drawable trashIcon;
                    int iconMargin;
                    Drawable background;
                    boolean initialized;

                    private void initDrawables() {
                        if (getActivity() != null) {
                            trashIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_navbar_trash);
                            trashIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            background = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.text_color_red));
                        }
                        // Gap in pixels between the right edge of the row and the trash icon.
                        iconMargin = 30;
                        initialized = true;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // selectionEnabled starts true and nothing shown changes it, so a finished
                        // swipe marks the row selected, which bindItem draws as the undo/delete
                        // strip; the direct removeItem branch runs only when selection is
                        // disabled.
                        int position = viewHolder.getAdapterPosition();
                        if (adapter.isSelectionEnabled()) {
                            adapter.selectItem(position);
                        } else {
                            adapter.removeItem(position, (CallItemInfo) ((CallLogAdapter.CallLogViewHolder) viewHolder).itemView.getTag(R.id.TAG_INFO));
                        }
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        int position = viewHolder.getAdapterPosition();
                        if (adapter.isSelectionEnabled() && adapter.isSelected(position)) {
                            return 0;
                        }
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    // Paints the red background from the row's right edge back to the swipe
                    // offset, then the trash icon, then lets the base class translate the row over
                    // them. Example: right edge 1080 and dX -300 give a background from x 780 to
                    // 1080; a 48-pixel icon with margin 30 spans x 1002 to 1050, centered
                    // vertically in the row.
                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        View itemView = viewHolder.itemView;

                        int position = (viewHolder.getAdapterPosition());
                        // -1 means the holder no longer has an adapter position, as during
                        // removal, so nothing is drawn for it.
                        if (position == -1) {
                            return;
                        }
                        // Drawables are set up on the first draw; if the activity is gone at that
                        // moment they stay null while initialized is still set to true.
                        if (!initialized) {
                            initDrawables();
                        }
                        background.setBounds(itemView.getRight() + (int) dX,
                                itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        background.draw(c);

                        // dX is 0 when the row rests in place, so the icon is drawn only while the
                        // row is displaced.
                        if (dX != 0) {
                            int itemHeight = itemView.getBottom() - itemView.getTop();
                            int intrinsicWidth = trashIcon.getIntrinsicWidth();
                            int intrinsicHeight = trashIcon.getIntrinsicWidth();

                            int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                            int deleteIconRight = itemView.getRight() - iconMargin;
                            int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                            int deleteIconBottom = deleteIconTop + intrinsicHeight;

                            trashIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                            trashIcon.draw(c);
                        }
                        // Called last so the translated row is drawn on top of the background and
                        // icon painted above.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                    }

                };
        swipeTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        swipeTouchHelper.attachToRecyclerView(recyclerView);
        // Touching any row that is not selected clears every selection before the gesture goes on;
        // returning false never takes the gesture from the list.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent event) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View view = rv.findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    int position = rv.getChildAdapterPosition(view);
                    if (!adapter.isSelected(position)) {
                        adapter.clearSelection();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Records the screen width, then guards move gestures over a row while the list is not empty:
     * in the right-most 10% of the screen the parent may intercept and the event is consumed;
     * elsewhere the parent is told not to intercept. Example: width 1080 puts the edge at 972
     * pixels raw X.
     */
    private void setupTouchGuard() {
        if (getActivity() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RecyclerView rv = (RecyclerView) v;
                if ((emptyView.getVisibility() == View.INVISIBLE || emptyView.getVisibility() == View.GONE)
                        && (rv.findChildViewUnder(event.getX(), event.getY()) != null
                        && event.getAction() == MotionEvent.ACTION_MOVE)) {
                    if (screenWidth > 0 && event.getRawX() > screenWidth * 0.9) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * The cursor is swapped in only while the fragment is visible, but the paging gate, progress
     * indicator and empty view are updated in every case. Invalidating the options menu reruns
     * onCreateOptionsMenu, which hides Delete while the empty view shows.
     */
    private void onHistoryLoaded(Cursor cursor) {
        if (isVisible()) {
            adapter.swapCursor(cursor);
        }
        canLoadMore = true;
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        if (cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The same receiver is registered on the local broadcast channel and with the activity as not
     * exported, so a "voicemail" broadcast sent either way reaches the listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("voicemail");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callLogReceiver, filter);
        getActivity().registerReceiver(callLogReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Request 2000 is the code VoicemailClickListener uses to open VoiceMailCallbackActivity; on
     * its return, up to 30 recordings and voicemails are synced. Any other result reloads the
     * cursor and redraws all rows on the UI thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            HistorySyncHelper.syncTypesWithLimit(getActivity(), 30, CallType.RECORDING.name(), CallType.VOICEMAIL.name());
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Older Activity overload; both overloads go through attachListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachListener(activity);
    }


    /**
     * Each id here matches an entry added in onCreateContextMenu. info is rebuilt from the item's
     * intent extras through fromBundle, so only the fields toBundle writes are filled and the rest
     * keep defaults; for the transfer entry just the name and contact key come through.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final Bundle args = item.getIntent().getExtras();
        final CallItemInfo info = CallItemInfo.fromBundle(args);
        switch (item.getItemId()) {
            // 101 is the Call entry: places a call to the row's number with its contact id.
            case 101:
                CallManager.getInstance().placeCall2(info.number, getActivity(), info.contactId, null);
                return true;
            // 102 is the messaging entry: it starts a collaboration chat when the contact can
            // collaborate, the collaboration feature preference is on and the account is linked;
            // otherwise the host handles it through onMessage.
            case 102:
                boolean isAccountLinked = BelrazoManager.getInstance(getActivity().getApplication()).isLinked();
                if (info.canCollaborate() && PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false) && isAccountLinked) {
                    BelrazoManager.getInstance(getActivity().getApplication()).startChatWithContact(info.contactId, (MainFragmentActivity) getActivity(), null);
                } else {
                    this.listener.onMessage(info);
                }
                return true;
            // 104 opens the contact details through the host.
            case 104:
                this.listener.onDetails(info);
                return true;
            // 105 is Delete: it asks for confirmation first, with permanent-deletion wording in
            // voicemail mode.
            case 105:
                final String contactKey = info.contactKey;
                final String callItemId = info.callItemId;
                int messageId = R.string.delete_log_item_dialog_text;
                int titleId = R.string.delete_log_item_dialog_title;
                if (voicemailMode) {
                    messageId = R.string.message_will_be_permanently_deleted_confirmation;
                    titleId = R.string.delete_message;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(messageId);
                builder.setTitle(titleId);
                builder.setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //if an item index is passed as extra and the playing item index is greater than it, subtract one from the index to keep it meaningful
                        if (item.getIntent() != null && item.getIntent().hasExtra("position")) {
                            int index = item.getIntent().getIntExtra("position", -1);
                            // Example: the player is at position 5 and row 3 is deleted, so the
                            // player moves to 4; a playing row above the deleted one keeps its
                            // index.
                            if (index > -1 && audioPlayer.getAdapterPosition() > index) {
                                int newIndex = audioPlayer.getAdapterPosition() - 1;
                                audioPlayer.setAdapterPosition(newIndex);
                            }
                        }

                        // callItemId comes from data2 only for voicemail and recording rows; when
                        // it is empty or "0" everything under the contact key is marked deleted.
                        if (!TextUtils.isEmpty(callItemId) && !"0".equals(callItemId)) {
                            HistorySyncHelper.markItemsDeleted(getActivity(), contactKey, callItemId);
                        } else {
                            HistorySyncHelper.markItemsDeleted(getActivity(), contactKey);
                        }
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            // 106 opens AddLocalContactFragment with the menu extras, which include
            // private_contact_type, and targets this fragment with request 1000.
            case 106:
                AddLocalContactFragment dialog = new AddLocalContactFragment();
                dialog.setArguments(item.getIntent().getExtras());
                dialog.setTargetFragment(this, 1000);
                dialog.show(getFragmentManager().beginTransaction(), "addeditprivatecontactfragment");
                return true;
            // 107 is Transfer: only the ACTION_CALL intent, built when the row has a number,
            // starts a transfer; the "transfer" intent made for rows without a number falls
            // through and just returns true. Failures raise an error alert; success shows a toast
            // only for a blind transfer done over HTTP.
            case 107:
                if (item.getIntent() != null && item.getIntent().getAction().equals(Intent.ACTION_CALL)) {
                    String contactNumber = item.getIntent().getStringExtra("prefNumber");
                    CallTransferManager.startTransfer((AppCompatActivity) getActivity(),
                            contactNumber, info.displayName, new CallTransferManager.TransferTypeListener() {
                                @Override
                                public void onTransferFailed(CallTransferManager.TransferMode mode, int statusCode, String message) {
                                    EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed",
                                            message, true);
                                }

                                @Override
                                public void onTransferSucceeded(CallTransferManager.TransferMode mode, PreferenceStore.TransferType type, String message) {
                                    if (type == PreferenceStore.TransferType.BLIND_TRANSFER &&
                                            mode == CallTransferManager.TransferMode.HTTP) {
                                        EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Arguments must be present, since the voicemail flag is read from them unconditionally;
     * voicemail mode starts on the inbox filter and normal mode on All.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        boolean isVoicemail = getArguments().getBoolean("voicemail", false);
        voicemailMode = isVoicemail;
        if (isVoicemail) {
            filterType = 21;
        } else {
            filterType = 19;
        }
    }

    /**
     * Depends on emptyView from onCreateView: Delete is hidden while the list is empty.
     * onHistoryLoaded invalidates the menu so this runs again after each load.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_history_menu, menu);
        MenuItem delete = menu.findItem(R.id.delete);
        if (emptyView.getVisibility() == View.VISIBLE) {
            delete.setVisible(false);

        } else {

            delete.setVisible(true);
        }
    }

    /**
     * The root view is built once and reused when the view is re-created: any pending transition
     * on the old parent is ended so the view can be attached again, and history is observed afresh
     * under the new view lifecycle owner, since the earlier observation ended with the old view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
            }
            if (viewModel != null) {
                viewModel.reset();
                viewModel.getHistory(getArguments()).observe(
                        getViewLifecycleOwner(),
                        cursor -> onHistoryLoaded(cursor));
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.contact_history, container, false);
        // Scoped to this fragment, so the same view model survives view re-creation alongside
        // rootView.
        viewModel = new ViewModelProvider(this).get(CallLogViewModel.class);
        viewModel.reset();
        viewModel.init(getArguments());
        viewModel.setVoicemailMode(voicemailMode);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.call_log_recyclerview);
        filterBar = rootView.findViewById(R.id.calllog_filters);
        emptyView = rootView.findViewById(R.id.empty);
        headerText = (TextView) rootView.findViewById(R.id.HeaderText);
        // Starts without a cursor; the first history emission supplies one through
        // onHistoryLoaded.
        adapter = new CallLogAdapter(getActivity(), null);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        allButton = (Button) filterBar.findViewById(R.id.button1);
        actionMenu = new AudioRouteHelper(getActivity());
        // Observed before the focus listeners are set, so the first emission can arrive while the
        // filter buttons are still being wired.
        viewModel.getHistory(getArguments()).observe(getViewLifecycleOwner(),
                cursor -> onHistoryLoaded(cursor));

                // On gaining focus the All button sets the empty-list header, label and filter,
                // reloads, stops any playback and clears the player's row and stream so no row
                // keeps a media bar, then syncs older items.
                allButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            headerText.setText(R.string.log_empty_all);
                            filterLabel = getResources().getString(R.string.filter_all);
                            filterType = 19;
                            viewModel.setFilter(filterType);
                            showLoading();

                            if (audioPlayer != null) {
                                audioPlayer.pausePlayback();
                                audioPlayer.setStreamId("");
                                audioPlayer.setAdapterPosition(-1);
                            }
                            loadCallLog();
                        }
                    }
                });

                // Same steps as All for missed calls; the scroll nudge after it runs on both
                // gaining and losing focus.
                missedButton = (Button) filterBar.findViewById(R.id.button3);
                missedButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            headerText.setText(R.string.log_empty_missed_calls);
                            filterLabel = getResources().getString(R.string.filter_missed_calls);
                            filterType = 20;
                            viewModel.setFilter(filterType);
                            showLoading();
                            if (audioPlayer != null) {
                                audioPlayer.pausePlayback();
                                audioPlayer.setStreamId("");
                                audioPlayer.setAdapterPosition(-1);
                            }
                            loadCallLog();
                        }
                        // nudge the list by one pixel
                        recyclerView.scrollBy(0, 1);
                    }
                });

                // Same steps for the inbox filter; the empty-list header reads as voicemail or
                // inbox depending on the mode, while the label is the same in both.
                inboxButton = (Button) filterBar.findViewById(R.id.button2);
                inboxButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            if (voicemailMode) {
                                headerText.setText(R.string.log_empty_voicemail);
                            } else {
                                headerText.setText(R.string.log_empty_inbox);
                            }
                            filterLabel = getResources().getString(R.string.filter_voice);
                            filterType = 21;
                            viewModel.setFilter(filterType);
                            showLoading();
                            if (audioPlayer != null) {
                                //remove view from the previously playing item
                                audioPlayer.pausePlayback();
                                audioPlayer.setStreamId("");
                                audioPlayer.setAdapterPosition(-1);
                            }
                            loadCallLog();
                        }
                    }
                });
        // Voicemail mode shows no filter buttons, so it always stays on the inbox filter set in
        // onCreate, and it uses a voicemail icon in the empty view.
        if (voicemailMode) {
            //hide filter bar
            filterBar.setVisibility(View.GONE);
            ImageView emptyIcon = (ImageView) rootView.findViewById(R.id.EmptyListIcon);
            emptyIcon.setImageResource(R.drawable.ic_background_voicemail);
        }

        // Run after recyclerView, layoutManager, adapter and emptyView are assigned, since all
        // three setups use them; on reuse they are not run again because the listeners stay on the
        // reused view.
        setupScrollListener();
        setupSwipeActions();
        setupTouchGuard();
        return rootView;
    }

    /**
     * Marks the latest item read before the receivers are removed.
     */
    @Override
    public void onDestroy() {
        clearNotifications();
        // Both the local and the activity registrations are removed here. IllegalArgumentException,
        // thrown when the receiver is not registered, is ignored.
        if (getActivity() != null && callLogReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callLogReceiver);
                getActivity().unregisterReceiver(callLogReceiver);
            } catch(IllegalArgumentException e) {

            }
        }
        super.onDestroy();
    }

    /**
     * Builds the list of item types Delete removes for the current filter and passes it, with the
     * label, filter and mode, to DeleteDialogFragment. With the voicemail menu visible, All covers
     * only call types and inbox covers voicemail in voicemail mode or recordings and faxes
     * otherwise; with it hidden, All leaves the list null and inbox adds voicemail.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.delete) {
            String[] itemTypes = null;
            switch (filterType) {
                case 19:
                    if (MenuConfig.getInstance().isItemVisible("menu_voicemail", getActivity())) {
                        itemTypes = new String[]{CallType.MISSED_CALL.name(), CallType.INCOMING_CALL.name(), CallType.OUTGOING_CALL.name()};
                    }
                    break;
                case 20:
                    itemTypes = new String[]{CallType.MISSED_CALL.name()};
                    break;
                case 21:
                    if (MenuConfig.getInstance().isItemVisible("menu_voicemail", getActivity())) {
                        //fax and recording under inbox module
                        if (voicemailMode) {
                            itemTypes = new String[]{CallType.VOICEMAIL.name()};
                        } else {
                            itemTypes = new String[]{CallType.RECORDING.name(), CallType.FAX.name()};
                        }
                    } else {
                        itemTypes = new String[]{CallType.VOICEMAIL.name(), CallType.RECORDING.name(), CallType.FAX.name()};
                    }
                    break;
            }
            Bundle b = new Bundle();
            b.putStringArray("itemTypes", itemTypes);
            b.putString("label", filterLabel);
            b.putInt("filter", filterType);
            b.putBoolean("isVoicemailMode", voicemailMode);
            DeleteDialogFragment delFragment = new DeleteDialogFragment();
            delFragment.setArguments(b);
            delFragment.show(getFragmentManager(), "DeleteDialog");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The player is released and dropped here and rebuilt in onResume. The shared audio route is
     * reset and the RTC audio manager stopped only when no call is in progress, so an active call
     * keeps its audio.
     */
    @Override
    public void onPause() {
        audioPlayer.release();
        audioPlayer = null;
        if (!CallManager.getInstance().isInCall(getActivity())) {
            EvrizoApplication.getInstance().getSession().getEngine().getAudioController().resetAudioRoute();
            EvrizoApplication.getInstance().getSession().getEngine().getAudioController().stopRtcAudioManager();
        }
        super.onPause();

    }

    /**
     * The Delete title follows the mode first, then the filter: messages in voicemail mode,
     * otherwise missed calls (20), inbox (21) or all.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        String title = getResources().getString(R.string.delete_all);
        if (voicemailMode) {
            title = getResources().getString(R.string.delete_messages);
        } else {
            if (filterType == 20) {
                title = getResources().getString(R.string.delete_missed_calls);
            } else if (filterType == 21) {
                title = getResources().getString(R.string.delete_inbox);
            }
        }
        MenuItem del = menu.findItem(R.id.delete);
        del.setTitle(title);
        // Delete (its title shown, no icon) is disabled while the network is unavailable.
        if (!EvrizoUtils.isNetworkAvailable(getActivity())) {
            del.setEnabled(false);
        } else {
            del.setEnabled(true);
        }
    }

    /**
     * A playing stream keeps its id while the player's row is cleared, so bindItem can find the
     * playing row again by stream id after the list changes. After starting a sync, the spinner
     * stops and the next page loads after a fixed 2000 ms delay rather than on sync completion.
     */
    @Override
    public void onRefresh() {
        Logger2.debug("bugcollape", "***REFRESH**** Called");

        if (audioPlayer != null) {
            if (!audioPlayer.isPlaying()) {
                audioPlayer.setStreamId("");
            }
            audioPlayer.setAdapterPosition(-1);
        }
        String filter = "";
        if (voicemailMode) {
            filter = CallType.VOICEMAIL.name();
        }
        HistorySyncHelper.syncItemTypeIfNeeded(getActivity(), filter);
        final Handler h = new Handler();
        long delay = 2000;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                loadCallLog();
            }
        }, delay);
    }

    /**
     * A new player is bound to the adapter on every resume; the action bar title, a sync of the
     * relevant type and two notification cancellations follow, and focusFilterButton then reloads
     * the list for the current filter.
     */
    @Override
    public void onResume() {
        super.onResume();
        audioPlayer = new AudioPlayerManager(getActivity());
        audioPlayer.setAdapter(adapter);
        if (voicemailMode) {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.voicemail));

        } else {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.sync_call_log_label));
        }
        String filter = "";
        if (voicemailMode) {
            filter = CallType.VOICEMAIL.name();
        }
        HistorySyncHelper.syncItemTypeIfNeeded(getActivity(), filter);
        NotificationHelper2.getInstance(getActivity()).cancelNotification(7);
        NotificationHelper2.getInstance(getActivity()).cancelNotification(8);
        focusFilterButton();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }


    /**
     * Implemented by the host activity; onDetails is reached from row clicks, the detail button
     * and the context menu.
     */
    public interface CallLogListener {
        public void onMessage(CallItemInfo itemInfo);

        public void onDetails(CallItemInfo itemInfo);

        public void onVoicemailBroadcast(Bundle extras);
    }

    /**
     * Row data used by the menus, click listeners and deletion; each view holder owns one
     * instance, and bindItem overwrites it on every bind.
     */
    public static class CallItemInfo {
        public String displayName = "Unknown";
        public String callItemId;
        public String lookup;
        public String number;
        public String contactKey;
        public String contactId;
        public String itemType;
        public boolean isRead = false;
        public String url;
        public boolean license_collaboration;
        public boolean partial_collaboration;
        public boolean full_collaboration;
        public boolean canMessage;
        public boolean canSms;
        public String callbackUrl;

        /**
         * Reads the keys toBundle writes; missing strings become null and missing booleans false,
         * so displayName is null, not "Unknown", when no name is given. itemType, isRead,
         * canMessage, canSms and callbackUrl are not carried.
         */
        public static CallItemInfo fromBundle(Bundle args) {
            CallItemInfo self = new CallItemInfo();
            self.callItemId = args.getString("callItemId");
            self.contactKey = args.getString("contact.id");
            self.number = args.getString("number");
            self.displayName = args.getString("name");
            self.url = args.getString("url");
            self.contactId = args.getString("contactId");
            self.lookup = args.getString("lookup");
            self.license_collaboration = args.getBoolean("license_collaboration");
            self.partial_collaboration = args.getBoolean("cap_partial_collaboration");
            self.full_collaboration = args.getBoolean("cap_collaboration");

            return self;
        }

        /**
         * Needs the collaboration license plus either the full or the partial capability.
         */
        public boolean canCollaborate() {
            return license_collaboration && (full_collaboration || partial_collaboration);
        }

        /**
         * Carries only the fields fromBundle reads back, under the same keys; the context-menu
         * intents are filled from it.
         */
        public Bundle toBundle() {
            Bundle args = new Bundle();
            args.putString("contact.id", this.contactKey);
            args.putString("name", this.displayName);
            args.putString("number", this.number);
            args.putString("url", this.url);
            args.putString("callItemId", this.callItemId);
            args.putString("contactId", this.contactId);
            args.putString("lookup", this.lookup);
            args.putBoolean("license_collaboration", this.license_collaboration);
            args.putBoolean("cap_partial_collaboration", this.partial_collaboration);
            args.putBoolean("cap_collaboration", this.full_collaboration);
            return args;
        }
    }

    /**
     * Static, so the fragment manager can re-create it from its arguments alone. The title mirrors
     * the filter, and the voicemail flag is honoured only for filter 21, where it also switches
     * the message to permanent deletion. Confirming deletes the types in "itemTypes".
     */
    public static class DeleteDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = getResources().getString(R.string.delete_all);
            int type = getArguments().getInt("filter");
            boolean voicemailMode = false;
            if (type == 20) {
                title = getResources().getString(R.string.delete_missed_calls);
            } else if (getArguments().getInt("filter") == 21) {
                voicemailMode = getArguments().getBoolean("isVoicemailMode", false);
                if (voicemailMode) {
                    title = getResources().getString(R.string.delete_messages);
                } else {
                    title = getResources().getString(R.string.delete_inbox);
                }
            }
            builder.setTitle(title);
            if (voicemailMode) {
                builder.setMessage(getResources().getString(R.string.messages_will_be_permanently_deleted_confirmation));
            } else {
                builder.setMessage(getResources().getString(R.string.delete_log_items_confirmation));
            }
            builder.setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HistorySyncHelper.deleteItemsUpTo(getActivity(), getArguments().getStringArray("itemTypes"));
                }

            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }

    /**
     * Inner class so binding and click handling can reach the fragment's player, list, listener
     * and voicemail mode directly.
     */
    public class CallLogAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

        /**
         * The row view is tagged with its holder and its CallItemInfo, so listeners that only get
         * a view (the action buttons and context menu) can find both.
         */
        public class CallLogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            public TextView callerName;
            public TextView callTime;
            public TextView callerType;
            public ImageView actionButton;
            public ImageView typeIcon;
            public ImageView callbackButton;
            public ImageView speakerButton;
            public ImageView detailButton;
            public LinearLayout mediaBar;
            public CallItemInfo info;
            public TextView unreadTag;

            public CallLogViewHolder(View itemView) {
                super(itemView);
                callerName = (TextView) itemView.findViewById(R.id.comhist_list_item_caller_name);
                // Kept invisible until bindItem has a name or number to show.
                callerName.setVisibility(View.INVISIBLE);
                callTime = (TextView) itemView.findViewById(R.id.comhist_list_item_call_time);
                callerType = (TextView) itemView.findViewById(R.id.comhist_list_item_caller_type);
                unreadTag = (TextView) itemView.findViewById(R.id.unread_tag);
                actionButton = (ImageView) itemView.findViewById(R.id.second_action_button);
                typeIcon = (ImageView) itemView.findViewById(R.id.iv_list_item_type);
                callbackButton = (ImageView) itemView.findViewById(R.id.media_bar_action_callback);
                speakerButton = (ImageView) itemView.findViewById(R.id.media_bar_action_speaker);
                detailButton = (ImageView) itemView.findViewById(R.id.media_bar_action_user_detail);
                mediaBar = (LinearLayout) itemView.findViewById(R.id.media_bar);
                itemView.setTag(R.id.TAG_VIEW_HOLDER, this);
                itemView.setTag(R.id.TAG_INFO, this.info = new CallItemInfo());
                itemView.setOnClickListener(this);
                itemView.setOnCreateContextMenuListener(this);
                // The media bar consumes every touch and stops its ancestors from intercepting, so
                // taps and drags inside it never reach the row click or the swipe handling.
                itemView.findViewById(R.id.media_bar).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                });
                //Prevent scrolling of activity when seekbar is touched
                itemView.findViewById(R.id.seekbar).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }

            /**
             * Audio rows, and every row in voicemail mode, toggle the media bar: the previous
             * player row is redrawn, the tapped position is stored and redrawn, the list scrolls
             * to it and the player handles the tap. Any other row opens the contact details.
             */
            @Override
            public void onClick(View v) {

                if (voicemailMode || CallType.VOICEMAIL.name().equals(info.itemType) || CallType.RECORDING.name().equals(info.itemType)) {
                    CallLogViewHolder holder = (CallLogViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER);
                    if (mediaBar != null && audioPlayer != null) {
                        /**refresh list for previous item*/
                        if (audioPlayer.getAdapterPosition() > -1) {
                            adapter.notifyItemChanged(audioPlayer.getAdapterPosition());
                        }
                        audioPlayer.setAdapterPosition(holder.getAdapterPosition());
                        adapter.notifyItemChanged(audioPlayer.getAdapterPosition());
                        recyclerView.smoothScrollToPosition(audioPlayer.getAdapterPosition());
                        Logger2.debug("**route", "Item click in COMhis : audioRouteButton " + holder.speakerButton.hashCode());
                        audioPlayer.onItemClick(mediaBar, holder.speakerButton);
                    }
                    return;
                }
                listener.onDetails((CallItemInfo) v.getTag(R.id.TAG_INFO));
            }

            /**
             * Adds Call and Transfer in group 0, messaging, details and add-contact in group 1,
             * and Delete in group 3; every entry but Transfer carries an intent with the row's
             * toBundle extras, which onContextItemSelected reads back.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                CallItemInfo info = (CallItemInfo) v.getTag(R.id.TAG_INFO);
                CallLogFragment.CallLogAdapter.CallLogViewHolder holder = (CallLogFragment.CallLogAdapter.CallLogViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER);
                Intent intent = new Intent("context_menu");
                intent.putExtras(info.toBundle());

                String name = info.displayName;
                // "Unknown" is CallItemInfo's default, so rows without a real name get no header.
                if (!TextUtils.isEmpty(name) && !TextUtils.equals("Unknown", name)) {
                    menu.setHeaderTitle(name);
                }
                if (!TextUtils.isEmpty(info.number)) {
                    MenuItem item = menu.add(0, 101, 0, R.string.context_menu_call);
                    item.setIntent(intent);
                }

                // With a number, the Transfer entry gets an ACTION_CALL intent with a tel URI
                // built for attended transfer plus the number and name; without one it gets a
                // "transfer" intent with only the contact key.
                if (CallTransferManager.isTransferAvailable(getActivity())) {
                    MenuItem item = menu.add(0, 107, 1, R.string.transfer);
                    if (info.number != null) {
                        Intent transferIntent = new Intent(Intent.ACTION_CALL, CallHelper.buildTelUri(info.number, PreferenceStore.TransferType.ATTENDED_TRANSFER));
                        transferIntent.putExtra("contact.id", info.contactKey);
                        transferIntent.putExtra("prefNumber", info.number);
                        transferIntent.putExtra("name", info.displayName);
                        item.setIntent(transferIntent);
                    } else {
                        Intent transferIntent = new Intent("transfer");
                        transferIntent.putExtra("contact.id", info.contactKey);
                        item.setIntent(transferIntent);
                    }
                }
                // Messaging needs a contact id, either the MESSAGE capability or collaboration,
                // and the chats menu to be visible.
                if (!TextUtils.isEmpty(info.contactId) &&
                        (info.canMessage || info.canCollaborate()) &&
                        MenuConfig.getInstance().isItemVisible("menu_chats", getActivity())) {
                    MenuItem item = menu.add(1, 102, 0, R.string.context_menu_im);
                    item.setIntent(intent);
                }
                if (!TextUtils.isEmpty(info.contactId)) {
                    MenuItem item = menu.add(1, 104, 0, R.string.details_title);
                    item.setIntent(intent);
                }

                // Add contact is offered only for rows with a number but no linked contact.
                if (TextUtils.isEmpty(info.contactId) && !TextUtils.isEmpty(info.number)) {
                    MenuItem item = menu.add(1, 106, 0, R.string.context_menu_add);
                    intent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.FAVORITE.name());
                    item.setIntent(intent);
                }
                // Delete is always offered; the row's position is added so the confirmation can
                // shift the player's index afterwards.
                MenuItem item = menu.add(3, 105, 0, R.string.delete_ok_button);
                if (holder != null) {
                    intent.putExtra("position", holder.getAdapterPosition());
                }
                item.setIntent(intent);
            }

        }

        /**
         * Maps the position at selection time to the item id; lookups go by id value, so a
         * selection follows its item's id and holds at most one entry per id.
         */
        HashMap<Integer, Object> selectedPositions = new HashMap<Integer, Object>();

        public CallLogAdapter(Context context, Cursor c) {
            super(context, c);
        }

        /**
         * The on state shows the red undo/delete strip, hides the row text and media bar and
         * pauses playback; the off state restores the text, divider and background but leaves the
         * media bar to bindItem.
         */
        private void setSwipeState(CallLogViewHolder holder, boolean on) {
            //set swipe state
            if (on) {
                holder.itemView.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.text_color_red)));
                holder.actionButton.setVisibility(View.GONE);
                holder.callerName.setVisibility(View.GONE);
                holder.callTime.setVisibility(View.GONE);
                holder.callerType.setVisibility(View.GONE);
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pausePlayback();
                }
                holder.itemView.findViewById(R.id.media_bar).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.divider1).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.swipe_delete_layout).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.evrizo_theme_contactlist_selector));
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.callerName.setVisibility(View.VISIBLE);
                holder.callTime.setVisibility(View.VISIBLE);
                holder.callerType.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.swipe_delete_layout).setVisibility(View.GONE);
            }
        }

        /**
         * Empties the map and redraws all rows; with no selection it does nothing, so the touch
         * interceptor, which calls it on each touch, causes no redraw.
         */
        public void clearSelection() {
            if (selectedPositions != null && selectedPositions.size() > 0) {
                Iterator<Map.Entry<Integer, Object>> it = selectedPositions.entrySet().iterator();

                while (it.hasNext()) {
                    it.next();
                    it.remove();
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Used only while a swipe removal is in flight: when the removed row's animation ends and
         * its info matches pendingRemoval, the delete is written after the remove duration plus 50
         * ms, by contact key and item id, or by contact key alone when the id is empty or "0".
         */
        private RecyclerView.ItemAnimator removeAnimator = new DefaultItemAnimator() {
            @Override
            public void onRemoveFinished(RecyclerView.ViewHolder item) {
                super.onRemoveFinished(item);
                if (isRemoving) {
                    CallItemInfo info = (CallItemInfo) (((CallLogViewHolder) item).itemView.getTag(R.id.TAG_INFO));
                    if (pendingRemoval != null && pendingRemoval.contactKey == info.contactKey &&
                            pendingRemoval.callItemId == info.callItemId) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(pendingRemoval.callItemId) && !"0".equals(pendingRemoval.callItemId)) {
                                    HistorySyncHelper.markItemsDeleted(getActivity(), pendingRemoval.contactKey, pendingRemoval.callItemId);
                                } else {
                                    HistorySyncHelper.markItemsDeleted(getActivity(), pendingRemoval.contactKey);
                                }
                                pendingRemoval = null;
                                isRemoving = false;
                            }
                        }, getRemoveDuration() + 50);
                    }
                }
            }

        };

        /**
         * Holds one removal at a time; a second removal before the first is written replaces it.
         */
        private CallItemInfo pendingRemoval = null;
        private boolean isRemoving = false;

        /**
         * Removes the item from the list with an animation; it is deleted once the animation has finished
         *
         * @param position
         */
        public void removeItem(int position, final CallItemInfo item) {
            recyclerView.setItemAnimator(removeAnimator);
            pendingRemoval = item;
            isRemoving = true;
            // Keeps the player on its row. Example: playing at 6 and removing 2 moves the player
            // to 5; a row at or above the removed one keeps its index.
            if (audioPlayer.getAdapterPosition() > position) {
                int newIndex = audioPlayer.getAdapterPosition() - 1;
                audioPlayer.setAdapterPosition(newIndex);
            }
            // Only the view is updated here; the history data is marked deleted by removeAnimator
            // after the animation.
            adapter.notifyItemRemoved(position);
        }

        /**
         * Starts true; when it is false, swipes remove rows directly without the undo strip.
         */
        private boolean selectionEnabled = true;

        public boolean isSelectionEnabled() {
            return selectionEnabled;
        }

        /**
         * Compares by the item id getItemId returns for the position, matching the values
         * selectItem stores.
         */
        public boolean isSelected(int position) {
            return (selectedPositions.containsValue(getItemId(position)));
        }

        /**
         * Adds the item only if its id is not already selected, then redraws all rows so bindItem
         * shows the strip.
         */
        public void selectItem(int position) {
            if (!selectedPositions.containsValue(getItemId(position))) {
                selectedPositions.put(position, getItemId(position));
                notifyDataSetChanged();
            }
        }

        /**
         * Maps the itemType column to the codes bindItem switches on: incoming 0, outgoing 1,
         * missed 2, voicemail 3, recording 4, fax 5; any other or null value is treated as
         * incoming.
         */
        private int getItemTypeCode(Cursor cursor) {
            String itemType = cursor.getString(cursor.getColumnIndex("itemType"));
            if (CallType.INCOMING_CALL.name().equals(itemType)) {
                return 0;
            } else if (CallType.OUTGOING_CALL.name().equals(itemType)) {
                return 1;
            } else if (CallType.MISSED_CALL.name().equals(itemType)) {
                return 2;
            } else if (CallType.VOICEMAIL.name().equals(itemType)) {
                return 3;
            } else if (CallType.RECORDING.name().equals(itemType)) {
                return 4;
            } else if (CallType.FAX.name().equals(itemType)) {
                return 5;
            }
            return 0;
        }

        /**
         * Shows the media bar with a disabled seek bar at 0 and both times at 00:00, until the
         * player fills it through updateMediaBar.
         */
        public void resetMediaBar(CallLogViewHolder holder) {

            View mediaBar = holder.itemView.findViewById(R.id.media_bar);
            mediaBar.setVisibility(View.VISIBLE);
            DiscreteSeekBar seekbar = (DiscreteSeekBar) mediaBar.findViewById(R.id.seekbar);
            seekbar.setEnabled(false);
            seekbar.setProgress(0);
            TextView elapsed = (TextView) mediaBar.findViewById(R.id.elapsed_time);
            TextView end = (TextView) mediaBar.findViewById(R.id.duration);
            elapsed.setText("00:00");
            end.setText("00:00");
        }

        /**
         * Only voicemail and recording rows have a played flag, parsed from data5 with
         * parseBoolean: "true" in any case gives true, any other text gives false, and an empty
         * value counts as unplayed. Other types always count as played.
         */
        private boolean isItemSeen(Cursor cursor, CallItemInfo info) {
            if (CallType.VOICEMAIL.name().equals(info.itemType) || CallType.RECORDING.name().equals(info.itemType)) {
                String seen = cursor.getString(cursor.getColumnIndex("data5"));
                if (!TextUtils.isEmpty(seen)) {
                    return Boolean.parseBoolean(seen);
                }
                return false;
            }
            return true;
        }

        @Override
        public int getItemCount() {
            // The closed flag of the base adapter is reset on every count query.
            int count = super.getItemCount();
            super.setClosed(false);
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
            // Holders of any other type are left unbound.
            if (!(holder instanceof CallLogViewHolder)) return;
            bindItem((CallLogViewHolder) holder, cursor, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comhist_list_item, parent, false);
            return new CallLogViewHolder(itemView);
        }

        /**
         * Binds in stages: per-type icon, colour and action listener; row buttons; swipe state
         * reset; CallItemInfo fields from the cursor; media bar; read styling; name with contact
         * lookup; action visibility; presence icon; time; capabilities; and finally the
         * undo/delete strip if the item is selected.
         */
        public void bindItem(final CallLogViewHolder holder, Cursor cursor, int position) {

            final Context context = getActivity();
            final View.OnClickListener listener;
            boolean isVMList = false;


            // Each case gives the action button its own listener, image and word; only case 3
            // (voicemail) sets isVMList, which chooses the unread styling further down.
            switch (getItemTypeCode(cursor)) {
                case 0:
                    listener = new CallClickListener();
                    holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(R.drawable.ic_content_call);
                    ((WordImageButton) holder.actionButton).setWord(getString(R.string.call));

                    holder.typeIcon.setImageResource(R.drawable.ic_content_incoming_call_small);

                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 1:
                    listener = new CallClickListener();
                    holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(R.drawable.ic_content_call);
                    ((WordImageButton) holder.actionButton).setWord(getString(R.string.call));
                    holder.typeIcon.setImageResource(R.drawable.ic_content_outgoing_call_small);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 2:
                    listener = new CallClickListener();
                    holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
                    holder.actionButton.setImageResource(R.drawable.ic_content_call);
                    ((WordImageButton) holder.actionButton).setWord(getString(R.string.call));
                    holder.typeIcon.setImageResource(R.drawable.ic_content_missed_call_small);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 3:
                    isVMList = true;
                    listener = new VoicemailClickListener();
                    // In voicemail mode the name is gray and the type icon hidden, since every row
                    // there is a voicemail; in the mixed inbox the name is red.
                    if (voicemailMode) {
                        holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                        holder.typeIcon.setVisibility(View.GONE);
                    } else {
                        holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
                    }
                    holder.actionButton.setImageResource(R.drawable.ic_content_play);
                    ((WordImageButton) holder.actionButton).setWord(getString(R.string.Play));
                    holder.typeIcon.setImageResource(R.drawable.ic_content_voicemail_small);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 4:
                    listener = new RecordingClickListener();
                    holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(R.drawable.ic_content_play);
                    ((WordImageButton) holder.actionButton).setWord(getString(R.string.Play));
                    holder.typeIcon.setImageResource(R.drawable.ic_content_record_small);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 5:
                    listener = new VoicemailLogClickListener();
                    holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(R.drawable.ic_content_fax);
                    ((WordImageButton) holder.actionButton).setWord(getString(R.string.detail_fax_title));
                    holder.typeIcon.setImageResource(R.drawable.ic_content_fax_small);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                default:
                    listener = new CallClickListener();

                    holder.callerName.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(R.drawable.ic_content_call);
                    ((WordImageButton) holder.actionButton).setWord(getString(R.string.call));
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
            }
            // Set on every bind because a recycled holder may previously have shown a different
            // item type.
            holder.actionButton.setOnClickListener(listener);
            // These lambdas read holder.info at click time, so they use whatever row was bound
            // last.
            holder.callbackButton.setOnClickListener(v -> {
                if (holder.info != null) {
                    CallManager.getInstance().placeCall2(holder.info.number, getActivity(),
                            holder.info.contactId, null);
                }
            });
            holder.speakerButton.setOnClickListener(v -> {
                actionMenu.showAudioRouteMenu(getActivity(), (ImageView) v);
            });
            holder.detailButton.setOnClickListener(v -> {

                if (holder.info != null) {
                    CallLogFragment.this.listener.onDetails(holder.info);
                }
            });
            // Recycled holders may still show a selected item's strip, so the normal state is
            // restored first; the strip is reapplied at the end only if this item is selected.
            setSwipeState(holder, false);
            // This is the same object as holder.info, so all fields set below are seen by the
            // row's listeners and menus.
            final CallItemInfo info = (CallItemInfo) holder.itemView.getTag(R.id.TAG_INFO);
            info.contactKey = cursor.getString(cursor.getColumnIndex("itemId"));
            info.itemType = cursor.getString(cursor.getColumnIndex("itemType"));
            final boolean isAudioItem = CallType.VOICEMAIL.name().equals(info.itemType) || CallType.RECORDING.name().equals(info.itemType);
            // For voicemail and recordings, the item id comes from data2; other rows have none.
            info.callItemId = isAudioItem
                    ? cursor.getString(cursor.getColumnIndex("data2")) : null;

            //hide media bar if visible
            if (holder.itemView.findViewById(R.id.media_bar) != null) {
                holder.itemView.findViewById(R.id.media_bar).setVisibility(View.GONE);
            }
            // Example: the player is at position 4 with stream "X". Binding position 4 resets the
            // bar and attaches the player only if this row's key is "X". Binding position 7 whose
            // key is "X" while the player position is -1, as after a refresh, reattaches the bar
            // there. All other rows keep it hidden.
            if (audioPlayer != null) {
                if (isAudioItem) {

                    // For voicemail and recordings, the callback URL comes from data6.
                    info.callbackUrl = cursor.getString(cursor.getColumnIndex("data6"));
                    holder.speakerButton.setImageDrawable(audioPlayer.getRouteDrawable(getActivity()));
                    int index = audioPlayer.getAdapterPosition();
                    String streamId = "";
                    if (!TextUtils.isEmpty(audioPlayer.getStreamId())) {
                        streamId = audioPlayer.getStreamId();
                    }
                    if (index != position) {
                        if (info.contactKey.equals(streamId) && index == -1) {
                            resetMediaBar(holder);
                            Logger2.debug("expand", "!*!*!*!*!*1*1*Going to call update for  current id " + streamId + " info id is " + info.contactKey);
                            Logger2.debug("expand", "************** Current positon is " + position);
                            Logger2.debug("**route", "bindView : audioRouteButton " + holder.speakerButton.hashCode());
                            audioPlayer.updateMediaBar(holder.actionButton,
                                    holder.itemView.findViewById(R.id.media_bar), holder.speakerButton);
                            // The action button shows pause while audio is playing and play
                            // otherwise, so a rebound row keeps the right control.
                            if (audioPlayer.isPlaying()) {
                                AudioPlayerManager.showPlayPause(holder.actionButton, R.drawable.ic_content_pause, true);
                            } else {

                                AudioPlayerManager.showPlayPause(holder.actionButton, R.drawable.ic_content_play, false);
                            }
                        } else {
                            holder.itemView.findViewById(R.id.media_bar).setVisibility(View.GONE);
                        }
                    } else {
                        resetMediaBar(holder);
                        if (info.contactKey.equals(streamId)) {
                            Logger2.debug("expand", "!*!*!*!*!*1*1*Going to call update for  current id " + streamId + " info id is " + info.contactKey);
                            Logger2.debug("expand", "************** Current positon is " + position);
                            Logger2.debug("**route", "bindView : audioRouteButton " + holder.speakerButton.hashCode());
                            audioPlayer.updateMediaBar(holder.actionButton,
                                    holder.itemView.findViewById(R.id.media_bar), holder.speakerButton);
                            if (audioPlayer.isPlaying()) {
                                AudioPlayerManager.showPlayPause(holder.actionButton, R.drawable.ic_content_pause, true);
                            } else {
                                AudioPlayerManager.showPlayPause(holder.actionButton, R.drawable.ic_content_play, false);
                            }

                        }
                    }
                }
            }

            // isRead is the played flag from data5 (always true for non-audio rows), while isSeen
            // comes from the isSeen column and matches only the exact lowercase "true".
            info.isRead = isItemSeen(cursor, info);
            String read = cursor.getString(cursor.getColumnIndex("isSeen"));
            boolean isSeen = "true".equals(read);
            // For voicemail rows: played and seen is drawn normal with the unread tag hidden;
            // unplayed is bold with the unread background; played but unseen ends up with normal
            // background and font, and the tag visibility is left as it was.
            if (isVMList) {
                if (info.isRead && isSeen) {
                    holder.itemView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.evrizo_theme_contactlist_selector));
                    holder.callerName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.NORMAL);
                    holder.unreadTag.setVisibility(View.GONE);
                } else {
                    holder.callerName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.BOLD);
                    if (!info.isRead) {
                        //change item background
                        holder.itemView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.evrizo_theme_contactlist_selector_unread));
                    } else {
                        //to normal state
                        holder.itemView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.evrizo_theme_contactlist_selector));
                        holder.callerName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.NORMAL);
                    }

                }
            } else {
                // Other rows never show the unread tag; only the name weight marks whether they
                // were seen.
                holder.itemView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.evrizo_theme_contactlist_selector));
                holder.unreadTag.setVisibility(View.GONE);
                if (isSeen) {
                    holder.callerName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.NORMAL);
                } else {
                    holder.callerName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.BOLD);
                }
            }

            // A name counts only when it is not SQL null, not the text "null" and not empty;
            // otherwise the number is shown and a contact lookup may replace it.
            if (!cursor.isNull(cursor.getColumnIndex("displayName")) && !"null".equals(cursor.getString(cursor.getColumnIndex("displayName")))
                    && cursor.getString(cursor.getColumnIndex("displayName")).length() >= 1) {
                holder.callerName.setText(cursor.getString(cursor.getColumnIndex("displayName")));
                info.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                holder.callerName.setVisibility(View.VISIBLE);
                String number = cursor.getString(cursor.getColumnIndex("number"));
                if (!TextUtils.isEmpty(number)) {
                    holder.callerType.setText(number);
                } else {
                    holder.callerType.setText("");
                }
            } else {
                String number = cursor.getString(cursor.getColumnIndex("number"));
                holder.callerName.setText(number);
                holder.callerName.setVisibility(View.VISIBLE);
                holder.callerType.setText("");
                // One lookup task starts per bind; its result is applied only if the name view
                // still shows this number, so a holder recycled for another row drops the stale
                // result.
                new ContactLookupTask(context, holder, info).execute(number);
                info.displayName =
                        cursor.getString(cursor.getColumnIndex("number"));
            }
            info.number =
                    cursor.getString(cursor.getColumnIndex("number"));
            // Without a number, recordings and voicemail still show their play button, fax keeps
            // its previous visibility, and call rows hide the call button because there is nothing
            // to dial.
            if (info.number == null || info.number.length() == 0) {
                if (CallType.RECORDING.name().equals(cursor.getString(cursor.getColumnIndex("itemType")))) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else if (CallType.VOICEMAIL.name().equals(cursor.getString(cursor.getColumnIndex("itemType")))) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else if (!CallType.FAX.name().equals(cursor.getString(cursor.getColumnIndex("itemType")))) {
                    holder.actionButton.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
            }


            // Presence icon order: in call "1" shows the line-state icon, available "0" red and
            // "1" green; otherwise the activity is looked up by act_id and shown green when
            // active, red when not. Without an act_id the "nothing" drawable clears any icon left
            // on a recycled view.
            String actId = cursor.getString(cursor.getColumnIndex("act_id"));
            if (!"null".equals(actId) && actId != null && !cursor.isNull(cursor.getColumnIndex("act_id"))) {
                String incall = cursor.getString(cursor.getColumnIndex("incall"));
                String available = cursor.getString(cursor.getColumnIndex("avail"));
                if ("1".equals(incall)) {
                    holder.callerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_line_state, 0, 0, 0);
                } else if ("0".equals(available)) {
                    holder.callerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                } else if ("1".equals(available)) {
                    holder.callerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    try {
                        UserActivity activity = SessionConfigManager.getInstance().getActivity(
                                cursor.getString(cursor.getColumnIndex("act_id")));
                        if (activity != null) {
                            if (activity.isActive()) {
                                holder.callerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                            } else {
                                holder.callerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                            }
                        }
                    } catch (IllegalActivityIdException ex) {
                        // An invalid activity id is only printed, and the icon keeps whatever the
                        // recycled view had.
                        ex.printStackTrace();
                    }
                }
            } else {
                holder.callerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nothing, 0, 0, 0);
            }

            String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
            holder.callTime.setText(EvrizoUtils.formatRelativeTime(startTime));

            // url is set only when data4 has a value; the click listeners use it to build the
            // stream address.
            if (cursor.getString(cursor.getColumnIndex("data4")) != null) {
                info.url =
                        cursor.getString(cursor.getColumnIndex("data4"));
            }
            info.contactId =
                    cursor.getString(cursor.getColumnIndex("contactId"));
            // Presence is refreshed for the contact on every bind; on success the history URI is
            // notified so its observers can requery and rebind with the new presence.
            PresenceManager.getInstance().refreshPresence(info.contactId, context.getApplicationContext(), new PresenceCallback() {
                @Override
                public void onSuccess() {
                    context.getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                }

                @Override
                public void onFailure() {
                }
            });

            // Capability flags come from substring tests on caps. Example: "MESSAGE,SMS" sets both
            // flags, while a null caps value clears both.
            if (cursor.getString(cursor.getColumnIndex("caps")) != null) {
                String cap = cursor.getString(cursor.getColumnIndex("caps"));
                if (cap.contains("MESSAGE")) {
                    info.canMessage = true;
                } else {
                    info.canMessage = false;
                }
                if (cap.contains("SMS")) {
                    info.canSms = true;
                } else {
                    info.canSms = false;
                }
            } else {
                info.canMessage = false;
                info.canSms = false;
            }
            // The license flag is set only when the collaboration column is "1"; the full and
            // partial flags then come from substrings of caps, while a missing license clears the
            // capability flags.
            if (!cursor.isNull(cursor.getColumnIndex("collaboration")) &&
                    "1".equals(cursor.getString(cursor.getColumnIndex("collaboration")))) {
                info.license_collaboration = true;
                if (!cursor.isNull(cursor.getColumnIndex("caps"))) {
                    String cap = cursor.getString
                            (cursor.getColumnIndex("caps"));
                    if (cap.contains("FULL_COLLABORATION")) {
                        info.full_collaboration = true;
                    }
                }
                if (!cursor.isNull(cursor.getColumnIndex("caps"))) {
                    String cap = cursor.getString
                            (cursor.getColumnIndex("caps"));
                    if (cap.contains("PARTIAL_COLLABORATION")) {
                        info.partial_collaboration = true;
                    }
                }
            } else {
                info.full_collaboration = false;
                info.full_collaboration = false;
                info.partial_collaboration = false;
            }
            // Selection is checked with the cursor's position, which bindView receives for this
            // row.
            if (isSelected(cursor.getPosition())) {
                final int itemPosition = cursor.getPosition();
                setSwipeState(holder, true);
                holder.itemView.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Undo clears every selection, not only this row's, then redraws this row
                        // in its normal state.
                        selectedPositions.clear();
                        notifyItemChanged(itemPosition);

                    }
                });

                holder.itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, so the removal animation and
                        // the player index shift apply to that position.
                        adapter.removeItem(itemPosition, (CallItemInfo) holder.itemView.getTag(R.id.TAG_INFO));
                    }
                });

                // Dims the button while pressed and restores it on release or cancel; returning
                // false lets the click still fire.
                holder.itemView.findViewById(R.id.undo).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                holder.itemView.findViewById(R.id.undo).setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                holder.itemView.findViewById(R.id.undo).setAlpha(1f);
                                break;

                            default:
                                break;
                        }
                        return false;
                    }
                });

                holder.itemView.findViewById(R.id.delete).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                holder.itemView.findViewById(R.id.delete).setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                holder.itemView.findViewById(R.id.delete).setAlpha(1f);
                                break;

                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        }


    }

    /**
     * Set on fax rows: it climbs two parents from the button to the row view that carries the info
     * tag and only logs the name.
     */
    public static class VoicemailLogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View _v) {
            View v = (View) _v.getParent().getParent();
            CallLogFragment.CallItemInfo info = (CallLogFragment.CallItemInfo) v.getTag(R.id.TAG_INFO);
            Logger2.info("iButton", "Voicemail " + info.displayName);
        }
    }

    /**
     * With the download preference off, a row with a callback URL opens VoiceMailCallbackActivity
     * for request 2000, whose result onActivityResult handles. With it on, the url is streamed: a
     * new stream moves the player to this row and keeps the screen on, while the current stream is
     * reattached if paused and toggled. Unplayed items are then marked played.
     */
    public class VoicemailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View _v) {
            // The action button sits two levels below the row root in the layout, which is where
            // the tags are.
            View v = (View) _v.getParent().getParent();
            CallLogAdapter.CallLogViewHolder holder = (CallLogAdapter.CallLogViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER);
            ImageView actionButton = holder.actionButton;
            ImageView speakerButton = ((CallLogAdapter.CallLogViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER)).speakerButton;
            speakerButton.setImageDrawable(audioPlayer.getRouteDrawable(getActivity()));
            CallItemInfo info = (CallItemInfo) v.getTag(R.id.TAG_INFO);
            boolean isDownloadFeatureEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDownloadVoiceMail, false);
            if (!isDownloadFeatureEnabled) {
                //pass the url for playcall functionality
                if (!TextUtils.isEmpty(info.callbackUrl)) {
                    Intent callbackIntent = new Intent(getActivity(), VoiceMailCallbackActivity.class);
                    callbackIntent.putExtra("contact.id", info.contactId);
                    callbackIntent.putExtra("number", info.number);
                    callbackIntent.putExtra("callbackUrl", info.callbackUrl);
                    callbackIntent.putExtra("displayname", info.displayName);
                    startActivityForResult(callbackIntent, 2000);
                }
            } else {

                if (!TextUtils.isEmpty(info.url)) {
                    // The ticket preference is appended after "?t=" to the item url to form the
                    // stream address.
                    StringBuilder sb = new StringBuilder();
                    sb.append(info.url);
                    sb.append("?t=");
                    sb.append(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, ""));
                    Uri uri = Uri.parse(sb.toString());

                    View mediaBar = v.findViewById(R.id.media_bar);
                    // A different stream id means another item or none is loaded, so a new stream
                    // starts; the same id means this item is loaded and only play/pause toggles.
                    if (!audioPlayer.getStreamId().equals(info.contactKey)) {
                        /**refresh list to remove media bar from previously clicked item*/
                        if (audioPlayer.getAdapterPosition() > -1) {
                            adapter.notifyItemChanged(audioPlayer.getAdapterPosition());
                        }
                        audioPlayer.setAdapterPosition(holder.getAdapterPosition());
                        Logger2.debug("expand", "=======Current index " + audioPlayer.getAdapterPosition());
                        audioPlayer.setStreamId(info.contactKey);
                        //show media bar for selected list item
                        adapter.notifyItemChanged(audioPlayer.getAdapterPosition());
                        recyclerView.smoothScrollToPosition(audioPlayer.getAdapterPosition());
                        Logger2.debug("**route", "VoiceMailClick Stream : audioRouteButton " + holder.speakerButton.hashCode());
                        audioPlayer.startStream(uri, info.contactKey, actionButton, mediaBar, getActivity(),
                                R.drawable.ic_content_play, R.drawable.ic_content_pause, speakerButton);
                        getActivity().getWindow().
                                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    } else {
                        // When paused, any bar the player last used is hidden and this row's bar
                        // is shown and rebound, so the controls belong to the row that was tapped.
                        if (!audioPlayer.isPlaying()) {
                            audioPlayer.setAdapterPosition(holder.getAdapterPosition());
                            //reset any previously showing media bar
                            if(audioPlayer.getMediaBarView() != null) {
                                audioPlayer.getMediaBarView().setVisibility(View.GONE);
                            }
                            mediaBar.setVisibility(View.VISIBLE);
                            Logger2.debug("**route", "VoiceMailClick : audioRouteButton " + holder.speakerButton.hashCode());
                            audioPlayer.updateMediaBar(actionButton, mediaBar, speakerButton);
                        }
                        audioPlayer.togglePlayPause();
                        // The screen-on flag is cleared on every toggle, whether it resumes or
                        // pauses playback.
                        getActivity().getWindow().
                                clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                }
            }
            // Marking runs even when nothing was played or opened, as with empty url and callback
            // values.
            if (!info.isRead) {
                HistorySyncHelper.markItemsPlayed(getActivity(), info.contactKey);
            }
        }
    }

    /**
     * Streams recordings the way the download branch of VoicemailClickListener streams voicemail,
     * without a callback path; here the played mark is set only when a url is present.
     */
    public class RecordingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View _v) {
            View v = (View) _v.getParent().getParent();
            CallLogAdapter.CallLogViewHolder holder = (CallLogAdapter.CallLogViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER);
            ImageView actionButton = holder.actionButton;
            CallItemInfo info = (CallItemInfo) v.getTag(R.id.TAG_INFO);
            ImageView speakerButton = ((CallLogAdapter.CallLogViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER)).speakerButton;
            speakerButton.setImageDrawable(audioPlayer.getRouteDrawable(getActivity()));
            if (!TextUtils.isEmpty(info.url)) {
                StringBuilder sb = new StringBuilder();
                sb.append(info.url);
                sb.append("?t=");
                sb.append(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, ""));
                Uri uri = Uri.parse(sb.toString());

                View mediaBar = v.findViewById(R.id.media_bar);
                if (!audioPlayer.getStreamId().equals(info.contactKey)) {
                    if (audioPlayer.getAdapterPosition() > -1) {
                        adapter.notifyItemChanged(audioPlayer.getAdapterPosition());
                    }
                    audioPlayer.setAdapterPosition(holder.getAdapterPosition());
                    audioPlayer.setStreamId(info.contactKey);
                    adapter.notifyItemChanged(audioPlayer.getAdapterPosition());
                    Logger2.debug("**route", "RecordingClick Stream : audioRouteButton " + holder.speakerButton.hashCode());
                    audioPlayer.startStream(uri, info.contactKey, actionButton, mediaBar, getActivity(),
                            R.drawable.ic_content_play, R.drawable.ic_content_pause, speakerButton);
                    recyclerView.smoothScrollToPosition(audioPlayer.getAdapterPosition());

                    getActivity().getWindow().
                            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    if (!audioPlayer.isPlaying()) {
                        audioPlayer.setAdapterPosition(holder.getAdapterPosition());
                        if(audioPlayer.getMediaBarView() != null) {
                            audioPlayer.getMediaBarView().setVisibility(View.GONE);
                        }
                        mediaBar.setVisibility(View.VISIBLE);
                        Logger2.debug("**route", "RecordingClick : audioRouteButton " + holder.speakerButton.hashCode());
                        audioPlayer.updateMediaBar(actionButton, mediaBar, speakerButton);
                    }
                    audioPlayer.togglePlayPause();
                    getActivity().getWindow().
                            clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                if (!info.isRead) {
                    HistorySyncHelper.markItemsPlayed(getActivity(), info.contactKey);
                }
            }
        }
    }

    /**
     * Places a call with the number and contact id the row was bound with; the button sits two
     * levels below the row root.
     */
    public class CallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View _v) {
            View v = (View) _v.getParent().getParent();
            CallLogFragment.CallItemInfo info = (CallLogFragment.CallItemInfo) v.getTag(R.id.TAG_INFO);
            Logger2.info("iButton", "Call " + info.displayName);
            CallManager.getInstance().placeCall2(info.number, getActivity(), info.contactId,null);
        }
    }

    /**
     * Resolves a number to a device contact name and lookup key off the UI thread and writes them
     * back to the row only if it still shows that number.
     */
    public class ContactLookupTask extends AsyncTask<String, String, String[]> {

        private CallLogAdapter.CallLogViewHolder holder;
        private CallItemInfo info;
        private Context context;
        private String queriedNumber;

        public ContactLookupTask(Context context, CallLogAdapter.CallLogViewHolder holder, CallItemInfo info) {
            this.context = context;
            this.holder = holder;
            this.info = info;
        }


        /**
         * Queries the phone-lookup filter URI with the URL-encoded number and reads the first
         * match; returns a two-element array with null name and key when nothing matches, and
         * closes the cursor in both cases.
         */
        private String[] lookupContact(Context context, String number) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY};
            Cursor c = resolver.query(uri, projection, null, null, null);
            String name = null;
            String lookup = null;
            if (c != null && c.moveToFirst()) {
                name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                lookup = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
            }
            if (c != null) {
                c.close();
            }
            return new String[]{name, lookup};
        }


        /**
         * Without contacts permission the result is a one-element array holding the number, so no
         * lookup key is set; a missing name falls back to the number, so the name view never
         * receives null.
         */
        @Override
        protected String[] doInBackground(String... number) {
            queriedNumber = number[0];
            publishProgress(queriedNumber);
            String[] rv;
            if (PermissionsHandler.getInstance().isContactsGranted(context)) {
                rv = lookupContact(context, queriedNumber);
            } else {
                rv = new String[]{queriedNumber};
            }
            if (rv[0] == null) {
                rv[0] = queriedNumber;
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // The text check drops results for holders that have since been rebound to another
            // row; only a two-element result carries a lookup key.
            if (holder.callerName.getText().equals(queriedNumber)) {
                holder.callerName.setText(result[0]);
                holder.callerName.setVisibility(View.VISIBLE);
                if (result.length > 1) {
                    info.lookup = result[1];
                }
            }
        }

    }

}
