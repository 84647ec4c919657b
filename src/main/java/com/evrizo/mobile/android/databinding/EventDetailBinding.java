/*
 * Exposes every view of the event detail form as a public final field and carries three values to
 * bind: a CreateEventFragment, an EventPresenter and an Event. The setters are abstract.
 * EventDetailBindingImpl implements them, fills these fields from its mapped view array and writes
 * the event and presenter texts into some of them. It also attaches click listeners that call back
 * into the presenter or the fragment. Views without any binding expression can still be reached
 * through these fields.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.chip.ChipGroup;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.ExpandingTextView;
import com.evrizo.mobile.android.ui.fragments.CreateEventFragment;
import com.evrizo.mobile.android.ui.viewmodels.EventPresenter;

public abstract class EventDetailBinding extends ViewDataBinding {

    /**
     * Arguments must arrive in exactly this order, since each is assigned to the field of the same
     * name. EventDetailBindingImpl passes casts of its binding slots, for example slot 21 as
     * chipGroup and slot 10 as rootLayout.
     */
    protected EventDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, ChipGroup chipGroup, RelativeLayout rootLayout, EditText nameEdit, TextView dateFrom, TextView timeFrom, TextView timeTo, TextView dateTo, TextView fromLabel, RelativeLayout fromLayout, ImageView imageView, ImageView notesIcon, ImageView reminderIcon, ImageView repeatIcon, ImageView streamIcon, ImageView timeIcon, ImageView timeZoneIcon, RelativeLayout participantLayout, RelativeLayout titleLayout, ExpandingTextView participantError, TextView participantHint, ImageView peopleImage, ExpandingTextView recurrenceError, TextView startLabel, TextView endLabel, RelativeLayout repeatLayout, RelativeLayout locationLayout, RelativeLayout repeatRowLayout, RelativeLayout reminderLayout, RelativeLayout streamLayout, RelativeLayout callLayout, RelativeLayout eventTimeLayout, RelativeLayout shareLayout, AppCompatSpinner streamSpinner, TextView toLabel, RelativeLayout toLayout, Toolbar toolbar, TextView noteText, TextView timeZoneLabel, TextView recurrentText, TextView titleText, TextView emailReminderText, TextView smsReminderText, TextView timeZoneText, TextView timeZoneValueText, View divider, View titleDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chipGroup = chipGroup;
        this.rootLayout = rootLayout;
        this.nameEdit = nameEdit;
        this.dateFrom = dateFrom;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.dateTo = dateTo;
        this.fromLabel = fromLabel;
        this.fromLayout = fromLayout;
        this.imageView = imageView;
        this.notesIcon = notesIcon;
        this.reminderIcon = reminderIcon;
        this.repeatIcon = repeatIcon;
        this.streamIcon = streamIcon;
        this.timeIcon = timeIcon;
        this.timeZoneIcon = timeZoneIcon;
        this.participantLayout = participantLayout;
        this.titleLayout = titleLayout;
        this.participantError = participantError;
        this.participantHint = participantHint;
        this.peopleImage = peopleImage;
        this.recurrenceError = recurrenceError;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.repeatLayout = repeatLayout;
        this.locationLayout = locationLayout;
        this.repeatRowLayout = repeatRowLayout;
        this.reminderLayout = reminderLayout;
        this.streamLayout = streamLayout;
        this.callLayout = callLayout;
        this.eventTimeLayout = eventTimeLayout;
        this.shareLayout = shareLayout;
        this.streamSpinner = streamSpinner;
        this.toLabel = toLabel;
        this.toLayout = toLayout;
        this.toolbar = toolbar;
        this.noteText = noteText;
        this.timeZoneLabel = timeZoneLabel;
        this.recurrentText = recurrentText;
        this.titleText = titleText;
        this.emailReminderText = emailReminderText;
        this.smsReminderText = smsReminderText;
        this.timeZoneText = timeZoneText;
        this.timeZoneValueText = timeZoneValueText;
        this.divider = divider;
        this.titleDivider = titleDivider;
    }

    /**
     * EventDetailBindingImpl attaches the listener with source id 6 here, which calls onShareClick
     * on the fragment when one is set.
     */
    @NonNull
    public final RelativeLayout callLayout;

    @NonNull
    public final ChipGroup chipGroup;

    /**
     * Shows presenter.formatDate(false); a click calls toggleDatePicker(false) on the presenter
     * when one is set.
     */
    @NonNull
    public final TextView dateFrom;

    /**
     * Shows presenter.formatDate(true); a click calls toggleDatePicker(true) on the presenter when
     * one is set.
     */
    @NonNull
    public final TextView dateTo;

    @NonNull
    public final ImageView imageView;

    /**
     * A click calls onLocationClick on the presenter when one is set.
     */
    @NonNull
    public final RelativeLayout locationLayout;

    /**
     * Receives the event name, or the empty string when the event or its name is null or empty.
     */
    @NonNull
    public final EditText nameEdit;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final ImageView notesIcon;

    @NonNull
    public final ExpandingTextView participantError;

    @NonNull
    public final TextView participantHint;

    @NonNull
    public final RelativeLayout participantLayout;

    @NonNull
    public final ImageView peopleImage;

    /**
     * Its click listener calls setSpinnerOpen(true) on the fragment when one is set.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final ImageView reminderIcon;

    @NonNull
    public final RelativeLayout reminderLayout;

    @NonNull
    public final RelativeLayout repeatLayout;

    @NonNull
    public final ImageView repeatIcon;

    @NonNull
    public final RelativeLayout repeatRowLayout;

    @NonNull
    public final ExpandingTextView recurrenceError;

    @NonNull
    public final TextView recurrentText;

    /**
     * Its click listener calls setSpinnerOpen(false) on the fragment when one is set.
     */
    @NonNull
    public final RelativeLayout shareLayout;

    @NonNull
    public final ImageView streamIcon;

    @NonNull
    public final RelativeLayout streamLayout;

    @NonNull
    public final AppCompatSpinner streamSpinner;

    /**
     * Shows presenter.formatTime(false); a click calls toggleTimePicker(false).
     */
    @NonNull
    public final TextView timeFrom;

    @NonNull
    public final RelativeLayout eventTimeLayout;

    @NonNull
    public final ImageView timeIcon;

    /**
     * Shows presenter.formatTime(true); a click calls toggleTimePicker(true).
     */
    @NonNull
    public final TextView timeTo;

    @NonNull
    public final ImageView timeZoneIcon;

    /**
     * Receives the event note, or the empty string when the note is null or empty.
     */
    @NonNull
    public final TextView timeZoneLabel;

    @NonNull
    public final TextView timeZoneText;

    @NonNull
    public final TextView timeZoneValueText;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView toLabel;

    @NonNull
    public final RelativeLayout toLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout titleLayout;

    /**
     * Receives the presenter's recurrence text.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final View titleDivider;
    @NonNull
    public final TextView emailReminderText;

    @NonNull
    public final TextView smsReminderText;

    @NonNull
    public final RelativeLayout fromLayout;

    @NonNull
    public final TextView fromLabel;

    /**
     * Shows presenter.formatReminder applied to the event's SMS reminder minutes.
     */
    @NonNull
    public final TextView endLabel;

    /**
     * Shows presenter.formatReminder applied to the event's reminder minutes.
     */
    @NonNull
    public final TextView startLabel;

    public Event getEvent() {
        return event;
    }

    public abstract void setFragment(@Nullable CreateEventFragment fragment);

    public abstract void setPresenter(@Nullable EventPresenter presenter);

    public abstract void setEvent(@Nullable Event event);

    /**
     * The implementation reads this value both when binding texts and when a click arrives, so
     * replacing it changes what later clicks call.
     */
    protected EventPresenter presenter;

    /**
     * No text is bound from it; the implementation reads it only when a click arrives.
     */
    protected CreateEventFragment fragment;

    protected Event event;
}
