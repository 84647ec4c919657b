package phoneserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the phone system's server, which can't be had. A small HTTP server on a free
 * port of this machine that answers the REST paths the app calls (mobile config, contacts,
 * presence, call history, ACD groups, events, presence shortcuts, VoIP push settings, scheduled
 * presence, call recording control, call transfer and callback, outbound lines), the SSE stream of live calls,
 * the event-channel long poll and a CardDAV address book, from data it keeps in memory and changes as requests change it. Every call must carry the
 * ticket of a known user in its "t" parameter; a path naming a domain and user must name the
 * ticket's own user, else it answers 401.
 *
 * Start: java -cp CLASSPATH phoneserver.PhoneSystemServer [port] [seed.json]
 */
public class PhoneSystemServer {

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final String domain;
    private final String serverVersion;
    private final JsonArray features;
    private final JsonArray activities;
    private final JsonArray roles;
    private final JsonArray answerPlaces;
    private final JsonArray emergencyNumbers;
    /** the collaboration org whose API client the users' apps link with: orgId, name, clientId, clientSecret */
    private final JsonObject collaboration;

    /** ticket -> user id (without domain) */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** phone number -> user id; number -> activation code sent and not yet used */
    private final Map<String, String> numbers = new ConcurrentHashMap<>();
    private final Map<String, String> activationCodes = new ConcurrentHashMap<>();
    /** contact id (user@domain or personal id) -> ContactDTO-shaped object, without presence */
    private final Map<String, JsonObject> directory = new LinkedHashMap<>();
    /** contact id -> presence object */
    private final Map<String, JsonObject> presence = new ConcurrentHashMap<>();
    /** user -> contact ids in that user's list */
    private final Map<String, Set<String>> buddies = new ConcurrentHashMap<>();
    /** user -> (contact id -> contactStatus) */
    private final Map<String, Map<String, String>> contactStatus = new ConcurrentHashMap<>();
    /** user -> history items, oldest first */
    private final Map<String, List<JsonObject>> history = new ConcurrentHashMap<>();
    private final List<JsonObject> groups = new ArrayList<>();
    /** group id -> agents logged in */
    private final Map<Integer, Set<String>> loggedInAgents = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    /** conference id -> name, participants' ids and owner of a conference of the engine's conference service */
    private final Map<String, JsonObject> conferences = new ConcurrentHashMap<>();
    /** the conference bridge's dial-in numbers, handed out with every event; user -> features of that user's own */
    private final JsonArray dialInNumbers;
    private final Map<String, JsonArray> userFeatures = new ConcurrentHashMap<>();
    /** user -> that user's presence shortcuts */
    private final Map<String, Map<String, JsonObject>> shortcuts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> scheduledPresence = new LinkedHashMap<>();
    private final Map<String, JsonObject> voipSettings = new ConcurrentHashMap<>();
    /** user -> "groupId/type" of the line chosen for outgoing calls */
    private final Map<String, String> activeLines = new ConcurrentHashMap<>();
    /** call id -> CTICallDTO-shaped object */
    private final Map<String, JsonObject> calls = new LinkedHashMap<>();
    /** transfer id -> transfer of a current call */
    private final Map<String, JsonObject> transfers = new LinkedHashMap<>();
    private final List<SseStream> sseStreams = new CopyOnWriteArrayList<>();
    private final Map<String, ChannelSession> channelSessions = new ConcurrentHashMap<>();
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    private final AtomicInteger nextId = new AtomicInteger(1000);
    /** the folder of the seed file: the users' photos and the voicemail recordings it names */
    private File dataDir = new File("stubs/phoneserver");
    /** contact id -> photo file name */
    private final Map<String, String> photos = new ConcurrentHashMap<>();

    public PhoneSystemServer(JsonObject seed, int port) throws IOException {
        domain = seed.get("domain").getAsString();
        serverVersion = seed.has("serverVersion") ? seed.get("serverVersion").getAsString() : "4.3";
        features = array(seed, "features");
        activities = array(seed, "activities");
        roles = array(seed, "roles");
        answerPlaces = array(seed, "answerplaces");
        emergencyNumbers = array(seed, "emergencyNumbers");
        dialInNumbers = array(seed, "dialInNumbers");
        collaboration = seed.has("collaboration") ? seed.getAsJsonObject("collaboration") : new JsonObject();
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            String user = u.get("user").getAsString();
            tickets.put(u.get("ticket").getAsString(), user);
            numbers.put(u.get("number").getAsString(), user);
            JsonObject contact = new JsonObject();
            contact.addProperty("id", user + "@" + domain);
            contact.addProperty("firstname", str(u, "firstname"));
            contact.addProperty("lastname", str(u, "lastname"));
            contact.addProperty("company", str(u, "company"));
            contact.addProperty("preferredNumber", str(u, "number"));
            contact.addProperty("email", str(u, "email"));
            contact.addProperty("type", "user");
            // a contact claims an image only when the seed gives it a photo
            contact.addProperty("image", u.has("photo") ? 1 : 0);
            if (u.has("photo")) {
                photos.put(user + "@" + domain, u.get("photo").getAsString());
            }
            contact.addProperty("vcard", 1);
            // the seed's users are members of its collaboration org
            contact.addProperty("collaboration", seed.has("collaboration"));
            directory.put(contact.get("id").getAsString(), contact);
            presence.put(contact.get("id").getAsString(), newPresence("available", true));
            if (seed.has("collaboration")) {
                presence.get(contact.get("id").getAsString()).getAsJsonArray("capabilities").add("FULL_COLLABORATION");
            }
        }
        if (seed.has("userFeatures")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("userFeatures").entrySet()) {
                userFeatures.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
        for (JsonElement e : array(seed, "events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            event.remove("owner");
            crud(events, "events", "POST", null, gson.toJson(newEvent(e.getAsJsonObject().get("owner").getAsString(), event)));
        }
        for (JsonElement e : array(seed, "groups")) {
            groups.add(e.getAsJsonObject());
            loggedInAgents.put(e.getAsJsonObject().get("id").getAsInt(), ConcurrentHashMap.newKeySet());
        }
        for (JsonElement e : array(seed, "history")) {
            JsonObject h = e.getAsJsonObject();
            String peer = h.get("peer").getAsString();
            JsonObject item = logCall(h.get("owner").getAsString(), h.get("itemType").getAsString(),
                    directory.containsKey(peer + "@" + domain) ? peer + "@" + domain : peer,
                    h.get("startTime").getAsString(), h.get("duration").getAsString());
            if (h.has("audio")) {
                // a voicemail (or recording): its sound, heard or not; url and click2CallUrl are made as it is served
                item.addProperty("audio", h.get("audio").getAsString());
                item.addProperty("isPlayed", "false");
            }
            // a recording: of the owner's call with the same party that began at the same time
            for (JsonObject call : history.get(h.get("owner").getAsString())) {
                if (h.get("itemType").getAsString().equals("RECORDING") && call != item
                        && str(call, "number").equals(str(item, "number")) && str(call, "startTime").equals(str(item, "startTime"))) {
                    item.addProperty("callItemId", call.get("itemId").getAsInt());
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(handlers);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port (0) or the given one, with the seed data of the file. */
    public static PhoneSystemServer start(int port, File seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        PhoneSystemServer server = new PhoneSystemServer(seed, port);
        server.dataDir = seedFile.getAbsoluteFile().getParentFile();
        // The collaboration server's stand-in (BinderServer) sets up the org of the same seed.
        System.setProperty("belrazo.server.seed", seedFile.getPath());
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File seed = new File(args.length > 1 ? args[1] : "stubs/phoneserver/seed.json");
        PhoneSystemServer server = start(port, seed);
        System.out.println("Phone system stand-in at " + server.getBaseUrl() + " (domain " + server.domain + ")");
    }

    /** The address to put into the app's ServerAddress setting. */
    public String getBaseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public String getDomain() {
        return domain;
    }

    public void stop() {
        for (SseStream s : sseStreams) {
            s.close();
        }
        http.stop(0);
        // the event channel's held polls end now, and the handlers' threads with them
        for (ChannelSession s : channelSessions.values()) {
            synchronized (s) {
                s.notifyAll();
            }
        }
        handlers.shutdown();
    }

    /**
     * Starts a call for a user as the phone system would when one rings, so that the live call
     * stream has something to show.
     */
    public synchronized String placeCall(String user, String remoteNumber, boolean inbound) {
        JsonObject call = new JsonObject();
        String id = "call-" + nextId.incrementAndGet();
        call.addProperty("callId", id);
        call.addProperty("userId", user + "@" + domain);
        call.addProperty("stateToken", "s" + nextId.incrementAndGet());
        call.addProperty("inbound", inbound);
        call.addProperty("status", "ACTIVE");
        call.addProperty("recordable", true);
        call.addProperty("recording", false);
        JsonObject remote = new JsonObject();
        remote.addProperty("displayNumber", remoteNumber);
        remote.addProperty("telUri", "tel:" + remoteNumber);
        remote.addProperty("type", "EXTERNAL");
        call.add("remoteParty", remote);
        call.add("actions", actions("START_REC"));
        calls.put(id, call);
        pushCalls(user, call);
        return id;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, List<String>> query = parseQuery(uri.getRawQuery());
            String ticket = first(query, "t");
            String user = ticket == null ? null : tickets.get(ticket);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (user == null && auth != null && auth.startsWith("Basic ")) {
                // CardDAV: user@domain with the ticket as password
                String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                String owner = pair.length == 2 ? tickets.get(pair[1]) : null;
                user = owner != null && pair[0].equals(owner + "@" + domain) ? owner : null;
            }
            String method = ex.getRequestMethod();
            List<String> path = new ArrayList<>();
            for (String s : uri.getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.size() >= 4 && path.subList(0, 3).equals(Arrays.asList("api", "mobile", "activation")) && method.equals("POST")) {
                activation(ex, path, query);
                return;
            }
            if (user == null) {
                send(ex, 401, "text/plain", "ticket refused");
                return;
            }
            if (path.size() == 3 && path.get(0).equals("carddav")) {
                if (!ownPath(path, 1, user) || !method.equals("REPORT")) {
                    send(ex, path.get(2).equals(user) ? 405 : 401, "text/plain", "");
                    return;
                }
                send(ex, 207, "application/xml", addressBook(user));
                return;
            }
            if (path.size() >= 2 && path.get(0).equals("mcc") && path.get(1).equals("eventchannel")) {
                eventChannel(ex, user, query, body);
                return;
            }
            Object result = route(ex, user, method, path, query, body);
            if (result == null) {
                send(ex, 404, "text/plain", "not found");
            } else if (result instanceof Integer) {
                send(ex, (Integer) result, "text/plain", "");
            } else if (result instanceof String) {
                send(ex, 200, "text/plain", (String) result);
            } else if (result != SENT) {
                send(ex, 200, "application/json", gson.toJson((JsonElement) result));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Device activation, asked by the engine before the app has a ticket: POST
     * /api/mobile/activation/{number}/code sends a code to the user of that number (here: to the
     * console, and to {@link #activationCode}); POST /api/mobile/activation/{number}?code= answers
     * that user's sign-in data.
     */
    private void activation(HttpExchange ex, List<String> path, Map<String, List<String>> query) throws IOException {
        String number = path.get(3);
        String user = numbers.get(number);
        if (user == null) {
            send(ex, 404, "text/plain", "unknown number");
        } else if (path.size() == 5 && path.get(4).equals("code")) {
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            activationCodes.put(number, code);
            System.out.println("activation code for " + number + ": " + code);
            send(ex, 200, "text/plain", "");
        } else if (path.size() == 4) {
            String code = first(query, "code");
            if (!activationCodes.containsKey(number)) {
                send(ex, 404, "text/plain", "no code sent");
            } else if (!activationCodes.get(number).equals(code)) {
                send(ex, 400, "text/plain", "wrong code");
            } else {
                activationCodes.remove(number);
                JsonObject info = new JsonObject();
                info.addProperty("userId", user);
                info.addProperty("domain", domain);
                info.addProperty("baseUrl", getBaseUrl());
                for (Map.Entry<String, String> t : tickets.entrySet()) {
                    if (t.getValue().equals(user)) {
                        info.addProperty("ticket", t.getKey());
                    }
                }
                send(ex, 200, "application/json", gson.toJson(info));
            }
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** The activation code last sent to that number, as the user reads it from the text message. */
    public String activationCode(String number) {
        return activationCodes.get(number);
    }

    private static final Object SENT = new Object();
    private static final Integer FORBIDDEN = 401;

    private Object route(HttpExchange ex, String user, String method, List<String> p, Map<String, List<String>> q, String body) throws IOException {
        if (p.size() < 2 || !p.get(0).equals("api")) {
            return null;
        }
        String area = p.get(1);
        switch (area) {
            case "mobile":
                if (p.size() >= 3 && p.get(2).equals("config")) {
                    return mobileConfig(user, ex.getRequestHeaders().get("X-Evrizo-Supported"));
                }
                if (p.size() == 5 && p.get(2).equals("voip") && p.get(3).equals("settings") && method.equals("PUT")) {
                    voipSettings.put(p.get(4), JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
                    return new JsonObject();
                }
                return null;
            case "config":
                // legacy user config: /api/config/user/{d}/{u}
                return ownPath(p, 3, user) ? mobileConfig(user, ex.getRequestHeaders().get("X-Evrizo-Supported")) : FORBIDDEN;
            case "contacts":
                // /api/contacts/info/{d}/{id}/image: the photo the seed gives that user
                if (p.size() == 6 && p.get(2).equals("info") && p.get(3).equals(domain) && p.get(5).equals("image") && photos.containsKey(p.get(4))) {
                    sendFile(ex, "image/png", new File(dataDir, photos.get(p.get(4))));
                    return SENT;
                }
                return contacts(user, method, p, q, body);
            case "buddy_list":
                // /api/buddy_list/{d}/{u}/{id}
                if (!ownPath(p, 2, user) || p.size() != 5) {
                    return FORBIDDEN;
                }
                return listChange(user, method, p.get(4));
            case "personal_contacts":
                // /api/personal_contacts/user/{d}/{u}[/{id}]
                if (!ownPath(p, 3, user)) {
                    return FORBIDDEN;
                }
                return personalContacts(user, method, p.size() > 5 ? p.get(5) : null, body);
            case "communicationlog":
                // /api/communicationlog/{d}/{u}/{itemId}/voicemail|callback: a voicemail's recording, its call back
                if (p.size() == 6 && ownPath(p, 2, user)) {
                    return voicemail(ex, user, method, p.get(4), p.get(5));
                }
                if (method.equals("POST") && p.size() == 4 && ownPath(p, 2, user)) {
                    return callEnded(user, body);
                }
                return ownPath(p, 2, user) ? communicationLog(user, method, q) : FORBIDDEN;
            case "user":
                if (p.size() >= 3 && p.get(2).equals("acd-attendant-group")) {
                    return ownPath(p, 3, user) ? acdGroups(user, method, p, q) : FORBIDDEN;
                }
                if (p.size() >= 3 && p.get(2).equals("line")) {
                    return ownPath(p, 3, user) ? lines(user, method, p.size() > 5, body) : FORBIDDEN;
                }
                return null;
            case "event":
                return events(user, method, p, body);
            case "presence":
                // /api/presence/shortcut/{d}/{u}[/{id}]
                return ownPath(p, 3, user) ? crud(shortcuts.computeIfAbsent(user, k -> new LinkedHashMap<>()), "presenceShortcut", method, p.size() > 5 ? p.get(5) : null, body) : FORBIDDEN;
            case "calls":
                // /api/calls/{callId}/mvoip/sip-instances/{instance}
                if (p.size() == 6 && p.get(3).equals("mvoip") && method.equals("DELETE")) {
                    return endCall(user, p.get(2)) ? new JsonObject() : (Object) 404;
                }
                // /api/calls/current/{d}/{u}
                if (p.size() == 5 && p.get(2).equals("current")) {
                    return ownPath(p, 3, user) ? currentCalls(user) : FORBIDDEN;
                }
                return ownPath(p, 2, user) ? calls(user, method, p.subList(4, p.size()), body) : FORBIDDEN;
            case "call":
                if (p.size() >= 4 && p.get(2).equals("recording") && p.get(3).equals("v1")) {
                    // /api/call/recording/v1/{callId}/{d}/{u}/{action}
                    return p.size() == 8 && ownPath(p, 5, user) ? recordingAction(user, p.get(4), p.get(7)) : FORBIDDEN;
                }
                if (p.size() >= 5 && p.get(2).equals("state") && p.get(4).equals("sse")) {
                    if (!ownPath(p, 5, user)) {
                        return FORBIDDEN;
                    }
                    callStream(ex, user);
                    return SENT;
                }
                return null;
            case "conference":
                // /api/conference/{d}/{u}/{id}[/webmeet]
                return ownPath(p, 2, user) && p.size() > 4 ? conference(user, method, p.get(4), p.size() > 5 ? p.get(5) : "", body) : FORBIDDEN;
            case "collaboration":
                // /api/collaboration/{d}/{u}/credentials, /api/collaboration/{d}/{u}/binder
                return ownPath(p, 2, user) ? collaboration(user, method, p.subList(4, p.size()), body) : FORBIDDEN;
            default:
                return null;
        }
    }

    /** Whether the path's segments at i and i+1 name the ticket's domain and user (the user alone or as user@domain). */
    private boolean ownPath(List<String> p, int i, String user) {
        return p.size() > i + 1 && p.get(i).equals(domain) && (p.get(i + 1).equals(user) || p.get(i + 1).equals(user + "@" + domain));
    }

    // ---- collaboration ----

    /**
     * The seed's collaboration org: the API client credentials that the user's app links with and the
     * addresses of the collaboration server (this machine: the setting belrazo.server.host, which its
     * stand-in answers), with the org linked to the domain; and the chats (binders) the phone system
     * creates for the user there and the users it adds to them, through the collaboration server's stand-in in
     * this process.
     */
    private Object collaboration(String user, String method, List<String> p, String body) {
        String host = System.getProperty("belrazo.server.host", "localhost");
        if (p.size() == 1 && p.get(0).equals("credentials") && method.equals("GET")) {
            JsonObject credentials = new JsonObject();
            credentials.addProperty("clientId", str(collaboration, "clientId"));
            credentials.addProperty("clientSecret", str(collaboration, "clientSecret"));
            credentials.addProperty("orgId", str(collaboration, "orgId"));
            credentials.addProperty("appUrl", "https://" + host);
            credentials.addProperty("wssUrl", "wss://" + host + ":443");
            credentials.addProperty("apiUrl", "https://" + host + "/api");
            credentials.addProperty("jsUrl", "https://" + host + "/api/js/sdk.js");
            JsonObject org = new JsonObject();
            org.addProperty("collaborationOrgId", str(collaboration, "orgId"));
            org.addProperty("domain", domain);
            JsonArray organisations = new JsonArray();
            organisations.add(org);
            JsonObject linked = new JsonObject();
            linked.add("organisations", organisations);
            credentials.add("linkedOrganisations", linked);
            return credentials;
        }
        if (p.size() == 1 && p.get(0).equals("binder") && method.equals("POST")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            Map<String, String> tags = new LinkedHashMap<>();
            for (JsonElement tag : array(request, "tags")) {
                tags.put(str(tag.getAsJsonObject(), "name"), str(tag.getAsJsonObject(), "value"));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", JsonParser.parseString(com.belrazo.isdk.core.BinderServer.get().createBinderFor(
                    str(collaboration, "orgId"), user + "@" + domain, str(request, "name"), tags)));
            return answer;
        }
        if (p.size() == 2 && (p.get(1).equals("addteamuser") || p.get(1).equals("inviteteamuser")) && method.equals("POST")) {
            // /api/collaboration/{d}/{u}/{binderId}/addteamuser (members at once) or …/inviteteamuser
            com.belrazo.isdk.core.BinderServer.get().addTeamUsersFor(str(collaboration, "orgId"), user + "@" + domain,
                    p.get(0), array(JsonParser.parseString(body).getAsJsonObject(), "users").toString(),
                    p.get(1).equals("addteamuser"));
            return new JsonObject();
        }
        return null;
    }

    // ---- config ----

    private JsonObject mobileConfig(String user, List<String> supportedHeaders) {
        JsonObject contact = directory.get(user + "@" + domain);
        List<String> supported = null;
        if (supportedHeaders != null) {
            // one header line per feature, or several joined by commas
            supported = new ArrayList<>();
            for (String line : supportedHeaders) {
                for (String name : line.split(",")) {
                    supported.add(name.trim());
                }
            }
        }
        JsonObject cfg = new JsonObject();
        JsonArray enabled = new JsonArray();
        for (JsonElement f : featuresOf(user)) {
            String name = f.getAsJsonObject().get("name").getAsString();
            // only what the app says it supports is switched on for it
            if (supported == null || supported.contains(name)) {
                enabled.add(f);
            }
        }
        cfg.add("features", enabled);
        cfg.addProperty("domain", domain);
        cfg.addProperty("userId", user);
        cfg.addProperty("displayName", contact.get("firstname").getAsString() + " " + contact.get("lastname").getAsString());
        cfg.addProperty("phoneNumber", contact.get("preferredNumber").getAsString());
        cfg.addProperty("serverVersion", serverVersion);
        cfg.add("emergency-number", emergencyNumbers);
        if (enabled.toString().contains("\"cardDav\"")) {
            cfg.addProperty("cardDAVUrl", getBaseUrl() + "/carddav/" + domain + "/" + user + "/");
        }
        JsonObject userConfig = new JsonObject();
        userConfig.addProperty("sms-allowed", false);
        // the shape both of the app's readers take: activities under "activity", no "mobileconfig" wrapper
        JsonObject activityList = new JsonObject();
        activityList.add("activity", activities);
        userConfig.add("activities", activityList);
        userConfig.add("roles", roles);
        userConfig.add("answerplaces", answerPlaces);
        userConfig.add("fields", new JsonArray());
        cfg.add("userconfig", userConfig);
        return cfg;
    }

    // ---- contacts and presence ----

    private Object contacts(String user, String method, List<String> p, Map<String, List<String>> q, String body) throws IOException {
        if (p.size() < 3) {
            return null;
        }
        switch (p.get(2)) {
            case "list":
                // /api/contacts/list/{d}/{u}[/{id}]
                if (!ownPath(p, 3, user)) {
                    return FORBIDDEN;
                }
                if (p.size() == 6) {
                    return listChange(user, method, p.get(5));
                }
                return contactList(user, first(q, "query"));
            case "update":
                // /api/contacts/update/{d}/{u}/{id} {"contactStatus": ...}
                if (!ownPath(p, 3, user) || p.size() != 6) {
                    return FORBIDDEN;
                }
                JsonObject change = JsonParser.parseString(body).getAsJsonObject();
                contactStatus.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(p.get(5), change.get("contactStatus").getAsString());
                return withState(user, p.get(5));
            case "info":
                // /api/contacts/info/{d}/{id}[/presence|/vcard|/image]
                if (p.size() < 5 || !p.get(3).equals(domain)) {
                    return null;
                }
                String id = p.get(4);
                if (!directory.containsKey(id)) {
                    return 404;
                }
                String part = p.size() > 5 ? p.get(5) : "";
                if (part.equals("presence")) {
                    if (method.equals("PUT")) {
                        if (!id.equals(user + "@" + domain)) {
                            return 403;
                        }
                        applyPresenceXml(id, body);
                    }
                    return presence.get(id);
                }
                if (part.equals("vcard")) {
                    return vcard(directory.get(id));
                }
                return part.isEmpty() ? withState(user, id) : null;
            case "v1":
                // /api/contacts/v1/info/timezones ; /api/contacts/v1/info/{d}/{user}/presence[/{id}]
                if (p.size() == 5 && p.get(4).equals("timezones")) {
                    JsonArray zones = new JsonArray();
                    for (String z : TimeZone.getAvailableIDs()) {
                        zones.add(z);
                    }
                    JsonObject r = new JsonObject();
                    r.add("timezones", zones);
                    return r;
                }
                if (p.size() >= 7 && p.get(6).equals("presence") && ownPath(p, 4, user)) {
                    return crud(scheduledPresence, "presence", method, p.size() > 7 ? p.get(7) : null, body);
                }
                return FORBIDDEN;
            default:
                return null;
        }
    }

    private JsonObject contactList(String user, String query) {
        JsonArray found = new JsonArray();
        Set<String> list = buddies.getOrDefault(user, new HashSet<>());
        synchronized (directory) {
            for (JsonObject c : directory.values()) {
                String id = c.get("id").getAsString();
                boolean personal = c.has("owner");
                if (personal && !c.get("owner").getAsString().equals(user)) {
                    continue;
                }
                boolean hit;
                if (query == null || query.isEmpty()) {
                    hit = list.contains(id) || personal;
                } else {
                    // as a directory search: each word of the query is in a field (a full name finds its contact)
                    hit = true;
                    for (String q : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                        hit &= str(c, "firstname").toLowerCase(Locale.ROOT).contains(q) || str(c, "lastname").toLowerCase(Locale.ROOT).contains(q)
                                || str(c, "company").toLowerCase(Locale.ROOT).contains(q) || str(c, "preferredNumber").contains(q);
                    }
                }
                if (hit && !id.equals(user + "@" + domain)) {
                    found.add(withState(user, id));
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("contact", found);
        if (query != null) {
            r.addProperty("query", query);
        }
        return r;
    }

    /** A directory entry as the asking user sees it: list membership, status and presence. */
    private JsonObject withState(String user, String id) {
        JsonObject c = directory.get(id).deepCopy();
        boolean personal = c.remove("owner") != null;
        c.addProperty("inlist", personal || buddies.getOrDefault(user, new HashSet<>()).contains(id));
        String status = c.has("contactStatus") ? c.get("contactStatus").getAsString() : "NONE";
        c.addProperty("contactStatus", contactStatus.getOrDefault(user, new ConcurrentHashMap<>()).getOrDefault(id, status));
        boolean incall = false;
        synchronized (this) {
            for (JsonObject call : calls.values()) {
                incall |= call.get("userId").getAsString().equals(id);
            }
        }
        c.addProperty("incall", incall);
        if (presence.containsKey(id)) {
            c.add("presence", presence.get(id));
        }
        return c;
    }

    private Object listChange(String user, String method, String id) {
        if (!directory.containsKey(id)) {
            return 404;
        }
        if (method.equals("DELETE") && str(directory.get(id), "owner").equals(user)) {
            // a private contact removed from the list is deleted
            return personalContacts(user, method, id, null);
        }
        Set<String> list = buddies.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        if (method.equals("DELETE")) {
            list.remove(id);
        } else {
            list.add(id);
        }
        return withState(user, id);
    }

    private Object personalContacts(String user, String method, String id, String body) {
        synchronized (directory) {
            if (method.equals("DELETE")) {
                JsonObject c = id == null ? null : directory.get(id);
                if (c == null || !c.has("owner") || !c.get("owner").getAsString().equals(user)) {
                    return 404;
                }
                directory.remove(id);
                return new JsonObject();
            }
            JsonObject c = JsonParser.parseString(body).getAsJsonObject();
            // the app reads a private contact as one whose id contains "internal" (Delete in its details)
            String newId = id != null ? id : "internal-" + nextId.incrementAndGet();
            c.addProperty("id", newId);
            c.addProperty("owner", user);
            c.addProperty("type", "personal");
            directory.put(newId, c);
            return withState(user, newId);
        }
    }

    private JsonObject newPresence(String activityId, boolean available) {
        JsonObject pr = new JsonObject();
        JsonObject act = new JsonObject();
        act.addProperty("id", activityId);
        act.addProperty("available", available);
        act.addProperty("expiration", "never");
        pr.add("activity", act);
        pr.addProperty("available", available);
        pr.addProperty("idle", false);
        pr.addProperty("note", "");
        // a user starts in the first of the seed's roles, by its id (as the config's roles list it)
        pr.addProperty("role", roles.size() > 0 ? str(roles.get(0).getAsJsonObject(), "id") : "");
        pr.addProperty("activityAccess", "READ");
        pr.addProperty("noteAccess", "READ");
        pr.addProperty("roleAccess", "READ");
        pr.addProperty("futurePresenceAccess", "READ");
        JsonArray caps = new JsonArray();
        caps.add("MESSAGE");
        caps.add("COLLABORATION");
        pr.add("capabilities", caps);
        return pr;
    }

    /** Applies a presence document (activity id, expiration, available, note, role, idle). */
    private void applyPresenceXml(String id, String xml) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not a presence document");
        }
        JsonObject pr = presence.get(id).deepCopy();
        JsonObject act = pr.getAsJsonObject("activity");
        String activityId = text(doc, "id");
        // The app writes an activity it doesn't know yet as the word null (as a role): not given.
        if (activityId != null && !activityId.equals("null")) {
            boolean known = false;
            boolean available = false;
            for (JsonElement a : activities) {
                if (a.getAsJsonObject().get("id").getAsString().equals(activityId)) {
                    known = true;
                    available = a.getAsJsonObject().get("available").getAsBoolean();
                }
            }
            if (!known) {
                throw new IllegalArgumentException("unknown activity " + activityId);
            }
            String given = text(doc, "available");
            if (given != null) {
                available = Boolean.parseBoolean(given);
            }
            act.addProperty("id", activityId);
            act.addProperty("available", available);
            pr.addProperty("available", available);
            String expiration = text(doc, "expiration");
            act.addProperty("expiration", expiration == null ? "never" : expiration);
        }
        String note = text(doc, "note");
        if (note != null) {
            pr.addProperty("note", note);
        }
        String role = text(doc, "role");
        if (role != null && !role.equals("null")) {
            pr.addProperty("role", role);
        }
        String idle = text(doc, "idle");
        if (idle != null) {
            pr.addProperty("idle", Boolean.parseBoolean(idle));
        }
        presence.put(id, pr);
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private JsonObject vcard(JsonObject c) {
        JsonObject d = new JsonObject();
        JsonObject n = new JsonObject();
        n.addProperty("Family", str(c, "lastname"));
        n.addProperty("Given", str(c, "firstname"));
        d.add("N", n);
        d.addProperty("FN", str(c, "firstname") + " " + str(c, "lastname"));
        JsonArray tel = new JsonArray();
        JsonObject work = new JsonObject();
        work.addProperty("value", str(c, "preferredNumber"));
        JsonArray types = new JsonArray();
        JsonObject type = new JsonObject();
        type.addProperty("resource", "work");
        types.add(type);
        work.add("type", types);
        tel.add(work);
        d.add("TEL", tel);
        JsonObject org = new JsonObject();
        org.addProperty("Orgname", str(c, "company"));
        d.add("ORG", org);
        JsonObject email = new JsonObject();
        email.addProperty("value", str(c, "email"));
        d.add("EMAIL", email);
        JsonObject r = new JsonObject();
        r.add("Description", d);
        return r;
    }

    /** The user's list as a CardDAV multistatus: one vCard per contact, its ETag a hash of it. */
    private String addressBook(String user) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\">");
        for (JsonElement e : contactList(user, null).getAsJsonArray("contact")) {
            JsonObject c = e.getAsJsonObject();
            String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:" + str(c, "id")
                    + "\r\nFN:" + str(c, "firstname") + " " + str(c, "lastname")
                    + "\r\nN:" + str(c, "lastname") + ";" + str(c, "firstname") + ";;;"
                    + "\r\nORG:" + str(c, "company")
                    + "\r\nTEL;TYPE=WORK:" + str(c, "preferredNumber")
                    + (str(c, "email").isEmpty() ? "" : "\r\nEMAIL:" + str(c, "email"))
                    + "\r\nEND:VCARD\r\n";
            xml.append("<D:response><D:href>/carddav/").append(domain).append('/').append(user).append('/')
                    .append(str(c, "id")).append(".vcf</D:href><D:propstat><D:prop><D:getetag>\"")
                    .append(Integer.toHexString(vcard.hashCode())).append("\"</D:getetag><C:address-data>")
                    .append(vcard.replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</C:address-data></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
        }
        return xml.append("</D:multistatus>").toString();
    }

    // ---- call history ----

    private Object communicationLog(String user, String method, Map<String, List<String>> q) {
        List<JsonObject> items = history.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
        List<String> ids = q.getOrDefault("itemId", new ArrayList<>());
        List<String> types = q.getOrDefault("itemType", new ArrayList<>());
        String until = first(q, "untilItemId");
        if (method.equals("DELETE") || method.equals("PUT")) {
            int changed = 0;
            for (JsonObject item : items) {
                boolean match = ids.isEmpty() ? types.contains(item.get("itemType").getAsString())
                        : ids.contains(item.get("itemId").getAsString());
                if (match && until != null && item.get("itemId").getAsInt() > Integer.parseInt(until)) {
                    match = false;
                }
                if (!match) {
                    continue;
                }
                changed++;
                if (method.equals("DELETE")) {
                    items.remove(item);
                } else if ("true".equals(first(q, "isPlayed"))) {
                    item.addProperty("isPlayed", "true");
                } else if ("true".equals(first(q, "isSeen"))) {
                    item.addProperty("isSeen", "true");
                }
            }
            return changed > 0 ? new JsonObject() : (Object) 404;
        }
        JsonArray out = new JsonArray();
        int limit = q.containsKey("limit") ? Integer.parseInt(first(q, "limit")) : Integer.MAX_VALUE;
        String contactId = first(q, "contactId");
        String olderThan = first(q, "olderThan");
        String since = first(q, "since");
        for (int i = items.size() - 1; i >= 0 && out.size() < limit; i--) {
            JsonObject item = items.get(i);
            if (!types.isEmpty() && !types.contains(item.get("itemType").getAsString())) {
                continue;
            }
            if (contactId != null && !contactId.equals(str(item, "contactId"))) {
                continue;
            }
            if (olderThan != null && item.get("itemId").getAsInt() >= Integer.parseInt(olderThan)) {
                continue;
            }
            if (since != null && item.get("startTime").getAsString().compareTo(since) < 0) {
                continue;
            }
            if (item.has("audio")) {
                item = item.deepCopy();
                String base = getBaseUrl() + "/api/communicationlog/" + domain + "/" + user + "/" + item.get("itemId").getAsString();
                item.addProperty("url", base + "/voicemail");
                item.addProperty("click2CallUrl", base + "/callback");
                item.remove("audio");
            }
            JsonObject wrapped = new JsonObject();
            wrapped.add("historyItem", item);
            out.add(wrapped);
        }
        JsonObject log = new JsonObject();
        log.addProperty("flushCache", "false");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        log.addProperty("generatedAt", iso.format(new Date()));
        log.add("historyItems", out);
        JsonObject r = new JsonObject();
        r.add("communicationLog", log);
        return r;
    }

    /**
     * POST /api/communicationlog/{d}/{u}: a call the user's VoIP engine ended ({caller, callee,
     * startTime in seconds, duration, answered}; a party is a number or a user's id) goes into the
     * history of each party who is a user: an outgoing call for the caller, an incoming one for the
     * callee, or a missed one when it wasn't answered.
     */
    private Object callEnded(String user, String body) {
        JsonObject call = JsonParser.parseString(body).getAsJsonObject();
        String caller = str(call, "caller");
        String callee = str(call, "callee");
        String callerUser = directory.containsKey(caller) ? caller.split("@")[0] : numbers.get(caller);
        String calleeUser = directory.containsKey(callee) ? callee.split("@")[0] : numbers.get(callee);
        if (!user.equals(callerUser) && !user.equals(calleeUser)) {
            return 403;
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = iso.format(new Date(call.get("startTime").getAsLong() * 1000));
        String duration = call.get("duration").getAsString();
        if (callerUser != null) {
            logCall(callerUser, "OUTGOING_CALL", callee, start, duration);
        }
        if (calleeUser != null) {
            logCall(calleeUser, call.get("answered").getAsBoolean() ? "INCOMING_CALL" : "MISSED_CALL", caller, start, duration);
        }
        return new JsonObject();
    }

    /** A history item of the owner's, with the other party (a user's id or a number) as the seed's items have it. */
    private JsonObject logCall(String owner, String itemType, String peer, String startTime, String duration) {
        JsonObject peerContact = directory.containsKey(peer) ? directory.get(peer)
                : numbers.containsKey(peer) ? directory.get(numbers.get(peer) + "@" + domain) : null;
        JsonObject item = new JsonObject();
        item.addProperty("itemId", nextId.incrementAndGet());
        item.addProperty("itemType", itemType);
        item.addProperty("isSeen", "false");
        item.addProperty("startTime", startTime);
        item.addProperty("duration", duration);
        if (peerContact != null) {
            item.addProperty("contactId", peerContact.get("id").getAsString());
            item.addProperty("number", peerContact.get("preferredNumber").getAsString());
            item.addProperty("displayName", peerContact.get("firstname").getAsString() + " " + peerContact.get("lastname").getAsString());
        } else {
            item.addProperty("number", peer);
        }
        JsonObject remote = new JsonObject();
        remote.addProperty("number", item.get("number").getAsString());
        item.add("remoteParty", remote);
        history.computeIfAbsent(owner, k -> new CopyOnWriteArrayList<>()).add(item);
        return item;
    }

    /** GET .../{itemId}/voicemail: the recording; POST .../{itemId}/callback: the phone system calls the caller back. */
    private Object voicemail(HttpExchange ex, String user, String method, String itemId, String action) throws IOException {
        for (JsonObject item : history.getOrDefault(user, new ArrayList<>())) {
            if (item.get("itemId").getAsString().equals(itemId) && item.has("audio")) {
                if (action.equals("voicemail") && method.equals("GET")) {
                    sendFile(ex, "audio/wav", new File(dataDir, item.get("audio").getAsString()));
                    return SENT;
                }
                if (action.equals("callback") && method.equals("POST")) {
                    return calls.get(placeCall(user, item.get("number").getAsString(), false));
                }
                return 405;
            }
        }
        return 404;
    }

    // ---- ACD groups ----

    private Object acdGroups(String user, String method, List<String> p, Map<String, List<String>> q) {
        // /api/user/acd-attendant-group/{d}/{u}[/{group}[/{id}]][/agents/{device}]
        List<String> rest = p.subList(5, p.size());
        int agents = rest.indexOf("agents");
        List<String> sel = agents >= 0 ? rest.subList(0, agents) : rest;
        boolean ignoreAgents = "true".equals(first(q, "ignoreAgents"));
        if (sel.isEmpty()) {
            JsonArray list = new JsonArray();
            for (JsonObject g : groups) {
                if (isAgent(g, user) || isSupervisor(g, user)) {
                    list.add(groupView(g, user, ignoreAgents));
                }
            }
            JsonObject inner = new JsonObject();
            inner.add("groups", list);
            JsonObject r = new JsonObject();
            r.add("acdAttendantGroups", inner);
            return r;
        }
        JsonObject group = null;
        for (JsonObject g : groups) {
            // The groups screen names a group by its id (and, with federated queues, its domain).
            String id = g.get("id").getAsString();
            if ((g.get("user").getAsString().equals(sel.get(0)) || id.equals(sel.get(0)))
                    && (sel.size() < 2 || id.equals(sel.get(1)) || domain.equals(sel.get(1)))) {
                group = g;
            }
        }
        if (group == null) {
            return 404;
        }
        if (!isAgent(group, user) && !isSupervisor(group, user)) {
            return 403;
        }
        if (agents >= 0) {
            if (!method.equals("POST")) {
                return 405;
            }
            Set<String> in = loggedInAgents.get(group.get("id").getAsInt());
            String action = first(q, "action");
            // a supervisor logs one of the group's agents (named by id) in or out; an agent, itself
            String named = agents + 1 < rest.size() ? rest.get(agents + 1).replaceFirst("@" + domain + "$", "") : user;
            String who = isSupervisor(group, user) && isAgent(group, named) ? named : user;
            if ("login".equals(action)) {
                in.add(who);
            } else if ("logout".equals(action)) {
                in.remove(who);
            } else {
                return 400;
            }
        }
        return groupView(group, user, ignoreAgents);
    }

    private static boolean isAgent(JsonObject group, String user) {
        for (JsonElement a : group.getAsJsonArray("agents")) {
            if (a.getAsString().equals(user)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSupervisor(JsonObject group, String user) {
        for (JsonElement a : array(group, "supervisors")) {
            if (a.getAsString().equals(user)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject groupView(JsonObject g, String user, boolean ignoreAgents) {
        Set<String> in = loggedInAgents.get(g.get("id").getAsInt());
        JsonObject v = new JsonObject();
        v.addProperty("id", g.get("id").getAsInt());
        v.addProperty("name", g.get("name").getAsString());
        v.addProperty("type", g.get("type").getAsString());
        v.addProperty("domain", domain);
        v.addProperty("isLoggedIn", in.contains(user));
        v.addProperty("isNightMode", false);
        JsonObject stat = new JsonObject();
        stat.addProperty("numberOfLoggedInAgents", in.size());
        stat.addProperty("numberOfFreeAgents", in.size());
        stat.addProperty("numberOfCallsInQueue", 0);
        v.add("statistic", stat);
        JsonObject role = new JsonObject();
        role.addProperty("type", "agent");
        v.add("roles", role);
        if (isSupervisor(g, user)) {
            JsonArray both = new JsonArray();
            JsonObject supervisor = new JsonObject();
            supervisor.addProperty("type", "supervisor");
            both.add(supervisor);
            if (isAgent(g, user)) {
                both.add(role);
            }
            v.add("roles", both);
        }
        if (!ignoreAgents) {
            JsonArray agents = new JsonArray();
            for (JsonElement a : g.getAsJsonArray("agents")) {
                JsonObject c = directory.get(a.getAsString() + "@" + domain);
                JsonObject agent = new JsonObject();
                agent.addProperty("id", c.get("id").getAsString());
                agent.addProperty("firstName", str(c, "firstname"));
                agent.addProperty("lastName", str(c, "lastname"));
                agent.addProperty("skillLevel", 1);
                agent.addProperty("isLoggedIn", in.contains(a.getAsString()));
                agents.add(agent);
            }
            v.add("agents", agents);
        }
        return v;
    }

    // ---- outbound lines (caller id) ----

    /**
     * The lines a user can call out on: the own office number, anonymous, and each ACD group the
     * user is an agent of. /status reads the active one, and a PUT of {groupId, type} selects it.
     */
    private Object lines(String user, String method, boolean status, String body) {
        JsonArray all = new JsonArray();
        all.add(line(0, "OFFICE_FIXED", str(directory.get(user + "@" + domain), "preferredNumber"), "Office"));
        all.add(line(1, "ANONYMOUS", "", "Anonymous"));
        for (JsonObject g : groups) {
            if (isAgent(g, user)) {
                all.add(line(g.get("id").getAsInt(), "ACD", "", g.get("name").getAsString()));
            }
        }
        String selected = activeLines.getOrDefault(user, "0/OFFICE_FIXED");
        if (status && method.equals("PUT")) {
            JsonObject choice = JsonParser.parseString(body).getAsJsonObject();
            String wanted = choice.get("groupId").getAsInt() + "/" + choice.get("type").getAsString();
            boolean known = false;
            for (JsonElement l : all) {
                known |= key(l.getAsJsonObject()).equals(wanted);
            }
            if (!known) {
                return 404;
            }
            activeLines.put(user, wanted);
            selected = wanted;
        }
        JsonObject active = null;
        for (JsonElement l : all) {
            boolean on = key(l.getAsJsonObject()).equals(selected);
            l.getAsJsonObject().addProperty("active", on);
            active = on ? l.getAsJsonObject() : active;
        }
        if (status) {
            return active;
        }
        JsonObject r = new JsonObject();
        r.add("lines", all);
        return r;
    }

    /** The system's features, a user's own standing for the system's of the same name (carol's downloadVoiceMail). */
    private JsonArray featuresOf(String user) {
        JsonArray all = features.deepCopy();
        JsonArray ownFeatures = userFeatures.getOrDefault(user, new JsonArray());
        for (JsonElement own : ownFeatures) {
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getAsJsonObject().get("name").equals(own.getAsJsonObject().get("name"))) {
                    all.remove(i);
                }
            }
        }
        all.addAll(ownFeatures);
        return all;
    }

    private static JsonObject line(int groupId, String type, String number, String name) {
        JsonObject l = new JsonObject();
        l.addProperty("groupId", groupId);
        l.addProperty("type", type);
        l.addProperty("number", number);
        l.addProperty("name", name);
        return l;
    }

    private static String key(JsonObject line) {
        return line.get("groupId").getAsInt() + "/" + line.get("type").getAsString();
    }

    // ---- conferences of the engine's conference service ----

    /**
     * A conference the engine's conference service keeps here (PUT: its name and participants' ids;
     * answered with the bridge's dial-in numbers and whether it allows a web meet), and its web meet: a meet of the
     * collaboration server (its stand-in), opened once, that the participants are invited to.
     */
    private Object conference(String user, String method, String id, String part, String body) {
        if (method.equals("PUT") && part.isEmpty()) {
            JsonObject conference = JsonParser.parseString(body).getAsJsonObject();
            conference.addProperty("owner", user);
            conference.add("dialInNumbers", dialInNumbers);
            // its web meet is allowed when the owner has collaboration
            for (JsonElement f : featuresOf(user)) {
                if (str(f.getAsJsonObject(), "name").equals("collaboration")) {
                    conference.addProperty("webMeetAllowed", str(f.getAsJsonObject(), "enabled"));
                }
            }
            conferences.put(id, conference);
            return conference;
        }
        JsonObject conference = conferences.get(id);
        if (conference == null || !part.equals("webmeet") || !user.equals(str(conference, "owner"))) {
            return 404;
        }
        synchronized (conference) {
            if (!conference.has("webMeetId")) {
                List<String> invitees = new ArrayList<>();
                for (JsonElement e : conference.getAsJsonArray("participants")) {
                    invitees.add(e.getAsString());
                }
                conference.addProperty("webMeetId", com.belrazo.isdk.core.BinderServer.get().startMeetFor(
                        user + "@" + domain, str(conference, "name"), invitees.toArray(new String[0])));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("meet_id", str(conference, "webMeetId"));
        JsonObject r = new JsonObject();
        r.addProperty("code", "RESPONSE_SUCCESS");
        r.add("data", data);
        return r;
    }

    // ---- events (conferences) ----

    private Object events(String user, String method, List<String> p, String body) {
        // /api/event/v1/supported/{domain} ; /api/event/v1/{d}/{u}[/{id}[/webmeet|/join]] ; /firstDayOfWeek
        if (p.size() == 5 && p.get(3).equals("supported")) {
            return String.valueOf(p.get(4).equals(domain));
        }
        if (p.size() >= 4 && p.get(3).equals("streams")) {
            return new JsonObject();
        }
        if (!ownPath(p, 3, user)) {
            return FORBIDDEN;
        }
        String id = p.size() > 5 ? p.get(5) : null;
        if ("firstDayOfWeek".equals(id)) {
            return "MONDAY";
        }
        if (id != null && p.size() > 6) {
            JsonObject event = events.get(id);
            if (event == null || !takesPart(event, user)) {
                return 404;
            }
            JsonObject r = new JsonObject();
            if (p.get(6).equals("webmeet")) {
                JsonObject data = new JsonObject();
                // The event's web meet is a meet of the collaboration server (its stand-in), opened once, that the
                // event's other parties who are users (its organiser and participants) are invited to.
                if (!event.has("webMeetId")) {
                    List<String> invitees = new ArrayList<>();
                    JsonArray parties = array(event, "participants").deepCopy();
                    parties.add(event.get("organizer"));
                    for (JsonElement party : parties) {
                        String partyId = party.isJsonObject() ? str(party.getAsJsonObject(), "id") : "";
                        if (!partyId.equals(user + "@" + domain) && !invitees.contains(partyId) && directory.containsKey(partyId)
                                && "user".equals(str(directory.get(partyId), "type"))) {
                            invitees.add(partyId);
                        }
                    }
                    event.addProperty("webMeetId", com.belrazo.isdk.core.BinderServer.get().startMeetFor(
                            user + "@" + domain, str(event, "name"), invitees.toArray(new String[0])));
                }
                data.addProperty("id", str(event, "webMeetId"));
                r.addProperty("code", "RESPONSE_SUCCESS");
                r.add("data", data);
            }
            return r;
        }
        if (method.equals("POST") && id == null) {
            return crud(events, "events", "POST", null, gson.toJson(newEvent(user, JsonParser.parseString(body).getAsJsonObject())));
        }
        if (method.equals("GET") && id == null) {
            // the user's events: those the user organises or is invited to
            JsonArray mine = new JsonArray();
            synchronized (events) {
                for (JsonObject event : events.values()) {
                    if (takesPart(event, user)) {
                        mine.add(event);
                    }
                }
            }
            JsonObject r = new JsonObject();
            r.add("events", mine);
            return r;
        }
        if (method.equals("PUT") && events.containsKey(id)) {
            // what the server gave the event stays: its organiser, dial-in numbers and PIN
            JsonObject event = JsonParser.parseString(body).getAsJsonObject();
            for (String kept : new String[] {"organizer", "dialInNumbers", "pincode"}) {
                event.add(kept, events.get(id).get(kept));
            }
            body = gson.toJson(event);
        }
        return crud(events, "events", method, id, body);
    }

    /** Whether the user organises the event or is one of its participants. */
    private boolean takesPart(JsonObject event, String user) {
        String id = user + "@" + domain;
        if (event.has("organizer") && id.equals(str(event.getAsJsonObject("organizer"), "id"))) {
            return true;
        }
        for (JsonElement participant : array(event, "participants")) {
            if (participant.isJsonObject() && id.equals(str(participant.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The events the server keeps (copies), for tests. */
    public List<JsonObject> events() {
        synchronized (events) {
            List<JsonObject> copies = new ArrayList<>();
            for (JsonObject event : events.values()) {
                copies.add(event.deepCopy());
            }
            return copies;
        }
    }

    /** A new event of the user: organised by the user, with the bridge's dial-in numbers and a PIN no other event has. */
    private JsonObject newEvent(String user, JsonObject event) {
        JsonObject me = directory.get(user + "@" + domain);
        JsonObject organizer = new JsonObject();
        organizer.addProperty("id", user + "@" + domain);
        organizer.addProperty("firstName", str(me, "firstname"));
        organizer.addProperty("lastName", str(me, "lastname"));
        organizer.addProperty("email", str(me, "email"));
        organizer.addProperty("businessPhone", str(me, "preferredNumber"));
        event.add("organizer", organizer);
        List<String> numbers = new ArrayList<>();
        for (JsonElement n : dialInNumbers) {
            numbers.add(n.getAsString());
        }
        event.addProperty("dialInNumbers", String.join(",", numbers));
        Set<String> pins = new HashSet<>();
        synchronized (events) {
            for (JsonObject other : events.values()) {
                pins.add(str(other, "pincode"));
            }
        }
        String pin;
        do {
            pin = String.format("%06d", new java.util.Random().nextInt(1000000));
        } while (pins.contains(pin));
        event.addProperty("pincode", pin);
        return event;
    }

    /** Create, read, replace and delete of JSON objects with server-given ids. */
    private Object crud(Map<String, JsonObject> store, String listName, String method, String id, String body) {
        synchronized (store) {
            switch (method) {
                case "GET":
                    if (id != null) {
                        return store.containsKey(id) ? store.get(id) : (Object) 404;
                    }
                    JsonArray list = new JsonArray();
                    for (JsonObject o : store.values()) {
                        list.add(o);
                    }
                    JsonObject r = new JsonObject();
                    r.add(listName, list);
                    return r;
                case "POST":
                case "PUT":
                    JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                    String key = id != null ? id : String.valueOf(nextId.incrementAndGet());
                    // a POST may name the new item's id (presence shortcuts pick their own)
                    if (id != null && !store.containsKey(id) && method.equals("PUT")) {
                        return 404;
                    }
                    if (key.matches("\\d+")) {
                        o.addProperty("id", Long.parseLong(key));
                    } else {
                        o.addProperty("id", key);
                    }
                    store.put(key, o);
                    return o;
                case "DELETE":
                    return store.remove(id) != null ? new JsonObject() : (Object) 404;
                default:
                    return 405;
            }
        }
    }

    // ---- live calls ----

    private synchronized JsonArray currentCalls(String user) {
        JsonArray current = new JsonArray();
        for (JsonObject call : calls.values()) {
            if (call.get("userId").getAsString().equals(user + "@" + domain)) {
                current.add(call);
            }
        }
        return current;
    }

    /**
     * /api/calls/{d}/{u}: POST starts a transfer of the user's current call, DELETE /{id} cancels
     * it, GET /{answerPlace}/{number} is a callback: the answer place is rung, then the number.
     */
    private synchronized Object calls(String user, String method, List<String> rest, String body) {
        if (method.equals("POST") && rest.isEmpty()) {
            JsonArray current = currentCalls(user);
            if (current.size() == 0) {
                return 409;
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject call = current.get(0).getAsJsonObject();
            JsonObject transfer = new JsonObject();
            transfer.addProperty("id", "transfer-" + nextId.incrementAndGet());
            transfer.addProperty("callId", call.get("callId").getAsString());
            transfer.addProperty("target", request.get("transfer-target").getAsString());
            transfer.addProperty("type", request.get("transfer-type").getAsString());
            transfers.put(transfer.get("id").getAsString(), transfer);
            call.addProperty("event", "TRANSFER_INITIATED");
            pushCalls(user, call);
            return transfer;
        }
        if (method.equals("DELETE") && rest.size() == 1) {
            JsonObject transfer = transfers.remove(rest.get(0));
            if (transfer == null) {
                return 404;
            }
            JsonObject call = calls.get(transfer.get("callId").getAsString());
            if (call != null) {
                call.addProperty("event", "TRANSFER_FAILED");
                pushCalls(user, call);
            }
            return new JsonObject();
        }
        if (method.equals("GET") && rest.size() == 2) {
            boolean known = false;
            for (JsonElement a : answerPlaces) {
                known |= a.getAsJsonObject().get("id").getAsString().equals(rest.get(0));
            }
            return known ? calls.get(placeCall(user, rest.get(1), false)) : (Object) 404;
        }
        return 405;
    }

    private synchronized boolean endCall(String user, String callId) {
        JsonObject call = calls.remove(callId);
        if (call == null) {
            return false;
        }
        call.addProperty("status", "TERMINATED");
        call.addProperty("event", "DECLINED");
        pushCalls(user, call);
        return true;
    }

    private synchronized Object recordingAction(String user, String callId, String action) {
        JsonObject call = calls.get(callId);
        if (call == null || !call.get("userId").getAsString().equals(user + "@" + domain)) {
            return 404;
        }
        switch (action) {
            case "start":
            case "resume":
                call.addProperty("recording", true);
                call.addProperty("event", "RECORDING_STARTED");
                call.add("actions", actions("STOP_REC", "PAUSE_REC"));
                break;
            case "pause":
            case "stop":
                call.addProperty("recording", false);
                call.addProperty("event", "RECORDING_STOPPED");
                call.add("actions", actions("START_REC", "RESUME_REC"));
                break;
            case "save":
            case "discard":
                call.addProperty("recording", false);
                call.add("actions", actions("START_REC"));
                break;
            default:
                return 400;
        }
        call.addProperty("stateToken", "s" + nextId.incrementAndGet());
        pushCalls(user, call);
        return call;
    }

    private static JsonArray actions(String... names) {
        JsonArray a = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty("action", n);
            a.add(o);
        }
        return a;
    }

    private void callStream(HttpExchange ex, String user) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        SseStream stream = new SseStream(user, ex);
        JsonArray current = new JsonArray();
        synchronized (this) {
            for (JsonObject call : calls.values()) {
                if (call.get("userId").getAsString().equals(user + "@" + domain)) {
                    current.add(call);
                }
            }
            sseStreams.add(stream);
        }
        JsonObject r = new JsonObject();
        r.add("calls", current);
        stream.send(gson.toJson(r));
    }

    private void pushCalls(String user, JsonObject call) {
        JsonArray one = new JsonArray();
        one.add(call.deepCopy());
        JsonObject r = new JsonObject();
        r.add("calls", one);
        for (SseStream s : sseStreams) {
            if (s.user.equals(user)) {
                s.send(gson.toJson(r));
            }
        }
    }

    private class SseStream {
        final String user;
        final HttpExchange exchange;

        SseStream(String user, HttpExchange exchange) {
            this.user = user;
            this.exchange = exchange;
        }

        void send(String data) {
            try {
                OutputStream out = exchange.getResponseBody();
                out.write(("event: calls\ndata: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sseStreams.remove(this);
            exchange.close();
        }
    }

    // ---- event channel (chat long poll) ----

    private static class ChannelSession {
        final String user;
        final LinkedList<String> outbox = new LinkedList<>();
        /** Polls held open on this session, waiting for something to deliver. */
        int waiting;

        ChannelSession(String user) {
            this.user = user;
        }
    }

    /**
     * PUT /mcc/eventchannel?t=..[&id=session|&device=..]. Without a session a new one is opened
     * and announced with CONNECTED; requests in the body are answered, MESSAGE requests are
     * handed to the sessions of the addressed user, and a poll with nothing to deliver is held
     * open for a while.
     */
    private void eventChannel(HttpExchange ex, String user, Map<String, List<String>> q, String body) throws IOException {
        StringBuilder reply = new StringBuilder();
        String id = first(q, "id");
        ChannelSession session = id == null ? null : channelSessions.get(id);
        if (id != null && (session == null || !session.user.equals(user))) {
            send(ex, 410, "text/plain", "");
            return;
        }
        if (session == null) {
            id = "session-" + nextId.incrementAndGet();
            session = new ChannelSession(user);
            channelSessions.put(id, session);
            reply.append("CONNECTED 0 ").append(id).append("\r\nExpires: 30\r\n\r\n");
        }
        for (String[] m : splitMessages(body)) {
            String first = m[0];
            String requestId = header(m, "Request");
            if (requestId == null) {
                continue;
            }
            String[] line = first.split(" ");
            if (line[0].equals("MESSAGE") && line.length > 2) {
                String to = line[2].replaceFirst("^sip:", "").replaceFirst("@.*$", "");
                String from = "sip:" + user + "@" + domain;
                String text = m[m.length - 1];
                // the sender's name goes with the address, as a phone system's From header carries it
                JsonObject sender = directory.get(user + "@" + domain);
                String name = "\"" + str(sender, "firstname") + " " + str(sender, "lastname") + "\" ";
                String event = "MESSAGE " + text.getBytes(StandardCharsets.UTF_8).length + " " + line[2] + "\r\nRequest: " + requestId + "\r\nFrom: " + name + "<" + from + ">\r\nReply-To: <" + from + ">\r\n\r\n" + text;
                for (ChannelSession s : channelSessions.values()) {
                    if (s.user.equals(to)) {
                        synchronized (s) {
                            s.outbox.add(event);
                            s.notifyAll();
                        }
                    }
                }
            }
            reply.append(line[0]).append(" 0\r\nResponse: ").append(requestId).append(" 200 OK\r\n\r\n");
        }
        synchronized (session) {
            if (reply.length() == 0 && session.outbox.isEmpty()) {
                try {
                    session.waiting++;
                    session.wait(20000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    session.waiting--;
                }
            }
            while (!session.outbox.isEmpty()) {
                reply.append(session.outbox.removeFirst());
            }
        }
        send(ex, 200, "application/x-evrizo-data-channel", reply.toString());
    }

    /**
     * Whether the user's phone listens on an event channel here (a poll of theirs is held open, which a
     * message to them ends), for tests.
     */
    public boolean hasChannel(String user) {
        for (ChannelSession s : channelSessions.values()) {
            synchronized (s) {
                if (s.user.equals(user) && s.waiting > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Splits a channel body into messages: first line, header lines..., body. */
    private static List<String[]> splitMessages(String text) {
        List<String[]> out = new ArrayList<>();
        int index = 0;
        while (index < text.length()) {
            int headerEnd = text.indexOf("\r\n\r\n", index);
            if (headerEnd < 0) {
                break;
            }
            List<String> lines = new ArrayList<>(Arrays.asList(text.substring(index, headerEnd).split("\r\n")));
            String[] first = lines.get(0).split(" ");
            int length = first.length > 1 ? Integer.parseInt(first[1].trim()) : 0;
            byte[] rest = text.substring(headerEnd + 4).getBytes(StandardCharsets.UTF_8);
            String content = new String(rest, 0, Math.min(length, rest.length), StandardCharsets.UTF_8);
            lines.add(content);
            out.add(lines.toArray(new String[0]));
            index = headerEnd + 4 + content.length();
        }
        return out;
    }

    private static String header(String[] message, String name) {
        for (int i = 1; i < message.length - 1; i++) {
            if (message[i].startsWith(name + ":")) {
                return message[i].substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    // ---- helpers ----

    private static Map<String, List<String>> parseQuery(String raw) throws IOException {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static void sendFile(HttpExchange ex, String type, File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
