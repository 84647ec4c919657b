package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Browses a binder's folders and lets the user tick files; Done hands the ticked files, with this
 * fragment's arguments (action_id and the caller's extras), to the presenter, which posts them.
 */
public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, FilesAdapter.OnFileItemClickListener,
        SelectFilesView {

    private RecyclerView recyclerView;
    private FilesAdapter adapter;
    private BinderObject binder;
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
                actionBarView.setTitle(R.string.Select_Files);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left_text) {
            if (currentFolder != null) {
                openFolder(currentFolder.getParent());
            } else {
                UIDevice.popFragment(getActivity());
            }
        } else if (viewId == R.id.btn_right_text) {
            List<DecoratedFile> selected = new ArrayList<>();
            for (BinderFile file : adapter.getSelectedFiles()) {
                selected.add(adapter.getItem(file));
            }
            if (!selected.isEmpty()) {
                mPresenter.onFilesSelected(selected, getArguments());
            }
            closeView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String binderId = getArguments().getString("binder_id", null);
        if (binderId != null) {
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }
        adapter = new FilesAdapter(this, null, false);
        adapter.setSelectable(true);
        mPresenter = new SelectFilesPresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        adapter.setListItems(folders, files, false, false, 0);
    }

    private void openFolder(BinderFolder folder) {
        if (binder == null) {
            return;
        }
        currentFolder = folder;
        mPresenter.openFolder(folder);
    }

    @Override
    public void onFileCellClick(View v, int pos, long eventType) {
        DecoratedFile item = adapter.getItem(pos);
        if (item != null && item.isFolder()) {
            openFolder((BinderFolder) item.getSource());
        }
    }

    @Override
    public void onFileCellSelected(View v, int pos, long checkedId, boolean checked) {
    }

    @Override
    public void onViewModeClick(View v, int pos, long eventType) {
    }

    @Override
    public void onFileInfoClick(View v, int pos, long rowId) {
    }

    @Override
    public void onFileUploadCanceled(View v, int pos, long rowId) {
    }

    @Override
    public void signFile(int pos) {
    }

    @Override
    public void declineSignFile(int pos) {
    }
}
