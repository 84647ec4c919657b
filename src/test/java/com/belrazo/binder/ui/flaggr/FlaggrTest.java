package com.belrazo.binder.ui.flaggr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feature flags come from the R.bool resources once Flaggr is initialized. */
@RunWith(RobolectricTestRunner.class)
public class FlaggrTest {

    @Test
    public void readsTheFlagsOfTheResources() {
        Flaggr flaggr = Flaggr.getInstance();
        flaggr.initialize(RuntimeEnvironment.getApplication());
        assertTrue(flaggr.isEnabled(R.bool.enable_todo));
        // The commercial PDF viewer is not in the build, so its flag is off.
        assertFalse(flaggr.isEnabled(R.bool.enable_native_pdf));
        // An id that is no bool resource is an unknown flag: off.
        assertFalse(flaggr.isEnabled(R.string.Cancel));
    }
}
