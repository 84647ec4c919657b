package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.ContactPhotoTask;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists the active chat sessions, newest first, with a footer row after them when the list is
 * non-empty. The list is rebuilt from the content provider on resume and whenever an observed URI
 * changes.
 */
public class ChatListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private View emptyView;
    private SessionAdapter adapter;

    /**
     * Created with a null handler, so onChange may arrive off the main thread. The refresh is
     * posted to the UI thread because it touches views and calls notifyDataSetChanged.
     */
    private ContentObserver messageObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            // getActivity() is not checked here. A change delivered after the fragment is detached
            // would throw, which is why the observers are unregistered in onPause.
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    adapter.refresh("ContentObserver1");
                }
            });


        }
    };
    /**
     * This observer is registered on the image URI. Photo changes therefore also trigger a full
     * refresh of the list.
     */
    private ContentObserver sessionObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    adapter.refresh("ContentObserver2");
                }
            });

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RoomsFragment.chatRequestCode) {
            BelrazoManager.getInstance(EvrizoApplication.getInstance()).onChatSettingsResult((MainFragmentActivity) getActivity(), data);
        }


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Items 0 and 1 are consumed without any action. Returning true stops the item from
            // reaching other fragments.
            case 0: {
                return true;
            }
            case 1: {
                return true;
            }
            case 2: {
                // The extra is read, but its value is not used.
                item.getIntent().getStringExtra("binderId");
                return true;
            }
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
        inflater.inflate(R.menu.chats_menu,menu);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.activity_chat_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_chat_list);
        // Fixed size is declared because adapter changes replace the list's content and do not
        // change the RecyclerView's own dimensions.
        recyclerView.setHasFixedSize(true);
        emptyView = view.findViewById(android.R.id.empty);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SessionAdapter();
        recyclerView.setAdapter(adapter);

        // Long-pressing a row builds its menu through the holder's OnCreateContextMenuListener.
        registerForContextMenu(recyclerView);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ending all chats is left to the superclass or the host activity.
        if (item.getItemId() == R.id.menu_end_all_chats) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.menu_create_binder) {


            InviteToCollaborationDialog inviteToCollaborationDialog = new InviteToCollaborationDialog();
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.collaboration_context_menu_create_group_chat));
            inviteToCollaborationDialog.setArguments(args);
            // The dialog gets this fragment as target with request code 1002. onActivityResult
            // here only forwards to super.
            inviteToCollaborationDialog.show(getFragmentManager().beginTransaction(), "add_collab");
            inviteToCollaborationDialog.setTargetFragment(this, 1002);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause pairs with registering on resume. This keeps exactly one
        // registration per observer and stops callbacks while the fragment is not visible.
        getActivity().getContentResolver().unregisterContentObserver(sessionObserver);

        getActivity().getContentResolver().unregisterContentObserver(messageObserver);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both branches hide item 1, so it is hidden whether or not the list is empty.
        if (adapter != null && adapter.getItemCount() < 1) {

            menu.getItem(1).setVisible(false);
        } else {

            menu.getItem(1).setVisible(false);
        }

        // The first menu item is shown only when the collaboration feature flag is set; the
        // default is off.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {

            menu.getItem(0).setVisible(false);
        }


        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt before the observers are registered, so it starts current even if
        // nothing changes later.
        adapter.refresh("onResume");

        getActivity().getContentResolver().registerContentObserver(ContactsProvider.imageUri, true, sessionObserver);

        getActivity().getContentResolver().registerContentObserver(ContactsProvider.imMessagesUri, true, messageObserver);

        if (getActivity() != null) {

            // Opening the list clears notification 12.
            NotificationHelper2.getInstance(getActivity()).cancelNotification(12);


        }
    }

    @Override
    public void onClick(View v) {
    }

    private class SessionData {
        public SessionData(Cursor cursor) {

            this.localCpt = cursor.getString(cursor.getColumnIndex("localCpt"));
            this.contactId = cursor.getString(cursor.getColumnIndex("cid"));
            this.displayName = cursor.getString(cursor.getColumnIndex("dispName"));
            // These reads have no effect; only the four fields below are kept.
            cursor.getString(cursor.getColumnIndex("remoteCpt"));
            this.time = cursor.getLong(cursor.getColumnIndex("time"));
            cursor.getString(cursor.getColumnIndex("replyTo"));
            "1".equals(cursor.getString(cursor.getColumnIndex("remoteCpt")));

        }

        public String localCpt;
        public String contactId;
        public String displayName;
        public long time;
    }

    /**
     * Wraps one row's data. The constructor always sets the type to CHAT, so the COLLABORATION
     * branches are never taken for items built here.
     */
    private static class SessionItem {
        private Object data;
        private ItemType type;

        public SessionItem(Object data) {
            this.data = data;
            type = ItemType.CHAT;
        }

        public long getTime() {
            // Casts to SessionData; the null-data footer item must never be asked for its time.
            return ((SessionData) data).time;
        }

        public enum ItemType {
            COLLABORATION,
            CHAT
        }

        public Object getData() {
            return data;
        }

        public ItemType getType() {
            return type;
        }
    }

    public class SessionAdapter extends RecyclerView.Adapter {

        List<SessionItem> items;

        private void sortItems() {
            // Newest first; items with equal times compare as 0 and keep their order.
            Collections.sort(items, new Comparator<SessionItem>() {
                @Override
                public int compare(SessionItem lhs, SessionItem rhs) {
                    if (lhs.getTime() > rhs.getTime()) {
                        return -1;
                    } else if (lhs.getTime() < rhs.getTime()) {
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

        // The last position holds the footer row (type 2); all others are sessions (type 1).
        @Override
        public int getItemViewType(int position) {

            // Only the last item gets type 2. refresh appends the footer last only when at least
            // one session exists, so an empty list has no rows at all.
            if ((items.size() == position + 1)) {
                return 2;

            }
            return 1;
        }

        /**
         * Rebuilds the items from active sessions. from names the caller and is not otherwise
         * used. Without an activity the list becomes empty and the empty view is shown.
         */
        public void refresh(String from) {
            List<SessionItem> sessionItems = new ArrayList<SessionItem>();
            if (getActivity() != null) {
                // The query result is assumed non-null.
                Cursor results = getActivity().getContentResolver().query(ContactsProvider.imSessionsUri, null,
                        "active = 1", null, "time DESC");
                while (results.moveToNext()) {

                    sessionItems.add(new SessionItem(new SessionData(results)));
                }

                results.close();
            }
            // The empty view is chosen before the footer is added, so the footer never counts as a
            // session.
            this.items = sessionItems;
            if(this.items.size() == 0){
                ChatListFragment.this.emptyView.setVisibility(View.VISIBLE);
            } else {
                ChatListFragment.this.emptyView.setVisibility(View.GONE);

            }
            // Sorting happens before the footer is appended. The comparator would fail on the
            // footer's null data.
            sortItems();
            if (items.size() > 0) {
                items.add(new SessionItem(null));
            }
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer rows have no views to bind.
            if (getItemViewType(position) == 2) {
                return;
            }
            final SessionViewHolder rawHolder = (SessionViewHolder) holder;

            rawHolder.item = items.get(position);
            // The old photo is cleared because recycled holders would otherwise show the previous
            // contact until the photo task finishes.
            rawHolder.photoView.setImageDrawable(null);

            rawHolder.itemView.findViewById(R.id.btn_join_meet).setVisibility(View.GONE);

            if (rawHolder.item.type != SessionItem.ItemType.COLLABORATION) {

                SessionData data = (SessionData) rawHolder.item.getData();

                rawHolder.sessionId = data.contactId;
                rawHolder.sessionKey = data.localCpt;
                rawHolder.sessionId = data.contactId;
                // The tag records the contact id, so the photo task can tell whether the view has
                // since been rebound.
                rawHolder.photoView.setTag(data.contactId);
                new ContactPhotoTask(getActivity(), rawHolder.sessionId, rawHolder.photoView).execute();
                rawHolder.nameView.setText(data.displayName);
                // The number of matching messages is shown as the badge. For example, 3 rows show
                // "3", and 0 rows hide the badge while keeping its space.
                Cursor results = getActivity().getContentResolver().query(ContactsProvider.imMessagesUri,
                        new String[]{"isRead"}, "session = ? AND isRead = 1", new String[]{data.localCpt}, null);
                if (results.getCount() > 0) {
                    rawHolder.unreadView.setText(results.getCount() + "");
                    rawHolder.unreadView.setVisibility(View.VISIBLE);
                } else {
                    rawHolder.unreadView.setVisibility(View.INVISIBLE);
                }
                results.close();
                // LIMIT is appended to the sort order to fetch only the newest message.
                Cursor res = getActivity().getContentResolver().query(ContactsProvider.imMessagesUri, null,
                        "session = ? ", new String[]{rawHolder.sessionKey},
                        "time DESC LIMIT 1");
                if (res.getCount() > 0) {
                    res.moveToFirst();
                    String m = res.getString(res.getColumnIndex("mData"));
                    // Only text after the last newline is shown. For example, "quote\nreply"
                    // displays "reply".
                    if(m.contains("\n")){
                        m = m.substring(m.lastIndexOf("\n")).trim();
                    }
                    String textMessage = m;
                    rawHolder.messageView.setText(textMessage);
                    Date textDate = new Date(res.getLong(res.getColumnIndex("time")));
                    rawHolder.timeView.setText(EvrizoUtils.formatDateOrTime(textDate, getActivity()));
                }
                res.close();
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SessionViewHolder vh;
            switch (viewType) {
                case 2: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rounded_list_footer, parent, false);
                    vh = new FooterViewHolder(v);
                    break;
                }
                case 1:
                default: {

                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_sessions_row, parent, false);
                    vh = new SessionViewHolder(v);
                    break;
                }

            }
            return vh;
        }

        /**
         * The footer holder uses the constructor that looks up no views, so all its fields stay
         * null.
         */
        public class FooterViewHolder extends SessionViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView, true);

            }
        }

        public class SessionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            View itemView;

            SessionItem item;
            String sessionId;
            ImageView photoView;
            TextView messageView;

            TextView timeView;
            TextView nameView;
            String sessionKey;
            TextView unreadView;

            /**
             * Stores nothing; empty is not read.
             */
            public SessionViewHolder(View itemView, boolean empty) {
                super(itemView);
            }

            public SessionViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                photoView = (ImageView) itemView.findViewById(R.id.contact_row_photo);
                nameView = (TextView) itemView.findViewById(R.id.contact_row_name);
                // The message text goes to imsession_rom_unread and the time goes to
                // imsession_row_last_message.
                messageView = (TextView) itemView.findViewById(R.id.imsession_rom_unread);
                timeView = (TextView) itemView.findViewById(R.id.imsession_row_last_message);
                unreadView = (TextView) itemView.findViewById(R.id.NumberOfMessages);
                itemView.findViewById(R.id.btn_join_meet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onJoinClick();
                    }
                });
                // This listener replaces any click handling on itemView, so the holder's own
                // onClick is never set as the row's listener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getType() != SessionItem.ItemType.COLLABORATION) {
                            Bundle i = new Bundle();
                            i.putString("id", sessionId);
                            i.putString("displayname", nameView.getText().toString());

                            ((SessionListener)getActivity()).openDetails(i);
                        }
                    }
                });
                itemView.setOnCreateContextMenuListener(this);
            }

            public void onJoinClick() {

            }

            @Override
            public void onClick(View v) {
                if (item.getType() != SessionItem.ItemType.COLLABORATION) {
                    ((SessionListener)getActivity()).openChat(sessionId, nameView.getText().toString());
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                item.getType();
            }
        }
    }


    /**
     * Implemented by the hosting activity to open a chat or the contact details
     * for a session in this list.
     */
    public interface SessionListener {
        void openChat(String sessionKey, String contactName);

        void openDetails(Bundle bundle);
    }

}
