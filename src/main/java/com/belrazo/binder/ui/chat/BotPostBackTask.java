/*
 * Sends a bot postback for a chat feed. It POSTs a JSON message with the current user, the chosen
 * text and payload, and the binder target to baseUrl/board/{binderId}/callback/{sequence}.
 * doInBackground builds and enqueues the request off the main thread. onPostExecute hides the
 * view's progress and shows a bot-uninstalled warning when nothing was sent. The HTTP call runs
 * asynchronously, so the task result shows only whether the request was queued, and the server
 * reply is only logged.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class BotPostBackTask extends AsyncTask {
    private static final String logTag = BotPostBackTask.class.getSimpleName();
    String payload;
    String text;
    String baseUrl;
    String clientId;
    BinderFeed feed;
    /**
     * The view may be null, and onPostExecute checks it before each use.
     */
    MvpView view;

    public BotPostBackTask(BinderFeed feed, String text, String payload, String clientId, String baseUrl, MvpView view) {
        this.feed = feed;
        this.text = text;
        this.payload = payload;
        this.view = view;
        this.clientId = clientId;
        this.baseUrl = baseUrl;
    }

    /**
     * Returns 20 without sending anything when the feed has no board view tokens, and 0 once the
     * request is enqueued. For example, binder B1 with sequence 42 posts to baseUrl +
     * /board/B1/callback/42, and message_id is "42".
     */
    public Integer botPostBack(BinderFeed feed, String text, String payload, String clientId, String baseUrl) {
        if (feed.getBoardViewTokens() == null) {
            return 20;
        }
        String url = baseUrl + "/board/" + feed.getBinderId() + "/callback/" + feed.getSequence();
        PostBackUser user = new PostBackUser();
        user.userId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        user.userName = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();

        PostBackContent postBackContent = new PostBackContent();
        postBackContent.text = text;
        // A null payload becomes "", but text is not defaulted. Gson leaves null fields out by
        // default, so a null text is dropped from the JSON.
        postBackContent.payload = payload != null ? payload : "";

        PostBackTarget target = new PostBackTarget();
        target.targetId = feed.getBinderId();
        target.targetType = "binder";

        PostBackEvent event = new PostBackEvent();
        event.timestamp = String.valueOf(System.currentTimeMillis());
        event.eventUser = user;
        event.eventPostback = postBackContent;
        event.eventTarget = target;

        PostBackMessage message = new PostBackMessage();
        message.messageId = String.valueOf(feed.getSequence());
        message.binderId = feed.getBinderId();
        message.messageType = "bot_postback";
        // org_id is "" when the feed has no actor.
        message.orgId = feed.getActor() != null ? feed.getActor().getOrgId() : "";
        message.clientId = clientId;
        message.event = event;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Routes the call through the configured HTTP proxy. On a proxy challenge, the
        // authenticator adds Basic Proxy-Authorization only when both name and password are
        // non-empty. Otherwise it returns a copy of the request without credentials.
        if (MXProxyInfoUtil.getInstance().getProxy()!=null) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MXProxyInfoUtil.getInstance().getProxy().proxy, MXProxyInfoUtil.getInstance().getProxy().port));
            builder.proxy(proxy);
            builder.proxyAuthenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    if (MXProxyInfoUtil.getInstance().getProxy()!=null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().name)
                            && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().pass)) {
                        String credential = Credentials.basic(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                        return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                    }else {
                        return response.request().newBuilder().build();
                    }
                }
            });
        }

        OkHttpClient httpClient = builder.build();
        // Gson names the keys from the SerializedName annotations. This produces message_id,
        // message_type, binder_id, client_id, org_id and a nested event with timestamp, user,
        // postback and target.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(message));
        // The session travels as a cookie, c_user=<userId>; token=<token>;, taken from the feed's
        // current user.
        Request request = new Request.Builder()
                .addHeader("Cookie", String.format("c_user=%1s; token=%2s;", feed.getCurrentUserId(), feed.getCurrentUserToken()))
                .url(url)
                .post(requestBody)
                .build();

        // The callbacks run on OkHttp threads after this method has already returned 0. Failures
        // and responses are only logged and never reach the view.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(logTag, "botPostBack Exception:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(logTag, "botPostBack result:" + response);
            }
        });
        return 0;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return botPostBack(feed, text, payload, clientId, baseUrl);

    }

    @Override
    protected void onPostExecute(Object result) {
        if (view != null) {
            view.hideProgress();
        }
        if (((Integer) result) == 20) {
            if (view != null) {
                view.showError(ApplicationDelegate.getString(R.string.warning_bot_unistalled));
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Gson serialises these nested classes by their annotated names. Each one is filled field by
     * field in botPostBack.
     */
    class PostBackTarget {
        @SerializedName("id")
        String targetId;

        @SerializedName("object_type")
        String targetType;
    }

    class PostBackContent {
        @SerializedName("text")
        String text;

        @SerializedName("payload")
        String payload;
    }

    class PostBackUser {
        @SerializedName("id")
        String userId;

        @SerializedName("name")
        String userName;
    }

    class PostBackEvent {
        @SerializedName("timestamp")
        String timestamp;

        @SerializedName("user")
        PostBackUser eventUser;

        @SerializedName("postback")
        PostBackContent eventPostback;

        @SerializedName("target")
        PostBackTarget eventTarget;
    }

    /**
     * Top-level JSON body of the postback. event holds the user, postback and target objects built
     * in botPostBack.
     */
    class PostBackMessage {

        @SerializedName("message_id")
        String messageId;

        @SerializedName("message_type")
        String messageType;

        @SerializedName("binder_id")
        String binderId;

        @SerializedName("client_id")
        String clientId;

        @SerializedName("org_id")
        String orgId;

        @SerializedName("event")
        PostBackEvent event;

    }
}
