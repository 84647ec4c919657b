/*
 * Lets the user pick a binder to receive content handed to the app, then returns that choice to
 * the calling screen. Tapping a list item and successfully creating a new binder both lead to
 * returnBinderResult. That method ignores binders the user cannot write to. Otherwise it closes
 * the adaptive UI with RESULT_OK and the binder wrapped under "extra_open_in_binder". The right
 * text button clears the open-in URIs held by ApplicationDelegate before the parent handles the
 * click.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class OpenInFragment extends SelectBinderFragment {
    private static final String logTag = OpenInFragment.class.getSimpleName();

    @Override
    protected boolean hasCurrentBinder() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clearing here drops the URIs that OpenInHelper stored before this screen opened;
        // super.onClick still runs for every click, this one included.
        if (v.getId() == R.id.btn_right_text) {
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
        super.onClick(v);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), v);

        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        // A null list item cancels the whole chooser rather than leaving it open.
        if (binder == null) {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            return;
        }

        returnBinderResult(binder);
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        Log.v(logTag, "onNewBoardCreated()");
        returnBinderResult(binder);
    }

    private void returnBinderResult(UserBinder binder) {
        // For a binder the user can only view, this logs and returns, so the chooser stays open
        // and no result is sent.
        if (!super.canWrite(binder)) {
            Log.w(logTag, "onBinderClick(), you're viewer!");
            return;
        }

        // The fragment's own arguments are reused as the result extras, so whatever the caller
        // passed in comes back together with the chosen binder.
        Bundle res = getArguments();
        Intent it = new Intent();
        if (res == null)
            res = new Bundle();

        // The binder is copied into a UserBinderVO and wrapped with Parcels so it can travel
        // inside the result Intent.
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);

        res.putParcelable("extra_open_in_binder", Parcels.wrap(binderVO));
        if (res != null)
            it.putExtras(res);

        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, it);
    }
}
