/*
 * Runs logcat once and copies its output into a file. fetch opens the file and hands the stream to
 * writeLogcat, which copies the process output in 2048-byte chunks and then closes both streams.
 */
package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Fetches the logcat output and stores it in a file.
 *
 */
public class LogcatUtil {

    /**
     * The -d flag dumps the current buffer and exits, -v time adds timestamps, and *:D keeps debug
     * level and above for all tags. This method closes out even though the caller opened it.
     */
    private static void writeLogcat(OutputStream out) throws IOException {
        final byte[] buf = new byte[2048];
        Process p;
        InputStream in = null;
        try {
            p = Runtime.getRuntime().exec("logcat -d -v time *:D");
            in = p.getInputStream();
            int len;
            while (true) {
                len = in.read(buf);
                if (len != -1) {
                    out.write(buf, 0, len);
                } else {
                    break;
                }
            }

            out.flush();
        }finally{
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    public static void fetch(File outputFile) throws IOException {
        // Passing false overwrites any earlier log file instead of appending to it.
        OutputStream outputStream = new FileOutputStream(outputFile, false);
        writeLogcat(outputStream);
    }
}
