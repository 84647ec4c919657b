/*
 * Shows the conferences of one binder, named by the "binderId" fragment argument, as a
 * RecyclerView list with a date header row above each day, and offers create and delete actions in
 * the options menu plus join, meet and open actions on each row. ConferenceAdapter.reload fetches
 * every conference from the engine's conference service, keeps those whose binder id matches, and
 * inserts a placeholder header item each time the start day changes. It runs when the view is
 * created, on every resume, and after a conference is created. Each row decides from its start
 * time and feature preferences which buttons to show, and sends clicks to the conference service,
 * the meet flow or the host activity. An authorization failure during reload asks for
 * reauthorization, and a successful one refreshes the main activity.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.AuthCallback;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDetailsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ConferenceAdapter adapter;
    /**
     * Read from the arguments in onCreateView and used as the filter in reload and in the delete
     * action; it is also passed on to AddConferenceDialog.
     */
    private String binderId;
    /**
     * Made INVISIBLE once reload finds at least one row; nothing in this class makes it visible
     * again.
     */
    private View emptyView;

    /**
     * Called only from reload's failure path when the error is an AuthorizationException; the main
     * activity is refreshed only when the callback reports that everything was granted, and
     * nothing happens otherwise.
     */
    private void requestReauthentication() {

        EventRecurrenceUtils.reauthorize(new AuthCallback() {
            @Override
            public void onResult(boolean allGranted) {
                if (allGranted) {

                    // The refresh is posted to the main thread here, and refreshMainActivity posts
                    // again itself, so the actual refresh runs one posting later.
                    EvrizoApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMainActivity();
                        }
                    });
                }
            }
        });
    }

    private void refreshMainActivity() {
        EvrizoApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached by the time the posted runnable runs, and
                // refresh() exists only on MainFragmentActivity, so any other host or no host
                // means no refresh.
                if (getActivity() == null || !(getActivity() instanceof MainFragmentActivity)) {
                    return;
                }
                MainFragmentActivity main = (MainFragmentActivity) getActivity();
                main.refresh();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9993 is the request code given to AddConferenceDialog in onOptionsItemSelected; only
        // result code 2 is handled, and the intent must then carry a Parcelable under
        // "Conference".
        if (requestCode == 9993 && resultCode == 2) {
            Conference conference = data.getParcelableExtra("Conference");
            // On success the whole list is fetched again through reload rather than inserting the
            // new conference locally, so the date headers are rebuilt around it; a failure only
            // shows a toast.
            EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> result) {
                    adapter.reload();
                }

                @Override
                public void onFailure(Throwable t) {
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rooms_details_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.rooms_details, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_chat_list);
        recyclerView.setHasFixedSize(true);
        emptyView = v.findViewById(android.R.id.empty);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConferenceAdapter();
        recyclerView.setAdapter(adapter);
        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle; a null bundle makes this line
        // throw.
        binderId = args.getString("binderId");
        // onResume calls reload again right after the view is created, so the first display starts
        // two fetches; each one replaces the whole list, so the later result wins.
        adapter.reload();

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_create_conference) {
            // The dialog gets this binder's id and targets this fragment with 9993, so its result
            // comes back through onActivityResult.
            AddConferenceDialog dialog = new AddConferenceDialog();
            Bundle bundle = new Bundle();
            bundle.putString("binderId", binderId);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager().beginTransaction(), "add_conf");
            dialog.setTargetFragment(this, 9993);
            return true;
        } else if (item.getItemId() == R.id.menu_create_room) {
            // The room dialog gets an empty bundle and request code 9992, which onActivityResult
            // does not handle.
            InviteToCollaborationDialog dialog = new InviteToCollaborationDialog();
            Bundle bundle = new Bundle();
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager().beginTransaction(), "add_room");
            dialog.setTargetFragment(this, 9992);
            return true;

        } else if (item.getItemId() == R.id.menu_delete_stream) {
            // The message resource is formatted with two arguments, the confirmation text and the
            // binder id.
            String message = getString(R.string.collaboration_delete_steam, getString(R.string.collaboration_delete_confirmation), binderId);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Fetches every conference again and deletes only those in this binder that
                    // the current user organizes and that start after now. Conferences that have
                    // already started and those of other organizers stay. Each delete runs on its
                    // own, and its result is only logged.
                    EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
                        @Override
                        public void onSuccess(AsyncResult<List<Conference>> result) {
                            for (final Conference conference : result.getResult()) {
                                if (!TextUtils.isEmpty(conference.getBinderId())) {
                                    if (conference.getBinderId().equals(binderId)) {
                                        if (conference.getOrganizer().getId().equals(PreferenceStore.getInstance().getUserAddress())) {
                                            if (conference.getStartTime().getTime() > System.currentTimeMillis()) {
                                                EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().deleteConference(conference.getId(), new AsyncCompletion<Void>() {
                                                    @Override
                                                    public void onSuccess(AsyncResult<Void> result) {
                                                        Logger2.log("CONF", "removed " + conference.getBinderId());
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t) {
                                                        Logger2.log("RoomsFragment", "Failed to delete " + conference.getId());
                                                    }
                                                });
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });
                    // The back stack is popped as soon as the fetch has been started, without
                    // waiting for it or for any of the deletions.
                    RoomDetailsFragment.super.getFragmentManager().popBackStack();
                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The create-conference item shows only when the FeatureRooms preference is true (default
        // false); the delete item is hidden on every preparation.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false)) {
            menu.findItem(R.id.menu_create_conference).setVisible(false);
        }
        menu.findItem(R.id.menu_delete_stream).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.reload();
    }

    /**
     * Holds one conference row. bind stores the conference that the click handlers later act on,
     * so a recycled holder always acts on its latest bound item.
     */
    private class ConferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private ImageButton joinButton;
        private ImageButton meetButton;

        private TextView titleView;
        private TextView organizerView;
        private TextView pincodeView;
        private TextView startTimeView;
        private TextView endTimeView;
        private LinearLayout contextMenuLayout;
        Conference conference;


        public ConferenceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.icon);
            joinButton = itemView.findViewById(R.id.button1);
            meetButton = itemView.findViewById(R.id.button2);
            titleView = itemView.findViewById(R.id.conference_title_textview);
            organizerView = itemView.findViewById(R.id.conference_textview1);
            pincodeView = itemView.findViewById(R.id.conference_textview2);
            startTimeView = itemView.findViewById(R.id.start_time_textview);
            endTimeView = itemView.findViewById(R.id.end_time_textview);
            contextMenuLayout = itemView.findViewById(R.id.schedule_context_menu_layout);
            meetButton.setOnClickListener(this);
            joinButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Joins with AnswerPlaceAll; success only shows a "callback in progress" toast and failure
         * a short error toast, and the list is not reloaded either way.
         */
        private void joinConference(Conference conference) {
            EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
                @Override
                public void onSuccess(AsyncResult<Void> result) {
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
                }

                @Override
                public void onFailure(Throwable t) {
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_join_conference, Toast.LENGTH_SHORT);

                }
            });
        }

        /**
         * Opens the meet directly when the conference already has a meet id; otherwise it asks
         * fetchWebmeet for one and handles the JSON reply in responseHandler.
         */
        private void startMeet(final Conference conference) {
            if (!TextUtils.isEmpty(conference.getMeetId())) {
                openMeet(conference.getMeetId(), conference);
            } else {
                Response.Listener<JSONObject> responseHandler = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Logger2.log("Response", response.toString(2));
                            String code = response.optString("code");
                            // "RESPONSE_ACCEPTED" means no meet id is available yet, so the user
                            // is asked whether to fetch again. Retry uses the same conference that
                            // was originally requested.
                            if ("RESPONSE_ACCEPTED".equals(code)) {
                                if (getActivity() != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("retry?");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startMeet(conference);
                                        }
                                    });
                                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                // Any code other than RESPONSE_ACCEPTED must come with
                                // data.meet_id; if either key is missing, getJSONObject or
                                // getString throws JSONException, which is only printed, so no
                                // meet is opened.
                                JSONObject data = response.getJSONObject("data");
                                String meetId = data.getString("meet_id");
                                openMeet(meetId, conference);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged; the user sees no message.
                        Logger2.log("error", error.toString());
                    }
                };
                BelrazoRequestManager.getInstance(EvrizoApplication.getInstance()).fetchWebmeet(conference.getId(), responseHandler, errorListener);
            }
        }

        /**
         * Nothing happens if getActivity() is null; otherwise the host must be a
         * MainFragmentActivity. If the meet cannot be joined, the conference dialog is shown
         * instead.
         */
        private void openMeet(String meetId, final Conference conference) {
            if (getActivity() == null) {
                return;
            }
            BelrazoManager.getInstance(getActivity().getApplication()).joinMeet(meetId, conference, (MainFragmentActivity) RoomDetailsFragment.this.getActivity(), new BelrazoManager.MeetCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    ConferenceDialogHelper.getInstance().showConferenceDialog(getActivity(), conference);
                }
            });

        }

        /**
         * The start-time check works in milliseconds: a conference starting at 10:00:00 gives
         * 09:50:00 after subtracting 600000, so the actions show from 09:50:00 on and stay hidden
         * at 09:49:59.
         */
        public void bind(Conference conf) {
            conference = conf;
            titleView.setText(conf.getName());
            organizerView.setText(conf.getOrganizer().getDisplayName());
            pincodeView.setText(conf.getPincode() + "#");
            startTimeView.setText(EvrizoUtils.formatTime(conf.getStartTime(), getActivity()));
            endTimeView.setText(EvrizoUtils.formatTime(conf.getEndTime(), getActivity()));
            // Actions become available ten minutes before the start
            if (conf.getStartTime().getTime() - 600 * 1000 <= System.currentTimeMillis()) {
                contextMenuLayout.setVisibility(View.VISIBLE);

                // With FeatureCollaboration on, the meet button is made visible; with it off, the
                // join button shows and the meet button is hidden.
                if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
                    meetButton.setVisibility(View.VISIBLE);
                } else {
                    joinButton.setVisibility(View.VISIBLE);
                    meetButton.setVisibility(View.GONE);
                }

            } else {
                contextMenuLayout.setVisibility(View.GONE);
                meetButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
            }
            // The organizer icon shows when the stored user address equals the organizer's id;
            // INVISIBLE rather than GONE keeps its space in the row layout.
            if (PreferenceStore.getInstance().getUserAddress().equals(conf.getOrganizer().getId())) {
                itemView.findViewById(R.id.organizer_imageview).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.organizer_imageview).setVisibility(View.INVISIBLE);
            }
            // Any frequency other than Frequency.Never counts as recurring and shows the
            // recurrence icon.
            if (conf.getFrequency() != Frequency.Never) {
                itemView.findViewById(R.id.recurrence_imageview).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.recurrence_imageview).setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View view) {
            Logger2.log("CLICK", "click");
            // R.id.button and any other view, including the row itself, open the conference
            // through the host activity, which must implement RoomsFragment.RoomActionListener for
            // the cast to succeed. button2 starts the meet only when web meet is allowed or a meet
            // id already exists, and otherwise falls back to joining.
            switch (view.getId()) {
                case R.id.button:
                    ((RoomsFragment.RoomActionListener) getActivity()).openConference(conference);
                    break;
                case R.id.button1:
                    joinConference(conference);
                    break;
                case R.id.button2:
                    if (conference.getWebMeetAllowed() || !TextUtils.isEmpty(conference.getMeetId())) {
                        startMeet(conference);
                    } else {
                        joinConference(conference);
                    }
                    break;
                default:
                    ((RoomsFragment.RoomActionListener) getActivity()).openConference(conference);
                    break;
            }
        }
    }

    /**
     * Holds a header row. Its text is the name of a placeholder conference built in reload, which
     * is one calendar day's label.
     */
    private class MonthHeaderViewHolder extends RecyclerView.ViewHolder {

        public MonthHeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(String name) {
            TextView textView = (TextView) itemView.findViewById(R.id.month_name_textview);
            textView.setText(name);
        }
    }

    private class ConferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Conference> conferences;

        /**
         * Calendar.MONTH is 0-based and matches the index into getMonths(); DAY_OF_WEEK runs from
         * 1 to 7 and matches getWeekdays(), whose index 0 is empty. For example, Tuesday 5 March
         * gives "Tuesday 05 March", uppercased to "TUESDAY 05 MARCH" in an English configuration.
         * The day and month names come from the default locale, while uppercasing uses the
         * configuration locale.
         */
        private String formatDate(Date date) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int d = c.get(Calendar.DAY_OF_MONTH);
            String month = DateFormatSymbols.getInstance().getMonths()[c.get(Calendar.MONTH)];
            String weekDay = DateFormatSymbols.getInstance().getWeekdays()[c.get(Calendar.DAY_OF_WEEK)];

            return (weekDay + " " + (d < 10 ? "0" : "") + d + " " + month).toUpperCase(getResources().getConfiguration().locale);
        }

        @Override
        public int getItemCount() {
            // conferences stays null until the first reload succeeds, so the list starts out
            // empty.
            if (conferences == null) {
                return 0;
            }
            return conferences.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are placeholder conferences with the id "label"
            if (conferences.get(position).getId().equals("label")) {
                // 1 and 2 are the view types that onCreateViewHolder switches on: 1 for a header,
                // 2 for a conference row.
                return 1;
            }
            return 2;
        }

        public void reload() {
            // The progress indicator is turned on here and turned off in both callbacks.
            getActivity().setProgressBarIndeterminateVisibility(true);
            EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
                @Override
                public void onSuccess(AsyncResult<List<Conference>> result) {
                    // The reply can arrive after the fragment has been detached; returning early
                    // leaves the old list and the progress indicator as they are.
                    if (getActivity() == null) {
                        return;
                    }

                    // A fresh list is built on each reload and replaces the old one, so rows never
                    // pile up across reloads.
                    conferences = new ArrayList<>();
                    Date lastDate = null;
                    for (Conference conference : result.getResult()) {
                        if (!TextUtils.isEmpty(conference.getBinderId())) {
                            if (conference.getBinderId().equals(binderId)) {
                                // A header goes in before the first matching conference and before
                                // every later one whose start day differs from the previous match.
                                // For example, starts on 5 March at 09:00, 5 March at 14:00 and 6
                                // March at 10:00 give header, row, row, header, row. The grouping
                                // relies on the order the service returns: an unsorted list can
                                // give one day several headers.
                                if (lastDate == null) {
                                    ConferenceImpl headerItem = new ConferenceImpl();
                                    headerItem.setId("label");
                                    String name = formatDate(conference.getStartTime());
                                    // Today's header gets the uppercased today string and " - " in
                                    // front of the date label.
                                    if (DateUtils.isToday(conference.getStartTime().getTime())) {
                                        name = getString(R.string.today).toUpperCase(Locale.getDefault()) + " - " + name;
                                    }
                                    headerItem.setName(name);
                                    conferences.add(headerItem);
                                } else if (lastDate != null) {
                                    // Formatting both dates as yyyyMMdd in the default time zone
                                    // compares only the calendar day and ignores the time of day.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

                                    if (!format.format(lastDate).equals(format.format(conference.getStartTime()))) {
                                        ConferenceImpl headerItem = new ConferenceImpl();
                                        headerItem.setId("label");
                                        String name = formatDate(conference.getStartTime());
                                        if (DateUtils.isToday(conference.getStartTime().getTime())) {
                                            name = getString(R.string.today).toUpperCase(Locale.getDefault()) + " - " + name;
                                        }
                                        headerItem.setName(name);
                                        conferences.add(headerItem);
                                    }
                                }
                                lastDate = conference.getStartTime();

                                conferences.add(conference);
                            }
                        }

                    }
                    // An empty result leaves emptyView as it was.
                    if (conferences.size() > 0) {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    if (getActivity() != null) {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                    // A full data-set change rebinds every row, so each row's buttons are
                    // recomputed against the current time.
                    notifyDataSetChanged();

                }

                @Override
                public void onFailure(Throwable t) {
                    if (getActivity() != null) {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                    // Failures other than AuthorizationException leave the old list in place and
                    // show nothing.
                    if (t instanceof AuthorizationException) {
                        requestReauthentication();
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder type comes from onCreateViewHolder through getItemViewType, so header
            // positions always get a MonthHeaderViewHolder and bind only the placeholder's name.
            if (holder instanceof ConferenceViewHolder) {
                ((ConferenceViewHolder) holder).bind(conferences.get(position));
            } else {
                ((MonthHeaderViewHolder) holder).bind(conferences.get(position).getName());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header views carry the TAG_STICKY tag with the value "sticky"; conference rows get
            // no tag.
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_presence_item_header, parent, false);
                v.setTag(R.id.TAG_STICKY,"sticky");
                return new MonthHeaderViewHolder(v);
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conference_row, parent, false);

            return new ConferenceViewHolder(v);
        }
    }
}
