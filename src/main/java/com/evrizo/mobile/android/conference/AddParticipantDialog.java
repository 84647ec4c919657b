/*
 * Lets the user pick meeting participants by typing into an autocomplete field, and collects the
 * picks as chips. Each search runs the adapter's filter, which asks ParticipantViewModel for
 * server and device matches. The results are posted to the view model's LiveData, and the observer
 * here swaps them into the adapter. Picking a suggestion, or pressing Go on a typed phone number
 * or email, turns the entry into an EventParticipant and stores it in selectedParticipants under
 * its id, or under its display name when the id is empty. The toolbar menu action returns the
 * selection to the target fragment under the same "listParam" key that preloads it from the
 * arguments.
 */
package com.evrizo.mobile.android.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.chip.Chip;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.databinding.SearchToolbarBinding;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.ui.fragments.EvrizoDialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddParticipantDialog extends EvrizoDialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Upper bound on selections, read from BelrazoRequestManager in onCreateView. A value of 0
	 * means no limit, both in rejectIfAtLimit and in the count label.
	 */
	private int maxParticipants = 0;

	/**
	 * Accepts an optional "+digits" prefix, then an optional "(digits)" group with an optional
	 * leading 1, then a run of at least four characters that starts and ends with a digit and may
	 * hold dashes, spaces or dots. It also accepts a bare 2- or 3-digit number. For example, "+1
	 * (555) 123-4567" and "911" both match.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("((\\+[0-9]+[\\- \\.]*)?"
			+ "(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?"
			+ "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	static {
		// compiled once; the result is not kept
		Pattern.compile("([\\s\\S]*_SPACE_[\\s\\S]*)");
	}

	private ParticipantAdapter adapter;

	private ParticipantViewModel viewModel;

	/**
	 * Initial list handed to the adapter. Later filter results replace the adapter's reference
	 * instead of being added to this list.
	 */
	List<Participant> participants = new ArrayList<>();

	/**
	 * Current selection, keyed by participant id, or by display name when the id is empty.
	 * Insertion order is kept, so chips and the returned list follow the order of adding, and an
	 * existing key is not added again.
	 */
	private LinkedHashMap<String,EventParticipant> selectedParticipants = new LinkedHashMap<>();

	/** access to theme-specific layout inflater. */
	private Context themeContext = null;

	private SearchToolbarBinding binding;

	/**
	 * Receives each filtered result list posted by ParticipantViewModel.setParticipants and pushes
	 * it into the dropdown. It is registered in searchParticipants, not at creation.
	 */
	Observer<List<Participant>> participantsObserver = new Observer<List<Participant>>() {
		@Override
		public void onChanged(List<Participant> participants) {
		  adapter.setItems(participants);
		  adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Set from the "isMeetStart" argument. When true, chips restored from the arguments get no
	 * close icon and cannot be removed.
	 */
	private boolean meetStart = false;

	/**
	 * Typed phone numbers and emails are accepted only when this is true. It starts from the two
	 * feature preferences, and the "match_external" argument overrides it.
	 */
	private boolean matchExternal = false;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Pans the activity window, rather than resizing it, when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {

		themeContext = new ContextThemeWrapper(getActivity(), R.style.EvrizoRecurrenceTheme);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// create an inflater that is theme-specific, and use it to replace the given one.
		inflater = inflater.cloneInContext(themeContext);

		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_entry_chips, container, false);

		if(binding.toolbar.getNavigationIcon() != null)
			binding.toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.actionbar_text_color), PorterDuff.Mode.SRC_IN);

		viewModel = new ViewModelProvider(this).get(ParticipantViewModel.class);

		adapter = new ParticipantAdapter(this, participants);
		binding.scrollView.setVisibility(View.GONE);
		// Suggestions are requested from the first typed character.
		binding.searchEditText.setThreshold(1);
		binding.searchEditText.setAdapter(adapter);
		binding.searchEditText.setOnItemClickListener(this);
		binding.searchEditText.requestFocus();
        // Opens the keyboard with the dialog, since the search field already has focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		binding.searchEditText.setHint(R.string.collaboration_search_participants);

		boolean mVideoEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);
		boolean mScheduleEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false);
		maxParticipants = BelrazoRequestManager.getInstance(getActivity().getApplication()).getMaxParticipants();
		matchExternal = mVideoEnabled || mScheduleEnabled;

		// Arguments are read after maxParticipants is known. Restored chips are added before the
		// first count label is written, so the label includes them.
		Bundle bundle = getArguments();
		if ( bundle != null ){
			if( bundle.containsKey("isMeetStart")){
				meetStart = bundle.getBoolean("isMeetStart");
			}
			if (bundle.containsKey("match_external")) {
				matchExternal = bundle.getBoolean("match_external");
			}
			if ( bundle.containsKey("listParam") ) {
				ArrayList<EventParticipant> l = bundle.getParcelableArrayList("listParam");
				if ( l != null && l.size() > 0 ) {
					restoreParticipants(l);
				}
			}
		}

		// With maxParticipants 10 and 3 selected, this reads "3/10" plus the participants label.
		// With no limit it reads just "3".
		binding.totalParticipant.setText((maxParticipants > 0 ? selectedParticipants.size() + "/" + maxParticipants : selectedParticipants.size()) + " "+ getString(R.string.participants));

		binding.searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {
					binding.searchEditText.setHint("");
				} else {
					binding.searchEditText.setHint(R.string.collaboration_search_participants);
				}

				int length = s.length();
				if (length >= 1) {
					searchParticipants(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		binding.searchEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
				// Only the Go action adds the typed text; other editor actions return false and
				// get default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					addTypedParticipant(binding.searchEditText.getText().toString().trim());
					return true;
				}
				return false;
			}
		});

		binding.toolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Sends the selection back in insertion order. When no target fragment is set, the
				// dialog just closes.
				ArrayList<EventParticipant> l = new ArrayList<>(selectedParticipants.values());
				Intent i = new Intent();
				i.putParcelableArrayListExtra("listParam", l);
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
				}
				dismiss();
				return false;
			}
		});

		binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return binding.getRoot();
	}


	/**
	 * Preloads the selection passed in the arguments, giving each entry its id-or-name key and a
	 * chip. These entries are not checked against maxParticipants.
	 */
	private void restoreParticipants(ArrayList<EventParticipant> l) {
		if(l.size() > 0) {
			binding.scrollView.setVisibility(View.VISIBLE);
		} else {
			binding.scrollView.setVisibility(View.GONE);
		}
		for ( EventParticipant p : l ) {
			p.setShowDetailsWithName(EventParticipant.hasNameWithoutId(p));
			String ppId = !TextUtils.isEmpty(p.getId()) ? p.getId(): p.getDisplayName();
			selectedParticipants.put(ppId, p);
			addChip(p, !meetStart);
		}
	}

	private void searchParticipants(String text) {

		if (TextUtils.isEmpty(text)) return;
			// This runs on every search, so removing the observer first keeps at most one
			// registration of the shared observer.
			if (viewModel.getParticipantsLiveData().hasObservers())
				viewModel.getParticipantsLiveData().removeObserver(participantsObserver);

			viewModel.getParticipantsLiveData().observe(AddParticipantDialog.this, participantsObserver);


		final String newText = text;

		// Filtering runs on the filter's worker thread. It ends in
		// ParticipantViewModel.setParticipants, which reaches participantsObserver.
		adapter.getFilter().filter(newText);
	}


	/**
	 * Builds an external participant from text matching the phone or email pattern. Anything else,
	 * or any text while matchExternal is false, is ignored with no message.
	 */
	private void addTypedParticipant(String text) {
		Matcher pm = PHONE_PATTERN.matcher(text);
		Matcher em = EMAIL_PATTERN.matcher(text);

		Participant participant = new Participant();
		if (pm.matches() && matchExternal) {
			// The stored number has its formatting stripped, while the raw text also serves as the
			// shown first name.
			participant.setMobilePhone(EvrizoUtils.stripPhoneFormatting(text));
			participant.setFirstName(text);
		} else if (em.matches() && matchExternal) {
			participant.setEmail(text);
			participant.setFirstName(text);
		} else {
			return;
		}

		// The limit check comes after validation, so unmatched text leaves the field untouched
		// while a valid entry rejected at the limit clears it.
		if (rejectIfAtLimit()) return;

		String pId =  !TextUtils.isEmpty(participant.getId()) ? participant.getId(): participant.getDisplayName();
		if(selectedParticipants.get(pId) == null) {
            EventParticipant part = toEventParticipant(participant);
			String ppId =  !TextUtils.isEmpty(part.getId()) ? part.getId(): part.getDisplayName();
			selectedParticipants.put(ppId, part);
			addChip(part, true);
            // set empty text on the autocompletion
            binding.searchEditText.setText("");
		}
	}

	/**
	 * Adds one chip for a selected participant and keeps the chip area visible. The chip's tag
	 * holds the EventParticipant so the close handler can recompute its key.
	 */
	private void addChip (EventParticipant name, boolean canClose) {

		if(selectedParticipants.size() > 0) {
			binding.scrollView.setVisibility(View.VISIBLE);
		} else {
			binding.scrollView.setVisibility(View.GONE);
		}

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Chip v = (Chip)inflater.inflate(R.layout.chips, null);
		v.setText(name.getDisplayName());
		v.setCloseIconVisible(canClose);
		v.setClickable(canClose);
		v.setCheckable(false);
		v.setTag(name);
		binding.chipGroup.addView(v);

		if (canClose) {
            v.setOnCloseIconClickListener(view -> {
                if (v.getTag() != null) {
                    EventParticipant temp = (EventParticipant) v.getTag();
                    String ppId = !TextUtils.isEmpty(temp.getId()) ? temp.getId() : temp.getDisplayName();

                    // Removal uses the same id-or-name key as insertion; the label and the chip
                    // are updated afterwards.
                    selectedParticipants.remove(ppId);

                    binding.totalParticipant.setText((maxParticipants > 0 ? selectedParticipants.size() + "/" + maxParticipants : selectedParticipants.size()) + " " + getString(R.string.participants));
                    binding.chipGroup.removeView(view);

                }
            });

        }

		 // The scroll is posted so it runs after the new chip is laid out, which brings the last
		 // chip into view.
		 binding.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                          binding.scrollView.fullScroll(View.FOCUS_DOWN);
                        }
            });

	}

    /**
     * Copies contact fields into an EventParticipant and turns an empty id into null. When there
     * is no mobile number, the business number fills the mobile slot too: business "5551234" with
     * no mobile sets both to "5551234".
     */
    private EventParticipant toEventParticipant(Participant contactEntry) {
        EventParticipant mp = new EventParticipant();
        mp.setId(TextUtils.isEmpty(contactEntry.getId())?null:contactEntry.getId());
        mp.setFirstName(contactEntry.getFirstName());
        mp.setLastName(contactEntry.getLastName());
        mp.setEmail(contactEntry.getEmail());
        mp.setBusinessPhone(contactEntry.getBusinessPhone());
        mp.setMobilePhone(!TextUtils.isEmpty(contactEntry.getMobilePhone())?contactEntry.getMobilePhone():contactEntry.getBusinessPhone());
        mp.setShowDetailsWithName(contactEntry.isShowingDetails());
        return mp;
    }

	public ParticipantViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Adds a picked suggestion unless its key is already selected, then refreshes the count and
	 * clears the search text in either case. The limit must be checked before this is called, as
	 * onItemClick does.
	 */
	public void selectParticipant(Participant participant) {

		String pId = !TextUtils.isEmpty(participant.getId()) ? participant.getId() : participant.getDisplayName();
		if (selectedParticipants.get(pId) == null) {
            EventParticipant part = toEventParticipant(participant);
            selectedParticipants.put(pId, part);
            addChip(part, true);
        }

		binding.totalParticipant.setText((maxParticipants > 0 ? selectedParticipants.size() + "/" + maxParticipants : selectedParticipants.size()) + " " + getString(R.string.participants));

		binding.searchEditText.setText("");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Participant item = adapter.getItem(position);
		if (item != null) {
			// Checks the limit before selecting, so a full selection only clears the field.
			if (rejectIfAtLimit()) return;
			selectParticipant(item);
		}
	}

	// Blocks once the count reaches the limit, so the selection never exceeds maxParticipants;
	// the search field is cleared when it does.
	private boolean rejectIfAtLimit() {
		if (maxParticipants != 0 && selectedParticipants.size() >= maxParticipants) {
			binding.searchEditText.setText("");
			return true;
		}
		return false;
	}

}
