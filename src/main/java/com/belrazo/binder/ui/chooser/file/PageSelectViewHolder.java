/*
 * Binds one page or file tile in a page-selection grid and sends taps to the right listener. The
 * constructor hides the checkbox, new indicator, play and info views; bind then shows a thumbnail
 * or play button based on the holder's view type and sets the name. A tap on a folder goes to the
 * file click listener, and a tap on a BinderFile row goes to the preview listener. Every view is
 * null-checked, so one holder works with layouts that lack some of these views.
 */
package com.belrazo.binder.ui.chooser.file;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.files.SwappingHolder;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.sdk.R;

public class PageSelectViewHolder extends SwappingHolder implements View.OnClickListener {

    private final TextView pageInfoView;
    private final CheckBox selectedCheckBox;
    private final TextView commentsView;
    private final TextView newIndicatorView;
    private final ImageView thumbnailView;
    private final ImageView webIndicatorView;
    private final ImageView mediaPlayView;
    private final ImageView mediaIconView;
    private final TextView nameView;
    private final ImageView infoView;
    /**
     * The row from the last bind call. Clicks and thumbnail loads read it, and before any bind
     * they do nothing.
     */
    private DecoratedFile file;
    private final SelectPageAdapter.OnPreviewClickListener previewListener;
    private final FilesAdapter.OnFileItemClickListener clickListener;

    public PageSelectViewHolder(View itemView, MultiSelector multiSelector, SelectPageAdapter.OnPreviewClickListener previewListener, final FilesAdapter.OnFileItemClickListener clickListener) {
        super(itemView, multiSelector);

        this.previewListener = previewListener;
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        pageInfoView = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheckBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        if (selectedCheckBox != null) {
            selectedCheckBox.setVisibility(View.GONE);
        }
        commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        newIndicatorView = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        if (newIndicatorView != null) {
            newIndicatorView.setVisibility(View.GONE);
        }
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicatorView = (ImageView) itemView.findViewById(R.id.web_indicator);
        mediaPlayView = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (mediaPlayView != null) {
            mediaPlayView.setVisibility(View.GONE);
        }
        mediaIconView = (ImageView) itemView.findViewById(R.id.media_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        infoView = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }

    }

    /**
     * Writes the number as plain text in the page-info view, if the layout has one.
     */
    public void setPageNumber(int number) {
        if (pageInfoView != null) {
            pageInfoView.setText(String.valueOf(number));
        }
    }

    /**
     * Tags the play button with the bound row so a click handler can find it. It hides the media
     * icon so only the play button shows over the thumbnail.
     */
    private void showMediaPlayButton() {
        loadThumbnail();

        if (mediaPlayView != null) {
            mediaPlayView.setTag(file);
            mediaPlayView.setImageResource(R.drawable.play_button);
            mediaPlayView.setVisibility(View.VISIBLE);
        }
        if (mediaIconView != null) {
            mediaIconView.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (file == null) {
            return;
        }
        if (thumbnailView != null) {
            MXImageLoader.loadPageThumbnail(file.getPage(), thumbnailView);
        }
    }

    public void bind(DecoratedFile file) {
        if (file == null) {
            return;
        }
        this.file = file;

        int viewType = getItemViewType();
        // The view type comes from the adapter that created this holder. Type 1 adds a play
        // button, types 2 to 4 load a thumbnail only, and any other type shows just the name.
        switch (viewType) {
            case 1:
                showMediaPlayButton();
                break;

            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
            default:
                break;
        }

        if (nameView != null) {
            nameView.setText(this.file.getName());
        }
    }

    /**
     * A folder goes to the click listener and stops there. If there is no click listener, the
     * folder falls through to the preview check, which only fires for rows whose source is a
     * BinderFile.
     */
    @Override
    public void onClick(View view) {
        if (file == null) {
            return;
        }
        if (file.isFolder()) {
            if (clickListener != null) {
                clickListener.onFileCellClick(itemView, getPosition(), getItemId());
                return;
            }
        }

        if (previewListener != null && (file.getSource() instanceof BinderFile)) {
            previewListener.onPreviewClick(file);
        }
    }
}
