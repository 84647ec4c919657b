/*
 * Compound view that takes a single voice clip through recording, review, playback and deletion.
 * Button clicks are routed to OnAudioRecordEventListener, and the host calls back into
 * startRecording, setPlayDone and initRecState. These calls move the panel between its start
 * button, recording layout and stopped layout. recorderState decides which layout is shown and
 * what the shared TimerHandler does on each tick. The recorded length in seconds is kept in
 * recTimeText's tag, and the playback countdown is kept, negated, in replayTimeText's tag.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.sdk.R;

public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener {
    /**
     * Only REC_IN_PROGRESS, REC_DONE and REC_PLAYING are assigned in this class; the state starts
     * as null.
     */
    public enum RecorderState {
        REC_NONE,
        REC_IN_PROGRESS,
        REC_PAUSE,
        REC_DONE,
        REC_PLAYING
    }

    /**
     * The result of onStartRecord decides whether the panel switches to the recording layout. The
     * start button only calls checkPermission, and AbsVoiceEditFragment answers by calling
     * startRecording.
     */
    public interface OnAudioRecordEventListener {
        boolean onStartRecord(View v);

        void onResumeRecord(View v);

        void onPauseRecord(View v);

        void onStopRecord(View v);

        void onPlayRecord(View v);

        void onDeleteRecord(View v);

        void checkPermission(View v);
    }

    private FrameLayout recordingLayout;
    private FrameLayout stoppedLayout;
    private ImageButton btnStartRec;
    private ImageButton btnPauseRec;
    private ImageButton btnStopRec;
    private ImageButton btnPlayRec;
    private ImageButton btnDeleteRec;
    private RecorderState recorderState;
    private OnAudioRecordEventListener eventListener;
    private TextView recTimeText;
    private TextView replayTimeText;
    /**
     * A single handler serves both the recording count-up and the playback countdown.
     */
    private TimerHandler timerHandler = new TimerHandler();

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The start button must exist in the layout, but the recording and stopped groups are
        // optional, and their children are looked up only when the group exists. Both groups start
        // hidden, and the pause button starts disabled.
        btnStartRec = (ImageButton)this.findViewById(R.id.btn_start_rec);
        btnStartRec.setOnClickListener(this);

        recordingLayout = (FrameLayout)this.findViewById(R.id.fl_rec_recording);
        if(recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
            btnPauseRec = (ImageButton)recordingLayout.findViewById(R.id.btn_pause_rec);
            btnPauseRec.setOnClickListener(this);
            btnPauseRec.setEnabled(false);
            btnStopRec = (ImageButton)recordingLayout.findViewById(R.id.btn_stop_rec);
            btnStopRec.setOnClickListener(this);
            recTimeText = (TextView)recordingLayout.findViewById(R.id.tv_rec_time);
        }


        stoppedLayout = (FrameLayout)this.findViewById(R.id.fl_rec_stop);
        if(stoppedLayout != null) {
            stoppedLayout.setVisibility(View.GONE);
            btnPlayRec = (ImageButton)stoppedLayout.findViewById(R.id.btn_play_rec);
            btnPlayRec.setOnClickListener(this);
            btnDeleteRec = (ImageButton)stoppedLayout.findViewById(R.id.btn_delete_rec);
            btnDeleteRec.setOnClickListener(this);
            replayTimeText = (TextView)stoppedLayout.findViewById(R.id.tv_replay_time);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The start button goes through the listener's permission check rather than starting
        // recording directly.
        if (viewId == R.id.btn_start_rec) {
            if (eventListener != null) {
                eventListener.checkPermission(v);
            }
        } else if (viewId == R.id.btn_pause_rec) {
            onPauseRecClick(v);
        } else if (viewId == R.id.btn_stop_rec) {
            onStopRecClick(v);
        } else if (viewId == R.id.btn_play_rec) {
            onPlayRecClick(v);
        } else if (viewId == R.id.btn_delete_rec) {
            onDeleteRecClick(v);
        }

    }

    private boolean isPlaying() {
       return recorderState == RecorderState.REC_PLAYING;
    }

    private void showRecDoneState() {
        recorderState = RecorderState.REC_DONE;
        // The recorded length text is copied so the replay label starts at the full duration.
        replayTimeText.setText(recTimeText.getText());

        if(stoppedLayout != null) {
            stoppedLayout.setVisibility(View.VISIBLE);
        }
        if(recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        btnStartRec.setVisibility(View.GONE);
    }

    private void onStopRecClick(View strartBtn) {
        showRecDoneState();
        if(eventListener != null) {
            eventListener.onStopRecord(strartBtn);
        }
    }

    private void onPauseRecClick(View v) {

    }

    private void onPlayRecClick(View v) {
        // Ignored while already playing, so the countdown is not restarted.
        if(isPlaying()) {
            return;
        }
        recorderState = RecorderState.REC_PLAYING;
        // The recorded seconds come from recTimeText's tag, or 0 if it is unset. For example, 65
        // seconds stores -65, and the first tick, sent with no delay, shows -01:05.
        Integer value = (Integer)recTimeText.getTag();
        int recTime = ((value == null) ? 0: value);
        // Negative tag marks the remaining playback time counting down
        int replayTime = -recTime;
        replayTimeText.setTag(replayTime);
        timerHandler.scheduleTick(0);
        if (eventListener != null) {
            eventListener.onPlayRecord(v);
        }
    }

    /**
     * Ignored during playback. Otherwise it hides both groups and shows the start button again,
     * leaving recorderState as it was, then lets the listener remove the clip.
     */
    private void onDeleteRecClick(View v) {
        if(isPlaying()) {
            return;
        }
        if(stoppedLayout != null) {
            stoppedLayout.setVisibility(View.GONE);
        }
        if(recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        btnStartRec.setVisibility(View.VISIBLE);
        if (eventListener != null) {
            eventListener.onDeleteRecord(v);
        }
    }

    public void setOnEventListener(OnAudioRecordEventListener listener) {
        eventListener = listener;
    }

    /**
     * Leaving the playing state ends the countdown, because the next tick neither updates nor
     * reschedules. A null text restores the recorded length.
     */
    public void setPlayDone(String timeText) {
        recorderState = RecorderState.REC_DONE;
        if(timeText == null) {
            replayTimeText.setText(recTimeText.getText());
        } else {
            replayTimeText.setText(timeText);
        }
    }

    private class TimerHandler extends Handler {

        /**
         * A tick still queued is dropped first, so only one loop runs.
         */
        public void scheduleTick(int delyMillis) {
            removeMessages(0);
            Message message = new Message();
            message.what = 0;
            sendMessageDelayed(message, delyMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick reschedules itself only while recording or playing; in any other state the
            // message is dropped and the loop ends.
            if(recorderState == RecorderState.REC_IN_PROGRESS) {
                Integer recTimeSeconds = (Integer)recTimeText.getTag();
                recTimeSeconds = ((recTimeSeconds == null) ? 0: recTimeSeconds);
                // The count is incremented before it is displayed, so the first tick one second
                // after start shows 00:01; 125 seconds shows 02:05.
                recTimeSeconds++;
                int minutes = recTimeSeconds/60;
                int seconds = recTimeSeconds - minutes*60;
                String timeStr = String.format("%1$02d:%2$02d", minutes, seconds);
                recTimeText.setText(timeStr);
                recTimeText.setTag(recTimeSeconds);
                Message newMessage = obtainMessage(0);
                sendMessageDelayed(newMessage, 1000);

            } else if(recorderState == RecorderState.REC_PLAYING) {
                Integer playTime = (Integer)replayTimeText.getTag();
                // Negating the negative tag gives the seconds left. The shown value is the one
                // before the decrement, and the count stops at 0. So a 2-second clip shows -00:02,
                // then -00:01, then -00:00 on every later tick until the state changes.
                Integer absPlayTime = -playTime;
                int minutes = absPlayTime/60;
                int seconds = absPlayTime - minutes*60;
                String timeStr = String.format("-%1$02d:%2$02d", minutes, seconds);
                replayTimeText.setText(timeStr);
                absPlayTime--;
                absPlayTime = (absPlayTime>0)?absPlayTime:0;
                replayTimeText.setTag(-absPlayTime);
                Message newMessage = obtainMessage(0);
                sendMessageDelayed(newMessage, 1000);
            }
        }
    }

    /**
     * Only REC_DONE is acted on; other states are ignored. The seconds are split into minutes and
     * seconds (65 becomes 01:05) and stored as both labels' text and tag, so later playback counts
     * down from that length.
     */
    public void initRecState(RecorderState state, int recTime) {
        int minutes = recTime/60;
        int seconds = recTime - minutes*60;
        String timeStr = String.format("%1$02d:%2$02d", minutes, seconds);
        if(state == RecorderState.REC_DONE) {
            showRecDoneState();
            recTimeText.setText(timeStr);
            recTimeText.setTag(recTime);
            replayTimeText.setText(timeStr);
            replayTimeText.setTag(recTime);
        }
    }

    /**
     * If the listener reports failure, a toast is shown and the panel is left unchanged; with no
     * listener the panel switches to recording anyway. The counter restarts from 0. The first tick
     * comes after one second, by which time recorderState is already REC_IN_PROGRESS.
     */
    public void startRecording(View strartBtn) {
        if(eventListener != null) {
            boolean ok = eventListener.onStartRecord(strartBtn);
            if(!ok) {
                Toast.makeText(getContext(),R.string.Unable_to_access_microphone, Toast.LENGTH_LONG).show();
                return;
            }
        }

        if(recordingLayout != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        }

        btnStartRec.setVisibility(View.GONE);

        recTimeText.setTag(0);
        recTimeText.setText("00:00");
        timerHandler.scheduleTick(1000);
        recorderState = RecorderState.REC_IN_PROGRESS;
    }

    public RecorderState getRecordState() {
        return recorderState;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the tick loop after reattachment if a count was running. It resumes from the
        // tag value, so time spent detached is not counted.
        if (recorderState == RecorderState.REC_IN_PROGRESS || recorderState == RecorderState.REC_PLAYING) {
            timerHandler.scheduleTick(1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so no loop runs while the view is detached.
        timerHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

}
