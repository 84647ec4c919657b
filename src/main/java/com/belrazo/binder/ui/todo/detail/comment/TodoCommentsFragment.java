package com.belrazo.binder.ui.todo.detail.comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Comments fragment class for Todo Thread.
 */
public class TodoCommentsFragment extends TodoDetailSubFragment<TodoCommentsPresenter> implements View.OnClickListener, View.OnLongClickListener, SimpleBarConfigurationFactory, TodoCommentsView {
    private static final String TAG = TodoCommentsFragment.class.getSimpleName();
    public static final String ARG_OPEN_KEYBOARD = "openKeyboard";

    private ListView listView;
    private EmojiconAutoMentionedTextView messageInput;
    private View sendContainer;
    private TodoActivitiesAdapter activitiesAdapter;
    private MentionedPeopleAdapter mentionAdapter;

    /**
     * The bar hides the left button, shows Close on the right and titles the page Activities.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(final ActionBarView actionBarView) {
                // hide the left button.
                actionBarView.hideLeftButton();
                // show the right button and then set button text
                actionBarView.showRightButtonAsNormal(R.string.Close);
                // configure title
                actionBarView.setTitle(R.string.Activities);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so messageInput is already set; the keyboard opens only when
        // the ARG_OPEN_KEYBOARD argument is true.
        if (shouldOpenKeyboard()) {
            messageInput.requestFocus();
            AndroidUtils.showSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the view with id btn_right_text closes the comment page.
        if (v.getId() == R.id.btn_right_text) {// Close the comment page
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Created here with an empty list so it exists before onViewCreated attaches it to the
        // input and before the presenter sends the member list.
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<BinderMember>());

        // create a todo comment presenter to handle todo comments
        mPresenter = new TodoCommentsPresenterImpl();
        // Must run here, before onViewCreated calls the presenter's onViewCreate, because
        // initialize creates the interactor that onViewCreate subscribes to.
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false));
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        final PopupMenu menu = new PopupMenu(getContext(), v);
        // The view's tag is the BinderComment the adapter sets on long-clickable comment
        // containers.
        final BinderComment comment = (BinderComment) v.getTag();
        // Both items are added under the same check: the commenter must be the current user and
        // the comment at most 30 minutes old; otherwise the menu shows with no items.
        if (this.isEditable(comment)) {
            menu.getMenu().add(0, 1, 0, R.string.Edit);
        }
        if (this.isEditable(comment)) {
            menu.getMenu().add(0, 2, 0, R.string.Delete);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item id 1 is Edit and 2 is Delete, matching the ids given when the items were
                // added.
                if (item.getItemId() == 1) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                    builder.setTitle(R.string.Edit);
                    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
                    final EditText text = (EditText) view.findViewById(R.id.editText);
                    // The dialog starts with the current text; Done sends whatever the field
                    // holds, empty or not, to the presenter.
                    text.setText(comment.getText());
                    builder.setView(view);
                    builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIDevice.hideSoftKeyboard(getActivity(), text);
                            String newValue = text.getText().toString();
                            if (mPresenter != null) {
                                mPresenter.updateComment(comment, newValue);
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIDevice.hideSoftKeyboard(getActivity(), text);
                        }
                    });
                    Dialog dlg = builder.create();
                    // Asks for the keyboard to be visible when the dialog opens so the text can be
                    // edited at once; the window exists only after create.
                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dlg.show();

                } else if (item.getItemId() == 2) {
                    if (mPresenter != null) {
                        mPresenter.deleteComment(comment);
                    }
                }
                return true;
            }
        });
        menu.show();
        // Returning true consumes the long press so no normal click follows.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Screen rotation stays locked while the fragment is resumed and is released here on
        // pause.
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        AndroidUtils.lockScreenRotation(true, getActivity());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // config list view.
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);

        List<BinderFeed> initActivities = new ArrayList<BinderFeed>();
        // The adapter starts empty and gets this fragment as its long-click listener; data arrives
        // later through showActivities.
        activitiesAdapter = new TodoActivitiesAdapter(initActivities, getActivity(), this);
        listView.setAdapter(activitiesAdapter);

        // get the send button and config it
        final Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendComment();
            }

        });
        messageInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);
        messageInput.setAdapter(mentionAdapter);
        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {
                if (mentionAdapter != null)
                    mentionAdapter.setFilterString(text.toString());
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // The send button is hidden whenever the input becomes empty and shown once it has
                // text; before the first edit its visibility comes from the layout.
                if (sendButton != null)
                    sendButton.setVisibility((TextUtils.isEmpty(arg0) ? View.GONE : View.VISIBLE));
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        sendContainer = view.findViewById(R.id.layout_send_comment);
        // mCanWrite comes from the base class; when it is false the whole send area is hidden.
        sendContainer.setVisibility(mCanWrite ? View.VISIBLE : View.GONE);

        // Called last so every view the presenter may touch through showActivities or
        // setMentionedMemberList already exists.
        mPresenter.onViewCreate(this);

    }



    @Override
    public void setMentionedMemberList(List<BinderMember> members) {
        if (mentionAdapter != null) {
            // Notifications are turned off while the list is rebuilt, and a single
            // notifyDataSetChanged is sent at the end.
            mentionAdapter.setNotifyOnChange(false);
            mentionAdapter.clear();
            if (members != null) {
                for (Iterator<BinderMember> it = members.iterator(); it.hasNext(); ) {
                    BinderMember member = it.next();
                    // Null members are removed from the caller's list itself, not just skipped.
                    if (member == null) {
                        it.remove();
                        continue;
                    }
                    // A team is added as one entry followed by each of its members other than the
                    // current user; for a team of A, B and the current user the adapter gets the
                    // team, A and B. Nothing is deduplicated, so a person listed alone and in a
                    // team appears twice.
                    if (member.isTeam()) {
                        mentionAdapter.add(member);
                        UserTeam group = member.getTeam();
                        if (group != null) {
                            List<TeamMember> groupMembers = group.getMembers();
                            if (groupMembers != null) {
                                // add group members
                                for (Iterator<TeamMember> iterator = groupMembers.iterator(); iterator.hasNext(); ) {
                                    UserObject u = iterator.next();
                                    if (u != null && !(u.isMyself())) {
                                        mentionAdapter.add(u);
                                    }
                                }
                            }
                        }
                    } else {
                        // add as an individual
                        if (!member.isMyself())
                            mentionAdapter.add(member);
                    }
                }
            }
            mentionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showActivities(final List<BinderFeed> feeds) {
        // The adapter copies and sorts the list, so the presenter's own list is not reordered.
        activitiesAdapter.resetWith(feeds);
    }

    private boolean shouldOpenKeyboard() {
        // Without arguments the keyboard stays closed.
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean(ARG_OPEN_KEYBOARD, false);
    }

    private void sendComment() {
        if (null == messageInput) {
            return;
        }
        final String commentText = messageInput.getText().toString();
        if (!commentText.isEmpty() && null != mBinderTodo) {
            mPresenter.createComment(commentText);
            messageInput.setText("");
            UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
        }
    }

    private boolean isEditable(final BinderComment comment) {
        if (comment == null) return false;
        // A comment is editable only by its author and only within 1,800,000 ms (30 minutes) of
        // creation, the same window the adapter uses to make it long-clickable.
        return TextUtils.equals(comment.getCommenter().getUserId(), SdkFactory.getBinderSdk().getUserId())
                && System.currentTimeMillis() - comment.getCreatedTime() <= 30 * 60 * 1000;
    }
}
