/*
 * Supplies one contacts entry row as a view delegate. onCreateView inflates the row and keeps it
 * in rootView, and onViewCreated then sets its logo background and title, so onCreateView must run
 * before onViewCreated.
 */
package com.belrazo.binder.ui.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;

public class DeviceContactsProviderImpl implements ContactServiceProvider {

    private View rootView;

    @Override
    public void initialize(MvpPresenter presenter) {

    }

    @Override
    public View onCreateView(Fragment fragment, LayoutInflater inflater) {
        // Inflating with a null root means no parent is attached, so the caller adds the returned
        // view itself and the layout's root layout params are not applied.
        rootView = inflater.inflate(R.layout.item_other_contact_list, null);
        return rootView;
    }

    @Override
    public void onViewCreated() {
        // Relies on rootView from onCreateView; the layout must contain both iv_logo and tv_title.
        RoundedImageView ivLogo = (RoundedImageView)rootView.findViewById(R.id.iv_logo);
        ivLogo.setBackgroundResource(R.drawable.contacts_cell_phone);
        TextView textView = (TextView)rootView.findViewById(R.id.tv_title);
        textView.setText(R.string.Mobile_Contacts);
    }

    @Override
    public void onViewDestroyed() {

    }


}
