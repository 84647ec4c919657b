/*
 * Shows every signee of one signature file, in signing order, with each signee's status. onCreate
 * reads the file and its binder from the fragment arguments and configures a SignStatusPresenter.
 * onViewCreated attaches the presenter, which starts watching the binder's signature files, and
 * fills the list adapter. If the presenter reports that the file was deleted, an alert naming the
 * creator is shown and dismissing it closes the screen. The signee rows are built by an inner
 * adapter that maps each numeric signee status to a label.
 */
package com.belrazo.binder.ui.files.sign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class SignStatusFragment extends MvpListFragment<SignStatusPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, SignStatusView {

    private SignatureFile signatureFile;
    private SigneeAdapter signeeAdapter;

    private String creatorName;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean bTopScreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(signatureFile.getName());
                actionBar.showDefaultBackButton(0);
                actionBar.showRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the left text button is handled, and it closes the screen.
        if (v.getId() == R.id.btn_left_text) {
            closeScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created first so that the argument values below can be handed to it.
        mPresenter = new SignStatusPresenterImpl();

        BinderFileVO fileVO = null;
        if (getArguments() != null) {
            // The file arrives under the "BinderFileVO" key as a Parceler-wrapped value and is
            // turned into a SignatureFile entity.
            fileVO = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            signatureFile = fileVO.toSignatureFile();
            // The creator's full name is computed once here for the deleted-file alert.
            creatorName = UserNameUtil.getActorFullName(signatureFile.getCreator());
        }

        // The binder comes from a second argument, "UserBinderVO", and only its binder id is
        // carried into a new BinderObject.
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            UserBinder userBinder = userBinderVO.toUserBinder();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(userBinder.getBinderId());
            // The binder object must be set before onViewCreated, because the presenter uses it
            // there to set up its file subscription.
            mPresenter.setBinderObject(binderObject);
        }
        if (fileVO != null) {
            mPresenter.initialize(fileVO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater objLayoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return objLayoutInflater.inflate(R.layout.layout_sign_status, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached before the adapter is built, which starts the deletion watch.
        mPresenter.onViewCreate(this);

        signeeAdapter = new SigneeAdapter(getContext());
        // The adapter is filled only here, from the file as passed in, in the order
        // getOrderedSigneesToSign returns.
        signeeAdapter.addAll(signatureFile.getOrderedSigneesToSign());
        setListAdapter(signeeAdapter);
    }

    @Override
    public void showFileWasDeletedError() {
        // The message includes the creator's name, and cancelling the dialog closes the screen.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                        closeScreen();
                    }
                });
    }

    /**
     * One row per signee, with the child views looked up once per new row and kept in a tag
     * holder.
     */
    private class SigneeAdapter extends EnhancedArrayAdapter<BinderSignee> {

        public SigneeAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int i, ViewGroup viewGroup, int resId) {
            SigneeViewHolder signeeViewHolder = new SigneeViewHolder();
            View v = LayoutInflater.from(context).inflate(R.layout.layout_signee_item, null);
            signeeViewHolder.avatar = (MXAvatarImageView) v.findViewById(R.id.iv_icon);
            signeeViewHolder.nameView = (TextView) v.findViewById(R.id.tv_name);
            signeeViewHolder.subTitleView = (TextView) v.findViewById(R.id.tv_sub_title);
            signeeViewHolder.declineReasonView = (TextView) v.findViewById(R.id.tv_decline_reason);
            signeeViewHolder.statusView = (TextView) v.findViewById(R.id.tv_status);
            // The holder is stored on the row so bindView can reuse the lookups when the row is
            // recycled.
            v.setTag(signeeViewHolder);
            return v;
        }

        @Override
        protected void bindView(View view, Context context, int i) {
            BinderSignee signee = getItem(i);
            SigneeViewHolder signeeViewHolder = (SigneeViewHolder) view.getTag();
            signeeViewHolder.bind(signee);
        }

        private class SigneeViewHolder {
            MXAvatarImageView avatar;
            TextView nameView;
            TextView subTitleView;
            TextView declineReasonView;
            TextView statusView;

            void bind(BinderSignee signee) {
                avatar.setShapeType(0);
                avatar.setAvatarPicture(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));
                nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));
                // Subtitle and decline reason are hidden first because rows are reused. Only the
                // statuses that need them make them visible again.
                subTitleView.setVisibility(View.GONE);
                declineReasonView.setVisibility(View.GONE);

                // Each signee status code maps to a label resource. Codes 0, 5 and 1 set only the
                // label. Code 4 adds a signed subtitle, code 3 adds a declined subtitle and
                // reason, and code 2 depends on whose turn it is.
                switch (signee.getStatus()) {
                    case 0:
                        statusView.setText(R.string.VOID);
                        break;

                    case 4:
                        statusView.setText(R.string.Signed);
                        subTitleView.setVisibility(View.VISIBLE);
                        // The subtitle is the Signed text, one space, then the signee's update
                        // time formatted relative to now.
                        String subTitleDone = statusView.getContext().getString(R.string.Signed) + " " + AndroidUtils.formatRelativeTimeStampString(subTitleView.getContext(), signee.getUpdatedTime());
                        subTitleView.setText(subTitleDone);
                        break;

                    case 3:
                        statusView.setText(R.string.DECLINED);
                        subTitleView.setVisibility(View.VISIBLE);
                        declineReasonView.setVisibility(View.VISIBLE);
                        // For example, a reason of "too late" gives the Declined_to_sign text, two
                        // spaces and the relative time, plus a reason line showing "too late" in
                        // quotes.
                        String subTitle = statusView.getContext().getString(R.string.Declined_to_sign) + "  " + AndroidUtils.formatRelativeTimeStampString(subTitleView.getContext(), signee.getUpdatedTime());
                        subTitleView.setText(subTitle);
                        if (!TextUtils.isEmpty(signee.getDeclineReason())) {
                            String reason = "\"" + signee.getDeclineReason() + "\"";
                            declineReasonView.setText(reason);
                        } else {
                            // An empty or null reason hides the reason line again, leaving just
                            // the subtitle.
                            declineReasonView.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        // Code 2 reads as your turn when the signee is the current user, and as
                        // signing otherwise.
                        if (signee.getActor().isMyself()) {
                            statusView.setText(R.string.YOUR_TURN);
                        } else {
                            statusView.setText(R.string.SIGNING);
                        }
                        break;

                    case 5:
                        statusView.setText(R.string.CANCELED);
                        break;

                    case 1:
                        statusView.setText(R.string.WAITING_TO_SIGN);
                        break;
                }
            }
        }
    }

    private void closeScreen() {
        // Closing is handed to UIDevice.destroyAdaptiveUI for the hosting activity rather than
        // done by this fragment.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

}
