package com.belrazo.binder.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings menu narrowed by a keyword matches labels, details and subtitles, ignoring case. */
@RunWith(RobolectricTestRunner.class)
public class CellMenuFilterTest {

    private int filter(CellMenuPreferenceFilterAdapter adapter, String keyword) throws InterruptedException {
        final int[] count = {-1};
        adapter.getFilter().filter(keyword, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int c) {
                count[0] = c;
            }
        });
        long end = SystemClock.uptimeMillis() + 5000;
        while (count[0] < 0 && System.currentTimeMillis() < System.currentTimeMillis() + 5000) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (SystemClock.uptimeMillis() > end) {
                break;
            }
        }
        return count[0];
    }

    @Test
    public void keywordNarrowsTheRowsAndAnEmptyOneRestoresThem() throws InterruptedException {
        CellMenuPreferenceFilterAdapter adapter = new CellMenuPreferenceFilterAdapter(RuntimeEnvironment.getApplication());
        adapter.add(new CellMenuRowItem(null, null, "Email", "ann@example.com", 0));
        adapter.add(new CellMenuRowItem(null, "Mobile", "Phone", "555", 0));
        adapter.add(new CellMenuRowItem(null, null, "Address", "Main St", 0));

        assertEquals(2, filter(adapter, "MAI"));
        assertEquals("Email", adapter.getItem(0).getProvidedLabel().toString());
        assertEquals(1, filter(adapter, "mobile"));
        assertEquals(3, filter(adapter, ""));
    }
}
