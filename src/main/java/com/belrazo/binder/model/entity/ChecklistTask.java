/*
 * Reads a checklist task's name and completion flag from this item's properties.
 */
package com.belrazo.binder.model.entity;

public class ChecklistTask extends EntityBase {
    public String getName() {
        return super.getProperty("name");
    }

    public boolean isCompleted() {
        return super.getPropertyBoolValue("is_completed");
    }
}
