/*
 * Keeps one process-wide map from a string key to any object, so that one module can store an
 * object and another can look it up later. The key is the two arguments joined together, and the
 * TAG constants are the usual values for them. Callers first get the shared instance from
 * getInstance(), then call putObject, getObject and removeObject on it.
 */
package com.belrazo.sdk.common.impl;

import android.text.TextUtils;

import com.belrazo.binder.ui.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ActionListenerManager is to manage trigger points get objects or set objects from different module
 */
public final class ActionListenerManager {
    public final static String TAG_MY_TODOS_CONTROLLER = "MyTodosController";
    public final static String TAG_MENTIONS_CONTROLLER = "MentionsController";
    public final static String TAG_MYFAVORITES_CONTROLLER = "MyFavoritesController";
    public final static String TAG_USER_PROFILE_CONTROLLER = "UserProfileController";
    public final static String TAG_TODO_CONTROLLER = "TodoController";
    public final static String TAG_CONTACT_CONTROLLER = "ContactController";
    public final static String TAG_CHAT_CONTROLLER = "ChatController";
    public final static String TAG_CHAT_SEARCH_CONTROLLER = "ChatSearchController";
    public final static String TAG_CHAT_SETTINGS_CONTROLLER = "ChatSettingsController";
    public final static String TAG_GLOBAL_SEARCH_CONTROLLER = "GlobalSearchController";
    public final static String TAG_MEET_RING_CONTROLLER = "MeetRingController";
    public final static String TAG_MEET_CONTROLLER = "MeetSessionController";
    /**
     * Same value as TAG_MEET_CONTROLLER, so both constants address the same key.
     */
    public final static String TAG_MEET_SESSION_CONTROLLER = "MeetSessionController";
    public final static String TAG_MEET_SESSION = "MeetSession";

    private static ActionListenerManager instance = null;
    private ConcurrentHashMap<String, Object> objects;

    /**
     * The field is always null at this point, so every instance builds its own empty concurrent
     * map here.
     */
    private ActionListenerManager() {
        if (objects == null) {
            objects = new ConcurrentHashMap<String, Object>();
        }
    }

    public static ActionListenerManager getInstance() {
        // The lock is taken on every call, and the null check inside it ensures only one instance
        // is ever created.
        synchronized (ActionListenerManager.class) {
            if (instance == null) {
                instance = new ActionListenerManager();
            }
        }
        return instance;
    }

    private String buildKey(String tab, String presenter) {
        // The two parts are joined with no separator, so ("Chat", "Controller") and ("ChatC",
        // "ontroller") give the same key.
        return StringUtils.avoidNull(tab) + StringUtils.avoidNull(presenter);
    }

    public Object getObject(String tab, String presenter) {
        String key = buildKey(tab, presenter);
        // A missing key returns null, which callers cannot tell apart from "never stored".
        if (objects.containsKey(key)) {
            return objects.get(key);
        } else
            return null;
    }

    public void putObject(String tab, String presenter, Object object) {
        String key = buildKey(tab, presenter);
        // An empty key or a null object is dropped without error. A repeated key replaces the
        // earlier object.
        if (!TextUtils.isEmpty(key) && object != null) {
            objects.put(key, object);
        }
    }

    public void removeObject(String tab, String presenter) {
        String key = buildKey(tab, presenter);
        // Removing a key that is absent does nothing.
        if (objects.containsKey(key)) {
            objects.remove(key);
        }
    }
}
