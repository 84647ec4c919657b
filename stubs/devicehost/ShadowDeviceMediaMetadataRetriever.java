/*
 * STAND-IN for a device's media metadata retriever under Robolectric (the host). Robolectric's
 * retriever answers only what a test has described beforehand. A device reads a file's length from
 * the file: here the length of an MPEG-4 file (its movie header, mvhd), such as the recorder's
 * stand-in (ShadowDeviceMediaRecorder) writes, opened by its file descriptor as the app opens its
 * recordings (the player's stand-in, ShadowDeviceMediaPlayer, reads it too). Registered in
 * src/test/resources/robolectric.properties.
 */
package devicehost;

import android.media.MediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private FileDescriptor fd;
    private long offset;

    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        this.fd = fd;
        this.offset = offset;
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        String described = super.extractMetadata(keyCode);
        if (described != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || fd == null) {
            return described;
        }
        try {
            // the descriptor stays the app's: read at positions, not closed here
            FileChannel file = new FileInputStream(fd).getChannel();
            long duration = duration(file, offset, file.size());
            return duration < 0 ? null : String.valueOf(duration);
        } catch (IOException e) {
            return null;
        }
    }

    /** The length in milliseconds of the movie header (mvhd) in the boxes from..to, inside moov; -1 if none. */
    static long duration(FileChannel file, long from, long to) throws IOException {
        ByteBuffer box = ByteBuffer.allocate(40);
        for (long at = from; at + 8 <= to; ) {
            box.clear();
            file.read(box, at);
            box.flip();
            long size = box.getInt() & 0xffffffffL;
            String type = new String(new byte[] {box.get(), box.get(), box.get(), box.get()}, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (type.equals("moov")) {
                return duration(file, at + 8, at + size);
            }
            if (type.equals("mvhd") && box.remaining() >= 32) {
                boolean wide = box.getInt() >>> 24 == 1;
                box.position(box.position() + (wide ? 16 : 8));
                long scale = box.getInt() & 0xffffffffL;
                long length = wide ? box.getLong() : box.getInt() & 0xffffffffL;
                return scale == 0 ? -1 : length * 1000 / scale;
            }
            if (size < 8) {
                return -1;
            }
            at += size;
        }
        return -1;
    }
}
