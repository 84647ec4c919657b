/*
 * Dial-in presenter contract with a handler for a confirmed phone number.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface DialInPresenter extends MvpPresenter<DialInView, Void> {
    void onSelectPhoneNumber(String number);
}
