/*
 * Preview variant whose share button asks the presenter to create the clip file in the folder from
 * the arguments; every other click is handled by the base class.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.os.Bundle;
import android.view.View;

import com.belrazo.sdk.R;

public class SaveClipFragment extends AbsClipPreviewFragment {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_share_button) {
            shareClip();
        } else {
            super.onClick(v);
        }
    }

    private void shareClip() {
        if (mPresenter != null) {
            mPresenter.share(mClipInfo, mBinderFolder);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
