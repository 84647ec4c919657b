/*
 * Checklist entity that exposes its creator, name and tasks from stored properties, wrapping each
 * referenced id in a new entity that shares this checklist's object id.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BinderChecklist extends EntityBase {

    public BinderMember getCreator() {
        BinderMember creator = null;
        String id = super.getProperty("checklist_creator");
        // An empty creator id yields null; otherwise a new member is built on every call, with no
        // caching.
        if (!StringUtils.isEmpty(id)) {
            creator = new BinderMember();
            creator.setId(id);
            creator.setObjectId(mObjectId);
        }
        return creator;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public List<ChecklistTask> getTasks() {
        List<ChecklistTask> taskList = new ArrayList<ChecklistTask>();
        ArrayList<String> sendTodoOutputs = super.getPropertyStringArrayValue("tasks");
        // A missing tasks property leaves the returned list empty rather than null.
        if (sendTodoOutputs != null) {
            for (String id : sendTodoOutputs) {
                ChecklistTask task = new ChecklistTask();
                task.setId(id);
                task.setObjectId(mObjectId);
                taskList.add(task);
            }
        }

        return taskList;
    }
}
