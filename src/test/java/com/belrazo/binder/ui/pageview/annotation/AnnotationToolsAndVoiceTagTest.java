package com.belrazo.binder.ui.pageview.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.pageview.annotation.bubble.AudioRecorderPanel;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsPresenterImpl;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsView;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The annotation tools a user keeps on the page toolbar, and the voice clip recorder of the voice
 * tags and speech bubbles.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationToolsAndVoiceTagTest {

    private static class ToolList implements ToolsView {
        List<ToolEntry> shown;

        @Override
        public void setListItems(List<ToolEntry> tools) {
            shown = tools;
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String message) {
        }
    }

    private static List<Integer> activeIds(List<ToolEntry> tools) {
        List<Integer> ids = new ArrayList<>();
        for (ToolEntry tool : tools) {
            if (tool.isActive()) {
                ids.add(tool.getId());
            }
        }
        return ids;
    }

    private static List<ToolEntry> openToolsScreen() {
        ToolsPresenterImpl presenter = new ToolsPresenterImpl();
        presenter.initialize(RuntimeEnvironment.getApplication());
        ToolList view = new ToolList();
        presenter.onViewCreate(view);
        return view.shown;
    }

    @Test
    public void chosenToolsAreKeptForTheNextScreen() {
        List<ToolEntry> tools = openToolsScreen();
        // Eleven tools are listed; before any choice pen, text, rectangle, arrow and eraser are on.
        assertEquals(11, tools.size());
        assertEquals(List.of(ToolsInteractor.TOOL_ID_PEN, ToolsInteractor.TOOL_ID_TEXT,
                ToolsInteractor.TOOL_ID_RECT, ToolsInteractor.TOOL_ID_ARROW,
                ToolsInteractor.TOOL_ID_ERASER), activeIds(tools));

        List<ToolEntry> chosen = new ArrayList<>();
        chosen.add(new ToolEntry(ToolsInteractor.TOOL_ID_HIGHLIGHT, true));
        chosen.add(new ToolEntry(ToolsInteractor.TOOL_ID_SELECT_TOOL, true));
        chosen.add(new ToolEntry(ToolsInteractor.TOOL_ID_OVAL, false));
        ToolsPresenterImpl presenter = new ToolsPresenterImpl();
        presenter.initialize(RuntimeEnvironment.getApplication());
        presenter.save(chosen);

        assertEquals(List.of(ToolsInteractor.TOOL_ID_HIGHLIGHT, ToolsInteractor.TOOL_ID_SELECT_TOOL),
                activeIds(openToolsScreen()));
    }

    @Test
    public void switchingEveryToolOffIsKeptRatherThanTheDefaults() {
        ToolsPresenterImpl presenter = new ToolsPresenterImpl();
        presenter.initialize(RuntimeEnvironment.getApplication());
        presenter.save(new ArrayList<ToolEntry>());

        assertEquals("-1", RuntimeEnvironment.getApplication()
                .getSharedPreferences(ToolsInteractor.PREF_NAME, Context.MODE_PRIVATE)
                .getString("ids", null));
        assertTrue(activeIds(openToolsScreen()).isEmpty());
    }

    private static class Recorder implements AudioRecorderPanel.OnAudioRecordEventListener {
        boolean microphone = true;
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onStartRecord(View v) {
            calls.add("start");
            return microphone;
        }

        @Override
        public void onResumeRecord(View v) {
        }

        @Override
        public void onPauseRecord(View v) {
        }

        @Override
        public void onStopRecord(View v) {
            calls.add("stop");
        }

        @Override
        public void onPlayRecord(View v) {
            calls.add("play");
        }

        @Override
        public void onDeleteRecord(View v) {
            calls.add("delete");
        }

        @Override
        public void checkPermission(View v) {
            calls.add("permission");
        }
    }

    private static AudioRecorderPanel inflatePanel(Recorder recorder) {
        AudioRecorderPanel panel = (AudioRecorderPanel) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.layout_audio_recorder_panel, null);
        panel.setOnEventListener(recorder);
        return panel;
    }

    @Test
    public void aVoiceClipIsRecordedTimedReplayedAndDeleted() {
        Recorder recorder = new Recorder();
        AudioRecorderPanel panel = inflatePanel(recorder);
        TextView recTime = panel.findViewById(R.id.tv_rec_time);
        TextView replayTime = panel.findViewById(R.id.tv_replay_time);

        // Record asks for the microphone permission first; once granted, recording starts.
        panel.findViewById(R.id.btn_start_rec).performClick();
        panel.startRecording(null);
        assertEquals(AudioRecorderPanel.RecorderState.REC_IN_PROGRESS, panel.getRecordState());
        assertEquals(View.GONE, panel.findViewById(R.id.btn_start_rec).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.fl_rec_recording).getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals("00:03", recTime.getText().toString());

        panel.findViewById(R.id.btn_stop_rec).performClick();
        assertEquals(AudioRecorderPanel.RecorderState.REC_DONE, panel.getRecordState());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.fl_rec_stop).getVisibility());
        assertEquals("00:03", replayTime.getText().toString());

        // The recording timer runs out; replay then counts the clip's length down.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        panel.findViewById(R.id.btn_play_rec).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("-00:02", replayTime.getText().toString());
        // While it plays, delete is ignored.
        panel.findViewById(R.id.btn_delete_rec).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.fl_rec_stop).getVisibility());
        panel.setPlayDone(null);
        assertEquals("00:03", replayTime.getText().toString());

        panel.findViewById(R.id.btn_delete_rec).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_start_rec).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.fl_rec_stop).getVisibility());
        assertEquals(List.of("permission", "start", "stop", "play", "delete"), recorder.calls);
    }

    @Test
    public void aReplayStartedRightAfterStoppingCountsDownOneSecondPerSecond() {
        AudioRecorderPanel panel = inflatePanel(new Recorder());
        TextView replayTime = panel.findViewById(R.id.tv_replay_time);
        panel.startRecording(null);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);

        // Play is tapped at once after stop, while the recording timer's next tick is still due.
        panel.findViewById(R.id.btn_stop_rec).performClick();
        panel.findViewById(R.id.btn_play_rec).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        assertEquals("-00:02", replayTime.getText().toString());
    }

    @Test
    public void withoutTheMicrophoneNothingIsRecorded() {
        Recorder recorder = new Recorder();
        recorder.microphone = false;
        AudioRecorderPanel panel = inflatePanel(recorder);

        panel.startRecording(null);

        assertNull(panel.getRecordState());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_start_rec).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.fl_rec_recording).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Unable_to_access_microphone),
                ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.calls.contains("stop"));
    }
}
