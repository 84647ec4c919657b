/*
 * Keeps the collaboration feature flag and the collaboration credentials in the shared
 * PreferenceStore. isCollaborationEnabled reads the feature toggle. addListener passes a
 * CollaborationListener to BelrazoRequestManager.fetchCredentials. loadCredentials and
 * saveCredentials map the same eight credential fields to the same eight preference keys; saving
 * stages every field before one commit.
 */
package com.evrizo.mobile.android;

import android.content.Context;

import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;

public class CollaborationManager {

    /**
     * Created on the first getInstance call and reused afterwards; the class has no other state.
     */
    private static CollaborationManager instance;

    private CollaborationManager()
    {

    }

    /**
     * Reads the stored toggle, so the result is false until the preference has been stored as
     * true.
     */
    public static boolean isCollaborationEnabled() {

        return PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureCollaboration, false);
    }

    /**
     * The listener is not stored in this class; it is handed straight to fetchCredentials, and the
     * context is used only to obtain the request manager.
     */
    public static void addListener(CollaborationListener listener, Context context) {
         BelrazoRequestManager.getInstance(context).fetchCredentials(listener);
    }

    public static CollaborationManager getInstance() {
        if (null == instance)
            instance = new CollaborationManager();

        return instance;
    }

    /**
     * Each credential field is read from the preference key used for it in saveCredentials. The
     * two methods must stay paired so a saved value loads back into the same field. A value that was never saved comes back null.
     */
    public BelrazoCredentialsDTO loadCredentials() {
        BelrazoCredentialsDTO credentials = new BelrazoCredentialsDTO();
        credentials.setClientId(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationClientId, null));
        credentials.setClientSecret(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationSecret, null));
        credentials.setOrgId(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationOrgId, null));
        credentials.setMode(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationMode, null));
        credentials.setAppUrl(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationUrl, null));
        credentials.setWssUrl(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationWSSUrl, null));
        credentials.setApiUrl(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationApiUrl, null));
        credentials.setJsUrl(PreferenceStore.getInstance().getString(PreferenceKey.CollaborationJSUrl, null));

        return credentials;
    }

    /**
     * Every field is staged first and commitStaged is called once at the end, so a new field must
     * be staged before that call and read in loadCredentials under the same key. A null argument
     * fails on the first getter.
     */
    public void saveCredentials(BelrazoCredentialsDTO credentials) {
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationClientId, credentials.getClientId());
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationSecret, credentials.getClientSecret());
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationOrgId, credentials.getOrgId());
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationMode, credentials.getMode());
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationUrl, credentials.getAppUrl());
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationWSSUrl, credentials.getWssUrl());
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationApiUrl, credentials.getApiUrl());
        PreferenceStore.getInstance().stagePreference(PreferenceKey.CollaborationJSUrl, credentials.getJsUrl());
        PreferenceStore.getInstance().commitStaged();
    }

    /**
     * Callback pair for credential requests: one method receives the credentials object, the other
     * receives a numeric result code with an error message.
     */
    public interface CollaborationListener {
        void onCredentialsReceived(BelrazoCredentialsDTO credentials);
        void onStatusChanged(int resultCode, String errorMessage);
    }
}
