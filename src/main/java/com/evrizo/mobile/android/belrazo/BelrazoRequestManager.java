/*
 * Sends collaboration and conference HTTP requests through one shared Volley queue: creating a
 * binder (optionally as a stream), adding or inviting participants to it, fetching collaboration
 * credentials and fetching a webmeet. Each public request method builds its URL from a ServerUrls
 * base URI and returns without queueing anything when that URI is null, so no listener or callback
 * is called in that case. createBinderAndInvite chains createBinder with inviteTeamUsers or
 * addTeamUsers and reports one outcome to a BelrazoCallback. Error bodies are checked for an
 * exceed-limit code whose message carries the participant cap, which is kept for
 * getMaxParticipants.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.api.request.JsonBodyRequest;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.belrazo.model.ErrorResponse;
import com.evrizo.mobile.android.belrazo.model.LinkedOrganisation;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelrazoRequestManager {

    private static BelrazoRequestManager instance;

    /**
     * Obtained from RequestQueueProvider once, in the constructor, and used by every request this
     * class sends.
     */
    private RequestQueue requestQueue;

    /**
     * Gives a 30 000 ms timeout, 0 retries and a backoff multiplier of 1.0, so each request is
     * tried exactly once and fails after 30 seconds without a response. Every request here uses it
     * except fetchWebmeet, which sets its own policy.
     */
    private RetryPolicy createRetryPolicy() {
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(30);
        return new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
    }

    private BelrazoRequestManager(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Set only by getMaxParticipantsError when it finds a cap. It stays 0 until then and keeps the
     * last found value afterwards.
     */
    private int lastMaxParticipants = 0;

    /**
     * Lazily creates the single instance on the first call. Only that first call's context is
     * used; the context passed on later calls is ignored.
     */
    public static BelrazoRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new BelrazoRequestManager(context);
        }
        return instance;
    }

    /**
     * Reads the integer after "cap=" in a comma-separated message. For example, "limit
     * reached,cap=25" splits into "limit reached" and "cap=25", and the second token yields 25. If
     * several tokens hold "cap=", the last one parsed wins. Returns -1 when the message is empty,
     * has no cap, or its value is not an integer, because the NumberFormatException is swallowed
     * by the catch.
     */
    private int parseMaxParticipants(String message) {
        int maxParticipants = -1;
        try {
            if (!TextUtils.isEmpty(message) && message.contains("cap=")) {
                StringTokenizer tokenizer = new StringTokenizer(message, ",");
                while (tokenizer.hasMoreElements()) {
                    String value = tokenizer.nextToken();
                    if (value.contains("cap=")) {
                        StringTokenizer valueTokenizer = new StringTokenizer(value, "=");
                        // A token such as "cap=" with nothing after the equals sign gives only one
                        // piece, so it is skipped and no value is read from it.
                        if (valueTokenizer.countTokens() > 1) {
                            valueTokenizer.nextToken(); // label
                            String intValue = valueTokenizer.nextToken(); // value
                            maxParticipants = Integer.parseInt(intValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return maxParticipants;
    }

    /**
     * Turns the "organisations" array into LinkedOrganisation items, taking the org id from
     * "collaborationOrgId" and the domain from "domain". A missing key becomes an empty string
     * through optString. A null object or a missing array gives an empty list, never null.
     */
    private List<LinkedOrganisation> parseLinkedOrganisations(JSONObject linkedObject){
        List<LinkedOrganisation> linkedOrganisations = new ArrayList<>();
        if (linkedObject != null){
            JSONArray array = linkedObject.optJSONArray("organisations");
            if (array != null){
                for(int i = 0; i < array.length(); i++){
                    try {
                        JSONObject object = (JSONObject) array.get(i);
                        String orgId = object.optString("collaborationOrgId");
                        String domain = object.optString("domain");
                        LinkedOrganisation linkedOrganisation = new LinkedOrganisation();
                        linkedOrganisation.setOrgId(orgId);
                        linkedOrganisation.setDomain(domain);
                        linkedOrganisations.add(linkedOrganisation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return linkedOrganisations;
    }

    /**
     * POSTs {"users":[{"user":{...}}, ...]} to <collaboration>/<binderId>/addteamuser. The
     * participant list must not be null; an empty list sends an empty users array. inviteTeamUsers
     * sends the same body, and only the last path segment differs.
     */
    public void addTeamUsers(String binderId, List<Participant> participants,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        JSONArray users = new JSONArray();
        for (Participant p : participants) {
            BelrazoParticipant participant = new BelrazoParticipant(p);
            users.put(participant.toJson());
        }

        JSONObject userObj = new JSONObject();
        try {
            userObj.putOpt("users", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no collaboration base URI, the method returns before queueing, so neither listener
        // is ever called.
        Uri baseinviteUri = ServerUrls.collaborationUri();
        if (baseinviteUri == null) {
            return;
        }
        Uri.Builder builder = baseinviteUri.buildUpon();
        builder.appendPath(binderId).appendPath("addteamuser");

        // getHeaders is overridden to return only Accept: application/json. The retry policy is
        // attached before the request is added to the queue.
        Request<JSONObject> reqest = new JsonBodyRequest(Request.Method.POST, builder.build().toString(), userObj,
                listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        reqest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(reqest);
    }

    /**
     * Decodes the HTTP error body with the charset named in its Content-Type header; Volley's
     * HttpHeaderParser falls back to ISO-8859-1 when none is named. Returns "" when there is no
     * response, no body, or an unsupported charset.
     */
    private String getErrorBody(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                return new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds the same body and headers as addTeamUsers but posts to <binderId>/inviteteamuser.
     * createBinderAndInvite picks this method when the linked-organisation collaboration
     * preference is on.
     */
    public void inviteTeamUsers(String binderId, List<Participant> participants,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONArray users = new JSONArray();
        for (Participant p : participants) {
            BelrazoParticipant participant = new BelrazoParticipant(p);
            users.put(participant.toJson());
        }

        JSONObject userObj = new JSONObject();
        try {
            userObj.putOpt("users", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri baseinviteUri = ServerUrls.collaborationUri();
        if (baseinviteUri == null) {
            return;
        }
        Uri.Builder builder = baseinviteUri.buildUpon();
        builder.appendPath(binderId).appendPath("inviteteamuser");

        Request<JSONObject> reqest = new JsonBodyRequest(Request.Method.POST, builder.build().toString(), userObj,
                listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        reqest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(reqest);
    }

    /**
     * GETs <collaboration>/credentials. On success it fills a BelrazoCredentialsDTO and stores it
     * through CollaborationManager before notifying the listener, so the saved copy is already
     * current when onCredentialsReceived runs. Any failure, including one with no network
     * response, reports onStatusChanged(1, "failed").
     */
    public void fetchCredentials(CollaborationManager.CollaborationListener listener) {
        Uri baseinviteUri = ServerUrls.collaborationUri();
        if (baseinviteUri == null) {
            return;
        }
        Uri.Builder builder = baseinviteUri.buildUpon();
        builder.appendPath("credentials");
        String resourceURI = builder.build().toString();
        // Passing a null body makes Volley's JsonObjectRequest use GET.
        Request<JSONObject> request = new JsonObjectRequest(resourceURI, null,
                response -> {
                    BelrazoCredentialsDTO credentialsDTO = new BelrazoCredentialsDTO();
                    credentialsDTO.setClientId(response.optString("clientId"));
                    credentialsDTO.setClientSecret(response.optString("clientSecret"));
                    credentialsDTO.setOrgId(response.optString("orgId"));
                    credentialsDTO.setMode(response.optString("mode"));
                    // The four URL fields fall back to fixed defaults when the response omits
                    // them. The client id, secret, org id and mode fall back to empty strings
                    // instead.
                    credentialsDTO.setAppUrl(response.optString("appUrl", "https://www.xeshare.com"));
                    credentialsDTO.setWssUrl(response.optString("wssUrl", "wss://www.xeshare.com:443"));
                    credentialsDTO.setApiUrl(response.optString("apiUrl", "https://api.xeshare.com"));
                    credentialsDTO.setJsUrl(response.optString("jsUrl", "https://www.xeshare.com/api/js/xeshare-latest.js"));

                    // When linkedOrganisations is absent, optJSONObject returns null and the
                    // member list comes out empty.
                    credentialsDTO.setMembers(parseLinkedOrganisations(response.optJSONObject("linkedOrganisations")));

                    CollaborationManager.getInstance().saveCredentials(credentialsDTO);
                    if (listener != null) {
                        listener.onCredentialsReceived(credentialsDTO);
                    }
                }, error -> {
            if (listener != null) {
                listener.onStatusChanged(1, "failed");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        request.setRetryPolicy(createRetryPolicy());
        requestQueue.add(request);
    }

    /** The participant cap last reported by the server, or 0 while none is known. */
    public int getMaxParticipants() {
        return lastMaxParticipants;
    }

    /**
     * Returns a localised cap-reached message only when the error body is valid JSON with code
     * RESPONSE_ERROR_EXCEED_LIMIT and a cap that can be parsed from its message. For example, a
     * message ending ",cap=10" stores 10 in lastMaxParticipants and formats the string with "10".
     * Every other case returns null and leaves the stored cap unchanged.
     */
    public String getMaxParticipantsError(VolleyError volleyError) {
        String errorBody = getErrorBody(volleyError);
        int maxParticipants = -1;
        // Validated first so that a non-JSON body, such as an HTML error page, never reaches
        // Gson's parser.
        if (!TextUtils.isEmpty(errorBody) && EvrizoUtils.isValidJsonOrArray(errorBody)) {
            ErrorResponse errorResponse = new Gson().fromJson(errorBody, ErrorResponse.class);
            // A JSON body without a code is not treated as a cap error.
            if (errorResponse != null && "RESPONSE_ERROR_EXCEED_LIMIT".equals(errorResponse.getCode())) {
                maxParticipants = parseMaxParticipants(errorResponse.getMessage());
            }
        }
        if (maxParticipants != -1) {
            lastMaxParticipants = maxParticipants;
            return EvrizoApplication.getInstance()
                    .getString(R.string.miteam_max_participants_reached_error, "" + maxParticipants);
        }
        return null;
    }


    /**
     * Creates the binder first, then, if participants were given, adds or invites them. onSuccess
     * gets the new binder id only after both steps succeed, or straight after creation when the
     * list is null or empty. If the collaboration base URI is null, createBinder returns early and
     * the callback is never called.
     */
    public void createBinderAndInvite(boolean needStream, String subject,
                                      List<Participant> participants, BelrazoCallback callback) {
        createBinder(needStream, subject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BinderRequest binderRequest = BinderRequest.fromJson(response);
                if (participants != null && participants.size() > 0) {
                    // The preference defaults to false, so when it is unset the addteamuser
                    // endpoint is used.
                    if (PreferenceStore
                            .getInstance()
                            .getBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration,
                                    false)) {
                        inviteTeamUsers(binderRequest.id,
                                participants, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (callback != null) {
                                            callback.onSuccess(binderRequest.id);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Called even when callback is null, because it also
                                        // records the cap in lastMaxParticipants as a side effect.
                                        String maxParticipantsError = getMaxParticipantsError(volleyError);
                                        if (callback != null) {
                                            if (!TextUtils.isEmpty(maxParticipantsError)) {
                                                callback.onError(0, maxParticipantsError);
                                            } else {
                                                callback.onError(1, EvrizoApplication.getInstance().getString(R.string.Something_went_wrong_Please_try_again));
                                            }
                                        }
                                    }
                                });
                    } else {
                        addTeamUsers(binderRequest.id,
                                participants, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (callback != null) {
                                            callback.onSuccess(binderRequest.id);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        String maxParticipantsError = getMaxParticipantsError(volleyError);
                                        if (callback != null) {
                                            if (!TextUtils.isEmpty(maxParticipantsError)) {
                                                callback.onError(0, maxParticipantsError);
                                            } else {
                                                callback.onError(1, EvrizoApplication.getInstance().getString(R.string.Something_went_wrong_Please_try_again));
                                            }
                                        }
                                    }
                                });
                    }

                } else {
                    // no team users to add
                    if (callback != null) {
                        callback.onSuccess(binderRequest.id);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure with no networkResponse, such as a timeout or no connection, throws
                // the NullPointerException caught below, which reports code 500 instead of an HTTP
                // status.
                if (callback != null) {
                    try {
                        callback.onError(volleyError.networkResponse.statusCode, "Stream not created " + volleyError.getCause());
                    } catch (NullPointerException e) {
                        callback.onError(500, "Stream not created " );

                    }
                }
            }
        });
    }


    /**
     * POSTs the BinderRequest JSON to <collaboration>/binder. needStream chooses createStream over
     * create to build the body.
     */
    public void createBinder(boolean needStream, String subject,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        BinderRequest request;
        if (needStream) {
            request = BinderRequest.createStream(subject);
        } else {
            request = BinderRequest.create(subject);
        }
        Uri baseinviteUri = ServerUrls.collaborationUri();
        if (baseinviteUri == null) {
            return;
        }
        Uri.Builder builder = baseinviteUri.buildUpon();
        builder.appendPath("binder");
        Request<JSONObject> reqest = new JsonObjectRequest(Request.Method.POST, builder.build().toString(), request.toJson(),
                listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        reqest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(reqest);
    }

    /**
     * GETs <conference>/<binderId>/webmeet from the conference base URI rather than the
     * collaboration one, and it is the only request here that retries. Its policy starts at 20 s,
     * allows 5 retries, and Volley adds timeout × 2 after each attempt. The timeouts therefore run
     * 20 s, 60 s, 180 s and so on, tripling each time, over at most six attempts.
     */
    public void fetchWebmeet(String binderId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Uri baseinviteUri = ServerUrls.conferenceUri();
        if (baseinviteUri == null) {
            return;
        }
        Uri.Builder builder = baseinviteUri.buildUpon();
        builder.appendPath(binderId).appendPath("webmeet");
        String resourceUri = builder.build().toString();
        Request<JSONObject> request = new JsonObjectRequest(resourceUri, null,
                listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // WebMeet retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 5, 2));
        requestQueue.add(request);
    }

    /**
     * Outcome of createBinderAndInvite. onSuccess carries the binder id. onError's code is 0 with
     * a cap-reached message, 1 with a generic message when adding or inviting fails, or the HTTP
     * status (500 without a response) when the binder itself could not be created.
     */
    public interface BelrazoCallback {

        void onSuccess(String binderId);

        void onError(int errorCode, String error);
    }
}
