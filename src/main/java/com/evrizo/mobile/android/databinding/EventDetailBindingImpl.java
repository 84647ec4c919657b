/*
 * Binds the event detail form. setEvent, setPresenter and setFragment each store a value, set one
 * dirty bit and request a rebind, and executeBindings then refreshes only the texts that depend on
 * what changed. The event supplies the name, the note and the reminder minutes; the presenter
 * supplies dates, times, recurrence and the reminder formatting. Eight ClickListener objects,
 * built once with source ids 1 to 8, all call onClick. onClick fetches the current presenter or
 * fragment at click time and does nothing when it is null. The listeners are attached only in the
 * initial-bind pass.
 */
package com.evrizo.mobile.android.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.chip.ChipGroup;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.ExpandingTextView;
import com.evrizo.mobile.android.ui.fragments.CreateEventFragment;
import com.evrizo.mobile.android.ui.viewmodels.EventPresenter;

public class EventDetailBindingImpl extends EventDetailBinding
        implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Gives slots 14 to 46 of the array returned by mapBindings to views that have ids but no
     * binding tag. Slots 0 to 13 are the tagged views that the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(
                R.id.toolbar,
                14);

        sViewsWithIds.put(
                R.id.ll_title,
                15);

        sViewsWithIds.put(
                R.id.imageView,
                16);

        sViewsWithIds.put(
                R.id.view_title,
                17);

        sViewsWithIds.put(
                R.id.ll_participant,
                18);

        sViewsWithIds.put(
                R.id.participant_error,
                19);

        sViewsWithIds.put(
                R.id.people_imageView,
                20);

        sViewsWithIds.put(
                R.id.chipGroup,
                21);

        sViewsWithIds.put(
                R.id.participant_hint,
                22);

        sViewsWithIds.put(
                R.id.rr_event_time,
                23);

        sViewsWithIds.put(
                R.id.iv_time,
                24);

        sViewsWithIds.put(
                R.id.from_layout,
                25);

        sViewsWithIds.put(
                R.id.from_label,
                26);

        sViewsWithIds.put(
                R.id.to_layout,
                27);

        sViewsWithIds.put(
                R.id.to_label,
                28);

        sViewsWithIds.put(
                R.id.view_divider,
                29);

        sViewsWithIds.put(
                R.id.rl_repeat,
                30);

        sViewsWithIds.put(
                R.id.recurrence_error,
                31);

        sViewsWithIds.put(
                R.id.repeat_layout,
                32);

        sViewsWithIds.put(
                R.id.iv_repeat,
                33);

        sViewsWithIds.put(
                R.id.tv_recurrent,
                34);

        sViewsWithIds.put(
                R.id.iv_notes,
                35);

        sViewsWithIds.put(
                R.id.tv_note,
                36);

        sViewsWithIds.put(
                R.id.iv_time_zone,
                37);

        sViewsWithIds.put(
                R.id.tv_time_zone,
                38);

        sViewsWithIds.put(
                R.id.tv_time_zone_value,
                39);

        sViewsWithIds.put(
                R.id.rl_set_reminder,
                40);

        sViewsWithIds.put(
                R.id.iv_reminder,
                41);

        sViewsWithIds.put(
                R.id.tv_reminder_email,
                42);

        sViewsWithIds.put(
                R.id.tv_reminder_sms,
                43);

        sViewsWithIds.put(
                R.id.rl_streams,
                44);

        sViewsWithIds.put(
                R.id.iv_stream,
                45);

        sViewsWithIds.put(
                R.id.spinner_stream,
                46);
    }

    /**
     * The LinearLayout in slot 0, kept apart from the inherited rootLayout, which is the
     * RelativeLayout in slot 10.
     */
    private final LinearLayout rootLayout2;

    /**
     * Each listener holds one ClickListener whose source id selects a case in onClick. The id, not
     * the field name, decides the action: for example timeClickListener carries id 7 and so ends
     * in setSpinnerOpen(true).
     */
    private final View.OnClickListener streamClickListener;

    private final View.OnClickListener emailClickListener;

    private final View.OnClickListener smsClickListener;

    private final View.OnClickListener shareClickListener;

    private final View.OnClickListener locationClickListener;

    private final View.OnClickListener dateClickListener;

    private final View.OnClickListener timeClickListener;

    private final View.OnClickListener repeatClickListener;

    // Bits: 1 fragment, 2 event, 4 presenter, 8 initial bind (listeners)
    private long dirtyFlags = -1;

    public EventDetailBindingImpl(
            DataBindingComponent bindingComponent, View root) {
        // Forty-seven slots cover the fourteen tagged views at 0 to 13 and the thirty-three
        // id-only views at 14 to 46.
        this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(
                        bindingComponent,
                        root,
                        47,
                        sIncludes,
                        sViewsWithIds));
    }

    private EventDetailBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because no value is observed; changes arrive only through the
        // three setters.
        super(
                bindingComponent,
                root,
                0,
                (ChipGroup) bindings[21],
                (RelativeLayout) bindings[10],
                (EditText) bindings[1],
                (TextView) bindings[5],
                (TextView) bindings[4],
                (TextView) bindings[3],
                (TextView) bindings[2],
                (TextView) bindings[26],
                (RelativeLayout) bindings[25],
                (ImageView) bindings[16],
                (ImageView) bindings[35],
                (ImageView) bindings[41],
                (ImageView) bindings[33],
                (ImageView) bindings[45],
                (ImageView) bindings[24],
                (ImageView) bindings[37],
                (RelativeLayout) bindings[18],
                (RelativeLayout) bindings[15],
                (ExpandingTextView) bindings[19],
                (TextView) bindings[22],
                (ImageView) bindings[20],
                (ExpandingTextView) bindings[31],
                (TextView) bindings[11],
                (TextView) bindings[13],
                (RelativeLayout) bindings[32],
                (RelativeLayout) bindings[7],
                (RelativeLayout) bindings[30],
                (RelativeLayout) bindings[40],
                (RelativeLayout) bindings[44],
                (RelativeLayout) bindings[9],
                (RelativeLayout) bindings[23],
                (RelativeLayout) bindings[12],
                (AppCompatSpinner) bindings[46],
                (TextView) bindings[28],
                (RelativeLayout) bindings[27],
                (Toolbar) bindings[14],
                (TextView) bindings[36],
                (TextView) bindings[8],
                (TextView) bindings[34],
                (TextView) bindings[6],
                (TextView) bindings[42],
                (TextView) bindings[43],
                (TextView) bindings[38],
                (TextView) bindings[39],
                (View) bindings[29],
                (View) bindings[17]);
        // Clears the binding tags from the tagged views after mapping, then tags the root so the
        // binding can be found from it.
        this.rootLayout.setTag(null);
        this.nameEdit.setTag(null);
        this.dateFrom.setTag(null);
        this.timeFrom.setTag(null);
        this.timeTo.setTag(null);
        this.dateTo.setTag(null);
        this.rootLayout2 = (LinearLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.startLabel.setTag(null);
        this.endLabel.setTag(null);
        this.locationLayout.setTag(null);
        this.callLayout.setTag(null);
        this.shareLayout.setTag(null);
        this.timeZoneLabel.setTag(null);
        this.titleText.setTag(null);
        setRootTag(
                root);
        // The listeners are built after the super call and before invalidateAll. They must exist
        // before the first pass, carrying bit 8, attaches them.
        this.streamClickListener = new ClickListener(this, 8);
        this.emailClickListener = new ClickListener(this, 3);
        this.smsClickListener = new ClickListener(this, 4);
        this.shareClickListener = new ClickListener(this, 6);
        this.locationClickListener = new ClickListener(this, 5);
        this.dateClickListener = new ClickListener(this, 1);
        this.timeClickListener = new ClickListener(this, 7);
        this.repeatClickListener = new ClickListener(this, 2);
        // Replaces the -1 start value with only bit 8. Masks 0xe, 0xa, 0xc and 0x8 each contain
        // it, so the first pass sets every text and every listener.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        requestRebind();
    }

    /**
     * Bit 2 is in masks 0xe and 0xa but not 0xc. A new event therefore refreshes the name, note
     * and reminder texts and leaves the date, time and recurrence texts as they were.
     */
    @Override
    public void setEvent(
            @Nullable Event Event) {
        this.event = Event;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(
                14);
        super.requestRebind();
    }

    /**
     * Bit 1 is in none of the masks in executeBindings, so setting a fragment changes no view; it
     * only changes which fragment later clicks reach.
     */
    @Override
    public void setFragment(
            @Nullable CreateEventFragment Fragment) {
        this.fragment = Fragment;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(
                15);
        super.requestRebind();
    }

    /**
     * Bit 4 is in 0xe and 0xc. A new presenter reformats the reminder texts and recomputes dates,
     * times and recurrence, but leaves the name and note alone.
     */
    @Override
    public void setPresenter(
            @Nullable EventPresenter Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(
                28);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        // No value is registered for observation, so no field change can dirty this binding.
        return false;
    }

    /**
     * Reads the presenter and fragment into locals once, then dispatches on the source id. Ids 1
     * and 3 call toggleDatePicker with true and false, and ids 2 and 4 call toggleTimePicker with
     * true and false. Id 5 calls onLocationClick, and ids 6 to 8 go to the fragment. A null target
     * or an unknown id leaves the click without effect.
     */
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        final EventPresenter Presenter = this.presenter;
        final CreateEventFragment Fragment = this.fragment;
        switch (sourceId) {
            case 1: {
                boolean presenterNotNull = (Presenter != null);
                if (presenterNotNull) {
                    Presenter.toggleDatePicker(
                            true);
                }
                break;
            }
            case 2: {
                boolean presenterNotNull = (Presenter != null);
                if (presenterNotNull) {
                    Presenter.toggleTimePicker(
                            true);
                }
                break;
            }
            case 3: {
                boolean presenterNotNull = (Presenter != null);
                if (presenterNotNull) {
                    Presenter.toggleDatePicker(
                            false);
                }
                break;
            }
            case 4: {
                boolean presenterNotNull = (Presenter != null);
                if (presenterNotNull) {
                    Presenter.toggleTimePicker(
                            false);
                }
                break;
            }
            case 5: {
                boolean presenterNotNull = (Presenter != null);
                if (presenterNotNull) {
                    Presenter.onLocationClick();
                }
                break;
            }
            case 6: {
                boolean fragmentNotNull = (Fragment != null);
                if (fragmentNotNull) {
                    Fragment.onShareClick();
                }
                break;
            }
            case 7: {
                boolean fragmentNotNull = (Fragment != null);
                if (fragmentNotNull) {
                    Fragment.setSpinnerOpen(
                            true);
                }
                break;
            }
            case 8: {
                boolean fragmentNotNull = (Fragment != null);
                if (fragmentNotNull) {
                    Fragment.setSpinnerOpen(
                            false);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock, so setter calls made during this pass are
        // kept for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Event event = this.event;
        EventPresenter presenter = this.presenter;
        boolean eventNameIsEmpty = false;
        java.lang.String eventNote = null;
        boolean eventNoteIsEmpty = false;
        boolean eventNameNotEmpty = false;
        boolean eventNoteNotEmpty = false;
        java.lang.String dateFromFormatDate = null;
        java.lang.String timeFromFormatTime = null;
        java.lang.Integer eventGetMinutesBeforeMeetingSMS = null;
        java.lang.String recurrenceTextRecurrentTe = null;
        java.lang.String eventName = null;
        java.lang.String dateToFormatTime = null;
        java.lang.String timeToFormatDate = null;
        java.lang.Integer eventGetMinutesBeforeMeetingReminder = null;
        java.lang.String smartRemindersFormatReminder01 = null;
        java.lang.String smartRemindersFormatReminder00 = null;

        // Mask 0xe means event, presenter or initial bind; the reminder texts need both the
        // event's minutes and the presenter's formatter.
        if ((dirtyFlags & 0xeL) != 0) {

            if ((dirtyFlags & 0xeL) != 0) {
                if (event != null) {
                    eventGetMinutesBeforeMeetingReminder = event.getMinutesBeforeMeetingReminder();
                    eventGetMinutesBeforeMeetingSMS = event.getMinutesBeforeMeetingSMS();
                }
            }

            // safeUnbox turns a null Integer into 0, so with no event the presenter still formats
            // 0 minutes. With a null presenter both reminder texts stay null.
            int smartRemindersFormatReminder0int00 = ViewDataBinding.safeUnbox(eventGetMinutesBeforeMeetingReminder);
            int smartRemindersFormatReminder0int01 = ViewDataBinding.safeUnbox(eventGetMinutesBeforeMeetingSMS);

            if ((dirtyFlags & 0xeL) != 0) {
                if (presenter != null) {
                    smartRemindersFormatReminder00 = presenter.formatReminder(smartRemindersFormatReminder0int00);
                }
            }

            if ((dirtyFlags & 0xeL) != 0) {
                if (presenter != null) {
                    smartRemindersFormatReminder01 = presenter.formatReminder(smartRemindersFormatReminder0int01);
                }
            }
        }

        // Mask 0xa means event or initial bind, the only inputs of the name and note texts.
        if ((dirtyFlags & 0xaL) != 0) {

            if (event != null) {
                eventName = event.getName();
                eventNote = event.getNote();
            }

            // TextUtils.isEmpty is true both for null and for a zero-length string, so a null name
            // and an empty name are treated alike.
            eventNameIsEmpty = TextUtils.isEmpty(eventName);
            eventNoteIsEmpty = TextUtils.isEmpty(eventNote);
            eventNameNotEmpty = !eventNameIsEmpty;
            eventNoteNotEmpty = !eventNoteIsEmpty;

            if ((dirtyFlags & 0xaL) != 0) {
                if (eventNameNotEmpty) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            if ((dirtyFlags & 0xaL) != 0) {
                if (eventNoteNotEmpty) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
        }

        // Mask 0xc means presenter or initial bind; with a null presenter all five date, time and
        // recurrence texts stay null.
        if ((dirtyFlags & 0xcL) != 0) {

            if (presenter != null) {
                // The false argument gives the start value and true gives the end value.
                dateFromFormatDate = presenter.formatDate(false);
                recurrenceTextRecurrentTe = presenter.getRecurrenceText();
                timeFromFormatTime = presenter.formatTime(false);
                timeToFormatDate = presenter.formatDate(true);
                dateToFormatTime = presenter.formatTime(true);
            }
        }

        java.lang.String eventNameText = null;
        java.lang.String eventNoteText = null;

        if ((dirtyFlags & 0xaL) != 0) {
            // Falls back to the empty string rather than null; for example, an event whose name is
            // null gives nameEdit the empty string.
            eventNameText = (eventNameNotEmpty) ? eventName : "";
            eventNoteText = (eventNoteNotEmpty) ? eventNote : "";
        }

        // Apart from the -1 start value, bit 8 comes only from invalidateAll, so setter calls
        // never reattach listeners. The listeners stay correct because onClick reads the current
        // presenter and fragment.
        if ((dirtyFlags & 0x8L) != 0) {
            this.rootLayout.setOnClickListener(this.timeClickListener);
            // dateFrom and timeFrom get ids 3 and 4, which pass false to the pickers, and dateTo
            // and timeTo get ids 1 and 2, which pass true. This matches the arguments used for
            // their texts below.
            this.dateFrom.setOnClickListener(this.emailClickListener);
            this.timeFrom.setOnClickListener(this.smsClickListener);
            this.timeTo.setOnClickListener(this.repeatClickListener);
            this.dateTo.setOnClickListener(this.dateClickListener);
            this.locationLayout.setOnClickListener(this.locationClickListener);
            this.callLayout.setOnClickListener(this.shareClickListener);
            this.shareLayout.setOnClickListener(this.streamClickListener);
        }

        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.nameEdit, eventNameText);
            TextViewBindingAdapter.setText(this.timeZoneLabel, eventNoteText);
        }

        if ((dirtyFlags & 0xcL) != 0) {

            // dateTo receives formatDate(true) through the variable timeToFormatDate, and timeTo
            // receives formatTime(true) through dateToFormatTime.
            TextViewBindingAdapter.setText(this.dateFrom, dateFromFormatDate);
            TextViewBindingAdapter.setText(this.timeFrom, timeFromFormatTime);
            TextViewBindingAdapter.setText(this.timeTo, dateToFormatTime);
            TextViewBindingAdapter.setText(this.dateTo, timeToFormatDate);
            TextViewBindingAdapter.setText(this.titleText, recurrenceTextRecurrentTe);
        }

        if ((dirtyFlags & 0xeL) != 0) {

            // startLabel shows the formatted reminder minutes and endLabel the formatted SMS
            // minutes.
            TextViewBindingAdapter.setText(this.startLabel, smartRemindersFormatReminder00);
            TextViewBindingAdapter.setText(this.endLabel, smartRemindersFormatReminder01);
        }
    }
}
