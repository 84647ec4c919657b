package sse.client.core;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the server-sent-events client library that the app names sse.client.core (not
 * served by any registry): one open event stream, read by SseClient over OkHttp.
 */
public interface ServerSentEvent {

    Request request();

    void close();

    interface Listener {

        void onOpen(ServerSentEvent sse, Response response);

        void onMessage(ServerSentEvent sse, String id, String event, String message);

        void onComment(ServerSentEvent sse, String comment);

        /** Whether the stream may take the retry time the server asked for. */
        boolean onRetryTime(ServerSentEvent sse, long milliseconds);

        /** Whether to reconnect after the failure. */
        boolean onRetryError(ServerSentEvent sse, Throwable throwable, Response response);

        void onClosed(ServerSentEvent sse);

        /** The request to reconnect with, or null for the original one. */
        Request onPreRetry(ServerSentEvent sse, Request originalRequest);
    }
}
