/*
 * Represents an assignee of a transaction, exposing status and update time from properties. The
 * actor member is cached by id, and button actions are parsed from a JSON array stored in the
 * buttons property.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionAssignee extends EntityBase {
    private BinderMember actor;

    /**
     * An inner, non-static class, so each instance needs an enclosing assignee. Its fields mirror
     * the keys text, btn_type, payload and ui_style.
     */
    public class Action {
        public String text;
        public String btnType;
        public String payload;
        public String uiStyle;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public BinderMember getActor() {
        // Keeps the cached actor while its id matches the actor property. An empty or null id
        // clears it.
        String actorId = super.getProperty("actor");
        if (!StringUtils.isEmpty(actorId)) {
            if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                BinderMember binderMember = new BinderMember();
                binderMember.setId(actorId);
                binderMember.setObjectId(mObjectId);
                actor = binderMember;
            }
        } else {
            actor = null;
        }

        return actor;
    }

    /**
     * Returns null when buttons is empty or absent, or when the array itself fails to parse. If an
     * element fails mid-loop, the already sized array is returned with nulls from that point. For
     * example, an array whose second entry is 5 gives length 2 with the second slot null. Missing
     * keys become empty strings through optString.
     */
    public Action[] getActions() {
        String jsonStr = super.getProperty("buttons");
        Action[] actions = null;
        if(!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsArray = new JSONArray(jsonStr);
                actions = new Action[jsArray.length()];

                for (int i = 0,count = jsArray.length(); i < count; i++) {
                    JSONObject jsObj = jsArray.getJSONObject(i);
                    Action action = new Action();
                    action.text = jsObj.optString("text");
                    action.payload = jsObj.optString("payload");
                    action.btnType = jsObj.optString("btn_type");
                    action.uiStyle = jsObj.optString("ui_style");
                    actions[i] = action;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actions;
    }
}
