package com.belrazo.binder.model.entity;

/**
 * A user of an organization's directory (a member of a unit, or a bot); the object id is the
 * org id. Whether it is checked is the list's selection, kept on the client.
 */
public class BizGroupMember extends UserObject {
    private boolean checked;

    /**
     * The member's place in the directory; 0 when none is stored.
     */
    public float getOrderNumber() {
        return super.getPropertyFloatValue("order_number", 0f);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
