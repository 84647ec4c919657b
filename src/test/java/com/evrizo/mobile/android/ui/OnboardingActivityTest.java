package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.fragments.OnboardingCollaborationFragment;
import com.evrizo.mobile.android.ui.fragments.OnboardingSettingsFragment;

import androidx.fragment.app.FragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first-run tour: contacts, phone and settings pages, with a collaboration page only where collaboration is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvrizoApplication.class)
public class OnboardingActivityTest {

    private static FragmentPagerAdapter pages(boolean collaboration) {
        PreferenceStore.getInstance().putBoolean(PreferenceKey.FeatureCollaboration, collaboration);
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        return (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    @Test
    public void addsTheCollaborationPageOnlyWithCollaboration() {
        FragmentPagerAdapter without = pages(false);
        assertEquals(3, without.getCount());
        assertTrue(without.getItem(2) instanceof OnboardingSettingsFragment);

        FragmentPagerAdapter with = pages(true);
        assertEquals(4, with.getCount());
        assertTrue(with.getItem(2) instanceof OnboardingCollaborationFragment);
    }
}
