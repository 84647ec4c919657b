package com.belrazo.binder.ui.flow.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentsAdapter extends RecyclerView.Adapter<TodoAttachmentsAdapter.AttachmentViewHolder> {

    private final static String TAG = "TodoAttachmentsAdapter";

    /**
     * The adapter owns this list, and the shown code never reassigns it. setData copies the
     * caller's elements into it, so later edits to the caller's list do not show here.
     */
    private List<EntityBase> attachments = new ArrayList<>();
    /**
     * Used only when a row is clicked. If it is null, clicks do nothing.
     */
    private final AbsTodo todo;

    public TodoAttachmentsAdapter(AbsTodo todo) {
        // Stable ids stay off, which fits the full redraws that every change here triggers.
        super.setHasStableIds(false);
        this.todo = todo;
    }

    public void addAttachments(List<EntityBase> items) {
        // A null or empty list does nothing and causes no redraw.
        if (attachments != null && items != null && !items.isEmpty()) {
            attachments.addAll(items);
            super.notifyDataSetChanged();
        }
    }

    public List<EntityBase> getData() {
        return attachments;
    }

    protected int getDataCount() {
        return attachments != null ? attachments.size() : 0;
    }

    /**
     * A position outside the list returns null instead of throwing. A null row is drawn with the
     * unknown-file icon and empty text.
     */
    public EntityBase getItem(int position) {
        if (position >= 0 && position < attachments.size()) {
            return attachments.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    public void removeAttachment(EntityBase item) {
        Log.i(TAG, "removeAttachment");
        // Removal works only if the list holds an element that equals item. If none matches, the
        // list stays as it was and nothing is redrawn.
        if (attachments.remove(item)) {
            Log.i(TAG, "removeAttachment: success");
            super.notifyDataSetChanged();
        }
    }

    public void setData(List<EntityBase> data) {
        Log.i(TAG, "setData: data={}", data);
        // Null keeps the current rows. An empty list clears them.
        if (data != null) {
            attachments.clear();
            attachments.addAll(data);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    /**
     * Keeps the file or page last bound to it, so that a click knows what to open.
     */
    class AttachmentViewHolder extends BaseViewHolder {
        private final ImageView thumbnailView;
        private final TextView infoView;
        private final TextView dateTimeView;

        /**
         * Holds the unwrapped file or page, never the reference that contained it. bindEntity sets
         * it.
         */
        private EntityBase entity;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            this.infoView = itemView.findViewById(R.id.tv_info);
            this.dateTimeView = itemView.findViewById(R.id.tv_date_time);
        }

        /**
         * Only the reference's first file is shown. If the reference has no files, bindEntity is
         * not called, and the row's views and entity keep their earlier values.
         */
        void bindBinderReference(BinderReference reference) {
            if (reference != null) {
                List<EntityBase> binderFiles = reference.getFiles();
                if (binderFiles != null && !binderFiles.isEmpty()) {
                    bindEntity(binderFiles.get(0));
                }
            }
        }

        @Override
        public void onBindViewHolder(int position) {
            // Looks up the item through the outer adapter, so an out-of-range position arrives
            // here as null and goes to bindEntity.
            EntityBase item = TodoAttachmentsAdapter.this.getItem(position);
            if (item instanceof BinderReference) {
                bindBinderReference((BinderReference) item);
            } else if (item instanceof FlowReference) {
                bindFlowReference((FlowReference) item);
            } else {
                bindEntity(item);
            }
        }

        @Override
        public void onItemClick(View v, int pos) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", entity, todo);
            if (entity != null && todo != null) {
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(todo.getBinderId());
                openPage(ApplicationDelegate.getContext(), binderObject, entity);
            }
        }

        void bindFlowReference(FlowReference reference) {
            if (reference != null) {
                List<EntityBase> binderFiles = reference.getFiles();
                if (binderFiles != null && !binderFiles.isEmpty()) {
                    bindEntity(binderFiles.get(0));
                }
            }
        }

        /**
         * Finds a page, a name and an update time for the item. The icon comes from the file type:
         * a BinderFile is used directly, and a BinderPage uses its parent file. For example, a
         * page with no parent file gets the unknown-file icon. A time of 0 leaves the date line
         * empty.
         */
        private void bindEntity(EntityBase item) {
            entity = item;

            BinderPage binderPage = null;
            String name = null;
            long updateTime = 0L;

            if (item != null) {
                if (item instanceof BinderFile) {
                    BinderFile binderFile = (BinderFile) item;
                    binderPage = binderFile.getFirstPage();
                    name = binderFile.getName();
                    updateTime = binderFile.getUpdatedTime();
                } else if (item instanceof BinderPage) {
                    binderPage = (BinderPage) item;
                    updateTime = binderPage.getUpdatedTime();
                    name = binderPage.getName();
                }
                // This check is kept apart from the one above because it only picks the thumbnail.
                if (item instanceof BinderFile) {
                    BinderFile binderFile = (BinderFile) item;
                    thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
                } else if (item instanceof BinderPage) {
                    binderPage = (BinderPage) item;
                    BinderFile binderFile = binderPage.getFile();
                    if (binderFile != null) {
                        thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }

                // If there is no name, one is made from the page. For a file, this is its first
                // page.
                if (TextUtils.isEmpty(name)) {
                    name = BinderPageUtil.getDefaultFileName(binderPage);
                }
            } else {
                // A null item shows the unknown icon. Its name and time stay null and 0, so both
                // text views are cleared below.
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            if (!TextUtils.isEmpty(name)) {
                infoView.setText(name);
            } else {
                infoView.setText("");
            }

            // 0 or a negative value means there is no time, and the date line is cleared instead
            // of showing a date.
            if (updateTime > 0L) {
                StringBuffer sb = new StringBuffer();
                sb.append(ApplicationDelegate.getString(R.string.Modified,
                        DateFormatUtil.formatTime(updateTime)));

                dateTimeView.setText(sb.toString());
            } else {
                dateTimeView.setText("");
            }
        }


        private void openPage(Context context, BinderObject object, EntityBase page) {
            if (object == null || todo == null) {
                return;
            }
            // Only pages and files can be opened. Any other entity is ignored.
            if (!(page instanceof BinderPage) && !(page instanceof BinderFile)) {
                return;
            }

            if (todo instanceof BinderFlow) {
                Navigator.navigateToAttachmentsPageView(context, object, (BinderFlow) todo, page);
            } else if (todo instanceof BinderTodo) {
                Navigator.navigateToAttachmentsPageView(context, object, (BinderTodo) todo, page);
            }
        }

    }
}
