/*
 * Shows the details of one to-do as a BinderTodo, on top of the shared flow details fragment, and
 * decides when it can be edited. createHeaderViewHolder builds the header that displays the to-do,
 * and getPresenter supplies the presenter that does the server work. Choices from the more-button
 * popup go to that presenter. The presenter then calls selectTargetBinder to open the binder
 * chooser, and later reports the outcome through the two toast methods.
 */
package com.belrazo.binder.ui.flow.puretodo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;

public class PureTodoDetailsFragment extends AbsFlowDetailsFragment<PureTodoDetailsPresenterImpl, BinderTodo, PureTodoViewHolder> implements PureTodoDetailsView {

    @Override
    protected boolean hasAddFile() {
        boolean result = true;
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null && chatController.getChatConfig() != null) {
            result = chatController.getChatConfig().isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && result;
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // do nothing
    }

    @Override
    protected void onMoreBtnClicked(View view) {
        // The popup offers only copy and delete. The ids it uses are the same ones that
        // handleMenuAction switches on.
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(MENU_ID_FLOW_COPY_TO, R.string.Copy_to));
        actionItems.add(new ActionItem(MENU_ID_FLOW_DELETE, R.string.Delete));
        PopupMenu popup = new PopupMenu(getActivity(), view);
        for (int i = 0; i < actionItems.size(); i++) {
            ActionItem item = actionItems.get(i);
            popup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(item.getItemId());
                return false;
            }
        });
        popup.show();
    }

    @Override
    protected void checkMoreButton() {
        // GONE rather than INVISIBLE, so the button takes no space when the to-do is completed or
        // the user lacks write access.
        if (mMoreBtn != null) {
            mMoreBtn.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean canEdit() {
        // Editing needs a loaded flow that is not completed, plus write access from the base
        // class. For example, a completed to-do is read-only even for a writer.
        return mFlow != null && !mFlow.isCompleted() && super.canWrite();
    }

    @Override
    protected PureTodoViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_todo_details, null, false);
        return new PureTodoViewHolder(getContext(), view, this);
    }

    @Override
    protected PureTodoDetailsPresenterImpl getPresenter() {
        return new PureTodoDetailsPresenterImpl();
    }

    private void handleMenuAction(int actionId) {
        // Copy and move both end in presenter.copyOrMoveTo and differ only in the flag. Ids not
        // listed here are ignored.
        switch (actionId) {
            case MENU_ID_FLOW_DELETE:
                deletePureTodo();
                break;
            case MENU_ID_FLOW_COPY_TO:
                clickOnCopyTo();
                break;
            case MENU_ID_FLOW_MOVE_TO:
                clickOnMove();
                break;
        }
    }

    private void clickOnCopyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(false);
        }
    }

    private void clickOnMove() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(true);
        }
    }

    public void deletePureTodo() {
        if (mPresenter != null) {
            mPresenter.deletePureTodo();
        }
    }

    @Override
    public void selectTargetBinder(boolean isMove) {
        // The chooser is shown the current binder only when copying, since isMove false puts true
        // into show_current_binder. The source binder id is added only when a base object is
        // loaded.
        Bundle args = new Bundle();
        args.putInt("action_id", ActionEvent.ACTION_BINDER_PURE_TODO_COPY_MOVE);
        args.putInt("arg_start_from_tag", 3);
        args.putBoolean("show_current_binder", !isMove);
        if(mBaseObject != null) {
            args.putString("sourceBoardId", mBaseObject.getBinderId());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ForwardBinderFragment.class, args);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }
}
