package com.belrazo.binder.ui.flow.file;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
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
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class FileFlowDetailsFragment
        extends AbsFlowDetailsFragment<AbsFilePageDetailsPresenter, BinderFile, FileFlowViewHolder>
        implements View.OnClickListener,
        FileFlowDetailsView,
        FileFlowViewHolder.OnFileFlowItemListener {
    public final static String TAG = FileFlowDetailsFragment.class.getSimpleName();
    /**
     * Menu item ids are offsets from this base: delete is 1002, copy 1004, share 1005, download
     * 1006 and copy address 1007. handleContextMenuItem switches on these same values.
     */
    private final static int CM_ITEM_ID_START = 1000;
    private final static int CM_DELETE = CM_ITEM_ID_START + 2;
    private final static int CM_COPY = CM_ITEM_ID_START + 4;
    private final static int CM_SHARE = CM_ITEM_ID_START + 5;
    private final static int CM_DOWNLOAD = CM_ITEM_ID_START + 6;
    private final static int CM_COPY_ADDRESS = CM_ITEM_ID_START + 7;


    @Override
    protected void checkTodoSwitch() {
        boolean todoEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_todo_option);
        if (todoEnabled) {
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

                if (mActionBarView != null && !isShowBaseObject()) {
                    mActionBarView.setVisibility(canWrite() ? View.VISIBLE : View.GONE);
                }
            } else {
                mViewHolder.setSwitchCheck(mFlow.hasTodoFlag());
            }
        } else {
            mViewHolder.hideTodoOption();
            if (mTodoTv != null) {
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
        if (!mIsHalfShow) {
            if (mTodoTv != null) {
                mTodoTv.setVisibility(View.GONE);
            }
            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
        } else {
            mViewHolder.hideTodoOption();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // The tag must match the one passed to showDialog in showDeleteFileDialog. Any other dialog
        // falls through to the base class.
        if ("delete_file_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                // The entity is unwrapped with Parceler; any value that is not a BinderFileVO is
                // ignored and nothing is deleted.
                Parcelable parcelable = args.getParcelable("entity");
                Object obj = Parcels.unwrap(parcelable);
                if (obj instanceof BinderFileVO) {
                    // The BinderFile built here carries only the item id and object id copied from
                    // the dialog's value object, and that is all the presenter's deleteFile
                    // receives.
                    BinderFile file = new BinderFile();
                    BinderFileVO fileVO = (BinderFileVO) obj;
                    file.setId(fileVO.getItemId());
                    file.setObjectId(fileVO.getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(file);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 20 is the group that onCreateBaseObjectContextMenu uses for every item it adds.
        // The base class still sees every selection, and its result is returned.
        if (item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        boolean isCopyEnabled = false;
        BinderFile file = mBaseObject;
        List<BinderPage> pages = file.getPages();
        if (BinderPageUtil.canSaveToAlbum(pages)) {
            isCopyEnabled = true;
        }
        // The address is read from the first page only; a null or empty page list passes null to
        // the utility.
        String geoLocationAddress = BinderPageUtil.getGeoLocationAddress(pages != null && !pages.isEmpty() ? pages.get(0) : null);
        if (!TextUtils.isEmpty(geoLocationAddress)) {
            menu.add(20, CM_COPY_ADDRESS, Menu.NONE, getString(R.string.copy_address));
        }
        menu.add(20, CM_COPY, Menu.NONE, getString(R.string.Copy_to));
        boolean isShareEnabled = mPresenter != null && mPresenter.hasShareOption();
        if (isShareEnabled) {
            menu.add(20, CM_SHARE, Menu.NONE, getString(R.string.Share));
        }
        if (isCopyEnabled && MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(geoLocationAddress)) {
            menu.add(20, CM_DOWNLOAD, Menu.NONE, getString(R.string.Download));
        }
        if (canWrite()) {

            menu.add(20, CM_DELETE, Menu.NONE, getString(R.string.Delete));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMsg) {
        // The presenter gets the first chance to handle the failure; the toast shows only when it
        // returns false.
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, errorMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String name, String version) {
        // When the presenter does not handle the URL itself, the shared helper singleton is reset,
        // then given the presenter, the activity and the page before the options are shown.
        if (mPresenter != null && !mPresenter.handleShareResource(url, name, version)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);
            // This cast requires the presenter to implement PageElementsDataProvider. Element
            // saving is offered only when the page has at least one element.
            boolean canSavePageElements = ((PageElementsDataProvider) mPresenter).getPageElements(page).size() > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, canSavePageElements, url, 1);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String version) {
        // The URL string is parsed into a Uri and handed to DownloadUtils together with the
        // version string.
        DownloadUtils.download(getActivity(), Uri.parse(url.toString()), version);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 119, sent by downloadBaseObject, is handled. A denial, or an empty
        // result from a cancelled request, does nothing.
        switch (requestCode) {
            case 119: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadBaseObject();
                }
            }
            break;
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMsg) {
        if (mPresenter != null) {
            if (!mPresenter.handleShareResourceFailed(errorCode, errorMsg)) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String name, String version) {
        if (mPresenter != null && !mPresenter.handleShareResource(url, name, version)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(file);
            // Signature files are shared with annotation saving turned off and mode 2. Any other
            // file checks for annotations through BinderFileUtil and uses mode 3.
            if (file instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
            } else {
                PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations(mPresenter, file), url, 3);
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
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // A toggle of the header holder's switch is forwarded to makeTodo with the new checked
        // state.
        makeTodo(isChecked);
    }

    @Override
    public void onThumbnailClick(View view, BinderFlow flow, BinderFile file) {
        // The flow argument is only checked for null. The binder id comes from mFlow, and the
        // tapped file is opened in the page view.
        if (flow != null) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), binderObject, file);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setActionBarLeftButton() {
        // While the base object is not shown, the left action-bar button is hidden rather than set
        // up by the base class.
        if (isShowBaseObject()) {
            super.setActionBarLeftButton();
        } else {
            mActionBarView.hideLeftButton();
        }
    }

    @Override
    public void updateHeaderView() {
        super.updateHeaderView();

        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    private void handleContextMenuItem(MenuItem item) {
        // Ids not listed, including any from other menus in group 20, fall through to the default
        // case and do nothing.
        switch (item.getItemId()) {
            case CM_DELETE: {
                showDeleteFileDialog();
                break;
            }
            case CM_COPY_ADDRESS: {
                BinderFile file = mBaseObject;
                List<BinderPage> pages = file.getPages();
                BinderPageUtil.onCopyAddress(pages != null && !pages.isEmpty() ? pages.get(0) : null);
                break;
            }
            case CM_SHARE: {
                shareBaseObject();
                break;
            }
            case CM_COPY: {
                showCopyTo();
                break;
            }
            case CM_DOWNLOAD: {
                downloadBaseObject();
                break;
            }

            default: {
                break;
            }
        }
    }

    private void shareBaseObject() {
        // Sharing goes through the presenter. Its result arrives in the public view URL success or
        // failure callbacks above.
        if (mPresenter != null) {
            mPresenter.share(mBaseObject);
        }
    }

    private void downloadBaseObject() {
        // When checkSelfPermission returns true, the write-storage permission is requested and the
        // method returns without downloading.
        if (AndroidUtils.checkSelfPermission(getActivity(), permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            // Request code 119 must match the case in onRequestPermissionsResult. When the grant
            // comes back, downloadBaseObject runs again and the download starts.
            super.requestPermissions(new String[] {permission.WRITE_EXTERNAL_STORAGE}, 119);
            return;
        }

        // With no base object nothing is downloaded. DownloadUtils picks the pages path or the
        // resource path through the callback, and both forward to the presenter's
        // requestDownloadUrl.
        if (mBaseObject != null) {
            DownloadUtils.downloadByFile(getActivity(), mPresenter, mBaseObject, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadPages(String name, List<BinderPage> pages, boolean needVersion) {
                    // The presenter may have been nulled in onDestroy by the time DownloadUtils
                    // calls back, so each callback checks first.
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(name, pages, needVersion);
                    }
                }

                @Override
                public void onDownloadResource(String name, BinderResource resource) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(name, resource);
                    }
                }
            });
        }
    }

    private void showDeleteFileDialog() {
        // The fragment is the listener for both buttons, so the positive click reaches
        // onClickPositive with this dialog.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        BinderFile file = mBaseObject;
        // The key "entity" and the tag "delete_file_dlg" must match the ones onClickPositive
        // reads. With no base object the dialog has no extras, and confirming it deletes nothing.
        if (file != null) {
            Bundle extras = new Bundle();
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            Parcelable parcelable = Parcels.wrap(fileVO);
            extras.putParcelable("entity", parcelable);
            builder.setExtras(extras);
        }

        super.showDialog(builder.create(), "delete_file_dlg");
    }

    @Override
    protected FileFlowViewHolder createHeaderViewHolder() {
        // The layout is inflated with no parent; the fragment is passed in as the holder's click
        // and item listeners.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        FileFlowViewHolder viewHolder = new FileFlowViewHolder(getContext(), root, this, this);
        viewHolder.setShownBaseObject(this.isShowBaseObject());
        viewHolder.setOnFileFlowItemListener(this);
        return viewHolder;
    }

    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        // Each call builds a new presenter instance and keeps no cached one.
        return new FileFlowDetailsPresenterImpl();
    }

    private void showCopyTo() {
        // The copy chooser's arguments include the source binder id, the copy action id and a
        // folders-only flag. They also carry whether creating a binder and choosing the current
        // binder are allowed, the latter only when the user can write. The UserBinderVO is
        // forwarded from this fragment's own arguments.
        Bundle extras = new Bundle();
        extras.putString("sourceBoardId", mBinderObject.getUserBinder().getBinderId());
        extras.putString("action_type", "action_copy_feed_resource");
        extras.putInt("action_id", ActionEvent.ACTION_COPY_FEED_RESOURCE_TO);
        extras.putInt("action_module", 4);
        extras.putBoolean("only_show_folders", true);
        extras.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        extras.putBoolean("show_current_binder", canWrite());
        extras.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        // When the presenter allows copying or moving to another binder, the binder chooser opens
        // first. Otherwise the folder chooser opens directly, with the jump flag set.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(), extras, "select_binder_fragment");
        } else {
            extras.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), extras, SelectFolderFragment.TAG);
        }
    }
}
