/*
 * Header view holder for transaction details. It shows the creator and creation time, rich-text
 * content, the display status, and one row per step. Long presses on the content are forwarded to
 * the item view, and the other rich-text callbacks do nothing. onBindViewHolder refreshes status
 * and steps even when no transaction is bound, and the fragment also calls reloadSteps and
 * updateStatus on their own when events arrive.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransactionViewHolder extends BaseFlowDetailsViewHolder<BinderTransaction> {
    /**
     * When non-null, its transaction-button listener is passed to every step row; otherwise the
     * rows get a null listener.
     */
    protected ChatControllerImpl mChatController;
    private final FlexibleRichTextView contentView;
    private LinearLayout stepContainer;
    private TransactionStatusView statusView;

    public TransactionViewHolder(Context context, View itemView, BaseFlowDetailsViewHolder.OnItemClickListener actionListener) {
        super(context, itemView, actionListener);

        contentView = (FlexibleRichTextView) itemView.findViewById(R.id.tv_transaction_content);
        contentView.setImgClickable(true);
        contentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        contentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
        contentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
        // Both the rich-text root long-click below and the plain long-click listener further down
        // trigger the item view's long click. Returning true marks the press as consumed.
        contentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onRootViewLongClick(View view) {
                if (itemView != null) {
                    itemView.performLongClick();
                }
                return true;
            }

            @Override
            public void onRootViewClick(View view) {
            }

            @Override
            public void onQuoteButtonClick(View view, boolean isQuoting) {
            }

            @Override
            public void onAttClick(Attachment attachment) {
            }

            @Override
            public void onImgClick(ImageView view) {
            }

            @Override
            public void onMxButtonClick(View view) {
            }
        });

        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemView != null) {
                    itemView.performLongClick();
                }
                return true;
            }
        });
        // reloadSteps checks this container for null before using it.
        stepContainer = (LinearLayout) itemView.findViewById(R.id.step_container);
        statusView = (TransactionStatusView) itemView.findViewById(R.id.tran_status);
    }

    @Override
    public void onBindViewHolder(int position) {
        super.onBindViewHolder(position);
        if (mBaseObject != null) {
            if (mNameAndTimeTextView != null) {
                // The creator's name is shown in bold.
                mNameAndTimeTextView.setNameTextBold(true);
            }
            setCreatorAndTime(mBaseObject.getCreator(), mBaseObject.getCreatedTime());
            if (contentView != null)
                contentView.setText(mBaseObject.getContent());
        }

        // These run outside the null check; with no transaction, the status is left alone and the
        // step container is emptied.
        updateStatus();
        reloadSteps();
    }

    public void reloadSteps() {
        if (stepContainer != null) {
            // Old rows are removed first, so each reload rebuilds the list instead of adding
            // duplicates.
            stepContainer.removeAllViews();
            // With no bound transaction the container is left empty.
            List<BinderTransaction.Step> list = mBaseObject != null ? mBaseObject.getSteps() : null;
            if (list != null) {
                // One counter, shared by every step row in this rebuild and reset to
                // Integer.MIN_VALUE on each reload, so values can carry from one addTransStepView
                // call to the next.
                AtomicInteger needUpViewStepIndex = new AtomicInteger(Integer.MIN_VALUE);
                int size = list.size();
                int index = 0;
                for (BinderTransaction.Step step : list) {
                    if (mChatController != null) {
                        // Each row gets its position and the total count. For three steps, that is
                        // index 0, 1, 2 with size 3. The trailing 0, 0, false arguments are the
                        // same for every row.
                        BinderFlowUtil.addTransStepView(mContext, stepContainer, mChatController.getOnTransactionButtonClickedListener(), mBaseObject, step, needUpViewStepIndex, index, list.size(), 0, 0, false);
                    } else {
                        BinderFlowUtil.addTransStepView(mContext, stepContainer, null, mBaseObject, step, needUpViewStepIndex, index, list.size(), 0, 0, false);
                    }
                    index++;
                }
            }

        }
    }

    public void updateStatus() {
        if (mBaseObject != null) {
            // The status comes from getDisplayStatus. With no transaction bound, the view keeps
            // whatever it showed before.
            statusView.setStatus(mBaseObject.getDisplayStatus());
        }
    }


}
