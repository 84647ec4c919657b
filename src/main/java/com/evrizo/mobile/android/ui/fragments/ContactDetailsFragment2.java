/*
 * Shows one contact's details screen and lets the user act on it. The screen covers the header,
 * presence, vcard rows, scheduled presence, a transfer shortcut and communication history, with
 * actions to call, chat, email, text, transfer, change the contact's list status and, with write
 * access, edit the contact's presence. The contact id always comes from the "contact.id" argument.
 * onCreateView first binds any contact, vcard and photo passed in the arguments; loadContact then
 * fetches a fresh summary on the io scheduler and rebinds the sections on the main thread. The
 * shared contactState holder carries contact, vcard and photo between the binders, and the access
 * rights computed in bindContactHeader decide what bindPresence, bindFutureEvents and the options
 * menu show. Presence, role and note edits, list-status changes, phone state changes and call
 * intents all end by calling loadContact again.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.animation.Animation;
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

import com.belrazo.binder.ui.widget.WordImageButton;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IllegalRoleIdException;
import com.evrizo.mobile.android.IntentHandler;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.VcardShareHelper;
import com.evrizo.mobile.android.contacts2.ContactsLoader;
import com.evrizo.mobile.android.contacts2.ContactsRemoteManager;
import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceManager;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDetails;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactVcardPair;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.viewmodels.ContactDetailViewModel;
import com.evrizo.mobile.android.utils.images.BitmapHelper;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONObject;

public class ContactDetailsFragment2 extends BaseFragment implements IntentHandler, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in newInstance each time a fragment is created, so it refers to the most recently
     * created one.
     */
    private static ContactDetailsFragment2 instance;
    /**
     * Created in onCreateView; its call-history LiveData feeds bindLogs, and refreshViewModel asks
     * it to reload using the fragment arguments.
     */
    private ContactDetailViewModel viewModel;
    private ImageView photoView;
    /**
     * Created lazily by bindLogs over the activity's logs container; onPause releases its player
     * and sets it to null, so the next cursor builds a fresh adapter.
     */
    private CommunicationHistoryAdapter logAdapter;
    /**
     * Value of the "displayName" argument, used as the header name when the loaded contact has an
     * empty display name.
     */
    private String displayName;
    /**
     * Resolved name shown in the header. It is also the chat bundle's display name, the transfer
     * label, the block dialog title argument and the query string for refreshFromServer.
     */
    private String contactName;
    /**
     * Boxed flag set by bindContactHeader from canContact before the chat row's click listener is
     * installed, so the listener always reads a value set by that method.
     */
    private Boolean canChat;
    /**
     * Starts with contact, vcard and photo all null. loadContact replaces contact and vcard on
     * every result, while photo is set by loadAvatar or by the "profilePicture" argument.
     */
    private ContactDetails contactState = new ContactDetails(null, null, null);
    /**
     * Right to see scheduled (future) presence. Like the other three rights it stays null until
     * bindContactHeader sees a contact with a presence; when the access string is missing it
     * becomes NONE.
     */
    private ContactsManager.PresenceAccesRight presenceRight = null;
    private ContactsManager.PresenceAccesRight activityRight = null;

    /**
     * Role and note rights. A WRITE value turns the role spinner and the note edit action on in
     * bindPresence.
     */
    private ContactsManager.PresenceAccesRight roleRight = null;
    private ContactsManager.PresenceAccesRight noteRight = null;

    /**
     * Created once per fragment with the contact id, then cleared and reattached on every
     * bindFutureEvents call so events do not pile up across reloads.
     */
    private ScheduleFragment futureEvents = null;

    /**
     * Contact's current activity id as last bound. The activity spinner listener compares against
     * it so that selecting the activity already in effect publishes nothing.
     */
    private String activityId;
    /**
     * Raw expiration string of the current activity; "never" or empty means no end time. It is
     * handed to the end-time dialog under "expiry_time".
     */
    private String expiryTime = "";
    private String roleId;
    /**
     * Current presence note. The note dialog skips the server update when the edited text equals
     * this value.
     */
    private String noteText;
    /**
     * Availability of the contact's current activity, passed to the end-time dialog under
     * "availability".
     */
    private boolean availability = false;
    /**
     * Set by the spinner touch listeners. The item-selected listeners ignore selections until a
     * touch has happened, so the setSelection calls made while binding never publish presence.
     * Once true, a flag stays true for the fragment's life.
     */
    private boolean activitySpinnerTouched = false;
    private boolean roleSpinnerTouched = false;
    private ImageButton customActivityButton;
    private Spinner activitySpinner;
    private ProgressBar activityProgressBar;
    private ProgressBar roleProgressBar;
    private Spinner roleSpinner;
    /**
     * Dialog that picks a custom activity end time; its result returns through onActivityResult
     * with request code 1000.
     */
    private PresenceEndTimeDialog endTimeFragment;
    /**
     * Found by bindTransfer; setTransferEnabled and the transfer listener need it to have been
     * bound first.
     */
    private View transferLayout = null;

    /**
     * Reloads the contact when the phone goes idle or off-hook, so the in-call text and icon
     * follow the call state; ringing is ignored. onResume registers it after the transition delay
     * and onPause unregisters it.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    loadContact();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Taken from contact.isInlist(); it chooses the action-bar menu title only when the contact
     * has no status string.
     */
    boolean isFavorite = false;

    /**
     * False for contacts of type "INHERITED" or "local", true for every other type. It controls
     * the delete item and the status menu.
     */
    boolean isEditable = false;
    /**
     * Name of a ContactStatus2 constant as sent by the server, compared by name in the menu and
     * dialog code; it stays null until a contact is bound.
     */
    String contactStatus = null;
    /**
     * Inverse mapping: an available notification disables and dims the transfer shortcut, and an
     * unavailable one enables it again.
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
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Asks for confirmation and, on OK, deletes the raw contact row whose id matches "contact.id".
     * It also blanks contactId and displayName on history rows that pointed at that contact,
     * notifies observers of both content URIs, asks ContactsManager to refresh the id and pops
     * this screen off the back stack.
     */
    private void showDeleteDialog() {
        String message = getString(R.string.delete_contact_confirmation_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // The raw row is deleted and its change broadcast before the history rows
                        // are touched, so list observers refresh first.
                        getActivity().getContentResolver().delete(ContactsProvider.rawContactsUri, "id = ?", new String[]{getArguments().getString("contact.id")});
                        getActivity().getContentResolver().notifyChange(ContactsProvider.rawContactsUri, null);
                        ContentValues values = new ContentValues();
                        values.put("contactId", "");
                        values.put("displayName", "");
                        // History entries are kept but unlinked: both columns become empty strings
                        // instead of the rows being deleted.
                        getActivity().getContentResolver().update(ContactsProvider.historyUri, values, "contactId = ?", new String[]{getArguments().getString("contact.id")});
                        getActivity().getContentResolver().notifyChange(ContactsProvider.historyUri, null);
                        ContactsManager.refreshContact(getArguments().getString("contact.id"));
                        // Closing the screen here means no reload follows the deletion.
                        getFragmentManager().popBackStack();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
        builder.setTitle(R.string.delete_contact);
        builder.create().show();
    }

    /**
     * Handles "remove" for the three list statuses. FAVORITE and VIP need confirmation, and VIP
     * gets its own dialog title. BLOCKED acts at once with no dialog. Any other status, including
     * null, does nothing. Both paths either set the server category back to CONTACT or unlink the
     * contact locally.
     */
    private void removeFromFavorites() {
        if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name()) ||
                TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {

            String message = getString(R.string.un_favorite_contact_confirmation_message);

            String title = getString(R.string.remove_from_favorites);
            if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                title = getString(R.string.remove_from_vip);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {

                            // With FeatureContactStatus on, the change goes to the server and the
                            // reload happens when that call completes. Otherwise the contact is
                            // unlinked, passing whether its id contains "internal", and reloaded
                            // immediately.
                            if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, false)) {
                                updateContactStatus(ContactDTO.ContactCategory.CONTACT);
                            } else {
                                ContactsManager.getInstance()
                                        .unlinkContact(getArguments().getString("contact.id"),
                                                getArguments().getString("contact.id").contains("internal"));
                                loadContact();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
            builder.setTitle(title);
            builder.create().show();

        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.BLOCKED.name())) {


            // Unblocking skips the confirmation dialog but follows the same feature-flag split as
            // removing a favorite.
            if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, false)) {
                updateContactStatus(ContactDTO.ContactCategory.CONTACT);
            } else {
                ContactsManager.getInstance()
                        .unlinkContact(getArguments().getString("contact.id"),
                                getArguments().getString("contact.id").contains("internal"));
                loadContact();
            }

        }

    }

    /**
     * Loads the summary for "contact.id" on the io scheduler and delivers it on the main thread,
     * where onNext updates contactState and rebinds the sections. The progress indicator is only
     * touched while the fragment is visible, because getActivity() can be null once it is
     * detached.
     */
    private void loadContact() {

        String contactId = getArguments().getString("contact.id");
        ContactsLoader
                .loadContactSummary(getActivity(), contactId, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContactVcardPair>() {

                    @Override
                    public void onError(Throwable t) {
                        if (isVisible()) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                        Logger2.log("error", t.toString());
                    }

                    @Override
                    public void onComplete() {
                        if (isVisible()) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                        Logger2.log("complete", "f");
                    }


                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        if (isVisible()) {
                            getActivity().setProgressBarIndeterminateVisibility(true);
                        }

                    }

                    @Override
                    public void onNext(ContactVcardPair contact) {


                        // Decides whether to fetch the avatar again. It fetches when no bitmap is
                        // held yet, or when both the old and the new contact exist and their image
                        // ids differ. For example, an old image 5 and a new image 7 trigger a
                        // fetch, while 5 and 5 keep the current bitmap.
                        boolean loadphoto = false;
                        if (contactState.photo == null) {
                            loadphoto = true;
                        } else if (contactState.contact != null) {
                            if (contact.contact != null) {
                                if (contact.contact != null && contact.contact.getImage() != contactState.contact.getImage()) {
                                    loadphoto = true;
                                }
                            }
                        }

                        // State is replaced before binding, so every binder below reads the new
                        // contact and vcard.
                        contactState.contact = contact.contact;
                        contactState.vcard = contact.vcard;
                        // When the fragment is not visible, the state is still updated but no view
                        // is rebound and the call history is not reloaded.
                        if (isVisible()) {
                            getActivity().setProgressBarIndeterminateVisibility(false);

                            // All binders look views up inside the fragment's root view, so they
                            // are skipped if the view has already been torn down.
                            if  (getView() != null) {
                                bindContactHeader(getView());
                                bindVcard(getView());
                                bindEmpty(getView());
                                bindFutureEvents(getView());
                                bindTransfer(getView());
                            }

                            // Reloads the call history after each contact load, so the history
                            // matches any call state that triggered the reload.
                            refreshViewModel();

                            // The avatar is fetched after the sections are bound; loadAvatar
                            // clears the photo when the image id is not positive.
                            if (loadphoto) {
                                if (contactState.contact != null) {
                                    loadAvatar(contactState.contact.getImage(), contactId);
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Derives favorite, editable, access-right and chat flags from contactState.contact, which
     * must be non-null, then binds the presence panel, the header name and the chat row. It
     * decides the presence panel's final visibility last. It also invalidates the options menu so
     * the menu re-reads the new status and flags.
     */
    private void bindContactHeader(View content) {

        View header = content.findViewById(R.id.header);
        View presence = content.findViewById(R.id.presence);

        isFavorite = contactState.contact.isInlist();

        String type = contactState.contact.getType();

        // Inherited and local contacts are read-only; they lose the delete item and the status
        // title in the menu.
        if (TextUtils.equals(type, "INHERITED") || ("local".equals(type))) {
            isEditable = false;
        } else {
            isEditable = true;
        }

        // Rights are recomputed only when a presence exists; otherwise the values from the
        // previous bind, or null at first, are kept.
        if (contactState.contact.getPresence() != null) {
            String access = contactState.contact.getPresence().getFuturePresenceAccess();
            if (access != null) {
                presenceRight = ContactsManager.PresenceAccesRight.fromString(access);
            } else {
                presenceRight = ContactsManager.PresenceAccesRight.NONE;
            }

            access = contactState.contact.getPresence().getActivityAccess();
            if (access != null) {
                activityRight = ContactsManager.PresenceAccesRight.fromString(access);
            } else {
                activityRight = ContactsManager.PresenceAccesRight.NONE;
            }

            access = contactState.contact.getPresence().getNoteAccess();
            if (access != null) {
                noteRight = ContactsManager.PresenceAccesRight.fromString(access);
            } else {
                noteRight = ContactsManager.PresenceAccesRight.NONE;
            }
            access = contactState.contact.getPresence().getRoleAccess();
            if (access != null) {
                roleRight = ContactsManager.PresenceAccesRight.fromString(access);
            } else {
                roleRight = ContactsManager.PresenceAccesRight.NONE;
            }

        }

        // Chat eligibility depends on the user's domain and on whether linked-organization
        // collaboration is enabled.
        canChat = contactState.contact.canContact(
                PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""),
                PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false));

        // bindPresence dereferences the presence object throughout, so it only runs when one
        // exists.
        if (contactState.contact.getPresence()!=null) {
            bindPresence(presence);
        }

        // Invalidating the menu makes onPrepareOptionsMenu run again with the new contactStatus,
        // isFavorite and isEditable.
        contactStatus = contactState.contact.getContactStatus();
        if (getActivity()!=null) {
            getActivity().invalidateOptionsMenu();
        }

        // Name fallback order: the contact's display name, then the "displayName" argument, then
        // "". For example, an empty contact name with the argument "Sam" shows "Sam".
        contactName = contactState.contact.getDisplayName();
        if (TextUtils.isEmpty(contactName)) {
            if (!TextUtils.isEmpty(displayName)) {
                contactName = displayName;
            } else {
                contactName = "";
            }
        }

        final TextView nameView = header.findViewById(R.id.detail_header_name);
        nameView.setText(contactName);

        if (contactState.contact.canContact(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""),
                PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false)) &&
                MenuConfig.getInstance().isItemVisible("menu_chats", EvrizoApplication.getInstance())) {

            Drawable chatIcon;
            if (contactState.contact.getPresence() != null && contactState.contact.getPresence().isIdle()) {
                chatIcon = getResources().getDrawable(R.drawable.ic_content_chat_idle);
            } else {
                chatIcon = getResources().getDrawable(R.drawable.ic_content_chat_normal);
            }
        }


        // The chat row is found by its "DATA_TYPE_CHAT" tag and reused, so repeated binds never
        // add a second one. bindVcard removes only phone-number and field rows, so this row
        // survives vcard rebinds.
        if (contactState.contact.canContact(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""),
                PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false))) {
            /* Chat option in vcard */

            final LinearLayout vcard = content.findViewById(R.id.vcard);
            View chatRow = vcard
                    .findViewWithTag("DATA_TYPE_CHAT");
            if (chatRow == null) {
                chatRow = LayoutInflater.from(content.getContext()).inflate(
                        R.layout.detail_row, null);
                chatRow.setTag("DATA_TYPE_CHAT");
                vcard.addView(chatRow);
            }

            chatRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
            ((TextView) chatRow.findViewById(R.id.text1)).setText(getResources()
                    .getString(R.string.detail_start_chat_title));
            chatRow.findViewById(R.id.text2).setVisibility(View.GONE);

            ((ImageView) chatRow.findViewById(R.id.second_action_button))
                    .setImageResource(R.drawable.ic_content_chat_normal);
            ((WordImageButton) chatRow.findViewById(R.id.second_action_button)).setWord(getString(R.string.detail_start_chat_title));
            // The action button is made non-clickable so taps reach the row's own click listener.
            chatRow.findViewById(R.id.second_action_button)
                    .setClickable(false);

            // The id is captured at bind time, so the click handler uses the contact that was
            // bound, not whatever contactState holds later.
            final String contactId = contactState.contact.getId();


            // Starts a collaboration chat through BelrazoManager only when canChat,
            // FeatureCollaboration and a linked account all hold. Otherwise it passes a bundle
            // with "id" and "displayname" to the host activity, which must implement
            // ChatListFragment.SessionListener for the cast to succeed.
            chatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle details = new Bundle();
                    details.putString("id", contactId);
                    details.putString("displayname", contactName);


                    boolean isLinked = BelrazoManager.getInstance(EvrizoApplication.getInstance()).isLinked();
                    if (getActivity() != null) {
                        if (canChat && PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false) && isLinked) {
                            BelrazoManager.getInstance(EvrizoApplication.getInstance()).startChatWithContact(contactId, (MainFragmentActivity) ContactDetailsFragment2.this.getActivity(), contactState.contact);

                        } else {

                            ((ChatListFragment.SessionListener) ContactDetailsFragment2.this.getActivity())
                                    .openDetails(details);
                        }
                    }


                }
            });
            Drawable chatIcon;
            chatIcon = getResources().getDrawable(R.drawable.ic_content_chat_normal);
        }

        contactState.contact.hasSms();
        // The presence panel is shown only for ids without "internal" (or when arguments are
        // missing), with a presence, and with at least one of note, role or activity rights other
        // than NONE. Every other case falls through to GONE. This runs after bindPresence, so it
        // overrides any visibility bindPresence set.
        if (getArguments() == null || !getArguments().getString("contact.id").contains("internal")) {
            if ((noteRight != ContactsManager.PresenceAccesRight.NONE || roleRight != ContactsManager.PresenceAccesRight.NONE
                    || activityRight != ContactsManager.PresenceAccesRight.NONE) && contactState.contact.getPresence() != null) {
                presence.setVisibility(View.VISIBLE);
                return;
            }
        }
        presence.setVisibility(View.GONE);

    }

    private void bindFutureEvents(View content) {

        // bindContactHeader sets rights only when a presence exists, so a null right here is
        // treated as NONE and the section is hidden.
        if (presenceRight == null) {
            presenceRight = ContactsManager.PresenceAccesRight.NONE;
        }
        LinearLayout futureContainer = (LinearLayout) content
                .findViewById(R.id.future_events_layout);

        String id = getArguments().getString("contact.id");

        if ( (id != null && id.trim().endsWith("@fnr") ) || presenceRight == ContactsManager.PresenceAccesRight.NONE ) {

            content.findViewById(R.id.future).setVisibility(View.GONE);

        } else {

            content.findViewById(R.id.future).setVisibility(View.VISIBLE);
            content.findViewById(R.id.futuretitle).setVisibility(View.VISIBLE);

            // The title is tagged as a sticky section header, like the log title in bindLogs.
            content.findViewById(R.id.futuretitle).setTag(R.id.TAG_STICKY, "sticky");
            ((TextView) content.findViewById(R.id.future_title)).setText(getString(R.string.schedule_presence_title) + " - " + getString(R.string.today));

            if (futureEvents == null) {
                futureEvents = new ScheduleFragment(id);
            }

            // Clearing before reattaching keeps a reload from showing the same events twice.
            futureEvents.clearEvents();
            futureEvents.attach(content.getContext(), futureContainer);

            content.findViewById(R.id.future_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainFragmentActivity)getActivity())
                            .showPresenceSettings(id, presenceRight, activityRight, roleRight, noteRight);
                }
            });
        }
    }

    /**
     * Receives each history cursor from the view model and binds it into the activity's logs
     * container. The views are looked up through the activity, not the fragment root.
     */
    private void bindLogs(Cursor data) {

        // Set section header as sticky
        getActivity()
                .findViewById(R.id.logtitle)
                .setTag(R.id.TAG_STICKY, "sticky");

        // A new adapter is built only after a fresh start or after onPause dropped the previous
        // one; otherwise the cursor is rebound into the existing adapter.
        if (logAdapter == null) {
            LinearLayout logs = (LinearLayout) getActivity().findViewById(R.id.logs);
            logAdapter = new CommunicationHistoryAdapter(logs, getActivity());

        }

        logAdapter.bindCursor(data);
    }

    /**
     * Publishes an activity, availability and end time for the contact while the activity progress
     * bar spins. Either outcome hides the bar and posts loadContact through a Handler on the
     * current thread's looper, and a failure also shows a toast. activityProgressBar is assigned
     * only in bindPresence's activity-write branch, so callers come from that UI.
     */
    private void updatePresence(String contactId, String activityId, Boolean availability, String endTime) {

        activityProgressBar.setVisibility(View.VISIBLE);
        PresenceManager.getInstance().publishPresence(contactId,
                activityId,
                availability,
                endTime,
                getActivity(), new PresenceCallback() {
                    @Override
                    public void onSuccess() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                               loadContact();
                            }
                        });
                        activityProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {


                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadContact();
                            }
                        });

                        activityProgressBar.setVisibility(View.GONE);
                        EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Shows contactState.photo, or the default avatar when none is held, and tags the view with
     * the contact id, which must be non-null. The fade-in animation is set only while the view has
     * no drawable, so swapping one image for another does not fade again.
     */
    private void loadPhoto(ImageView photoView) {

        if (photoView == null) {
            return;
        }

        photoView.setTag(contactState.contact.getId());

        if (photoView.getDrawable() == null) {
            Animation fadein = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.fadein);
            photoView.setAnimation(fadein);
        }

        if (contactState.photo != null) {
            photoView.setImageBitmap(contactState.photo);
        } else {
            photoView.setImageDrawable(photoView.getContext().getDrawable(R.drawable.ic_avatar));
        }
    }


    /**
     * Shows the transfer shortcut only when transfer is available and the contact has a non-empty
     * preferred number; otherwise it clears the transfer in-progress flag and hides the shortcut.
     * A failed transfer adds an error alert keyed "transferfailed". A success toast appears only
     * for a blind transfer done over HTTP.
     */
    private void bindTransfer(View details) {
        String number = contactState.contact != null ? contactState.contact.getPreferredNumber() : null;

        transferLayout = details.findViewById(R.id.transferLayout);

        if (CallTransferManager.isTransferAvailable(EvrizoApplication.getInstance()) && !TextUtils.isEmpty(number)) {
            transferLayout.setVisibility(View.VISIBLE);
            transferLayout.setClickable(true);
            transferLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Press feedback: alpha drops to 0.7 on touch down and returns to 1.0 on up or
                    // cancel.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            transferLayout.setAlpha(0.7f);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            transferLayout.setAlpha(1.0f);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires.
                    return false;
                }
            });

            transferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CallTransferManager.startTransfer((AppCompatActivity) getActivity(), contactState.contact.getPreferredNumber(), contactName, new CallTransferManager.TransferTypeListener() {
                        @Override
                        public void onTransferFailed(CallTransferManager.TransferMode mode, int what, String message) {
                            EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed", message, true);
                        }

                        @Override
                        public void onTransferSucceeded(CallTransferManager.TransferMode mode, PreferenceStore.TransferType type, String message) {
                            if (type == PreferenceStore.TransferType.BLIND_TRANSFER && mode == CallTransferManager.TransferMode.HTTP) {
                                EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                            }

                        }
                    });
                }
            });

            // The initial enabled state follows any transfer already running; later changes arrive
            // through transferListener.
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
     * Rebuilds the vcard list under R.id.vcard. Rows tagged for the preferred number, email and
     * address are reused across binds; phone-number and field rows are removed and recreated each
     * time. The organization text built here becomes the header info line. Reads
     * contactState.contact, so a contact must already be set.
     */
    private void bindVcard(View content) {

        View phoneRow;
        LinearLayout vcard = (LinearLayout) content.findViewById(R.id.vcard);

        // findViewWithTag returns only the first match, so the loop repeats until no row with the
        // tag is left.
        while (vcard.findViewWithTag("DATA_TYPE_PHONENUMBER") != null) {
            vcard.removeView(vcard.findViewWithTag("DATA_TYPE_PHONENUMBER"));
        }

        while (vcard.findViewWithTag("DATA_TYPE_FIELD") != null) {
            vcard.removeView(vcard.findViewWithTag("DATA_TYPE_FIELD"));
        }

        // Preferred-number row: the second action button places a call. It shows an in-call note
        // when the contact is in a call, and a third action starts a transfer when transfer is
        // available.
        final String preferredNumber = contactState.contact.getPreferredNumber();
        if (!TextUtils.isEmpty(preferredNumber)) {

            phoneRow = vcard.findViewWithTag("DATA_TYPE_PREFERRED_NUMBER");

            if (phoneRow == null) {
                phoneRow = LayoutInflater.from(content.getContext()).inflate(
                        R.layout.detail_row, null);
                phoneRow.setTag("DATA_TYPE_PREFERRED_NUMBER");
                vcard.addView(phoneRow);
            }

            phoneRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
            ((TextView) phoneRow.findViewById(R.id.text1)).setText(getResources()
                    .getString(R.string.detail_call_title));
            ((ImageView) phoneRow.findViewById(R.id.second_action_button))
                    .setImageResource(R.drawable.ic_content_call);
            ((WordImageButton) phoneRow.findViewById(R.id.second_action_button)).setWord(getString(R.string.call));
            ((ImageView) phoneRow.findViewById(R.id.second_action_button))
                    .setClickable(true);

            // The in-call text is set only while in a call; otherwise text2 is hidden. Because the
            // row is reused, a row that was hidden stays hidden until something makes it visible
            // again.
            if (contactState.contact.isIncall()) {
                ((TextView) phoneRow.findViewById(R.id.text2)).setText(getResources()
                        .getString(R.string.detail_start_call_incall));
            } else {
                ((TextView) phoneRow.findViewById(R.id.text2)).setVisibility(View.GONE);
            }

            phoneRow.findViewById(R.id.second_action_button).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Calls go through CallManager with the contact id and object so the
                            // call can be tied to this contact.
                            if (preferredNumber != null) {
                                CallManager.getInstance().placeCall2(preferredNumber, getActivity(), contactState.contact.getId(), contactState.contact);
                            }
                        }
                    });
            if (CallTransferManager.isTransferAvailable(EvrizoApplication.getInstance())) {
                phoneRow.findViewById(R.id.action_icon_three).setVisibility(View.VISIBLE);
                phoneRow.findViewById(R.id.action_icon_three).setClickable(true);
                phoneRow.findViewById(R.id.action_icon_three).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                               CallTransferManager.startTransfer((AppCompatActivity) getActivity(), preferredNumber,  contactName, new CallTransferManager.TransferTypeListener() {
                                   @Override
                                   public void onTransferFailed(CallTransferManager.TransferMode mode,
                                                 int what, String message) {
                                       EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed", message, true);
                                   }

                                   @Override
                                   public void onTransferSucceeded(CallTransferManager.TransferMode mode, PreferenceStore.TransferType type,
                                                 String message) {
                                       if (type == PreferenceStore.TransferType.BLIND_TRANSFER && mode == CallTransferManager.TransferMode.HTTP) {
                                           EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                                       }

                                   }
                               });
                            }

                        });

                phoneRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.VISIBLE);
                phoneRow.setVisibility(View.VISIBLE);
            } else {
                phoneRow.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
                phoneRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.GONE);
                phoneRow.setVisibility(View.VISIBLE);
            }
        }

        // Email row: shows the address and, on tap, opens a "mailto:" SENDTO intent.
        if (contactState.vcard != null && contactState.vcard.getDescription().getEmail() != null) {

            View emailRow = vcard.findViewWithTag("DATA_TYPE_EMAIL");
            if (emailRow == null) {
                emailRow = LayoutInflater.from(content.getContext()).inflate(
                        R.layout.detail_row, null);
                emailRow.setTag("DATA_TYPE_EMAIL");
                vcard.addView(emailRow);
            }

            emailRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
            ((TextView) emailRow.findViewById(R.id.text1)).setText(R.string.detail_email_title);
            ((TextView) emailRow.findViewById(R.id.text2)).setText(contactState.vcard.getDescription().getEmail().getAddress());
            ((ImageView) emailRow.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_email);
            ((WordImageButton) emailRow.findViewById(R.id.second_action_button)).setWord(getString(R.string.detail_email_title));
            ((ImageView) emailRow.findViewById(R.id.second_action_button)).setClickable(false);

            final String email = contactState.vcard.getDescription().getEmail().getAddress();

            emailRow.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                            // The intent is started only when some app can handle it;
                            // startActivity would otherwise throw ActivityNotFoundException.
                            if (sendEmailIntent.resolveActivity(EvrizoApplication.getInstance().getPackageManager()) != null) {
                                startActivity(sendEmailIntent);
                            }
                        }
                    });
        }

        // Address row: joins the non-empty street, locality, postal code and country, each
        // followed by a newline. For example, street "1 Main St", city "Springfield", no postal
        // code and country "US" give "1 Main St\nSpringfield\nUS\n".
        if (contactState.vcard != null && contactState.vcard.getDescription().getAdr() != null) {

            View addressRow = vcard.findViewWithTag("DATA_TYPE_ADDRESS");
            if (addressRow == null) {
                addressRow = LayoutInflater.from(content.getContext()).inflate(
                        R.layout.detail_row, null);
                addressRow.setTag("DATA_TYPE_ADDRESS");
                vcard.addView(addressRow);
            }

            addressRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
            ((TextView) addressRow.findViewById(R.id.text1)).setText(R.string.add_local_contact_section_header_address);


            StringBuilder sb = new StringBuilder();

            String street = contactState.vcard.getDescription().getAdr().getStreet();
            String city = contactState.vcard.getDescription().getAdr().getLocality();
            String postalCode = contactState.vcard.getDescription().getAdr().getPostalCode();
            String country = contactState.vcard.getDescription().getAdr().getCountry();

            if (!TextUtils.isEmpty(street)) {
                sb.append(street);
                sb.append("\n");
            }

            if (!TextUtils.isEmpty(city)) {
                sb.append(city);
                sb.append("\n");
            }

            if (!TextUtils.isEmpty(postalCode)) {
                sb.append(postalCode);
                sb.append("\n");
            }

            if (!TextUtils.isEmpty(country)) {
                sb.append(country);
                sb.append("\n");
            }
            ((TextView) addressRow.findViewById(R.id.text2)).setText(sb.toString());

        }


        // Starts empty, so a contact without an organization clears the header info line instead
        // of keeping the previous text.
        String orgname = "";
        if (contactState.vcard != null && contactState.vcard.getDescription().getOrg() != null) {

            String orgUnit = contactState.vcard.getDescription().getOrg().getOrgUnit();
            String orgName = contactState.vcard.getDescription().getOrg().getOrgName();


            // Builds "name, unit" and drops the separator when either part is empty. For example,
            // "Acme" and "Sales" give "Acme, Sales", and a unit alone gives "Sales".
            if (!TextUtils.isEmpty(orgName)) {
                orgname = orgName;
            }

            if (!TextUtils.isEmpty(orgUnit)) {
                if (!TextUtils.isEmpty(orgName)) {
                    orgname += ", ";
                }
                orgname +=  orgUnit;
            }
        }


        // One new row per vcard phone number, tagged so the next bind removes it. The second
        // button opens an "smsto:" SENDTO intent, the action icon places a call, and a third icon
        // starts a transfer when transfer is available.
        if (contactState.vcard != null && contactState.vcard.getDescription() != null) {

            if (contactState.vcard.getDescription().getTels() != null) {
                for (VcardDTO.Description.Tel tel : contactState.vcard.getDescription().getTels()) {
                    phoneRow = LayoutInflater.from(content.getContext()).inflate(
                            R.layout.detail_row, null);
                    phoneRow.setTag("DATA_TYPE_PHONENUMBER");
                    vcard.addView(phoneRow);

                    // Id and number are captured per row, so each row's listeners act on their own
                    // number.
                    final String contactId = contactState.contact.getId();
                    final String telString = tel.getValue();


                    phoneRow.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                    ((ImageView) phoneRow.findViewById(R.id.second_action_button))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) phoneRow.findViewById(R.id.second_action_button))
                            .setImageResource(R.drawable.ic_content_sms);
                    ((WordImageButton) phoneRow.findViewById(R.id.second_action_button)).setWord(getString(R.string.context_menu_sms));
                    ((ImageView) phoneRow.findViewById(R.id.second_action_button)).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent("android.intent.action.SENDTO",
                                            Uri.fromParts("smsto", telString, null)));
                                }
                            });

                    ((ImageView) phoneRow.findViewById(R.id.second_action_button)).setClickable(true);
                    ((TextView) phoneRow.findViewById(R.id.text1)).setText(R.string.detail_call_title);
                    ((TextView) phoneRow.findViewById(R.id.text2)).setText(tel.getValue());

                    ImageView action = (ImageView) phoneRow.findViewById(R.id.action_icon);
                    action.setVisibility(View.VISIBLE);
                    action.setClickable(true);
                    action.setImageResource(R.drawable.ic_content_call);
                    ((WordImageButton) action).setWord(getString(R.string.call));
                    action.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CallManager.getInstance().placeCall2(telString, getActivity(), contactId, contactState.contact);
                                }
                            });
                    if (CallTransferManager.isTransferAvailable(EvrizoApplication.getInstance())) {
                        phoneRow.findViewById(R.id.action_icon_three).setVisibility(View.VISIBLE);
                        phoneRow.findViewById(R.id.action_icon_three).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CallTransferManager.startTransfer((AppCompatActivity) getActivity(), telString, contactName, new CallTransferManager.TransferTypeListener() {
                                            @Override
                                            public void onTransferFailed(CallTransferManager.TransferMode mode,
                                                          int what, String message) {
                                                EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed", message, true);
                                            }

                                            @Override
                                            public void onTransferSucceeded(CallTransferManager.TransferMode mode, PreferenceStore.TransferType type,
                                                          String message) {
                                                if (type == PreferenceStore.TransferType.BLIND_TRANSFER && mode == CallTransferManager.TransferMode.HTTP) {
                                                    EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                                                }

                                            }
                                        });
                                    }

                                });
                        phoneRow.findViewById(R.id.action_icon_three).setClickable(true);

                        phoneRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.VISIBLE);
                    } else {
                        phoneRow.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
                        phoneRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.GONE);
                    }

                }
            }


            // Field rows are added to the list only when the value is non-empty and not the
            // literal string "null"; other rows are built but never attached. With
            // FeatureDirectoryFields on, the label is the directory definition's label, then its
            // id, then the raw field id; with the feature off, every field gets the same generic
            // title.
            for (VcardDTO.Description.Field field : contactState.vcard.getDescription().getFields()) {
                phoneRow = LayoutInflater.from(content.getContext()).inflate(
                        R.layout.detail_row, null);
                phoneRow.setTag("DATA_TYPE_FIELD");
                if (!TextUtils.isEmpty(field.getValue()) && !"null".equals(field.getValue())) {
                    vcard.addView(phoneRow);
                }

                phoneRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);

                if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDirectoryFields, false)) {
                    ((TextView) phoneRow.findViewById(R.id.text1)).setText(
                            getString(R.string.detail_field_title));
                } else {
                    String id = field.getId();
                    DirectoryField fieldDefinition = SessionConfigManager.getInstance().getDirectoryField(id);

                    if (fieldDefinition != null) {

                        if  (TextUtils.isEmpty(fieldDefinition.getLabel())) {
                            ((TextView) phoneRow.findViewById(R.id.text1)).setText(
                                    fieldDefinition.getId());
                        } else {
                            ((TextView) phoneRow.findViewById(R.id.text1)).setText(
                                    fieldDefinition.getLabel());
                        }
                    } else {
                        ((TextView) phoneRow.findViewById(R.id.text1)).setText(id);
                    }
                }
                if (!TextUtils.isEmpty(field.getValue()) && !"null".equals(field.getValue())) {
                    ((TextView) phoneRow.findViewById(R.id.text2)).setText(field.getValue());
                }
            }
        }

        ((TextView) content.findViewById(R.id.header).findViewById(R.id.detail_header_info)).setText(orgname + "");

    }

    /**
     * Opens a text dialog to edit the contact's presence note, prefilled with the given text. The
     * clear button is shown only while the field has text. OK sends the note only when it differs
     * from noteText; success and failure both reload the contact, and a failure also shows a
     * toast. Cancel simply closes the dialog.
     */
    private void showNoteDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.presence_note_tile);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View editTextWithClearButtonView = inflater.inflate(R.layout.edittext_with_clear_button, null);

        final ImageView clearButtonImageView = (ImageView) editTextWithClearButtonView.findViewById(R.id.clearButtonImageView);
        final EditText NoteEditText = (EditText) editTextWithClearButtonView.findViewById(R.id.NoteEditText);
        NoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 0) {
                    clearButtonImageView.setVisibility(View.INVISIBLE);
                } else {
                    clearButtonImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteEditText.setText("");
            }
        });
        // Only the capitalize-sentences flag is set, with Done as the keyboard action.
        NoteEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        NoteEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The watcher is attached before the text is filled in, so prefilled text also makes the
        // clear button visible; the cursor is placed at the end.
        if (text != null) {
            NoteEditText.setText(text);
            NoteEditText.setSelection(text.length());
        }
        builder.setView(editTextWithClearButtonView);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                String updateString = NoteEditText.getText().toString();
                // For example, with noteText "Out" and the field left as "Out", nothing is sent;
                // clearing the field sends "".
                if (noteText == null || !noteText.equals(updateString)) {
                    String contactId = getArguments().getString("contact.id");
                    PresenceManager.getInstance().updateNote(contactId, updateString, getActivity(), new PresenceCallback() {
                        @Override
                        public void onSuccess() {
                            loadContact();
                        }

                        @Override
                        public void onFailure() {
                            loadContact();
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

            }
        });
        builder.show();
    }

    /**
     * Linear search of the activity spinner's adapter by id. Returns -1 when the id is empty, when
     * the spinner is not bound or when no entry matches. For example, ids [A, B, C] and "B" give
     * 1.
     */
    private int findActivityPosition(String activityId) {

        int position = -1;

        if (!TextUtils.isEmpty(activityId) && activitySpinner != null) {
            for (int cur = 0; cur < activitySpinner.getAdapter().getCount(); cur++) {
                if (((UserActivity) activitySpinner.getAdapter().getItem(cur)).getId()
                        .equals(activityId)) {

                    position = cur;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Same search over the role spinner's adapter; -1 means no selection change should be made.
     */
    private int findRolePosition(String roleId) {
        int position = -1;
        if (!TextUtils.isEmpty(roleId) && roleSpinner != null) {
            for (int cur = 0; cur < roleSpinner.getAdapter().getCount(); cur++) {
                if (((Role) roleSpinner.getAdapter().getItem(cur)).getId()
                        .equals(roleId)) {
                    position = cur;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Returns null when the spinner is unbound or empty; otherwise returns the spinner's current
     * item, which may be one the user has not published yet.
     */
    private UserActivity getSelectedActivity() {
        UserActivity activity = null;
        if ((activitySpinner != null) && (activitySpinner.getCount() > 0)) {
            activity = (UserActivity) activitySpinner.getSelectedItem();
        }
        return activity;
    }

    /**
     * Runs only while the fragment is added, because loadCallHistory is given the fragment's
     * arguments.
     */
    private void refreshViewModel() {
        if (isAdded()) {
            viewModel.loadCallHistory(getArguments());

        }
    }

    /**
     * Fetches the avatar bitmap for a positive image id, passing the id as a string (12 becomes
     * "12"), and shows it through loadPhoto. A zero or negative id, or a fetch error, clears the
     * photo so the default avatar is shown.
     */
    private void loadAvatar(int id, String contactId) {

        if (id > 0) {

            ContactsRepository.getInstance(getActivity())
                    .fetchContactImage(contactId,"" + id)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onError(Throwable t) {
                            contactState.photo = null;
                            loadPhoto(photoView);
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(Bitmap photo) {
                            contactState.photo = photo;
                            loadPhoto(photoView);

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }
                    });


        } else {
            contactState.photo = null;
            loadPhoto(photoView);
        }
    }

    /**
     * Creates the fragment and records it in the static instance field; the caller still has to
     * set arguments, including "contact.id".
     */
    public static ContactDetailsFragment2 newInstance() {
        instance = new ContactDetailsFragment2();
        return instance;
    }


    /**
     * Binds note, activity and role from the contact's presence, which must be non-null. Each part
     * becomes an editor when its right is WRITE and read-only text otherwise. The early hide calls
     * can later be overridden by the visibility decision at the end of bindContactHeader.
     */
    private void bindPresence(View presence) {

        if ("PERSONAL".equals((contactState.contact.getType()))) {
            presence.setVisibility(View.GONE);
        }

        if ((contactState.contact.getPresence().getNoteAccess().equals(ContactsManager.PresenceAccesRight.NONE.name())) &&
                (contactState.contact.getPresence().getRoleAccess().equals(ContactsManager.PresenceAccesRight.NONE.name())) &&
                (contactState.contact.getPresence().getActivityAccess().equals(ContactsManager.PresenceAccesRight.NONE.name()))) {
            presence.setVisibility(View.GONE);
        }

        TextView noteTextView = (TextView) presence.findViewById(R.id.noteTextField);


        noteText = contactState.contact.getPresence().getNote();

        noteTextView.setText(noteText);

        // With write access the note shows an edit icon and opens the note dialog; otherwise the
        // compound drawables are removed.
        if (noteRight == ContactsManager.PresenceAccesRight.WRITE) {
            noteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_edit, 0);
            noteTextView.setClickable(true);
            noteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNoteDialog(noteText);
                }
            });
        } else {
            noteTextView.setCompoundDrawables(null, null, null, null);
        }

        TextView activityTextView = (TextView) presence.findViewById(R.id.activity_textview);

        activityId = contactState.contact.getPresence().getActivity().getId();

        String activityString = "";

        // The activity name comes from the session configuration; an unknown id or a null name
        // leaves the text empty.
        try {

            if (SessionConfigManager.getInstance().getActivity(activityId) != null) {
                activityString = SessionConfigManager.getInstance().getActivity(activityId).getName();
                if (activityString == null) {
                    activityString = "";
                }
            }

        } catch (IllegalActivityIdException e) {
        }

        String dateString = "";

        expiryTime = contactState.contact.getPresence().getActivity().getExpiration();

        // The expiry is formatted only when it is non-empty and not "never". It is parsed as an
        // ISO date and formatted for the device, and the result feeds both the adapter override
        // and the read-only expiry line.
        if (expiryTime != null && expiryTime.length() > 0 && !expiryTime.equals("never")) {

            dateString = EvrizoUtils.formatDateAndTime(
                    EvrizoUtils.parseIsoDate(contactState.contact.getPresence().getActivity().getExpiration()),
                    getActivity().getApplicationContext());
        }

        Drawable presenceIcon = null;

        // Green or red follows the activity's availability, but being in a call replaces the icon
        // with the line-state icon while availability still follows the activity.
        if (contactState.contact.getPresence().getActivity().isAvailable()) {
            presenceIcon = getResources().getDrawable(R.drawable.ic_presence_green);
            availability = true;
        } else if (!contactState.contact.getPresence().getActivity().isAvailable()) {
            presenceIcon = getResources().getDrawable(R.drawable.ic_presence_red);
            availability = false;
        }

        if (contactState.contact.isIncall()) {
            presenceIcon = getResources().getDrawable(R.drawable.ic_line_state);
        }

        activitySpinner = (Spinner) presence.findViewById(R.id.activity_spinner);
        customActivityButton = (ImageButton) presence.findViewById(R.id.custom_activity_button);

        // With write access the activity is chosen from a spinner with a custom end-time button;
        // without it, a text view shows the activity name, icon and optional end time.
        if (activityRight == ContactsManager.PresenceAccesRight.WRITE) {
            roleProgressBar = (ProgressBar) presence.findViewById(R.id.progress_bar_role);
            activityProgressBar = (ProgressBar)presence.findViewById(R.id.progress_bar_activity);
            activityTextView.setVisibility(View.GONE);
            presence.findViewById(R.id.activity_spinner_layout).setVisibility(View.VISIBLE);

            // Lists every activity from the session configuration.
            ActivityAdapter activityAdapter = new ActivityAdapter(getActivity(), android.R.layout.simple_spinner_item, SessionConfigManager.getInstance().getActivities());

            // The override makes the row for the current activity show the contact's real status
            // text, expiry and icon instead of the plain list entry.
            activityAdapter.setOverride(presenceIcon, activityString, dateString, activityId);
            activityAdapter.setDropDownViewResource(R.layout.spinner_activity_layout);

            activitySpinner.setAdapter(activityAdapter);

            // Selection is set without animation and before the listener is attached; the touched
            // flag also guards against later automatic selection callbacks.
            int pos = findActivityPosition(activityId);
            if ((pos > -1) && (activitySpinner.getAdapter().getCount() > 0)) {
                activitySpinner.setSelection(pos, false);
            }

            //Only update presence if touched
            AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ActivityAdapter adapter = (ActivityAdapter) (activitySpinner.getAdapter());

                    UserActivity activity = activityAdapter.getItem(position);
                    // Publishes only after a touch, for a non-null item whose id differs from the
                    // current activity. The availability passed is null and the end time is
                    // "never".
                    if (activitySpinnerTouched && (activity != null) && !TextUtils.equals(activityId, activity.getId())) {

                        // The status text and icon overrides are dropped but the id is kept, so
                        // the newly chosen row renders with its own name and active/inactive icon.
                        adapter.setOverride(null, null, null, activity.getId());
                        activitySpinner.setSelection(position);

                        getArguments().getString("contact.id");

                        updatePresence(contactState.contact.getId(), activity.getId(), null, "never");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            };
            activitySpinner.setOnItemSelectedListener(spinnerListener);

            activitySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    activitySpinnerTouched = true;
                    return false;
                }
            });

            // Opens the end-time dialog with the current expiry, the spinner's selected activity,
            // the availability and a "contacts_presence" marker. Its result returns with request
            // code 1000 to onActivityResult.
            customActivityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endTimeFragment = new PresenceEndTimeDialog();
                    Bundle b = new Bundle();
                    b.putString("expiry_time", expiryTime);
                    UserActivity selectedActivity = getSelectedActivity();
                    if (selectedActivity != null) {
                        b.putString("activity_id", selectedActivity.getId());
                    }

                    b.putBoolean("availability", availability);
                    b.putBoolean("contacts_presence", true);
                    endTimeFragment.setArguments(b);
                    endTimeFragment.show(getFragmentManager().beginTransaction(), "endtimefragment");
                    endTimeFragment.setTargetFragment(ContactDetailsFragment2.this, 1000);
                }
            });

            // Press feedback for the custom button: alpha 0.5 while pressed and 1.0 after;
            // returning false lets the click still happen.
            customActivityButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            customActivityButton.setAlpha(0.5f);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            customActivityButton.setAlpha(1.0f);
                        }
                    }
                    return false;
                }
            });
        }
        else {
            // Read-only activity: the icon is drawn as the text's left drawable, and the end time
            // appears as a bold formatted line only when a date string was produced.
            activityTextView.setVisibility(View.VISIBLE);
            presence.findViewById(R.id.activity_spinner_layout).setVisibility(View.GONE);
            activityTextView.setCompoundDrawablesWithIntrinsicBounds(presenceIcon, null, null, null);
            activityTextView.setText(activityString);

            if (!TextUtils.isEmpty(dateString)) {
                TextView expiryTextView = (TextView) presence.findViewById(R.id.activity_expiry_textview);
                expiryTextView.setText(Html.fromHtml(getString(R.string.presence_activity_ends) + " <b>" + dateString + "</b>"));
                expiryTextView.setVisibility(View.VISIBLE);
            }
        }

        TextView roleTextView = (TextView) presence.findViewById(R.id.roleTextField);
        roleSpinner = (Spinner) presence.findViewById(R.id.role_spinner);

        roleId = contactState.contact.getPresence().getRole();

        // With write access the role is chosen from a spinner of session roles; otherwise the role
        // name is shown as text.
        if (roleRight == ContactsManager.PresenceAccesRight.WRITE) {

            roleTextView.setVisibility(View.GONE);
            roleSpinner.setVisibility(View.VISIBLE);

            RoleAdapter roleAdapter = new RoleAdapter(getActivity(), android.R.layout.simple_spinner_item, SessionConfigManager.getInstance().getRoles());

            roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            roleSpinner.setAdapter(roleAdapter);
            int position = findRolePosition(roleId);

            // When the contact's role is not among the configured roles, the spinner keeps its
            // default first position.
            if (position > -1) {
                roleSpinner.setSelection(position);

            }


            //Only update presence if touched
            AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Sends a role change only after a touch and only when the chosen role differs
                    // from the contact's current role. Success and failure both hide the role
                    // progress bar and post a reload, and a failure also shows a toast.
                    // roleProgressBar is assigned in the activity-write branch above.
                    if (roleSpinnerTouched) {
                        RoleAdapter adapter = (RoleAdapter) (roleSpinner.getAdapter());
                        Role role = roleAdapter.getItem(position);
                        if (role != null && !TextUtils.equals(roleId, role.getId())) {

                            String contactId = getArguments().getString("contact.id");

                            roleProgressBar.setVisibility(View.VISIBLE);
                            PresenceManager.getInstance().updateRole(contactId, role.getId(), getActivity(), new PresenceCallback() {
                                @Override
                                public void onSuccess() {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadContact();
                                        }
                                    });

                                    roleProgressBar.setVisibility(View.GONE);

                                }

                                @Override
                                public void onFailure() {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadContact();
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
            };

            roleSpinner.setOnItemSelectedListener(spinnerListener);

            roleSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    roleSpinnerTouched = true;
                    return false;
                }
            });
        } else {

            // An unknown role id is logged and the text stays empty; a role without a name also
            // shows empty.
            String roleText = "";
            try {
                if (SessionConfigManager.getInstance().getRole(roleId) != null) {

                    String roleString = SessionConfigManager.getInstance().getRole(roleId).getName();
                    if (roleString != null) {
                        roleText = roleString;
                    }

                }
            } catch (IllegalRoleIdException e) {
                e.printStackTrace();
            }

            roleTextView.setText(roleText);
            roleTextView.setVisibility(View.VISIBLE);
            roleSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner adapter for roles that copies the given collection into a LinkedList before adding
     * it. Both the closed view and the drop-down rows show the role name in gray, and drop-down
     * rows get 10 dp of vertical padding.
     */
    public static class RoleAdapter extends ArrayAdapter<Role> {
        public RoleAdapter(Context context, int layout, Collection<Role> roles) {
            super(context, layout);
            addAll(new LinkedList<>(roles));
        }


        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }

            Role courseDto = super.getItem(position);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(courseDto.getName());
            text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));

            // Converts 10 dp to pixels for this screen; for example, a density of 2.0 gives 20 px,
            // and the cast drops any fraction.
            int pixelsIn10dp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10, getContext().getResources().getDisplayMetrics()
            );

            view.setPadding(view.getPaddingLeft(), pixelsIn10dp , view.getPaddingRight(), pixelsIn10dp);

            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, null);
            }

            Role courseDto = super.getItem(position);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(courseDto.getName());
            text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));


            return view;
        }
    }

    /**
     * Spinner adapter for activities. It keeps its own LinkedList copy alongside the
     * ArrayAdapter's list. For the row whose id matches the override id, the closed view can show
     * an override status text, expiry and icon; every other row shows the activity name with a
     * green or red dot.
     */
    public static class ActivityAdapter extends ArrayAdapter<UserActivity> {
        LinkedList<UserActivity> items = null;
        private Drawable icon = null;
        private String statusText = null;
        private String expiryText = null;
        private String activityId = null;

        public ActivityAdapter(Context context, int resource, Collection<UserActivity> objects) {
            super(context, resource);
            items = new LinkedList<>(objects);

            addAll(items);
        }

        /**
         * Reads from the local copy and returns null when that copy is empty; an index outside the
         * list throws from LinkedList.get.
         */
        @Override
        public UserActivity getItem(int position) {
            UserActivity activity = null;
            if (items != null && items.size() > 0) {
                activity = items.get(position);
            }

            return activity;
        }

        /**
         * The arguments are kept until the next call; passing nulls with an id keeps the match but
         * falls back to the activity's own name and icon.
         */
        public void setOverride(Drawable icon, String statusText, String expiryText, String activityId) {
            this.icon = icon;
            this.statusText = statusText;
            this.expiryText = expiryText;
            this.activityId = activityId;

        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {

            UserActivity activity = super.getItem(position);

            // The "NO_ACTIVITY_SET" entry always gets a freshly inflated view, so it never keeps a
            // presence dot from a recycled row; every other entry gets a green or red dot by
            // isActive.
            if (view == null || "NO_ACTIVITY_SET".equals(activity.getId())) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);
            }

            TextView text1 = (TextView) view.findViewById(R.id.text1);
            TextView text2 = (TextView) view.findViewById(R.id.text2);

            text1.setText(activity.getName());

            if (!"NO_ACTIVITY_SET".equals(activity.getId())) {
                if (activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);

                }
                // The 8 here is raw pixels, unlike the 10 dp padding below.
                text1.setCompoundDrawablePadding(8);
            }
            text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            int pixelsIn10dp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10, getContext().getResources().getDisplayMetrics()
            );

            view.setPadding(view.getPaddingLeft(), pixelsIn10dp , view.getPaddingRight(), pixelsIn10dp);
            return view;
        }

        /**
         * The closed spinner view. The time line is hidden by default and shown only for the
         * override row when it has both status text and a non-empty expiry. The override icon,
         * when set, replaces the green or red dot.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);
            }

            TextView text1 = (TextView) view.findViewById(R.id.text1);
            TextView text2 = (TextView) view.findViewById(R.id.text2);
            view.findViewById(R.id.time_layout).setVisibility(View.GONE);

            UserActivity activity = super.getItem(position);

            if (activityId != null && TextUtils.equals(activityId, activity.getId())) {
                if (statusText != null) {
                    text1.setText(statusText);
                    if (!TextUtils.isEmpty(expiryText)) {
                        text2.setText(Html.fromHtml(getContext().getString(R.string.presence_activity_ends) + " <b>" + expiryText + "</b>"));
                        view.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
                    }
                } else {
                    text1.setText(activity.getName());
                }

                if (icon != null) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                } else if (activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else if (!activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            } else {
                text1.setText(activity.getName());

                if (activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else if (!activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            }

            text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            text2.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            return view;
        }
    }

    private void bindEmpty(View content) {

    }

    /**
     * Triggers a default history sync and, when a contact name is known, queues a contact sync for
     * that name and reloads after 300 ms; with no name it reloads at once.
     */
    private void refreshFromServer() {

        HistorySyncHelper.syncDefault(getActivity());

        if (!TextUtils.isEmpty(contactName)) {
            String query = contactName;
            if (!TextUtils.isEmpty(query)) {
                ContactsManager.getInstance().queueSync(query);
            } else {
                ContactsManager.getInstance().queueFullSync(true);
            }

            // The 300 ms delay gives the queued sync a head start before the local reload; the
            // reload does not wait for the sync to finish.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadContact();
                }
            }, 300);
        } else {
            loadContact();
        }

    }

    /**
     * Sends the new category for "contact.id" on the io scheduler and reloads the contact only on
     * completion. An error is just printed, so the screen keeps showing the old status.
     */
    private void updateContactStatus(ContactDTO.ContactCategory category) {
        ContactsRemoteManager.getInstance(getActivity())
                .updateContactStatus(getArguments().getString("contact.id"), category)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        loadContact();
                    }


                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(JSONObject data) {

                    }
                });
    }

    /**
     * Dims the transfer shortcut to 0.7 alpha when disabled and restores full alpha when enabled;
     * transferLayout must already be bound.
     */
    private void setTransferEnabled(boolean enabled) {
        transferLayout.setEnabled(enabled);
        if (enabled) {
            transferLayout.setAlpha(1.0f);
        } else {
            transferLayout.setAlpha(0.7f);
        }
    }

    @Override
    public void onCallIntent(Intent intent) {
        loadContact();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles the end-time dialog result (request 1000, result 1). The activity id comes from the
     * extras, else from the spinner; availability comes only from the extras. End time: "never"
     * stays "never" when an activity is known, "set_end_time" uses "expiry_time" only if
     * "expiry_time_changed" is true, and "until_next" becomes "nextworkingday" when an activity is
     * known; any other case sends "". For example, "until_next" with no activity id publishes an
     * empty end time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String option = b.getString("selected_option", null);
                    if (!TextUtils.isEmpty(option)) {
                        String endTime = "";
                        String activityId = null;
                        Boolean availability = null;

                        if (b.containsKey("activity_id")) {
                            activityId = b.getString("activity_id");
                        } else if (getSelectedActivity() != null) {
                            activityId = getSelectedActivity().getId();
                        }

                        if (b.containsKey("availability")) {
                            availability = b.getBoolean("availability");
                        }

                        if (option.equals("never")) {
                            if (activityId != null) {
                                endTime = "never";
                            }
                        } else if (option.equals("set_end_time")) {
                            if (b.getBoolean("expiry_time_changed", false)) {
                                endTime = b.getString("expiry_time", null);
                            }
                        } else if (option.equals("until_next")) {
                            if (activityId != null) {
                                endTime = "nextworkingday";
                            }
                        }

                        updatePresence(contactState.contact.getId(), activityId, availability, endTime);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu so onCreateOptionsMenu and onPrepareOptionsMenu are called.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        inflater.inflate(R.menu.contact_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout, creates the view model with the fragment arguments and wires
     * pull-to-refresh. It then binds any contact, vcard and photo already in the arguments so the
     * screen shows data before loadContact returns. The history observer uses the view lifecycle,
     * so it stops when the view is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.contact_details_fragment_v2, container, false);

        viewModel = new ViewModelProvider(this).get(ContactDetailViewModel.class);
        viewModel.setArguments(getArguments());
        swipeRefresh = resultView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        photoView = resultView.findViewById(R.id.detail_header_photo);

        // A contact passed in the arguments is bound at once; the header name fallback is not
        // available yet because displayName is read further down.
        if (getArguments().containsKey("contactDTO")) {
            contactState.contact = getArguments().getParcelable("contactDTO");
            bindContactHeader(resultView);
            bindEmpty(resultView);
        }

        // bindVcard reads contactState.contact, so this path relies on "contactDTO" having been
        // supplied as well.
        if (getArguments().containsKey("vcardDTO")) {
            contactState.vcard = getArguments().getParcelable("vcardDTO");
            bindVcard(resultView);
            bindTransfer(resultView);

        }

        // Decodes the passed picture bytes so the avatar appears immediately; loadContact later
        // fetches it again only when the image id changes.
        if (getArguments().containsKey("profilePicture")) {
            final byte[] imgData = getArguments().getByteArray("profilePicture");
            contactState.photo = BitmapHelper.decode(imgData);
            loadPhoto(photoView);
        }

        if (getArguments().containsKey("displayName")) {
            displayName = getArguments().getString("displayName");
        }

        viewModel.getCallHistory().observe(getViewLifecycleOwner(), cursor -> {
            bindLogs(cursor);
        });


        return resultView;
    }


    /**
     * Add makes the contact a favorite unless it already is one, either through the server status
     * or, with the feature off, by pinging internal ids or adding others and then reloading.
     * Remove, block and VIP go through their helpers, and VIP is skipped when the contact is
     * already VIP. Share loads and shares the vcard. Delete shows its dialog and then returns the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_add_contact) {
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())) {

                if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, false)) {
                    updateContactStatus(ContactDTO.ContactCategory.FAVORITE);
                } else {
                    if (getArguments().getString("contact.id").contains("internal")) {
                        ContactsManager.pingContact(getArguments().getString("contact.id"));
                        loadContact();
                    } else {
                        ContactsManager.getInstance().addContact(getArguments().getString("contact.id"));
                        loadContact();
                    }
                }
            }
            return true;
        } else if (item.getItemId() == R.id.menu_remove_contact) {
            removeFromFavorites();
            return true;
        } else if (item.getItemId() == R.id.delete) {
            showDeleteDialog();
        } else if (item.getItemId() == R.id.menu_block_contact) {
            blockContact();
            return true;
        } else if (item.getItemId() == R.id.menu_vip_contact) {
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                updateContactStatus(ContactDTO.ContactCategory.VIP);
            }
            return true;
        } else if (item.getItemId() == R.id.share) {
            String contactId = getArguments().getString("contact.id");
            VcardShareHelper shareHelper = VcardShareHelper.getInstance(getActivity());
            shareHelper.loadContactAndShare(contactId);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes what onResume set up: phone-state listening and the application and transfer
     * listeners. It also releases the history adapter's player and drops the adapter. Outside a
     * call, it resets the audio route and stops the RTC audio manager.
     */
    @Override
    public void onPause() {
        getActivity().setProgressBarIndeterminateVisibility(false);
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        EvrizoApplication.getInstance().removeListener(this);
        CallTransferManager.removeListener(transferListener);


        if (logAdapter != null)  {
            logAdapter.releasePlayer();
            logAdapter = null;
        }

        if ((!CallManager.getInstance().isInCall(getActivity()))) {

            EvrizoApplication.getInstance().getSession().getEngine().getAudioController().resetAudioRoute();
            EvrizoApplication.getInstance().getSession().getEngine().getAudioController().stopRtcAudioManager();
        }
        super.onPause();
    }

    /**
     * Delete is visible only for editable contacts whose id contains "internal". For editable
     * contacts the status menu title follows the status or the favorite flag; otherwise that menu
     * is hidden. Add and remove are disabled and half-transparent (alpha 128 of 255) while
     * offline, and block and VIP appear only with FeatureContactStatus on.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (getArguments().getString("contact.id").contains("internal") && isEditable) {
            menu.findItem(R.id.delete).setVisible(true);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
        }


        if  (isEditable) {
            // Without a contact status, the word follows isFavorite. With a status, the word
            // follows that status instead.
            if (TextUtils.isEmpty(contactStatus)) {
                if (isFavorite) {
                    menu.findItem(R.id.actionbar_menu).setTitle(R.string.add_local_contact_favorite);
                } else {
                    menu.findItem(R.id.actionbar_menu).setTitle(R.string.menu_not_favourite);
                }
            } else {


                // A status string that matches none of the four constants leaves the title as
                // inflated.
                if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.BLOCKED.name())) {
                    menu.findItem(R.id.actionbar_menu).setTitle(R.string.add_local_contact_blocked);
                }
                else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                    menu.findItem(R.id.actionbar_menu).setTitle(R.string.add_local_contact_vip);
                }
                else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
                    menu.findItem(R.id.actionbar_menu).setTitle(R.string.add_local_contact_contact);
                }
                else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())) {
                    menu.findItem(R.id.actionbar_menu).setTitle(R.string.add_local_contact_favorite);
                }
            }
        } else {
            menu.findItem(R.id.actionbar_menu).setVisible(false);

        }

        if (!EvrizoUtils.isNetworkAvailable(getActivity())) {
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


        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, false)) {
            menu.findItem(R.id.menu_block_contact).setVisible(false);
            menu.findItem(R.id.menu_vip_contact).setVisible(false);
        } else {
            menu.findItem(R.id.menu_block_contact).setVisible(true);
            menu.findItem(R.id.menu_vip_contact).setVisible(true);

        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stops any history playback, starts the server refresh and always stops the refresh spinner
     * after 2 seconds, whether or not the reload has finished.
     */
    @Override
    public void onRefresh() {
        if (logAdapter != null) {
            logAdapter.stopPlayback();
        }

        refreshFromServer();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);


            }
        }, 2000);
    }

    /**
     * Sets the action-bar title when a contact is already known and clears the logs container. It
     * then registers for call-state changes after the fragment transition duration and adds the
     * listeners that onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (contactState.contact != null) {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(contactState.contact.getDisplayName());

        }

        ((LinearLayout) getActivity().findViewById(R.id.logs)).removeAllViews();


        // Registration is delayed by the transition duration, and getActivity() is checked because
        // the fragment may be detached by the time the runnable runs.
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         if (getActivity() != null) {
                                                             TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
                                                                     Context.TELEPHONY_SERVICE);
                                                             if (tm != null) {
                                                                 tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                                                             }
                                                         }
                                                     }
                                                 }
                , getResources().getInteger(R.integer.fragment_transition_duration));



        // Registering with the application routes call and phone intents to onCallIntent and
        // onPhoneIntent, which reload the contact.
        EvrizoApplication.getInstance().addListener(this);
        CallTransferManager.addListener(transferListener);
    }

    @Override
    public void onPhoneIntent(Intent intent) {
        loadContact();
    }

    /**
     * Asks before blocking; the message depends on whether the contact is a favorite or VIP, or a
     * plain contact. For any other status, including BLOCKED or null, the message stays empty and
     * no dialog appears. OK sends the BLOCKED category, and the reload follows when the server
     * call completes.
     */
    private void blockContact() {
        String title = getString(R.string.block_contact, contactName);

        String message = "";

        if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name()) ||
                TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
            message =  getString(R.string.block_and_unfavorite_contact_confirmation_message);
        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
            message = getString(R.string.block_contact_confirmation_message);
        }

        if (!TextUtils.isEmpty(message)) {


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {

                            updateContactStatus(ContactDTO.ContactCategory.BLOCKED);

                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
            builder.setTitle(title);
            builder.create().show();

        }
    }
}
