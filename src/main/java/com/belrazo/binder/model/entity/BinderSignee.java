package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A signee of a signature file; its status is one of Constants.BinderSigneeStatus.
 */
public class BinderSignee extends EntityBase {

    /**
     * The board member who signs, or null when none is stored.
     */
    public BinderMember getActor() {
        String id = super.getProperty("actor");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderMember member = new BinderMember();
        member.setId(id);
        member.setObjectId(mObjectId);
        return member;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public boolean isCompleted() {
        return getStatus() == Constants.BinderSigneeStatus.COMPLETED;
    }

    public boolean isSubmitted() {
        return super.getPropertyBoolValue("is_submitted");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getDeclineReason() {
        return super.getProperty("decline_reason");
    }

    /**
     * The signature elements assigned to this signee.
     */
    public List<BinderSignatureElement> getElements() {
        List<BinderSignatureElement> list = new ArrayList<BinderSignatureElement>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("elements");
        if (ids != null) {
            for (String id : ids) {
                BinderSignatureElement element = new BinderSignatureElement();
                element.setId(id);
                element.setObjectId(mObjectId);
                list.add(element);
            }
        }
        return list;
    }

    public int getElementCount() {
        ArrayList<String> ids = super.getPropertyStringArrayValue("elements");
        return ids == null ? 0 : ids.size();
    }
}
