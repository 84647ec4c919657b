package sse.client.core;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

/**
 * Stand-in for the server-sent-events client library that the app names sse.client.core (not
 * served by any registry). Opens event streams through okhttp-sse, with no read timeout, and
 * reconnects after a failure when the listener asks for it.
 */
public class SseClient {

    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

    public ServerSentEvent create(Request request, ServerSentEvent.Listener listener) {
        Stream stream = new Stream(listener);
        stream.open(request);
        return stream;
    }

    private class Stream extends EventSourceListener implements ServerSentEvent {
        private final ServerSentEvent.Listener listener;
        private volatile EventSource source;
        private volatile boolean closed;

        Stream(ServerSentEvent.Listener listener) {
            this.listener = listener;
        }

        void open(Request request) {
            source = EventSources.createFactory(client).newEventSource(request, this);
        }

        @Override
        public Request request() {
            return source.request();
        }

        @Override
        public void close() {
            closed = true;
            source.cancel();
        }

        @Override
        public void onOpen(EventSource eventSource, Response response) {
            listener.onOpen(this, response);
        }

        @Override
        public void onEvent(EventSource eventSource, String id, String type, String data) {
            listener.onMessage(this, id, type, data);
        }

        @Override
        public void onClosed(EventSource eventSource) {
            if (!closed) {
                listener.onClosed(this);
            }
        }

        @Override
        public void onFailure(EventSource eventSource, Throwable t, Response response) {
            if (closed) {
                return;
            }
            if (listener.onRetryError(this, t, response)) {
                Request retry = listener.onPreRetry(this, eventSource.request());
                open(retry != null ? retry : eventSource.request());
            } else {
                listener.onClosed(this);
            }
        }
    }
}
