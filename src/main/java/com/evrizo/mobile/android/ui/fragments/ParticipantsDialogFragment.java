/*
 * Dialog for starting a meeting with a title and a set of chosen participants. Participants are
 * kept in a map keyed by display name. The map is filled from the "participants" argument or from
 * AddParticipantDialog's result under request code 1001, and is drawn as at most ten chips. The
 * toolbar's done item is enabled only while isFormValid holds, so every change to the title text
 * or the participants goes through updateDoneItem. Pressing it hands the title, the participants
 * and an optional chat id from the "chatObj" argument to BelrazoMeetLauncher, and the dialog
 * closes on success.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.AddParticipantDialog;
import com.evrizo.mobile.android.databinding.ChipSearchBinding;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoMeetLauncher;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticipantsDialogFragment extends EvrizoDialogFragment {

  private ChipSearchBinding binding;
  /**
   * Read once at construction from two preference flags, and either one being true is enough. When
   * both are false, the done item can never be enabled.
   */
  private boolean collaborationEnabled;
  /**
   * Keyed by display name, so two participants with the same display name share one entry.
   */
  private HashMap<String, EventParticipant> participants;
  /**
   * Chat from the "chatObj" argument. Its id goes to the launcher, or null when there is no chat.
   */
  private Chat chat;

  public ParticipantsDialogFragment() {
    participants = new HashMap<>();
    collaborationEnabled =
        PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)
            || PreferenceStore.getInstance()
            .getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);

  }

  private boolean isFormValid() {
    // The form needs the feature flag, a non-empty title and at least one participant. For
    // example, a typed title with zero participants stays invalid.
    return collaborationEnabled && binding.searchEditText.getText().length() > 0 && participants.size() > 0;
  }

  private void showParticipantPicker() {
    AddParticipantDialog dialog = new AddParticipantDialog();
    dialog.show(getFragmentManager().beginTransaction(), "part");
    // The current participants are passed to the picker under "listParam". With none, the picker
    // gets no arguments.
    if (participants != null && participants.size() > 0) {
      final Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("listParam", new ArrayList<>(participants.values()));
      dialog.setArguments(bundle);
    }
    // Request code 1001 routes the picker's result to onActivityResult below.
    dialog.setTargetFragment(this, 1001);
  }

  private void populateParticipantsChips(ArrayList<EventParticipant> participants) {
    populateParticipantsChips(binding.chipGroup, binding.titleView, participants);
    updateDoneItem();
  }

  /** Shows the participants as chips in the group, the hint while there are none (also the event form's). */
  static void populateParticipantsChips(ChipGroup chipGroup, View hint, List<EventParticipant> participants) {
    Logger2.a("amk", "participant !!!!populateParticipantsChips");
    int size = 0;
    if (participants != null && participants.size() > 0) {
      hint.setVisibility(View.GONE);
      // At most ten chips are drawn, so for 15 participants size is 10.
      size = participants.size() > 10 ? 10 : participants.size();
    } else {
      hint.setVisibility(View.VISIBLE);
    }

    // Old chips are removed first, so repeated calls replace the chips rather than append to them.
    if (chipGroup.getChildCount() > 0) {
      chipGroup.removeAllViews();
    }
    for (int i = 0; i < size; i++) {
      // Inflated with no parent and made non-interactive: no close icon, not clickable and not
      // checkable.
      final Chip chip =
              (Chip) ((LayoutInflater) chipGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chips, null);
      chip.setCloseIconVisible(false);
      chip.setClickable(false);
      chip.setCheckable(false);
      // Indices 0 to 8 show names and carry the participant as their tag. Index 9, reached only
      // with ten or more participants, shows the remainder: 15 participants give nine names and
      // "+6" (15 - 9).
      if (i + 1 < 10) {
        chip.setTag(participants.get(i));
        chip.setText(participants.get(i).getDisplayName());
      } else {
        // the last chip shows how many participants are left
        String str = "+" + (participants.size() - i);
        chip.setText(str);
      }
      Logger2.a("amk", chip.getText() + "adding chip on to view");
      chipGroup.addView(chip);
    }
  }

  private void updateDoneItem() {
    Menu menu = binding.toolbar.getMenu();
    // Returns without change when the toolbar has no menu or no done item, so early calls do
    // nothing.
    if (menu == null) {
      return;
    }
    MenuItem item = menu.findItem(R.id.rp_picker_done_item);
    if (item == null) {
      return;
    }
    final boolean valid = isFormValid();
    // An invalid form shows the icon at half alpha (128 of 255) and disables the item.
    item.getIcon().setAlpha(valid ? 255 : 128);
    item.setEnabled(valid);
  }

  private boolean isUnidentified(final EventParticipant eventParticipant) {
    // Unidentified means no id but at least a first or last name. A participant with an id, or
    // with neither name, is not unidentified.
    if (!TextUtils.isEmpty(eventParticipant.getId())) {
      return false;
    }
    return (!TextUtils.isEmpty(eventParticipant.getFirstName()) || !TextUtils.isEmpty(eventParticipant.getLastName()));
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
      ArrayList<EventParticipant> selectedParticipants =
              data != null ? data.getParcelableArrayListExtra("listParam") : null;
      if (selectedParticipants != null) {
        // The picker's list replaces the current set. Entries are added by display name with the
        // first occurrence kept, and each gets its show-details flag from hasNameWithoutId.
        participants.clear();
        for (EventParticipant eventParticipant : selectedParticipants) {
          if (!participants.containsKey(eventParticipant.getDisplayName())) {
            eventParticipant.setShowDetailsWithName(EventParticipant.hasNameWithoutId(eventParticipant));
            participants.put(eventParticipant.getDisplayName(), eventParticipant);
          }
        }
        if (selectedParticipants.isEmpty()) {
          participants.clear();
        }
        // Chips are drawn from the returned list itself, while the map holds the de-duplicated set
        // used for validation and launch.
        populateParticipantsChips(selectedParticipants);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Makes the dialog window resize when the soft keyboard opens.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // The layout is inflated under a MaterialComponents theme, which Material Chip and ChipGroup
    // require.
    LayoutInflater overrideInflater = inflater.cloneInContext(
            new ContextThemeWrapper(getActivity(), R.style.Theme_MaterialComponents_Light));
    binding =
            (ChipSearchBinding) DataBindingUtil.inflate(overrideInflater, R.layout.meet_now_event_fragment, container, false);
    if (binding.toolbar.getNavigationIcon() != null) {
      binding.toolbar.getNavigationIcon().setColorFilter(
              ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.actionbar_text_color), PorterDuff.Mode.SRC_IN);
    }
    boolean isStream = false;
    if (getArguments() != null && getArguments().containsKey("isStream")) {
      isStream = getArguments().getBoolean("isStream");
    }
    binding.leftLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showParticipantPicker();
      }
    });
    // The contacts permission is requested on view creation if it is not already granted.
    if (!PermissionsHandler.getInstance().isContactsGranted(getActivity())) {
      PermissionsHandler.getInstance().requestContactsPermission(ParticipantsDialogFragment.this);
    }
    binding.searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        updateDoneItem();
      }
    });

    binding.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // The progress dialog stays up until the launcher calls back. Failure closes only the
        // progress dialog, so this dialog stays open; success closes both.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        ArrayList<EventParticipant> eventParticipants = new ArrayList<>(participants.values());
        String chatId = null;
        if (chat != null) {
          chatId = chat.getId();
        }
        BelrazoMeetLauncher.getInstance().launchMeet(chatId, binding.searchEditText.getText().toString(),
                eventParticipants, (MainFragmentActivity) getActivity(),
                new BelrazoManager.ConferenceCallback() {
                  @Override
                  public void onFailure() {
                    progressDialog.dismiss();
                  }

                  @Override
                  public void onSuccess() {
                    progressDialog.dismiss();
                    dismiss();
                  }
                });
        // Returning false reports the click as not consumed.
        return false;
      }
    });
    binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ParticipantsDialogFragment.this.dismiss();
      }
    });
    Bundle bundle = getArguments();
    if (bundle != null && bundle.containsKey("participants")) {
      // The current user's own entry is skipped: each id is compared with userName@userDomain,
      // which is built from preferences when both values are set.
      String emailWithoutDomain = "";
      String userDomain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
      String userName = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, "");
      if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userDomain)) {
        emailWithoutDomain = userName + "@" + userDomain;
      }
      ArrayList<EventParticipant> part = bundle.getParcelableArrayList("participants");
      if (part != null) {
        for (EventParticipant participant : part) {
          // Here a later participant with an equal display name overwrites an earlier one, unlike
          // the picker path, where the first is kept.
          if (!TextUtils.equals(participant.getId(), emailWithoutDomain)) {
            participant.setShowDetailsWithName(isUnidentified(participant));
            participants.put(participant.getDisplayName(), participant);
          }
        }
      }

      populateParticipantsChips(new ArrayList<>(participants.values()));
    }
    if (bundle != null && bundle.containsKey("title")) {
      binding.searchEditText.setText(bundle.getString("title"));
    }
    if (bundle != null && bundle.containsKey("chatObj")) {
      chat = (Chat) bundle.getParcelable("chatObj");
    }
    binding.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int action_id, KeyEvent keyEvent) {
        // On the keyboard's done action the soft keyboard is hidden. Returning false leaves the
        // default editor handling in place.
        if (action_id == EditorInfo.IME_ACTION_DONE) {
          InputMethodManager in =
              (InputMethodManager) getActivity().getApplicationContext()
                  .getSystemService(Context.INPUT_METHOD_SERVICE);
          if (in != null) {
            in.hideSoftInputFromWindow(getView().getWindowToken(), 0);
          }
        }
        return false;
      }
    });
    // Sets the done item's initial state once the title and participants from the arguments are in
    // place.
    updateDoneItem();
    return binding.getRoot();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    // getDialog is null when the fragment is not shown as a dialog, and then there is no window to
    // animate.
    if (getDialog() == null) {
      return;
    }
    getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
  }
}
