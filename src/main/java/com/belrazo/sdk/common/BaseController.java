package com.belrazo.sdk.common;

/**
 * Parent interface for Controller of UI
 */

public interface BaseController {

    /**
     * Clean up
     */
    void cleanup();
}
