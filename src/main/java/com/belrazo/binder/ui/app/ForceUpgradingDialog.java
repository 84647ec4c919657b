/*
 * Dialog fragment offering update and later buttons, whose behaviour depends on the upgrade type
 * passed in its arguments. newInstance stores the type and an APK name in the arguments bundle,
 * and onCreateView reads the type back. onClick dismisses the dialog and reports the choice to the
 * hosting context if it implements OnForceUpgradingListener. The listener is captured in onAttach
 * and cleared in onDetach, so callbacks reach only an attached host.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.R;

public class ForceUpgradingDialog extends DialogFragment implements View.OnClickListener {

    public static final int FORCE_UPGRADE_TYPE = 1;
    public static final int NORMAL_UPGRADE_TYPE = 2;

    public static final String UPGRADE_TYPE = "upgrade_type";
    public static final String APK_NAME = "apk_name";

    /**
     * Starts as normal, but onCreateView overwrites it from the arguments. getInt yields 0 when
     * the key is absent, and 0 matches neither type.
     */
    private int upgradeType = NORMAL_UPGRADE_TYPE;

    private OnForceUpgradingListener listener;

    /**
     * Use this factory rather than the bare constructor, because onCreateView and onClick read
     * both values from the arguments.
     */
    public static ForceUpgradingDialog newInstance(int upgradeType, String apkName) {
        ForceUpgradingDialog dialog = new ForceUpgradingDialog();
        Bundle args = new Bundle();
        args.putInt(UPGRADE_TYPE, upgradeType);
        args.putString(APK_NAME, apkName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof OnForceUpgradingListener) {
            listener = (OnForceUpgradingListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_update) {
            // The dialog is dismissed before the listener call, so the host acts after the dialog
            // is gone.
            dismiss();
            if (listener != null) {
                // A force upgrade calls onVersionUpgradeNow without the APK name, and a normal
                // upgrade passes the name from the arguments. Any other type makes no call at all.
                if (upgradeType == FORCE_UPGRADE_TYPE) {
                    listener.onVersionUpgradeNow();
                } else if (upgradeType == NORMAL_UPGRADE_TYPE) {
                    listener.onNormalVersionUpgradeNow(getArguments().getString(APK_NAME));
                }
            }
        } else if (id == R.id.btn_later) {
            dismiss();
            if (listener != null) {
                listener.onVersionUpgradeLater();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.upgradeType = getArguments().getInt(UPGRADE_TYPE);
        View view = inflater.inflate(R.layout.layout_force_upgrading, container, false);
        Button btnUpdate = (Button) view.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        Button btnLater = (Button) view.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps a detached host from receiving clicks or being held by the
        // dialog.
        this.listener = null;
        super.onDetach();
    }

    public interface OnForceUpgradingListener {

        void onVersionUpgradeNow();

        void onVersionUpgradeLater();

        void onNormalVersionUpgradeNow(String apkName);
    }
}
