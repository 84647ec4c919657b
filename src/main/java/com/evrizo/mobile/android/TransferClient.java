package com.evrizo.mobile.android;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * HTTP-initiated call transfer: the server transfers the user's current call. A transfer is
 * started with a POST to the user's calls resource, polled on the current calls resource and
 * cancelled with a DELETE of the transfer the start returned. Every callback runs on the main
 * thread.
 */
public class TransferClient {
    private static final String TAG = "TransferClient";
    private static TransferClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface AvailabilityCallback {
        void onResult(boolean isAvailable);

        void onError(int errorCode, String errorMessage);
    }

    public interface TransferCallback {
        void onError(int errorCode, String errorMessage);

        void onSuccess2(String response);
    }

    public interface CancelCallback {
        void onError(int errorCode, String errorMessage);

        void onSuccess();
    }

    private interface Call {
        HttpResponse run() throws IOException;
    }

    private interface Result {
        void deliver(int status, String body);
    }

    private TransferClient() {
    }

    public static synchronized TransferClient getInstance() {
        if (instance == null) {
            instance = new TransferClient();
        }
        return instance;
    }

    private void execute(final Call call, final Result result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String body;
                try {
                    HttpResponse response = call.run();
                    status = response.getStatusCode();
                    body = response.readBody();
                } catch (IOException e) {
                    Logger2.debug(TAG, "request failed: " + e);
                    status = -1;
                    body = e.getMessage();
                }
                final int finalStatus = status;
                final String finalBody = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.deliver(finalStatus, finalBody);
                    }
                });
            }
        }).start();
    }

    /**
     * The server's error code ("code" or "message" of a JSON error body), else the body.
     */
    static String errorText(String body) {
        try {
            JSONObject error = new JSONObject(body);
            return error.optString("code", error.optString("message", body));
        } catch (JSONException | NullPointerException e) {
            return body;
        }
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * Whether the transfer is still running: true while the server lists a current call.
     */
    public void checkTransferSupport(final AvailabilityCallback callback) {
        final Uri uri = ServerUrls.currentCallsUri();
        if (uri == null) {
            callback.onError(-1, "not configured");
            return;
        }
        execute(new Call() {
            @Override
            public HttpResponse run() throws IOException {
                return HttpClient.getInstance().getUrl(uri.toString());
            }
        }, new Result() {
            @Override
            public void deliver(int status, String body) {
                if (status == 404 || status == 204) {
                    callback.onResult(false);
                } else if (isSuccess(status)) {
                    String calls = body == null ? "" : body.trim();
                    callback.onResult(!calls.isEmpty() && !calls.equals("[]") && !calls.equals("{}"));
                } else {
                    callback.onError(status, errorText(body));
                }
            }
        });
    }

    public void startTransfer(String target, PreferenceStore.TransferType type, final TransferCallback callback) {
        final Uri uri = ServerUrls.callsUri();
        if (uri == null) {
            callback.onError(-1, "not configured");
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("transfer-target", target);
            body.put("transfer-type", type == PreferenceStore.TransferType.BLIND_TRANSFER ? "blind" : "attended");
        } catch (JSONException e) {
            callback.onError(-1, e.getMessage());
            return;
        }
        execute(new Call() {
            @Override
            public HttpResponse run() throws IOException {
                return HttpClient.getInstance().postUrl(uri.toString(), body.toString(), "application/json");
            }
        }, new Result() {
            @Override
            public void deliver(int status, String response) {
                if (isSuccess(status)) {
                    callback.onSuccess2(response);
                } else {
                    callback.onError(status, errorText(response));
                }
            }
        });
    }

    /**
     * Cancels the transfer that startTransfer's response names (its "id").
     */
    public void deleteTransfer(String startResponse, final CancelCallback callback) {
        Uri calls = ServerUrls.callsUri();
        String id = null;
        try {
            id = new JSONObject(startResponse).optString("id", null);
        } catch (JSONException | NullPointerException e) {
            Logger2.debug(TAG, "no transfer id in " + startResponse);
        }
        if (calls == null || id == null) {
            callback.onError(-1, "unknown transfer");
            return;
        }
        final Uri uri = calls.buildUpon().appendPath(id).build();
        execute(new Call() {
            @Override
            public HttpResponse run() throws IOException {
                return HttpClient.getInstance().deleteUrl(uri.toString());
            }
        }, new Result() {
            @Override
            public void deliver(int status, String body) {
                if (isSuccess(status)) {
                    callback.onSuccess();
                } else {
                    callback.onError(status, errorText(body));
                }
            }
        });
    }
}
