/*
 * Draws a voice feed's playback state onto one row's views: the play icon, the sending spinner,
 * the progress bar and the timer text. updateAudioState reads the AudioFeedState, progress and
 * time left that VoiceFeedHelper writes onto the feed's VoiceComment, and redraws the row for that
 * state. It is meant to run again each time the state changes. The play icon and the progress bar
 * are tagged with the feed, so their handlers can find which feed they belong to.
 */
package com.belrazo.binder.ui.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.WordImageButton;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class VoiceFeedHolder {

    public final ImageView ivPlay;
    private final ProgressBar sendingProgress;
    private final ProgressBar audioProgress;
    private final TextView timerText;
    /**
     * When true, the progress bar keeps its layout width instead of being sized from the clip
     * length.
     */
    private boolean needFixed = false; // 固定大小

    /**
     * The sending spinner may be absent from the layout, which is why later code null-checks it,
     * while the other views are used unchecked.
     */
    public VoiceFeedHolder(View view) {
        ivPlay = (ImageView) view.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) view.findViewById(R.id.pb_sending);
        audioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
        timerText = (TextView) view.findViewById(R.id.tv_timer_counter);
    }

    public void setNeedFixed(boolean flag) {
        needFixed = flag;
    }

    public void setTimerTextColor(int color) {
        if (timerText != null) {
            timerText.setTextColor(color);
        }
    }

    /**
     * feed must not be null; with no VoiceComment, duration stays 0 and the state stays null, so
     * the last branch draws an empty icon and "0".
     */
    public void updateAudioState(DecoratedFeed feed) {
        long duration = 0;
        AudioFeedState feedState = null;
        VoiceComment voiceComment = feed.getVoiceComment();
        if (voiceComment != null) {
            duration = voiceComment.getMediaDuration();
            // A comment that has no state is drawn as NORMAL.
            feedState = voiceComment.getAudioState() == null ? AudioFeedState.NORMAL : voiceComment.getAudioState();
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        // A feed with no original feed counts as not from the server.
        boolean isFromServer = originalFeed != null && feed.getOriginalFeed().isServerFeed();
        ivPlay.setTag(feed);
        audioProgress.setTag(feed);
        if (feedState == AudioFeedState.NORMAL) {
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_my_feed_audio_play);
            } else {
                ivPlay.setImageResource(R.drawable.ic_feed_audio_play);
            }
            // formatDuration takes milliseconds: 65000 gives "1:05", and 0 gives "0:00".
            String durationText = DurationFormatUtils.formatDuration(duration, "m:ss");
            timerText.setText(durationText);
            if (!needFixed) {
                ViewGroup.LayoutParams layoutParams = audioProgress.getLayoutParams();
                // The bar width is derived from the clip length through ViewUtil.
                layoutParams.width = ViewUtil.getPbAudioProgressWidth(duration);
                audioProgress.setLayoutParams(layoutParams);
            }
            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                // The spinner shows for a feed that is not from the server and hides once it is.
                sendingProgress.setVisibility(isFromServer ? View.GONE : View.VISIBLE);
            }

        } else if (feedState == AudioFeedState.DOWNLOAD) {
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_my_feed_audio_play);
            } else {
                ivPlay.setImageResource(R.drawable.ic_feed_audio_play);
            }
            if (sendingProgress != null) {
                // Here the spinner marks the download in progress.
                sendingProgress.setVisibility(View.VISIBLE);
            }

            String durationText = DurationFormatUtils.formatDuration(duration, "m:ss");
            timerText.setText(durationText);
            audioProgress.setProgress(0);

        } else if (feedState == AudioFeedState.PLAYING) {
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_my_feed_audio_stop);
            } else {
                ivPlay.setImageResource(R.drawable.ic_feed_audio_stop);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }

            // Progress is a 0 to 100 percentage and duration is the time left, both written by the
            // player callbacks, so the timer counts down; for example 4500 left shows "0:04".
            audioProgress.setProgress(voiceComment.getProgress());
            String durationText = DurationFormatUtils.formatDuration((long) voiceComment.getDuration(), "m:ss");
            timerText.setText(durationText);
        } else if (feedState == AudioFeedState.RECORDING) {
            // Recording reuses the same progress and time-left fields as playback.
            ivPlay.setImageResource(R.drawable.chat_recording);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }

            audioProgress.setProgress(voiceComment.getProgress());
            String durationText = DurationFormatUtils.formatDuration((long) voiceComment.getDuration(), "m:ss");
            timerText.setText(durationText);
        } else {
            // Any other state clears the icon, shows "0" and empties the bar.
            ivPlay.setImageResource(0);
            timerText.setText("0");
            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
        // Where the play button shows its word, the word says what a tap does: stop the clip that
        // plays, else play it.
        if (ivPlay instanceof WordImageButton) {
            ((WordImageButton) ivPlay).setWord(ivPlay.getContext().getString(
                    feedState == AudioFeedState.PLAYING ? R.string.Stop : R.string.Play));
        }
    }
}
