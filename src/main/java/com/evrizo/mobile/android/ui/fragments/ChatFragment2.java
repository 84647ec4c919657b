/*
 * Runs a chat screen for one contact as a list fragment. On attach it looks up the contact's
 * active row in the sessions table, or inserts one, then hands that session id to ChatViewModel,
 * whose message cursor is swapped into MessageAdapter. The adapter picks one of three row layouts
 * from each message's type and loads sender photos in the background into an in-memory cache.
 * Sending goes through ChatsManager, while the lifecycle callbacks broadcast the foreground
 * session id, update message flags, cancel the session's notification, switch the window's
 * soft-input mode and drop sessions that never got a message.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.viewmodels.ChatViewModel;

import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class ChatFragment2 extends ListFragment {
    // Swallows the release of a long press so that it does not also open a link.
    static class ScrollAwareLinkMovementMethod extends LinkMovementMethod {
        /**
         * One instance is shared by every message row, so lastDownTime holds whichever row was
         * touched most recently.
         */
        private static ScrollAwareLinkMovementMethod instance;
        long lastDownTime;
        long longPressTimeout;

        static {
            instance = new ScrollAwareLinkMovementMethod();
        }

        ScrollAwareLinkMovementMethod() {
            this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        }

        public static MovementMethod getInstance() {
            return instance;
        }

        /**
         * Action 0 is ACTION_DOWN and 1 is ACTION_UP. With a 500 ms timeout, a press from t to
         * t+600 ms is consumed on release, so the link under the finger is not followed; a release
         * at t+200 ms falls through to normal link handling.
         */
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == 0) {
                this.lastDownTime = System.currentTimeMillis();
            }
            if (action == 1 && System.currentTimeMillis() - this.lastDownTime >= this.longPressTimeout) {
                return true;
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * Static helpers over ContactsProvider's session and message tables, keyed by the generated
     * localCpt string.
     */
    public static abstract class SessionHelper {
        public static void deleteSession(Context context, String sessionId) {
            context.getContentResolver().delete(ContactsProvider.imSessionsUri, "localCpt = ?", new String[]{sessionId});
        }

        /**
         * The new session gets a random UUID as its localCpt and is marked active. That UUID is
         * returned as the session id used everywhere else. Observers of the inserted row's URI are
         * notified.
         */
        public static String createSession(Context context, String cid, String displayname) {
            String localCpt = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("time", Long.valueOf(System.currentTimeMillis()));
            values.put("cid", cid);
            values.put("dispName", displayname);
            values.put("localCpt", localCpt);
            values.put("active", Boolean.valueOf(true));
            context.getContentResolver().notifyChange(context.getContentResolver().insert(ContactsProvider.imSessionsUri, values), null);
            return localCpt;
        }

        /**
         * Writes isRead = false on every message row whose session column matches, then notifies
         * observers of the whole messages URI.
         */
        public static void markSessionRead(Context context, String sessionId) {
            ContentValues values = new ContentValues();
            values.put("isRead", Boolean.valueOf(false));
            context.getContentResolver().update(ContactsProvider.imMessagesUri, values, "session = ?", new String[]{sessionId});
            context.getContentResolver().notifyChange(ContactsProvider.imMessagesUri, null);
        }
    }

    /**
     * The cursor starts out null in setup and is replaced later through swapCursor when the view
     * model publishes messages.
     */
    class MessageAdapter extends CursorAdapter {
        /**
         * Maps contact id to its fetched bitmap so rebinding a recycled row does not start another
         * network fetch; entries are never removed.
         */
        private HashMap<String, Bitmap> photoCache;
        private LayoutInflater inflater;

        @Override
        public int getViewTypeCount() {
            // Must match the three values (0, 1, 2) that getItemViewType can return, or the list
            // view would mix up recycled layouts.
            return 3;
        }

        public MessageAdapter(Context context, Cursor c) {
            super(context, c, false);
            this.photoCache = new HashMap<>();
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Each call builds a new ContactsRepository, fetches on the io scheduler and delivers on
         * the main thread. The ImageView's tag is compared with contactId because the row may have
         * been recycled for another contact before the result arrives.
         */
        private void loadPhoto(String contactId, final ImageView imageView) {
            if (!TextUtils.isEmpty(contactId) && imageView != null) {
                new ContactsRepository(new DefaultSessionCredentials(), new CachedRequest(), RequestQueueProvider.getInstance(ChatFragment2.this.getActivity()).getRequestQueue()).fetchContactImage(contactId,
                        null).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Bitmap>() {
                    public void onNext(Bitmap bitmap) {
                        if (contactId.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                            imageView.invalidate();
                            imageView.postInvalidate();
                        }
                        // The bitmap is cached even when the view has moved on, so the next bind
                        // for this contact is served from the cache.
                        photoCache.put(contactId, bitmap);
                    }

                    public void onError(Throwable t) {
                        // On failure the frame drawable is shown only if the view still belongs to
                        // this contact; nothing is cached, so a later bind retries.
                        if (imageView.getContext() != null && contactId.equals(imageView.getTag())) {
                            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.evrizo_theme_photo_frame));
                        }
                    }

                    public void onComplete() {
                    }

                    public void onSubscribe(Disposable disposable) {
                    }
                });
            }
        }

        public void bindView(View view, Context context, Cursor cursor) {
            MessageViewHolder holder = (MessageViewHolder) view.getTag();
            boolean bAddHeader = true;
            String body = cursor.getString(cursor.getColumnIndex("mData"));
            // showTimestamp is set to true just before it is tested, so the timestamp branch below
            // makes the view visible.
            holder.showTimestamp = true;
            holder.messageView.setText(body);
            holder.messageView.setMovementMethod(ScrollAwareLinkMovementMethod.getInstance());
            String type = cursor.getString(cursor.getColumnIndex("mType"));
            // Information rows are inflated without photo or timestamp views (those holder fields
            // stay null), so the header block must be skipped for them.
            if (ChatsManager.MessageType.INFORMATION_MESSAGE.name().equals(type)) {
                bAddHeader = false;
            }
            if (bAddHeader) {
                holder.photoView.setVisibility(0);
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                // The tag is what loadPhoto's callbacks compare against when they finish.
                holder.photoView.setTag(cid);
                Date time = new Date(cursor.getLong(cursor.getColumnIndex("time")));
                holder.timestampView.setText(EvrizoUtils.formatDateOrTime(time, ChatFragment2.this.getActivity()));
                if (holder.showTimestamp) {
                    holder.timestampView.setVisibility(0);
                } else {
                    holder.timestampView.setVisibility(4);
                }
                if (this.photoCache.containsKey(cursor.getString(cursor.getColumnIndex("cid")))) {
                    holder.photoView.setImageBitmap(this.photoCache.get(cid));
                } else {
                    // Clearing first keeps a recycled row from briefly showing the previous
                    // sender's photo while the fetch runs.
                    holder.photoView.setImageDrawable(null);
                    loadPhoto(cid, holder.photoView);
                }
            }
        }

        /**
         * This moves the adapter's cursor to the given position as a side effect. Any type string
         * other than the three known ones falls back to 0, the outgoing layout.
         */
        public int getItemViewType(int position) {
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            String type = cursor.getString(cursor.getColumnIndex("mType"));
            if (ChatsManager.MessageType.OUTGOING_MESSAGE.name().equals(type)) {
                return 0;
            }
            if (ChatsManager.MessageType.INCOMING_MESSAGE.name().equals(type)) {
                return 1;
            }
            if (ChatsManager.MessageType.INFORMATION_MESSAGE.name().equals(type)) {
                return 2;
            }
            return 0;
        }

        /**
         * Switches on the cursor's current position, which CursorAdapter has already moved to the
         * row being created. The holder built here is stored as the view's tag and read back in
         * bindView and onCreateContextMenu.
         */
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View retView = null;
            MessageViewHolder h = new MessageViewHolder();
            switch (getItemViewType(cursor.getPosition())) {
                case 0:
                    retView = this.inflater.inflate(R.layout.im_message, parent, false);
                    h.messageView = (TextView) retView.findViewById(R.id.message);
                    h.timestampView = (TextView) retView.findViewById(R.id.timestamp);
                    h.photoView = (ImageView) retView.findViewById(R.id.contact_row_photo);
                    break;
                case 1:
                    retView = this.inflater.inflate(R.layout.im_message_received, parent, false);
                    h.messageView = (TextView) retView.findViewById(R.id.message);
                    h.timestampView = (TextView) retView.findViewById(R.id.timestamp);
                    h.photoView = (ImageView) retView.findViewById(R.id.contact_row_photo);
                    retView.setTag(h);
                    break;
                case 2:
                    retView = this.inflater.inflate(R.layout.im_message_info, parent, false);
                    h.messageView = (TextView) retView.findViewById(R.id.message);
                    h.isInfo = true;
                    retView.setTag(h);
                    break;
                default:
                    retView = this.inflater.inflate(R.layout.im_message, parent, false);
                    h.messageView = (TextView) retView.findViewById(R.id.message);
                    h.timestampView = (TextView) retView.findViewById(R.id.timestamp);
                    h.photoView = (ImageView) retView.findViewById(R.id.contact_row_photo);
                    break;
            }
            retView.setTag(h);
            return retView;
        }
    }

    /**
     * isInfo lets the context menu skip information rows, which have no photo or timestamp.
     */
    protected class MessageViewHolder {
        boolean isInfo;
        TextView messageView;
        boolean showTimestamp;
        ImageView photoView;
        TextView timestampView;

        protected MessageViewHolder() {
            this.isInfo = false;
        }
    }

    private ChatViewModel viewModel;
    private MessageAdapter adapter;
    private String sessionId;
    private String contactId;
    private String displayName;

    /**
     * The text is trimmed before the length check, so input of only spaces sends nothing. The
     * input box is cleared in either case.
     */
    private void sendMessage() {
        EditText messageBox;
        String message;
        Intent i = new Intent("com.evrizo.mobile.android.immanager.send_message");
        i.putExtra("contact_id", this.contactId);
        messageBox = (EditText) getActivity().findViewById(R.id.EditText01);
        message = messageBox.getText().toString().trim();
        i.putExtra("message_data", message);
        i.setPackage(getActivity().getPackageName());
        if (message.length() > 0) {
            i.setPackage(getActivity().getPackageName());
            ChatsManager.getInstance().sendMessage(this.contactId, message);
        }
        messageBox.setText("");
    }

    /**
     * Only a session with active = 1 for this contact is reused; if several match, the first row
     * returned wins. With none and a null contactId, sessionId stays null and the view model is
     * given null.
     */
    private void loadSession(String contactId, String displayname) {
        this.contactId = contactId;
        this.displayName = displayname;

        Cursor cursor = getActivity().getContentResolver().query(ContactsProvider.imSessionsUri, null, "cid = ? AND active = 1", new String[]{contactId},
                null);
        if (cursor.getCount() < 1) {
            if (contactId != null) {
                this.sessionId = SessionHelper.createSession(getActivity(), contactId, displayname);
            }
            Logger2.log("ChatFragment", "No sessions to show in chatfragment");
        } else {
            cursor.moveToFirst();
            this.sessionId = cursor.getString(cursor.getColumnIndex("localCpt"));
        }
        cursor.close();

        viewModel.setSessionId(sessionId);
        // The lambda reads the adapter field when a cursor is delivered, not when the observer is
        // registered.
        viewModel.getMessages().observe(this, cursor1 -> adapter.swapCursor(cursor1));
        viewModel.loadMessages();
    }

    /**
     * Called before setListAdapter further down, which older platform versions require when adding
     * header views to a ListView.
     */
    private void addInfoHeader(String infoMsg) {
        View infoMessage = LayoutInflater.from(getActivity()).inflate(R.layout.im_message_info, null);
        TextView textView = (TextView) infoMessage.findViewById(R.id.message);
        textView.setText(infoMsg);
        getListView().addHeaderView(infoMessage);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        ((TextView) getView().findViewById(R.id.IMTitle)).setText(getString(R.string.chat_with, new Object[]{this.displayName}));

        PreferenceStore preferences = PreferenceStore.getInstance();
        // The warning header appears only when the collaboration preference is on; otherwise the
        // list has no header.
        if (preferences.getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
            addInfoHeader(getString(R.string.old_chat_warning, new Object[]{this.displayName}));
        }

        final EditText messageInput = (EditText) getActivity().findViewById(R.id.EditText01);
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            // onKey fires for both the key-down and key-up of Enter. The first call sends and
            // clears the box, and the second then finds empty text, so only one message goes out.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends the message and is consumed, so no newline is added.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        getListView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the list hides the keyboard. Returning false leaves the touch to the
                // list so it can still scroll and long-press.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                return false;
            }
        });

        ((ImageButton) getView().findViewById(R.id.send_im_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });

        setListAdapter(adapter);
        // Mode 2 is TRANSCRIPT_MODE_ALWAYS_SCROLL. Together with stacking from the bottom, new
        // messages keep the list pinned to the latest row.
        getListView().setTranscriptMode(2);
        getListView().setStackFromBottom(true);
        // Long-pressing a row leads to onCreateContextMenu, which adds the copy item.
        registerForContextMenu(getListView());
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The view model must exist before setup runs, because loadSession calls it.
        viewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        setup(activity);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // 101 is the copy item added in onCreateContextMenu. Its text travels in that item's
        // intent extras, because this callback only receives the MenuItem.
        if (item.getItemId() != 101) {
            return super.onContextItemSelected(item);
        }
        String message = item.getIntent().getExtras().getString("message", null);
        if (message != null) {
            ((ClipboardManager) getActivity().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(getString(R.string.message), message));
        }
        return true;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == getView().findViewById(android.R.id.list) && (menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
            View selectedView = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
            Object object = selectedView.getTag();
            // Rows without a holder tag and information rows get no copy entry, and neither does
            // an empty message.
            if (!(object == null || ((MessageViewHolder) object).isInfo)) {
                String message = ((MessageViewHolder) object).messageView.getText().toString();
                if (!TextUtils.isEmpty(message)) {
                    menu.setHeaderTitle(R.string.message);
                    MenuItem copyItem = menu.add(0, 101, 0, R.string.context_menu_copy);
                    Bundle params = new Bundle();
                    params.putString("message", message);
                    copyItem.setIntent(new Intent().putExtras(params));
                }
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu, menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im2, container, false);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Ending the chat sets active to false instead of deleting the row. A later loadSession
        // for the same contact then finds no active session and creates a new one.
        if (item.getItemId() == R.id.menu_end_chat) {
            ContentValues values = new ContentValues();
            values.put("active", Boolean.valueOf(false));
            getActivity().getContentResolver().update(ContactsProvider.imSessionsUri, values, "localCpt = ?", new String[]{this.sessionId});
            getFragmentManager().popBackStack();
            ((MainFragmentActivity) getActivity()).animateHandleButtons(true);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        // An empty CHAT_ID tells receivers that no chat is in the foreground. onResume sends the
        // real session id.
        Intent notifyIntent = new Intent("ACTIVE_CHAT");
        notifyIntent.putExtra("CHAT_ID", "");
        getActivity().sendBroadcast(notifyIntent);
        if (this.sessionId != null) {
            Cursor c = getActivity().getContentResolver().query(ContactsProvider.imMessagesUri, new String[]{"isRead"}, "session = ?",
                    new String[]{this.sessionId}, null);
            // A session with no message rows is deleted when the screen is left, so opening a chat
            // without sending anything leaves no empty session behind.
            if (c.getCount() == 0) {
                SessionHelper.deleteSession(getActivity(), this.sessionId);
            }
            c.close();
        }
    }

    public void onResume() {
        super.onResume();
        Intent notifyIntent = new Intent("ACTIVE_CHAT");
        notifyIntent.putExtra("CHAT_ID", this.sessionId);
        getActivity().sendBroadcast(notifyIntent);
        // This runs before the getActivity null check below.
        SessionHelper.markSessionRead(getActivity(), this.sessionId);
        if (getActivity() != null) {
            // 16 is SOFT_INPUT_ADJUST_RESIZE, so the window shrinks above the keyboard and the
            // input box stays visible while chatting.
            getActivity().getWindow().setSoftInputMode(16);
        }
        if (!(this.sessionId == null || getActivity() == null)) {
            // The notification for this session is cancelled only when a session id exists.
            NotificationHelper2.getInstance(getActivity()).cancelSessionNotification(this.sessionId, 1);
        }
    }

    public void onStop() {
        if (getActivity() != null) {
            // 48 is SOFT_INPUT_ADJUST_NOTHING, applied when the chat stops being visible.
            getActivity().getWindow().setSoftInputMode(48);
        }
        super.onStop();
    }

    /**
     * Needs the "id" (contact id) and "displayname" arguments. setRetainInstance keeps this
     * instance, including its session id and adapter, across configuration changes. The adapter is
     * created after loadSession, so it is not yet set when loadSession registers its observer.
     */
    protected void setup(Context context) {
        setRetainInstance(true);
        loadSession(getArguments().getString("id"), getArguments().getString("displayname"));
        this.adapter = new MessageAdapter(context, null);
    }

    /**
     * Also calls setup, so the work in setup happens in whichever attach callback the platform
     * invokes.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        setup(context);
    }
}
