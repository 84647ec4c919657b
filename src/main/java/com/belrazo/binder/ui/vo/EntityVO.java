/*
 * Holds an item id and an object id, with equals and hashCode computed from that pair, so two
 * instances with the same ids match in hash-based collections.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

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

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        EntityVO entityVO = (EntityVO) obj;

        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder treats two null ids as equal, so instances with both ids unset compare
        // equal.
        builder.append(objectId, entityVO.objectId);
        builder.append(itemId, entityVO.itemId);
        return builder.isEquals();
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so equal instances always share a hash code.
        HashCodeBuilder builder = new HashCodeBuilder(17, 37);
        builder.append(objectId);
        builder.append(itemId);
        return builder.toHashCode();
    }
}
