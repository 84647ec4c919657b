/*
 * View contract for the editor: showSignature takes a stored image path, or null when there is
 * nothing to show.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpView;

public interface SignatureEditView extends MvpView {
    void showSignature(String path);
}
