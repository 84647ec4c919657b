package net.a.a;

import android.os.Environment;

/**
 * Stand-in for the file explorer library's utilities (obfuscated net.a.a.t): only the storage
 * check its caller uses.
 */
public class t {

    /** Whether the shared storage is mounted. */
    public static boolean e() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
