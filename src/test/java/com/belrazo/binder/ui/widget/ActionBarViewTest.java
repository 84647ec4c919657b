package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fragment's bar configuration sets up the bar, and button clicks come back by id and tag. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarViewTest {

    @Test
    public void configurationShowsButtonsAndClicksCarryTheirTags() {
        ActionBarView bar = new ActionBarView(RuntimeEnvironment.getApplication());
        final View[] clicked = new View[1];
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        bar.setActionBarConfiguration(new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle("Files");
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsNormal(R.string.Cancel, "cancel");
            }
        });

        assertEquals("Files", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(bar.isBackOnLeft());
        bar.findViewById(R.id.btn_right_text).performClick();
        assertEquals(R.id.btn_right_text, clicked[0].getId());
        assertEquals("cancel", clicked[0].getTag());

        // A plain left button is no back button; hiding the right one hides all its forms.
        bar.showLeftButtonAsNormal(R.string.Close);
        assertFalse(bar.isBackOnLeft());
        bar.showRightButtonAsImage(R.drawable.ic_chevron_left);
        bar.hideRightButton();
        assertEquals(View.GONE, bar.findViewById(R.id.btn_right_text).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.btn_right_image).getVisibility());
    }
}
