/*
 * Holds the entry list, pushes it to the attached view, and writes entry states into the private
 * "apps" SharedPreferences. The fragment attaches itself through onViewCreate, which calls
 * setListItems at once, and detaches with onViewDestroy.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

class RepositoriesPresenterImpl implements RepositoriesPresenter {
    private final Context context;
    private RepositoriesView view;
    private List<FileImportEntry> entries;

    public RepositoriesPresenterImpl(final Context context, final List<FileImportEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void initialize(PartnerServiceFactory factory) {
        setServiceFactory(factory);
    }

    public void setServiceFactory(PartnerServiceFactory factory) {
    }

    @Override
    public void onViewCreate(RepositoriesView v) {
        attachView(v);
    }

    public void attachView(RepositoriesView view) {
        this.view = view;
        // A null view only clears the reference.
        if (view != null) {
            view.setListItems(entries);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void save(List<FileImportEntry> items) {
        final SharedPreferences preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        // Stored states are read first and updated in place, so ids absent from items keep their
        // saved state. A repeated id ends with its last value.
        final SparseBooleanArray entryStates = AddFileManager.UserConfig.read(preferences);
        for (FileImportEntry e : items) {
            entryStates.put(e.getId(), e.isActive());
        }
        AddFileManager.UserConfig.write(preferences, entryStates);
        // The saved list replaces the held one, so a later attachView shows the saved states.
        this.entries = items;
    }
}
