package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when binder name/cover are clicked.
 */
public interface OnBinderSettingsClickedCallback {

    /**
     * Receives notification that binder name is clicked.
     *
     * @param binderId the binder id
     */
    void OnBinderSettingsClicked(String binderId);
}
