/*
 * Plays the voice clip attached to a feed item, one clip at a time, and reports each state change
 * to an OnVoiceCommentListener. A tap goes through play, which either stops the clip already
 * playing or stores the new feed in playingFeed and starts a FeedAudioDownloader for its media.
 * When that download completes for a feed that is still playingFeed, startPlayback hands the local
 * path to the shared MediaPlayerHelper. The player's callbacks then move the feed's VoiceComment
 * through PLAYING progress and back to NORMAL. Download callbacks and progress updates compare
 * against playingFeed, so those for a feed the user has since replaced are dropped.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class VoiceFeedHelper {

    private static final String TAG = VoiceFeedHelper.class.getSimpleName();

    /**
     * Feed whose clip is being downloaded or played, and null when idle; play sets it before the
     * download starts, and stop, a second tap, a download error or playback completion clear it.
     */
    private DecoratedFeed playingFeed;

    private MediaPlayerHelper playerHelper;
    private FeedAudioDownloader downloader;   // 仅仅一个实例
    private OnVoiceCommentListener listener;

    public interface OnVoiceCommentListener {
        void onPlayCompleted(DecoratedFeed feed);

        void onPlayStateChanged(DecoratedFeed feed);
    }

    public VoiceFeedHelper(OnVoiceCommentListener listener) {
        this.listener = listener;
        this.playerHelper = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
    }

    /**
     * Releases the player and empties the downloader so that its pending callbacks find no feed;
     * play fetches the player again, so the helper still works after this.
     */
    public void cleanup() {
        if (playerHelper != null) {
            playerHelper.cleanUp();
            playerHelper = null;
        }

        if (downloader != null) {
            downloader.clear();
            downloader = null;
        }
        playingFeed = null;
    }

    /**
     * Matches by reference and needs the player to be running, so a feed whose clip is still
     * downloading counts as not playing.
     */
    public boolean isCurFeedPlaying(DecoratedFeed feed) {
        return feed == playingFeed && isPlaying();
    }

    /**
     * True when the raw feed is, by reference, the original behind the decorated feed now playing.
     */
    public boolean isCurFeedPlaying(BinderFeed feed) {
        if (isPlaying()) {
            if (playingFeed != null && feed == playingFeed.getOriginalFeed()) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlaying() {
        return playerHelper != null && playerHelper.isPlaying();
    }

    public boolean isScreenOn() {
        if (playerHelper != null) {
            return playerHelper.isScreenOn();
        }
        return false;
    }

    /**
     * Writes the state onto the feed's VoiceComment when there is one, and notifies any listener
     * even when the feed is null.
     */
    private void updateFeedState(DecoratedFeed feed, AudioFeedState state) {

        if (feed != null && feed.getVoiceComment() != null) {
            feed.getVoiceComment().setAudioState(state);
        }
        if (listener != null) {
            listener.onPlayStateChanged(feed);
        }
    }

    public void play(DecoratedFeed feed) {

        // Fetched on each call because cleanup nulls the field.
        playerHelper = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());

        if (feed == null) {
            return;
        }

        // A tap on the clip that is playing stops it; a second tap while the same feed is still
        // downloading takes the other branch and restarts the download, since the player is not
        // running yet.
        if (isCurFeedPlaying(feed)) {
            // 点击当前的正在播放的项目
            if (playerHelper != null) {
                playerHelper.reset();
            }
            updateFeedState(playingFeed, AudioFeedState.NORMAL);
            playingFeed = null;
        } else {
            // 点击某一其他项目，可能之前有一个在播放
            if (isPlaying()) {
                if (playerHelper != null) {
                    playerHelper.reset();
                }
                // 更新原来播放项目的状态
                updateFeedState(playingFeed, AudioFeedState.NORMAL);
            }

            // 更新新选择项目的状态
            playingFeed = feed;

            // Emptying the old downloader's feed means that its download, if it still finishes,
            // starts no playback.
            if (downloader != null) {
                downloader.clear();
                downloader = null;
            }
            downloader = new FeedAudioDownloader();
            downloader.startDownload(playingFeed);
        }
    }

    /**
     * Does nothing unless the player is running, so a clip that is still downloading is not
     * stopped here.
     */
    public void stop() {
        if (isPlaying()) {
            if (playerHelper != null) {
                playerHelper.stop();
                playerHelper.reset();
            }
            updateFeedState(playingFeed, AudioFeedState.NORMAL);
            playingFeed = null;
        }
    }

    /**
     * Reached only from a completed download; an empty path shows a failure toast and returns
     * without starting the player.
     */
    private void startPlayback(final DecoratedFeed feed, String path) {
        if (TextUtils.isEmpty(path)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }

        if (playerHelper != null) {
            playerHelper.playAudio(path);
            playerHelper.setOnAudioPlayListener(new MediaPlayerHelper.OnAudioPlayListener() {

                @Override
                public void showNormal() {

                    updateFeedState(feed, AudioFeedState.NORMAL);
                }

                @Override
                public void onPlayPositionChanged(float duration, float curPosition) {

                    // Marks PLAYING on every tick for the feed that started this playback; the
                    // progress fields below are written only while it is still playingFeed.
                    updateFeedState(feed, AudioFeedState.PLAYING);

                    if (isPlaying() && feed != null && feed == playingFeed) {
                        VoiceComment voiceComment = feed.getVoiceComment();
                        if (voiceComment != null) {
                            // Near the end the bar snaps to full: with duration 10000 and position
                            // 9700 the gap of 300 is under 400, so progress becomes 100 and time
                            // left 0; at position 5000 progress is 50 and time left 5000.
                            if ((duration - curPosition) < 400) {
                                voiceComment.setProgress((int) (duration * 100 / duration));
                                voiceComment.setDuration(duration - duration);
                            } else {
                                voiceComment.setProgress((int) (curPosition * 100 / duration));
                                voiceComment.setDuration(duration - curPosition);
                            }
                        }
                        if (listener != null) {
                            listener.onPlayStateChanged(feed);
                        }
                    }
                }

                @Override
                public void onPlayCompleted() {
                    updateFeedState(feed, AudioFeedState.NORMAL);
                    playingFeed = null;
                    if (listener != null) {
                        listener.onPlayCompleted(feed);
                    }
                }
            });
        }
    }

    /**
     * Listens for one media download and passes the resulting path to startPlayback; feed ties the
     * listener to its request, and clear() empties it so that later callbacks are ignored.
     */
    private class FeedAudioDownloader implements EntityBase.OnDownloadListener {
        private DecoratedFeed feed;

        public void clear() {
            feed = null;
        }

        @Override
        public void onComplete(String s, String result) {
            Log.d(TAG, "onComplete(), result = {}", result);
            // Plays only if the user has not picked another feed since the download began.
            if (feed != null && feed.equals(playingFeed)) {
                startPlayback(feed, result);
                clear();
            }
        }

        @Override
        public void onProgressUpdate(String s, long l, long d) {
        }

        @Override
        public void onError(String s, int i, String s1) {
            Log.d(TAG, "onError(), code = {}", i);
            // Resets the feed and shows the failure only if it is still the chosen one, while the
            // downloader is emptied in every case.
            if (feed != null && feed.equals(playingFeed)) {
                updateFeedState(feed, AudioFeedState.NORMAL);
                playingFeed = null;
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            }
            clear();
        }

        /**
         * Marks the feed DOWNLOAD before fetching, and a download starts only when the feed's
         * comment exists and carries media.
         */
        public void startDownload(DecoratedFeed feed) {
            if (feed == null) {
                return;
            }
            updateFeedState(feed, AudioFeedState.DOWNLOAD);
            BinderComment binderComment;
            this.feed = feed;
            binderComment = BinderFeedUtil.getComment(feed.getOriginalFeed());
            if (binderComment != null) {
                if (binderComment.hasMedia()) {
                    binderComment.downloadMediaPath(this);
                }
            }
        }
    }
}
