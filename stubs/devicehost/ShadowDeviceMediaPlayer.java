/*
 * STAND-IN for a device's media playback under Robolectric (the host). Robolectric's MediaPlayer
 * opens only the sources a test has described beforehand, so the app's own sounds (its ring tone
 * R.raw.ring_ogg and alert tones, as android.resource: URIs) open as nothing and the engine's
 * ringing has no ringtone. A device opens them and plays a file for as long as it lasts: here any
 * source the app names that nobody has described opens as a silent sound as long as its file, where
 * its length can be read from the file (a path, an http(s) URL or a file descriptor: a WAV file's
 * RIFF header, an MPEG-4 file's movie header as ShadowDeviceMediaMetadataRetriever reads it), and of
 * one second otherwise (the app's own sounds). A sound played as a ring tone repeats until it is
 * stopped, as a device's ring tones do (their files ask for it, ANDROID_LOOP), once a loop. Registered in
 * src/test/resources/robolectric.properties.
 */
package devicehost;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@DoNotInstrument
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
    /** How long each of the device's sounds lasts whose file gives no length. */
    private static final int DURATION_MS = 1000;

    /** The length in milliseconds read from the file of the source being set; 0 if none was read. */
    private int fileLength;

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        Path fetched = null;
        try {
            if (path.startsWith("http:") || path.startsWith("https:")) {
                // a stream: its file fetched, as a device's player reads it
                fetched = Files.createTempFile("stream", null);
                URLConnection stream = new URL(path).openConnection();
                stream.setConnectTimeout(2000);
                stream.setReadTimeout(2000);
                try (InputStream in = stream.getInputStream()) {
                    Files.copy(in, fetched, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            try (FileChannel file = FileChannel.open(fetched != null ? fetched : Paths.get(path))) {
                fileLength = (int) length(file, 0);
            }
        } catch (IOException | RuntimeException e) {
            // no file to read a length from
        } finally {
            if (fetched != null) {
                Files.deleteIfExists(fetched);
            }
        }
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        try {
            // the descriptor stays the app's: read at positions, not closed here
            fileLength = (int) length(new FileInputStream(fd).getChannel(), offset);
        } catch (IOException | RuntimeException e) {
            // no file to read a length from
        }
        super.setDataSource(fd, offset, length);
    }

    /** The length in milliseconds of the WAV (RIFF header) or MPEG-4 (movie header) file at from; -1 if none. */
    private static long length(FileChannel file, long from) throws IOException {
        ByteBuffer chunk = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        file.read(chunk, from);
        if (!name(chunk, 0).equals("RIFF") || !name(chunk, 8).equals("WAVE")) {
            return ShadowDeviceMediaMetadataRetriever.duration(file, from, file.size());
        }
        long byteRate = 0;
        for (long at = from + 12; at + 8 <= file.size(); ) {
            chunk.clear();
            file.read(chunk, at);
            long size = chunk.getInt(4) & 0xffffffffL;
            if (name(chunk, 0).equals("fmt ")) {
                byteRate = chunk.getInt(16) & 0xffffffffL;
            } else if (name(chunk, 0).equals("data")) {
                return byteRate == 0 ? -1 : size * 1000 / byteRate;
            }
            at += 8 + size + (size & 1);
        }
        return -1;
    }

    private static String name(ByteBuffer chunk, int at) {
        return new String(chunk.array(), at, 4, StandardCharsets.ISO_8859_1);
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        int duration = fileLength > 0 ? fileLength : DURATION_MS;
        fileLength = 0;
        if (getMediaInfo(dataSource) == null) {
            MediaInfo sound = new MediaInfo(duration, 0);
            // At its end a looping sound starts again, which posts its next end, and the player posts
            // that end once more after the events of this one: the first is dropped, so that the
            // sound plays again once a loop, as on a device, and its ends don't pile up.
            sound.scheduleEventAtOffset(duration,
                    (player, shadow) -> shadow.getHandler().removeMessages(MEDIA_EVENT, sound.events.get(duration)));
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
