/*
 * Wraps the default SharedPreferences in a lazily created singleton that reads and writes values
 * by PreferenceKey name under a read-write lock. String values are first staged in a pending map
 * and written by commitStaged, which passes the keys that differ to each listener in its list.
 * Between beginSync and endSync the store snapshots current string values, and its change listener
 * restages settings edited meanwhile, so endSync's commit reports keys that differ from the
 * snapshot instead of writing them. init must run before any read or write, since prefs stays null
 * until then.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PreferenceStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created on the first getInstance call; init must still be called before use.
     */
    private static PreferenceStore instance;
    /**
     * Null until init; the typed getters then throw IllegalArgumentException and commitStaged
     * returns false.
     */
    private SharedPreferences prefs;
    /**
     * Each commitStaged call hands its changed-key list to every listener here.
     */
    private Vector<KeysChangedListener> listeners = new Vector<KeysChangedListener>();

    /**
     * Staged key-name to value pairs awaiting commitStaged; cleared after each commit.
     */
    private HashMap<String, String> pendingValues = new HashMap<String, String>();
    /**
     * String values captured by beginSync, used by commitStaged during a sync as the baseline for
     * change detection.
     */
    private HashMap<String, String> snapshot = new HashMap<String, String>();

    /**
     * Holds the first context passed to init; later init calls keep it and the prefs loaded from
     * it.
     */
    private Context context;
    /**
     * Guards prefs access and pendingValues: writers take the write lock, getters the read lock.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * True from beginSync until endSync; switches commitStaged to compare-only mode and enables
     * onSharedPreferenceChanged.
     */
    private boolean syncing;

    /**
     * Constant names are the stored key strings, so renaming a constant leaves its stored value
     * unreachable.
     */
    public enum PreferenceKey {
        Ticket,
        ServerAddress,
        SessionId,
        UserAgent,
        UserDomain,
        UserName,
        UserDisplayName,
        ImEnabled,
        TimeoutUpdateFromServer,
        RequestRetries,
        TimeoutUpdateUserConfig,
        CallSetup,
        AnswerPlace,
        RequestTimeoutMillis,
        DeviceNumber,
        ticket_bound_to_device,
        ServerVersion,

        // Notifications
        Notification,
        NotificationsGroup,
        NotificationIM,
        NotificationLogEntries,
        NotificationActSIM,
        NotificationPresence,

        loggingEnabled,

        gsmTransfer,
        gsmTransferPopup,
        TransferPrefix,        // prefix added to callee number
        FeatureLog,
        FeatureACD,
        FeatureTransfer,
        FeatureHTTPTransfer,
        FeatureVoip,
        FeatureSchedulePresence,
        FeaturePresenceUntilNextWorkingDay,
        FeatureAvailabilityOverride,
        FeatureDiversion,
        FeatureActivityDiversion,
        FeatureContactStatus,
        FeatureConference,
        FeaturefederatedQueues,
        FeatureDirectoryFields,
        FeatureContactScheduledPresence,
        FeatureCollaboration,
        FeatureRooms,
        FeatureOutboundCallerId,
        FeatureGroupsCallLog,
        FeatureGroupsCallLogV2,
        FeatureDownloadVoiceMail,

        // VOIP
        VoipDisabled,
        VoipWifiOnly,
        VoipUserName,
        VoipPassword,
        VoipURL,
        VoipLoggedIn,
        NetworkPolicy,
        VoipVibration,

        HasTimeZones,
        UserSeletedTransfer,
        CollaborationClientId,
        CollaborationSecret,
        CollaborationUrl,
        CollaborationMode,
        CollaborationOrgId,
        CollaborationWSSUrl,
        CollaborationApiUrl,
        CollaborationJSUrl,
        SyncFavorites,
        FeatureGroups,
        EngineLoggingEnabled,
        VoipNetworkProfile,
        EmergencyNumbers,
        FeatureMobileVoipSettings,
        CacheTtl,
        CachePurgedTime,
        AppForegroud,
        BelrazoPushApplicationId,
        BelrazoPushAPIKey,
        BelrazoPushDatabaseURL,
        BelrazoPushSenderId,
        FeatureLinkedOrgCollaboration,
        FeatureCallRecordingControl,
        FeatureUpdateUserPhoto,
        FeatureCardDav,
        CardDavURL,
        ContactSync,
        AnalyticsPortalUrl,
        FeatureConferenceEnhanced,
        FirstDayOfWeek,
        SelfManagedConnectionService,
        AppVersion,
        FeatureCTIV5,
        OnboardingDone

    }

    public enum TransferPolicy {
        ALWAYS_ATTENDED_TRANSFER,
        ALWAYS_BLIND_TRANSFER,
        ASK
    }

    /**
     * CallHelper compares the stored FeatureTransfer integer against these ordinals, so reordering
     * the constants changes what stored values mean.
     */
    public enum TransferType {
        ATTENDED_TRANSFER,
        BLIND_TRANSFER;
    }

    private PreferenceStore() {
    }

    /**
     * Creates the instance without a context; callers must call init separately.
     */
    public static PreferenceStore getInstance() {
        if (instance == null)
            instance = new PreferenceStore();

        return instance;
    }

    /**
     * Only records the value; nothing is stored or reported until commitStaged.
     */
    public void stagePreference(PreferenceKey k, String v) {
        lock.writeLock().lock();
        pendingValues.put(k.name(), v);
        lock.writeLock().unlock();
    }

    /**
     * Names that match no PreferenceKey constant are ignored without error.
     */
    public void stagePreferenceByName(String k, String v) {
        lock.writeLock().lock();
        for (PreferenceKey key : PreferenceKey.values()) {
            if (key.name().equals(k)) {
                pendingValues.put(key.name(), v);
                break;
            }
        }
        lock.writeLock().unlock();
    }

    public void unregisterListener() {
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only ticketType 2 resolves a URL; any other type returns an empty string. A missing
     * ServerVersion reads as "3.5", so only a stored "3.4" takes the user-config path, where a
     * null URI leaves "", while a null mobile-config URI returns null.
     */
    public String resolveServerUrl(int ticketType, String ticket) {
        String serverUrl = "";

        if (ticketType == 2) {
            if (TextUtils.equals(prefs.getString(PreferenceKey.ServerVersion.name(), "3.5"), "3.4")) {
                Uri uri = ServerUrls.userConfigUri();
                if (uri != null)
                    serverUrl = uri.toString();
            } else {
                Uri uri = ServerUrls.mobileConfigUri();
                if (uri != null)
                    serverUrl = uri.toString();
                else
                    return null;
            }

        }

        return serverUrl;
    }


    /**
     * Returns false, leaving staged values in place, when init has not run. Outside a sync, staged
     * values that differ from stored strings are written in one apply; during a sync nothing is
     * written and keys are compared against the snapshot.
     */
    public boolean commitStaged() {
        if (prefs == null)
            return false;

        boolean changed = false;

        lock.writeLock().lock();

        ArrayList<String> changedKeys = new ArrayList<String>();

        if (!syncing) { // updating individual keys frm staged values

            SharedPreferences.Editor e = prefs.edit();

            for (Map.Entry<String, String> entry : pendingValues.entrySet()) {
                // A key with no stored string counts as changed, even when the staged value is
                // null too.
                String stored = prefs.getString(entry.getKey(), null);
                // A null staged value removes the stored key.
                if (stored == null || !TextUtils.equals(entry.getValue(), stored)) {
                    changed = true;
                    changedKeys.add(entry.getKey());
                    e.putString(entry.getKey(), entry.getValue());
                }
            }

            // apply updates the in-memory values at once and writes to disk in the background, so
            // reads right after this see the new values.
            e.apply();
        } else { // sync in progress: compare against the snapshot

            // find which keys had changes and need to be reported

            for (Map.Entry<String, String> entry : pendingValues.entrySet()) {
                // Staged values are not compared here: values already stored by the settings UI
                // are measured against the snapshot taken in beginSync.
                String stored = prefs.getString(entry.getKey(), null);
                String old = snapshot.get(entry.getKey());

                // Keys missing from the snapshot (new, filtered in beginSync, or not a string
                // then) are always reported.
                if (old == null) {
                    changedKeys.add(entry.getKey());
                    continue;
                }

                // E.g. snapshot "a" with stored "b" reports the key; a key removed since beginSync
                // also reports, because "a".equals(null) is false.
                if (!old.equals(stored)) { // update
                    changedKeys.add(entry.getKey());
                }
            }

        }

        // Listeners run after the lock is released and receive the list even when it is empty.
        lock.writeLock().unlock();

        for (KeysChangedListener listener : listeners)
            listener.onKeysChanged(changedKeys);

        // In sync mode changed is never set above, so this makes the return value reflect the
        // reported keys.
        if (changedKeys.size() > 0) {
            changed = true;
        }

        // Clearing changedKeys empties the very list listeners just received, so a listener that
        // keeps it must copy it.
        pendingValues.clear();
        changedKeys.clear();

        return changed;
    }

    public boolean hasKey(PreferenceKey key) {
        boolean found = false;

        lock.readLock().lock();
        found = prefs.contains(key.name());
        lock.readLock().unlock();

        return found;
    }

    public boolean getBoolean(PreferenceKey key, boolean defValue) {
        boolean value;

        // Throws before taking the lock when init has not run.
        if (prefs == null)
            throw new IllegalArgumentException();

        lock.readLock().lock();

        // VoipDisabled reads as false while the Voip feature is off
        if (key == PreferenceKey.VoipDisabled) {
            if (!prefs.getBoolean(PreferenceKey.FeatureVoip.name(), false)) {
                lock.readLock().unlock();
                return false;
            }
        }

        value = prefs.getBoolean(key.name(), defValue);
        lock.readLock().unlock();

        return value;
    }

    public int getInt(PreferenceKey key, int defValue) {
        int value;

        if (prefs == null)
            throw new IllegalArgumentException();

        lock.readLock().lock();
        value = prefs.getInt(key.name(), defValue);
        lock.readLock().unlock();

        return value;
    }

    public long getLong(PreferenceKey key, long defValue) {
        long value;

        if (prefs == null)
            throw new IllegalArgumentException();

        lock.readLock().lock();
        value = prefs.getLong(key.name(), defValue);
        lock.readLock().unlock();

        return value;
    }

    public Set<String> getStringSet(String key) {
        Set<String> value;

        if (prefs == null)
            throw new IllegalArgumentException();

        lock.readLock().lock();
        // A missing key returns a new empty set rather than null.
        value = prefs.getStringSet(key, new HashSet<String>());
        lock.readLock().unlock();

        return value;
    }

    /**
     * Missing parts read as empty; e.g. a stored UserName "user" with no UserDomain yields
     * "user@".
     */
    public String getUserAddress() {
        return getString(PreferenceKey.UserName, "") + "@" + getString(PreferenceKey.UserDomain, "");
    }

    public String getString(PreferenceKey key, String defValue) {
        String value;

        if (prefs == null)
            throw new IllegalArgumentException();

        lock.readLock().lock();
        value = prefs.getString(key.name(), defValue);
        lock.readLock().unlock();

        return value;
    }

    /**
     * Both ServerAddress and Ticket must be stored non-empty strings.
     */
    public boolean hasServerConfig() {
        return hasNonEmptyValue(PreferenceKey.ServerAddress) && hasNonEmptyValue(PreferenceKey.Ticket);
    }

    public boolean hasUserName() {
        return hasNonEmptyValue(PreferenceKey.UserName);
    }

    /**
     * Exact string match against the stored set; a missing set reads as empty and matches nothing.
     */
    public boolean isEmergencyNumber(String lastDialedNumber) {
        lock.readLock().lock();
        Set<String> strings = prefs.getStringSet(PreferenceKey.EmergencyNumbers.name(), new HashSet<>());
        lock.readLock().unlock();

        if (strings.contains(lastDialedNumber)) {
            return true;
        }
        return false;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Compares only the major and minor parts as integers; e.g. stored "3.5.1" against "3.4" gives
     * 3==3 and 4<=5, so true, while "4.0" gives false. The argument needs at least two numeric
     * dot-separated parts.
     */
    public boolean isServerVersionAtLeast(String v1) {
        String v2 = getString(PreferenceKey.ServerVersion, "0.0.0");

        String[] versions = v2.split("\\.");
        String[] v = v1.split("\\.");

        if (Integer.parseInt(v[0]) < Integer.parseInt(versions[0]))
            return true;

        return Integer.parseInt(v[0]) == Integer.parseInt(versions[0]) && Integer.parseInt(v[1]) <= Integer.parseInt(versions[1]);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

        // Acts only during a sync, and the notification keys are ignored even then.
        if (syncing) {
            if (!key.equals(PreferenceKey.Notification.name()) && !key.equals(PreferenceKey.NotificationActSIM.name())
                    && !key.equals(PreferenceKey.NotificationIM.name()) && !key.equals(PreferenceKey.NotificationLogEntries.name())
                    && !key.equals(PreferenceKey.NotificationPresence.name())) {
                if (key.equals(PreferenceKey.VoipVibration.name())) {
                    // Vibration changes go straight to the session instead of being restaged; a
                    // missing value reads as true.
                    EvrizoApplication.getInstance().getSession().setVibrationEnabled(sharedPrefs.getBoolean(key, true));
                } else {
                    final Map<String, ?> all = sharedPrefs.getAll();
                    // Booleans are rewritten at once (PreferenceKey.valueOf throws for a name
                    // outside the enum); strings are staged so endSync's commit reports them;
                    // other types are dropped.
                    if (all.get(key) instanceof Boolean) {
                        putBoolean(PreferenceKey.valueOf(key), sharedPrefs.getBoolean(key, false));
                    } else if (all.get(key) instanceof String) {
                        stagePreferenceByName(key, sharedPrefs.getString(key, ""));
                    }
                }
            }
        }
    }

    /**
     * A missing key and an empty string both return false.
     */
    public boolean hasNonEmptyValue(PreferenceKey key) {
        lock.readLock().lock();

        if (!prefs.contains(key.name()) || prefs.getString(key.name(), "").length() <= 0) {
            lock.readLock().unlock();
            return false;
        } else {
            lock.readLock().unlock();
            return true;
        }
    }

    /**
     * Splits on ';' then '='; e.g. "hostname=h;ticket=t" sets server address h and ticket t. Pairs
     * without '=' are dropped, text after a second '=' is lost, and a repeated name keeps its last
     * value. Returns null for null or empty input, otherwise a LoginInfo even when no names match.
     */
    public LoginInfo parseConnectionInfo(String connectionInfo) {

        LoginInfo loginInfo = null;

        if (!TextUtils.isEmpty(connectionInfo)) {
            String[] parts = connectionInfo.split(";");
            HashMap<String, String> keys = new HashMap<String, String>();

            for (String p : parts) {
                String[] vals = p.split("=");
                if (vals.length >= 2) {
                    keys.put(vals[0], vals[1]);
                }
            }

            loginInfo = new LoginInfo();

            if (keys.containsKey("hostname"))
                loginInfo.setServerAddress(keys.get("hostname"));

            if (keys.containsKey("ticket"))
                loginInfo.setTicket(keys.get("ticket"));

            if (keys.containsKey("ticket-bound-to-device"))
                loginInfo.setAccount(keys.get("ticket-bound-to-device"));

        }

        return loginInfo;

    }

    /**
     * Snapshots the stored string values; the filtered keys and values of other types are skipped.
     */
    public void beginSync() {
        // Set first so onSharedPreferenceChanged restages edits from this point on.
        syncing = true;

        // Drops any earlier snapshot, so a second beginSync sets a new baseline.
        snapshot.clear();

        // save current keys, skipping the filtered ones
        for (PreferenceKey key : PreferenceKey.values()) {
            if (prefs.contains(key.name())) {
                if (key == PreferenceKey.Notification || key == PreferenceKey.NotificationActSIM || key == PreferenceKey.NotificationIM ||
                        key == PreferenceKey.NotificationPresence || key == PreferenceKey.NotificationLogEntries ||
                        key == PreferenceKey.FeatureACD || key == PreferenceKey.FeatureLog || key == PreferenceKey.FeatureTransfer ||
                        key == PreferenceKey.FeatureHTTPTransfer || key == PreferenceKey.FeatureVoip ||
                        key == PreferenceKey.FeatureSchedulePresence || key == PreferenceKey.FeatureConference || key == PreferenceKey.FeaturefederatedQueues ||
                        key == PreferenceKey.FeatureOutboundCallerId || key == PreferenceKey.HasTimeZones || key == PreferenceKey.VoipVibration) {
                    continue;
                }
                // Only String values enter the snapshot; keys of other types stay out of it.
                Object value = prefs.getAll().get(key.name());
                if (value instanceof String) {
                    snapshot.put(key.name(), (String) value);
                }
            }
        }
    }

    /**
     * Runs commitStaged while syncing is still true, so staged keys are compared and reported, not
     * written, before sync mode ends.
     */
    public void endSync() {
        commitStaged();
        syncing = false;
        snapshot.clear();
    }

    /**
     * Needed for onSharedPreferenceChanged to be called; does nothing before init.
     */
    public void registerListener() {
        if (prefs != null)
            prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Writes immediately, bypassing staging and the key-change listeners.
     */
    public void putBoolean(PreferenceKey k, boolean v) {
        lock.writeLock().lock();
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(k.name(), v);
        e.apply();
        lock.writeLock().unlock();
    }

    /**
     * Only the first call takes effect; prefs come from that context's default SharedPreferences.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Stores the set read by isEmergencyNumber.
     */
    public void setEmergencyNumbers(Set<String> emergencyNumbers) {
        lock.writeLock().lock();
        SharedPreferences.Editor e = prefs.edit();
        e.putStringSet(PreferenceKey.EmergencyNumbers.name(), emergencyNumbers);
        e.apply();
        lock.writeLock().unlock();
    }

    public void putInt(PreferenceKey k, int v) {
        lock.writeLock().lock();
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(k.name(), v);
        e.apply();
        lock.writeLock().unlock();
    }

    public void putLong(PreferenceKey k, long v) {
        lock.writeLock().lock();
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(k.name(), v);
        e.apply();
        lock.writeLock().unlock();
    }

    public void putStringSet(String key, Set<String> v) {
        lock.writeLock().lock();
        SharedPreferences.Editor e = prefs.edit();
        e.putStringSet(key, v);
        e.apply();
        lock.writeLock().unlock();
    }
}
