/*
 * Plays a streamed audio URI inside a call-log row's media bar and keeps that bar's seek bar,
 * elapsed and duration labels, play/pause icon and audio-route icon in step with the player.
 * startStream resets the single MediaPlayer, binds the row's views and starts preparing
 * asynchronously. onPrepared then requests focus, starts playback and sets the seek range, while a
 * 50 ms timer task pushes the position to the UI thread. Requesting focus switches the audio mode
 * to in-communication, and abandonAudioFocus restores the saved mode. Route changes reported by
 * the engine's audio controller redraw the route icon and refresh the adapter row. release frees
 * the player and must come last.
 */
package com.evrizo.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.widget.WordImageButton;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.fragments.CallLogFragment;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

@SuppressWarnings("ResourceType")
public class AudioPlayerManager
        implements SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener, DiscreteSeekBar.OnProgressChangeListener {

    private Uri audioUri;
    private String streamId = "";
    private boolean isPrepared = false;
    private int playIcon = R.drawable.ic_content_play;
    private int pauseIcon = R.drawable.ic_content_pause;
    private ImageView playPauseButton;
    private ImageView audioRouteButton;
    private Timer progressTimer;
    private ProgressUpdateTask progressTask;
    private DiscreteSeekBar seekBar;
    private TextView durationText;
    private TextView elapsedTimeText;
    private View mediaBarView;
    private boolean audioRouteInitialized = false;
    private AudioManager audioManager;
    /**
     * -2 means no audio mode is saved; requestAudioFocus stores the mode it replaces here, and
     * abandonAudioFocus restores it and resets it to -2.
     */
    private int previousAudioMode = -2;
    /**
     * -1 means no row; stopPlayback puts it back to -1 when it hides a shown bar.
     */
    private int adapterPosition = -1;
    /**
     * Set true once the stream is prepared or play is toggled; stopPlayback clears the row, the
     * stream id and the bar only while this is true.
     */
    private boolean mediaBarShown = false;
    /**
     * Registered in the constructor, startStream and onItemClick, and unregistered in release. It
     * acts only while a route button and a context are bound, redrawing the icon from the
     * controller's current state and notifying the adapter row.
     */
    private AudioManagerEvents audioEventsListener = new AudioManagerEvents() {
        @Override
        public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            if (audioRouteButton != null && context != null) {
                Logger2.debug("onAudioDeviceChanged", "onAudioDeviceChanged***: " + availableAudioDevices.toString());
                Logger2.debug("onAudioDeviceChanged", "onAudioDeviceChanged****: Current Selected " + selectedAudioDevice.name());
                Logger2.debug("**route", "onAudioDeviceChanged : audioRouteButton " + audioRouteButton.hashCode());
                audioRouteButton.setImageDrawable(getRouteDrawable(context));
                if (mediaAdapter != null)
                    mediaAdapter.notifyItemChanged(adapterPosition);
            }

        }

    };
    /**
     * Last percentage reported by onBufferingUpdate; the progress task reveals the seek bar only
     * above 80.
     */
    private int bufferPercent = 0;
    private boolean hasAudioFocus = false;

    /**
     * A single player, reused for every stream through reset in startStream; it cannot be used
     * after release.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private Context context;

    private CallLogFragment.CallLogAdapter mediaAdapter;

    public AudioPlayerManager(Context context) {
        // Plays on the voice-call stream, which matches the in-communication mode that
        // requestAudioFocus switches to.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        this.context = context;
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().registerAudioManagerEventsListener(audioEventsListener);
    }

    /**
     * Stops any earlier timer first, so at most one progress task runs; the new task fires at once
     * and then every 50 ms.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressUpdateTask();
        progressTimer.schedule(progressTask, 0, 50);
    }

    private void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            // purge drops the cancelled task from the timer's queue before the reference is let
            // go.
            progressTimer.purge();
            progressTimer = null;
        }

    }

    /**
     * Does nothing while audioManager is null, that is, before startStream or after release.
     * hasAudioFocus is cleared only when the abandon is granted, but the saved mode is restored
     * whatever the result.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            int ab = audioManager.abandonAudioFocus(this);
            if (ab == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
            }
            if (previousAudioMode != -2) {
                audioManager.setMode(previousAudioMode);
                previousAudioMode = -2;
            }
        }

    }

    /**
     * Runs on the timer thread, so it posts its view updates with runOnUiThread, which needs the
     * context to be an Activity. The seek bar replaces the loading spinner once the player is
     * playing and buffering is above 80%. Any exception from the player or the views is printed
     * and that tick is skipped.
     */
    private class ProgressUpdateTask extends TimerTask {
        @Override
        public void run() {
            if (context != null)
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seekBar != null) {
                            try {
                                if (mediaPlayer.isPlaying() && bufferPercent > 80) {
                                    seekBar.setVisibility(View.VISIBLE);
                                    mediaBarView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                                }
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                elapsedTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });


        }

    }

    /**
     * Keeps minutes within the hour and seconds within the minute, so hours are dropped. For
     * example, 3,725,000 ms gives 62 minutes minus 60 = 02 and 3725 seconds minus 3720 = 05,
     * printed as "02:05".
     */
    private String formatTime(int millis) {
        String output = "";

        output = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return output;
    }

    /**
     * Needs audioManager, so startStream must have run. It acts only while focus is not marked
     * held, and the result of the system request is not read, so every call returns true. The
     * current mode is saved only when it is not already in-communication, so abandonAudioFocus
     * restores the mode the app found.
     */
    private boolean requestAudioFocus() {
        if (!hasAudioFocus) {
            audioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            int currentAudioMode = audioManager.getMode();
            if (currentAudioMode != AudioManager.MODE_IN_COMMUNICATION) {
                previousAudioMode = currentAudioMode;
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

            hasAudioFocus = true;
        }
        return hasAudioFocus;
    }

    public void setAdapter(CallLogFragment.CallLogAdapter adapter) {
        this.mediaAdapter = adapter;
    }

    /**
     * Delegates to the engine's audio controller; startStream and onItemClick call it while
     * audioRouteInitialized is false.
     */
    public void initAudioRoute2() {
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().initAudioRoute();

    }

    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    public void setUri(Uri uri) {
        audioUri = uri;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }


    /**
     * Returns false with nothing changed when no network is available, and false when setting the
     * source or starting preparation throws. True means preparation has begun, not playback. The
     * previously bound bar is cleaned up before the new row's views replace it.
     */
    public boolean startStream(Uri uri, String streamId, ImageView playPauseButton, View mediaBarReference, Context context, int playIcon, int pauseIcon, ImageView ib_audio_route) {

        if (!EvrizoUtils.isNetworkAvailable(context)) {
            return false;
        }

        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The RTC audio manager is started and the route listener registered on every stream
        // start, just as in onItemClick.
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().startRtcAudioManager();
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().registerAudioManagerEventsListener(audioEventsListener);
        if (!audioRouteInitialized)
            initAudioRoute2();
        mediaBarShown = false;
        Logger2.debug("expand", "///////Going to set to false   startNewStream");
        // reset returns the player to its idle state, which setDataSource requires, so it must run
        // before the new source is set.
        mediaPlayer.reset();
        // seekBar and playPauseButton still refer to the previous row here, so that bar is
        // disabled, zeroed and detached, and its button is shown as play.
        if (seekBar != null) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            seekBar.setOnProgressChangeListener(null);
            showPlayPause(this.playPauseButton, this.playIcon, false);
        }
        bufferPercent = 0;

        this.playIcon = playIcon;
        this.pauseIcon = pauseIcon;
        if (elapsedTimeText != null)
            elapsedTimeText.setText("00:00");
        mediaBarView = mediaBarReference;
        seekBar = mediaBarReference.findViewById(R.id.seekbar);
        // When the action-bar colour is light, the seek bar's track, ripple, thumb and scrubber
        // are recoloured with the gray text colour and white.
        int primary_color = context.getResources().getColor(R.color.actionbar_color);
        boolean isDark = EvrizoUtils.isDarkColor(primary_color);
        if (!isDark) {
            if (seekBar != null) {
                int trackColor = context.getResources().getColor(R.color.text_color_evrizo_gray);
                int scrubberColor = context.getResources().getColor(R.color.white);
                seekBar.setTrackColor(trackColor);
                seekBar.setRippleColor(trackColor);
                seekBar.setThumbColor(trackColor, scrubberColor);
                seekBar.setScrubberColor(trackColor);
            }
        }
        elapsedTimeText = mediaBarReference.findViewById(R.id.elapsed_time);
        durationText = mediaBarReference.findViewById(R.id.duration);
        elapsedTimeText.setText("00:00");
        durationText.setText("00:00");


        // The bar stays hidden behind the loading spinner until the progress task sees playback
        // with more than 80% buffered.
        seekBar.setVisibility(View.GONE);
        Logger2.debug("expand", "Going to visible loading media bar to selected value" + adapterPosition);
        mediaBarView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        Logger2.debug("expand", "****Old id is " + this.streamId + "****** new id is " + streamId);
        // isPrepared false makes resumePlayback a no-op until onPrepared runs.
        isPrepared = false;
        audioUri = uri;
        this.streamId = streamId;
        this.playPauseButton = playPauseButton;
        audioRouteButton = ib_audio_route;
        Logger2.debug("**route", "startNewStream : audioRouteButton " + audioRouteButton.hashCode());
        seekBar.setEnabled(true);
        // The bubble label shows mm:ss through formatTime. transform is the identity, so seek-bar
        // values stay raw milliseconds, matching the range of 0 to the duration.
        seekBar.setNumericTransformer(
                new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public String transformToString(int value) {
                        return formatTime(value);
                    }

                    @Override
                    public int transform(int value) {
                        return value;
                    }

                    @Override
                    public boolean useStringTransform() {
                        return true;
                    }
                }
        );
        seekBar.setOnProgressChangeListener(this);

        try {
            mediaPlayer.setDataSource(audioUri.toString());
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            Logger2.error("AudioPlayerManager", e.toString());
            return false;
        }
    }

    /**
     * Also runs on completion. It rewinds instead of stopping, so the player stays prepared and
     * can play again from the start. It needs seekBar and elapsedTimeText to be bound by
     * startStream or updateMediaBar first. It also clears the keep-screen-on flag.
     */
    public void stopPlayback() {
        mediaPlayer.seekTo(0);

        seekBar.setProgress(0);
        elapsedTimeText.setText(formatTime(0));

        Logger2.debug("expand", "Going to Stop Media");
        stopProgressTimer();
        if (playPauseButton != null)
            showPlayPause(playPauseButton, playIcon, false);

        abandonAudioFocus();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (mediaBarShown) {
            adapterPosition = -1;
            streamId = "";
            if (mediaBarView != null)
                mediaBarView.setVisibility(View.GONE);
            mediaBarShown = false;
            Logger2.debug("expand", "///////Going to set to false  stopMediaPlayer");
        }
    }

    /**
     * Pausing stops the timer. Resuming starts it and marks the bar shown, even when
     * resumePlayback does nothing because the stream is not yet prepared.
     */
    public void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            stopProgressTimer();

            pausePlayback();

        } else {
            mediaBarShown = true;

            startProgressTimer();
            resumePlayback();
        }
    }

    /**
     * Binds the current stream to another row's views, reading duration and position straight from
     * the player. It sets neither colours nor the spinner, and it shows real values only once the
     * stream is prepared.
     */
    public void updateMediaBar(ImageView playPauseButton, View mediaBar, ImageView ib_audio_route) {
        this.playPauseButton = playPauseButton;
        audioRouteButton = ib_audio_route;
        Logger2.debug("**route", "updateMediaBar : audioRouteButton " + audioRouteButton.hashCode());
        mediaBarView = mediaBar;
        seekBar = mediaBar.findViewById(R.id.seekbar);
        elapsedTimeText = mediaBar.findViewById(R.id.elapsed_time);
        durationText = mediaBar.findViewById(R.id.duration);
        seekBar.setEnabled(true);
        seekBar.setMin(0);
        Logger2.debug("expand", "Going to set old value of media bar to selected value" + adapterPosition);
        seekBar.setMax(mediaPlayer.getDuration());
        durationText.setText(formatTime(mediaPlayer.getDuration()));
        elapsedTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
        seekBar.setProgress(mediaPlayer.getCurrentPosition());

        seekBar.setOnProgressChangeListener(this);
        seekBar.setNumericTransformer(
                new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public String transformToString(int value) {
                        return formatTime(value);
                    }

                    @Override
                    public int transform(int value) {
                        return value;
                    }

                    @Override
                    public boolean useStringTransform() {
                        return true;
                    }
                }
        );
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        try {
            if (mediaPlayer != null) {
                if (fromUser) {
                    mediaPlayer.seekTo(value);
                    elapsedTimeText.setText(formatTime(value));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                resumePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                hasAudioFocus = false;
                pausePlayback();

                break;
            default:
                break;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startProgressTimer();

        if (requestAudioFocus()) {
            mp.start();
            showPlayPause(playPauseButton, pauseIcon, true);
        }
        isPrepared = true;
        seekBar.setMin(0);
        seekBar.setProgress(0);
        seekBar.setMax(mp.getDuration());
        durationText.setText(formatTime(mp.getDuration()));
        mediaBarShown = true;
    }

    public String getUriString() {
        if (audioUri != null)
            return audioUri.toString();
        else
            return null;
    }

    public String getStreamId() {
        return streamId;
    }

    public View getMediaBarView() {
        return mediaBarView;
    }

    /** Shows the play or the pause icon on the play/pause button, and its word on a button with one. */
    public static void showPlayPause(ImageView button, int icon, boolean pause) {
        button.setImageResource(icon);
        if (button instanceof WordImageButton) {
            ((WordImageButton) button).setWord(button.getContext().getString(pause ? R.string.Pause : R.string.Play));
        }
    }

    /**
     * With no selected device, the loudspeaker-on icon is shown. When Bluetooth is among the
     * available devices, each selected device gets its own icon and an unknown one gets the
     * speaker icon. Otherwise only speakerphone gets the enabled-speaker icon. For example, with
     * available devices {EARPIECE, SPEAKER_PHONE} and EARPIECE selected, the loudspeaker-on icon
     * is returned.
     */
    public Drawable getRouteDrawable(Context context) {
        AudioController audioController = EvrizoApplication.getInstance().getSession().getEngine().getAudioController();

        Set<AppRTCAudioManager.AudioDevice> audioDevices = audioController.getAvailableAudioDevices();
        AppRTCAudioManager.AudioDevice currentSelectedAudioDevice = audioController.getSelectedAudioDevice();
        Logger2.debug("getSelectedAudioRouteDrawable", "getSelectedAudioRouteDrawable: " + currentSelectedAudioDevice);
        Drawable route_button_drawable;
        if (currentSelectedAudioDevice == null) {
            route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_loudspeaker_on);
            Logger2.debug("**route", "getSelectedAudioRouteDrawable : returned drawable NULL");
        } else {
            boolean blueTooth = audioDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH);
            if (blueTooth) {
                switch (currentSelectedAudioDevice) {
                    case BLUETOOTH:
                        route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_bluetoothmore);
                        Logger2.debug("**route", "getSelectedAudioRouteDrawable : returned drawable BlueTooth");
                        break;
                    case EARPIECE:
                        route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_phonemore);
                        Logger2.debug("**route", "getSelectedAudioRouteDrawable : returned drawable EARPIECE");
                        break;
                    case WIRED_HEADSET:
                        route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_headsetmore_small);
                        Logger2.debug("**route", "getSelectedAudioRouteDrawable : returned drawable WIRED_HEADSET");
                        break;
                    case SPEAKER_PHONE:
                        route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_speakermore);
                        Logger2.debug("**route", "getSelectedAudioRouteDrawable : returned drawable SPEAKER_PHONE");
                        break;
                    default:
                        route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_speakermore);
                        Logger2.debug("**route", "getSelectedAudioRouteDrawable : returned drawable DEFAULT");
                        break;
                }
            } else {
                if (currentSelectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)
                    route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_speaker_enabled);
                else
                    route_button_drawable = ContextCompat.getDrawable(context, R.drawable.ic_content_loudspeaker_on);
            }
        }
        return route_button_drawable;
    }


    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * Pauses the current stream, keeping its position, and moves the bar and route-button
     * references to the clicked row without resetting the player or the stream id. It then
     * refreshes the route icon from the controller.
     */
    public void onItemClick(View view, ImageView ib_audio_route) {
        stopProgressTimer();

        pausePlayback();


        mediaBarShown = false;
        Logger2.debug("expand", "///////Going to set to false   itemViewOnClick");
        mediaBarView = view;
        audioRouteButton = ib_audio_route;
        Logger2.debug("**route", "itemViewOnClick : audioRouteButton " + audioRouteButton.hashCode());
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().startRtcAudioManager();
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().registerAudioManagerEventsListener(audioEventsListener);
        if (!audioRouteInitialized)
            initAudioRoute2();

        if (audioRouteButton != null) {
            audioRouteButton.setImageDrawable(getRouteDrawable(context));
        }

    }

    /**
     * The play icon comes from a fixed drawable rather than the playIcon field. Focus is abandoned
     * even when nothing was playing, which also restores any saved audio mode.
     */
    public void pausePlayback() {

        if (mediaPlayer.isPlaying()) {
            showPlayPause(playPauseButton, R.drawable.ic_content_play, false);
            mediaPlayer.pause();
        }
        abandonAudioFocus();
    }

    /**
     * Does nothing until onPrepared sets isPrepared, and shows a fixed pause drawable rather than
     * pauseIcon.
     */
    public void resumePlayback() {
        if (isPrepared) {
            if (hasAudioFocus || requestAudioFocus()) {
                showPlayPause(playPauseButton, R.drawable.ic_content_pause, true);
                mediaPlayer.start();

            }
        }
    }

    /**
     * Focus is abandoned before audioManager is cleared, because abandonAudioFocus needs it. The
     * timer stops before the player is released, so no tick queries a released player. After this
     * the manager cannot be used.
     */
    public void release() {
        abandonAudioFocus();
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        stopProgressTimer();
        mediaPlayer.release();
        context = null;
        audioManager = null;
        EvrizoApplication.getInstance().getSession().getEngine().getAudioController().unRegisterAudioDevicesListener(audioEventsListener);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null)
            if (fromUser) {
                mediaPlayer.seekTo(progress);
                elapsedTimeText.setText(formatTime(progress));
            }
    }


}
