package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * A page element to be signed. Local signing is kept on the client until it is sent.
 */
public class BinderSignatureElement extends BinderPageElement {
    private boolean localSigned;

    public boolean isLocalSigned() {
        return localSigned;
    }

    public void setLocalSigned(boolean localSigned) {
        this.localSigned = localSigned;
    }

    public boolean isSigned() {
        return super.getPropertyBoolValue("is_signed");
    }

    /**
     * The signee the element is assigned to, or null.
     */
    public BinderSignee getSignee() {
        String id = super.getProperty("signee");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderSignee signee = new BinderSignee();
        signee.setId(id);
        signee.setObjectId(mObjectId);
        return signee;
    }
}
