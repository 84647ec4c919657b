/*
 * Fills a LinearLayout with one inflated row per communication-history cursor record (incoming,
 * outgoing, missed, voicemail, recording or fax) and keeps those rows bound as the cursor is
 * reloaded. bindCursor posts one staggered task per record. Each task looks up an existing row by
 * its itemId tag and rebinds it, or else calls addRow, which inflates and inserts a row and then
 * calls bindRow. bindRow copies cursor columns into the row's view holder and into a per-row
 * CallItemInfo kept as a view tag, which the click listeners read later. One AudioPlayerManager is
 * shared by the voicemail and recording rows, and showing a row's media bar first hides the bar
 * the player currently holds.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evrizo.mobile.android.AudioPlayerManager;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;

import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * These classes build out the Call History rows
 * Missed, Incoming, Outgoing, Voicemail, Recording, Fax
 */
public class CommunicationHistoryAdapter {
    private Context context;
    private LinearLayout listContainer;
    /**
     * The player is shared by every voicemail and recording row. releasePlayer sets it to null,
     * and getPlayer or bindCursor create it again when needed.
     */
    private AudioPlayerManager player;
    private Activity activity;
    /**
     * Toggles the audio route when the speaker button in a media bar is pressed.
     */
    private AudioRouteHelper voipController;
    /**
     * stopPlayback sets this flag. The next voicemail or recording bindRow resets the player's
     * media bar if nothing is playing, then clears the flag.
     */
    private boolean resetPending = false;

    /**
     * Creates the player and audio-route helper at once, so the activity passed in acts as both
     * the Context and the host Activity.
     */
    public CommunicationHistoryAdapter(final LinearLayout listContainer, final Activity activity) {
        this.listContainer = listContainer;
        this.context = activity;
        player = new AudioPlayerManager(activity);
        this.activity = activity;
        voipController = new AudioRouteHelper(context);
    }

    /**
     * Inflates a layout chosen by the record type at the cursor's current position, fills a
     * RowHolder, tags the row, inserts it into the container, and then binds its data. The caller
     * must have moved the cursor to the wanted record first.
     */
    private void addRow(final Cursor cursor) {
        View row;
        View.OnClickListener clickListener;
        // The case values come from getItemType. Call rows (0, 1, 2) get a listener that places a
        // call, fax rows (5) get one that only logs, and voicemail and recording rows (3, 4) get
        // their click handling further down.
        switch (getItemType(cursor)) {
            case 0: // incoming
                row = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.details_comhist_list_item_incoming, null, false);
                clickListener = new CallClickListener();
                break;
            case 2: // missed
                row = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.details_comhist_list_item_missed, null, false);
                clickListener = new CallClickListener();
                break;
            case 1: // outgoing
                row = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.details_comhist_list_item_outgoing, null, false);
                clickListener = new CallClickListener();
                break;
            case 3: // voicemail
                row = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.details_comhist_list_item_voicemail, null, false);
                clickListener = null;
                break;
            case 4: // recording
                row = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.details_comhist_list_item_recording, null, false);
                // In recording rows the media bar starts disabled, so it stays inert until
                // playback hands it to the player.
                row.findViewById(R.id.media_bar).setEnabled(false);
                clickListener = null;
                break;
            case 5: // fax
                row = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.details_comhist_list_item_fax, null, false);
                clickListener = new FaxClickListener();
                break;
            default:
                row = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.details_comhist_list_item_outgoing, null, false);
                clickListener = new CallClickListener();
                break;
        }

        // Initialize the view holder
        RowHolder vh = new RowHolder();
        vh.durationView = (TextView) row.findViewById(R.id.details_comhist_list_item_duration);
        vh.numberView = (TextView) row.findViewById(R.id.details_comhist_list_item_number);
        vh.timeView = (TextView) row.findViewById(R.id.details_comhist_list_item_time);
        vh.actionButton = (ImageView) row.findViewById(R.id.second_action_button);

        // voicemail or recording
        if (getItemType(cursor) == 3 ||
                getItemType(cursor) == 4) {
            vh.mediaBar = row.findViewById(R.id.media_bar);
            // Disable clicks on the media bar
            vh.mediaBar.setEnabled(false);

            // Disable clicks on the seekbar too
            row.findViewById(R.id.seekbar).setEnabled(false);

            vh.speakerButton = (ImageView) row.findViewById(R.id.media_bar_action_speaker);
            vh.callbackButton = (ImageView) row.findViewById(R.id.media_bar_action_callback);
            vh.callbackButton.setOnClickListener(vh);

            vh.speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voipController.toggleSpeaker(context, (ImageView) v);

                }
            });

            vh.actionButton.setOnClickListener(vh);

            // Tapping a media row hides whatever media bar the shared player currently holds,
            // shows this row's bar, and passes the bar and speaker button to the player.
            row.setOnClickListener(v -> {
                if (getPlayer().getMediaBarView() != null) {
                    getPlayer().getMediaBarView().setVisibility(View.GONE);
                }
                vh.mediaBar.setVisibility(View.VISIBLE);
                getPlayer().onItemClick(vh.mediaBar, vh.speakerButton);
            });
        } else {
            // Call and fax rows use the type-specific listener. CallClickListener reads the
            // CallItemInfo set under TAG_INFO below, so that tag must be present before any click.
            row.setOnClickListener(clickListener);
        }

        // The holder and CallItemInfo are stored under separate tag keys, while the untagged slot
        // holds the itemId that bindCursor searches with findViewWithTag.
        row.setTag(R.id.TAG_VIEW_HOLDER_2, vh);

        CallLogFragment.CallItemInfo callItemInfo = new CallLogFragment.CallItemInfo();
        row.setTag(R.id.TAG_INFO, callItemInfo);
        row.setTag(cursor.getString(cursor.getColumnIndex("itemId")));

        // The row goes in at the cursor position when the container already has more children than
        // that, and is appended otherwise. For example, position 3 with 5 children inserts at
        // index 3, while position 5 with 5 children appends.
        if(listContainer.getChildCount() > cursor.getPosition()) {
            listContainer.addView(row,cursor.getPosition());
        }else{
            listContainer.addView(row);
        }

        // The holder is linked to the info object before binding, and bindRow assigns it again at
        // the end.
        vh.info = callItemInfo;
        bindRow(cursor, row);
    }

    /**
     * Maps the itemType column text to a row code: 0 for incoming, 1 outgoing, 2 missed, 3
     * voicemail, 4 recording, 5 fax. A missing column or an unmatched value yields 0, so the row
     * is drawn as incoming.
     */
    private int getItemType(final Cursor cursor) {
        if (cursor.getColumnIndex("itemType") > -1) {
            String type = cursor.getString(cursor.getColumnIndex("itemType"));

            if (CommunicationHistoryProvider.CallType.INCOMING_CALL.name().equals(type)) {
                return 0;
            }

            if (CommunicationHistoryProvider.CallType.OUTGOING_CALL.name().equals(type)) {
                return 1;
            }

            if (CommunicationHistoryProvider.CallType.MISSED_CALL.name().equals(type)) {
                return 2;
            }

            if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(type)) {
                return 3;
            }
            if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(type)) {
                return 4;
            }
            if (CommunicationHistoryProvider.CallType.FAX.name().equals(type)) {
                return 5;
            }
        }
        // Default treat as Incoming
        return 0;
    }

    /**
     * Copies one cursor record into an existing row: the number label, duration, relative start
     * time, and every CallItemInfo field that the click handlers and the player rely on. It runs
     * for new rows from addRow and again for existing rows when the cursor is rebound.
     */
    private void bindRow(final Cursor cursor, final View row) {

        // The second action button is made unclickable here and enabled again below only for
        // voicemail and recording rows.
        row.findViewById(R.id.second_action_button).setClickable(false);

        RowHolder vh = (RowHolder) row.getTag(R.id.TAG_VIEW_HOLDER_2);
        String numberLabel2;

        // The label comes from substring checks on numbertype, tried in the order cell, home, fax,
        // work. A value such as "work cell" therefore gets the cell label, and any other non-null
        // text gets the other label.
        if (cursor.getColumnIndex("numbertype") != -1 && !cursor.isNull(cursor.getColumnIndex("numbertype"))) {
            if (cursor.getString(cursor.getColumnIndex("numbertype")).indexOf("cell") > -1) {
                numberLabel2 = listContainer.getContext().getResources().getString(R.string.detail_cell_title);

            } else if (cursor.getString(cursor.getColumnIndex("numbertype")).indexOf("home") > -1) {
                numberLabel2 = listContainer.getContext().getResources().getString(R.string.detail_home_title);

            } else if (cursor.getString(cursor.getColumnIndex("numbertype")).indexOf("fax") > -1) {
                numberLabel2 = listContainer.getContext().getResources().getString(R.string.detail_fax_title);

            } else if (cursor.getString(cursor.getColumnIndex("numbertype")).indexOf("work") > -1) {
                numberLabel2 = listContainer.getContext().getResources().getString(R.string.detail_work_title);

            } else {
                numberLabel2 = listContainer.getContext().getString(R.string.detail_other_title);
            }
        } else {
            // With a missing or null numbertype the label is empty, so the number line reads as
            // the number followed by "()".
            numberLabel2 = "";
        }

        // data1 holds the duration in whole seconds, which is split into hours, minutes and
        // seconds. For 3725: hours = 1, minutes = 62 - 60 = 2, seconds = 3725 - 120 - 3600 = 5,
        // shown with the hour:min:sec format. A value of 0 leaves the text empty, and a null or
        // non-numeric value throws and is caught, which also leaves it empty.
        try {
            long hours = TimeUnit.SECONDS.toHours(Integer.valueOf(cursor.getString(cursor.getColumnIndex("data1"))));
            long minutes = TimeUnit.SECONDS.toMinutes(Integer.valueOf(cursor.getString(cursor.getColumnIndex("data1")))) - (60 * hours);
            long seconds = Integer.valueOf(cursor.getString(cursor.getColumnIndex("data1"))) - (60 * minutes) - (3600 * hours);
            String time = "";
            if (hours > 0) {
                // hour:minute:sec
                time = String.format(listContainer.getContext().getString(R.string.call_duration_hour_min_sec), hours, minutes, seconds);
            }else if (minutes > 0) {
                //min:sec
                time = String.format(listContainer.getContext().getString(R.string.call_duration_min_sec), minutes, seconds);
            }else if (seconds > 0) {
                time = String.format(listContainer.getContext().getString(R.string.call_duration_sec), seconds);
            }
            vh.durationView.setText(time);

        } catch (Exception e) {
            vh.durationView.setText("");
        }
        // startTime is passed as a string to EvrizoUtils, which formats it relative to now.
        vh.timeView.setText(EvrizoUtils.formatRelativeDateTime(cursor.getString(cursor.getColumnIndex("startTime")), listContainer.getContext()));
        vh.numberView.setText(cursor.getString(cursor.getColumnIndex("number")) + " (" + numberLabel2 + ")");
        CallLogFragment.CallItemInfo info = (CallLogFragment.CallItemInfo) row.getTag(R.id.TAG_INFO);

        // Column meanings used here: data2 is the item id sent to the player, data6 the voicemail
        // callback URL, data5 the read flag, and data4 the media URL.
        info.itemType = cursor.getString(cursor.getColumnIndex("itemType"));
        info.callItemId = cursor.getString(cursor.getColumnIndex("data2"));
        info.callbackUrl = cursor.getString(cursor.getColumnIndex("data6"));

        // A row counts as read unless data5 has text. Boolean.parseBoolean gives true only for
        // "true" in any letter case, so any other non-empty text marks the row unread.
        info.isRead = true;
        String isRecordingRead = cursor.getString(cursor.getColumnIndex("data5"));
        if (!TextUtils.isEmpty(isRecordingRead)) {
            info.isRead = Boolean.parseBoolean(isRecordingRead);
        }

        // The url is only overwritten when data4 is non-null, so rebinding the same row keeps an
        // earlier URL if the column is now null.
        if (cursor.getString(cursor.getColumnIndex("data4")) != null) {
            info.url = cursor.getString(cursor.getColumnIndex("data4"));
        }

        info.contactKey = cursor.getString(cursor.getColumnIndex("itemId"));
        // When displayName is null, the number is used as the display name, for example in the
        // voicemail callback screen.
        if (cursor.isNull(cursor.getColumnIndex("displayName"))) {
            info.displayName = cursor.getString(cursor.getColumnIndex("number"));
        } else {
            info.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
        }
        info.contactId = cursor.getString(cursor.getColumnIndex("contactId"));
        info.number = cursor.getString(cursor.getColumnIndex("number"));

        if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.itemType)) {
            Cursor playingCursor = listContainer.getContext().getContentResolver()
                    .query(CommunicationHistoryProvider.HISTORY_URI, null,
                            "itemId = ?",
                            new String[]{info.callItemId},
                            null);
            playingCursor.close();
        }

        // Unread voicemail numbers are shown in bold and read ones in normal weight. The typeface
        // is set on every bind because rows are reused across rebinds.
        if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(info.itemType)) {
            Logger2.debug("VOICEMAIL", "" + info.isRead);

            ((ImageView) row.findViewById(R.id.second_action_button)).setClickable(true);

            if (!info.isRead) {
                vh.numberView.setTypeface(ResourcesCompat.getFont(activity, R.font.museo_sans), Typeface.BOLD);
            } else {
                vh.numberView.setTypeface(ResourcesCompat.getFont(activity, R.font.museo_sans), Typeface.NORMAL);
            }

            //scrolling in the call view will set up a new media bar view in the row if there is a pending view currently
            //and must be reset to 0
        } else if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.itemType)) {

            ((ImageView) row.findViewById(R.id.second_action_button)).setClickable(true);


        }

        // This runs only for voicemail or recording rows, and only once after stopPlayback. If the
        // player is idle, its current bar is hidden, the seek bar is disabled and set to 0, and
        // both time labels are set to 00:00.
        if ((CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(info.itemType) ||
                CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.itemType)) &&
                resetPending) {
            if (player != null && !player.isPlaying()) {
                if (player.getMediaBarView() != null) {
                    player.getMediaBarView().setVisibility(View.GONE);
                    DiscreteSeekBar seekBar = (DiscreteSeekBar) player.getMediaBarView().findViewById(R.id.seekbar);
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    TextView elapsedView = (TextView) player.getMediaBarView().findViewById(R.id.elapsed_time);
                    TextView durationView = (TextView) player.getMediaBarView().findViewById(R.id.duration);
                    elapsedView.setText("00:00");
                    durationView.setText("00:00");
                }
            }
            // The flag is cleared even when the player was playing, so that case gets no later
            // reset.
            resetPending = false;
        }
        vh.info = info;
    }

    /**
     * Creates the player lazily after releasePlayer. Row clicks go through this method, so they
     * still work after a release.
     */
    public AudioPlayerManager getPlayer() {
        if (player == null) {
            player = new AudioPlayerManager(context);
        }
        return player;
    }

    /**
     * Marks the media bar for reset on the next voicemail or recording bind. It clears the
     * player's URI only when the player is idle, so a stream that is playing keeps running.
     */
    public void stopPlayback() {
        resetPending = true;
        if (!player.isPlaying()) {
            player.setUri(null);
        }
    }

    /**
     * Releases the player's resources and drops the reference. getPlayer or bindCursor will create
     * a fresh instance the next time one is needed.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Walks the cursor forward from its current position and schedules one bind task per record on
     * the container's message queue. The tasks run after this method returns, so the cursor must
     * stay open until they finish, and each task skips its work if the cursor has been closed by
     * then.
     */
    public void bindCursor(final Cursor cursor) {
        if (player == null) {
            player = new AudioPlayerManager(context);
        }

        // Each task records the cursor position at the time it is posted and is delayed by that
        // position times 50 ms. Position 10, for example, runs about 500 ms later, so rows appear
        // in steps instead of in one long pass.
        while (cursor.moveToNext()) {
            Runnable task = new Runnable() {
                private int position;
                public Runnable setPossition(int post) {
                    position = post;
                    return this;
                }
                @Override
                public void run() {
                    if (cursor.isClosed()) {
                        return;
                    }
                    try {
                        // All tasks share one cursor, so each one moves it back to its own saved
                        // position before reading.
                        cursor.moveToPosition(position);
                        // An existing row with this itemId is rebound in place, and otherwise a
                        // new row is added. An IllegalStateException from the cursor ends the task
                        // quietly.
                        View v = listContainer.findViewWithTag(cursor.getString(cursor.getColumnIndex("itemId")));
                        if (null != v) {
                            bindRow(cursor, v);
                        } else {
                            addRow(cursor);
                        }
                    } catch (IllegalStateException e) {
                        // No further processing
                    }
                }
            }.setPossition(cursor.getPosition());
            // Update rows in 50ms intervals
            listContainer.postDelayed(task, cursor.getPosition() * 50);
        }
    }

    /**
     * Fax rows only log the tap.
     */
    public class FaxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger2.debug("iButton", "fax ");
        }
    }

    /**
     * Places a call using the number and contactId that bindRow stored under TAG_INFO on the
     * clicked row.
     */
    public static class CallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CallLogFragment.CallItemInfo info = (CallLogFragment.CallItemInfo) view.getTag(R.id.TAG_INFO);
            CallManager.getInstance().placeCall2(info.number, view.getContext(), info.contactId, null);
        }
    }

    /**
     * Holds one row's views and its CallItemInfo, and acts as the click listener for that row's
     * second action button and media-bar callback button.
     */
    private class RowHolder implements View.OnClickListener {
        TextView durationView;
        TextView numberView;
        TextView timeView;
        ImageView actionButton;
        View mediaBar;
        ImageView speakerButton, callbackButton;

        CallLogFragment.CallItemInfo info;

        @Override
        public void onClick(View v) {
            // The switch compares against the clicked view's id, so one holder serves both buttons
            // of its row.
            switch (v.getId()) {
                case R.id.second_action_button:

                    if (info != null) {

                        if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(info.itemType)) {

                            // With voicemail download enabled, the voicemail is streamed in this
                            // row's media bar. Otherwise a tap opens the callback screen, but only
                            // when the record has a callback URL.
                            if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDownloadVoiceMail, false)) {
                                // The stream URI is the stored url with the saved Ticket
                                // preference added as the t query parameter. It is also the key
                                // used to tell whether this item is the one already loaded in the
                                // player.
                                Uri uri = Uri.parse(info.url + "?t=" + PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, ""));
                                // The action button is looked up through the clicked view's
                                // grandparent row holder rather than taken from this holder's
                                // field.
                                ImageView actionButton = ((RowHolder) ((View) v.getParent().getParent()).getTag(R.id.TAG_VIEW_HOLDER_2)).actionButton;
                                // The speaker icon is refreshed to match the player's current
                                // audio route before playback changes.
                                speakerButton.setImageDrawable(getPlayer().getRouteDrawable(context));

                                if (player != null) {
                                    // When the same URI is already loaded, the tap only toggles
                                    // play and pause. Resuming from idle first swaps in this row's
                                    // media bar and shows the pause icon, and pausing shows the
                                    // play icon.
                                    if (player.getUriString() != null && player.getUriString().equals(uri.toString())) {
                                        if (!player.isPlaying()) {
                                            if (player.getMediaBarView() != null) {
                                                player.getMediaBarView().setVisibility(View.GONE);
                                            }
                                            mediaBar.setVisibility(View.VISIBLE);
                                            AudioPlayerManager.showPlayPause(actionButton, R.drawable.ic_content_pause, true);
                                        } else {
                                            AudioPlayerManager.showPlayPause(actionButton, R.drawable.ic_content_play, false);
                                        }
                                        // After the toggle, the keep-screen-on flag is cleared.
                                        player.togglePlayPause();
                                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    } else {
                                        // A different item was tapped. The old bar is hidden with
                                        // a 100 ms transition, this row's bar is shown, the new
                                        // stream starts, the item is marked as played, and the
                                        // screen is kept on.
                                        TransitionManager.beginDelayedTransition(listContainer, new AutoTransition().setDuration(100));
                                        if (player.getMediaBarView() != null) {
                                            player.getMediaBarView().setVisibility(View.GONE);
                                        }
                                        mediaBar.setVisibility(View.VISIBLE);
                                        player.startStream(uri, info.callItemId, actionButton, mediaBar, listContainer.getContext(), R.drawable.ic_content_play, R.drawable.ic_content_pause, speakerButton);
                                        // The played mark is keyed by the record's itemId, which
                                        // is stored as contactKey.
                                        HistorySyncHelper.markItemsPlayed(v.getContext(), info.contactKey);
                                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                }
                            } else {
                                // Passes the contact, number, callback URL and display name to
                                // VoiceMailCallbackActivity under the extra keys shown.
                                if(!TextUtils.isEmpty(info.callbackUrl)) {
                                    Intent i = new Intent(v.getContext(), VoiceMailCallbackActivity.class);
                                    i.putExtra("contact.id", info.contactId);
                                    i.putExtra("number", info.number);
                                    i.putExtra("callbackUrl", info.callbackUrl);
                                    i.putExtra("displayname", info.displayName);
                                    v.getContext().startActivity(i);
                                }
                            }
                        } else if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.itemType)) {
                            // Recordings use the same play and toggle path as downloadable
                            // voicemail, but only when the record has a url.
                            if (!TextUtils.isEmpty(info.url)) {
                                Uri uri = Uri.parse(info.url + "?t=" + PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, ""));
                                ImageView actionButton = ((RowHolder) ((View) v.getParent().getParent()).getTag(R.id.TAG_VIEW_HOLDER_2)).actionButton;
                                speakerButton.setImageDrawable(getPlayer().getRouteDrawable(context));

                                if (player != null) {
                                    if (player.getUriString() != null && player.getUriString().equals(uri.toString())) {
                                        if (!player.isPlaying()) {
                                            if (player.getMediaBarView() != null) {
                                                player.getMediaBarView().setVisibility(View.GONE);
                                            }
                                            mediaBar.setVisibility(View.VISIBLE);
                                            AudioPlayerManager.showPlayPause(actionButton, R.drawable.ic_content_pause, true);
                                        } else {
                                            AudioPlayerManager.showPlayPause(actionButton, R.drawable.ic_content_play, false);
                                        }
                                        player.togglePlayPause();
                                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    } else {
                                        TransitionManager.beginDelayedTransition(listContainer, new AutoTransition().setDuration(100));
                                        if (player.getMediaBarView() != null) {
                                            player.getMediaBarView().setVisibility(View.GONE);
                                        }
                                        mediaBar.setVisibility(View.VISIBLE);
                                        player.startStream(uri, info.callItemId, actionButton, mediaBar, listContainer.getContext(), R.drawable.ic_content_play, R.drawable.ic_content_pause, speakerButton);
                                        HistorySyncHelper.markItemsPlayed(v.getContext(), info.contactKey);
                                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // The callback button places a call only when the record has a contact id.
                case R.id.media_bar_action_callback:
                    if (info != null && !TextUtils.isEmpty(info.contactId)) {
                        CallManager.getInstance().placeCall2(info.number, v.getContext(), info.contactId, null);
                    }
                    break;
            }
        }
    }
}
