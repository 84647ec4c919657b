package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.ParcelUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.conference.AddParticipantDialog;
import com.evrizo.mobile.android.databinding.EventDetailBinding;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.viewmodels.EventPresenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Creates an event of the events API, or edits the one passed in "event_object": its name,
 * participants (through {@link AddParticipantDialog}), start, end, recurrence (through
 * {@link RecurrenceDialogFragment}) and note (the times through
 * {@link EventPresenter}). Saving reports to the target fragment
 * with result code 1001 for a new event and 1002 for an edited one, the event in "event_object".
 */
public class CreateEventFragment extends DialogFragment implements EventPresenter.EventFormListener {

    private EventDetailBinding binding;
    private Event event;
    // Whether the user opened the stream spinner, so that the selection made when it is filled
    // is not taken for the user's.
    private boolean spinnerOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        event = getArguments() != null ? (Event) getArguments().getParcelable("event_object") : null;
        if (event == null) {
            // The next full hour, for an hour.
            event = new Event();
            Calendar start = Calendar.getInstance();
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.add(Calendar.HOUR_OF_DAY, 1);
            event.setDateTimeStart(EvrizoUtils.formatIso(start.getTime()));
            start.add(Calendar.HOUR_OF_DAY, 1);
            event.setDateTimeEnd(EvrizoUtils.formatIso(start.getTime()));
            event.setTimeZone(TimeZone.getDefault().getID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.create_event_fragment, container, false);
        binding.setFragment(this);
        binding.setPresenter(new EventPresenter(getActivity(), event, this));
        binding.setEvent(event);
        Toolbar toolbar = binding.toolbar;
        toolbar.setNavigationOnClickListener(v -> dismiss());
        toolbar.getMenu().add(R.string.event_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        binding.timeZoneValueText.setText(event.getTimeZone());
        binding.repeatRowLayout.setOnClickListener(v -> showRecurrencePicker());
        binding.participantLayout.setOnClickListener(v -> showParticipantPicker());
        ParticipantsDialogFragment.populateParticipantsChips(binding.chipGroup, binding.participantHint, event.getParticipants());
        return binding.getRoot();
    }

    /** The participants row opens the participant picker on the event's participants, which comes back with 1001. */
    private void showParticipantPicker() {
        AddParticipantDialog picker = new AddParticipantDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("listParam", new ArrayList<>(event.getParticipants()));
        picker.setArguments(args);
        picker.setTargetFragment(this, 1001);
        picker.show(getFragmentManager(), "part");
    }

    /** The repeat row opens the recurrence picker on a copy of the event, which comes back with result 1. */
    private void showRecurrencePicker() {
        RecurrenceDialogFragment picker = new RecurrenceDialogFragment();
        event.setName(currentName());
        Bundle args = new Bundle();
        args.putParcelable("event_object", ParcelUtils.cloneParcelable(event));
        picker.setArguments(args);
        picker.setTargetFragment(this, 1003);
        picker.show(getFragmentManager(), "recurrence");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == 1 && data != null) {
            event = data.getParcelableExtra("event_object");
            binding.setPresenter(new EventPresenter(getActivity(), event, this));
            binding.setEvent(event);
            binding.invalidateAll();
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            event.setParticipants(data.getParcelableArrayListExtra("listParam"));
            ParticipantsDialogFragment.populateParticipantsChips(binding.chipGroup, binding.participantHint, event.getParticipants());
        }
    }

    @Override
    public void onEventTimeChanged(Event event) {
        event.setName(currentName());
        binding.setEvent(event);
        binding.invalidateAll();
    }

    /** The location row edits the meeting note. */
    @Override
    public void onLocationClick() {
        final EditText input = new EditText(getActivity());
        input.setText(event.getNote());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.event_note_title)
                .setView(input)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        event.setNote(input.getText().toString());
                        binding.invalidateAll();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    public void setSpinnerOpen(boolean open) {
        spinnerOpen = open;
    }

    /** Shares the invitation as text: name, time, dial-in numbers and PIN. */
    public void onShareClick() {
        java.text.DateFormat format = DateFormat.getMediumDateFormat(getActivity());
        java.text.DateFormat time = DateFormat.getTimeFormat(getActivity());
        String start = event.getDateTimeStart() == null ? "" : format.format(EvrizoUtils.parseIsoDate(event.getDateTimeStart()))
                + " " + time.format(EvrizoUtils.parseIsoDate(event.getDateTimeStart()));
        String end = event.getDateTimeEnd() == null ? "" : time.format(EvrizoUtils.parseIsoDate(event.getDateTimeEnd()));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.event_share_subject, currentName()));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.event_share_text, currentName(), start, end,
                event.getDialInNumbers() == null ? "" : event.getDialInNumbers(),
                event.getPincode() == null ? "" : event.getPincode()));
        startActivity(Intent.createChooser(share, null));
    }

    private String currentName() {
        return binding.nameEdit.getText().toString().trim();
    }

    private void save() {
        event.setName(currentName());
        final boolean isNew = event.getId() == null;
        EventsManager events = EventsManager.getInstance(EvrizoApplication.getInstance());
        Observable<?> request = isNew ? events.createEvent(event.toJson())
                : events.updateEvent(String.valueOf(event.getId()), event.toJson());
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object response) {
                if (response instanceof Event) {
                    event = (Event) response;
                } else if (isNew && response instanceof JSONObject) {
                    Event created = Event.fromJson(response.toString());
                    if (created != null) {
                        event = created;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                EvrizoAlertsManager.getInstance().showToastResource(isNew ? R.string.could_not_create : R.string.could_not_update, Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete() {
                if (getTargetFragment() != null) {
                    Intent data = new Intent();
                    data.putExtra("event_object", event);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), isNew ? 1001 : 1002, data);
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
