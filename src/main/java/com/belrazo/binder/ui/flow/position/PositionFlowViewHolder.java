/*
 * Binds the header row of the position-comment screen: a page thumbnail with the comment's marker
 * at its point and, when shown, the commenter's name, time, avatar and comment text. setBaseObject
 * decides which page and point to preview, either from launch arguments for a comment without an
 * id or from the comment itself. onBindViewHolder then fills the text section and defers
 * bindChecklist, which fetches the thumbnail if needed and hands it to showPreview. Long clicks on
 * the text are forwarded to the row so the row's own long-click handling applies.
 */
package com.belrazo.binder.ui.flow.position;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;

import java.net.MalformedURLException;
import java.net.URL;

public class PositionFlowViewHolder extends BaseFlowDetailsViewHolder<BinderPositionComment> {

    /**
     * Launch arguments stored by init. setBaseObject reads them, so init must come first.
     */
    private Bundle arguments;
    private PositionCommentPreview pagePreview;
    /**
     * Whether the text section gets the list-item background; true unless setShowBg(false) is
     * called before binding.
     */
    private boolean showBg = true;
    private RelativeLayout textCommentLayout;
    private MXAvatarImageView avatarView;
    private NameAndTimeTextView nameTimeView;
    private FlexibleRichTextView commentView;

    private BinderPage page;

    /**
     * Point taken from the "x" and "y" arguments. showPreview uses the comment's own coordinates
     * instead once the comment has an id.
     */
    private float pointX;

    private float pointY;

    public PositionFlowViewHolder(Context context, View itemView, OnItemClickListener listener) {
        this(context, itemView, listener, false);
    }

    public void init(Bundle argument) {
        this.arguments = argument;
    }

    @Override
    public void onBindViewHolder(int position) {
        super.onBindViewHolder(position);
        if (showBg) {
            textCommentLayout.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            textCommentLayout.setBackgroundDrawable(null);
        }
        // Deferred through the preview view's message queue, so the preview is filled after this
        // bind returns rather than during it.
        pagePreview.post(new Runnable() {
            @Override
            public void run() {
                bindChecklist();
            }
        });
        // The text section shows only when emptyFlow holds and the comment has an object id. For
        // example, an embedded holder with 3 comments gives emptyFlow false and hides it, while a
        // non-embedded holder gives emptyFlow true whatever the count.
        boolean emptyFlow = !mIsEmbedded || mFlow.getTotalCommentCount() == 0;
        if (!emptyFlow || mBaseObject == null || TextUtils.isEmpty(mBaseObject.getObjectId())) {
            textCommentLayout.setVisibility(View.GONE);
        } else {
            textCommentLayout.setVisibility(View.VISIBLE);
            BinderMember commenter = mBaseObject.getCommenter();
            if (nameTimeView != null) {
                String name = UserNameUtil.getActorFullName(commenter);
                String time = DateFormatUtil.formatTime(mBaseObject.getCreatedTime());
                nameTimeView.setValues(name, time);
            }
            String picture = commenter == null ? null : commenter.getPicture();
            if (avatarView != null) {
                String initials = UserNameUtil.getInitials(commenter);
                avatarView.setAvatarPicture(picture, initials);
            }
            if (commentView != null && mBaseObject != null) {
                String content = BinderCommentUtil.getComment(mBaseObject);
                // Marker appended so the text view shows the comment as edited
                if (mBaseObject.isModified()) {
                    content += "~!@#_EDIT_TAG_~!@#";
                }
                commentView.setText(content);
            }
        }
    }

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    /**
     * Looks up the child views once, and textCommentLayout starts hidden until onBindViewHolder
     * decides. Only non-embedded rows make the preview clickable, opening the page view for the
     * flow's binder.
     */
    public PositionFlowViewHolder(Context context, View itemView, OnItemClickListener listener,
                                  boolean isEmbedded) {
        super(context, itemView, listener, isEmbedded);
        pagePreview = (PositionCommentPreview) itemView.findViewById(R.id.page_preview);
        if (!isEmbedded) {
            pagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing if the flow has not been set yet.
                    if (mFlow != null) {
                        BinderObject binder = new BinderObject();
                        binder.setObjectId(mFlow.getBinderId());
                        Navigator.navigateToPageView(mContext, binder, mBaseObject.getPage());
                    }
                }
            });
        }
        textCommentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_text_comment);
        textCommentLayout.setVisibility(View.GONE);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameTimeView = itemView.findViewById(R.id.tv_name_and_time);
        commentView = itemView.findViewById(R.id.tv_comment);

        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onAttClick(Attachment attachment) {

            }

            @Override
            public void onImgClick(ImageView vi) {
                // The image URL is read from the view's tag, and an empty tag does nothing.
                String url = (String) vi.getTag();
                if (!TextUtils.isEmpty(url)) {
                    URL u = null;
                    try {
                        u = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    UIDevice.openURL(ApplicationDelegate.getContext(), u);
                }
            }

            @Override
            public boolean onRootViewLongClick(View view) {
                // Returning true consumes the long press after forwarding it to the whole row.
                itemView.performLongClick();
                return true;
            }

            @Override
            public void onRootViewClick(View view) {
            }

            @Override
            public void onQuoteButtonClick(View view, boolean b) {

            }

            @Override
            public void onMxButtonClick(View view) {

            }


        });

        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                itemView.performLongClick();
                return true;
            }
        });
    }

    @Override
    public void setBaseObject(BinderPositionComment obj) {
        super.setBaseObject(obj);
        // All four keys (pageId, binderId, x, y) must be present to build the page from the
        // arguments. That page then holds only its ids, and the coordinates are truncated, so
        // 120.8 becomes 120.0. Otherwise the page comes from the comment itself.
        if (arguments != null && arguments.containsKey("pageId") && arguments.containsKey("binderId") && arguments.containsKey("x") && arguments.containsKey("y")) {
            String binderId = arguments.getString("binderId");
            String pageId = arguments.getString("pageId");
            page = new BinderPage();
            page.setObjectId(binderId);
            page.setId(pageId);
            pointX = (int) arguments.getFloat("x");
            pointY = (int) arguments.getFloat("y");
        } else {
            page = mBaseObject.getPage();
        }
    }

    private void showPreview(final String url) {

        // A comment without an id uses the point from the arguments and position 0, while a saved
        // comment uses its own page position and x/y.
        int px = (int) pointX;
        int py = (int) pointY;

        int pos = 0;
        if (!TextUtils.isEmpty(mBaseObject.getId())) {
            pos = mBaseObject.getPagePosition();
            px = mBaseObject.getX();
            py = mBaseObject.getY();
        }

        // With no thumbnail URL, the page's whiteboard placeholder is drawn as a bitmap. Either
        // way, the page's width and height are cut to int and its rotation is passed along.
        if (TextUtils.isEmpty(url)) {
            Drawable image = BinderPageUtil.createWhiteboardHolder(page);
            pagePreview.showPositionComment(AndroidUtils.toBitmap(image), pos, (int) page.getWidth(),
                    (int) page.getHeight(), px, py, page.getRotation());
        } else {
            pagePreview.showPositionComment(url, pos, (int) page.getWidth(),
                    (int) page.getHeight(), px, py, page.getRotation());
        }
    }

    private void bindChecklist() {
        // No page means no preview. An empty thumbnail path starts a download whose local file is
        // then previewed. Progress and errors are ignored, so a failed download leaves the preview
        // as it was.
        if (page != null) {
            String url = page.getThumbnailPath();
            if (TextUtils.isEmpty(url)) {
                page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String uid, long progress, long total) {
                    }

                    @Override
                    public void onComplete(String uid, String localPath) {
                        showPreview(localPath);
                    }

                    @Override
                    public void onError(String uid, int errCode, String errMessage) {
                    }
                });
            } else {
                showPreview(url);
            }
        }
    }
}
