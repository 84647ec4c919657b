/*
 * Shows one conference passed in the fragment arguments, lets its organizer edit it, and offers
 * ways to join it. The conference arrives as a parcelable under the Conference key, is kept in a
 * field, and is written into the views by bindConferenceDetails. An edit dialog targets this
 * fragment with request code 1000 and returns through onActivityResult. That method sends the edit
 * to the conference service and rebinds on success. onClick routes clicks on the join, web meeting
 * and binder buttons to a phone join through the conference service, a web meeting join or
 * request, or opening a chat.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.Participant;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own join, web meeting and binder buttons, so onClick must
 * tell them apart by view id.
 */
public class ConferenceDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The content child of the inflated layout; every bind looks up its text views and buttons
     * under it.
     */
    private View contentView;
    /**
     * The conference the buttons act on; it starts as the argument copy and is replaced after a
     * successful edit.
     */
    private Conference conference;
    private AddConferenceDialog editDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the edit item from the conference details menu is inflated and prepared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conference_details_fragment2, container, false);
        contentView = view.findViewById(R.id.content);
        // Without the Conference argument nothing is bound and the conference field stays null.
        if (getArguments().containsKey("Conference")) {
            conference = getArguments().getParcelable("Conference");
            Logger2.debug("Name : ", conference.getName());
            bindConferenceDetails(contentView, conference);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.conference_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            editDialog = new AddConferenceDialog();

            Bundle args = new Bundle();
            editDialog.setArguments(args);
            // The bundle was already set on the dialog; putting the conference into it afterwards
            // still reaches the dialog because the dialog holds the same Bundle object.
            if (conference instanceof Parcelable) {
                args.putParcelable("Conference", (Parcelable) conference);
            }

            editDialog.setArguments(args);
            editDialog.show(getFragmentManager().beginTransaction(), "add");
            // Request code 1000 is what onActivityResult checks to recognise the dialog's result.
            editDialog.setTargetFragment(ConferenceDetailsFragment.this, 1000);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Conference conf = getArguments().getParcelable("Conference");
        // Visibility is decided from the argument copy, not the conference field. The first menu
        // item is shown only when the stored user address equals the organizer id, and it is
        // hidden when there is no organizer.
        if (conf.getOrganizer() != null && PreferenceStore.getInstance().getUserAddress().equals(conf.getOrganizer().getId())) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 brings an edited conference under the Conference extra. Result code 1,
        // with a fragment manager present, pops this fragment off the back stack, and other codes
        // are ignored.
        if (requestCode == 1000 && resultCode == 3) {
            final Conference updatedConference = data.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().updateConference(updatedConference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> result) {
                    // The view is rebound from the edited copy sent to the service, not from the
                    // result it returns, and the conference field takes that copy, so later clicks
                    // act on the conference as edited.
                    conference = updatedConference;
                    // The update completes asynchronously, so the view may be gone by then; the
                    // field is still updated, but no binding is done.
                    if (getView() != null) {
                        bindConferenceDetails(contentView, updatedConference);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_update, Toast.LENGTH_SHORT);
                }
            });
        }
        else if (requestCode == 1000 && resultCode == 1 && this.getFragmentManager() != null) {
            this.getFragmentManager().popBackStack();
        }
    }

    /**
     * Fills every detail view from the given conference and sets button visibility and listeners.
     * It runs at creation and again after each successful edit, so each text is built from scratch
     * and overwritten rather than appended to.
     */
    private void bindConferenceDetails(View view, Conference conference) {
        TextView subject = (TextView) view.findViewById(R.id.conference_title);

        TextView dial_in_numbers = (TextView) view.findViewById(R.id.dial_in_numbers);
        TextView meeting_id = (TextView) view.findViewById(R.id.meeting_id);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView recurrance = (TextView) view.findViewById(R.id.reccurance);
        TextView meeting_organizer = (TextView) view.findViewById(R.id.meeting_organizer);
        TextView meeting_participants = (TextView) view.findViewById(R.id.meeting_participants);

        if (TextUtils.isEmpty(conference.getName())) {
            subject.setText(getString(R.string.schedule_unnamed_event));
        } else {
            subject.setText(conference.getName());
        }
        // Joins dial-in numbers with a newline between each pair and none after the last. For A,
        // B, C the counter reaches 1, 2 and 3, and only the first two get a newline, giving A,
        // newline, B, newline, C. An empty list leaves the text empty.
        String dialin = "";
        int i = 0;
        for (String phoneNum : conference.getDialInNumbers()) {
            i++;
            dialin += phoneNum;
            if (i < conference.getDialInNumbers().size()) {
                dialin += "\n";
            }
        }

        dial_in_numbers.setText(dialin);

        // The pin code is shown with a trailing hash, for example pin 4321 gives 4321#, but only
        // when the conference has an id.
        if (TextUtils.isEmpty(conference.getId())) {
            meeting_id.setText("");
        } else {
            meeting_id.setText(conference.getPincode() + "#");
        }

        String format = "";
        // The date uses the device's short date format, and only the start carries it. The text
        // reads like date 9:05 AM - 10:30 AM in 12-hour mode, or date 09:05 - 10:30 with the
        // 24-hour kk:mm pattern.
        String dateString = DateFormat.getDateFormat(getActivity()).format(conference.getStartTime());
        if (DateFormat.is24HourFormat(getActivity())) {
            format = "kk:mm";
        } else {
            format = "h:mm aa";
        }
        dateString += " " + DateFormat.format(format, conference.getStartTime()).toString();
        time.setText(dateString + " - " + DateFormat.format(format, conference.getEndTime()).toString());


        if (conference.getFrequency() != null) {
            if (conference.getFrequency() != Frequency.Never) {
                // Array positions 1 to 4 label Daily, Weekly, Biweekly and Monthly; any other
                // frequency that is not Never falls back to its enum name.
                String[] frequency = getResources().getStringArray(R.array.meeting_recurrance);
                String freqText = conference.getFrequency().toString();
                if (conference.getFrequency() == Frequency.Daily) {
                    freqText = frequency[1];
                } else if (conference.getFrequency() == Frequency.Weekly) {
                    freqText = frequency[2];
                } else if (conference.getFrequency() == Frequency.Biweekly) {
                    freqText = frequency[3];
                } else if (conference.getFrequency() == Frequency.Monthly) {
                    freqText = frequency[4];
                }
                recurrance.setText(freqText);
                recurrance.setAlpha(1.0f);
            } else {
                // Never is shown as none, dimmed to half opacity, and the other branch sets alpha
                // back to 1 so a rebind does not leave it dimmed. A null frequency clears the text
                // but leaves alpha as it was.
                recurrance.setText(getString(R.string.none));
                recurrance.setAlpha(0.5f);
            }
        } else {
            recurrance.setText("");
        }

        if (conference.getOrganizer() != null) {
            meeting_organizer.setText(conference.getOrganizer().getDisplayName());
        } else {
            meeting_organizer.setText("");
        }

        String parti = "";
        i = 0;

        for (Participant p : conference.getParticipants()) {
            // Each SDK participant is wrapped in the app's Participant type, and its
            // showing-details flag is set from isUnidentified before the display name is read.
            // Names are joined by newlines the same way as the dial-in numbers.
            com.evrizo.mobile.android.conference.Participant parti1 = new com.evrizo.mobile.android.conference.Participant(p);
            parti1.setShowingDetails(com.evrizo.mobile.android.conference.Participant.isUnidentified(parti1));
            i++;
            parti += parti1.getDisplayName();
            if (i < conference.getParticipants().size()) {
                parti += "\n";
            }
        }

        meeting_participants.setText(parti);

        //if Time difference is 10 minutes or less
        if ((conference.getStartTime().getTime() - (10 * 60 * 1000)) <= System.currentTimeMillis()) {
            // With the collaboration feature on, the web meeting button replaces the phone join
            // button; inside the window exactly one of them is visible, and outside it neither is.
            if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
                view.findViewById(R.id.web_meet_button).setVisibility(View.VISIBLE);
                view.findViewById(R.id.join_button).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.join_button).setVisibility(View.VISIBLE);
                view.findViewById(R.id.web_meet_button).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.join_button).setVisibility(View.GONE);
            view.findViewById(R.id.web_meet_button).setVisibility(View.GONE);
        }

        view.findViewById(R.id.join_button).setOnClickListener(this);
        view.findViewById(R.id.web_meet_button).setOnClickListener(this);

        // The binder listener is cleared on every bind and set again only when the chat exists, so
        // a rebind for a conference without a chat leaves the button inert. Its visibility is left
        // unchanged when the feature is off or the chat is not found.
        view.findViewById(R.id.binder_button).setOnClickListener(null);
        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
            if (TextUtils.isEmpty(conference.getBinderId())) {
                view.findViewById(R.id.binder_button).setVisibility(View.INVISIBLE);
            } else {
                if (BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatById(conference.getBinderId()) != null) {
                    view.findViewById(R.id.binder_button).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.binder_button).setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Hands the meet id and current conference to BelrazoManager with the activity cast to
     * MainFragmentActivity, so the host must be that type. On failure it falls back to the
     * conference dialog, and success needs no action here.
     */
    private void joinMeet(String meetId) {
        BelrazoManager.getInstance(getActivity().getApplication()).joinMeet(meetId, conference, (MainFragmentActivity) getActivity(), new BelrazoManager.MeetCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                ConferenceDialogHelper.getInstance().showConferenceDialog(getActivity(), conference);
            }
        });
    }

    /**
     * Asks the server for a web meeting for this conference id. A response whose code is
     * RESPONSE_ACCEPTED opens a non-cancelable dialog whose retry button calls this method again.
     * Any other response must carry data.meet_id, which is then joined. JSON errors are only
     * printed and network errors only logged, so the user sees nothing in those cases.
     */
    public void requestWebMeet() {
        if (getActivity() != null) {
            BelrazoRequestManager.getInstance(EvrizoApplication.getInstance()).fetchWebmeet(conference.getId(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if ("RESPONSE_ACCEPTED".equals(response.optString("code"))) {
                            // Checked again because the response arrives later and the fragment
                            // may have been detached by then.
                            if (getActivity() != null) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setMessage("fail");
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestWebMeet();
                                    }
                                });

                                dialog.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.create().show();
                            }
                        } else {
                            JSONObject data = response.getJSONObject("data");
                            String meetId = data.getString("meet_id");
                            joinMeet(meetId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger2.error("error", error.toString());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The phone join button always joins through the conference service.
        if (v.getId() == R.id.join_button) {
            joinConference4();
            return;
        } else if (v.getId() == R.id.web_meet_button) {
            // With no meet id and web meetings not allowed, this falls back to the phone join, and
            // an existing meet id is joined. Otherwise only the organizer may request a new web
            // meeting; for anyone else the click does nothing.
            if (TextUtils.isEmpty(conference.getMeetId()) && !conference.getWebMeetAllowed()) {
                joinConference4();
            } else if (!TextUtils.isEmpty(conference.getMeetId())) {
                joinMeet(conference.getMeetId());
            } else if (conference.getOrganizer() != null && conference.getOrganizer().getId().equals(PreferenceStore.getInstance().getUserAddress())) {
                requestWebMeet();
            }
        } else if (v.getId() == R.id.binder_button) {
            // Only reachable when bindConferenceDetails found the chat and attached this listener.
            String binderId = conference.getBinderId();
            BelrazoManager.getInstance(getActivity().getApplication()).openChatById(binderId, (MainFragmentActivity) getActivity(), null);
        }
    }

    private void joinConference4() {
        // Joins by conference id with AnswerPlaceAll; success shows a long toast and failure a
        // short one, and neither touches the views.
        EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
            @Override
            public void onSuccess(AsyncResult<Void> result) {
                EvrizoAlertsManager.getInstance()
                        .showToastResource(R.string.callback_in_progress,
                                Toast.LENGTH_LONG);
            }

            @Override
            public void onFailure(Throwable e) {
                EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_join_conference,
                        Toast.LENGTH_SHORT);
            }
        });
    }
}
