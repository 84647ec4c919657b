package com.belrazo.binder.sdk;

/**
 * This interface defines the callback methods for sharing a resource.
 */
public interface ShareResourceCallback {

    /**
     * Receives notification that the resource is shared.
     *
     * @param type the type of the resource
     * @param resourceId   the url of the shared resource
     */
    void shareResource(String type, String resourceId);

    /**
     * Receives the failure reason when sharing resource failed.
     *
     * @param errCode the error code of share resource failed
     * @param errMsg  the error message of share resource failed
     */
    void shareResourceFailed(int errCode, String errMsg);
}
