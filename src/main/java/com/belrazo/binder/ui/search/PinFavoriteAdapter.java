/*
 * Shows pinned or favorite feeds as list rows and plays the audio comments attached to them.
 * newView inflates a row layout for the view type and stores its widgets in a ViewHolder tag.
 * bindView fills those widgets from the DecoratedFeed at that position, asking the provider for
 * the title and the thumbnail state. Indicator clicks go to the listener, and play-button clicks
 * toggle playback on one adapter-wide MediaPlayer, with playingFeed naming the feed it serves.
 * Playback state is written to each feed's voice comment, rows refresh through
 * notifyDataSetChanged, and progressHandler redraws the progress bar and countdown while a clip
 * plays.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;

public class PinFavoriteAdapter extends EnhancedArrayAdapter<DecoratedFeed> implements
        View.OnClickListener {

    /**
     * Values for listType, which pick the indicator icon in newView; they share numbers with
     * ITEM_TYPE_FILE and ITEM_TYPE_PIC but form a separate set.
     */
    public static final int PINNED_TYPE = 2;

    public static final int FAVORITE_TYPE = 1;

    /**
     * Row view types, read by the switches in newView and bindView.
     */
    public static final int ITEM_TYPE_CHAT = 0;

    public static final int ITEM_TYPE_FILE = 1;

    public static final int ITEM_TYPE_PIC = 2;

    public static final int ITEM_TYPE_AUDIO = 3;

    public static final int ITEM_TYPE_BOOKMARK = 4;

    public static final int ITEM_TYPE_COMMON = 5;

    private final int listType;
    /**
     * Turns text black and selects the alternate audio progress drawable; it is read only when
     * rows are created, so it must be set before rows are inflated.
     */
    private boolean inverseBackground;

    private Activity activity;

    private final OnPinFavoriteListener listener;

    private final OnPinFavoriteProvider provider;

    private static final Comparator<DecoratedFeed> FAVORITE_COMPARATOR = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {
            // A null on either side compares as equal to everything.
            if (lhs != null && rhs != null) {
                BinderFeed lhsFeed = lhs.getOriginalFeed();
                BinderFeed rhsFeed = rhs.getOriginalFeed();
                long lhsFavoriteTime = lhsFeed.getFavoriteTimestamp();
                long rhsFavoriteTime = rhsFeed.getFavoriteTimestamp();
                // Latest favorite comes first: a favorite time of 2000 sorts before 1000.
                if (lhsFavoriteTime > rhsFavoriteTime) {
                    return -1;
                } else if (lhsFavoriteTime < rhsFavoriteTime) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    };

    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The feed whose audio mediaPlayer currently holds, or null; isFeedPlaying compares against it
     * by identity.
     */
    private DecoratedFeed playingFeed = null;
    /**
     * The bar and label are set by progressbarUpdate; the handler draws into them only while the
     * bar's tag is playingFeed.
     */
    private ProgressBar progressBar = null;
    private TextView timerText = null;
    /**
     * Formats seconds with one decimal and a trailing s: 1234 ms left gives 1.234 and shows as
     * 1.2s.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0s");
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 drives a redraw loop that reschedules itself every 200 ms; it stops once
            // the player is no longer playing or the bar's feed is no longer playingFeed.
            if (msg.what == 1 && isMediaPlaying() && ((DecoratedFeed) progressBar.getTag() == playingFeed)) {
                // With under 400 ms left the bar is set to 100 and the label to 0.0s. Otherwise,
                // position 3000 of 10000 gives 30 on the bar and 7.0s on the label.
                if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) < 400) {
                    progressBar.setProgress(mediaPlayer.getDuration() * 100 / mediaPlayer.getDuration());
                    timerText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration() - mediaPlayer.getDuration()) / 1000.0f));

                } else {
                    progressBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
                    timerText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000.0f));
                }

                sendMessageDelayed(obtainMessage(1), 200);
            }
        }
    };

    /**
     * Widgets of one row, kept as the view tag so bindView skips findViewById; fields that a
     * layout lacks stay null.
     */
    public static class ViewHolder {
        ImageView indicator;
        TextView title;
        TextView content;
        ImageView picture;
        TextView timerLabel;
        ImageView playButton;
        ProgressBar audioProgress;
        ProgressBar audioLoading;
        public VoiceFeedHolder voiceCommentHolder;

    }

    public PinFavoriteAdapter(Context context, int type, OnPinFavoriteListener listener,
            OnPinFavoriteProvider provider) {
        super(context);
        // The context must be an Activity or this cast throws; it is used to lock and unlock
        // screen rotation around playback.
        this.activity = (Activity) context;

        listType = type;
        this.listener = listener;
        this.provider = provider;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type matches getItemViewType, which returns ITEM_TYPE_COMMON for every
        // position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_COMMON;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;
        ViewHolder vh = new ViewHolder();

        // The case decides both which layout is inflated and which ViewHolder fields get filled.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_CHAT:
            case ITEM_TYPE_COMMON:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                vh.content = (TextView) view.findViewById(R.id.content);
                vh.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_PIC:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_pic, null);
                vh.picture = (ImageView) view.findViewById(R.id.content);
                vh.content = (TextView) view.findViewById(R.id.content_name);
                vh.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_FILE:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_file, null);
                vh.content = (TextView) view.findViewById(R.id.content);
                vh.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_AUDIO:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_audio, null);
                vh.playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
                // The adapter is the click listener for every row; onClick tells the play button
                // from the indicator by view id.
                vh.playButton.setOnClickListener(this);

                vh.audioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                vh.audioProgress.setProgressDrawable(ApplicationDelegate.getDrawable(inverseBackground ? R.drawable.progress_horizontal : R.drawable.progress_audio_comment));

                vh.audioLoading = (ProgressBar) view.findViewById(R.id.pb_audio_loading);

                vh.timerLabel = (TextView) view.findViewById(R.id.tv_timer_conter);
                vh.timerLabel.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);

                vh.voiceCommentHolder = new VoiceFeedHolder(view);
                break;
            case ITEM_TYPE_BOOKMARK:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                vh.content = (TextView) view.findViewById(R.id.content);
                vh.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            default:
                // An unrecognised type gets an empty RelativeLayout, so the indicator and title
                // lookups below find nothing and stay null.
                view = new RelativeLayout(parent.getContext());
                break;
        }

        // Every layout is probed for an indicator and a title; only rows that contain them get a
        // click listener, icon or colour.
        vh.indicator = (ImageView) view.findViewById(R.id.indicator);
        if (vh.indicator != null) {
            vh.indicator.setOnClickListener(this);
            // A listType other than PINNED_TYPE or FAVORITE_TYPE keeps the image defined by the
            // layout.
            switch (listType) {
                case PINNED_TYPE:
                    vh.indicator.setImageResource(R.drawable.search_pin_button);
                    break;
                case FAVORITE_TYPE:
                    vh.indicator.setImageResource(R.drawable.ic_bookmark_on);
                    break;
            }
        }

        vh.title = (TextView) view.findViewById(R.id.title);
        if (vh.title != null)
            vh.title.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);

        view.setTag(vh);

        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder vh = (ViewHolder) view.getTag();
        DecoratedFeed decoratedFeed = getItem(position);
        // The feed is stored on the indicator so onClick can hand it to the listener without
        // knowing the position.
        if (vh.indicator != null)
            vh.indicator.setTag(decoratedFeed);

        BinderFeed feed = decoratedFeed.getOriginalFeed();

        String title = null;
        // Without a provider the title text is set to null.
        if (provider != null) {
            title = provider.getTitle(context, decoratedFeed);
        }

        if (vh.title != null) {
            vh.title.setText(title);
        }

        switch (getItemViewType(position)) {
            case ITEM_TYPE_COMMON:
            case ITEM_TYPE_CHAT:
                if (vh.content != null) {
                    vh.content.setText(getFeedContent(feed));
                }
                break;
            case ITEM_TYPE_FILE:
                if (vh.content != null) {
                    vh.content.setText(feed.getFileName());
                }

                break;
            case ITEM_TYPE_PIC:
                // Without a provider the picture branch is taken, and a feed with no first page
                // leaves the ImageView unchanged.
                if (provider != null && !provider.hasThumbnail(decoratedFeed)) {
                    vh.content.setVisibility(View.VISIBLE);
                    vh.picture.setVisibility(View.GONE);
                    if (vh.content != null) {
                        String fileName = feed.getFileName();
                        if (fileName != null) {
                            vh.content.setText(fileName);
                        }
                    }
                } else {
                    vh.content.setVisibility(View.GONE);
                    vh.picture.setVisibility(View.VISIBLE);

                    BinderPage page = feed.getFirstPage();
                    if (page != null) {
                        MXImageLoader.loadPageThumbnail(page, vh.picture);
                    }
                }

                break;
            case ITEM_TYPE_AUDIO:
                // The play button carries its feed for toggleVoicePlayback, and the holder redraws
                // the row from that feed's audio state.
                vh.playButton.setTag(decoratedFeed);
                vh.voiceCommentHolder.updateAudioState(decoratedFeed);
                break;
            case ITEM_TYPE_BOOKMARK:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The tag set in bindView supplies the feed for either button.
        if (v.getId() == R.id.indicator) {
            if (listener != null)
                listener.onIndicatorClick((DecoratedFeed) v.getTag());
        } else if (v.getId() == R.id.iv_play_btn) {
            DecoratedFeed feed = (DecoratedFeed) v.getTag();
            toggleVoicePlayback(feed);
        }
    }

    public void progressbarUpdate(ProgressBar progressbar, TextView timerLabel, boolean isPlay) {
        if (timerLabel != null) {
            progressBar = progressbar;
            timerText = timerLabel;
            // The redraw loop starts only when the bar's feed is in PLAYING state, though the bar
            // and label are stored in every case.
            if (((DecoratedFeed) progressBar.getTag()).getTag() == AudioFeedState.PLAYING)
                progressHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Sets whether the rows are shown on an inverse background.
     *
     * @param inverse Whether the background is inverse.
     */
    public void setInverseBackground(boolean inverse) {
        inverseBackground = inverse;
    }

    public void sort() {
        // Orders rows by favorite time, newest first, and then refreshes the list.
        super.sort(FAVORITE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    private boolean isFeedPlaying(DecoratedFeed feed) {
        // Both identity and a running player must hold; a paused or prepared but unstarted player
        // counts as not playing.
        return ((feed == playingFeed) && (mediaPlayer != null && mediaPlayer.isPlaying()));
    }

    private void toggleVoicePlayback(DecoratedFeed feed) {
        if (feed == null)
            return;

        // Recreates the player only if the field was cleared, since it is initialised when the
        // adapter is built.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // Tapping the playing feed stops it; tapping any other feed first stops current playback
        // and then tries to start the new one.
        if (isFeedPlaying(feed)) {
            // reset returns the player to idle, which setDataSource needs before it can be called
            // again.
            mediaPlayer.reset();

            AndroidUtils.lockScreenRotation(false, activity);

            //Set the state to normal
            feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();

            playingFeed = null;

        } else {
            if (isMediaPlaying()) {
                mediaPlayer.reset();

                AndroidUtils.lockScreenRotation(false, activity);

                //Set the state to normal
                playingFeed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
                notifyDataSetChanged();
            }

            //play new feed
            BinderComment comment = null;
            int feedType = feed.getFeedType();
            // audio comment on the binder or on a page
            if (feedType == 102) {
                comment = feed.getOriginalFeed().getBinderComment();
            } else if (feedType == 260) {
                comment = feed.getOriginalFeed().getPageComment();
            }

            // Feeds of another type, or without media, leave playingFeed as it was and start
            // nothing.
            if (comment != null && comment.hasMedia()) {
                // playingFeed is set before playback starts so that any failure in startPlayback
                // can clear it again.
                playingFeed = feed;

                String path = comment.getMediaPath();

                // With no local path the feed is only marked DOWNLOAD; no playback starts here.
                if (isPathEmpty(path)) {
                    //download
                    feed.getVoiceComment().setAudioState(AudioFeedState.DOWNLOAD);
                    notifyDataSetChanged();

                } else {
                    //play
                    startPlayback(feed, path);
                }
            }
        }
    }

    private void startPlayback(final DecoratedFeed feed, String path) {

        if (TextUtils.isEmpty(path)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Failed);
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // The data source is given as a file descriptor and prepare runs synchronously, so the
            // stream can be closed in finally while the player keeps playing.
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();

            // Rotation is locked only after prepare succeeds; the stop branches in
            // toggleVoicePlayback unlock it.
            AndroidUtils.lockScreenRotation(true, activity);

            mediaPlayer.start();

            feed.getVoiceComment().setAudioState(AudioFeedState.PLAYING);
            notifyDataSetChanged();

        } catch (FileNotFoundException e) {
            // Each failure clears playingFeed and returns the row to NORMAL, so the row can be
            // tapped again.
            playingFeed = null;
            feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            playingFeed = null;
            feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (SecurityException e) {
            playingFeed = null;
            feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            playingFeed = null;
            feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IOException e) {
            playingFeed = null;
            feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The listener is set after the try, even when playback failed. When a clip ends it resets
        // the player, clears playingFeed and removes pending redraw messages.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
                notifyDataSetChanged();
                playingFeed = null;
                progressHandler.removeMessages(1);
            }
        });
    }

    private boolean isMediaPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private boolean isPathEmpty(String path) {
        return TextUtils.isEmpty(path);
    }

    private String getFeedContent(BinderFeed feed) {
        return BinderFeedUtil.getFullFeedContent(feed);
    }

    /**
     * Receives taps on a row's indicator together with that row's feed.
     */
    public interface OnPinFavoriteListener {
        void onIndicatorClick(DecoratedFeed feed);
    }

    /**
     * Supplies each row's title and whether a picture row has a thumbnail to load.
     */
    public interface OnPinFavoriteProvider {

        boolean hasThumbnail(DecoratedFeed decoratedFeed);

        String getTitle(Context context, DecoratedFeed decoratedFeed);

    }
}
