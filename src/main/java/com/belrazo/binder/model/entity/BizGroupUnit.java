package com.belrazo.binder.model.entity;

/**
 * A unit of an organization's directory; the object id is the org id.
 */
public class BizGroupUnit extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * The unit's place in the directory; 0 when none is stored.
     */
    public float getOrderNumber() {
        return super.getPropertyFloatValue("order_number", 0f);
    }
}
