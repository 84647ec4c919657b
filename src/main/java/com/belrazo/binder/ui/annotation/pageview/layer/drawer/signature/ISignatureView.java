package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

/**
 * Interface for SignatureView
 */
public interface ISignatureView {

    /**
     * Initialize the view
     *
     * @param path    path to save signature image
     * @param userId  id of the user
     * @param initial whether it is user initial
     */
    void init(String path, String userId, boolean initial);

    /**
     * Save the signature
     *
     * @return false if there is no signature, true otherwise
     */
    boolean save();
}
