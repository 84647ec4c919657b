/*
 * Fetches capability limits from the BinderSdk and caches them in two maps, one for the signed-in
 * user and one for the owner of a meeting session, which getValue then reads. Both fetch methods
 * send a request for the SDK's current user id and route the reply through handleUserCapResponse,
 * which copies a fixed set of keys into the map it is given. getValue returns its default until
 * the matching fetch has succeeded, and a later fetch overwrites the same keys. getInstance hands
 * out one shared instance.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserCapInteractorImpl implements UserCapInteractor {
    private static final String TAG = UserCapInteractorImpl.class.getSimpleName();
    /**
     * Created lazily by getInstance.
     */
    private static UserCapInteractor instance;
    /**
     * Capabilities of the signed-in user, filled by fetchUserCap.
     */
    private Map<String, Long> myselfCaps = new HashMap<>();
    /**
     * Capabilities of the session owner fetched last. Each success rewrites the same keys, so the
     * map holds one session's values at a time.
     */
    private Map<String, Long> sessionOwnerCaps = new HashMap<>();

    private MxBinderSdk binderSdk;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static UserCapInteractor getInstance() {
        if (instance == null) {
            synchronized (UserCapInteractorImpl.class) {
                if (instance == null) {
                    instance = new UserCapInteractorImpl();
                }
            }
        }
        return instance;
    }

    private UserCapInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void fetchSessionOwnerCap(String sessionKey, final Callback<Void> callback) {
        // With no session key nothing is sent, and the callback is never called.
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("GET_MEET_OWNER_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        // The request is made as the SDK's current user, not as a user passed in.
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("session_key", sessionKey);
        Log.i(TAG, "fetchSessionOwnerCap(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                handleUserCapResponse(response, sessionOwnerCaps, callback);
            }
        });
    }

    @Override
    public void fetchUserCap(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.i(TAG, "fetchUserCap(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                handleUserCapResponse(response, myselfCaps, callback);
            }
        });
    }

    @Override
    public long getValue(int capType, String key, long defVal) {
        Long value = null;
        // Any capType other than USER_CAP_TYPE_MYSELF reads the session-owner map, not only
        // USER_CAP_TYPE_MEET_OWNER.
        if (capType == USER_CAP_TYPE_MYSELF) {
            value = myselfCaps.get(key);
        } else {
            value = sessionOwnerCaps.get(key);
        }
        // Covers both unknown keys and a fetch that has not succeeded yet. Example:
        // getValue(USER_CAP_TYPE_MYSELF, "user_boards_max", -1) returns -1 before fetchUserCap
        // completes.
        if (value == null) {
            return defVal;
        }
        return value.longValue();
    }

    /**
     * On success, writes every listed key and stores booleans as 1 or 0, so getValue can return
     * them as longs; for example, allow_meet_voip true reads back as 1. Keys not listed here are
     * never stored. A success without a user_cap object still reports completion and leaves the
     * maps unchanged. A failure passes the error code and description to the callback and leaves
     * the maps as they were.
     */
    protected void handleUserCapResponse(final JsonResponse response, Map<String, Long> caps, final Callback<Void> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                JsonResponseData dataUserCaps = datas.dataWithKey("user_cap");
                if (dataUserCaps != null) {
                    caps.put("board_history_max", dataUserCaps.longValueWithKey("board_history_max"));
                    caps.put("allow_meet_voip", dataUserCaps.boolValueWithKey("allow_meet_voip") ? 1L : 0L);
                    caps.put("allow_meet_telephony", dataUserCaps.boolValueWithKey("allow_meet_telephony") ? 1L : 0L);
                    caps.put("team_members_max", dataUserCaps.longValueWithKey("team_members_max"));
                    caps.put("user_boards_max", dataUserCaps.longValueWithKey("user_boards_max"));
                    caps.put("board_users_max", dataUserCaps.longValueWithKey("board_users_max"));
                    caps.put("board_pages_max", dataUserCaps.longValueWithKey("board_pages_max"));
                    caps.put("session_users_max", dataUserCaps.longValueWithKey("session_users_max"));
                    caps.put("user_cloud_max", dataUserCaps.longValueWithKey("user_cloud_max"));
                    caps.put("monthly_upload_max", dataUserCaps.longValueWithKey("monthly_upload_max"));
                    caps.put("monthly_upload_current", dataUserCaps.longValueWithKey("monthly_upload_current"));
                    caps.put("monthly_upload_time_left", dataUserCaps.longValueWithKey("monthly_upload_time_left"));
                    caps.put("client_max_body_size", dataUserCaps.longValueWithKey("client_max_body_size"));
                    caps.put("meet_duration_max", dataUserCaps.longValueWithKey("meet_duration_max"));
                    caps.put("allow_meet_recording", dataUserCaps.boolValueWithKey("allow_meet_recording") ? 1L : 0L);
                    caps.put("user_agent_max", dataUserCaps.longValueWithKey("user_agent_max"));
                    caps.put("require_domain_suffix", dataUserCaps.boolValueWithKey("require_domain_suffix") ? 1L : 0L);
                    caps.put("group_boards_max", dataUserCaps.longValueWithKey("group_boards_max"));
                }
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());

            }
        }
    }
}
