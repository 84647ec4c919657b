/*
 * Binder picker used for forwarding. Picking a binder the user cannot write to is logged and
 * ignored; otherwise the adaptive UI is torn down, and the choice and this fragment's arguments go
 * to the presenter. Row accessories are always hidden.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

public class ForwardBinderFragment extends SelectBinderFragment {

    public final static String TAG = "forward_binder_fragment";

    @Override
    protected void onBoardSelected(UserBinder binder) {
        if (!super.canWrite(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }
        UIDevice.destroyAdaptiveUI(getActivity());
        if (mPresenter != null) {
            mPresenter.onBoardSelected(binder, this.getArguments());
        }
    }

    @Override
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return false;
    }

}
