package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display item in todo attachment list.
 */
public class TodoAttachmentAdapter extends BaseAdapter {

    /**
     * Callbacks supplied by the host; isCompleted is also queried while binding rows to enable or
     * disable their text.
     */
    public interface OnActionsListener {
        void onItemClicked(BinderFile binderFile);

        void onItemClicked(BinderPage binderPage);

        void onAddFileClick(View v);

        boolean isCompleted();
    }

    /**
     * Starts empty; addAll replaces its contents rather than the list itself.
     */
    private List<BinderReference> attachments = new ArrayList<>();

    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (actionsListener != null) {
                actionsListener.onAddFileClick(v);
            }
        }
    };

    /**
     * The clicked view's tag is the FileViewHolder whose position bindView refreshes, so getItem
     * resolves the row currently shown. Only the first entity of the reference is reported;
     * entities that are neither a file nor a page are ignored.
     */
    private final View.OnClickListener fileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FileViewHolder vh = (FileViewHolder) v.getTag();

            BinderReference reference = (BinderReference) getItem(vh.position);
            if (reference != null) {
                if (reference.getFiles() != null && !reference.getFiles().isEmpty()) {
                    EntityBase entity = reference.getFiles().get(0);
                    if (entity != null && actionsListener != null) {
                        if (entity instanceof BinderFile) {
                            actionsListener.onItemClicked((BinderFile)entity);
                        } else if (entity instanceof BinderPage) {
                            actionsListener.onItemClicked((BinderPage)entity);
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns false, so a long press is not consumed and has no effect here.
     */
    private final View.OnLongClickListener fileLongClickListener =
            new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            };

    /**
     * Checked for null before the click callbacks and in header binding.
     */
    private OnActionsListener actionsListener;
    /**
     * Affects only the header row; setReadOnly does not notify, so the change shows on the next
     * bind.
     */
    private boolean readOnly;

    public TodoAttachmentAdapter(OnActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    /**
     * Duplicates are detected with contains, so adding an equal reference twice still leaves one
     * row.
     */
    public void add(BinderReference reference) {
        if (!attachments.contains(reference)) {
            attachments.add(reference);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list; passing null leaves only the header row.
     */
    public void addAll(List<BinderReference> references) {
        attachments.clear();
        if (references != null) {
            attachments.addAll(references);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty attachment list still yields a count of 1.
        return attachments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (attachments == null) {
            return null;
        }
        // Position 0 gives index -1 and returns null for the header; position 3 returns
        // attachments.get(2).
        int index = position - 1;
        if (index < 0 || index >= attachments.size()) {
            return null;
        }

        return attachments.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 1 and file rows are type 0; both must stay below getViewTypeCount.
        return position == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * ListView only hands back a convertView of the same view type, so the holder cast in bindView
     * matches the recycled view.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createView(parent.getContext(), position, parent);
        }

        bindView(view, parent.getContext(), position);
        return view;
    }

    public void remove(BinderReference reference) {
        // Removing a reference that is not present leaves the list unchanged but still notifies.
        attachments.remove(reference);
        notifyDataSetChanged();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    private View createView(Context context, int position, ViewGroup parent) {
        int viewType = getItemViewType(position);

        View view = null;
        switch (viewType) {
            case 0:
                // Binder file
                view = LayoutInflater.from(context).inflate(R.layout.task_attachment_file, null);
                FileViewHolder vh = new FileViewHolder(view, fileClickListener, fileLongClickListener);
                // Initial position only; bindView overwrites it on every bind.
                vh.position = position;
                view.setTag(vh);
                break;
            case 1:
                // Add Attachment, header view
                view = LayoutInflater.from(context)
                               .inflate(R.layout.task_attachment_file_header, null);
                // The whole header view is the click target for adding a file.
                view.setTag(new HeaderViewHolder(view, addFileClickListener));
                break;
        }

        return view;
    }

    private void bindView(View view, Context context, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // Show the Binder Files information
                FileViewHolder vh = (FileViewHolder) view.getTag();
                // Recycled views may carry the position they were created for
                vh.position = position;
                // Stays null when the entity is neither a file nor a page; it is then shown as
                // empty text.
                String title = null;
                BinderReference reference = (BinderReference) getItem(position);
                if (reference.getFiles() != null && reference.getFiles().size() > 0) {
                    EntityBase entity = reference.getFiles().get(0);
                    BinderPage binderPage = null;
                    if (entity != null) {
                        boolean isBinderFile = entity instanceof BinderFile;
                        if (isBinderFile) {
                            BinderFile binderFile = (BinderFile)entity;
                            // For a file, its first page is kept so a default name can be derived
                            // if the file has no name.
                            binderPage = binderFile.getFirstPage();
                            title = binderFile.getName();
                        } else if (entity instanceof BinderPage) {
                            binderPage = (BinderPage)entity;
                            title = binderPage.getName();
                        }

                        // The icon comes from the file type. For a page, the type comes from its
                        // owning file, or a generic unknown icon is used when the page has no
                        // file.
                        if (isBinderFile) {
                            int imgRes = CoreFileUtil.getFileTypeIcon((BinderFile)entity,
                                    false);
                            vh.fileThumbImageView.setImageResource(imgRes);
                        } else if (entity instanceof BinderPage) {
                            binderPage = (BinderPage)entity;
                            BinderFile binderFile = binderPage.getFile();
                            if (binderFile != null) {
                                int imgRes = CoreFileUtil.getFileTypeIcon(binderFile, false);
                                vh.fileThumbImageView.setImageResource(imgRes);
                            } else {
                                vh.fileThumbImageView.setImageResource(
                                        R.drawable.file_unknownfile);
                            }
                        }

                        // Falls back to a name derived from the page when the entity's own name is
                        // empty.
                        if (TextUtils.isEmpty(title)) {
                            title = BinderPageUtil.getDefaultFileName(binderPage);
                        }
                    } else {
                        // A null first entity gets the unknown icon and, with title still null, an
                        // empty name.
                        vh.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                    }

                    if (!TextUtils.isEmpty(title)) {
                        vh.fileNameTextView.setText(title);
                    } else {
                        // Empty text is set explicitly so a recycled row does not keep the
                        // previous attachment's name.
                        vh.fileNameTextView.setText(""); //$NON-NLS-1$
                    }
                    vh.fileNameTextView.setEnabled(!actionsListener.isCompleted());
                }

                break;
            case 1:
                // The whole header is disabled in read-only mode.
                view.setEnabled(!readOnly);
                // Header View
                HeaderViewHolder headerVH = (HeaderViewHolder) view.getTag();
                TextView textView = headerVH.addFileTextView;
                if (textView != null) {
                    if (actionsListener != null) {
                        if (readOnly) {
                            textView.setEnabled(false);
                        } else {
                            textView.setEnabled(!actionsListener.isCompleted());
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    private static class HeaderViewHolder {

        public TextView addFileTextView;
        public ImageView thumbImageView;

        public HeaderViewHolder(View view, View.OnClickListener itemClickListener) {
            addFileTextView = (TextView) view.findViewById(R.id.add_file_text_view);
            view.setOnClickListener(itemClickListener);
            thumbImageView = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
        }
    }

    /**
     * Holds the views and row position shared by file rows. position is mutable because bindView
     * updates it on every bind, and the click handler reads it from there.
     */
    static class BaseFileViewHolder {
        public TextView fileNameTextView;
        public ImageView fileThumbImageView;

        public int position;

        /**
         * The private constructor lets only classes nested in this adapter extend it.
         */
        private BaseFileViewHolder() {
        }
    }

    /**
     * An inner class, so each holder is tied to an adapter instance.
     */
    public class FileViewHolder extends BaseFileViewHolder {

        public FileViewHolder(View view, View.OnClickListener itemClickListener,
                              View.OnLongClickListener itemLongClickListener) {
            fileThumbImageView = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
            fileNameTextView = (TextView) view.findViewById(R.id.tv_file_name);
            view.setOnClickListener(itemClickListener);
            // Every file row shares the same listeners; the view's tag identifies which row was
            // clicked.
            view.setOnLongClickListener(itemLongClickListener);
        }
    }
}
