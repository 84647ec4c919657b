package net.a.a;

import java.io.File;

/**
 * Stand-in for the file explorer library's file entry (obfuscated net.a.a.g): a file or folder
 * on the device, with its path in field b.
 */
public class g_2 {

    /** File name. */
    public final String a;
    /** Absolute path. */
    public final String b;
    /** Whether it is a folder. */
    public final boolean c;

    public g_2(File file) {
        a = file.getName();
        b = file.getAbsolutePath();
        c = file.isDirectory();
    }

    @Override
    public String toString() {
        return a;
    }
}
