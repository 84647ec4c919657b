package com.belrazo.isdk.protocol;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {
    /**
     * Default bodies used when the native layer returns no usable response.
     */
    private static final String JSON_PENDING = "{\"code\": \"RESPONSE_PENDING\"}";

    private static final String JSON_SUCCESS = "{\"code\": \"RESPONSE_SUCCESS\"}";

    private static final String JSON_ERROR   = "{\"code\": \"RESPONSE_ERROR\"}";

    /**
     * Addition error code for Internal SDK define.
     */
    public static final int RESPONSE_CODE_NONE    = 0;
    /**
     * Internal SDK codes; SUCCESS is 10000 and PENDING is 10001, not in sorted order.
     */
    public static final int RESPONSE_CODE_PENDING = 10001;
    public static final int RESPONSE_CODE_SUCCESS = 10000;
    public static final int RESPONSE_CODE_ERROR   = 10002;

    private JSONObject mJsonResponse;

    public String      responseCode;

    public String      responseState;

    public String      responseStr;

    public static enum ResponseErrorCode {
    };

    public enum ResponseCodeType {
        SUCCESS, ERROR, PENDING, NONE
    };

    private ResponseCodeType responseCodeType;

    public JsonResponse() {
        this(JSON_SUCCESS);
    }

    /**
     * Contructs JsonResponse object with json string.
     *
     * @param response
     *            The json format string.
     */
    public JsonResponse(String response) {
        responseStr = response;
        // An empty response skips parsing, leaving the code type null and every getter returning
        // null or its default.
        if (!TextUtils.isEmpty(response)) {
            parseResponse();
        }
    }

    private static final String INVALID_RESP = "null\n";

    /**
     * Parse server response to JsonResponse object; an empty or invalid response is replaced
     * by a default one for the given response code.
     *
     * @param response
     *            is response json string.
     */
    public JsonResponse(int response_code, String response) {
        // Checks empty first, so a null response never reaches equals().
        if (TextUtils.isEmpty(response) || response.equals(INVALID_RESP)) {
            if (response_code == RESPONSE_CODE_PENDING) {
                response = JSON_PENDING;
            } else if (response_code == RESPONSE_CODE_SUCCESS) {
                response = JSON_SUCCESS;
            } else {
                response = JSON_ERROR;
            }
        }

        // This never matches because INVALID_RESP was already replaced above, so the log does not
        // fire.
        if (response.equals(INVALID_RESP)) {
            Log.e("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");
        }

        responseStr = response;
        parseResponse();
    }

    private void parseResponse() {
        try {
            // Malformed JSON is only printed; mJsonResponse stays null and the getters then return
            // null or 0.
            mJsonResponse = new JSONObject(responseStr);
            if (mJsonResponse.has("code")) {
                // An explicit JSON null "code" gives null here, and the switch below would then
                // throw a NullPointerException.
                responseCode = mJsonResponse.optString("code", null);
                setResponseCodeType();
            }

            if (mJsonResponse.has("state")) {
                responseState = mJsonResponse.optString("state", null);
                mJsonResponse.put("state", responseState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setResponseCodeType() {
        switch (responseCode) {
        case "RESPONSE_SUCCESS":
            responseCodeType = ResponseCodeType.SUCCESS;
            break;
        // The server reports failure as RESPONSE_FAILED; JSON_ERROR's RESPONSE_ERROR is treated
        // the same way.
        case "RESPONSE_FAILED":
        case "RESPONSE_ERROR":
            responseCodeType = ResponseCodeType.ERROR;
            break;
        case "RESPONSE_PENDING":
            responseCodeType = ResponseCodeType.PENDING;
            break;
        default:
            responseCodeType = ResponseCodeType.NONE;
            break;
        }
    }

    public ResponseCodeType getCodeType() {
        return responseCodeType;
    }

    /**
     * Gets datas object.
     *
     * @return The resp_json["data"] associated JsonResponseData object.
     */
    public JsonResponseData getDatas() {
        if (mJsonResponse == null)
            return null;

        JsonResponseData data = null;

        JSONObject jsonObject = mJsonResponse.optJSONObject("data");
        if (jsonObject != null) {
            data = new JsonResponseData(jsonObject);
        }

        return data;
    }

    /**
     * this function is obsolete, please use the `getErrorCode` instead of it.
     */
    @Deprecated
    public JsonResponseData getError() {
        if (mJsonResponse == null)
            return null;
        JsonResponseData data = null;
        JSONObject jsonObject = mJsonResponse.optJSONObject("error");
        if (jsonObject != null) {
            data = new JsonResponseData(jsonObject);
        }

        return data;
    }

    public int getErrorCode() {
        if (mJsonResponse == null)
            return 0;

        JSONObject jsonObject = mJsonResponse.optJSONObject("error");

        if (jsonObject != null) {
            // Returns 0 when there is no error object or no detail_code.
            return jsonObject.optInt("detail_code", 0);
        }

        return 0;
    }

    public String getErrorDescription() {
        if (mJsonResponse == null)
            return null;

        JSONObject jsonObject = mJsonResponse.optJSONObject("error");

        if (jsonObject != null) {
            // optString with no fallback returns "" when the error object has no description.
            return jsonObject.optString("description");
        }

        return null;
    }

    /**
     * Gets state of request.
     *
     * @return The associated response state string we need use to response
     *         current request.
     */
    public String getState() {
        return responseState;
    }

    /**
     * Judging the current response state of this request is done or not.
     *
     * @return when request state is RESPONSE_SUCCESS or RESPONSE_FAILED, it
     *         will return true. or else return false.
     */
    public boolean isRequestDone() {
        // NONE and a missing code both count as not done.
        return (responseCodeType == ResponseCodeType.SUCCESS || responseCodeType == ResponseCodeType.ERROR);
    }

    public boolean isRequestPending() {
        return (responseCodeType == ResponseCodeType.PENDING);
    }

    public boolean isRequestSuccess() {
        return (responseCodeType == ResponseCodeType.SUCCESS);
    }

    /**
     * Gets the array value associated with {@code key}.
     *
     * @param key is the key to search.
     * @return The associated value string or null if no value exists.
     */
    public String[] stringArrayValueWithKey(String key) {
        if (mJsonResponse == null)
            return null;

        JSONArray jsonArray = mJsonResponse.optJSONArray(key);
        String[] result = null;

        // An empty array gives null, not a zero-length array.
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            result = new String[length];

            for (int i = 0; i < length; i++) {
                // Non-string elements are converted to their string form; JSON null elements come
                // back as the string "null".
                result[i] = jsonArray.optString(i, null);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return responseStr;
    }
}
