package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The one screen of a running meet or call. Its mode picks the fragment it holds: 0 a one-to-one
 * audio call (AudioCallFragment), 1 a phone-system call (PBXCallFragment), 2 a meet
 * (LiveMeetFragment). The start extras become the fragment's arguments. Started again while
 * open (from the floating view or the notification), it keeps the fragment it has. While it is up
 * it answers the meet's invite controls (ACTION_INVITE_PEOPLE, invite type INVITE_TYPE_JOIN_MEET):
 * the org's members to check, and the checked ones handed to the meet
 * (ACTION_INVITEE_MEMBER_TO_LIVE_MEET).
 */
public class LiveMeetActivity extends MXActivity {
    public static final String EXTRA_MODE = "live_meet_mode";
    public static final String EXTRA_CALL_ID = "call_id";
    public static final String EXTRA_CALL_TYPE = "call_type";
    private static final String TAG_FRAGMENT = "live_meet_fragment";

    private final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(AppDefs.ARG_INVITE_TYPE, 0) == AppDefs.INVITE_TYPE_JOIN_MEET) {
                pickInvitees();
            }
        }
    };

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
        LocalBroadcastManager.getInstance(this).registerReceiver(inviteReceiver,
                new IntentFilter(SdkIntent.ACTION_INVITE_PEOPLE));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteReceiver);
        super.onDestroy();
    }

    /**
     * The org's other members, to check, over the screen that asked (the meet or its participants);
     * Invite hands the checked ones to the meet.
     */
    private void pickInvitees() {
        new BizGroupInteractorImpl().retrieveGroupMembers(null, 0, 200, new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onCompleted(List<BizGroupMember> members) {
                final List<ContactInfo> contacts = new ArrayList<>();
                for (BizGroupMember member : members) {
                    if (!member.isMyself()) {
                        contacts.add(ContactInfo.wrap(member));
                    }
                }
                String[] names = new String[contacts.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = contacts.get(i).getDisplayName();
                }
                Activity top = ApplicationDelegate.getTopActivity();
                new AlertDialog.Builder(top != null ? top : LiveMeetActivity.this)
                        .setTitle(R.string.Invite)
                        .setMultiChoiceItems(names, null, (dialog, which, checked) -> contacts.get(which).setChecked(checked))
                        .setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.Invite, (dialog, which) -> {
                            List<ContactInfo> invitees = new ArrayList<>();
                            for (ContactInfo contact : contacts) {
                                if (contact.isChecked()) {
                                    invitees.add(contact);
                                }
                            }
                            BusProvider.getInstance().post(new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_LIVE_MEET));
                        })
                        .show();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
