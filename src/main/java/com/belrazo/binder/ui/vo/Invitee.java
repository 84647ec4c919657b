/*
 * Wraps one invite target of any of several kinds (UserObject, UserTeam, BizGroupUnit,
 * LocalContact or GoogleContact) and answers display questions about it by checking its runtime
 * type in each getter. Every getter tests instanceof in a fixed order and falls back to a default
 * (0, false, "" or toString()) for null or any other type, so adding a new kind means touching
 * each of these chains. The static convert turns a mixed list of view objects into wrappers,
 * turning the VO kinds into entities first. The error flag is separate UI state carried alongside
 * the wrapped object.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * T is not constrained, so any object can be stored; behavior depends only on the object's runtime
 * class, never on T.
 */
public class Invitee<T> {
    private T rawInvitee;
    /**
     * Changes only through setErrorIndication; nothing in this class sets or clears it on its own.
     */
    private boolean errorIndication;

    public T getObject() {
        return rawInvitee;
    }

    public void setObject(T rawInvitee) {
        this.rawInvitee = rawInvitee;
    }

    /**
     * Returns a fixed numeric code per kind; null and unrecognized objects both yield 0, so a
     * caller cannot tell them apart by this value alone.
     */
    public int getContactType() {
        if (rawInvitee == null) {
            return 0;
        } else if (rawInvitee instanceof UserObject) {
            return 3;
        } else if (rawInvitee instanceof UserTeam) {
            return 7;
        } else if (rawInvitee instanceof BizGroupUnit) {
            return 5;
        } else if (rawInvitee instanceof LocalContact) {
            return 1;
        } else if (rawInvitee instanceof GoogleContact) {
            return 2;
        }
        return 0;
    }

    /**
     * Only a UserObject can be the current user; every other kind, and null, reports false.
     */
    public boolean isMyself() {
        if (rawInvitee == null) {
            return false;
        } else if (rawInvitee instanceof UserObject) {
            UserObject userObject = (UserObject) rawInvitee;
            return userObject.isMyself();
        }
        return false;
    }

    public boolean isTeam() {
        if (rawInvitee == null) {
            return false;
        } else if (rawInvitee instanceof UserTeam) {
            return true;
        }
        return false;
    }

    /**
     * Users get their name through UserNameUtil, while the group and contact kinds return their
     * own getName(). An unrecognized object falls back to toString(), so a non-null object of any
     * type yields some text.
     */
    public String getDisplayName() {
        if (rawInvitee == null) {
            return "";
        }

        if (rawInvitee instanceof UserObject) {
            UserObject ui = (UserObject) rawInvitee;
            return UserNameUtil.getDisplayName(ui);
        } else if (rawInvitee instanceof UserTeam) {
            return ((UserTeam) rawInvitee).getName();
        } else if (rawInvitee instanceof BizGroupUnit) {
            return ((BizGroupUnit) rawInvitee).getName();
        } else if (rawInvitee instanceof LocalContact) {
            return ((LocalContact) rawInvitee).getName();
        } else if (rawInvitee instanceof GoogleContact) {
            return ((GoogleContact) rawInvitee).getName();
        }
        return rawInvitee.toString();
    }

    /**
     * Same dispatch as getDisplayName, but only users have a separate first name; the other kinds
     * return their full name.
     */
    public String getFirstName() {
        if (rawInvitee == null) {
            return "";
        }

        if (rawInvitee instanceof UserObject) {
            UserObject ui = (UserObject) rawInvitee;
            return UserNameUtil.getActorFirstName(ui);
        } else if (rawInvitee instanceof UserTeam) {
            return ((UserTeam) rawInvitee).getName();
        } else if (rawInvitee instanceof BizGroupUnit) {
            return ((BizGroupUnit) rawInvitee).getName();
        } else if (rawInvitee instanceof LocalContact) {
            return ((LocalContact) rawInvitee).getName();
        } else if (rawInvitee instanceof GoogleContact) {
            return ((GoogleContact) rawInvitee).getName();
        }
        return rawInvitee.toString();
    }

    /**
     * No null guard is needed because instanceof is false for null, which gives "". Teams and
     * group units carry no email here, so they also get "".
     */
    public String getEmail() {
        if (rawInvitee instanceof UserObject) {
            UserObject userObject = (UserObject) rawInvitee;
            return userObject.getEmail();
        } else if (rawInvitee instanceof LocalContact) {
            return ((LocalContact) rawInvitee).getEmail();
        } else if (rawInvitee instanceof GoogleContact) {
            return ((GoogleContact) rawInvitee).getEmail();
        }
        return "";
    }

    /**
     * Derives a one-character index label from the display name, e.g. "alice" gives "A". A leading
     * character in the listed Chinese range is mapped through UserNameUtil, and digits, symbols or
     * an empty name give "#".
     */
    public String getInitials() {
        String displayName = getDisplayName();
        if (!TextUtils.isEmpty(displayName)) {
            // The first character is upper-cased before the [A-Z] test, so lowercase initials also
            // match.
            String sortString = displayName.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                return sortString.toUpperCase();
            } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                return UserNameUtil.getChineseSortLetters(sortString);
            } else {
                return "#";
            }
        } else {
            return "#";
        }
    }

    public String getUserId() {
        if (rawInvitee instanceof UserObject) {
            UserObject userObject = (UserObject) rawInvitee;
            return userObject.getUserId();
        }
        return "";
    }

    /**
     * Only users have an avatar. picture is preferred, and picture2x is used only when picture is
     * null or empty; if both are empty, the result is whatever picture2x returned.
     */
    public String getAvatarPath() {
        if (rawInvitee == null) {
            return "";
        }
        String imagePath = "";
        if (rawInvitee instanceof UserObject) {
            UserObject ui = (UserObject) rawInvitee;
            imagePath = ui.getPicture();
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = ui.getPicture2x();
            }
        }
        return imagePath;
    }

    public boolean hasErrorIndication() {
        return errorIndication;
    }

    public void setErrorIndication(boolean errorIndication) {
        this.errorIndication = errorIndication;
    }

    /**
     * A null input yields an empty list rather than null. Each element produces exactly one
     * wrapper, in input order: VO kinds are converted to entities, contacts are stored as they
     * are, and any other element, null included, leaves a wrapper holding null, which the getters
     * treat as empty.
     */
    public static List<Invitee> convert(List<Object> orgInvitee) {
        List<Invitee> invitees = new ArrayList<Invitee>();
        if (orgInvitee == null) {
            return invitees;
        }
        for (Object obj : orgInvitee) {
            Invitee<Object> invitee = new Invitee<Object>();
            if (obj instanceof UserObjectVO) {
                invitee.setObject(((UserObjectVO) obj).toUserObject());
            } else if (obj instanceof UserTeamVO) {
                invitee.setObject(((UserTeamVO) obj).toUserTeam());
            } else if (obj instanceof BizGroupUnitVO) {
                invitee.setObject(((BizGroupUnitVO) obj).toBizGroupUnit());
            } else if (obj instanceof LocalContact) {
                invitee.setObject(obj);
            } else if (obj instanceof GoogleContact) {
                invitee.setObject(obj);
            }
            invitees.add(invitee);
        }
        return invitees;
    }
}
