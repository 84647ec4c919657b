/*
 * Syncs call-log history between the server's communication log and the local history provider.
 * performSync either runs a one-off action (delete, mark seen, mark played) that sends a DELETE or
 * PUT and then mirrors a 200 result locally, or it fetches a page with GET. For a fetch,
 * buildQueryUri turns the bundle into query parameters, and processItems merges the parsed page
 * into local rows, creates missing contacts and raises a notification or badge counts. The itemIds
 * and itemTypes fields carry selectors from request building to response handling. The set of
 * already-notified ids is read and saved back through NotificationHelper2 on each page.
 */
package com.evrizo.mobile.android.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.MenuNotificationPreferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider.CallType;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.providers.ContactsProvider.SyncState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

/**
 * Class for managing communication history entries in the sync adapter.
 */
class CommHistorySync {
    /**
     * Created lazily by getInstance and returned on every later call.
     */
    private static CommHistorySync instance = null;


    /**
     * One-column projection used by findOldestStartTime and findNewestStartTime, which both return
     * column 0 of the first row as a string.
     */
    private static final String [] idProjection = new String [] {
        "itemId"
    };

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private CommHistorySync() {

    }

    /**
     * Process a page of entities.
     *
     * @param items the page of entities to process.
     * @param syncResult the sync result object to update with statistics.
     * @param bundle the sync request extras.
     */
    private synchronized void processItems(ArrayList<ContentValues> items, SyncResult syncResult, Bundle bundle) {
        // sync Logs received flags notifications to be checked to  remove the corresponding ids
        final ContentResolver contentResolver = getContext().getContentResolver();

        // Every row touched by the update below is set to "old". Each entry in this page is then
        // written with sync_state "updated", so after a full refresh only rows the server still
        // returned are "updated".
        final ContentValues values = new ContentValues();
        values.put("sync_state", "old");

        // The reset runs only for a full refresh. Paged (olderThan/since) or per-contact pages
        // hold just part of the history, so existing rows are left alone. With an itemType extra
        // only that type is reset. A bundle carrying only type_count, as performSync builds by
        // default, resets every row.
        if (bundle != null && !(bundle.containsKey("olderThan")
                || bundle.containsKey("since")
                || bundle.containsKey("contactId"))) {
            if (bundle.containsKey("itemType")) {
                contentResolver.update(CommunicationHistoryProvider.HISTORY_URI, values, "itemType = ?",
                        new String[] { bundle.getString("itemType") });
            } else {
                contentResolver.update(CommunicationHistoryProvider.HISTORY_URI, values, null, null);
            }
        }

        // Ids already shown in a notification. The loop adds and removes ids, and the set is saved
        // back at the end so later pages and syncs don't alert twice.
        Set<String> notifiedList = NotificationHelper2.getInstance(getContext()).getHistory().getCallLogNotifications();
        Logger2.debug("ComHistSync","notifiedList : " + notifiedList);


        final Iterator<ContentValues> iter = items.iterator();

        // Unseen, not yet notified ids that are new in this page. Their sizes decide between a
        // single notification and badge counts.
        Set<String> missedLogEntries = new HashSet<String>();
        Set<String> voicemailLogEntries = new HashSet<String>();
        // These hold only the last collected alert candidate and are used only when exactly one
        // candidate is found.
        String itemType = "";
        String displayName = "";

        while(iter.hasNext()) {

            final ContentValues entry = iter.next();
            // An entry with a "general" key carries page metadata, not a history row, and is never
            // written to the history table.
            if (entry.containsKey("general") ) {
                if (entry.containsKey("hintCount")) {
                    try {
                        // items.size() - 1 counts the page without this metadata entry. Example:
                        // hintCount 45 with 31 items gives 45 > 30, so the framework is told more
                        // records remain. A missing or unparsable count is swallowed and leaves
                        // the flag unchanged.
                        if (entry.getAsInteger("hintCount") > (items.size() - 1)) {
                            syncResult.moreRecordsToGet = true;
                        }
                    } catch (Exception e) {

                    }
                }
                // The delete happens when this entry is reached, so history entries that come
                // after it in the page are written into the emptied table.
                if (entry.containsKey("flushCache") && "true".equals(entry.getAsString("flushCache"))) {
                    //delete history for all contacts
                    Logger2.error("ComHistSync", "flush cache");
                    contentResolver.delete(ContactsProvider.historyRawUri, null, null);
                }
            } else {
				// mark entry as updated
				entry.put("sync_state", "updated");
                // make sure we know about this contact on db level - chat rawcontact/contacts may be missing even if we want to write history entry. 
                if (entry.containsKey("contactId") && !TextUtils.isEmpty(entry.getAsString("contactId"))) {
                    final String contactId = entry.getAsString("contactId");

                    // Looks up the raw contact by id. A null cursor counts as zero matches and
                    // triggers the placeholder insert.
                    Cursor contactCursor = contentResolver.query(ContactsProvider.rawContactsUri, null, "id = ?", new String[] { contactId }, null);
                    int contactCount = 0;
                    if (contactCursor != null) {
                        contactCount = contactCursor.getCount();
                        contactCursor.close();
                    }
                    if (contactCount == 0) {
                        // insert contact based on this history information
                        final ContentValues contactInfo = new ContentValues();
                        // The placeholder contact takes its name and number from the history
                        // entry, with version "1" and image/vcard sync states set to UPDATING. A
                        // constraint failure on insert is logged and ignored.
                        contactInfo.put("id", contactId);
                        contactInfo.put("fname", entry.getAsString("displayName"));
                        contactInfo.put("pnumber", entry.getAsString("number"));
                        contactInfo.put("imgver", "1");
                        contactInfo.put("vcaver", "1");
                        contactInfo.put("imgSync", SyncState.UPDATING.name());
                        contactInfo.put("vcardSync", SyncState.UPDATING.name());
                        try {
                            contentResolver.insert(ContactsProvider.contactsUri, contactInfo);
                        } catch (final SQLiteConstraintException e) {
                            // ignore 
                            Logger2.debug("evrizo.debug", e.getMessage());
                        }
                    }
                }
                // Read as a string because the check below compares with the literals "false" and
                // "true".
                String seen = entry.getAsString("isSeen");
                // itemType keeps only the type of the last unseen entry collected for alerting
                String entryType = entry.getAsString("itemType");
                String itemId = entry.getAsString("itemId");
                // Update first by itemId. Zero affected rows means the entry is new locally and
                // falls through to the insert.
                int affectedRows = contentResolver.update(CommunicationHistoryProvider.HISTORY_URI, entry,
                        "itemId = ?", new String[] { itemId });
                if (affectedRows < 1) {
                    // A new row with no item type is dropped entirely. It is not inserted or
                    // counted, and itemType is left as it was.
                    if (TextUtils.isEmpty(entry.getAsString("itemType"))) {
                        // records without an item type are not inserted
                        continue;
                    }

                    final Uri insertedUri = contentResolver.insert(CommunicationHistoryProvider.HISTORY_URI, entry);
                    // Only new, unseen entries can raise an alert. Updated rows never add to the
                    // alert sets.
                    if ("false".equals(seen)) {

                        // entryType is non-empty here because of the check above, so toUpperCase
                        // cannot hit null. Only unseen, not yet notified missed calls and
                        // voicemails are collected for alerting.
                        if (!notifiedList.contains(itemId) && CallType.MISSED_CALL.name().equals(entryType.toUpperCase())) {
                            //call entry
                            missedLogEntries.add(itemId);
                            itemType = entryType;
                            displayName = entry.getAsString("displayName");
                        } else if (!notifiedList.contains(itemId) && CallType.VOICEMAIL.name().equals(entryType.toUpperCase())) {
                            voicemailLogEntries.add(itemId);
                            itemType = entryType;
                            displayName = entry.getAsString("displayName");
                        }
                    } else {
                        // A new entry that is already seen must not stay in the notified set, so
                        // its id is dropped.
                        notifiedList.remove(itemId);
                    }

                    // A null Uri from insert is counted as skipped rather than as a failure.
                    if (insertedUri != null) {
                        syncResult.stats.numInserts++;
                    } else {
                        syncResult.stats.numSkippedEntries++;
                    }
                } else {
                    syncResult.stats.numUpdates++;
                    // An existing row that became seen no longer needs to be tracked as notified.
                    if (notifiedList.contains(itemId) && "true".equals(seen)) {
                        notifiedList.remove(itemId);
                    }
                    // Hiding only removes ids collected earlier in this same page, since updated
                    // rows never enter missedLogEntries.
                    if (entry.containsKey("hidden") && entry.getAsBoolean("hidden")) {
                        if (!TextUtils.isEmpty(itemId)) {
                            missedLogEntries.remove(itemId);
                        }
                    }
                }
            }
        }

        // Both sets are merged in so the next page or sync treats these ids as already notified.
        notifiedList.addAll(missedLogEntries);
        notifiedList.addAll(voicemailLogEntries);


        int voicemailLogCount = voicemailLogEntries.size();
        int missedLogCount = missedLogEntries.size();
        // Exactly one new alert gets a named notification. Example: 2 missed and 1 voicemail gives
        // updateBadges(2, 1), and zero of both gives updateBadges(0, 0), which does nothing.
        if ((missedLogCount + voicemailLogCount) == 1) {
            showNotification(displayName, itemType);
        } else {
            updateBadges(missedLogCount, voicemailLogCount);
        }

        // Observers are notified once after all writes of the page, rather than per row.
        contentResolver.notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);

        Logger2.debug("ComHistSync","notifiedList saving back : " + notifiedList);
        NotificationHelper2.getInstance(getContext()).getHistory().setCallLogNotifications(notifiedList);
    }


    /**
     * Construct and return a query Uri that fetches items based on the specified
     * filtering parameters.
     * @param baseQueryUri the base query Uri.
     * @param extras_bundle bundle of parameters to filter by.
     * @return Uri to directly execute.
     */
    private Uri buildQueryUri(Uri baseQueryUri, Bundle extras_bundle) {
        // Starts from the server's communication log Uri and adds one query parameter per filter.
        Builder builder = baseQueryUri.buildUpon();

        // An empty bundle gets only a default page size of 30.
        if (extras_bundle.isEmpty()) {
            builder.appendQueryParameter("limit", "30");
            return builder.build();
        }

        // Each filter below is added only when its value is non-null and non-empty, so blank
        // extras never reach the server.
        if (extras_bundle.containsKey("limit")
                && extras_bundle.getString("limit") != null
                && !"".equals(extras_bundle.getString("limit"))) {
            builder.appendQueryParameter("limit", extras_bundle.getString("limit"));
        }

        if (extras_bundle.containsKey("contactId")
                && extras_bundle.getString("contactId") != null
                && !"".equals(extras_bundle.getString("contactId"))) {
            builder.appendQueryParameter("contactId", extras_bundle.getString("contactId"));
        }
        // A single itemType and the numbered itemType0..N-1 may both be present, producing
        // repeated itemType parameters. Example: type_count 2 yields
        // itemType=INCOMING_CALL&itemType=OUTGOING_CALL.
        if (extras_bundle.containsKey("itemType")
                && extras_bundle.getString("itemType") != null
                && !"".equals(extras_bundle.getString("itemType"))) {
            builder.appendQueryParameter("itemType", extras_bundle.getString("itemType"));
        }
        if (extras_bundle.containsKey("type_count")) {
            final int count = extras_bundle.getInt("type_count");
            for(int i = 0 ; i < count; i++) {
                builder.appendQueryParameter("itemType", extras_bundle.getString("itemType" + i));
            }
        }

        // A present but empty since value is derived from the local table. If nothing is found
        // there, the parameter is left out entirely.
        if (extras_bundle.containsKey("since")) {
            String since = extras_bundle.getString("since");
            if (since == null || "".equals(since)) {
                since = findNewestStartTime(extras_bundle);
            }
            if (since != null) {
                builder.appendQueryParameter("since", since);
            }
        }
        // Same as since, but falls back to the oldest local value so the server returns the page
        // before it.
        if (extras_bundle.containsKey("olderThan")) {
            String olderThan = extras_bundle.getString("olderThan");
            if (olderThan == null || "".equals(olderThan)) {
                olderThan = findOldestStartTime(extras_bundle);
            }
            if (olderThan != null) {
                builder.appendQueryParameter("olderThan", olderThan);
            }
        }

        return builder.build();
    }

    /**
     * On a 200 response, local rows matching the same selector are deleted. On a non-200 response,
     * rows selected by itemId or count are set back to visible and a DELETE_LOG_FAILED broadcast
     * is sent. An IOException leaves local rows untouched.
     */
    private void deleteItems(Bundle bundle) {
        try {
            // A failure to resolve the server Uri lands in the IllegalArgumentException catch at
            // the end and is logged.
            final Uri uri = ServerUrls.communicationLogUri();
            if (uri == null) {
                return;
            }
            Builder builder = uri.buildUpon();

            // The selectors take precedence in this order: a single itemId, then count (explicit
            // ids), then type_count, then a single itemType. The ids or types are kept in fields so
            // the response handling can reuse them.
            if (bundle.containsKey("itemId")) {
                builder.appendQueryParameter("itemId", bundle.getString("itemId"));
            } else if (bundle.containsKey("count")) {
                final int items_count = bundle.getInt("count");
                // Kept in the field because the response branches below read itemIds and then
                // reset it to null.
                itemIds = new String[items_count];
                for (int i = 0; i < items_count; i++) {
                    builder.appendQueryParameter("itemId", bundle.getString("itemId" + i));
                    itemIds[i] = bundle.getString("itemId" + i);
                }
            } else if (bundle.containsKey("type_count")) {
                final int items_count = bundle.getInt("type_count");
                itemTypes = new String[items_count];
                for (int i = 0; i < items_count; i++) {
                    builder.appendQueryParameter("itemType", bundle.getString("itemType" + i));
                    itemTypes[i] = bundle.getString("itemType" + i);
                }
                // updateCallItem is added only when the single requested type is VOICEMAIL. Two or
                // more types never send it.
                if (items_count == 1 && CallType.VOICEMAIL.name().equals(bundle.getString("itemType0"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }
            } else if (bundle.containsKey("itemType")) {
                builder.appendQueryParameter("itemType", bundle.getString("itemType"));
                if (CallType.VOICEMAIL.name().equals(bundle.getString("itemType"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }
            }
            // untilItemId is sent whatever selector was chosen above.
            if (bundle.containsKey("untilItemId")) {
                builder.appendQueryParameter("untilItemId", bundle.getString("untilItemId"));
            }

            String url = builder.toString();
            try {
                final HttpResponse response = HttpClient.getInstance().deleteUrl(url);
                final int statusCode = response.getStatusCode();
                // On a non-200 status, rows are set to hidden = false and sync_state "updated",
                // which restores them for the itemId and count selectors only. Type-based
                // deletions get no local rollback, only the broadcast.
                if (statusCode != 200) {
                    Logger2.error("CommHistorySyncService", "Failed to delete: " + statusCode);
                    final ContentValues values = new ContentValues();
                    values.put("hidden", false);
                    values.put("sync_state", "updated");

                    if (bundle.containsKey("itemId")) {
                        getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values,
                                "itemId = ?", new String[] { bundle.getString("itemId") });
                        getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                    } else if (bundle.containsKey("count")) {
                        for(int i=0; i < itemIds.length; i++) {
                            getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values,
                                    "itemId = ?" , new String[] { itemIds[i] } );
                            getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                        }
                        itemIds = null;
                    }
                    final Intent intent = new Intent("DELETE_LOG_FAILED");
                    getContext().sendBroadcast(intent);
                } else {
                    Logger2.debug("CommHistorySyncService", "done delete: ");

                    // This where clause is used by the type_count and single itemType branches. With untilItemId it
                    // also limits deletion to itemId values up to that id.
                    StringBuilder whereBuilder = new StringBuilder("itemType = ?");
                    String untilItemId = null;
                    if (bundle.containsKey("untilItemId")) {
                        // The two placeholders built here line up with the two-argument whereArgs
                        // below whenever untilItemId is present.
                        untilItemId = String.valueOf(bundle.getString("untilItemId"));
                        whereBuilder.append(" and itemId <= ?");
                    }

                    // Local deletion uses the raw history Uri. Observers are notified only when
                    // rows were actually removed.
                    if (bundle.containsKey("itemId")) {
                        int affectedRows = getContext().getContentResolver().delete(CommunicationHistoryProvider.HISTORY_RAW_URI,
                                "itemId = ?", new String[] { bundle.getString("itemId") });
                        if (affectedRows > 0) {
                            Logger2.debug("CommHistorySyncService", "Calling notifychange : EXTRA_ID  ");
                            EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                        }
                    } else if (bundle.containsKey("count")) {
                        // itemIds was filled by the count branch while building the request, and
                        // is cleared after use.
                        for(final String itemId : itemIds) {
                            int affectedRows = getContext().getContentResolver().delete(CommunicationHistoryProvider.HISTORY_RAW_URI,
                                    "itemId = ?" , new String[] { itemId } );
                            if (affectedRows > 0) {
                                Logger2.debug("CommHistorySyncService", "Calling notifychange : EXTRA_ID_COUNT  ");
                                EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                            }
                        }
                        itemIds = null;
                    } else if (bundle.containsKey("type_count")) {
                        if (itemTypes != null) {
                            for (String type : itemTypes) {
                                // The argument count follows whereBuilder: one argument without
                                // untilItemId, two with it.
                                String[] whereArgs = untilItemId == null
                                        ? new String[] { type } : new String[] { type, untilItemId };
                                int affectedRows = getContext().getContentResolver().delete(CommunicationHistoryProvider.HISTORY_RAW_URI,
                                        whereBuilder.toString(), whereArgs);
                                if (affectedRows > 0) {
                                    Logger2.debug("CommHistorySyncService", "Calling notifychange : EXTRA_ITEM_TYPE_COUNT  ");
                                    EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                                }
                            }
                        }
                        itemTypes = null;
                    } else {
                        // With no id selector, local history of the single itemType, or of all types, is deleted up to untilItemId.
                        // If that key is absent, nothing is deleted but observers are still
                        // notified.
                        final String lastItemId = bundle.getString("untilItemId");
                        if (lastItemId != null && bundle.containsKey("itemType")) {
                            // lastItemId is non-null only when untilItemId is in the bundle, so
                            // whereBuilder already holds both placeholders for these two
                            // arguments.
                            getContext().getContentResolver().delete(ContactsProvider.historyRawUri,
                                    whereBuilder.toString(), new String[] { bundle.getString("itemType"), lastItemId });
                        } else if (lastItemId != null) {
                            getContext().getContentResolver().delete(ContactsProvider.historyRawUri,
                                    "itemId <= ?", new String[] { lastItemId });
                        }
                        Logger2.debug("CommHistorySyncService", "Calling notifychange : ELSE {}  ");
                        EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                    }
                }
            } catch (final IOException e) {

            }
        } catch (final IllegalArgumentException e) {
            Logger2.error("CommHistorySyncService", "cant reach mobileconfig");
            e.printStackTrace();
        }
    }

    /**
     * Sends a PUT with isPlayed=true and, on a 200 response, sets data5 to "true" on each row
     * whose id was collected from the count extras.
     */
    private void markPlayed(Bundle bundle) {
        Uri uri;
        try {
            uri = ServerUrls.communicationLogUri();
            if (uri == null) {
                return;
            }
            Builder builder = uri.buildUpon();
            // Only the count/itemId0..N-1 form selects ids here. Without count, the request
            // carries no itemId parameters.
            if (bundle.containsKey("count")) {
                final int items_count = bundle.getInt("count");
                itemIds = new String[items_count];
                for (int i = 0; i < items_count; i++) {
                    builder.appendQueryParameter("itemId", bundle.getString("itemId" + i));
                    itemIds[i] = bundle.getString("itemId" + i);
                }
            }
            builder.appendQueryParameter("isPlayed", "true");
            String url = builder.toString();
            try {
                final HttpResponse response = HttpClient.getInstance().putUrl(url, null, "application/json");
                final int statusCode = response.getStatusCode();
                if (statusCode != 200) {
                    Logger2.error("CommHistorySyncService", "Failed to mark played: " + statusCode);
                } else {
                    final ContentValues values = new ContentValues();
                    values.put("data5", "true");
                    // Observers are notified only when at least one id was collected. Null ids in
                    // the array are skipped.
                    if (itemIds != null && itemIds.length > 0) {
                        for (final String id: itemIds) {
                            if (id != null) {
                                getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values, "itemId = ?", new String[] { id });
                            }
                        }
                        EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                    }
                }
            } catch (final IOException e) {
                // marking as played failed; ignored
            }
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a PUT with isSeen=true built from the id, range and type selectors. On a 200 response,
     * local rows up to the start time of untilItemId are marked seen.
     */
    private void markSeen(Bundle bundle) {
        Uri uri;
        try {
            uri = ServerUrls.communicationLogUri();
            if (uri == null) {
                return;
            }
            Builder builder = uri.buildUpon();

            if (bundle.containsKey("itemId")) {
                // A String[] becomes repeated itemId query parameters. Any other value is read as
                // a single string and appended as a path segment.
                if (bundle.get("itemId") instanceof String[] ) {
                    final String[] ids = bundle.getStringArray("itemId");
                    if (ids != null) {
                        for (final String id: ids) {
                            builder.appendQueryParameter("itemId", id);
                        }
                    }
                } else {
                    builder.appendPath(bundle.getString("itemId"));
                }
            }
            if (bundle.containsKey("untilItemId")) {
                builder.appendQueryParameter("untilItemId", bundle.getString("untilItemId"));
            }
            // type_count takes precedence over a single itemType. As in deleteItems,
            // updateCallItem is sent only for exactly one VOICEMAIL type.
            if (bundle.containsKey("type_count")) {
                final int items_count = bundle.getInt("type_count");
                for (int i = 0; i < items_count; i++) {
                    builder.appendQueryParameter("itemType", bundle.getString("itemType" + i));
                }
                if (items_count == 1 && CallType.VOICEMAIL.name().equals(bundle.getString("itemType0"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }
            } else if (bundle.containsKey("itemType")) {
                builder.appendQueryParameter("itemType", bundle.getString("itemType"));
                if (CallType.VOICEMAIL.name().equals(bundle.getString("itemType"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }
            }

            builder.appendQueryParameter("isSeen", "true");
            String url = builder.toString();
            try {
                final HttpResponse response = HttpClient.getInstance().putUrl(url, null, "application/json");
                final int statusCode = response.getStatusCode();
                if (statusCode != 200) {
                    Logger2.error("CommHistorySyncService", "Failed to mark seen: " + statusCode);
                } else {
                    final ContentValues values = new ContentValues();
                    values.put("isSeen", "true");
                    final String lastItemId = bundle.getString("untilItemId");
                    // Locally, everything of the requested types, or of all types when none is
                    // given, at or before the start time of untilItemId is marked seen. Without
                    // untilItemId, the server is updated but local rows are not, and observers are
                    // still notified.
                    final String typeWhere = "itemType = ? AND startTime <= (select startTime from view_log_with_presence_and_number_type where itemId = ? )";
                    // One update runs per numbered type. Example: type_count 5 issues five
                    // updates, each with that type and lastItemId as arguments.
                    if (lastItemId != null && bundle.containsKey("type_count")) {
                        for (int i = 0; i < bundle.getInt("type_count"); i++) {
                            getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values, typeWhere, new String[] { bundle.getString("itemType" + i), lastItemId });
                        }
                    } else if (lastItemId != null && bundle.containsKey("itemType")) {
                        getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values, typeWhere, new String[] { bundle.getString("itemType"), lastItemId });
                    } else if (lastItemId != null) {
                        getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values, "startTime <= (select startTime from view_log_with_presence_and_number_type where itemId = ? )", new String[] { lastItemId });
                    }
                    EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                }
            } catch (final IOException e) {

            }
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every resolver and string lookup in this class goes through the application instance.
     */
    private Context getContext() {
        return EvrizoApplication.getInstance();
    }

    /**
     * Get the instance of this singleton class.
     *
     * @return singleton instance.
     */
    public static CommHistorySync getInstance() {
        if (instance == null) {
            instance = new CommHistorySync();
        }
        return instance;
    }

    /**
     * Filters on contactId and itemType when they are non-empty, sorts by startTime ascending, and
     * returns column 0 of the first row. It returns null when no rows match, the value is null, or
     * the query throws.
     */
    private String findOldestStartTime(Bundle extras) {
        String whereClause = null;
        String[] selectionArgs = null;
        String startTime = null;

        Vector<String> selectionArgsVector = new Vector<String>();

        if (extras.containsKey("contactId")
                && extras.getString("contactId") != null
                && !"".equals(extras.getString("contactId"))) {
            whereClause = "contactId = ?";
            selectionArgsVector.add(extras.getString("contactId"));
        }

        if (extras.containsKey("itemType")
                && extras.getString("itemType") != null
                && !"".equals(extras.getString("itemType"))) {
            if (whereClause == null) {
                whereClause = "itemType = ?";
            } else {
                // Example: contactId "c1" and itemType "VOICEMAIL" give "contactId = ? AND
                // itemType = ?" with arguments [c1, VOICEMAIL].
                whereClause += " AND itemType = ?";
            }
            selectionArgsVector.add(extras.getString("itemType"));
        }

        // With no filters, selectionArgs stays null and the whole history table is queried.
        if (selectionArgsVector.size() > 0) {
            selectionArgs = selectionArgsVector.toArray(new String[selectionArgsVector.size()]);
        }

        try {
            Cursor cursor = getContext().getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, idProjection,
                    whereClause, selectionArgs, "startTime ASC");

            // A null cursor throws here and is swallowed by the catch, so the method returns null.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                startTime = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {

        }
        return startTime;
    }

    /**
     * Nothing happens when both counts are zero. Otherwise the counts go to NotificationHelper2
     * and the call log menu flag is enabled.
     */
    private void updateBadges(final int missedCallsCount, final int voiceMessageCount) {
        if (missedCallsCount > 0 || voiceMessageCount > 0) {
            NotificationHelper2.getInstance(getContext().getApplicationContext()).notifyMissedCalls(
                    missedCallsCount, voiceMessageCount);
            MenuNotificationPreferences preferences = new MenuNotificationPreferences(getContext().getApplicationContext());
            preferences.setCallLogEnabled(true);

        }
    }

    /**
     * Missed calls use notification id 7 and voicemails id 8. The message is the localized text, a
     * space, then the display name.
     */
    private void showNotification(String displayName, String itemType) {
        if ( !TextUtils.isEmpty(itemType)) {
            String text = null;
            String tickerText = null;
            int notificationId = 7;
            if (CallType.MISSED_CALL.name().equals(itemType.toUpperCase())) {
                text = getContext().getApplicationContext().getString(R.string.missed_call_single_notification_text);
                tickerText = getContext().getApplicationContext().getString(R.string.missed_call_notification_title, getContext().getApplicationContext().getString(R.string.app_name));

            } else if (CallType.VOICEMAIL.name().equals(itemType.toUpperCase())) {
                text = getContext().getApplicationContext().getString(R.string.voice_mail_single_notification_text);
                tickerText = getContext().getApplicationContext().getString(R.string.voice_mail_notification_title, getContext().getApplicationContext().getString(R.string.app_name));
                notificationId = 8;
            } else {
                // Other item types return before the menu flag is set. An empty itemType skips the
                // notification but still sets the flag below.
                return;
            }
            String message = text + " " + displayName;
            NotificationHelper2.getInstance(getContext().getApplicationContext()).showNotification(notificationId,
                    message,
                    tickerText,
                    message, System.currentTimeMillis(), null);
        }
        MenuNotificationPreferences preferences = new MenuNotificationPreferences(getContext().getApplicationContext());
        preferences.setCallLogEnabled(true);

    }


    /**
     * Mirror of findOldestStartTime with descending order. It supplies the fallback since value in
     * buildQueryUri.
     */
    public String findNewestStartTime(Bundle extras) {
        String whereClause = null;
        String[] selectionArgs = null;
        String startTime = null;

        Vector<String> selectionArgsVector = new Vector<String>();

        if (extras.containsKey("contactId")
                && extras.getString("contactId") != null
                && !"".equals(extras.getString("contactId"))) {
            whereClause = "contactId = ?";
            selectionArgsVector.add(extras.getString("contactId"));
        }

        if (extras.containsKey("itemType")
                && extras.getString("itemType") != null
                && !"".equals(extras.getString("itemType"))) {
            if (whereClause == null) {
                whereClause = "itemType = ?";
            } else {
                whereClause += " AND itemType = ?";
            }
            selectionArgsVector.add(extras.getString("itemType"));
        }

        if (selectionArgsVector.size() > 0) {
            selectionArgs = selectionArgsVector.toArray(new String[selectionArgsVector.size()]);
        }

        try {
            Cursor cursor = getContext().getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, idProjection,
                    whereClause, selectionArgs, "startTime DESC");

            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                startTime = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {

        }
        Logger2.debug("Paging","Since value is " + startTime);
        return startTime;
    }


    /**
     * Instance fields, so values set by one deleteItems or markPlayed call remain until a branch
     * resets them to null.
     */
    String[] itemIds;
    String[] itemTypes;


    /**
     * Perform sync operation.
     *
     * @param bundle extras to tell what kind of history is being synced - by
     *            default all five item types.
     * @param syncResult sync result where to put counters to.
     */
    void performSync(final Bundle bundle, final SyncResult syncResult) {
        // without a type filter, request all five item types
        if (!bundle.containsKey("type_count") && !bundle.containsKey("itemType")) {
            // Mutates the caller's bundle. All later steps, including the action handlers and
            // buildQueryUri, see these five numbered types.
            bundle.putInt("type_count", 5);
            bundle.putString("itemType0", CallType.INCOMING_CALL.name());
            bundle.putString("itemType1", CallType.OUTGOING_CALL.name());
            bundle.putString("itemType2", CallType.MISSED_CALL.name());
            bundle.putString("itemType3", CallType.VOICEMAIL.name());
            bundle.putString("itemType4", CallType.RECORDING.name());
        }
        // An action request returns here and never fetches a page. An unknown action value also
        // returns without doing anything.
        if (bundle.containsKey("sync_action")) {
            if ("delete".equals(bundle.getString("sync_action"))) {
                this.deleteItems(bundle);
            } else if ("read".equals(bundle.getString("sync_action"))) {
                this.markSeen(bundle);
            } else if ("played".equals(bundle.getString("sync_action"))) {
                this.markPlayed(bundle);
            }
            return;
        }
        Uri uri;
        try {

            uri = ServerUrls.communicationLogUri();
            if (uri == null) {
                // Cant sync - return.
                return;
            }
            // Example: for the default bundle the query carries five itemType parameters and no
            // limit, since the bundle is no longer empty.
            final Uri queryUri = buildQueryUri(uri, bundle);
            Logger2.debug("Paging","URL to Hit  " + queryUri.toString() );
            final HttpResponse response = HttpClient.getInstance().getUrl(queryUri.toString());
            final int statusCode = response.getStatusCode();
            // Any status other than 200 sets tooManyRetries and leaves local data unchanged.
            switch(statusCode) {
                case 200:
                    final String jsonResponse = response.readBody();
                    Logger2.debug("Paging","Response is  " + jsonResponse);
                    // The whole body is parsed before any row is written, so a parse error changes
                    // nothing locally.
                    processItems(HistoryJsonParser.parseHistory(jsonResponse), syncResult,bundle);
                    break;
                default:
                    Logger2.error("ComHistSync", "error " + statusCode);
                    syncResult.tooManyRetries  = true;
                    break;
            }


        } catch (JSONException e) {
            Logger2.error("ComHistSync", "" + e.getMessage());
            e.printStackTrace();
            syncResult.tooManyRetries = true;
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
            Logger2.error("ComHistSync", "" + e.getMessage());
            e.printStackTrace();
            syncResult.tooManyRetries = true;
        }
        Logger2.debug("ComHistSync", syncResult.toString());
    }
}
