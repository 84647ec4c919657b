package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;

/**
 * The one screen of a running meet or call. Its mode picks the fragment it holds: 0 a one-to-one
 * audio call (AudioCallFragment), 1 a phone-system call (PBXCallFragment), 2 a meet
 * (LiveMeetFragment). The start extras become the fragment's arguments. Started again while
 * open (from the floating view or the notification), it keeps the fragment it has.
 */
public class LiveMeetActivity extends MXActivity {
    public static final String EXTRA_MODE = "live_meet_mode";
    public static final String EXTRA_CALL_ID = "call_id";
    public static final String EXTRA_CALL_TYPE = "call_type";
    private static final String TAG_FRAGMENT = "live_meet_fragment";

    public static Intent getStartIntent(Context context, Bundle extras, int mode) {
        Intent intent = new Intent(context, LiveMeetActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_MODE, mode);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getStartIntent(Context context, int callId, int callType, int mode) {
        Intent intent = getStartIntent(context, null, mode);
        intent.putExtra(EXTRA_CALL_ID, callId);
        intent.putExtra(EXTRA_CALL_TYPE, callType);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    static Fragment createFragment(int mode) {
        switch (mode) {
            case 0:
                return new AudioCallFragment();
            case 1:
                return PBXCallFragment.newInstance();
            default:
                return new LiveMeetFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
            Fragment fragment = createFragment(getIntent().getIntExtra(EXTRA_MODE, 2));
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TAG_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
