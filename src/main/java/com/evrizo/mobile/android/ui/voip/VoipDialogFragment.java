/*
 * Runs the in-call dialog for up to two calls at once: the first call is shown in the header panel
 * and a second one in the footer panel. The fragment registers with the engine's call service in
 * onCreate and unregisters in onDestroy, so call creation, remote-party, state and termination
 * events arrive here. onCallStateChanged is the hub: it rearranges the panels, loads avatars and
 * starts timers. Shared state lives in the binding's header and footer calls, in callManager (the
 * call the controls act on) and in callSessionController (multi-call mode and the active call).
 * The audio-device listener is attached only between onResume and onPause.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.mobile.android.CallManager2;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SimpleCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.contacts2.ContactsLoader;
import com.evrizo.mobile.android.contacts2.LocalContactLoader;
import com.evrizo.mobile.android.cti.recordings.CtiCallsSseManager;
import com.evrizo.mobile.android.databinding.InCallBinding;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements both listener interfaces so that the engine can deliver call events straight to this
 * fragment. Every callback reads binding and the view models, which are created in onCreateView.
 */
public class VoipDialogFragment extends BaseCallDialogFragment implements CallLifecycleListener,
        CallStateListener {
    /**
     * Forwarded unchanged to the host's onDismissRequested when the view model asks for a
     * dismissal. Because the field is public and static, any code can set the value before that
     * happens.
     */
    public static int closeReason = 1;
    /**
     * Assigned only in getInstance, so every caller gets the same fragment object once it has been
     * created.
     */
    private static VoipDialogFragment instance;
    /**
     * Created in onCreateView. The header and footer sub-bindings hold the calls that are on
     * screen, and their getCall values are the record this class checks to decide which panel an
     * event belongs to.
     */
    private InCallBinding binding;
    /**
     * View model for the call that the controls act on. Many state branches re-point it, and its
     * property changes drive dismissal, DTMF echo and the dialpad animation.
     */
    private CallViewModel callManager;
    /**
     * Holds multi-call mode, the active call, the lock flag and transfer completion. Highlighting
     * and panel taps read all of these.
     */
    private CallSession callSessionController;
    /**
     * Gives the label and icon for the current audio route. It is released when the last call
     * ends.
     */
    private AudioRouteHelper audioRouteController;
    /**
     * Opacity given to the panel of the call that is not active while two calls are shown.
     */
    private float inactiveAlpha = 0.5f;
    /**
     * Registered in onResume and removed in onPause, so audio route changes update the speaker
     * control only while the fragment is in the foreground.
     */
    private AudioManagerEvents audioEventsListener =
            new AudioManagerEvents() {
                @Override
                public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice,
                                                 Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                    updateAudioDeviceUi(availableAudioDevices, selectedAudioDevice);
                }
            };

    /**
     * Compares the header call's id with the session's active call id. On a match the header is
     * highlighted and the footer dimmed; any other id gets the reverse. It does nothing outside
     * multi-call mode or when no active id is set. The header must hold a call by the time this
     * runs.
     */
    private void updateActiveCallHighlight() {
        // Determine which call is the active.
        if (!callSessionController.isMultiCall() ||
                TextUtils.isEmpty(callSessionController.getActiveCallId())) {
            return;
        }

        if (TextUtils.equals(binding.header.getCall().getUniqueId(), callSessionController.getActiveCallId())) {
            // First Call is the active call.
            setCallPanelActive(true, (ViewGroup) binding.header.getRoot());
            setCallPanelActive(false, binding.footer.rootLayout);
            Logger2.debug("VoipDialogFragment", " 1st Call active");
        } else {
            setCallPanelActive(true, binding.footer.rootLayout);
            setCallPanelActive(false, (ViewGroup) binding.header.getRoot());
            Logger2.debug("VoipDialogFragment", " 2nd Call active");
        }
    }

    /**
     * Applies the active or inactive look to one panel. Active means full opacity, the active
     * background drawable and the active text color. Inactive means alpha 0.5, no background and
     * the inactive color. The panel must contain the name, state and chronometer views, because
     * each lookup is dereferenced without a null check.
     */
    private void setCallPanelActive(boolean active, ViewGroup panel) {

        int textColor;
        int bgResId;
        if (active) {
            panel.setAlpha(1.0f);

            bgResId = R.drawable.active_voip_background;
            textColor = ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.voip_multicall_active_text_color);
        } else {
            // set transparent
            panel.setAlpha(inactiveAlpha);

            bgResId = 0; // 0 is transparent
            textColor = ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.voip_multicall_inactive_text_color);
        }
        panel.setBackgroundResource(bgResId);
        TextView name = (TextView) panel.findViewById(R.id.voip_remote_name);
        name.setTextColor(textColor);
        TextView status = (TextView) panel.findViewById(R.id.voip_call_state);
        status.setTextColor(textColor);
        TextView timer = (TextView) panel.findViewById(R.id.call_chronometer);
        timer.setTextColor(textColor);

    }

    /**
     * Looks up the contact photo by remote party id on an io thread and delivers it on the main
     * thread. Without an id, it goes straight to the name-based lookup in loadDefaultAvatar. A
     * null call or null image is ignored.
     */
    private void loadCallerAvatar(Call call, ImageView image) {
        if (call == null || image == null) return;

        if (!TextUtils.isEmpty(call.getRemotePartyId())) { // use the remote party id to look up the photo
            ContactsLoader.loadContactPhoto(EvrizoApplication.getInstance(), call.getRemotePartyId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // The current call is checked when the bitmap arrives, not when it was
                            // requested. If callManager has since moved to another call, the
                            // bitmap is still shown but is not cached for the notification. For
                            // example, current id "a" and this call "a" give a match; with no
                            // current call the id stays empty and the check fails.
                            String activeCallId = "";
                            if (callManager.getCall() != null) {
                                activeCallId = callManager.getCall().getUniqueId();
                            }
                            String callId = call.getUniqueId();
                            boolean isActiveCall = false;
                            if (!TextUtils.isEmpty(activeCallId) && !TextUtils.isEmpty(callId)) {
                                isActiveCall = activeCallId.equals(callId);
                            }
                            // For the current call only, a circular copy is cached and the call
                            // notification is shown again, so that the notification can use the
                            // photo.
                            if (isActiveCall) {
                                NotificationHelper2.getInstance(EvrizoApplication.getInstance()).cacheBitmap(call.getUniqueId(), ViewHelper.toCircleBitmap(bitmap));
                                EvrizoApplication.getInstance().getSession().showCallNotification(call);
                            }
                            // The view receives the photo whether or not the call is current.
                            // invalidate covers the main thread and postInvalidate queues a second
                            // redraw.
                            image.setImageBitmap(bitmap);
                            image.invalidate();
                            image.postInvalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The placeholder and cache removal happen only while the view still
                            // has a context. Removing the cached bitmap stops the notification
                            // from keeping an earlier photo for this call.
                            if (image.getContext() != null) {
                                image.setImageDrawable(ContextCompat.getDrawable(image.getContext(), R.drawable.ic_voip_avatar_large_b));
                                NotificationHelper2.getInstance(EvrizoApplication.getInstance()).removeCachedBitmap(call.getUniqueId());
                                image.invalidate();
                                image.postInvalidate();
                            }

                            // The name-based lookup runs after the placeholder is set, and a later
                            // success overwrites it.
                            loadDefaultAvatar(call, image);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            loadDefaultAvatar(call, image);
        }
    }

    /**
     * Neutral look used when the two-call highlight no longer applies: full opacity, no background
     * and the inactive text color on all three texts. highlightActiveCall uses it when
     * CallManager2 reports fewer than two active calls, and onCallTerminated uses it when the
     * remaining call is connected.
     */
    private void resetCallPanel(ViewGroup panel) {
        int textColor = ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.voip_multicall_inactive_text_color);
        int bgResId = 0;

        panel.setAlpha(1.0f);
        panel.setBackgroundResource(bgResId);

        TextView name = (TextView) panel.findViewById(R.id.voip_remote_name);
        name.setTextColor(textColor);
        TextView status = (TextView) panel.findViewById(R.id.voip_call_state);
        status.setTextColor(textColor);
        TextView timer = (TextView) panel.findViewById(R.id.call_chronometer);
        timer.setTextColor(textColor);
    }

    /**
     * Builds one transition set that slides the dialpad over 400 ms, fades the dialpad in or out
     * over 200 ms and fades the controller the opposite way. beginDelayedTransition captures the
     * current layout and animates changes made after it. That is why callers apply the visibility
     * change through executePendingBindings after this call, not before it.
     */
    private void animateDialpadVisibility(boolean visible) {
        TransitionSet set = new TransitionSet();

        // Slide the dial pad
        Slide slideAnimation = new Slide();
        slideAnimation.setDuration(400L);
        if (visible) {
            // Decelerating curve while the dialpad enters and accelerating curve while it leaves.
            slideAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        } else {
            slideAnimation.setInterpolator(new FastOutLinearInInterpolator());
        }
        slideAnimation.addTarget(R.id.dialpad);


        // Dial pad fade animations
        Fade dialpadFade = new Fade(visible ? Fade.IN : Fade.OUT); // setting visible to true will make the animations fade the dial pad in
        dialpadFade.setDuration(200);
        dialpadFade.addTarget(R.id.dialpad);


        // Buttons fade animations
        Fade buttonsFade = new Fade(visible ? Fade.OUT : Fade.IN); // setting visible to true will make the animations fade the buttons out
        buttonsFade.setDuration(200);
        buttonsFade.addTarget(R.id.controller);


        // Add the transitions to the TransitionSet
        set.addTransition(slideAnimation)
                .addTransition(dialpadFade)
                .addTransition(buttonsFade);

        // apply the transitions
        TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), set);

        // The controls layout gets a separate view animation that runs alongside the transition,
        // popping in when the dialpad shows and out when it hides.
        if (visible) {
            // animate the popping in of the hold buttons
            Animation popin = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.popin);
            binding.actions.controlsLayout.startAnimation(popin);
        } else {
            // animate the popping out of the hold buttons
            Animation popin = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.popout);
            binding.actions.controlsLayout.startAnimation(popin);
        }
    }

    /**
     * Animates the move to the connected layout. Bounds changes run for the answer button, hangup
     * button and name (200 ms), the photo follows an arc (300 ms) and the controller fades in (400
     * ms). The layout-parameter changes come after beginDelayedTransition, so the transition
     * animates them.
     */
    private void animateToMultiCallLayout() {
        TransitionSet set;

        // Buttons at the bottom of the screen animation
        ChangeBounds buttonsChange = new ChangeBounds();
        buttonsChange.setDuration(200L);
        buttonsChange.addTarget(R.id.answer_button);
        buttonsChange.addTarget(R.id.hangup_button);
        buttonsChange.addTarget(R.id.voip_remote_name);

        // Animation for moving the photo to the top left corner
        ChangeBounds photoChange = new ChangeBounds();
        photoChange.setPathMotion(new ArcMotion());
        photoChange.setDuration(300L);
        photoChange.addTarget(R.id.photo);


        Fade fadeIn = new Fade(Fade.IN);
        fadeIn.setDuration(400L);
        fadeIn.addTarget(R.id.controller);

        Fade fadeInOverlay = new Fade(Fade.IN);
        fadeInOverlay.setDuration(500L);
        fadeInOverlay.addTarget(R.id.transparent_background_view);

        // Create a TransitionSet and add the bounds animations and fade transition to it
        set = new TransitionSet();
        // All three transitions start at the same moment instead of one after another.
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        set.addTransition(buttonsChange)
                .addTransition(photoChange)
                .addTransition(fadeIn);

        //  apply the animations
        TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), set);

        // Center the mute and speaker buttons horizontally
        FrameLayout.LayoutParams muteParams = (FrameLayout.LayoutParams) binding.actions.callButton.getLayoutParams();
        muteParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.actions.callButton.setLayoutParams(muteParams);

        FrameLayout.LayoutParams speakerParams = (FrameLayout.LayoutParams) binding.actions.endCallButton.getLayoutParams();
        speakerParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.actions.endCallButton.setLayoutParams(speakerParams);

        // Animate the avatars
        layoutAvatarsForMultiCall();

        // Refresh the binding
        binding.executePendingBindings();
    }

    /**
     * Shrinks the header avatar to 80 dp in the top-left corner and shifts the call info right by
     * the avatar width plus 12 dp. At density 2.0 that is 160 + 24 = 184 px of left margin, with
     * each dp value truncated to int. No method in this class restores the centered avatar layout.
     */
    private void layoutAvatarsForMultiCall() {
        // Make the avatar smaller and place it in the top left corner
        FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) binding.header.photoView.getLayoutParams();
        avatarParams.gravity = Gravity.TOP | Gravity.LEFT;
        avatarParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics());
        avatarParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics());
        binding.header.photoView.setLayoutParams(avatarParams);

        FrameLayout.LayoutParams callOneInfo = (FrameLayout.LayoutParams) binding.header.callInfoLayout.getLayoutParams();
        int avatarMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics()); // width of the avatar
        int horMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getActivity().getResources().getDisplayMetrics());
        callOneInfo.gravity = Gravity.LEFT;
        callOneInfo.leftMargin = avatarMargin + horMargin;
        binding.header.callInfoLayout.setLayoutParams(callOneInfo);

        // Align the remote name to the start
        RelativeLayout.LayoutParams remoteNameLayout = (RelativeLayout.LayoutParams) binding.header.nameText.getLayoutParams();
        // The centering rule is removed before start alignment is added, because with both rules
        // set the name would still be centered.
        remoteNameLayout.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        remoteNameLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
        binding.header.nameText.setGravity(Gravity.LEFT);
        binding.header.statusText.setGravity(Gravity.LEFT);
        binding.header.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        binding.header.nameText.setLayoutParams(remoteNameLayout);


    }

    /**
     * Fills the speaker label and icon from the available-device set and the selected device. Both
     * onResume and the device-change listener call it.
     */
    private void updateAudioDeviceUi(
            Set<AppRTCAudioManager.AudioDevice> availableAudioDevices,
            AppRTCAudioManager.AudioDevice selectedAudioDevice) {
        Logger2.debug("VoipDialogFragment", "Updating Audio Device in the UI : " + availableAudioDevices + " -> Selected : " + selectedAudioDevice);
        binding.mainControls.speakerText.setText(audioRouteController.getAudioRouteLabel(getActivity(),
                availableAudioDevices,
                selectedAudioDevice));


        Drawable speakerDrawable = audioRouteController.getAudioRouteIcon(getActivity(),
                availableAudioDevices,
                selectedAudioDevice);
        binding.mainControls.speakerIcon.setBackground(speakerDrawable);

        // The speaker icon is marked selected only when the speakerphone is in use and Bluetooth
        // is not available. Available {SPEAKER_PHONE, EARPIECE} with the speakerphone selected
        // marks it. Adding BLUETOOTH to the set leaves it unmarked.
        if (selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE && !availableAudioDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            //selected state only for speaker
            Logger2.debug("bugcollape", "***SPEAKER****");
            binding.mainControls.speakerIcon.setSelected(true);
        } else {
            binding.mainControls.speakerIcon.setSelected(false);
        }
        binding.executePendingBindings();
    }

    /**
     * Recenters the mute and speaker buttons, undoing the side placement from
     * showSecondCallLayout.
     */
    private void centerCallButtons() {
        FrameLayout.LayoutParams muteParams = (FrameLayout.LayoutParams) binding.actions.callButton.getLayoutParams();
        muteParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.actions.callButton.setLayoutParams(muteParams);

        FrameLayout.LayoutParams speakerParams = (FrameLayout.LayoutParams) binding.actions.endCallButton.getLayoutParams();
        speakerParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.actions.endCallButton.setLayoutParams(speakerParams);
    }

    /**
     * Places a call in a panel. An empty header takes the call. A call whose id differs from the
     * header's goes to the footer and replaces any call shown there. A call with the header's id
     * changes no panel. short_register is true only from onCallCreated, where a new header call
     * also becomes callManager's current call. The replay in onCreateView passes false.
     */
    private void addCall(Call call, boolean short_register) {
        if (binding.header.getCall() == null) {

            // The first call is always added to the top panel.
            Logger2.debug("VoipDialogFragment", "added 1st call -> start: " + call.getUniqueId());
            if (short_register) {
                callManager.setCall(call);
            }

            binding.header.setCall(call);
            loadCallerAvatar(call, binding.header.photoView);
            binding.header.getRoot().findViewById(R.id.call_one).setVisibility(View.VISIBLE);
            // A call that is already connected when it is added switches to the connected layout
            // immediately. Without this, it would stay in the centered pre-connect look.
            if (CallManager2.getInstance().isConnectedState(call)) {
                enterMultiCallLayout();
            }
            binding.executePendingBindings();
            Logger2.debug("VoipDialogFragment", "added 1st call -> end: " + call.getUniqueId());

        } else {
            // When another call arrives, move the first call to the top
            // and show the new call at the bottom.
            Logger2.debug("VoipDialogFragment", "added first call else : " + call.getUniqueId());
            // A repeated event for the header call must not also land in the footer, so matching
            // ids are skipped.
            if (!binding.header.getCall().getUniqueId().equals(call.getUniqueId())) {
                Logger2.debug("VoipDialogFragment", "added 2nd call -> start: " + call.getUniqueId());

                shrinkFirstCallPanel();

                // Add the 2nd Call
                binding.footer.setCall(call);
                loadCallerAvatar(call, binding.footer.photo);
                binding.footer.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                highlightActiveCall();
                binding.executePendingBindings();
                Logger2.debug("VoipDialogFragment", "added 2nd call -> end: " + call.getUniqueId());
            }
        }

        // A call already answered in the session is treated as connected
        if (EvrizoApplication.getInstance().getSession().hasCall(call.getUniqueId())) {
            onCallStateChanged(call, Call.CallStates.Connected);
        } else {
            // Otherwise the call's own reported state drives the layout, so replayed calls pass
            // through the same branches as live events.
            onCallStateChanged(call, call.getCallState());
        }
    }

    /**
     * Applies the top-left avatar layout and lets the header shrink to its content height, which
     * leaves room for the footer. The header root must use RelativeLayout parameters for the cast
     * to hold.
     */
    private void shrinkFirstCallPanel() {
        // When the 2nd call is added, animate the avatars and re-align the text to be at the top left
        layoutAvatarsForMultiCall();

        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) binding.header.getRoot().getLayoutParams();
        headerParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        binding.header.getRoot().setLayoutParams(headerParams);
        binding.getRoot().invalidate();
    }

    /**
     * Chooses which panel to highlight. With fewer than two active calls, the header is reset to
     * neutral. Otherwise the active call is used, or the current call if there is none, and it is
     * matched to the header or footer by id. An id that matches neither panel changes nothing.
     */
    private void highlightActiveCall() {
        // Highlight the active call.
        Logger2.debug("VoipDialogFragment", " Highlighting Active Call.");
        if (!CallManager2.getInstance().hasMultipleActiveCalls()) {

            // this is to reset the highlighting applied for 2 calls
            resetCallPanel((ViewGroup) binding.header.getRoot());

        } else {
            Call activeCall = CallManager2.getInstance().getActiveCall();
            if (activeCall == null) {
                activeCall = CallManager2.getInstance().getCurrentCall();
            }
            if (activeCall != null) {

                Logger2.debug("VoipDialogFragment", " Highlighting Active Call id : " + activeCall.getUniqueId());
                // The footer has no call yet while the existing calls are replayed.
                if (TextUtils.equals(activeCall.getUniqueId(), binding.header.getCall().getUniqueId())) {
                    // First Call is the active call.
                    callSessionController.setActiveCall(binding.header.getCall());
                    updateActiveCallHighlight();
                } else if (binding.footer.getCall() != null && TextUtils.equals(activeCall.getUniqueId(), binding.footer.getCall().getUniqueId())) {
                    callSessionController.setActiveCall(binding.footer.getCall());
                    updateActiveCallHighlight();
                }
            } else {
                // With neither an active nor a current call, the header call is treated as active
                // as long as CallManager2 still lists any calls.
                List<Call> sortedCalls = CallManager2.getInstance().getSortedCalls();
                if (sortedCalls != null && !sortedCalls.isEmpty()) {
                    callSessionController.setActiveCall(binding.header.getCall());
                    updateActiveCallHighlight();
                }
            }
        }
    }

    /**
     * Wires the call button and the CTI call-list observer. It runs last in onCreateView, after
     * the view models are bound.
     */
    private void bindListeners() {
        binding.actions.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both outcomes flush the bindings, so the button reflects whatever state the view
                // model ends up in, success or not.
                callManager.performCallAction(new SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        binding.executePendingBindings();
                    }

                    @Override
                    public void onFailure() {
                        binding.executePendingBindings();
                    }
                });
            }
        });

        // Refresh the view when the CTI call list changes
        CtiCallsSseManager.getInstance().getCallsLiveData().observe(this,
                callResponse -> {
                    if (callResponse != null && callResponse.size() > 0) {
                        binding.executePendingBindings();
                    }
                });

    }


    /**
     * Returns true only when CallManager2 reports several active calls, the given call is in one
     * panel and the call in the other panel is outgoing or ringing. For example, with a connected
     * A in the header and a ringing B in the footer, an event for A returns true. Callers then
     * leave callManager and the layout alone. With several active calls, both panels must hold
     * calls.
     */
    private boolean canSwapCalls(Call call) {
        CallManager2 callManager2 = CallManager2.getInstance();
        if (callManager2.hasMultipleActiveCalls()) {
            Call call1 = binding.header.getCall();
            Call call2 = binding.footer.getCall();
            if (call1.getUniqueId().equals(call.getUniqueId())) {
                return callManager2.isOutgoingOrRinging(call2);
            }
            if (call2.getUniqueId().equals(call.getUniqueId())) {
                return callManager2.isOutgoingOrRinging(call1);
            }
        }
        return false;
    }


    /**
     * Second avatar source: a local-contact photo matched by display name, with the same
     * current-call caching as loadCallerAvatar. An empty name starts no lookup. On error only the
     * cached bitmap is dropped, so the image keeps whatever it already showed.
     */
    private void loadDefaultAvatar(Call call, ImageView image) {
        if (!TextUtils.isEmpty(call.getRemotePartyDisplayName())) {
            LocalContactLoader localContactLoader = new LocalContactLoader();
            localContactLoader.loadPhotoByName(getActivity(), call.getRemotePartyDisplayName())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            String activeCallId = "";
                            if (callManager.getCall() != null) {
                                activeCallId = callManager.getCall().getUniqueId();
                            }
                            String callId = call.getUniqueId();
                            boolean isActiveCall = !TextUtils.isEmpty(activeCallId) && !TextUtils.isEmpty(callId) && activeCallId.equals(callId);
                            if (isActiveCall) {
                                NotificationHelper2.getInstance(EvrizoApplication.getInstance()).cacheBitmap(call.getUniqueId(), ViewHelper.toCircleBitmap(bitmap));
                                EvrizoApplication.getInstance().getSession().showCallNotification(call);
                            }

                            image.setImageBitmap(bitmap);

                            image.invalidate();
                            image.postInvalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).removeCachedBitmap(call.getUniqueId());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    /**
     * Creates the fragment on first use and returns that same object on every later call.
     */
    public static VoipDialogFragment getInstance(String remotePartyDisplayName) {
        if (instance == null) {
            instance = new VoipDialogFragment();
        }
        return instance;
    }

    /**
     * Counterpart to showSecondCallLayout: it animates to the connected layout and clears the
     * connecting flag that showSecondCallLayout sets.
     */
    private void enterMultiCallLayout() {
        animateToMultiCallLayout();
        callManager.setConnecting(false);
    }

    /**
     * Starts the panel's chronometer with a tick listener that replaces the text with the call's
     * own duration in seconds. The chronometer's own elapsed time is not used, so the display
     * stays tied to the call. A null call starts nothing.
     */
    private void startCallTimer(Call call, ViewGroup panel) {
        if (call != null) {

            // Set up the timer
            final Chronometer chronometer = (Chronometer) panel.findViewById(R.id.call_chronometer);
            final TextView remote = (TextView) panel.findViewById(R.id.voip_remote_name);
            final CircleImageView photoImageView = (CircleImageView) panel.findViewById(R.id.photo);
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    String format = "mm:ss";

                    // Durations below 3600 s use mm:ss and longer ones use H:mm:ss. For example,
                    // 75 s shows "01:15" and 3725 s shows "1:02:05".
                    long timeHour = TimeUnit.HOURS.toSeconds(1);
                    long duration = call.getDuration();
                    if (duration >= timeHour) {
                        format = "H:mm:ss";
                    }

                    SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                    // Formatting in UTC treats the milliseconds as a pure length of time, so the
                    // local zone offset is not added to the hours.
                    formatter.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                    chronometer.setText(formatter.format((duration) * 1000));
                }
            });

            chronometer.start();

        }
    }

    /**
     * Layout for a new ringing call: callButton moves right, endCallButton moves left, the
     * controller is hidden and the view model is marked as connecting. centerCallButtons and
     * animateToMultiCallLayout undo the button placement.
     */
    private void showSecondCallLayout() {
        // Move the buttons to the sides
        FrameLayout.LayoutParams muteParams = (FrameLayout.LayoutParams) binding.actions.callButton.getLayoutParams();
        muteParams.gravity = Gravity.RIGHT;
        binding.actions.callButton.setLayoutParams(muteParams);

        FrameLayout.LayoutParams speakerParams = (FrameLayout.LayoutParams) binding.actions.endCallButton.getLayoutParams();
        speakerParams.gravity = Gravity.LEFT;
        binding.actions.endCallButton.setLayoutParams(speakerParams);

        binding.getRoot().findViewById(R.id.controller).setVisibility(View.GONE);

        // Update the call setup flag on the view model
        callManager.setConnecting(true);

        // Redraw the actions container
        binding.actions.frameLayout.invalidate();
    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.info("VoipDialogFragment", "new engine");
        // Registering here, before the view exists, means events delivered before onCreateView
        // would reach code that reads binding. The matching unregister calls are in onDestroy.
        EvrizoApplication.getInstance().getSession().getEngine().getCallService().registerCallStateListener(this);
        EvrizoApplication.getInstance().getSession().getEngine().getCallService().registerCallServiceListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voip_incall, container, false);
        // The layout is inflated first and then bound, so the binding wraps the view that this
        // method returns.
        binding = InCallBinding.inflate(view);
        try {
            binding.header.durationChronometer.setTypeface(ResourcesCompat.getFont(EvrizoApplication.getInstance(), R.font.museo_sans));
            binding.footer.callTimer.setTypeface(ResourcesCompat.getFont(EvrizoApplication.getInstance(), R.font.museo_sans));
        } catch (NullPointerException e) {
            // Keep the default typeface if the font cannot be loaded.
        }


        // Create the view models
        callManager = new CallViewModel();
        // All three view models must exist before the replay loop, because addCall and
        // onCallStateChanged read callManager and callSessionController.
        callSessionController = new CallSession();
        audioRouteController = new AudioRouteHelper(getActivity());

        // Add all the calls from the manager
        List<Call> sortedCalls = CallManager2.getInstance().getSortedCalls();
        // Replays calls that existed before the dialog opened, in the manager's sorted order. The
        // first call fills the header and a later distinct call fills the footer.
        for (Call call : sortedCalls) {
            Logger2.debug("VoipDialogFragment", "Adding calls in loop");
            addCall(call,false);
        }

        // set the view models on the view
        binding.setCall(callManager);
        binding.setCallbacks(callSessionController);
        binding.setKeypadPresenter(audioRouteController);
        binding.mainControls.setIconAnchorView(binding.mainControls.speakerIcon);

        // Listen for any changes on the manager
        callManager.addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                switch (propertyId) {

                    case 2:
                        // Asks the host activity, if it implements VoipDialogListener, to handle
                        // the close with closeReason, then dismisses the dialog either way.
                        if (getActivity() != null && getActivity() instanceof VoipDialogListener) {
                            ((VoipDialogListener) getActivity()).onDismissRequested(closeReason);
                        }
                        dismiss();
                        break;
                    case 18:
                        // Appends the last dialed digit to the DTMF field. For example, "12"
                        // followed by digit 3 gives "123".
                        String text = binding.keypad.dtmfInput.getText() + String.valueOf(callManager.getLastDialedDigit());
                        binding.keypad.dtmfInput.setText(text);
                        break;
                    case 13:
                        // Runs the dialpad transition for the new visibility first, then flushes
                        // bindings so the visibility change happens inside the transition.
                        animateDialpadVisibility(callManager.isDialpadVisible());
                        binding.executePendingBindings();
                        break;
                    case 22:
                        Logger2.debug("AudioRouteController", "BR.mute : ");

                        binding.executePendingBindings();
                        break;
                    case 19:
                        // Dismisses without notifying the host.
                        dismiss();
                        break;
                }
            }
        });

        // When the session reports a completed transfer, the dialpad is hidden in the view model,
        // animated out and the change flushed.
        callSessionController.addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                switch (propertyId) {
                    case 5:
                        if (callSessionController.isTransferComplete()) {
                            callManager.setDialpadVisible(false);
                            animateDialpadVisibility(false);
                            binding.executePendingBindings();
                        }
                        break;
                }
            }
        });

        // Tapping the header info makes the header call active, but only in multi-call mode and
        // while the session is not locked.
        binding.header.callInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug("VoipDialogFragment", " CallOne clicked");
                if (callSessionController.isMultiCall()) {
                    if (!callSessionController.isLocked()) {
                        callSessionController.setActiveCall(binding.header.getCall());
                        updateActiveCallHighlight();
                    }
                }
            }
        });
        // The header photo behaves the same as the header info area, so either tap selects the
        // first call.
        binding.header.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug("VoipDialogFragment", " CallOne clicked");
                if (callSessionController.isMultiCall()) {
                    if (!callSessionController.isLocked()) {
                        callSessionController.setActiveCall(binding.header.getCall());
                        updateActiveCallHighlight();
                    }
                }
            }
        });

        // Tapping the footer makes the second call active, under the same multi-call and lock
        // conditions.
        binding.footer.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug("VoipDialogFragment", " CallTwo clicked");
                if (callSessionController.isMultiCall()) {
                    if (!callSessionController.isLocked()) {
                        callSessionController.setActiveCall(binding.footer.getCall());
                        updateActiveCallHighlight();
                    }
                }
            }
        });
        bindListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the two registrations in onCreate, so the engine stops calling into this
        // fragment.
        EvrizoApplication.getInstance().getSession().getEngine().getCallService().unRegisterCallStateListener(this);
        EvrizoApplication.getInstance().getSession().getEngine().getCallService().unregisterCallServiceListener(this);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast assumes the host is MainFragmentActivity. Any other host would throw here.
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).onVoipDialogDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so device changes stop reaching views while the
        // fragment is paused.
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().unRegisterAudioDevicesListener(audioEventsListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        binding.executePendingBindings();
        AudioController audioController = EvrizoApplication.getInstance().getSession().getEngine().getAudioController();
        // The UI is filled from the current device state before the listener is registered, so it
        // is correct even if no change event follows.
        updateAudioDeviceUi(
                audioController.getAvailableAudioDevices(),
                audioController.getSelectedAudioDevice());

        audioController.registerAudioManagerEventsListener(audioEventsListener);
    }


    // --CallLifeCycle Listener

    @Override
    public void onCallCreated(Call call) {
        Logger2.debug("VoipDialogFragment", "onCallCreated : " + call.getUniqueId());
        // A newly created call goes through addCall with short_register true, so it becomes the
        // current call if it lands in the header.
        addCall(call,true);
    }

    @Override
    public void onCallDurationChanged(Call call, long duration) {

    }

    @Override
    public void onCallRemotePartyChanged(Call call) {
        Logger2.debug("VoipDialogFragment", "onCallRemotePartyChanged : " + call.getUniqueId() + " , " + call.getRemotePartyDisplayName());
        // Finds the panel by call id, rebinds it, flushes that panel right away and reloads the
        // avatar, because the lookup key may have changed. A call shown in neither panel is
        // ignored.
        if (binding.header.getCall() != null && TextUtils.equals(call.getUniqueId(), binding.header.getCall().getUniqueId())) {
            binding.header.setCall(call);
            binding.header.executePendingBindings();
            loadCallerAvatar(call, binding.header.photoView);

        } else if (binding.footer.getCall() != null && TextUtils.equals(call.getUniqueId(), binding.footer.getCall().getUniqueId())) {
            binding.footer.setCall(call);
            binding.footer.executePendingBindings();
            loadCallerAvatar(call, binding.footer.photo);
        }

    }

    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {
        Logger2.debug("VoipDialogFragment", "VoipDialogFragment onCallStateChanged : " + call.getUniqueId() + "  , state : " + state.name() + " , " + call.isIncoming());
        switch (state) {
            // For an outgoing idle call that cannot be swapped, the call becomes current and the
            // buttons are centered. A header call only reloads its avatar. Any other call gets the
            // second-call layout and becomes the active call.
            case Idle:
                if (!call.isIncoming() && !canSwapCalls(call)) {
                    callManager.setCall(call);
                    centerCallButtons();
                    if (binding.header.getCall() != null && call.getUniqueId().equals(binding.header.getCall().getUniqueId())) {
                        // Reload the avatar picture
                        loadCallerAvatar(call, binding.header.photoView);
                    } else {
                        // This is the second call
                        shrinkFirstCallPanel();

                        // Show second call layout
                        binding.footer.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);

                        // Load the photo
                        loadCallerAvatar(call, binding.footer.photo);


                        // Highlight the active call.
                        callSessionController.setActiveCall(binding.footer.getCall());
                        updateActiveCallHighlight();
                    }
                }
                break;
            // A ringing call always becomes current. If it is not the header call, or the header
            // is empty, the header shrinks, the buttons move to the sides, the footer shows with
            // its photo and the footer becomes active.
            case Ringing:
                callManager.setCall(call);

                if (binding.header.getCall() == null || !call.getUniqueId().equals(binding.header.getCall().getUniqueId())) {
                    // Move the first call to the top and show the new call in the footer
                    shrinkFirstCallPanel();

                    // Add the 2nd Call
                    showSecondCallLayout();

                    // Show second call layout
                    binding.footer.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);

                    // Load the photo
                    loadCallerAvatar(call, binding.footer.photo);

                    // Highlight the active call.
                    callSessionController.setActiveCall(binding.footer.getCall());
                    updateActiveCallHighlight();
                }
                break;
            case Calling:
            case Connecting:
            case CallingWithEarlyMedia: {
                updateMenuItems();
                // The dialing states change the layout only for calls the session does not yet
                // hold and that cannot be swapped. The call then becomes current and is marked as
                // connecting, and the header-or-footer split matches the idle branch.
                if (!EvrizoApplication.getInstance().getSession().hasCall(call.getUniqueId())) {
                    if (!canSwapCalls(call)) {
                        callManager.setCall(call);
                        centerCallButtons();
                        callManager.setConnecting(true);

                        if (binding.header.getCall() != null && call.getUniqueId().equals(binding.header.getCall().getUniqueId())) {

                            // Reload the avatar picture
                            loadCallerAvatar(call, binding.header.photoView);

                        } else {
                            // This is the second call
                            shrinkFirstCallPanel();

                            // Show second call layout
                            binding.footer.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);

                            // Load the photo
                            loadCallerAvatar(call, binding.footer.photo);


                            // Highlight the active call.
                            callSessionController.setActiveCall(binding.footer.getCall());
                            updateActiveCallHighlight();
                        }
                    }
                }
            }
            break;
            case Resuming:
                // Make the panel of the resuming call opaque.
                if (binding.header.getCall() != null && call.getUniqueId().equals(binding.header.getCall().getUniqueId())) {
                    // The header is chosen only when its id matches. Any other call, including one
                    // arriving while the header is empty, affects the footer.
                    binding.header.getRoot().setAlpha(1.0f);
                } else {
                    binding.footer.rootLayout.setAlpha(1.0f);
                }
                break;
            case OnHold:
                // In single-call mode the held call becomes current, so the controls act on it.
                // With two calls, the current call is left as it is.
                if (!callSessionController.isMultiCall()) {
                    callManager.setCall(call);
                }

                break;
            case Connected: {
                updateMenuItems();
                // The timer starts on the header if the ids match. Otherwise it starts on the
                // footer, using the footer's bound call.
                if (binding.header.getCall() != null && call.getUniqueId().equals(binding.header.getCall().getUniqueId())) {
                    startCallTimer(binding.header.getCall(), (ViewGroup) binding.header.getRoot());
                } else {
                    startCallTimer(binding.footer.getCall(), binding.footer.rootLayout);
                }

                // For a call that cannot be swapped, this switches to the connected layout, makes
                // it current and recomputes the highlight. The session is told about the
                // connection in either case.
                if (!canSwapCalls(call)) {
                    enterMultiCallLayout();
                    callManager.setCall(call);

                    // Highlight the active call.
                    highlightActiveCall();
                }
                if (callSessionController != null) {
                    callSessionController.onCallConnected();
                }
                break;
            }
        }
        // Every state, including those not handled above, ends with a flush so the bound views
        // match the view models.
        binding.executePendingBindings();
    }

    @Override
    public void onCallTerminated(Call call) {
        Logger2.debug("VoipDialogFragment", "onCallTerminated : " + call.getUniqueId());

        // After a transfer, the shared timer text is replaced with the transfer-complete message.
        if (callSessionController.isTransferComplete()) {
            binding.timer.setText(EvrizoApplication.getInstance().getString(R.string.transfer_complete));
        }

        if (binding.header.getCall() != null) {
            // The header is checked first. A terminated header with a live footer promotes the
            // footer call into the header, so the remaining call always shows on top.
            if (binding.header.getCall().getCallState() == Call.CallStates.Terminated) {
                binding.header.setCall(null);
                binding.header.durationChronometer.stop();
                callManager.setCall(binding.footer.getCall());
                if (binding.footer.getCall() != null) {
                    // We have only 2 calls. So we display the second call
                    callManager.setCall(binding.footer.getCall());

                    // Remove the second call panel from its position and add this information to the top call panel
                    binding.header.setCall(callManager.getCall());
                    loadCallerAvatar(callManager.getCall(), binding.header.photoView);

                    // start the timer
                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                    // The header text is filled at once from the footer call's duration, so it
                    // does not show a stale value until the first tick. For example, 42 s gives
                    // "00:42". The tick listener switches to H:mm:ss once the duration reaches an
                    // hour.
                    binding.header.durationChronometer.setText(formatter.format(binding.footer.getCall().getDuration() * 1000));
                    startCallTimer(binding.footer.getCall(), (ViewGroup) binding.header.getRoot());

                    binding.header.getRoot().findViewById(R.id.call_one).setVisibility(View.VISIBLE);

                    binding.footer.setCall(null);
                    binding.footer.callTimer.stop();
                    binding.footer.getRoot().findViewById(R.id.call_two).setVisibility(View.GONE);
                }
            }

        }
        // This runs after the promotion above, which has already cleared the footer. It therefore
        // matches only a terminated footer call whose header call is still alive, and in that case
        // the header call becomes current.
        if (binding.footer.getCall() != null &&
                binding.footer.getCall().getCallState() == Call.CallStates.Terminated) {
            binding.footer.setCall(null);
            binding.footer.callTimer.stop();
            binding.footer.getRoot().findViewById(R.id.call_two).setVisibility(View.GONE);
            callManager.setCall(binding.header.getCall());
        }

        // If its the last call closed, then close the fragment
        if (binding.header.getCall() == null && binding.footer.getCall() == null) {
            HistorySyncHelper.syncAll(getActivity());
            audioRouteController.release();
            dismissDelayed(1000L);
        } else {
            // Otherwise the active call is preferred, then the held call. A connected one gets the
            // connected layout with a neutral header, and a dialing one gets centered buttons.
            Call remainingCall = CallManager2.getInstance().getActiveCall();
            if (remainingCall == null)
                remainingCall = CallManager2.getInstance().getHeldCall();

            if (remainingCall != null) {
                callManager.setCall(remainingCall);

                if (CallManager2.getInstance().isConnectedState(remainingCall)) {
                    enterMultiCallLayout();
                    resetCallPanel((ViewGroup) binding.header.getRoot());
                } else if (CallManager2.getInstance().isDialing(remainingCall)) {
                    centerCallButtons();
                }

            }
        }
        binding.executePendingBindings();
        // invalidateAll marks every binding expression dirty, so the next frame re-evaluates
        // expressions whose inputs changed outside the view models.
        binding.invalidateAll();
    }

    /**
     * Implemented by a host activity that wants to act when the view model requests a close. It
     * receives closeReason as the reason code.
     */
    public interface VoipDialogListener {
        void onDismissRequested(int reason);
    }
}
