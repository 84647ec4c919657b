/*
 * Feeds a RecyclerView with the activity items of one flow, optionally preceded by a single header
 * row supplied from outside. Each wrapped feed's numeric type picks one of the item view types;
 * for some types, whether its comment has media or its attachment was deleted also counts.
 * onCreateViewHolder then inflates a matching layout into a FlowItemsViewHolder. Positions seen by
 * RecyclerView are list indexes shifted by headerCount, so every insert, remove, change and lookup
 * adds or subtracts it. Clicks reported back by item holders are forwarded to the notification
 * callback together with the stored flow object.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlowDetailsAdapter extends RecyclerView.Adapter<BaseViewHolder> implements FlowItemsViewHolder.OnFlowItemListener {
    protected static final String TAG = "FlowDetailsAdapter";
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; TEXT_MESSAGE
     * and TRANSACTION share one layout, and HEADER_VIEW hands back the preset header holder
     * instead of inflating.
     */
    protected static final int ITEM_VIEW_TYPE_HEADER_VIEW = 101;
    protected static final int ITEM_VIEW_TYPE_TEXT_MESSAGE = 102;
    protected static final int ITEM_VIEW_TYPE_AUDIO_MESSAGE = 103;
    protected static final int ITEM_VIEW_TYPE_ATTACHMENT = 104;
    protected static final int ITEM_VIEW_TYPE_OPERATION = 105;
    protected static final int ITEM_VIEW_TYPE_CLIP = 106;
    protected static final int ITEM_VIEW_TYPE_TRANSACTION = 107;

    /**
     * Kept in step by setHeaderViewHolder: headerCount is only ever 0 or 1, and hasHeader is true
     * exactly when it is 1.
     */
    private boolean hasHeader = false;
    private int headerCount = 0;

    private BaseViewHolder headerViewHolder;
    /**
     * Null until addAll, remove or update creates it or setData assigns it; getDataCount and
     * getItem treat null as an empty list.
     */
    private List<DecoratedFeed> feeds;

    /**
     * Opaque value passed back unchanged with every click notification.
     */
    private Object flow;

    /**
     * In onBindViewHolder, lines of 0 and a null truncateAt mean the holder's own defaults are
     * left alone.
     */
    private boolean showBackground = true;
    private int lines;
    private TextUtils.TruncateAt truncateAt;
    private FlowDetailsAdapterNotification notification;
    private final boolean hasDivider;

    public FlowDetailsAdapter(FlowDetailsAdapterNotification notification) {
        this(notification, false);
    }

    public FlowDetailsAdapter(FlowDetailsAdapterNotification notification, boolean hasDivider) {
        // Stable ids are off, so RecyclerView relies entirely on the positions given in the notify
        // calls below.
        super.setHasStableIds(false);
        this.notification = notification;
        this.hasDivider = hasDivider;
    }

    /**
     * A null comment counts as having no media, so the caller falls back to the text message type.
     */
    private static boolean hasMediaComment(BinderComment comment) {
        if (comment != null) {
            return comment.hasMedia();
        }
        return false;
    }

    public static int getDataViewType(BinderFeed feed) {
        int svItemViewType = ITEM_VIEW_TYPE_ATTACHMENT;

        int feedType = feed.getType();
        Log.i(TAG, "getDataViewType: feedType = " + feedType);
        switch (feedType) {

            case 104:
            case 230:
            case 240:
            case 250:
            case 262:
            case 270:
            case 271:
            case 272:
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 607:
            case 608:
            case 609:
            case 610:
            case 622:
            case 623:
            case 624:
            case 625:
            case 626:
            case 627:
            case 628:
            case 638:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
            case 780:
            case 781:
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
            case 1200:
            case 1201:
            case 1202:
                svItemViewType = ITEM_VIEW_TYPE_OPERATION;
                break;

            // These attachment codes show as an operation row once the attachment is deleted.
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                if (feed.isFlowAttachmentDeleted()) {
                    svItemViewType = ITEM_VIEW_TYPE_OPERATION;
                } else {
                    svItemViewType = ITEM_VIEW_TYPE_ATTACHMENT;
                }
                break;

            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                if (hasMediaComment(feed.getFlowComment())) {
                    svItemViewType = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    svItemViewType = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;

            case 102:
                if (hasMediaComment(feed.getBinderComment())) {
                    svItemViewType = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    svItemViewType = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;
            case 1222:
            case 1225:
                svItemViewType = ITEM_VIEW_TYPE_TRANSACTION;
                break;
            case 260:
                if (hasMediaComment(feed.getPageComment())) {
                    svItemViewType = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    svItemViewType = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;

            case 605:
                if (hasMediaComment(feed.getTodoComment())) {
                    svItemViewType = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    svItemViewType = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;

            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    svItemViewType = ITEM_VIEW_TYPE_OPERATION;
                }
                break;

            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                svItemViewType = ITEM_VIEW_TYPE_CLIP;
                break;
            default:
                svItemViewType = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                break;
        }
        return svItemViewType;
    }

    /**
     * Appends new feeds in order, skipping unsupported types and created-signature activities, and
     * notifies each accepted item separately. For example, with 3 existing feeds and a header, the
     * first accepted item goes to index 3 and is notified at position 4.
     */
    public void addAll(List<BinderFeed> newItems) {
        if (feeds == null) {
            feeds = new ArrayList<>();
        }
        BinderFeed lastFeed = null;
        // A null batch still leaves feeds initialised to an empty list.
        if (newItems == null) {
            return;
        }
        if (!newItems.isEmpty()) {
            // lastFeed is the batch's first item and stays that item for every signature check in
            // the loop.
            lastFeed = newItems.get(0);
        }
        for (BinderFeed feed : newItems) {
            if (!BinderFeedUtil.isSupportedFlowActivity(feed)) {
                Log.w(TAG, "addAll: not supported feed type: {}", feed.getType());
                continue;
            }
            if (BinderFeedUtil.isCreatedSignatureActivity(lastFeed, feed)) {
                Log.w(TAG, "addAll: signature created feed is not supported!");
                continue;
            }
            int position = feeds.size();
            feeds.add(position, DecoratedFeed.wrap(feed));
            notifyItemInserted(position + headerCount);
        }
    }

    /**
     * The total includes the header row, so an adapter with only a header reports 1.
     */
    protected int getDataCount() {
        if (feeds != null) {
            return feeds.size() + headerCount;
        } else {
            return headerCount;
        }
    }

    /**
     * Maps an adapter position to a list index by subtracting headerCount. For example, with a
     * header, position 1 returns feeds[0], while position 0 or any position past the end returns
     * null.
     */
    protected DecoratedFeed getItem(int position) {
        if (feeds != null && !feeds.isEmpty() && feeds.size() + headerCount > position && position >= headerCount) {
            return feeds.get(position - headerCount);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }


    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return ITEM_VIEW_TYPE_HEADER_VIEW;
        } else if (getItem(position) != null) {
            return getDataViewType(getItem(position).getOriginalFeed());
        }
        // Positions with no backing item fall back to the text type.
        return ITEM_VIEW_TYPE_TEXT_MESSAGE;
    }

    /**
     * Finds feed by reference equality and returns the element after it. Returns null when feed is
     * the last element, is not in the list, or the list is empty.
     */
    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        if (feeds == null || feeds.size() == 0 || feed == null) {
            return null;
        }
        int size = feeds.size();
        for (int i = 0; i < size; i++) {
            DecoratedFeed f = feeds.get(i);
            if (feed == f) {
                if (i != --size) {
                    return feeds.get(i + 1);
                } else {
                    return null;
                }

            }
        }
        return null;
    }

    /**
     * Matches by reference or by equal ids (TextUtils.equals tolerates null ids) and returns the
     * adapter position, index plus headerCount, or -1 when nothing matches.
     */
    public int getPositionByDecoratedFeed(DecoratedFeed feed) {
        if (feed == null || feeds == null) {
            return -1;
        }
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i) == feed || TextUtils.equals(feeds.get(i).getOriginalFeed().getId(), feed.getOriginalFeed().getId())) {
                return i + headerCount;
            }
        }
        return -1;
    }

    @Override
    public void onAttachmentClick(View view, DecoratedFeed decoratedFeed) {
        if (notification != null) {
            notification.onItemClick(FlowDetailsAdapterNotificationType.ATTACHMENT, decoratedFeed, view, flow);
        }
    }

    @Override
    public void onAudioCommentClick(View view, DecoratedFeed decoratedFeed) {
        if (notification != null) {
            notification.onItemClick(FlowDetailsAdapterNotificationType.AUDIO, decoratedFeed, view, flow);
        }
    }

    /**
     * Removes only the first feed whose id equals the given feed's id and notifies that shifted
     * position. The stored feed's id is dereferenced, so it must not be null.
     */
    public void remove(BinderFeed feed) {
        if (feeds == null) {
            feeds = new ArrayList<>();
            return;
        }
        if (feed != null) {
            for (int index = 0; index < feeds.size(); index++) {
                DecoratedFeed decoratedFeed = feeds.get(index);
                if (decoratedFeed.getOriginalFeed().getId().equals(feed.getId())) {
                    feeds.remove(decoratedFeed);
                    notifyItemRemoved(index + headerCount);
                    return;
                }

            }
        }
    }

    /**
     * Stores the list by reference and sends no change notification; later addAll and remove calls
     * mutate this same list.
     */
    public void setData(List<DecoratedFeed> feeds) {
        this.feeds = feeds;
    }

    public <T> void setFlow(T flow) {
        this.flow = flow;
    }

    /**
     * Passing null removes the header, which shifts every adapter position by one.
     */
    public void setHeaderViewHolder(BaseFlowDetailsViewHolder flowDetailsViewHolder) {
        headerCount = (flowDetailsViewHolder == null) ? 0 : 1;
        hasHeader = (headerCount == 1);
        this.headerViewHolder = flowDetailsViewHolder;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setShowBg(boolean showBg) {
        this.showBackground = showBg;
    }

    public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.truncateAt = truncateAt;
    }

    /**
     * Leaves the list as is and only asks RecyclerView to rebind the first item whose id matches.
     */
    public void update(BinderFeed feed) {
        if (feeds == null) {
            feeds = new ArrayList<>();
            return;
        }
        if (feed != null) {
            for (int index = 0; index < feeds.size(); index++) {
                DecoratedFeed connectFeed = feeds.get(index);
                if (connectFeed.getOriginalFeed().getId().equals(feed.getId())) {
                    notifyItemChanged(index + headerCount);
                    return;
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Presentation overrides are applied only when set, then binding is delegated to the
        // holder with the adapter position.
        if (lines != 0) {
            ((FlowItemsViewHolder) holder).setLines(lines);
        }
        if (truncateAt != null) {
            ((FlowItemsViewHolder) holder).setTruncateAt(truncateAt);
        }

        holder.onBindViewHolder(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The header row always reuses the single holder given to setHeaderViewHolder.
        if (viewType == ITEM_VIEW_TYPE_HEADER_VIEW) {
            return headerViewHolder;
        } else {
            switch (viewType) {
                case ITEM_VIEW_TYPE_TEXT_MESSAGE:
                case ITEM_VIEW_TYPE_TRANSACTION:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_text_message, parent, false);
                    break;

                case ITEM_VIEW_TYPE_ATTACHMENT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_attachment, parent, false);
                    break;

                case ITEM_VIEW_TYPE_AUDIO_MESSAGE:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_audio_message, parent, false);
                    break;

                case ITEM_VIEW_TYPE_OPERATION:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_operation, parent, false);
                    break;
                case ITEM_VIEW_TYPE_CLIP:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_clip, parent, false);
                    break;
            }

            // The fifth argument is headerCount when backgrounds are shown and 0 otherwise.
            FlowItemsViewHolder flowItemsViewHolder = new FlowItemsViewHolder(view, this, this, viewType, showBackground ? headerCount : 0, hasDivider);

            return (flowItemsViewHolder);
        }
    }

    /**
     * Kinds of click passed to onItemClick; this adapter itself only sends AUDIO and ATTACHMENT.
     */
    public enum FlowDetailsAdapterNotificationType {
        AUDIO,
        MXBUTTON,
        ATTACHMENT,
        DECLINE_SIGN,
        SIGN
    }

    //------------------------------------------------------------------------------------------------
    // Interface
    //------------------------------------------------------------------------------------------------
    public interface FlowDetailsAdapterNotification {
        /**
         * flow is whatever was last given to setFlow, or null if it was never set.
         */
        void onItemClick(FlowDetailsAdapterNotificationType type, DecoratedFeed decoratedFeed, View view, Object flow);
    }
}
