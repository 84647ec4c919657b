package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file cache behind the cache purge job and the stored future presence schedules. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void purgeRemovesOnlyFilesOlderThanTheCacheTtl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileCache cache = FileCache.getInstance(context);
        File old = cache.saveFile("future_schedules/2020-01", "{\"presence\":[]}");
        File fresh = cache.saveFile("dist_groups.json", "[]");
        old.setLastModified(System.currentTimeMillis() - 15 * DAY);
        fresh.setLastModified(System.currentTimeMillis() - 13 * DAY);

        assertEquals(1, cache.purgeFiles());
        assertFalse(cache.contains("future_schedules/2020-01"));
        assertEquals("[]", cache.readFile("dist_groups.json"));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("CacheTtl", 7 * DAY).commit();
        assertEquals("a shorter CacheTtl purges younger files", 1, cache.purgeFiles());
        assertNull(cache.getDate("dist_groups.json"));
    }

    @Test
    public void keysAreStoredUnderTheirEntry() {
        FileCache cache = FileCache.getCache(RuntimeEnvironment.getApplication());
        assertTrue(cache.hasEntry("future_schedules"));
        assertFalse(cache.contains("future_schedules/2024-05"));

        cache.put("future_schedules/2024-05", "body");
        assertTrue(cache.contains("future_schedules/2024-05"));
        assertEquals("body", cache.getString("future_schedules/2024-05"));
        assertTrue(cache.remove("future_schedules/2024-05"));
        assertNull(cache.getString("future_schedules/2024-05"));
    }
}
