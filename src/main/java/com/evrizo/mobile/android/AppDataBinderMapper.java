/*
 * Maps a layout resource id and its inflated root view to the ViewDataBinding class that binds it,
 * for the androidx data binding framework. A static SparseIntArray turns each of 26 layout ids
 * into a small index from 1 to 26; the single-view getDataBinder switches on that index, checks
 * the root view's tag against the expected tag string and builds the matching binding. A layout id
 * missing from the table yields null, and collectDependencies supplies one more mapper from the
 * library's base adapters. The View[] variant only checks that the first view carries a tag, then
 * returns null.
 */
package com.evrizo.mobile.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.databinding.ActiveCallBindingImpl;
import com.evrizo.mobile.android.databinding.AgentListBindingImpl;
import com.evrizo.mobile.android.databinding.AgentSelectItemBindingImpl;
import com.evrizo.mobile.android.databinding.CallBindingImpl;
import com.evrizo.mobile.android.databinding.CallControlsBinding;
import com.evrizo.mobile.android.databinding.CallInfoBinding;
import com.evrizo.mobile.android.databinding.CallRecordingItemBindingImpl;
import com.evrizo.mobile.android.databinding.ContactItemBinding;
import com.evrizo.mobile.android.databinding.ContactItemBindingImpl;
import com.evrizo.mobile.android.databinding.ContactSearchBinding;
import com.evrizo.mobile.android.databinding.ContactStatusBinding;
import com.evrizo.mobile.android.databinding.DialpadBinding;
import com.evrizo.mobile.android.databinding.EditProgressRecyclerBinding;
import com.evrizo.mobile.android.databinding.EventBindingImpl;
import com.evrizo.mobile.android.databinding.EventDetailBindingImpl;
import com.evrizo.mobile.android.databinding.EventFormBindingImpl;
import com.evrizo.mobile.android.databinding.EventItemBinding2;
import com.evrizo.mobile.android.databinding.EventTitleBindingImpl;
import com.evrizo.mobile.android.databinding.KeypadBindingImpl;
import com.evrizo.mobile.android.databinding.LinearContainerBindingImpl;
import com.evrizo.mobile.android.databinding.ModalsBottomBarBindingImpl;
import com.evrizo.mobile.android.databinding.ParticipantItemBindingImpl;
import com.evrizo.mobile.android.databinding.RecurrencePickerBindingImpl;
import com.evrizo.mobile.android.databinding.UserItemBinding;
import com.evrizo.mobile.android.databinding.VoipCallControlsBinding;
import com.evrizo.mobile.android.databinding.VoipCallScreenBinding;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends androidx.databinding.DataBinderMapper {

    // Maps layout resource ids to the index used to pick the binding class.
    private static final SparseIntArray layoutCodes = new SparseIntArray(26);

    static {
        // Indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is free
        // to mean the layout is not in this table, which the checks in both getDataBinder methods
        // rely on. A new layout needs an unused index here and a matching case in the switch
        // below.
        layoutCodes.put(R.layout.agent_select_dialog, 1);
        layoutCodes.put(R.layout.agent_select_item, 2);
        layoutCodes.put(R.layout.call_recording_item, 3);
        layoutCodes.put(R.layout.contacts_list_item_rx, 4);
        layoutCodes.put(R.layout.contacts_list_item_rx2, 5);
        layoutCodes.put(R.layout.create_event_fragment, 6);
        layoutCodes.put(R.layout.cti_call_recording_item, 7);
        layoutCodes.put(R.layout.event_details_fragment, 8);
        layoutCodes.put(R.layout.event_item_header, 9);
        layoutCodes.put(R.layout.event_item_view, 10);
        layoutCodes.put(R.layout.fragment_entry_chips, 11);
        layoutCodes.put(R.layout.meet_now_event_fragment, 12);
        layoutCodes.put(R.layout.meeting_recurrence_layout, 13);
        layoutCodes.put(R.layout.modals_bottom_bar, 14);
        layoutCodes.put(R.layout.participant_list_item, 15);
        layoutCodes.put(R.layout.rounded_list_footer, 16);
        layoutCodes.put(R.layout.user_activity_data_binding, 17);
        layoutCodes.put(R.layout.voip_actionbar, 18);
        layoutCodes.put(R.layout.voip_call_row, 19);
        layoutCodes.put(R.layout.voip_control, 20);
        layoutCodes.put(R.layout.voip_dialer, 21);
        layoutCodes.put(R.layout.voip_dialpad, 22);
        layoutCodes.put(R.layout.voip_incall, 23);
        layoutCodes.put(R.layout.voip_search, 24);
        layoutCodes.put(R.layout.voip_search_row, 25);
        // The 26 entries match the initial capacity given to layoutCodes, so filling the table
        // does not grow the array.
        layoutCodes.put(R.layout.voip_second_call_row, 26);
    }

    /**
     * Lists the mappers this one depends on, so the framework can also consult their layouts and
     * bindings. Here that is only the mapper from androidx.databinding.library.baseAdapters.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 matches the single mapper added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding in two steps: layoutCodes turns layoutId into an index, then the switch
     * picks the binding class for that index after the view's tag is checked. For example, the id
     * of R.layout.voip_dialpad maps to 22, and a root view tagged "layout/voip_dialpad_0" yields a
     * new KeypadBindingImpl.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // A layoutId absent from the table gives 0 here, which skips the whole block and falls
        // through to the final return of null.
        int localizedLayoutId = layoutCodes.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is checked only for layouts in this table; an unknown layoutId returns null
            // even when the view has no tag.
            final Object tag = view.getTag();
            // A null tag on a known layout throws rather than returning null, so the caller gets
            // an error instead of a missing binding.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case compares the tag with equals against one exact string. Any other value,
            // including a tag that is not a String, falls to that case's IllegalArgumentException,
            // whose message names the expected layout and shows the tag received.
            switch(localizedLayoutId) {
                case 1: {
                    // Only the exact string "layout/agent_select_dialog_0" is accepted; a tag for
                    // another layout is rejected even though this layout id was found.
                    if("layout/agent_select_dialog_0".equals(tag)) {
                        return new AgentListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for agent_select_dialog is invalid. Received: " + tag);
                }
                case 2: {
                    if("layout/agent_select_item_0".equals(tag)) {
                        return new AgentSelectItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for agent_select_item is invalid. Received: " + tag);
                }
                case 3: {
                    if("layout/call_recording_item_0".equals(tag)) {
                        return new CallRecordingItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for call_recording_item is invalid. Received: " + tag);
                }
                case 4: {
                    // Cases 4 and 5 build ContactStatusBinding and ContactItemBinding directly,
                    // while case 25 builds ContactItemBindingImpl. These are separate classes, so
                    // changing one leaves the others unchanged.
                    if("layout/contacts_list_item_rx_0".equals(tag)) {
                        return new ContactStatusBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for contacts_list_item_rx is invalid. Received: " + tag);
                }
                case 5: {
                    if("layout/contacts_list_item_rx2_0".equals(tag)) {
                        return new ContactItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for contacts_list_item_rx2 is invalid. Received: " + tag);
                }
                case 6: {
                    // The create_event_fragment, event_details_fragment and
                    // meet_now_event_fragment layouts each map to a different binding class
                    // (EventDetailBindingImpl, EventBindingImpl, EventFormBindingImpl). Keep that
                    // in mind when you edit one of them.
                    if("layout/create_event_fragment_0".equals(tag)) {
                        return new EventDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_event_fragment is invalid. Received: " + tag);
                }
                case 7: {
                    if("layout/cti_call_recording_item_0".equals(tag)) {
                        return new CallInfoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cti_call_recording_item is invalid. Received: " + tag);
                }
                case 8: {
                    if("layout/event_details_fragment_0".equals(tag)) {
                        return new EventBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for event_details_fragment is invalid. Received: " + tag);
                }
                case 9: {
                    if("layout/event_item_header_0".equals(tag)) {
                        return new EventTitleBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for event_item_header is invalid. Received: " + tag);
                }
                case 10: {
                    if("layout/event_item_view_0".equals(tag)) {
                        // Case 10 builds EventItemBinding2. The tag check still names
                        // event_item_view, so the name of the class and the name of the layout
                        // differ here.
                        return new EventItemBinding2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for event_item_view is invalid. Received: " + tag);
                }
                case 11: {
                    if("layout/fragment_entry_chips_0".equals(tag)) {
                        return new ContactSearchBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_entry_chips is invalid. Received: " + tag);
                }
                case 12: {
                    if("layout/meet_now_event_fragment_0".equals(tag)) {
                        return new EventFormBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for meet_now_event_fragment is invalid. Received: " + tag);
                }
                case 13: {
                    if("layout/meeting_recurrence_layout_0".equals(tag)) {
                        return new RecurrencePickerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for meeting_recurrence_layout is invalid. Received: " + tag);
                }
                case 14: {
                    if("layout/modals_bottom_bar_0".equals(tag)) {
                        return new ModalsBottomBarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for modals_bottom_bar is invalid. Received: " + tag);
                }
                case 15: {
                    if("layout/participant_list_item_0".equals(tag)) {
                        return new ParticipantItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for participant_list_item is invalid. Received: " + tag);
                }
                case 16: {
                    if("layout/rounded_list_footer_0".equals(tag)) {
                        // The rounded_list_footer layout is bound by LinearContainerBindingImpl.
                        // The binding class is chosen only by this index, whatever the names of
                        // the layout and the class.
                        return new LinearContainerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rounded_list_footer is invalid. Received: " + tag);
                }
                case 17: {
                    if("layout/user_activity_data_binding_0".equals(tag)) {
                        return new UserItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for user_activity_data_binding is invalid. Received: " + tag);
                }
                case 18: {
                    if("layout/voip_actionbar_0".equals(tag)) {
                        return new VoipCallControlsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_actionbar is invalid. Received: " + tag);
                }
                case 19: {
                    if("layout/voip_call_row_0".equals(tag)) {
                        return new CallBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_call_row is invalid. Received: " + tag);
                }
                case 20: {
                    if("layout/voip_control_0".equals(tag)) {
                        return new CallControlsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_control is invalid. Received: " + tag);
                }
                case 21: {
                    if("layout/voip_dialer_0".equals(tag)) {
                        return new DialpadBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_dialer is invalid. Received: " + tag);
                }
                case 22: {
                    // Index 21 (voip_dialer) and index 22 (voip_dialpad) build different classes,
                    // DialpadBinding and KeypadBindingImpl. Swapping the two indices in the table
                    // would pair each layout with the other's binding.
                    if("layout/voip_dialpad_0".equals(tag)) {
                        return new KeypadBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_dialpad is invalid. Received: " + tag);
                }
                case 23: {
                    if("layout/voip_incall_0".equals(tag)) {
                        return new VoipCallScreenBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_incall is invalid. Received: " + tag);
                }
                case 24: {
                    if("layout/voip_search_0".equals(tag)) {
                        return new EditProgressRecyclerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_search is invalid. Received: " + tag);
                }
                case 25: {
                    if("layout/voip_search_row_0".equals(tag)) {
                        return new ContactItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_search_row is invalid. Received: " + tag);
                }
                case 26: {
                    // Case 26 is the highest index in the table, so a new layout added at 27 needs
                    // a case after this one, or it falls through to the null return.
                    if("layout/voip_second_call_row_0".equals(tag)) {
                        return new ActiveCallBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_second_call_row is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutCodes has no entry for layoutId. Every known index returns a
        // binding or throws, so null here means the layout belongs to none of the 26 entries.
        return null;
    }

    /**
     * Handles a binding whose root is several views. Null or empty input returns null at once, and
     * an unknown layoutId also returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        // Uses the same table as the single-view method, so a layoutId that is unknown there is
        // unknown here as well.
        int localizedLayoutId = layoutCodes.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is read; the other views in the array are not inspected.
            final Object tag = views[0].getTag();
            // As in the single-view method, a known layout whose first view has no tag throws a
            // RuntimeException.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // No layout in this table builds a binding from a view array, so every input that gets
        // past the checks above ends here with null.
        return null;
    }
}
