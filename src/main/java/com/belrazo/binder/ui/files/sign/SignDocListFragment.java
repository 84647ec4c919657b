package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

/**
 *
 * To present the sign file list.
 * <p>
 */
public class SignDocListFragment extends MvpListFragment<SignDocListPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, SignDocListView {
    private SignFileAdapter adapter;
    private SignatureFile signFile;
    private String creatorName;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SignFileAdapter(getContext());
        setListAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void navToContinuePrepSign(BinderObject binderObject, SignatureFile signFile) {
        Navigator.navigateToContinuePrepareSignAtFile(getContext(), binderObject, signFile, false);
    }

    @Override
    public void navToSign(BinderObject binderObject, SignatureFile signFile) {
        Navigator.navigateToSignAtFile(getContext(), binderObject, signFile, false);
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
    public void setListItems(List<SignatureFile> signFiles) {
        if (signFiles == null || adapter == null) return;
        adapter.clear();
        adapter.addAll(signFiles);
        adapter.sort(updatedTimeComparator);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean b) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Documents_to_Sign);
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SignDocListPresenterImpl();

        UserBinderVO userBinderVO = null;
        if (super.getArguments() != null) {
            userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        }

        if (userBinderVO != null) {
            mPresenter.initialize(userBinderVO);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SignatureFile file = adapter.getItem(position);
        if (file != null) {
            creatorName = UserNameUtil.getActorFullName(file.getCreator());
            Navigator.navigateToViewSignAtFile(getContext(), mPresenter.getBinderObject(), file, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            SignatureFile file = data.getParcelableExtra("KEY_SIGN_FILE");
            if (file == null) {
                file = signFile;
            }
            if (this.mPresenter != null) {
                this.mPresenter.declineSign(file, reason);
            }
        }
    }

    private class SignFileAdapter extends EnhancedArrayAdapter<SignatureFile> {
        public SignFileAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            SignatureFile file = getItem(position);
            ((SignFileViewHolder) view.getTag()).bind(file);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            SignFileViewHolder holder = new SignFileViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_sign_file_list_item, null);
            holder.declineButton = (Button) view.findViewById(R.id.btn_decline);
            holder.signButton = (Button) view.findViewById(R.id.btn_sign);
            holder.fileNameView = (TextView) view.findViewById(R.id.tv_file_name);
            view.setTag(holder);
            return view;
        }

        private class SignFileViewHolder implements View.OnClickListener {
            Button declineButton;
            Button signButton;
            TextView fileNameView;

            void bind(SignatureFile file) {
                fileNameView.setText(file.getName());
                signButton.setTag(file);
                declineButton.setTag(file);
                declineButton.setOnClickListener(this);
                signButton.setOnClickListener(this);
                signButton.setText(R.string.SIGN);
                declineButton.setText(R.string.Decline);
                declineButton.setEnabled(mPresenter.getBinderObject().canWrite());
                signButton.setEnabled(mPresenter.getBinderObject().canWrite());
                int color = signButton.isEnabled() ? R.color.mxColorDanger : R.color.mxCommon5;
                declineButton.setTextColor(ContextCompat.getColor(SignFileAdapter.this.getContext(), color));
            }

            @Override
            public void onClick(View view) {
                if (!AndroidUtils.checkNetwork(view.getContext()))
                    return;

                int id = view.getId();
                if (id == R.id.btn_sign) {
                    SignatureFile file = (SignatureFile) signButton.getTag();
                    creatorName = UserNameUtil.getActorFullName(file.getCreator());
                    startSignOrPrepare(file);
                } else if (id == R.id.btn_decline) {
                    SignatureFile file = (SignatureFile) declineButton.getTag();
                    creatorName = UserNameUtil.getActorFullName(file.getCreator());
                    declineOrDiscardFile(file);
                }

            }
        }
    }

    private void declineOrDiscardFile(SignatureFile file) {
        if (file.getSignStatus() == 20) {
            signFile = file;
            if (this.mPresenter != null) {
                Bundle bundle = new Bundle(getArguments());
                bundle.putParcelable("KEY_SIGN_FILE", file);
                BinderObjectVO binderObjectVO = new BinderObjectVO();
                binderObjectVO.copyFrom(this.mPresenter.getBinderObject());
                bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
                UIDevice.showAdaptiveUIForResult(getActivity(), this, 125, Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), bundle);
            }
        } else {
            if (file.getSignStatus() == 10 && this.mPresenter != null) {
                this.mPresenter.discardFile(file);
            }
        }
    }

    private void startSignOrPrepare(SignatureFile file) {
        if (mPresenter != null) {
            if (file.getSignStatus() == 20) {
                mPresenter.startSign(file);
            } else if (file.getSignStatus() == 10) {
                mPresenter.continuePrepareDoc(file);
            }
        }
        close();
    }

    private Comparator<SignatureFile> updatedTimeComparator = new Comparator<SignatureFile>() {

        @Override
        public int compare(SignatureFile lhs, SignatureFile rhs) {
            long leftTime = lhs.getUpdatedTime();
            long rightTime = rhs.getUpdatedTime();
            if (leftTime < rightTime) {
                return 1;
            }
            if (leftTime > rightTime) {
                return -1;
            }
            return 0;
        }
    };
}
