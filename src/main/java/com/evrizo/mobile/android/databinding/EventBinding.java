/*
 * Declares the view handles and the two variables for an event row, and leaves how they are
 * applied to a subclass. The protected constructor receives each child view already found in the
 * inflated hierarchy and stores it in a public final field, so callers can reach any view directly
 * once the binding exists. The handler and event fields hold the latest values passed to
 * setHandler and setEvent, which a subclass reads when it refreshes views or reacts to clicks.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodels.EventActionsViewModel;

public abstract class EventBinding extends ViewDataBinding {

    public final Button replyButton;
    public final LinearLayout headerLayout;
    public final TextView titleText;
    public final LinearLayout bodyLayout;
    public final TextView dateText;
    public final ImageView iconView;
    public final ImageView statusIcon;
    public final ImageView badgeIcon;
    public final ImageButton closeButton;
    public final TextView locationText;
    public final TextView organizerText;
    public final TextView attendeesText;
    public final TextView durationText;
    public final TextView reminderText;
    public final TextView notesText;
    public final TextView timeText;
    /**
     * Left null until setHandler is called; the subclass in this package checks it for null before
     * calling into it.
     */
    protected EventActionsViewModel handler;
    protected EventView event;

    /**
     * localFieldCount goes straight to ViewDataBinding and sets how many observable fields it
     * tracks; each view argument is stored in the field of the same name.
     */
    protected EventBinding(Object bindingComponent, View root, int localFieldCount,
                           Button replyButton,
                           LinearLayout headerLayout,
                           TextView titleText,
                           LinearLayout bodyLayout,
                           TextView dateText,
                           ImageView iconView,
                           ImageView statusIcon,
                           ImageView badgeIcon,
                           ImageButton closeButton,
                           TextView locationText,
                           TextView organizerText,
                           TextView attendeesText,
                           TextView durationText,
                           TextView reminderText,
                           TextView notesText,
                           TextView timeText) {
        super(bindingComponent, root, localFieldCount);
        this.replyButton = replyButton;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.bodyLayout = bodyLayout;
        this.dateText = dateText;
        this.iconView = iconView;
        this.statusIcon = statusIcon;
        this.badgeIcon = badgeIcon;
        this.closeButton = closeButton;
        this.locationText = locationText;
        this.organizerText = organizerText;
        this.attendeesText = attendeesText;
        this.durationText = durationText;
        this.reminderText = reminderText;
        this.notesText = notesText;
        this.timeText = timeText;
    }

    /**
     * In EventBindingImpl this stores the value, marks it dirty and schedules a rebind rather than
     * updating views at once.
     */
    public abstract void setHandler(EventActionsViewModel handler);

    public abstract void setEvent(EventView event);

}
