package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowShareFileHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

public class TodoDetailsFragment extends
        AbsFlowDetailsFragment<TodoDetailsPresenterImpl, BinderTodo, TodoFlowViewHolder>
        implements TodoDetailsView {
    public static final String TAG = TodoDetailsFragment.class.getSimpleName();

    /**
     * Handles the menu entries for to-do comments and attachments. The comment is read from the
     * feed before the switch, so the copy, edit and delete branches all use the same comment.
     */
    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed feed) {
        BinderComment comment = feed.getOriginalFeed().getTodoComment();
        switch (item.getItemId()) {
            case MENU_ID_TODO_ATTACHMENT_DELETE: {
                if (feed != null) {
                    showDeleteTodoAttachmentDialog(feed.getOriginalFeed().getTodoReference());
                }
            }
                break;
            case MENU_ID_TODO_COMMENT_COPY: {
                String content = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), content);
            }
                break;
            case MENU_ID_TODO_COMMENT_EDIT: {
                // The feed and comment are kept here so that the later send (sendEditText, then
                // updateTodoComment) targets this comment. mType marks the editor as editing a
                // to-do comment rather than posting a new one.
                mEditFeed = feed.getOriginalFeed();
                mEditComment = comment;
                mType = TYPE_EDIT_TODO_COMMENT;
                startEditMessage();
            }
                break;
            case MENU_ID_TODO_COMMENT_DELETE: {
                mPresenter.deleteTodoComment(feed.getOriginalFeed());
            }
                break;
        }
    }

    @Override
    protected void checkMoreButton() {
        // The more button is shown only when canEdit holds: a to-do is loaded, it is not
        // completed, and the binder is writable.
        if (mMoreBtn != null) {
            boolean can = canEdit();
            mMoreBtn.setVisibility(can ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void checkBookmarkButton(boolean bookmarked) {
        // The bookmark icon is always hidden on to-dos, whatever the bookmarked flag says.
        if (mBookmarkIv != null) {
            mBookmarkIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean getPriority() {
        return mBaseObject.isMarked();
    }


    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
                                                 ContextMenu.ContextMenuInfo menuInfo) {
        //no long-click menu on the to-do itself
        return;
    }

    @Override
    protected String getBinderId() {
        // Returns an empty id before a to-do is loaded, so callers such as the controller lookup
        // in hasAddFile get a non-null key.
        return mBaseObject != null ? mBaseObject.getBinderId() : "";
    }

    /**
     * Mentioned user ids are taken from the comment text itself. mEditFeed is cleared after the
     * call so that a later send does not reuse the same feed.
     */
    public void updateTodoComment(String comment) {
        mPresenter.updateTodoComment(mEditFeed, comment,
                getMentionedUserIds(comment));
        mEditFeed = null;
    }

    public void deleteBinderTodo() {
        if (mPresenter != null)
            mPresenter.delete();
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    public void deleteTodoAttachment(BinderReference reference) {
        if (mPresenter != null)
            mPresenter.deleteTodoAttachment(reference);
    }

    /**
     * A null reference shows nothing. The attachment's object id and item id travel in the
     * dialog's extras. onClickPositive reads them back when the dialog's tag is
     * "delete_todo_attachment_dlg".
     */
    private void showDeleteTodoAttachmentDialog(BinderReference reference) {
        if (reference != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);

            Bundle args = new Bundle();
            args.putString("objectId", reference.getObjectId());
            args.putString("itemId", reference.getId());
            builder.setExtras(args);

            super.showDialog(builder.create(), "delete_todo_attachment_dlg");
        }
    }

    @Override
    public void onAttachmentItemClick() {
        // The attachments screen gets a BinderTodoVO copy of the to-do, wrapped with Parceler
        // under "arg_todo". This fragment is set as its target with request code 256.
        Fragment fragment = new TodoAttachmentsFragment();
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderTodoVO todoVO = new BinderTodoVO();
        todoVO.copyFrom(mBaseObject);
        args.putParcelable("arg_todo", Parcels.wrap(todoVO));
        UIDevice.pushFragment(getActivity(), fragment, args, true, TodoAttachmentsFragment.TAG);
    }

    @Override
    public void updateUI() {
        Log.i(TAG, "updateUI");

        if (mViewHolder != null) {
            mViewHolder.updateTaskInfo(mBaseObject);
        }
    }

    @Override
    public void setReminderDate(long time) {
        Log.i(TAG, "setReminderDate: time={}", time);
        if (mViewHolder != null) {
            mViewHolder.setRemindMe(time);
        }
    }

    @Override
    public void closeView() {
        Log.i(TAG, "closeView");
        super.onClose();
    }

    @Override
    public void onDeleteAttachment(EntityBase refObj) {
        // A FlowReference is checked first and goes to the flow attachment dialog. Any other type
        // of object is ignored.
        if (refObj instanceof FlowReference) {
            showDeleteFlowAttachmentDialog((FlowReference) refObj);
        } else if (refObj instanceof BinderReference) {
            showDeleteTodoAttachmentDialog((BinderReference) refObj);
        }
    }

    @Override
    protected TodoFlowViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null,
                false);
        return new TodoFlowViewHolder(getContext(), view, this);
    }

    @Override
    public void onBinderDataReady(BinderTodo result) {
        // Replaces the current to-do with the loaded one. If no binder object is known yet, a
        // placeholder is made that carries only the to-do's binder id.
        mBaseObject = result;
        if (mBinderObject == null) {
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(result.getBinderId());
        }
        if (mViewHolder != null) {
            mViewHolder.setBaseObject(mBaseObject);
            mViewHolder.setCanWrite(canWrite());
            mViewHolder.setActivity(getActivity());
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        updateInputBox();
        // The soft keyboard opens only when the user can write and keyboard display is requested,
        // and only after a 1000 ms delay.
        if (canWrite() && isShowSoftKeyboard()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(true);
                }
            }, 1000);
        }
    }

    @Override
    protected void onMoreBtnClicked(View v) {
        // Only copy and delete are offered here. The click listener returns false after handling
        // the item.
        List<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(MENU_ID_FLOW_COPY_TO, R.string.Copy_to));
        actions.add(new ActionItem(MENU_ID_FLOW_DELETE, R.string.Delete));
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        for (int i = 0; i < actions.size(); i++) {
            ActionItem item = actions.get(i);
            popupMenu.getMenu().add(Menu.NONE, item.getActionId(), Menu.NONE, item.getTitle());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                handleMenuItem(menuItem.getItemId());
                return false;
            }
        });
        popupMenu.show();
    }

    private void handleMenuItem(int menuItem) {
        switch (menuItem) {
            case MENU_ID_FLOW_COPY_TO: {
                copyTo();
            }
            break;
            case MENU_ID_FLOW_DELETE: {
                confirmDelete();
            }
            break;
            // 1008 (move) is not offered by onMoreBtnClicked.
            case MENU_ID_FLOW_MOVE_TO: {
                moveTo();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void sendEditText() {
        // With no editor, nothing is sent. Otherwise the editor's full text becomes the new text
        // of the comment being edited.
        if (mEditor == null) {
            return;
        }

        Editable e = mEditor.getText();
        updateTodoComment(e.toString());
    }

    private void confirmDelete() {
        Log.i(TAG, "clickOnDelete");
        // The to-do is deleted only on confirm. Cancelling does nothing.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                if (mPresenter != null) {
                    mPresenter.delete();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private void copyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null) {
            // false asks the presenter to copy; moveTo passes true for a move.
            mPresenter.copyOrMoveTo(false);

        }
    }

    private void moveTo() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected BinderFeed getOriginalFeed() {
        return mBaseObject.getOriginalFeed();
    }

    @Override
    protected long getDueDate() {
        // The base class's due date wins. A value of 0 counts as unset and falls back to the
        // to-do's own due date. For example, if the base returns 0 and the to-do holds a due date,
        // that due date is returned.
        long due = super.getDueDate();
        if (due == 0 && mBaseObject != null)
            due = mBaseObject.getDueDate();
        return due;
    }

    @Override
    protected long getReminderTime() {
        return mBaseObject.getReminderTime();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // This tag matches the one used in showDeleteTodoAttachmentDialog. The reference rebuilt
        // here holds only the object id and item id taken from the dialog's arguments. Other
        // dialogs are passed to the base class.
        if ("delete_todo_attachment_dlg".equals(dialog.getTag())) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String attId = args.getString("itemId");
                BinderReference ref = new BinderReference();
                ref.setObjectId(binderId);
                ref.setId(attId);
                deleteTodoAttachment(ref);
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The to-do can arrive as a wrapped BinderTodoVO argument, or as the base object of the
        // to-do's flow (BinderFlowVO). Without either, mBaseObject stays null and the share helper
        // is then skipped.
        if (super.getArguments().containsKey("BinderTodoVO")) {
            BinderTodoVO todoVO = Parcels.unwrap(super.getArguments().getParcelable("BinderTodoVO"));
            mBaseObject = todoVO.toBinderTodo();
        } else if (mFlow != null && mFlow.getBaseObject() instanceof BinderTodo) {
            mBaseObject = (BinderTodo) mFlow.getBaseObject();
        }
        if (mBaseObject != null) {
            mShareHelper = new FlowShareFileHelper(this, this, this);
            mShareHelper.setBinderId(mBaseObject.getBinderId());
        }
        // The presenter receives the base object even when neither argument source gave one, so it
        // can be null.
        mPresenter.setBaseObject(mBaseObject);
        // A start tag of 1 marks the screen as opened from the "my to-do" list. Any other value
        // sets false. Without the key, the presenter keeps its own default.
        if (super.getArguments().containsKey("arg_start_from_tag")) {
            int startFromTag = super.getArguments().getInt("arg_start_from_tag");
            mPresenter.setFromMytodoList(startFromTag == 1);
        }
    }

    @Override
    protected TodoDetailsPresenterImpl getPresenter() {
        return new TodoDetailsPresenterImpl();
    }

    @Override
    protected boolean canEdit() {
        return mBaseObject != null && !mBaseObject.isCompleted() && super.canWrite();
    }

    @Override
    public void selectTargetBinder(boolean isMove) {
        // When copying, the chooser may offer the current binder as a target; when moving, it may
        // not. Start tag 3 is passed to the chooser. The source board id is added only when a
        // to-do is loaded.
        Bundle args = new Bundle();
        args.putInt("action_id", ActionEvent.ACTION_BINDER_TODO_COPY_MOVE);
        args.putInt("arg_start_from_tag", 3);
        args.putBoolean("show_current_binder", !isMove);
        if (mBaseObject != null) {
            args.putString("sourceBoardId", mBaseObject.getBinderId());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ForwardBinderFragment.class, args);
    }

    @Override
    protected boolean hasAddFile() {
        // The chat controller registered under this binder's id can turn off adding files. If
        // there is no controller or no config, hasUpdate stays true and only the presenter
        // decides. Otherwise both the config and the presenter must allow it.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(getBinderId(), "ChatController");
        boolean hasUpdate = true;
        if (chatController != null && chatController.getChatConfig() != null) {
            hasUpdate = chatController.getChatConfig().isAddFileEnabled();
        }
        return mPresenter!=null && mPresenter.hasAddFile() && hasUpdate;

    }
}
