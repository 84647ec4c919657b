/*
 * Base fragment whose subclasses build their view in the onCreateView(Bundle) hook by calling
 * setContentView; the framework onCreateView then returns that view. A paused flag, kept by
 * onPause and onResume, routes showDialog requests into a tag-keyed queue that onResume shows and
 * clears. For retained instances, onAttach caches the child fragment manager and puts it back into
 * the fragment by reflection on a later attach. Progress and error display implement MvpView
 * through MXProgressHUD and a Toast.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public abstract class MXFragment extends Fragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {

    private ViewGroup container;
    protected LayoutInflater mInflater;
    protected View mRootView;
    private boolean paused;
    private FragmentManager retainedChildFragmentManager;

    private static final String logTag = MXFragment.class.getSimpleName();

    protected View getContentView() {
        return contentView;
    }

    private View contentView;

    /**
     * Searches only the view set by setContentView; returns null before it is set or after
     * onDestroyView.
     */
    public View findViewById(int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    /**
     * Created on first call and cached until onDestroyView clears it.
     */
    protected FragmentManager getRetainedChildFragmentManager() {
        if (retainedChildFragmentManager == null) {
            retainedChildFragmentManager = getChildFragmentManager();
        }
        return retainedChildFragmentManager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only retained fragments take part; if the field can't be reached, the stack trace is
        // printed and attach carries on with the framework's own child manager.
        if (getRetainInstance()) {
            if (retainedChildFragmentManager != null) {
                try {
                    // Put the retained child fragment manager back into the fragment via reflection.
                    Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
                    childFragmentManagerField.setAccessible(true);
                    childFragmentManagerField.set(this, retainedChildFragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                retainedChildFragmentManager = getChildFragmentManager();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is finished when the SDK isn't initialized, but there is no early return, so
        // creation continues.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        this.container = container;
        // mInflater and container are stored first because setContentView(int) needs them inside
        // the hook; when the hook sets no view, the default Fragment result is returned.
        onCreateView(savedInstanceState);
        return contentView != null ? contentView : super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // avoid memory leak when rotate
        AndroidUtils.unbindDrawables(mRootView);
        // After this, setContentView(int) works again only once the next onCreateView stores a new
        // inflater.
        mInflater = null;
        this.container = null;
        this.contentView = null;
        this.retainedChildFragmentManager = null;

        MXProgressHUD.destory(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        // Queued dialogs are shown through getFragmentManager here, while an unpaused showDialog
        // uses the child fragment manager. Both collections are cleared together.
        Iterator<String> iterator = pendingDialogs.keySet().iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            pendingDialogs.get(tag).show(super.getFragmentManager(), tag);
        }
        pendingDialogs.clear();
        pendingDialogTags.clear();
    }

    protected void setContentView(int resId) {
        // Usable only while mInflater is set; the layout gets container's layout params but is not
        // attached to it.
        setContentView(mInflater.inflate(resId, container, false));
    }

    protected void setContentView(View v) {
        contentView = v;
    }

    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<String, DialogFragment>();
    // Holds the queued tags strongly so their entries stay until onResume.
    private final List<String> pendingDialogTags = new ArrayList<String>();

    public void showDialog(DialogFragment fragment, String tag) {
        Log.i(logTag, "showDialog(), tag={}, mPaused={}", tag, paused);
        // When paused, the tag is also kept in pendingDialogTags; a repeated tag replaces the
        // queued fragment in the map.
        if (paused) {
            pendingDialogTags.add(tag);
            pendingDialogs.put(tag, fragment);
        } else {
            fragment.show(super.getChildFragmentManager(), tag);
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
