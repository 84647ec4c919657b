/*
 * Shows the dial-in details of the current meet and places the phone call. onCreate makes the
 * presenter, onViewCreated binds the text views and attaches it so it can fill in the meet id,
 * participant number and first call-in number, onDestroyView detaches it and onDestroy cleans it
 * up. Tapping the location opens a region picker whose result returns through onActivityResult
 * into setLocationNumber. Tapping the number asks for confirmation, then the presenter builds the
 * dial string and asks for call permission through requestCallPermission; when the system has to
 * ask, the pending callback is completed in onRequestPermissionsResult.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.StringUtils;

public class DialInFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, DialInView {
    private final static String TAG = DialInFragment.class.getSimpleName();

    /**
     * Request codes tell the region-picker result and the call-permission result apart in their
     * callbacks.
     */
    private static final int REQUEST_CODE_SELECT_PHONE_NUMBER = 11;
    private static final int REQUEST_CODE_PERMISSION_CALL = 114;

    private TextView meetIdView;
    private TextView participantNumberView;
    private TextView locationView;
    private TextView numberView;
    private TextView meetInfoView;

    private DialInPresenter presenter;

    /**
     * Holds one pending callback between requestPermissions and its result; a second request
     * before the result overwrites the first.
     */
    private ApiCallback<Void> callPermissionCallback;

    /**
     * Keys of the picker's result extras; onClick sends the current selection under the same
     * string values.
     */
    public static final String EXTRA_KEY_LOCATION = "extra_key_location";
    public static final String EXTRA_KEY_NUMBER = "extra_key_number";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, leaving the shown location and number
        // unchanged; on OK, data and its extras are assumed non-null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PHONE_NUMBER:
                    String location = (String) data.getExtras().get(EXTRA_KEY_LOCATION);
                    String number = (String) data.getExtras().get(EXTRA_KEY_NUMBER);
                    setLocationNumber(location, number);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This id is the action bar's right button, labelled Close in getBarConfiguration.
        if (id == R.id.btn_right_text) {
            closeAdaptiveUI();
        } else if (id == R.id.layout_location) {
            Bundle extras = new Bundle();
            // The current selection goes to the picker so it can mark it; numberView is assumed
            // bound whenever locationView is, as both are set in onViewCreated.
            if (locationView != null) {
                extras.putString("extra_key_location", locationView.getText().toString());
                extras.putString("extra_key_number", numberView.getText().toString());
            }
            UIDevice.showAdaptiveUIForResult(getActivity(), this,
                    REQUEST_CODE_SELECT_PHONE_NUMBER, Navigator.getActivity(8),
                    SelectRegionFragment.class.getName(), extras, null);
        } else if (id == R.id.tv_number) {
            onNumberClicked(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DialInPresenterImpl();
        // The presenter takes no input, so initialize gets null.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    /**
     * v is the number TextView; a null view or an empty number does nothing.
     */
    public void onNumberClicked(final View v) {
        if (v == null) {
            return;
        }

        final String number = ((TextView) v).getText().toString();
        if (StringUtils.isEmpty(number)) {
            return;
        }

        String appName = ApplicationDelegate.getContext().getPackageManager().getApplicationLabel(ApplicationDelegate.getContext().getApplicationInfo()).toString();
        // The confirm text is followed on a new line by the return text, formatted with this
        // application's label.
        String message = getString(R.string.Dial_confirm) + "\n"
                + String.format(getString(R.string.Dial_return), appName);
        MXAlertDialog.showConfirmDialog(getActivity(), null, message, R.string.Dial,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // The presenter is null after onDestroy, so a confirm that arrives later
                        // is dropped.
                        if (presenter != null) {
                            presenter.onSelectPhoneNumber(number);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The pending callback is set to null after use so a later permission result cannot run it
        // again.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CALL:
                if (callPermissionCallback != null) {
                    callPermissionCallback.onCompleted(null);
                }
                callPermissionCallback = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before the presenter is attached because onViewCreate on the
        // presenter calls the setters at once, and they skip views that are still null.
        mRootView.findViewById(R.id.layout_location).setOnClickListener(this);
        locationView = (TextView) mRootView.findViewById(R.id.tv_location);
        numberView = (TextView) mRootView.findViewById(R.id.tv_number);
        numberView.setOnClickListener(this);
        meetIdView = (TextView) mRootView.findViewById(R.id.tv_meet_id);
        participantNumberView = (TextView) mRootView.findViewById(R.id.tv_participant_number);
        meetInfoView = (TextView) mRootView.findViewById(R.id.tv_meet_info);
        meetInfoView.setText(ApplicationDelegate.getString(R.string.information));
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void requestCallPermission(final ApiCallback<Void> callback) {
        // With the permission granted and a callback given, the callback runs at once; otherwise
        // the callback, even null, is stored and the system is asked.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED && callback != null) {
            //if already have the permission
            callback.onCompleted(null);
            return;
        }
        callPermissionCallback = callback;
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.CALL_PHONE},
                REQUEST_CODE_PERMISSION_CALL);
    }

    @Override
    public void setLocationNumber(String location, String number) {
        if (locationView != null) {
            if (!StringUtils.isEmpty(location)) {
                locationView.setText(location);
            }
        }

        if (numberView != null) {
            if (!StringUtils.isEmpty(number)) {
                numberView.setText(number);
            }
        }
    }

    @Override
    public void setMeetId(String meetId) {
        if (meetIdView != null) {
            if (!TextUtils.isEmpty(meetId)) {
                // Inserts a space after every full group of three characters: "123456789" becomes
                // "123 456 789 " and "12345678" becomes "123 456 78".
                meetIdView.setText(meetId.replaceAll("(.{3})", "$1 "));
            }
        }
    }

    @Override
    public void setParticipantNumber(String participantNumber) {
        if (participantNumberView != null) {
            if (!StringUtils.isEmpty(participantNumber)) {
                participantNumberView.setText(participantNumber);
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showPreviousData) {
        SimpleBarConfiguration config = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Dial_in);
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
        return config;
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

}
