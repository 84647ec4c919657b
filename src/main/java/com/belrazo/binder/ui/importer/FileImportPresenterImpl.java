package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@code FileImportPresenter} implementation.
 */
public class FileImportPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener,
        BinderInteractor.OnBinderCallback, FileImportPresenter {

    private static final String TAG = FileImportPresenterImpl.class.getSimpleName();
    /**
     * Holds only the visible entries. It is passed to the view by reference, and the fragment
     * sorts it in place.
     */
    private final List<FileImportEntry> displayEntries = new ArrayList<>();
    /**
     * Every filter-allowed entry from SAVE_ID_MAP, whether the user enabled it or not.
     * getAvailableEntries returns this list itself, so each refresh clears and refills it.
     */
    private final List<FileImportEntry> availableEntries = new ArrayList<>(20);
    private final String binderId;
    private final AddFileManager.BinderTypeEntryFilter requestConfig;
    private final SharedPreferences preferences;
    /**
     * Starts with null tags and is replaced only when the fetched capabilities contain "tags".
     */
    private AddFileManager.OrgConfig orgConfig = new AddFileManager.OrgConfig(null);
    private BinderInteractor binderInteractor;
    private FileImportView view;

    /**
     * @param context       context where is used SharedPreferences
     * @param binderId      binder id filter
     * @param requestedFrom indication of the usage area
     */
    public FileImportPresenterImpl(Context context, final String binderId, String requestedFrom) {
        this.binderId = binderId;
        this.requestConfig = new AddFileManager.BinderTypeEntryFilter(requestedFrom);
        this.preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);

    }

    /**
     * Entry 0 goes first when allowed and is never added to availableEntries. Each allowed
     * SAVE_ID_MAP entry is then added to availableEntries, and also to displayEntries if the saved
     * bits enable it. The MORE entry comes last. For example, an allowed but user-disabled entry
     * shows up under "more" but not in the row.
     */
    private void refreshEntries() {
        SparseBooleanArray bits = AddFileManager.UserConfig.read(preferences);
        displayEntries.clear();
        availableEntries.clear();
        if (isEntryEnabled(0)) displayEntries.add(new FileImportEntry(0, false));

        for (int i = 0, l = AddFileManager.UserConfig.SAVE_ID_MAP.size(); i < l; i++) {
            int entryId = Integer.valueOf(AddFileManager.UserConfig.SAVE_ID_MAP.keyAt(i));
            if (isEntryEnabled(entryId)) {
                boolean enabled = AddFileManager.UserConfig.isUserEnabled(entryId, bits);
                FileImportEntry entry = new FileImportEntry(entryId, enabled);
                availableEntries.add(entry); // add to the list of available entries
                if (enabled) {
                    // cloud storage entries are shown without color filter
                    if (AddFileManager.isCloudStorageEntry(entryId)) {
                        // Turns the colour filter off for cloud storage entries before they are
                        // shown.
                        entry.setColorFilter(false);
                    }
                    displayEntries.add(entry); // add to the visible list of entries
                }
            }
        }
        // add the "more" entry when it is enabled
        if (isEntryEnabled(21)) {
            displayEntries.add(FileImportEntry.MORE);
        }

        // update the list of entries in the view
        if (view != null) {
            view.setListItems(displayEntries);
        }
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        // Stops preference-driven refreshes; it is the counterpart of the registration in
        // initialize.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public List<FileImportEntry> getAvailableEntries() {
        return availableEntries;
    }

    @Override
    public void onBinderLoadSuccess(boolean isMsgBinder) {
        // Fetches the owner capabilities before the first refresh, so both the binder and the org
        // tags are known.
        loadOrgConfig();
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
        // After a binder error, entries are refreshed with the default null-tag org config.
        refreshEntries();
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {
        refreshEntries();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long lastTyping) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // refresh the list of entries
        if ("ids-v2".equals(key)) {
            refreshEntries();
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void initialize(String requestedFrom) {
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreate(FileImportView view) {
        // The view is attached first so the refresh below, or a later callback, can deliver the
        // list to it.
        this.view = view;
        displayEntries.clear();
        if (TextUtils.isEmpty(binderId)) {
            refreshEntries();
        } else {
            binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(this);
            binderInteractor.load(binderId, null);
        }
    }

    private void loadOrgConfig() {
        if (binderInteractor != null) {
            // Does nothing once cleanup has cleared the interactor. Success and failure both end
            // in refreshEntries.
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> config) {
                    onCapabilitiesFetched(config);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    refreshEntries();
                }

                public void onCapabilitiesFetched(Map<String, Object> config) {
                    if (config.containsKey("tags")) {
                        // The value is cast unchecked and assumed to map String keys to String
                        // values.
                        Map<String, String> tags = (Map<String, String>) config.get("tags");
                        orgConfig = new AddFileManager.OrgConfig(tags);
                    }
                    refreshEntries();
                }
            });
        }
    }

    private boolean isEntryEnabled(int entryId) {
        boolean entryEnabled = requestConfig.isBinderTypeEnabled(entryId) &&
                orgConfig.isEntryAllowed(entryId) &&
                AddFileManager.EntryEnabledChecker.isEntryEnabled(entryId) &&
                AddFileManager.ClipEntrySupport.isSupported(entryId);

        if (binderInteractor != null) {
            return entryEnabled
                    && AddFileManager.TodoEntrySupport.isSupported(binderInteractor.getBinder(), entryId);
        }

        return entryEnabled;
    }
}
