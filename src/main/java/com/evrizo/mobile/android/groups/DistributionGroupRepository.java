/*
 * Loads distribution-group data from the server and from a local file cache, and posts agent login
 * and logout actions for a queue. All URLs start from the ACD attendant group base URI; when the
 * federated-queues preference is on, the group id follows the user name. fetchGroups sends its
 * request on the calling thread and refreshes the cached dist_groups.json file, which
 * loadCachedGroups and hasCachedGroups read back. fetchGroup, login and logout run their request
 * in an AsyncTask and report through a callback from onPostExecute. Callers reach the repository
 * through the singleton from getInstance.
 */
package com.evrizo.mobile.android.groups;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.FileCache;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DistributionGroupRepository {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static DistributionGroupRepository instance = null;

    public interface LoginCallback {
        void onFailure();
        void onSuccess(String response);
    }

    public interface GroupCallback {
        void onFailure();
        void onLoaded(DistributionGroup group);
    }

    private DistributionGroupRepository() {
    }

    /**
     * Builds base[/<username>[/<groupId>]][?ignoreAgents=true]. An empty username leaves out both
     * segments, which is how fetchGroups asks for every group. isMonitor is unboxed, so it must be
     * non-null. Example: username "u1", groupId "7", federated queues on, isMonitor true gives
     * base/u1/7?ignoreAgents=true.
     */
    private Uri buildGroupUri(String username, String groupId, Boolean isMonitor) {
        Uri baseUri = ServerUrls.acdAttendantGroupUri();
        if (baseUri == null) {
            return null;
        }

        Uri.Builder uriBuilder = baseUri.buildUpon();

        // add user name if any provided
        if (!TextUtils.isEmpty(username)) {
            uriBuilder.appendPath(username);
            PreferenceStore prefs = PreferenceStore.getInstance();
            boolean isF2Query = prefs.getBoolean(PreferenceStore.PreferenceKey.FeaturefederatedQueues, false);
            if (isF2Query)
            {
                uriBuilder.appendPath(groupId);
            }
        }

        if (isMonitor) {
            uriBuilder.appendQueryParameter("ignoreAgents", isMonitor.toString());
        }

        return uriBuilder.build();
    }

    /**
     * Builds base/<username>[/<groupId>]/agents/<deviceName>?action=<action>. Unlike
     * buildGroupUri, the user name is appended even when empty.
     */
    private Uri buildAgentActionUri(String action, String username, String groupId, String deviceName) {
        Uri baseUri = ServerUrls.acdAttendantGroupUri();
        if (baseUri == null) {
            return null;
        }

        Uri.Builder uriBuilder = baseUri.buildUpon();

        uriBuilder.appendPath(username);
        PreferenceStore prefs = PreferenceStore.getInstance();
        boolean isF2Query = prefs.getBoolean(PreferenceStore.PreferenceKey.FeaturefederatedQueues, false);
        if (isF2Query)
        {
            uriBuilder.appendPath(groupId);
        }

        uriBuilder.appendPath("agents")
            .appendPath(deviceName);

        uriBuilder.appendQueryParameter("action", action);

        return uriBuilder.build();
    }

    public static DistributionGroupRepository getInstance() {
        if (instance == null) {
            instance = new DistributionGroupRepository();
        }
        return instance;
    }

    /**
     * Returns null for an empty or null response or for JSON that fails to parse, so callers treat
     * null as "no usable data".
     */
    private List<DistributionGroup> parseGroups(String response) {
        List<DistributionGroup> groups = null;

        if (!TextUtils.isEmpty(response)) {
            DistributionGroupParser parser = new DistributionGroupParser();

            try {
                groups = parser.parseGroups(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    /**
     * Parses whatever the cache holds under dist_groups.json; null when that text is empty or null
     * or does not parse.
     */
    public List<DistributionGroup> loadCachedGroups(Context context) {
        List<DistributionGroup> groups = null;

        FileCache cache = FileCache.getInstance(context);
        String cachedJson = cache.readFile("dist_groups.json");

        groups = parseGroups(cachedJson);

        return groups;
    }

    /**
     * Returns the initial empty list when there is no base URI, the status is not 200, or an
     * IOException occurs. The cache is replaced only on a 200 response, and a 200 body that is
     * empty or does not parse makes the result null. isSupervisor set to true adds
     * ignoreAgents=true.
     */
    public List<DistributionGroup> fetchGroups(Context context, Boolean isSupervisor) {
        List<DistributionGroup> groups = new ArrayList<>();

        // get the latest dist_groups.json file...
        Uri uri = buildGroupUri("", "", isSupervisor);
        if (uri != null) {
            try {
                HttpResponse response = HttpClient.getInstance().getUrl(uri.toString());
                if (response.getStatusCode() == 200) {
                    String json = response.readBody();

                    // update the file cache...
                    FileCache cache = FileCache.getInstance(context);
                    cache.deleteFile("dist_groups.json");
                    cache.writeFile("dist_groups.json", json);

                    groups = parseGroups(json);
                }
            } catch (IOException e) {
                // request failed, keep the empty list
            }
        }
        return groups;
    }

    /**
     * A non-200 status, an IOException or a missing base URI reports onFailure. A 200 reports
     * onLoaded, and an empty body or a parse error still delivers a fresh empty DistributionGroup
     * rather than a failure.
     */
    public void fetchGroup(String username, String groupId, Boolean isSupervisor, final GroupCallback callback) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                Uri uri = buildGroupUri(username, groupId, isSupervisor);
                if (uri != null) {
                    try {
                        HttpResponse response = HttpClient.getInstance().getUrl(uri.toString());
                        if (response.getStatusCode() == 200) {
                            result = response.readBody();
                        }
                    }
                    catch (IOException ex) {
                        result = null;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    DistributionGroup group = new DistributionGroup();
                    if (!TextUtils.isEmpty(result)) {
                        DistributionGroupParser parser = new DistributionGroupParser();
                        try {
                            group = parser.parseGroup(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onLoaded(group);
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }

    /**
     * Parses the whole cached file just to test it, so a cache file that exists but does not parse
     * still counts as absent.
     */
    public boolean hasCachedGroups(Context context) {
        return loadCachedGroups(context) != null;
    }

    /**
     * Posts with no body; on status 200 the response body goes to onSuccess, and any other status,
     * an IOException or a missing URI goes to onFailure.
     */
    public void login(final String username,final String queueName, final String deviceName, final LoginCallback callback) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                // buildAgentActionUri returns null when no base URI is configured, which is
                // reported as a failure.
                final Uri uri = buildAgentActionUri("login", username, queueName, deviceName);
                if (uri == null) {
                    return null;
                }
                final String url = uri.toString();
                try {
                    HttpResponse response = HttpClient.getInstance().postUrl(url, null, null);
                    if (response.getStatusCode() == 200) {
                        result = response.readBody();
                    }
                }
                catch (IOException ex) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }

    /**
     * Same flow as login, but the response body is not read.
     */
    public void logout(final String username,final String queueName, final String deviceName, final LoginCallback callback) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                final Uri uri = buildAgentActionUri("logout", username, queueName, deviceName);
                if (uri == null) {
                    return null;
                }
                final String url = uri.toString();
                try {
                    HttpResponse response = HttpClient.getInstance().postUrl(url, null, null);
                    if (response.getStatusCode() == 200) {
                        // An empty string rather than null, because onPostExecute treats null as
                        // failure.
                        result = "";
                    }
                }
                catch (IOException ex) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }
}
