/*
 * Binds a page entry in a flow details list. It shows the page title, a file-type label and icon,
 * and the creator and time through the base holder, and it routes thumbnail and GIF play clicks to
 * a listener or to BinderPageUtil. A to-do switch is shown only when shownBaseObject, write
 * permission and a feature flag all allow it. Its changes go to OnPageFlowItemListener and recolor
 * the switch title. In editor mode, row 0 is left unbound.
 */
package com.belrazo.binder.ui.flow.page;

import android.content.Context;
import android.text.TextUtils;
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
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class PageFlowViewHolder extends BaseFlowDetailsViewHolder<BinderPage> implements View.OnClickListener {
    private static final String TAG = PageFlowViewHolder.class.getSimpleName();

    /**
     * Stays null until setOnPageFlowItemListener is called; every use checks for null, so clicks
     * and switch changes are simply dropped without it.
     */
    private OnPageFlowItemListener pageFlowItemListener;

    private ViewGroup fileInfoLayout;

    private ImageView thumbnailView;
    private TextView titleView;
    private TextView fileInfoView;
    private ImageView playButton;
    private RelativeLayout picContainer;

    private RelativeLayout todoOptionLayout;
    private BrandingSwitch todoSwitch;
    private TextView todoTitleView;
    private View lineLayout;

    /**
     * Also gates the to-do option. Changing it through setShownBaseObject takes effect only at the
     * next bind or setTodoOptionVisibility call.
     */
    private boolean shownBaseObject = true; // Whether to show details of the base object

    public PageFlowViewHolder(Context context, View itemView, OnItemClickListener mItemClickListener, View.OnClickListener commentListener) {
        // Non-editor constructor.
        this(context, itemView, mItemClickListener, commentListener, false);
    }

    public PageFlowViewHolder(Context context, View itemView, OnItemClickListener mItemClickListener, View.OnClickListener commentListener, boolean isEditor) {
        // The editor flag is passed along with its negation.
        super(context, itemView, mItemClickListener, isEditor, !isEditor);
        fileInfoLayout = itemView.findViewById(R.id.layout_file_info);
        thumbnailView = itemView.findViewById(R.id.iv_pic_src);
        // Hidden until updateThumbnail makes it visible during binding.
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setOnClickListener(this);
        titleView = itemView.findViewById(R.id.tv_title);
        playButton = itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = itemView.findViewById(R.id.l_pic_container);
        fileInfoView = itemView.findViewById(R.id.tv_file_info);

        todoSwitch = itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = itemView.findViewById(R.id.layout_todo_option);
        // Runs with the default shownBaseObject of true and the write permission set by the base
        // constructor.
        setTodoOptionVisibility();
        todoTitleView = itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // Sets the initial color from the switch's current state, because the change
                // listener below only fires on later changes.
                todoTitleView.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            // Clears mNeedAlert before a touch toggles the switch; returning false lets the switch
            // still handle the touch. setSwitchCheck leaves mNeedAlert untouched.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mNeedAlert = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (pageFlowItemListener != null) {
                        pageFlowItemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(ApplicationDelegate.getColor(isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineLayout = itemView.findViewById(R.id.line_layout);

    }

    @Override
    protected boolean canEdit() {
        // Editing needs write permission, a flow, and that flow not being completed.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    @Override
    public void onBindViewHolder(int position) {
        if (mIsEditorMode && position == 0) { //display the editor
            return;
        }
        // The base class binds first; this class then fills in the page-specific file information.
        super.onBindViewHolder(position);
        if (shownBaseObject) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            // Called before the null check on the page below, which is why updateThumbnail handles
            // a null page itself.
            updateThumbnail(true);
            BinderPage page = mBaseObject;
            if (page != null) {
                BinderFile file = page.getFile();
                String type;
                if (file != null) {
                    type = BinderFileUtil.getFileType(file);
                } else {
                    type = BinderPageUtil.getDefaultFileName(page);
                }
                String title = BinderPageUtil.getPageName(page);
                // Falls back to the type when the page has no name. For example, an unnamed page
                // with type "pdf" gets the title "pdf" and a file info line built from
                // R.string.x_file with "PDF".
                if (TextUtils.isEmpty(title)) {
                    title = type;
                }
                titleView.setText(title);

                long ts = page.getCreatedTime();
                setCreatorAndTime(page.getCreator(), ts);

                if (!TextUtils.isEmpty(type)) {
                    fileInfoView.setText(mContext.getString(R.string.x_file, type.toUpperCase()));
                } else {
                    fileInfoView.setText(mContext.getString(R.string.Unknown));
                }
            } else {
                Log.w(TAG, "onBindViewHolder: no base object!");
            }
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            // The play button carries its page and thumbnail as view tags. Without a page tag
            // nothing happens, and only GIF pages load the original resource into the thumbnail
            // and then hide the button.
            BinderPage binderPage = (BinderPage) v.getTag(R.id.tag_key_1);
            if (binderPage != null) {
                ImageView thumbnail = (ImageView) v.getTag(R.id.tag_key_2);
                if (binderPage.isGif()) {
                    BinderPageUtil.showOriginalResource(binderPage, thumbnail);
                    v.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.iv_pic_src) {
            if (pageFlowItemListener != null) {
                pageFlowItemListener.onThumbnailClick(v, mFlow, mBaseObject);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * A row click is handled like a thumbnail click and reports the same flow and page.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (pageFlowItemListener != null) {
            pageFlowItemListener.onThumbnailClick(view, mFlow, mBaseObject);
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        super.updateViewsAfterRoleChange(canWrite);
        // To-do visibility depends on mCanWrite, so it is re-evaluated after a role change.
        setTodoOptionVisibility();
    }

    public void setOnPageFlowItemListener(OnPageFlowItemListener pageFlowItemListener) {
        this.pageFlowItemListener = pageFlowItemListener;
    }

    /**
     * Always shows the thumbnail and hides the play button. It then sets a static type icon,
     * clears the image-loading tag and removes the container background, so nothing from a
     * previously bound item remains.
     */
    private void updateThumbnail(boolean clear) {
        BinderPage page = mBaseObject;
        thumbnailView.setVisibility(View.VISIBLE);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }

        // A missing page falls back to the default icon, since onBindViewHolder checks for null
        // only after calling this method.
        BinderFile file = page != null ? page.getFile() : null;
        if (file != null) {
            thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        } else {
            thumbnailView.setImageResource(R.drawable.file_type_default);
        }

        thumbnailView.setTag(R.id.glide_image_view_tag, ""); // clear prev glide tag

        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // Visible only when all three conditions hold; if any one fails, it is GONE.
            todoOptionLayout.setVisibility(shownBaseObject && mCanWrite && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the to-do option and shows the divider line regardless of shownBaseObject or
     * permissions. A later setTodoOptionVisibility call can show the option again.
     */
    protected void hideTodoOption() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives thumbnail clicks with the current flow and page, and every to-do switch change.
     */
    public interface OnPageFlowItemListener {
        void onThumbnailClick(View view, BinderFlow flow, BinderPage page);

        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    public void setShownBaseObject(boolean b) {
        shownBaseObject = b;
    }

    /**
     * On Android, setChecked fires the checked-change listener only when the state actually
     * changes. In that case the item listener is notified and the title recolored, just as with a
     * user toggle, but without clearing mNeedAlert.
     */
    protected void setSwitchCheck(boolean isOn) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(isOn);
        }
    }
}
