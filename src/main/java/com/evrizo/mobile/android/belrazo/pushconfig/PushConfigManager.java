/*
 * Gives lazily loaded access to the push settings through one shared instance. The first lookup,
 * run as a background task, loads BelrazoPushSettings through ConfigLoader and caches it in the
 * settings field. getClientByPackageName searches the client list for a matching package name, and
 * fetchProjectInfo returns the project block. Both report through ResultCallback, calling
 * onSuccess or onFailure on the background thread rather than the caller's.
 */
package com.evrizo.mobile.android.belrazo.pushconfig;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.belrazo.push.model.Client;
import com.evrizo.mobile.android.belrazo.push.model.BelrazoPushSettings;
import com.evrizo.mobile.android.belrazo.push.model.ProjectInfo;

public class PushConfigManager {
    private ConfigLoader loader = null;
    private BelrazoPushSettings settings;
    private static PushConfigManager instance;

    private PushConfigManager() {
        loader = new ConfigLoader();
    }

    public static PushConfigManager getInstance() {
        if (instance == null) {
            instance = new PushConfigManager();
        }
        return instance;
    }

    /**
     * If loading produced null, the next call reads the asset again, because settings stays null.
     */
    private void ensureSettingsLoaded() {
        if (settings == null) {
            settings = loader.loadSettings();
        }
    }

    public void getClientByPackageName(final String packageName, final ResultCallback<Client> callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ensureSettingsLoaded();
                Client client = null;
                if (settings != null) {
                    // Takes the first entry whose package name matches; TextUtils.equals makes a
                    // null packageName match an entry whose package name is also null.
                    for (Client cur : settings.getClient()) {
                        if (TextUtils.equals(cur.getClientInfo().getAndroidClientInfo().getPackageName(), packageName)) {
                            client = cur;
                            break;
                        }
                    }
                }
                if (client != null) {
                    callback.onSuccess(client);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public void fetchProjectInfo(final ResultCallback<ProjectInfo> callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ensureSettingsLoaded();
                if (settings != null) {
                    ProjectInfo info = settings.getProjectInfo();
                    if (info != null) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure();
                    }

                } else {
                    callback.onFailure();
                }
            }
        });
    }


    /**
     * Callbacks run on the AsyncTask worker, so any UI work in them must be posted to the main
     * thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onFailure();
    }
}
