/*
 * Stand-in for the collaboration server that the native core (libmxisdkcore) talks to; neither can
 * be had. It keeps, in memory, orgs with their API clients, users, chats (boards) with their
 * members, feeds and comments, files with their pages and resources, to-dos, signatures and
 * meetings with their rosters. It answers the JSON requests that the SDK's jobs send from what it
 * keeps, and pushes to each core session the changes that its subscriptions ask for.
 *
 * Everything it keeps is a set of properties under (objectId, itemId), the way the SDK's entities
 * read them: itemId "" is the object itself (a user, a board, an org), other item ids are the
 * board's members, feeds, files..., or a user's user-boards. "@kind" names the list an item is in
 * (the RETRIEVE_LIST property) and "@ref" names an object whose properties an item shows through.
 */
package com.belrazo.isdk.core;

import android.app.ActivityThread;
import android.app.Application;

import com.belrazo.binder.model.Constants.BinderAccessType;
import com.belrazo.binder.model.Constants.BinderFeedType;
import com.belrazo.binder.model.Constants.BinderMemberStatus;
import com.belrazo.binder.model.Constants.BinderSignatureStatus;
import com.belrazo.binder.model.entity.AbsTodo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinderServer {

    /** The host this server answers for: a setting, so that the SDK's domains name this machine. */
    public static final String HOST = System.getProperty("belrazo.server.host", "localhost");

    private static final List<String> ID_LISTS = Arrays.asList("todos", "files", "folders", "pages", "signatures");

    private static BinderServer sInstance;
    private static Application sApplication;

    /** Receives what the server sends to one core session. */
    public interface Pusher {
        /** Delivers json under requestId, at once when now is set, else later on the main thread. */
        void push(String json, String requestId, boolean now);
    }

    /** One connected core: the user logged in through it and its open subscriptions. */
    public class Session {
        final long handle;
        final boolean connected;
        final String cachePath;
        final Pusher pusher;
        String userId;
        String userStateRequestId;
        /** requestId to {objectId, list kind}. */
        final Map<String, String[]> subscriptions = new LinkedHashMap<>();

        Session(long handle, boolean connected, String cachePath, Pusher pusher) {
            this.handle = handle;
            this.connected = connected;
            this.cachePath = cachePath;
            this.pusher = pusher;
        }
    }

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Map<String, Map<String, Object>>> objects = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private long nextId = 1;

    /** The server of the running app: it keeps its data while the app process lives. */
    public static synchronized BinderServer get() {
        Application application = ActivityThread.currentApplication();
        if (sInstance == null || sApplication != application) {
            sInstance = new BinderServer();
            sApplication = application;
            sInstance.addSeededOrg();
        }
        return sInstance;
    }

    /** Sets up an org with the API client that its app logs in with. Returns the org id. */
    public synchronized String addOrg(String name, String clientId, String secret) {
        String orgId = newId("O");
        Map<String, Object> org = record(orgId, "");
        org.put("org_name", name);
        org.put("@client_id", clientId);
        org.put("@secret", secret);
        return orgId;
    }

    /**
     * The org of the phone system's seed (the setting belrazo.server.seed, which PhoneSystemServer.start
     * sets to the seed it serves): its "collaboration" org with the API client whose credentials the
     * phone system hands out, and the seed's users as its members (unique id user@domain, with their
     * names), as the phone system provisions them.
     */
    private void addSeededOrg() {
        JSONObject seed;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("belrazo.server.seed",
                    "stubs/phoneserver/seed.json")).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return; // no seed here: orgs come from addOrg alone
        }
        JSONObject collaboration = seed.optJSONObject("collaboration");
        if (collaboration == null) {
            return;
        }
        String orgId = collaboration.optString("orgId");
        Map<String, Object> org = record(orgId, "");
        org.put("org_name", collaboration.optString("name"));
        org.put("@client_id", collaboration.optString("clientId"));
        org.put("@secret", collaboration.optString("clientSecret"));
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            Map<String, Object> user = record(user(orgId, "unique_id", u.optString("user") + "@" + seed.optString("domain")), "");
            user.put("first_name", u.optString("firstname"));
            user.put("last_name", u.optString("lastname"));
            user.put("name", (u.optString("firstname") + " " + u.optString("lastname")).trim());
            user.put("email", u.optString("email"));
        }
    }

    /**
     * A chat that the phone system creates for one of the org's users (its create-room route): owned by
     * the member with that unique id, with the tags given. Returns {id, name, revision, created_time,
     * updated_time}.
     */
    public synchronized JSONObject createBinderFor(String orgId, String uniqueId, String name, Map<String, String> tags)
            throws JSONException {
        Session owner = new Session(0, true, null, null);
        owner.userId = user(orgId, "unique_id", uniqueId);
        String boardId = createBoard(owner, name, false, false);
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            Map<String, Object> item = record(boardId, newId("TG"));
            item.put("@kind", "tags");
            item.put("key", tag.getKey());
            item.put("value", tag.getValue());
        }
        Map<String, Object> board = record(boardId, "");
        return new JSONObject().put("id", boardId).put("name", name).put("revision", 1)
                .put("created_time", board.get("created_time")).put("updated_time", board.get("created_time"));
    }

    /**
     * A transaction (an approval workflow) that an outside system posts to boardId for the user
     * creatorId: one step per assignee (a member's user id), each offering the buttons in actions
     * ([{id, text}]). Its feed opens its thread. Returns the transaction id.
     */
    public synchronized String addTransaction(String boardId, String creatorId, String title, String content,
                                              String actions, String... assigneeIds) {
        Session poster = new Session(0, true, null, null);
        poster.userId = creatorId;
        String transactionId = newId("TR");
        Map<String, Object> transaction = record(boardId, transactionId);
        transaction.put("@kind", "transactions");
        transaction.put("title", title);
        transaction.put("content", content);
        transaction.put("creator", creatorId);
        transaction.put("is_active", true);
        transaction.put("created_time", now());
        List<String> steps = new ArrayList<>();
        for (String assigneeId : assigneeIds) {
            String stepId = newId("ST");
            Map<String, Object> step = record(boardId, stepId);
            step.put("@kind", "steps");
            step.put("@in", transactionId);
            step.put("order_number", steps.size() + 1);
            step.put("assignee", assigneeId);
            step.put("actions", actions);
            step.put("action_logs", new ArrayList<String>());
            steps.add(stepId);
        }
        transaction.put("steps", steps);
        changed(boardId, "transactions", transactionId, "ADD");
        flow(boardId, feed(poster, boardId, BinderFeedType.FEED_TRANSACTION_CREATE, "transaction", transactionId), 80,
                transactionId);
        return transactionId;
    }

    /** A core connects to the server at domainUrl; only this machine's host answers. */
    synchronized Session open(String domainUrl, String cachePath, Pusher pusher) {
        boolean connected = domainUrl != null && domainUrl.replaceFirst("^\\w+://", "")
                .replaceFirst("[:/].*$", "").equalsIgnoreCase(HOST);
        Session session = new Session(nextId++, connected, cachePath, pusher);
        sessions.add(session);
        return session;
    }

    synchronized void close(Session session) {
        sessions.remove(session);
    }

    // ---- properties ----

    synchronized Object property(Session s, String objectId, String itemId, String name) {
        Map<String, Map<String, Object>> items = objects.get(objectId);
        Map<String, Object> r = items == null ? null : items.get(itemId);
        if (r == null) {
            return null;
        }
        switch (name) {
            case "is_myself":
                return s.userId != null && s.userId.equals(property(s, objectId, itemId, "user_id"));
            case "members_count":
            case "total_members":
                return (long) list(boardOf(objectId, itemId, r), "users", null).size();
            case "total_todos":
                return (long) list(boardOf(objectId, itemId, r), "todos", null).size();
            case "total_open_todos":
                return (long) list(boardOf(objectId, itemId, r), "todos", "is_open").size();
            case "myself_roster":
            case "is_host":
            case "is_presenter":
                String mine = null;
                for (String id : list(objectId, "rosters", null)) {
                    if (s.userId != null && s.userId.equals(record(objectId, id).get("user_id"))) {
                        mine = id;
                    }
                }
                if (name.equals("myself_roster")) {
                    return mine;
                }
                return mine != null && mine.equals(r.get(name.equals("is_host") ? "host_roster" : "presenter_roster"));
            case "assign_to_me_todo":
                List<String> mine2 = new ArrayList<>();
                for (String id : list(objectId, "todos", null)) {
                    if (s.userId != null && s.userId.equals(record(objectId, id).get("assignee"))) {
                        mine2.add(id);
                    }
                }
                return itemId.isEmpty() ? mine2 : r.get(name);
            case "access_type":
                // A board's own access type is the caller's, as its member.
                if (itemId.isEmpty() && !r.containsKey(name) && s.userId != null && items.containsKey(s.userId)) {
                    return items.get(s.userId).get(name);
                }
                return r.get(name);
            case "my_reminder_time":
                return r.get("@reminder" + s.userId);
            case "activities":
                if ("flows".equals(r.get("@kind"))) {
                    List<String> activities = new ArrayList<>();
                    for (String id : list(objectId, "feeds", null)) {
                        if (itemId.equals(record(objectId, id).get("@activity"))) {
                            activities.add(id);
                        }
                    }
                    return activities;
                }
                return r.get(name);
            default:
                Object value = r.get(name);
                if (value == null && r.get("@ref") != null) {
                    return property(s, (String) r.get("@ref"), "", name);
                }
                return value;
        }
    }

    private String boardOf(String objectId, String itemId, Map<String, Object> r) {
        return itemId.isEmpty() ? objectId : (String) r.get("board_id");
    }

    // ---- requests ----

    /** Answers one request as "[code]json": 10000 done, 10001 pending (the answer follows), 10002 failed. */
    synchronized String request(Session s, String text) {
        try {
            JSONObject req = new JSONObject(text);
            String type = req.getString("type");
            if (!s.connected) {
                if (type.equals("SUBSCIBE_NETWORK_STATE")) {
                    s.pusher.push(answer(new JSONObject().put("state", "NETWORK_STATE_DISCONNECTED")
                            .put("ERROR_CODE", 100).put("ERROR_CODE_TYPE", 20)), req.optString("request_id"), false);
                }
                throw new Refused(100, "no server at this domain");
            }
            Object data = handle(s, type, req, req.optString("request_id"),
                    req.optJSONObject("data") == null ? new JSONObject() : req.getJSONObject("data"));
            if (data instanceof String && ((String) data).startsWith("[")) {
                return (String) data;
            }
            return "[10000]" + answer(data);
        } catch (Refused e) {
            return "[10002]" + failure(e.code, e.getMessage());
        } catch (JSONException e) {
            return "[10002]" + failure(400, e.getMessage());
        }
    }

    private static String answer(Object data) throws JSONException {
        JSONObject body = new JSONObject().put("code", "RESPONSE_SUCCESS");
        if (data != null) {
            body.put("data", data);
        }
        return body.toString();
    }

    private static String failure(int code, String description) {
        try {
            return new JSONObject().put("code", "RESPONSE_FAILED").put("error",
                    new JSONObject().put("detail_code", code).put("description", description)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object handle(Session s, String type, JSONObject req, String rid, JSONObject data)
            throws JSONException, Refused {
        String objectId = req.optString("object_id", "");
        String itemId = req.optString("item_id", "");
        JSONObject options = req.optJSONObject("options");
        boolean subscribe = options != null && options.optBoolean("is_subscribe");
        if (type.startsWith("UNSUBSC")) {
            String subscribed = type.substring(2);
            Iterator<Map.Entry<String, String[]>> it = s.subscriptions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String[]> e = it.next();
                if (e.getKey().equals(rid) || (e.getValue()[0].equals(objectId) && e.getValue()[2].equals(subscribed))) {
                    it.remove();
                }
            }
            return null;
        }
        switch (type) {
            case "SUBSCIBE_NETWORK_STATE":
                s.pusher.push(answer(new JSONObject().put("state", "NETWORK_STATE_CONNECTED")), rid, false);
                return null;
            case "SUBSCRIBE_USER_STATE":
                s.userStateRequestId = rid;
                return null;
            case "SUBSCRIBE_GROUP_STATE":
            case "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS":
            case "SUBSCIBE_GCM_PUSH_NOTIFICATION":
            case "SAVE_CACHE":
            case "app_background":
            case "enter_foreground":
                return null;
            case "LOGIN":
                return login(s, data);
        }
        if (s.userId == null) {
            throw new Refused(401, "not logged in");
        }
        Map<String, Object> me = record(s.userId, "");
        switch (type) {
            case "LOGOUT":
            case "LOGOUT_WITH_NOFITICATION":
                for (Session other : sessions) {
                    if (s.userId.equals(other.userId) && other.userStateRequestId != null) {
                        other.pusher.push(answer(new JSONObject().put("state", "USER_STATE_NONE")),
                                other.userStateRequestId, other == s);
                    }
                }
                s.userId = null;
                s.subscriptions.clear();
                return null;
            case "UPDATE_DEVICE_TOKEN":
                me.put("@device_token", data.optString("token"));
                return null;
            case "SUBSCRIBE_USER":
                subscribe(s, rid, s.userId, "user", type);
                return null;
            case "RETRIEVE_TIMELINE_V1":
                return timeline(s, rid, subscribe, req);
            case "USER_QUERY_USERBOARD_BY_BOARD_ID":
                return new JSONObject().put("id", board(s, data.optString("id")));
            case "CREATE_BOARD":
                return new JSONObject().put("id", createBoard(s, data.optString("name"), false, false));
            case "CREATE_CONVERSATION":
                String conversation = createBoard(s, "", false, true);
                invite(s, conversation, data, options);
                return new JSONObject().put("id", conversation);
            case "ACCEPT_BOARD":
            case "DECLINE_BOARD":
                answerInvite(s, board(s, data.optString("id")), type.equals("ACCEPT_BOARD"));
                return null;
            case "BOARD_INVITE":
                invite(s, board(s, objectId), data, options);
                return null;
            case "BOARD_EXPEL_USER":
                expel(s, board(s, objectId), data.optString("user_id", data.optString("id")));
                return null;
            case "UPDATE_BOARD":
                updateBoard(s, board(s, objectId), data);
                return null;
            case "DELETE_BOARD":
                deleteBoard(s, board(s, data.optString("object_id", objectId)));
                return null;
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE":
                record(s.userId, data.optString("userboard_id")).put("feed_unread_count", 0L);
                changed(s.userId, "boards", data.optString("userboard_id"), "UPDATE");
                return null;
            case "SUBSCRIBE_BOARD":
                String boardId = board(s, objectId);
                subscribe(s, rid, boardId, "@board", type);
                return new JSONObject().put("state", Boolean.TRUE.equals(record(boardId, "").get("is_meet"))
                        ? "MEET_STATE_UPTODATE" : "BOARD_STATE_UPTODATE");
            case "SUBSCRIBE_BOARD_FLOW":
                subscribe(s, rid, board(s, objectId), "@flow" + item(objectId, "flows", itemId), type);
                return null;
            case "BASIC_FLOW_REQUEST_SET_TODO":
            case "FLOW_REQUEST_SET_COMPLETE":
            case "FLOW_SET_DUE_DATE":
            case "FLOW_REQUEST_SET_REMINDER":
            case "FLOW_REQUEST_UPDATE_FLOW_INFO":
            case "BOARD_REQUEST_ASSIGN_FLOW":
                updateFlow(s, board(s, objectId), item(objectId, "flows", itemId), type, data);
                return null;
            case "CREATE_FLOW_CHECKLIST":
                return new JSONObject().put("item_id", checklist(s, board(s, objectId), item(objectId, "flows", itemId), data));
            case "CREATE_FLOW_CHECKLIST_TASK":
                return new JSONObject().put("item_id", checklistTask(board(s, objectId), item(objectId, "checklists", itemId), data));
            case "CREATE_CHECKLIST_TEMPLATE":
                return new JSONObject().put("item_id", checklistTemplate(s, board(s, objectId), data));
            case "SUBSCRIBE_BOARD_TODO":
                subscribe(s, rid, board(s, objectId), "@todo" + item(objectId, "todos", itemId), type);
                return null;
            case "GET_FEEDS_BY_PAGINATION":
                List<String> feeds = list(board(s, objectId), "feeds", null);
                JSONArray page = new JSONArray();
                for (String id : feeds.subList(Math.max(0, feeds.size() - data.optInt("prev_count", feeds.size())),
                        feeds.size())) {
                    page.put(new JSONObject().put("id", id).toString());
                }
                return new JSONObject().put("feeds", page);
            case "RETRIEVE_BOARD_FEEDS_V1":
                String feedsBoardId = board(s, objectId);
                if (subscribe) {
                    subscribe(s, rid, feedsBoardId, "feeds", type);
                }
                return new JSONArray(list(feedsBoardId, "feeds", null));
            case "RETRIEVE_LIST":
                return retrieveList(s, rid, subscribe, objectId, itemId, data.optString("property"),
                        req.optJSONArray("filters"));
            case "CREATE_COMMENT":
                if (data.has("original_comment") || data.has("original_file")) {
                    return new JSONObject().put("id", reply(s, board(s, objectId), data));
                }
                return new JSONObject().put("id", comment(s, board(s, objectId), data));
            case "UPDATE_COMMENT":
                updateComment(s, board(s, objectId), data);
                return null;
            case "DELETE_COMMENT":
                String commentBoard = board(s, objectId);
                remove(commentBoard, "comments", item(commentBoard, "comments", data.optString("comment_id")));
                dropReply(commentBoard, data.optString("comment_id"));
                dropMessageFeed(commentBoard, data.optString("comment_id"));
                return null;
            case "GET_UPLOAD_FEED_ID":
                board(s, objectId);
                return new JSONObject().put("upload_feed_id", newId("F")).put("upload_file_id", newId("FI"));
            case "UPLOAD_ORIGINAL_FILE":
            case "CREATE_FILE":
                return upload(s, rid, board(s, objectId), itemId, data, options);
            case "FILE_PAGE":
                String renamedBoard = board(s, objectId);
                String renamed = item(renamedBoard, "files", itemId);
                record(renamedBoard, renamed).put("name", data.optString("new_name"));
                changed(renamedBoard, "files", renamed, "UPDATE");
                return null;
            case "DELETE_FILE":
                String filesBoard = board(s, objectId);
                JSONArray files = data.optJSONArray("files");
                for (int i = 0; files != null && i < files.length(); i++) {
                    remove(filesBoard, "files", item(filesBoard, "files", files.getString(i)));
                }
                return null;
            case "SEARCH_BOARD":
                JSONArray found = new JSONArray();
                String keyword = data.optString("keyword").toLowerCase();
                for (String board : list(s.userId, "boards", null)) {
                    if (String.valueOf(record(board, "").get("name")).toLowerCase().contains(keyword)) {
                        found.put(new JSONObject().put("id", board));
                    }
                }
                return new JSONObject().put("boards", found);
            case "CREATE_FOLDER":
                return new JSONObject().put("folder_id", createFolder(board(s, objectId), itemId, data.optString("name")));
            case "UPDATE_FOLDER":
                String renamedIn = board(s, objectId);
                record(renamedIn, item(renamedIn, "folders", itemId)).put("name", data.optString("name"));
                changed(renamedIn, "folders", itemId, "UPDATE");
                return null;
            case "DELETE_FOLDER":
                String deletedIn = board(s, objectId);
                remove(deletedIn, "folders", item(deletedIn, "folders", data.optString("folder_id")));
                return null;
            case "CREATE_TODO":
                return new JSONObject().put("todo_id", createTodo(s, board(s, objectId), data));
            case "ASSIGN_TODO":
                assignTodo(s, board(s, objectId), itemId, data.optString("assignee_item_id", null));
                return null;
            case "UPDATE_TODO":
                updateTodo(s, board(s, objectId), itemId, data);
                return null;
            case "DELETE_TODO":
                String todoBoard = board(s, objectId);
                remove(todoBoard, "todos", item(todoBoard, "todos", data.optString("todo_id")));
                return null;
            case "BOARD_COPY_TODO":
                copyTodo(s, board(s, objectId), data.optString("todo_id"), board(s, data.optString("to_board_id")));
                return null;
            case "BOARD_REORDER_TODO":
                reorderTodo(board(s, objectId), data.optString("src_todo"), data.optString("before_todo", null));
                return null;
            case "TODO_SET_REMINDER":
                String reminderBoard = board(s, objectId);
                record(reminderBoard, item(reminderBoard, "todos", itemId)).put("@reminder" + s.userId,
                        data.optLong("reminder_time"));
                event(reminderBoard, "@todo" + itemId, "TODO_REMINDER_UPDATED");
                return null;
            case "CREATE_TODO_COMMENT":
            case "UPLOAD_TODO_COMMENT":
                return new JSONObject().put("item_id", todoComment(s, board(s, objectId), itemId, data));
            case "UPDATE_TODO_COMMENT":
                updateTodoComment(s, board(s, objectId), itemId, data.optString("text"));
                return null;
            case "DELETE_TODO_COMMENT":
                deleteTodoComment(s, board(s, objectId), itemId, data.optString("comment_id"));
                return null;
            case "TODO_CREATE_REFERENCE":
                createReferences(s, board(s, objectId), itemId, data);
                return null;
            case "TODO_DELETE_REFERENCE":
                deleteReferences(s, board(s, objectId), itemId, data.optJSONArray("todo_references"));
                return null;
            case "UPDATE_ME_UPDATE_SIGNATURE":
            case "UPDATE_ME_UPDATE_INITIALS":
                String mark = type.equals("UPDATE_ME_UPDATE_SIGNATURE") ? "signature" : "initials";
                me.put(mark, store(new File(data.optString(mark))).getPath());
                me.put("has_" + mark, true);
                event(s.userId, "user", "USER_LOCAL_UPDATED");
                return null;
            case "UPDATE_ME_CLEAR_SIGNATURE":
            case "UPDATE_ME_CLEAR_INITIALS":
                String cleared = type.equals("UPDATE_ME_CLEAR_SIGNATURE") ? "signature" : "initials";
                me.remove(cleared);
                me.put("has_" + cleared, false);
                event(s.userId, "user", "USER_LOCAL_UPDATED");
                return null;
            case "CREATE_BOARD_SIGNATURE":
                return new JSONObject().put("signature_id", createSignature(s, board(s, objectId),
                        data.optString("original_file")));
            case "START_SIGNATURE":
            case "SUBMIT_SIGNED_SIGNATURE_ELEMENTS":
                sign(s, board(s, objectId), itemId, type.equals("START_SIGNATURE")
                        ? BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS : BinderSignatureStatus.SIGNATURE_STATUS_FINISHED);
                return null;
            case "DELETE_BOARD_SIGNATURE":
                String signBoard = board(s, objectId);
                remove(signBoard, "signatures", item(signBoard, "signatures", data.optString("signature_id")));
                return null;
            case "START_MEET":
                return startMeet(s, data);
            case "JOIN_MEET":
                return joinMeet(s, meetBoard(data.optString("meet_key")), data.optString("my_roster_name", null));
            case "USER_LOAD_DURATION_MEETINGS":
                return meets(s, data);
            case "USER_QUERY_USERBOARD_BY_MEET_KEY":
                return new JSONObject().put("id", board(s, meetBoard(data.optString("meet_key"))));
            case "LEAVE_MEET":
                leaveMeet(s, meetBoard(data.optString("meet_key")));
                return null;
            case "END_MEET":
                endMeet(s, meetBoard(data.optString("meet_key")));
                return null;
            case "MUTE_V2":
            case "UNMUTE_V2":
                mute(s, board(s, objectId), data.optJSONArray("roster_ids"), type.equals("MUTE_V2"));
                return null;
            default:
                throw new Refused(501, type + " is not served by this server");
        }
    }

    // ---- users ----

    /** Logs in with the org's API client: the user is the org's member with the given unique id. */
    private Object login(Session s, JSONObject data) throws JSONException, Refused {
        String orgId = null;
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : objects.entrySet()) {
            Map<String, Object> org = e.getValue().get("");
            if (org != null && data.optString("client_id").equals(org.get("@client_id"))
                    && data.optString("secret").equals(org.get("@secret"))
                    && data.optString("org_id", e.getKey()).equals(e.getKey())) {
                orgId = e.getKey();
            }
        }
        String uniqueId = data.optString("unique_id");
        if (!"client".equals(data.optString("type")) || orgId == null || uniqueId.isEmpty()) {
            throw new Refused(401, "invalid client credentials");
        }
        s.userId = user(orgId, "unique_id", uniqueId);
        if (s.userStateRequestId != null) {
            s.pusher.push(answer(new JSONObject().put("state", "USER_STATE_ONLINE").put("user_id", s.userId)),
                    s.userStateRequestId, true);
        }
        return null;
    }

    /** The user with key = value (in orgId), set up on first use as an org provisions its members. */
    private String user(String orgId, String key, String value) {
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : objects.entrySet()) {
            Map<String, Object> r = e.getValue().get("");
            if (r != null && "user".equals(r.get("@kind")) && value.equals(r.get(key))
                    && (orgId == null || orgId.equals(r.get("org_id")))) {
                return e.getKey();
            }
        }
        String userId = newId("U");
        Map<String, Object> user = record(userId, "");
        user.put("@kind", "user");
        user.put("user_id", userId);
        user.put(key, value);
        user.put("name", value);
        user.put("created_time", now());
        if (orgId != null) {
            user.put("org_id", orgId);
            user.put("group_id", orgId);
            user.put("org_name", record(orgId, "").get("org_name"));
            user.put("group_name", record(orgId, "").get("org_name"));
        }
        return userId;
    }

    // ---- boards ----

    private String board(Session s, String boardId) throws Refused {
        Map<String, Map<String, Object>> items = objects.get(boardId);
        if (items == null || !"board".equals(items.get("").get("@kind")) || Boolean.TRUE.equals(items.get("").get("is_deleted"))) {
            throw new Refused(404, "no board " + boardId);
        }
        if (!items.containsKey(s.userId)) {
            throw new Refused(403, "not a member of board " + boardId);
        }
        return boardId;
    }

    private String item(String boardId, String kind, String itemId) throws Refused {
        Map<String, Object> r = objects.get(boardId).get(itemId);
        if (r == null || !kind.equals(r.get("@kind")) || Boolean.TRUE.equals(r.get("is_deleted"))) {
            throw new Refused(404, "no " + kind + " item " + itemId);
        }
        return itemId;
    }

    private String createBoard(Session s, String name, boolean isMeet, boolean isConversation) {
        String boardId = newId("B");
        Map<String, Object> board = record(boardId, "");
        board.put("@kind", "board");
        board.put("name", name);
        board.put("owner", s.userId);
        board.put("is_meet", isMeet);
        board.put("isconversation", isConversation);
        board.put("created_time", now());
        join(boardId, s.userId, true, BinderMemberStatus.BOARD_MEMBER);
        feed(s, boardId, BinderFeedType.FEED_BOARD_CREATE, null, null);
        return boardId;
    }

    /** Makes userId a member of boardId (or invites them) and gives them the user-board that lists it. */
    private void join(String boardId, String userId, boolean owner, int status) {
        if (objects.get(boardId).containsKey(userId)) {
            return;
        }
        int access = owner ? BinderAccessType.BOARD_OWNER : BinderAccessType.BOARD_READ_WRITE;
        Map<String, Object> member = record(boardId, userId);
        member.put("@kind", "users");
        member.put("@ref", userId);
        member.put("board_id", boardId);
        member.put("access_type", access);
        member.put("status", status);
        member.put("created_time", now());
        Map<String, Object> userBoard = record(userId, boardId);
        userBoard.put("@kind", "boards");
        userBoard.put("@ref", boardId);
        userBoard.put("board_id", boardId);
        userBoard.put("inner_board_id", boardId);
        userBoard.put("is_owner", owner);
        userBoard.put("access_type", access);
        userBoard.put("status", status);
        userBoard.put("feed_unread_count", 0L);
        userBoard.put("created_time", now());
        changed(boardId, "users", userId, "ADD");
        changed(userId, "boards", boardId, "ADD");
    }

    private JSONObject timeline(Session s, String rid, boolean subscribe, JSONObject req) throws JSONException {
        if (subscribe) {
            subscribe(s, rid, s.userId, "boards", "RETRIEVE_TIMELINE_V1");
        }
        boolean exceptMeet = req.optJSONArray("filters") != null && req.getJSONArray("filters").toString().contains("except_meet");
        JSONArray boards = new JSONArray();
        for (String boardId : list(s.userId, "boards", null)) {
            Map<String, Object> board = record(boardId, "");
            if (exceptMeet && Boolean.TRUE.equals(board.get("is_meet"))) {
                continue;
            }
            boards.put(new JSONObject().put("id", boardId).put("board_id", boardId).put("real_board_id", boardId)
                    .put("is_meet", board.get("is_meet"))
                    .put("last_feed_timestamp", board.containsKey("last_feed_timestamp") ? board.get("last_feed_timestamp") : 0L));
        }
        return new JSONObject().put("boards", boards);
    }

    private void invite(Session s, String boardId, JSONObject data, JSONObject options) throws JSONException, Refused {
        String orgId = (String) record(s.userId, "").get("org_id");
        List<String> invitees = new ArrayList<>();
        JSONArray ids = data.optJSONArray("user_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Map<String, Map<String, Object>> user = objects.get(ids.getString(i));
            if (user == null || !"user".equals(user.get("").get("@kind"))) {
                throw new Refused(404, "no user " + ids.getString(i));
            }
            invitees.add(ids.getString(i));
        }
        ids = data.optJSONArray("unique_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            invitees.add(user(orgId, "unique_id", ids.getString(i)));
        }
        ids = data.optJSONArray("emails");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            invitees.add(user(null, "email", ids.getString(i)));
        }
        JSONArray orgs = data.optJSONArray("cross_org_unique_ids");
        for (int i = 0; orgs != null && i < orgs.length(); i++) {
            ids = orgs.getJSONObject(i).getJSONArray("unique_ids");
            for (int j = 0; j < ids.length(); j++) {
                invitees.add(user(orgs.getJSONObject(i).getString("org_id"), "unique_id", ids.getString(j)));
            }
        }
        if (invitees.isEmpty()) {
            throw new Refused(400, "nobody to invite");
        }
        boolean directly = options != null && options.optBoolean("invite_directly");
        for (String userId : invitees) {
            join(boardId, userId, false, directly ? BinderMemberStatus.BOARD_MEMBER : BinderMemberStatus.BOARD_INVITED);
            feed(s, boardId, BinderFeedType.FEED_RELATIONSHIP_INVITE, "effected_user", userId);
        }
    }

    private void answerInvite(Session s, String boardId, boolean accept) throws Refused {
        Map<String, Object> member = record(boardId, s.userId);
        if (!Integer.valueOf(BinderMemberStatus.BOARD_INVITED).equals(member.get("status"))) {
            throw new Refused(409, "no invitation to board " + boardId);
        }
        if (accept) {
            member.put("status", BinderMemberStatus.BOARD_MEMBER);
            record(s.userId, boardId).put("status", BinderMemberStatus.BOARD_MEMBER);
            changed(boardId, "users", s.userId, "UPDATE");
            changed(s.userId, "boards", boardId, "UPDATE");
            feed(s, boardId, BinderFeedType.FEED_RELATIONSHIP_JOIN, "effected_user", s.userId);
        } else {
            leave(boardId, s.userId);
            feed(s, boardId, BinderFeedType.FEED_RELATIONSHIP_DECLINE, "effected_user", s.userId);
        }
    }

    private void leave(String boardId, String userId) {
        objects.get(boardId).remove(userId);
        objects.get(userId).remove(boardId);
        changed(boardId, "users", userId, "DELETE");
        changed(userId, "boards", boardId, "DELETE");
    }

    private void expel(Session s, String boardId, String userId) throws Refused {
        if (!s.userId.equals(record(boardId, "").get("owner")) || userId.equals(s.userId)) {
            throw new Refused(403, "only the owner removes other members");
        }
        item(boardId, "users", userId);
        leave(boardId, userId);
        feed(s, boardId, BinderFeedType.FEED_RELATIONSHIP_REMOVE, "effected_user", userId);
    }

    private void updateBoard(Session s, String boardId, JSONObject data) {
        Map<String, Object> board = record(boardId, "");
        for (String key : new String[] {"name", "description"}) {
            if (data.has(key)) {
                board.put(key, data.optString(key));
            }
        }
        event(boardId, "BOARD_UPDATED");
        for (String userId : list(boardId, "users", null)) {
            changed(userId, "boards", boardId, "UPDATE");
        }
    }

    private void deleteBoard(Session s, String boardId) throws Refused {
        if (!s.userId.equals(record(boardId, "").get("owner"))) {
            throw new Refused(403, "only the owner deletes a board");
        }
        record(boardId, "").put("is_deleted", true);
        event(boardId, "BOARD_DELETED");
        for (String userId : list(boardId, "users", null)) {
            objects.get(userId).remove(boardId);
            changed(userId, "boards", boardId, "DELETE");
        }
    }

    // ---- feeds and comments ----

    /** Adds a feed of type to the board, with the item it is about under key. */
    private String feed(Session s, String boardId, int type, String key, String itemId) {
        String feedId = newId("F");
        return feed(s, boardId, feedId, type, key, itemId);
    }

    private String feed(Session s, String boardId, String feedId, int type, String key, String itemId) {
        long now = now();
        Map<String, Object> feed = record(boardId, feedId);
        feed.put("@kind", "feeds");
        feed.put("type", type);
        feed.put("actor", s.userId);
        feed.put("board_id", boardId);
        feed.put("board_name", record(boardId, "").get("name"));
        feed.put("created_time", now);
        feed.put("timestamp", now);
        if (key != null) {
            feed.put(key, itemId);
        }
        Map<String, Object> board = record(boardId, "");
        board.put("last_feed", feedId);
        board.put("last_feed_timestamp", now);
        changed(boardId, "feeds", feedId, "ADD");
        if ("todo".equals(key)) {
            todoChanged(boardId, itemId, "todo_activities", feedId, "ADD");
        }
        for (String userId : list(boardId, "users", null)) {
            if (!userId.equals(s.userId)) {
                Map<String, Object> userBoard = record(userId, boardId);
                userBoard.put("feed_unread_count", (Long) userBoard.get("feed_unread_count") + 1);
            }
            changed(userId, "boards", boardId, "UPDATE");
        }
        return feedId;
    }

    private String comment(Session s, String boardId, JSONObject data) throws Refused {
        if (data.optString("text").isEmpty() && data.optString("rich_text").isEmpty()) {
            throw new Refused(400, "empty message");
        }
        String commentId = newId("C");
        Map<String, Object> comment = record(boardId, commentId);
        comment.put("@kind", "comments");
        comment.put("binder_id", boardId);
        comment.put("actor", s.userId);
        comment.put("text", data.optString("text"));
        comment.put("rich_text", data.optString("rich_text"));
        comment.put("has_rich_text", data.has("rich_text"));
        comment.put("created_time", now());
        changed(boardId, "comments", commentId, "ADD");
        String feedId = feed(s, boardId, BinderFeedType.FEED_BOARD_COMMENT, "board_comment", commentId);
        flow(boardId, feedId, 10, commentId);
        return commentId;
    }

    private void updateComment(Session s, String boardId, JSONObject data) throws Refused {
        Map<String, Object> comment = record(boardId, item(boardId, "comments", data.optString("comment_id")));
        if (!s.userId.equals(comment.get("actor"))) {
            throw new Refused(403, "only the sender edits a message");
        }
        comment.put("text", data.optString("text"));
        comment.put("is_modified", true);
        comment.put("updated_time", now());
        changed(boardId, "comments", data.optString("comment_id"), "UPDATE");
        if (comment.get("@flow") != null) {
            flowChanged(boardId, (String) comment.get("@flow"), "activities", (String) comment.get("@feed"), "UPDATE");
        }
    }

    private void remove(String boardId, String kind, String itemId) {
        record(boardId, itemId).put("is_deleted", true);
        changed(boardId, kind, itemId, "DELETE");
    }

    // ---- files ----

    /** A folder of the board's files, under parentId ("" at the top level). */
    private String createFolder(String boardId, String parentId, String name) throws Refused {
        if (name.isEmpty()) {
            throw new Refused(400, "a folder needs a name");
        }
        String folderId = newId("FO");
        Map<String, Object> folder = record(boardId, folderId);
        folder.put("@kind", "folders");
        folder.put("name", name);
        folder.put("parent", parentId);
        folder.put("created_time", now());
        folder.put("updated_time", now());
        changed(boardId, "folders", folderId, "ADD");
        return folderId;
    }

    /** Keeps a copy of the file at data.path; answers pending, then the file id once stored. */
    private String upload(Session s, String rid, String boardId, String folderId, JSONObject data, JSONObject options)
            throws JSONException, Refused {
        File source = new File(data.optString("path"));
        if (!source.isFile()) {
            throw new Refused(404, "no file at " + data.optString("path"));
        }
        String fileId = data.optString("upload_file_id", newId("FI"));
        String resourceId = newId("R");
        File stored = new File(new File(System.getProperty("java.io.tmpdir"), "belrazo-server"), resourceId);
        try {
            stored.getParentFile().mkdirs();
            Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new Refused(500, e.getMessage());
        }
        String name = data.optString("name").isEmpty() ? source.getName() : data.optString("name");
        Map<String, Object> resource = record(boardId, resourceId);
        resource.put("@kind", "resources");
        resource.put("name", name);
        resource.put("@path", stored.getPath());
        resource.put("content_length", stored.length());
        resource.put("creator", s.userId);
        String pageId = newId("P");
        Map<String, Object> page = record(boardId, pageId);
        page.put("@kind", "pages");
        page.put("file", fileId);
        page.put("name", name);
        page.put("page_number", 1);
        page.put("original_resource", resourceId);
        page.put("creator", s.userId);
        Map<String, Object> file = record(boardId, fileId);
        file.put("@kind", "files");
        file.put("name", name);
        file.put("board_id", boardId);
        file.put("creator", s.userId);
        file.put("created_time", now());
        file.put("original_resource", resourceId);
        file.put("first_page", pageId);
        file.put("page_count", 1L);
        file.put("total_page_count", 1);
        file.put("parent", folderId);  // "" at the top level
        changed(boardId, "files", fileId, "ADD");
        if (options == null || !options.optBoolean("supress_feed")) {
            flow(boardId, feed(s, boardId, data.optString("upload_id", newId("F")), BinderFeedType.FEED_PAGES_CREATE,
                    "file", fileId), 70, fileId);
        }
        JSONObject done = new JSONObject().put("file_id", fileId);
        if (options != null && options.optBoolean("report_progress")) {
            s.pusher.push(new JSONObject().put("code", "RESPONSE_PENDING").put("data", new JSONObject()
                    .put("bytes", stored.length()).put("total_bytes", stored.length())).toString(), rid, false);
            s.pusher.push(answer(done), rid, false);
            return "[10001]" + new JSONObject().put("code", "RESPONSE_PENDING").put("data",
                    new JSONObject().put("bytes", 0).put("total_bytes", stored.length()));
        }
        return "[10000]" + answer(done);
    }

    // ---- lists ----

    private Object retrieveList(Session s, String rid, boolean subscribe, String objectId, String itemId,
                                String property, JSONArray filters) throws JSONException, Refused {
        if (property.equals("activities")) {
            return activities(s, rid, subscribe, board(s, objectId), item(objectId, "flows", itemId));
        }
        if (property.startsWith("todo_")) {
            String todoId = item(board(s, objectId), "todos", itemId);
            if (subscribe) {
                subscribe(s, rid, objectId, "@" + property + todoId, "RETRIEVE_LIST");
            }
            JSONArray items = new JSONArray();
            for (String id : todoItems(objectId, todoId, property)) {
                items.put(new JSONObject().put("id", id));
            }
            return new JSONObject().put(property, items);
        }
        if (property.equals("reference_files")) {
            Map<String, Object> reference = record(objectId, item(board(s, objectId), "todo_references", itemId));
            return new JSONObject().put(property, new JSONArray().put(new JSONObject()
                    .put("id", reference.get("@target")).put("type", reference.get("@type"))));
        }
        if (!objectId.equals(s.userId)) {
            board(s, objectId);
        }
        String kind = property.equals("meets") ? "boards" : property;
        if (subscribe) {
            subscribe(s, rid, objectId, kind, "RETRIEVE_LIST");
        }
        String filter = filters != null && filters.length() > 0 ? filters.getString(0) : null;
        List<String> ids = list(objectId, kind, filter);
        if (property.equals("files") || property.equals("folders")) {
            ids.removeIf(id -> !itemId.equals(String.valueOf(record(objectId, id).get("parent"))));
        }
        if (property.equals("checklists") || property.equals("checklist_tasks") || property.equals("steps")) {
            ids.removeIf(id -> !itemId.equals(record(objectId, id).get("@in")));
        }
        if (property.equals("pages") && !itemId.isEmpty()) {
            ids.removeIf(id -> !itemId.equals(String.valueOf(record(objectId, id).get("file"))));
        }
        if (property.equals("meets")) {
            ids.removeIf(id -> !Boolean.TRUE.equals(record(id, "").get("is_meet")));
        }
        if (property.equals("todos") || (subscribe && ID_LISTS.contains(property))) {
            return new JSONArray(ids);
        }
        JSONArray items = new JSONArray();
        for (String id : ids) {
            items.put(new JSONObject().put("id", id));
        }
        return new JSONObject().put(property, items);
    }

    /** Ids of the live items of kind on objectId, in the order they were made. */
    private List<String> list(String objectId, String kind, String filter) {
        List<String> ids = new ArrayList<>();
        Map<String, Map<String, Object>> items = objects.get(objectId);
        if (items != null) {
            for (Map.Entry<String, Map<String, Object>> e : items.entrySet()) {
                Map<String, Object> r = e.getValue();
                boolean complete = Boolean.TRUE.equals(r.get("is_completed"));
                if (kind.equals(r.get("@kind")) && !Boolean.TRUE.equals(r.get("is_deleted"))
                        && !("is_complete".equals(filter) && !complete) && !("is_open".equals(filter) && complete)) {
                    ids.add(e.getKey());
                }
            }
        }
        return ids;
    }

    // ---- flows (an item's thread) ----

    /** Opens the thread of the item that feedId is about: its replies and to-do steps go there. */
    private String flow(String boardId, String feedId, int baseType, String baseId) {
        String flowId = newId("FL");
        Map<String, Object> flow = record(boardId, flowId);
        flow.put("@kind", "flows");
        flow.put("board_id", boardId);
        flow.put("base_object", baseId);
        flow.put("base_object_type", baseType);
        flow.put("base_object_feed", feedId);
        flow.put("created_time", now());
        record(boardId, feedId).put("flow", flowId);
        record(boardId, baseId).put("@flow", flowId);
        return flowId;
    }

    /** Adds a feed to the board that is also an activity of the thread flowId. */
    private String activity(Session s, String boardId, String flowId, int type, String key, String itemId) {
        String feedId = feed(s, boardId, type, key, itemId);
        Map<String, Object> feed = record(boardId, feedId);
        feed.put("flow", flowId);
        feed.put("feed_activity_flow", flowId);
        feed.put("is_flow_reply", "board_comment".equals(key) || "flow_comment".equals(key));
        feed.put("@activity", flowId);
        // The thread allows edits for 30 minutes after a reply, by the app's clock.
        feed.put("created_time", now());
        flowChanged(boardId, flowId, "activities", feedId, "ADD");
        return feedId;
    }

    /** A message sent in the thread of a message or a file. */
    private String reply(Session s, String boardId, JSONObject data) throws Refused {
        boolean onFile = data.has("original_file");
        String baseId = onFile ? item(boardId, "files", data.optString("original_file"))
                : item(boardId, "comments", data.optString("original_comment"));
        String flowId = (String) record(boardId, baseId).get("@flow");
        if (data.optString("text").isEmpty() || flowId == null) {
            throw new Refused(400, flowId == null ? "no thread on " + baseId : "empty message");
        }
        String commentId = newId("C");
        Map<String, Object> comment = record(boardId, commentId);
        comment.put("@kind", "comments");
        comment.put("binder_id", boardId);
        comment.put("actor", s.userId);
        comment.put("text", data.optString("text"));
        comment.put("created_time", now());
        comment.put("@flow", flowId);
        comment.put("@feed", activity(s, boardId, flowId, BinderFeedType.FEED_BOARD_COMMENT, "board_comment", commentId));
        return commentId;
    }

    /** A deleted reply leaves its thread. */
    /** A deleted chat message leaves the stream: its feed goes with it. */
    private void dropMessageFeed(String boardId, String commentId) {
        for (String feedId : list(boardId, "feeds", null)) {
            if (commentId.equals(record(boardId, feedId).get("board_comment"))) {
                remove(boardId, "feeds", feedId);
            }
        }
    }

    private void dropReply(String boardId, String commentId) {
        Map<String, Object> comment = record(boardId, commentId);
        if (comment.get("@flow") != null) {
            remove(boardId, "feeds", (String) comment.get("@feed"));
            flowChanged(boardId, (String) comment.get("@flow"), "activities", (String) comment.get("@feed"), "DELETE");
        }
    }

    private JSONObject activities(Session s, String rid, boolean subscribe, String boardId, String flowId)
            throws JSONException {
        if (subscribe) {
            subscribe(s, rid, boardId, "@activities" + flowId, "RETRIEVE_LIST");
        }
        JSONArray items = new JSONArray();
        for (String id : list(boardId, "feeds", null)) {
            if (flowId.equals(record(boardId, id).get("@activity"))) {
                items.put(new JSONObject().put("id", id));
            }
        }
        return new JSONObject().put("activities", items);
    }

    /** Makes a thread a to-do (named, due, assigned, completed) or updates it as one. */
    private void updateFlow(Session s, String boardId, String flowId, String type, JSONObject data) throws Refused {
        Map<String, Object> flow = record(boardId, flowId);
        int activity = -1;
        switch (type) {
            case "BASIC_FLOW_REQUEST_SET_TODO":
                if (data.optBoolean("is_todo") && data.optString("name").isEmpty()) {
                    throw new Refused(400, "a to-do needs a name");
                }
                flow.put("flow_is_todo", data.optBoolean("is_todo"));
                flow.put("todo_type", "flow_todo");
                flow.putIfAbsent("creator", s.userId);
                flow.put("name", data.optString("name"));
                activity = data.optBoolean("is_todo") ? BinderFeedType.FEED_FLOW_TODO_ON : BinderFeedType.FEED_FLOW_TODO_OFF;
                break;
            case "FLOW_REQUEST_SET_COMPLETE":
                flow.put("is_completed", data.optBoolean("is_completed"));
                activity = data.optBoolean("is_completed") ? BinderFeedType.FEED_FLOW_COMPLETE : BinderFeedType.FEED_FLOW_REOPEN;
                break;
            case "FLOW_SET_DUE_DATE":
                flow.put("due_date", data.optLong("due_time"));
                activity = BinderFeedType.FEED_FLOW_DUE_DATE;
                break;
            case "FLOW_REQUEST_SET_REMINDER":
                flow.put("my_reminder_time", data.optLong("reminder_time"));
                break;
            case "BOARD_REQUEST_ASSIGN_FLOW":
                flow.put("assignee", data.has("assignee_id") ? item(boardId, "users", data.optString("assignee_id")) : null);
                activity = BinderFeedType.FEED_FLOW_ASSIGN;
                break;
            default:
                for (String key : new String[] {"name", "note"}) {
                    if (data.has(key)) {
                        flow.put(key, data.optString(key));
                    }
                }
                if (data.has("is_marked")) {
                    flow.put("is_marked", data.optBoolean("is_marked"));
                }
        }
        flow.put("updated_time", now());
        if (activity >= 0) {
            activity(s, boardId, flowId, activity, null, null);
        }
        event(boardId, "@flow" + flowId, "FLOW_TODO_UPDATED");
    }

    /** A checklist of the thread flowId, named in data. */
    @SuppressWarnings("unchecked")
    private String checklist(Session s, String boardId, String flowId, JSONObject data) throws Refused {
        if (data.optString("name").trim().isEmpty()) {
            throw new Refused(400, "a checklist needs a name");
        }
        String checklistId = newId("CL");
        Map<String, Object> checklist = record(boardId, checklistId);
        checklist.put("@kind", "checklists");
        checklist.put("@in", flowId);
        checklist.put("name", data.optString("name"));
        checklist.put("checklist_creator", s.userId);
        checklist.put("tasks", new ArrayList<String>());
        Map<String, Object> flow = record(boardId, flowId);
        ((List<String>) flow.computeIfAbsent("checklists", k -> new ArrayList<String>())).add(checklistId);
        flow.put("last_checklist", checklistId);
        flow.put("checklist_count", ((List<?>) flow.get("checklists")).size());
        changed(boardId, "checklists", checklistId, "ADD");
        activity(s, boardId, flowId, Integer.valueOf(70).equals(flow.get("base_object_type"))
                ? BinderFeedType.FEED_FILE_FLOW_CHECKLIST_CREATE : BinderFeedType.FEED_COMMENT_FLOW_CHECKLIST_CREATE, null, null);
        return checklistId;
    }

    @SuppressWarnings("unchecked")
    private String checklistTask(String boardId, String checklistId, JSONObject data) throws Refused {
        if (data.optString("name").trim().isEmpty()) {
            throw new Refused(400, "a task needs a name");
        }
        String taskId = newId("CT");
        Map<String, Object> task = record(boardId, taskId);
        task.put("@kind", "checklist_tasks");
        task.put("@in", checklistId);
        task.put("name", data.optString("name"));
        task.put("is_completed", false);
        ((List<String>) record(boardId, checklistId).get("tasks")).add(taskId);
        changed(boardId, "checklist_tasks", taskId, "ADD");
        return taskId;
    }

    /** A checklist kept as a template of the board, with the names of its tasks. */
    private String checklistTemplate(Session s, String boardId, JSONObject data) throws JSONException {
        String templateId = newId("CP");
        Map<String, Object> template = record(boardId, templateId);
        template.put("@kind", "checklist_templates");
        template.put("name", data.optString("name"));
        template.put("checklist_creator", s.userId);
        List<String> tasks = new ArrayList<>();
        JSONArray subtasks = data.optJSONArray("subtasks");
        for (int i = 0; subtasks != null && i < subtasks.length(); i++) {
            tasks.add(subtasks.getString(i));
        }
        template.put("tasks", tasks);
        changed(boardId, "checklist_templates", templateId, "ADD");
        return templateId;
    }

    /** Tells the subscribers of the thread flowId that an item of its kind list changed. */
    private void flowChanged(String boardId, String flowId, String kind, String id, String operation) {
        try {
            send(boardId, "@" + kind + flowId, answer(new JSONObject().put(kind, new JSONArray().put(
                    new JSONObject().put("id", id).put("operation", operation)))));
            event(boardId, "@flow" + flowId, "FLOW_UPDATED");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- to-dos ----

    private String createTodo(Session s, String boardId, JSONObject data) throws Refused {
        if (data.optString("name").isEmpty()) {
            throw new Refused(400, "a to-do needs a name");
        }
        String todoId = newId("T");
        Map<String, Object> todo = record(boardId, todoId);
        todo.put("@kind", "todos");
        todo.put("todo_type", AbsTodo.OLD_TODO);
        todo.put("name", data.optString("name"));
        todo.put("note", data.optString("note"));
        todo.put("creator", s.userId);
        todo.put("is_completed", false);
        todo.put("is_marked", false);
        todo.put("sequence", nextId);
        todo.put("created_time", now());
        changed(boardId, "todos", todoId, "ADD");
        feed(s, boardId, BinderFeedType.FEED_TODO_CREATE, "todo", todoId);
        return todoId;
    }

    private void assignTodo(Session s, String boardId, String todoId, String memberId) throws Refused {
        Map<String, Object> todo = record(boardId, item(boardId, "todos", todoId));
        if (memberId != null) {
            item(boardId, "users", memberId);
        }
        todo.put("assignee", memberId);
        changed(boardId, "todos", todoId, "UPDATE");
        feed(s, boardId, BinderFeedType.FEED_TODO_ASSIGN, "todo", todoId);
    }

    private void updateTodo(Session s, String boardId, String todoId, JSONObject data) throws Refused {
        Map<String, Object> todo = record(boardId, item(boardId, "todos", todoId));
        if (data.has("is_complete")) {
            boolean complete = data.optBoolean("is_complete");
            String assignee = (String) todo.get("assignee");
            if (assignee != null && !assignee.equals(s.userId) && !s.userId.equals(todo.get("creator"))) {
                throw new Refused(403, "only the assignee or the creator completes a to-do");
            }
            todo.put("is_completed", complete);
            feed(s, boardId, complete ? BinderFeedType.FEED_TODO_COMPLETE : BinderFeedType.FEED_TODO_REOPEN, "todo", todoId);
        }
        if (data.has("is_favorite")) {
            todo.put("is_marked", data.optBoolean("is_favorite"));
        }
        for (String key : new String[] {"name", "note"}) {
            if (data.has(key)) {
                todo.put(key, data.optString(key));
            }
        }
        if (data.has("due_time")) {
            todo.put("due_date", data.optLong("due_time"));
        }
        todo.put("updated_time", now());
        changed(boardId, "todos", todoId, "UPDATE");
    }

    /** Makes a to-do in toBoardId with the name and note of todoId. */
    private void copyTodo(Session s, String boardId, String todoId, String toBoardId) throws Refused, JSONException {
        Map<String, Object> todo = record(boardId, item(boardId, "todos", todoId));
        createTodo(s, toBoardId, new JSONObject().put("name", todo.get("name")).put("note", todo.get("note")));
    }

    /** Puts srcId before beforeId (at the end without it) and numbers the board's to-dos in that order. */
    private void reorderTodo(String boardId, String srcId, String beforeId) throws Refused {
        item(boardId, "todos", srcId);
        List<String> todos = list(boardId, "todos", null);
        todos.sort((a, b) -> Double.compare(orderNumber(boardId, a), orderNumber(boardId, b)));
        todos.remove(srcId);
        todos.add(beforeId == null ? todos.size() : todos.indexOf(item(boardId, "todos", beforeId)), srcId);
        for (int i = 0; i < todos.size(); i++) {
            record(boardId, todos.get(i)).put("order_number", String.valueOf(i + 1));
            changed(boardId, "todos", todos.get(i), "UPDATE");
        }
    }

    private double orderNumber(String boardId, String todoId) {
        Object number = record(boardId, todoId).get("order_number");
        return number == null ? 0 : Double.parseDouble((String) number);
    }

    /** A text comment on a to-do, or a voice comment from the file at data.path; its activity names it. */
    private String todoComment(Session s, String boardId, String todoId, JSONObject data) throws Refused {
        Map<String, Object> todo = record(boardId, item(boardId, "todos", todoId));
        boolean media = data.has("path");
        if (!media && data.optString("text").isEmpty()) {
            throw new Refused(400, "empty comment");
        }
        String commentId = newId("C");
        Map<String, Object> comment = record(boardId, commentId);
        comment.put("@kind", "todo_comments");
        comment.put("@todo", todoId);
        comment.put("binder_id", boardId);
        comment.put("actor", s.userId);
        comment.put("text", data.optString("text"));
        comment.put("has_media", media);
        if (media) {
            File stored = store(new File(data.optString("path")));
            comment.put("media_path", stored.getPath());
            comment.put("media_size", stored.length());
            comment.put("media_duration", data.optLong("duration"));
        }
        long now = now();
        comment.put("created_time", now);
        comment.put("updated_time", now);
        todo.put("total_comments", list(boardId, "todo_comments", null).stream()
                .filter(id -> todoId.equals(record(boardId, id).get("@todo"))).count());
        todoChanged(boardId, todoId, "todo_comments", commentId, "ADD");
        String feedId = feed(s, boardId, BinderFeedType.FEED_TODO_COMMENT, "todo", todoId);
        record(boardId, feedId).put("todo_comment", commentId);
        return commentId;
    }

    private void updateTodoComment(Session s, String boardId, String commentId, String text) throws Refused {
        Map<String, Object> comment = record(boardId, item(boardId, "todo_comments", commentId));
        if (!s.userId.equals(comment.get("actor"))) {
            throw new Refused(403, "only the commenter edits a comment");
        }
        comment.put("text", text);
        comment.put("is_modified", true);
        comment.put("updated_time", now());
        todoChanged(boardId, (String) comment.get("@todo"), "todo_comments", commentId, "UPDATE");
        for (String feedId : list(boardId, "feeds", null)) {
            if (commentId.equals(record(boardId, feedId).get("todo_comment"))) {
                todoChanged(boardId, (String) comment.get("@todo"), "todo_activities", feedId, "UPDATE");
            }
        }
    }

    private void deleteTodoComment(Session s, String boardId, String todoId, String commentId) throws Refused {
        Map<String, Object> comment = record(boardId, item(boardId, "todo_comments", commentId));
        if (!s.userId.equals(comment.get("actor")) || !todoId.equals(comment.get("@todo"))) {
            throw new Refused(403, "only the commenter deletes a comment of this to-do");
        }
        comment.put("is_deleted", true);
        todoChanged(boardId, todoId, "todo_comments", commentId, "DELETE");
        for (String feedId : list(boardId, "feeds", null)) {
            if (commentId.equals(record(boardId, feedId).get("todo_comment"))) {
                record(boardId, feedId).put("is_deleted", true);
                changed(boardId, "feeds", feedId, "DELETE");
                todoChanged(boardId, todoId, "todo_activities", feedId, "DELETE");
            }
        }
    }

    /** Attaches the board's files and pages named in data to the to-do, one reference each. */
    private void createReferences(Session s, String boardId, String todoId, JSONObject data) throws Refused, JSONException {
        Map<String, Object> todo = record(boardId, item(boardId, "todos", todoId));
        for (String kind : new String[] {"files", "pages"}) {
            JSONArray ids = data.optJSONArray(kind);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String referenceId = newId("RF");
                Map<String, Object> reference = record(boardId, referenceId);
                reference.put("@kind", "todo_references");
                reference.put("@todo", todoId);
                reference.put("@target", item(boardId, kind, ids.getString(i)));
                reference.put("@type", kind.equals("files") ? "FILE" : "PAGE");
                reference.put("created_time", now());
                todoChanged(boardId, todoId, "todo_references", referenceId, "ADD");
                String feedId = feed(s, boardId, BinderFeedType.FEED_TODO_ATTACHMENT, "todo", todoId);
                record(boardId, feedId).put("todo_reference", referenceId);
            }
        }
        todo.put("references", todoItems(boardId, todoId, "todo_references"));
        todo.put("has_references", !todoItems(boardId, todoId, "todo_references").isEmpty());
        changed(boardId, "todos", todoId, "UPDATE");
    }

    private void deleteReferences(Session s, String boardId, String todoId, JSONArray referenceIds)
            throws Refused, JSONException {
        Map<String, Object> todo = record(boardId, item(boardId, "todos", todoId));
        for (int i = 0; referenceIds != null && i < referenceIds.length(); i++) {
            String referenceId = item(boardId, "todo_references", referenceIds.getString(i));
            record(boardId, referenceId).put("is_deleted", true);
            todoChanged(boardId, todoId, "todo_references", referenceId, "DELETE");
        }
        todo.put("references", todoItems(boardId, todoId, "todo_references"));
        todo.put("has_references", !todoItems(boardId, todoId, "todo_references").isEmpty());
        changed(boardId, "todos", todoId, "UPDATE");
    }

    /** The live items of a to-do's list kind: its comments, references, or activities (its feeds). */
    private List<String> todoItems(String boardId, String todoId, String kind) {
        boolean feeds = kind.equals("todo_activities");
        List<String> ids = list(boardId, feeds ? "feeds" : kind, null);
        ids.removeIf(id -> !todoId.equals(record(boardId, id).get(feeds ? "todo" : "@todo")));
        return ids;
    }

    /** Tells the subscribers of the to-do's kind list that an item of it changed. */
    private void todoChanged(String boardId, String todoId, String kind, String id, String operation) {
        try {
            send(boardId, "@" + kind + todoId, answer(new JSONObject().put(kind, new JSONArray().put(
                    new JSONObject().put("id", id).put("operation", operation)))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a copy of file in the server's store. */
    private File store(File file) throws Refused {
        if (!file.isFile()) {
            throw new Refused(404, "no file at " + file);
        }
        File stored = new File(new File(System.getProperty("java.io.tmpdir"), "belrazo-server"), newId("R"));
        try {
            stored.getParentFile().mkdirs();
            Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new Refused(500, e.getMessage());
        }
        return stored;
    }

    // ---- signatures ----

    private String createSignature(Session s, String boardId, String fileId) throws Refused {
        Map<String, Object> file = record(boardId, item(boardId, "files", fileId));
        String signatureId = newId("S");
        Map<String, Object> signature = record(boardId, signatureId);
        signature.put("@kind", "signatures");
        signature.put("name", file.get("name"));
        signature.put("original_file", fileId);
        signature.put("creator", s.userId);
        signature.put("status", BinderSignatureStatus.SIGNATURE_STATUS_PREPARING);
        signature.put("created_time", now());
        changed(boardId, "signatures", signatureId, "ADD");
        return signatureId;
    }

    /** Moves a signature on: sent out for signing (by its creator), then signed. */
    private void sign(Session s, String boardId, String signatureId, int status) throws Refused {
        Map<String, Object> signature = record(boardId, item(boardId, "signatures", signatureId));
        int current = (Integer) signature.get("status");
        if (status == BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS
                ? current != BinderSignatureStatus.SIGNATURE_STATUS_PREPARING || !s.userId.equals(signature.get("creator"))
                : current != BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS) {
            throw new Refused(409, "signature " + signatureId + " is not ready for this step");
        }
        signature.put("status", status);
        signature.put("is_signing", status == BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS);
        signature.put("updated_time", now());
        changed(boardId, "signatures", signatureId, "UPDATE");
        feed(s, boardId, BinderFeedType.FEED_SIGNATURE_STATUS_UPDATE, "feed_signature_file", signatureId);
    }

    // ---- meetings ----

    private String meetBoard(String meetKey) throws Refused {
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : objects.entrySet()) {
            Map<String, Object> r = e.getValue().get("");
            if (r != null && meetKey.equals(r.get("meet_key")) && "board".equals(r.get("@kind"))) {
                if (Boolean.TRUE.equals(r.get("is_meet_ended"))) {
                    throw new Refused(410, "meeting " + meetKey + " has ended");
                }
                return e.getKey();
            }
        }
        throw new Refused(404, "no meeting " + meetKey);
    }

    private JSONObject startMeet(Session s, JSONObject data) throws JSONException, Refused {
        String original = data.optString("original_board_id", null);
        if (original != null) {
            board(s, original);
        }
        String boardId = createBoard(s, data.optString("topic"), true, false);
        String meetKey = String.valueOf(100000000L + nextId++);
        Map<String, Object> meet = record(boardId, "");
        meet.put("meet_key", meetKey);
        meet.put("session_key", meetKey);
        meet.put("meet_session_key", meetKey);
        meet.put("topic", data.optString("topic"));
        meet.put("is_meet_started", true);
        meet.put("is_flexible", data.optBoolean("is_flexible"));
        meet.put("iscall", data.optBoolean("iscall"));
        meet.put("meet_original_board_id", original);
        meet.put("meet_start_time", now());
        for (String media : new String[] {"audio", "video"}) {
            meet.put(media + "_conf_address", HOST);
            meet.put(media + "_conf_server_url", "https://" + HOST);
            meet.put(media + "_conf_server_name", HOST);
            meet.put(media + "_conf_id", meetKey);
            meet.put(media + "_conf_token", newId("K"));
        }
        meet.put("desktop_share_conf_address", HOST);
        meet.put("desktop_share_conf_url", "https://" + HOST);
        meet.put("desktop_share_conf_id", meetKey);
        JSONObject joined = joinMeet(s, boardId, null);
        meet.put("host_roster", meet.get("presenter_roster"));
        if (original != null) {
            feed(s, original, BinderFeedType.FEED_SESSION_START, "meet", boardId);
        }
        return joined;
    }

    /** The user's meets started from from_timestamp to to_timestamp (all of them without bounds). */
    private JSONObject meets(Session s, JSONObject data) throws JSONException {
        long from = data.optLong("from_timestamp", 0);
        long to = data.optLong("to_timestamp", Long.MAX_VALUE);
        JSONArray meets = new JSONArray();
        for (String boardId : list(s.userId, "boards", null)) {
            Object start = record(boardId, "").get("meet_start_time");
            if (start instanceof Long && (Long) start >= from && (Long) start <= to) {
                meets.put(new JSONObject().put("id", boardId));
            }
        }
        return new JSONObject().put("meets", meets);
    }

    private JSONObject joinMeet(Session s, String boardId, String rosterName) throws JSONException {
        Map<String, Object> meet = record(boardId, "");
        join(boardId, s.userId, false, BinderMemberStatus.BOARD_MEMBER);
        String rosterId = null;
        for (String id : list(boardId, "rosters", null)) {
            if (s.userId.equals(record(boardId, id).get("user_id"))) {
                rosterId = id;
            }
        }
        if (rosterId == null) {
            rosterId = newId("RO");
            Map<String, Object> roster = record(boardId, rosterId);
            roster.put("@kind", "rosters");
            roster.put("@ref", s.userId);
            roster.put("user_id", s.userId);
            roster.put("id", rosterId);
            roster.put("ssrc", nextId);
            if (rosterName != null) {
                roster.put("name", rosterName);
            }
        }
        Map<String, Object> roster = record(boardId, rosterId);
        roster.put("isonline", true);
        roster.put("is_deleted", false);
        if (meet.get("presenter_roster") == null) {
            meet.put("presenter_roster", rosterId);
        }
        changed(boardId, "rosters", rosterId, "ADD");
        return new JSONObject().put("board_id", boardId).put("meet_key", meet.get("meet_key"));
    }

    private void leaveMeet(Session s, String boardId) throws JSONException {
        boolean anyoneLeft = false;
        for (String id : list(boardId, "rosters", null)) {
            Map<String, Object> roster = record(boardId, id);
            if (s.userId.equals(roster.get("user_id"))) {
                roster.put("isonline", false);
                remove(boardId, "rosters", id);
            } else {
                anyoneLeft = true;
            }
        }
        if (!anyoneLeft) {
            end(boardId);
        }
    }

    private void endMeet(Session s, String boardId) throws Refused, JSONException {
        if (!Boolean.TRUE.equals(property(s, boardId, "", "is_host"))) {
            throw new Refused(403, "only the host ends a meeting");
        }
        end(boardId);
    }

    private void end(String boardId) {
        Map<String, Object> meet = record(boardId, "");
        meet.put("is_meet_ended", true);
        meet.put("meet_end_time", now());
        for (String id : list(boardId, "rosters", null)) {
            remove(boardId, "rosters", id);
        }
        event(boardId, "MEET_ENDED");
        for (String userId : list(boardId, "users", null)) {
            changed(userId, "boards", boardId, "UPDATE");
        }
    }

    private void mute(Session s, String boardId, JSONArray rosterIds, boolean mute) throws JSONException, Refused {
        for (int i = 0; rosterIds != null && i < rosterIds.length(); i++) {
            String rosterId = item(boardId, "rosters", rosterIds.getString(i));
            Map<String, Object> roster = record(boardId, rosterId);
            if (!s.userId.equals(roster.get("user_id")) && !Boolean.TRUE.equals(property(s, boardId, "", "is_host"))) {
                throw new Refused(403, "only the host mutes others");
            }
            roster.put("is_voip_muted", mute);
            changed(boardId, "rosters", rosterId, "UPDATE");
        }
    }

    // ---- store and pushes ----

    private Map<String, Object> record(String objectId, String itemId) {
        return objects.computeIfAbsent(objectId, k -> new LinkedHashMap<>())
                .computeIfAbsent(itemId, k -> new LinkedHashMap<>());
    }

    /**
     * The wall clock that the app reads: Robolectric instruments this package for its shadows, and so
     * stands its own clock in for now() here, but not in the app's code.
     */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private void subscribe(Session s, String rid, String objectId, String kind, String type) {
        s.subscriptions.put(rid, new String[] {objectId, kind, type});
    }

    /** Tells the subscribers of the kind list on objectId that item id was added, updated or deleted. */
    private void changed(String objectId, String kind, String id, String operation) {
        try {
            String json = answer(new JSONObject().put(kind, new JSONArray().put(
                    new JSONObject().put("id", id).put("operation", operation))));
            send(objectId, kind, json);
            if (kind.equals("todos")) {
                event(objectId, "@todo" + id, operation.equals("DELETE") ? "TODO_DELETED" : "TODO_UPDATED");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void event(String boardId, String name) {
        event(boardId, "@board", name);
    }

    /** Sends the event name to the subscribers of kind (a board, or one of its to-dos) on boardId. */
    private void event(String boardId, String kind, String name) {
        try {
            send(boardId, kind, answer(new JSONObject().put("event",
                    new JSONArray().put(new JSONObject().put("name", name)))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(String objectId, String kind, String json) {
        for (Session s : sessions) {
            for (Map.Entry<String, String[]> e : s.subscriptions.entrySet()) {
                if (e.getValue()[0].equals(objectId) && e.getValue()[1].equals(kind)) {
                    s.pusher.push(json, e.getKey(), false);
                }
            }
        }
    }
}
