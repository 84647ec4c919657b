package com.belrazo.binder.ui.meet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.R;

/**
 * Tells the host of a locked meet who is knocking to be let in: one name, two names, or a name
 * and how many others. Deny (R.id.btn_deny) and, for a single person, approve (R.id.btn_approve)
 * go to the click listener, as does the bottom link (R.id.bottom) to the full participant list.
 */
public class KnockInMeetDlg extends DialogFragment {

    public interface OnCancelListener {
        void onCancel();
    }

    private String knockerName;
    private String secondKnockerName;
    private int count;
    private boolean showApprove;
    private View.OnClickListener clickListener;
    private OnCancelListener cancelListener;
    private TextView msgView;

    public static class Builder {
        private String knockerName;
        private String secondKnockerName;
        private int count;
        private boolean showApprove;

        public Builder knockerName(String knockerName) {
            this.knockerName = knockerName;
            return this;
        }

        public Builder secondKnockerName(String secondKnockerName) {
            this.secondKnockerName = secondKnockerName;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder showApprove(boolean showApprove) {
            this.showApprove = showApprove;
            return this;
        }

        public KnockInMeetDlg build(View.OnClickListener listener, OnCancelListener cancelListener) {
            KnockInMeetDlg dlg = new KnockInMeetDlg();
            dlg.knockerName = knockerName;
            dlg.secondKnockerName = secondKnockerName;
            dlg.count = count;
            dlg.showApprove = showApprove;
            dlg.clickListener = listener;
            dlg.cancelListener = cancelListener;
            return dlg;
        }
    }

    public void setMsg(String name) {
        knockerName = name;
        secondKnockerName = null;
        count = 0;
        updateMessage();
    }

    public void setMsg(String name, String name2) {
        knockerName = name;
        secondKnockerName = name2;
        count = 0;
        updateMessage();
    }

    public void setMsg(String name, int others) {
        knockerName = name;
        secondKnockerName = null;
        count = others;
        updateMessage();
    }

    String getText() {
        if (count > 0) {
            return getString(R.string.knock_in_name_and_others, knockerName, count);
        } else if (secondKnockerName != null) {
            return getString(R.string.knock_in_two_names, knockerName, secondKnockerName);
        }
        return getString(R.string.knock_in_one_name, knockerName);
    }

    private void updateMessage() {
        if (msgView != null && isAdded()) {
            msgView.setText(getText());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_knock_in_meet, container, false);
        msgView = (TextView) view.findViewById(R.id.tv_knock_in_msg);
        msgView.setText(getText());
        View approve = view.findViewById(R.id.btn_approve);
        approve.setVisibility(showApprove ? View.VISIBLE : View.GONE);
        approve.setOnClickListener(clickListener);
        view.findViewById(R.id.btn_deny).setOnClickListener(clickListener);
        view.findViewById(R.id.bottom).setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
