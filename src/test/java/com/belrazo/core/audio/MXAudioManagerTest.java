package com.belrazo.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MXAudioManagerTest {

    @Test
    public void meetingAudioGoesToTheEarpieceOnAPhoneAndIsRestoredOnStop() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setSpeakerphoneOn(true);
        final List<Boolean> states = new ArrayList<>();
        MXAudioManager manager = new MXAudioManager(context, true, true);
        manager.addSpeakerStateListener(new MXAudioManager.SpeakerStateListener() {
            @Override
            public void onSpeakerStateUpdated(boolean isSpeakerOn) {
                states.add(isSpeakerOn);
            }
        });

        manager.start(false);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(manager.isSpeakerphoneOn());
        manager.forceSpeakerOn(true);
        assertTrue(manager.isSpeakerphoneOn());

        manager.stop();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(2, states.size());
        assertFalse(states.get(0));
    }

    @Test
    public void withoutAnEarpieceTheSpeakerStaysOn() {
        MXAudioManager manager = new MXAudioManager(RuntimeEnvironment.getApplication(), true, false);
        manager.start(false);
        assertTrue(manager.isSpeakerphoneOn());
    }
}
