package sse.client.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * Stand-in for the server-sent-events client library that the app names sse.client.core (not
 * served by any registry). Opens the event stream with OkHttp, with no read timeout, reads it as
 * text/event-stream (id, event, data and retry fields, comments, a blank line ending each event)
 * and reconnects after a failure when the listener asks for it.
 */
public class SseClient {

    /** One client (one dispatcher and connection pool) for every SseClient, as the library works off one. */
    private static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

    public ServerSentEvent create(Request request, ServerSentEvent.Listener listener) {
        Stream stream = new Stream(listener);
        stream.open(request);
        return stream;
    }

    private class Stream implements ServerSentEvent, Callback {
        private final ServerSentEvent.Listener listener;
        private volatile Call call;
        private volatile boolean closed;

        Stream(ServerSentEvent.Listener listener) {
            this.listener = listener;
        }

        void open(Request request) {
            call = client.newCall(request.newBuilder().header("Accept", "text/event-stream").build());
            call.enqueue(this);
        }

        @Override
        public Request request() {
            return call.request();
        }

        @Override
        public void close() {
            closed = true;
            call.cancel();
        }

        @Override
        public void onFailure(Call failed, IOException e) {
            retryOrClose(e, null);
        }

        @Override
        public void onResponse(Call current, Response response) {
            try (Response open = response) {
                if (!open.isSuccessful()) {
                    retryOrClose(new IOException("Event stream refused: " + open.code()), open);
                    return;
                }
                listener.onOpen(this, open);
                read(open.body().source());
            } catch (IOException e) {
                retryOrClose(e, null);
                return;
            }
            if (!closed) {
                listener.onClosed(this);
            }
        }

        private void read(BufferedSource source) throws IOException {
            String id = null;
            String event = null;
            StringBuilder data = null;
            String line;
            while (!closed && (line = source.readUtf8Line()) != null) {
                if (line.isEmpty()) {
                    if (data != null) {
                        listener.onMessage(this, id, event, data.toString());
                    }
                    event = null;
                    data = null;
                    continue;
                }
                if (line.startsWith(":")) {
                    listener.onComment(this, line.substring(1).trim());
                    continue;
                }
                int colon = line.indexOf(':');
                String field = colon < 0 ? line : line.substring(0, colon);
                String value = colon < 0 ? "" : line.substring(colon + 1);
                if (value.startsWith(" ")) {
                    value = value.substring(1);
                }
                if (field.equals("data")) {
                    data = data == null ? new StringBuilder(value) : data.append('\n').append(value);
                } else if (field.equals("id")) {
                    id = value;
                } else if (field.equals("event")) {
                    event = value;
                } else if (field.equals("retry")) {
                    try {
                        listener.onRetryTime(this, Long.parseLong(value.trim()));
                    } catch (NumberFormatException e) {
                        // a retry value that is no number is ignored, as the format says
                    }
                }
            }
        }

        private void retryOrClose(Throwable t, Response response) {
            if (closed) {
                return;
            }
            if (listener.onRetryError(this, t, response)) {
                Request retry = listener.onPreRetry(this, call.request());
                open(retry != null ? retry : call.request());
            } else {
                listener.onClosed(this);
            }
        }
    }
}
