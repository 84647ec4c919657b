/*
 * Builds and maintains one contact's detail screen: a header with name, photo and quick actions,
 * presence (activity, role, note), detail rows for numbers, email, address, chat and directory
 * fields, scheduled presence and call history. The contact comes from the "contact.id" argument.
 * onCreateView gives the arguments to a ContactDetailViewModel and observes its contact,
 * call-history and detail cursors; each observer rebinds its part of the hosting activity's views
 * and then the action buttons. Presence edits go through PresenceManager, and each callback calls
 * reloadContact so the three cursors are read again. Fields such as phoneNumber, contactId,
 * displayName, contactStatus and the four access rights are written during binding and read later
 * by click handlers and the options menu.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IllegalRoleIdException;
import com.evrizo.mobile.android.IntentHandler;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.VcardShareHelper;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceManager;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.viewmodels.ContactDetailViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Views are looked up with getActivity().findViewById rather than through the fragment's own view,
 * so binding needs the hosting activity to contain the inflated detail layout. As an IntentHandler
 * it is registered with EvrizoApplication from onResume to onPause, and both phone and call
 * intents reload the contact. As the swipe-refresh listener it re-syncs history and the contact
 * when the user pulls down.
 */
@Deprecated
public class ContactDetailsFragment extends BaseFragment implements IntentHandler, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created on the first call-history result after a resume, and released and set to null in
     * onPause. The next history result after resuming therefore builds a new adapter over the logs
     * container that onResume has just emptied.
     */
    private CommunicationHistoryAdapter logController;
    private Spinner activitySpinner;
    private ProgressBar activityProgressBar;
    private ProgressBar roleProgressBar;
    private Spinner roleSpinner;
    private ImageButton customActivityButton;
    /**
     * Holds the most recent end-time dialog opened from the custom activity button. Its result
     * comes back through onActivityResult with request code 1000.
     */
    private PresenceEndTimeDialog endTimeDialog;
    /**
     * Raw "act_exp" value from the contact cursor. It may be empty, "never" or an ISO date string,
     * and is passed unchanged to the end-time dialog as "expiry_time".
     */
    private String expiryTime = "";
    /**
     * Taken from the "avail" column. It is set only when that column is "1" or "0", so any other
     * value keeps the previous state. It is passed to the end-time dialog as "availability".
     */
    private boolean available = false;
    /**
     * Current activity id of the contact. The activity spinner listener compares a new pick
     * against it so it does not publish the activity the contact already has.
     */
    private String activityId;
    /**
     * Current role id. The role spinner listener compares against it so selecting the same role
     * again sends no update.
     */
    private String roleId;
    /**
     * Note read on each contact bind. showNoteDialog compares the edited text against this field
     * to decide whether to send an update.
     */
    private String note;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Spinner calls onItemSelected when an adapter is attached or a selection is set from code.
     * The listener only acts after this flag has been set by a real touch. Nothing in this class
     * resets it to false, so once the user has touched the spinner, later programmatic selections
     * also pass the gate.
     */
    private boolean activitySpinnerTouched = false;
    /**
     * Works the same way as activitySpinnerTouched, but gates role updates.
     */
    private boolean roleSpinnerTouched = false;
    /**
     * Created on the first bind that shows scheduled presence, then reused: each later bind clears
     * its events and attaches it again.
     */
    private ScheduleFragment futureEventsController = null;
    private ContactDetailViewModel viewModel;
    /**
     * Name of a ContactsManager.ContactStatus2 value read from the "contactStatus" column, or null
     * or empty. It drives the menu icon and which confirmation dialog the block and remove actions
     * show.
     */
    String contactStatus = null;

    /**
     * Hands each new call-history cursor to a CommunicationHistoryAdapter built over the "logs"
     * container. The adapter is created only when logController is null, so later results rebind
     * the existing adapter instead of creating another one.
     */
    private void updateLogs(Cursor logCursor) {
        getActivity().findViewById(R.id.logtitle).setTag(R.id.TAG_STICKY, "sticky");
        if (logController == null) {
            LinearLayout logsContainerContactDetails = (LinearLayout ) getActivity().findViewById(R.id.logs);
            logController = new CommunicationHistoryAdapter(logsContainerContactDetails, getActivity());
        }

        logController.bindCursor(logCursor);
    }

    /**
     * Publishes activity, availability and end time for contact cid and shows activityProgressBar
     * until PresenceManager calls back. Callers reach this only through the activity spinner or
     * the end-time dialog. Both are wired only with write access, which is also where
     * activityProgressBar is assigned. Either callback hides the bar and posts reloadContact
     * through a new Handler on the current thread's Looper, so the reload runs as a later message.
     * A failure also shows a toast.
     */
    private void updatePresence(String cid, String activityId, Boolean availability, String until) {
        activityProgressBar.setVisibility(View.VISIBLE);
        PresenceManager.getInstance().publishPresence(cid, activityId, availability, until, getActivity(), new PresenceCallback() {

            @Override
            public void onSuccess() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        reloadContact();
                    }
                });

                activityProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        reloadContact();
                    }
                });

                activityProgressBar.setVisibility(View.GONE);
                EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
            }
        });
    }

    private View transferLayout = null;

    /**
     * Dims the transfer row to 70% while it is pressed and restores it on release or cancel. It
     * returns false so the event still reaches the click listener.
     */
    private View.OnTouchListener transferTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    transferLayout.setAlpha(.7f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    transferLayout.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    /**
     * Starts a transfer to the phoneNumber field, which holds the number of the most recent
     * preferred-number detail row, labelled with displayName. A failure posts an error alert under
     * the key "transferfailed". A success shows a toast only for a blind transfer in HTTP mode;
     * any other success is silent.
     */
    private View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallTransferManager.startTransfer((AppCompatActivity) getActivity(), phoneNumber, displayName, new CallTransferManager.TransferTypeListener() {
                @Override
                public void onTransferFailed(CallTransferManager.TransferMode transferMode, int errorCode, String errorText) {
                    EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed", errorText, true);
                }

                @Override
                public void onTransferSucceeded(CallTransferManager.TransferMode transferMode, PreferenceStore.TransferType transferType, String targetText) {
                    if (transferType == PreferenceStore.TransferType.BLIND_TRANSFER) {
                        if (transferMode == CallTransferManager.TransferMode.HTTP) {
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    };

    /**
     * Runs after populateDetailRows in the details observer, so phoneNumber already reflects the
     * current cursor. The row is shown only when transfer is available and a number exists, and it
     * is disabled while a transfer is in progress. Otherwise the in-progress state is reset and
     * the row is hidden.
     */
    private void updateTransferButton() {
        // transfer visibility
        transferLayout = getActivity().findViewById(R.id.transferLayout);
        if (CallTransferManager.isTransferAvailable(getActivity())
                && !TextUtils.isEmpty(phoneNumber)) {
            transferLayout.setVisibility(View.VISIBLE);
            transferLayout.setClickable(true);
            transferLayout.setOnTouchListener(transferTouchListener);
            transferLayout.setOnClickListener(transferClickListener);

            if (CallTransferManager.isTransferInProgress()) {
                setTransferEnabled(false);
            } else {
                setTransferEnabled(true);
            }
        } else {
            CallTransferManager.resetInProgress(false);
            transferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the detail rows from the details cursor, switching on the integer "type" column.
     * Rows that can occur several times (plain numbers, fields) are removed and inflated again on
     * every call. Single rows (preferred number, email, address, chat) are found by their tag and
     * reused. Type 100 rows build the header info text, and unknown types are ignored.
     */
    private void populateDetailRows(Cursor cursor) {
        LinearLayout vcardDetailRows = (LinearLayout ) getActivity().findViewById(R.id.vcard);

        // Remove existing phone number entries
        while (vcardDetailRows.findViewWithTag("DATA_TYPE_PHONENUMBER") != null) {
            // Each pass removes one tagged view, and the loop repeats until no view with that tag
            // is left, so all earlier phone rows disappear before the cursor is read.
            vcardDetailRows.removeView(vcardDetailRows.findViewWithTag("DATA_TYPE_PHONENUMBER"));
        }
        // Remove existing field entries
        while (vcardDetailRows.findViewWithTag("DATA_TYPE_FIELD") != null) {
            vcardDetailRows.removeView(vcardDetailRows.findViewWithTag("DATA_TYPE_FIELD"));
        }

        // Go through the cursor
        String name = "";
        // moveToNext starts from the cursor's current position. On a cursor still at its initial
        // position it visits every row.
        while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));

            switch (type) {
                // Preferred number row. It writes the phoneNumber and contactId fields, which the
                // header call button and transferClickListener read at click time. If several type
                // 1 rows exist, the last one wins.
                case 1:
                    View preferredNumberLayout = vcardDetailRows.findViewWithTag("DATA_TYPE_PREFERRED_NUMBER");
                    if (preferredNumberLayout == null) {
                        preferredNumberLayout = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        preferredNumberLayout.setTag("DATA_TYPE_PREFERRED_NUMBER");
                        vcardDetailRows.addView(preferredNumberLayout);
                    }
                    final String preferredPhoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
                    phoneNumber = preferredPhoneNumber;
                    final String preferredContactId = cursor.getString(cursor.getColumnIndex("cid"));
                    contactId = preferredContactId;
                    preferredNumberLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) preferredNumberLayout.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_call_title));
                    ((ImageView) preferredNumberLayout.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_call);
                    ((ImageView) preferredNumberLayout.findViewById(R.id.second_action_button)).setClickable(true);

                    // A data2 value of 1 shows the in-call hint text; any other value hides the
                    // second text line.
                    if (cursor.getInt(cursor.getColumnIndex("data2")) == 1) {
                        ((TextView) preferredNumberLayout.findViewById(R.id.text2)).setText(getResources().getString(R.string.detail_start_call_incall));
                    } else {
                        ((TextView) preferredNumberLayout.findViewById(R.id.text2)).setVisibility(View.GONE);
                    }

                    preferredNumberLayout.findViewById(R.id.second_action_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallManager.getInstance().placeCall2(preferredPhoneNumber, getActivity(),
                                                                preferredContactId, null);
                        }
                    });

                    // When transfer is available, the third action icon starts a transfer to the
                    // number captured for this row, not to the phoneNumber field.
                    if (CallTransferManager.isTransferAvailable(getActivity())) {

                        preferredNumberLayout.findViewById(R.id.action_icon_three).setVisibility(View.VISIBLE);
                        preferredNumberLayout.findViewById(R.id.action_icon_three).setClickable(true);
                        preferredNumberLayout.findViewById(R.id.action_icon_three).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallTransferManager.startTransfer((AppCompatActivity) getActivity(), preferredPhoneNumber, displayName, new CallTransferManager.TransferTypeListener() {
                                    @Override
                                    public void onTransferFailed(CallTransferManager.TransferMode transferMode, int errorCode, String errorText) {
                                        EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed", errorText, true);
                                    }

                                    @Override
                                    public void onTransferSucceeded(CallTransferManager.TransferMode transferMode, PreferenceStore.TransferType transferType, String targetText) {

                                        if (transferType == PreferenceStore.TransferType.BLIND_TRANSFER) {
                                            if (transferMode == CallTransferManager.TransferMode.HTTP) {
                                                EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        preferredNumberLayout.findViewById(R.id.action_icon_three_divider).setVisibility(View.VISIBLE);
                        // When transfer is available, the preferred number row stays shown and
                        // offers transfer beside its call action.
                        preferredNumberLayout.setVisibility(View.VISIBLE);
                    } else {
                        preferredNumberLayout.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
                        preferredNumberLayout.findViewById(R.id.action_icon_three_divider).setVisibility(View.GONE);
                        preferredNumberLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                // A new row is inflated for every type 7 entry. The number is shown as text, the
                // action icon places a call and the second button opens an SMS composer. smsNumber
                // is overwritten for each such row, so the header SMS button targets the last one
                // in the cursor.
                case 7:
                    View phoneNumberLayout = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                    phoneNumberLayout.setTag("DATA_TYPE_PHONENUMBER");
                    vcardDetailRows.addView(phoneNumberLayout);

                    // These locals shadow the contactId and phoneNumber fields. Each row's
                    // listeners capture their own values, and the fields are left as the
                    // preferred-number row set them.
                    final String contactId = cursor.getString(cursor.getColumnIndex("cid"));
                    final String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
                    smsNumber = phoneNumber;

                    phoneNumberLayout.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                    ((ImageView) phoneNumberLayout.findViewById(R.id.second_action_button)).setVisibility(View.VISIBLE);
                    ((ImageView) phoneNumberLayout.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_sms);
                    ((ImageView) phoneNumberLayout.findViewById(R.id.second_action_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.fromParts(
                                    "smsto", phoneNumber, null));
                            startActivity(intent);
                        }
                    });
                    phoneNumberLayout.findViewById(R.id.second_action_button).setClickable(true);

                    ((TextView) phoneNumberLayout.findViewById(R.id.text1)).setText(R.string.detail_call_title);
                    ((TextView) phoneNumberLayout.findViewById(R.id.text2)).setText(cursor.getString(cursor
                                .getColumnIndex("data1")));

                    final ImageView callActionDetails = (ImageView) phoneNumberLayout.findViewById(R.id.action_icon);
                    callActionDetails.setVisibility(View.VISIBLE);
                    callActionDetails.setClickable(true);
                    callActionDetails.setImageResource(R.drawable.ic_content_call);
                    callActionDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallManager.getInstance().placeCall2(phoneNumber, getActivity(), contactId, null);
                        }
                    });

                    if (CallTransferManager.isTransferAvailable(getActivity())) {

                        phoneNumberLayout.findViewById(R.id.action_icon_three).setVisibility(View.VISIBLE);
                        phoneNumberLayout.findViewById(R.id.action_icon_three).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallTransferManager.startTransfer((AppCompatActivity) getActivity(), phoneNumber, displayName, new CallTransferManager.TransferTypeListener() {
                                    @Override
                                    public void onTransferFailed(CallTransferManager.TransferMode transferMode, int errorCode, String errorText) {
                                        EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed", errorText, true);
                                    }

                                    @Override
                                    public void onTransferSucceeded(CallTransferManager.TransferMode transferMode, PreferenceStore.TransferType transferType, String targetText) {

                                        if (transferType == PreferenceStore.TransferType.BLIND_TRANSFER) {
                                            if (transferMode == CallTransferManager.TransferMode.HTTP) {
                                                EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        phoneNumberLayout.findViewById(R.id.action_icon_three).setClickable(true);
                        phoneNumberLayout.findViewById(R.id.action_icon_three_divider).setVisibility(View.VISIBLE);
                    } else {
                        phoneNumberLayout.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
                        phoneNumberLayout.findViewById(R.id.action_icon_three_divider).setVisibility(View.GONE);
                    }
                    break;

                // Email row, reused by its tag. It makes the header mail action and its divider
                // visible, and a tap on the whole row opens a mailto composer; the icon button
                // itself is not clickable.
                case 3:
                    View emailLayout = vcardDetailRows.findViewWithTag("DATA_TYPE_EMAIL");
                    if (emailLayout == null) {
                        emailLayout = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        emailLayout.setTag("DATA_TYPE_EMAIL");
                        vcardDetailRows.addView(emailLayout);
                    }

                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail_divider).setVisibility(View.VISIBLE);
                    emailLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) emailLayout.findViewById(R.id.text1)).setText(R.string.detail_email_title);
                    ((TextView) emailLayout.findViewById(R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("data1")));
                    ((ImageView) emailLayout.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_email);
                    ((ImageView) emailLayout.findViewById(R.id.second_action_button)).setClickable(false);

                    // Stores the address both in the email field, which mailOnClickListener reads
                    // at click time, and in a final local that this row's listener captures.
                    final String mailAddress = email = cursor.getString(cursor.getColumnIndex("data1"));
                    emailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.fromParts(
                                    "mailto", mailAddress, null));
                            startActivity(intent);
                        }
                    });
                    break;

                // Address row. It sets the header mail action invisible, so when both email and
                // address rows exist, the mail action's visibility follows whichever row comes
                // later in the cursor.
                case 15:
                    View addressLayout = vcardDetailRows.findViewWithTag("DATA_TYPE_ADDRESS");
                    if (addressLayout == null) {
                        addressLayout = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        addressLayout.setTag("DATA_TYPE_ADDRESS");
                        vcardDetailRows.addView(addressLayout);
                    }

                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail_divider).setVisibility(View.INVISIBLE);
                    addressLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) addressLayout.findViewById(R.id.text1)).setText(R.string.add_local_contact_section_header_address);

                    // The lines are joined in the order data1, data3, data2, data4, skipping empty
                    // ones, and each is followed by a newline. For example, data1 "Main St 1",
                    // data3 null, data2 "Springfield", data4 "" gives "Main St 1\nSpringfield\n".
                    String address1 = cursor.getString(cursor.getColumnIndex("data1"));
                    String address2 = cursor.getString(cursor.getColumnIndex("data3"));
                    String address3 = cursor.getString(cursor.getColumnIndex("data2"));
                    String address4 = cursor.getString(cursor.getColumnIndex("data4"));

                    String addressText = "";
                    if (!TextUtils.isEmpty(address1)) {
                        addressText += address1 + "\n";
                    }
                    if (!TextUtils.isEmpty(address2)) {
                        addressText += address2 + "\n";
                    }
                    if (!TextUtils.isEmpty(address3)) {
                        addressText += address3 + "\n";
                    }
                    if (!TextUtils.isEmpty(address4)) {
                        addressText += address4 + "\n";
                    }

                    ((TextView) addressLayout.findViewById(R.id.text2)).setText(addressText);
                    break;
                // Chat row, reused by its tag. A data2 value of 1 shows the away text and idle
                // icon; otherwise the text line is hidden. A tap opens the chat through
                // BelrazoManager only when collaboration is enabled for the contact, the
                // collaboration feature flag is on and BelrazoManager reports it is linked.
                // Otherwise the hosting activity, cast to ChatListFragment.SessionListener, opens
                // the conversation.
                case 2:
                    View chatLayout = vcardDetailRows.findViewWithTag("DATA_TYPE_CHAT");
                    if (chatLayout == null) {
                        chatLayout = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        chatLayout.setTag("DATA_TYPE_CHAT");
                        vcardDetailRows.addView(chatLayout);
                    }

                    chatLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) chatLayout.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_start_chat_title));

                    if (cursor.getInt(cursor.getColumnIndex("data2")) == 1) {
                        ((TextView) chatLayout.findViewById(R.id.text2)).setText(
                                getResources().getString(R.string.detail_start_chat_state_away));
                        ((ImageView) chatLayout.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_chat_idle);
                    } else {
                        ((TextView) chatLayout.findViewById(R.id.text2)).setVisibility(View.GONE);
                        ((ImageView) chatLayout.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_chat_normal);
                    }

                    ((ImageView) chatLayout.findViewById(R.id.second_action_button)).setClickable(false);

                    final String chatId = cursor.getString(cursor.getColumnIndex("cid"));
                    chatLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle conversationInfo = new Bundle();
                            conversationInfo.putString("id", chatId);
                            conversationInfo.putString("displayname", displayName);

                            boolean belrazoRunning = BelrazoManager.getInstance(getActivity().getApplication()).isLinked();

                            if (collaborationEnabled && PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureCollaboration, false) && belrazoRunning) {
                                BelrazoManager.getInstance(getActivity().getApplication()).openChatById(chatId, (MainFragmentActivity) getActivity(), null);
                            } else {
                                ((ChatListFragment.SessionListener) getActivity()).openDetails(conversationInfo);
                            }
                        }
                    });

                    // The chat row is hidden when the chats menu entry is configured as invisible,
                    // even though it has been bound.
                    if (!MenuConfig.getInstance().isItemVisible("menu_chats", getActivity())) {
                        chatLayout.setVisibility(View.GONE);// hide chat button when chat is disabled on menu
                    }

                    break;
                // Types 8 to 14 are directory fields. A row is inflated and bound for each, but it
                // is added to the container only when data1 is neither empty nor the literal text
                // "null".
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    View detailLayout = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                    detailLayout.setTag("DATA_TYPE_FIELD");

                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data1")))
                            && !"null".equals(cursor.getString(cursor.getColumnIndex("data1")))) {
                        vcardDetailRows.addView(detailLayout);
                    }

                    detailLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);

                    // With directory fields off, every row gets the generic field title. With them
                    // on, data2 is looked up as a directory field key: its label is used, or its
                    // id when the label is empty, or the raw key when no field matches.
                    if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureDirectoryFields, false)) {
                        ((TextView) detailLayout.findViewById(R.id.text1)).setText(getString(R.string.detail_field_title));
                    } else {
                        cursor.getString(cursor.getColumnIndex("data2"));
                        DirectoryField field = SessionConfigManager.getInstance().getDirectoryField(cursor.getString(cursor.getColumnIndex("data2")));
                        if (field != null) {
                            if (TextUtils.isEmpty(field.getLabel())) {
                                ((TextView) detailLayout.findViewById(R.id.text1)).setText(field.getId());
                            } else {
                                ((TextView) detailLayout.findViewById(R.id.text1)).setText(field.getLabel());
                            }
                        } else {
                            ((TextView) detailLayout.findViewById(R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("data2")));
                        }
                    }

                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data1")))
                            && !"null".equals(cursor.getString(cursor.getColumnIndex("data1")))) {
                        ((TextView) detailLayout.findViewById(R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("data1")));
                    }
                    break;
                // Type 100 rows build the header info line from data2 as a prefix and data1 as a
                // value. For example, prefix "Sales" and value "Manager" give "Sales, Manager";
                // only the value gives "Manager"; only the prefix gives "Sales". A later row with
                // a non-empty prefix replaces the earlier text.
                case 100:
                    String value = cursor.getString(cursor.getColumnIndex("data1"));
                    String prefix = cursor.getString(cursor.getColumnIndex("data2"));
                    if (!TextUtils.isEmpty(prefix)) {
                        name = prefix;
                    }

                    if (!TextUtils.isEmpty(value)) {
                        if (!TextUtils.isEmpty(prefix)) {
                            name += ", ";
                        }
                        name += value;
                    }
                    break;
            }
        }

        ((TextView) getActivity().findViewById(R.id.header).findViewById(R.id.detail_header_info)).setText(name + "");
    }

    /**
     * The four presence access rights are read by bindContactInfo from the contact cursor, with
     * NONE used when a column is null; they stay null until the first contact bind. bindPresence
     * uses the activity, role and note rights to choose between editable and read-only controls,
     * and the scheduled-presence "more" button passes all four on.
     */
    private ContactsManager.PresenceAccesRight futurePresenceAccess = null;
    private ContactsManager.PresenceAccesRight activityAccess = null;
    private ContactsManager.PresenceAccesRight roleAccess = null;
    private ContactsManager.PresenceAccesRight noteAccess = null;

    /**
     * Rebinds the action buttons and invalidates the fragment's view
     */
    private void refreshView() {
        // Called by each of the three observers after it binds, so the header buttons are wired
        // whichever cursor arrives first. The invalidate is skipped when the fragment has no view.
        bindActionButtons();
        if (getView() != null)
            getView().invalidate();
    }

    /**
     * Set from supportsCollaboration on every contact bind, and read again by the chat row click
     * handlers when they are tapped.
     */
    private Boolean collaborationEnabled;

    /**
     * True only when the "collaboration" column is "1" and "caps" is non-null and contains
     * "COLLABORATION". For example, caps "MESSAGE,SMS" with collaboration "1" gives false.
     */
    private boolean supportsCollaboration(Cursor c) {
        return "1".equals(c.getString(c.getColumnIndex("collaboration"))) && !c.isNull(c.getColumnIndex("caps"))
                && c.getString(c.getColumnIndex("caps")).contains("COLLABORATION");
    }

    /**
     * Shows an edit dialog for the presence note. It contains an EditText with a clear button that
     * appears only while there is text. OK sends the new note through PresenceManager.updateNote
     * when it differs from the current note, and both callbacks reload the contact. Cancel only
     * closes the dialog.
     */
    private void showNoteDialog(String note) {
        AlertDialog.Builder note_builder = new AlertDialog.Builder(getActivity());

        note_builder.setTitle(R.string.presence_note_tile);

        View noteViewContentContainer = LayoutInflater.from(getActivity())
                .inflate(R.layout.edittext_with_clear_button, null);
        ImageView clearButtonImageView;
        clearButtonImageView = (ImageView) noteViewContentContainer
                .findViewById(R.id.clearButtonImageView);
        final EditText text = (EditText) noteViewContentContainer.findViewById(R.id.NoteEditText);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If there is some text in the edit text - show the clearbutton
                if (s.length() == 0) {
                    // hide cross icon
                    clearButtonImageView.setVisibility(View.INVISIBLE);
                } else {
                    // show cross icon
                    clearButtonImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("");
            }
        });

        text.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // A null note leaves the field empty. Otherwise the text is filled in and the cursor is
        // placed after its last character.
        if (note != null) {
            text.setText(note);
            text.setSelection(note.length());
        }

        note_builder.setView(noteViewContentContainer);
        note_builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newNote = text.getText().toString();

                // Compares against the note field, not the dialog's argument. For example, an
                // unchanged "Out of office" sends nothing; a contact with no note sends an update
                // even if the user submits empty text.
                if (ContactDetailsFragment.this.note == null || !ContactDetailsFragment.this.note.equals(newNote)) {
                    String cid = getArguments().getString("contact.id");

                    // The id comes from the "contact.id" argument, and the same id is used for
                    // every presence and contact action in this class.
                    PresenceManager.getInstance().updateNote(cid, newNote, getActivity(), new PresenceCallback() {
                        @Override
                        public void onSuccess() {
                            reloadContact();
                        }

                        @Override
                        public void onFailure() {
                            reloadContact();
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
                        }
                    });
                }

            }
        });
        note_builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        note_builder.show();
    }

    /**
     * The three loads use the fragment arguments, and their results come back through the
     * observers registered in observeData. The isAdded check matters because presence callbacks,
     * posted runnables and the 300 ms delayed reload can run after the fragment has been detached.
     */
    private void reloadContact() {
        // Only reload the contact while the fragment is added
        if (isAdded()) {
            viewModel.loadContact(getArguments());
            viewModel.loadCallHistory(getArguments());
            viewModel.loadContactDetails(getArguments());
        }
    }

    /**
     * Dims the custom activity button to half opacity while it is pressed and restores it on
     * release or cancel. It returns false so the click still fires.
     */
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    customActivityButton.setAlpha(.5f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    customActivityButton.setAlpha(1f);
                    break;
            }

            return false;
        }
    };

    /**
     * Linear search of the activity adapter for an item with this id. It returns -1 when the id is
     * empty, the spinner is not yet bound or nothing matches. For example, items with ids [A, B,
     * C] and id "B" give 1.
     */
    private int findActivityPosition(String activityId) {
        int result = -1;

        if (!TextUtils.isEmpty(activityId) && activitySpinner != null) {
            for (int i = 0; i < activitySpinner.getAdapter().getCount(); i++) {
                if (((UserActivity) activitySpinner.getAdapter().getItem(i)).getId().equals(activityId)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same search over the role adapter's Role items, with the same -1 cases.
     */
    private int findRolePosition(String roleId) {
        int result = -1;

        if (!TextUtils.isEmpty(roleId) && roleSpinner != null) {
            for (int i = 0; i < roleSpinner.getAdapter().getCount(); i++) {
                if (((Role) roleSpinner.getAdapter().getItem(i)).getId().equals(roleId)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Activity adapter for the presence spinner. Besides ArrayAdapter's own storage it keeps a
     * LinkedList copy that getItem reads from. An override lets the item whose id matches
     * overrideActivityId show a given name, expiry and icon in the collapsed view instead of its
     * own.
     */
    public static class ActivitySpinnerAdapter extends ArrayAdapter<UserActivity> {

        LinkedList<UserActivity> items = null;

        private Drawable overrideIcon = null;
        private String overrideName = null;
        private String overrideExpiry = null;
        private String overrideActivityId = null;

        public ActivitySpinnerAdapter(Context context, int resource, Collection<UserActivity> activities) {
            super(context, resource);

            // The list is a copy of the given collection, so later changes to that collection do
            // not affect the adapter. get(position) on a LinkedList walks the nodes, which is
            // linear in the position.
            items = new LinkedList<UserActivity>(activities);
            addAll(items);
        }

        @Override
        public UserActivity getItem(int position) {
            // Returns null instead of indexing when the copy is empty, which is why the selection
            // listener checks newActivity for null.
            if (items != null && items.size() > 0) {
                return items.get(position);
            } else {
                return null;
            }
        }

        /**
         * Allows resource items to be overridden with a string representation
         */
        public void setOverride(Drawable icon, String name, String expiry, String activityId) {
            // Passing null for icon and name while keeping an id makes the matching item fall back
            // to its own name and its active or inactive colour. The selection listener does this
            // right after the user picks a new activity.
            overrideIcon = icon;
            overrideName = name;
            overrideExpiry = expiry;
            overrideActivityId = activityId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity currentItem = super.getItem(position);
            // Rows for the "NO_ACTIVITY_SET" item always get a freshly inflated view. That row
            // sets no compound drawable, so a recycled view would keep the previous row's presence
            // icon.
            if (convertView == null || "NO_ACTIVITY_SET".equals(currentItem.getId())) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);
            }

            TextView textView1 = (TextView) convertView.findViewById(R.id.text1);
            TextView textView2 = (TextView) convertView.findViewById(R.id.text2);
            textView1.setText(currentItem.getName());

            if (!"NO_ACTIVITY_SET".equals(currentItem.getId())) {
                if (currentItem.isActive()) {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
                textView1.setCompoundDrawablePadding(8);
            }
            textView1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            // Converts 10 dp to pixels for the top and bottom padding. For example, at a density
            // of 2.0 the padding is 20 px on each side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(convertView.getPaddingLeft(), padding, convertView.getPaddingRight(), padding);

            return convertView;
        }

        /**
         * Collapsed spinner view. The end-time line is hidden by default and shown only for the
         * overridden item when it has a non-empty expiry. Items that do not match the override
         * show their own name with a green or red icon, depending on isActive.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);
            }
            TextView textView1 = (TextView) convertView.findViewById(R.id.text1);
            TextView textView2 = (TextView) convertView.findViewById(R.id.text2);
            convertView.findViewById(R.id.time_layout).setVisibility(View.GONE);
            UserActivity currentItem = super.getItem(position);
            // The override applies only to the item whose id equals overrideActivityId. After the
            // user picks another activity, the override id is moved to that item with no name or
            // icon.
            if (overrideActivityId != null && TextUtils.equals(overrideActivityId, currentItem.getId())) {
                if (overrideName != null) {
                    textView1.setText(overrideName);

                    if (!TextUtils.isEmpty(overrideExpiry)) {
                        // The expiry is wrapped in bold HTML after the localized "ends" text. For
                        // example, an expiry "Mon 17:00" renders as that text followed by a bold
                        // "Mon 17:00".
                        textView2.setText(
                                Html.fromHtml(getContext().getString(R.string.presence_activity_ends) + " <b>" + overrideExpiry + "</b>"));
                        convertView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);

                    }
                } else {
                    textView1.setText(currentItem.getName());
                }

                if (overrideIcon != null) {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(overrideIcon, null, null, null);
                } else if (currentItem.isActive()) {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else if (!currentItem.isActive()) {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }

            } else {
                textView1.setText(currentItem.getName());
                if (currentItem.isActive()) {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else if (!currentItem.isActive()) {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            }

            textView1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));

            textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));

            return convertView;
        }
    }

    /**
     * Role adapter using the platform's simple spinner item layouts. Only the name is shown, in
     * the app's gray text colour, and drop-down rows get 10 dp of vertical padding.
     */
    public static class RoleSpinnerAdapter extends ArrayAdapter<Role> {
        public RoleSpinnerAdapter(Context context, int resource, Collection<Role> roles) {
            super(context, resource);
            addAll(new LinkedList<Role>(roles));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }

            Role role = getItem(position);
            TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
            textView1.setText(role.getName());
            textView1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(convertView.getPaddingLeft(), padding, convertView.getPaddingRight(), padding);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_spinner_item, null);
            }

            Role role = getItem(position);
            TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
            textView1.setText(role.getName());
            textView1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));

            return convertView;
        }
    }

    /**
     * Binds note, activity, expiry and role from the first contact row into presenceLayout. It
     * relies on bindContactInfo having already set noteAccess, activityAccess and roleAccess for
     * the same cursor. WRITE access shows spinners, an editable note and the end-time button; any
     * other right shows plain text.
     */
    private void bindPresence(Cursor cursor, View presenceLayout) {

        // Personal contacts don't show presence
        if ("PERSONAL".equals(cursor.getString(cursor.getColumnIndex("type")))) {
            // Contacts of type PERSONAL have the presence block hidden, but binding continues
            // below.
            presenceLayout.setVisibility(View.GONE);
        }

        TextView noteView = (TextView) presenceLayout.findViewById(R.id.noteTextField);

        // The click handler reads this field when tapped, so it always opens the dialog with the
        // note from the latest bind.
        note = cursor.getString(cursor.getColumnIndex("note"));
        noteView.setText(note);
        // Only WRITE access gets the edit icon and a click handler; otherwise the compound
        // drawables are cleared.
        if (noteAccess == ContactsManager.PresenceAccesRight.WRITE) {
            noteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_edit, 0);
            noteView.setClickable(true);
            noteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoteDialog(note);
                }
            });
        } else {
            noteView.setCompoundDrawables(null, null, null, null);
        }

        final TextView activityView = (TextView) presenceLayout.findViewById(R.id.activity_textview);
        String activityName = "";
        activityId = cursor.getString(cursor.getColumnIndex("act_id"));
        String expiry = "";

        // The activity name is looked up from the session configuration. An unknown or invalid id
        // throws IllegalActivityIdException, which is ignored so the name stays empty.
        try {
            if (SessionConfigManager.getInstance().getActivity(activityId) != null) {
                activityName = SessionConfigManager.getInstance().getActivity(activityId).getName();
                if (activityName == null) {
                    activityName = "";
                }
            }
        } catch (IllegalActivityIdException e) {
            // Don't try to load invalid or unknown activity id
        }

        expiryTime = cursor.getString(cursor.getColumnIndex("act_exp"));

        // Null, empty and "never" leave expiry empty, so no end time is shown. Any other value is
        // parsed as an ISO date and formatted for display.
        if (expiryTime != null && expiryTime.length() > 0 && !expiryTime.equals("never")) {
            expiry = EvrizoUtils.formatDateAndTime(EvrizoUtils.parseIsoDate(cursor.getString(cursor.getColumnIndex("act_exp"))),
                    getActivity().getApplicationContext());
        }

        // "avail" of "1" gives the green icon and "0" the red one. Any other value leaves the icon
        // null and available unchanged.
        Drawable statusIcon = null;
        if ("1".equals(cursor.getString(cursor.getColumnIndex("avail")))) {
            statusIcon = getResources().getDrawable(R.drawable.ic_presence_green);
            available = true;
        } else if ("0".equals(cursor.getString(cursor.getColumnIndex("avail")))) {
            statusIcon = getResources().getDrawable(R.drawable.ic_presence_red);
            available = false;
        }

        // When the contact is in a call, the line-state icon replaces the availability icon.
        if ("1".equals(cursor.getString(cursor.getColumnIndex("incall")))) {
            statusIcon = getResources().getDrawable(R.drawable.ic_line_state);
        }

        // Activity view / spinner
        activitySpinner = (Spinner) presenceLayout.findViewById(R.id.activity_spinner);
        customActivityButton = (ImageButton) presenceLayout.findViewById(R.id.custom_activity_button);
        // With write access the read-only activity text is hidden and the spinner layout is shown.
        // Both progress bars are looked up here, and updatePresence depends on activityProgressBar
        // being set.
        if (activityAccess == ContactsManager.PresenceAccesRight.WRITE) {
            roleProgressBar = (ProgressBar) presenceLayout.findViewById(R.id.progress_bar_role);
            activityProgressBar = (ProgressBar) presenceLayout.findViewById(R.id.progress_bar_activity);
            activityView.setVisibility(View.GONE);
            presenceLayout.findViewById(R.id.activity_spinner_layout).setVisibility(View.VISIBLE);
            final String name = activityName;
            final String lexpiry = expiry;
            final String lactivityId = activityId;
            // A new adapter is built on every bind from the session's activity list. The override
            // makes the contact's current activity show the computed name, status icon and expiry.
            final ActivitySpinnerAdapter activityAdapter = new ActivitySpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, SessionConfigManager.getInstance().getActivities());
            activityAdapter.setOverride(statusIcon, name, lexpiry, lactivityId);
            activityAdapter.setDropDownViewResource(R.layout.spinner_activity_layout);
            activitySpinner.setAdapter(activityAdapter);

            // Selects without animation, and only when the current activity is in the list;
            // otherwise the spinner keeps its default position.
            int position = findActivityPosition(activityId);
            if (position > -1 && activitySpinner.getAdapter().getCount() > 0) {
                activitySpinner.setSelection(position, false);
            }

            activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    ActivitySpinnerAdapter adapter = (ActivitySpinnerAdapter) activitySpinner.getAdapter();
                    UserActivity newActivity = activityAdapter.getItem(position);

                    // Acts only after a real touch, for a non-null item whose id differs from the
                    // current activityId. The override is reset so the pick shows its own name,
                    // and the new activity is published with availability null and end time
                    // "never".
                    if (activitySpinnerTouched && newActivity != null && !TextUtils.equals(activityId, newActivity.getId())) {

                        adapter.setOverride(null, null, null, newActivity.getId());
                        activitySpinner.setSelection(position);

                        final String activity_id = newActivity.getId();
                        String cid = getArguments().getString("contact.id");
                        updatePresence(cid, activity_id, null, "never");

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Records that the user touched the spinner. It returns false so the spinner still
            // opens its drop-down.
            activitySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    activitySpinnerTouched = true;
                    return false;
                }
            });

            // Opens PresenceEndTimeDialog with the raw expiry, the selected activity id if any,
            // the availability and a contacts_presence flag. This fragment is set as its target
            // with request code 1000, and the result is handled in onActivityResult.
            customActivityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endTimeDialog = new PresenceEndTimeDialog();
                    Bundle args = new Bundle();
                    args.putString("expiry_time", expiryTime);
                    UserActivity item = getSelectedActivity();
                    if (item != null) {
                        args.putString("activity_id", item.getId());
                    }
                    args.putBoolean("availability", available);
                    args.putBoolean("contacts_presence", true);
                    endTimeDialog.setArguments(args);
                    endTimeDialog.show(getFragmentManager().beginTransaction(), "endtimefragment");
                    endTimeDialog.setTargetFragment(ContactDetailsFragment.this, 1000);
                }
            });

            // Handle custom activity button alpha
            customActivityButton.setOnTouchListener(buttonTouchListener);

        } else {
            // Read-only mode shows the activity name with the status icon. The expiry line is made
            // visible only when an expiry was formatted.
            activityView.setVisibility(View.VISIBLE);
            presenceLayout.findViewById(R.id.activity_spinner_layout).setVisibility(View.GONE);
            activityView.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);
            activityView.setText(activityName);

            if (!TextUtils.isEmpty(expiry)) {
                TextView activityExpiryTextview = (TextView) presenceLayout.findViewById(R.id.activity_expiry_textview);
                activityExpiryTextview
                        .setText(Html.fromHtml(getString(R.string.presence_activity_ends) + " <b>" + expiry + "</b>"));
                activityExpiryTextview.setVisibility(View.VISIBLE);
            }

        }

        // Role view / spinner
        final TextView roleView = (TextView) presenceLayout.findViewById(R.id.roleTextField);
        roleSpinner = (Spinner) presenceLayout.findViewById(R.id.role_spinner);
        String roleName = "";
        roleId = cursor.getString(cursor.getColumnIndex("role"));
        // With write access the role text is hidden and a new role adapter is bound, selecting the
        // current role when it is found. After a real touch, picking a different role sends
        // updateRole, showing roleProgressBar until the callback.
        if (roleAccess == ContactsManager.PresenceAccesRight.WRITE) {
            roleProgressBar = (ProgressBar) presenceLayout.findViewById(R.id.progress_bar_role);
            roleView.setVisibility(View.GONE);
            roleSpinner.setVisibility(View.VISIBLE);
            final RoleSpinnerAdapter roleAdapter = new RoleSpinnerAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, SessionConfigManager.getInstance().getRoles());
            roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            roleSpinner.setAdapter(roleAdapter);

            int position = findRolePosition(roleId);
            if (position > -1) {
                roleSpinner.setSelection(position);
            }

            roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (roleSpinnerTouched) {
                        RoleSpinnerAdapter adapter = (RoleSpinnerAdapter) roleSpinner.getAdapter();
                        Role newRole = roleAdapter.getItem(position);

                        if (newRole != null && !TextUtils.equals(roleId, newRole.getId())) {
                            String cid = getArguments().getString("contact.id");
                            roleProgressBar.setVisibility(View.VISIBLE);

                            PresenceManager.getInstance().updateRole(cid, newRole.getId(), getActivity(), new PresenceCallback() {
                                @Override
                                public void onSuccess() {
                                    // Both callbacks post reloadContact to run later and hide the
                                    // role progress bar; a failure also shows the presence-update
                                    // toast.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            reloadContact();
                                        }
                                    });
                                    roleProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure() {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            reloadContact();
                                        }
                                    });

                                    roleProgressBar.setVisibility(View.GONE);
                                    EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            roleSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    roleSpinnerTouched = true;
                    return false;
                }
            });
        } else {
            // Read-only mode looks up the role name. An unknown id throws IllegalRoleIdException,
            // which is printed and leaves the name empty.
            try {
                if (SessionConfigManager.getInstance().getRole(roleId) != null) {
                    roleName = SessionConfigManager.getInstance().getRole(roleId).getName();
                    if (roleName == null) {
                        roleName = "";
                    }
                }
            } catch (IllegalRoleIdException e) {
                e.printStackTrace();
            }
            roleView.setText(roleName);
            roleView.setVisibility(View.VISIBLE);
            roleSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the spinner has not been bound or has no items, so callers must handle a
     * missing selection.
     */
    private UserActivity getSelectedActivity() {
        if (activitySpinner != null && activitySpinner.getCount() > 0) {
            return (UserActivity) activitySpinner.getSelectedItem();
        }
        return null;
    }

    /**
     * Set from the preferred-number row in populateDetailRows and used by the header call button.
     */
    private String contactId;

    /**
     * Built from first and last name in bindContactInfo. It is used for the header, chat bundles,
     * transfer labels, the block title and syncContact.
     */
    private String displayName;

    private String email;

    /**
     * Reads the email field when tapped, so it uses the address from the latest email row.
     */
    private View.OnClickListener mailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.fromParts(
                    "mailto", email, null));
            startActivity(intent);
        }
    };

    /**
     * Reads smsNumber when tapped, which holds the number from the last type 7 row bound.
     */
    private View.OnClickListener smsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.fromParts(
                    "smsto", smsNumber, null));
            startActivity(intent);
        }
    };

    private String smsNumber;

    /**
     * Runs the default history sync first. When a display name is known, a sync is queued for it
     * and the reload is delayed by 300 ms; without one the contact is reloaded at once.
     */
    private void syncContact() {
        HistorySyncHelper.syncDefault(getActivity());

        if (!TextUtils.isEmpty(displayName)) {
            final String phoneNumber = displayName;
            if (!TextUtils.isEmpty(phoneNumber)) {
                ContactsManager.getInstance().queueSync(phoneNumber);
            } else {
                ContactsManager.getInstance().queueFullSync(true);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadContact();
                }
            }, 300L);
        } else {
            reloadContact();
        }
    }

    private void observeData() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed. The
        // contact observer runs bindContactInfo before bindFutureEvents because the latter reads
        // futurePresenceAccess, which the former sets.
        viewModel.getContact().observe(getViewLifecycleOwner(), cursor -> {
            bindContactInfo(cursor);
            bindFutureEvents();
            refreshView();
        });

        viewModel.getCallHistory().observe(getViewLifecycleOwner(), cursor -> {
            updateLogs(cursor);
            refreshView();
        });

        // populateDetailRows must come before updateTransferButton, because it sets the
        // phoneNumber that decides whether the transfer row is shown.
        viewModel.getContactDetails().observe(getViewLifecycleOwner(), cursor -> {
            populateDetailRows(cursor);
            updateTransferButton();
            refreshView();
        });
    }

    private String phoneNumber;

    /**
     * Registered in onResume and removed in onPause. Each callback changes the transfer row's
     * enabled state through setTransferEnabled.
     */
    private CallTransferManager.TransferListener transferListener = new CallTransferManager.TransferListener() {
        @Override
        public void onTransferAvailable() {
            setTransferEnabled(false);
        }

        @Override
        public void onTransferUnavailable() {
            setTransferEnabled(true);
        }
    };

    /**
     * Disabled shows the row at 70% opacity and enabled at full opacity. It needs transferLayout,
     * which updateTransferButton assigns.
     */
    private void setTransferEnabled(boolean enabled) {
        transferLayout.setEnabled(enabled);
        if (enabled) {
            transferLayout.setAlpha(1f);
        } else {
            transferLayout.setAlpha(.7f);
        }
    }

    /**
     * The message depends on contactStatus: FAVORITE or VIP warn that blocking also removes the
     * favorite, and CONTACT uses the plain message. Any other status, including null or BLOCKED,
     * leaves the message empty, so no dialog appears and nothing is blocked. OK blocks the contact
     * by its argument id.
     */
    private void confirmBlockContact() {
        String title = getString(R.string.block_contact, displayName);

        String message = "";

        if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())
                || TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
            message = getString(R.string.block_and_unfavorite_contact_confirmation_message);
        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
            message = getString(R.string.block_contact_confirmation_message);
        }

        if (!TextUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContactsManager.getInstance().blockContact(getArguments().getString("contact.id"));

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setTitle(title);

            AlertDialog removeDialog = builder.create();
            removeDialog.show();
        }
    }

    /**
     * After confirmation it deletes the contact row by id and notifies observers of the contacts
     * URI. It then blanks contactId and displayName on that contact's history rows and notifies
     * the history URI. Finally it asks ContactsManager to refresh the id and pops the back stack
     * to leave the screen.
     */
    private void confirmDeleteContact() {
        String message = getString(R.string.delete_contact_confirmation_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                /* Delete the contact */
                getActivity().getContentResolver().delete(ContactsProvider.contactsUri, "id = ?",
                        new String[]{getArguments().getString("contact.id")});
                getActivity().getContentResolver().notifyChange(ContactsProvider.contactsUri, null);

                /* Reset the contact ID and name on this contact's history */
                ContentValues someValues = new ContentValues();
                someValues.put("contactId", "");
                someValues.put("displayName", "");
                getActivity().getContentResolver().update(ContactsProvider.historyUri, someValues, "contactId = ?",
                        new String[]{getArguments().getString("contact.id")});

                getActivity().getContentResolver().notifyChange(ContactsProvider.historyUri, null);

                ContactsManager.refreshContact(getArguments().getString("contact.id"));

                /* Pop the back stack to leave the detail view */
                getFragmentManager().popBackStack();
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle(R.string.delete_contact);

        AlertDialog removeDialog = builder.create();
        removeDialog.show();
    }

    /**
     * FAVORITE and VIP statuses get a confirmation dialog, titled for VIP or favorites. BLOCKED
     * runs the same action immediately without a dialog, and other statuses do nothing. The action
     * either sets the contact back to plain contact status when FeatureContactStatus is on, or
     * unlinks it and passes whether the id contains "internal".
     */
    private void confirmRemoveContact() {
        if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())
                || TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
            String message = getString(R.string.un_favorite_contact_confirmation_message);
            String title = getString(R.string.remove_from_favorites);

            if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                title = getString(R.string.remove_from_vip);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /* Unfavorite the user */
                    if (PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureContactStatus, false)) {
                        ContactsManager.getInstance().setContactAsContact(getArguments().getString("contact.id"));
                    } else {
                        ContactsManager.getInstance().unlinkContact(getArguments().getString("contact.id"),
                                getArguments().getString("contact.id").contains("internal"));
                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setTitle(title);

            AlertDialog removeDialog = builder.create();
            removeDialog.show();
        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.BLOCKED.name())) {

            if (PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureContactStatus, false)) {
                ContactsManager.getInstance().setContactAsContact(getArguments().getString("contact.id"));
            } else {
                ContactsManager.getInstance().unlinkContact(getArguments().getString("contact.id"),
                        getArguments().getString("contact.id").contains("internal"));
            }

        }
    }

    /**
     * Wires the header call, chat, mail and SMS buttons. The call, mail and SMS handlers read the
     * fields when tapped, so they use the latest bound values. The chat button opens the
     * conversation through SessionListener using the argument id.
     */
    private void bindActionButtons() {
        View actionButtons = getActivity().findViewById(R.id.actions);

        final View call = actionButtons.findViewById(R.id.action_call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallManager.getInstance().placeCall2(phoneNumber, getActivity(), contactId, null);
            }
        });

        final View chat = actionButtons.findViewById(R.id.action_chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle conversationInfo = new Bundle();
                conversationInfo.putString("id", getArguments().getString("contact.id"));
                conversationInfo.putString("displayname", displayName);
                ((ChatListFragment.SessionListener) getActivity()).openDetails(conversationInfo);
            }
        });

        final View mail = actionButtons.findViewById(R.id.action_mail);
        mail.setOnClickListener(mailOnClickListener);

        final View sms = actionButtons.findViewById(R.id.action_sms);
        sms.setOnClickListener(smsOnClickListener);
    }

    /**
     * Set from the "inlist" column being "1". It chooses between the filled and hollow star when
     * the contact has no status.
     */
    boolean inContactList = false;

    /**
     * False for "INHERITED" and "local" types. It controls whether the delete item and the status
     * menu icon are shown.
     */
    boolean editable = false;

    /**
     * Binds the first row of the contact cursor into the header, action buttons and presence. An
     * empty cursor skips everything except the final visibility step for the presence block.
     */
    private void bindContactInfo(Cursor cursor) {
        View header = getActivity().findViewById(R.id.header);
        View actionButtons = getActivity().findViewById(R.id.actions);

        View presenceLayout = getActivity().findViewById(R.id.presence);

        if (cursor.moveToFirst()) {
            String inList = cursor.getString(cursor.getColumnIndex("inlist"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            if (TextUtils.equals(type, "INHERITED") ||
                    "local".equals(type)) {
                editable = false;
            } else {
                editable = true;
            }

            if (TextUtils.equals("1", inList)) {
                /* Contact is in the contact's list */
                inContactList = true;
            } else {
                inContactList = false;
            }

            // Each access column is converted with PresenceAccesRight.fromString, and a null
            // column becomes NONE. These must be set before bindPresence below and before the
            // observer calls bindFutureEvents.
            String futurePresenceAccessStr = cursor.getString(cursor.getColumnIndex("futurePresenceAccess"));
            if (futurePresenceAccessStr != null) {
                futurePresenceAccess = ContactsManager.PresenceAccesRight.fromString(futurePresenceAccessStr);
            } else {
                futurePresenceAccess = ContactsManager.PresenceAccesRight.NONE;
            }

            String activityAccessStr = cursor.getString(cursor.getColumnIndex("activityAccess"));
            if (activityAccessStr != null) {
                activityAccess = ContactsManager.PresenceAccesRight.fromString(activityAccessStr);
            } else {
                activityAccess = ContactsManager.PresenceAccesRight.NONE;
            }

            String noteAccessStr = cursor.getString(cursor.getColumnIndex("noteAccess"));
            if (noteAccessStr != null) {
                noteAccess = ContactsManager.PresenceAccesRight.fromString(noteAccessStr);
            } else {
                noteAccess = ContactsManager.PresenceAccesRight.NONE;
            }

            String roleAccessStr = cursor.getString(cursor.getColumnIndex("roleAccess"));
            if (roleAccessStr != null) {
                roleAccess = ContactsManager.PresenceAccesRight.fromString(roleAccessStr);
            } else {
                roleAccess = ContactsManager.PresenceAccesRight.NONE;
            }

            collaborationEnabled = supportsCollaboration(cursor);

            bindPresence(cursor, presenceLayout);

            // Set before the options menu is invalidated, so onPrepareOptionsMenu sees the new
            // status, editable and inContactList values.
            contactStatus = cursor.getString(cursor.getColumnIndex("contactStatus"));

            // If the contact list requires it add or remove the favoite option
            getActivity().invalidateOptionsMenu();

            // Joins first and last name with a space before the last name. For example, "Ana" and
            // "Lee" give "Ana Lee", and an empty first name with "Lee" gives " Lee".
            displayName = (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fname"))) ? "" : cursor
                    .getString(cursor.getColumnIndex("fname")))
                            + (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("lname"))) ? "" : " "
                                    + cursor.getString(cursor.getColumnIndex("lname")));
            ((TextView) header.findViewById(R.id.detail_header_name)).setText(displayName);

            // A "caps" value containing "MESSAGE" shows the header chat action when chats are
            // enabled in the menu configuration. An "idle" value of 1 picks the idle icon.
            if (!cursor.isNull(cursor.getColumnIndex("caps"))
                    && cursor.getString(cursor.getColumnIndex("caps")).contains("MESSAGE")) {

                if (MenuConfig.getInstance().isItemVisible("menu_chats", getActivity())) {
                    Drawable chatIcon;
                    if (!cursor.isNull(cursor.getColumnIndex("idle")) && cursor.getInt(cursor.getColumnIndex("idle")) == 1) {
                        chatIcon = getResources().getDrawable(R.drawable.ic_content_chat_idle);
                    } else {
                        chatIcon = getResources().getDrawable(R.drawable.ic_content_chat_normal);
                    }

                    actionButtons.findViewById(R.id.action_chat).setVisibility(View.VISIBLE);
                    actionButtons.findViewById(R.id.action_chat_divider).setVisibility(View.VISIBLE);

                    ((ImageView) actionButtons.findViewById(R.id.action_chat)).setImageDrawable(chatIcon);
                }
            }

            // update Collaboration button if needed
            if (collaborationEnabled) {
                // For collaboration contacts the chat row is created or reused by the same tag
                // that populateDetailRows uses. Because the two observers are independent, either
                // may create the row first and the other reuses it.
                LinearLayout vcardDetailRows = (LinearLayout) getActivity().findViewById(R.id.vcard);

                View chatLayout = vcardDetailRows.findViewWithTag("DATA_TYPE_CHAT");
                if (chatLayout == null) {
                    chatLayout = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                    chatLayout.setTag("DATA_TYPE_CHAT");
                    vcardDetailRows.addView(chatLayout);
                }

                chatLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                ((TextView) chatLayout.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_start_chat_title));

                chatLayout.findViewById(R.id.text2).setVisibility(View.GONE);

                ((ImageView) chatLayout.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_chat_normal);
                chatLayout.findViewById(R.id.second_action_button).setClickable(false);

                // This row uses the contact's "id" column as the chat id, while populateDetailRows
                // uses the detail row's "cid". Whichever binds later sets the click handler.
                final String chatId = cursor.getString(cursor.getColumnIndex("id"));

                chatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle conversationInfo = new Bundle();
                        conversationInfo.putString("id", chatId);
                        conversationInfo.putString("displayname", displayName);

                        boolean belrazoRunning = BelrazoManager.getInstance(getActivity().getApplication()).isLinked();

                        if (collaborationEnabled && PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureCollaboration, false)
                                && belrazoRunning) {
                            BelrazoManager.getInstance(getActivity().getApplication()).openChatById(chatId, (MainFragmentActivity) getActivity(),
                                    null);
                        } else {
                            ((ChatListFragment.SessionListener) getActivity()).openDetails(conversationInfo);
                        }
                    }
                });

                Drawable chatIcon;

                chatIcon = getResources().getDrawable(R.drawable.ic_content_chat_normal);

                actionButtons.findViewById(R.id.action_chat).setVisibility(View.VISIBLE);
                actionButtons.findViewById(R.id.action_chat_divider).setVisibility(View.VISIBLE);
                ((ImageView) actionButtons.findViewById(R.id.action_chat)).setImageDrawable(chatIcon);
            }

            // A "caps" value containing "SMS" shows the header SMS action and its divider.
            if (!cursor.isNull(cursor.getColumnIndex("caps"))
                    && cursor.getString(cursor.getColumnIndex("caps")).contains("SMS")) {
                actionButtons.findViewById(R.id.action_sms).setVisibility(View.VISIBLE);
                actionButtons.findViewById(R.id.action_sms_divider).setVisibility(View.VISIBLE);
            }

            final ImageView photo = (ImageView) header.findViewById(R.id.detail_header_photo);
            photo.setTag(cursor.getString(cursor.getColumnIndex("id")));
            // The fade-in animation is set only while the photo has no drawable, so it applies
            // until an image is loaded.
            if (photo.getDrawable() == null) {
                photo.setAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.fadein));
            }

            String id = cursor.getString(cursor.getColumnIndex("id"));

            // A new repository is created on each bind. The image is fetched on the IO scheduler
            // and delivered on the main thread. A bitmap replaces the photo, and an error shows
            // the default avatar if the view still has a context.
            ContactsRepository repository = new ContactsRepository((new DefaultSessionCredentials()),
                    new CachedRequest(), RequestQueueProvider.getInstance(getActivity()).getRequestQueue());
            repository.fetchContactImage(id, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {

                        @Override
                        public void onComplete() {
                            // Do nothing
                        }

                        @Override
                        public void onNext(Bitmap response) {
                            photo.setImageBitmap(response);
                            photo.invalidate();
                            photo.postInvalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (photo.getContext() != null) {
                                photo.setImageDrawable(ContextCompat.getDrawable(photo.getContext(), R.drawable.ic_avatar));
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Do nothing
                        }
                    });

        }

        // Hide presence for contact ids marked internal
        if (getArguments() != null && getArguments().getString("contact.id").contains("internal")) {
            // Runs even when the cursor is empty, so the presence block's final visibility depends
            // only on whether the argument id contains "internal".
            presenceLayout.setVisibility(View.GONE);
        } else {
            presenceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindFutureEvents() {
        // Falls back to NONE when this runs before any contact row has set the right, which hides
        // the section.
        if (futurePresenceAccess == null) {
            futurePresenceAccess = ContactsManager.PresenceAccesRight.NONE;
        }

        LinearLayout futureEvents = (LinearLayout) getActivity().findViewById(R.id.future_events_layout);
        final String cid = getArguments().getString("contact.id");

        if (!cid.trim().endsWith("@fnr") && futurePresenceAccess != ContactsManager.PresenceAccesRight.NONE) {
            getActivity().findViewById(R.id.future).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.futuretitle).setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.futuretitle).setTag(R.id.TAG_STICKY, "sticky");

            ((TextView) getActivity().findViewById(R.id.future_title))
                    .setText(getString(R.string.schedule_presence_title) + " - " + getString(R.string.today));

            if (futureEventsController == null) {
                futureEventsController = new ScheduleFragment(cid);
            }

            // clear events and rebind
            futureEventsController.clearEvents();
            futureEventsController.attach(getActivity(), futureEvents);

            getActivity().findViewById(R.id.future_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainFragmentActivity) getActivity()).showPresenceSettings(cid, futurePresenceAccess,
                            activityAccess, roleAccess, noteAccess);
                }
            });
        } else {
            getActivity().findViewById(R.id.future).setVisibility(View.GONE);
        }

    }

    /**
     * Any call intent delivered while the fragment is registered reloads the contact.
     */
    @Override
    public void onCallIntent(Intent intent) {
        reloadContact();
    }

    public ContactDetailViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 1000 with result code 1 from the end-time dialog, and only
        // when it returned a non-empty "selected_option".
        if (requestCode == 1000 && resultCode == 1) {
            /* Result from the end time dialog */
            Bundle extras = data.getExtras();
            if (extras != null) {
                String selectedOption = extras.getString("selected_option", null);
                if (!TextUtils.isEmpty(selectedOption)) {
                    // The activity id comes from the result's "activity_id" if present, otherwise
                    // from the spinner's selection, and is null when neither exists.
                    String activityId = "";
                    if (extras.containsKey("activity_id")) {
                        activityId = extras.getString("activity_id");
                    } else if (getSelectedActivity() != null) {
                        activityId = getSelectedActivity().getId();
                    } else {
                        activityId = null;
                    }

                    Boolean availability = null;
                    if (extras.containsKey("availability")) {
                        availability = extras.getBoolean("availability");
                    }

                    // Maps the option to an end time. "never" gives "never" when there is an
                    // activity and "" when there is none. "set_end_time" gives the returned expiry
                    // only if "expiry_time_changed" is true. "until_next" gives "nextworkingday"
                    // when there is an activity. Any other case gives "". For example, option
                    // "until_next" with activity "lunch" publishes "lunch" until "nextworkingday".
                    String until = "";
                    if (selectedOption.equals("never")) {
                        if (activityId == null) {
                            until = "";
                        } else {
                            until = "never";
                        }
                    } else if (selectedOption.equals("set_end_time")) {
                        if (extras.getBoolean("expiry_time_changed", false)) {
                            until = extras.getString("expiry_time", null);
                        }
                    } else if (selectedOption.equals("until_next")) {
                        if (activityId != null) {
                            until = "nextworkingday";
                        }
                    }

                    updatePresence(getArguments().getString("contact.id"), activityId, availability, until);
                }
            }
        }
    }

    /**
     * Enables the options menu, so onCreateOptionsMenu and onPrepareOptionsMenu are called for
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The ViewModel is scoped to this fragment through ViewModelProvider(this) and receives the
     * fragment arguments before the observers are registered. The swipe container triggers
     * onRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_details_fragment_v2, container, false);

        viewModel = new ViewModelProvider(this).get(ContactDetailViewModel.class);
        viewModel.setArguments(getArguments());
        observeData();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_add_contact) {

            // Adding does nothing when the contact is already FAVORITE. With FeatureContactStatus
            // it marks the contact favorite. Otherwise ids containing "internal" are pinged and
            // all others are added.
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())) {
                if (PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureContactStatus, false)) {
                    ContactsManager.getInstance().favoriteContact(getArguments().getString("contact.id"));
                } else {
                    if (getArguments().getString("contact.id").contains("internal")) {
                        ContactsManager.pingContact(getArguments().getString("contact.id"));
                    } else {
                        ContactsManager.getInstance().addContact(getArguments().getString("contact.id"));
                    }
                }

            }
            return true;
        } else if (item.getItemId() == R.id.menu_remove_contact) {
            confirmRemoveContact();
            return true;
        } else if (item.getItemId() == R.id.delete) {
            confirmDeleteContact();
        } else if (item.getItemId() == R.id.menu_block_contact) {
            confirmBlockContact();
            return true;
        } else if (item.getItemId() == R.id.menu_vip_contact) {
            // Marks the contact VIP unless it already is.
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                ContactsManager.getInstance().markContactVip(getArguments().getString("contact.id"));
            }
            return true;
        } else if (item.getItemId() == R.id.share) {

            // Sharing uses the argument id, not the contactId field from the detail rows.
            String contactId = getArguments().getString("contact.id");

            VcardShareHelper.getInstance(getActivity()).loadContactAndShare(contactId);

            return true;
        }

        // Pass on the event
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);

        // Unregistering here matches the registrations in onResume, so intents and transfer events
        // are only handled while the fragment is resumed.
        EvrizoApplication.getInstance().removeListener(this);

        CallTransferManager.removeListener(transferListener);

        // Releases the call-history player and drops the adapter, so the next resume builds a new
        // one.
        if (logController != null) {
            logController.releasePlayer();
            logController = null;
        }

        // The audio route is reset and the audio manager stopped only when no call is active,
        // leaving an ongoing call's audio unchanged.
        if (!CallManager.getInstance().isInCall(getActivity())) {
            EvrizoApplication.getInstance().getSession().getEngine().getAudioController().resetAudioRoute();
            EvrizoApplication.getInstance().getSession().getEngine().getAudioController().stopRtcAudioManager();
        }

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Delete is shown only for editable contacts whose id contains "internal".
        if (getArguments().getString("contact.id").contains("internal") && editable) {
            menu.findItem(R.id.delete).setVisible(true);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
        }

        // For editable contacts the menu icon follows contactStatus: no status shows a filled or
        // hollow star depending on inContactList, BLOCKED shows the block icon, VIP the heart,
        // CONTACT the hollow star and FAVORITE the filled star. Non-editable contacts hide the
        // item.
        if (editable) {
            if (TextUtils.isEmpty(contactStatus)) {
                if (inContactList) {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star); // Favorite
                } else {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star_hollow); // Add to favorites
                }
            } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.BLOCKED.name())) {
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_block);
            } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_heart);
            } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star_hollow);
            } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())) {
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star);
            }
        } else {
            menu.findItem(R.id.actionbar_menu).setVisible(false);
        }

        // If we don't have any network disable the option
        if (!EvrizoUtils.isNetworkAvailable(getActivity())) {
            // Without network the add and remove items are disabled and their icons dimmed to
            // alpha 128 of 255, about half opacity. With network both are restored to full.
            menu.findItem(R.id.menu_add_contact).setEnabled(false);
            menu.findItem(R.id.menu_remove_contact).setEnabled(false);
            menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(128);
            menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(128);
        } else {
            menu.findItem(R.id.menu_add_contact).setEnabled(true);
            menu.findItem(R.id.menu_remove_contact).setEnabled(true);
            menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(255);
            menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(255);
        }

        // Block and VIP items appear only when FeatureContactStatus is on.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureContactStatus, false)) {
            menu.findItem(R.id.menu_block_contact).setVisible(false);
            menu.findItem(R.id.menu_vip_contact).setVisible(false);
        } else {
            menu.findItem(R.id.menu_block_contact).setVisible(true);
            menu.findItem(R.id.menu_vip_contact).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {

        if (logController != null)
            logController.stopPlayback();

        syncContact();

        // Stops the refresh animation after a fixed 2000 ms, whether or not the sync has finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Stop the refresh animation
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clear the call history views until the logs are loaded again
        ((LinearLayout) getActivity().findViewById(R.id.logs)).removeAllViews();

        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // Registers for phone and call intents while resumed; onPause removes both this
        // registration and the transfer listener.
        EvrizoApplication.getInstance().addListener(this);

        CallTransferManager.addListener(transferListener);
    }

    /**
     * Call state changes are observed between onResume and onPause. Idle reloads contact, history
     * and details. Off-hook reloads only the contact row, which carries the in-call flag for the
     * presence icon. Ringing is ignored.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_IDLE) {

                reloadContact();

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                viewModel.loadContact(getArguments());
            }
        }
    };

    /**
     * Any phone intent delivered while the fragment is registered reloads the contact.
     */
    @Override
    public void onPhoneIntent(Intent intent) {
        reloadContact();
    }

}
