/*
 * Shows a dialog for adding participants to the chat passed as "chatObj". The user types names
 * into an auto-complete field that offers suggestions from ParticipantAdapter2 and splits entries
 * on spaces. OK stays disabled until at least one participant is entered. On OK the fragment shows
 * progress and sends either an invite or an add request for the chat's id, depending on the
 * FeatureLinkedOrgCollaboration preference. Success reports RESULT_OK to the target fragment and
 * closes the dialog; an error shows an alert or a toast and also closes it.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.ClickableSpanMovementMethod;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.ParticipantAdapter2;
import com.evrizo.mobile.android.conference.SpaceTokenizer;
import com.evrizo.mobile.android.belrazo.ChatSettingsFragment;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;

import org.json.JSONObject;

public class InviteToCollaborationFragment extends EvrizoDialogFragment {

    /**
     * Read from the "chatObj" argument; its id names the chat in the invite or add request.
     */
    private Chat chat;
    private ProgressBar progressBar;
    ParticipantAdapter2 suggestionAdapter;
    DelayAutoCompleteTextView participantsEditText;

    /**
     * Needs a target fragment set by the caller. The target receives its request code with
     * RESULT_OK and null data, and the dialog then closes.
     */
    private Response.Listener<JSONObject> inviteSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            progressBar.setVisibility(View.GONE);
            InviteToCollaborationFragment.this.getTargetFragment()
                    .onActivityResult(InviteToCollaborationFragment.this.getTargetRequestCode(),
                            Activity.RESULT_OK, null);
            InviteToCollaborationFragment.this.dismiss();
        }
    };

    /**
     * Hides progress and shows an alert when the error maps to a max-participants message, and a
     * toast for any other error. The dialog closes on any error either way.
     */
    private Response.ErrorListener inviteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            progressBar.setVisibility(View.GONE);
            String noticeMsg = BelrazoRequestManager.getInstance(EvrizoApplication.getInstance())
                    .getMaxParticipantsError(error);
            if (!TextUtils.isEmpty(noticeMsg)) {
                ChatSettingsFragment.showAlert(noticeMsg, getActivity());
            } else {
                EvrizoAlertsManager.getInstance().showToastResource(
                        R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_SHORT);
            }
            InviteToCollaborationFragment.this.dismiss();
        }
    };

    /**
     * A disabled button is dimmed to half opacity, and a null button is ignored.
     */
    private void setConfirmEnabled(boolean enabled, Button confirmButton) {
        if (confirmButton != null) {
            if (enabled) {
                confirmButton.setAlpha(1);
            } else {
                confirmButton.setAlpha(0.5f);
            }

            confirmButton.setEnabled(enabled);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // Resizing on input keeps the participant field and buttons visible while the keyboard
            // is open.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        final View root = inflater.inflate(R.layout.activity_invite_to_collaboration, container, false);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);

        BelrazoManager.getInstance(EvrizoApplication.getInstance()).getGroupChats();

        if (getArguments() != null && getArguments().containsKey("chatObj")) {
            chat = getArguments().getParcelable("chatObj");
        }

        this.participantsEditText = (DelayAutoCompleteTextView) root.findViewById(R.id.participants_edit_text);

        // Entries that are not known users are accepted only when the FeatureRooms preference is
        // on.
        participantsEditText.setAcceptExternals(
                PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false));
        // Contacts permission is requested if missing, but setup carries on without waiting for
        // the answer.
        if (!PermissionsHandler.getInstance().isContactsGranted(getActivity())) {
            PermissionsHandler.getInstance().requestContactsPermission(this);
        }

        suggestionAdapter = new ParticipantAdapter2(getActivity(), false);
        // Suggestions start after two typed characters.
        participantsEditText.setThreshold(2);
        participantsEditText.setAdapter(suggestionAdapter);
        participantsEditText.setLoadingIndicator(
                (android.widget.ProgressBar) root.findViewById(R.id.pb_loading_indicator));
        participantsEditText.setTokenizer(new SpaceTokenizer());
        participantsEditText.setMovementMethod(ClickableSpanMovementMethod.getInstance());

        Button cancelButton = (Button) root.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteToCollaborationFragment.this.dismiss();
            }
        });


        Button okButton = (Button) root.findViewById(R.id.ok_button);
        // Starts disabled; the count listener below enables it once a participant is entered.
        setConfirmEnabled(false, okButton);
        okButton.setText(getString(R.string.button_ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress stays visible until one of the two response listeners hides it.
                progressBar.setVisibility(View.VISIBLE);
                if (PreferenceStore.getInstance().getBoolean(
                        PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false)) {
                    BelrazoRequestManager.getInstance(
                            EvrizoApplication.getInstance()).inviteTeamUsers(
                            chat.getId(),
                            participantsEditText.getParticipants(),
                            inviteSuccessListener,
                            inviteErrorListener);
                } else {
                    BelrazoRequestManager.getInstance(
                            EvrizoApplication.getInstance()).addTeamUsers(
                            chat.getId(),
                            participantsEditText.getParticipants(),
                            inviteSuccessListener,
                            inviteErrorListener);
                }
                }
        });

        // OK is enabled exactly when the field holds at least one participant.
        participantsEditText.setCountListener(new DelayAutoCompleteTextView.ParticipantCountListener() {
            @Override
            public void onCountChanged(int count) {
                setConfirmEnabled(count > 0, okButton);
            }
        });

        TextView textView = root.findViewById(R.id.add_conference_title);
        textView.setText(getString(R.string.collaboration_add_participant));

        return root;
    }

    /**
     * Applies the fade animations after super.onStart; a fragment without a dialog skips this
     * step.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(getDialog() == null)
            return;

        if (getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

}
