/*
 * A list fragment for browsing a folder tree and checking files to import, keeping one adapter per
 * opened folder level on a stack. navigateTo pushes a new adapter tagged with the folder in
 * topEntry, and fillIntoTopEntry fills the top adapter with entries. Both rely on topAdapter
 * mirroring the top of mEntries. Tapping a folder stores it in topEntry and asks the subclass to
 * list it. Tapping a file keeps its check only if the subclass accepts its type and size. The
 * action bar's right button switches between Cancel and Import as items are checked, and onBack
 * pops a level, leaving the fragment once the last level is gone.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class FileBrowserFragment<T> extends MXListFragment
    implements View.OnClickListener, SimpleBarConfigurationFactory {

    /**
     * Adapter at the top of mEntries and shown in the list; fillIntoTopEntry and getCheckedItems
     * depend on it, and it is null after onDestroy.
     */
    protected FileBrowserAdapter<T> topAdapter;
    protected T topEntry;
    /**
     * One adapter per folder level opened; size 1 is the root level and 2 or more means a back
     * step is possible. Set to null in onDestroy, which is why callers check for null.
     */
    protected Stack<FileBrowserAdapter<T>> mEntries = new Stack<>();
    protected ActionBarView mActionBarView;

    /**
     * Gives an empty array when there is no list view, so getCheckedItems can still count without
     * one.
     */
    private SparseBooleanArray getCheckedItemPositions2() {
        if (getListView() == null) {
            return new SparseBooleanArray();
        }
        return getListView().getCheckedItemPositions();
    }

    /**
     * Shows Cancel when nothing is checked and Import when at least one item is; the enum passed
     * along is what onClick reads back from the button's tag.
     */
    private void updateRightButton() {
        List<T> entries = getCheckedItems();
        if (mActionBarView == null) {
            return;
        }
        if (entries == null || entries.isEmpty()) {
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        } else {
            mActionBarView.showRightButtonAsNormal(R.string.Import, RightButtonAction.UPLOAD);
        }
    }

    /**
     * For subclasses: Back with two or more levels, otherwise the sign-out label from
     * getSignOutRes or no left button. Assumes mActionBarView is already set.
     */
    protected void checkLeftButtonWithSignOut(boolean showSignOutButton) {
        if (mEntries != null && mEntries.size() >= 2) {
            mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
        } else {
            if (showSignOutButton) {
                int resId = getSignOutRes();
                mActionBarView.showLeftButtonAsNormal(resId, LeftButtonState.SIGN_OUT);
            } else {
                mActionBarView.hideLeftButton();
            }
        }
    }

    /**
     * Empty hook run after item clicks, back steps, resume and bar configuration; a subclass can
     * override it, for example with checkLeftButtonWithSignOut.
     */
    protected void checkLeftButton() {
    }

    /**
     * clear and addAll each notify the list while the adapter's notify flag is on; the right
     * button is then refreshed from whatever positions are still checked.
     */
    protected void fillIntoTopEntry(List<T> entries) {
        EnhancedArrayAdapter<T> adapter = topAdapter;
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(entries);
            updateRightButton();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean forTopBar) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                checkLeftButton();
                updateRightButton();
            }
        };
    }

    /**
     * Checked positions can keep entries whose value is false after being unchecked, so valueAt
     * filters them, and positions past the current item count are skipped. Example: {0:true,
     * 3:false, 5:true} over 4 items yields only item 0.
     */
    protected List<T> getCheckedItems() {
        List<T> checkedItems = new ArrayList<>();
        SparseBooleanArray checkedItemPositions = getCheckedItemPositions2();
        int checkedItemCount = checkedItemPositions != null ? checkedItemPositions.size() : 0;
        if (checkedItemCount == 0 || topAdapter == null) {
            return checkedItems;
        }
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (checkedItemPositions.valueAt(i)) {
                int key = checkedItemPositions.keyAt(i);
                if (key < getListView().getAdapter().getCount()) {
                    T item = (T) getListView().getAdapter().getItem(key);
                    checkedItems.add(item);
                }
            }
        }
        return checkedItems;
    }

    @Override
    public ListView getListView() {
        return super.getListView();
    }

    /**
     * Returns the index-th checked item in list order, or null when out of range; with 2 checked
     * items, index 2 gives null.
     */
    protected T getSelectedItem(int index) {
        List<T> checkedItems = getCheckedItems();
        if (checkedItems == null) {
            return null;
        }
        if (index < checkedItems.size() && index >= 0) {
            return checkedItems.get(index);
        }
        return null;
    }

    protected int getSignOutRes() {
        return R.string.Sign_Out;
    }

    protected boolean isEmpty() {
        if (mEntries == null) {
            return true;
        }
        return mEntries.isEmpty();
    }

    /**
     * True only with more than one level, so a back press steps up a folder instead of leaving the
     * browser.
     */
    public boolean isOnTop() {
        return mEntries != null && mEntries.size() > 1;
    }

    protected abstract boolean isExceededSizeLimit(T entry);

    protected abstract boolean isFile(T entry);

    protected abstract boolean isSupportedFileType(T entry);

    protected abstract void listFolder(T entry);

    protected abstract void listRootFolder();

    protected abstract void onSignOut();

    protected abstract void onUpload(List<T> entries);

    protected abstract void reload();

    protected abstract FileBrowserAdapter<T> createAdapter(String title);

    /**
     * Ignored for an empty title or after onDestroy. The right button goes back to Cancel because
     * the new list has no checks. topEntry must already hold the folder being opened, since the
     * new adapter is tagged with it before being pushed and shown.
     */
    protected void navigateTo(String title) {
        if (TextUtils.isEmpty(title) || mEntries == null) {
            return;
        }
        if (mActionBarView != null) {
            mActionBarView.setTitle(title);
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        }

        FileBrowserAdapter<T> adapter = createAdapter(title);

        topAdapter = adapter;
        adapter.setFolderEntry(topEntry);
        mEntries.push(adapter);

        getListView().setAdapter(adapter);
    }

    /**
     * Popping the last level, or having none, pops the fragment through UIDevice. Otherwise the
     * previous adapter becomes top and visible again, and the title is taken from its entry name.
     */
    public void onBack() {
        if (mEntries == null) {
            return;
        }

        if (mActionBarView != null) {
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        }

        if (mEntries.isEmpty()) {
            UIDevice.popFragment(getActivity());
        } else {
            mEntries.pop();
            if (!mEntries.isEmpty()) {
                updateLeftButton();
                checkLeftButton();

                FileBrowserAdapter<T> adapter = mEntries.peek();
                topAdapter = adapter;
                super.getListView().setAdapter(adapter);

                if (mActionBarView != null) {
                    mActionBarView.setTitle(adapter.getEntryName());
                }
            } else {
                UIDevice.popFragment(getActivity());
            }
        }
    }

    /**
     * The button's action is read from the tag set when it was shown. Cancel ends the adaptive UI
     * with RESULT_CANCELED, and Import hands the checked items to onUpload.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            LeftButtonState state = (LeftButtonState) v.getTag();
            if (state == LeftButtonState.SIGN_OUT) {
                onSignOut();
            } else if (state == LeftButtonState.BACK) {
                onBack();
            }
        } else if (id == R.id.btn_right_text) {
            RightButtonAction action = (RightButtonAction) v.getTag();
            if (action == RightButtonAction.CANCEL) {
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            } else if (action == RightButtonAction.UPLOAD) {
                onUpload(getCheckedItems());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEntries != null) {
            mEntries.clear();
            mEntries = null;
        }
        topAdapter = null;
    }

    /**
     * In multiple choice mode the list has already toggled the tapped row's check, so an
     * unsupported file or one over the size limit is unchecked again and a toast explains why.
     * With an empty stack the tap only lists the root folder.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (isEmpty()) { // list the root folder by default if we have an empty stack
            listRootFolder();
        } else if (topAdapter != null) {
            T entry = (T) l.getAdapter().getItem(position);
            if (isFile(entry)) {
                if (isSupportedFileType(entry)) {
                    if (!isExceededSizeLimit(entry)) {
                        updateRightButton();
                    } else {
                        l.setItemChecked(position, false);
                        UIDevice.showToastMessage(getActivity(), getString(R.string.You_have_exceeded_the_limit_on_file_size));
                    }
                } else {
                    l.setItemChecked(position, false);
                    UIDevice.showToastMessage(getActivity(), getString(R.string.This_file_format_is_not_currently_supported));
                }
            } else {
                // go to next level
                topEntry = entry;
                listFolder(entry);
            }
        }
        updateLeftButton();
        checkLeftButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLeftButton();
        updateRightButton();
    }

    /**
     * The host activity must be an MXStackActivity for the cast to work. Multiple choice mode lets
     * several files be checked, and the root folder is listed straight away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarView = ((MXStackActivity) getActivity()).getActionBarView();
        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listRootFolder();
    }

    /**
     * Hides the button with no levels, else shows Back; checkLeftButton runs right after it, so a
     * subclass override can replace this choice.
     */
    private void updateLeftButton() {
        if (mActionBarView != null) {
            if (isEmpty()) {
                mActionBarView.hideLeftButton();
            } else {
                mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
            }
        }
    }

    /**
     * Values are stored as button tags and compared in onClick to pick the action.
     */
    public enum LeftButtonState {
        BACK, SIGN_OUT
    }

    private enum RightButtonAction {
        CANCEL, UPLOAD
    }
}
