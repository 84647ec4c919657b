package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 *
 * To present the decline sign panel.
 * <p>
 */
public class DeclineSignReasonFragment extends MvpFragment<DeclineSignPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, DeclineSignView {
    private EditText reasonEditText;
    private SignatureFile signFile;
    private String creatorName;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            if (!AndroidUtils.checkNetwork(getContext()))
                return;

            Intent data = new Intent();
            data.putExtra("KEY_DECLINE_REASON", reasonEditText.getText().toString());
            data.putExtra("BinderObjectVO", (Parcelable) getArguments().getParcelable("BinderObjectVO"));
            data.putExtra("KEY_SIGN_FILE", (Parcelable) getArguments().getParcelable("KEY_SIGN_FILE"));
            getActivity().setResult(Activity.RESULT_OK, data);
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void declineSignSuccess() {
        Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showFileWasDeletedError() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFileDeleted() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {

            @Override
            public void onCancelled() {
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean b) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(signFile.getName());
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsNormal(R.string.Decline);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new DeclineSignPresenterImpl();

        signFile = getArguments().getParcelable("KEY_SIGN_FILE");
        if (signFile != null) {
            creatorName = UserNameUtil.getActorFullName(signFile.getCreator());
        }

        BinderObjectVO binderObjectVO = null;
        if (super.getArguments() != null) {
            binderObjectVO = Parcels.unwrap(super.getArguments().getParcelable("BinderObjectVO"));
        }

        if (binderObjectVO != null) {
            mPresenter.initialize(binderObjectVO);
            mPresenter.setSignFile(signFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reasonEditText = (EditText) view.findViewById(R.id.et_reason);
        TextView text = (TextView) view.findViewById(R.id.tv_max_characters);

        int max = 100;
        text.setText("(" + getString(R.string.Max_number_characters, max) + ")");
        mPresenter.onViewCreate(this);
    }
}
