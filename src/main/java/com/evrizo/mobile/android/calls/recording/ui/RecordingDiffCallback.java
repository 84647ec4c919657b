/*
 * Tells RecyclerView's DiffUtil how an old and a new list of call recordings differ. Rows are
 * matched by id and their contents compared with the DTO's equals, except that two rows with id
 * "header" always count as equal. For a matched row whose contents differ, getChangePayload
 * returns a Bundle of the changed fields, so the adapter can update the row in place instead of
 * rebinding it. A null list counts as empty, and a position past the end of a list yields no item,
 * so that row is neither the same item nor the same content.
 */
package com.evrizo.mobile.android.calls.recording.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;

import java.util.ArrayList;
import java.util.List;

public class RecordingDiffCallback extends DiffUtil.Callback {
    private List<CallRecordingDTO> oldRecordings;
    private List<CallRecordingDTO> newRecordings;

    public RecordingDiffCallback(List<CallRecordingDTO> oldRecordings, List<CallRecordingDTO> newRecordings) {
        this.oldRecordings = oldRecordings;
        this.newRecordings = newRecordings;
    }

    /**
     * Collects only the fields that differ, under fixed keys the view holder reads back;
     * TextUtils.equals counts two nulls as equal. For example, old display name "Ann" and new
     * "Bob" with all else equal gives displayName plus the two durations.
     */
    private Bundle buildChangeBundle(CallRecordingDTO oldItem, CallRecordingDTO newItem) {
        Bundle b = new Bundle();
        if (!TextUtils.equals(oldItem.getCallId(), newItem.getCallId())) {
            b.putString("callId", newItem.getCallId());
        }
        if (!TextUtils.equals(oldItem.getCalledNumber(), newItem.getCalledNumber())) {
            b.putString("calledNumber", newItem.getCalledNumber());
        }
        if (!TextUtils.equals(oldItem.getContactId(), newItem.getContactId())) {
            b.putString("contactId", newItem.getContactId());
        }
        if (!TextUtils.equals(oldItem.getDeviceType(), newItem.getDeviceType())) {
            b.putString("deviceType", newItem.getDeviceType());
        }
        if (!TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName())) {
            b.putString("displayName", newItem.getDisplayName());
        }
        if (oldItem.isLocalDevice() != newItem.isLocalDevice()) {
            b.putBoolean("isLocalDevice", newItem.isLocalDevice());
        }
        if (oldItem.isPaused() != newItem.isPaused()) {
            b.putBoolean("isPaused", newItem.isPaused());
        }
        if (oldItem.isSaved() != newItem.isSaved()) {
            b.putBoolean("isSaved", newItem.isSaved());
        }
        if (!TextUtils.equals(oldItem.getNumber(), newItem.getNumber())) {
            b.putString("number", newItem.getNumber());
        }
        if (!TextUtils.equals(oldItem.getMobileNumber(), newItem.getMobileNumber())) {
            b.putString("mobileNumber", newItem.getMobileNumber());
        }
        // Lists match when their intersection is as long as both of them: old [play, delete] and
        // new [play, save] intersect to [play], size 1 against 2, so the new list is sent. Order
        // is ignored, and the cast needs the DTO to hold an ArrayList.
        if (oldItem.getAllowedActions() != null && newItem.getAllowedActions() != null) {
            // compare both action lists by their common items
            List<String> intersection = new ArrayList<>(newItem.getAllowedActions());
            intersection.retainAll(oldItem.getAllowedActions());
            if (intersection.size() != oldItem.getAllowedActions().size() || intersection.size() != newItem.getAllowedActions().size()) {
                b.putStringArrayList("allowedActions", (ArrayList<String>) newItem.getAllowedActions());
            }
        } else if ((oldItem.getAllowedActions() == null && newItem.getAllowedActions() != null) || (oldItem.getAllowedActions() != null && newItem.getAllowedActions() == null)) {
            b.putStringArrayList("allowedActions", (ArrayList<String>) newItem.getAllowedActions());
        }
        // Both durations are written on every call, so a built Bundle is never empty.
        b.putInt("duration",newItem.getDuration());
        b.putInt("recordiDuration",newItem.getRecordDuration());
        return b;
    }

    /**
     * Header rows compare equal by id and anything else uses the DTO's equals; a missing old item
     * is never equal.
     */
    private boolean areDtosEqual(CallRecordingDTO oldItem, CallRecordingDTO newItem) {
        // Two header items are always treated as equal
        if (oldItem != null && newItem != null && TextUtils.equals(oldItem.getId(), "header") && TextUtils.equals(newItem.getId(), "header")) {
            return TextUtils.equals(oldItem.getId(), newItem.getId());
        }
        return oldItem != null && oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        CallRecordingDTO oldItem = null;
        CallRecordingDTO newItem = null;
        if (newRecordings != null) {
            if (newItemPosition < newRecordings.size()) {
                newItem = newRecordings.get(newItemPosition);
            }
        }

        if (oldRecordings != null) {
            if (oldItemPosition < oldRecordings.size()) {
                oldItem = this.oldRecordings.get(oldItemPosition);
            }
        }

        return areDtosEqual(oldItem, newItem);
    }

    /**
     * Identity is the id alone, so a row that keeps its id while its fields change is updated in
     * place rather than removed and inserted.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        CallRecordingDTO oldItem = null;
        CallRecordingDTO newItem = null;
        if (newRecordings != null) {
            if (newItemPosition < newRecordings.size()) {
                newItem = newRecordings.get(newItemPosition);
            }
        }

        if (oldRecordings != null) {
            if (oldItemPosition < oldRecordings.size()) {
                oldItem = this.oldRecordings.get(oldItemPosition);
            }
        }

        // identity check
        if (newItem == null || oldItem == null) {
            return false;
        } else {
            return TextUtils.equals(newItem.getId(), oldItem.getId());
        }
    }

    /**
     * Returns null, which RecyclerView handles as a full rebind, when either item is missing or
     * the new item is the header; otherwise the Bundle holds at least the durations.
     */
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        CallRecordingDTO oldItem = null;
        CallRecordingDTO newItem = null;
        if (newRecordings != null) {
            if (newItemPosition < newRecordings.size()) {
                newItem = newRecordings.get(newItemPosition);
            }
        }

        if (oldRecordings != null) {
            if (oldItemPosition < oldRecordings.size()) {
                oldItem = this.oldRecordings.get(oldItemPosition);
            }
        }

        Bundle b = new Bundle();
        if (newItem != null && oldItem != null) {
            // Header does not change
            if (!TextUtils.equals(newItem.getId(), "header")) {
                b = buildChangeBundle(oldItem, newItem);
            }
        }

        if (b.size() == 0) {
            return null;
        } else {
            return b;
        }
    }

    /**
     * A null list reports size 0, matching the null checks above.
     */
    @Override
    public int getNewListSize() {
        return newRecordings != null ? newRecordings.size() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldRecordings != null ? oldRecordings.size() : 0;
    }
}
