package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.common.BaseController;

/**
 * Launches the file screens as activities rather than fragments.
 */
public interface FileController extends BaseController {

    /**
     * Starts the files activity.
     */
    void startFileActivity();

    /**
     * Starts the sign file activity.
     */
    void startSignFileActivity();
}
