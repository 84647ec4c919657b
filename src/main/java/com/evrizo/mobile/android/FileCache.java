package com.evrizo.mobile.android;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Keyed file cache in the app's cache directory: each key is a file path under "filecache", so a
 * key such as "future_schedules/2024-05" lives in the "future_schedules" entry. Files older than
 * the CacheTtl preference (two weeks by default) are removed by purgeFiles.
 */
public class FileCache {
    private static final long DEFAULT_TTL = 1000L * 60 * 60 * 24 * 14;

    private final Context context;
    private final File root;

    private FileCache(Context context) {
        this.context = context.getApplicationContext();
        this.root = new File(this.context.getCacheDir(), "filecache");
    }

    /**
     * A handle on the app's cache; it holds no state beyond the folder, so each call makes one.
     */
    public static FileCache getInstance(Context context) {
        return new FileCache(context);
    }

    public static FileCache getCache(Context context) {
        return getInstance(context);
    }

    private File fileFor(String key) {
        return new File(root, key);
    }

    public boolean contains(String key) {
        return fileFor(key).isFile();
    }

    /**
     * Whether the entry (a folder of keys) is there to store into; it is made on first use.
     */
    public boolean hasEntry(String entry) {
        File dir = fileFor(entry);
        return dir.isDirectory() || dir.mkdirs();
    }

    public String getString(String key) {
        return readFile(key);
    }

    public void put(String key, String value) {
        writeFile(key, value);
    }

    /**
     * When the value under the key was stored; null when there is none.
     */
    public Date getDate(String key) {
        File file = fileFor(key);
        return file.isFile() ? new Date(file.lastModified()) : null;
    }

    public String readFile(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public File writeFile(String key, String value) {
        return saveFile(key, value.getBytes(StandardCharsets.UTF_8));
    }

    /** Like writeFile, for callers that handle a file that can't be written. */
    public File saveFile(String name, String value) throws FileNotFoundException {
        File file = writeFile(name, value);
        if (file == null) {
            throw new FileNotFoundException(name);
        }
        return file;
    }

    /**
     * Stores the bytes under the name and returns the file; null when it can't be written.
     */
    public File saveFile(String name, byte[] data) {
        File file = fileFor(name);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean deleteFile(String key) {
        return fileFor(key).delete();
    }

    /**
     * Deletes a file by its absolute path, or by its key.
     */
    public boolean remove(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isAbsolute() ? file.delete() : deleteFile(path);
    }

    /**
     * Deletes the files older than the cache TTL and returns how many went.
     */
    public int purgeFiles() {
        long ttl = PreferenceManager.getDefaultSharedPreferences(context).getLong("CacheTtl", DEFAULT_TTL);
        return purge(root, System.currentTimeMillis() - ttl);
    }

    private int purge(File dir, long before) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += purge(file, before);
            } else if (file.lastModified() < before && file.delete()) {
                count++;
            }
        }
        return count;
    }
}
