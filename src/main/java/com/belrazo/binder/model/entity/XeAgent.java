/*
 * Describes an agent entry by reading its id, name, OS type, online flag and passcode flag from
 * the Entry property store; password protection is read from the has_passcode property.
 */
package com.belrazo.binder.model.entity;

public class XeAgent extends Entry {

    public String getAgentId() {
        return super.getProperty("agent_id");
    }

    @Override
    public String getName() {
        return super.getProperty("name");
    }

    public int getOsType() {
        return super.getPropertyIntValue("os_type");
    }

    public boolean isOnline() {
        return super.getPropertyBoolValue("is_online");
    }

    public boolean isPasswordProtected() {
        return super.getPropertyBoolValue("has_passcode");
    }

}
