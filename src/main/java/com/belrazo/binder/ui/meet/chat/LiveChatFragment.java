/*
 * Shows the meeting chat as a list with a text input and a send button, split into a view and
 * LiveChatPresenterImpl. The presenter is created and initialized in onCreate, given this fragment
 * in onViewCreated, detached in onDestroyView and cleaned up in onDestroy. Through the
 * LiveChatView callbacks it pushes the existing messages and later additions, updates and
 * removals, which this fragment applies to LiveChatAdapter. Text is sent through sendComment from
 * either the button or the keyboard's send action, and onContextItemSelected copies a message's
 * text when the chosen menu item's order is CMENU_ITEM_COPY.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.sdk.R;

import java.util.List;

/**
 * chat fragment
 */
public class LiveChatFragment extends MXListFragment implements
        View.OnClickListener, View.OnLongClickListener, LiveChatView {

    /**
     * event listener
     */
    private OnLiveChatEventListener listener;
    /**
     * presenter
     */
    private LiveChatPresenter presenter;
    /**
     * chat adapter
     */
    private LiveChatAdapter adapter;

    /**
     * comments input
     */
    private EditText commentsInput;

    /**
     * context menu listener
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final MxChatMessage item = (MxChatMessage) getListView().getItemAtPosition(info.position);
            if (item == null) {
                return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than with the view, so its bus registration spans view
        // recreation; initialize gets null because its parameter type is Void.
        presenter = new LiveChatPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removing the divider leaves chat bubbles with no line between rows.
        this.getListView().setDivider(null);

        // A new adapter is made for each created view and must exist before presenter.onViewCreate
        // below, because setListItems uses it without a null check.
        adapter = new LiveChatAdapter(this.getContext());
        this.getListView().setAdapter(adapter);

        this.getListView().setOnCreateContextMenuListener(contextMenuListener);

        final ImageButton sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        commentsInput = view.findViewById(R.id.et_comments);
        commentsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is hidden while the input is empty and shown as soon as it holds
                // any text, including after sendComment clears it.
                boolean hasContent = !TextUtils.isEmpty(s);

                if(sendButton != null) {
                    sendButton.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Soft keyboards usually pass a null event, while a hardware key sends down and up;
            // sending only on null or ACTION_UP sends once per press. Returning false leaves the
            // action unconsumed.
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // send from the keyboard's send action
                if (actionId == EditorInfo.IME_ACTION_SEND
                        && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
                    sendComment(sendButton);
                }
                return false;
            }
        });

        // Runs last so the list and adapter are ready for the initial messages the presenter
        // pushes.
        if(presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the presenter and fragment are torn down.
        AndroidUtils.hideSoftKeyboard(this.getActivity(), this.getView());

        if (presenter != null) {
            // cleanup unregisters from the event bus; nulling the field makes later sendComment or
            // onDestroyView calls skip the presenter.
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // onDestroyView runs before onDestroy, so the presenter drops its view reference while it
        // still exists and bus events stop reaching a dead list.
        if (this.presenter != null) {
            presenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    /**
     * Hides the keyboard using the given view, ignores empty input, hands the text to the
     * presenter and clears the input. Clearing happens even without a presenter.
     */
    private void sendComment(View view) {
        AndroidUtils.hideSoftKeyboard(view.getContext(), view);

        Editable commit = commentsInput.getText();
        if (commit == null || commit.length() == 0) {
            return;
        }

        if (this.presenter != null) {
            presenter.sendMessage(commit.toString());
        }

        commentsInput.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendComment(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Compared against the menu item's order, not its id.
     */
    private static final int CMENU_ITEM_COPY = 0;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final MxChatMessage chat;
        // The lookup is guarded so a failing position lookup returns false instead of crashing;
        // the menuInfo cast above it is not guarded.
        try {
            chat = (MxChatMessage) super.getListView().getItemAtPosition(info.position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        if (chat == null) {
            return false;
        }

        switch (item.getOrder()) {
            case CMENU_ITEM_COPY:
                ClipboardUtil.copyToClipboard(getContext(), chat.getMessage());
                break;
        }

        // Handled items still fall through to super's result instead of returning true.
        return super.onContextItemSelected(item);
    }

    /***********************************************************************************************
     * presenter callback
     **********************************************************************************************/
    @Override
    public void notifyItemRemoved(List<ChatMessage> msg) {
        // Each message is cast to MxChatMessage, so the presenter's lists must hold that type;
        // removal matches the adapter's existing entries.
        if (adapter != null && msg != null) {
            for (ChatMessage message : msg) {
                adapter.remove((MxChatMessage)message);
            }
        }
    }

    @Override
    public void notifyItemUpdated(List<ChatMessage> msg) {
        // Redraws the rows from their current message objects; the list argument is not used.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<ChatMessage> msg) {
        // New messages are appended to the end of the list in the order given.
        if (adapter != null && msg != null) {
            for(ChatMessage message : msg) {
                adapter.add((MxChatMessage)message);
            }
        }
    }

    @Override
    public void setListItems(List<ChatMessage> msg) {
        // Notification is turned off while adding so the whole batch refreshes the list once; a
        // null or empty list leaves the adapter as it is, and messages are appended, not replaced.
        if (msg != null && !msg.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for(ChatMessage message : msg) {
                adapter.add((MxChatMessage)message);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnLiveChatEventListener(OnLiveChatEventListener listener) {
        this.listener = listener;
    }

    public interface OnLiveChatEventListener {
        /**
         * notify chat window closed event
         * @param v source event view
         */
        void onChatWindowClosed(View v);
    }
}
