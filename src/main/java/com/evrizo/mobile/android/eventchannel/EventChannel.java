/*
 * Keeps a client session with an event server through repeated HTTP long polls, each sent by PUT
 * on a new thread. Outgoing messages wait in a send queue and travel in the body of the next poll;
 * requests and reliable responses are resent until a matching reply removes them, while events,
 * plain responses and ACKs go once. Each reply body is parsed into messages that either set up the
 * session or are dispatched to listeners whose filters match, after which the next poll starts.
 * The connected flag, the pending-request queue and the session id together decide whether a new
 * poll may start.
 */
package com.evrizo.mobile.android.eventchannel;

import com.evrizo.mobile.android.VoidResultCallback;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLException;

/**
 * Client end of an event channel connection, driven by HTTP long polling.
 */
public class EventChannel {
    private final static String LOG_TAG = "eventchannel";

    /**
     * Base URL of the poll endpoint; the token and either the session id or the device id are
     * appended as query parameters.
     */
    private final String baseUrl;
    private final String deviceId;
    private final String token;
    /**
     * Outgoing messages in send order. Requests and reliable responses stay here after sending and
     * are resent until a RESPONSE, RELIABLE_RESPONSE or ACK with the same transaction id removes
     * them; other types are removed as soon as they are written into a poll body.
     */
    private final LinkedBlockingDeque<EventMessage> sendQueue = new LinkedBlockingDeque<EventMessage>();
    /**
     * HTTP requests currently in flight. An unforced poll starts only when this is empty, which
     * keeps one ordinary long poll outstanding; each request removes itself when its reply or
     * IOException arrives.
     */
    private final LinkedBlockingDeque<HttpRequest> pendingRequests = new LinkedBlockingDeque<HttpRequest>();
    /**
     * Null until a CONNECTED message supplies it; while null, polls identify by device id and
     * carry the publish-caps message instead of the send queue.
     */
    private String sessionId = null;
    /**
     * While true, triggerLongPoll returns at once and no poll starts; reconnect and a CONNECTED
     * message set it back to false.
     */
    private boolean connected = false;
    /**
     * Poll timeout in seconds once a session exists, replaced by the Expires header of each
     * CONNECTED message; the default gives 1560 * 1000 = 1,560,000 ms.
     */
    private int expiresSeconds = 1560;
    private final Set<ChannelListener> listeners = new HashSet<ChannelListener>();
    /**
     * Told once, on the first poll made after a session id exists, then cleared.
     */
    private EventChannelListener confirmListener = null;
    /**
     * Multiplier for the sessionless poll timeout; grows by one per sessionless poll and returns
     * to 1 on CONNECTED.
     */
    private int pollAttempt = 1;
    /**
     * Caps sent by PUBLISH-CAPS before a session exists; null or empty means no caps message is
     * built.
     */
    private Set<String> publishCaps;
    /**
     * Stored subscription filters; null turns SUBSCRIBE messages off altogether.
     */
    private Set<String> subscriptions;


    private EventChannel(String baseUrl, String agentId, String token, Set<String> publishCaps, Set<String> subscriptions, EventChannelListener confirmListener) {
        this.baseUrl = baseUrl;
        this.deviceId = agentId;
        this.token = token;
        // Caps and subscriptions are copied so later additions do not change the caller's sets,
        // which may be unmodifiable.
        this.publishCaps = (publishCaps == null) ? null : new HashSet<String>(publishCaps);
        this.subscriptions = (subscriptions == null) ? null : new HashSet<String>(subscriptions);
        this.confirmListener = confirmListener;
        // Polling starts only when caps were given; without them the channel stays idle until send
        // or reconnect starts a poll. The check reads the caller's argument, not the copy.
        if (publishCaps != null) {
            this.sessionId = null;
            reconnect();
        }
    }

    private void removeListeners(Collection<ChannelListener> listenersToRemove) {
        if (listenersToRemove == null) {
            return;
        }
        for (ChannelListener listener : listenersToRemove) {
            removeListener(listener);
        }
    }

    /**
     * The value passed becomes the new connected flag: true stores true and calls onDisconnected
     * on every listener, false stores false and calls onConnected. Storing true also stops further
     * polling until the flag is cleared.
     */
    private void notifyConnectionState(boolean oldState) {
        this.connected = oldState;
        for (ChannelListener listener : listeners) {
            if (connected) {
                listener.onDisconnected();
            } else {
                listener.onConnected();
            }
        }
    }

    /**
     * Replaces the stored set with a fresh copy of the given filters.
     */
    private void setSubscriptions(Collection<String> filters) {
        subscriptions = new HashSet<String>(filters);
    }

    /**
     * Starts the next long poll in 15 seconds.
     */
    private void retryLongPollLater() {
        // A new Timer is created per retry; its task runs once and starts an unforced poll, which
        // still does nothing if the channel is flagged connected or a request is pending.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                triggerLongPoll(false);
            }
        }, 15000);
    }

    /**
     * Starts one long poll unless polling is stopped. An unforced call does nothing while another
     * request is pending; force starts a poll anyway, as reconnect and send do. The reply thread
     * starts the next poll itself, so one call keeps the loop running until an error path stops or
     * delays it.
     */
    private void triggerLongPoll(boolean force) {
        Logger2.info(LOG_TAG, "Entering TriggerLong Poll " + this);
        if (connected) {
            return;
        }
        Logger2.info(LOG_TAG, "Triggered Long Poll : " + pendingRequests.isEmpty());
        if (pendingRequests.isEmpty() || force) {
            // Only a forced poll can reach this with requests pending; the oldest entries are
            // dropped until at most 20 remain, so repeated forced sends cannot grow the queue
            // without bound.
            while (pendingRequests.size() > 20) {
                try {
                    pendingRequests.removeFirst();
                } catch (NoSuchElementException e) {
                    //ok
                }
            }

            // The session id wins over the device id; the device id is sent only before a session
            // exists.
            String url = baseUrl + "?t=" + token;
            if (sessionId != null) {
                url += "&id=" + sessionId;
            } else if (deviceId != null) {
                url += "&device=" + deviceId;
            }
            try {
                final HttpRequest request = new HttpRequest(url, null, pollAttempt * 10000);
                // Before a session exists the timeout grows 10 s per attempt: the first poll waits
                // 10000 ms, the second 20000 ms, and so on until CONNECTED resets the counter.
                // With a session the server's Expires value is used instead.
                if (sessionId == null) {
                    request.setTimeout(pollAttempt * 10000);
                    pollAttempt++;
                } else {
                    request.setTimeout(expiresSeconds * 1000);
                }
                StringBuilder requests = new StringBuilder();
                String transactionId = null;
                // With a session the send queue is written into the body in queue order; without
                // one only the handshake messages go.
                if (sessionId != null) {
                    Date thresholdDate = new Date();
                    Iterator<EventMessage> iterator = sendQueue.iterator();
                    while (iterator.hasNext()) {
                        EventMessage message = iterator.next();
                        transactionId = message.getTransactionId();
                        switch (message.getType()) {
                            // requests and reliable responses, handled here...
                            case REQUEST:
                            case RELIABLE_RESPONSE:
                                // A request or reliable response is written when never sent or
                                // last sent more than 15000 ms ago, and its date is set to now;
                                // e.g. sent at 0 s, a poll at 10 s skips it and one at 16 s
                                // resends it. It stays queued until a matching reply removes it.
                                if (message.getDate() == null || thresholdDate.getTime() - message.getDate().getTime() > 15000) {
                                    message.setDate(thresholdDate);
                                    requests.append(message.toString());
                                }
                                break;
                            // these are non-reliable, we will always send only once and keep no history of it.
                            case EVENT:
                            case RESPONSE:
                            case ACK:
                                requests.append(message.toString());
                                // The iterator's remove is used because the queue is being walked;
                                // these types are dropped right after being written.
                                iterator.remove();
                                break;
                        }
                    }
                } else {
                    // Before a session exists the caps message goes to the front of the queue and
                    // into the body; it stays queued for later polls unless a reply with its
                    // transaction id removes it.
                    EventMessage message = buildPublishCapsMessage();
                    if (message != null) {
                        sendQueue.addFirst(message);
                        requests.append(message.toString());
                        transactionId = message.getTransactionId();
                    }
                    message = buildSubscribeMessage();
                    if (message != null) {
                        sendQueue.addFirst(message);
                        requests.append(message.toString());
                        transactionId = message.getTransactionId();
                    }
                }
                if (requests.length() > 0) {
                    request.addHeader("Content-Type", "application/x-evrizo-data-channel");
                }
                final StringBuilder msg = requests;

                try {
                    // With a session and a confirm listener the listener is told once and the
                    // request still goes out.
                    if (sessionId != null && confirmListener != null) {
                        Logger2.info(LOG_TAG, "CONFIRMING server connection");
                        EventChannelListener confirmed = confirmListener;
                        confirmListener = null;
                        confirmed.onEvent(new EventChannelListener.EventNotification() {
                        });
                    }

                    String body = msg.toString();
                    Logger2.info(LOG_TAG, "SENDING:\r\n" + body);

                    // String.getBytes encodes with the platform default charset.
                    request.setBody(body.getBytes(), "application/x-evrizo-data-channel");
                    // The request is recorded before its thread starts, so a fast reply removes it
                    // and the next poll isn't blocked by it.
                    pendingRequests.addLast(request);
                    // Each poll gets its own thread, which blocks in put until the server replies
                    // or the timeout expires, and then decides how polling continues.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HttpResponse response = HttpClient.getInstance().put(request);
                                // Removed before handling, so the triggerLongPoll call below sees
                                // no stale entry and may start the next poll.
                                pendingRequests.remove(request);
                                final int responseCode = response.getStatusCode();
                                Logger2.error(LOG_TAG, "" + responseCode);

                                // 410 ends the session: if the request used the current session
                                // id, the id is cleared and a forced reconnect follows unless
                                // isThrottled reports too many recent attempts. String.contains
                                // throws NullPointerException when sessionId is already null,
                                // which the catch absorbs, so a 410 arriving after the id was
                                // cleared does nothing.
                                if (responseCode == 410) { // Unresponsive. reconnect
                                    try {
                                        if (request.getUrl().toString().contains(sessionId)) {
                                            sessionId = null;
                                            if (!isThrottled())
                                                reconnect();
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                } else if (responseCode > 200) {
                                    // Any status above 200, including other 2xx codes, lands here
                                    // and the poll is retried after 15 s; statuses of 200 and
                                    // below go to parsing.
                                    Logger2.info(LOG_TAG, "Failed to connect: " + response.getStatusCode() + " " + response.getMessage());
                                    retryLongPollLater();
                                } else {
                                    try {
                                        // A body that cannot be read or parsed is dropped without
                                        // reporting, and polling continues.
                                        for (EventMessage message : EventMessage.parse(response.readBody())) {
                                            handleMessage(message);
                                        }
                                    } catch (IOException | IllegalArgumentException e) {
                                    }

                                    // Starts the next poll; this request is no longer pending, so
                                    // unless others are, the loop continues.
                                    triggerLongPoll(false);

                                }
                            } catch (IOException e) {
                                pendingRequests.remove(request);
                                e.printStackTrace();
                                Logger2.error(LOG_TAG, e.getMessage());
                                // Timeout polls again at once; SSL problems, by type or by message
                                // text, wait 15 s; SocketException flags the channel connected,
                                // which stops polling until reconnect. Any other IOException
                                // starts no further poll from this thread.
                                if (e instanceof SocketTimeoutException) {
                                    triggerLongPoll(false);
                                } else if (e instanceof SSLException || e.getMessage() != null && e.getMessage().contains("SSL")) {
                                    retryLongPollLater();
                                } else if (e instanceof SocketException) {
                                    notifyConnectionState(true);
                                    return;
                                }
                            }
                        }
                    });
                    thread.start();
                } catch (Exception e) {
                    // Any exception while preparing or starting the request is logged and this
                    // poll is abandoned.
                    Logger2.error(LOG_TAG, "triggerLongPoll exception: " + e.getMessage());
                    return;
                }
            } catch (MalformedURLException e) {
                // A malformed URL abandons the poll with no retry.
                e.printStackTrace();
                return;
            }
        }
    }

    private void queueForSend(EventMessage e) {
        // Only queues; the message goes out in the body of the next poll.
        Logger2.info(LOG_TAG, "PLACED IN SEND QUEUE:\r\n" + e);

        sendQueue.addLast(e);
    }

    private Collection<ChannelListener> collectMatching(ChannelListener listener, Collection<ChannelListener> list) {
        // Appends the listener to the removal list only if it is persistent, creating the list on
        // first use, and returns the list, which may still be null. Persistent listeners are
        // therefore removed after their first match.
        if (listener.isPersistent()) {
            if (list == null) {
                list = new ArrayList<ChannelListener>(1);
            }
            list.add(listener);
        }
        return list;
    }


    /**
     * State for isThrottled: with these defaults, 10 reconnect attempts are allowed per 10000 ms
     * window.
     */
    int failureCount = 0;
    long windowStartMillis = 0;
    int maxFailures = 10;
    int windowMillis = 10000;

    /**
     * Counts reconnect attempts within a time window and reports when too many happened.
     */
    private boolean isThrottled() {
        // Trace with defaults: the first call opens a window and counts 1; calls up to the tenth
        // within 10 s count to 10 and return false; the eleventh finds the window still open with
        // 10 failures, resets and returns true, and the next call opens a new window. Once a
        // window is older than 10 s the counter resets and false is returned.
        if (failureCount == 0) {
            windowStartMillis = System.currentTimeMillis();
        }
        if (windowStartMillis >= System.currentTimeMillis() - windowMillis && failureCount >= maxFailures) {
            failureCount = 0;
            windowStartMillis = 0;
            return true;
        }
        if (windowStartMillis <= System.currentTimeMillis() - windowMillis) {
            failureCount = 0;
            windowStartMillis = 0;
            return false;
        }
        if (failureCount > maxFailures)
            return true;
        failureCount++;
        return false;

    }

    /**
     * Returns a SUBSCRIBE request listing the stored subscriptions, or null when subscriptions are
     * off, when filters is a null array (which also clears the stored set), or when no filters are
     * given. Given filters are merged only into an already non-empty stored set; otherwise the
     * Subscriptions header is empty. Example: stored {a}, filters {b} gives a and b,
     * comma-separated in HashSet order.
     */
    private EventMessage buildSubscribeMessage(String... filters) {
        if (this.subscriptions == null) {
            return null;
        }
        if (filters == null) {
            this.subscriptions.clear();
            return null;
        }
        StringBuilder subs = new StringBuilder();
        if (!this.subscriptions.isEmpty()) {
            if (filters.length > 0) {
                for (String subscription : filters) {
                    this.subscriptions.add(subscription);
                }
            }
            Iterator<String> iterator = this.subscriptions.iterator();
            while (iterator.hasNext()) {
                String subscription = iterator.next();
                subs.append(subscription);
                if (iterator.hasNext()) {
                    subs.append(",");
                }
            }
        }
        if (filters.length == 0) {
            return null;
        }
        EventMessage subscribe = EventMessage.createRequest("SUBSCRIBE", "");
        subscribe.addHeader("Subscriptions", subs.toString());
        subscribe.addHeader("Subscription-Type", "Push");
        return subscribe;
    }

    /**
     * Returns a PUBLISH-CAPS request listing every stored cap, or null when there are none. Only
     * the first argument is added to the stored caps, so caps {x} with arguments (y, z) gives a
     * header of x and y, comma-separated in HashSet order.
     */
    private EventMessage buildPublishCapsMessage(String... args) {
        if (this.publishCaps == null || this.publishCaps.isEmpty()) {
            return null;
        }
        if (args.length > 0) {
            this.publishCaps.add(args[0]);
        }
        StringBuilder pubcaps = new StringBuilder();
        Iterator<String> iterator = this.publishCaps.iterator();
        while (iterator.hasNext()) {
            String publishCap = iterator.next();
            pubcaps.append(publishCap);
            if (iterator.hasNext()) {
                pubcaps.append(",");
            }
        }

        EventMessage publishCapsMessage = EventMessage.createRequest("PUBLISH-CAPS", "");
        publishCapsMessage.addHeader("Caps", pubcaps.toString());
        return publishCapsMessage;
    }

    /**
     * Drops the pending confirm listener and flags the channel connected, which reports
     * onDisconnected and stops further polls.
     */
    private void disconnect() {
        confirmListener = null;
        notifyConnectionState(true);
    }

    /**
     * Applies one message from a poll reply, on the reply thread. CONNECTED sets up the session;
     * other messages clear matching entries from the send queue, queue any needed reply, and reach
     * listeners through their filters.
     */
    private void handleMessage(EventMessage message) {
        Logger2.info(LOG_TAG, "RECEIVED:\r\n" + message);
        if ("CONNECTED".equals(message.getMethod())) {
            // Clears the flag and reports onConnected before the session id is set; Expires then
            // becomes the timeout of later polls.
            notifyConnectionState(false);
            sessionId = message.getUri();
            pollAttempt = 1;
            expiresSeconds = message.getIntHeader("Expires");
        } else {
            switch (message.getType()) {
                case ACK:
                    //remove it from the send queue.
                    removeSentMessages(EventMessage.MessageType.RELIABLE_RESPONSE, message.getTransactionId());
                    break;
                case EVENT:
                    dispatchEvent(message);
                    break;
                case REQUEST:
                    //dispatch request to listener.
                    EventMessage response = EventMessage.createResponse(message, 200, "Ok");
                    dispatchRequest(message, response);
                    queueForSend(response);
                    break;
                case RESPONSE:
                    removeSentMessages(EventMessage.MessageType.REQUEST, message.getTransactionId());
                    dispatchResponse(message);
                    break;
                case RELIABLE_RESPONSE:
                    removeSentMessages(EventMessage.MessageType.REQUEST, message.getTransactionId());
                    // The ACK tells the server this reliable response arrived; it is sent once,
                    // with the next poll.
                    queueForSend(EventMessage.createAck(message));
                    dispatchResponse(message);
                    break;
            }
            // handle build the ACK for reliable responses.
            // queue the ACK to be sent.
            // type->Request: send a response
            //  type->ACK: remove reliable responses with ACK->transaction ID
            //  type->RESPONSE: remove request with response->transaction ID.
        }
    }

    private void dispatchEvent(EventMessage message) {
        // Removals are collected and applied after the loop, because removing from the HashSet
        // while iterating it may throw ConcurrentModificationException; the other two dispatchers
        // do the same.
        Collection<ChannelListener> removals = null;
        for (ChannelListener listener : listeners) {
            if (listener.getFilter().matches(message)) {
                listener.onEvent(message);
                removals = collectMatching(listener, removals);
            }
        }
        removeListeners(removals);
    }

    private void dispatchRequest(EventMessage request, EventMessage response) {
        Collection<ChannelListener> removals = null;
        for (ChannelListener listener : listeners) {
            if (listener.getFilter().matches(request)) {
                listener.onRequest(request, response);
                removals = collectMatching(listener, removals);
            }
        }
        removeListeners(removals);
    }

    private void dispatchResponse(EventMessage message) {
        Collection<ChannelListener> removals = null;
        for (ChannelListener listener : listeners) {
            if (listener.getFilter().matches(message)) {
                listener.onReply(message);
                removals = collectMatching(listener, removals);
            }
        }
        removeListeners(removals);
    }

    /**
     * Create a new event channel.
     *
     * @param config the event channel configuration.
     * @return the event channel.
     */
    public static EventChannel create(EventChannelConfig config) {
        return create(config, null);
    }

    /**
     * Create a new event channel.
     *
     * @param config the event channel configuration.
     * @param callback notified when publishing caps or setting up subscriptions succeeds or fails.
     * @return the event channel.
     */
    public static EventChannel create(EventChannelConfig config, VoidResultCallback callback) {
        // When services are given, the constructor already starts a forced poll before the
        // callback request below is sent.
        final EventChannel channel = new EventChannel(config.getEventUrl(), config.getUsername(),
                                                        config.getTicket(), config.getServices(), config.getFilters(),
                                                            config.getListener());
        // With a callback the config's services are published, or else its filters subscribed,
        // and the callback hears the server's reply.
        if (callback != null && config.getServices() != null) {
            channel.connectWithCallback(config, callback);

        } else if (callback != null && config.getFilters() != null) {
            // Only this path resets the stored subscriptions from the config's filters.
            channel.setSubscriptions(config.getFilters());

            channel.connectWithCallback(config, callback);
        }
        return channel;
    }

    /**
     * Sends a single PUBLISH-CAPS or SUBSCRIBE request outside the long-poll loop and returns its
     * transaction id, or null if nothing could be built or sent. Services take precedence over
     * filters. This URL carries both session and device id when both are set.
     */
    private String publishAndSubscribe(EventChannelConfig config) {
        String url = baseUrl + "?t=" + token + (sessionId != null ? "&id=" + sessionId : "") +
                        (deviceId != null ? "&device=" + deviceId : "");
        try {
            final HttpRequest request = new HttpRequest(url, null, 10000);

            EventMessage message = null;
            if (config.getServices() != null) {
                // An empty service set yields no message, and so the connection-error path below.
                final String[] services = config.getServices().toArray(new String[config.getServices().size()]);
                message = buildPublishCapsMessage(services);
            } else {
                final String[] filters = config.getFilters() != null ? config.getFilters().toArray(new String[config.getFilters().size()]) : null;
                message = buildSubscribeMessage(filters);
            }
            if (message == null) {
                // With no message the channel is flagged through handleConnectionError, and the
                // null return makes the caller report an error.
                handleConnectionError(config);
                return null;
            }

            // queue it up to be sent and send it
            sendQueue.addFirst(message);
            final StringBuilder msg = new StringBuilder(message.toString());

            request.addHeader("Content-Type", "application/x-evrizo-data-channel");
            try {
                Logger2.info(LOG_TAG, "SENDING:\r\n" + msg.toString());
                request.setBody(msg.toString().getBytes(), "application/x-evrizo-data-channel");
                // Added only when nothing is pending, so this request does not block a later
                // ordinary poll; before its thread starts, so a fast reply removes it.
                if (pendingRequests.isEmpty()) {
                    pendingRequests.addLast(request);
                }
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpResponse response = HttpClient.getInstance().put(request);
                            pendingRequests.remove(request);

                            final int responseCode = response.getStatusCode();
                            // 410 clears the session and reconnects as in a poll reply.
                            if (responseCode == 410) {
                                // Unresponsive. reconnect
                                if (request.getUrl().toString().contains(sessionId)) {
                                    sessionId = null;
                                    if (!isThrottled()) {
                                        reconnect();
                                    }
                                }
                            } else if (responseCode > 200) {
                                // Only logged; no retry is scheduled here.
                                Logger2.info(LOG_TAG, "Failed to connect: " + response.getStatusCode() + " " + response.getMessage());
                            } else {
                                try {
                                    for (EventMessage message : EventMessage.parse(response.readBody())) {
                                        handleMessage(message);
                                    }
                                } catch (IOException | IllegalArgumentException e) {
                                }

                                // A successful reply also starts the regular poll loop.
                                triggerLongPoll(false);
                            }
                        } catch (IOException e) {
                            pendingRequests.remove(request);
                            e.printStackTrace();
                            Logger2.error(LOG_TAG, e.getMessage());
                            if (e instanceof SocketTimeoutException) {
                                triggerLongPoll(false);
                            } else if (e instanceof SSLException || e.getMessage() != null && e.getMessage().contains("SSL")) {
                                retryLongPollLater();
                            } else if (e instanceof SocketException) {
                                notifyConnectionState(true);
                                return;
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                return null;
            }
            // The transaction id becomes the tag the CapsPublishListener uses to recognise the
            // reply.
            return message.getTransactionId();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void connectWithCallback(EventChannelConfig config, VoidResultCallback callback) {
        // A non-null tag registers a persistent listener for the reply; null means nothing was
        // sent and the callback fails at once.
        final String tag = publishAndSubscribe(config);
        if (tag != null) {
            addListener(new CapsPublishListener(this, tag, callback));
        } else {
            callback.onError(new Exception("Failed to publish caps or setup subscriptions"));
        }
    }

    private void removeSentMessages(EventMessage.MessageType requestType, String transactionId) {
        // Removes every queued message of the given type with the given transaction id, through
        // the iterator so the deque can be changed while walking it.
        Iterator<EventMessage> iterator = sendQueue.iterator();
        while (iterator.hasNext()) {
            EventMessage message = iterator.next();
            EventMessage.MessageType messageType = message.getType();
            if (messageType == requestType && transactionId.equals(message.getTransactionId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Remove an event channel listener.
     *
     * @param listener
     */
    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }


    /**
     * Send an event message to the server.
     *
     * @param message
     */
    public void send(EventMessage message) {
        sendMessage(message, true);
    }

    /**
     * Queues the message and starts a poll; autoConnect is passed as force, so true starts a poll
     * even when one is pending. While the channel is flagged connected no poll starts and the
     * message waits in the queue.
     */
    public void sendMessage(EventMessage message, boolean autoConnect) {
        queueForSend(message);
        triggerLongPoll(autoConnect);
    }

    /**
     * Add a listener to monitor the pop feed. This will add other listeners
     * that aren't already installed. If the same listener is added twice, only
     * the original is installed.
     *
     * @param listener the event listener.
     */
    public void addListener(ChannelListener listener) {
        // Set membership follows the listener's equals and hashCode.
        listeners.add(listener);
    }

    public void handleConnectionError(EventChannelConfig config) {
        // Flags a failure only if the channel is not already flagged.
        if (!connected) {
            disconnect();
        }
    }

    public String getSessionId() {
        return sessionId;
    }


    /**
     * Drops all pending requests so none blocks the next poll, clears the connected flag with
     * onConnected to listeners, then forces a new poll. The session id is left as is; the 410
     * paths clear it before calling this.
     */
    public void reconnect() {
        Logger2.info(LOG_TAG, "reconnect");
        while (!pendingRequests.isEmpty()) {
            try {
                pendingRequests.removeFirst();
            } catch (NoSuchElementException e) {
                //ok
            }
        }
        notifyConnectionState(false);
        triggerLongPoll(true);
    }

}
