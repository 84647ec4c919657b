package com.belrazo.binder.ui.flow.page;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class PageFlowDetailsFragment extends
        AbsFlowDetailsFragment<AbsFilePageDetailsPresenter, BinderPage, PageFlowViewHolder>
        implements View.OnClickListener, FileFlowDetailsView,
        PageFlowViewHolder.OnPageFlowItemListener {

    public static final String TAG = FileFlowDetailsFragment.class.getSimpleName();


    @Override
    protected void checkTodoSwitch() {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (mIsHalfShow) {
                if (mTodoTv != null) {
                    mTodoTv.setVisibility(mPresenter != null && mPresenter.hasTodo() ? View.VISIBLE : View.GONE);
                }
                if (mTodoSwitch != null) {
                    mTodoSwitch.setVisibility(mPresenter != null && mPresenter.hasTodo() ? View.VISIBLE : View.GONE);
                    mTodoSwitch.setEnabled(canEdit());
                    if (mFlow != null) {
                        mTodoSwitch.setChecked(mFlow.hasTodoFlag());
                    }
                }

                // In half-show mode the action bar follows write access whenever the base object
                // is not shown.
                if (mActionBarView != null && !isShowBaseObject()) {
                    mActionBarView.setVisibility(canWrite() ? View.VISIBLE : View.GONE);
                }
            } else {
                mViewHolder.setSwitchCheck(mFlow.hasTodoFlag());
            }
        }else{//disable
            mViewHolder.hideTodoOption();
            if(mTodoTv != null){
                mTodoTv.setVisibility(View.GONE);
            }
            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initActionViews(View view) {
        super.initActionViews(view);

        if (mIsHalfShow) {
            mViewHolder.hideTodoOption();
        } else {
            if (mTodoTv != null) {
                mTodoTv.setVisibility(View.GONE);
            }
            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // The tag and the "entity" key must match those set in showDeleteFileDialog.
        if ("delete_file_dlg".equals(tag)) {
            Bundle extras = dialog.getArguments();
            if (extras != null) {
                Parcelable p = extras.getParcelable("entity");
                Object obj = Parcels.unwrap(p);
                // A BinderFile is rebuilt from only the id and object id carried in the dialog
                // extras, which is all deleteFile gets. When no BinderFileVO is unwrapped, nothing
                // is deleted.
                if (obj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    BinderFileVO vo = (BinderFileVO) obj;
                    file.setId(vo.getItemId());
                    file.setObjectId(vo.getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(file);
                    }
                }
            }
            // Returning here keeps the base class from also handling this dialog.
            return;
        }

        super.onClickPositive(dialog);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 20 is the group used for every item added in onCreateBaseObjectContextMenu, so
        // only this fragment's page menu goes to handleContextMenuItem. Other items still reach
        // the superclass.
        if (item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the page's own context menu. Copy to is always offered. Copy address appears only
     * when the page has a geo-location address, and download only when there is no address, the
     * page can be saved to the album and downloads are enabled. Share depends on the presenter.
     */
    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
                                                 ContextMenu.ContextMenuInfo menuInfo) {

        BinderPage page = mBaseObject;

        boolean canSaveToAlbum = BinderPageUtil.canSaveToAlbum(page);
        String address = BinderPageUtil.getGeoLocationAddress(page);

        if (!TextUtils.isEmpty(address)) {
            menu.add(20, MENU_ID_FLOW_COPY_ADDRESS, 0,
                    getString(R.string.copy_address));
        }
        menu.add(20, MENU_ID_FLOW_COPY_TO, 0, getString(R.string.Copy_to));

        boolean canShare = mPresenter != null && mPresenter.hasShareOption();
        if (canShare) {
            menu.add(20, MENU_ID_FLOW_SHARE, 0, getString(R.string.Share));
        }

        if (canSaveToAlbum && MXUIFeatureConfig.hasDownload()
                && TextUtils.isEmpty(address)) {
            menu.add(20, MENU_ID_FLOW_DOWNLOAD, 0, getString(R.string.Download));

        }
        // Delete needs write access. When the owner has a delegate, it is offered only to the
        // delegate or the owner; otherwise any writer gets it.
        if (canWrite()) {
            if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                    menu.add(20, MENU_ID_FLOW_DELETE, 0, getString(R.string.Delete));

                }
            } else {

                menu.add(20, MENU_ID_FLOW_DELETE, 0, getString(R.string.Delete));
            }

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is cleaned up and then set to null, so later callbacks guarded by a null
        // check do nothing.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the presenter is told the view went away; it is kept so a re-created view can reuse
        // it.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        // A toast appears only when the presenter did not handle the failure itself.
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String extra1, String extra2) {
        // open share options
        if (mPresenter != null && !mPresenter.handleShareResource(url, extra1, extra2)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);

            // This cast assumes the presenter also implements PageElementsDataProvider. Any page
            // element counts as an annotation: a list of size 0 gives false, size 1 or more gives
            // true.
            PageElementsDataProvider dp = (PageElementsDataProvider) mPresenter;
            List<?> pageElements = dp.getPageElements(page);
            boolean hasAnnotations = (pageElements.size() > 0) ? true : false;

            // The last argument is 1 for a page here, 2 for a signature file and 3 for other files
            // in the resource callback.
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, url, 1);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMessage) {
    }

    /**
     * Called once the presenter has fetched the URL that downloadBaseObject asked for.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName) {
        DownloadUtils.download(getActivity(), Uri.parse(url
                .toString()), fileName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 119 is the request code passed in downloadBaseObject. If the first result is
            // granted, the download starts again; if it is denied or the result array is empty,
            // nothing happens.
            case 119: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadBaseObject();
                }
                break;
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        // Same rule as the page case, with a message about resources.
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String extra1, String extra2) {

        if (mPresenter != null && !mPresenter.handleShareResource(url, extra1, extra2)) {
            // open share options
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(file);


            // Signature files are always shared with annotations off. Other files ask
            // BinderFileUtil whether the presenter holds annotations for them.
            if (file instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
            } else {
                boolean hasAnnotations = BinderFileUtil.hasAnnotations(mPresenter, file);
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, url, 3);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton compoundButton, boolean isChecked) {
        // Toggling the switch in either the holder or the fragment goes through makeTodo with the
        // new state.
        makeTodo(isChecked);
    }


    @Override
    public void onThumbnailClick(View view, BinderFlow binderFlow, BinderPage binderPage) {
        // binderFlow is only checked for null; the binder id comes from mFlow, and the clicked
        // page is opened in the page viewer.
        if (binderFlow != null) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), binderObject, binderPage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed decoratedFeed) {
        // The page comment is read before the switch, so every case works on the same comment of
        // the pressed feed.
        BinderComment pageComment = decoratedFeed.getOriginalFeed().getPageComment();
        switch (item.getItemId()) {
            case MENU_ID_PAGE_COMMENT_EDIT:
                // The feed and comment saved here are what sendEditText later sends through
                // updatePageComment, so they must be set before startEditMessage.
                mEditFeed = decoratedFeed.getOriginalFeed();
                mEditComment = pageComment;
                mType = TYPE_EDIT_PAGE_COMMENT;
                startEditMessage();
                break;

            case MENU_ID_PAGE_COMMENT_COPY:
                String content = BinderCommentUtil.getComment(pageComment);
                ClipboardUtil.copyToClipboard(getActivity(), content);
                break;
            case MENU_ID_PAGE_COMMENT_DELETE:
                ((PageFlowDetailsPresenterImpl) mPresenter).deletePageComment(decoratedFeed.getOriginalFeed());
                break;
        }
    }

    @Override
    protected void sendEditText() {
        // With no editor, nothing is sent and mEditFeed stays set.
        if (mEditor == null) {
            return;
        }
        String message = mEditor.getText().toString();
        updatePageComment(message);
    }

    @Override
    protected void setActionBarLeftButton() {
        // The back button is kept only when the base object is shown; otherwise it is hidden.
        if (isShowBaseObject()) {
            super.setActionBarLeftButton();
        } else {
            mActionBarView.hideLeftButton();
        }
    }

    @Override
    public void updateHeaderView() {
        // Reapplies the action bar rule after the base class rebuilds the header, since that
        // rebuild could change its visibility.
        super.updateHeaderView();
        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * update flow by editor
     *
     * @param text the text from editor
     */
    public void updatePageComment(String text) {
        ((PageFlowDetailsPresenterImpl) mPresenter).updatePageComment(mEditFeed, text, getMentionedUserIds(text));
        // Clearing the edit feed after sending stops a later send from editing the same comment
        // again.
        mEditFeed = null;
    }

    /**
     * Each item added in onCreateBaseObjectContextMenu has a branch here; other ids are ignored.
     */
    private void handleContextMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_FLOW_DOWNLOAD:
                downloadBaseObject();
                break;
            case MENU_ID_FLOW_SHARE:
                shareBaseObject();
                break;
            case MENU_ID_FLOW_DELETE:
                showDeleteFileDialog();
                break;
            case MENU_ID_FLOW_COPY_ADDRESS:
                BinderPageUtil.onCopyAddress(mBaseObject);
                break;
            case MENU_ID_FLOW_COPY_TO:
                showCopyTo();
                break;
            default:
                break;
        }
    }

    private void shareBaseObject() {
        if (mPresenter != null) {
            mPresenter.share(mBaseObject);
        }
    }

    private void downloadBaseObject() {
        // When the check reports true, the write-storage permission is requested with code 119 and
        // the method returns. onRequestPermissionsResult calls it again once permission is
        // granted.
        if (AndroidUtils.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            super.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    119);
            return;
        }

        if (mBaseObject != null) {
            // DownloadUtils decides whether to download pages or the page's resource and calls
            // back here. Each path asks the presenter for a download URL, which arrives in
            // onRequestDownloadUrlSuccess.
            DownloadUtils.downloadByPage(getActivity(), mPresenter, mBaseObject,
                    new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String url, List<BinderPage> pages, boolean isThumbnail) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, pages, isThumbnail);
                            }
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource file) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, file);
                            }
                        }
                    });
        }
    }

    /**
     * Both buttons report back to this fragment; the positive one is handled in onClickPositive
     * under the "delete_file_dlg" tag.
     */
    private void showDeleteFileDialog() {

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String desc = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(desc);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        EntityBase image = mBaseObject.getFile();
        // Only the file's id and object id are stored, wrapped with Parcels under "entity". A page
        // without a file gets no extras, so confirming deletes nothing.
        if (image != null) {
            Bundle extra = new Bundle();
            EntityVO obj = new BinderFileVO();
            obj.setItemId(image.getId());
            obj.setObjectId(image.getObjectId());
            Parcelable p = Parcels.wrap(obj);

            extra.putParcelable("entity", p);
            builder.setExtras(extra);
        }
        super.showDialog(builder.create(), "delete_file_dlg");

    }

    @Override
    protected PageFlowViewHolder createHeaderViewHolder() {
        // The header is inflated without a parent, and this fragment is passed as the holder's
        // listeners.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        PageFlowViewHolder pageFlowViewHolder = new PageFlowViewHolder(getContext(), view, this, this);
        // The holder must know whether the base object is shown before it lays out its rows.
        pageFlowViewHolder.setShownBaseObject(isShowBaseObject());
        pageFlowViewHolder.setOnPageFlowItemListener(this);
        return pageFlowViewHolder;
    }


    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        return new PageFlowDetailsPresenterImpl();
    }


    private void showCopyTo() {
        Bundle args = new Bundle();
        // The source binder and current binder arguments let the chooser copy the feed resource
        // out of this binder. "show_current_binder" lets the current binder be chosen only when
        // the user can write to it.
        args.putString("sourceBoardId", mBinderObject.getUserBinder().getBinderId());
        args.putString("action_type", "action_copy_feed_resource");
        args.putInt("action_id", ActionEvent.ACTION_COPY_FEED_RESOURCE_TO);
        args.putInt("action_module", 3);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder",
                Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", canWrite());

        args.putParcelable("UserBinderVO",
                getArguments().getParcelable("UserBinderVO"));

        // When the presenter allows copying to another binder, the binder chooser opens first.
        // Otherwise the flag makes the chooser go straight to the folder chooser inside the
        // current binder.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(), args,
                    "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), args,
                    SelectFolderFragment.TAG);
        }
    }


}
