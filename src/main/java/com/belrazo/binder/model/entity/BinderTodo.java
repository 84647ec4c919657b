package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A to-do of a board: the object id is the board id, the id the to-do's item id.
 */
public class BinderTodo extends AbsTodo {

    public String getBinderId() {
        return mObjectId;
    }

    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public int getCommentCount() {
        return super.getPropertyIntValue("total_comments");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    /**
     * The attachments of the to-do, built from the stored reference ids.
     */
    public List<BinderReference> getReferences() {
        List<BinderReference> list = new ArrayList<BinderReference>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("references");
        if (ids != null) {
            for (String id : ids) {
                BinderReference reference = new BinderReference();
                reference.setId(id);
                reference.setObjectId(mObjectId);
                list.add(reference);
            }
        }
        return list;
    }

    /**
     * The feed that created the to-do, or null when none is stored. The instance is kept in
     * mOriginalFeed and replaced only when the id changes.
     */
    public BinderFeed getOriginalFeed() {
        String id = super.getProperty("feed");
        if (!StringUtils.isEmpty(id)) {
            if (null == mOriginalFeed || !StringUtils.equals(id, mOriginalFeed.getId())) {
                BinderFeed feed = new BinderFeed();
                feed.setId(id);
                feed.setObjectId(mObjectId);
                mOriginalFeed = feed;
            }
        } else {
            mOriginalFeed = null;
        }
        return mOriginalFeed;
    }
}
