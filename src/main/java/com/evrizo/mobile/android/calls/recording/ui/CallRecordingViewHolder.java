/*
 * Binds one call recording to a data-binding list item and serves as the layout's view model,
 * supplying names, icons, status text and which controls apply. bind sets the recording and must
 * come first, because almost every other method reads it back from the binding. updateFromBundle
 * later patches single fields from a Bundle of changes. A chronometer is kept in step with the
 * recorded duration and the paused state. Status messages replace the save hint for four seconds
 * before a Handler restores it. Pause/resume and save/discard taps go through
 * CallRecordingActions, and each disables its button while the request is in flight.
 */
package com.evrizo.mobile.android.calls.recording.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SimpleCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.contacts2.ContactsLoader;
import com.evrizo.mobile.android.databinding.CallRecordingItemBinding;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO.RecordingAction;
import com.evrizo.mobile.android.ui.WeakDrawableSpan;
import com.evrizo.mobile.android.ui.viewmodels.CallRecordingActions;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public  class CallRecordingViewHolder extends RecyclerView.ViewHolder {

    private CallRecordingItemBinding binding;
    /**
     * Holds the avatar-load subscription so that rebinding to another recording can cancel it
     * before a stale photo lands on the reused view.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Posts the delayed return to the save hint. clearStatus removes pending posts, so an old
     * timer cannot overwrite a newer message.
     */
    private Handler handler = new Handler();
    /**
     * Empty or null means there is no transient message, and getStatusText then falls back to the
     * save hint.
     */
    private CharSequence statusText = null;
    /**
     * Records whether the chronometer was last started, so start and stop are only called when the
     * paused state actually flips.
     */
    private boolean timerRunning = false;

    private Runnable chronometerUpdater = new Runnable() {
        @Override
        public void run() {
            updateChronometer();
        }
    };

    private Runnable hintUpdater = new Runnable() {
        @Override
        public void run() {
            binding.detailText.setText(buildSaveHint());
        }
    };

    private CallRecordingActions actions;
    private CallRecordingListener listener;

    CallRecordingViewHolder(CallRecordingItemBinding binding, CallRecordingActions actions, CallRecordingListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.actions = actions;
        this.listener = listener;

        this.disposables.clear();
    }

    /**
     * Runs before any new status is set, so a pending hint restore from an earlier message does
     * not cut the new one short.
     */
    private void clearStatus() {
        statusText = "";
        handler.removeCallbacks(hintUpdater);
    }

    // Shows the current status message, then falls back to the save hint after a delay
    private void showStatusText() {
        if (!TextUtils.isEmpty(statusText)) {
            binding.detailText.setText(statusText);
            handler.postDelayed(hintUpdater, 4000);
        }
    }

    private void setButtonEnabled(boolean enabled, ImageView imageView) {
        imageView.setEnabled(enabled);
        if (enabled) {
            imageView.setAlpha(1.0F);
        } else {
            imageView.setAlpha(0.5F);
        }
    }

    /**
     * Tries the called number, then the number, then the mobile number, and returns the first
     * non-empty one or an empty string.
     */
    private String getFallbackName() {
        return !TextUtils.isEmpty(binding.getCallRecording().getCalledNumber()) ?
                binding.getCallRecording().getCalledNumber() : !TextUtils.isEmpty(binding.getCallRecording().getNumber()) ?
                binding.getCallRecording().getNumber() : !TextUtils.isEmpty(binding.getCallRecording().getMobileNumber()) ?
                binding.getCallRecording().getMobileNumber() : "";
    }

    /**
     * An unsaved recording gets the save prompt, a space, and a one-character span that draws the
     * small save icon. A saved recording gets the will-be-saved text with no icon.
     */
    private CharSequence buildSaveHint() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!binding.getCallRecording().isSaved()) {
            builder
                    .append(EvrizoApplication.getInstance().getString(R.string.press_to_save_call_recording))
                    .append(' ')
                    .append(" ", new WeakDrawableSpan(binding.detailText.getContext(), R.drawable.ic_content_save_rec_small), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder
                    .append(EvrizoApplication.getInstance().getString(R.string.call_recording_will_be_saved));
        }
        return builder;
    }



    /**
     * isPaused wins when both keys are present, so {isPaused: false, isSaved: false} yields the
     * resumed message. isSaved only produces text when it is false. A true value, or neither key,
     * gives an empty message, which showStatusText skips.
     */
    private CharSequence buildStatusMessage(Bundle bundle) {

        if (bundle.containsKey("isPaused")) {
            boolean paused = bundle.getBoolean("isPaused");
            return paused ? EvrizoApplication.getInstance().getString(R.string.call_recording_is_paused) : EvrizoApplication.getInstance().getString(R.string.call_recording_resumed);
        }
        else if (bundle.containsKey("isSaved") && !bundle.getBoolean("isSaved")) {
            return EvrizoApplication.getInstance().getString(R.string.call_recording_discarded);
        }
        return "";
    }

    /**
     * Sets the chronometer base to now minus the recorded duration, so the display continues from
     * that time. For example, 125 seconds gives 2 minutes and 5 seconds, a base 125000 ms in the
     * past, and a display of 02:05. A zero or negative duration starts from 00:00. The base is
     * reset on every call, even while paused.
     */
    private void updateChronometer() {
        int recordingDuration = binding.getCallRecording().getRecordDuration();
        if (recordingDuration > 0) {
            int minutes = recordingDuration / 60;
            int seconds = recordingDuration % 60;
            binding.callTimerTv.setBase(SystemClock.elapsedRealtime() - (minutes * 60 * 1000 + seconds * 1000));
        } else {
            binding.callTimerTv.setBase(SystemClock.elapsedRealtime());
        }

        if (binding.getCallRecording().isPaused()) {
            if (timerRunning) {
                binding.callTimerTv.stop();
                timerRunning = false;
            }
        } else {
            if (!timerRunning) {
                binding.callTimerTv.start();
                timerRunning = true;
            }
        }
    }

    /**
     * Empty ids and ids containing internal skip the lookup and show the default avatar. A failed
     * load also falls back to the default.
     */
    private void loadAvatar(String avatarId) {
        if (!TextUtils.isEmpty(avatarId) && !avatarId.contains("internal")) {
            ContactsLoader.loadContactPhoto(itemView.getContext(), avatarId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (binding.photoView.getContext() != null) {
                            binding.photoView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_avatar));
                            binding.photoView.postInvalidate();
                        }
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        binding.photoView.setImageBitmap(bitmap);
                        binding.photoView.postInvalidate();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // Registered so that bind can dispose it when the holder is reused for a
                        // different recording.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        } else {
            binding.photoView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
        }
    }

    /**
     * A non-empty allowed-actions list decides on its own, showing the discard icon only if
     * DISCARD is listed. Only with a null or empty list does the saved flag choose. Calling this
     * also re-enables the secondary button that toggleSave disabled.
     */
    public Drawable getSaveIcon() {
        Drawable savedIcon = binding.secondaryButton.getResources().getDrawable(R.drawable.ic_content_save_rec);

        List<String> actions = binding.getCallRecording().getAllowedActions();
        if (actions != null && actions.size() > 0) {
            if (actions.contains(RecordingAction.DISCARD.name())) {
                savedIcon = binding.secondaryButton.getResources().getDrawable(R.drawable.ic_content_discard_rec);
            }
        } else if (binding.getCallRecording().isSaved()) {
            savedIcon = binding.secondaryButton.getResources().getDrawable(R.drawable.ic_content_discard_rec);
        }
        setButtonEnabled(true, binding.secondaryButton);
        return savedIcon;
    }

    public void bind(CallRecordingDTO callRecording) {
        // True on the first bind or when the id differs. TextUtils.equals treats two null ids as
        // equal.
        boolean changed = binding.getCallRecording() == null || !TextUtils.equals(callRecording.getId(), binding.getCallRecording().getId());

        clearStatus();

        // Only reload the avatar when a different recording is bound
        if (changed) {
            // Cancels an avatar load still running for the previous recording before starting the
            // new one.
            this.disposables.clear();
            loadAvatar(callRecording.getContactId());
        }
        binding.setCallRecording(callRecording);
        binding.setViewModel(this);

        // Posted to the view rather than run directly, so the chronometer sync runs later in a
        // message on the view's UI thread.
        binding.callTimerTv.post(chronometerUpdater);
    }

    /**
     * Each key is optional, and only the keys present change the bound recording. A recording must
     * already be set by bind.
     */
    void updateFromBundle(Bundle bundle) {
        clearStatus();

        if (bundle.containsKey("deviceType")) {
            binding.getCallRecording().setDeviceType(bundle.getString("deviceType"));
        }

        if (bundle.containsKey("displayName")) {
            binding.getCallRecording().setDisplayName(bundle.getString("displayName"));
        }

        if (bundle.containsKey("isLocalDevice")) {
            binding.getCallRecording().setLocalDevice(bundle.getBoolean("isLocalDevice"));
        }

        if (bundle.containsKey("allowedActions")) {
            binding.getCallRecording().setAllowedActions(bundle.getStringArrayList("allowedActions"));
            // Durations are read only when allowedActions is present, and a missing int key reads
            // as 0.
            int duration = bundle.getInt("duration");
            int recordiDuration = bundle.getInt("recordiDuration");
            binding.getCallRecording().setDuration(duration);
            binding.getCallRecording().setRecordDuration(recordiDuration);
        }

        if (bundle.containsKey("isSaved")) {
            binding.getCallRecording().setSaved(bundle.getBoolean("isSaved"));
        }

        if (bundle.containsKey("isPaused")) {
            binding.getCallRecording().setPaused(bundle.getBoolean("isPaused"));
            // Re-runs the chronometer sync so it stops or starts with the new paused state.
            binding.callTimerTv.post(chronometerUpdater);
        }

        this.statusText = buildStatusMessage(bundle);
        showStatusText();
        // Pushes the patched recording to the views immediately instead of waiting for the next
        // frame.
        binding.executePendingBindings();
    }

    public String getDisplayName() {
        return !TextUtils.isEmpty(binding.getCallRecording().getDisplayName()) ?
                binding.getCallRecording().getDisplayName() : getFallbackName();
    }

    /**
     * True when any allowed action string maps to PAUSE or RESUME. Strings for which fromString
     * returns null are skipped, and a null or empty list gives false.
     */
    public boolean canPauseOrResume() {
        boolean canRecord = false;
        List<String> actions = binding.getCallRecording().getAllowedActions();
        if (actions != null && actions.size() > 0) {
            for (String item : actions) {
                RecordingAction action = RecordingAction.fromString(item);
                if (action != null && (action == RecordingAction.PAUSE || action == RecordingAction.RESUME)) {
                    canRecord = true;
                }
            }
        }
        return canRecord;
    }

    public boolean hasDeviceName() {
        return !TextUtils.isEmpty(getDeviceName());
    }

    /**
     * Uses the same scan as canPauseOrResume, but matches SAVE or DISCARD.
     */
    public boolean canSaveOrDiscard() {
        boolean canSaveOrDiscard = false;
        List<String> actions = binding.getCallRecording().getAllowedActions();
        if (actions != null && actions.size() > 0) {
            for (String item : actions) {
                RecordingAction action = RecordingAction.fromString(item);
                if (action != null && (action == RecordingAction.SAVE || action == RecordingAction.DISCARD)) {
                    canSaveOrDiscard = true;
                }
            }
        }
        return canSaveOrDiscard;
    }

    /**
     * Sends RESUME when paused and PAUSE otherwise. The button is disabled right after the request
     * is queued, because the callback arrives later on the main thread. A failure re-enables the
     * button and shows the error for four seconds. A success only notifies the listener and leaves
     * re-enabling to getPauseIcon.
     */
    public void togglePause() {
        RecordingAction action = RecordingAction.PAUSE;
        if (binding.getCallRecording().isPaused()) {
            action = RecordingAction.RESUME;
        }
        actions.setRecordingState(binding.getCallRecording().getId(), action, new SimpleCallback() {
            @Override
            public void onFailure() {
                setButtonEnabled(true, binding.primaryButton);
                clearStatus();
                statusText = EvrizoApplication.getInstance().getString(R.string.call_recording_error);
                showStatusText();
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onActionSucceeded();
                }
            }
        });
        setButtonEnabled(false, binding.primaryButton);
    }

    /**
     * Sends DISCARD for a saved recording and SAVE otherwise. Disabling and callback handling work
     * as in togglePause, but on the secondary button.
     */
    public void toggleSave() {
        RecordingAction action = RecordingAction.SAVE;
        if (binding.getCallRecording().isSaved()) {
            action = RecordingAction.DISCARD;
        }
        actions.setRecordingState(binding.getCallRecording().getId(), action, new SimpleCallback() {
            @Override
            public void onFailure() {
                setButtonEnabled(true, binding.secondaryButton);
                clearStatus();
                statusText = EvrizoApplication.getInstance().getString(R.string.call_recording_error);
                showStatusText();
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onActionSucceeded();
                }
            }
        });
        setButtonEnabled(false, binding.secondaryButton);
    }

    /**
     * Mirrors getSaveIcon: a non-empty allowed list shows the resume icon only if RESUME is
     * listed, and otherwise the paused flag decides. Calling this also re-enables the primary
     * button.
     */
    public Drawable getPauseIcon() {
        Drawable pauseIcon = binding.primaryButton.getResources().getDrawable(R.drawable.ic_content_pause_rec);

        List<String> actions = binding.getCallRecording().getAllowedActions();
        if (actions != null && actions.size() > 0) {
            if (actions.contains(RecordingAction.RESUME.name())) {
                pauseIcon = binding.primaryButton.getResources().getDrawable(R.drawable.ic_content_resume_rec);
            }
        } else if (binding.getCallRecording().isPaused()) {
            pauseIcon = binding.secondaryButton.getResources().getDrawable(R.drawable.ic_content_resume_rec);
        }
        setButtonEnabled(true, binding.primaryButton);
        return pauseIcon;

    }

    /**
     * Returns the fallback number only when a display name exists, so the number appears as a
     * second line. Without a display name, getDisplayName already shows the number and this
     * returns an empty string.
     */
    public String getDeviceName() {
        return !TextUtils.isEmpty(binding.getCallRecording().getDisplayName()) ?
                getFallbackName() : "";
    }

    /**
     * Shows the save hint whenever no transient message is set.
     */
    public CharSequence getStatusText() {
        return TextUtils.isEmpty(statusText) ? buildSaveHint() : statusText;
    }

    /**
     * Leaves binding, actions and listener unset; only the three-argument constructor prepares
     * what the other methods use.
     */
    CallRecordingViewHolder(View view) {
        super(view);
    }
}
