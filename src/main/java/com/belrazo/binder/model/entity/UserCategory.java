/*
 * Wraps a user category, reading its fields as properties and classifying it by its category_type
 * code. A binder count is set and kept locally.
 */
package com.belrazo.binder.model.entity;

public class UserCategory extends EntityBase{

    /**
     * Not read from properties. It stays 0 until setBinderCount is called.
     */
    private int binderCount;

    public int getBinderCount() {
        return binderCount;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public String getTeamId() {
        return super.getProperty("id");
    }

    public boolean isDefault() {
        // The three type checks exclude each other: 0 is default, 20 is team and 30 is org. Any
        // other code matches none of them.
        return super.getPropertyIntValue("category_type") == 0;
    }

    public boolean isOrg() {
        return super.getPropertyIntValue("category_type") == 30;
    }

    public boolean isOrgInvited() {
        return super.getPropertyBoolValue("is_org_invited");
    }

    public boolean isTeam() {
        return super.getPropertyIntValue("category_type") == 20;
    }

    public void setBinderCount(int binderCount) {
        this.binderCount = binderCount;
    }
}
