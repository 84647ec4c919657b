/*
 * Lets the user browse a binder's folders in a grid and pick a page, handing its thumbnail back to
 * the calling activity. onCreate builds a BinderObject from the binder_id argument and gives it to
 * a new presenter; onViewCreated wires the grid and adapter, then calls the presenter's
 * onViewCreate, and the presenter fills the grid through setListItems. Tapping a folder cell opens
 * it through the presenter, and Back walks up through the current folder's parent or pops the
 * fragment at the top level. Cancel closes the adaptive UI, and a preview click closes it with
 * RESULT_OK and the thumbnail.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class SelectPageFragment extends MvpFragment<SelectPagePresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, FilesAdapter.OnFileItemClickListener,
        SelectPageAdapter.OnPreviewClickListener, SelectPageView {

    private final static String logTag = SelectPageFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private SelectPageAdapter adapter;
    private boolean useAdaptiveBar;
    private ActionBarView actionBar;
    private BinderObject binder;
    /**
     * Mirrors the folder last opened through openFolder; null means the top level, where Back pops
     * the fragment.
     */
    private BinderFolder currentFolder = null;

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean useAdaptiveBar) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(final ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select_Page);
                // These fields are set only once the action bar actually runs configure.
                SelectPageFragment.this.useAdaptiveBar = useAdaptiveBar;
                SelectPageFragment.this.actionBar = actionBarView;
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The left text button acts as Back and the right one as Cancel.
        if (viewId == R.id.btn_left_text) {
            if (currentFolder != null) {
                // A folder without a parent passes null, which makes currentFolder null, so the
                // next Back pops the fragment.
                openFolder(currentFolder.getParent());
            } else {
                UIDevice.popFragment(getActivity());
            }
        } else if (viewId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set, since getArguments is read without a check. Without binder_id,
        // binder stays null: the presenter is initialized with null and openFolder does nothing.
        String binderId = args.getString("binder_id", null);
        if (binderId != null) {
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }
        // This fragment serves as both the preview listener and the file cell listener.
        adapter = new SelectPageAdapter(this, this);
        mPresenter = new SelectPagePresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return mRootView;
    }

    @Override
    public void onFileCellClick(View v, int pos, long eventType) {
        Log.d(logTag, "onFileCellClick() begin");
        if (adapter == null)
            return;
        DecoratedFile pageThumbModel = adapter.getItem(pos);

        // Only folder cells navigate; clicks on other cells do nothing here.
        if (pageThumbModel != null && pageThumbModel.isFolder()) {
            BinderFolder folder = (BinderFolder) pageThumbModel.getSource();
            openFolder(folder);
        }
        Log.d(logTag, "onFileCellClick() end");
    }

    /**
     * The remaining FilesAdapter listener callbacks are left empty; only cell clicks and preview
     * clicks act in this screen.
     */
    @Override
    public void onFileCellSelected(View v, int pos, long checkedId, boolean checked) {

    }

    @Override
    public void onFileInfoClick(View v, int pos, long rowId) {

    }

    @Override
    public void onFileUploadCanceled(View v, int pos, long rowId) {

    }

    @Override
    public void onPreviewClick(DecoratedFile pageThumbModel) {
        Log.d(logTag, "onPreviewClick()");

        Intent data = new Intent();
        String path = null;
        // The result carries a data URI and the item's name only when the item has a non-empty
        // thumbnail path; otherwise an empty Intent still comes back with RESULT_OK.
        if (pageThumbModel != null && !TextUtils.isEmpty((path = pageThumbModel.getThumbnailPath()))) {
            data.setData(Uri.parse(path));
            data.putExtra("binder_cover_image", pageThumbModel.getName());
        }
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        int columns = super.getResources().getInteger(R.integer.pages_thumb_grid_columns);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes the whole row, so with 3 columns it spans 3 and a tile spans 1;
                // with no adapter, every position spans the row.
                boolean isHeader = adapter == null || adapter.isHeader(position);
                return isHeader ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The presenter gets the view last, after the adapter is attached, so the setListItems
        // calls it triggers find the adapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            // The grid is rebuilt from scratch: folders first, then files, with headers added by
            // add, and sort reorders and refreshes; null lists are skipped.
            adapter.clear();
            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }

            if (files != null) {
                for (BinderFile f : files) {
                    adapter.add(f);
                }
            }
            adapter.sort();
        }
    }

    private void openFolder(BinderFolder folder) {
        // Without a binder there is nothing to browse, so navigation is ignored.
        if (binder == null)
            return;

        currentFolder = folder;
        mPresenter.openFolder(folder);
    }

    @Override
    public void onViewModeClick(View v, int pos, long eventType) {

    }

    @Override
    public void signFile(int pos) {

    }

    @Override
    public void declineSignFile(int pos) {

    }


}
