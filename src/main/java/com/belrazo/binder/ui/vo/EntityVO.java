package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.i.b_2;
import org.apache.commons.lang3.i.d_2;

/**
 * Value object identified by objectId and itemId together.
 */
public class EntityVO
{
    private String itemId;

    private String objectId;

    public String getItemId()
    {
        return itemId;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    /**
     * Both ids are compared, and nulls are allowed, so two entries with both ids null are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        EntityVO entityVO = (EntityVO) obj;

        b_2 builder = new b_2();
        builder.g(objectId, entityVO.objectId);
        builder.g(itemId, entityVO.itemId);
        return builder.v();
    }

    @Override
    public int hashCode()
    {
        // Seeds 17 and 37 and the same two fields as equals, so equal objects hash the same.
        d_2 builder = new d_2(17, 37);
        builder.g(objectId);
        builder.g(itemId);
        return builder.t();
    }
}
