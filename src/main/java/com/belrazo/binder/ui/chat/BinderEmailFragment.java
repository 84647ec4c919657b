/*
 * Shows a binder's email address, taken from the fragment arguments, with buttons to add it to
 * contacts or copy it to the clipboard. The fragment is the click listener for these buttons and
 * handles the action-bar text buttons in the same method. getBarConfiguration sets the title, a
 * back button or no left button, and a Cancel button on the right.
 */
package com.belrazo.binder.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BinderEmailFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    public static final String ARG_BINDER_EMAIL = "binder_email";

    /**
     * Returns "" when there are no arguments or no value for the key, so callers always get a
     * non-null string.
     */
    private String getBinderEmail() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString(ARG_BINDER_EMAIL, "");
    }

    /**
     * ACTION_INSERT_OR_EDIT lets the user create a contact or pick an existing one. The email and
     * its work type are added only when an address exists, so an empty value is never prefilled.
     * If no app can handle the intent, a Failed toast is shown.
     */
    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String binderEmail = getBinderEmail();
        if (!TextUtils.isEmpty(binderEmail)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, binderEmail);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean hideBackButton) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Email);

                if (!hideBackButton) {
                    actionBarView.showDefaultBackButton(R.string.Back);
                } else {
                    actionBarView.hideLeftButton();
                }

                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), getBinderEmail());
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstance) {
        mRootView = layoutInflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        TextView tvEmail = (TextView) view.findViewById(R.id.tv_binder_email);
        tvEmail.setText(getBinderEmail());

        Button btnAddToContacts = (Button) view.findViewById(R.id.btn_add_to_contacts);
        btnAddToContacts.setOnClickListener(this);
        Button btnCopyText = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        btnCopyText.setOnClickListener(this);

    }


}
