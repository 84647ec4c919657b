/*
 * A file list fragment for desktop transfers. It takes its TransferAPI from the current
 * TransferManager instance and shows a plain Back button on the left. Once a download completes,
 * it closes the screen with RESULT_OK.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;

import com.belrazo.binder.ui.common.FileBrowserFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class DesktopFileListFragment extends TransferFileListFragment {
    @Override
    protected void checkLeftButton() {
        if (mActionBarView != null) {
            mActionBarView.showDefaultBackButton(FileBrowserFragment.LeftButtonState.BACK, R.string.Back);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void getApi(Activity activity) {
        // With no current TransferManager, api keeps its earlier value. Only a non-null api is
        // attached to the activity.
        if (TransferManager.getCurInstance() != null) {
            api = TransferManager.getCurInstance().getAPI(this);
        }
        if (null != api)
            api.attach(activity);
    }

    @Override
    public void onDownloadFileComplete(List<String> paths) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        // The list is refreshed only when no paths are reported.
        if (paths == null)
            adapter.notifyDataSetChanged();

        hideProgress();

        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);
    }
}
