/*
 * Wraps a set of board, token and anonymous-user operations as one-shot JSON requests to the
 * binder SDK, each reporting its outcome through an Interactor.Callback. Most methods follow the
 * same path: check the key argument, build a JsonRequest with an action name and a new random
 * request id, add data items, log it, send it through SdkFactory.getBinderSdk(), and in the
 * response listener turn a SUCCESS code type into onCompleted and any other code type into onError
 * with the response's error code and description. Several methods copy response data fields into a
 * String map. The result comes through the listener, not the return value, so callers act inside
 * the callback.
 */
package com.belrazo.binder.model.util;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ViewTokenHelper {
    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = ViewTokenHelper.class.getSimpleName();

    /**
     * Private so the class is only used through its static methods.
     */
    private ViewTokenHelper() {
    }

    /**
     * Asks the server to copy files from the board reached by viewBinderId into dstBinderId,
     * passing accessToken, sequence and clientUuid through unchanged. On success the callback
     * receives the string under file_clientUuid. An empty or null id is rejected with code 404 and
     * a message before any request is built.
     */
    public static void copyAllFilesTo(final String viewBinderId, final String dstBinderId, final String accessToken, final long sequence, final String clientUuid, final Interactor.Callback<String> callback) {
        Log.i(TAG, "copyAllFilesTo: viewBinderId={}, dstBinderId={}", viewBinderId, dstBinderId);
        // The view id is checked first, so when both ids are empty only "No view binder id" is
        // reported.
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        if (StringUtils.isEmpty(dstBinderId)) {
            if (callback != null) {
                callback.onError(404, "No destination binder id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("COPY_FILE_FROM_BOARD");
        // Each call gets its own random request id, so repeated calls with the same arguments are
        // sent as separate requests.
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        req.addDataItem("new_board_id", dstBinderId);
        req.addDataItem("access_token", accessToken);
        // The long sequence is sent as given, with no range or sign check.
        req.addDataItem("sequence", sequence);
        req.addDataItem("client_uuid", clientUuid);

        Log.i(TAG, "copyAllFilesTo: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                // Only ResponseCodeType.SUCCESS counts as success; every other code type goes to
                // onError with the server's code and description.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Only the file_clientUuid field is handed on; any other fields in the
                        // response data are dropped.
                        callback.onCompleted(resp.getDatas().stringValueWithKey("file_clientUuid"));
                    }

                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends the invitation token to decode_invitation_token and turns the nested decoded_data
     * object into a map of field name to string value. An empty or null token fails at once with
     * code 404.
     */
    public static void decodeInvitationToken(final String invitationToken, final Interactor.Callback<Map<String, String>> callback) {
        Log.i(TAG, "decodeInvitationToken: invitationToken={}", invitationToken);
        if (StringUtils.isEmpty(invitationToken)) {
            if (callback != null) {
                callback.onError(404, "No invitation token");
            }
            return;
        }
        JsonRequest req = new JsonRequest("decode_invitation_token");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token", invitationToken);

        Log.i(TAG, "decodeInvitationToken: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The map exists before parsing, so success yields a non-null map that is
                    // empty when the data, decoded_data or its key list is missing.
                    final Map<String, String> properties = new HashMap<>();
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        JsonResponseData decodedData = data.dataWithKey("decoded_data");
                        if (decodedData != null) {
                            // Example: decoded_data holding fields a and b gives keys [a, b], and
                            // the loop builds {a=stringValueWithKey(a), b=stringValueWithKey(b)}.
                            final List<String> keys = decodedData.getKeys();
                            if (keys != null) {
                                for (String key : keys) {
                                    // A key listed twice keeps the value from its last put, since
                                    // HashMap overwrites.
                                    properties.put(key, decodedData.stringValueWithKey(key));
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(properties);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Asks the server whether the board binderId exists and delivers the answer as a Boolean. An
     * empty or null id fails at once with code 404.
     */
    public static void existBinder(final String binderId, final Interactor.Callback<Boolean> callback) {
        Log.i(TAG, "checkUserInBinder: binderId={}", binderId);
        if (StringUtils.isEmpty(binderId)) {
            Log.w(TAG, "checkUserInBinder: no binder id");
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("QUERY_BOARD_EXISTS");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id is the SDK's current user id, read at the moment the request is built.
        req.setObjectId(SdkFactory.getBinderSdk().getUserId());
        req.addDataItem("board_id", binderId);

        Log.i(TAG, "existBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Defaults to false, so a success response without data reports the board as
                    // absent instead of raising an error.
                    boolean exist = false;
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        exist = data.boolValueWithKey("is_exist");
                    }
                    if (callback != null) {
                        callback.onCompleted(exist);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Queries the anonymous actor for the board reached by viewBinderId and returns it as a
     * BinderMember. The member's object id is viewBinderId itself and its id is the returned
     * actor_id. An empty or null id fails at once with code 404.
     */
    public static void fetchAnonymousUser(final String viewBinderId, final Interactor.Callback<BinderMember> callback) {
        Log.i(TAG, "fetchAnonymousUser: viewBinderId={}", viewBinderId);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_ACTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(SdkFactory.getBinderSdk().getUserId());
        req.addDataItem("access_board_id", viewBinderId);

        Log.i(TAG, "fetchAnonymousUser: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = resp.getDatas();
                    // The member is built and delivered only when the success response carries
                    // data.
                    if (data != null) {
                        BinderMember mb = new BinderMember();
                        // viewBinderId is captured from the enclosing call, so the member is tied
                        // to the board that was asked about, not to anything in the response.
                        mb.setObjectId(viewBinderId);
                        mb.setId(data.stringValueWithKey("actor_id"));
                        if (callback != null) {
                            callback.onCompleted(mb);
                        }
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Looks up a file by board id, file sequence and file client uuid, and returns a BinderFile
     * holding the server's file_id and the board id. An empty or null boardId returns at once and
     * neither callback method runs.
     */
    public static void queryAnonymounsFileByBoard(final String boardId, final long fileSequence, final String fileClientUuid, final Interactor.Callback<BinderFile> callback) {
        if (TextUtils.isEmpty(boardId)) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("board_id", boardId);
        // Sequence and client uuid are sent as given; neither is checked here.
        req.addDataItem("file_sequence", fileSequence);
        req.addDataItem("file_clientUuid", fileClientUuid);

        Log.i(TAG, "queryAnonymounsFileByBoard: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Only id and object id are set; every other BinderFile field keeps whatever
                    // the no-argument constructor gives it.
                    BinderFile binderFile = new BinderFile();
                    binderFile.setId(resp.getDatas().stringValueWithKey("file_id"));
                    binderFile.setObjectId(boardId);
                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends accessToken to ANONYMOUS_QUERY_GROUP_BY_TOKEN and returns every top-level response
     * field as a string map. An empty or null token returns at once and neither callback method
     * runs.
     */
    public static void queryAnonymousGroupByToken(String accessToken, final Interactor.Callback<Map<String, String>> callback) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        JsonRequest req = new JsonRequest("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token", accessToken);

        Log.i(TAG, "queryAnonymousGroupByToken: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Success always yields a non-null map, empty when there is no data or no key
                    // list.
                    Map<String, String> values = new HashMap<>();
                    if (resp.getDatas() != null) {
                        JsonResponseData data = resp.getDatas();
                        if (data != null) {
                            List<String> keys = data.getKeys();
                            if (keys != null) {
                                // Example: data with keys x and y gives {x=stringValueWithKey(x),
                                // y=stringValueWithKey(y)}; only top-level fields are read.
                                for (String key : keys) {
                                    values.put(key, data.stringValueWithKey(key));
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(values);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Asks for the caller's own anonymous user id on the board accessBoardId and delivers the
     * self_user_id string. An empty or null id returns at once and neither callback method runs.
     */
    public static void queryAnonymousSelfUser(String accessBoardId, final Interactor.Callback<String> callback) {
        if (TextUtils.isEmpty(accessBoardId)) {
            return;
        }
        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_SELF_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", accessBoardId);

        Log.i(TAG, "queryAnonymousSelfUser: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String userId = resp.getDatas().stringValueWithKey("self_user_id");
                    if (callback != null) {
                        callback.onCompleted(userId);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends the token with actionType under the key QUERY_INVITE_ACTION_TYPE. The raw Callback
     * carries no result type, so success only signals that the server accepted the query. An empty
     * or null token returns at once and neither callback method runs.
     */
    public static void queryInviteInfoByToken(final String accessToken, final int actionType, final Interactor.Callback callback) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_INVITE_INFO_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token", accessToken);
        req.addDataItem("QUERY_INVITE_ACTION_TYPE", actionType);

        Log.i(TAG, "queryInviteInfoByToken: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Success delivers null; no response data is read.
                    callback.onCompleted(null);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Asks whether the item at sequence on the board reached by viewBinderId is a signature, and
     * returns all top-level response fields as a string map. An empty or null id fails at once
     * with code 404.
     */
    public static void querySignatureInfo(final String viewBinderId, final long sequence, final Interactor.Callback<Map<String, String>> callback) {
        Log.i(TAG, "querySignatureInfo: viewBinderId={}, sequence={}", viewBinderId, sequence);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("ANONYMOUS_QUERY_IS_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        req.addDataItem("sequence", sequence);

        Log.i(TAG, "querySignatureInfo: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Success yields an empty map rather than null when the response has no data
                    // or no keys, so callers can look up fields without a null check on the map.
                    Map<String, String> values = new HashMap<>();
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        List<String> keys = data.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                values.put(key, data.stringValueWithKey(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(values);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Resolves a view token through READ_BOARD_BY_ACCESS_TOKEN and returns every top-level
     * response field as a string map. An empty or null token fails at once with code 404 and "No
     * view token".
     */
    public static void readViewBinder(String viewToken, final Interactor.Callback<Map<String, String>> callback) {
        if (StringUtils.isEmpty(viewToken)) {
            if (callback != null) {
                callback.onError(404, "No view token");
            }
            return;
        }
        JsonRequest req = new JsonRequest("READ_BOARD_BY_ACCESS_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_token", viewToken);

        Log.i(TAG, "readViewBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Same flattening as the other map queries: one entry per listed key, with
                    // values read through stringValueWithKey.
                    Map<String, String> values = new HashMap<>();
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        List<String> keys = data.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                values.put(key, data.stringValueWithKey(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(values);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends viewBinderId to UNLOAD_ACCESS_TOKEN_BOARD without checking it, so an empty or null id
     * still reaches the server, and its response decides between onCompleted and onError.
     */
    public static void unloadViewBinder(String viewBinderId, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "unloadViewBinder: viewBinderId={}", viewBinderId);

        JsonRequest req = new JsonRequest("UNLOAD_ACCESS_TOKEN_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);

        Log.i(TAG, "unloadViewBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String action) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Success delivers null because the callback type is Void.
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }
}
