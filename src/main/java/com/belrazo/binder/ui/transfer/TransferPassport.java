/*
 * Optional hooks an API may implement; onUpload calls inputPassport instead of downloading when
 * checkPassport returns true.
 */
package com.belrazo.binder.ui.transfer;

public interface TransferPassport {

    public boolean checkPassport();

    public void inputPassport();
}
