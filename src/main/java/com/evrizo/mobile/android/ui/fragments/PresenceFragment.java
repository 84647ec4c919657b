/*
 * Shows the signed-in user's own profile screen: a header with name, avatar and two details, a
 * list of detail rows, directory fields added as list footers, and an optional outbound caller ID
 * row. Contact-detail and presence cursors come from the view model's LiveData into
 * onCursorLoaded, which swaps them into DetailCursorAdapter or stores the presence cursor in the
 * field cursor for the role list and the note dialog. onCreateView must run before
 * onActivityCreated, which builds the list, header and adapter that later callbacks write to.
 * Tapping the role, note or activity row opens a dialog or calls the host activity, and changes go
 * out as presence-change intents through PresenceDispatcher. onResume and swipe-to-refresh reload
 * directory fields, caller ID status and the avatar.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdManager;
import com.evrizo.mobile.android.DirectoryCallback;
import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.DirectoryManager;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IllegalRoleIdException;
import com.evrizo.mobile.android.IntentHandler;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.VcardCache;
import com.evrizo.mobile.android.contacts2.ContactsLoader;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDetails;
import com.evrizo.mobile.android.selfie.activity.CameraActivity;
import com.evrizo.mobile.android.ui.viewmodels.ContactDetailViewModel2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Receives call and phone intents through IntentHandler to refresh the caller ID row, and handles
 * the pull gesture of the SwipeRefreshLayout through OnRefreshListener.
 */
public class PresenceFragment extends BaseFragment implements IntentHandler, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated in onCreateView and read again in onActivityCreated to find the ListView.
     */
    private View rootView;
    private ListView listView;
    /**
     * Created with a null cursor in onActivityCreated; onCursorLoaded later swaps the
     * contact-detail cursor into it, sometimes behind a synthetic caller ID row.
     */
    private DetailCursorAdapter cursorAdapter;
    /**
     * Inflated in onActivityCreated; loadHeaderDetails and loadAvatar write into it, so they
     * depend on that method having run first.
     */
    private View headerView;
    /**
     * An empty ListView added as the last footer in onActivityCreated.
     */
    private ListView footerView;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Filled by buildRoleList on every presence load. RoleAdapter keeps a reference to this same
     * list, so it is cleared and refilled in place rather than replaced, and the role dialog shows
     * the current contents.
     */
    private ArrayList<RowItem> roles = new ArrayList<>();

    /**
     * Created lazily on the first tap of the role row, then reused for later dialogs.
     */
    private RoleAdapter roleAdapter = null;

    /**
     * The latest presence cursor (view model source 1). hasFieldOfType moves its position, and
     * callers then read data1 from the row where that scan stopped.
     */
    private Cursor cursor;

    /**
     * The row view that bindView last bound as the caller ID row. It is null until that happens,
     * so every caller ID helper checks it first.
     */
    private View callerIdRow;
    /**
     * The first caller ID returned by the last successful fetchStatus. updateCallerIdText prefers
     * it over the manager's status caller ID.
     */
    private CallerId callerId = null;


    /**
     * Footer views made by the last populateDirectoryFields call, kept so the next call can remove
     * them from the list before adding new ones.
     */
    ArrayList<View> footerViews = new ArrayList<View>();

    private ContactDetailViewModel2 viewModel;

    /**
     * The host activity is cast to this when the activity row is tapped, so any activity hosting
     * this fragment must implement it.
     */
    public interface PresenceListener {
        public void onPresenceRequested();
    }

    /**
     * Falls back to the field id when the field has no label. For example, label null and id
     * "dept" gives "dept".
     */
    final String getFieldLabel(DirectoryField res) {
        return(res.getLabel() != null ? res.getLabel() : res.getId());
    }

    /**
     * Builds and shows a note editor prefilled with note. The OK button sends the text only when
     * it differs from the note currently in the presence cursor.
     */
    private void showNoteDialog(String note) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.presence_note_tile);
        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.edittext_with_clear_button, null);
        final ImageView clearButton = (ImageView) textEntryView.findViewById(R.id.clearButtonImageView);
        final EditText text = (EditText) textEntryView.findViewById(R.id.NoteEditText);

        // The clear button follows the text: it is hidden when the field is empty and shown
        // otherwise. Only afterTextChanged does any work.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //no need to implement business logic before text is changed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //no need to implement business logic on text changed
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("");
            }
        });

        // Only the capitalize-sentences flag is set, and the Done action is requested for the
        // keyboard.
        text.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (note != null) {
            // Putting the caret at the end of the prefilled note lets the user keep typing right
            // away; a null note leaves the field empty.
            text.setText(note);
            text.setSelection(note.length());
        }

        builder.setView(textEntryView);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reads the old note again when OK is pressed, because the presence cursor may
                // have changed while the dialog was open. hasFieldOfType leaves the cursor on the
                // type 4 row, so data1 there is the note.
                String oldNote = null;
                boolean hasNote = hasFieldOfType(4);
                if (hasNote && cursor != null && cursor.isClosed() == false && cursor.getColumnIndex("data1") != -1)
                    oldNote = cursor.getString(cursor.getColumnIndex("data1"));

                String note = text.getText().toString();
                // Sends only real changes. With old note "Lunch", typing "Lunch" sends nothing and
                // "Lunch 2" is sent. With no note row, any text, even an empty one, is sent.
                if (oldNote == null || !oldNote.equals(note)) {
                    sendNoteUpdate(note);
                }
            }
        });

        // Cancel does nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    /*
     * Fetches the outbound caller ID status and updates the caller ID row.
     */
    private void loadCallerId() {
        // Does nothing at all when the outbound caller ID feature is off. When it is on and the
        // network is up, the row is enabled, its spinner is shown and the status is fetched. When
        // the network is down, the row shows the stored status with a warning icon and is dimmed.
        boolean enabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureOutboundCallerId, false);
        if (enabled == true) {
            if (EvrizoUtils.isNetworkAvailable(getActivity())) {
                setCallerIdEnabled(true);
                if (callerIdRow!= null) {
                    ProgressBar pb = (ProgressBar) callerIdRow.findViewById(R.id.progress_bar);
                    pb.setVisibility(View.VISIBLE);
                }
                CallerIdManager.getInstance().fetchStatus(new CallerIdManager.CallerIdListener() {
                    @Override
                    public void onError(int errorCode, String error) {
                        if (callerIdRow!= null) {
                            ProgressBar pb = (ProgressBar) callerIdRow.findViewById(R.id.progress_bar);
                            pb.setVisibility(View.GONE);
                        }
                        updateCallerIdText(true);
                    }

                    @Override
                    public void onLoaded(ArrayList<CallerId> callerIds) {
                        if (callerIdRow!= null) {
                            ProgressBar pb = (ProgressBar) callerIdRow.findViewById(R.id.progress_bar);
                            pb.setVisibility(View.GONE);
                        }
                        // Keeps the first returned entry. A null or empty list leaves the previous
                        // callerId unchanged before the text is refreshed.
                        if ((callerIds != null) && (callerIds.size() > 0))
                            callerId = callerIds.get(0);   // use the status callerId
                        updateCallerIdText(false);
                    }
                });
            } else {
                updateCallerIdText(true);
                setCallerIdEnabled(false);
            }
        }
    }

    /**
     * Runs only when the directory fields feature is on, and shows the activity's indeterminate
     * progress indicator during the fetch. On success the fields become list footers. On failure
     * an error alert is added and the contact detail is reloaded with the flag used when that
     * feature is off.
     */
    private void loadDirectoryFields() {
        boolean featureEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDirectoryFields, false);
        if (featureEnabled) {
            if (getActivity() != null)
                getActivity().setProgressBarIndeterminateVisibility(true);
            DirectoryManager.getInstance().fetchFields(new DirectoryCallback() {
                @Override
                public void onError(int errorCode, String error) {
                    // The callback can arrive after the fragment has left its activity, and
                    // getString needs an attached fragment, so the error path is skipped then.
                    if ((getActivity()!= null) && (isAdded())) {
                        EvrizoAlertsManager.getInstance().addErrorAlert("profile", getString(R.string.failed_to_fetch_directory_information), true);
                        viewModel.loadContactDetail(true);
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                }

                @Override
                public void onFieldsLoaded(ArrayList<DirectoryField> loadedFields) {
                    populateDirectoryFields(loadedFields);
                    if (getActivity() != null)
                        getActivity().setProgressBarIndeterminateVisibility(false);
                }
            });
        }
    }

    /**
     * Loads the user's contact details on the io scheduler and delivers them on the main thread.
     * The view's tag is set to the user's address first.
     */
    private void loadAvatar() {
        final ImageView imageView = (ImageView) headerView.findViewById(R.id.detail_header_photo);
        imageView.setTag(PreferenceStore.getInstance().getUserAddress());
        ContactsLoader.loadContactDetails(getActivity(), PreferenceStore.getInstance().getUserAddress(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ContactDetails>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ContactDetails contactDetails) {
                // Updates are skipped when the fragment is no longer visible. An image value of -1
                // or 0 means there is no stored photo, so the default avatar is shown.
                if (isVisible()) {
                    if (contactDetails.contact.getImage() != -1
                            && contactDetails.contact.getImage() != 0) {
                        imageView.setImageBitmap(contactDetails.photo);
                    } else {
                        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.ic_avatar));
                    }
                }

            }

            // On a load error the default avatar is shown as well, again only while the fragment
            // is visible.
            @Override
            public void onError(Throwable e) {
                if (isVisible()) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.ic_avatar));
                }

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * With true, used when offline or after a failed fetch, the row shows the manager's status
     * caller ID, or a "could not load" message, with a warning icon. With false it shows the
     * display name of callerId, or of the status caller ID when callerId is null.
     */
    private void updateCallerIdText(boolean isInternetAvailable) {
        if (isInternetAvailable) {
            if (callerIdRow != null) {
                CallerId statusCallerId = CallerIdManager.getInstance().getStatusCallerId();
                DetailRowHolder view = (DetailRowHolder) callerIdRow.getTag();
                if(statusCallerId != null) {
                    String phone = CallerIdManager.getInstance().getDisplayName(statusCallerId, getActivity());
                    view.valueView.setText(phone);
                } else {
                    view.valueView.setText(R.string.could_not_load_caller_ids);
                }
                // The warning icon goes on the left of the value with 10 px padding. Any reset of
                // these compound drawables happens only when bindView rebinds this row.
                view.valueView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_s_body_content_warning, 0, 0, 0);
                view.valueView.setCompoundDrawablePadding(10);
            }
        }
        else {
            if (callerIdRow != null) {
                DetailRowHolder view = (DetailRowHolder) callerIdRow.getTag();
                CallerIdManager callerIdManger = CallerIdManager.getInstance();
                // Uses the caller ID picked from the last fetch, so the choice survives until a
                // new fetch replaces it.
                CallerId selectedCallerId = callerId==null?CallerIdManager.getInstance().getStatusCallerId():callerId;
                String displayName = callerIdManger.getDisplayName(selectedCallerId, getActivity());
                view.valueView.setText(displayName);
            }
        }
    }


    /**
     * Replaces the directory-field footers: the old ones are removed and the tracking list is
     * renewed before new rows are inflated. Inflation needs an activity, so with none attached the
     * old footers are still removed but no new ones are added.
     */
    private void populateDirectoryFields(ArrayList<DirectoryField> rc) {
        for (View view: footerViews)
            listView.removeFooterView(view);
        footerViews = new ArrayList<View>();

        if (getActivity() != null) {
            for (DirectoryField res : rc) {
                View fieldView = LayoutInflater.from(getActivity()).inflate(R.layout.editable_field_row, null, false);
                footerViews.add(fieldView);
                ((TextView) fieldView.findViewById(R.id.field_label)).setText(getFieldLabel(res));
                ((TextView) fieldView.findViewById(R.id.edit_field)).setText(res.getValue());

                EditableFieldHolder holder = new EditableFieldHolder();
                // The holder keeps the field id as label and the raw field for the edit listener.
                // The edit button works only for enabled fields and is hidden otherwise.
                holder.label = res.getId();
                // The value falls back to the description. For example, value null with
                // description "Pending" gives holder.value "Pending".
                holder.value = res.getValue() != null ? res.getValue() : res.getDescription();
                holder.field = res;
                holder.editButton = (ImageView) fieldView.findViewById(R.id.edit_button);
                fieldView.setTag(holder);
                listView.addFooterView(fieldView);

                if (res.isEnabled()) {
                    holder.editButton.setOnClickListener(new EditDialogClickListener(this, holder));
                } else
                    holder.editButton.setVisibility(View.INVISIBLE);

                // A field with a description shows that description instead of its value, with the
                // approval label made visible.
                if (res.hasDescription() == true) {
                    // replace value with description
                    ((TextView) fieldView.findViewById(R.id.edit_field)).setText(res.getDescription());
                    // make approval label visible
                    (fieldView.findViewById(R.id.approval)).setVisibility(View.VISIBLE);
                }
            }
            // The rounded footer is inflated and tracked in footerViews along with the field rows.
            View footer = LayoutInflater.from(getActivity()).inflate(R.layout.rounded_list_footer, null);
            footerViews.add(footer);
        }
    }


    /**
     * Sets the header name from the stored display name, then queries the provider for the user's
     * type 100 row. Its data2 goes into the first header field and its data1 into the second. It
     * runs on every cursor delivery, on the main thread where LiveData calls its observers.
     */
    private void loadHeaderDetails() {
        TextView tv = (TextView) headerView.findViewById(R.id.detail_header_name);
        if (tv != null) {
            tv.setText(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDisplayName, ""));
            tv.setTypeface(ResourcesCompat.getFont(EvrizoApplication.getInstance(), R.font.museo_sans));
        }
        ContentResolver resolver = EvrizoApplication.getInstance().getContentResolver();

        Cursor tempCursor = resolver.query(ContactsProvider.rawDataUri, null, "type = 100 AND cid = ?",
                new String[] { PreferenceStore.getInstance().getUserAddress()}, null);
        // A null result or an empty cursor leaves both header fields as they were. The cursor is
        // closed in both cases once it has been read.
        if (tempCursor != null) {
            if (tempCursor.getCount() > 0) {
                tempCursor.moveToFirst();
                tv = (TextView) headerView.findViewById(R.id.detail_header_field1);
                if (tv != null) {
                    tv.setText(tempCursor.getString(tempCursor.getColumnIndex("data2")));
                    tv.setVisibility(View.VISIBLE);
                    tv.setTypeface(ResourcesCompat.getFont(EvrizoApplication.getInstance(), R.font.museo_sans));
                }
                tv = (TextView) headerView.findViewById(R.id.detail_header_field2);
                if (tv != null) {
                    tv.setText(tempCursor.getString(tempCursor.getColumnIndex("data1")));
                    tv.setVisibility(View.VISIBLE);
                    tv.setTypeface(ResourcesCompat.getFont(EvrizoApplication.getInstance(), R.font.museo_sans));
                }
            }
            tempCursor.close();
        }
    }


    /**
     * Gets a view model scoped to this fragment. Observers are tied to the view lifecycle, so they
     * stop when the view is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.presence, container, false);
        viewModel = new ViewModelProvider(this).get(ContactDetailViewModel2.class);
        boolean enabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDirectoryFields, false);
        // The contact-detail source is observed with false and id 2 when directory fields are on,
        // and with true and id 0 otherwise. refreshDirectoryConfig uses the same flag rule, so
        // refreshes feed the same observer.
        if (enabled)
            viewModel.getContactDetail(false).observe(getViewLifecycleOwner(), cursor -> onCursorLoaded(2, cursor));
        else
            viewModel.getContactDetail(true).observe(getViewLifecycleOwner(), cursor -> onCursorLoaded(0, cursor));
        // The presence cursor arrives as id 1, which stores it and rebuilds the role list.
        viewModel.getPresence().observe(getViewLifecycleOwner(), cursor -> onCursorLoaded(1, cursor));
        // The swipe container calls onRefresh on a pull gesture; setRefreshing(false) there ends
        // the spinner.
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);
        return rootView;
    }

    /**
     * Lists RowItems in a simple dialog layout. ArrayAdapter takes each row's text from toString,
     * and getView adds the icon on the left and a check mark on the right of the selected item.
     */
    class RoleAdapter extends ArrayAdapter<RowItem>{
        private ArrayList<RowItem> items;

        public RoleAdapter(Context context, int textViewResourceId, ArrayList<RowItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            tv.setTextSize(14);
            // A selected item gets the check drawable. 0 means no drawable, and an iconRes of 0
            // likewise gives no left icon.
            int checkId = items.get(position).selected?R.drawable.ic_modal_check:0;
            tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).iconRes, 0, checkId, 0);

            // Add margin between image and text (support various screen densities)
            int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
            tv.setCompoundDrawablePadding(dp5);
            return v;
        }
    }
    /**
     * Base row for the role dialog. selected defaults to false and iconRes to 0 (no icon).
     */
    class RowItem {
        boolean selected;
        int iconRes;
    }

    /**
     * toString supplies the row text for the ArrayAdapter, so role must be set before the item is
     * shown.
     */
    class RoleItem extends RowItem {
        Role role;
        @Override
        public String toString() {
            return role.getName();
        }
    }

    /*
     * Handles a cursor delivered by the view model; loaderID tells which query it came from.
     */
    private void onCursorLoaded(int loaderID, Cursor cursor) {
        switch (loaderID) {
            case 0:
                loadHeaderDetails();
                boolean enabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureOutboundCallerId, false);
                if (enabled) {
                    // Prepend a synthetic row for the caller ID
                    MatrixCursor caller = new MatrixCursor(new String[]{"_id", "custom_title"});
                    caller.addRow(new String[]{"-1", "callerId"});
                    Cursor[] mcursor = {caller, cursor};
                    Cursor tempCursor = new MergeCursor(mcursor);
                    cursorAdapter.swapCursor(tempCursor);
                } else
                    cursorAdapter.swapCursor(cursor);
                Logger2.debug("Profile", "done loading fields");
                listView.postInvalidate();
            break;
            case 1:
                // Stored before buildRoleList, which reads it through hasFieldOfType.
                this.cursor = cursor;
                loadHeaderDetails();
                // Get roles
                buildRoleList();
                break;
            case 2:
                loadHeaderDetails();
                boolean enabled3 = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureOutboundCallerId, false);
                if (enabled3) {
                    MatrixCursor caller = new MatrixCursor(new String[]{"_id", "custom_title"});
                    caller.addRow(new String[]{"-1", "callerId"});
                    Cursor[] mcursor = {caller, cursor};
                    Cursor tempCursor = new MergeCursor(mcursor);
                    cursorAdapter.swapCursor(tempCursor);
                } else
                    cursorAdapter.swapCursor(cursor);
                listView.postInvalidate();
                break;
        }
    }


    /**
     * Dims the caller ID title, value and icon to half opacity and makes the row unclickable when
     * disabled. Enabling restores full opacity and clickability. Nothing happens before the row
     * has been bound.
     */
    private void setCallerIdEnabled(boolean enabled) {
        if (callerIdRow != null) {
            PresenceFragment.DetailRowHolder view = (PresenceFragment.DetailRowHolder) callerIdRow.getTag();
            if (enabled) {
                view.valueView.setAlpha(1.0f);
                view.titleView.setAlpha(1.0f);
                view.actionIcon.setAlpha(1.0f);
                callerIdRow.setClickable(true);
            } else {
                view.valueView.setAlpha(0.5f);
                view.titleView.setAlpha(0.5f);
                view.actionIcon.setAlpha(0.5f);
                callerIdRow.setClickable(false);
            }
        }
    }

    /**
     * Scans the presence cursor from the start, comparing the type column as text (fieldId 6
     * matches "6"). On true the cursor is left on the matching row, which callers use to read
     * data1. On false it ends past the last row.
     */
    private boolean hasFieldOfType(int fieldId) {
        if ((cursor != null) && (cursor.isClosed() == false)) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String value = Integer.toString(fieldId);
                if (value.equals(cursor.getString(cursor.getColumnIndex("type")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no network a short toast is shown instead. Otherwise the intent is limited to this
     * app's package and handed to PresenceDispatcher with the note under "set_note".
     */
    private void sendNoteUpdate(String note) {
        if (EvrizoUtils.isNetworkAvailable(getActivity())) {
            Intent updatePresenceIntent = new Intent(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
            updatePresenceIntent.putExtra("set_note", note);
            updatePresenceIntent.setPackage(getActivity().getPackageName());
            PresenceDispatcher.getInstance().requestPresenceChange(updatePresenceIntent);
        } else
            EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.notification_no_network), Toast.LENGTH_SHORT);
    }


    /**
     * Takes the current role id from data1 of the presence row of type 6, then rebuilds roles from
     * every configured role and checks the one whose id matches. The list stays empty when the
     * current role id is null or no roles are configured.
     */
    private void buildRoleList() {
        Role currentUserRole = new Role();
        if  (hasFieldOfType(6)) {
            currentUserRole.setId(cursor.getString(cursor.getColumnIndex("data1")));
        }

        Collection<Role> allRoles = SessionConfigManager.getInstance().getRoles();
        if (roles == null)
            roles = new ArrayList<RowItem>();
        else
            roles.clear();
        if ((currentUserRole.getId() != null) && (allRoles != null)) {
            for (Role aRole : allRoles) {
                RoleItem aRoleItem = new RoleItem();
                aRoleItem.role = aRole;
                // Selection is by id equality, so each role matching the current id gets the check
                // mark in the dialog.
                if (currentUserRole.getId().equals(aRole.getId()))
                    aRoleItem.selected = true;
                roles.add(aRoleItem);
            }
        }
    }

    @Override
    public void onCallIntent(Intent intent) {
        loadCallerId();
    }

    /**
     * Builds the list with its header and an adapter that has no cursor yet; cursors arrive later
     * through onCursorLoaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get a reference to the ListView
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // Create header...
        headerView =  LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.details_header2, null);
        listView.addHeaderView(headerView);
        // Create an empty adapter we will use to display the loaded data.
        cursorAdapter = new DetailCursorAdapter(getActivity(), null);

        listView.setAdapter(cursorAdapter);
        boolean selfiEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureUpdateUserPhoto, false);
        // With photo updates enabled, tapping the header opens the camera when permission is held
        // and asks for it otherwise; the answer comes back in onRequestPermissionsResult.
        // Otherwise the camera icon is hidden.
        if (selfiEnabled == true) {
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() != null){
                        if(PermissionsHandler.getInstance().isCameraGranted(getActivity()))
                            getActivity().startActivity(new Intent(getActivity(), CameraActivity.class));
                        else PermissionsHandler.getInstance().requestCameraPermission(PresenceFragment.this);
                    }
                }
            });
        } else {
            ImageView cameraView = (ImageView) headerView.findViewById(R.id.camera_icon);
            cameraView.setVisibility(View.GONE);
        }

        footerView = new ListView(getActivity());
        listView.addFooterView(footerView);
    }

    /**
     * Request code 1000 matches the target set when the caller ID dialog is opened. Result code 1
     * carries the chosen CallerId under "callerid". Its group and line type are sent to the
     * server, and on success the status is fetched again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1000) && (resultCode == 1)) {
            final CallerId callerId = data.getParcelableExtra("callerid");
            CallerIdManager.getInstance().updateGroupType(callerId.getGroupId(), callerId.getLineType(), new CallerIdManager.CallerIdListener() {
                @Override
                public void onError(int errorCode, String error) {
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_set_caller_id, Toast.LENGTH_SHORT);
                }

                @Override
                public void onLoaded(ArrayList<CallerId> callerIds) {
                    loadCallerId();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks a vCard sync as pending, reloads both view model sources, directory fields, caller ID
     * and avatar. The spinner is cleared after a fixed 2000 ms, whether or not the loads have
     * finished.
     */
    @Override
    public void onRefresh() {
        VcardCache.getInstance().markSyncPending();

        refreshDirectoryConfig();
        loadDirectoryFields();
        loadCallerId();
        loadAvatar();

        // A Handler built with no arguments uses the current thread's looper, here the main
        // thread, so the spinner is updated on the UI thread.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                },
                2000);
    }

    /**
     * Handles only request code 3, and only on API 23 or later, where runtime permissions exist.
     * deny takes the rationale answer of the last denied permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 3) {
                boolean granted = true;
                boolean deny = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger2.info("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        //PERMISSION DENIED
                        deny = PermissionsHandler.getInstance().shouldShowCameraRationale((AppCompatActivity) getActivity());
                    }

                }
                // A denied permission with no rationale to show sends the user to the settings
                // dialog. A denial with a rationale shows the retry dialog. When all are granted
                // the camera opens. For example, camera denied with rationale true gives the retry
                // dialog.
                if (!deny) {
                    showCameraPermissionDenied(getActivity());
                } else {
                    if (!granted) {
                        showCameraPermissionRationale(getActivity());
                    } else
                        getActivity().startActivity(new Intent(getActivity(), CameraActivity.class));
                }
            }
        }

    }

    /**
     * Registers this fragment for application intents until onStop, then reloads directory fields,
     * caller ID status and the avatar. The view model sources are not reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();

        VcardCache.getInstance().markSyncPending();
        EvrizoApplication.getInstance().addListener(this);
        loadDirectoryFields();
        // Get caller ID info if available
        loadCallerId();
        loadAvatar();
    }

    @Override
    public void onStop() {
        super.onStop();
        EvrizoApplication.getInstance().removeListener(this);
    }

    @Override
    public void onPhoneIntent(Intent intent) {
        // Get caller ID info if available
        loadCallerId();
    }

    /**
     * Per-row data for an editable field: the id or label, the shown value, the edit button and
     * the source field. Built by populateDirectoryFields and by the adapter for type 1 rows.
     */
    class EditableFieldHolder {
        String label;
        String value;
        ImageView editButton;
        DirectoryField field;

        private EditableFieldHolder() {}
    }

    /**
     * View cache for detail and caller ID rows. type records the data type read from the bound
     * cursor row.
     */
    private class DetailRowHolder {
        TextView titleView;
        TextView valueView;
        ImageView actionIcon;
        ImageView secondaryIcon;
        View divider;
        int type;
    }



    /**
     * Reloads both view model sources with the same flag rule used in onCreateView, so results go
     * to the observers already registered.
     */
    private void refreshDirectoryConfig() {
        boolean enabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDirectoryFields, false);
        if (enabled)
            viewModel.loadContactDetail(false);
        else
            viewModel.loadContactDetail(true);
        viewModel.loadPresence();
    }

    /*
     * Update the directory field
     */
    final void updateDirectoryField(String id, String value) {
        getActivity().setProgressBarIndeterminateVisibility(true);
        DirectoryManager.getInstance().updateField(id, value, new DirectoryCallback() {
            @Override
            public void onError(int errorCode, String error) {
                if (isAdded())
                {
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_update_directory_information), Toast.LENGTH_SHORT);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }

            @Override
            public void onFieldsLoaded(ArrayList<DirectoryField> loadedFields) {
                // Field update succeeded - now reload the fields

                DirectoryManager.getInstance().fetchFields(new DirectoryCallback() {
                    @Override
                    public void onError(int errorCode, String error) {
                        // The reload result can arrive after the fragment has left its activity,
                        // and getString would fail then, so the error path returns early.
                        if (!isAdded())
                            return;
                        EvrizoAlertsManager.getInstance().addErrorAlert("profile", getString(R.string.failed_to_fetch_directory_information), true);
                        viewModel.loadContactDetail(true);
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }

                    @Override
                    public void onFieldsLoaded(ArrayList<DirectoryField> loadedFields) {
                        populateDirectoryFields(loadedFields);
                        if (getActivity() != null)
                            getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });

            }
        });
    }


    /*
     * Adapter for the profile detail rows.
     */
    private class DetailCursorAdapter extends CursorAdapter {
        // Field that holds a LayoutInflater
        private final LayoutInflater inflater;

        /**
         * Keeps an inflater from the given context for newView.
         */
        public DetailCursorAdapter(Context context, Cursor c) {
            // autoRequery is disabled
                super(context, c, false);

                // Instantiates an inflater object for use in newView().
                inflater = LayoutInflater.from(context);
        }

        /**
         * Chooses the layout from getItemViewType: detail rows (0) and the caller ID row (2) share
         * detail_row and DetailRowHolder, and directory rows (1) use editable_field_row. Returns
         * null when the cursor is null or closed, or when the type is unknown.
         */
        @Override
        public View newView(Context context, final Cursor cursor, ViewGroup parent) {
            View view = null;
            if ((cursor != null) && (cursor.isClosed() == false)) {
                int layoutType = getItemViewType(cursor.getPosition());
                switch (layoutType) {
                    case 0:
                        view = inflater.inflate(R.layout.detail_row, parent, false);
                        DetailRowHolder holder = new DetailRowHolder();
                        holder.titleView = (TextView) view.findViewById(R.id.text1);
                        holder.valueView = (TextView) view.findViewById(R.id.text2);
                        holder.actionIcon = (ImageView) view.findViewById(R.id.action_icon);
                        holder.secondaryIcon = (ImageView) view.findViewById(R.id.second_action_button);
                        holder.divider = view.findViewById(R.id.divider1);
                        view.setTag(holder);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.editable_field_row, parent, false);
                        EditableFieldHolder eholder = new EditableFieldHolder();
                        eholder.editButton = (ImageView) view.findViewById(R.id.edit_button);
                        view.setTag(eholder);
                        view.setLayoutParams(view.getLayoutParams());
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.detail_row, parent, false);
                            DetailRowHolder view2 = new DetailRowHolder();
                            view2.titleView = (TextView) view.findViewById(R.id.text1);
                            view2.valueView = (TextView) view.findViewById(R.id.text2);
                            view2.actionIcon = (ImageView) view.findViewById(R.id.action_icon);
                            view2.secondaryIcon = (ImageView) view.findViewById(R.id.second_action_button);
                            view2.divider = view.findViewById(R.id.divider1);
                            view.setTag(view2);
                            break;
                    default:
                        break;
                }
            }
            return (view);
        }

        /*
         * Binds the current cursor row to its view.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor != null && cursor.isClosed() == false) {
                int layoutType = getItemViewType(cursor.getPosition());
                switch (layoutType) {

                    case 0:
                        final DetailRowHolder holder = (DetailRowHolder) view.getTag();

                        view.setOnClickListener(null);
                        view.setClickable(false);
                        holder.actionIcon.setImageDrawable(null);
                        holder.secondaryIcon.setImageBitmap(null);
                        holder.secondaryIcon.setOnClickListener(null);
                        holder.secondaryIcon.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.GONE);
                        holder.actionIcon.setOnClickListener(null);
                        holder.valueView.setCompoundDrawables(null, null, null, null);
                        holder.divider.setVisibility(View.GONE);
                        holder.valueView.setText("");
                        holder.valueView.setVisibility(View.VISIBLE);
                        // Role, note and activity rows change the value view's id to the field
                        // type (6, 4, 5), so it is put back here before rebinding.
                        holder.valueView.setId(R.id.text2);

                        // The Cursor is now set to the right position
                        holder.type = cursor.getInt(cursor.getColumnIndex("type"));
                        // Type 3 is email, 7 a phone number titled by the type in data2, 6 the
                        // role, 4 the note and 5 the activity. Any other type shows "Unknown" with
                        // data1.
                        switch (holder.type) {
                            case 3:
                                holder.titleView.setText(getString(R.string.detail_email_title));
                                holder.valueView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                                break;
                            case 7:
                                holder.titleView.setText(EvrizoUtils.getPhoneTypeTitle(cursor.getString(cursor.getColumnIndex("data2"))));
                                holder.valueView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                                break;
                            case 6: {
                                holder.titleView.setText(getString(R.string.detail_role_title));
                                try {
                                    // An unknown role id or a missing role leaves the value empty
                                    // while the row keeps its title and click action.
                                    holder.valueView.setText(SessionConfigManager.getInstance().getRole(cursor.getString(cursor.getColumnIndex("data1"))).getName());
                                    holder.valueView.setId(6);
                                } catch (IllegalRoleIdException e) {
                                } catch (NullPointerException e1) {
                                }

                                holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_chevron_round));
                                holder.actionIcon.setVisibility(View.VISIBLE);
                                holder.actionIcon.setClickable(false);
                                view.setClickable(true);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog shows roles as last built from the presence
                                        // cursor. A chosen item's role id is sent as "set_role" to
                                        // this app's package.
                                        if (roleAdapter == null)
                                            roleAdapter = new RoleAdapter(getActivity(), android.R.layout.select_dialog_item, roles);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setAdapter(roleAdapter, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent updatePresenceIntent = new Intent(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
                                                updatePresenceIntent.putExtra("set_role", ((RoleItem) roles.get(which)).role.getId());
                                                updatePresenceIntent.setPackage(getActivity().getPackageName());
                                                PresenceDispatcher.getInstance().requestPresenceChange(updatePresenceIntent);
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                });
                            }
                            break;

                            case 4:
                                holder.titleView.setText(getString(R.string.detail_note_tile));
                                holder.valueView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                                holder.valueView.setId(4);
                                holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_chevron_round));
                                holder.actionIcon.setVisibility(View.VISIBLE);
                                holder.actionIcon.setClickable(false);
                                view.setClickable(true);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String oldNote = null;
                                        // The note is read from the presence cursor, not the
                                        // adapter's cursor, so the dialog opens with the presence
                                        // value.
                                        boolean hasNote = hasFieldOfType(4);
                                        if (hasNote && PresenceFragment.this.cursor != null && PresenceFragment.this.cursor.isClosed() == false && PresenceFragment.this.cursor.getColumnIndex("data1") != -1)
                                            oldNote = PresenceFragment.this.cursor.getString(PresenceFragment.this.cursor.getColumnIndex("data1"));
                                        showNoteDialog(oldNote);
                                    }
                                });
                                break;

                            case 5:
                                holder.titleView.setText(getString(R.string.detail_activity_title));
                                // data2 selects the presence dot: 1 green, 0 red, other values no
                                // icon. data3 is either "never" or a date string that is parsed
                                // and formatted.
                                int presence = cursor.getInt(cursor.getColumnIndex("data2"));
                                String data = "";
                                boolean never = false;
                                never = "never".equals(cursor.getString(cursor.getColumnIndex("data3")));
                                boolean drawExclamationPoint = true;
                                try {
                                    // The activity name comes from the session configuration by
                                    // the id in data1. A missing activity or name leaves data
                                    // empty.
                                    if (SessionConfigManager.getInstance().getActivity(cursor.getString(cursor.getColumnIndex("data1"))) != null && SessionConfigManager.getInstance().getActivity(cursor.getString(cursor.getColumnIndex("data1"))).getName() != null) {
                                        data = SessionConfigManager.getInstance().getActivity(cursor.getString(cursor.getColumnIndex("data1"))).getName();
                                        if (!never) {
                                            data = data + " - " + EvrizoUtils.formatDateAndTime(EvrizoUtils.parseIsoDate(cursor.getString(cursor.getColumnIndex("data3"))), getActivity().getApplicationContext());
                                            Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(data);
                                            // The part before the first "-" is normal and the rest
                                            // is bold. For "Busy - 3:15 PM" that is "Busy " normal
                                            // and "- 3:15 PM" bold.
                                            wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, data.indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), data.indexOf("-"), wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            holder.valueView.setText(wordtoSpan);
                                            drawExclamationPoint = false;
                                        }
                                    }
                                } catch (IllegalActivityIdException e) {
                                } catch (NullPointerException e) {
                                }

                                // Still true when no styled text was set: data, which is just the
                                // activity name for "never" or empty after a failed lookup, is
                                // shown as plain text.
                                if (drawExclamationPoint) {
                                    holder.valueView.setText(data);
                                }
                                holder.valueView.setId(5);
                                if (presence == 1)
                                    holder.valueView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                                else if (presence == 0)
                                    holder.valueView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);

                                holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_chevron_round));
                                holder.actionIcon.setVisibility(View.VISIBLE);
                                holder.actionIcon.setClickable(false);
                                view.setClickable(true);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getActivity() != null)
                                            ((PresenceListener) getActivity()).onPresenceRequested();

                                    }
                                });
                                break;
                            default:
                                holder.titleView.setText("Unknown");
                                holder.valueView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                                break;
                        }
                        break;
                    case 1:
                        // Directory rows from the cursor are read-only here: the edit button is
                        // hidden and the label is the detail-field title followed by data2 in
                        // brackets.
                        final EditableFieldHolder eholder = (EditableFieldHolder) view.getTag();
                        eholder.label = cursor.getString(cursor.getColumnIndex("data2"));
                        eholder.value = cursor.getString(cursor.getColumnIndex("data1"));
                        eholder.editButton.setVisibility(View.INVISIBLE);
                        ((TextView) view.findViewById(R.id.field_label)).setText(getString(R.string.detail_field_title) + " (" + eholder.label + ")");
                        ((TextView) view.findViewById(R.id.edit_field)).setText(eholder.value);
                        break;
                    case 2:
                        final DetailRowHolder holder2 = (DetailRowHolder) view.getTag();

                        // Remembered so that later caller ID loads can update this exact view.
                        callerIdRow = view;
                        holder2.actionIcon.setImageDrawable(null);
                        holder2.secondaryIcon.setImageBitmap(null);
                        holder2.secondaryIcon.setOnClickListener(null);
                        holder2.secondaryIcon.setVisibility(View.GONE);
                        holder2.divider.setVisibility(View.GONE);
                        holder2.actionIcon.setOnClickListener(null);
                        holder2.valueView.setCompoundDrawables(null, null, null, null);
                        holder2.divider.setVisibility(View.GONE);
                        holder2.valueView.setText("");
                        holder2.valueView.setVisibility(View.VISIBLE);
                        holder2.valueView.setId(R.id.text2);

                        // Only the synthetic row titled "callerId" gets the caller ID title,
                        // chevron and click handler.
                        if (cursor.getString(cursor.getColumnIndex("custom_title")).equals("callerId")) {
                            holder2.titleView.setText(getString(R.string.caller_id));
                            holder2.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_chevron_round));
                            holder2.actionIcon.setVisibility(View.VISIBLE);
                            holder2.actionIcon.setClickable(false);
                            view.setClickable(true);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CallerIdDialogFragment fragment = new CallerIdDialogFragment();
                                    // The target fragment with code 1000 routes the dialog's
                                    // result back to onActivityResult here.
                                    fragment.show(getFragmentManager().beginTransaction(), "outboundCallerIdFragment");
                                    fragment.setTargetFragment(PresenceFragment.this, 1000);
                                }
                            });
                            // Offline, the row shows the stored status with a warning and is
                            // dimmed. Online, it shows the last chosen caller ID and stays
                            // clickable.
                            if (EvrizoUtils.isNetworkAvailable(getActivity())) {
                                updateCallerIdText(false);
                                setCallerIdEnabled(true);
                            } else {
                                updateCallerIdText(true);
                                setCallerIdEnabled(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Matches the three layouts newView builds: 0 detail, 1 directory field, 2 caller ID.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Moves the adapter's cursor to position as a side effect. A row whose cursor has
         * custom_title is 2, types 8 to 14 are 1 and others 0. A null or closed cursor gives -1,
         * for which newView builds no view. For example, with the caller ID row prepended,
         * position 0 is 2 and an email row at position 1 is 0.
         */
        @Override
        public int getItemViewType(int position) {
            int retVal;
            Cursor cursor = getCursor();
            if ((cursor != null) && (cursor.isClosed() == false)) {
                cursor.moveToPosition(position);
                if (cursor.getColumnIndex("custom_title") != -1)
                    return 2;

                switch (cursor.getInt(cursor.getColumnIndex("type"))) {
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        retVal = 1;
                        break;
                    default:
                        retVal = 0;
                }
            } else {
                retVal = -1;
            }
            return retVal;
        }
    }

    /**
     * Shown when camera permission was denied with no rationale to show. The positive button opens
     * this app's settings screen and cancel only closes the dialog.
     */
    public void showCameraPermissionDenied(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.camera_permission_denial);
        builder.setTitle(R.string.camera_permission);
        builder.setPositiveButton(R.string.go_to_settings,(dialogInterface, i) -> {
            PermissionsHandler.getInstance().openAppSettings(context);
        });
        builder.setNegativeButton(R.string.button_cancel,(dialogInterface, i) -> {

        });
        builder.show();
    }

    /**
     * Shown when camera permission was denied but a rationale can still be shown. Retry asks for
     * the permission again, which leads back to onRequestPermissionsResult.
     */
    public void showCameraPermissionRationale(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.camera_permission_reason);
        builder.setTitle(R.string.camera_permission);
        builder.setPositiveButton(R.string.button_retry,(dialogInterface, i) -> {
            PermissionsHandler.getInstance().requestCameraPermission(PresenceFragment.this);
        });
        builder.setNegativeButton(R.string.button_cancel,(dialogInterface, i) -> {
        });
        builder.show();
    }
}
