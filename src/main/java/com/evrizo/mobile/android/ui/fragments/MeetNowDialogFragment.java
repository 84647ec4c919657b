/*
 * Shows a dialog for starting a meeting, with a title field, a participant autocomplete field, and
 * OK and Cancel buttons. OK is enabled only when the title is not blank, and when the
 * collaboration or rooms feature is on it also needs at least one participant. The title watcher
 * and the participant count listener both enforce this rule. Fragment arguments can preset stream
 * mode, participants (excluding the signed-in user), the title and a chat. Pressing OK sends the
 * title, participants and optional chat id to BelrazoManager, then dismisses the dialog on success
 * or restores the button on failure.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.ClickableSpanMovementMethod;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.conference.ParticipantAdapter2;
import com.evrizo.mobile.android.conference.SpaceTokenizer;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MeetNowDialogFragment extends EvrizoDialogFragment {
    private EditText titleInput;
    DelayAutoCompleteTextView participantsEdit;
    private Button okButton;
    ParticipantAdapter2 participantAdapter;
    private boolean streamMode;
    private ProgressBar progressBar;
    private Chat chat;

    /**
     * A disabled OK button is drawn at half opacity so its state is visible.
     */
    private void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        if (enabled) {
            okButton.setAlpha(1f);
        } else {
            okButton.setAlpha(0.5f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The soft keyboard resizes the dialog instead of covering its fields.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View v = inflater.inflate(R.layout.miteam_meet_now, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // isStream defaults to false, and its negation is passed to ParticipantAdapter2 below.
        if (getArguments() != null && getArguments().containsKey("isStream")) {
            streamMode = getArguments().getBoolean("isStream");
        }

        participantsEdit = v.findViewById(R.id.participants_edit_text);

        // External participants are accepted only when the rooms feature preference is on.
        participantsEdit.setAcceptExternals(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false));

        if (!PermissionsHandler.getInstance().isContactsGranted(getActivity())) {
            PermissionsHandler.getInstance().requestContactsPermission(MeetNowDialogFragment.this);
        }

        participantAdapter = new ParticipantAdapter2(getActivity(), !streamMode);
        // Suggestions start after two typed characters. The separate loading indicator is shown
        // while they are fetched.
        participantsEdit.setThreshold(2);
        participantsEdit.setAdapter(participantAdapter);
        participantsEdit.setLoadingIndicator((ProgressBar) v.findViewById(R.id.pb_loading_indicator));
        participantsEdit.setTokenizer(new SpaceTokenizer());
        participantsEdit.setMovementMethod(ClickableSpanMovementMethod.getInstance());

        titleInput = v.findViewById(R.id.editText);

        v.findViewById(R.id.text_input_layout).setVisibility(View.VISIBLE);
        // The feature flags are read once here to decide whether the count listener is registered
        // and how a preset title is handled. The title watcher reads them again on every edit.
        boolean teams = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false) ||
                PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean teams = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false) ||
                        PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);
                // Without collaboration or rooms, a non-blank title is enough. With either
                // feature, at least one participant is also needed. For example, a title of "  "
                // (spaces only) trims to length 0 and disables OK in both cases.
                if (titleInput.getText().toString().trim().length() > 0 && !teams) {
                    setOkEnabled(true);
                } else if (teams && titleInput.getText().toString().trim().length() > 0 && participantsEdit.getParticipants().size() > 0) {
                    setOkEnabled(true);
                } else {
                    setOkEnabled(false);
                }
            }
        });

        okButton = (Button) v.findViewById(R.id.ok_button);
        setOkEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the request runs. On failure it is re-enabled and the progress
                // bar is hidden, so the user can try again.
                setOkEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // Participants are read when OK is pressed, and the chat id is sent only if a chat
                // argument was given.
                final List<Participant> pList = participantsEdit.getParticipants();
                String id = null;
                if (chat != null) {
                    id = chat.getId();
                }
                // The host activity is cast to MainFragmentActivity, so this dialog must be shown
                // from that activity.
                BelrazoManager.getInstance(EvrizoApplication.getInstance()).startMeetWithParticipants(id, titleInput.getText().toString(), pList, (MainFragmentActivity) MeetNowDialogFragment.this.getActivity(), new BelrazoManager.ConferenceCallback() {
                    @Override
                    public void onSuccess() {
                        MeetNowDialogFragment.this.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        progressBar.setVisibility(View.GONE);
                        setOkEnabled(true);
                    }
                });
            }
        });

        if (teams) {
            // The count listener exists only when teams is true, and it applies the same
            // title-plus-participant rule when participants are added or removed.
            participantsEdit.setCountListener(new DelayAutoCompleteTextView.ParticipantCountListener() {
                @Override
                public void onCountChanged(int participantCount) {
                    if (titleInput.getText().toString().trim().length() > 0 && participantCount > 0) {
                        setOkEnabled(true);
                    } else {
                        setOkEnabled(false);
                    }
                }
            });
        }

        Button cancel2Button = (Button) v.findViewById(R.id.cancel_button);
        cancel2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               MeetNowDialogFragment.this.dismiss();
            }
        });

        Bundle bundle = getArguments();
        // Preset participants are added before the title is applied, so the title check below sees
        // them.
        if (bundle != null && bundle.containsKey("participants")) {
            String sipDomain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
            String userName = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, "");
            String selfId = "";
            // selfId is built only when both the user name and domain are set. If either is blank
            // it stays empty, so only participants with an empty id would be skipped.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(sipDomain)) {
                selfId = userName + "@" + sipDomain;
            }
            ArrayList<Participant> participantArrayList = bundle.getParcelableArrayList("participants");
            if (participantArrayList != null) {
                for (Participant participant : participantArrayList) {
                    if (TextUtils.equals(participant.getId(), selfId)) {
                        continue;
                    }
                    // Participants that Participant.isUnidentified flags are shown with details.
                    participant.setShowingDetails(Participant.isUnidentified(participant));
                    participantsEdit.addParticipant(participant);
                }
            }
        }
        // setText also triggers the title watcher, and the explicit check after it gives the final
        // state: with teams and no participants OK stays off, and otherwise a preset title turns
        // it on.
        if (bundle != null && bundle.containsKey("title")) {
            titleInput.setText(bundle.getString("title"));
            if (teams && participantsEdit.getParticipants().size() < 1) {
                setOkEnabled(false);
            } else {
                setOkEnabled(true);
            }
        }
        if (bundle != null && bundle.containsKey("chatObj")) {
            chat = bundle.getParcelable("chatObj");
        }
        ((EditText) v.findViewById(R.id.participants_edit_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the participant field hides the keyboard. Returning false lets the
                // default editor action still run.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        return v;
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
        // getDialog can be null when the fragment is not shown as a dialog. In that case no window
        // animation is set.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }
}
