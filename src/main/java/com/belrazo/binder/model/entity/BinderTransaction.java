package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An approval transaction of a board: a list of steps, each assigned to a member who acts by
 * clicking one of the step's buttons (an action log).
 */
public class BinderTransaction extends EntityBase {

    public String getTitle() {
        return super.getProperty("title");
    }

    public boolean isActive() {
        return super.getPropertyBoolValue("is_active");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public BinderMember getCreator() {
        String id = super.getProperty("creator");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderMember creator = new BinderMember();
        creator.setId(id);
        creator.setObjectId(mObjectId);
        return creator;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getContent() {
        return super.getProperty("content");
    }

    /**
     * Never null: a missing or unparsable display_status gives an empty object.
     */
    public JSONObject getDisplayStatus() {
        String status = super.getProperty("display_status");
        try {
            if (!StringUtils.isEmpty(status)) {
                return new JSONObject(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public List<Step> getSteps() {
        List<Step> steps = new ArrayList<Step>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("steps");
        if (ids != null) {
            for (String id : ids) {
                Step step = new Step();
                step.setId(id);
                step.setObjectId(mObjectId);
                steps.add(step);
            }
        }
        return steps;
    }

    /**
     * True while the transaction is active and its current step, the first one nobody has acted
     * on yet, is assigned to the current user.
     */
    public boolean isAssignedToMe() {
        if (!isActive()) {
            return false;
        }
        for (Step step : getSteps()) {
            List<ActionLog> logs = step.getActionLogs();
            if (logs.isEmpty()) {
                BinderMember assignee = step.getAssignee();
                return assignee != null && assignee.isMyself();
            }
        }
        return false;
    }

    public static class Step extends EntityBase {

        public int getOrderNumber() {
            return super.getPropertyIntValue("order_number");
        }

        public BinderMember getAssignee() {
            String id = super.getProperty("assignee");
            if (StringUtils.isEmpty(id)) {
                return null;
            }
            BinderMember member = new BinderMember();
            member.setId(id);
            member.setObjectId(mObjectId);
            return member;
        }

        /**
         * The step's buttons, or null when none are stored or they don't parse.
         */
        public JSONArray getActions() {
            String json = super.getProperty("actions");
            if (!StringUtils.isEmpty(json)) {
                try {
                    return new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public List<ActionLog> getActionLogs() {
            List<ActionLog> logs = new ArrayList<ActionLog>();
            ArrayList<String> ids = super.getPropertyStringArrayValue("action_logs");
            if (ids != null) {
                for (String id : ids) {
                    ActionLog log = new ActionLog();
                    log.setId(id);
                    log.setObjectId(mObjectId);
                    logs.add(log);
                }
            }
            return logs;
        }
    }

    public static class ActionLog extends EntityBase {

        public String getClickBtnId() {
            return super.getProperty("click_btn_id");
        }

        public long getClickBtnTime() {
            return super.getPropertyLongValue("click_btn_time");
        }
    }
}
