/*
 * Static helpers that turn history actions into sync requests. Each request builds a Bundle of
 * extras: sync_action, item ids as itemId0, itemId1 and so on with a count, types as itemType0,
 * itemType1 and so on with a type_count, or a single itemType, plus limit, olderThan, since or
 * untilItemId. requestSync hands that bundle to CommHistorySync.performSync on a background
 * thread. Some helpers first read or change the local history table through the content resolver,
 * for example to hide items at once or to find the latest itemId to send.
 */
package com.evrizo.mobile.android.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.BackgroundExecutor;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

public class HistorySyncHelper {

    /**
     * Passes no selection, so every local row is removed; no sync request is made.
     */
    public static void deleteAllItems(Context context) {

        context.getContentResolver().delete(CommunicationHistoryProvider.HISTORY_URI, null, null);
    }

    /**
     * Hides the given items locally and requests their deletion on the server.
     */
    public static void markItemsDeleted(Context context, String... itemIds) {

        // The rows are hidden locally before the sync runs, so lists stop showing them at once.
        ContentValues updateValues = new ContentValues();
        updateValues.put("hidden", Boolean.TRUE);
        updateValues.put("sync_state", "deleted");
        Bundle extras = new Bundle();
        // The ids are numbered in order: "7" and "9" give count=2, itemId0="7" and itemId1="9".
        extras.putInt("count", itemIds.length);
        for (int i = 0; i < itemIds.length; i++) {
            context.getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, updateValues, "itemId = ?", new String[] { itemIds[i] });

            // Observers are notified once per id, not once for the whole batch.
            context.getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
            extras.putString("itemId" + i, itemIds[i]);

        }

        extras.putString("sync_action", "delete");
        // These standard sync-adapter flags only travel in the bundle, because requestSync calls
        // performSync directly.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(context, extras);
    }

    /**
     * Requests deletion of all items of the given types up to the most recent one.
     */
    public static void deleteItemsUpTo(Context context, String... itemTypes) {

        Bundle extras = new Bundle();
        if (itemTypes != null) {
            extras.putInt("type_count", itemTypes.length);
            for (int i = 0; i < itemTypes.length; i++) {

                extras.putString("itemType" + i, itemTypes[i]);
            }
        }
        // With null types, type_count is left out and the latest item of any type is used.
        String untilItemId = findLatestItemId(context, itemTypes);
        // Nothing is sent when no matching item exists or the stored itemId reads as "null".
        if (!TextUtils.isEmpty(untilItemId) && !"null".equals(untilItemId)) {
            extras.putString("untilItemId", untilItemId);
            extras.putString("sync_action", "delete");
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            requestSync(context, extras);
        }

    }

    /**
     * The empty type keeps itemType out of the extras, so every type is fetched with the default
     * limit of 30.
     */
    public static final void syncAll(Context context) {

        syncItemType(context, "");
    }

    public static void syncItemType(Context context, String type) {

        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putString("limit", "30");
        if (!TextUtils.isEmpty(type))
            extras.putString("itemType", type);

        requestSync(context, extras);
    }

    /**
     * Returns the most recent itemId of the given types, or of all types if none are given.
     */
    public static String findLatestItemId(Context context, String... itemTypes) {

        // Returns "" when the context is null or nothing matches, whereas findEarliestItemId
        // returns null.
        String latestItemId = "";
        if (context == null) {
            return "";
        }
        if (itemTypes != null) {
            String selection = "";
            for (int i = 0; i < itemTypes.length; i++) {
                // Types become alternatives bound as arguments: two types give "itemType= ? OR
                // itemType= ? ".
                selection += "itemType= ? ";
                if (i < itemTypes.length - 1)
                    selection += "OR ";
            }
            // LIMIT is appended to the sort order, so only the row with the highest itemId comes
            // back.
            Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, new String[] { "itemId" }, selection, itemTypes, "itemId DESC LIMIT 1");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    latestItemId = cursor.getString(cursor.getColumnIndex("itemId"));
                }
                cursor.close();
            }
        }
        else {
            Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, new String[] { "itemId" }, null, null, "itemId DESC LIMIT 1");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    latestItemId = cursor.getString(cursor.getColumnIndex("itemId"));
                }
                cursor.close();
            }
        }

        return latestItemId;
    }

    /**
     * Same query as findLatestItemId, but ascending, returning null when nothing matches; it needs
     * a non-null context, and the provider must return a cursor.
     */
    public static String findEarliestItemId(Context context, String... itemTypes) {

        String earliestItemId = null;
        if (itemTypes != null) {
            String selection = "";
            for (int i = 0; i < itemTypes.length; i++) {
                selection += "itemType= ? ";
                if (i < itemTypes.length - 1)
                    selection += "OR ";
            }
            Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, new String[] { "itemId" }, selection, itemTypes, "itemId ASC LIMIT 1");

            if (cursor.moveToFirst()) {
                earliestItemId = cursor.getString(cursor.getColumnIndex("itemId"));
            }
            cursor.close();
        }
        else {
            Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, new String[] { "itemId" }, null, null, "itemId ASC LIMIT 1");

            if (cursor.moveToFirst()) {
                earliestItemId = cursor.getString(cursor.getColumnIndex("itemId"));
            }
            cursor.close();
        }

        return earliestItemId;

    }

    /**
     * Unlike markItemsDeleted, nothing changes locally; with null ids the bundle has no count or
     * ids.
     */
    public static void markItemsPlayed(Context context, String... itemIds) {

        Bundle extras = new Bundle();
        extras.putString("sync_action", "played");
        if (itemIds != null) {
            extras.putInt("count", itemIds.length);
            for (int i = 0; i < itemIds.length; i++) {
                extras.putString("itemId" + i, itemIds[i]);
            }
        }
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        requestSync(context, extras);
    }

    /**
     * Requests marking items as read up to the given item, unless it is already seen.
     */
    public static void markItemRead(Context context, String itemId) {

        if (itemId == null)
            return;
        // Only the stored isSeen string "true" counts as seen; any other value, including null,
        // leads to a request.
        Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, new String[] { "isSeen" }, "itemId =? ", new String[] { itemId }, null);
        // An item that is not stored locally sends no request.
        if (cursor != null && cursor.moveToFirst()) {
            if (!"true".equals(cursor.getString(cursor.getColumnIndex("isSeen")))) {
                Bundle extras = new Bundle();
                extras.putString("sync_action", "read");
                extras.putString("untilItemId", itemId);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                requestSync(context, extras);
            }
        }
        if (cursor != null)
            cursor.close();

    }

    private static void requestSync(final Context context, final Bundle extras) {

        // Callers return at once; the SyncResult is created here and never returned, so callers
        // get no outcome.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {

                CommHistorySync.getInstance().performSync(extras, new SyncResult());
            }
        });

    }

    public static void syncDefault(Context context) {

        // The empty type stands for all types in both of the paths it may take.
        syncItemTypeIfNeeded(context, "");
    }

    /**
     * If no items are stored yet, requests an initial limited sync; otherwise requests a sync with an empty "since".
     */
    public static void syncItemTypeIfNeeded(Context context, String itemType) {

        // Any stored row of any type counts as existing data, even when a specific itemType is
        // asked for.
        Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, new String[] { "itemId" }, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // When data exists, no limit is sent, unlike the first-sync path, which asks for
                // 30.
                syncSince(context, "", itemType);
            }
            cursor.close();
        }
        else
            syncItemType(context, itemType);

    }

    public static void syncTypesWithLimit(Context context, int limit, String... itemTypes) {

        String numberLimit = String.valueOf(limit);
        // A limit below 1, such as 0 or -5, falls back to "30"; otherwise it is sent as text, so
        // 50 gives "50".
        if (limit < 1)
            numberLimit = "30";
        Bundle extras = new Bundle();
        if (itemTypes != null) {
            extras.putInt("type_count", itemTypes.length);
            for (int i = 0; i < itemTypes.length; i++) {

                extras.putString("itemType" + i, itemTypes[i]);
            }
        }
        extras.putString("limit", numberLimit);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        requestSync(context, extras);

    }

    public static void syncTypeWithLimit(Context context, String type, int limit) {

        String numberLimit = String.valueOf(limit);
        if (limit < 1)
            numberLimit = "30";
        Bundle extras = new Bundle();
        extras.putString("limit", numberLimit);
        // Unlike syncItemType, the type is always put, even when it is empty or null.
        extras.putString("itemType", type);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        requestSync(context, extras);

    }

    public static void syncOlderThan(Context context, String olderThan, int limit) {

        String numberLimit = String.valueOf(limit);
        if (limit < 1)
            numberLimit = "30";
        Bundle extras = new Bundle();
        // olderThan is sent as given, and no type filter is added.
        extras.putString("olderThan", olderThan);
        extras.putString("limit", numberLimit);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        requestSync(context, extras);
    }

    /**
     * Combines the numbered type keys of syncTypesWithLimit with the olderThan and limit keys of
     * syncOlderThan.
     */
    public static void syncOlderThanWithTypes(Context context, String olderThan, int limit, String... itemTypes) {

        String numberLimit = String.valueOf(limit);
        if (limit < 1)
            numberLimit = "30";
        Bundle extras = new Bundle();
        if (itemTypes != null) {
            extras.putInt("type_count", itemTypes.length);
            for (int i = 0; i < itemTypes.length; i++) {

                extras.putString("itemType" + i, itemTypes[i]);
            }
        }
        extras.putString("olderThan", olderThan);
        extras.putString("limit", numberLimit);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        requestSync(context, extras);

    }

    public static void syncSince(Context context, String newerThan, String itemType) {

        Bundle extras = new Bundle();
        // newerThan is stored under "since" as given, even when empty; no limit is set here.
        extras.putString("since", newerThan);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        if (!TextUtils.isEmpty(itemType))
            extras.putString("itemType", itemType);

        requestSync(context, extras);

    }

}
