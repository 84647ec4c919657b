/*
 * Binds one event row and applies partial updates from a payload Bundle, one key at a time. It
 * also builds a long-press context menu on the action row. Each menu item carries the currently
 * bound EventView in a shared Intent, and onMenuItemClick reads it back and forwards the action to
 * the EventListViewModel. Because the menu reads binding.getEvent(), a row must be bound before
 * its menu can open.
 */
package com.evrizo.mobile.android.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.EventItemBinding;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.ui.viewmodels.EventListViewModel;

import java.util.List;

public class EventItemViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

    private EventItemBinding binding;
    private EventListViewModel handler;

    public EventItemViewHolder(EventItemBinding binding, EventListViewModel handler) {
        super(binding.getRoot());
        this.binding = binding;
        this.handler = handler;
        // Gives the layout's binding expressions access to the view model.
        binding.setViewModel(handler);
        // Only the action row opens the context menu; this holder serves as both menu builder and
        // click listener.
        binding.actionRow.setOnCreateContextMenuListener(this);

    }


    /**
     * Shows the badge row when the handler reports the start as soon. The delete and menu buttons
     * then swap, based on whether collaboration is enabled. When the event is not starting soon,
     * only the badge row is hidden and the two buttons keep their previous visibility.
     */
    private void updateJoinVisibility(EventView event) {
        if (handler.isStartingSoon(event.getStartDate())) {
            binding.badgeRow.setVisibility(View.VISIBLE);
            if (handler.isCollaborationEnabled()){
                binding.deleteButton.setVisibility(View.VISIBLE);
                binding.menuButton.setVisibility(View.GONE);

            }else {
                binding.deleteButton.setVisibility(View.GONE);
                binding.menuButton.setVisibility(View.VISIBLE);

            }

        } else {
            binding.badgeRow.setVisibility(View.GONE);
        }

    // Schedules all binding expressions to be evaluated again after the visibility changes above.
    binding.invalidateAll();
    }

    public void bindPayload(EventView eventView, List<Object> payloads) {

        // A null or empty payload list means a full bind, applied at once with
        // executePendingBindings.
        if (payloads == null || payloads.isEmpty()) {
            binding.setEvent(eventView);
            binding.executePendingBindings();
            return;
        } else {

            // Only the first payload is used and it must be a Bundle; each key present updates
            // only the views tied to it.
            Bundle o = (Bundle) payloads.get(0);

            // The new EventView is set first, so getEvent() in the branches below returns it; the
            // "title" case reads the title from it rather than from the Bundle.
            binding.setEvent(eventView);
            Logger2.debug("amk", "has payload");

            for (String key : o.keySet()) {


                if (key.equals("title")) {
                    Logger2.debug("amk", "has payload SET TITLE");
                    binding.subtitle.setText(binding.getEvent().getTitle());
                }
                if (key.equals("organiser")) {
                    Logger2.debug("amk", "has payload SET ORGANISER");
                    // The organiser value from the Bundle goes straight into the time view,
                    // without going through the model.
                    String val = o.getString("organiser");

                    binding.time.setText(val);
                }
                if (key.equals("startDate")) {
                    Logger2.debug("amk", "has payload SET STARTDATE");
                    // A "startDate" key means the Bundle must also hold "formatedStartDate". Join
                    // visibility is then worked out again, because the starting-soon check depends
                    // on the start date.
                    String startDate_formated = o.getString("formatedStartDate");

                    binding.detailsText.setText(startDate_formated);
                    updateJoinVisibility(eventView);

                }
                if (key.equals("joinMeet")) {
                    Logger2.debug("amk", "has payload SET SHOW_JOIN_BUTTON");

                    updateJoinVisibility(eventView);

                }

                if (key.equals("endDate")) {
                    Logger2.debug("amk", "has payload SET ENDDATE");
                    // An "endDate" key requires the companion "formatedEndDate" string, which is
                    // shown in the status view.
                    String endDate_formated = o.getString("formatedEndDate");
                    binding.status.setText(endDate_formated);
                }

                if (key.equals("isRecurrence")) {

                    Logger2.debug("amk", "has payload SET RECURRENCE");
                    // getBoolean yields false when the key holds no boolean, which hides the
                    // recurrence icon.
                    if (o.getBoolean("isRecurrence")) {
                        Logger2.debug("amk", "has payload SET RECURRENCE VISIBLE");
                        binding.icon.setVisibility(View.VISIBLE);
                    } else {
                        Logger2.debug("amk", "has payload SET RECURRENCE GONE");
                        binding.icon.setVisibility(View.GONE);
                    }


                }
                if (key.equals("recurringType")) {
                    RecurrencePatternType rType = RecurrencePatternType.fromString(o.getString("recurringType"));

                    final String formatted = o.getString("formattedRecurrenceType");

                    // INVISIBLE rather than GONE keeps the label's space in the layout. The label
                    // hides when the formatted text is empty or null, or when the parsed type is
                    // NONE.
                    if (TextUtils.isEmpty(formatted) || rType == RecurrencePatternType.NONE) {
                        binding.title.setVisibility(View.INVISIBLE);

                    } else {
                        binding.title.setVisibility(View.VISIBLE);
                        binding.title.setText(formatted);
                    }
                }

                if (key.equals("formattedRecurrenceText")) {
                    // Updates only the model; no view is set here, so it shows on the next binding
                    // pass.
                    binding.getEvent().setFormattedRecurrenceText(o.getString("formattedRecurrenceText"));
                }

            }
        }
    }






    /**
     * Builds the menu from the bound event. Details (101) is always added, and edit (102) and
     * delete (103) only when the user's address equals the organiser id. Join (104, order 0, so
     * first) is added once the start is at most 600000 ms, or ten minutes, away. For example, a
     * start 9 minutes ahead gives 540000 − 600000 < 0, so join shows; at 11 minutes it does not.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {


        MenuItem menuItem = menu.add(Menu.NONE, 101, 1, R.string.details_title);

        // One Intent holding the parcelled EventView is shared by every item, so a click always
        // gets the event bound when the menu opened.
        Intent intent = new Intent();
        intent.putExtra("event_view", binding.getEvent());
        MenuItemCompat.setActionView(menuItem, v);
        menuItem.setIntent(intent);
        menuItem.setOnMenuItemClickListener(this);
        String id = PreferenceStore.getInstance().getUserAddress();
        if (id.equals(binding.getEvent().getOrganiserId())) {
            MenuItem reschedule = menu.add(Menu.NONE, 102, 2, R.string.schedule_item_menu_edit);
            MenuItemCompat.setActionView(reschedule, v);
            reschedule.setIntent(intent);
            reschedule.setOnMenuItemClickListener(this);
            MenuItem delete = menu.add(Menu.NONE, 103, 3, R.string.delete_ok_button);
            MenuItemCompat.setActionView(delete, v);
            delete.setIntent(intent);
            delete.setOnMenuItemClickListener(this);

        }

        // Also true for events that have already started, since any past start date passes the
        // check.
        if (binding.getEvent().getStartDate().getTime() - 600000L <= System.currentTimeMillis()) {
            MenuItem join = menu.add(Menu.NONE, 104, 0, R.string.join);
            join.setIntent(intent);
            join.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Reads back the EventView stored in the item's Intent, so the action targets the event
        // from when the menu was built, not whatever the row holds now.
        EventView event = item.getIntent().getParcelableExtra("event_view");
        // Returning true consumes the click; ids this holder did not add return false, so other
        // handlers may process them.
        switch (item.getItemId()) {
            case 101: {
                handler.openEventDetail(event);
                return true;
            }
            case 102: {
                handler.updateEventTime(event);
                return true;
            }
            case 103: {
                handler.confirmDelete(event);
                return true;
            }
            case 104: {
                handler.joinOrOpenEvent(true, event);
                return true;
            }


            default:
                return false;

        }
    }
}
