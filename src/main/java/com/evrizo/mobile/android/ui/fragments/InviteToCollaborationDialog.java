/*
 * Dialog for inviting people to a collaboration, where the user picks participants in an
 * autocomplete field and enters a message. When the "isStream" argument is true, OK creates a
 * binder and sends the invites through BelrazoRequestManager; otherwise it creates a group chat
 * through BelrazoManager. Optional "participants" and "title" arguments prefill the recipients and
 * set the heading. OK stays disabled until the message is non-empty or a title was passed, and
 * once tapped it stays disabled; the dialog is dismissed on every outcome.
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
import android.widget.Toast;

import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.ClickableSpanMovementMethod;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.conference.ParticipantAdapter2;
import com.evrizo.mobile.android.conference.SpaceTokenizer;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteToCollaborationDialog extends EvrizoDialogFragment {

    DelayAutoCompleteTextView participantsInput;
    ParticipantAdapter2 suggestionAdapter;
    private EditText messageInput;
    private Button okButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private boolean isStream;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the window shrink when the keyboard opens, so the inputs and buttons stay
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final View view = inflater.inflate(R.layout.activity_invite_to_collaboration, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Without this argument isStream stays false, and OK creates a group chat.
        if (getArguments() != null && getArguments().containsKey("isStream")) {
            isStream = getArguments().getBoolean("isStream");
        }

        participantsInput = view.findViewById(R.id.participants_edit_text);
        // External entries are accepted only when the FeatureRooms preference is on, and that
        // preference defaults to off.
        participantsInput.setAcceptExternals(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false));

        // Contacts permission is only requested here; the dialog is built either way.
        if (!PermissionsHandler.getInstance().isContactsGranted(getActivity())) {
            PermissionsHandler.getInstance().requestContactsPermission(this);
        }
        suggestionAdapter = new ParticipantAdapter2(getActivity(), !isStream);
        // Suggestions start after two characters have been typed.
        participantsInput.setThreshold(2);
        participantsInput.setAdapter(suggestionAdapter);
        participantsInput.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_loading_indicator));
        participantsInput.setTokenizer(new SpaceTokenizer());
        participantsInput.setMovementMethod(ClickableSpanMovementMethod.getInstance());

        messageInput = (EditText) view.findViewById(R.id.editText);
        //Configure text input
        View textInputLayout = view.findViewById(R.id.text_input_layout);
        textInputLayout.setVisibility(View.VISIBLE);

        // okButton is assigned further down, but this watcher only runs on later edits, by which
        // time the field is set. An empty message disables OK, even after a title argument had
        // enabled it.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling OK first keeps a second tap from sending the request again. OK is
                // never enabled again, because every path dismisses the dialog.
                okButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // The chat path needs only the participant ids, while the stream path gets the
                // full Participant objects.
                final List<Participant> participantsList = participantsInput.getParticipants();
                final List<String> participants = new ArrayList<>();
                for (Participant p : participantsList) {
                    participants.add(p.getId());
                }

                if (isStream) {
                    BelrazoRequestManager.getInstance(EvrizoApplication.getInstance()).createBinderAndInvite(true, messageInput.getText().toString(), participantsList, new BelrazoRequestManager.BelrazoCallback() {
                        @Override
                        public void onSuccess(String actionUrl) {
                            progressBar.setVisibility(View.INVISIBLE);
                            if (getTargetFragment() != null) {
                                // The target fragment learns of success through onActivityResult,
                                // with result code 2 and no data.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), 2, null);
                            }
                            dismiss();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Error code 0 is reported in an error dialog. Any other code shows
                            // the message as a toast, which is skipped when the message is empty.
                            if (errorCode == 0) {
                                dismiss();
                                RoomsFragment.showErrorDialog(errorMessage, getActivity());
                            } else {
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    EvrizoAlertsManager.getInstance().showToast(errorMessage, Toast.LENGTH_SHORT);
                                }
                                dismiss();
                            }
                        }
                    });
                } else {
                    // The cast requires that the host is MainFragmentActivity, which opens the new chat.
                    BelrazoManager.getInstance(getActivity().getApplication()).createGroupChat(messageInput.getText().toString(), participants, (MainFragmentActivity) getActivity());
                    // The dialog is dismissed without waiting for the chat to be created.
                    dismiss();
                }
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("participants")) {
            ArrayList<Participant> participantArrayList = bundle.getParcelableArrayList("participants");
            if (participantArrayList != null) {
                for (Participant p : participantArrayList) {
                    // Details are shown only for the prefilled participants that
                    // Participant.isUnidentified flags.
                    p.setShowingDetails(Participant.isUnidentified(p));
                    participantsInput.addParticipant(p);
                }
            }
        }
        if (bundle != null && bundle.containsKey("title")) {
            TextView title = (TextView) view.findViewById(R.id.add_conference_title);
            title.setText(bundle.getString("title"));
            // A title argument enables OK even while the message is empty.
            okButton.setEnabled(true);
        }

        // hide the virtual keyboard when keyboard enter key (Done button) is tapped
        // but user must still tap the OK button to close dialog
        EditText et = (EditText) view.findViewById(R.id.participants_edit_text);
        // This is the same view as participantsInput. Done hides the keyboard, and returning false
        // lets the view's default handling run as well.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                return false;
            }
        });

        return view;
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
        // getDialog() is null when the fragment is not shown as a dialog, and in that case no
        // animation is set.
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }
}
