/*
 * A swipe-to-refresh browser over a remote transfer source, driven by the TransferManager's
 * current manager and its TransferAPI. onCreate reads the fragment arguments into fields. onAttach
 * obtains the API and attaches it, and onViewCreated starts the first listing. Folder clicks,
 * refreshes and the root action start TransferGetFileListTask runs, and their callbacks dismiss
 * the progress HUD and fill the browser. Uploads start a TransferDownloadFileTask with screen
 * rotation locked. The download callbacks unlock rotation and either post the resulting paths on
 * the event bus as ACTION_ON_UPLOAD_RESOURCE or show an error. onDestroy cancels both tasks and
 * unregisters from the bus.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.SwipeRefreshFileBrowserFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TransferFileListFragment extends SwipeRefreshFileBrowserFragment<TransferFileEntry>
        implements TransferDownloadFileTask.OnTransferDownloadFileListener, TransferGetFileListTask.OnGetFileListTaskListener
{

    private final static String TAG = TransferFileListFragment.class.getSimpleName();

    /**
     * Error text that means the user cancelled; a download failure carrying exactly this text
     * shows no toast.
     */
    private final String cancelTag = "Cancel";

    private String requestFrom = null;

    /**
     * Value of the "downloads" argument. It is passed to the adapter as its thumbnail directory
     * and to every download task.
     */
    private String downloads = null;

    /**
     * Path of the first listing; it stays "/" unless the "arg_root_dir" argument overrides it.
     */
    private String rootDir = "/";

    /**
     * When true, only files whose extension passes MimeUtil's check can be selected; see
     * isSupportedFileType.
     */
    private boolean flattened = false;

    private boolean indeterminateProgress = false;

    TransferDownloadFileTask downloadTask = null;

    TransferGetFileListTask fileListTask = null;

    TransferFileListAdapter adapter = null;

    TransferAPI api = null;

    public TransferFileListFragment() {
        super();
    }

    /**
     * Each argument getter returns its default when there are no arguments or the key is absent.
     */
    private String getDownloads() {
        String downloads = null;

        if (getArguments() != null && getArguments().containsKey("downloads")) {
            downloads = getArguments().getString("downloads");
        }

        return downloads;
    }

    private String getRequestFrom() {
        String requestFrom = null;

        if (getArguments() != null && getArguments().containsKey("REQUEST_FROM")) {
            requestFrom = getArguments().getString("REQUEST_FROM");
        }

        return requestFrom;
    }

    private boolean isFlattened() {
        boolean flattened = false;

        if (getArguments() != null && getArguments().containsKey("flattened")) {
            flattened = getArguments().getBoolean("flattened");
        }

        return flattened;
    }

    private String getRootDir() {
        String rootDir = "/";

        if (getArguments() != null && getArguments().containsKey("arg_root_dir")) {
            rootDir = getArguments().getString("arg_root_dir");
        }

        return rootDir;
    }

    /**
     * The first listing has no original entry object, so null is passed along with rootDir.
     */
    private void fetchFileList() {
        fileListTask = new TransferGetFileListTask(this.api, this.rootDir, null, this);
        fileListTask.execute();
    }

    /**
     * With no current manager there is nothing to browse, so the fragment is popped. Otherwise
     * only the navigation title changes here, and the HUD is shown.
     */
    @Override
    protected void listRootFolder() {
        if (TransferManager.getCurInstance() == null) {
            UIDevice.popFragment(getActivity());
        } else {
            MXProgressHUD.show(getActivity());
            super.navigateTo(TransferManager.getCurInstance().getName());
        }
    }

    /**
     * Thumbnail markers are reset and the HUD is shown before the new listing starts.
     * onGetListCompleted or onGetListFailed dismisses the HUD. The result of checkPassport is not
     * used on this path.
     */
    @Override
    protected void listFolder(TransferFileEntry entry) {
        adapter.resetThumbnailDownloadState();
        MXProgressHUD.show(getActivity());

        if (this.api instanceof TransferPassport) {
            ((TransferPassport) this.api).checkPassport();
        }

        super.navigateTo(entry.mFileName);
        fileListTask = new TransferGetFileListTask(this.api, entry.mPath, entry.mOriginalEntry, this);
        fileListTask.execute();
    }

    /**
     * Unwraps the Parceler-wrapped "BinderFolderVO" argument and returns null when it holds no
     * value object. Arguments must be present, since getArguments() is dereferenced directly.
     */
    private BinderFolder getBinderFolder() {
        Parcelable parcel = getArguments().getParcelable("BinderFolderVO");
        BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(parcel);
        BinderFolder folder = null;

        if (folderVO != null) {
            folder = folderVO.toBinderFolder();
        }

        return folder;
    }

    @Override
    protected FileBrowserAdapter<TransferFileEntry> createAdapter(String entryName) {
        // The adapter is kept in a field because resetThumbnailDownloadState and
        // notifyDataSetChanged are later called on it directly.
        this.adapter = new TransferFileListAdapter(getActivity(), this.api, this.downloads, this);
        adapter.setEntryName(entryName);

        return adapter;
    }

    @Override
    protected void onUpload(List<TransferFileEntry> list) {
        // When the API needs a passport and checkPassport returns true, the passport is asked for
        // and no download starts.
        if (this.api instanceof TransferPassport && ((TransferPassport)this.api).checkPassport()) {
            ((TransferPassport)this.api).inputPassport();
        } else {
            // Lock screen rotation
            AndroidUtils.lockScreenRotation(true, getActivity());
            // Rotation locked just above stays locked until onDownloadFileComplete or
            // onDownloadFileFailed unlocks it.
            downloadTask = new TransferDownloadFileTask(getActivity(), this.api, this.downloads, list, this, getArguments());
            downloadTask.setIndeterminateProgress(this.indeterminateProgress);
            downloadTask.execute();
        }
    }

    @Override
    protected void onSignOut() {
        logOut();
    }

    /**
     * Assumes a current manager is set; getCurInstance() returns null otherwise.
     */
    @Override
    protected int getSignOutRes() {
        return TransferManager.getCurInstance().getSignOutNameRes();
    }

    public void logOut() {
        TransferManager.getCurInstance().logout(getActivity());
    }

    @Override
    protected boolean isFile(TransferFileEntry entry) {
        return !entry.isDir();
    }

    @Override
    protected boolean isExceededSizeLimit(TransferFileEntry entry) {
        // 100 MB
        return entry.mSize > 104857600L;
    }

    /**
     * A name with no extension, such as "README", is never supported.
     */
    private boolean hasSupportedExtension(TransferFileEntry entry) {
        boolean supported = false;
        String ext = MimeUtil.getExtension(entry.mFileName);

        if (!TextUtils.isEmpty(ext)) {
            supported = MimeUtil.isSupportFiletypeInBelrazoPageResource(ext);
        }

        return supported;
    }

    /**
     * An entry that does not support download is always rejected. Otherwise it is accepted when
     * the view is not flattened, and when it is flattened it needs a supported extension; for
     * example a flattened "notes.xyz" passes only if MimeUtil accepts "xyz".
     */
    @Override
    protected boolean isSupportedFileType(TransferFileEntry entry) {
        boolean supported = false;

        if (entry.mIsSupportingDownload) {
            if (!this.flattened) {
                supported = true;
            } else if (hasSupportedExtension(entry)) {
                supported = true;
            }
        }

        return supported;
    }

    @Override
    protected void checkLeftButton() {
        super.checkLeftButtonWithSignOut(true);
    }

    /**
     * this.api stays as it was, null at first, when no manager is current. An API that is obtained
     * is attached to the activity, and onDetach detaches it.
     */
    protected void getApi(Activity activity) {
        if (TransferManager.getCurInstance() != null) {
            this.api = TransferManager.getCurInstance().getAPI(this);
        }

        if (this.api != null) {
            this.api.attach(activity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getApi(activity);
    }

    @Override
    public void onDetach() {
        if (this.api != null) {
            this.api.detach();
        }

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Undoes the register in onCreate and cancels any listing or download still running, so
        // their callbacks stop reaching this fragment.
        BusProvider.getInstance().unregister(this);

        if (this.fileListTask != null) {
            this.fileListTask.cancel(true);
        }

        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        BusProvider.getInstance().register(this);

        // Arguments are copied into fields once here, and the other methods read the fields from
        // then on.
        this.downloads = getDownloads();
        this.requestFrom = getRequestFrom();
        this.flattened = isFlattened();
        this.rootDir = getRootDir();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When a row goes to the scrap heap, its pending Glide load is cleared so a late thumbnail
        // cannot land in a row that is reused for another entry.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                if (view != null) {
                    TransferFileListAdapter.ViewHolder vh = (TransferFileListAdapter.ViewHolder) view.getTag();
                    if (vh != null) {
                        if (vh.mIcon != null) {
                            Glide.with(ApplicationDelegate.getContext()).clear(vh.mIcon);
                        }
                    }
                }
            }

        });

        // The first listing starts only once the view exists, so its callback has a list to fill.
        fetchFileList();
    }

    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        super.showDialog(dialog, tag);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Before the superclass handles the left button, any running listing is cancelled.
        if (id == R.id.btn_left_image) {

            if (this.fileListTask != null) {

                this.fileListTask.cancel(true);

            }
        }
        super.onClick(v);
    }

    public void hideLoadingDialog() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void onGetListCompleted(ArrayList<TransferFileEntry> entries) {
        // Dismissing the HUD and stopping the refresh spinner are both needed, because a listing
        // can be started by navigation or by a pull-to-refresh.
        MXProgressHUD.dismiss();
        super.fillIntoTopEntry(entries);
        super.setRefreshing(false);
    }

    @Override
    public void onGetListFailed(String errorMessage) {
        MXProgressHUD.dismiss();

        // The toast is shown before the detached check, so it appears even when the fragment is
        // detached.
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_files));

        if (isDetached()) {
            return;
        }

        super.setRefreshing(false);

        // An "INVALID_TOKEN" error starts the manager's re-login with the same downloads and
        // requestFrom values, and then closes the adaptive UI.
        if (errorMessage.equals("INVALID_TOKEN")) {
            TransferManager.getCurInstance().reLogin(getActivity().getSupportFragmentManager(), getActivity(), this.downloads, this.requestFrom);
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onDownloadFileComplete(List<String> filePaths) {
        // Unlock screen rotation
        AndroidUtils.lockScreenRotation(false, getActivity());
        // A null path list means nothing was produced, so only the rows are refreshed. Otherwise
        // the paths are posted on the bus as ACTION_ON_UPLOAD_RESOURCE, along with the target folder.
        if ( null == filePaths ) {
            adapter.notifyDataSetChanged();
        } else {
            // The event carries the target binder folder, the requestFrom value in its arguments,
            // and the downloaded paths as its tag.
            ActionEvent event = new ActionEvent(getBinderFolder(), ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", requestFrom);
            event.setArguments(bundle);
            event.setTag(filePaths);
            BusProvider.getInstance().post(event);
        }

        // The adaptive UI is closed with RESULT_OK in both branches.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);
    }

    @Override
    public void onDownloadFileFailed(String errorMessage) {
        // Unlock screen rotation
        AndroidUtils.lockScreenRotation(false, getActivity());

        // The rows are redrawn so the list reflects the state after the failed download.
        adapter.notifyDataSetChanged();

        if (!errorMessage.equals(cancelTag))
            UIDevice.showToastMessage(getActivity(),  getString(R.string.Download_failed_please_try_again, errorMessage));
    }

        /**
         * Forwards to the running download task with false on success. The failure handler below
         * passes true and shows a toast first.
         */
        public void onDownloadSingleFileCompleted() {
            if (this.downloadTask != null) {
                this.downloadTask.onDownloadSingleFileCompleted(false);
            }
        }

        public void onDownloadSingleFileFailed(String errorMessage) {
            if (this.downloadTask != null) {
                UIDevice.showToastMessage(getActivity(), errorMessage);

                this.downloadTask.onDownloadSingleFileCompleted(true);
            }
        }

    public void setIndeterminateProgress(boolean indeterminate) {
        this.indeterminateProgress = indeterminate;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        super.checkLeftButton();
    }

    /**
     * Lists again the folder held by the top adapter. With no top adapter or folder path it falls
     * back to "/" rather than rootDir.
     */
    @Override
    public void reload() {
        adapter.resetThumbnailDownloadState();
        String path = "/";
        Object originalEntry = null;

        if (topAdapter != null) {
            TransferFileEntry entry = topAdapter.getFolderEntry();
            if ( null != entry && null != entry.mPath ) {
                path = entry.mPath;
                originalEntry = entry.mOriginalEntry;
            }
        }

        fileListTask = new TransferGetFileListTask(this.api, path, originalEntry, this);
        fileListTask.execute();
    }
}
