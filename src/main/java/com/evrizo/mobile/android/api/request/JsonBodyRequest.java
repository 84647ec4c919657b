package com.evrizo.mobile.android.api.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-object request whose parser accepts an empty response body and delivers null instead of
 * failing, with cache headers taken from the server as Volley normally does.
 */
public class JsonBodyRequest extends JsonObjectRequest {

    public JsonBodyRequest(int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // An empty body succeeds with null; any other text must parse as a JSON object, e.g.
            // an array body such as [1] throws JSONException.
            return Response.success(jsonString.length() > 0 ? new JSONObject(jsonString) : null,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException je) {
            // Charset and JSON failures both reach the error listener as ParseError.
            return Response.error(new ParseError(je));
        }
    }
}
