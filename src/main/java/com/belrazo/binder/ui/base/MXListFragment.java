/*
 * ListFragment base with a pause-aware dialog queue: showDialog queues by tag while paused, and
 * onResume shows the queue through getFragmentManager and clears it. Progress and errors are shown
 * through MXProgressHUD and a Toast, and mRootView's drawables are unbound when the view is
 * destroyed.
 */
package com.belrazo.binder.ui.base;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class MXListFragment extends ListFragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {

    protected View mRootView;
    private boolean paused;
    private static final String logTag = MXListFragment.class.getSimpleName();

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // avoid memory leak when rotate
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        Iterator<String> iterator = pendingDialogs.keySet().iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            pendingDialogs.get(tag).show(super.getFragmentManager(), tag);
        }
        pendingDialogs.clear();
    }

    /**
     * A LinkedHashMap shows queued dialogs in the order first requested; a repeated tag replaces
     * the fragment but keeps its original position.
     */
    private LinkedHashMap<String, DialogFragment> pendingDialogs = new LinkedHashMap<String, DialogFragment>();

    public void showDialog(DialogFragment fragment, String tag) {
        Log.i(logTag, "showDialog(), tag={}, mPaused={}", tag, paused);
        if (paused) {
            pendingDialogs.put(tag, fragment);
        } else {
            fragment.show(super.getFragmentManager(), tag);
        }
    }


    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }
}
