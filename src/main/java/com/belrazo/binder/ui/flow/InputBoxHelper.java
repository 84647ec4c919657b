/*
 * Drives a chat input bar that switches between typing text and recording voice clips, wiring the
 * views found under a root view to click, text, focus, touch and gesture listeners. A long press
 * on the voice button records while it is held. A double tap starts a locked recording that a
 * later tap or double tap stops, and a single tap shows the recording controls for three seconds.
 * A Handler carries a 200 ms timer tick, that three-second timeout and a 300 ms release delay, and
 * each of them reads and writes the shared state flags. Callers create an instance with Builder()
 * and call init() before the other setters, because those setters use the bound views.
 */
package com.belrazo.binder.ui.flow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.WordImageButton;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

public class InputBoxHelper {
    private static final String TAG = "InputBoxHelper";

    private Activity activity;
    /**
     * Optional: every callback is guarded by a null check, but without a listener the permission
     * check fails, so recording gestures do nothing.
     */
    private OnInputBoxListener listener;
    private BrandingImageButton addButton;
    private LinearLayout sendTextLayout;
    private BrandingImageButton sendButton;
    private TextView holdInfoText;
    private TextView timerText;
    private RelativeLayout voiceRecordLayout;
    private AlphaAnimation blinkAnimation;
    private ImageView recordIndicator;
    // Put the overlay in Activity so that it can be displayed above any other controls,
    // such as menu item and action item.
    private ImageView recordOverlay;
    private WordImageButton voiceButton;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private EmojiconAutoMentionedTextView editText;

    /* state flags */
    private boolean pressHoldRecording;
    /**
     * True after a double tap starts a recording that needs no held finger; stopRecording() relies
     * on this flag or pressHoldRecording still being set to start the next clip through
     * recordingNext().
     */
    private boolean lockedRecording = false;
    /**
     * Set by a confirmed single tap; while it is set, entering voice mode schedules the
     * three-second timeout (message 3) and further single taps are ignored.
     */
    private boolean singleTapPending = false;
    /**
     * True from startRecording() until stopRecording() or discardRecording(); the timer tick keeps
     * rescheduling itself only while it holds.
     */
    private boolean recording;
    /**
     * Mirrors the last argument passed to onTextOrVoiceButtonClicked(), so gestures switch into
     * voice mode only when it is not already active.
     */
    private boolean voiceButtonActive = false;
    /**
     * Feature switches set by the builder methods; the visibility helpers show a button only when
     * both its switch and the requested state are true.
     */
    private boolean addButtonEnabled = false;
    private boolean voiceButtonEnabled = false;
    private boolean ready = true;

    /**
     * Resting x of the voice button and of the record layout, captured on the first touch; 0 means
     * not captured yet, and resetRecordViews() moves the views back to these values.
     */
    private float voiceButtonStartX = 0;
    private float voiceLayoutStartX = 0;
    //record var for overlay mic location
    private int[] voiceButtonLocation = new int[2];
    /**
     * 0 tells the timer tick to take the current time as the start, so startRecording() zeroes it
     * before sending the first tick.
     */
    private long recordStartTime = 0;

    /**
     * Handles three message codes on the looper of the thread that created it: 0 is the 200 ms
     * timer tick, 3 the voice-mode timeout, and 4 the delayed end of a press-and-hold.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // timer event loop
                    long currentTime = System.currentTimeMillis();
                    if (recordStartTime == 0) {
                        recordStartTime = currentTime;
                    }

                    long elapsedTime = currentTime - recordStartTime;
                    // Reaching the limit stops the recording with the mode flags untouched, so
                    // stopRecording() then starts a new clip through recordingNext() and a long
                    // recording continues in another file.
                    if (elapsedTime >= 59800L) {
                        // Limit the voice size to be less than 60 seconds.
                        // So that we display '0:59' maximally in the timer.
                        stopRecording();
                    } else if (recording) {
                        if (timerText != null) {
                            // Formatting with m:ss shows, for example, 5400 ms as 0:05 and 59700
                            // ms as 0:59.
                            timerText.setText(DurationFormatUtils.formatDuration(elapsedTime,
                                    "m:ss"));
                        }
                        // So there only two cases to be handled:
                        // 1. press&hold recording ends, either toggle recording button being
                        // clicked again or hold event being completed.
                        // 2. timer handler fires ands stop the recording.
                        this.sendMessageDelayed(this.obtainMessage(0), 200);
                    }
                    break;
                }
                // Fired three seconds after a single tap opened voice mode without recording; it
                // clears all mode flags and returns to text mode.
                case 3: // timeout event
                    if (timerHandler != null) {
                        timerHandler.removeMessages(3);
                    }

                    pressHoldRecording = false;
                    lockedRecording = false;
                    singleTapPending = false;

                    if (!pressHoldRecording && !lockedRecording) {
                        onTextOrVoiceButtonClicked(false);
                    }
                    break;
                // Posted 300 ms after the finger lifts from a press-and-hold. If locked mode is
                // set by then, the recording keeps going. Otherwise the flags are cleared before
                // stopRecording(), so recordingNext() does not start another clip.
                case 4: // click/hold delayed event
                    if (timerHandler != null) {
                        timerHandler.removeMessages(4);
                    }

                    if (lockedRecording) {
                        // No need to do anything since 'locked' flag has already been set.
                        return;
                    }

                    pressHoldRecording = false;
                    lockedRecording = false;
                    singleTapPending = false;

                    if (recording) {
                        stopRecording();
                    }
                    onTextOrVoiceButtonClicked(false);
                    break;
            }
        }
    };

    /**
     * Static factory for the fluent chain; the instance has no views until init() is called on it.
     */
    public static InputBoxHelper Builder() {
        InputBoxHelper inputBoxHelper = new InputBoxHelper();

        return inputBoxHelper;
    }

    /**
     * Must run before setHint(), setAddButtonEnable() and setVoiceButtonEnable(), which
     * dereference views that bindViews() looks up here.
     */
    public InputBoxHelper init(Activity act, View root) {
        activity = act;
        bindViews(root);
        return this;
    }

    /**
     * Starts the next clip only while a recording mode is still set; stopRecording() calls it
     * last, so a stop that cleared the flags first ends recording for good.
     */
    public void recordingNext() {
        if (pressHoldRecording || lockedRecording) {
            beginRecordingFile();
        }
    }

    /**
     * Changes the selected state only when it differs from the requested one.
     */
    public void setAddButtonChecked(boolean checked) {
        if (addButton != null) {
            if (addButton.isSelected() != checked) {
                addButton.setSelected(checked);
            }
        }
    }

    /**
     * The switch is stored first because setAddButtonVisible() reads it; enabling shows the button
     * at once even if the box has text, until the next text change recomputes visibility.
     */
    public InputBoxHelper setAddButtonEnable(boolean enable) {
        addButtonEnabled = enable;
        setAddButtonVisible(enable);

        return this;
    }

    public InputBoxHelper setHint(int resId) {
        editText.setHint(resId);
        return this;
    }

    public InputBoxHelper setListener(OnInputBoxListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The adapter is always stored, but it is attached to the edit box only if init() has already
     * bound it; each filtering pass forwards its constraint string to the adapter.
     */
    public InputBoxHelper setMentionedPeopleAdapter(MentionedPeopleAdapter mentionedPeopleAdapter) {
        this.mentionedPeopleAdapter = mentionedPeopleAdapter;
        if (editText != null) {
            editText.setAdapter(mentionedPeopleAdapter);
            editText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (InputBoxHelper.this.mentionedPeopleAdapter != null) {
                        InputBoxHelper.this.mentionedPeopleAdapter.setFilterString(constraint.toString());
                    }
                }
            });
        }
        return this;
    }

    /**
     * Stores the switch before calling setVoiceButtonVisible(), which reads it and also decides
     * whether the send button shows.
     */
    public InputBoxHelper setVoiceButtonEnable(boolean enable) {
        voiceButtonEnabled = enable;
        setVoiceButtonVisible(enable);

        return this;
    }

    public void showEditTextBox(boolean show) {
        if (editText != null) {
            editText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the send button is hidden, the text layout gets a 44 dp right margin converted to
     * pixels for the current density; showing the button removes it. The cast requires the text
     * layout to sit in a RelativeLayout.
     */
    public void showSendButton(boolean show) {
        if (sendButton != null) {
            sendButton.setVisibility(show ? View.VISIBLE : View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
            if (show) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(0, 0, UIDevice.dip2px(activity, 44f), 0);
            }
            sendTextLayout.setLayoutParams(lp);
        }
    }

    /**
     * Showing requests focus first so the keyboard has a target; hiding works whether or not the
     * box is bound.
     */
    protected void showSoftKeyboard(boolean show) {
        if (show && editText != null) {
            editText.requestFocus();
            AndroidUtils.showSoftKeyboard(activity, editText);
        } else {
            AndroidUtils.hideSoftKeyboard(activity, editText);
        }
    }

    /**
     * Public, but the gestures reach it through beginRecordingFile(), which first creates the
     * output file and tells the listener. Rotation is locked for the recording except on API 26,
     * and the first timer tick is sent at once so the start time is taken at that tick.
     */
    public void startRecording() {
        recording = true;

        if (listener != null) {
            listener.onStartRecording();
        }

        // Lock screen rotation if not Android O
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(true, activity);
        }

        AudioRecorder.getInstance().start();

        recordStartTime = 0;
        timerHandler.sendEmptyMessage(0);
        startBlinkAnimation();
    }

    /**
     * Teardown for the host: a running recording is discarded rather than sent, the timer loop is
     * cancelled, and the keyboard is hidden in every case.
     */
    public void stop() {
        if (recording) {
            discardRecording();

            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }

        showSoftKeyboard(false);
    }

    /**
     * 开始录音前先获取输出文件名及绝对路径，顺带通知组件触发上传事件。
     * 由于方法内部有通知组件的逻辑，此处所有开始录音的方法都应该走这个方法。
     */
    private void beginRecordingFile() {
        // Always recreate recording file regardless of the file being upload
        // or not.
        AudioRecorder.getInstance().createFilePath();

        // A null path is only logged: the views still switch, the listener receives null, and
        // recording still starts.
        String recordPathname = AudioRecorder.getInstance().getRecordAbsPath();
        if (recordPathname == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        switchRecordingViews(true);

        // awake top component, and queue up for uploading, parameter is
        // the recording file path
        if (listener != null) {
            listener.onCreateAudioFeed(recordPathname);
        }

        startRecording();
    }

    /**
     * Builds a new animation on each start, fading the indicator from opaque to transparent over
     * 700 ms and back, repeating until stopRecording() or discardRecording() cancels it.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordIndicator.startAnimation(blinkAnimation);
    }

    /**
     * Without a listener no permission can be confirmed, so the long-press and double-tap handlers
     * return before recording.
     */
    private boolean checkRecordPermission() {
        if (listener != null) {
            return listener.onCheckAudioRecordPermission();
        }

        return false;
    }

    /**
     * Reads the finished clip's duration in milliseconds from the file's metadata through its file
     * descriptor, then hands the path and duration to the listener. A missing path, or any error
     * while reading, returns without sending or discarding.
     */
    private void sendRecordedVoice() {
        String audioPathString = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(audioPathString)) {
            return;
        }

        if (activity != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration = 0;

            FileInputStream stream = null;
            try {
                stream = new FileInputStream(audioPathString);
                retriever.setDataSource(stream.getFD());
                String temp = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration value leaves duration at 0, which leads to the clip being
                // discarded below.
                if (!StringUtils.isEmpty(temp))
                    duration = Long.parseLong(temp);
            } catch (Throwable tr) {
                Log.e(TAG, "uploadRecording()", tr);
                return;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // release() declares IOException since API 29.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                retriever = null;
            }

            // Voices shorter than one second are discarded
            long timeInSeconds = duration / 1000;
            // duration / 1000 is integer division, so the check passes only for 1000 ms or more:
            // 1500 ms gives 1 and is sent, while 900 ms gives 0 and is discarded.
            if (timeInSeconds > 0.8) {
                if (listener != null) {
                    listener.onSendVoice(audioPathString, duration);
                }
            } else {
                discardRecording();
            }
        }
    }

    /**
     * Stops the recorder with true, where stopRecording() passes false, then returns the flags and
     * views to text mode and informs the listener. Because it clears both mode flags, no new clip
     * follows.
     */
    private void discardRecording() {
        AudioRecorder.getInstance().stop(true);

        // Unlock screen rotation if not Android O
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, activity);
        }

        recording = false;
        pressHoldRecording = false;
        lockedRecording = false;

        // Leaving voice mode here also removes any pending timeout message.
        onTextOrVoiceButtonClicked(false);
        switchRecordingViews(false);
        blinkAnimation.cancel();

        if (listener != null) {
            listener.onDiscardRecording();
        }
    }

    /**
     * Looks up every view under rootView, installs all listeners and adds the overlay. The add
     * button, send button and edit box are used without null checks, so the layout must contain
     * them.
     */
    private void bindViews(View rootView) {
        addButton = (BrandingImageButton) rootView.findViewById(R.id.iv_addbutton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddButtonClicked(v);
                }
            }
        });

        sendTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_send_text);

        holdInfoText = (TextView) rootView.findViewById(R.id.tv_voice_record_hold_info);
        timerText = (TextView) rootView.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) rootView.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) rootView.findViewById(R.id.iv_record_indicator);
        voiceButton = (WordImageButton) rootView.findViewById(R.id.iv_voice);

        sendButton = (BrandingImageButton) rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();

                boolean canSend = true;

                //Can't send empty text, space is also not allowed.
                //Even if the editview is not empty, if its only empty space and
                //return is invalid content which should be forbidden
                if (TextUtils.isEmpty(text)) {
                    canSend = false;
                } else {
                    // Only spaces and newlines are stripped for this check, so input such as two
                    // spaces and a newline is refused, while accepted text is sent with its
                    // original spacing.
                    String space_str = text.replaceAll(" ", "");
                    String blank_line_space_str = space_str.replaceAll("\n", "");
                    if (TextUtils.isEmpty(blank_line_space_str)) {
                        canSend = false;
                    }
                }

                if (canSend) {
                    editText.setText("");    //set to empty before send to feed, then the text will flush
                    if (!TextUtils.isEmpty(text)) {
                        if (listener != null) {
                            listener.onSendText(text.toString());
                        }
                    }
                }
            }
        });

        editText = (EmojiconAutoMentionedTextView) rootView.findViewById(R.id.et_input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on each edit: the send button shows when voice is off or there is
                // text, the voice button only when voice is on and the box is empty, and the add
                // button only when the box is empty and its switch is on.
                boolean isEmpty = TextUtils.isEmpty(s);

                boolean showSendButton = (!voiceButtonEnabled || false == isEmpty);
                showSendButton(showSendButton);

                if (voiceButton != null) {
                    if (voiceButtonEnabled) {
                        voiceButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    } else {
                        voiceButton.setVisibility(View.GONE);
                    }
                }

                if (addButton != null) {
                    setAddButtonVisible(isEmpty);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses resize mode while the box has focus and pan mode once it loses focus.
                if (null != activity) {
                    if (hasFocus) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });

        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false so the long click is not consumed and the view's default
                // long-click handling still runs after the keyboard is shown.
                UIDevice.showSoftKeyboard(editText.getContext(), editText);
                return false;
            }
        });

        TextView slideToCancelText = (TextView) rootView.findViewById(R.id.tv_slide_to_cancel);
        // Starts in text mode, which also gives the voice button its idle look.
        onTextOrVoiceButtonClicked(false);

        if (slideToCancelText != null) {
            // Drag handler for the slide-to-cancel label, active only during a locked recording.
            // It moves just the record layout, and a drag more than a third of the screen width to
            // the left of the first touch discards the clip; on a 1080 px wide screen that is 360
            // px.
            slideToCancelText.setOnTouchListener(new View.OnTouchListener() {
                float lastX = 0;
                float firstX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        lastX = event.getRawX();
                        // firstX keeps the first touch point of the gesture and is reset to 0 on
                        // release or on a cancelling drag, so 0 means unset.
                        if (firstX == 0f) {
                            firstX = lastX;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && lockedRecording) {
                            float deltaX = lastX - event.getRawX();
                            slideVoiceLayout(deltaX);
                            lastX = event.getRawX();
                            float slideCancelWidth = UIDevice.getScreenSize(activity).width / 3;
                            if ((event.getRawX() - firstX) < -slideCancelWidth) {
                                discardRecording();
                                if (firstX != 0) {
                                    firstX = 0;
                                    resetRecordViews();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (firstX != 0) {
                            firstX = 0;
                            resetRecordViews();
                        }
                    }

                    // Always consumes the event so that move and up events keep arriving.
                    return true;
                }
            });
        }

        /*
         *  makes use of gesture detection
         */
        if (voiceButton != null) {
            // Long press starts press-and-hold recording, double tap starts or stops a locked
            // recording, and a confirmed single tap opens voice mode briefly; the touch listener
            // below feeds every event to this detector.
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Not interested since we handle this using OnDoubleTapListener.
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Ignored during a locked recording. The timeout is cancelled so it cannot
                    // revert to text mode mid-recording; then the button gets the held look,
                    // recording begins and the overlay is centred on the button.
                    if (lockedRecording) {
                        return;
                    }

                    if (false == checkRecordPermission()) {
                        return;
                    }

                    timerHandler.removeMessages(3);

                    pressHoldRecording = true;
                    lockedRecording = false;
                    singleTapPending = false;

                    if (!voiceButtonActive) {
                        onTextOrVoiceButtonClicked(true);
                    }

                    updateVoiceButtonState(103);
                    beginRecordingFile();
                    positionRecordOverlay();
                    recordOverlay.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Only one tap's timeout is pending at a time. Setting the flag before
                    // onTextOrVoiceButtonClicked(true) is what makes that call schedule the
                    // three-second timeout.
                    if (singleTapPending) {
                        // no need to do anything if a single tap pends.
                        return false;
                    }
                    singleTapPending = true;

                    // A single tap during a locked recording ends it; the flags are cleared first,
                    // so stopRecording() sends the clip without starting another.
                    if (lockedRecording) {
                        pressHoldRecording = false;
                        lockedRecording = false;
                        singleTapPending = false;

                        if (recording) {
                            stopRecording();
                        }
                        onTextOrVoiceButtonClicked(false);
                    } else {
                        onTextOrVoiceButtonClicked(true);
                    }

                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Permission is checked even when the double tap would only stop a running
                    // recording.
                    if (false == checkRecordPermission()) {
                        return false;
                    }

                    if (recording) {
                        // already locked, so stop recording when clicked again
                        pressHoldRecording = false;
                        lockedRecording = false;
                        singleTapPending = false;

                        stopRecording();
                        onTextOrVoiceButtonClicked(false);

                        return true;
                    }

                    timerHandler.removeMessages(3);

                    // Locked mode needs no held finger: the button shows the stop state, and a
                    // later tap or double tap ends the recording.
                    pressHoldRecording = false;
                    lockedRecording = true;
                    singleTapPending = false;

                    if (!voiceButtonActive) {
                        // make sure to make it eventually activated
                        onTextOrVoiceButtonClicked(true);
                    }
                    updateVoiceButtonState(104);

                    beginRecordingFile();

                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    // nothing to do since we've already handled it in press, hold events
                    return false;
                }

            });
            // Tracks drags during a press-and-hold, moving the button and the record layout
            // together. Release posts message 4 instead of stopping at once, and a double tap that
            // sets locked mode within those 300 ms makes message 4 leave the recording running.
            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float lastX = 0;
                float firstX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Start positions are captured on the first touch, before any drag has moved
                    // the views.
                    if (voiceButtonStartX == 0) {
                        voiceButtonStartX = voiceButton.getX();
                    }
                    if (voiceLayoutStartX == 0) {
                        voiceLayoutStartX = voiceRecordLayout.getX();
                    }

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (!recording) {
                            lastX = event.getRawX();
                            if (firstX == 0f) {
                                firstX = lastX;
                            }
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording) {
                            if (pressHoldRecording) {
                                // deltaX is positive when the finger moves left, and the move
                                // helpers subtract it, so the views follow the finger.
                                float deltaX = lastX - event.getRawX();
                                slideRecordingViews(deltaX);
                                lastX = event.getRawX();
                                float slideCancelWidth = UIDevice.getScreenSize(activity).width / 3;
                                // Same threshold as the slide-to-cancel label: more than a third
                                // of the screen width left of the first touch.
                                if ((event.getRawX() - firstX) < -slideCancelWidth) {
                                    discardRecording();
                                    if (firstX != 0) {
                                        firstX = 0;
                                        resetRecordViews();
                                    }
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (pressHoldRecording) {
                            // Let the delayed event end the press&hold recording.
                            timerHandler.sendEmptyMessageDelayed(4, 300);

                            if (firstX != 0) {
                                firstX = 0;
                                resetRecordViews();
                            }
                        }

                        // The overlay is hidden on every release or cancel, whether or not a
                        // recording was running.
                        recordOverlay.setVisibility(View.GONE);
                    }
                    // Every event, including those handled above, goes to the gesture detector,
                    // and returning true keeps the event stream coming.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), mTextOrVoiceButton is null.");
        }

        // The overlay is an 88 dp square added to the activity's decor view and tinted with the
        // branding filters; it is shown during a press-and-hold and hidden again on release.
        recordOverlay = new ImageView(this.activity);
        recordOverlay.setImageResource(R.drawable.chat_action_record);
        recordOverlay.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawable = this.activity.getResources().getDrawable(R.drawable.blue_circle_bg);
        drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        recordOverlay.setBackgroundDrawable(drawable);
        recordOverlay.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        ((ViewGroup) this.activity.getWindow().getDecorView()).addView(recordOverlay,
                UIDevice.dip2px(this.activity, 88), UIDevice.dip2px(this.activity, 88));
        recordOverlay.setVisibility(View.GONE);
    }

    private void setAddButtonVisible(boolean visible) {
        if (visible && addButtonEnabled) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh the position of record overlay when the location of 'mic' button is changed.
     */
    private void positionRecordOverlay() {
        // Works in window coordinates, matching the decor view that holds the overlay. Example: a
        // button at (900, 1700) sized 120 by 120 has its centre at (960, 1760), so a 264 px
        // overlay is translated to (828, 1628) and its centre sits on the button's.
        voiceButton.getLocationInWindow(voiceButtonLocation);

        int hoverX = voiceButtonLocation[0] + voiceButton.getWidth() / 2;
        int hoverY = voiceButtonLocation[1] + voiceButton.getHeight() / 2;
        float translationX = hoverX - recordOverlay.getWidth() / 2.0f;
        float translationY = hoverY - recordOverlay.getHeight() / 2.0f;

        recordOverlay.setTranslationX(translationX);
        recordOverlay.setTranslationY(translationY);
    }

    private void resetRecordViews() {
        // Passing the offset from the start position as the delta moves both views back to their
        // captured resting x, subject to the clamp in moveVoiceButtonAndLayout().
        float tempX = voiceButton.getX() - voiceButtonStartX;
        float tempLayoutX = voiceRecordLayout.getX() - voiceLayoutStartX;
        moveVoiceButtonAndLayout(tempX, tempLayoutX);

        // Animates scale from 1 to 1 over 500 ms, which only sets both scale values to 1.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim);
        set.setDuration(500);
        set.start();

        positionRecordOverlay();
        recordOverlay.setVisibility(View.GONE);
    }

    /**
     * Slide left or right to drag the recording views.
     */
    private void slideRecordingViews(float deltaX) {
        this.moveVoiceButtonAndLayout(deltaX, deltaX);

        positionRecordOverlay();
        recordOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Show or hide the 'record' button, if the feature is enabled.
     */
    private void setVoiceButtonVisible(boolean show) {
        if (show && voiceButtonEnabled) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }

        // show the 'send message' button when voice is disabled
        // or the edit box has text
        boolean noText = TextUtils.isEmpty(editText.getText());
        boolean showSendButton = (false == voiceButtonEnabled || false == noText);
        showSendButton(showSendButton);
    }

    /**
     * Swaps the hold hint for the timer and indicator layout while recording; the parameter
     * shadows the recording field.
     */
    private void switchRecordingViews(boolean recording) {
        if (recording) {
            holdInfoText.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.VISIBLE);
        } else {
            holdInfoText.setVisibility(View.VISIBLE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the text input mode and the voice recording mode.
     */
    private void onTextOrVoiceButtonClicked(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);

        if (voiceButton == null) {
            return;
        }

        // Leaving voice mode cancels the pending timeout and restores the text layout; entering it
        // hides the keyboard and the text layout.
        voiceButtonActive = isClicked;
        if (!isClicked) {
            // cancel the pending delayed clicked.
            timerHandler.removeMessages(3);

            sendTextLayout.setVisibility(View.VISIBLE);
            updateVoiceButtonState(101);
        } else {
            //hide keyboard
            UIDevice.hideSoftKeyboard(activity, editText);
            sendTextLayout.setVisibility(View.GONE);
            updateVoiceButtonState(102);

            if (singleTapPending) {
                // Schedule a timeout event that switches back to the text mode
                // after 3 seconds.
                timerHandler.sendEmptyMessageDelayed(3, 3000l);
            }
        }
    }

    /**
     * Used by the slide-to-cancel label; it moves only the record layout with a zero-length
     * animation, so the change applies at once and is not clamped.
     */
    private void slideVoiceLayout(float deltaX) {
        float recordTempX = voiceRecordLayout.getX() - deltaX;
        ObjectAnimator recordLayoutAnim = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), recordTempX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(recordLayoutAnim);
        set.setDuration(0);
        set.start();
    }

    /**
     * The listener is told first and the recorder is stopped with false, then rotation is
     * unlocked. The clip is then sent or discarded by its length, the views return to the hold
     * hint, and finally recordingNext() starts another clip if a mode flag is still set.
     */
    private void stopRecording() {
        if (listener != null) {
            listener.onStopRecording();
        }

        AudioRecorder.getInstance().stop(false);

        // Unlock screen rotation if not Android O
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, activity);
        }

        recording = false;

        // For a clip under one second, sendRecordedVoice() calls discardRecording(), which clears
        // the mode flags and returns to text mode, so recordingNext() below then does nothing.
        sendRecordedVoice();

        // switch back views which allow the user to capture more voice.
        switchRecordingViews(false);

        blinkAnimation.cancel();

        // Continue recording
        recordingNext();
    }

    /**
     * Clamps only the button, to between 0 and the screen width minus the button width: with a
     * 1080 px screen and a 132 px button, a target of 1000 becomes 948 and -20 becomes 0. The
     * layout moves without a bound.
     */
    private void moveVoiceButtonAndLayout(float deltaX, float deltaLayoutX) {
        float tempX = voiceButton.getX() - deltaX;
        if (tempX < 0) {
            tempX = 0;
        } else if (tempX > (UIDevice.getScreenSize(activity).width - voiceButton.getWidth())) {
            tempX = (UIDevice.getScreenSize(activity).width - voiceButton.getWidth());
        }

        float recordTempX = voiceRecordLayout.getX() - deltaLayoutX;

        ObjectAnimator recordLayoutAnim = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), recordTempX);
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), tempX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveAnimator, recordLayoutAnim);
        set.setDuration(0);
        set.start();
    }

    /**
     * 101 and 102 give the idle Record look, 103 the filled branded circle during press-and-hold,
     * and 104 the Stop icon during a locked recording; other codes change nothing.
     */
    private void updateVoiceButtonState(int updateType) {
        if (voiceButton == null) {
            return;
        }

        switch (updateType) {
            case 101: //show text
            case 102: //hide text
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                voiceButton.setWord(activity.getString(R.string.Record));
                break;

            case 103: //hold recording
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                voiceButton.setWord(activity.getString(R.string.Record));
                break;

            case 104: //lock recording
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setWord(activity.getString(R.string.Stop));
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
        }
    }

    /**
     * Callbacks from the helper to its host; onCheckAudioRecordPermission() gates both the
     * long-press and the double-tap recording gestures.
     */
    public interface OnInputBoxListener {
        void onStartRecording();

        void onDiscardRecording();

        /**
         * Receives the new output path, which may be null, before recording starts.
         */
        void onCreateAudioFeed(String pathName);

        /**
         * The second argument receives the clip duration in milliseconds, as read from the file
         * metadata.
         */
        void onSendVoice(String pathname, long size);

        void onStopRecording();

        void onSendText(String message);

        boolean onCheckAudioRecordPermission();

        void onAddButtonClicked(View view);
    }
}
