/*
 * Binds one row of a flow's feed list, choosing how to render it from the view type that
 * FlowDetailsAdapter computes for the feed. The constructor looks up subviews that may or may not
 * exist in the inflated layout, so most bindings check for null first. It also wires click and
 * long-click forwarding. onBindViewHolder fetches the DecoratedFeed at the given position from the
 * adapter and dispatches to one of the bind methods, each of which starts with the actor's avatar
 * and name. Clicks depend on binding having stored the DecoratedFeed as a view tag: onClick reads
 * that tag and either hands it to the OnFlowItemListener or plays a meeting recording. setLines
 * and setTruncateAt only change the content view on the next bind.
 */
package com.belrazo.binder.ui.flow;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.FlowReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * View holder for the feed items of a flow.
 */
public class FlowItemsViewHolder extends BaseViewHolder implements View.OnClickListener {
    private static final String TAG = FlowItemsViewHolder.class.getSimpleName();

    /**
     * Receives audio and attachment clicks; may be null, and onClick then drops those clicks.
     */
    private OnFlowItemListener listener;

    /**
     * Source of the DecoratedFeed for each bound position; onBindViewHolder also reads the view
     * type through FlowDetailsAdapter's static method.
     */
    private FlowDetailsAdapter adapter;

    private NameAndTimeTextView nameAndTime;
    private MXAvatarImageView avatar;
    private TextView actorName;
    private TextView dateTime;
    private FlexibleRichTextView content;
    private ImageView operationIcon;
    private TextView infoText;
    private TextView subInfoText;
    private TextView deleteInfo;
    private ImageView attachmentIcon;
    private TextView attachmentName;
    private ImageView playButton;
    private ProgressBar progressBar;

    /**
     * Created for every row regardless of type, but only used by bindVoiceFeed.
     */
    public VoiceFeedHolder mVoiceCommentHolder;

    /**
     * Zero means unset, so the content view's own line limit is left alone.
     */
    private int maxLines;
    /**
     * Null means unset, so the content view's own ellipsizing is left alone.
     */
    private TextUtils.TruncateAt ellipsize;

    private LinearLayout playLayout;
    private ImageView externalIndicator;

    /**
     * Position fixed at construction and compared against each bound position to decide whether
     * the row gets the highlighted background.
     */
    private int position = 0;

    /**
     * Any of the looked-up views may be null when the layout for this row type lacks it, so later
     * uses guard against absent views. The type argument is not read here.
     */
    public FlowItemsViewHolder(View itemView, OnFlowItemListener listener, FlowDetailsAdapter adapter, int type, int position, boolean showTime) {
        super(itemView, !showTime);
        this.listener = listener;
        this.adapter = adapter;
        nameAndTime = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);
        avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        actorName = (TextView) itemView.findViewById(R.id.tv_actor_name);
        dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
        content = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        mVoiceCommentHolder = new VoiceFeedHolder(itemView);
        operationIcon = (ImageView) itemView.findViewById(R.id.iv_operation);
        infoText = (TextView) itemView.findViewById(R.id.tv_info);
        subInfoText = (TextView) itemView.findViewById(R.id.tv_sub_info);
        deleteInfo = (TextView) itemView.findViewById(R.id.tv_delete_info);
        attachmentIcon = (ImageView) itemView.findViewById(R.id.iv_attachment);
        attachmentName = (TextView) itemView.findViewById(R.id.tv_attachment_name);
        // Attachment clicks reach onClick, which relies on onBindViewHolder having tagged this
        // view with the DecoratedFeed.
        if (attachmentName != null) {
            attachmentName.setOnClickListener(this);
        }
        playLayout = (LinearLayout) itemView.findViewById(R.id.btn_play_layout);
        this.position = position;
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        // Long-click forwarding on the attachment name and the click handler for the meeting play
        // layout are installed only when showTime is false. With showTime true, the play layout
        // never reaches onClick from this holder.
        if (!showTime) {
            if (attachmentName != null) {
                attachmentName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Re-dispatches as a long click on the whole row so any row-level
                        // long-click handler runs even though the child consumed the gesture.
                        itemView.performLongClick();
                        return true;
                    }
                });
            }
            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }
        // Colors and button style are fixed once here rather than per bind, since they do not
        // depend on the feed.
        if (content != null) {
            content.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
            content.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
            content.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
            content.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onRootViewClick(View v) {

                }

                @Override
                public boolean onRootViewLongClick(View v) {
                    // Long presses inside the rich text are forwarded to the row for the same
                    // reason as the attachment name.
                    itemView.performLongClick();
                    return true;
                }

                @Override
                public void onAttClick(Attachment attachment) {
                }

                @Override
                public void onQuoteButtonClick(View v, boolean isPureTextQuote) {
                }

                @Override
                public void onImgClick(ImageView imageView) {
                    // The image's URL string is read from the view's tag; an empty or missing tag
                    // makes the click do nothing.
                    String url = (String) imageView.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        URL uri = null;
                        try {
                            uri = new URL(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        UIDevice.openURL(ApplicationDelegate.getContext(), uri);
                    }
                }

                @Override
                public void onMxButtonClick(View v) {

                }
            });
            // A plain long-click listener is also set on the view itself, alongside the rich-text
            // callback, so both paths lead to the row's long click.
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * Applies the configured line limit and ellipsizing before setting text, so they take effect
     * for this text. Otherwise mirrors bindCommentContent but takes the text from the feed itself
     * through BinderFlowUtil.
     */
    private void bindFeedContent(BinderFeed feed) {
        bindActor(feed);
        if (content != null) {
            if (maxLines != 0) {
                content.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                content.setEllipsize(ellipsize);
            }
            content.setText(BinderFlowUtil.getTransFeedContent(feed));
        }
    }

    /**
     * Shared first step of the bind methods: shows or hides the external indicator for the actor
     * and sets the avatar picture and initials. A null actor yields a null picture URL. The
     * displayed name comes from BinderFeedUtil using the whole feed rather than the actor.
     */
    private void bindActor(BinderFeed feed) {
        BinderMember actor = feed.getActor();
        String picUrl = actor != null ? actor.getPicture() : null;
        if (externalIndicator != null) {
            externalIndicator.setVisibility(ExtUtils.canShowExtIndicator(actor) ? View.VISIBLE : View.GONE);
        }
        if (avatar != null) {
            avatar.setAvatarPicture(picUrl, UserNameUtil.getInitials(actor));
        }
        if (actorName != null) {
            String name = BinderFeedUtil.getActorFullName(feed);
            actorName.setText(name);
        }
    }

    /**
     * Used for view type 105. Sets the operation icon, then resets the info text color to black.
     * That overrides the color onBindViewHolder set just before. The type switch can then turn the
     * color to the danger color, show the play layout, or fill the sub-info line. Finally the info
     * text is rendered as HTML.
     */
    private void bindOperationInfo(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        bindIcon(feed);
        if (infoText != null) {
            infoText.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
        }
        int type = feed.getType();
        switch (type) {
            // Feed types 623 and 610 get the danger text color; both also map to the calendar icon
            // in bindIcon.
            case 623:
            case 610:
                if (infoText != null) {
                    infoText.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                }
                break;
            case 804:
                // onBindViewHolder hides this layout before calling here, so it is visible only
                // for type 804 rows.
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1200:
                SignatureFile signatureFile = feed.getSignatureFile();
                if (signatureFile == null) {
                    // Returns before infoText receives its HTML text, unlike every other path
                    // through this method.
                    return;
                }
                int status = signatureFile.getSignStatus();
                // 40: the signer declined
                if (status == 40) {
                    BinderSignee binderSignee = feed.getSignee();
                    if (subInfoText != null && binderSignee != null) {
                        String message = binderSignee.getDeclineReason();
                        if (!TextUtils.isEmpty(message)) {
                            // The decline reason is wrapped in double quotes. For example, a
                            // reason of "wrong date" is displayed as "\"wrong date\"". An empty
                            // reason hides the sub-info line.
                            message = "\"" + message + "\"";
                            subInfoText.setText(message);
                            subInfoText.setVisibility(View.VISIBLE);
                        } else {
                            subInfoText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
        // The same utility text is used as in bindOperationText, but here it is parsed as HTML, so
        // markup in it is rendered.
        String content = BinderFlowUtil.getOperationInfo(feed);
        if (infoText != null) {
            infoText.setText(Html.fromHtml(content));
        }
    }

    /**
     * Used for view type 106. Sets the operation text as plain text, then fills the attachment
     * section through bindReference, which also binds the actor.
     */
    private void bindOperationText(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        String content = BinderFlowUtil.getOperationInfo(feed);
        if (infoText != null) {
            infoText.setText(content);
        }
        bindReference(feed);
    }

    /**
     * Maps the feed type to a drawable. resId stays 0 for types not listed, and then the icon view
     * is not touched, so it keeps whatever image and filter it had.
     */
    private void bindIcon(BinderFeed feed) {
        int resId = 0;
        switch (feed.getType()) {
            case 104:
            case 262:
            case 638:
                resId = R.drawable.ic_delete_msg;
                break;
            case 230:
            case 271:
                resId = R.drawable.ic_annotation;
                break;
            case 240:
            case 270:
            case 1202:
                resId = R.drawable.ic_flow_modify;
                break;
            case 602:
            case 780:
            case 781:
                resId = R.drawable.ic_flow_modify;
                break;
            case 604:
            case 624:
                resId = R.drawable.ic_user_s;
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                resId = R.drawable.ic_flow_remove_attachment;
                break;
            case 607:
            case 610:
            case 622:
            case 623:
                resId = R.drawable.ic_calendar;
                break;
            case 608:
            case 625:
                resId = R.drawable.ic_flow_todo_completed;
                break;
            case 609:
            case 626:
                resId = R.drawable.ic_flow_todo_reopened;
                break;
            case 627:
                resId = R.drawable.ic_flow_enable;
                break;
            case 628:
                resId = R.drawable.ic_flow_disable;
                break;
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
                resId = R.drawable.ic_check_list;
                break;
            case 800:
            case 802:
                resId = R.drawable.ic_flow_start_meeting;
                break;
            case 801:
                resId = R.drawable.ic_flow_reschedule_meeting;
                break;
            case 803:
                resId = R.drawable.ic_flow_end_meeting;
                break;
            case 804:
                resId = R.drawable.ic_flow_meeting_recording;
                break;
            case 805:
                resId = R.drawable.ic_flow_canceled_meet;
                break;
            case 806:
                resId = R.drawable.ic_flow_rename_meeting;
                break;
            case 1200:
                // Type 1200 chooses between two icons from the signature status, using the same
                // status 40 check as bindOperationInfo. A missing signature file falls to the
                // signed icon.
                SignatureFile signatureFile = feed.getSignatureFile();
                if (signatureFile != null && signatureFile.getSignStatus() == 40) {
                    resId = R.drawable.ic_flow_declined;
                } else {
                    resId = R.drawable.ic_flow_signed;
                }
                break;
        }
        if (operationIcon != null && resId != 0) {
            operationIcon.setImageResource(resId);
            // Only types 604 and 624 get the organization's branding color filter. Every other
            // matched type has its filter cleared with null, so a filter from a previously bound
            // row does not linger.
            boolean isOperation = feed.getType() == 604 || feed.getType() == 624;
            if (operationIcon != null) {
                operationIcon.setColorFilter(isOperation ? OrgBranding.getInstance().getBrandingColorFilter() : null);
            }
        }
    }

    /**
     * Used for view type 104 and by bindOperationText. Type 606 reads the to-do reference and
     * every other type reads the flow reference. Either reference's deleted flag drives the grey
     * or branding name color and the deleted notice.
     */
    private void bindReference(BinderFeed feed) {
        bindActor(feed);
        EntityBase feedReference;
        boolean isDelete = false;
        if (feed.getType() == 606) {
            BinderReference todoReference = feed.getTodoReference();
            if (todoReference != null) {
                isDelete = todoReference.isDeleted();
            }
            feedReference = todoReference;
        } else {
            FlowReference flowReference = feed.getFlowReference();
            if (flowReference != null) {
                isDelete = flowReference.isDeleted();
            }
            feedReference = flowReference;
        }
        if (feedReference != null) {
            String fileName = null;
            // The two reference kinds need different utilities to derive a file name. An empty
            // name leaves the previous text in place.
            if (feedReference instanceof FlowReference) {
                fileName = FlowReferenceUtil.getFileName((FlowReference) feedReference);
            } else if (feedReference instanceof BinderReference) {
                fileName = BinderReferenceUtil.getFileName((BinderReference) feedReference);
            }
            if (attachmentName != null && !TextUtils.isEmpty(fileName)) {
                attachmentName.setText(fileName);
            }

        }
        // Server feeds show the attachment icon; other feeds show the progress bar in its place.
        // Both visibilities are set each bind so recycled rows do not keep the other state.
        if (feed.isServerFeed()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        if (isDelete) {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.VISIBLE);
            }
            attachmentName.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon5));
        } else {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.GONE);
            }
            attachmentName.setTextColor(OrgBranding.getInstance().getBrandingColor());
        }
    }


    @Override
    public void onBindViewHolder(int position) {
        // Highlights the row only when the bound position equals the position given at
        // construction and that position is nonzero. For example, a holder created with position 5
        // gets the background at position 5, while one created with position 0 never does.
        if (position == this.position && this.position != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }
        DecoratedFeed decoratedFeed = adapter.getItem(position);
        // The DecoratedFeed is stored as the attachment name's tag before the null-feed check, so
        // onClick can find it even for rows that bind nothing else.
        if (attachmentName != null) {
            attachmentName.setTag(decoratedFeed);
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        if (feed == null) {
            return;
        }
        // Time and name are set before dispatching, and infoText gets the default flow text color.
        // bindOperationInfo later overrides that color for type 105 rows.
        setDateTime(feed.getTimestamp());
        if (infoText != null) {
            infoText.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        }
        if (nameAndTime != null) {
            String name = BinderFeedUtil.getActorFullName(feed);
            nameAndTime.setValues(name, DateFormatUtil.formatTime(feed.getTimestamp()));
        }

        // The view type is recomputed from the feed rather than taken from the holder. Types other
        // than 102 to 107 bind nothing beyond the date, name and color above.
        int type = FlowDetailsAdapter.getDataViewType(feed);
        switch (type) {
            case 102:
                BinderComment comment = BinderFeedUtil.getComment(feed);
                bindCommentContent(feed, comment);
                break;
            case 103:
                bindVoiceFeed(decoratedFeed);
                break;
            case 104:
                bindReference(feed);
                break;
            case 105:
                // The play layout is hidden and tagged before bindOperationInfo runs. Only type
                // 804 makes it visible again, and its click handler reads this tag.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(decoratedFeed);
                }
                if (subInfoText != null) {
                    subInfoText.setVisibility(View.GONE);
                }
                bindOperationInfo(feed);
                break;
            case 106:
                bindOperationText(feed);
                break;
            case 107:
                bindFeedContent(feed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        DecoratedFeed feed = null;
        if (obj instanceof DecoratedFeed) {
            feed = (DecoratedFeed) obj;
        }
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            if (listener != null) {
                listener.onAudioCommentClick(v, feed);
            }
        } else if (id == R.id.tv_attachment_name) {
            if (listener != null) {
                listener.onAttachmentClick(v, feed);
            }
        } else if (id == R.id.btn_play_layout) {
            // For the play layout the tag set in onBindViewHolder provides the feed, whose meeting
            // holds the recording to play.
            BinderFeed originalFeed = feed.getOriginalFeed();
            UserBinder userBinder = originalFeed.getMeet();
            playMeetRecording(userBinder);
        }
    }

    /**
     * Takes effect on the next bind of comment or feed content; zero leaves the view's own limit.
     */
    public void setLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Takes effect on the next bind of comment or feed content; null leaves the view's own
     * setting.
     */
    public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.ellipsize = truncateAt;
    }

    /**
     * Used for view type 102. A null comment leaves the content view untouched, so it keeps any
     * text from an earlier bind.
     */
    private void bindCommentContent(BinderFeed feed, BinderComment comment) {
        bindActor(feed);
        if (content != null && comment != null) {
            if (maxLines != 0) {
                content.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                content.setEllipsize(ellipsize);
            }
            String temp = BinderCommentUtil.getComment(comment);
            // Edited comments get the marker string appended to the text passed to the rich text
            // view.
            if (comment.isModified()) {
                temp += "~!@#_EDIT_TAG_~!@#";
            }
            content.setText(temp);
        }
    }

    /**
     * Only layouts with a separate date view use this; others show the time through nameAndTime.
     */
    private void setDateTime(long timestamp) {
        if (null != dateTime) {
            // show date time
            dateTime.setText(DateFormatUtil.formatTime(timestamp));
        }
    }

    /**
     * Used for view type 103. Binds the actor, then lets VoiceFeedHolder set the audio state from
     * the whole DecoratedFeed.
     */
    private void bindVoiceFeed(DecoratedFeed feed) {
        bindActor(feed.getOriginalFeed());
        if (null != mVoiceCommentHolder) {
            mVoiceCommentHolder.updateAudioState(feed);
        }
    }

    /**
     * Each missing link in the chain from meeting to recording resource to URL is logged
     * separately, and playback starts only when a URL is present.
     */
    private void playMeetRecording(UserBinder meetBoard) {
        if (meetBoard != null) {
            BinderResource binderResource = meetBoard.getMeetRecordResource();
            if (binderResource != null) {
                String uri = binderResource.getUrl();
                if (uri == null) {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                } else {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                }
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, meetBoard is null");
        }
    }

    /**
     * Both callbacks get the clicked view and the DecoratedFeed from its tag, which may be null.
     */
    public interface OnFlowItemListener {
        void onAudioCommentClick(View v, DecoratedFeed feed);

        void onAttachmentClick(View v, DecoratedFeed feed);
    }


    /**
     * Row clicks do nothing here; the clicks this holder handles go through onClick.
     */
    @Override
    public void onItemClick(View v, int pos) {
    }
}
