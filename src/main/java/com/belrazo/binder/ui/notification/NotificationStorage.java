/*
 * Assigns stable notification ids to string keys and keeps a short per-id history of message
 * texts. Ids are cached in static maps and persisted in the private "notifications"
 * SharedPreferences, with each key mapped to its id and the highest issued id stored under
 * KEY_MAX_ID. getNotificationID checks memory, then preferences, and only then issues a new id.
 * Message history lives only in memory and is trimmed in newMessageArrived.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationStorage {

    static Map<String, Integer> notificationIdsByKey = new HashMap<>();
    static Map<Integer, List<String>> messagesByNotificationId = new HashMap<>();
    /**
     * -1 means not yet loaded from preferences; getNextNotificationId loads it on first use.
     */
    static int maxNotificationId = -1;

    /**
     * Returns the map's live key view, so later clearCacheForNotification calls show through it.
     */
    public static Set<Integer> getAllNotificationIDs(){
        return messagesByNotificationId.keySet();
    }

    public static void clearCacheForNotification(int notificationId){
        messagesByNotificationId.remove(notificationId);
    }

    /**
     * Fresh-install example: key "a" finds no saved id and gets 101 (default 100 plus one), and
     * both "a"→101 and KEY_MAX_ID=101 are committed; later calls for "a" return 101.
     */
    public static int getNotificationID(Context context, String key) {

        int result = -1;

        result = getExistingNotificationID(context, key);

        if( result == -1 ) {
            result = getNextNotificationId(context);
            saveNotificationId(context, key, result);
            notificationIdsByKey.put(key, result);
        }

        return result;
    }

    /**
     * Returns -1 when the key was never saved; hits found in preferences are cached in memory.
     */
    public static int getExistingNotificationID(Context context, String key) {

        if(notificationIdsByKey.containsKey(key)) {
            return notificationIdsByKey.get(key);
        }
        else {
            int result = loadSavedNotificationId(context, key);
            if(result != -1) {
                notificationIdsByKey.put(key, result);
            }
            return result;
        }

    }

    /**
     * Trims from the head so the list holds the newest texts. Example: with 4 stored and max 3,
     * discardAmount is 2, so the two oldest are dropped and the new one is added, giving size 3.
     * With max ≤ 0 only the five-item cap applies, and a negative discardAmount removes nothing.
     */
    public static List<String> newMessageArrived(Integer notificationId, String newMessage, int maxAllowedContentItems){
        if(!messagesByNotificationId.containsKey(notificationId)){
            messagesByNotificationId.put(notificationId, new LinkedList<String>());
        }

        List<String> list= messagesByNotificationId.get(notificationId);
        if(list.size()==5){
            list.remove(0);
        }

        if(maxAllowedContentItems>0){
            int discardAmount = list.size()-maxAllowedContentItems+1;
            for(int i=0;i<discardAmount;i++){
                list.remove(0);
            }
        }

        list.add(newMessage);
        return list;

    }

    /**
     * Synchronized so concurrent callers get distinct ids; the in-memory counter is loaded from
     * preferences only once.
     */
    private static synchronized int getNextNotificationId(Context context) {
        if(maxNotificationId == -1) {
            SharedPreferences sp = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            maxNotificationId = sp.getInt("KEY_MAX_ID", 100);
        }

        return ++maxNotificationId;
    }

    /**
     * commit writes synchronously; the new id is also stored as the maximum, which holds because
     * issued ids only increase.
     */
    private static void saveNotificationId(Context context, String key, int id) {

        SharedPreferences sp = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, id);
        editor.putInt("KEY_MAX_ID", id);
        editor.commit();
    }

    private static int loadSavedNotificationId(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        return sp.getInt(key, -1);
    }


}
