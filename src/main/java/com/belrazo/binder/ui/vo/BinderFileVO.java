/*
 * Carries the ids of a binder file together with a signFile flag. It converts them to a BinderFile
 * or a SignatureFile, both filled with the same objectId and itemId.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

public class BinderFileVO extends EntityVO {
    public static final String KEY = "BinderFileVO";
    /**
     * Starts false; copyFrom and both conversions leave it untouched, so callers set it
     * themselves.
     */
    private boolean signFile = false;

    public void copyFrom(BinderFile file) {
        setObjectId(file.getObjectId());
        setItemId(file.getId());
    }

    public boolean isSignFile() {
        return signFile;
    }

    public void setSignFile(boolean signFile) {
        this.signFile = signFile;
    }

    public BinderFile toBinderFile() {
        BinderFile file = new BinderFile();
        file.setObjectId(getObjectId());
        file.setId(getItemId());
        return file;
    }

    public SignatureFile toSignatureFile() {
        SignatureFile file = new SignatureFile();
        file.setObjectId(getObjectId());
        file.setId(getItemId());
        return file;
    }
}
