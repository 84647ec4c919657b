package com.belrazo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.audio.AudioController.AudioSessionState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A meeting's audio through AudioController, on the stand-in of the mxaudio library.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingAudioTest {

    private final List<AudioSessionState> states = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();

    private final AudioController.ApiCallback callback = new AudioController.ApiCallback() {
        @Override
        public void onSuccess() {
            answers.add("ok");
        }

        @Override
        public void onFailed(AudioErrorCode errorCode) {
            answers.add(errorCode);
        }
    };

    private AudioController start() throws Exception {
        return AudioController.getInstance(RuntimeEnvironment.getApplication(), new AudioController.OnACEventListener() {
            @Override
            public void onACError(AudioController ac, AudioErrorCode errorCode) {
            }

            @Override
            public void onACStatusNotification(AudioController ac, AudioSessionState state) {
                states.add(state);
            }

            @Override
            public void onACRostersUpdated(AudioController ac, List<AudioRoster> rosters) {
            }

            @Override
            public void onACRostersLeft(AudioController ac, List<AudioRoster> rosters) {
            }

            @Override
            public void onACActiveSpeakers(AudioController ac, long[] ssrcs) {
            }

            @Override
            public void onACDeviceVolumeLevel(AudioController ac, long nMin, long nMax) {
            }

            @Override
            public void onACRosterNetworkInfo(AudioController ac, AudioRosterNetwork[] infos) {
            }
        });
    }

    @After
    public void release() {
        AudioController.releaseInstance();
    }

    @Test
    public void audioIsJoinedMutedAndLeft() throws Exception {
        AudioController audio = start();
        audio.joinAudio(new AudioConfig(), null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        audio.muteSelf(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isMuted());
        audio.leaveAudio(callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ok", "ok", "ok"), answers);
        assertEquals(List.of(AudioSessionState.Joined, AudioSessionState.Left), states);
    }

    @Test
    public void muteBeforeJoiningIsRefused() throws Exception {
        AudioController audio = start();
        audio.muteSelf(callback);

        assertEquals(List.of(AudioErrorCode.INVALID_STATE), answers);
        assertFalse(audio.isMuted());
    }
}
