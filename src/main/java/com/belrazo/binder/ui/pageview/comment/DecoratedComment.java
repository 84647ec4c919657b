/*
 * Wraps a binder comment, possibly null, for display: each accessor forwards to the comment and
 * falls back to an empty string, zero, null or false when there is none. Alongside it the wrapper
 * holds audio playback state (progress, duration, audio state) and an optional decorated feed, all
 * set by callers. Instances come only from the two wrap factories, since the constructor is
 * private. Equality and hashing look at the comment alone, so two wrappers of the same comment
 * match even when their playback state or feed differ.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DecoratedComment {

    private BinderComment comment;

    private DecoratedFeed feed;

    /**
     * Playback values are plain holders written through the setters; nothing here derives them,
     * and they take no part in equals or hashCode.
     */
    private int progress;

    private float duration;

    private AudioFeedState audioState;

    /**
     * A decorated wrapper class of BinderComment
     */
    private DecoratedComment() {
    }

    private void setComment(BinderComment comment) {
        this.comment = comment;
    }

    public static DecoratedComment wrap(BinderComment comment) {
        DecoratedComment decoratedComment = new DecoratedComment();
        decoratedComment.setComment(comment);
        return decoratedComment;
    }

    /**
     * The feed must not be null: its page comment becomes the wrapped comment, and the feed itself
     * is kept, wrapped as a DecoratedFeed.
     */
    public static DecoratedComment wrap(BinderFeed feed) {
        DecoratedComment decoratedComment = new DecoratedComment();
        decoratedComment.setComment(feed.getPageComment());
        decoratedComment.setFeed(feed);
        return decoratedComment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Requires an exact class match, so an instance of a subclass never equals a plain
        // DecoratedComment.
        if (o == null || DecoratedComment.class != o.getClass())
            return false;

        DecoratedComment that = (DecoratedComment) o;
        EqualsBuilder builder = new EqualsBuilder();
        // Two wrappers that both hold a null comment compare equal.
        builder.append(comment, that.comment);
        return builder.isEquals();
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public BinderComment getComment() {
        return comment;
    }

    public BinderMember getCommenter() {
        if (comment != null) {
            return comment.getCommenter();
        }
        return null;
    }

    public String getCommenterName() {
        if (comment == null)
            return "";

        UserObject commenter = comment.getCommenter();
        // Empty string when either the comment or its commenter is missing.
        return (commenter != null) ? commenter.getName() : "";
    }

    public long getCreatedTime() {
        return (comment != null) ? comment.getCreatedTime() : 0;
    }

    public float getDuration() {
        return duration;
    }

    public DecoratedFeed getFeed() {
        return feed;
    }

    public long getMediaDuration() {
        return (comment != null) ? comment.getMediaDuration() : 0;
    }

    public String getMediaPath() {
        return (comment != null) ? comment.getMediaPath() : null;
    }

    public int getProgress() {
        return progress;
    }

    public String getText() {
        return (comment != null) ? comment.getText() : "";
    }

    public long getUpdatedTime() {
        return (comment != null) ? comment.getUpdatedTime() : 0;
    }

    public boolean hasMedia() {
        return (comment != null) && comment.hasMedia();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 37);
        builder.append(comment);
        return builder.toHashCode();
    }

    public boolean isDeleted() {
        return comment != null ? comment.isDeleted() : false;
    }

    public void setAudioState(AudioFeedState audioState) {
        this.audioState = audioState;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFeed(BinderFeed binderFeed) {
        this.feed = DecoratedFeed.wrap(binderFeed);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
