package com.evrizo.mobile.android.cti.recordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.CallInfoBinding;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;
import com.evrizo.mobile.android.ui.fragments.CallViewModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An ongoing CTI call's row: the remote party and the recording controls the PBX allows for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvrizoApplication.class)
public class CallRecordingViewHolderTest {

    private static CallInfoBinding bind(String json) {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.cti_call_recording_item, null);
        CallInfoBinding binding = new CallInfoBinding(null, row);
        new CallRecordingViewHolder(binding, new CallViewModel(RuntimeEnvironment.getApplication()), null)
                .bindCall(new Gson().fromJson(json, CTICallDTO.class), null);
        shadowOf(Looper.getMainLooper()).idle();
        return binding;
    }

    @Test
    public void showsTheControlsOfARunningRecording() {
        CallInfoBinding row = bind("{\"callId\":\"c1\",\"recording\":true,\"actions\":[{\"action\":\"PAUSE_REC\"},{\"action\":\"SAVE_REC\"}],"
                + "\"remoteParty\":{\"displayName\":\"Ada Lovelace\",\"displayNumber\":\"+49301234\"}}");
        assertEquals("Ada Lovelace", row.nameText.getText().toString());
        assertEquals("+49301234", row.statusText.getText().toString());
        assertEquals(View.VISIBLE, row.recordingIcon.getVisibility());
        assertEquals(View.VISIBLE, row.stopIcon.getVisibility());
        assertEquals(View.GONE, row.playIcon.getVisibility());
        assertTrue(row.durationText.getText().toString().startsWith(RuntimeEnvironment.getApplication().getString(R.string.press_to_save_call_recording)));
    }

    @Test
    public void offersOnlyStartBeforeRecording() {
        CallInfoBinding row = bind("{\"callId\":\"c2\",\"actions\":[{\"action\":\"START_REC\"}],\"remoteParty\":{\"displayNumber\":\"+49305678\"}}");
        assertEquals("+49305678", row.nameText.getText().toString());
        assertEquals(View.INVISIBLE, row.statusText.getVisibility());
        assertEquals(View.VISIBLE, row.playIcon.getVisibility());
        assertEquals(View.GONE, row.recordingIcon.getVisibility());
        assertEquals(View.GONE, row.stopIcon.getVisibility());
    }
}
