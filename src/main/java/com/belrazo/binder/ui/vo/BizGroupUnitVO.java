/*
 * Converts between a BizGroupUnit entity and this view object, holding the entity's id as itemId
 * and its objectId as objectId. toBizGroupUnit builds a fresh entity from those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

public class BizGroupUnitVO extends EntityVO {
    public static final String KEY = "BizGroupUnitVO";

    public void copyFrom(BizGroupUnit unit) {
        setObjectId(unit.getObjectId());
        setItemId(unit.getId());
    }

    public BizGroupUnit toBizGroupUnit() {
        BizGroupUnit unit = new BizGroupUnit();
        unit.setObjectId(this.getObjectId());
        unit.setId(this.getItemId());
        return unit;
    }
}
