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
import com.belrazo.binder.model.Constants.BinderSigneeStatus;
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

    private static final List<String> ID_LISTS = Arrays.asList("todos", "files", "folders");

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

    public static class Refused extends Exception {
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
     * updated_time} as JSON text.
     */
    public synchronized String createBinderFor(String orgId, String uniqueId, String name, Map<String, String> tags) {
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
        try {
            return new JSONObject().put("id", boardId).put("name", name).put("revision", 1)
                    .put("created_time", board.get("created_time")).put("updated_time", board.get("created_time")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The users ([{"user": {unique_id | email}}]) that the phone system adds to a chat of the member with that
     * unique id (its add-team-user route), or invites (directly = false).
     */
    public synchronized void addTeamUsersFor(String orgId, String uniqueId, String boardId, String users, boolean directly) {
        Session owner = new Session(0, true, null, null);
        owner.userId = user(orgId, "unique_id", uniqueId);
        try {
            JSONArray list = new JSONArray(users);
            JSONArray uniqueIds = new JSONArray();
            JSONArray emails = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.getJSONObject(i).getJSONObject("user");
                if (user.has("unique_id")) {
                    uniqueIds.put(user.getString("unique_id"));
                } else if (user.has("email")) {
                    emails.put(user.getString("email"));
                }
            }
            invite(owner, board(owner, boardId), new JSONObject().put("unique_ids", uniqueIds).put("emails", emails),
                    new JSONObject().put("invite_directly", directly));
        } catch (JSONException | Refused e) {
            throw new IllegalArgumentException(e.getMessage());
        }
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

    /**
     * A message that the member with uniqueId sends to boardId from a device of their own, mentioning the
     * members with the unique ids mentioned. Returns the message id.
     */
    public synchronized String addMessage(String boardId, String uniqueId, String text, String... mentioned)
            throws JSONException, Refused {
        Session sender = new Session(0, true, null, null);
        JSONArray mentionedIds = new JSONArray();
        for (String userId : list(boardId, "users", null)) {
            Object member = record(userId, "").get("unique_id");
            if (uniqueId.equals(member)) {
                sender.userId = userId;
            }
            if (Arrays.asList(mentioned).contains(member)) {
                mentionedIds.put(userId);
            }
        }
        JSONObject data = new JSONObject().put("text", text).put("mentioned_user_ids", mentionedIds);
        String commentId = comment(sender, board(sender, boardId), data);
        mentions(boardId, commentId, data);
        return commentId;
    }

    /** What the server keeps: the value name of the item itemId of objectId ("" the object itself). */
    public synchronized Object valueOf(String objectId, String itemId, String name) {
        return record(objectId, itemId).get(name);
    }

    /** What the server keeps: the ids of the live items of kind on objectId (a board's "comments", a user's "favorites"). */
    public synchronized List<String> itemsOf(String objectId, String kind) {
        return list(objectId, kind, null);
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
                if ("rosters".equals(r.get("@kind"))) {  // a roster: whether it is the meet's host (presenter)
                    return itemId.equals(record(objectId, "").get(name.equals("is_host") ? "host_roster" : "presenter_roster"));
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
            case "is_bookmarked":
                // A thread's bookmark is the caller's own.
                return r.get("@bookmark" + s.userId);
            case "my_signee":
                // A signature's signee that the caller is.
                String mySignee = signeeOf(objectId, itemId, s.userId, null);
                return mySignee != null ? mySignee : r.get(name);
            case "user_board":
                // A board's user board is the caller's own entry of it (kept under the user, by the board's id).
                boolean mineToo = itemId.isEmpty() && s.userId != null && objects.containsKey(s.userId)
                        && objects.get(s.userId).containsKey(objectId);
                return mineToo ? objectId : r.get(name);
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
                String existing = conversation(s, invitees(s, data));
                if (existing != null) {
                    return new JSONObject().put("id", existing);  // the users' conversation they already have
                }
                String conversation = createBoard(s, "", false, true);
                // A 1:1 conversation holds the other user as a member at once.
                invite(s, conversation, data, new JSONObject(options == null ? "{}" : options.toString())
                        .put("invite_directly", true));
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
            case "DUPLICATE_BOARD":
                return new JSONObject().put("id", duplicateBoard(s, board(s, data.optString("id")), data.optString("name")));
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE":
                record(s.userId, data.optString("userboard_id")).put("feed_unread_count", 0L);
                changed(s.userId, "boards", data.optString("userboard_id"), "UPDATE");
                return null;
            case "SUBSCRIBE_BOARD":
                String boardId = board(s, objectId);
                subscribe(s, rid, boardId, "@board", type);
                if (Boolean.TRUE.equals(record(boardId, "").get("is_meet"))) {
                    // A meet's board is ready as a board (its files can be listed), then its live state is up to date.
                    s.pusher.push(answer(new JSONObject().put("state", "MEET_STATE_UPTODATE")), rid, false);
                    return new JSONObject().put("state", "BOARD_STATE_READY");
                }
                // Ready from what the core holds; up to date once the server has synced it (a push).
                s.pusher.push(answer(new JSONObject().put("state", "BOARD_STATE_UPTODATE")), rid, false);
                return new JSONObject().put("state", "BOARD_STATE_READY");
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
            case "FLOW_BOOKMARK":
                String bookmarkBoard = board(s, objectId);
                record(bookmarkBoard, item(bookmarkBoard, "flows", itemId)).put("@bookmark" + s.userId,
                        data.optBoolean("is_bookmarked"));
                event(bookmarkBoard, "@flow" + itemId, "FLOW_SET_BOOKMARK_UPDATE");
                return null;
            case "CREATE_FLOW_CHECKLIST":
                return new JSONObject().put("item_id", checklist(s, board(s, objectId), item(objectId, "flows", itemId), data));
            case "CREATE_FLOW_CHECKLIST_TASK":
                return new JSONObject().put("item_id", checklistTask(board(s, objectId), item(objectId, "checklists", itemId), data));
            case "UPDATE_FLOW_CHECKLIST_TASK":
                updateChecklistTask(board(s, objectId), item(objectId, "checklist_tasks", itemId), data);
                return null;
            case "CREATE_CHECKLIST_TEMPLATE":
                return new JSONObject().put("item_id", checklistTemplate(s, board(s, objectId), data));
            case "SUBSCRIBE_BOARD_TODO":
                subscribe(s, rid, board(s, objectId), "@todo" + item(objectId, "todos", itemId), type);
                return null;
            case "SUBSCRIBE_BOARD_PAGE":
                subscribe(s, rid, board(s, objectId), "@page" + item(objectId, "pages", itemId), type);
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
                Object listed = retrieveList(s, rid, subscribe, objectId, itemId, data.optString("property"),
                        req.optJSONArray("filters"));
                if (subscribe && data.optString("property").equals("call_logs")) {
                    offerRingingCalls(s.userId);
                }
                return listed;
            case "CREATE_COMMENT":
                if (data.has("original_comment") || data.has("original_file")) {
                    return new JSONObject().put("id", reply(s, board(s, objectId), data));
                }
                String created = comment(s, board(s, objectId), data);
                mentions(objectId, created, data);
                return new JSONObject().put("id", created);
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
                    String deleted = item(filesBoard, "files", files.getString(i));
                    remove(filesBoard, "files", deleted);
                    // its pages go with it, told to the subscribers of the board's files (a meet's pages)
                    for (String pageId : pagesOf(filesBoard, deleted)) {
                        record(filesBoard, pageId).put("is_deleted", true);
                        send(filesBoard, "files", answer(new JSONObject().put("files", new JSONArray().put(new JSONObject()
                                .put("id", deleted).put("operation", "PAGE_DELETE").put("page_id", pageId)))));
                    }
                }
                // Answered once the subscribers have heard of the deletion, as the core syncs it first.
                s.pusher.push(answer(null), rid, false);
                return "[10001]" + new JSONObject().put("code", "RESPONSE_PENDING");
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
            case "SUBMIT_SIGNED_SIGNATURE_ELEMENTS":
                submit(s, board(s, objectId), itemId);
                return null;
            case "START_SIGNATURE":
                sign(s, board(s, objectId), itemId, BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS);
                signeesTurns(board(s, objectId), itemId);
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
            case "RETRIEVE_PROPERTY":
                return retrieveProperty(s, rid, objectId, itemId, data.optJSONArray("properties"), options);
            case "GET_FLOW_FROM_ITEMOBJECT":
                return new JSONObject().put("flow_id", itemFlow(board(s, objectId), data.optString("item_id")));
            case "BOARD_MOVE_FILE":
                moveFiles(s, board(s, objectId), data);
                return null;
            case "BOARD_COPY_FILE":
                // Answered once the boards' subscribers have heard of the copies, as the core syncs them first.
                s.pusher.push(answer(copyFiles(s, board(s, objectId), data, options)), rid, false);
                return "[10001]" + new JSONObject().put("code", "RESPONSE_PENDING");
            case "CREATE_PAGE_ELEMENT":
            case "CREATE_PAGE_SIGNATURE_ELEMENT":
                String element = pageItem(s, board(s, objectId), itemId, "elements", data);
                return new JSONObject().put(type.equals("CREATE_PAGE_ELEMENT") ? "item_id" : "element_id", element);
            case "DELETE_PAGE_ELEMENT":
                dropElements(board(s, objectId), itemId, data.optJSONArray("elements"));
                return null;
            case "UPDATE_PAGE_VECTOR":
                updateVector(s, board(s, objectId), itemId, data);
                return null;
            case "CREATE_PAGE_COMMENT":
            case "UPLOAD_PAGE_COMMENT":
                // a recorded comment: its clip kept as a voice message's is
                File recorded = type.equals("UPLOAD_PAGE_COMMENT") ? store(new File(data.optString("path"))) : null;
                boolean positioned = data.has("index_x");
                String pageComment = pageItem(s, board(s, objectId), itemId,
                        positioned ? "page_position_comments" : "page_comments", data);
                if (recorded != null) {
                    clip(board(s, objectId), pageComment, recorded, data);
                }
                return new JSONObject().put(positioned ? "comment_id" : "item_id", pageComment);
            case "ASSIGN_PAGE_SIGNATURE_ELEMENT":
            case "UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE":
            case "UPDATE_PAGE_SIGNATURE_ELEMENT":
            case "LOCAL_UPDATE_SIGNATURE_ELEMENT":
                signatureElement(board(s, objectId), type, itemId, data);
                return null;
            case "DECLINE_SIGNATURE_ELEMENTS":
                decline(s, board(s, objectId), itemId, data.optString("message"));
                return null;
            case "GET_ORG_GROUP_CAP":
                return new JSONObject().put("group_cap", groupCap(data.optString("group_id")));
            case "SEARCH_ORG_MEMBER":
                return orgMembers(objectId, data.optString("keyword"));
            case "GET_PAGES_FILES_FOLDERS_PUBLIC_URL":
                return publicLink(s, board(s, objectId), data);
            case "CREATE_SIGNATURE_SIGNEE":
                return new JSONObject().put("signee_id", signee(board(s, objectId), itemId, data));
            case "GET_RESOURCE_PATH":
                return new JSONObject().put("properties", new JSONObject().put("resource_path",
                        elementResource(board(s, objectId), itemId, data.optString("resource_name"))));
            case "GET_SIGNEE":
                return new JSONObject().put("signee_id", findSignee(board(s, objectId), itemId,
                        data.optString("user_id", null), data.optString("email", null)));
            case "BOARD_GET_BOTS":
                JSONArray bots = new JSONArray();
                String botsBoard = board(s, objectId);
                for (String id : list(botsBoard, "bots", null)) {
                    bots.put(new JSONObject(record(botsBoard, id)));
                }
                return new JSONObject().put("bots", bots);
            case "FEED_SET_FAVORITE":
            case "FEED_REMOVE_FAVORITE":
                favorite(s, board(s, objectId), item(objectId, "feeds", itemId), type.equals("FEED_SET_FAVORITE"));
                return null;
            case "UPDATE_NOTIFICATION_LEVEL":
                String leveled = board(s, req.optString("item_id"));
                record(s.userId, leveled).put("push_notification_level", data.optInt("push_notification_level"));
                changed(s.userId, "boards", leveled, "UPDATE");
                return null;
            case "GET_USER_CAP":
                // The org's caps where it keeps some; none kept, no limits are told.
                Object caps = record(String.valueOf(me.get("org_id")), "").get("@user_cap");
                return caps == null ? new JSONObject() : new JSONObject().put("user_cap", new JSONObject((Map<?, ?>) caps));
            case "UPLOAD_COMMENT":
                return new JSONObject().put("id", voiceComment(s, board(s, objectId), data));
            case "BOARD_COPY_RESOURCE":
                copyResource(s, board(s, objectId), item(objectId, "feeds", data.optString("feed_id")),
                        board(s, data.optString("to_board_id")));
                return null;
            case "SEARCH_BOARD_CONTENT":
                return searchBoard(board(s, objectId), data.optString("keyword").toLowerCase());
            case "SET_RECORDING_STATE":
            case "SET_DESKTOP_SHARING_STATE":
            case "MEET_INVITE_IN_MEET":
            case "SET_PRESENTER":
            case "SWITCH_PAGE":
            case "STOP_PAGE_SHARING":
            case "MEET_LOCK":
            case "MEET_UNLOCK":
            case "SET_HOST":
            case "RECLAIM_HOST":
            case "REMOVE_ROSTER":
            case "MUTE_ALL_V2":
            case "VIDEO_UPDATE_STATUS":
                meetControl(s, type, board(s, objectId), data);
                return null;
            case "AGENT_REQUEST_LIST_FOLDER":
                listAgentFolder(s, itemId);
                return null;
            case "AGENT_REQUEST_UPLOAD_RESOURCE":
                Map<String, Object> entry = record(s.userId, item(s.userId, "entries", data.getString("entry_id")));
                upload(s, rid, board(s, data.getString("board_id")), "", new JSONObject()
                        .put("path", entry.get("@path")).put("name", entry.get("name")), null);
                return null;
            case "AGENT_REQUEST_SET_PASSCODE":
                Map<String, Object> agent = record(s.userId, item(s.userId, "agents", itemId));
                agent.put("@passcode", data.getString("passcode"));
                agent.put("has_passcode", true);
                changed(s.userId, "agents", itemId, "UPDATE");
                return null;
            case "GET_MEET_OWNER_USER_CAP":
                // What the meet's owner may use in it: this server's audio and recording, no telephony.
                meetBoard(data.getString("session_key"));
                return new JSONObject().put("user_cap", new JSONObject().put("allow_meet_voip", true)
                        .put("allow_meet_recording", true).put("allow_meet_telephony", false));
            case "USER_CREATE_CALL_LOG":
                return new JSONObject().put("call_log_id", createCallLog(s.userId, data));
            case "USER_UPDATE_CALL_LOG":
                updateCallLog(s.userId, itemId, data);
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

    /** The org's users whose name holds keyword (all without one), each an item of the org that shows its user through. */
    private JSONObject orgMembers(String orgId, String keyword) throws JSONException {
        JSONArray members = new JSONArray();
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : new ArrayList<>(objects.entrySet())) {
            Map<String, Object> r = e.getValue().get("");
            if (r != null && "user".equals(r.get("@kind")) && orgId.equals(r.get("org_id"))
                    && String.valueOf(r.get("name")).toLowerCase().contains(keyword.toLowerCase())) {
                Map<String, Object> member = record(orgId, e.getKey());
                member.put("@kind", "group_users");
                member.put("@ref", e.getKey());
                members.put(new JSONObject().put("id", e.getKey()));
            }
        }
        return new JSONObject().put("group_users", members);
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
        if (!items.containsKey(s.userId) || Boolean.TRUE.equals(items.get(s.userId).get("is_deleted"))) {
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
        if (objects.get(boardId).containsKey(userId) && !Boolean.TRUE.equals(record(boardId, userId).get("is_deleted"))) {
            return;
        }
        objects.get(boardId).remove(userId);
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

    /** The user's conversation whose other members are the invitees, if there is one. */
    private String conversation(Session s, List<String> invitees) {
        for (String boardId : list(s.userId, "boards", null)) {
            List<String> others = list(boardId, "users", null);
            others.remove(s.userId);
            if (Boolean.TRUE.equals(record(boardId, "").get("isconversation"))
                    && others.size() == invitees.size() && others.containsAll(invitees)) {
                return boardId;
            }
        }
        return null;
    }

    /** The users data names: by id, unique id in the user's org or another, or email. */
    private List<String> invitees(Session s, JSONObject data) throws JSONException, Refused {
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
        return invitees;
    }

    private void invite(Session s, String boardId, JSONObject data, JSONObject options) throws JSONException, Refused {
        List<String> invitees = invitees(s, data);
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

    /** The member's record stays, marked deleted, so that the board's feeds still name them. */
    private void leave(String boardId, String userId) {
        record(boardId, userId).put("is_deleted", true);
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

    /** A new board of the caller's named name, with boardId's description, files and to-dos (not its members or messages). */
    private String duplicateBoard(Session s, String boardId, String name) throws JSONException, Refused {
        String copy = createBoard(s, name, false, false);
        record(copy, "").put("description", record(boardId, "").get("description"));
        copyFiles(s, boardId, new JSONObject().put("to_board_id", copy).put("files", new JSONArray(list(boardId, "files", null))), null);
        for (String todoId : list(boardId, "todos", null)) {
            copyTodo(s, boardId, todoId, copy);
        }
        return copy;
    }

    private void deleteBoard(Session s, String boardId) throws Refused {
        if (!s.userId.equals(record(boardId, "").get("owner"))) {
            // A member's delete is their leaving the board.
            leave(boardId, s.userId);
            feed(s, boardId, BinderFeedType.FEED_RELATIONSHIP_LEAVE, "effected_user", s.userId);
            return;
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

    /**
     * Keeps a copy of the file at data.path and converts it into pages, as the server does: an image
     * is one page, a PDF one page per PDF page, a whiteboard (no file) one blank page. Answers
     * pending, then the file id once stored.
     */
    private String upload(Session s, String rid, String boardId, String folderId, JSONObject data, JSONObject options)
            throws JSONException, Refused {
        boolean whiteboard = "whiteboard".equals(data.optString("type"));
        File source = new File(data.optString("path"));
        if (!whiteboard && !source.isFile()) {
            throw new Refused(404, "no file at " + data.optString("path"));
        }
        String fileId = data.optString("upload_file_id", newId("FI"));
        String resourceId = whiteboard ? null : newId("R");
        File stored = whiteboard ? null : new File(new File(System.getProperty("java.io.tmpdir"), "belrazo-server"), resourceId);
        if (!whiteboard) {
            try {
                stored.getParentFile().mkdirs();
                Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new Refused(500, e.getMessage());
            }
        }
        String name = !data.optString("name").isEmpty() ? data.optString("name")
                : whiteboard ? "Whiteboard" : source.getName();
        if (!whiteboard) {
            Map<String, Object> resource = record(boardId, resourceId);
            resource.put("@kind", "resources");
            resource.put("name", name);
            resource.put("original_name", name);
            resource.put("@path", stored.getPath());
            resource.put("content_length", stored.length());
            resource.put("creator", s.userId);
            resource.put("status", 30);
        }
        List<String> pages = new ArrayList<>();
        for (Map<String, Object> converted : PageConverter.convert(stored, data)) {
            String pageId = newId("P");
            Map<String, Object> page = record(boardId, pageId);
            page.putAll(converted);
            page.put("@kind", "pages");
            page.put("file", fileId);
            page.put("name", name);
            page.put("page_number", pages.size() + 1);
            page.put("original_resource", resourceId);
            page.put("has_original_resource", resourceId != null);
            page.put("is_server_page", true);
            page.put("creator", s.userId);
            page.put("created_time", now());
            pages.add(pageId);
        }
        Map<String, Object> file = record(boardId, fileId);
        file.put("@kind", "files");
        file.put("name", name);
        file.put("board_id", boardId);
        file.put("creator", s.userId);
        file.put("created_time", now());
        file.put("updated_time", now());
        file.put("original_resource", resourceId);
        file.put("first_page", pages.get(0));
        file.put("page_count", (long) pages.size());
        file.put("total_page_count", pages.size());
        file.put("converted_page_count", pages.size());
        file.put("is_server_file", true);
        file.put("file_covert_status", 30);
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

    /** A public link to files, pages or folders of the board: the server keeps what it shows. */
    private JSONObject publicLink(Session s, String boardId, JSONObject data) throws JSONException, Refused {
        List<String> shared = new ArrayList<>();
        for (String kind : new String[] {"files", "pages", "folders"}) {
            JSONArray ids = data.optJSONArray(kind);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                shared.add(item(boardId, kind, ids.getString(i)));
            }
        }
        if (shared.isEmpty()) {
            throw new Refused(400, "nothing to share");
        }
        String linkId = newId("L");
        Map<String, Object> link = record(boardId, linkId);
        link.put("@kind", "public_links");
        link.put("creator", s.userId);
        link.put("items", shared);
        link.put("created_time", now());
        String base = "https://" + HOST + "/view/" + boardId + "/" + linkId;
        return new JSONObject().put("url", base).put("picture_url", base + "/picture").put("download_url", base + "/download");
    }

    /** The thread of a file, page or other item of the board, opened when first asked for. */
    private String itemFlow(String boardId, String itemId) throws Refused {
        Map<String, Object> r = objects.get(boardId).get(itemId);
        if (r == null || Boolean.TRUE.equals(r.get("is_deleted"))) {
            throw new Refused(404, "no item " + itemId);
        }
        if (r.get("@flow") == null) {
            String flowId = newId("FL");
            Map<String, Object> flow = record(boardId, flowId);
            flow.put("@kind", "flows");
            flow.put("board_id", boardId);
            flow.put("base_object", itemId);
            flow.put("base_object_type", "pages".equals(r.get("@kind")) ? 20 : "files".equals(r.get("@kind")) ? 70
                    : "todos".equals(r.get("@kind")) ? 40 : 0);
            if ("todos".equals(r.get("@kind"))) {
                flow.put("flow_is_todo", true);
            }
            flow.put("created_time", now());
            r.put("@flow", flowId);
        }
        return (String) r.get("@flow");
    }

    /** Moves files to a folder of this board, of another of the user's boards, or of a new board. */
    private void moveFiles(Session s, String boardId, JSONObject data) throws JSONException, Refused {
        String toBoard = data.has("to_new_board_name") ? createBoard(s, data.getString("to_new_board_name"), false, false)
                : board(s, data.optString("to_board_id", boardId));
        String toFolder = data.optString("to_folder_id", "");
        if (!toFolder.isEmpty()) {
            item(toBoard, "folders", toFolder);
        }
        JSONArray files = data.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            String fileId = item(boardId, "files", files.getString(i));
            if (!toBoard.equals(boardId)) {
                for (String id : new ArrayList<>(objects.get(boardId).keySet())) {
                    Map<String, Object> r = record(boardId, id);
                    if (id.equals(fileId) || fileId.equals(r.get("file")) || id.equals(record(boardId, fileId).get("original_resource"))) {
                        Map<String, Object> moved = new LinkedHashMap<>(r);
                        moved.put("board_id", toBoard);
                        objects.get(toBoard).put(id, moved);
                        if (!id.equals(fileId)) {
                            r.put("is_deleted", true);
                        }
                    }
                }
                remove(boardId, "files", fileId);
            }
            record(toBoard, fileId).put("parent", toFolder);
            record(toBoard, fileId).put("updated_time", now());
            // Within the board the file leaves the listing it was in; the other folder lists it when next read.
            changed(toBoard, "files", fileId, toBoard.equals(boardId) ? "DELETE" : "ADD");
        }
    }

    /** Copies files, with their pages and original content, into the board to_board_id under new ids. */
    private JSONObject copyFiles(Session s, String boardId, JSONObject data, JSONObject options) throws JSONException, Refused {
        String toBoard = board(s, data.getString("to_board_id"));
        JSONArray files = data.optJSONArray("files");
        JSONArray copies = new JSONArray();
        for (int i = 0; files != null && i < files.length(); i++) {
            String fileId = item(boardId, "files", files.getString(i));
            Map<String, String> ids = new LinkedHashMap<>();
            ids.put(fileId, newId("FI"));
            for (String id : new ArrayList<>(objects.get(boardId).keySet())) {
                if (fileId.equals(record(boardId, id).get("file")) || id.equals(record(boardId, fileId).get("original_resource"))) {
                    ids.put(id, newId(id.replaceAll("\\d", "")));
                }
            }
            for (Map.Entry<String, String> copied : ids.entrySet()) {
                Map<String, Object> copy = record(toBoard, copied.getValue());
                copy.putAll(record(boardId, copied.getKey()));
                copy.replaceAll((key, value) -> ids.containsKey(value) ? ids.get(value) : value);
            }
            String copyId = ids.get(fileId);
            Map<String, Object> file = record(toBoard, copyId);
            file.put("board_id", toBoard);
            file.put("parent", data.optString("to_folder_id", ""));
            file.put("creator", s.userId);
            file.put("created_time", now());
            changed(toBoard, "files", copyId, "ADD");
            for (String pageId : ids.values()) {
                if ("pages".equals(record(toBoard, pageId).get("@kind"))) {
                    send(toBoard, "files", answer(new JSONObject().put("files", new JSONArray().put(new JSONObject()
                            .put("id", copyId).put("operation", "PAGE_CREATE").put("page_id", pageId)))));
                }
            }
            if (options == null || !options.optBoolean("supress_feed")) {
                flow(toBoard, feed(s, toBoard, BinderFeedType.FEED_PAGES_CREATE, "file", copyId), 70, copyId);
            }
            copies.put(new JSONObject().put("id", copyId));
        }
        return new JSONObject().put("files", copies);
    }

    /**
     * Answers the named properties of an item; a path property is a download, answered with the
     * server's copy of that content (a resource's file, a page's background, thumbnail or vector).
     */
    private Object retrieveProperty(Session s, String rid, String objectId, String itemId, JSONArray names,
                                    JSONObject options) throws JSONException, Refused {
        JSONObject values = new JSONObject();
        Map<String, Object> r = record(objectId, itemId);
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.getString(i);
            String key = name.equals("path") || name.equals("with_annotation_path") ? "@path"
                    : name.equals("original_image_path") ? "@background" : name.endsWith("_path") ? "@" + name.replace("_path", "") : null;
            Object value = key == null ? null : r.get(key);
            values.putOpt(name, value != null ? value : property(s, objectId, itemId, name));
        }
        if (values.length() == 0) {
            // Nothing to fetch (no picture, no cover set, no such content).
            throw new Refused(404, "no " + names + " on " + objectId + "/" + itemId);
        }
        return new JSONObject().put("properties", values);
    }

    /** An element, comment or position comment made on a page, kept under the page. */
    private String pageItem(Session s, String boardId, String pageId, String kind, JSONObject data) throws Refused {
        Map<String, Object> page = record(boardId, item(boardId, "pages", pageId));
        String id = newId(kind.equals("elements") ? "E" : "C");
        Map<String, Object> r = record(boardId, id);
        r.put("@kind", kind);
        r.put("page", pageId);
        r.put("board_id", boardId);
        r.put("creator", s.userId);
        r.put("created_time", now());
        r.put("updated_time", now());
        r.put("svg_tag", data.optString("svg_tag", null));
        r.put("svg_tag_type", data.optLong("type"));
        r.put("text", data.optString("text", null));
        r.put("x", data.optLong("index_x"));
        r.put("y", data.optLong("index_y"));
        String count = kind.equals("elements") ? "elements_count" : kind.equals("page_comments") ? "comments_count" : "position_comments_count";
        long index = onPage(boardId, kind, pageId);
        r.put("position_comment_index", index);
        page.put(count, index);
        changed(boardId, kind, id, "ADD");
        changed(boardId, "pages", pageId, "UPDATE");
        if (!kind.equals("elements")) {
            r.put("actor", s.userId);
            String feedId = activity(s, boardId, itemFlow(boardId, pageId), BinderFeedType.FEED_PAGES_COMMENT,
                    kind.substring(0, kind.length() - 1), id);
            record(boardId, feedId).put("is_position_comment", kind.equals("page_position_comments"));
        }
        return id;
    }

    /** Erases elements of the page (a stroke undone or rubbed out), told to the page's subscribers. */
    private void dropElements(String boardId, String pageId, JSONArray elements) throws JSONException, Refused {
        Map<String, Object> page = record(boardId, item(boardId, "pages", pageId));
        for (int i = 0; elements != null && i < elements.length(); i++) {
            remove(boardId, "elements", item(boardId, "elements", elements.getString(i)));
        }
        page.put("elements_count", onPage(boardId, "elements", pageId));
        changed(boardId, "pages", pageId, "UPDATE");
    }

    /** How many items of the kind the page has. */
    private long onPage(String boardId, String kind, String pageId) {
        return list(boardId, kind, null).stream().filter(e -> pageId.equals(record(boardId, e).get("page"))).count();
    }

    /** Keeps the page's drawing (its vector file) in the server's store. */
    private void updateVector(Session s, String boardId, String pageId, JSONObject data) throws Refused {
        Map<String, Object> page = record(boardId, item(boardId, "pages", pageId));
        File vector = store(new File(data.optString("file_path")));
        page.put("@vector", vector.getPath());
        page.put("has_vector", true);
        page.put("vector", now());
        page.put("vector_size", vector.length());
        page.put("updated_time", now());
        changed(boardId, "pages", pageId, "UPDATE");
    }

    /** The pages of a board's file. */
    private List<String> pagesOf(String boardId, String fileId) {
        List<String> pages = list(boardId, "pages", null);
        pages.removeIf(id -> !fileId.equals(record(boardId, id).get("file")));
        return pages;
    }

    /** A signature's document: copies of the pages of the file it was made from. */
    private void signaturePages(String boardId, String signatureId, String fileId) {
        Map<String, Object> signature = record(boardId, signatureId);
        List<String> pages = pagesOf(boardId, fileId);
        for (String pageId : pages) {
            String copyId = newId("P");
            Map<String, Object> copy = record(boardId, copyId);
            copy.putAll(record(boardId, pageId));
            copy.put("file", signatureId);
            copy.put("is_signature", true);
            copy.remove("@flow");
            if (!signature.containsKey("first_page")) {
                signature.put("first_page", copyId);
            }
        }
        signature.put("page_count", (long) pages.size());
        signature.put("total_page_count", pages.size());
        signature.put("is_server_file", true);
        signature.put("file_covert_status", 30);
        signature.put("board_id", boardId);
    }

    /** A signer of a signature: a member (user_id) or someone invited by email. */
    private String signee(String boardId, String signatureId, JSONObject data) throws Refused {
        item(boardId, "signatures", signatureId);
        String signeeId = newId("SG");
        Map<String, Object> signee = record(boardId, signeeId);
        signee.put("@kind", "signees");
        signee.put("@in", signatureId);
        signee.put("actor", data.optString("user_id", null));
        signee.put("email", data.optString("email", null));
        signee.put("created_time", now());
        changed(boardId, "signees", signeeId, "ADD");
        return signeeId;
    }

    /** A signature field: assigned to a signee, given the signer's image (kept on its page), filled in and signed. */
    private void signatureElement(String boardId, String type, String itemId, JSONObject data) throws Refused {
        if (type.equals("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE")) {
            Map<String, Object> page = record(boardId, item(boardId, "pages", itemId));
            page.put("@resource " + data.optString("resource_name"), store(new File(data.optString("resource_path"))).getPath());
            return;
        }
        Map<String, Object> element = record(boardId, item(boardId, "elements", itemId));
        if (type.equals("ASSIGN_PAGE_SIGNATURE_ELEMENT")) {
            Object former = element.put("signee", item(boardId, "signees", data.optString("signee_id")));
            if (former != null) {
                fields(boardId, (String) former).remove(itemId);
            }
            fields(boardId, (String) element.get("signee")).add(itemId);
        } else {
            element.put("svg_tag", data.optString("svg_tag", (String) element.get("svg_tag")));
            element.put("is_signed", data.optBoolean("is_signed"));
        }
        element.put("updated_time", now());
        changed(boardId, "elements", itemId, "UPDATE");
    }

    /** Where an element's image (a signer's signature, uploaded to its page) is kept; 404 when none. */
    private String elementResource(String boardId, String elementId, String name) throws Refused {
        Object page = record(boardId, item(boardId, "elements", elementId)).get("page");
        Object path = record(boardId, String.valueOf(page)).get("@resource " + name);
        if (path == null) {
            throw new Refused(404, "no resource " + name + " on " + elementId);
        }
        return (String) path;
    }

    /** The signees of a signature, in the order they were added. */
    private List<String> signees(String boardId, String signatureId) {
        List<String> ids = list(boardId, "signees", null);
        ids.removeIf(id -> !signatureId.equals(record(boardId, id).get("@in")));
        return ids;
    }

    /** The signee of a signature that a member (user id) or an invited email is; 404 when none. */
    private String findSignee(String boardId, String signatureId, String userId, String email) throws Refused {
        String id = signeeOf(boardId, item(boardId, "signatures", signatureId), userId, email);
        if (id == null) {
            throw new Refused(404, "no signee of " + signatureId);
        }
        return id;
    }

    /** The signee of a signature that a member (user id) or an invited email is; null when none. */
    private String signeeOf(String boardId, String signatureId, String userId, String email) {
        for (String id : signees(boardId, signatureId)) {
            Map<String, Object> signee = record(boardId, id);
            if (userId != null ? userId.equals(signee.get("actor")) : email != null && email.equals(signee.get("email"))) {
                return id;
            }
        }
        return null;
    }

    /** The signature fields assigned to a signee (its elements). */
    @SuppressWarnings("unchecked")
    private List<String> fields(String boardId, String signeeId) {
        return (List<String>) record(boardId, signeeId).computeIfAbsent("elements", k -> new ArrayList<String>());
    }

    /** A signature sent out: its first signee with fields signs now, the others wait their turn. */
    private void signeesTurns(String boardId, String signatureId) {
        boolean first = true;
        for (String signeeId : signees(boardId, signatureId)) {
            if (!fields(boardId, signeeId).isEmpty()) {
                record(boardId, signeeId).put("status", first ? BinderSigneeStatus.SIGNING : BinderSigneeStatus.PENDING);
                record(boardId, signeeId).put("updated_time", now());
                changed(boardId, "signees", signeeId, "UPDATE");
                first = false;
            }
        }
    }

    /**
     * The caller's signee submits its fields (its status and is_submitted): when another signee with fields has yet
     * to sign, it takes its turn and the signature stays out, else the signature is finished.
     */
    private void submit(Session s, String boardId, String signatureId) throws Refused {
        Map<String, Object> signature = record(boardId, item(boardId, "signatures", signatureId));
        String next = null;
        for (String signeeId : signees(boardId, signatureId)) {
            Map<String, Object> signee = record(boardId, signeeId);
            if (next == null && !s.userId.equals(signee.get("actor")) && !Boolean.TRUE.equals(signee.get("is_submitted"))
                    && !fields(boardId, signeeId).isEmpty()) {
                next = signeeId;
            }
        }
        if (next == null) {
            sign(s, boardId, signatureId, BinderSignatureStatus.SIGNATURE_STATUS_FINISHED);
        } else if (!Integer.valueOf(BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS).equals(signature.get("status"))) {
            throw new Refused(409, "signature " + signatureId + " is not out for signing");
        }
        for (String signeeId : signees(boardId, signatureId)) {
            Map<String, Object> signee = record(boardId, signeeId);
            if (s.userId.equals(signee.get("actor")) || signeeId.equals(next)) {
                signee.put("is_submitted", !signeeId.equals(next));
                signee.put("status", signeeId.equals(next) ? BinderSigneeStatus.SIGNING : BinderSigneeStatus.COMPLETED);
                signee.put("updated_time", now());
                changed(boardId, "signees", signeeId, "UPDATE");
            }
        }
        if (next != null) {
            signature.put("updated_time", now());
            changed(boardId, "signatures", signatureId, "UPDATE");
        }
    }

    /** A signer declines a signature that is out for signing. */
    private void decline(Session s, String boardId, String signatureId, String message) throws Refused {
        Map<String, Object> signature = record(boardId, item(boardId, "signatures", signatureId));
        if (!Integer.valueOf(BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS).equals(signature.get("status"))) {
            throw new Refused(409, "signature " + signatureId + " is not out for signing");
        }
        signature.put("status", BinderSignatureStatus.SIGNATURE_STATUS_DECLINED);
        signature.put("is_signing", false);
        signature.put("decline_message", message);
        signature.put("updated_time", now());
        String declining = signeeOf(boardId, signatureId, s.userId, null);
        if (declining != null) {
            Map<String, Object> signee = record(boardId, declining);
            signee.put("status", BinderSigneeStatus.DECLINED);
            signee.put("decline_reason", message);
            signee.put("updated_time", now());
            changed(boardId, "signees", declining, "UPDATE");
        }
        changed(boardId, "signatures", signatureId, "UPDATE");
        feed(s, boardId, BinderFeedType.FEED_SIGNATURE_STATUS_UPDATE, "feed_signature_file", signatureId);
    }

    /** The capabilities the org keeps; its members' privileges are those of a new org unless it sets its own. */
    private JSONObject groupCap(String orgId) throws JSONException {
        Map<String, Object> org = objects.containsKey(orgId) ? record(orgId, "") : new LinkedHashMap<>();
        JSONObject cap = new JSONObject();
        for (String name : new String[] {"has_branding", "has_board_owner_delegate", "is_board_delegate_option_enabled",
                "hide_belrazo_logo", "has_sip"}) {
            cap.put(name, Boolean.TRUE.equals(org.get(name)));
        }
        cap.put("board_owner_privileges", org.getOrDefault("board_owner_privileges", 16380L));
        cap.put("board_editor_privileges", org.getOrDefault("board_editor_privileges", 16364L));
        cap.put("board_viewer_privileges", org.getOrDefault("board_viewer_privileges", 12288L));
        return cap;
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
        if (property.equals("effected_users")) {
            Object user = record(objectId, item(board(s, objectId), "feeds", itemId)).get("effected_user");
            return new JSONObject().put(property, user == null ? new JSONArray()
                    : new JSONArray().put(new JSONObject().put("id", user)));
        }
        if (property.equals("reference_files")) {
            Map<String, Object> reference = record(objectId, item(board(s, objectId), "todo_references", itemId));
            return new JSONObject().put(property, new JSONArray().put(new JSONObject()
                    .put("id", reference.get("@target")).put("type", reference.get("@type"))));
        }
        if (property.equals("signee")) {
            JSONArray signees = new JSONArray();
            for (String id : signees(board(s, objectId), item(objectId, "signatures", itemId))) {
                signees.put(new JSONObject().put("id", id));
            }
            return new JSONObject().put(property, signees);
        }
        if (property.equals("agents") && objectId.equals(s.userId)) {
            desktopAgent(s.userId);
        }
        if (property.equals("entries") && objectId.equals(s.userId)) {
            JSONArray entries = new JSONArray();
            for (String id : list(s.userId, "entries", null)) {
                if (itemId.equals(record(s.userId, id).get("@parent"))) {
                    entries.put(new JSONObject().put("id", id));
                }
            }
            return new JSONObject().put("entries", entries);
        }
        if (!objectId.equals(s.userId)) {
            board(s, objectId);
        }
        if ((property.equals("mentionmes") || property.equals("favorites")) && !objectId.equals(s.userId)) {
            // A chat's own mentions or favourites (its search's): its feeds among the user's entries.
            JSONArray feeds = new JSONArray();
            for (String entryId : list(s.userId, property, null)) {
                if (objectId.equals(record(s.userId, entryId).get("@board"))) {
                    feeds.put(new JSONObject().put("id", record(s.userId, entryId).get("@feed")));
                }
            }
            return new JSONObject().put(property, feeds);
        }
        String kind = property.equals("meets") ? "boards" : property;
        if (subscribe) {
            // a page's elements are its own: they are sent to the subscribers of that page alone
            subscribe(s, rid, objectId, kind.equals("elements") ? "elements of " + itemId : kind, "RETRIEVE_LIST");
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
        if (property.equals("elements") || property.startsWith("page_")) {
            ids.removeIf(id -> !itemId.equals(record(objectId, id).get("page")));
        }
        if (property.equals("meets")) {
            ids.removeIf(id -> !Boolean.TRUE.equals(record(id, "").get("is_meet")));
        }
        if (property.equals("files") && "is_load_pages".equals(filter)) {
            // each file with its pages, as a meet's page list asks for them
            JSONArray withPages = new JSONArray();
            for (String id : ids) {
                JSONArray pages = new JSONArray();
                for (String pageId : pagesOf(objectId, id)) {
                    pages.put(new JSONObject().put("id", pageId));
                }
                withPages.put(new JSONObject().put("id", id).put("pages", pages));
            }
            return new JSONObject().put(property, withPages);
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
        Map<String, Object> flow = record(boardId, (String) record(boardId, checklistId).get("@in"));
        flow.merge("total_actions", 1L, (a, b) -> (Long) a + (Long) b);
        changed(boardId, "checklist_tasks", taskId, "ADD");
        return taskId;
    }

    /** Renames a checklist task or ticks it (or not); its thread counts the ticked tasks. */
    private void updateChecklistTask(String boardId, String taskId, JSONObject data) {
        Map<String, Object> task = record(boardId, taskId);
        if (data.has("name")) {
            task.put("name", data.optString("name"));
        }
        if (data.has("is_completed") && data.optBoolean("is_completed") != Boolean.TRUE.equals(task.get("is_completed"))) {
            task.put("is_completed", data.optBoolean("is_completed"));
            Map<String, Object> flow = record(boardId, (String) record(boardId, (String) task.get("@in")).get("@in"));
            flow.merge("total_completed_actions", data.optBoolean("is_completed") ? 1L : -1L, (a, b) -> (Long) a + (Long) b);
        }
        changed(boardId, "checklist_tasks", taskId, "UPDATE");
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
        String feedId = newId("F");
        record(boardId, feedId).put("effected_user", memberId);
        feed(s, boardId, feedId, BinderFeedType.FEED_TODO_ASSIGN, "todo", todoId);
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
        signaturePages(boardId, signatureId, fileId);
        changed(boardId, "signatures", signatureId, "ADD");
        return signatureId;
    }

    /** Moves a signature on: sent out for signing (by its creator), then signed; its creator may sign it at once (Sign Now). */
    private void sign(Session s, String boardId, String signatureId, int status) throws Refused {
        Map<String, Object> signature = record(boardId, item(boardId, "signatures", signatureId));
        int current = (Integer) signature.get("status");
        if (status == BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS
                ? current != BinderSignatureStatus.SIGNATURE_STATUS_PREPARING || !s.userId.equals(signature.get("creator"))
                : current != BinderSignatureStatus.SIGNATURE_STATUS_IN_PROGRESS && (current != BinderSignatureStatus.SIGNATURE_STATUS_PREPARING
                        || !s.userId.equals(signature.get("creator")))) {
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
        meet.put("@call", callFlag(data.optJSONArray("tags")));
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
            // the number of its roster id, which the audio stand-in takes as the user's own stream
            roster.put("ssrc", Long.parseLong(rosterId.substring(2)));
            if (rosterName != null) {
                roster.put("name", rosterName);
            }
        }
        Map<String, Object> roster = record(boardId, rosterId);
        roster.put("isonline", true);
        roster.put("is_deleted", false);
        roster.put("invite_response", 2);  // JOINED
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
        if (Boolean.TRUE.equals(meet.get("@call"))) {
            callEnded(boardId);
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

    // ---- favourites, mentions, voice messages, forwarding, search in a board ----

    /**
     * An entry of the user's list kind ("favorites", "mentionmes"): an object of its own whose last_feed
     * is the feed, shown through the board's own record of it.
     */
    private void userEntry(String userId, String kind, String boardId, String feedId) {
        String entryId = newId("E");
        Map<String, Object> entry = record(userId, entryId);
        entry.put("@kind", kind);
        entry.put("@feed", feedId);
        entry.put("@board", boardId);
        // The entry shows the board's items (the feed, its message, its sender) as they are.
        Map<String, Map<String, Object>> shown = new LinkedHashMap<>(objects.get(boardId));
        shown.put("", new LinkedHashMap<>(record(boardId, "")));
        shown.get("").put("last_feed", feedId);
        objects.put(entryId, shown);
        changed(userId, kind, entryId, "ADD");
    }

    private void favorite(Session s, String boardId, String feedId, boolean on) {
        record(boardId, feedId).put("is_favorite", on);
        record(boardId, feedId).put("favorite_timestamp", on ? now() : 0L);
        for (String entryId : list(s.userId, "favorites", null)) {
            if (feedId.equals(record(s.userId, entryId).get("@feed"))) {
                remove(s.userId, "favorites", entryId);
            }
        }
        if (on) {
            userEntry(s.userId, "favorites", boardId, feedId);
        }
        changed(boardId, "feeds", feedId, "UPDATE");
    }

    /** Each member named in data.mentioned_user_ids gets the message's feed among their mentions. */
    private void mentions(String boardId, String commentId, JSONObject data) {
        JSONArray ids = data.optJSONArray("mentioned_user_ids");
        for (String feedId : list(boardId, "feeds", null)) {
            if (commentId.equals(record(boardId, feedId).get("board_comment"))) {
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    if (objects.get(boardId).containsKey(ids.optString(i))) {
                        userEntry(ids.optString(i), "mentionmes", boardId, feedId);
                    }
                }
            }
        }
    }

    /**
     * A voice message: the recording at data.path is kept, and the message's feed replaces the upload's placeholder;
     * one with an original item is a reply in that item's thread, as a text reply is.
     */
    private String voiceComment(Session s, String boardId, JSONObject data) throws Refused {
        File stored = store(new File(data.optString("path")));
        if (data.has("original_comment") || data.has("original_file")) {
            return clip(boardId, reply(s, boardId, data), stored, data);
        }
        String commentId = newId("C");
        Map<String, Object> comment = record(boardId, commentId);
        comment.put("@kind", "comments");
        comment.put("binder_id", boardId);
        comment.put("actor", s.userId);
        comment.put("text", data.optString("text"));
        clip(boardId, commentId, stored, data);
        comment.put("created_time", now());
        changed(boardId, "comments", commentId, "ADD");
        String feedId = feed(s, boardId, data.optString("upload_id", newId("F")), BinderFeedType.FEED_BOARD_COMMENT,
                "board_comment", commentId);
        flow(boardId, feedId, 10, commentId);
        return commentId;
    }

    /** The kept recording stored (of data.duration ms) is the clip of the comment or page comment commentId. */
    private String clip(String boardId, String commentId, File stored, JSONObject data) {
        Map<String, Object> comment = record(boardId, commentId);
        comment.put("has_media", true);
        comment.put("media_path", stored.getPath());
        comment.put("media_size", stored.length());
        comment.put("media_duration", data.optLong("duration"));
        return commentId;
    }

    /** Forwards a message: a copy of it, sent by the user, in the board toBoardId. */
    private void copyResource(Session s, String boardId, String feedId, String toBoardId) throws JSONException, Refused {
        Object commentId = record(boardId, feedId).get("board_comment");
        if (commentId == null) {
            throw new Refused(400, "feed " + feedId + " holds no message");
        }
        Map<String, Object> original = record(boardId, (String) commentId);
        comment(s, toBoardId, new JSONObject().put("text", original.get("text")));
    }

    /** The board's live messages, files and to-dos whose text or name holds keyword. */
    private JSONObject searchBoard(String boardId, String keyword) throws JSONException {
        JSONArray feeds = new JSONArray();
        for (String feedId : list(boardId, "feeds", null)) {
            Object commentId = record(boardId, feedId).get("board_comment");
            if (commentId != null && !Boolean.TRUE.equals(record(boardId, (String) commentId).get("is_deleted"))
                    && String.valueOf(record(boardId, (String) commentId).get("text")).toLowerCase().contains(keyword)) {
                feeds.put(new JSONObject().put("id", feedId));
            }
        }
        JSONObject found = new JSONObject().put("feeds", feeds);
        for (String kind : new String[] {"files", "todos"}) {
            JSONArray items = new JSONArray();
            for (String id : list(boardId, kind, null)) {
                if (String.valueOf(record(boardId, id).get("name")).toLowerCase().contains(keyword)) {
                    items.put(new JSONObject().put("id", id));
                }
            }
            found.put(kind, items);
        }
        return found;
    }

    /** The meet's own roster of the caller, or a 403 when not in it. */
    private String myRoster(Session s, String boardId) throws Refused {
        Object mine = property(s, boardId, "", "myself_roster");
        if (mine == null) {
            throw new Refused(403, "not in meeting " + boardId);
        }
        return (String) mine;
    }

    private void hostOnly(Session s, String boardId, String type) throws Refused {
        if (!Boolean.TRUE.equals(property(s, boardId, "", "is_host"))) {
            throw new Refused(403, "only the host may " + type);
        }
    }

    /** A meet's controls: recording, sharing, presenter and host, lock, invitations and removal, mute all. */
    private void meetControl(Session s, String type, String boardId, JSONObject data) throws JSONException, Refused {
        Map<String, Object> meet = record(boardId, "");
        String me = myRoster(s, boardId);
        switch (type) {
            case "SET_RECORDING_STATE":
                hostOnly(s, boardId, type);
                meet.put("recording_status", data.getInt("state"));
                event(boardId, new JSONObject().put("name", "MEET_RECORDING_UPDATE").put("status", data.getInt("state")));
                break;
            case "SET_DESKTOP_SHARING_STATE":
                if (!me.equals(meet.get("presenter_roster"))) {
                    throw new Refused(403, "only the presenter shares");
                }
                record(boardId, item(boardId, "pages", data.getString("page_id"))).put("desktop_share_status", data.getInt("state"));
                event(boardId, new JSONObject().put("name", "MEET_DS_STATUS_UPDATED").put("status", data.getInt("state"))
                        .put("page_id", data.getString("page_id")));
                break;
            case "MEET_INVITE_IN_MEET":
                invite(s, boardId, data, new JSONObject().put("invite_directly", true));
                for (String userId : list(boardId, "users", null)) {
                    if (rosterOf(boardId, userId) == null) {
                        String rosterId = newId("RO");
                        Map<String, Object> roster = record(boardId, rosterId);
                        roster.put("@kind", "rosters");
                        roster.put("@ref", userId);
                        roster.put("user_id", userId);
                        roster.put("id", rosterId);
                        roster.put("invite_response", 0);  // WAIT_FOR_RESPONSE: rung, not joined
                        roster.put("isonline", false);
                        changed(boardId, "rosters", rosterId, "ADD");
                        if (Boolean.TRUE.equals(meet.get("@call"))) {
                            ring(s.userId, userId, boardId);
                        }
                    }
                }
                break;
            case "SET_PRESENTER":
                String presenter = item(boardId, "rosters", data.getString("roster_id"));
                if (!presenter.equals(me) && !Boolean.TRUE.equals(property(s, boardId, "", "is_host"))) {
                    throw new Refused(403, "only the host hands on the presenter");
                }
                meet.put("presenter_roster", presenter);
                changed(boardId, "rosters", presenter, "UPDATE");
                event(boardId, "MEET_PRESENTER_CHANGED");
                break;
            case "SWITCH_PAGE":
                meet.put("page_share_sharing_page", item(boardId, "pages", data.getString("page_id")));
                meet.put("page_share_is_started", true);
                meet.put("presenter_roster", me);
                event(boardId, "MEET_PAGE_SHARING_SWITCHED");
                break;
            case "STOP_PAGE_SHARING":
                meet.put("page_share_is_started", false);
                meet.remove("page_share_sharing_page");
                event(boardId, "MEET_PAGE_SHARING_STOPPED");
                break;
            case "MEET_LOCK":
            case "MEET_UNLOCK":
                hostOnly(s, boardId, type);
                meet.put("is_locked", type.equals("MEET_LOCK"));
                event(boardId, "MEET_LOCK_STATUS_CHANGED");
                break;
            case "SET_HOST":
                hostOnly(s, boardId, type);
                meet.put("host_roster", item(boardId, "rosters", data.getString("roster_id")));
                event(boardId, "MEET_HOST_CHANGED");
                break;
            case "RECLAIM_HOST":
                // The meet's owner (who started it) takes the host role back.
                if (!s.userId.equals(meet.get("owner"))) {
                    throw new Refused(403, "only the meet's owner reclaims the host role");
                }
                meet.put("host_roster", me);
                event(boardId, "MEET_HOST_CHANGED");
                break;
            case "REMOVE_ROSTER":
                hostOnly(s, boardId, type);
                String removed = item(boardId, "rosters", data.getString("roster_id"));
                record(boardId, removed).put("isonline", false);
                remove(boardId, "rosters", removed);
                break;
            case "MUTE_ALL_V2":
                if (!me.equals(meet.get("presenter_roster")) && !Boolean.TRUE.equals(property(s, boardId, "", "is_host"))) {
                    throw new Refused(403, "only the host or presenter mutes all");
                }
                for (String id : list(boardId, "rosters", null)) {
                    if (!id.equals(me)) {
                        record(boardId, id).put("is_voip_muted", true);
                        changed(boardId, "rosters", id, "UPDATE");
                    }
                }
                break;
            default:  // VIDEO_UPDATE_STATUS: a shared video page is played, paused or sought
                Map<String, Object> page = record(boardId, item(boardId, "pages", data.getString("page_id")));
                page.put("video_status", data.getInt("state"));
                page.put("video_timestamp", data.optLong("timestamp"));
                event(boardId, new JSONObject().put("name", "MEET_VIDEO_STATUS_UPDATE").put("page_id", data.getString("page_id"))
                        .put("status", data.getInt("state")).put("timestamp", data.optLong("timestamp")));
                break;
        }
    }

    private String rosterOf(String boardId, String userId) {
        for (String id : list(boardId, "rosters", null)) {
            if (userId.equals(record(boardId, id).get("user_id"))) {
                return id;
            }
        }
        return null;
    }

    /**
     * The web meet that the phone system opens for one of its events, organised by the org's member
     * uniqueId: a meet the member hosts, under the event's title, to which the members invitees
     * (unique ids) are invited. Returns the meet's key (its id).
     */
    public synchronized String startMeetFor(String uniqueId, String topic, String... invitees) {
        Session organizer = new Session(0, true, null, null);
        organizer.userId = user(null, "unique_id", uniqueId);
        try {
            String meetKey = startMeet(organizer, new JSONObject().put("topic", topic)).getString("meet_key");
            if (invitees.length > 0) {
                meetControl(organizer, "MEET_INVITE_IN_MEET", meetBoard(meetKey),
                        new JSONObject().put("unique_ids", new JSONArray(Arrays.asList(invitees))));
            }
            return meetKey;
        } catch (JSONException | Refused e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- desktop agents ----

    /** The folder of this machine that each user's desktop agent shares: a setting. */
    private static final String AGENT_FOLDER = System.getProperty("belrazo.agent.folder", "stubs/agent");

    /** The user's desktop agent (one per user, online), sharing the folder AGENT_FOLDER. */
    private String desktopAgent(String userId) {
        List<String> agents = list(userId, "agents", null);
        if (!agents.isEmpty()) {
            return agents.get(0);
        }
        String agentId = newId("AG");
        Map<String, Object> agent = record(userId, agentId);
        agent.put("@kind", "agents");
        agent.put("agent_id", agentId);
        agent.put("name", new File(AGENT_FOLDER).getAbsoluteFile().getName());
        agent.put("type", 30);  // a drive
        agent.put("is_online", true);
        agent.put("has_passcode", false);
        agent.put("@path", new File(AGENT_FOLDER).getAbsolutePath());
        return agentId;
    }

    /** Lists the folder of the agent or folder entry parentId as its entries (files 10, folders 20). */
    private void listAgentFolder(Session s, String parentId) throws Refused {
        Map<String, Object> parent = objects.get(s.userId).get(parentId);
        if (parent == null || parent.get("@path") == null) {
            throw new Refused(404, "no agent folder " + parentId);
        }
        File[] files = new File((String) parent.get("@path")).listFiles();
        if (files == null) {
            throw new Refused(404, "the agent can't read " + parent.get("@path"));
        }
        Arrays.sort(files);
        for (File file : files) {
            String entryId = null;
            for (String id : list(s.userId, "entries", null)) {
                if (file.getPath().equals(record(s.userId, id).get("@path"))) {
                    entryId = id;
                }
            }
            if (entryId == null) {
                entryId = newId("EN");
            }
            Map<String, Object> entry = record(s.userId, entryId);
            entry.put("@kind", "entries");
            entry.put("@parent", parentId);
            entry.put("@path", file.getPath());
            entry.put("name", file.getName());
            entry.put("type", file.isDirectory() ? 20 : 10);
            entry.put("length", file.isDirectory() ? (long) file.list().length : file.length());
            entry.put("modified", file.lastModified());
        }
    }

    // ---- call logs ----

    /** A call log of userId's (in their call_logs), from a request's fields; pushed to the user's subscriptions. */
    private String createCallLog(String userId, JSONObject data) throws JSONException {
        String logId = newId("CL");
        Map<String, Object> log = record(userId, logId);
        log.put("@kind", "call_logs");
        log.put("call_id", logId);
        log.put("sequence", nextId++);
        log.put("type", data.optInt("call_type"));
        log.put("status", data.optInt("call_status"));
        log.put("client_type", data.optInt("call_client_type"));
        log.put("peer_client_type", data.optInt("peer_client_type"));
        for (String key : new String[] {"board_id", "session_key", "peer_user_id", "peer_sip_address"}) {
            if (data.has(key)) {
                log.put(key, data.getString(key));
            }
        }
        if (data.has("peer_user_id")) {
            Map<String, Object> peer = record(data.getString("peer_user_id"), "");
            log.put("peer_first_name", peer.containsKey("first_name") ? peer.get("first_name") : peer.get("name"));
            log.put("peer_last_name", peer.get("last_name"));
        }
        log.put("created_time", now());
        log.put("updated_time", now());
        changed(userId, "call_logs", logId, "ADD");
        return logId;
    }

    private void updateCallLog(String userId, String logId, JSONObject data) throws JSONException, Refused {
        Map<String, Object> log = record(userId, item(userId, "call_logs", logId));
        int status = data.getInt("call_status");
        log.put("status", status);
        for (String key : new String[] {"board_id", "session_key"}) {
            if (data.has(key)) {
                log.put(key, data.getString(key));
            }
        }
        if (status == 130) {  // CONNECTED
            log.put("start_time", now());
        } else if (status >= 200) {  // canceled, no answer, declined, ended, failed
            log.put("end_time", now());
        }
        log.put("updated_time", now());
        changed(userId, "call_logs", logId, "UPDATE");
        // The call's other party reads the same state (answered, declined, ended) in their own log.
        if (log.get("@other") != null) {
            String[] other = ((String) log.get("@other")).split("/");
            Map<String, Object> otherLog = record(other[0], other[1]);
            for (String key : new String[] {"status", "start_time", "end_time", "updated_time"}) {
                if (log.containsKey(key)) {
                    otherLog.put(key, log.get(key));
                }
            }
            changed(other[0], "call_logs", other[1], "UPDATE");
        }
    }

    /** Whether a meet's start tags mark it as a call (API_MXCallFlag "true"), whose invitees are rung. */
    private static boolean callFlag(JSONArray tags) {
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            if (tag != null && tag.optString("key").equals("API_MXCallFlag") && tag.optString("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The member callerId calls calleeId in the call meet boardId: a VoIP call log (type 20) of each,
     * naming the other and the meet (its board and session key), joined so that an update of one is
     * read in both; the callee's is offered to him (it rings).
     */
    private void ring(String callerId, String calleeId, String boardId) {
        try {
            JSONObject call = new JSONObject().put("call_type", 20).put("call_status", 100).put("call_client_type", 10)
                    .put("peer_client_type", 10).put("board_id", boardId)
                    .put("session_key", String.valueOf(record(boardId, "").get("meet_key")));
            String callerLog = createCallLog(callerId, new JSONObject(call.toString()).put("peer_user_id", calleeId));
            String calleeLog = createCallLog(calleeId, call.put("peer_user_id", callerId));
            record(callerId, callerLog).put("@other", calleeId + "/" + calleeLog);
            record(calleeId, calleeLog).put("@other", callerId + "/" + callerLog);
            record(calleeId, calleeLog).put("@incoming", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device of userId that listens to its call logs is offered the calls to the user that still ring. */
    private void offerRingingCalls(String userId) {
        for (String id : list(userId, "call_logs", null)) {
            Map<String, Object> log = record(userId, id);
            if (Boolean.TRUE.equals(log.get("@incoming"))
                    && (Integer.valueOf(100).equals(log.get("status")) || Integer.valueOf(110).equals(log.get("status")))) {
                changed(userId, "call_logs", id, "ADD");
            }
        }
    }

    /**
     * The member callerUniqueId calls the member uniqueId from his own device, as the app's call does:
     * his call meet (tagged API_MXCallFlag) started and the callee invited into it, which rings him.
     * Returns the callee's call log.
     */
    public synchronized String offerCall(String uniqueId, String callerUniqueId) {
        Session caller = new Session(0, true, null, null);
        caller.userId = user(null, "unique_id", callerUniqueId);
        String calleeId = user(null, "unique_id", uniqueId);
        try {
            JSONObject start = new JSONObject().put("topic", record(caller.userId, "").get("first_name") + "'s call")
                    .put("tags", new JSONArray().put(new JSONObject().put("key", "API_MXCallFlag").put("value", "true")));
            String boardId = meetBoard(startMeet(caller, start).getString("meet_key"));
            meetControl(caller, "MEET_INVITE_IN_MEET", boardId,
                    new JSONObject().put("unique_ids", new JSONArray().put(uniqueId)));
            for (String id : list(calleeId, "call_logs", null)) {
                if (boardId.equals(record(calleeId, id).get("board_id"))) {
                    return id;
                }
            }
            throw new IllegalStateException(uniqueId + " was not rung");
        } catch (JSONException | Refused e) {
            throw new IllegalStateException(e);
        }
    }

    /** The call meet boardId ended: the calls it rang end, those never answered read canceled. */
    private void callEnded(String boardId) {
        for (String userId : list(boardId, "users", null)) {
            for (String id : list(userId, "call_logs", null)) {
                Map<String, Object> log = record(userId, id);
                int status = (Integer) log.get("status");
                if (boardId.equals(log.get("board_id")) && log.get("@other") != null && status < 200) {
                    log.put("status", status == 130 ? 230 : 200);  // ENDED once answered, else CANCELED
                    log.put("end_time", now());
                    log.put("updated_time", now());
                    changed(userId, "call_logs", id, "UPDATE");
                }
            }
        }
    }

    /**
     * The desktop-share server tells that rosterId started sharing its screen in the meet meetKey:
     * a desktop-share page becomes the meet's shared page and its sharer the presenter.
     */
    public synchronized void desktopShareStarted(String meetKey, String rosterId) {
        try {
            String boardId = meetBoard(meetKey);
            String pageId = newId("P");
            Map<String, Object> page = record(boardId, pageId);
            page.put("@kind", "pages");
            page.put("page_type", 80);  // desktop share
            page.put("name", "Screen");
            page.put("creator", record(boardId, rosterId).get("user_id"));
            page.put("desktop_share_status", 10);
            Map<String, Object> meet = record(boardId, "");
            meet.put("desktop_share_is_in_progress", true);
            meet.put("page_share_sharing_page", pageId);
            meet.put("page_share_is_started", true);
            meet.put("presenter_roster", rosterId);
            event(boardId, "MEET_DS_CONF_STARTED");
            event(boardId, new JSONObject().put("name", "MEET_DS_STATUS_UPDATED").put("status", 10).put("page_id", pageId));
        } catch (Refused | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The audio server tells that the roster rosterId muted (or unmuted) itself in its meet's audio. */
    public synchronized void voipMuted(String rosterId, boolean muted) {
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : objects.entrySet()) {
            Map<String, Object> roster = e.getValue().get(rosterId);
            if (roster != null && "rosters".equals(roster.get("@kind"))) {
                roster.put("is_voip_muted", muted);
                changed(e.getKey(), "rosters", rosterId, "UPDATE");
            }
        }
    }

    /** The desktop-share server tells that the screen share of the meet meetKey stopped. */
    public synchronized void desktopShareStopped(String meetKey) {
        try {
            String boardId = meetBoard(meetKey);
            Map<String, Object> meet = record(boardId, "");
            Object pageId = meet.get("page_share_sharing_page");
            meet.put("desktop_share_is_in_progress", false);
            meet.put("page_share_is_started", false);
            meet.remove("page_share_sharing_page");
            event(boardId, "MEET_DS_CONF_ENDED");
            event(boardId, new JSONObject().put("name", "MEET_DS_STATUS_UPDATED").put("status", 0).put("page_id", pageId));
        } catch (Refused | JSONException e) {
            throw new IllegalStateException(e);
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
            send(objectId, kind.equals("elements") ? "elements of " + record(objectId, id).get("page") : kind, json);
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

    /** Sends an event with its fields (a name and what it tells) to the subscribers of boardId. */
    private void event(String boardId, JSONObject event) throws JSONException {
        send(boardId, "@board", answer(new JSONObject().put("event", new JSONArray().put(event))));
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
