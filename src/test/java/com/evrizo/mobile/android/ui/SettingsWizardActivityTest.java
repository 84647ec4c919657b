package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.PreferenceStore.TransferPolicy;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The transfer page of the settings: the stored policy is shown, a new choice is stored, OK closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvrizoApplication.class)
public class SettingsWizardActivityTest {

    @Test
    public void storesTheChosenTransferPolicy() {
        PreferenceStore.getInstance().putInt(PreferenceKey.UserSeletedTransfer, TransferPolicy.ALWAYS_BLIND_TRANSFER.ordinal());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsWizardActivity.class).putExtra("transfer", true);
        SettingsWizardActivity activity = Robolectric.buildActivity(SettingsWizardActivity.class, intent).setup().get();

        assertTrue(((RadioButton) activity.findViewById(R.id.blind)).isChecked());
        ((RadioButton) activity.findViewById(R.id.attended)).performClick();
        assertEquals(TransferPolicy.ALWAYS_ATTENDED_TRANSFER.ordinal(),
                PreferenceStore.getInstance().getInt(PreferenceKey.UserSeletedTransfer, -1));

        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }
}
