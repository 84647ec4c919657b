/*
 * Binds an event row's views to an EventView and an EventActionsViewModel, and records what
 * changed in a bit mask. setEvent sets bit 0x1, setHandler sets 0x2 and invalidateAll sets 0x4,
 * and each one asks for a rebind. executeBindings later takes and clears the mask, computes texts,
 * visibilities and an alpha only for the parts that changed, pushes them to the views and then
 * runs the included footer binding. Three click listeners are built once with ids 1 to 3 and route
 * back through onClick, which reads the current handler and event when the click happens and calls
 * openEvent or startMeeting.
 */
package com.evrizo.mobile.android.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.slidinglayouts.SlidingLinearLayout;
import com.evrizo.mobile.android.ui.viewmodels.EventActionsViewModel;

import java.util.Date;

public class EventBindingImpl extends EventBinding  implements ClickListener.ClickHandler {

    /**
     * Slot 1 of the 18-slot view array includes the rounded_list_footer layout, and its binding
     * lands in slot 15.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(18);
        INCLUDES.setIncludes(1, new String[]{"rounded_list_footer"}, new int[]{15}, new int[]{R.layout.rounded_list_footer});
        // These views are found by id instead of by tag: R.id.icon3 fills slot 16 and R.id.icon
        // fills slot 17, which become statusIcon and iconView; executeBindings never updates
        // either of them.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.icon3, 16);
        VIEW_IDS.put(R.id.icon, 17);
    }

    private final SlidingLinearLayout slidingLayout;
    private final LinearContainerBinding footerBinding;
    private final View.OnClickListener onFirstClick;
    private final View.OnClickListener onSecondClick;
    private final View.OnClickListener onThirdClick;
    /**
     * Pending-change mask, guarded by synchronized(this); it starts as all ones, and the
     * constructor's invalidateAll then replaces it with 4.
     */
    private long mDirtyFlags = -1L;

    public EventBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree once and fills an 18-entry array, using the slot
        // numbers that the private constructor below reads.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, INCLUDES, VIEW_IDS));
    }

    private EventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 0 means no observable fields are watched; the array indexes here must
        // match the slots that mapBindings fills, so a changed layout means changing both.
        super(bindingComponent, root, 0
                , (Button) bindings[6]
                , (LinearLayout) bindings[3]
                , (TextView) bindings[2]
                , (LinearLayout) bindings[1]
                , (TextView) bindings[7]
                , (ImageView) bindings[17]
                , (ImageView) bindings[16]
                , (ImageView) bindings[12]
                , (ImageButton) bindings[5]
                , (TextView) bindings[8]
                , (TextView) bindings[11]
                , (TextView) bindings[14]
                , (TextView) bindings[13]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (TextView) bindings[4]
        );
        // Clearing the tags drops the markers that mapBindings used to find these views.
        this.replyButton.setTag(null);
        this.headerLayout.setTag(null);
        this.titleText.setTag(null);
        this.bodyLayout.setTag(null);
        this.dateText.setTag(null);
        this.badgeIcon.setTag(null);
        this.closeButton.setTag(null);
        this.slidingLayout = (SlidingLinearLayout) bindings[0];
        this.slidingLayout.setTag(null);
        this.footerBinding = (LinearContainerBinding) bindings[15];
        // Registered as contained so the base class treats the footer as part of this binding;
        // this class also checks its pending work in hasPendingBindings and runs it at the end of
        // executeBindings.
        setContainedBinding(this.footerBinding);
        this.locationText.setTag(null);
        this.organizerText.setTag(null);
        this.attendeesText.setTag(null);
        this.durationText.setTag(null);
        this.reminderText.setTag(null);
        this.notesText.setTag(null);
        this.timeText.setTag(null);
        setRootTag(root);
        // listeners
        onFirstClick = new ClickListener(this, 1);
        onSecondClick = new ClickListener(this, 2);
        onThirdClick = new ClickListener(this, 3);
        // Forces the first executeBindings to refresh every view, because the mask of every update
        // block includes 0x4.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work if this row has any dirty bit or the included footer still needs a
        // rebind.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (footerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing drops bits 0x1 and 0x2, which changes nothing, because
            // 0x4 alone enables every update block.
            mDirtyFlags = 4;
        }
        footerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered, so no field change ever
        // triggers a rebind.
        return false;
    }

    @Override
    public void setEvent(EventView event) {
        // The field is written outside the lock and only the dirty bit is synchronized; the views
        // change later, when executeBindings runs.
        this.event = event;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered on this binding with property id 14 before the rebind is
        // requested.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setHandler(EventActionsViewModel handler) {
        this.handler = handler;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Follows the same sequence as setEvent, using bit 0x2 and property id 27.
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Ids 1 and 2 both open the event (from timeText and closeButton) and id 3 starts a
        // meeting (from replyButton); a null handler makes the click do nothing, while a null
        // event is passed on as it is.
        switch (sourceId) {
            case 1: {
                // Reading the fields at click time means the most recently set handler and event
                // are used, not the ones present when the listener was attached.
                EventActionsViewModel handler = this.handler;
                EventView event = this.event;
                if (handler != null) {
                    handler.openEvent(event);
                }
                break;
            }
            case 2: {
                EventActionsViewModel handler = this.handler;
                EventView event = this.event;
                if (handler != null) {
                    handler.openEvent(event);
                }
                break;
            }
            case 3: {
                EventActionsViewModel handler = this.handler;
                EventView event = this.event;
                if (handler != null) {
                    handler.startMeeting(event);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing the mask under the lock means a setter called during this pass
            // marks fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // event
        EventView event = this.event;
        // handler
        EventActionsViewModel handler = this.handler;
        String eventNotes = null;
        String eventOrganiser = null;
        String eventPinCode = null;
        String eventParticipantNames = null;
        String eventFormattedRecurrenceText = null;
        String eventDialInNumbersLines = null;
        String eventTitle = null;
        String eventFormattedDateTimes = null;
        // handler.canJoinMeeting(event) ? 0 : 8
        int handlerCanJoinMeetingEvent = 0;
        // handler.isStartingSoon(startTime) ? 0 : 8
        int handlerIsStartingSoonStartTime = 0;
        // TextUtils.isEmpty(event.getDialInNumbersLines()) ? 8 : 0
        int dialInNumbersVisibility = 0;
        // NON_RECURRING ? 8 : 0
        int nonRecurringVisibility = 0;
        // NON_RECURRING ? 0.5f : 1.0f
        float nonRecurringAlpha = 0f;
        // handler.isCollaborationEnabled() ? 0 : 8
        int collaborationVisibility = 0;
        // handler.isCollaborationEnabled() ? 8 : 0
        int noCollaborationVisibility = 0;

        // Any change feeds the join and starting-soon checks, since they depend on both event and
        // handler; with a null handler both stay false, so replyButton and headerLayout become
        // GONE (8).
        if ((dirtyFlags & 0x7L) != 0) {
            Date startTime = null;
            if (event != null) {
                startTime = event.getStartDate();
            }
            boolean canJoinMeeting = false;
            if (handler != null) {
                canJoinMeeting = handler.canJoinMeeting(event);
            }
            if ((dirtyFlags & 0x7L) != 0) {
                dirtyFlags |= canJoinMeeting ? 0x40L : 0x20L;
            }
            boolean startingSoon = false;
            if (handler != null) {
                startingSoon = handler.isStartingSoon(startTime);
            }
            if ((dirtyFlags & 0x7L) != 0) {
                dirtyFlags |= startingSoon ? 0x4000L : 0x2000L;
            }
            handlerCanJoinMeetingEvent = canJoinMeeting ? 0 : 8;
            handlerIsStartingSoonStartTime = startingSoon ? 0 : 8;

            // Event fields are read only when the event changed or everything was invalidated.
            // With a null event the strings stay null and TextUtils.isEmpty(null) is true, so the
            // dial-in views hide; a null recurrence type is not NONE, so reminderText stays
            // visible at full alpha.
            if ((dirtyFlags & 0x5L) != 0) {
                RecurrencePatternType eventRecurringType = null;
                if (event != null) {
                    eventNotes = event.getNotes();
                    eventOrganiser = event.getOrganiser();
                    eventPinCode = event.getPinCode();
                    eventParticipantNames = event.getParticipantNames();
                    eventFormattedRecurrenceText = event.getFormattedRecurrenceText();
                    eventDialInNumbersLines = event.getDialInNumbersLines();
                    eventRecurringType = event.getRecurringType();
                    eventTitle = event.getTitle();
                    eventFormattedDateTimes = event.getFormattedDateTimes();
                }
                boolean dialInNumbersEmpty = TextUtils.isEmpty(eventDialInNumbersLines);
                // Example: an event of type NONE gives reminderText visibility 8 and alpha 0.5,
                // and any other type gives 0 and 1.0.
                boolean nonRecurring = eventRecurringType == RecurrencePatternType.NONE;
                if ((dirtyFlags & 0x5L) != 0) {
                    dirtyFlags |= dialInNumbersEmpty ? 0x100L : 0x80L;
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if (nonRecurring) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x800L;
                    }
                }
                dialInNumbersVisibility = dialInNumbersEmpty ? 8 : 0;
                nonRecurringAlpha = nonRecurring ? 0.5f : 1.0f;
                nonRecurringVisibility = nonRecurring ? 8 : 0;
            }

            // These values depend only on the handler: with collaboration enabled timeText shows
            // and closeButton hides, otherwise the reverse, so exactly one of them is visible; a
            // null handler counts as disabled.
            if ((dirtyFlags & 0x6L) != 0) {
                boolean collaborationEnabled = false;
                if (handler != null) {
                    collaborationEnabled = handler.isCollaborationEnabled();
                }
                if ((dirtyFlags & 0x6L) != 0) {
                    dirtyFlags |= collaborationEnabled ? 0x400L : 0x200L;
                }
                collaborationVisibility = collaborationEnabled ? 0 : 8;
                if ((dirtyFlags & 0x6L) != 0) {
                    dirtyFlags |= !collaborationEnabled ? 0x10000L : 0x8000L;
                }
                noCollaborationVisibility = !collaborationEnabled ? 0 : 8;
            }
        }

        if ((dirtyFlags & 0x7L) != 0) {
            this.replyButton.setVisibility(handlerCanJoinMeetingEvent);
            this.headerLayout.setVisibility(handlerIsStartingSoonStartTime);
        }
        // Listeners are set only on a full invalidate, because they never change once built.
        if ((dirtyFlags & 0x4L) != 0) {
            this.replyButton.setOnClickListener(onThirdClick);
            this.closeButton.setOnClickListener(onSecondClick);
            this.timeText.setOnClickListener(onFirstClick);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, eventTitle);
            TextViewBindingAdapter.setText(this.dateText, eventFormattedDateTimes);
            // badgeIcon and durationText share the dial-in visibility, so both disappear when the
            // event has no dial-in lines; locationText shows the pin code.
            this.badgeIcon.setVisibility(dialInNumbersVisibility);
            TextViewBindingAdapter.setText(this.locationText, eventPinCode);
            TextViewBindingAdapter.setText(this.organizerText, eventOrganiser);
            TextViewBindingAdapter.setText(this.attendeesText, eventParticipantNames);
            TextViewBindingAdapter.setText(this.durationText, eventDialInNumbersLines);
            this.durationText.setVisibility(dialInNumbersVisibility);
            this.reminderText.setVisibility(nonRecurringVisibility);
            TextViewBindingAdapter.setText(this.reminderText, eventFormattedRecurrenceText);
            TextViewBindingAdapter.setText(this.notesText, eventNotes);
            // View.setAlpha requires API 11
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.reminderText.setAlpha(nonRecurringAlpha);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.closeButton.setVisibility(noCollaborationVisibility);
            this.timeText.setVisibility(collaborationVisibility);
        }
        // Runs the footer's own pending bindings on every pass, even when this row had nothing
        // dirty.
        ViewDataBinding.executeBindingsOn(footerBinding);
    }

}
