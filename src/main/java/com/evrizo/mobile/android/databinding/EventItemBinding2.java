/*
 * Binds one event list item. It copies text from an EventView into five text views, sets
 * visibilities from the event and an EventListViewModel, and routes three clicks to the view
 * model. setEvent and setViewModel each set a dirty bit and request a rebind; executeBindings then
 * updates only the views those bits affect. Neither variable is registered for observation, so
 * changes inside an event or view model show only after a setter or invalidateAll call.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodels.EventListViewModel;

import java.util.Date;

public class EventItemBinding2 extends EventItemBinding implements ClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only slots 10 and 11 are found by ID. Slots 0 to 9 are absent from this map, so
        // mapBindings fills them from the views' binding tags, for 12 slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.schedule_time_layout, 10);
        sViewsWithIds.put(R.id.conference_info_layout, 11);
    }

    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallbackOne;
    @Nullable
    private final android.view.View.OnClickListener mCallbackTwo;
    @Nullable
    private final android.view.View.OnClickListener mCallbackThree;
    /**
     * Bit 0x1 marks the event, 0x2 the view model and 0x4 the click listeners. executeBindings
     * tests them through masks such as 0x5 (event texts) and 0x6 (button visibilities).
     */
    private long mDirtyFlags;

    public EventItemBinding2(@NonNull DataBindingComponent pBindingComponent, @NonNull View pRoot) {
        this(pBindingComponent,
                pRoot,
                ViewDataBinding.mapBindings(pBindingComponent, pRoot, 12, sIncludes, sViewsWithIds));
    }

    private EventItemBinding2(@NonNull DataBindingComponent pBindingComponent,
                              @NonNull View pRoot,
                              @NonNull Object[] pBindings) {
        super(pBindingComponent,
                pRoot,
                0,
                (RelativeLayout) pBindings[11],
                (TextView) pBindings[6],
                (TextView) pBindings[4],
                (TextView) pBindings[3],
                (TextView) pBindings[2],
                (LinearLayout) pBindings[0],
                (ImageButton) pBindings[9],
                (ImageView) pBindings[5],
                (LinearLayout) pBindings[7],
                (RelativeLayout) pBindings[10],
                (TextView) pBindings[1],
                (ImageButton) pBindings[8]);

        mDirtyFlags = -1L;

        // Clears the tags that mapBindings used to locate these views.
        this.title.setTag(null);
        this.time.setTag(null);
        this.subtitle.setTag(null);
        this.status.setTag(null);
        this.actionRow.setTag(null);
        this.menuButton.setTag(null);
        this.icon.setTag(null);
        this.badgeRow.setTag(null);
        this.detailsText.setTag(null);
        this.deleteButton.setTag(null);
        setRootTag(pRoot);
        // listeners
        mCallbackOne = new ClickListener(this, 1);
        mCallbackTwo = new ClickListener(this, 2);
        mCallbackThree = new ClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only 0x4, yet that bit falls inside every mask executeBindings tests (0x7, 0x5,
            // 0x4, 0x6), so a full invalidation refreshes all texts, visibilities and listeners.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int pLocalFieldId,
                                    @Nullable Object pObject,
                                    int pFieldId) {
        return false;
    }

    @Override
    public void setEvent(@Nullable EventView pEvent) {
        // Stored before the bit is set, so the next pass reads the new event.
        this.eventView = pEvent;

        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }

        // Reports property id 14 to this binding's observers, then queues a rebind.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable EventListViewModel pViewModel) {
        // Follows the same pattern as setEvent, using bit 0x2 and property id 27.
        this.viewModel = pViewModel;

        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(27);
        super.requestRebind();
    }

    /**
     * Reads both fields at click time. With a null view model the click does nothing; a null event
     * is passed on as it is.
     */
    @Override
    public final void onClick(int pSourceId, View pView) {
        // localize variables for thread safety 
        // event
        EventView eventView = this.eventView;
        // viewModel
        EventListViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean eventViewModelJavaLangObjectNull = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        switch (pSourceId) {
            // Source 1 comes from actionRow and opens the event detail.
            case 1: {
                // viewModel != null
                eventViewModelJavaLangObjectNull = (viewModel) != (null);
                if (eventViewModelJavaLangObjectNull) {

                    viewModel.openEventDetail(eventView);
                }
                break;
            }
            // Source 3 comes from menuButton and passes false.
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.joinOrOpenEvent(false, eventView);
                }
                break;
            }
            // Source 2 comes from deleteButton and passes true.
            case 2: {
                // viewModel != null
                eventViewModelJavaLangObjectNull = (viewModel) != (null);
                if (eventViewModelJavaLangObjectNull) {

                    viewModel.joinOrOpenEvent(true, eventView);
                }
                break;
            }
            default: {
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The snapshot and reset happen under the lock, so a setter that runs during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        // localize variables for thread safety 
        // event
        EventView eventView = this.eventView;
        // viewModel
        EventListViewModel viewModel = this.viewModel;
        Date eventDate = null;
        String eventLabel = null;
        int badgeRowVisibility;
        int iconVisibility;
        int deleteButtonVisibility;
        int menuButtonVisibility;
        int titleVisibility;
        String eventStatusText;
        String eventTimeText;
        String eventDetails;
        String eventTitle;

        if ((dirtyFlags & 0x7L) != 0L) {
            long eventDirtyFlags = dirtyFlags & 0x5L;
            if (eventDirtyFlags != 0L) {
                boolean eventHighlighted;
                if (eventView != null) {
                    eventHighlighted = eventView.isRecurrence();
                    eventLabel = eventView.getFormattedRecurrenceText();
                    eventStatusText = eventView.getFormattedEndDate();
                    // Each local ends up in the view named in the setText calls below: organiser
                    // text goes to time, end date to status, start date to detailsText, title to
                    // subtitle and recurrence text to title.
                    eventTimeText = eventView.getOrganiser();
                    eventDetails = eventView.getFormattedStartDate();
                    eventTitle = eventView.getTitle();
                } else {
                    // A null event gives null texts and counts as not recurring.
                    eventLabel = null;
                    eventStatusText = null;
                    eventTimeText = null;
                    eventDetails = null;
                    eventTitle = null;
                    eventHighlighted = false;
                }
                if (eventDirtyFlags != 0L) {
                    if (eventHighlighted) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                    }
                }
                // For a recurring event both the title and the icon show. Otherwise the title
                // keeps its space as INVISIBLE, while the icon is GONE and takes none.
                iconVisibility = eventHighlighted ? View.VISIBLE : View.GONE;
                titleVisibility = eventHighlighted ? View.VISIBLE : View.INVISIBLE;
            } else {
                eventLabel = null;
                eventStatusText = null;
                eventTimeText = null;
                eventDetails = null;
                eventTitle = null;
                iconVisibility = 0;
                titleVisibility = 0;
            }
            // The start date is read for any bit, because the badge depends on both the event and
            // the view model.
            if (eventView != null) {
                eventDate = eventView.getStartDate();
            }
            boolean badgeVisible;
            // Example: with only bit 0x2 set, the texts above stay null but are not applied (0x2 &
            // 0x5 is 0), while the badge row is still refreshed under 0x7. A null view model hides
            // the badge.
            if (viewModel != null) {
                badgeVisible = viewModel.isStartingSoon(eventDate);
            } else {
                badgeVisible = false;
            }
            if ((dirtyFlags & 0x7L) != 0L) {
                dirtyFlags |= badgeVisible ? 0x40L : 0x20L;
            }
            badgeRowVisibility = badgeVisible ? View.VISIBLE : View.GONE;
            long viewModelDirtyFlags = dirtyFlags & 0x6L;
            if (viewModelDirtyFlags != 0L) {
                boolean editMode;
                if (viewModel != null) {
                    // Exactly one of the two buttons shows: deleteButton when collaboration is
                    // enabled, menuButton otherwise, including when there is no view model.
                    editMode = viewModel.isCollaborationEnabled();
                } else {
                    editMode = false;
                }
                if (viewModelDirtyFlags != 0L) {
                    dirtyFlags |= editMode ? 0x10L : 0x8L;
                }
                deleteButtonVisibility = editMode ? View.VISIBLE : View.GONE;
                boolean notEditMode = !editMode;
                if ((dirtyFlags & 0x6L) != 0L) {
                    dirtyFlags |= notEditMode ? 0x1000L : 0x800L;
                }
                menuButtonVisibility = notEditMode ? View.VISIBLE : View.GONE;
            } else {
                // Zero is View.VISIBLE, but these values never reach a view, because the 0x6 block
                // below needs the very bits that were missing here.
                menuButtonVisibility = 0;
                deleteButtonVisibility = 0;
            }
        } else {
            eventTimeText = null;
            eventTitle = null;
            eventStatusText = null;
            titleVisibility = 0;
            iconVisibility = 0;
            menuButtonVisibility = 0;
            deleteButtonVisibility = 0;
            badgeRowVisibility = 0;
            eventDetails = null;
        }
        if ((dirtyFlags & 0x5L) != 0L) {
            TextViewBindingAdapter.setText(this.title, eventLabel);
            this.title.setVisibility(titleVisibility);
            TextViewBindingAdapter.setText(this.time, eventTimeText);
            TextViewBindingAdapter.setText(this.subtitle, eventTitle);
            TextViewBindingAdapter.setText(this.status, eventStatusText);
            this.icon.setVisibility(iconVisibility);
            TextViewBindingAdapter.setText(this.detailsText, eventDetails);
        }
        if ((dirtyFlags & 0x4L) != 0L) {
            // Listeners are attached only when bit 0x4 is set, that is, on a full invalidation.
            this.actionRow.setOnClickListener(mCallbackOne);
            this.menuButton.setOnClickListener(mCallbackThree);
            this.deleteButton.setOnClickListener(mCallbackTwo);
        }
        if ((dirtyFlags & 0x6L) != 0L) {
            this.menuButton.setVisibility(menuButtonVisibility);
            this.deleteButton.setVisibility(deleteButtonVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0L) {
            // Applied for any bit, matching the inputs of the badge computation.
            this.badgeRow.setVisibility(badgeRowVisibility);
        }
    }

}
