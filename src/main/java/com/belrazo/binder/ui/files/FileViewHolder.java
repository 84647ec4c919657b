/*
 * Binds one DecoratedFile to a file or folder cell and turns taps on that cell into listener
 * callbacks. The constructor looks up child views by id, any of which a given layout may lack, and
 * routes clicks on the item and its action views back to this holder. bind() stores the file and
 * view mode, then sets the name, page count, subtitle, selection state, icons or previews and, for
 * signature files, the signee rows and sign/decline actions. onClick dispatches by view id to the
 * OnFileItemClickListener, or toggles multi-selection through the selector. onClick does nothing
 * until bind has run.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class FileViewHolder extends SwappingHolder implements View.OnClickListener {
    private static final String logTag = FileViewHolder.class.getSimpleName();
    /**
     * Set by bind and null before it; loadPreview and onClick read it, so the row's state is
     * always that of the most recent bind.
     */
    private DecoratedFile decoratedFile;
    private FileViewMode viewMode;
    /**
     * Only read by bind, which dims folderLayout to 0.3 alpha while selection mode is on and this
     * is false; changing it has no visible effect until the next bind.
     */
    private boolean folderClickable = true;
    private OnFileItemClickListener itemClickListener;
    private final RelativeLayout folderLayout;
    private final TextView nameView;
    private final TextView pageNumsView;
    final private ImageView viewModeIcon;
    public final ImageView icon;
    private final CheckBox checkBox;
    public final ImageView thumbnail;
    private final ImageView infoIcon;
    private final TextView detailsView;
    private final ImageView groupIndicator;
    public final ProgressBar pbUploading;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    private final ImageView cancelIcon;
    private final ImageView mediaPlayIcon;
    private ImageView gifPlayButton;
    private final TextView statusView;
    private final View actionContainer;
    private final LinearLayout signeeList;
    private final Button declineButton;
    private final Button signButton;
    private final ImageView signIndicator;

    /**
     * When false, folders never show a checkbox, and a tap on a folder always goes to
     * onFileCellClick instead of the selector.
     */
    private final boolean folderSelectEnabled;
    /**
     * When false, bind keeps the checkbox hidden on every file, whatever its upload progress.
     */
    private final boolean allowSelectUploading;

    private RelativeLayout fileLayout;

    /**
     * The context menu listener is not used; this form disables folder selection and, through the
     * next constructor, allows uploading files to be selected.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector, OnFileItemClickListener listener, View.OnCreateContextMenuListener createContextMenuListener) {
        this(itemView, multiSelector, false, listener);
    }

    /**
     * Defaults allowSelectUploading to true.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector, boolean folderSelectEnabled, OnFileItemClickListener listener) {
        this(itemView, multiSelector, folderSelectEnabled, true, listener);
    }

    public FileViewHolder(View itemView, MultiSelector multiSelector, boolean folderSelectEnabled, boolean allowSelectUploading,
                          OnFileItemClickListener listener) {
        super(itemView, multiSelector);
        this.folderSelectEnabled = folderSelectEnabled;
        this.allowSelectUploading = allowSelectUploading;
        this.itemClickListener = listener;
        // Taps anywhere on the item, outside the child views that have their own listeners, reach
        // the final else branch of onClick.
        itemView.setOnClickListener(this);
        fileLayout = itemView.findViewById(R.id.file_layout);
        folderLayout = itemView.findViewById(R.id.folder_layout);
        nameView = itemView.findViewById(R.id.tv_name);
        pageNumsView = itemView.findViewById(R.id.file_page_nums);
        viewModeIcon = itemView.findViewById(R.id.iv_view_mode);
        if (viewModeIcon != null) viewModeIcon.setOnClickListener(this);
        icon = itemView.findViewById(R.id.iv_icon);
        checkBox = itemView.findViewById(R.id.checkbox);
        thumbnail = itemView.findViewById(R.id.iv_thumbnail);
        infoIcon = itemView.findViewById(R.id.iv_info);
        if (infoIcon != null) infoIcon.setOnClickListener(this);
        detailsView = itemView.findViewById(R.id.tv_details);
        groupIndicator = itemView.findViewById(R.id.group_indicator_container);
        pbUploading = itemView.findViewById(R.id.pb_uploading);
        webIndicator = itemView.findViewById(R.id.web_indicator);
        // The web and whiteboard indicators are hidden once here and nothing in this class shows
        // them again.
        if (webIndicator != null) webIndicator.setVisibility(View.GONE);
        whiteboardIndicator = itemView.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) whiteboardIndicator.setVisibility(View.GONE);
        cancelIcon = itemView.findViewById(R.id.iv_cancel);
        if (cancelIcon != null) cancelIcon.setOnClickListener(this);
        mediaPlayIcon = itemView.findViewById(R.id.iv_media_play);
        gifPlayButton = itemView.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }
        statusView = itemView.findViewById(R.id.tv_file_status);
        actionContainer = itemView.findViewById(R.id.action_container);
        signeeList = itemView.findViewById(R.id.list_signee);
        declineButton = itemView.findViewById(R.id.btn_decline);
        signButton = itemView.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }
        signIndicator = itemView.findViewById(R.id.iv_sign_indicator);
        if (signIndicator != null) signIndicator.setVisibility(View.GONE);
    }

    /**
     * Load thumbnail and preview image to view from binder page.
     */
    private void loadPreview(ImageView view, boolean loadBigIcon) {
        // In TILE mode the view gets a large file-type icon when there is no page, the page
        // thumbnail for type 0 pages, and for other types either the GIF original, a URL icon or
        // the thumbnail; in any other mode it only gets the small file-type icon. Only bind calls
        // this, after decoratedFile is set, once for icon and once for thumbnail. loadBigIcon does
        // not affect the result.
        BinderPage bp = decoratedFile.getPage();
        // Hidden first so a recycled holder does not keep a play button from an earlier binding;
        // only the deferred GIF branch below shows it again.
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }
        if (viewMode == FileViewMode.TILE) {
            if (bp == null) {
                // Clears the view's glide_image_view_tag before a static icon is set, so a
                // recycled view carries no tag from a page bound earlier.
                view.setTag(R.id.glide_image_view_tag, null);
                EntityBase entity = decoratedFile.getSource();
                view.setScaleType(ImageView.ScaleType.CENTER);
                if (entity instanceof BinderFile) {
                    BinderFile file = (BinderFile) entity;
                    view.setImageResource(CoreFileUtil.getFileTypeIcon(file, true));
                } else {
                    view.setImageResource(R.drawable.file_type_default_large);
                }
            } else if (bp.getType() == 0) {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                MXImageLoader.loadPageThumbnail(bp, view);
            } else {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (bp.isGif()) {
                    // Large GIFs off Wi-Fi wait for an explicit tap before loading the original
                    if (AndroidUtils.isWifiConnected() || bp.hasOriginalImage() || bp.getOriginalResource() == null || bp.getOriginalResource().getContentLength() <= 2097152L) {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.GONE);
                        }
                        BinderPageUtil.showOriginalResource(bp, view);
                    } else {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.VISIBLE);
                            // The page and target view ride on the button's tags so onClick can
                            // load the original later without the current binding.
                            gifPlayButton.setTag(R.id.tag_key_1, bp);
                            gifPlayButton.setTag(R.id.tag_key_2, view);
                        }
                    }
                } else {
                    // Type 60 pages without a thumbnail get a fixed URL icon; as above, the glide
                    // tag is cleared before the static image is set.
                    if (bp.getType() == 60 && !bp.hasThumbnail()) {
                        view.setTag(R.id.glide_image_view_tag, null);
                        view.setImageResource(R.drawable.file_type_url_large);
                    } else {
                        MXImageLoader.loadPageThumbnail(bp, view);
                    }
                }
            }
        } else {
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            // In list mode both icon and thumbnail get the same small file-type icon, and no
            // thumbnail image is loaded.
            if (view != null) {
                EntityBase entity = decoratedFile.getSource();
                if (entity instanceof BinderFile) {
                    BinderFile file = (BinderFile) entity;
                    view.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
                } else {
                    view.setImageResource(R.drawable.file_type_default);
                }
            }
        }
    }

    /**
     * Clears the container first so repeated binds don't stack rows, then inflates one row per
     * signee in getOrderedSigneesToSign order. An empty list leaves the container empty. Subtitle
     * and decline reason start hidden on each row; only status 4 (signed) shows a subtitle with
     * the relative update time, and status 3 (declined) shows one plus the quoted reason.
     */
    private void showSignees(SignatureFile file) {
        signeeList.removeAllViews();
        for (BinderSignee signee : file.getOrderedSigneesToSign()) {
            View v = LayoutInflater.from(signeeList.getContext()).inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView iconView = v.findViewById(R.id.iv_icon);
            iconView.setShapeType(0);
            iconView.setAvatarPicture(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));
            TextView nameView = v.findViewById(R.id.tv_name);
            nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));
            TextView statusView = v.findViewById(R.id.tv_status);
            TextView subTitleView = v.findViewById(R.id.tv_sub_title);
            TextView declineReasonTextView = v.findViewById(R.id.tv_decline_reason);
            subTitleView.setVisibility(View.GONE);
            declineReasonTextView.setVisibility(View.GONE);
            // Status 2 reads as the user's turn only when the signee is the current user. Codes
            // not listed leave the status text as the layout inflated it.
            switch (signee.getStatus()) {
                case 0:
                    statusView.setText(R.string.VOID);
                    break;
                case 1:
                    statusView.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 2:
                    if (signee.getActor().isMyself()) {
                        statusView.setText(R.string.YOUR_TURN);
                    } else {
                        statusView.setText(R.string.SIGNING);
                    }
                    break;
                case 4:
                    statusView.setText(R.string.Signed);
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(signeeList.getContext().getString(R.string.Signed) + " "
                            + AndroidUtils.formatRelativeTimeStampString(subTitleView.getContext(), signee.getUpdatedTime()));
                    break;
                case 3:
                    statusView.setText(R.string.DECLINED);
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(signeeList.getContext().getString(R.string.Declined_to_sign) + " "
                            + AndroidUtils.formatRelativeTimeStampString(subTitleView.getContext(), signee.getUpdatedTime()));
                    declineReasonTextView.setVisibility(View.VISIBLE);
                    declineReasonTextView.setText("\"" + signee.getDeclineReason() + "\"");
                    break;
                case 5:
                    statusView.setText(R.string.CANCELED);
                    break;
                default:
                    break;
            }
            signeeList.addView(v);
        }
    }

    /**
     * Passes null privileges, so for a signature file awaiting the current user, showInfoIcon
     * alone decides whether sign and decline are enabled.
     */
    public void bind(DecoratedFile file, int position, boolean showInfoIcon, FileViewMode viewMode) {
        bind(file, position, showInfoIcon, viewMode, null);
    }

    /**
     * Bind view data to view item
     */
    public void bind(DecoratedFile file, int position, boolean showInfoIcon, FileViewMode viewMode,
                     BinderMemberPrivileges binderMemberPrivileges) {
        decoratedFile = file;
        // Stored before setSubtitle runs below, because setSubtitle reads viewMode to hide the
        // date in TILE mode.
        this.viewMode = viewMode;
        //Set File Name/Folder Title text
        if (nameView != null) {
            // Folder type 10 shows a fixed localized title instead of its own name; the same type
            // also picks the email folder icons further down.
            if (decoratedFile.getFolderType() == 10) {
                nameView.setText(R.string.Emails_Folder);
            } else {
                nameView.setText(decoratedFile.getName());
            }
        }

        //Set file page nums
        if (pageNumsView != null) {
            // Shown only for files of two or more pages. A one-page file, or a page or file that
            // is null, hides the count. For example, a page whose file has 5 pages gets _Pages
            // formatted with 5.
            if (decoratedFile.getPage() != null && decoratedFile.getPage().getFile() != null && decoratedFile.getPage().getFile().getPageCount() >= 2) {
                pageNumsView.setText(ApplicationDelegate.getContext().getString(R.string._Pages, decoratedFile.getPage().getFile().getPageCount()));
                pageNumsView.setAlpha(0.6f);
                pageNumsView.setVisibility(View.VISIBLE);
            } else {
                pageNumsView.setVisibility(View.GONE);
            }
        }

        //Set modified time,updates etc here
        setSubtitle(decoratedFile);

        //Set ViewMode icon on list layout
        if (viewModeIcon != null) {
            // Each mode shows the other mode's icon: the collection icon in LIST and the list icon
            // otherwise.
            viewModeIcon.setImageResource(viewMode == FileViewMode.LIST ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }

        if (viewMode == FileViewMode.LIST) {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(0);
            }
        } else {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(R.drawable.list_selector);
            }
        }

        if (folderLayout != null) {
            // A non-clickable folder appears at 0.3 alpha only while the selector is in selection
            // mode; otherwise it is fully opaque.
            folderLayout.setAlpha(((mMultiSelector.isSelectable()) && !folderClickable) ? 0.3f : 1f);
        }

        if (checkBox != null) {
            if (decoratedFile.isFolder()) {
                checkBox.setVisibility((folderSelectEnabled && mMultiSelector.isSelectable()) ? View.VISIBLE : View.GONE);
            } else {
                // A file's checkbox needs selection mode and allowSelectUploading, plus either
                // finished progress or a selector that lets uploading items be selected; the
                // border reflects selection whether or not the checkbox shows.
                boolean selectVisible = mMultiSelector.isSelectable() && allowSelectUploading && (decoratedFile.isProgressDone() || mMultiSelector.isUploadingSelectable());
                checkBox.setVisibility(selectVisible ? View.VISIBLE : View.GONE);
                if (fileLayout != null) {
                    fileLayout.setBackgroundResource(mMultiSelector.isSelected(position, 0) ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }
            }
            checkBox.setChecked(mMultiSelector.isSelected(position, 0));
        }

        if (infoIcon != null) {
            // Info is hidden in selection mode, while progress is unfinished and for sign folders.
            // Folders also need showInfoIcon, which files ignore here. A signature file's status
            // can turn it back on below.
            boolean hideInfo = mMultiSelector.isSelectable() || !decoratedFile.isProgressDone()
                    || decoratedFile.isSignFolder();
            if (decoratedFile.isFolder()) {
                infoIcon.setVisibility(!showInfoIcon || hideInfo ? View.GONE : View.VISIBLE);
            } else {
                infoIcon.setVisibility(hideInfo ? View.GONE : View.VISIBLE);
            }
        }

        if (viewModeIcon != null) {
            // The toggle is visible only outside selection mode, and only when the file asks for
            // it.
            viewModeIcon.setVisibility(!mMultiSelector.isSelectable() && decoratedFile.isViewModeIconVisible() ? View.VISIBLE : View.GONE);
        }

        if (mediaPlayIcon != null) {
            // The media play icon shows only once progress is done.
            mediaPlayIcon.setVisibility(decoratedFile.isProgressDone() ? View.VISIBLE : View.GONE);
        }

        if (decoratedFile.isFolder()) {
            if (icon != null) {
                if (decoratedFile.isSignFolder()) {
                    if (viewMode == FileViewMode.LIST) {
                        icon.setImageResource(R.drawable.sign_folder);
                    } else {
                        icon.setImageResource(R.drawable.folder_sign_small);
                    }
                    // The sign indicator shows only on sign folders that request it; every other
                    // folder hides it explicitly, so a recycled view never keeps it.
                    signIndicator.setVisibility(decoratedFile.isShowSignIndicator() ? View.VISIBLE : View.GONE);
                } else {
                    int folderType = decoratedFile.getFolderType();
                    if (viewMode == FileViewMode.LIST) {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email : R.drawable.file_folder_indicator_large);
                    } else {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email_small : R.drawable.folder_small);
                    }
                    signIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            if (icon != null) {
                // Files never get folder icons; both image views go through loadPreview, which
                // picks the image from the current viewMode.
                loadPreview(icon, true);
            }
            if (thumbnail != null) loadPreview(thumbnail, false);
        }

        if (pbUploading != null) {
            // Progress bar and cancel icon are reset to hidden on every bind and nothing here
            // shows them. The bar's tag is set to the bound file, and pbUploading is a public
            // field, so code outside this class can reach both.
            pbUploading.setVisibility(View.GONE);
            pbUploading.setTag(decoratedFile);
        }
        if (cancelIcon != null) {
            cancelIcon.setVisibility(View.GONE);
        }

        // isSignFile is taken to mean the source is a SignatureFile, so it is cast without a
        // check. Statuses other than 20, 0, 40 and 30 leave the signee list, status text and
        // action container as earlier binds left them.
        if (decoratedFile.isSignFile()) {
            SignatureFile signatureFile = (SignatureFile) decoratedFile.getSource();
            switch (signatureFile.getSignStatus()) {
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        showSignees(signatureFile);
                    }
                    if (statusView != null) {
                        // INVISIBLE rather than GONE, so the status text still takes up its space
                        // while the signee rows show.
                        statusView.setVisibility(View.INVISIBLE);
                    }
                    if (infoIcon != null) {
                        // Forces the info icon on for every handled status, overriding the
                        // hideInfo result computed above.
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        // Sign and decline appear only when the current signee is the user; the
                        // buttons are then enabled and the decline text turns the danger color if
                        // canSignFile allows, or, with null privileges, if showInfoIcon is true;
                        // otherwise they are disabled and grey.
                        actionContainer.setVisibility(signatureFile.getCurrentSignee().getActor().
                                isMyself() ? View.VISIBLE : View.GONE);
                        if (signatureFile.getCurrentSignee().getActor().isMyself()) {

                            if (binderMemberPrivileges != null) {
                                signButton.setEnabled(binderMemberPrivileges.canSignFile());
                                declineButton.setEnabled(binderMemberPrivileges.canSignFile());
                                declineButton.setTextColor(ContextCompat
                                        .getColor(declineButton.getContext(), binderMemberPrivileges.canSignFile() ?
                                                R.color.mxColorDanger : R.color.mxCommon5));
                            } else {
                                signButton.setEnabled(showInfoIcon);
                                declineButton.setEnabled(showInfoIcon);
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), showInfoIcon ?
                                        R.color.mxColorDanger : R.color.mxCommon5));
                            }
                        }
                    }
                    break;
                case 0:
                // Statuses 0 and 40 both show VOID and hide the signee rows and actions.
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.VOID);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 30:
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.Signed);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores taps that arrive before the first bind, since every branch depends on the bound
        // file.
        if (decoratedFile == null) return;
        int id = view.getId();
        if (id == R.id.iv_info) {
            if (itemClickListener != null) {
                itemClickListener.onFileInfoClick(infoIcon, super.getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.iv_cancel) {
            if (itemClickListener != null) {
                itemClickListener.onFileUploadCanceled(itemView, super.getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.iv_gif_play_btn) {
            // Hides the button and loads the GIF original into the view stored on its tags by
            // loadPreview.
            view.setVisibility(View.GONE);
            BinderPage bp = (BinderPage) view.getTag(R.id.tag_key_1);
            ImageView iv = (ImageView) view.getTag(R.id.tag_key_2);
            BinderPageUtil.showOriginalResource(bp, iv);
        } else if (id == R.id.iv_view_mode) {
            if (itemClickListener != null) {
                itemClickListener.onViewModeClick(viewModeIcon, super.getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.btn_decline) {
            if (itemClickListener != null) {
                itemClickListener.declineSignFile(getLayoutPosition());
            }
        } else if (id == R.id.btn_sign) {
            if (itemClickListener != null) {
                itemClickListener.signFile(getLayoutPosition());
            }
        } else {
            // With folder selection off, a folder tap is always a plain cell click, even in
            // selection mode.
            if (decoratedFile.isFolder() && !folderSelectEnabled) {
                if (itemClickListener != null) {
                    itemClickListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
                }
                return;
            }

            //Toggle selection when the item can be selected, otherwise treat it as a plain click
            if ((decoratedFile.isProgressDone() || mMultiSelector.isUploadingSelectable()) && mMultiSelector.tapSelection(this)) {
                if (checkBox != null) {
                    checkBox.setChecked(super.isActivated());
                }
                if (fileLayout != null) {
                    fileLayout.setBackgroundResource(super.isActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }
                if (itemClickListener != null) {
                    itemClickListener.onFileCellSelected(itemView, super.getLayoutPosition(), getItemId(), super.isActivated());
                }
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
                }
            }
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // Keeps the checkbox in step when the selector changes activation directly; the border is
        // updated only in bind and onClick.
        super.setActivated(activated);
        if (checkBox != null) {
            checkBox.setChecked(activated);
        }
    }

    /**
     * Read only by bind, so callers must rebind for the alpha to change.
     */
    public void setFolderClickable(boolean enabled) {
        this.folderClickable = enabled;
    }

    public void setGroupBackgroundColor(int groupPosition) {
        // Colors cycle by group. For example, with a five-color GROUP_PAGE_COLORS, group 7 uses
        // index 7 % 5 = 2. The color is also stored on the bound file, when there is one.
        int bgColor = AppDefs.GROUP_PAGE_COLORS[groupPosition % AppDefs.GROUP_PAGE_COLORS.length];
        if (decoratedFile != null) {
            decoratedFile.setFlagColor(bgColor);
        }
        //Set flag color to groups
        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(bgColor);
        }
    }

    public void setSubtitle(DecoratedFile file) {
        //Set modified time,updates etc here
        if (detailsView != null && file != null) {
            // Uses the application context and not the view's context, both to format the modified
            // date and to build the string.
            Context ctx = ApplicationDelegate.getContext();
            StringBuffer tmp = new StringBuffer();
            tmp.append(ApplicationDelegate.getString(R.string.Modified, AndroidUtils.formatFileModifiedTimeAddYear(ctx, file.getUpdatedTime())));
            String details = tmp.toString();
            detailsView.setText(details);
            //Hide modified Time on Grid layout
            detailsView.setVisibility(TextUtils.isEmpty(details) || viewMode == FileViewMode.TILE ? View.GONE : View.VISIBLE);
        }
    }
}
