package com.evrizo.mobile.android;

import android.net.Uri;
import android.os.AsyncTask;

import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads and writes the user's own directory fields (the ones the user configuration names) on the
 * user info API: GET gives {"fields": [{id, label, value, description, enabled}]}, PUT of
 * {"id", "value"} changes one field. Results come on the main thread.
 */
public class DirectoryManager {

    private static DirectoryManager instance;

    public static DirectoryManager getInstance() {
        if (instance == null) {
            instance = new DirectoryManager();
        }
        return instance;
    }

    public void fetchFields(DirectoryCallback callback) {
        request(null, null, callback);
    }

    /** On success the callback gets an empty list; the caller fetches the fields again. */
    public void updateField(String id, String value, DirectoryCallback callback) {
        request(id, value == null ? "" : value, callback);
    }

    private void request(final String id, final String value, final DirectoryCallback callback) {
        final Uri uri = ServerUrls.userInfoUri();
        new AsyncTask<Void, Void, ArrayList<DirectoryField>>() {
            int statusCode = 0;
            String error = null;

            @Override
            protected ArrayList<DirectoryField> doInBackground(Void... params) {
                try {
                    if (uri == null) {
                        error = "not configured";
                        return null;
                    }
                    HttpResponse response;
                    if (id == null) {
                        response = HttpClient.getInstance().getUrl(uri.toString());
                    } else {
                        JSONObject body = new JSONObject();
                        body.put("id", id);
                        body.put("value", value);
                        response = HttpClient.getInstance().putUrl(uri.toString(), body.toString(),
                                "application/json; charset=utf-8");
                    }
                    statusCode = response.getStatusCode();
                    if (statusCode != 200) {
                        error = response.readBody();
                        return null;
                    }
                    return id == null ? parseFields(response.readBody()) : new ArrayList<DirectoryField>();
                } catch (IOException | JSONException e) {
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<DirectoryField> fields) {
                if (fields != null) {
                    callback.onFieldsLoaded(fields);
                } else {
                    callback.onError(statusCode, error);
                }
            }
        }.execute();
    }

    /** Only the fields that the user configuration names; their labels come from it too. */
    private ArrayList<DirectoryField> parseFields(String json) throws JSONException {
        ArrayList<DirectoryField> fields = new ArrayList<>();
        JSONArray array = new JSONObject(json).optJSONArray("fields");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DirectoryField configured = SessionConfigManager.getInstance().getDirectoryField(item.optString("id"));
            if (configured == null) {
                continue;
            }
            DirectoryField field = new DirectoryField(configured.getId(), configured.getLabel());
            field.setValue(item.isNull("value") ? null : item.optString("value"));
            field.setDescription(item.isNull("description") ? null : item.optString("description"));
            field.setEnabled(item.optBoolean("enabled", false));
            fields.add(field);
        }
        return fields;
    }
}
