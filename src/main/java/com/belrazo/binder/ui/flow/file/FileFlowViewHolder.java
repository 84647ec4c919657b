/*
 * Binds one file flow item. It shows the file's type icon, name, type label and creator with time,
 * plus a to-do switch whose title colour follows its checked state. Thumbnail taps and item clicks
 * are forwarded to an OnFileFlowItemListener together with the flow and file, and switch changes
 * go to the same listener. shownBaseObject decides whether the file info block and the to-do
 * option appear. setTodoOptionVisibility already runs in the constructor, so a later
 * setShownBaseObject call only affects the to-do option after setTodoOptionVisibility runs again,
 * for example on a role change.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.sdk.R;

public class FileFlowViewHolder extends BaseFlowDetailsViewHolder<BinderFile> implements View.OnClickListener {
    private ImageView thumbnail;
    private TextView titleView;
    private TextView fileInfoView;
    private ImageView playButton;
    private ViewGroup fileInfoLayout;
    private BrandingSwitch todoSwitch;
    private RelativeLayout todoOptionLayout;
    private TextView todoTitleView;
    private View lineLayout;
    private OnFileFlowItemListener itemListener;
    /**
     * Defaults to true. When false, binding hides the file info block, and the next visibility
     * update hides the to-do option.
     */
    private boolean shownBaseObject = true;

    private RelativeLayout picContainer;

    public FileFlowViewHolder(Context context, View rootView, OnItemClickListener clickListener, View.OnClickListener btnClickListener) {
        this(context, rootView, clickListener, btnClickListener, false);
    }

    public FileFlowViewHolder(Context context, View rootView, OnItemClickListener clickListener,
                              View.OnClickListener btnClickListener, boolean showEditor) {
        // The base class receives showEditor and its negation, so the two flags passed are always
        // opposite.
        super(context, rootView, clickListener, showEditor, !showEditor);
        fileInfoLayout = (ViewGroup) rootView.findViewById(R.id.layout_file_info);
        thumbnail = (ImageView) rootView.findViewById(R.id.iv_pic_src);
        thumbnail.setOnClickListener(this);
        // The thumbnail stays hidden until updateThumbnail runs during binding.
        thumbnail.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        playButton = (ImageView) rootView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);

        picContainer = (RelativeLayout) rootView.findViewById(R.id.l_pic_container);
        fileInfoView = (TextView) rootView.findViewById(R.id.tv_file_info);

        todoSwitch = (BrandingSwitch) rootView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_todo_option);
        // Runs before any setShownBaseObject call can happen, so it uses the default
        // shownBaseObject of true.
        setTodoOptionVisibility();

        todoTitleView = (TextView)rootView.findViewById(R.id.switch_todo_title);
        if(todoSwitch != null) {
            if(todoTitleView != null)//配置项  设置todotitle颜色
                todoTitleView.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked()?
                        R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            // Touching the switch clears mNeedAlert before the check change fires, so a change
            // that starts with a touch carries mNeedAlert false, unlike one from setSwitchCheck.
            // Returning false leaves the touch to the switch's normal handling.
            this.todoSwitch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mNeedAlert = false;
                    return false;
                }
            });
            this.todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (itemListener != null) {
                        itemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if(todoTitleView != null)//配置项  设置todotitle颜色
                        todoTitleView.setTextColor(ApplicationDelegate.getColor(isChecked?
                                R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                }
            });
        }

        lineLayout = rootView.findViewById(R.id.line_layout);
    }

    @Override
    protected boolean canEdit() {
        // Editing needs write access and a flow that exists and is not completed; for example, a
        // completed flow blocks edits even for a user who can write.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    /**
     * When the to-do option is hidden, the separator line is shown in its place.
     */
    protected void hideTodoOption() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setSwitchCheck(boolean isChecked) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(isChecked);
        }
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode, position 0 is not bound here at all.
        if (mIsEditorMode && position == 0) {
            return;
        }
        super.onBindViewHolder(position);
        if (shownBaseObject) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            updateThumbnail(false);
            BinderFile file = mBaseObject;
            // The creator comes from the first page and falls back to the original resource's
            // creator. It may still be null and is passed to setCreatorAndTime as is.
            String pageName = BinderPageUtil.getPageName(file);
            long timestamp = file.getCreatedTime();
            BinderPage page = file.getFirstPage();
            UserObject user = page != null ? page.getCreator() : null;
            if (user == null) {
                BinderResource resource = file.getOriginalResource();
                if (resource != null) {
                    user = resource.getCreator();
                }
            }
            titleView.setText(pageName);

            // For example, type "pdf" shows the x_file string filled with "PDF", and an empty type
            // shows the Unknown string.
            String type = BinderFileUtil.getFileType(mBaseObject);
            if (!TextUtils.isEmpty(type)) {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(mContext.getString(R.string.x_file, type.toUpperCase()));
            } else {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(mContext.getString(R.string.Unknown));
            }

            setCreatorAndTime(user, timestamp);
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    // Shows the file type icon as the thumbnail and hides the play button.
    private void updateThumbnail(boolean showPlay) {
        BinderFile file = mBaseObject;
        // With no base object, no views are touched.
        if (file == null) return;
        file.getFirstPage();
        thumbnail.setVisibility(View.VISIBLE);
        if (file != null) {
            thumbnail.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        } else {
            thumbnail.setImageResource(R.drawable.file_type_default);
        }
        playButton.setVisibility(View.GONE);
        thumbnail.setTag(R.id.glide_image_view_tag, "");
        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The play button carries its page and target image in tags. For a GIF page it loads the
        // original resource into that image and hides itself; for other pages the tap does
        // nothing.
        if (id == R.id.iv_play_btn) {
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                BinderPageUtil.showOriginalResource(page, imageView);
                v.setVisibility(View.GONE);
                return;
            }
        } else if (id == R.id.iv_pic_src) {
            if (itemListener != null) {
                itemListener.onThumbnailClick(v, mFlow, mBaseObject);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Item clicks reach the same listener callback as thumbnail taps, passing the clicked view.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (itemListener != null) {
            itemListener.onThumbnailClick(view, mFlow, mBaseObject);
        }
    }

    public void setOnFileFlowItemListener(OnFileFlowItemListener listener) {
        itemListener = listener;
    }

    public void setShownBaseObject(boolean flag) {
        shownBaseObject = flag;
    }

    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // The option shows only when the base object is shown, the user can write and the
            // enable_todo_option flag is on.
            boolean showTodoOption = shownBaseObject && mCanWrite && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option);
            todoOptionLayout.setVisibility(showTodoOption ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After the base class handles the role change, the to-do option visibility is recomputed so
     * it reflects the current mCanWrite.
     */
    @Override
    public void updateViewsAfterRoleChange(boolean isAdmin) {
        super.updateViewsAfterRoleChange(isAdmin);
        setTodoOptionVisibility();
    }

    /**
     * Receives thumbnail taps and item clicks with the flow and file, and every to-do switch check
     * change, whether it comes from a touch or from setSwitchCheck.
     */
    public static interface OnFileFlowItemListener {
        public void onThumbnailClick(View view, BinderFlow flow, BinderFile file);
        public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

}
