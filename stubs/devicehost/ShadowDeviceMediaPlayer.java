/*
 * STAND-IN for a device's media playback under Robolectric (the host). Robolectric's MediaPlayer
 * opens only the sources a test has described beforehand, so the app's own sounds (its ring tone
 * R.raw.ring_ogg and alert tones, as android.resource: URIs) open as nothing and the engine's
 * ringing has no ringtone. A device opens them: here any source the app names that nobody has
 * described opens as a silent sound of one second. A sound played as a ring tone repeats until it is
 * stopped, as a device's ring tones do (their files ask for it, ANDROID_LOOP), once a loop. Registered in
 * src/test/resources/robolectric.properties.
 */
package devicehost;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@DoNotInstrument
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
    /** How long each of the device's sounds lasts. */
    private static final int DURATION_MS = 1000;

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            MediaInfo sound = new MediaInfo(DURATION_MS, 0);
            // At its end a looping sound starts again, which posts its next end, and the player posts
            // that end once more after the events of this one: the first is dropped, so that the
            // sound plays again once a loop, as on a device, and its ends don't pile up.
            sound.scheduleEventAtOffset(DURATION_MS,
                    (player, shadow) -> shadow.getHandler().removeMessages(MEDIA_EVENT, sound.events.get(DURATION_MS)));
            addMediaInfo(dataSource, sound);
        }
        super.doSetDataSource(dataSource);
    }

    @Override
    @Implementation
    protected boolean isLooping() {
        AudioAttributes attributes = getAudioAttributes();
        return super.isLooping() || attributes != null && attributes.getUsage() == AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
    }
}
