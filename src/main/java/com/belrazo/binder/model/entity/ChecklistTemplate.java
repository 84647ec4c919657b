/*
 * Exposes a checklist template's name, its task strings and its creator, all read as properties of
 * this item.
 */
package com.belrazo.binder.model.entity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChecklistTemplate extends EntityBase {
    /**
     * Returns null when checklist_creator is null or empty; otherwise returns a new BinderMember
     * keyed by that id within this template's object.
     */
    public BinderMember getCreator() {
        BinderMember member = null;

        String creatorId = super.getProperty("checklist_creator");
        if (!StringUtils.isEmpty(creatorId)) {
            member = new BinderMember();
            member.setId(creatorId);
            member.setObjectId(mObjectId);
        }

        return member;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public List<String> getTasks() {
        return super.getPropertyStringArrayValue("tasks");
    }
}
