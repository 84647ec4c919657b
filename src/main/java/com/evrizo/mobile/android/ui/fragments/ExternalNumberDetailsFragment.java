/*
 * Shows the details of the phone number passed in the fragment arguments: a header with the
 * matching local contact's name and photo, a row for calling that number, and the call-log entries
 * for it. Once contacts permission is held, onCreateView (or onRequestPermissionsResult after a
 * permission request) observes two cursors from CallLogViewModel. The contact lookup feeds
 * bindContactInfo and the call logs feed bindCallLog, and reloadCallLogs then triggers the log
 * load. The options menu offers to add the number as a normal, favorite, VIP or blocked contact
 * through AddLocalContactFragment, and that dialog's result pops the back stack. Every log row
 * stores a CallItemInfo tag, which the click listeners read.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.belrazo.binder.ui.widget.WordImageButton;
import com.evrizo.mobile.android.AudioPlayer;
import com.evrizo.mobile.android.AudioPlayerManager;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;
import com.evrizo.mobile.android.ui.viewmodels.CallLogViewModel;

import java.util.concurrent.TimeUnit;

public class ExternalNumberDetailsFragment extends DialogFragment {


    /**
     * Set from the contact cursor in bindContactInfo and null until a contact is found. While it
     * is non-null, the menu intents carry it instead of the raw number.
     */
    private String lookupKey;
    private String displayName;
    /**
     * Read from the "number" argument in onCreateView. When it is empty or missing, the options
     * menu is turned off.
     */
    private String number;

    private ViewGroup callLogContainer;
    private ViewGroup contactRowContainer;
    private TextView headerName;
    private ImageView headerPhoto;

    private CallLogViewModel viewModel;

    /**
     * Clears the contact rows and first shows the raw number in the header, so a cursor with no
     * rows leaves only the number visible. From the first row it takes the lookup key, the display
     * name (shown in the header and the action bar title) and the photo. If that row has a
     * "number" value, it also adds one detail_row whose action button places a call to it.
     */
    private void bindContactInfo(Cursor cursor) {
        contactRowContainer.removeAllViews();

        headerName.setText(number);
        // Only the first matching contact is used; any further rows are ignored.
        if (cursor.moveToFirst()) {
            lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            if (!cursor.isNull(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))) {
                displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                headerName.setText(displayName);
                ((MainFragmentActivity) getActivity()).setActionBarTitle(displayName);
            }
            if (!cursor.isNull(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))) {
                headerPhoto.setImageURI(Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))));
            }

            if (!cursor.isNull(cursor
                    .getColumnIndex("number"))) {
                final String phone = cursor.getString(cursor
                        .getColumnIndex("number"));

                View rowMobile = LayoutInflater.from(getActivity()).inflate(
                        R.layout.detail_row, contactRowContainer, false);
                TextView tv = (TextView) rowMobile.findViewById(R.id.text1);
                tv.setText(R.string.call);
                tv = (TextView) rowMobile.findViewById(R.id.text2);
                tv.setText(phone);

                final ImageView actionImageView = (ImageView) rowMobile.findViewById(R.id.second_action_button);
                actionImageView.setImageResource(R.drawable.ic_content_call);
                ((WordImageButton) actionImageView).setWord(getString(R.string.call));
                actionImageView.setClickable(true);
                actionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallManager.getInstance().placeCall2(phone,
                                getActivity(),
                                null,
                                null);
                    }
                });
                contactRowContainer.addView(rowMobile);
            }
            // Rebuilds the menu so that onCreateOptionsMenu creates its intents again with the
            // lookup key that was just read.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Holds the action button of a recording row, stored under TAG_VIEW_HOLDER so that
     * RecordingClickListener can find the button whose play/pause icon it updates. For every other
     * row type, actionButton stays null.
     */
    private class ItemViewHolder {

        ImageView actionButton;
    }

    /**
     * Rebuilds the whole log list each time a cursor arrives. It adds a section title when there
     * are rows, then one inflated row per cursor row, with the layout chosen by getItemTypeIndex.
     * Each row shows its duration, relative start time and number or name, and carries a
     * CallItemInfo tag plus an ItemViewHolder tag. The row's display name can also fill the header
     * and the action bar title.
     */
    private void bindCallLog(Cursor c) {

        OnClickListener el;

        callLogContainer.removeAllViews();

        // An empty log gets no section title, so the container stays empty.
        if(c.getCount() > 0) {
            View title = LayoutInflater.from(getActivity()).inflate(
                    R.layout.title_header, null, false);
            TextView headerTitle = title.findViewById(R.id.TextView01);
            headerTitle.setText(R.string.tab_title_log);
            callLogContainer.addView(title);
        }

            // moveToNext starts from the cursor's current position, so the cursor is reset first
            // in case an earlier pass already advanced it.
            c.moveToPosition(-1);
            while(c.moveToNext()){
                View itemView = null;
                ItemViewHolder viewHolder = new ItemViewHolder();
                // getItemTypeIndex only returns 0 to 5; the default label shares case 0, so any
                // other value would also build an incoming row.
                switch (getItemTypeIndex(c)) {
                    default:
                    case 0:
                        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_incoming, callLogContainer, false);
                        // A row with a null or empty number hides its call button and gets no
                        // click listener. Otherwise, tapping anywhere on the row places a call
                        // through CallClickListener.
                        if (c.getString(c
                                .getColumnIndex("number")) == null
                                || c.getString(
                                c.getColumnIndex("number"))
                                .length() == 0) {
                            itemView.findViewById(R.id.second_action_button)
                                    .setVisibility(View.INVISIBLE);
                        } else {
                            el = new CallClickListener();
                            itemView.setOnClickListener(el);
                        }
                        break;
                    case 1:
                        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_outgoing, callLogContainer, false);
                        if (c.getString(c
                                .getColumnIndex("number")) == null
                                || c.getString(
                                c.getColumnIndex("number"))
                                .length() == 0) {
                            itemView.findViewById(R.id.second_action_button)
                                    .setVisibility(View.INVISIBLE);
                        } else {
                            el = new CallClickListener();
                            itemView.setOnClickListener(el);
                        }
                        break;
                    case 2:
                        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_missed, callLogContainer, false);
                        if (c.getString(c
                                .getColumnIndex("number")) == null
                                || c.getString(
                                c.getColumnIndex("number"))
                                .length() == 0) {
                            itemView.findViewById(R.id.second_action_button)
                                    .setVisibility(View.INVISIBLE);
                        } else {
                            el = new CallClickListener();
                            itemView.setOnClickListener(el);
                        }
                        break;
                    case 3:
                        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_voicemail, callLogContainer, false);
                        el = new VoicemailClickListener();
                        itemView.setOnClickListener(el);
                        break;
                    case 4:
                        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_recording, callLogContainer, false);
                        el = new RecordingClickListener();
                        itemView.setOnClickListener(el);

                        viewHolder.actionButton = itemView.findViewById(R.id.second_action_button);

                        // Shows pause only while the player is running and its label equals this
                        // row's itemId, and then hands this button to the player so it can update
                        // the icon later. While a different item plays, the button keeps its
                        // inflated image; when nothing plays, it shows play.
                        if (AudioPlayer.getInstance().isPlaying()) {
                            String uuid = c.getString(c
                                    .getColumnIndex("itemId"));
                            String label = AudioPlayer.getInstance().getLabel();
                            if (!TextUtils.isEmpty(label)) {
                                if (uuid.equals(label)) {
                                    AudioPlayerManager.showPlayPause(viewHolder.actionButton, R.drawable.ic_content_pause, true);
                                    AudioPlayer.getInstance().setImageView(viewHolder.actionButton);
                                }
                            }
                        } else {
                            AudioPlayerManager.showPlayPause(viewHolder.actionButton, R.drawable.ic_content_play, false);
                        }
                        // A non-clickable button does not consume taps, so they reach the row,
                        // whose RecordingClickListener handles playback.
                        viewHolder.actionButton.setClickable(false);
                        break;
                    case 5:
                        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_fax, contactRowContainer, false);
                        el = new FaxItemClickListener();
                        itemView.setOnClickListener(el);
                        break;

                }

                CallLogFragment.CallItemInfo info = new CallLogFragment.CallItemInfo();
                try {
                    // DATA1 holds the duration in seconds and is split into hours, minutes and
                    // seconds. For example, 3725 gives hours 1, minutes 62 - 60 = 2 and seconds
                    // 3725 - 3600 - 120 = 5, so the hour_min_sec format is used. A duration of 0
                    // leaves the text empty.
                    long hours = TimeUnit.SECONDS.toHours(
                            Integer.valueOf(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))));
                    long minutes = TimeUnit.SECONDS.toMinutes(
                            Integer.valueOf(c.getString(
                                    c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))))
                            - (hours * 60);
                    long seconds = Integer
                            .valueOf(c.getString(
                                    c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)))
                            - (hours * 3600) - (minutes * 60);
                    String duration = "";
                    if (hours > 0) {
                        duration = String.format(
                                (getString(R.string.call_duration_hour_min_sec)),
                                hours, minutes, seconds);
                    } else if (minutes > 0) {
                        duration = String.format((getString(R.string.call_duration_min_sec)),
                                minutes, seconds);

                    } else if (seconds > 0) {
                        duration = String.format((getString(R.string.call_duration_sec)),
                                seconds);
                    }
                    TextView text1 = itemView
                            .findViewById(R.id.details_comhist_list_item_duration);
                    text1.setText(duration);

                } catch (Exception ex) {

                    // A null or non-numeric DATA1 makes Integer.valueOf throw, so the duration is
                    // shown blank instead.
                    TextView text1 = itemView
                            .findViewById(R.id.details_comhist_list_item_duration);
                    text1.setText("");
                }

                TextView text2 = itemView
                        .findViewById(R.id.details_comhist_list_item_time);
                // The start time is shown relative to now, formatted by
                // EvrizoUtils.formatRelativeDateTime.
                text2.setText(
                        EvrizoUtils.formatRelativeDateTime(c.getString(
                                c.getColumnIndex("startTime")),
                                getActivity()));
                // DATA6 holds the callback URL read by VoicemailClickListener, and DATA4 holds the
                // recording URL read by RecordingClickListener.
                info.callbackUrl = c.getString(
                        c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA6));

                if (c.getString(c
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA4)) != null) {
                    info.url = c.getString(
                            c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA4));
                }
                // The itemId serves both as the audio player's label for matching the playing row
                // and as the key passed to markItemsPlayed.
                info.contactKey = c.getString(
                        c.getColumnIndex("itemId"));
                // Falls back to the number when the row has no display name.
                if (c.isNull(c.getColumnIndex("displayName"))) {
                    info.displayName = c.getString(
                            c.getColumnIndex("number"));
                } else {
                    info.displayName = c.getString(
                            c.getColumnIndex("displayName"));
                }
                // Shows the number when present and otherwise the display name, which is then also
                // null, since it fell back to the number.
                if (c.isNull(c.getColumnIndex("number"))) {
                    TextView text1 = (TextView) itemView
                            .findViewById(R.id.details_comhist_list_item_number);
                    text1.setText(info.displayName);
                } else {
                    TextView text1 = (TextView) itemView
                            .findViewById(R.id.details_comhist_list_item_number);
                    text1.setText(c.getString(
                            c.getColumnIndex("number")));
                }
                // Fills the header only while it is empty, so the text set by bindContactInfo is
                // never replaced.
                if(headerName.getText().length() == 0) {
                    headerName.setText(info.displayName);
                }
                // Unlike the header, the action bar title is overwritten by every row with a name,
                // so the last row wins over bindContactInfo's title if the log is bound
                // afterwards.
                if (!TextUtils.isEmpty(info.displayName)) {
                    ((MainFragmentActivity) getActivity()).setActionBarTitle(info.displayName);
                }
                info.number = c.getString(c
                        .getColumnIndex("number"));
                // The click listeners read these tags from the row view they are attached to.
                itemView.setTag(R.id.TAG_INFO, info);
                itemView.setTag(R.id.TAG_VIEW_HOLDER, viewHolder);

                callLogContainer.addView(itemView);
            }
        }

    /**
     * Maps the itemType string to the layout index used in bindCallLog; for example, "VOICEMAIL"
     * becomes 3 and "FAX" becomes 5.
     */
    private int getItemTypeIndex(Cursor c) {
        int index;

        String date = c.getString(
                c.getColumnIndex("itemType"));
        if ("INCOMING_CALL".equals(date)) {
            index = 0;
        } else if ("OUTGOING_CALL".equals(date)) {
            index = 1;
        } else if ("MISSED_CALL".equals(date)) {
            index = 2;
        } else if ("VOICEMAIL".equals(date)) {
            index = 3;
        } else if ("RECORDING".equals(date)) {
            index = 4;
        } else if ("FAX".equals(date)) {
            index = 5;
        } else {
            // Unknown types are shown as incoming calls.
            index = 0;
        }
        return index;
    }

    /**
     * Request 1001 is the target request code given to AddLocalContactFragment in
     * onOptionsItemSelected. Any result for it pops the back stack, whatever the resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                getFragmentManager().popBackStack();
        }
    }

    /**
     * The view model is scoped to this fragment and receives the same arguments before
     * onCreateView observes its data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setStyle(STYLE_NO_FRAME, R.style.EvrizoTheme);

        viewModel = new ViewModelProvider(this).get(CallLogViewModel.class);
        viewModel.setArguments(getArguments());
    }

    /**
     * Builds four intents that differ only in private_contact_type. Each carries the contact's
     * lookup key once it is known, and otherwise the raw number. onOptionsItemSelected passes an
     * item's intent extras as arguments to AddLocalContactFragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.external_number_menu, menu);
        Intent addIntent = new Intent(getActivity(), MainFragmentActivity.class);
        addIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.NORMAL.name());
        if (lookupKey != null) {
            addIntent.putExtra(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
        } else {
            addIntent.putExtra("number", number);
        }

        MenuItem addMenuItem = menu.findItem(R.id.add);
        addMenuItem.setIntent(addIntent);

        Intent favIntent = new Intent(getActivity(), MainFragmentActivity.class);
        favIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.FAVORITE.name());
        if (lookupKey != null) {
            favIntent.putExtra(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
        } else {
            favIntent.putExtra("number", number);
        }

        MenuItem favMenuItem = menu.findItem(R.id.add_as_favorite);
        favMenuItem.setIntent(favIntent);

        Intent vipIntent = new Intent(getActivity(), MainFragmentActivity.class);
        vipIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.VIP.name());
        if (lookupKey != null) {
            vipIntent.putExtra(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
        } else {
            vipIntent.putExtra("number", number);
        }

        MenuItem vipMenuItem = menu.findItem(R.id.add_as_vip);
        vipMenuItem.setIntent(vipIntent);

        Intent blockedIntent = new Intent(getActivity(), MainFragmentActivity.class);
        blockedIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.BLOCKED.name());
        if (lookupKey != null) {
            blockedIntent.putExtra(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
        } else {
            blockedIntent.putExtra("number", number);
        }

        MenuItem blockedMenuItem = menu.findItem(R.id.add_as_blocked);
        blockedMenuItem.setIntent(blockedIntent);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.external_number_details, container, false);

        // These views must be found before any cursor is bound, because both bind methods write
        // into them.
        contactRowContainer = (ViewGroup) v.findViewById(R.id.external_number_root);
        callLogContainer = (ViewGroup) v.findViewById(R.id.log_root_layout);
        headerName = (TextView) v.findViewById(R.id.detail_header_name);
        headerPhoto = (ImageView) v.findViewById(R.id.detail_header_photo);
        View clickToSelectPhoto = v.findViewById(R.id.camera_icon);
        // Selecting a photo is not offered for an external number.
        clickToSelectPhoto.setVisibility(View.GONE);

        number = getArguments().getString("number");

        if (TextUtils.isEmpty(number)) {
            setHasOptionsMenu(false);
        }

        // Without permission nothing is observed here; observing and reloading happen in
        // onRequestPermissionsResult.
        if (!PermissionsHandler.getInstance().isContactsGranted(getActivity())) {
            PermissionsHandler.getInstance().requestContactsPermission(this);
        } else {
            viewModel.lookupByNumber().observe(this, (cursor) -> {
                Logger2.log("amk", "findLocalContacts");
                bindContactInfo(cursor);
            });

            viewModel.getCallLogs().observe(this, (cursor) -> {
                Logger2.log("amk", "loadLog");
                bindCallLog(cursor);
            });
            // Only the call log is reloaded explicitly; the contact lookup is just observed.
            viewModel.reloadCallLogs();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the four items opens AddLocalContactFragment with that item's intent extras.
        // Setting this fragment as its target with code 1001 routes its result to
        // onActivityResult.
        if(item.getItemId() == R.id.add || item.getItemId() == R.id.add_as_blocked || item.getItemId() == R.id.add_as_favorite || item.getItemId() == R.id.add_as_vip){
            AddLocalContactFragment addLocalContactFragment = new AddLocalContactFragment();
            addLocalContactFragment.setArguments(item.getIntent().getExtras());
            addLocalContactFragment.show(getFragmentManager().beginTransaction(),
                    "addeditprivatecontactfragment");
            addLocalContactFragment.setTargetFragment(this, 1001);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * VIP and blocked are shown only when the FeatureContactStatus preference is true. Because
     * this runs every time the menu is prepared, a change to the preference shows up on the next
     * preparation.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!PreferenceStore.getInstance().getBoolean(
                PreferenceStore.PreferenceKey.FeatureContactStatus, false)) {
            MenuItem blockedMenuItem = menu.findItem(R.id.add_as_blocked);
            blockedMenuItem.setVisible(false);
            MenuItem vipMenuItem = menu.findItem(R.id.add_as_vip);
            vipMenuItem.setVisible(false);
        } else {
            MenuItem blockedMenuItem = menu.findItem(R.id.add_as_blocked);
            blockedMenuItem.setVisible(true);
            MenuItem vipMenuItem = menu.findItem(R.id.add_as_vip);
            vipMenuItem.setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles only request code 1, and only on API 23 or later. On denial the header shows the raw
     * number and no contact lookup is observed. The call log is observed and reloaded in both
     * cases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean allPermissionsGranted = true;

            switch (requestCode) {
                case 1: {
                    // A single denied result clears allPermissionsGranted.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger2.log("Permissions", "Permission Granted: " + permissions[i]);

                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allPermissionsGranted = false;
                        }
                    }
                    if (allPermissionsGranted) {
                        viewModel.lookupByNumber().observe(this, (cursor) -> {
                            Logger2.log("amk", "findLocalContacts");
                            bindContactInfo(cursor);
                        });
                    } else {
                        headerName.setText(number);
                    }

                    viewModel.getCallLogs().observe(this, (cursor) -> {
                        Logger2.log("amk", "loadLog");
                        bindCallLog(cursor);
                    });
                    viewModel.reloadCallLogs();
                }
            }
        }
    }

    /**
     * Reads the CallItemInfo tag from the clicked row itself and calls its number with the row's
     * context.
     */
    public static class CallClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            CallLogFragment.CallItemInfo ci = (CallLogFragment.CallItemInfo) v
                    .getTag(R.id.TAG_INFO);
            CallManager.getInstance().placeCall2(ci.number, v.getContext(), ci.contactId, null);
        }

    }

    public static class FaxItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            CallLogFragment.CallItemInfo ci = (CallLogFragment.CallItemInfo) ((View) v
                    .getParent()).getTag(R.id.TAG_INFO);
        }

    }

    /**
     * Plays or stops the recording of the tapped row. The playback URI is the row's url with "?t="
     * and the stored Ticket preference appended. When nothing is playing, playback starts. When
     * the same URI is playing, it stops. When another URI is playing, this one starts in its
     * place.
     */
    public class RecordingClickListener implements OnClickListener {


        @Override
        public void onClick(View v) {
            CallLogFragment.CallItemInfo ci = (CallLogFragment.CallItemInfo) v
                    .getTag(R.id.TAG_INFO);
            if (!TextUtils.isEmpty(ci.url)) {
                Uri uri = Uri.parse(ci.url + "?t=" + PreferenceStore.getInstance().getString(
                        PreferenceStore.PreferenceKey.Ticket, ""));
                // Playback needs the ItemViewHolder tag and its button, which the player uses to
                // show play/pause.
                if (v.getTag(R.id.TAG_VIEW_HOLDER) != null) {
                    ImageView imageView = ((ItemViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER)).actionButton;
                    if (null != imageView) {
                        if (!AudioPlayer.getInstance().isPlaying()) {
                            AudioPlayer.getInstance().startPlayback(uri, ci.contactKey, imageView,
                                    getActivity());
                        } else {
                            if (TextUtils.equals(uri.toString(), AudioPlayer.getInstance().getUriString())) {
                                AudioPlayer.getInstance().stopPlayback();
                            } else {
                                AudioPlayer.getInstance().startPlayback(uri, ci.contactKey, imageView,
                                        getActivity());
                            }
                        }
                    }
                }

            }
            // Marks the item as played even when its url is empty and nothing was started.
            HistorySyncHelper.markItemsPlayed(getActivity(), ci.contactKey);
        }
    }

    /**
     * Opens VoiceMailCallbackActivity only when the row has a non-empty callback URL, passing
     * along the contact id, number, callback URL and display name.
     */
    public class VoicemailClickListener implements OnClickListener {


        @Override
        public void onClick(View v) {
            CallLogFragment.CallItemInfo ci = (CallLogFragment.CallItemInfo) v
                    .getTag(R.id.TAG_INFO);

            if (!TextUtils.isEmpty(ci.callbackUrl)) {
                Intent intent = new Intent(getActivity(), VoiceMailCallbackActivity.class);
                intent.putExtra("contact.id", ci.contactId);
                intent.putExtra("number", ci.number);
                intent.putExtra("callbackUrl", ci.callbackUrl);
                intent.putExtra("displayname", ci.displayName);
                startActivity(intent);
            }
        }
    }

}
