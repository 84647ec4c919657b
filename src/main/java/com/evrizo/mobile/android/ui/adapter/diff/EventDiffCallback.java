/*
 * Tells RecyclerView's DiffUtil how an old and a new list of EventView items differ, so the
 * adapter can apply only the changed rows. Items are matched by event id, and their contents are
 * then compared to decide whether a matched row needs a rebind. For a matched row whose contents
 * differ, the callback builds a Bundle holding only the changed fields, keyed by string names that
 * the adapter's partial binding must read. Both lists are held by reference, and any null list or
 * out-of-range position is treated as empty or missing rather than failing.
 */
package com.evrizo.mobile.android.ui.adapter.diff;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.ArrayList;

public class EventDiffCallback extends DiffUtil.Callback {

    /**
     * Either list may be null; each accessor below treats a null list as size 0 and reads an
     * out-of-range position as a null item.
     */
    private final ArrayList<EventView> oldList;
    private final ArrayList<EventView> newList;

    public EventDiffCallback(ArrayList<EventView> oldList, ArrayList<EventView> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    /**
     * Compares the two items field by field and puts each changed field's new value under its own
     * key, so an item with no differing fields gives an empty Bundle. The keys must match what the
     * adapter reads when binding with a payload.
     */
    private Bundle buildChangePayload(EventView oldItem, EventView newItem) {
        final Bundle bundle = new Bundle();
        // Event id
        if (!TextUtils.equals(oldItem.getEventId(), newItem.getEventId())) {
            bundle.putString("eventId", newItem.getEventId());
        }

        // Title
        if (!TextUtils.equals(oldItem.getTitle(), newItem.getTitle())) {
            bundle.putString("title", newItem.getTitle());
        }
        // Host
        if (!TextUtils.equals(oldItem.getOrganiser(), newItem.getOrganiser())) {
            bundle.putString("organiser", newItem.getOrganiser());
        }
        // The pin code is stored under the "meetId" key, not under a key named for the pin.
        if (!TextUtils.equals(oldItem.getPinCode(), newItem.getPinCode())) {
            bundle.putString("meetId", newItem.getPinCode());
        }
        if (!TextUtils.equals(oldItem.getOrganiserId(), newItem.getOrganiserId())) {
            bundle.putString("organiserId", newItem.getOrganiserId());
        }
        // Dates
        if (oldItem.getStartDate() != null && newItem.getStartDate() != null) {
            if (!oldItem.getStartDate().equals(newItem.getStartDate())) {
                bundle.putString("formatedStartDate", newItem.getFormattedStartDate());
                bundle.putSerializable("startDate", newItem.getStartDate());
            }
            // "joinMeet" is set whenever the new start is at most 10 minutes (600000 ms) away or
            // already past, even if the start date did not change. For example, with a 10:15 start
            // and the clock at 10:06, 10:05 <= 10:06, so the flag is set.
            if ((newItem.getStartDate().getTime() - (1000 * 60 * 10)) <= System.currentTimeMillis()) {
                bundle.putBoolean("joinMeet", true);
            }
        }
        if (oldItem.getEndDate() != null && newItem.getEndDate() != null && !oldItem.getEndDate().equals(newItem.getEndDate())) {
            bundle.putString("formatedEndDate", newItem.getFormattedEndDate());
            bundle.putSerializable("endDate", newItem.getEndDate());
        }
        // Recurrence
        if (oldItem.isRecurrence() != newItem.isRecurrence()) {
            bundle.putBoolean("isRecurrence", newItem.isRecurrence());
        }
        if (oldItem.hasEvent() != newItem.hasEvent()) {
            bundle.putBoolean("isEvent", newItem.hasEvent());
        }
        //Web Meet
        if (oldItem.isWebMeetAllowed() != newItem.isWebMeetAllowed()) {
            bundle.putBoolean("webMeetAllowed", newItem.isWebMeetAllowed());
        }
        //Join Numbers
        if (!TextUtils.equals(oldItem.getDialInNumbers(), newItem.getDialInNumbers())) {
            bundle.putString("dialInNumbers", newItem.getDialInNumbers());
        }
        //Rec Type
        if (oldItem.getRecurringType() != newItem.getRecurringType() && newItem.getRecurringType() != null) {
            bundle.putString("recurringType", newItem.getRecurringType().toString());
            Logger2.log("amk", "Formated rec type is : " + newItem.getRecurrenceText());
            bundle.putString("formattedRecurrenceType", newItem.getRecurrenceText());
        }
        // Event participants
        if (oldItem.getEventParticipants() != null && newItem.getEventParticipants() != null && !oldItem.getEventParticipants().equals(newItem.getEventParticipants())) {
            // The list is cast to an ArrayList of Parcelables for the Bundle, so the participants'
            // runtime list must be an ArrayList whose elements implement Parcelable.
            bundle.putParcelableArrayList("eventParticipants", (ArrayList<? extends Parcelable>) newItem.getEventParticipants());
        }
        // Belrazo Binder id
        if (!TextUtils.equals(oldItem.getBelrazoBinderId(), newItem.getBelrazoBinderId())) {
            bundle.putString("belrazoBinderId", newItem.getBelrazoBinderId());
        }
        // Belrazo Meet id
        if (!TextUtils.equals(oldItem.getBelrazoMeetId(), newItem.getBelrazoMeetId())) {
            bundle.putString("belrazoMeetId", newItem.getBelrazoMeetId());
        }
        // Event end date
        if (oldItem.getEventEndDate() != null && newItem.getEventEndDate() != null && !oldItem.getEventEndDate().equals(newItem.getEventEndDate())) {
            bundle.putSerializable("eventEndDate", newItem.getEventEndDate());
        }
        // Notes
        if (!TextUtils.equals(oldItem.getNotes(), newItem.getNotes())) {
            bundle.putString("notes", newItem.getNotes());
        }
        // Recurrence Text
        if (!TextUtils.equals(oldItem.getFormattedRecurrenceText(), newItem.getFormattedRecurrenceText())) {
            bundle.putString("formattedRecurrenceText", newItem.getFormattedRecurrenceText());
        }
        return bundle;
    }

    /**
     * Two items that both report no event and share a title count as unchanged whatever their
     * other fields hold. Otherwise equality falls to EventView.equals, and a null old item never
     * matches.
     */
    private boolean isContentSame(EventView oldEvent, EventView newEvent) {
        if (oldEvent != null && newEvent != null
                && !oldEvent.hasEvent() && !newEvent.hasEvent()
                && TextUtils.equals(oldEvent.getTitle(), newEvent.getTitle())) {
            return true;
        }
        return oldEvent != null && oldEvent.equals(newEvent);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // An old or new position past the end of its list gives a null item, which isContentSame
        // reports as changed.
        final EventView teleMeetEvent = newList != null && newPosition < newList.size() ? newList.get(newPosition) : null;
        final EventView oldEvrizoEvent = oldList != null && oldPosition < oldList.size()
                ? oldList.get(oldPosition)
                : null;
        return isContentSame(oldEvrizoEvent, teleMeetEvent);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        final EventView teleMeetEvent = newList != null && newPosition < newList.size() ? newList.get(newPosition) : null;
        final EventView oldEvrizoEvent = oldList != null && oldPosition < oldList.size()
                ? oldList.get(oldPosition)
                : null;
        // Items are the same row only when both exist and their event ids are equal by
        // TextUtils.equals, which also treats two null ids as equal.
        return teleMeetEvent != null && oldEvrizoEvent != null && TextUtils.equals(teleMeetEvent.getEventId(), oldEvrizoEvent.getEventId());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        final EventView teleMeetEvent = newList != null && newItemPosition < newList.size() ? newList.get(newItemPosition) : null;
        final EventView oldEvrizoEvent = oldList != null && oldItemPosition < oldList.size()
                ? oldList.get(oldItemPosition)
                : null;
        // Return empty bundle when either event is null
        final Bundle bundle = new Bundle();
        // DiffUtil calls this only for pairs that areItemsTheSame matched and areContentsTheSame
        // rejected. A missing item on either side yields an empty Bundle instead of null.
        return (teleMeetEvent != null && oldEvrizoEvent != null) ?
                buildChangePayload(oldEvrizoEvent, teleMeetEvent) : bundle;
    }

    @Override
    public int getNewListSize() {
        // A null list reports size 0, so diffing against a null list turns every row into an
        // insert or a remove.
        return newList != null ? newList.size() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }
}
