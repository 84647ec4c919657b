/*
 * Flow entity: a kind of to-do that links to a base object and carries activities, checklists,
 * comments, followers and references. Most lists are built from arrays of ids stored in
 * properties. Each id is wrapped in a new entity that shares this flow's object id, and an absent
 * property gives an empty list. getBaseObject maps the stored base object type to a concrete
 * entity class. getCommentCount uses that result to choose between the page's comment count and
 * the flow's own total.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BinderFlow extends AbsTodo {
    private final static String TAG = "BinderFlow";
    /**
     * Cached base object type. A value of 0 means it has not been read yet, so a stored type of 0
     * is re-read on every call.
     */
    private int baseObjectType = 0;

    public List<BinderFeed> getActivities() {
        List<BinderFeed> activityList = new ArrayList<BinderFeed>();
        ArrayList<String> acitivityOutputs = super.getPropertyStringArrayValue("activities");
        // A missing activities property yields an empty list, never null.
        if (acitivityOutputs != null) {
            for (String id : acitivityOutputs) {
                BinderFeed feed = new BinderFeed();
                feed.setId(id);
                feed.setObjectId(mObjectId);
                activityList.add(feed);
            }
        }

        return activityList;
    }


    public EntityBase getBaseObject() {
        String sid = super.getProperty("base_object");
        if (!StringUtils.isEmpty(sid)) {
            int type = getBaseObjectType();
            EntityBase obj = null;
            if (type == 10) {
                obj = new BinderComment();
            } else if (type == 70) {
                obj = new BinderFile();
            } else if (type == 20) {
                obj = new BinderPage();
            } else if (type == 40) {
                obj = new BinderTodo();
            } else if (type == 30) {
                obj = new BinderPositionComment();
            } else if (type == 50) {
                obj = new SignatureFile();
            } else if (type == 60) {
                // A user binder takes the current user id as its object id instead of this flow's,
                // so it returns here, before the shared assignment below.
                obj = new UserBinder();
                obj.setId(sid);
                obj.setObjectId(mBinderSdk.getUserId());
                return obj;
            } else if (type == 80) {
                obj = new BinderTransaction();
            }
            if (obj != null) {
                obj.setId(sid);
                obj.setObjectId(mObjectId);
            }

            return obj;
        }
        return null;
    }

    public int getBaseObjectType() {
        if (baseObjectType == 0) {
            baseObjectType = super.getPropertyIntValue("base_object_type");
        }
        return baseObjectType;
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public List<BinderChecklist> getChecklist() {
        List<BinderChecklist> checklistList = new ArrayList<BinderChecklist>();
        ArrayList<String> checlistOutputs = super.getPropertyStringArrayValue("checklists");
        if (checlistOutputs != null) {
            for (String id : checlistOutputs) {
                BinderChecklist checklist = new BinderChecklist();
                checklist.setId(id);
                checklist.setObjectId(mObjectId);
                checklistList.add(checklist);
            }
        }

        return checklistList;
    }

    public int getChecklistCount() {
        return super.getPropertyIntValue("checklist_count");
    }

    /**
     * Retrieves the comment count for current flow. If base object is of type page then it
     * retrieves the comment count of that page.
     * 
     * @return int Comment count of this flow.
     */
    public int getCommentCount() {
        // getBaseObject builds a new entity on each call. Only a page base object switches the
        // result to that page's own comment count.
        EntityBase obj = getBaseObject();
        if (obj instanceof BinderPage) {
            return ((BinderPage) obj).getCommentCount();
        }
        return getTotalCommentCount();
    }

    /**
     * Retrieves list of replied comments to this flow.
     * 
     * @return List<BinderComment>
     */
    public List<BinderComment> getComments() {
        List<BinderComment> commentList = new ArrayList<BinderComment>();
        ArrayList<String> outputs = super.getPropertyStringArrayValue("comments");
        if (outputs != null) {
            for (String id : outputs) {
                BinderComment comment = new BinderComment();
                comment.setId(id);
                comment.setObjectId(mObjectId);
                commentList.add(comment);
            }
        }

        return commentList;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public List<BinderFollower> getFollowers() {
        List<BinderFollower> followerList = new ArrayList<BinderFollower>();
        ArrayList<String> followerOutputs = super.getPropertyStringArrayValue("followers");
        if (followerOutputs != null) {
            for (String id : followerOutputs) {
                BinderFollower follower = new BinderFollower();
                follower.setId(id);
                follower.setObjectId(mObjectId);
                followerList.add(follower);
            }
        }

        return followerList;
    }

    public BinderChecklist getLastChecklist() {
        BinderChecklist lastCheckList = null;
        String id = super.getProperty("last_checklist");
        // Built fresh on every call with no cache; an empty last_checklist id gives null.
        if (!StringUtils.isEmpty(id)) {
            lastCheckList = new BinderChecklist();
            lastCheckList.setId(id);
            lastCheckList.setObjectId(mObjectId);
        }

        return lastCheckList;
    }

    public BinderFeed getOriginalFeed() {
        BinderFeed feed = null;
        String id = super.getProperty("base_object_feed");
        if (!StringUtils.isEmpty(id)) {
            // Uses the same cache rule as AbsTodo's assignee. The feed is rebuilt when none is
            // cached or the id changed, and it is cleared, returning null, when base_object_feed
            // is empty.
            if (null == mOriginalFeed || !StringUtils.equals(id, mOriginalFeed.getId())) {
                feed = new BinderFeed();
                feed.setId(id);
                feed.setObjectId(mObjectId);
                mOriginalFeed = feed;
            }
        } else {
            mOriginalFeed = null;
        }
        return mOriginalFeed;
    }

    public List<FlowReference> getReferences() {
        List<FlowReference> list = new ArrayList<FlowReference>();

        ArrayList<String> outputs = super.getPropertyStringArrayValue("references");
        if (outputs != null) {
            for (String id : outputs) {
                FlowReference reference = new FlowReference();
                reference.setId(id);
                reference.setObjectId(mObjectId);
                List<EntityBase> files = reference.getFiles();
                // References whose original file is deleted, or that have no files, are dropped,
                // so the result can be shorter than the id list. getFiles is called once for each
                // reference id.
                if (!reference.isOriginalFileDeleted() && files != null && !files.isEmpty()) {
                    list.add(reference);
                }
            }
        }

        return list;
    }

    public int getRepliedCommentCount() {
        return super.getPropertyIntValue("activity_count");
    }

    /**
     * Reads the total comment count of this flow.
     * 
     * @return int Total comment count this flow
     */
    public int getTotalCommentCount() {
        return super.getPropertyIntValue("total_comments");
    }

    public int getTotalCompletedTaskCount() {
        return super.getPropertyIntValue("total_completed_actions");
    }

    public int getTotalPositionCommentCount() {
        return super.getPropertyIntValue("total_position_comments");
    }

    public int getTotalTaskCount() {
        return super.getPropertyIntValue("total_actions");
    }

    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    public boolean hasTodoFlag() {
        return super.getPropertyBoolValue("flow_is_todo");
    }

    public boolean isBookmarked() {
        return super.getPropertyBoolValue("is_bookmarked");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isPure() {
        return getType().equals(PURE_FLOW_TODO);
    }

    public BinderTodo getTodo() {
        return null;
    }
}
