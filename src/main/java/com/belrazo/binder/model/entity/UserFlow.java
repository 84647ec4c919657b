/*
 * Wraps a user's flow entry. The flow id and the board ids are read as properties, the flow
 * wrapper is rebuilt only when its id changes, and both the flow and the inner board take their
 * object id from the user_flow_board property.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserFlow extends EntityBase {

    private BinderFlow flow;
    private String binderId;


    private String getBoardId() {
        return super.getProperty("user_flow_board");
    }

    public String getBinderId() {
        // Cached after the first non-null read of user_flow_board_id.
        if (binderId == null) {
            binderId = super.getProperty("user_flow_board_id");
        }
        return binderId;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public BinderFlow getFlow() {
        String id = super.getProperty("user_flow_flow");
        // An empty flow id keeps the flow built earlier, or null if none was built.
        if (!StringUtils.isEmpty(id)) {
            if (flow == null || !StringUtils.equals(flow.getId(), id)) {
                flow = new BinderFlow();
                flow.setId(id);
                flow.setObjectId(getBoardId());
                // Also makes sure the board id is cached before the flow is returned.
                binderId = getBinderId();
            }
        }
        return flow;
    }

    public InnerBinder getInnerBinder() {
        // Returns a new wrapper on every call.
        InnerBinder innerBinder = new InnerBinder();
        innerBinder.setObjectId(getBoardId());

        return innerBinder;
    }

    public long getLastFeedUpdatedTime() {
        return super.getPropertyLongValue("timestamp");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean isBookmarked() {
        return super.getPropertyBoolValue("is_bookmarked");
    }
}
