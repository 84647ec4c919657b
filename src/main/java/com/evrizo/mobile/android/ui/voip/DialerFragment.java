package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.VoipDialerBinding;

/**
 * The dialpad: digits typed into the number field, then a call to that number or, when it was
 * opened for a call's transfer, that call transferred to it.
 */
public class DialerFragment extends DialogFragment {
    private static final String ARG_TRANSFER_CALL_ID = "transferCallId";

    private VoipDialerBinding binding;

    /** A dialer that transfers the call with this id to the number typed. */
    public static DialerFragment newTransferDialer(String callId) {
        DialerFragment dialer = new DialerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRANSFER_CALL_ID, callId);
        dialer.setArguments(args);
        return dialer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.voip_dialer, container, false);
        binding.setPresenter(new DialerPresenter());
        return binding.getRoot();
    }

    private String getTransferCallId() {
        return getArguments() == null ? null : getArguments().getString(ARG_TRANSFER_CALL_ID);
    }

    private String getNumber() {
        return binding.numberInput.getText().toString().trim();
    }

    /** What the dialpad's keys and buttons do. */
    public class DialerPresenter extends BaseObservable {

        public void onDigitClicked(char digit) {
            binding.numberInput.append(String.valueOf(digit));
        }

        public void onBackClicked() {
            Editable text = binding.numberInput.getText();
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        }

        public void onCallClicked() {
            if (TextUtils.isEmpty(getNumber())) {
                return;
            }
            CallManager.getInstance().placeCall2(getNumber(), getActivity(), null, null);
            dismiss();
        }

        public void onHideClicked() {
            dismiss();
        }

        public boolean isTransferAvailable(Context context) {
            return getTransferCallId() != null;
        }

        public void onTransferClicked() {
            Call call = EvrizoApplication.getInstance().getSession().getEngine().getCallService().getCall(getTransferCallId());
            if (call != null && !TextUtils.isEmpty(getNumber())) {
                call.transferTo(getNumber());
                dismiss();
            }
        }
    }
}
