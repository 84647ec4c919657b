package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;

import java.util.ArrayList;

/**
 * The outbound caller ID row of the presence menu: shows the line that outgoing calls present,
 * opens {@link CallerIdDialogFragment} (request code 1001) on a tap, and stores the line picked.
 */
public class CallerIdViewController {

    private Fragment fragment;
    private View layout;
    private CallerId callerId;

    public void bind(final Fragment fragment, View layout) {
        this.fragment = fragment;
        this.layout = layout;
        if (layout == null) {
            return;
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallerIdDialogFragment dialog = new CallerIdDialogFragment();
                dialog.setTargetFragment(fragment, 1001);
                dialog.show(fragment.getFragmentManager(), "outboundCallerIdFragment");
            }
        });
        showCallerId();
    }

    /** The row shows only when the server enables the outbound caller ID feature. */
    public void refreshVisibility() {
        if (layout != null) {
            layout.setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public void fetchCallerIds() {
        if (!isEnabled()) {
            return;
        }
        CallerIdManager.getInstance().fetchStatus(new CallerIdManager.CallerIdListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                showCallerId();
            }

            @Override
            public void onLoaded(ArrayList<CallerId> callerIds) {
                if (callerIds != null && callerIds.size() > 0) {
                    callerId = callerIds.get(0);
                }
                showCallerId();
            }
        });
    }

    /** Stores the line picked in {@link CallerIdDialogFragment}, then shows the new status. */
    public void saveCallerId(Intent data) {
        CallerId chosen = data.getParcelableExtra("callerid");
        if (chosen == null) {
            return;
        }
        CallerIdManager.getInstance().updateGroupType(chosen.getGroupId(), chosen.getLineType(), new CallerIdManager.CallerIdListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_set_caller_id, Toast.LENGTH_SHORT);
            }

            @Override
            public void onLoaded(ArrayList<CallerId> callerIds) {
                fetchCallerIds();
            }
        });
    }

    private boolean isEnabled() {
        return PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureOutboundCallerId, false);
    }

    private void showCallerId() {
        if (layout == null || fragment.getActivity() == null) {
            return;
        }
        TextView text = layout.findViewById(R.id.text2);
        if (text != null) {
            text.setText(CallerIdManager.getInstance().getDisplayName(callerId, fragment.getActivity()));
        }
    }
}
