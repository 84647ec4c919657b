/*
 * Shows the entries of a transfer folder listing as list rows. newView inflates a row and stores a
 * ViewHolder in its tag, and bindView reads that holder back to fill the row for a drive, folder
 * or file entry. File rows with mHasThumbnail load an image through one shared Glide
 * RequestBuilder, using a TransferGetThumbnailTask as the model. Other files get a fixed icon
 * chosen from their MIME type. resetThumbnailDownloadState is called by the fragment before each
 * new listing, and it turns empty thumbnail markers back into null.
 */
package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

public class TransferFileListAdapter extends FileBrowserAdapter<TransferFileEntry> {

    /**
     * Caches the row's child views so bindView does not have to call findViewById each time a
     * recycled row is reused.
     */
    protected static class ViewHolder {

        public LinearLayout mLayoutEntry;

        public ImageView mIcon;

        public TextView mTextView1;

        public TextView mTextView2;

        public ImageView mDisclosure;
    }

    private TransferAPI api = null;
    /**
     * Directory handed to every TransferGetThumbnailTask; the fragment passes its "downloads"
     * argument here.
     */
    private String dir = null;
    /**
     * Built once in the constructor and reused for every thumbnail load, so all rows share its
     * disk caching, centerInside scaling and cross-fade.
     */
    RequestBuilder<Drawable> thumbnailRequest = null;

    public TransferFileListAdapter(Context context, TransferAPI api, String dir, TransferFileListFragment fragment) {
        super(context);

        this.api = api;
        this.dir = dir;
        RequestBuilder<Drawable> filter = Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).centerInside());
        filter.transition(DrawableTransitionOptions.withCrossFade());
        this.thumbnailRequest = filter;
    }

    /**
     * The first substring that matches wins, so the order of checks decides the result;
     * "application/zip" gives file_zip and "application/msword" gives file_word. The type is
     * lowercased first, so "VIDEO/MP4" still gives file_video. A null or unmatched type gives the
     * generic file icon.
     */
    private int getFileIcon(TransferFileEntry entry) {
        String mimeType = entry.mMimeType;

        if (mimeType != null) {
            mimeType = mimeType.toLowerCase();

            if (mimeType.contains("video")) {
                return R.drawable.file_video;
            } else if (mimeType.contains("audio")) {
                return R.drawable.file_audio;
            } else if (mimeType.contains("image/")) {
                return R.drawable.file_image;
            } else if (mimeType.contains("text")) {
                return R.drawable.file_text;
            } else if (mimeType.contains("zip")) {
                return R.drawable.file_zip;
            } else if (mimeType.contains("powerpoint")) {
                return R.drawable.file_ppoint;
            } else if (mimeType.contains("msword")) {
                return R.drawable.file_word;
            } else if (mimeType.contains("ms-excel")) {
                return R.drawable.file_excel;
            } else if (mimeType.contains("pdf")) {
                return R.drawable.file_pdf;
            }
        }

        return R.drawable.file;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TransferFileEntry entry = getItem(position);
        ViewHolder vh = (ViewHolder) view.getTag();

        // A recycled row may still hold the background and Glide load of another entry, so both
        // are reset before the new entry is bound.
        vh.mLayoutEntry.setBackgroundResource(R.drawable.list_cell_bg);
        Glide.with(ApplicationDelegate.getContext()).clear(vh.mIcon);

        switch (entry.mType) {
            case ENTRY_DRIVE: {
                vh.mIcon.setImageResource(R.drawable.driver);
                vh.mTextView1.setText(entry.mFileName);
                // Drives and folders show only a name plus the disclosure arrow; the second text
                // line is emptied and hidden.
                vh.mTextView2.setText("");
                vh.mDisclosure.setVisibility(View.VISIBLE);
                vh.mTextView2.setVisibility(View.GONE);
                break;
            }

            case ENTRY_FOLDER: {
                vh.mIcon.setImageResource(R.drawable.folder);
                vh.mTextView1.setText(entry.mFileName);
                vh.mTextView2.setText("");
                vh.mDisclosure.setVisibility(View.VISIBLE);
                vh.mTextView2.setVisibility(View.GONE);
                break;
            }

            case ENTRY_FILE: {
                // The second line reads "<formatted size>, <mModified>". The size is formatted for
                // the current locale, and the modified value is shown as stored.
                String sizeAndDate = String.format("%s, %s", Formatter.formatFileSize(ApplicationDelegate.getContext(), entry.mSize), entry.mModified);
                vh.mTextView1.setText(entry.mFileName);
                vh.mTextView2.setText(sizeAndDate);
                vh.mTextView2.setVisibility(View.VISIBLE);
                vh.mDisclosure.setVisibility(View.GONE);

                boolean getImageFromApi = entry.mHasThumbnail;

                // Entries that have a thumbnail load it asynchronously into the icon. All others
                // get a static icon at once.
                if (getImageFromApi) {
                    TransferGetThumbnailTask getThumbnailTask = new TransferGetThumbnailTask(this.api, entry, this.dir);
                    RequestBuilder<Drawable> filter = this.thumbnailRequest;
                    filter.load(getThumbnailTask);
                    filter.into(vh.mIcon);
                } else {
                    vh.mIcon.setImageResource(getFileIcon(entry));
                }

                break;
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        ViewHolder vh = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated without a parent, so the root view gets no layout params from the
        // list.
        View view = inflater.inflate(R.layout.row_file_entry, null);

        vh.mLayoutEntry = (LinearLayout) view.findViewById(R.id.layout_entry);
        vh.mIcon = (ImageView) view.findViewById(R.id.iv_icon_left);
        vh.mTextView1 = (TextView) view.findViewById(android.R.id.text1);
        vh.mTextView2 = (TextView) view.findViewById(android.R.id.text2);
        vh.mDisclosure = (ImageView)view.findViewById(R.id.iv_disclosure);

        // bindView and the fragment's recycler listener both read the holder back from this tag.
        view.setTag(vh);

        return view;
    }

    /**
     * Only entries with mHasThumbnail are checked, and of those only an mThumbnail equal to "" is
     * reset to null. A real path or null is left as it is.
     */
    public void resetThumbnailDownloadState() {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).mHasThumbnail) {
                if (getItem(i).mThumbnail != null && getItem(i).mThumbnail.equals("")) {
                    getItem(i).mThumbnail = null;
                }
            }
        }
    }

}
