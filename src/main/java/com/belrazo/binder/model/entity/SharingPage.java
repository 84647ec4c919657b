/*
 * Wraps a shared page entity and exposes its page_type property as an int, with constants naming
 * known type codes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

public class SharingPage extends EntityBase {
    public static final int TYPE_WHITEBOARD = 0;
    public static final int TYPE_NOT_SUPPORTED = 1;
    public static final int TYPE_IMAGE = 10;
    public static final int TYPE_WEB = 20;
    public static final int TYPE_SCREENSHARE = 80;
    private MxBinderSdk sdk;
    /**
     * The SDK is kept in this class's own field rather than passed to the superclass constructor.
     */
    public SharingPage(MxBinderSdk sdk, String userId, String pageId) {
        super(userId, pageId);
        this.sdk = sdk;
    }

    public int getPageType() {
        return this.getPropertyIntValue("page_type");
    }
}
