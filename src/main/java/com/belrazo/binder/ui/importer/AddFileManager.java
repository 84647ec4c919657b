/*
 * Decides which "add file" entries to offer, and stores the user's on/off choice for each one.
 * Entries are identified by the integer ENTRY_ID constants. Separate nested checkers gate each id
 * by binder type, SDK level, org public binders, org feature bits parsed from a JSON config,
 * Flaggr boolean resources and the cloud provider's extension list. UIConfig supplies icon and
 * label resources. UserConfig stores user choices in SharedPreferences under saved ids, translated
 * from the entry ids through SAVE_ID_MAP. UIConfig's static block must be able to reach
 * ApplicationDelegate, because EntryEnabledChecker reads UIConfig's provider when it first
 * initializes.
 */
package com.belrazo.binder.ui.importer;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class organizes, manages and persists IDs of "add file" entries.
 */
public final class AddFileManager {

    // NOTE!!! changing these values will probably make the user config lost!
    public static final int ENTRY_ID_INVALID = -1;
    public static final int ENTRY_ID_EMPTY = -2;
    public static final int ENTRY_ID_FOLDER = 0;
    public static final int ENTRY_ID_CLIP = 1;
    public static final int ENTRY_ID_GALLERY = 2;
    public static final int ENTRY_ID_CAMERA = 3;
    public static final int ENTRY_ID_CONTACT = 4;
    public static final int ENTRY_ID_LOCAL_SD = 5;
    public static final int ENTRY_ID_WHITEBOARD = 6;
    public static final int ENTRY_ID_NOTE = 7;
    public static final int ENTRY_ID_TODO = 8;
    public static final int ENTRY_ID_GEO_LOCATION = 9;
    public static final int ENTRY_ID_WEB = 10;
    public static final int ENTRY_ID_DESKTOP = 11;
    public static final int ENTRY_ID_BINDER_PAGE = 12;
    public static final int ENTRY_ID_GDRIVE = 13;
    public static final int ENTRY_ID_DROPBOX = 14;
    public static final int ENTRY_ID_BOX = 15;
    public static final int ENTRY_ID_CHOOSE_PHOTO = 16;
    public static final int ENTRY_ID_CHOOSE_VIDEO = 17;
    public static final int ENTRY_ID_TAKE_PHOTO = 18;
    public static final int ENTRY_ID_TAKE_VIDEO = 19;
    public static final int ENTRY_ID_ONEDRIVE = 20;
    public static final int ENTRY_ID_MORE = 21;
    /**
     * This is the id given to entries built with the public AddFileEntry constructor, so all
     * caller-defined entries share it.
     */
    public static final int ENTRY_ID_CUSTOMIZATION = 22;

    private AddFileManager() {
    }

    /**
     * Returns true for exactly four ids: BOX, DROPBOX, GDRIVE and ONEDRIVE. These ids are enabled
     * only through the cloud provider's extension list, and they take their icon and label from
     * the provider first.
     */
    public static boolean isCloudStorageEntry(int entryId) {
        // maybe a central place to manage cloud storage entries is needed
        switch (entryId) {
            case AddFileManager.ENTRY_ID_BOX:
            case AddFileManager.ENTRY_ID_DROPBOX:
            case AddFileManager.ENTRY_ID_GDRIVE:
            case AddFileManager.ENTRY_ID_ONEDRIVE:
                return true;
        }
        return false;
    }

    static final class TodoEntrySupport {

        /**
         * To-do entries are not supported in org public binders.
         */
        static boolean isSupported(BinderObject binderObject, int entryId) {
            if (binderObject != null && entryId == ENTRY_ID_TODO) {
                UserBinder userBinder = binderObject.getUserBinder();
                if (userBinder != null) {
                    return !userBinder.isOrgPublicBinder();
                }
            }
            return true;
        }
    }

    static final class BinderTypeEntryFilter {

        private final SparseBooleanArray entryFlags = new SparseBooleanArray(16);

        BinderTypeEntryFilter(String binderType) {
            final boolean isChat = TextUtils.equals(binderType, "CHAT");
            final boolean isFiles = TextUtils.equals(binderType, "FILES");
            final boolean isFlow = TextUtils.equals(binderType, "FLOW");
            final boolean isMeet = TextUtils.equals(binderType, "MEET");
            // The EMPTY and INVALID placeholders are disabled for every binder type.
            entryFlags.put(ENTRY_ID_EMPTY, false);
            entryFlags.put(ENTRY_ID_INVALID, false);
            entryFlags.put(ENTRY_ID_FOLDER, isFiles);
            entryFlags.put(ENTRY_ID_CLIP, isChat || isFiles);
            entryFlags.put(ENTRY_ID_CONTACT, !isMeet);
            entryFlags.put(ENTRY_ID_WHITEBOARD, !isFlow);
            entryFlags.put(ENTRY_ID_NOTE, !isFlow);
            entryFlags.put(ENTRY_ID_DESKTOP, !isFlow);
            entryFlags.put(ENTRY_ID_TODO, isChat);
        }

        /**
         * Entries without a flag for the binder type are enabled.
         */
        boolean isBinderTypeEnabled(int entryId) {
            // indexOfKey returns a negative value for ids missing from the table, such as GALLERY.
            // That short-circuits to true before valueAt is reached.
            final int index = entryFlags.indexOfKey(entryId);
            return index < 0 || entryFlags.valueAt(index);
        }

    }

    static final class ClipEntrySupport {

        /**
         * Every id other than CLIP passes. CLIP needs API level 21 (LOLLIPOP) or higher.
         */
        static boolean isSupported(int entryId) {
            if (entryId != ENTRY_ID_CLIP) {
                return true;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }

            return true;
        }
    }

    public static final class OrgConfig {

        /**
         * Maps entry ids to the org feature bit that gates them, and entryFlagNames maps those
         * bits to the JSON keys in the org config. Example: GALLERY maps to 0x0002, which maps to
         * "plusGallery".
         */
        private static final SparseIntArray entryBitsById = new SparseIntArray(16);
        private static final SparseArray<String> entryFlagNames = new SparseArray<>(20);

        static {
            entryBitsById.put(ENTRY_ID_GALLERY, 0x0002);
            entryBitsById.put(ENTRY_ID_CAMERA, 0x0004);
            entryBitsById.put(ENTRY_ID_WHITEBOARD, 0x0001);
            entryBitsById.put(ENTRY_ID_NOTE, 0x0008);
            entryBitsById.put(ENTRY_ID_GEO_LOCATION, 1 << 14);
            entryBitsById.put(ENTRY_ID_WEB, 1 << 13);
            entryBitsById.put(ENTRY_ID_DESKTOP, 0x0010);
            entryBitsById.put(ENTRY_ID_BINDER_PAGE, 0x0020);
            entryBitsById.put(ENTRY_ID_GDRIVE, 1 << 11);
            entryBitsById.put(ENTRY_ID_DROPBOX, 1 << 9);
            entryBitsById.put(ENTRY_ID_BOX, 1 << 8);
            entryBitsById.put(ENTRY_ID_ONEDRIVE, 1 << 15);
            entryBitsById.put(ENTRY_ID_MORE, 0x0080);
            entryBitsById.put(ENTRY_ID_CONTACT, 1 << 17);
            entryBitsById.put(ENTRY_ID_CLIP, 1 << 16);
            entryBitsById.put(ENTRY_ID_LOCAL_SD, 1 << 18);

            entryFlagNames.put(0x0001, "plusNewPage");
            entryFlagNames.put(0x0002, "plusGallery");
            entryFlagNames.put(0x0004, "plusCamera");
            entryFlagNames.put(0x0008, "plusWebDoc");
            entryFlagNames.put(1 << 13, "plusWebClip");
            entryFlagNames.put(0x0010, "plusDesktopRemote");
            entryFlagNames.put(0x0020, "plusBinderPage");
            entryFlagNames.put(1 << 8, "plusBox");
            entryFlagNames.put(1 << 9, "plusDropbox");
            entryFlagNames.put(1 << 10, "plusEvernote");
            entryFlagNames.put(1 << 11, "plusGoogleDrive");
            entryFlagNames.put(1 << 12, "plusWebDAV");
            entryFlagNames.put(1 << 14, "plusLocation");
            entryFlagNames.put(1 << 15, "plusOneDrive");
            entryFlagNames.put(1 << 17, "plusLocalContact");
            entryFlagNames.put(1 << 16, "plusClip");
            entryFlagNames.put(1 << 18, "plusLocalSD");
        }

        private int featureMask = 0xfffff;
        private boolean todoShown = true;

        /**
         * A null map or missing keys leave both defaults in place.
         */
        OrgConfig(Map<String, String> configs) {
            if (configs != null) {
                if (configs.containsKey("JSON_Android_Add_File_Options")) {
                    featureMask = getAddFileFeatureMask(configs.get("JSON_Android_Add_File_Options"));
                }

                try {
                    if (configs.containsKey("Show_Todo") && !TextUtils.isEmpty(configs.get("Show_Todo"))) {
                        todoShown = Integer.valueOf(configs.get("Show_Todo")) == 0 ? false : true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Starts with every bit set, then clears the bit of each known flag whose JSON value reads
         * as the integer 0. Flags that are missing, empty or nonzero keep their bit. Example:
         * {"plusGallery":"0","plusCamera":"1"} gives 0xfffff & ~0x0002 = 0xffffd. If the JSON is
         * invalid, or getInt cannot parse a value, the loop stops with a logged JSONException and
         * the mask built so far is returned.
         */
        public static int getAddFileFeatureMask(String config) {
            int mask = 0xfffff;
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject o = new JSONObject(config);
                    // SparseArray iterates in ascending key order, so flags are checked from
                    // 0x0001 upward.
                    for (int i = 0, count = entryFlagNames.size(); i < count; ++i) {
                        final String flagName = entryFlagNames.valueAt(i);
                        if (o.has(flagName) && !TextUtils.isEmpty(o.getString(flagName))) {
                            if (o.getInt(flagName) == 0) {
                                mask &= ~entryFlagNames.keyAt(i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return mask;
        }

        boolean isEntryAllowed(int entryId) {
            if (entryId == ENTRY_ID_TODO) {
                return todoShown;
            } else {
                int index = entryBitsById.indexOfKey(entryId);
                return index < 0 || (entryBitsById.valueAt(index) & featureMask) != 0;
            }
        }
    }

    static final class EntryEnabledChecker {

        /**
         * Maps a few ids to boolean resources that Flaggr evaluates. extEntryEnabled holds the ids
         * of the cloud provider's extension entries, read once when the class initializes.
         */
        private static final SparseIntArray boolResIds = new SparseIntArray(8);
        private static SparseBooleanArray extEntryEnabled = new SparseBooleanArray(0);

        static {
            boolResIds.put(ENTRY_ID_TODO, R.bool.enable_todo);
            boolResIds.put(ENTRY_ID_GEO_LOCATION, R.bool.file_import_entry_location);
            boolResIds.put(ENTRY_ID_DESKTOP, R.bool.file_import_entry_desktop);
            boolResIds.put(ENTRY_ID_MORE, R.bool.enable_more);
            boolResIds.put(ENTRY_ID_WEB, R.bool.file_import_entry_web);

            // Reading UIConfig.cloudProvider runs UIConfig's static block first, so the provider
            // is resolved before it is queried here. With no provider or no extension list, the
            // set stays empty and every cloud storage entry is disabled.
            if (UIConfig.cloudProvider != null) {
                List<FileImportEntry> extLibs = UIConfig.cloudProvider.getExtEntries();
                if (extLibs != null) {
                    extEntryEnabled = new SparseBooleanArray(extLibs.size());
                    for (FileImportEntry entry : extLibs) {
                        extEntryEnabled.put(entry.getId(), true);
                    }
                }
            }
        }

        /**
         * Cloud storage ids are enabled only if the provider listed them. Other ids are enabled
         * unless they have a registered resource that Flaggr reports as disabled.
         */
        static boolean isEntryEnabled(int entryId) {
            if (AddFileManager.isCloudStorageEntry(entryId)) {
                int index = extEntryEnabled.indexOfKey(entryId);
                return index >= 0 && extEntryEnabled.valueAt(index);
            } else {
                int index = boolResIds.indexOfKey(entryId);
                return index < 0 || Flaggr.getInstance().isEnabled(boolResIds.valueAt(index));
            }
        }
    }

    public static final class UIConfig {

        /**
         * Built-in resources per id, stored as {drawable, string} pairs. GDRIVE, BOX, EMPTY and
         * the CHOOSE/TAKE ids have no pair here.
         */
        private static final SparseArray<int[]> iconAndLabelRes = new SparseArray<>(20);
        private static CloudStorageServiceProvider cloudProvider;

        static {
            // Runs once, on first use of UIConfig, and needs ApplicationDelegate's instance.
            // Without a partner factory, cloudProvider stays null and cloud entries get only
            // built-in resources.
            PartnerServiceFactory factory =
                    ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (factory != null) {
                cloudProvider = factory.getCloudStorageProvider();
            } else {
                cloudProvider = null;
            }
            iconAndLabelRes
                    .put(ENTRY_ID_FOLDER, new int[]{R.drawable.menu_add_folder, R.string.Label_Folder});
            iconAndLabelRes
                    .put(ENTRY_ID_CLIP, new int[]{R.drawable.menu_add_clip, R.string.Clip2});
            iconAndLabelRes
                    .put(ENTRY_ID_GALLERY, new int[]{R.drawable.menu_add_gallery, R.string.Gallery});
            iconAndLabelRes
                    .put(ENTRY_ID_CAMERA, new int[]{R.drawable.menu_add_photo, R.string.Camera});
            iconAndLabelRes
                    .put(ENTRY_ID_CONTACT, new int[]{R.drawable.menu_add_contact, R.string.Contacts});
            iconAndLabelRes
                    .put(ENTRY_ID_LOCAL_SD, new int[]{R.drawable.menu_add_local_sd, R.string.Local});
            iconAndLabelRes
                    .put(ENTRY_ID_WHITEBOARD, new int[]{R.drawable.menu_add_newpage, R.string.Whiteboard});
            iconAndLabelRes
                    .put(ENTRY_ID_NOTE, new int[]{R.drawable.menu_add_note, R.string.Note});
            iconAndLabelRes
                    .put(ENTRY_ID_TODO, new int[]{R.drawable.menu_add_todo, R.string.To_Do_});
            iconAndLabelRes
                    .put(ENTRY_ID_GEO_LOCATION, new int[]{R.drawable.menu_add_location, R.string.Location});
            iconAndLabelRes
                    .put(ENTRY_ID_WEB, new int[]{R.drawable.menu_add_browser, R.string.web});
            iconAndLabelRes
                    .put(ENTRY_ID_DESKTOP, new int[]{R.drawable.menu_add_desktop, R.string.Remote});
            iconAndLabelRes
                    .put(ENTRY_ID_BINDER_PAGE, new int[]{R.drawable.menu_add_binderpage, R.string.Binders});
            iconAndLabelRes
                    .put(ENTRY_ID_DROPBOX, new int[]{R.drawable.cloud_dropbox, R.string.Dropbox});
            iconAndLabelRes
                    .put(ENTRY_ID_ONEDRIVE, new int[]{R.drawable.cloud_onedrive, R.string.OneDrive});
            iconAndLabelRes
                    .put(ENTRY_ID_MORE, new int[]{R.drawable.menu_add_more, R.string.More});
        }

        /**
         * For a cloud storage id, the provider's icon wins. If the provider returns 0, the lookup
         * falls back to the built-in table. If neither has an icon, 0 is returned, for example for
         * BOX when there is no provider.
         */
        public static int getIconResId(int entryId) {
            int iconRes = 0;
            if (AddFileManager.isCloudStorageEntry(entryId) && cloudProvider != null) {
                iconRes = cloudProvider.getIconRes(entryId);
            }
            if (iconRes == 0) {
                int index = iconAndLabelRes.indexOfKey(entryId);
                if (index >= 0) {
                    iconRes = iconAndLabelRes.valueAt(index)[0];
                }
            }

            return iconRes;
        }

        /**
         * Same lookup as getIconResId, but for the label string resource, taken from slot 1 of the
         * pair.
         */
        public static int getLabelResId(int entryId) {
            int labelRes = 0;
            if (AddFileManager.isCloudStorageEntry(entryId) && cloudProvider != null) {
                labelRes = cloudProvider.getLabelRes(entryId);
            }
            if (labelRes == 0) {
                int index = iconAndLabelRes.indexOfKey(entryId);
                if (index >= 0) {
                    labelRes = iconAndLabelRes.valueAt(index)[1];
                }
            }

            return labelRes;
        }
    }

    public static final class UserConfig {

        public static final String PREF_NAME = "apps";
        public static final String KEY_V2 = "ids-v2";

        /**
         * Translates entry ids to the ids written in preferences. All its values are distinct, so
         * fromSavedId can invert it. Ids not listed, such as FOLDER or CHOOSE_PHOTO, are written
         * as INVALID (-1) and read back as INVALID.
         */
        public static final SparseIntArray SAVE_ID_MAP = new SparseIntArray(24);

        static {
            SAVE_ID_MAP.put(ENTRY_ID_EMPTY, ENTRY_ID_EMPTY);
            SAVE_ID_MAP.put(ENTRY_ID_INVALID, ENTRY_ID_INVALID);
            SAVE_ID_MAP.put(ENTRY_ID_CLIP, 14);
            SAVE_ID_MAP.put(ENTRY_ID_GALLERY, 3);
            SAVE_ID_MAP.put(ENTRY_ID_CAMERA, 4);
            SAVE_ID_MAP.put(ENTRY_ID_CONTACT, 16);
            SAVE_ID_MAP.put(ENTRY_ID_LOCAL_SD, 2);
            SAVE_ID_MAP.put(ENTRY_ID_WHITEBOARD, 1);
            SAVE_ID_MAP.put(ENTRY_ID_NOTE, 0);
            SAVE_ID_MAP.put(ENTRY_ID_TODO, 12);
            SAVE_ID_MAP.put(ENTRY_ID_GEO_LOCATION, 7);
            SAVE_ID_MAP.put(ENTRY_ID_WEB, 5);
            SAVE_ID_MAP.put(ENTRY_ID_DESKTOP, 6);
            SAVE_ID_MAP.put(ENTRY_ID_BINDER_PAGE, 8);
            SAVE_ID_MAP.put(ENTRY_ID_GDRIVE, 11);
            SAVE_ID_MAP.put(ENTRY_ID_DROPBOX, 9);
            SAVE_ID_MAP.put(ENTRY_ID_BOX, 13);
            SAVE_ID_MAP.put(ENTRY_ID_ONEDRIVE, 15);
        }

        private UserConfig() {
        }

        private static int toSavedId(int originalId) {
            int index = SAVE_ID_MAP.indexOfKey(originalId);
            if (index >= 0) {
                return SAVE_ID_MAP.valueAt(index);
            } else {
                return ENTRY_ID_INVALID;
            }
        }

        /**
         * indexOfValue scans the values linearly, and an unknown saved id becomes INVALID.
         */
        private static int fromSavedId(int savedId) {
            int index = SAVE_ID_MAP.indexOfValue(savedId);
            if (index >= 0) {
                return SAVE_ID_MAP.keyAt(index);
            } else {
                return ENTRY_ID_INVALID;
            }
        }

        /**
         * The user config records only ids the user has set, so an id with no record counts as
         * enabled.
         */
        public static boolean isUserEnabled(int entryId, SparseBooleanArray userConfig) {
            int index = userConfig.indexOfKey(entryId);
            return index < 0 || userConfig.valueAt(index);
        }

        /**
         * Prefers the v2 key. Otherwise it converts the legacy "ids" list, writes it back as v2
         * and removes the old key, so the conversion runs once. With neither key it returns an
         * empty config, meaning every entry counts as user-enabled.
         */
        public static SparseBooleanArray read(SharedPreferences prefStore) {
            if (prefStore.contains(KEY_V2)) {
                return parseIdsV2(prefStore.getString(KEY_V2, ""));
            } else if (prefStore.contains("ids")) {
                // compatible with legacy IDs
                SparseBooleanArray legacy = parseLegacyIds(prefStore.getString("ids", ""));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                prefStore.edit().putString(KEY_V2, serializeIds(legacy)).remove("ids").apply();
                return legacy;
            } else {
                return new SparseBooleanArray(0);
            }
        }

        public static void write(SharedPreferences prefStore, SparseBooleanArray config) {
            prefStore.edit().putString(KEY_V2, serializeIds(config)).apply();
        }

        /**
         * Writes one "savedId=1" or "savedId=0" record per entry, joined by ";", in ascending
         * entry-id order. Example: {GALLERY:true, NOTE:false} becomes "3=1;0=0".
         */
        private static String serializeIds(SparseBooleanArray config) {
            final StringBuilder sb = new StringBuilder(config.size() * 4);
            for (int i = 0, count = config.size(); i < count; ++i) {
                int key = config.keyAt(i);
                int savedId = toSavedId(key);
                sb.append(savedId);
                sb.append("=");
                sb.append(String.valueOf(config.valueAt(i) ? 1 : 0));
                if (i != count - 1) {
                    sb.append(";");
                }
            }
            return sb.toString();
        }

        /**
         * The legacy format lists only enabled saved ids, separated by ";", so each one becomes
         * true. Example: "3;0" yields GALLERY and NOTE enabled. Each part must parse as an
         * integer, or Integer.valueOf throws NumberFormatException.
         */
        private static SparseBooleanArray parseLegacyIds(String serializedIds) {
            String[] ids = serializedIds.split(";");
            SparseBooleanArray userConfig = new SparseBooleanArray(ids.length);
            for (String id : ids) {
                int savedId = Integer.valueOf(id);
                int originalId = fromSavedId(savedId);
                userConfig.put(originalId, true);
            }
            return userConfig;
        }

        /**
         * Records without exactly one "=" are skipped, and any nonzero value means enabled.
         * Example: "3=1;0=0" restores GALLERY on and NOTE off. A non-numeric id or value throws
         * NumberFormatException out of read.
         */
        private static SparseBooleanArray parseIdsV2(String serializedIds) {
            String[] idRecords = serializedIds.split(";");
            SparseBooleanArray userConfig = new SparseBooleanArray(idRecords.length);
            for (String record : idRecords) {
                String[] entry = record.split("=");
                if (entry.length == 2) {
                    int savedId = Integer.valueOf(entry[0]);
                    boolean val = Integer.valueOf(entry[1]) == 0 ? false : true;
                    int originalId = fromSavedId(savedId);
                    userConfig.put(originalId, val);
                }
            }
            return userConfig;
        }
    }
}
