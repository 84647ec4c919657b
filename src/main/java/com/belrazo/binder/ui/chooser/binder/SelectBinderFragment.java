/*
 * Shows the user's binders as a searchable list and, when a writable binder is tapped, pushes the
 * next chooser screen for it: a folder, page or file picker, chosen by the fragment arguments. A
 * SelectBinderPresenterImpl, built and initialized in onCreate, loads binders and calls
 * updateBinders, which refills the adapter. The presenter also creates new binders from the
 * create-binder dialog and reports back through onNewBinderCreateSuccess. The adapter and source
 * binder id are set up in onCreate, so they exist before onViewCreated attaches the search box and
 * scroll listener and asks the presenter to load. Read-only binders stay listed but greyed and
 * cannot be picked.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, SimpleBarConfigurationFactory, SelectBinderView {
    public static final String TAG = "select_binder_fragment";

    /**
     * Argument keys read through getArguments(); each flag has its own default when the key, or
     * the whole arguments bundle, is missing.
     */
    public static final String ARG_SHOW_BINDER_DIRECTLY = "show_binder_directly";
    public static final String ARG_SHOW_FILES = "show_files";
    public static final String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    public static final String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public static final String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public static final String ARG_SHOW_PAGES = "show_pages";

    protected SelectBinderPresenter mPresenter;
    protected BindersAdapter mTopicListAdapter;
    private ClearableEditText searchEditText;

    /**
     * Id of the binder the chooser was opened from, read from the "sourceBoardId" argument; the
     * adapter marks it as current, and updateBinders may drop it from the list.
     */
    private String sourceBoardId = null;

    /**
     * Binder being copied, if any, unwrapped from the "UserBinderVO" argument; here it only seeds
     * the default name in the create-binder dialog.
     */
    private UserBinder sourceBinder = null;

    /**
     * Set once the single-binder shortcut in updateBinders has fired, so later reloads list that
     * binder instead of navigating to it again.
     */
    private boolean mBinderShownDirectly = false;

    /**
     * With no arguments at all, files are shown; once arguments exist, a missing key means false,
     * so callers that pass arguments must set ARG_SHOW_FILES to reach the file picker.
     */
    private boolean shouldShowFiles() {
        if (getArguments() == null) {
            return true;
        }
        return getArguments().getBoolean(ARG_SHOW_FILES, false);
    }

    private boolean shouldShowPages() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_SHOW_PAGES, false);
    }

    private boolean shouldShowBinderDirectly() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_SHOW_BINDER_DIRECTLY, false);
    }

    private void destroyAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean shouldOnlyShowFolders() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_ONLY_SHOW_FOLDERS);
    }

    /**
     * Returns null when there are no arguments or no wrapped UserBinderVO under that key.
     */
    private UserBinder getSourceBinder() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            return vo.toUserBinder();
        }
        return null;
    }

    /**
     * Writable means an access type of at least 200; a null binder is never writable.
     */
    protected boolean canWrite(UserBinder binder) {
        return binder != null && binder.getAccessType() >= 200;
    }

    /**
     * The bar shows the Select title, no left button and a Cancel button on the right, the same in
     * both orientations.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscapeMode) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select);
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    /**
     * Supplies the content of the create-binder dialog. When a source binder is being copied, the
     * field is prefilled with its copy name and fully selected, so typing replaces it. Other
     * dialogs get null.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        if ("create_binder_dlg".equals(dialog.getTag())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            final EditText editText = (EditText) view.findViewById(R.id.editText);
            if (sourceBinder != null) {
                String newName = this.getString(R.string._s_Copy, sourceBinder.getName());
                editText.setText(newName);
                editText.setSelection(0, newName.length());
            }
            return view;
        }

        return null;
    }

    /**
     * The feature flag wins: when it is disabled the current binder is always hidden; otherwise it
     * is shown unless the arguments set ARG_SHOW_CURRENT_BINDER to false.
     */
    protected boolean hasCurrentBinder() {
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        }
        if (getArguments() == null) {
            return true;
        }
        return getArguments().getBoolean(ARG_SHOW_CURRENT_BINDER, true);
    }

    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return canWrite(binder);
    }

    /**
     * Starts a load in addition to the one that presenter.onViewCreate begins in onViewCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    /**
     * Read-only binders are ignored. The next fragment receives a copy of this fragment's
     * arguments with "UserBinderVO" replaced by the tapped binder, so flags such as ARG_SHOW_FILES
     * carry forward.
     */
    protected void onBoardSelected(UserBinder binder) {
        // if binder accessType are ACCESS_TYPE_READ, we will not allow doing anything.
        if (!isCellAccessoryVisible(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }
        Bundle savedBundle = new Bundle();
        Bundle args = getArguments();
        if (args != null) {
            savedBundle.putAll(args);
        }
        savedBundle.remove("UserBinderVO");
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(binder);
        savedBundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        // Checked in the order folders, pages, files; if arguments exist but none of these flags
        // is set, nothing is pushed.
        if (shouldOnlyShowFolders()) {
            SelectFolderFragment fragment = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), fragment, savedBundle, true, SelectFolderFragment.TAG);
        } else if (shouldShowPages()) {
            // Page and file pickers also get the binder id as a plain string under "binder_id".
            savedBundle.putString("binder_id", binder.getBinderId());
            SelectPageFragment fragment = new SelectPageFragment();
            UIDevice.pushFragment(getActivity(), fragment, savedBundle, true);
        } else if (shouldShowFiles()) {
            savedBundle.putString("binder_id", binder.getBinderId());
            SelectFilesFragment fragment = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), fragment, savedBundle, true);
        }
    }

    /**
     * A click on the btn_right_text view cancels the whole chooser by tearing down the adaptive
     * UI.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            destroyAdaptiveUi();
        }
    }

    /**
     * Reads the name from the dialog's own view. A blank name creates nothing, and the keyboard is
     * hidden either way. The result comes back through onNewBinderCreateSuccess or
     * onNewBinderCreateFailed.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("create_binder_dlg".equals(dialog.getTag())) {
            final EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String topicName = editText.getText().toString();
            if (!TextUtils.isEmpty(topicName)) {
                if (mPresenter != null) {
                    mPresenter.createBinder(topicName);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Source id and binder are read before the adapter is built, because the adapter is given
        // the current binder id right after.
        sourceBoardId = getSourceBoardId();
        sourceBinder = getSourceBinder();
        mTopicListAdapter = new BindersAdapter(getActivity()) {
            @Override
            protected View newView(Context context, int pos, ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
                ViewHolder holder = new ViewHolder();
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.text = (TextView) view.findViewById(R.id.title);
                holder.accessory = (ImageView) view.findViewById(R.id.accessory);
                holder.extIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                view.setTag(holder);
                ImageRecycler.addAdapterView(this, view);
                return view;
            }

            @Override
            protected void bindView(View view, Context context, int pos) {
                // Rows with no item are left unchanged.
                UserBinder binder = super.getItem(pos);
                if (binder == null) {
                    return;
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                String name = BinderUtil.getDisplayTitle(binder);
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
                holder.text.setText(name);
                // Read-only binders stay listed, but their title is drawn in the mxCommon5 colour
                // instead of black.
                int colorId = canWrite(binder) ? android.R.color.black : R.color.mxCommon5;
                holder.text.setTextColor(ApplicationDelegate.getColor(colorId));

                holder.cover.showCover(binder);

                holder.accessory.setVisibility(isCellAccessoryVisible(binder) ? View.VISIBLE : View.GONE);
                // The external indicator needs both the binder's own flag and the
                // enable_external_indicator feature flag.
                if (binder.isExternal() && Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                    holder.extIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.extIndicator.setVisibility(View.GONE);
                }
            }
        };
        mTopicListAdapter.setCurrentBinderId(sourceBoardId);
        setListAdapter(mTopicListAdapter);
        // The presenter is initialized here, before onViewCreated, because initialize creates the
        // interactor that the load in onViewCreate uses.
        mPresenter = new SelectBinderPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Images are recycled before the adapter is dropped; after this, the search and scroll
        // listeners find a null adapter and do nothing.
        super.onDestroy();
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus on the search box hides the keyboard.
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions beyond the adapter count and null items are ignored; the keyboard is hidden
        // before navigating.
        if (position > getListAdapter().getCount()) {
            return;
        }
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null) {
            return;
        }
        onBoardSelected(binder);
    }

    @Override
    public void onNewBinderCreateFailed(int errorCode, String errorMessage) {
    }

    /**
     * The new binder is opened at once if it is writable, and then the list reloads so the binder
     * also appears there.
     */
    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        onBoardSelected(binder);
        reloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        // Each text change refilters the adapter, and emptying the box also hides the keyboard.
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String text) {
                if (mTopicListAdapter != null) {
                    mTopicListAdapter.setFilterString(text);
                    mTopicListAdapter.filter();
                    if (TextUtils.isEmpty(text)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }

            @Override
            public void onTextCleared() {

            }
        });

        searchEditText.setOnFocusChangeListener(this);

        // While the list moves, the adapter is flagged as scrolling. Returning to idle clears the
        // flag and refreshes, so visible rows are rebound with the flag off.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                if (mTopicListAdapter == null) {
                    return;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mTopicListAdapter.setScrolling(false);
                    mTopicListAdapter.notifyDataSetChanged();
                } else {
                    mTopicListAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // Hands this view to the presenter, which shows progress and starts loading.
        mPresenter.onViewCreate(this);
    }

    protected void reloadData() {
        if (mPresenter != null) {
            mPresenter.loadBinders();
        }
    }

    /**
     * Opens a binder straight away when exactly one binder arrives, ARG_SHOW_BINDER_DIRECTLY is
     * set and the shortcut hasn't fired before. That binder is still added to the list afterwards.
     */
    @Override
    public void updateBinders(Collection<UserBinder> binders) {
        if (binders != null && binders.size() == 1 && shouldShowBinderDirectly() && !mBinderShownDirectly) {
            mBinderShownDirectly = true;
            for (UserBinder userBinder : binders) {
                onBoardSelected(userBinder);
            }
        }

        mTopicListAdapter.clear();

        // When the current binder is hidden, the first entry whose id equals sourceBoardId is
        // removed from the passed collection itself. For example, binders A, B, C with
        // sourceBoardId B leave A and C in the list. An empty sourceBoardId removes nothing.
        if (!hasCurrentBinder() && binders != null) {
            Iterator<UserBinder> iter = binders.iterator();
            while (iter.hasNext()) {
                UserBinder binder = iter.next();
                if (!TextUtils.isEmpty(sourceBoardId) && TextUtils.equals(binder.getBinderId(), sourceBoardId)) {
                    iter.remove();
                    break;
                }
            }
        }

        if (binders != null) {
            mTopicListAdapter.addAll(binders);
        }
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    /**
     * Null when there are no arguments or no "sourceBoardId" string.
     */
    private String getSourceBoardId() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("sourceBoardId");
    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }
}
