/*
 * Shows one position comment as the list header above its flow of page comments, and offers copy,
 * edit and delete for both kinds through context menus. Menu choices set shared base-class state
 * (mType, mEditComment, mEditFeed) before startEditMessage, and sendEditText later reads mType to
 * send the edited text to the matching presenter update. Deleting the header comment first goes
 * through a confirmation dialog, which is matched by its tag before the presenter is called. The
 * action bar title shows either the comment's page position or a new-comment prompt, depending on
 * whether the base object has an id.
 */
package com.belrazo.binder.ui.flow.position;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import java.util.List;

public class PositionFlowDetailsFragment
        extends AbsFlowDetailsFragment<PositionFlowDetailsPresenterImpl, BinderPositionComment, PositionFlowViewHolder>
        implements PositionFlowDetailsView {

    public static final String TAG = PositionFlowDetailsFragment.class.getSimpleName();

    /**
     * Handles group-20 items for the header comment. Copy puts its text on the clipboard. Edit
     * marks the header comment as the one being edited, so sendEditText routes to
     * updatePositionComment. Delete only opens the confirmation here.
     */
    private void handleContextMenuItem(MenuItem item) {
        switch(item.getItemId()) {
            case MENU_ID_FLOW_POSITION_COPY:
                String message = BinderCommentUtil.getComment(mBaseObject);
                ClipboardUtil.copyToClipboard(getActivity(), message);
                break;
            case MENU_ID_FLOW_POSITION_EDIT:
                mEditComment = mBaseObject;
                mType = TYPE_EDIT_POSITIN_COMMENT;
                startEditMessage();
                break;
            case MENU_ID_FLOW_POSITION_DELETE:
                confirmDelete();
                break;
        }
    }

    private void confirmDelete() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        // This tag is the string onClickPositive compares, so both must stay equal or confirmed
        // deletes do nothing.
        super.showDialog(builder.create(), "tag_delete_position_comment");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The base handler runs first for every dialog. Only the delete-confirmation dialog
        // reaches the presenter, whose successful delete closes the screen.
        super.onClickPositive(dialog);
        if("tag_delete_position_comment".equals(dialog.getTag())) {
            mPresenter.deletePositionComment();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 20 is the group onCreateBaseObjectContextMenu uses, so only header-comment items
        // reach handleContextMenuItem. The super call still runs for every item.
        if(item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
                                                 ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(20, MENU_ID_FLOW_POSITION_COPY, 0, getString(R.string.Copy));
        // Copy is always offered. Edit and Delete also need the current user to be the commenter
        // and canWrite() to hold, and audio comments can be deleted but not edited.
        if(isMyComment(mBaseObject) && canWrite()) {
            long cur_ts = System.currentTimeMillis();
            // Editing and deleting are only offered within 30 minutes of posting
            if(cur_ts - mBaseObject.getCreatedTime() <= 1800000L) {
                if(!BinderCommentUtil.isAudioComment(mBaseObject)) {
                    menu.add(20, MENU_ID_FLOW_POSITION_EDIT, 0, getString(R.string.Edit));
                }
                menu.add(20, MENU_ID_FLOW_POSITION_DELETE, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        updateCommentTitle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(mAdapter != null) {
            mAdapter.setShowBg(false);
        }
    }

    @Override
    protected void otherMenuHandler(MenuItem item, final DecoratedFeed feed) {
        // Handles menu items for a page comment in the feed, and feed must be non-null because its
        // original feed is read first. Edit records both the feed and the comment because
        // updatePageComment needs the feed, while Delete goes straight to the presenter without
        // confirmation.
        final BinderComment mComment = feed.getOriginalFeed().getPageComment();
        switch(item.getItemId()) {
            case MENU_ID_PAGE_COMMENT_COPY:
                String message = BinderCommentUtil.getComment(mComment);
                ClipboardUtil.copyToClipboard(getActivity(), message);
                break;
            case MENU_ID_PAGE_COMMENT_EDIT:
                mEditFeed = feed.getOriginalFeed();
                mEditComment = mComment;
                mType = TYPE_EDIT_PAGE_COMMENT;
                startEditMessage();
                break;
            case MENU_ID_PAGE_COMMENT_DELETE:
                mPresenter.deletePageComment(feed.getOriginalFeed());
                break;
        }
    }

    @Override
    protected void sendEditText() {
        // mType picks the target. The position-comment edit type updates the header comment, and
        // any other type is treated as a page-comment edit that uses mEditFeed.
        if(mType == TYPE_EDIT_POSITIN_COMMENT) {
            if(mEditor == null) {
                return;
            }
            String body = mEditor.getText().toString();
            updatePositionComment(body);
        } else {
            String body = mEditor.getText().toString();
            updatePageComment(body);
        }
    }

    @Override
    public void setListData(List<BinderFeed> listData) {
        super.setListData(listData);
    }

    public void updatePageComment(String body) {
        // Mention ids are parsed from the edited body, and mEditFeed is cleared after it is handed
        // over so a later edit cannot reuse a stale feed.
        List<String> ids = getMentionedUserIds(body);
        mPresenter.updatePageComment(mEditFeed, body, ids);
        mEditFeed = null;
    }

    public void updatePositionComment(String body) {
        mPresenter.updatePositionComment(body);
    }

    @Override
    protected void updateTitle() {
        updateCommentTitle();
    }

    @Override
    protected PositionFlowViewHolder createHeaderViewHolder() {
        // Builds the header row with full-width, wrap-content RecyclerView params. init must run
        // before setBaseObject because setBaseObject reads the stored arguments. An "x" argument
        // marks a comment at a tapped point that has no id yet, so an empty BinderPositionComment
        // is used, and its missing id later selects the new-comment title.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_position_details,
                                                                               null, false);
        ViewGroup.LayoutParams rlp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(rlp);
        PositionFlowViewHolder holder = new PositionFlowViewHolder(getContext(), v, this);
        holder.init(getArguments());
        if (getArguments().containsKey("x")) {
            holder.setBaseObject(new BinderPositionComment());
        }
        return holder;
    }

    @Override
    protected PositionFlowDetailsPresenterImpl getPresenter() {
        return new PositionFlowDetailsPresenterImpl();
    }

    private void updateCommentTitle() {
        if(mActionBarView != null) {
            final BinderPositionComment comment = mBaseObject;
            // A null base object, or one with an empty id, counts as new: the title becomes the
            // new-comment string, the input hint is set and the keyboard opens. Otherwise the
            // title is the comment's page position number.
            boolean isNewComment = comment == null || TextUtils.isEmpty(comment.getId());
            if (!isNewComment) {
                mActionBarView.setTitle(String.valueOf(mBaseObject.getPagePosition()));
            } else {
                mActionBarView.setTitle(R.string.new_comment);
                if (mInputBoxHelper != null) {
                    mInputBoxHelper.setHint(R.string.Add_a_comment);
                }
                showSoftKeyBoard(true);
            }
        }
    }

    private boolean isMyComment(BinderComment comment) {
        return comment != null && comment.getCommenter().isMyself();
    }

    @Override
    protected boolean hasActionsView() {
        return false;
    }

    @Override
    protected boolean hasShowVoiceButton() {
        return false;
    }
}
