/*
 * Tag entity whose key and value are read from the base entity's "key" and "value" properties.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

public class MxTag extends EntityBase {

    public String getKey() {
        return getProperty("key");
    }

    public String getValue() {
        return getProperty("value");
    }
}
