/*
 * Shared base for a bubble-annotation editor that pairs styled text with a recorded voice clip.
 * Style callbacks from TextStyleSelectView write each change into mBubbleTagData and then apply it
 * to mEdtText. refreshUI pushes the whole model into both the editor and the style panel at once.
 * AudioRecorderPanel drives recording through the listener methods here, which use the shared
 * AudioRecorder and MediaPlayerHelper singletons and keep the current clip path in mAudioFilePath.
 * Keyboard visibility is inferred from layout resizes and passed to subclasses through a handler
 * message, and subclasses must set the protected views and model before these callbacks run.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

abstract public class AbsVoiceEditFragment extends MXFragment
        implements SensorEventListener, MediaPlayer.OnCompletionListener,
        SimpleBarConfigurationFactory,
        AudioRecorderPanel.OnAudioRecordEventListener, ResizeLinearLayout.OnResizeListener,
        TextStyleSelectView.TextStyleListener {
    private static final String TAG = AbsVoiceEditFragment.class.getSimpleName();
    private SensorManager sensorManager;
    protected OutlinedEditText mEdtText;
    protected TextStyleSelectView mTextPanel;
    protected BubbleTagData mBubbleTagData;
    protected AudioRecorderPanel mAudioRecPanel;
    /**
     * Absolute path of the current clip, set by onStartRecord and cleared by onDeleteRecord; null
     * means there is no clip, which makes play, delete and initAudioStatus return early.
     */
    protected String mAudioFilePath;
    private UiHandler uiHandler = new UiHandler();

    abstract protected int getTitle();

    abstract protected void onKeyboardShown();

    abstract protected void onKeyBoardHidden();

    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 messages from OnResize are handled: arg1 == 1 calls onKeyboardShown,
            // and any other arg1 calls onKeyBoardHidden.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    onKeyboardShown();
                } else {
                    onKeyBoardHidden();
                }
            }

            super.handleMessage(msg);
        }
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // A shrinking height means the soft keyboard came up
        boolean hasKeyboard = oldh > h ? true : false;
        // Equal heights count as hidden. For example, oldh 1200 and h 700 gives arg1 1, while 700
        // back to 1200, or 1200 to 1200, gives 0. Posting the message instead of calling directly
        // means the subclass hooks run from the handler queue after OnResize returns.
        Message m = new Message();
        m.what = 1;
        m.arg1 = hasKeyboard ? 1 : 0;
        uiHandler.sendMessage(m);
    }

    /**
     * Cancel goes on the left and a bold Done on the right; subclasses supply only the title
     * resource.
     */
    protected void setActionBar(ActionBarView view) {
        view.setTitle(getTitle());
        view.showLeftButtonAsNormal(R.string.Cancel);
        view.showRightButtonAsBold(R.string.Done);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        // A new configuration is built on each call, and the landscape flag does not change the
        // bar.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                setActionBar(actionBar);
            }
        };
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Copies every style field of mBubbleTagData into both the editor and the style panel. A null
     * font or outline color leaves the editor's current color in place. An align value that
     * applyAlign does not recognise leaves the gravity unchanged.
     */
    protected void refreshUI() {
        this.updateTextSize();
        if (mBubbleTagData.mFontColor != null) {
            mEdtText.setFontColor(mBubbleTagData.mFontColor);
        }
        if (mBubbleTagData.mOutlineColor != null) {
            mEdtText.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
        mEdtText.setStrokeWidth(mBubbleTagData.mStrokeWidth);
        this.applyAlign(mBubbleTagData.mAlign);
        mTextPanel.setBold(mBubbleTagData.mIsFontBold);
        mTextPanel.setItalic(mBubbleTagData.mIsFontItalic);
        mTextPanel.setAlign(mBubbleTagData.mAlign);
        mTextPanel.setFontColor(mBubbleTagData.mFontColor);
        if (mBubbleTagData.mOutlineColor != null) {
            mTextPanel.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        mTextPanel.setFontName(mBubbleTagData.mFontName);
    }

    /**
     * Matching is case-insensitive; any other value, including null, keeps the current gravity.
     */
    private void applyAlign(String align) {
        if ("center".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if ("end".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    /**
     * mFontSize is divided by scaledDensity because setTextSize takes scaled-pixel units, so the
     * drawn pixel size equals mFontSize. For example, 36 with scaledDensity 3.0 gives 12 sp, which
     * is drawn as 36 px.
     */
    private void updateTextSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float scaleDensity = dm.scaledDensity;
        float textSize = mBubbleTagData.mFontSize / scaleDensity;
        mEdtText.setTextSize(textSize);
    }

    @Override
    public void onTextEditDone() {
        InputMethodManager imm = (InputMethodManager) mEdtText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtText.getWindowToken(), 0);
    }

    @Override
    public void onFontSizeBigger() {
        // Steps by one unit and reapplies the size; no bound is checked here, so repeated calls
        // keep growing or shrinking the value.
        mBubbleTagData.mFontSize += 1;
        updateTextSize();
    }

    @Override
    public void onFontSizeSmaller() {
        mBubbleTagData.mFontSize -= 1;
        updateTextSize();
    }

    @Override
    public void onFontColor(int color) {
        mBubbleTagData.mFontColor = color;
        mEdtText.setFontColor(color);
    }

    @Override
    public void onOutlineColor(int color) {
        mBubbleTagData.mOutlineColor = color;
        mEdtText.setOutlineColor(color);
    }

    @Override
    public void onFontBold(boolean bold) {
        mBubbleTagData.mIsFontBold = bold;
        // getTypeface combines bold, italic and font name, so each of these callbacks rebuilds the
        // whole typeface from the model rather than changing a single attribute.
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontItalic(boolean italic) {
        mBubbleTagData.mIsFontItalic = italic;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFont(String fontName) {
        mBubbleTagData.mFontName = fontName;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onAlign(String align) {
        mBubbleTagData.mAlign = align;
        applyAlign(align);
    }

    @Override
    public boolean onStartRecord(View v) {
        // Points the shared recorder at the temp folder and creates a new file name before reading
        // the path back. A null path returns false, and the panel then shows its microphone toast
        // instead of switching to recording. Otherwise the result of start() decides.
        AudioRecorder.getInstance().setRecordPath(ApplicationDelegate.getTempFolder());
        AudioRecorder.getInstance().createFilePath();
        mAudioFilePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (mAudioFilePath == null) {
            Log.e(TAG, "onStartRecord getRecordAbsPath is null");
            return false;
        }
        return AudioRecorder.getInstance().start();
    }

    @Override
    public void onResumeRecord(View v) {
    }

    @Override
    public void onPauseRecord(View v) {
    }

    @Override
    public void onStopRecord(View v) {
        // Stops the shared recorder; mAudioFilePath is kept so the clip can still be played or
        // deleted.
        AudioRecorder.getInstance().stop(false);
    }

    @Override
    public void onPlayRecord(View v) {
        if (mAudioFilePath == null) {
            return;
        }
        MediaPlayerHelper.getInstance(getActivity()).playAudio(mAudioFilePath);
    }

    @Override
    public void onDeleteRecord(View v) {
        if (mAudioFilePath == null) {
            return;
        }

        // Removes the clip from disk if it exists and forgets the path, so later play or delete
        // calls do nothing until a new recording starts.
        File f = new File(mAudioFilePath);
        if (f.exists()) {
            f.delete();
        }
        mAudioFilePath = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback finishes, the panel leaves the playing state and restores the replay label
        // to the recorded length.
        mAudioRecPanel.setPlayDone(null);
    }

    /**
     * Stops any recording and releases the shared player.
     */
    protected void releaseAudioPlayer() {
        AudioRecorder.getInstance().stop(false);
        MediaPlayerHelper.getInstance(getActivity()).cleanUp();
    }

    /**
     * Restores the panel for an existing clip. The duration metadata is in milliseconds and is
     * truncated to whole seconds; for example, "65400" becomes 65 and shows 01:05 in the done
     * state. Any failure, such as a missing file, is only logged and leaves the panel as it was,
     * and the stream and retriever are closed in finally either way.
     */
    public void initAudioStatus() {
        if(mAudioFilePath == null) {
            return;
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(mAudioFilePath);
            mmr.setDataSource(inputStream.getFD());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                long msec = Long.parseLong(duration);
                mAudioRecPanel.initRecState(AudioRecorderPanel.RecorderState.REC_DONE, (int)(msec/1000));
            }
        } catch(Throwable t) {
            Log.e(TAG, "initAudioStatus", t);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                mmr.release();
            } catch (IOException e) {
                Log.e(TAG, "initAudioStatus", e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onResume having assigned sensorManager first.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The proximity listener is registered only while the fragment is resumed; onSensorChanged
        // does nothing with its events.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void checkPermission(View v) {
        // When AndroidUtils.checkSelfPermission returns true, RECORD_AUDIO is requested with code
        // 104 and recording starts later from onRequestPermissionsResult. When it returns false,
        // the panel starts recording at once.
        boolean permit = AndroidUtils.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO);
        if (permit) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 104);
            return;
        } else {
            mAudioRecPanel.startRecording(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request 104 is handled. Recording starts only when the first result is granted; an
        // empty result array counts as denied.
        switch (requestCode) {
            case 104: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mAudioRecPanel.startRecording(null);
                } else {
                    Log.w(TAG, "Permission RECORD_AUDIO was not granted.");
                }
                return;
            }
        }
    }

}
