/*
 * Shows one text or voice comment as a row in a flow's detail list, with an optional to-do switch.
 * Binding fills the creator line and either renders the comment's rich text or, for a comment with
 * media, shows an audio bar with a play button, timer and progress. A tap on the play button
 * downloads the clip and plays it through MediaPlayerHelper, which calls back into this holder
 * with position and completion updates. Each audio state change is written into the wrapped
 * DecoratedComment first and then redrawn by updateAudioState, so setBaseObject must run before
 * binding or any playback.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.pageview.comment.DecoratedComment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.widget.WordImageButton;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class TextMessageViewHolder extends BaseFlowDetailsViewHolder<BinderComment> implements MediaPlayerHelper.OnAudioPlayListener {

    private static final String TAG = TextMessageViewHolder.class.getSimpleName();

    /**
     * Wrapper of the bound comment that holds its audio state, progress and remaining time;
     * rebuilt on every setBaseObject.
     */
    private DecoratedComment decoratedComment;

    private MediaPlayerHelper mediaPlayer;

    private FlexibleRichTextView commentView;
    private LinearLayout audioLayout;
    private ImageView playButton;
    private ProgressBar sendingProgress;
    private ProgressBar audioProgress;
    private TextView timerCounter;
    /**
     * The comment whose clip this holder started, or null when none plays; callbacks only update
     * progress while it is set.
     */
    private DecoratedComment playingComment;
    private TextView todoTitle;
    private BrandingSwitch todoSwitch;
    private final View todoOptionLayout;
    private TextUtils.TruncateAt ellipsize;
    /**
     * Zero means the line limit is left as the view has it; set through setMaxLines and applied on
     * the next bind.
     */
    private int maxLines;
    private OnCheckedChangeListener checkedChangeListener;
    private OnMxButtonListener mxButtonListener;
    private OnRootViewClickListener rootViewClickListener;


    /**
     * Editing needs write access, a flow and a flow that is not yet completed.
     */
    @Override
    protected boolean canEdit() {
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    /**
     * Acts only while the helper reports playback, then stops and resets it and puts the row back
     * into its idle look.
     */
    public void stop() {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            applyAudioState(AudioFeedState.NORMAL);

            playingComment = null;
        }
    }

    public TextMessageViewHolder(@NonNull Context context, @NonNull View itemView,
                                 OnItemClickListener onItemClickListener,
                                 OnMxButtonListener mxButtonListener,
                                 OnRootViewClickListener rootViewClickListener,
                                 View.OnClickListener onRemoveButtonListener) {
        this(context, itemView, onItemClickListener, mxButtonListener, rootViewClickListener, onRemoveButtonListener, false);
    }

    /**
     * The shorter constructor passes false for isEditorMode; the base class gets the editor flag
     * and its negation as its last two arguments.
     */
    public TextMessageViewHolder(@NonNull Context context, @NonNull View itemView,
                                 OnItemClickListener onItemClickListener,
                                 OnMxButtonListener mxButtonListener,
                                 OnRootViewClickListener rootViewClickListener,
                                 View.OnClickListener onRemoveButtonListener,
                                 boolean isEditorMode) {

        super(context, itemView, onItemClickListener, isEditorMode, !isEditorMode);

        commentView = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        commentView.setImgClickable(true);
        commentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        commentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
        commentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
        // Image taps open the image through UIDevice, while the special-button and root-view
        // clicks go to the listeners given to the constructor, and a long press on the rich text
        // is passed on as a long click of the whole row.
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onAttClick(@NonNull Attachment attachment) {
            }

            @Override
            public void onImgClick(@NonNull ImageView imageView) {
                UIDevice.tapOnBBCodeImage(mContext, imageView);
            }

            @Override
            public void onQuoteButtonClick(@NonNull View view, boolean toExpand) {
            }

            @Override
            public void onMxButtonClick(View view) {
                if (TextMessageViewHolder.this.mxButtonListener != null) {
                    TextMessageViewHolder.this.mxButtonListener.onMxButtonClick(view);
                }
            }

            @Override
            public void onRootViewClick(View view) {
                if (TextMessageViewHolder.this.rootViewClickListener != null) {
                    TextMessageViewHolder.this.rootViewClickListener.onRootViewClick(view);
                }
            }

            @Override
            public boolean onRootViewLongClick(View view) {
                itemView.performLongClick();
                return true;
            }
        });
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemView.performLongClick();
                return true;
            }
        });
        audioLayout = (LinearLayout) itemView.findViewById(R.id.layout_audio);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar)itemView.findViewById(R.id.pb_sending);
        audioProgress = (ProgressBar)itemView.findViewById(R.id.pb_audio_progressing);
        timerCounter = (TextView)itemView.findViewById(R.id.tv_timer_counter);

        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);
        setTodoOptionVisibility();
        todoTitle = (TextView) itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitle != null) {
                todoTitle.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            // Touching the switch clears the inherited mNeedAlert flag; returning false lets the
            // switch still handle the touch and fire its checked-change listener.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    mNeedAlert = false;
                    return false; //pass to OnCheckedChangeListener to handle
                }
            });
            // Forwards every checked change to the external listener and recolours the title to
            // match the new state, including changes made by setChecked during binding.
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (checkedChangeListener != null) {
                        checkedChangeListener.onCheckedChange(compoundButton, b);
                    }
                    if (todoTitle != null) {
                        todoTitle.setTextColor(ApplicationDelegate.getColor(b ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }

                }
            });
        }

        this.mxButtonListener = mxButtonListener;
        this.rootViewClickListener = rootViewClickListener;
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode the row at position 0 is left unbound.
        if (mIsEditorMode) {
            if (position == 0) { //todo flag for logic list only
                return;
            }
        }
        // The switch mirrors the flow's to-do flag before the base bind runs.
        if (mFlow != null && todoSwitch != null) {
            todoSwitch.setChecked(mFlow.hasTodoFlag());
        }
        super.onBindViewHolder(position);
        if (mBaseObject != null) {
            setCreatorAndTime(mBaseObject.getCommenter(), mBaseObject.getCreatedTime());
            // Media comments hide the rich text and show the audio bar; text comments do the
            // reverse, so each bind sets both visibilities.
            if (mBaseObject.hasMedia()) {
                audioLayout.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
                updateAudioState();
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayback(v, decoratedComment);
                    }
                });
            } else {
                audioLayout.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                // Line limit and ellipsis are only applied when their setters gave a value, so an
                // unset zero or null leaves the view's own settings.
                if (maxLines != 0) {
                    commentView.setMaxLines(maxLines);
                }
                if (ellipsize != null) {
                    commentView.setEllipsize(ellipsize);
                }
                String source = BinderCommentUtil.getComment(mBaseObject);
                // Edited comments get a marker string appended to the text that the rich text view
                // receives.
                if (mBaseObject.isModified()) {
                    source += "~!@#_EDIT_TAG_~!@#";
                }
                commentView.setText(source);
            }
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void onPlayCompleted() {
        applyAudioState(AudioFeedState.NORMAL);
        playingComment = null;
    }

    /**
     * Every position update switches the row to PLAYING and stores progress as a percent and the
     * time left. For example, duration 10000 and current 5000 give progress 50 and 5000 left,
     * shown as 0:05; with current 9700 the gap of 300 is below 400, so the bar shows full and the
     * time left is 0.
     */
    @Override
    public void onPlayPositionChanged(float duration, float current) {
        applyAudioState(AudioFeedState.PLAYING);
        if (playingComment != null) {
            if (duration - current < 400) {
                //show as a complete percentage
                playingComment.setProgress((int) (duration * 100 / duration));
                playingComment.setDuration(duration - duration);
            } else {
                playingComment.setProgress((int) (current * 100 / duration));
                playingComment.setDuration(duration - current);
            }
            updateAudioState();
        }
    }

    @Override
    public void setBaseObject(BinderComment baseObject) {
        // Wraps the object the base class now holds, so later audio updates target the new
        // comment.
        super.setBaseObject(baseObject);
        decoratedComment = DecoratedComment.wrap(mBaseObject);
    }

    /**
     * The to-do row shows only for a user with write access when the enable_todo_option flag is
     * on; role changes rerun this.
     */
    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(mCanWrite && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Drops this holder's playing comment and returns the row to its idle look.
     */
    private void bindTodo() {
        if (playingComment != null) {
            applyAudioState(AudioFeedState.NORMAL);
            playingComment = null;
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean mCanWriteInBinder) {
        super.updateViewsAfterRoleChange(mCanWriteInBinder);
        setTodoOptionVisibility();
    }

    public void setTruncateAt(TextUtils.TruncateAt at) {
        ellipsize = at;
    }

    @Override
    public void showNormal() {
        applyAudioState(AudioFeedState.NORMAL);
        this.playingComment = null;
    }

    /**
     * Redraws the audio bar from the wrapped comment's state, treating a null state as NORMAL.
     * NORMAL shows the total length, for example 65000 formatted with m:ss as 1:05, and sizes the
     * bar from that length. DOWNLOAD shows the spinner with the total length. PLAYING shows the
     * stored percent and time left, and any other state blanks the icon and timer.
     */
    public void updateAudioState() {
        long duration = 0;
        if (decoratedComment != null) {
            duration = decoratedComment.getMediaDuration();
        }
        if (sendingProgress != null) {
            sendingProgress.setVisibility(View.GONE);
        }

        AudioFeedState state = decoratedComment.getAudioState();
        if (state == null) {
            state = AudioFeedState.NORMAL;
        }
        if (state == AudioFeedState.NORMAL) {
            playButton.setImageResource(R.drawable.ic_feed_audio_play);

            String time = DurationFormatUtils.formatDuration(duration, "m:ss");
            timerCounter.setText(time);

            ViewGroup.LayoutParams lp = audioProgress.getLayoutParams();
            lp.width = ViewUtil.getPbAudioProgressWidth(duration);
            audioProgress.setLayoutParams(lp);
            audioProgress.setProgress(0);
        } else if (state == AudioFeedState.DOWNLOAD) {
            playButton.setImageResource(R.drawable.ic_feed_audio_play);

            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }

            String time = DurationFormatUtils.formatDuration(duration, "m:ss");
            timerCounter.setText(time);

            audioProgress.setProgress(0);
        } else if (state == AudioFeedState.PLAYING) {
            playButton.setImageResource(R.drawable.ic_feed_audio_stop);

            audioProgress.setProgress(decoratedComment.getProgress());

            String time = DurationFormatUtils.formatDuration((long) decoratedComment.getDuration(), "m:ss");
            timerCounter.setText(time);
        } else {
            playButton.setImageResource(0);

            timerCounter.setText("0");

            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
        // The play button's word says what a tap does, as VoiceFeedHolder's rows do.
        ((WordImageButton) playButton).setWord(playButton.getContext().getString(
                state == AudioFeedState.PLAYING ? R.string.Stop : R.string.Play));
    }

    /**
     * A second tap on the clip that is playing stops it. Otherwise any playback the helper reports
     * is reset, this holder is marked as playing the clip, and the media is downloaded. Download
     * progress shows the DOWNLOAD state, and on completion the file plays with this holder
     * registered for callbacks.
     */
    private void togglePlayback(View clickView, DecoratedComment comment) {
        if (comment == null) {
            return;
        }

        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());

        if (isPlayingComment(comment)) {
            //stop
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            applyAudioState(AudioFeedState.NORMAL);

            playingComment = null;
        } else {
            // Resetting first keeps one clip from playing over another before the new download
            // starts.
            if (isPlayingAudio()) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                bindTodo();
            }

            playingComment = comment;

            //playing
            comment.getComment().downloadMediaPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String requestId, long bytesWritten,
                                             final long totalContentBytes) {
                    applyAudioState(AudioFeedState.DOWNLOAD);
                }

                @Override
                public void onComplete(String requestId, final String path) {
                    if (mediaPlayer != null) {
                        mediaPlayer.playAudio(path);
                        mediaPlayer.setOnAudioPlayListener(TextMessageViewHolder.this);
                    }
                }

                @Override
                public void onError(String requestId, int errorCode, String errorMessage) {
                    // A late error for a clip this holder no longer plays changes nothing.
                    if (comment.equals(playingComment)) {
                        showNormal();
                    }
                }
            });
        }
    }

    /**
     * Asks the helper from getInstance whether anything is playing, whichever row started it.
     */
    private boolean isPlayingAudio() {
        return MediaPlayerHelper.getInstance(ApplicationDelegate.getContext()).isPlaying();
    }

    /**
     * True only when the given comment is the one this holder started and the helper still reports
     * playback.
     */
    private boolean isPlayingComment(DecoratedComment comment) {
        return playingComment != null && playingComment.equals(comment)
                && MediaPlayerHelper.getInstance(ApplicationDelegate.getContext()).isPlaying();
    }

    /**
     * Stores the state in the wrapper before redrawing, because updateAudioState reads the state
     * from there.
     */
    private void applyAudioState(AudioFeedState state) {
        decoratedComment.setAudioState(state);
        updateAudioState();
    }

    /**
     * Does nothing for this row type.
     */
    @Override
    public void onItemClick(View v, int position) {
    }

    /**
     * Receives clicks on the special buttons inside the rich text.
     */
    public interface OnMxButtonListener {
        void onMxButtonClick(View view);
    }

    /**
     * Receives clicks on the rich text's root view.
     */
    public interface OnRootViewClickListener {
        void onRootViewClick(View view);
    }

    /**
     * Receives to-do switch changes with the new checked value.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(CompoundButton button, boolean isChecked);
    }
}
