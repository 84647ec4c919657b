/*
 * Base class for to-do style entities. Subclasses supply the binder id, dates, counts and
 * references, and this class turns the shared properties inherited from EntityBase into typed
 * values. Assignee and creator ids are wrapped in BinderMember objects held in per-instance
 * caches. Repeated calls return the same object until the stored id changes.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public  abstract class AbsTodo extends EntityBase {

    public static final String FLOW_TODO = "flow_todo";
    public static final String PURE_FLOW_TODO = "pure_flow_todo";
    public static final String OLD_TODO = "old_todo";
    public static final String INVALID_TODO = "invalid_todo";

    /**
     * BinderFlow.getOriginalFeed fills this slot and replaces it whenever the base_object_feed id
     * changes.
     */
    protected BinderFeed mOriginalFeed;

    private BinderMember assigneeCache;
    private BinderMember creatorCache;

    public abstract String getBinderId();

    public abstract long getDueDate();

    public abstract long getCreatedTime();

    public abstract int getCommentCount();

    public abstract boolean isDeleted();

    public abstract boolean hasReferences();

    public abstract List getReferences();

    public BinderMember getAssignee() {
        String id = getProperty("assignee");
        // A new member is built only when none is cached or the cached id differs. For example,
        // changing the assignee from A to B yields a fresh object. An empty id clears the cache
        // and the method returns null.
        if (!StringUtils.isEmpty(id)) {
            if (assigneeCache == null || !StringUtils.equals(assigneeCache.getId(), id)) {
                assigneeCache = new BinderMember();
                assigneeCache.setId(id);
                assigneeCache.setObjectId(mObjectId);
            }
        } else {
            assigneeCache = null;
        }
        return assigneeCache;
    }

    public BinderMember getCreator() {
        String id = super.getProperty("creator");
        if (!StringUtils.isEmpty(id)) {
            // Uses the same caching rule as getAssignee, applied to the creator property.
            if (creatorCache == null || !StringUtils.equals(id, creatorCache.getId())) {
                creatorCache = new BinderMember();
                creatorCache.setId(id);
                creatorCache.setObjectId(mObjectId);
            }
        } else {
            creatorCache = null;
        }
        return creatorCache;
    }

    public String getName() {
        return getProperty("name");
    }

    public String getNote() {
        return getProperty("note");
    }

    public double getOrderNumber() {
        String strOrderNumber = super.getProperty("order_number");
        // Empty and unparsable values both map to 0, so "2.5" gives 2.5 and "abc" gives 0.
        if(TextUtils.isEmpty(strOrderNumber)) return 0d;
        try {
            return Double.valueOf(strOrderNumber);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    public long getReminderTime() {
        return getPropertyLongValue("my_reminder_time");
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public String getType() {
        return super.getProperty("todo_type");
    }

    public boolean isCompleted() {
        return getPropertyBoolValue("is_completed");
    }

    public boolean isMarked() {
        return getPropertyBoolValue("is_marked");
    }

}
