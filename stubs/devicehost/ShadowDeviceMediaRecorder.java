/*
 * STAND-IN for a device's microphone and recorder under Robolectric (the host). Robolectric's
 * MediaRecorder only keeps its settings, so a recording leaves the file the app made empty and the
 * app reads no length from it. Here a recording keeps what a device's does of its time: stopped, it
 * writes its output file as an MPEG-4 file (ftyp M4A, moov with its mvhd) that lasts as long as it
 * recorded, by the clock the test advances (SystemClock.uptimeMillis); no sound. Its length is read
 * back by the retriever's stand-in (ShadowDeviceMediaMetadataRetriever). Registered in
 * src/test/resources/robolectric.properties.
 */
package devicehost;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getOutputPath()))) {
            out.writeInt(24);
            out.writeBytes("ftypM4A ");
            out.writeInt(0);
            out.writeBytes("M4A isom");
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // created
            out.writeInt(0); // modified
            out.writeInt(1000); // time scale: milliseconds
            out.writeInt((int) (SystemClock.uptimeMillis() - startedAt)); // duration
            out.writeInt(0x10000); // rate 1.0
            out.writeShort(0x100); // volume 1.0
            out.write(new byte[10]);
            for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
                out.writeInt(m); // the identity matrix
            }
            out.write(new byte[24]);
            out.writeInt(2); // next track id
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
