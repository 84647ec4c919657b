/*
 * Shows and edits the settings of one chat in a dialog fragment: topic, cover image, description,
 * mute state, a member list with per-member role actions, and duplicate and delete-or-leave
 * buttons. onCreateView reads the chat from the "chatObj" argument and gets the chat repository.
 * onResume and pull-to-refresh then call updateViews, which reloads the chat by id, takes its
 * detail object, starts the asynchronous member load and builds the header, mute switch and bottom
 * buttons. Edits go through the chat detail's callback API, and most successful ones call
 * refreshChat to reload the chat and its members. The outcome goes to the target fragment's
 * onActivityResult, carrying the chat and an optional "delete" flag; owner or editor status
 * decides which rows and actions appear.
 */
package com.evrizo.mobile.android.belrazo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.ui.fragments.InviteToCollaborationFragment;
import com.evrizo.mobile.android.ui.fragments.EvrizoDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class ChatSettingsFragment extends EvrizoDialogFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag for the Log and Logger2 calls in this class.
     */
    private final static String TAG = ChatSettingsFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; showAlert stores the last dialog it built here so
     * that onPause can dismiss it.
     */
    private static AlertDialog dialog;
    /**
     * Bound in setupMuteSwitch on every updateViews; stays null until the first onResume.
     */
    public Switch muteSwitch;
    // Marker objects for the "invite" and "show all members" rows
    private Object inviteTag = new Object();
    /**
     * createMemberView tells this marker apart with equals, which for a plain Object is identity;
     * any other non-member object passed there becomes the invite row.
     */
    private Object showAllTag = new Object();
    /**
     * Inflated in onCreateView; every setup method finds its views here, so none of them may run
     * before onCreateView.
     */
    private View rootView;
    private CircleImageView coverImageView;
    private TextView chatTitleView;
    private ViewGroup membersContainer;
    /**
     * Starts as the parcelled argument and is replaced by the repository's copy in updateViews and
     * refreshChat.
     */
    private Chat chat;
    /**
     * Comes from chat.getChatDetail(); onDestroy calls cleanup on it and sets it to null.
     */
    private ChatDetail chatDetail;
    /**
     * Null until the first getMembers callback; showMembers and isCurrentUserEditor treat null as
     * "not loaded" or "not an editor".
     */
    private List<ChatMember> members;
    private ChatRepo chatRepo;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * Topic saved by the rename dialog; the topic row pre-fills the dialog with it, because the
     * held chat keeps its old topic until it is reloaded.
     */
    private String customTopic = null;
    /**
     * Puts the owner first and the current user second, and treats all other pairs as equal.
     * Collections.sort is stable, so other members keep their server order. Example: [A, me,
     * owner] sorts to [owner, me, A].
     */
    private Comparator<User> memberComparator = new Comparator<User>() {
        @Override
        public int compare(User lhs, User rhs) {
            // Two null entries compare as equal before the owner check.
            if (null == lhs && null == rhs) {
                return 0;
            }
            User owner = chat.getOwner();
            // Only decides when exactly one side is the owner; otherwise the self check below
            // decides.
            if (owner.equals(lhs) && !owner.equals(rhs)) {
                return -1;
            } else if (owner.equals(rhs) && !owner.equals(lhs)) {
                return 1;
            }

            if (null != lhs && lhs.isMyself() && !rhs.isMyself()) {
                return -1;
            } else if (null != lhs && rhs.isMyself() && !lhs.isMyself()) {
                return 1;
            }

            // Equal pairs keep their relative order under the stable sort.
            return 0;
        }
    };

    /**
     * Builds a message dialog with one OK button that only dismisses it, and keeps it in the
     * static field so that onPause can close it.
     */
    public static void showAlert(final String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Rebuilds the member rows from scratch. Group chats get an invite row first when the current
     * user is an editor or owner. In collapsed mode with more than five members, five member rows
     * are followed by a "show all" row; otherwise every member gets a row.
     */
    private void showMembers(boolean includeAll) {
        // Returns without drawing while members are still loading or before setupMembersSection
        // has bound the container.
        if (null == membersContainer || null == members) {
            return;
        }
        // Clearing first stops repeated calls (reloads, "show all") from stacking duplicate rows.
        membersContainer.removeAllViews();
        if (!chat.isIndividualChat()) {
            if (isCurrentUserEditor() || isCurrentUserOwner()) {
                View inviteView = createMemberView(inviteTag);
                membersContainer.addView(inviteView);
            }
        }

        // Example with eight members: indices 0 to 4 add member rows, then at i = 5 the show-all
        // row is added and the loop breaks, so six rows follow the invite row. With five members,
        // the else branch shows all five.
        if (!includeAll && members.size() > 5) {
            for (int i = 0; i < members.size(); ++i) {
                if (i < 5) {
                    View memberView = createMemberView(members.get(i));
                    membersContainer.addView(memberView);
                }
                if (i >= 5) {
                    View memberView = createMemberView(showAllTag);
                    membersContainer.addView(memberView);
                    break;
                }
            }
        } else {
            for (User member : members) {
                View memberView = createMemberView(member);
                membersContainer.addView(memberView);
            }
        }
    }

    /**
     * Reads the mute flag from the repository's copy of the chat found by id, not from the held
     * chat, and fetches the repository lazily if it is not set yet.
     */
    private boolean isChatMuted() {
        if (null == chat)
            return false;

        if (null == chatRepo)
            chatRepo = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
        if (null != chatRepo) {
            Chat updatedChat = chatRepo.getChatById(chat.getId());
            return updatedChat.isMute();
        }
        return false;
    }

    /**
     * Shows a one-field text dialog. On OK, type chooses the action: 0 renames the topic, 2
     * duplicates the chat and 3 sets the description; other values do nothing.
     */
    private void showEditDialog(String title, String positivebuttonText, final String editTextContent, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        final EditText editText = new EditText(getActivity());
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pre-fills the field and puts the cursor after the existing text.
        if (!TextUtils.isEmpty(editTextContent)) {
            editText.setText(editTextContent);
            if (!TextUtils.isEmpty(editTextContent)) {
                editText.setSelection(editTextContent.length());
            }
        }
        builder.setView(editText);
        builder.setPositiveButton(positivebuttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Reads the text when OK is pressed, not when the dialog is built.
                String inputText = editText.getText().toString();
                if (type == 0/*Chat rename*/) {
                    // A final copy so the callback can show the new topic.
                    final String topic = inputText;
                    chatDetail.updateChatTopic(inputText, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.chat_topic_updated, Toast.LENGTH_SHORT);
                            // Updates both the toolbar title and the header title, and remembers
                            // the topic in customTopic, because the held chat is not reloaded
                            // after a rename.
                            titleView.setText(topic);
                            chatTitleView.setText(topic);
                            customTopic = topic;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_update_chat_topic, Toast.LENGTH_SHORT);
                        }
                    });

                } else if (type == 2) { // For Duplicate
                    // An empty name falls back to a fixed default for the copy.
                    if (TextUtils.isEmpty(inputText)) {
                        inputText = "NewChat";
                    }

                    // A successful duplication only shows a toast; this screen still shows the
                    // original chat.
                    chatDetail.duplicateChat(inputText, new ApiCallback<Chat>() {
                        @Override
                        public void onCompleted(Chat result) {
                            EvrizoAlertsManager.getInstance().showToast("Duplication done.", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });

                } else if (type == 3) { //Description
                    final String description = inputText;
                    chatDetail.updateChatDescription(inputText, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            // Shows the new text at once; refreshChat then reloads the chat and
                            // its members.
                            descriptionView.setText(description);
                            refreshChat();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });

                }
            }
        });
        // A null listener still closes the dialog, because AlertDialog dismisses itself on any
        // button press.
        builder.setNegativeButton(R.string.Cancel, null);

        builder.show();
    }

    /**
     * Owners see delete wording and everyone else sees leave wording. Both confirmations call
     * finishWithResult(true), so the target fragment gets the "delete" flag in either case.
     */
    private void showLeaveOrDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String title;
        String msg;
        if (isCurrentUserOwner()) {
            msg = getString(R.string.delete_confirmation);
            title = getString(R.string.collaboration_delete_confirmation);
        } else {
            msg = getString(R.string.leave_confirmation);
            title = getString(R.string.collaboration_leave_confirmation);
        }

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finishWithResult(true);
            }
        });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fetches members asynchronously. On success it replaces the list, sorts it and redraws the
     * section collapsed; errors leave the previous list in place. Does nothing while chatDetail is
     * null.
     */
    private void loadMembers() {
        if (chatDetail != null) {
            chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
                @Override
                public void onCompleted(List<ChatMember> result) {
                    members = result;
                    Collections.sort(members, memberComparator);
                    setupMembersSection();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Returns the chat, plus "delete" when set, to the target fragment's onActivityResult with
     * RESULT_OK and the request code that fragment chose, then closes the dialog. A target
     * fragment must have been set.
     */
    private void finishWithResult(boolean isDelete) {
        Intent intent = new Intent();
        intent.putExtra("chatObj", chat);
        if (isDelete) {
            intent.putExtra("delete", true);
        }

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }

    /**
     * Builds one of three row kinds: a member row for a ChatMember, the "show all" row for
     * showAllTag, or the invite row for any other non-null object. A null object returns null.
     */
    private View createMemberView(Object object) {
        if (null == object) {
            return null;
        }
        View view;
        if (object instanceof ChatMember) {
            final ChatMember member = (ChatMember) object;
            view = LayoutInflater.from(getActivity()).inflate(R.layout.mc_item_invited_members, null);

            final CircleImageView avatarView = (CircleImageView) view.findViewById(R.id.iv_member_avatar);
            TextView nameView = (TextView) view.findViewById(R.id.tv_member_name);
            TextView orgview = (TextView) view.findViewById(R.id.tv_member_org);
            TextView roleView = (TextView) view.findViewById(R.id.tv_member_role);
            ImageView moreAction = (ImageView) view.findViewById(R.id.more_action);
            member.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String path) {
                    Logger2.debug(TAG, "user.fetchAvatar : " + path);
                    RequestCreator creator = Picasso.get().load("file://" + path);
                    creator.placeholder(R.drawable.ic_avatar);
                    creator.into(avatarView);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
            // Name fallback: "first last" when both are present, else whichever one exists, else
            // the unique id. Example: first "Ana" with an empty last name gives "Ana".
            String name;
            if (!TextUtils.isEmpty(member.getFirstName()) && !TextUtils.isEmpty(member.getLastName())) {
                name = String.format("%s %s", member.getFirstName(), member.getLastName());
            } else if (!TextUtils.isEmpty(member.getFirstName())) {
                name = member.getFirstName();
            } else {
                name = member.getLastName();
            }
            if (TextUtils.isEmpty(name)) {
                name = member.getUniqueId();
            }

            // Appends the localized "Me" label in parentheses to the current user's own row.
            nameView.setText(member.isMyself() ? name + " (" + getString(R.string.Me) + ")" : name);

            String org = member.getTitle();
            if (TextUtils.isEmpty(org)) {
                orgview.setVisibility(View.GONE);
            } else {
                orgview.setVisibility(View.VISIBLE);
                orgview.setText(org);
            }

            // Starts from the enum name and maps known types to labels; NONE is labelled as a
            // viewer.
            String role = member.getAccessType().name();
            switch (member.getAccessType()) {
                case VIEWER:
                case NONE:
                    role = getString(R.string.Viewer);
                    break;
                case EDITOR:
                    role = getString(R.string.Editor);
                    break;
                case OWNER:
                    role = getString(R.string.Owner);
                    break;
            }
            roleView.setText(role);

            // View click listener
            View.OnClickListener moreAct = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The member is read back from the tag that is set below only for clickable
                    // rows.
                    final ChatMember user = (ChatMember) v.getTag();
                    final ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenuTheme);
                    PopupMenu popmenu = new PopupMenu(ctw, v.findViewById(R.id.anchor_popup_menu));
                    // Menu ids: 1 removes, 10 makes owner, 11 makes editor, 12 makes viewer.
                    // Remove is offered for anyone who is not the owner. Only the chat owner gets
                    // role changes, and a NONE member gets all three.
                    if (user.getAccessType() != Chat.MemberAccessType.OWNER) {
                        popmenu.getMenu().add(0, 1, 0, R.string.Remove);
                    }
                    if (isCurrentUserOwner()) {
                        switch (member.getAccessType()) {
                            case VIEWER:
                                popmenu.getMenu().add(0, 11, 0, R.string.Make_Editor);
                                break;
                            case EDITOR:
                                popmenu.getMenu().add(0, 12, 0, R.string.Make_Viewer);
                                break;
                            case NONE:
                                popmenu.getMenu().add(0, 10, 0, R.string.Make_Owner);
                                popmenu.getMenu().add(0, 11, 0, R.string.Make_Editor);
                                popmenu.getMenu().add(0, 12, 0, R.string.Make_Viewer);
                                break;
                        }
                    }
                    popmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each successful call reloads through refreshChat. Failures are
                            // silent, except that a failed make-owner call is logged.
                            switch (item.getItemId()) {
                                case 1:
                                    chatDetail.removeMember(user.getUniqueId(), user.getOrgId(), new ApiCallback<Void>() {

                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                        }
                                    });
                                    break;
                                case 10:
                                    chatDetail.updateUserAccessType(member, Chat.MemberAccessType.OWNER, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            Log.d(TAG, "updateUserAccessType(user : " + errorMessage);
                                        }
                                    });
                                    break;
                                case 11:
                                    chatDetail.updateUserAccessType(member, Chat.MemberAccessType.EDITOR, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                        }
                                    });
                                    break;
                                case 12:
                                    chatDetail.updateUserAccessType(member, Chat.MemberAccessType.VIEWER, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {

                                        }
                                    });
                                    break;
                            }
                            return false;
                        }
                    });

                    popmenu.show();
                }
            };

            // The more-action menu is open only for another member who is not the owner, in a
            // group chat, when the current user is an editor or owner.
            boolean canClick = !member.isMyself() && (member.getAccessType() != Chat.MemberAccessType.OWNER) && !chat.isIndividualChat();

            if (canClick) {
                if (isCurrentUserEditor() || isCurrentUserOwner()) {
                    canClick = true;
                } else {
                    canClick = false;
                }
            } else {
                canClick = false;
            }

            if (canClick) {
                view.setTag(member);
                view.setOnClickListener(moreAct);
            } else {
                // INVISIBLE, not GONE, so the icon still takes its space and the rows stay
                // aligned.
                moreAction.setVisibility(View.INVISIBLE);
            }
        } else {
            // The show-all and invite rows share a single-text layout and differ only in their
            // text, icon and click action.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.mc_single_text_button_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_view);
            View.OnClickListener clickListener;
            if (object.equals(showAllTag)) {
                textView.setText(R.string.show_all_members);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Redraws the whole list uncollapsed; the next member reload collapses it
                        // again.
                        showMembers(true);
                    }
                };
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortcut_plus_b, 0, 0, 0);
                textView.setText(R.string.Invite);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the invite dialog with the chat and the stream flag. Request code
                        // 1000 routes its result back to onActivityResult, which refreshes after a
                        // delay.
                        InviteToCollaborationFragment newFragment = new InviteToCollaborationFragment();
                        Bundle data = new Bundle();
                        data.putBoolean("isStream", true);
                        data.putParcelable("chatObj", chat);
                        newFragment.setArguments(data);
                        newFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "add_room");
                        newFragment.setTargetFragment(ChatSettingsFragment.this, 1000);
                    }
                };
            }
            view.setOnClickListener(clickListener);
        }

        return view;
    }

    /**
     * Finds the current user's entry in the loaded member list; gives false before the load or if
     * no entry matches.
     */
    private boolean isCurrentUserEditor() {
        if (null != members) {
            for (ChatMember member : members) {
                if (member.isMyself()) {
                    return member.getAccessType() == Chat.MemberAccessType.EDITOR;
                }
            }
        }
        return false;
    }

    /**
     * Uses only the chat's owner, so it works before members have loaded.
     */
    private boolean isCurrentUserOwner() {
        return (chat != null) ? chat.getOwner().isMyself() : false;
    }

    /**
     * Fetches the current description first so the dialog opens pre-filled; if the fetch fails,
     * the dialog opens empty.
     */
    private void editDescription() {
        chat.getChatDetail().getChatDescription(new ApiCallback<String>() {

            @Override
            public void onCompleted(String result) {
                showEditDialog(getString(R.string.stream_description), getString(R.string.button_ok), result, 3);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showEditDialog(getString(R.string.stream_description), getString(R.string.button_ok), "", 3);
            }
        });
    }

    /**
     * Reloads the chat by id, takes its new detail and reloads members. Only the member section is
     * redrawn, when the callback arrives; the header and buttons wait for the next updateViews.
     */
    private void refreshChat() {
        if (chatRepo == null) {
            return;
        }
        chat = chatRepo.getChatById(chat.getId());
        chatDetail = chat.getChatDetail();
        loadMembers();
    }

    /**
     * Duplicate starts hidden and is shown only to the owner of a group chat. Non-owners see
     * "Leave" in place of the default delete label. Both buttons route to onClick.
     */
    private void setupBottomButtons() {
        TextView duplicate = (TextView) rootView.findViewById(R.id.duplicate_tv);
        duplicate.setOnClickListener(this);
        duplicate.setVisibility(View.GONE);

        TextView deleteOrLeave = (TextView) rootView.findViewById(R.id.delete_or_leave_tv);
        deleteOrLeave.setOnClickListener(this);
        boolean isOwner = isCurrentUserOwner();
        if (!chat.isIndividualChat() && isOwner) {
            duplicate.setVisibility(View.VISIBLE);
        }

        if (!isOwner) {
            deleteOrLeave.setText(R.string.Leave);
        }
    }

    /**
     * Individual chats hide the topic, cover and description rows. Group chats show them only to
     * the owner, but still bind the views, load the cover and load the description for everyone.
     */
    private void setupChatHeader() {
        if (chat.isIndividualChat()) {
            rootView.findViewById(R.id.topic_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.cover_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.stream_description_layout).setVisibility(View.GONE);
        } else {
            if (isCurrentUserOwner()) {
                rootView.findViewById(R.id.topic_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.stream_description_layout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.topic_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.cover_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.stream_description_layout).setVisibility(View.GONE);
            }
            coverImageView = (CircleImageView) rootView.findViewById(R.id.chat_cover_iv);
            rootView.findViewById(R.id.cover_layout).setOnClickListener(this);

            chat.fetchCover(new ApiCallback<String>() {
                @Override
                public void onCompleted(String path) {
                    Logger2.debug(TAG, "mChat.fetchCover : " + path);
                    RequestCreator creator = Picasso.get().load("file://" + path);
                    // NO_CACHE makes Picasso skip its memory cache, so a new cover saved at the
                    // same path is read again.
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                    creator.placeholder(R.drawable.ic_miteam_default);
                    creator.into(coverImageView);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

            chatTitleView = (TextView) rootView.findViewById(R.id.chat_title_tv);
            rootView.findViewById(R.id.topic_layout).setOnClickListener(this);
            chatTitleView.setText(chat.getTopic());

            descriptionView = (TextView) rootView.findViewById(R.id.chat_des_tv);

            chatDetail.getChatDescription(new ApiCallback<String>() {

                @Override
                public void onCompleted(String result) {
                    // Fills the description row once the asynchronous fetch returns.
                    descriptionView.setText(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_set_description, Toast.LENGTH_SHORT);
                }
            });
        }
    }


    /**
     * Takes the chat from the arguments when none is held yet, and dismisses when there is no id
     * or no repository. Otherwise it reloads the chat and starts the member load before building
     * the header, mute switch and buttons, so the members arrive while the rest is drawn.
     */
    private void updateViews() {
        if (chatRepo == null) {
            chatRepo = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
        }
        String id = null;
        if (null == chat) {
            Bundle data = getArguments();
            if (data != null && data.containsKey("chatObj")) {
                chat = data.getParcelable("chatObj");
                id = chat.getId();
            }
        } else {
            id = chat.getId();
        }
        // isEmpty also covers a null id, for example when the argument is missing.
        if (TextUtils.isEmpty(id) || (chatRepo == null)) {
            dismiss();
            return;
        }
        chat = chatRepo.getChatById(chat.getId());
        chatDetail = chat.getChatDetail();

        titleView.setText(chat.getTopic());

        loadMembers();

        setupChatHeader();

        setupMuteSwitch();
        setupDescriptionClick();

        setupBottomButtons();
    }

    /**
     * Sets the switch from the repository's mute flag and sends each later toggle to
     * setMuteNotification.
     */
    private void setupMuteSwitch() {
        muteSwitch = (Switch) rootView.findViewById(R.id.btn_switch);
        boolean mute = isChatMuted();
        Logger2.info(TAG, "setMute() mute = {}- {} , " + mute + " , " + chat.getId());
        muteSwitch.setChecked(mute);

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMuteNotification(isChecked);
            }
        });
    }

    /**
     * Binds the container here, on first use, then draws the collapsed list. It runs from the
     * getMembers callback, so each reload collapses the list again.
     */
    private void setupMembersSection() {
        membersContainer = (ViewGroup) rootView.findViewById(R.id.members_container);
        showMembers(false);
    }

    /**
     * Sends the new mute state to the server and only logs the result; the switch keeps the user's
     * choice either way.
     */
    private void setMuteNotification(boolean isMute) {
        Logger2.debug(TAG, "setNotificationOnOff : " + isMute + " , " + chat.getId());
        chat.setMute(isMute, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Logger2.debug(TAG, "Set Mute on Complete : " + result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger2.debug(TAG, "Set Mute onError : " + errorCode + " , " + errorMessage);
            }
        });
    }

    private void setupDescriptionClick() {
        ViewGroup chatDesSection = (ViewGroup) rootView.findViewById(R.id.stream_description_layout);
        chatDesSection.setOnClickListener(this);
    }

    /**
     * Opens a popup under the cover chevron: item 1 opens the camera and item 2 the gallery.
     * EasyImage starts them from this fragment, so the picked image comes back through
     * onActivityResult.
     */
    private void showCoverPicker() {
        View anchor = rootView.findViewById(R.id.cover_image_chevron);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenuTheme);
        PopupMenu popmenu = new PopupMenu(ctw, anchor);
        popmenu.getMenu().add(0, 1, 0, R.string.camera);
        popmenu.getMenu().add(0, 2, 0, R.string.photos);
        popmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        EasyImage.openCamera(ChatSettingsFragment.this, 0);
                        break;
                    case 2:
                        EasyImage.openGallery(ChatSettingsFragment.this, 0);
                        break;
                }
                return false;
            }
        });

        popmenu.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            refreshChatDelayed();
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new pl.aprilapps.easyphotopicker.DefaultCallback() {

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    // A cancelled camera capture can leave a file behind, so it is deleted.
                    if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(EvrizoApplication.getInstance());
                        if (null != photoFile) {
                            photoFile.delete();
                        }
                    }
                }

                @Override
                public void onImagesPicked(List<File> files, EasyImage.ImageSource source, int type) {
                    // Uses only the first picked file. The refresh spinner shows while the cover
                    // uploads and stops on success or failure; on success the local file is drawn
                    // without the memory cache.
                    if (null != files && files.size() > 0) {
                        swipeRefreshLayout.setRefreshing(true);
                        final File photo = files.get(0);
                        chatDetail.updateChatCover(photo.getAbsolutePath(), new ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                Logger2.debug(TAG, "mChatDetail.updateChatCover : " + result);
                                Picasso picasso = Picasso.get();
                                picasso.setLoggingEnabled(true);
                                RequestCreator creator = picasso.load(photo);
                                creator.placeholder(R.drawable.ic_miteam_default);
                                creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                                creator.into(coverImageView);
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                swipeRefreshLayout.setRefreshing(false);
                                EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_change_cover_image, Toast.LENGTH_SHORT);
                            }
                        });
                    } else {
                        // An empty or null file list is reported as a failed cover change.
                        EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_change_cover_image, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_change_cover_image, Toast.LENGTH_SHORT);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_done: {
                finishWithResult(false);
                break;
            }
            case R.id.cover_layout: {
                // Only the owner can change the cover. Without camera permission it requests it,
                // and onRequestPermissionsResult reopens the picker once everything is granted.
                if (isCurrentUserOwner()) {
                    if (PermissionsHandler.getInstance().isCameraGranted(getActivity())) {
                        showCoverPicker();
                    } else {
                        PermissionsHandler.getInstance().requestCameraPermission(getActivity());
                    }

                }
                break;
            }
            case R.id.topic_layout: {
                // Prefers the topic saved in this session, because the held chat may still carry
                // the old one.
                showEditDialog(getString(R.string.Topic), getString(R.string.button_ok), TextUtils.isEmpty(customTopic) ? chat.getTopic() : customTopic, 0);
                break;
            }
            case R.id.stream_description_layout: {
                editDescription();
                break;
            }
            case R.id.duplicate_tv: {
                showEditDialog("Duplicate", "OK", chat.getTopic(), 2);
                break;
            }
            case R.id.delete_or_leave_tv: {
                // Does nothing until a repository is available.
                if (chatRepo == null) {
                    break;

                }
                showLeaveOrDeleteDialog();

                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mc_activity_settings, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.action_bar_title);
        ((TextView) toolbar.findViewById(R.id.action_bar_done)).setOnClickListener(this);

        Bundle data = getArguments();
        if (data != null && data.containsKey("chatObj")) {
            chat = data.getParcelable("chatObj");
            if (chat != null) {
                titleView.setText(chat.getTopic());
            }
        } else {
            dismiss();
        }

        if (ChatClient.getClientDelegate() == null) {
            dismiss();
        }
        // Fetched here and again in updateViews if it is still null.
        chatRepo = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();

        // Configures EasyImage before any picker can open.
        setupPhotoPicker();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != chatDetail) {
            chatDetail.cleanup();
            chatDetail = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        updateViews();
        EvrizoApplication.runOnMainThreadDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 3:
                boolean allGranted = true;
                boolean isCameraPermissionGranted = true;

                PermissionsHandler permissionsHandler = PermissionsHandler.getInstance();

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Records whether a rationale should be shown; the allGranted flag below
                        // already blocks the picker.
                        isCameraPermissionGranted = permissionsHandler.shouldShowCameraRationale(getActivity());
                        allGranted = false;
                    }
                }

                if (isCameraPermissionGranted && allGranted) {
                    showCoverPicker();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * Sets EasyImage's global configuration on the application context: photos go to a folder
     * named after the app and are not copied to the public gallery.
     */
    private void setupPhotoPicker() {
        String appName = getString(R.string.app_name);
        pl.aprilapps.easyphotopicker.Configuration builder = EasyImage.configuration(EvrizoApplication.getInstance());
        builder.setImagesFolderName(appName);
        builder.setCopyTakenPhotosToPublicGalleryAppFolder(false);
    }

    /**
     * Calls refreshChat on the main thread after a 900 ms delay; onActivityResult uses it after
     * the invite dialog returns.
     */
    public void refreshChatDelayed() {
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChat();
            }
        }, 900);
    }
}
