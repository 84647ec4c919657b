package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.vo.AudioFeedState;

/**
 * A voice message as the chat plays it: the comment with its media, its play state, the progress
 * in percent and the time left (or recorded) in milliseconds.
 */
public class VoiceComment {
    private final BinderComment comment;
    private AudioFeedState audioState;
    private int progress;
    private float duration;

    private VoiceComment(BinderComment comment) {
        this.comment = comment;
        this.duration = comment.getMediaDuration();
    }

    public static VoiceComment wrap(BinderComment comment) {
        return comment == null ? null : new VoiceComment(comment);
    }

    public long getMediaDuration() {
        return comment.getMediaDuration();
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioFeedState audioState) {
        this.audioState = audioState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
