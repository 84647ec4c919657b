/*
 * View side of the region picker, which receives the list of phone-number entries to display.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

import java.util.List;

public interface SelectRegionView extends MvpView {

    void setListItems(List<MxSession.PhoneNumberInfo> items);

}
