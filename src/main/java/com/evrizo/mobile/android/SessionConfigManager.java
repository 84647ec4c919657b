/*
 * Keeps the user's mobile configuration: it downloads a JSON config from the server, writes
 * feature flags and user settings into PreferenceStore, and holds roles, activities, directory
 * fields and answer places in memory for callers. After construction, every state change runs
 * through OwnerHandler on the main looper. requestUpdate, scheduleFetch and notifyError post
 * messages whose arg1 code (0 request, 2 scheduled fetch, 1 error, 3 success) is interpreted by
 * the handle*Event method for the current State, and setState then starts a fetch or schedules the
 * next one. fetchConfig runs the HTTP GET on an AsyncTask background thread and passes the parsed
 * body to applyConfig, then posts code 3; after success the next fetch follows the stored timeout,
 * after failure 30 seconds. getInstance creates the single instance lazily, and activities survive
 * restarts through a preference string set.
 */
package com.evrizo.mobile.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.google.gson.Gson;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.eventchannel.EventChannelConfig;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.net.HttpResponse;

/**
 * Manages the user configuration. After being configured, requests for updates again after the configured timeout
 * (one day, 86,400,000 ms, by default). If the configuration could not be loaded, try again in 30 seconds.
 */
public class SessionConfigManager {

    /**
     * Names are sent to the server in X-Evrizo-Supported headers and compared against feature
     * names in the config. Renaming a constant changes what is sent and matched.
     */
    public enum Feature {
        commLog,
        mobileTransferType,
        acdAttendantGroups,
        mobileVoIP,
        scheduledPresence,
        presenceUntilNextWorkingDay,
        availabilityOverride,
        diversion,
        activityDiversion,
        contactStatus,
        conference,
        federatedQueues,
        directoryFields,
        httpInitiatedTransfer,
        contactScheduledPresence,
        collaboration,
        miTeamCollaboration,
        outboundCallerId,
        groupsCallLog,
        groupsCallLogv2,
        downloadVoiceMail,
        groups,
        mobileVoIPSettings,
        linkedOrgCollaboration,
        callRecordingControl,
        updateUserPhoto,
        cardDav,
        conferenceEnhanced,
		ctiv5
    }

    /**
     * Drives the fetch cycle: UNCONFIGURED is the start and the state after a missing server URL,
     * UPDATING means a fetch was started, CONFIGURED means the last fetch succeeded and the next
     * one is scheduled, ERROR means the last fetch failed and a retry in 30 seconds is scheduled.
     */
    private enum State {
        UNCONFIGURED, CONFIGURED, UPDATING, ERROR
    }

    /**
     * Device id taken once in the constructor and passed to every EventChannelConfig built by
     * getEventChannelConfig.
     */
    private String appInfo;
    /**
     * Cleared at the start of each applyConfig and refilled from the "answerplaces" entries, so it
     * only holds the latest download.
     */
    private ArrayList<AnswerPlace> answerPlaces;
    /**
     * Set from the config on each applyConfig; each becomes null when the config has no such key,
     * and keeps its old value if reading it fails.
     */
    private String legalUrl, privacyUrl;

    /**
     * True once any config download returned HTTP 200, or at construction when a user name is
     * already stored; isConfigLoaded uses it to decide whether to request an update.
     */
    private boolean configLoaded;

    /**
     * A copy-on-write set, so notify* loops iterate a snapshot: a listener may add or remove
     * listeners inside its callback without breaking the loop, and a listener added twice is held
     * once.
     */
    private Set<ConfigListener> listeners;

	/**
	 * Posts to the main looper, so all event handling and state transitions happen on the main
	 * thread even when messages are sent from the fetch thread.
	 */
	private Handler handler;
	/**
	 * Keyed by role id in insertion order; wrapped synchronized because applyConfig fills it on
	 * the fetch thread while getters may read it from others.
	 */
	private Map<String, Role> roles;
	/**
	 * Keyed by activity id; loaded from preferences at construction and replaced as a whole only
	 * when a downloaded config contains at least one activity.
	 */
	private Map<String, UserActivity> activities;
	/**
	 * Keyed by field id; applyConfig adds and overwrites entries but never clears this map, so
	 * fields from earlier downloads stay until the app restarts.
	 */
	private Map<String, DirectoryField> directoryFields;

	/**
	 * Read only by OwnerHandler and written only by setState, which always runs on the main looper
	 * after construction.
	 */
	private State state;


    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SessionConfigManager instance;


    /**
     * Holds its owner weakly, so pending delayed messages (up to a day for a scheduled fetch) do
     * not keep the manager reachable; messages for a collected owner are dropped.
     */
    private static class OwnerHandler extends Handler {
        private final WeakReference<SessionConfigManager> ownerRef;

        OwnerHandler(SessionConfigManager s) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<SessionConfigManager>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            SessionConfigManager owner = ownerRef.get();
            if (owner != null) {
                // Routes by the owner's current state, so the same arg1 code can mean different
                // transitions: code 2 starts a fetch from CONFIGURED or ERROR but is ignored while
                // UPDATING.
                switch (owner.state) {
                case CONFIGURED:
                    owner.handleConfiguredEvent(msg);
                    break;
                case UNCONFIGURED:
                    owner.handleUnconfiguredEvent(msg);
                    break;
                case UPDATING:
                    owner.handleUpdatingEvent(msg);
                    break;
                case ERROR:
                    owner.handleErrorEvent(msg);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Sets up every collection and the handler before anything can post messages, then marks the
     * config as loaded if a user name is stored from an earlier session, so isConfigLoaded does
     * not immediately trigger a fetch for a returning user.
     */
    private SessionConfigManager() {
        listeners = new CopyOnWriteArraySet<ConfigListener>();
        configLoaded = false;
        roles = Collections.synchronizedMap(new LinkedHashMap<String, Role>());
        activities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());
        directoryFields = Collections.synchronizedMap(new LinkedHashMap<String, DirectoryField>());
        answerPlaces = new ArrayList<AnswerPlace>();
		handler = new OwnerHandler(this);
		state = State.UNCONFIGURED;

		appInfo = EvrizoUtils.getDeviceId(EvrizoApplication.getInstance());
		if (PreferenceStore.getInstance().hasUserName()) {
            setConfigLoaded(true);
        }

        // Replaces the empty activities map created above with the activities saved by the last
        // successful applyConfig.
        loadActivities();
    }

	/**
	 * Codes 0 (requestUpdate) and 2 (scheduled fetch) start a new fetch through
	 * setState(UPDATING); any other code is only logged, so an error or success message arriving
	 * here changes nothing.
	 */
	private void handleConfiguredEvent(Message event) {
		switch (event.arg1) {
		case 0:
		case 2:
			setState(State.UPDATING);
			break;
		default:
			if (Log.isLoggable("UserConfigManager", Log.DEBUG)) {
				com.evrizo.mobile.android.logging.Logger2.debug("UserConfigManager", "unhandled event: " + event.arg1);
			}
			break;
		}
	}

	/**
	 * A scheduled retry (code 2) or an explicit request (code 0) starts a fetch; a late success
	 * (code 3) moves to CONFIGURED and schedules the normal refresh.
	 */
	private void handleErrorEvent(Message event) {
		switch (event.arg1) {
		case 0:
		case 2:
			setState(State.UPDATING);
			break;
		case 3:
			setState(State.CONFIGURED);
		default:
			if (Log.isLoggable("UserConfigManager", Log.DEBUG)) {
				com.evrizo.mobile.android.logging.Logger2.debug("UserConfigManager", "unhandled event: " + event.arg1);
			}
			break;
		}
	}

	/**
	 * Starting state: a request or scheduled fetch leads to UPDATING, which calls fetchConfig; if
	 * the server URL cannot be resolved, fetchConfig puts the state straight back here.
	 */
	private void handleUnconfiguredEvent(Message event) {
		switch (event.arg1) {
		case 0:
		case 2:
			setState(State.UPDATING);
			break;
		case 3:
			setState(State.CONFIGURED);
		default:
			if (Log.isLoggable("UserConfigManager", Log.DEBUG)) {
				com.evrizo.mobile.android.logging.Logger2.debug("UserConfigManager", "unhandled event: " + event.arg1);
			}
			break;
		}
	}

	/**
	 * Only this state reacts to the results of a fetch: code 1 from notifyError and code 3 from a
	 * successful download.
	 */
	private void handleUpdatingEvent(Message event) {
		switch (event.arg1) {
		// For example, a 404 reply calls notifyError(404), which posts code 1; here that becomes
		// ERROR, and setState schedules a retry in 30000 ms.
		case 1:
			setState(State.ERROR);
			break;
		// A request arriving while a fetch is in flight is dropped rather than starting a second
		// parallel download.
		case 0:
		case 2:
			if (Log.isLoggable("UserConfigManager", Log.DEBUG)) {
				com.evrizo.mobile.android.logging.Logger2.debug("UserConfigManager", "Alreday updating");
			}
			break;
		// After a successful download, CONFIGURED schedules the next fetch after the stored
		// timeout, 86400000 ms (24 h) by default.
		case 3:
			setState(State.CONFIGURED);
		default:
			if (Log.isLoggable("UserConfigManager", Log.DEBUG)) {
				com.evrizo.mobile.android.logging.Logger2.debug("UserConfigManager", "unhandled event: " + event.arg1);
			}
			break;
		}
	}

    /**
     * Runs on the AsyncTask background thread from fetchConfig. Order matters: feature flags are
     * reset and written first, then user settings are staged and committed together, then the
     * "userconfig" lists are parsed, and activities are persisted last. An early return at the
     * expiry or userconfig step leaves later parts untouched, but roles and answer places are
     * already cleared by then.
     */
    protected void applyConfig(JSONObject presence) {
        // Directory fields are deliberately not cleared here, unlike roles and answer places.
        roles.clear();
        answerPlaces.clear();

        // Ends a running preference sync before the staged writes below so they are committed
        // together by commitStaged.
        boolean isSync = PreferenceStore.getInstance().isSyncing();
        if (isSync) {
            PreferenceStore.getInstance().endSync();
        }

        JSONObject mobileConfig = presence;
        // If there is no "mobileconfig" object, getJSONObject throws and mobileConfig stays the
        // whole response, so both a wrapped and an unwrapped config are accepted.
        try {
            mobileConfig = presence.getJSONObject("mobileconfig");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Features come in three shapes: a plain array under "features", an object whose "feature"
        // is one object, or an object whose "feature" is an array. Each shape first resets all
        // flags to their defaults, then applies the listed entries.
        if(mobileConfig.optJSONArray("features") != null){
            try{
                JSONArray features = mobileConfig.getJSONArray("features");
                // In this shape a single try wraps the whole loop, so a JSONException from one
                // entry skips the remaining entries and applyDefaultVoicemail; flags keep the
                // values from resetFeatures for those entries.
                resetFeatures();
                for (Integer i = 0; i < features.length(); i++) {
                    parseFeature((JSONObject)features.get(i));
                }
                applyDefaultVoicemail(features);
            } catch (JSONException e1){
                e1.printStackTrace();
            }
        }else if(mobileConfig.optJSONObject("features") != null){
            JSONObject feature = mobileConfig.optJSONObject("features").optJSONObject("feature");
            if(feature != null){
                resetFeatures();
                try {
                    parseFeature(feature);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same rule as applyDefaultVoicemail for the one-object shape: if the only feature
                // is not downloadVoiceMail, the resource default may switch voicemail download on.
                if(!hasFeature(feature, Feature.downloadVoiceMail.name())) {
                    boolean shouldEnableForBackwardComp = EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultDownloadVoicemail);

                    if (shouldEnableForBackwardComp) {
                        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDownloadVoiceMail, true);
                    }
                }
            }else if(mobileConfig.optJSONObject("features").optJSONArray("feature") != null){
                // Unlike the plain array shape, each entry here has its own try, so one bad entry
                // is skipped and the rest are still applied.
                JSONArray features = mobileConfig.optJSONObject("features").optJSONArray("feature");
                resetFeatures();
                // Only this shape presets blind transfer, so a config in this shape without a
                // mobileTransferType entry ends with blind transfer; in the other shapes the
                // previous transfer type is kept.
                PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.FeatureTransfer, PreferenceStore.TransferType.BLIND_TRANSFER.ordinal());
                for (Integer i = 0; i < features.length(); i++) {
                    try {
                        parseFeature(features.getJSONObject(i));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                applyDefaultVoicemail(features);
            }
        }

        // The download date is parsed only for the verbose log. A JSONException here, for example
        // from an unparsable value, returns from applyConfig: the staged settings are never
        // committed and no lists are read, while the feature flags and the cleared roles and
        // answer places remain.
        if(mobileConfig.optJSONObject("expiry") != null){
            try {
                JSONObject expiry = mobileConfig.getJSONObject("expiry");
                if (!expiry.isNull("downloadDate")) {
                    Date downloadDate = EvrizoUtils.parseUtcDate(expiry.getString("downloadDate"));

                    if (Log.isLoggable("UserConfigManager", Log.VERBOSE)) {
                        com.evrizo.mobile.android.logging.Logger2.verbose("UserConfigManager", "Config download date: " + downloadDate.toLocaleString());
                    }
                }
                expiry.isNull("homeInterval");
                expiry.isNull("roamingInterval");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }
		}
             
        try {
            // The display name is staged only when present, so a config without it keeps the
            // stored name.
            if (mobileConfig.opt("displayName") != null) {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.UserDisplayName,
                        mobileConfig.getString("displayName"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // optString yields "" for a missing key, so a missing or empty domain leaves the stored
        // domain unchanged.
        if (!mobileConfig.optString("domain").equals("")) {
            try {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.UserDomain,
                        mobileConfig.getString("domain"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Unlike domain, a missing phone number is staged as "" and so clears the stored device
        // number.
        if (mobileConfig.has("phoneNumber")){
            try {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.DeviceNumber,
                        mobileConfig.getString("phoneNumber"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            PreferenceStore.getInstance().stagePreference(PreferenceKey.DeviceNumber,
                    "");
        }

        // A missing userId keeps the stored user name, which the constructor uses to decide
        // whether a config was loaded before.
        if (mobileConfig.has("userId")){
            try {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.UserName,
                        mobileConfig.getString("userId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
      
        try {
            // A missing prefix or a read error both stage "", so a stale transfer prefix is never
            // kept.
            if (mobileConfig.opt("callControlPrefix") != null) { 
                PreferenceStore.getInstance().stagePreference(PreferenceKey.TransferPrefix,
                        mobileConfig.getString("callControlPrefix"));
            } else {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.TransferPrefix,
                        "");
            } 
        } catch (JSONException e) {
            e.printStackTrace();
            PreferenceStore.getInstance().stagePreference(PreferenceKey.TransferPrefix,
                    "");
        }

        try {
            if (mobileConfig.opt("serverVersion") != null) {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.ServerVersion,
                        mobileConfig.getString("serverVersion"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // Same rule as the transfer prefix: absent or unreadable clears the stored CardDAV
            // URL.
            if (mobileConfig.opt("cardDAVUrl") != null) {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.CardDavURL,
                        mobileConfig.getString("cardDAVUrl"));
            } else {
                PreferenceStore.getInstance().stagePreference(PreferenceKey.CardDavURL,
                        "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PreferenceStore.getInstance().stagePreference(PreferenceKey.CardDavURL,
                    "");
        }

        // Applies every value staged above at once.
        PreferenceStore.getInstance().commitStaged();
        if (isSync) {
            PreferenceStore.getInstance().isSyncing();
        }

		JSONObject userConfig = null;
        try {
			// Without a "userconfig" object applyConfig stops here: roles and answer places stay
			// empty, and emergency numbers, URLs and activities are left as they were.
			userConfig = mobileConfig.getJSONObject("userconfig");
        } catch (JSONException e1) {
			e1.printStackTrace();
			return;
        }

        try {
			userConfig.getBoolean("sms-allowed");
        } catch (JSONException e) {
			e.printStackTrace();
        }

		// Activities are collected into a separate map so the current ones survive when the config
		// lists none.
		Map<String, UserActivity> activities2 = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());

        try{
			// Each list section tries the array form first; getJSONArray throws when the value is
			// an object, and the catch then handles a wrapper object holding an array, a wrapper
			// holding one object, or the object itself as the only entry.
			if (!userConfig.isNull("activities")) {
				JSONArray jsonArray = userConfig.getJSONArray("activities");
                
				for (int i = 0; i < jsonArray.length(); i++) {
					parseActivity((JSONObject) jsonArray.get(i), activities2);
                }
            }
        } catch (JSONException e1) {
			// This fallback also runs when a later array entry is malformed. In that case
			// getJSONObject fails too and is ignored, and the entries parsed before the bad one
			// are kept.
			try {
				JSONObject jsonObj = userConfig.getJSONObject("activities");
                
				if (jsonObj.optJSONArray("activity") != null) {
					JSONArray jsonArray = jsonObj.getJSONArray("activity");
                    
					for (int i = 0; i < jsonArray.length(); i++) {
						parseActivity(jsonArray.getJSONObject(i), activities2);
                    }
				} else if (!jsonObj.isNull("activity")) {
					parseActivity(jsonObj.getJSONObject("activity"), activities2);
                } else {
					// For example {"activities":{"id":"1","name":"Busy","available":false}} has no
					// "activity" key, so the object itself is parsed as a single activity.
					parseActivity(jsonObj, activities2);
                }
            } catch (JSONException e2) {
                // DO NOTHING
            }
        }

        try {
			// Example: {"roles":{"role":{"id":"a","name":"A"}}} fails as an array, has no "role"
			// array, and so parses the inner object as one role with id "a".
			if (!userConfig.isNull("roles")) {
				JSONArray jsonArray = userConfig.getJSONArray("roles");
                for (int i = 0; i < jsonArray.length(); i++) {
                    parseRole(jsonArray.getJSONObject(i));
                }
            }
        } catch (JSONException e1) {
			try {
				JSONObject jsonObj = userConfig.getJSONObject("roles");
				if (jsonObj.optJSONArray("role") != null) {
					JSONArray jsonArray = jsonObj.getJSONArray("role");
                    
					for (int i = 0; i < jsonArray.length(); i++) {
						parseRole(jsonArray.getJSONObject(i));
                    }
				} else if (!jsonObj.isNull("role")) {
					parseRole(jsonObj.getJSONObject("role"));
                } else {
					parseRole(jsonObj);
                }
            } catch (JSONException e2) {
                // DO NOTHING
            }
        }

        try {
			// Same shapes as activities and roles, with "answerplace" as the wrapped key; entries
			// are appended, so duplicates are kept.
			if (!userConfig.isNull("answerplaces")) {
				JSONArray jsonArray = userConfig.getJSONArray("answerplaces");
                for (int i = 0; i < jsonArray.length(); i++) {
                    parseAnswerPlace((JSONObject) jsonArray.get(i));
                }
            }
        } catch (JSONException e1) {
			try {
				JSONObject jsonObj = userConfig.getJSONObject("answerplaces");
                if (jsonObj != null) {
					if (jsonObj.optJSONArray("answerplace") != null) {
						JSONArray jsonArray = jsonObj.getJSONArray("answerplace");
                        
						for (int i = 0; i < jsonArray.length(); i++) {
							parseAnswerPlace((JSONObject) jsonArray.get(i));
                        }
					} else if (!jsonObj.isNull("answerplace")) {
						parseAnswerPlace((JSONObject) jsonObj.get("answerplace"));
                    } else {
						parseAnswerPlace(jsonObj);
                    }
                }
            } catch (JSONException e2) {
                // DO NOTHING
            }
        }

        try {
			// Same shapes, with "field" as the wrapped key; entries overwrite existing fields with
			// the same id in directoryFields.
			if (!userConfig.isNull("fields")) {
				JSONArray jsonArray = userConfig.getJSONArray("fields");
                for (int i = 0; i < jsonArray.length(); i++) {
                    parseDirectoryField((JSONObject) jsonArray.get(i));
                }
            }
        } catch (JSONException e1) {
			try {
				JSONObject jsonObj = userConfig.getJSONObject("fields");
                if (jsonObj != null) {
					if (jsonObj.optJSONArray("field") != null) {
						JSONArray jsonArray = jsonObj.getJSONArray("field");
                        
						for (int i = 0; i < jsonArray.length(); i++) {
							parseDirectoryField(jsonArray.getJSONObject(i));
                        }
					} else if (!jsonObj.isNull("field")) {
						parseDirectoryField((JSONObject) jsonObj.get("field"));
                    } else {
						parseDirectoryField(jsonObj);
                    }
                }
            } catch (JSONException e2) {
                // DO NOTHING
            }
        }

        // Parse emergency number(s)
        try {
            // Accepts either an array of numbers or a single string. The HashSet drops duplicates,
            // so ["112","112"] stores one number. If both forms fail, the stored numbers are left
            // unchanged.
            JSONArray emergencyArray = mobileConfig.getJSONArray("emergency-number");
            if(emergencyArray != null){
                HashSet<String> numbers = new HashSet<String>();

                for(int i = 0; i < emergencyArray.length(); i++){
                    numbers.add(emergencyArray.getString(i));
                }
                PreferenceStore.getInstance().setEmergencyNumbers(numbers);
            }
        } catch (JSONException e) {
            Logger2.error("E-NUMBER", "array fail");

            // check if we got an object
            try{
                HashSet<String> numbers = new HashSet<String>();

                numbers.add(mobileConfig.getString("emergency-number"));
                PreferenceStore.getInstance().setEmergencyNumbers(numbers);

            }catch (JSONException  er) {
                Logger2.error("E-NUMBER", "object fail");
            }

        }

        // Parse legalUrl if exists in config

        try {
            // Stored only in memory, unlike most other values, so the URLs are null after a
            // restart until the next download.
            if (mobileConfig.opt("legalUrl") != null) {
                this.legalUrl = mobileConfig.getString("legalUrl");
            } else {
                legalUrl = null;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Parse privacyUrl if exists in config
        try {
            if (mobileConfig.opt("privacyUrl") != null) {
                this.privacyUrl = mobileConfig.getString("privacyUrl");
            } else {
                privacyUrl = null;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        // Parse analytics URL
        try {
            // This value is staged after commitStaged has already run in this method.
            if(mobileConfig.has("ucAnalyticsPortalUrl")){
                PreferenceStore.getInstance().stagePreference(PreferenceKey.AnalyticsPortalUrl,
                        mobileConfig.getString("ucAnalyticsPortalUrl"));
            }else{
                PreferenceStore.getInstance().stagePreference(PreferenceKey.AnalyticsPortalUrl,
                        "");
            }


        }catch (JSONException e){
            e.printStackTrace();
        }

        // Swapped in place so views returned earlier by getActivities see the new content.
        if (!activities2.isEmpty()) {
            activities.clear();
            activities.putAll(activities2);
        }

        // Persists the current activities even when the config listed none, so the saved set
        // always matches memory.
        saveActivities();
    }

    /**
     * Gives each flag its default before feature entries are applied, so a feature missing from
     * the config ends disabled. Groups and UpdateUserPhoto default to true and stay on unless an
     * entry turns them off.
     */
    private void resetFeatures() {
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureVoip, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureLog, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureACD, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureSchedulePresence, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeaturePresenceUntilNextWorkingDay, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureAvailabilityOverride, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDiversion, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureActivityDiversion, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureConference, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeaturefederatedQueues, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureHTTPTransfer, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureContactScheduledPresence, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureOutboundCallerId, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLog, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDownloadVoiceMail, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroups, true);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureMobileVoipSettings, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCallRecordingControl, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureUpdateUserPhoto, true);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCardDav, false);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false);
		PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCTIV5, false);
    }

    /**
     * Compares against the raw "name" value, so a non-string name never matches; a missing name
     * also returns false.
     */
    private boolean hasFeature(JSONObject feature, String featureName){
        try{
            if(feature.has("name") && featureName.equals(feature.get("name"))){
                return true;
            }
        }catch (JSONException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Maps one feature entry by its "name" to one preference flag; the first matching branch wins
     * and an unknown name is ignored. A flag is true only when the string form of "enabled" equals
     * "true" exactly, so "TRUE" or "yes" disables it.
     */
    private void parseFeature(JSONObject feature) throws  JSONException{
        if(feature != null){
            // commLog and acdAttendantGroups read "enabled" without a presence check, so a missing
            // value throws JSONException to the caller instead of writing false.
            if(feature.has("name") && "commLog".equals(feature.getString("name"))) {
                PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureLog, "true".equals(feature.getString("enabled")));
            }else if(feature.has("name") && "acdAttendantGroups".equals(feature.getString("name"))){
                PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureACD, "true".equals(feature.getString("enabled")));
            }else if(feature.has("name") && "mobileTransferType".equals(feature.get("name"))){
                // The value is matched case-insensitively against the transfer type names; any
                // other value leaves the stored transfer type unchanged.
                if(feature.getString("value").equalsIgnoreCase(PreferenceStore.TransferType.ATTENDED_TRANSFER.name())){
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.FeatureTransfer, PreferenceStore.TransferType.ATTENDED_TRANSFER.ordinal());
                }else if(feature.getString("value").equalsIgnoreCase(PreferenceStore.TransferType.BLIND_TRANSFER.name())){
                    PreferenceStore.getInstance().putInt(PreferenceStore.PreferenceKey.FeatureTransfer, PreferenceStore.TransferType.BLIND_TRANSFER.ordinal());
                }
            }else if(feature.has("name") && "mobileVoIP".equals(feature.get("name"))) {
                // The other features share this pattern: a missing or JSON null "enabled" writes
                // false rather than keeping the previous value.
                if(feature.has("enabled") && !feature.isNull("enabled")) {
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureVoip, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureVoip, false);
                }
           } else if(feature.has("name") && "scheduledPresence".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureSchedulePresence, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureSchedulePresence, false);
                }
            }else if(feature.has("name") && "presenceUntilNextWorkingDay".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeaturePresenceUntilNextWorkingDay, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeaturePresenceUntilNextWorkingDay, false);
                }
            }else if(feature.has("name") && "availabilityOverride".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureAvailabilityOverride, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureAvailabilityOverride, false);
                }
            }else if(feature.has("name") && "diversion".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDiversion, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDiversion, false);
                }
            }else if(feature.has("name") && "activityDiversion".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureActivityDiversion, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureActivityDiversion, false);
                }
            }else if(feature.has("name") && "contactStatus".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, false);
                }
            }else if(feature.has("name") && "conference".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureConference, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureConference, false);
                }
            }else if(feature.has("name") && "directoryFields".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDirectoryFields, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDirectoryFields, false);
                }
            }else if(feature.has("name") && "federatedQueues".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeaturefederatedQueues, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeaturefederatedQueues, false);
                }
            }else if(feature.has("name") && "httpInitiatedTransfer".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureHTTPTransfer, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureHTTPTransfer, false);
                }
            }else if(feature.has("name") && "contactScheduledPresence".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureContactScheduledPresence, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureContactScheduledPresence, false);
                }
            }else if(feature.has("name") && "collaboration".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false);
                }
            }else if(feature.has("name") && "miTeamCollaboration".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureRooms, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);
                }
            }else if(feature.has("name") && "outboundCallerId".equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureOutboundCallerId, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureOutboundCallerId, false);
                }
            }else if(feature.has("name") && Feature.groupsCallLog.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLog, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLog, false);
                }
            } else if(feature.has("name") && Feature.downloadVoiceMail.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDownloadVoiceMail, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDownloadVoiceMail, false);
                }
            } else if(feature.has("name") && Feature.groups.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    // Groups differs twice: a missing "enabled" keeps the default true from
                    // resetFeatures, and Boolean.valueOf ignores case, so "TRUE" enables it.
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroups, Boolean.valueOf(feature.getString("enabled")));
                }
            } else if(feature.has("name") && Feature.groupsCallLogv2.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureGroupsCallLogV2, false);
                }
            } else if(feature.has("name") && Feature.mobileVoIPSettings.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureMobileVoipSettings, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureMobileVoipSettings, false);
                }
            } else if(feature.has("name") && Feature.linkedOrgCollaboration.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false);
                }
            } else if(feature.has("name") && Feature.callRecordingControl.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCallRecordingControl, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCallRecordingControl, false);
                }
            } else if(feature.has("name") && Feature.updateUserPhoto.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureUpdateUserPhoto, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureUpdateUserPhoto, false);
                }
            } else if(feature.has("name") && Feature.cardDav.name().equals(feature.get("name"))){
                if(feature.has("enabled") && !feature.isNull("enabled")){
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCardDav, "true".equals(feature.getString("enabled")));
                }else{
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCardDav, false);
                }
            } else if (feature.has("name") && Feature.conferenceEnhanced.name().equals(feature.get("name"))) {
                if (feature.has("enabled") && !feature.isNull("enabled")) {
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, "true".equals(feature.getString("enabled")));
                } else {
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureConferenceEnhanced, false);
                }
			} else if (feature.has("name") && Feature.ctiv5.name().equals(feature.get("name"))) {
                if (feature.has("enabled") && !feature.isNull("enabled")) {
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCTIV5, "true".equals(feature.getString("enabled")));
                } else {
                    PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCTIV5, false);
                }
            }
        }
    }

    /**
     * Scans the whole feature array for a downloadVoiceMail entry; only when none exists does the
     * app resource decide. A resource value of false leaves the flag as parseFeature or
     * resetFeatures set it.
     */
    private void applyDefaultVoicemail(JSONArray features) {
        boolean downloadVoiceMailIsPresent = false;

        for(Integer i = 0; i < features.length(); i++) {
            try {
                if (hasFeature(features.getJSONObject(i), Feature.downloadVoiceMail.name())) {
                    downloadVoiceMailIsPresent = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!downloadVoiceMailIsPresent) {
            boolean shouldDownloadVoiceMail = EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultDownloadVoicemail);

            if (shouldDownloadVoiceMail) {
                PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureDownloadVoiceMail, true);
            }
        }
    }

    /**
     * A JSON null or missing id gives a role keyed by null; a missing "name" throws and ends the
     * surrounding list parse.
     */
    private void parseRole(JSONObject jsonObj) throws JSONException {
        String id = null;

        if(!jsonObj.isNull("id")) {
            id = jsonObj.getString("id");
        }

        String roleName = jsonObj.getString("name");

        Role role = new Role(id, roleName);
        // A duplicate id replaces the earlier role but keeps the earlier position in the insertion
        // order.
        roles.put(id, role);
    }

    /**
     * Parses one activity of the config and puts it into the given map.
     */
    private void parseActivity(JSONObject jsonObj, Map<String, UserActivity> activities) throws JSONException {
        String activityId = null;

        if(!jsonObj.isNull("id")) {
            activityId = jsonObj.getString("id");
        }

        String label = jsonObj.getString("name");
        // "available" is required; getBoolean throws when it is missing, which ends the
        // surrounding list parse.
        boolean isAvailable = jsonObj.getBoolean("available");

        UserActivity activity = new UserActivity(activityId, label, isAvailable);

        activities.put(activityId, activity);
    }

    private void parseAnswerPlace(JSONObject jsonObj) throws JSONException {
        // Both "id" and "name" are required; a missing one throws JSONException to applyConfig.
        AnswerPlace answerPlace = new AnswerPlace(jsonObj.getString("id"), jsonObj.getString("name"));
        answerPlaces.add(answerPlace);
    }

    /**
     * Id and label are both optional; a missing id stores the field under the null key.
     */
    private void parseDirectoryField(JSONObject jsonObj) throws JSONException {
        String fieldId = null;
        String fieldLabel = null;

        if(!jsonObj.isNull("id")) {
            fieldId = jsonObj.getString("id");
        }

        if(!jsonObj.isNull("label")) {
            fieldLabel = jsonObj.getString("label");
        }

        DirectoryField field = new DirectoryField(fieldId, fieldLabel);

        directoryFields.put(fieldId, field);
    }

    /**
     * Stores the new state before acting, so messages posted during the action, such as
     * notifyError from fetchConfig, are handled under the new state. Entering UNCONFIGURED
     * schedules nothing, so no fetch happens until another request arrives.
     */
    private void setState(State state) {
        if (Log.isLoggable("UserConfigManager", Log.DEBUG)) {
            com.evrizo.mobile.android.logging.Logger2.debug("UserConfigManager", "Change state to: " + state.name());
        }
		this.state = state;

		switch (state) {
		case CONFIGURED:
            // The timeout is stored as a decimal string in milliseconds; Long.valueOf throws
            // NumberFormatException for any other text.
            scheduleFetch(Long.valueOf(PreferenceStore.getInstance().getString(PreferenceKey.TimeoutUpdateUserConfig, "86400000")));
			break;
		case UPDATING:
			fetchConfig();
			break;
		case ERROR:
			// Retry delay after a failed fetch; scheduleFetch replaces any pending scheduled
			// fetch.
			scheduleFetch(30000);
			break;
		default:
			break;
		}
	}

	/**
	 * Called only from setState(UPDATING), so it runs on the main thread while the download itself
	 * runs on an AsyncTask thread. Every outcome posts a message: success posts code 3 and
	 * notifyError posts code 1, which move the state on from UPDATING.
	 */
	private void fetchConfig() {
        notifyUpdateStarted();

        String presenceurl = PreferenceStore.getInstance().resolveServerUrl(2, null);

        // Without a server URL there is nothing to fetch; returning to UNCONFIGURED stops the
        // cycle until the next requestUpdate.
        if (presenceurl == null) {
            setState(State.UNCONFIGURED);
            return;
        }

		// The locale is appended as an extra "&lang=" query parameter to the resolved URL.
		String url_locale = presenceurl + "&lang=" + EvrizoUtils.getSystemLocale();

		try {
			HttpRequest userconfig = new HttpRequest(url_locale, null, 0);
            userconfig.addHeader("Evrizo-App-Info", EvrizoUtils.getAppVersion(EvrizoApplication.getInstance()));
            // The header is added once per supported feature. The server sees one
            // X-Evrizo-Supported value for each name.
            userconfig.addHeader("X-Evrizo-Supported", Feature.mobileVoIP.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.scheduledPresence.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.acdAttendantGroups.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.commLog.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.directoryFields.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.mobileTransferType.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.presenceUntilNextWorkingDay.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.availabilityOverride.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.diversion.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.activityDiversion.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.contactStatus.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.conference.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.federatedQueues.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.httpInitiatedTransfer.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.contactScheduledPresence.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.collaboration.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.miTeamCollaboration.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.outboundCallerId.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.groupsCallLog.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.downloadVoiceMail.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.groupsCallLogv2.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.groups.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.mobileVoIPSettings.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.linkedOrgCollaboration.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.callRecordingControl.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.updateUserPhoto.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.cardDav.name());
            userconfig.addHeader("X-Evrizo-Supported", Feature.conferenceEnhanced.name());
			userconfig.addHeader("X-Evrizo-Supported", Feature.ctiv5.name());

            (new AsyncTask<HttpRequest, Void, Void>() {
                // Written on the background thread and read only there.
                int statusCode = 0;

                @Override
                protected Void doInBackground(HttpRequest... params) {
                    HttpRequest req = params[0];
                    try {
                        HttpResponse response = HttpClient.getInstance().get(req);
                        statusCode = response.getStatusCode();

                        // configLoaded becomes true as soon as the status is 200, even if the body
                        // later fails to parse.
                        if (statusCode == 200) {
                            setConfigLoaded(true);

                            try {
                                String body = response.readBody();
                                JSONTokener tokener = new JSONTokener(body);
                                JSONObject o = (JSONObject) tokener.nextValue();
                                // The success message is posted only after applyConfig returns, so
                                // the state moves to CONFIGURED after new values are written;
                                // listeners get onFinish on this background thread.
                                applyConfig(o);
                                Message event = Message.obtain();
                                event.arg1 = 3;
                                event.what = 3;
                                event.obj = "";
                                handler.sendMessage(event);
                                notifyConfigUpdated();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                // A body that is not a JSON object, cannot be read or cannot be
                                // parsed is reported as -1 and leads to a retry after 30 seconds.
                                notifyError(-1, e);
                            } catch (IOException e) {
                                e.printStackTrace();
                                notifyError(-1, e);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                notifyError(-1, e);
                            }
                        } else {
                            // Any status other than 200 is passed to listeners as the error code,
                            // for example 401 or 503.
                            notifyError(statusCode, null);
                        }
                    } catch (IOException e) {
                        // A transport failure is reported as 500, the same code as a real server
                        // error.
                        notifyError(500, e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                }
            }).execute(userconfig);
        } catch (MalformedURLException e) {
            // Reported as -1 like parse errors; since the state is already UPDATING, the posted
            // error moves it to ERROR and a retry follows.
            e.printStackTrace();
            notifyError(-1, e);
        }
    }

    /**
     * Request an update of the user configuration in 100ms.
     */
    public void requestUpdate() {
        // The 100 ms delay goes through the handler, so the request is evaluated on the main
        // thread against the state at that moment. These what=0 messages are not removed by
        // scheduleFetch, so several calls queue several requests, and those arriving while
        // UPDATING are ignored.
        Message event = Message.obtain();
        event.arg1 = 0;
        event.what = 0;
        event.obj = "";
        handler.sendMessageDelayed(event, 100);
    }

    /**
     * Returns a Role objects defined by the given id. If no such object does not exist, then
     * an exception is thrown.
     *
     * @param id
     *         ID of the role
     * @return Role object
     * @throws IllegalRoleIdException
     *         Throws exception if the given id is not valid.
     */
    public Role getRole(String id) throws IllegalRoleIdException {
        // Only roles from the latest download are known, since applyConfig clears roles first.
        if (!roles.containsKey(id)) {
            throw new IllegalRoleIdException();
        }

        return roles.get(id);
    }

    /**
     * Adds the given listener to the object.
     *
     * @param listener
     *         ConfigListener
     */
    public void addListener(ConfigListener listener) {
        // Listeners receive onStart2, onFinish and onError from the fetch cycle, partly on the
        // background thread.
        listeners.add(listener);
    }

    public void setConfigLoaded(boolean isLoaded) {
        // Public, so callers can reset the flag; false makes the next isConfigLoaded call request
        // an update.
        configLoaded = isLoaded;
    }

    /**
     * Returns the user activities.
     *
     * @return Collection of UserActivity objects.
     */
    public Collection<UserActivity> getActivities() {
        // A read-only view of the live map, so it reflects later updates instead of a snapshot.
        return Collections.unmodifiableCollection(this.activities.values());
    }

    public ArrayList<UserActivity> getActivityList() {
        // A copy, so later config updates do not change the returned list.
        return new ArrayList<UserActivity>(activities.values());
    }

    /**
     * Removes the given listener from the object.
     *
     * @param listener
     *         ConfigListener
     */
    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return SessionConfigManager object.
     */
    public static SessionConfigManager getInstance() {
        // Creates the manager on first use; the constructor loads saved activities and sets up the
        // handler at that point.
        if (instance == null) {
            instance = new SessionConfigManager();
        }

        return instance;
    }

    /**
     * Returns true, if IM is enabled in the stored preferences.
     *
     * @return boolean
     */
    public boolean isImEnabled() {
        // Reads the flag from preferences, not from the downloaded config; it is true when nothing
        // is stored, and false for any value other than "true" in any case.
        return Boolean.parseBoolean(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ImEnabled, "true"));
    }

    /**
     * Returns true, if the user configuration has been loaded successfully before. If the configuration has not been loaded yet,
     * this method automatically starts a request for updating the configuration.
     *
     * @return boolean
     */
    public boolean isConfigLoaded() {
        // Has a side effect: while no config was ever loaded, every call posts a requestUpdate.
        if (!configLoaded) {
            requestUpdate();
        }

        return configLoaded;
    }

    /**
     * Returns the role collection.
     *
     * @return Collection of Role objects.
     */
    public Collection<Role> getRoles() {
            // A read-only view like getActivities; getRoleList below returns a copy instead.
            return Collections.unmodifiableCollection(roles.values());
    }

    public ArrayList<Role> getRoleList() {
            return new ArrayList<Role>(roles.values());
    }

    /**
     * Returns the user activity defined by the given id. If no such object does not exist, then
     * an exception is thrown.
     *
     * @param id
     *         Activity id
     * @return UserActivity object.
     * @throws IllegalActivityIdException
     *         Throws exception if the given id is not valid.
     */
	public UserActivity getActivity(String id) throws IllegalActivityIdException {
        // Activities come from the last download that listed any, or from the saved set at
        // startup.
        if (!activities.containsKey(id)) {
            throw new IllegalActivityIdException();
        }
        
		return activities.get(id);
	}
	
    /**
     * Returns the directory field with the given id, or requests a config update and returns null if it is unknown.
     */
    public DirectoryField getDirectoryField(String id) {
        // An unknown id both returns null and posts an update, so the field may be available after
        // the next successful download.
        if (!directoryFields.containsKey(id)) {
            requestUpdate();

            return null;
        }

        return directoryFields.get(id);
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getLegalUrl() {
        return legalUrl;
    }

    /**
     * Schedules an update request to be fired once after millis.
     *
     * @param millis
     *         Time in milliseconds
     */
    private void scheduleFetch(long millis) {
        // Removes any pending scheduled fetch first, so at most one what=2 message is queued; for
        // example, an error retry scheduled while a daily refresh is pending replaces the daily
        // one.
        handler.removeMessages(2);

        if (Log.isLoggable("UserConfigManager", Log.DEBUG)) {
            com.evrizo.mobile.android.logging.Logger2.debug("UserConfigManager", "Scheduling next download of config to be in: " + millis + "(ms)");
        }

        Message event = Message.obtain();
        event.arg1 = 2;
        event.what = 2;
        event.obj = "";
		handler.sendMessageDelayed(event, millis);
	}

    public com.evrizo.mobile.android.eventchannel.EventChannelConfig getEventChannelConfig() {
        // Built fresh on each call, so it picks up the current ticket and server address; a
        // missing value becomes "".
        return new EventChannelConfig.ImEventChannelConfig(
                PreferenceStore.getInstance().getString(PreferenceKey.Ticket, ""),
                PreferenceStore.getInstance().getString(PreferenceKey.ServerAddress, ""),
                appInfo);
    }

    private void loadActivities() {
        // Rebuilds the map from JSON strings saved under "acti", keyed by each activity's id; the
        // order follows the saved set, not the server's order.
        Gson gson = new Gson();
        this.activities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());
        for (String each : PreferenceStore.getInstance().getStringSet("acti")) {
            UserActivity c = gson.fromJson(each, UserActivity.class);
            activities.put(c.getId(), c);
        }
    }

    private void saveActivities() {
        // Each activity is stored as its Gson JSON text in an unordered set, which is why
        // loadActivities cannot restore the original order.
        Set<String> result = new HashSet<String>();
        Gson gson = new Gson();
        for (UserActivity each : activities.values()) {
            String activityString = gson.toJson(each);
            result.add(activityString);
        }
        PreferenceStore.getInstance().putStringSet("acti", result);
    }

    /**
     * Notifies each registered {@link ConfigListener} about an error.
     */
    private void notifyError(int errorCode, Throwable t) {
        // The error message is posted to the handler before listeners run, but it is handled later
        // on the main thread. The Integer error code in obj is not read by the shown handlers.
        Message event = Message.obtain();
        event.arg1 = 1;
        event.what = 1;
        event.obj = errorCode;
        handler.sendMessage(event);

        // Listeners are held in a set, so each listener is registered at most once.
        for (ConfigListener listener : listeners) {
            listener.onError(errorCode, t);
        }
    }

    /**
     * Notifies each registered {@link ConfigListener} about the successful download of the user config data.
     */
    private void notifyConfigUpdated() {
        // Called after the success message has been posted, on the fetch thread.
        for (ConfigListener listener : listeners) {
            listener.onFinish();
        }
    }

    private void notifyUpdateStarted() {
        // Runs on the main thread at the start of each fetch attempt, including attempts that end
        // at once because no server URL is set.
        for (ConfigListener listener : listeners) {
            listener.onStart2();
        }
    }

}
