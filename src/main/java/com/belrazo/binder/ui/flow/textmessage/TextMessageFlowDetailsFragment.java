/*
 * Shows the details screen for one text-message comment. A header view holder renders the comment,
 * and the base class supplies the list, the input box and the action views, with the to-do
 * controls hidden here. The fragment gives its original feed to the presenter in onCreate and asks
 * it to subscribe to feed changes once flow data is ready, so that updates to that feed can reach
 * the view. Long-pressing the comment builds a context menu handled here: copy, forward to another
 * binder, edit through a pushed edit fragment, or delete through the presenter. Bot buttons in the
 * header are routed to the presenter by the action tag on the clicked view.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class TextMessageFlowDetailsFragment extends AbsFlowDetailsFragment<TextMessageFlowDetailsPresenterImpl, BinderComment, TextMessageViewHolder> implements TextMessageFlowDetailsView,
        TextMessageViewHolder.OnCheckedChangeListener, TextMessageViewHolder.OnMxButtonListener {
    public static final String TAG = TextMessageFlowDetailsFragment.class.getSimpleName();
    /**
     * Feed the comment belongs to. It is taken from the original feed in onCreate and can be
     * replaced through setFeed. While it is null, bot button clicks are ignored.
     */
    private BinderFeed feed;

    @Override
    protected void initActionViews(View view) {
        // Text messages have no to-do state, so the to-do label and switch created by the base
        // class are hidden. The null checks cover layouts that lack them.
        super.initActionViews(view);
        if (mTodoTv != null) {
            mTodoTv.setVisibility(View.GONE);
        }
        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    protected TextMessageViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_text_message_details, null, false);
        // This fragment fills both listener slots the holder takes, and it also serves as the
        // holder's checked-change listener.
        TextMessageViewHolder holder = new TextMessageViewHolder(getContext(), view, this, this, null, null);
        holder.setOnCheckedChangeListener(this);
        return holder;
    }

    /**
     * Left empty so that the base class's to-do switch handling does nothing for text messages.
     */
    @Override
    protected void checkTodoSwitch() {
    }

    @Override
    protected TextMessageFlowDetailsPresenterImpl getPresenter() {
        // Returns a new presenter instance on each call.
        return new TextMessageFlowDetailsPresenterImpl();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setHint(R.string.Write_a_reply);
        }
    }

    @Override
    public void onCheckedChange(CompoundButton button, boolean checked) {
        makeTodo(checked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feed must reach the presenter before subscribeFeeds runs in onFlowDataReady. The
        // presenter matches incoming update and delete events against this feed's id.
        feed = getOriginalFeed();
        if (mPresenter != null && feed != null) {
            mPresenter.setFeed(feed);
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        if (mPresenter != null) {
            // Feed subscription starts only after the flow has loaded.
            mPresenter.subscribeFeeds();
        }
    }

    @Override
    public void tryToStopMediaPlayer() {
        super.tryToStopMediaPlayer();

        // The header holder sits at adapter position 0, so any audio it plays is stopped along
        // with the base class's media. If that row is not currently bound, nothing more is
        // stopped.
        final RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(0);
        if (vh != null && (vh instanceof TextMessageViewHolder)) {
            ((TextMessageViewHolder) vh).stop();
        }
    }

    @Override
    public void onDiscardRecording() {
        Log.i(TAG, "onDiscardRecording");
        if (mPresenter != null) {
            // Discarding a recording clears the presenter's pending audio feed.
            mPresenter.resetAudioFeed();
        }
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Audio comments get no Copy or Copy to items. Only text is copied or forwarded.
        if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
            menu.add(20, MENU_ID_FLOW_COPY_TO, 0, getString(R.string.Copy_to));
            menu.add(20, MENU_ID_FLOW_COPY, 0, getString(R.string.Copy));
        }
        // own comments can be edited or deleted within 30 minutes of creation
        if (canWrite() && isMyComment(mBaseObject)
                && (System.currentTimeMillis() - mBaseObject.getCreatedTime()) <= 30 * DateUtils.MINUTE_IN_MILLIS) {
            // The time window is 30 * MINUTE_IN_MILLIS = 1,800,000 ms. A comment created 29
            // minutes ago (1,740,000 ms elapsed) gets Edit and Delete, while one created 31
            // minutes ago gets neither. Audio comments can be deleted but not edited.
            if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
                menu.add(20, MENU_ID_FLOW_EDIT, 0, getString(R.string.Edit));
            }
            menu.add(20, MENU_ID_FLOW_DELETE, 0, getString(R.string.Delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 20, the group used when this menu is built, are handled here. Every
        // item is still passed on to the base class.
        if (item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    private void handleContextMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_FLOW_COPY:
                if (mBaseObject == null) {
                    return;
                }
                BinderComment comment = mBaseObject;
                // The clipboard receives the comment text as formatted by getNormalComment.
                String msg = BinderCommentUtil.getNormalComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), msg);
                break;
            case MENU_ID_FLOW_COPY_TO:
                if (mBaseObject == null) {
                    return;
                }
                BinderComment flowComment = mBaseObject;
                // Rich text is preferred. Plain text is the fallback when rich text is null or
                // empty.
                String text = flowComment.getRichText();
                if (TextUtils.isEmpty(text)) {
                    text = flowComment.getText();
                }
                Bundle bundle = new Bundle();
                // The chooser offers binder creation only when that flag is enabled, and it hides
                // the current binder. The presenter's ACTION_FLOW_COPY_CHAT_TO handler reads the
                // text back from the event tag under the same "data" key.
                bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                bundle.putBoolean("show_current_binder", false);
                bundle.putString("data", text);
                bundle.putInt("action_id", ActionEvent.ACTION_FLOW_COPY_CHAT_TO);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), bundle,
                        "forward_binder_fragment");
                break;
            case MENU_ID_FLOW_EDIT:
                if (mBaseObject == null) {
                    return;
                }
                TextMessageFlowEditFragment editFragment = new TextMessageFlowEditFragment();
                // Setting this fragment as the target lets the edit fragment borrow its mention
                // adapter in onCreate. Edit type 2 then routes the edited text back to
                // updateBaseObjectComment.
                editFragment.setTargetFragment(this, 0);
                Bundle args = new Bundle();
                args.putString(TextMessageFlowEditFragment.ARG_MESSAGE, BinderCommentUtil.getComment(mBaseObject));
                args.putInt(TextMessageFlowEditFragment.ARG_EDIT_TYPE, TextMessageFlowEditFragment.TYPE_EDIT_BASE_OBJECT_FEED);
                UIDevice.pushFragment(getActivity(), editFragment, args, true, TextMessageFlowEditFragment.TAG);
                break;
            case MENU_ID_FLOW_DELETE:
                if (mPresenter != null) {
                    // The presenter deletes its base object. No confirmation is asked first.
                    mPresenter.deleteComment();
                }
                break;
        }
    }

    /**
     * Called by the edit fragment with the new text. The presenter updates the stored feed's
     * comment offline, together with the ids of users mentioned in the text.
     */
    public void updateBaseObjectComment(String comment) {
        if (mPresenter != null) {
            mPresenter.updateCommentOffline(feed, comment, getMentionedUserIds(comment));
        }
    }

    @Override
    protected void updateInputBox() {
        // When the work-flow flag is off, the reply input is hidden entirely and the screen offers
        // no reply box.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
            super.updateInputBox();
        } else {
            if (mInputLayout != null) {
                mInputLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setFeed(BinderFeed feed) {
        this.feed = feed;
    }

    @Override
    public void onMxButtonClick(View view) {
        if (feed == null) {
            return;
        }
        Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
        // Each bot button carries four view tags: the action, the postback id, the bot provider id
        // and the bot client id, under keys 1 to 4. The action selects account linking or a
        // postback, and any other action is ignored.
        String action_id = (String) view.getTag(R.id.tag_key_1);
        String postback_id = (String) view.getTag(R.id.tag_key_2);
        String bot_provider_id = (String) view.getTag(R.id.tag_key_3);
        String bot_client_id = (String) view.getTag(R.id.tag_key_4);
        if ("bot_account_link".equals(action_id)) {
            if (mPresenter != null) {
                mPresenter.createWebAppToken(feed);
            }
        } else if ("bot_postback".equals(action_id)) {
            if (mPresenter != null) {
                mPresenter.botPostBack(feed, bot_provider_id, postback_id, bot_client_id, ApplicationDelegate.getInstance().getDomainUrl());
            }
        }
    }

    private boolean isMyComment(BinderComment comment) {
        // A comment counts as mine only when it is non-null and its commenter is the current user.
        return comment != null && comment.getCommenter().isMyself();
    }
}
