package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.MxTag;

/**
 * A key/value tag of a board, the same model as MxTag: its name is the tag's key.
 */
public class BinderTag extends MxTag {

    public String getName() {
        return getKey();
    }
}
