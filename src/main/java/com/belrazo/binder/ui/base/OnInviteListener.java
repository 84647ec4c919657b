/*
 * Callback that receives the bundled data when a next button is clicked.
 */
package com.belrazo.binder.ui.base;

import android.os.Bundle;

public interface OnInviteListener {

    void onNextButtonClick(Bundle data);
}
