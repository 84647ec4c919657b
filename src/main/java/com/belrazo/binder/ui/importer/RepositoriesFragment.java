/*
 * Shows a list of import entries, each with an icon, a label and an on/off switch, lets the user
 * toggle them, and saves the result when the Done button is pressed. The entries arrive as a
 * string argument of the form id=bool;id=bool, which onCreate parses into the list handed to a
 * RepositoriesPresenterImpl. The presenter exists before the view. Once onViewCreated has built
 * the adapter, the presenter pushes its entries back through setListItems. Taps flip an entry's
 * active flag in memory, and Done gathers all adapter items and passes them to the presenter's
 * save.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class RepositoriesFragment extends MXListFragment implements View.OnClickListener, SimpleBarConfigurationFactory, RepositoriesView {
    /**
     * Arguments key for the encoded entry string that onCreate reads and entries2String produces.
     */
    public static final String ARG_KEY_AVAILABLE_ENTRIES = "available-entries";

    private AppsAdapter adapter;
    private RepositoriesPresenter presenter;

    /**
     * Splits on ';' and then on '='. A piece without exactly one '=' is skipped, a non-numeric id
     * makes Integer.valueOf throw, and any value other than a case-insensitive "true" reads as
     * false. For "3=true;5=x" this yields id 3 active and id 5 inactive.
     */
    private static List<FileImportEntry> parseEntries(final String s) {
        final String[] entries = s.split(";");
        final List<FileImportEntry> appInfos = new ArrayList<>(entries.length);
        for (String pair : entries) {
            final String[] parts = pair.split("=");
            if (parts.length == 2) {
                final int id = Integer.valueOf(parts[0]);
                final FileImportEntry info = new FileImportEntry(id, Boolean.valueOf(parts[1]));
                // Entries for which isCloudStorageEntry holds get colorFilter false, which later
                // selects the row_app_no_colorfilter layout.
                if (AddFileManager.isCloudStorageEntry(id)) {
                    info.setColorFilter(false);
                }
                appInfos.add(info);
            }
        }
        return appInfos;
    }

    /**
     * Inverse of parseEntries: ids 3 (active) and 5 (inactive) become "3=true;5=false", and an
     * empty list gives an empty string. The builder reserves eight characters per entry only as a
     * starting capacity.
     */
    public static String entries2String(List<FileImportEntry> entries) {
        final int size = entries.size();
        final StringBuilder sb = new StringBuilder(size * 8);
        int i = 0;
        for (FileImportEntry e : entries) {
            sb.append(String.valueOf(e.getId()));
            sb.append("=");
            sb.append(String.valueOf(e.isActive()));
            // The pre-incremented counter equals size only on the last entry, so ';' goes between
            // entries and never after the last one.
            if (++i != size) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        final SimpleBarConfiguration factory = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Repositories);
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Done);
            }
        };
        return factory;
    }

    @Override
    public void onClick(View v) {
        // Only the right bar button is handled. The adapter's current items, including every
        // toggle made since the screen opened, are what gets saved.
        if (v.getId() == R.id.btn_right_text) {
            final List<FileImportEntry> entries = new ArrayList<>();
            for (int i = 0, max = adapter.getCount(); i < max; ++i) {
                final FileImportEntry item = adapter.getItem(i);
                if (item != null) {
                    entries.add(item);
                }
            }
            if (presenter != null) {
                presenter.save(entries);
            }
            // Runs after saving, and also runs when the presenter is null.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String s = getArguments().getString(ARG_KEY_AVAILABLE_ENTRIES);
        // A missing or empty argument gives an empty list and never reaches parseEntries.
        presenter = new RepositoriesPresenterImpl(ApplicationDelegate.getContext(), TextUtils.isEmpty(s) ? new ArrayList<FileImportEntry>(0) : parseEntries(s));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Nulling the presenter makes the null checks in onClick and onDestroyView skip it from
        // here on.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching stops the presenter from calling setListItems on a view whose list is
            // being torn down.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            final FileImportEntry item = adapter.getItem(position);
            if (item != null) {
                // The flip changes only the in-memory entry, which reaches storage only when Done
                // calls save.
                item.setActive(!item.isActive());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before onViewCreate, because the presenter calls setListItems
        // straight away and that adds to this adapter. A fresh adapter for each view keeps the
        // append in setListItems from duplicating rows.
        adapter = new AppsAdapter(getActivity());
        getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void setListItems(List<FileImportEntry> entries) {
        // A null or empty list leaves the adapter unchanged.
        if (entries != null && !entries.isEmpty()) {
            adapter.addAll(entries);
        }
    }

    private static class AppsAdapter extends EnhancedArrayAdapter<FileImportEntry> {

        /**
         * Caches the row's icon, label and switch so bindView need not look them up again.
         */
        private static class ViewHolder {

            final ImageView icon;
            final TextView label;
            final SwitchCompat stateSwitch;

            ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.text);
                stateSwitch = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }

            void bind(FileImportEntry entry) {
                final int entryId = entry.getId();
                icon.setImageResource(AddFileManager.UIConfig.getIconResId(entryId));
                label.setText(AddFileManager.UIConfig.getLabelResId(entryId));
                stateSwitch.setChecked(entry.isActive());
            }
        }

        AppsAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View v, Context context, int i) {
            // The tag is a ViewHolder because newView sets one on every row it inflates.
            final ViewHolder holder = (ViewHolder) v.getTag();
            holder.bind(getItem(i));
        }

        @Override
        public long getItemId(int position) {
            // The row id is the entry's own id, not its position.
            return getItem(position).getId();
        }

        @Override
        public int getItemViewType(int position) {
            // Entries with colorFilter true map to type 0 and the rest map to type 1.
            // getViewTypeCount must stay 2 to cover both.
            return !getItem(position).isColorFilter() ? 1 : 0;
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int vunused) {
            final View root;
            // Type 0 inflates row_app and type 1 inflates row_app_no_colorfilter, so each entry
            // gets the layout that matches its colorFilter flag.
            if (getItemViewType(position) == 0) {
                root = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            } else {
                root = LayoutInflater.from(context).inflate(R.layout.row_app_no_colorfilter, null);
            }
            root.setTag(new ViewHolder(root));
            return root;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }
}
