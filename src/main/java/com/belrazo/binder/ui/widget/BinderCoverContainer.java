package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.io.File;
import java.util.List;

/**
 * Shows a binder's cover: its own cover image when it has one, the other member's avatar for a
 * one-to-one conversation, else the placeholder BinderUtil picks.
 */
public class BinderCoverContainer extends FrameLayout {

    private final ImageView coverView;
    private final MXAvatarImageView avatarView;
    private String binderId;

    public BinderCoverContainer(Context context) {
        this(context, null);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        avatarView = new MXAvatarImageView(context);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showCover(final UserBinder binder) {
        if (binder == null) {
            return;
        }
        binderId = binder.getId();
        if (binder.hasCover()) {
            String path = binder.getThumbnailPath();
            if (path != null && !path.isEmpty()) {
                showImage(Uri.fromFile(new File(path)));
            } else {
                showPlaceholder(binder);
                binder.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String id, String downloaded) {
                        // The view may have been rebound to another binder meanwhile.
                        if (binder.getId() != null && binder.getId().equals(binderId) && downloaded != null) {
                            showImage(Uri.fromFile(new File(downloaded)));
                        }
                    }

                    @Override
                    public void onError(String id, int errCode, String errMsg) {
                    }

                    @Override
                    public void onProgressUpdate(String id, long downloaded, long total) {
                    }
                });
            }
        } else {
            showPlaceholder(binder);
        }
    }

    private void showPlaceholder(UserBinder binder) {
        Pair<Uri, Boolean> placeholder = BinderUtil.getCoverPlaceholderUri(getContext().getPackageName(), binder);
        if (placeholder.first == null && Boolean.TRUE.equals(placeholder.second)) {
            BinderMember contact = findOtherMember(binder);
            coverView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setAvatarPicture(contact != null ? contact.getPicture() : null,
                    contact != null ? UserNameUtil.getInitials(contact) : "");
        } else {
            showImage(placeholder.first);
        }
    }

    private void showImage(Uri uri) {
        avatarView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(uri).into(coverView);
    }

    private static BinderMember findOtherMember(UserBinder binder) {
        BinderObject inner = binder.getInnerBinder();
        List<BinderMember> members = inner != null ? inner.getMembers() : null;
        if (members != null) {
            for (BinderMember member : members) {
                if (member != null && !member.isMyself()) {
                    return member;
                }
            }
        }
        return null;
    }
}
