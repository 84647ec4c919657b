/*
 * Wraps one contact-like object of type T for display in contact lists: a user, team, group unit,
 * group member, local contact or Google contact. The static wrap overloads build each instance.
 * They tag it with a CONTACT_TYPE constant, a sort letter taken from the first character of the
 * name, and, for group units and members, an order number. The instance getters branch on the
 * runtime type of the wrapped object to give a name, email, phones or ids, returning the empty
 * string or null when that type has none. toObject turns the wrapped object into a view object.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

public class ContactInfo<T> implements Cloneable {
    /**
     * A plain constructor call leaves the type at 0, CONTACT_TYPE_NONE, until setType is called.
     */
    public static final int CONTACT_TYPE_NONE = 0;
    public static final int CONTACT_TYPE_LOCAL = 1;
    public static final int CONTACT_TYPE_GOOGLE = 2;
    public static final int CONTACT_TYPE_BELRAZO = 3;
    public static final int CONTACT_TYPE_ORG_MEMBER = 4;
    public static final int CONTACT_TYPE_ORG = 5;
    public static final int CONTACT_TYPE_TEAM_MEMBER = 6;
    public static final int CONTACT_TYPE_TEAM = 7;

    /**
     * Cached by getDisplayName on its first call; setDisplayName replaces it, and setting null
     * makes the next call recompute it from the wrapped object.
     */
    private String displayName;
    private T userObject;
    private boolean checked;
    /**
     * Holds one uppercase letter, a value from getChineseSortLetters, "#" for names that start
     * with anything else, or "" for group units.
     */
    private String sortLetters;
    private int type;
    /**
     * Float.MAX_VALUE unless a wrap overload copies an order number from a group unit or member,
     * or setOrderNumber is called.
     */
    private float orderNumber;

    /**
     * Delegates to UserNameUtil; the wrap overloads call it with a single-character string.
     */
    public static String getChineseSortLetters(String chinese) {
        return UserNameUtil.getChineseSortLetters(chinese);
    }

    /**
     * Target of the UserObject and SessionRoster overloads below, which decide which strings to
     * pass in.
     */
    public static String getInitials(String firstName, String lastName) {
        return UserNameUtil.getInitials(firstName, lastName);
    }

    /**
     * Dispatches on the runtime type to the typed overloads below for UserObject, BizGroupUnit or
     * UserTeam. Any other entity type, and null, gives null.
     */
    public static ContactInfo wrap(EntityBase entity) {
        if (entity == null) {
            return null;
        }
        if (entity instanceof UserObject) {
            return wrap((UserObject) entity);
        }
        if (entity instanceof BizGroupUnit) {
            return wrap((BizGroupUnit) entity);
        }
        if (entity instanceof UserTeam) {
            return wrap((UserTeam) entity);
        }
        return null;
    }

    public ContactInfo(T t) {
        orderNumber = Float.MAX_VALUE;
        setUserObject(t);
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the wrapped object and copies the
     * cached name, sort letters, type, flag and order number. If super.clone throws, the stack
     * trace is printed and null is returned.
     */
    @Override
    public Object clone() {
        ContactInfo o = null;
        try {
            o = (ContactInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Computes the name once from the wrapped object's type and caches it, so later changes to the
     * wrapped object or a call to setUserObject leave it unchanged. A null wrapped object caches
     * the empty string; an unknown type falls back to toString.
     */
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;// cache
        }

        if (userObject == null) {
            displayName = "";
            return "";
        }

        if (userObject instanceof UserObject) {
            displayName = UserNameUtil.getDisplayName((UserObject) userObject);
        } else if (userObject instanceof UserTeam) {
            displayName = ((UserTeam) userObject).getName();
        } else if (userObject instanceof BizGroupUnit) {
            displayName = ((BizGroupUnit) userObject).getName();
        } else if (userObject instanceof LocalContact) {
            displayName = ((LocalContact) userObject).getName();
        } else if (userObject instanceof GoogleContact) {
            displayName = ((GoogleContact) userObject).getName();
        } else {
            displayName = userObject.toString();
        }

        return displayName;
    }

    /**
     * Only user objects, local contacts and Google contacts carry an email; other types, and null,
     * give the empty string.
     */
    public String getEmail() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getEmail();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getEmail();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact) userObject).getEmail();
        }
        return "";
    }

    public String getExtPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getExtPhoneNum();
        }
        return "";
    }

    /**
     * Not cached, unlike getDisplayName. Teams, group units and local or Google contacts return
     * their whole name, and users return their first name as UserNameUtil derives it.
     */
    public String getFirstName() {
        if (userObject == null) {
            return "";
        }

        if (userObject instanceof UserObject) {
            return UserNameUtil.getActorFirstName((UserObject) userObject);
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam) userObject).getName();
        } else if (userObject instanceof BizGroupUnit) {
            return ((BizGroupUnit) userObject).getName();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getName();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact) userObject).getName();
        }

        return userObject.toString();
    }

    public float getOrderNumber() {
        return orderNumber;
    }

    public String getOrgId() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getOrgId();
        }

        return null;
    }

    public String getPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getPhoneNum();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getPhoneNum();
        }
        return "";
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public int getType() {
        return type;
    }

    /**
     * Only user objects have a unique id; every other type gives null rather than the empty string
     * the phone getters use.
     */
    public String getUniqueId() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getUniqueId();
        }

        return null;
    }

    /**
     * A BinderMember flagged as a team yields its team's id; any other BinderMember falls through
     * to the checks below. Users give their user id, teams give their team id, and everything else
     * gives null.
     */
    public String getUserId() {
        if (userObject == null) {
            return null;
        }

        if (userObject instanceof BinderMember) {
            if (((BinderMember) userObject).isTeam()) {
                return ((BinderMember) userObject).getTeam().getTeamId();
            }
        }

        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getUserId();
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam) userObject).getTeamId();
        }

        return null;
    }

    public T getUserObject() {
        return userObject;
    }

    public String getWorkPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getWorkPhoneNum();
        }
        return "";
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isMyself() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).isMyself();
        }
        return false;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOrderNumber(float orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserObject(T userObject) {
        this.userObject = userObject;
    }

    /**
     * Users, teams and group units are copied into new view objects through copyFrom, while local
     * and Google contacts are returned as the same instance. Null, or any other type, gives null.
     */
    public Object toObject() {
        if (userObject == null) {
            return null;
        }
        if (userObject instanceof UserObject) {
            final UserObjectVO vo = new UserObjectVO();
            vo.copyFrom((UserObject) userObject);
            return vo;
        } else if (userObject instanceof UserTeam) {
            final UserTeamVO vo = new UserTeamVO();
            vo.copyFrom((UserTeam) userObject);
            return vo;
        } else if (userObject instanceof BizGroupUnit) {
            final BizGroupUnitVO vo = new BizGroupUnitVO();
            vo.copyFrom((BizGroupUnit) userObject);
            return vo;
        } else if (userObject instanceof LocalContact) {
            return (LocalContact) userObject;
        } else if (userObject instanceof GoogleContact) {
            return (GoogleContact) userObject;
        }

        return null;
    }

    /**
     * Gives null for any wrapped type other than a user object, so callers check the result before
     * use.
     */
    public UserObject toUserObject() {
        if (userObject instanceof UserObject) {
            return (UserObject) userObject;
        }
        return null;
    }

    /**
     * When both names are empty, the email stands in as the first name with no last name, so the
     * initials come from the email.
     */
    public static String getInitials(UserObject userObject) {
        if (userObject == null) {
            return null;
        }
        final String firstName = userObject.getFirstName();
        final String lastName = userObject.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return getInitials(userObject.getEmail(), null);
        }
        return getInitials(firstName, lastName);
    }

    /**
     * When first and last names are both empty, falls back first to the full name and then to the
     * email, each passed as the first name. A roster with either a first or a last name uses those
     * two even if one is empty.
     */
    public static String getInitials(SessionRoster sr) {
        if (sr == null) {
            return null;
        }
        final String firstName = sr.getFirstName();
        final String lastName = sr.getLastName();
        final String name = sr.getName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            if (TextUtils.isEmpty(name)) {
                return getInitials(sr.getEmail(), null);
            } else {
                return getInitials(name, null);
            }
        }
        return getInitials(firstName, lastName);
    }

    /**
     * The user must not be null. The sort letter comes from the name, or from the email when the
     * name is empty. The first character is uppercased, so "alice" gives "A" and a leading
     * character in the CJK range gives getChineseSortLetters' result. "9lives" gives "#", as does
     * "élan", which uppercases to "É". Only the first UTF-16 unit is taken, so a character outside
     * the basic plane also lands in "#".
     */
    public static ContactInfo<UserObject> wrap(UserObject user) {
        final ContactInfo<UserObject> ret = new ContactInfo<>(user);
        String name = user.getName();
        if (TextUtils.isEmpty(name)) {
            name = user.getEmail();
        }

        if (TextUtils.isEmpty(name)) {
            ret.setSortLetters("#");
        } else {
            String sortString = name.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                ret.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                ret.setSortLetters(getChineseSortLetters(sortString));
            } else {
                ret.setSortLetters("#");
            }
        }

        ret.setType(CONTACT_TYPE_BELRAZO);
        return ret;
    }

    /**
     * Group units take no name-based sort letter, only the empty string, and copy the unit's order
     * number; the unit must not be null.
     */
    public static ContactInfo<BizGroupUnit> wrap(BizGroupUnit unit) {
        final ContactInfo<BizGroupUnit> ret = new ContactInfo<>(unit);

        ret.setSortLetters("");
        ret.setType(CONTACT_TYPE_ORG);
        ret.setOrderNumber(unit.getOrderNumber());
        return ret;
    }

    /**
     * Uses the same first-character rule as the user overload, but on the name alone with no email
     * fallback; the member's order number is copied too.
     */
    public static ContactInfo<BizGroupMember> wrap(BizGroupMember member) {
        final ContactInfo<BizGroupMember> ret = new ContactInfo<>(member);
        String name = member.getName();
        if (TextUtils.isEmpty(name)) {
            ret.setSortLetters("#");
        } else {
            String sortString = name.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                ret.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                ret.setSortLetters(getChineseSortLetters(sortString));
            } else {
                ret.setSortLetters("#");
            }
        }
        ret.setType(CONTACT_TYPE_ORG_MEMBER);
        ret.setOrderNumber(member.getOrderNumber());
        return ret;
    }

    /**
     * Uses the same first-character rule on the team name; no order number is set, so it stays at
     * Float.MAX_VALUE.
     */
    public static ContactInfo<UserTeam> wrap(UserTeam team) {
        final ContactInfo<UserTeam> ret = new ContactInfo<>(team);
        String name = team.getName();
        if (TextUtils.isEmpty(name)) {
            ret.setSortLetters("#");
        } else {
            String sortString = name.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                ret.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                ret.setSortLetters(getChineseSortLetters(sortString));
            } else {
                ret.setSortLetters("#");
            }

        }
        ret.setType(CONTACT_TYPE_TEAM);
        return ret;
    }

    public static ContactInfo<LocalContact> wrap(LocalContact contact) {
        final ContactInfo<LocalContact> ret = new ContactInfo<>(contact);
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            ret.setSortLetters("#");
        } else {
            String sortString = name.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                ret.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                ret.setSortLetters(getChineseSortLetters(sortString));
            } else {
                ret.setSortLetters("#");
            }
        }
        ret.setType(CONTACT_TYPE_LOCAL);
        return ret;
    }

    public static ContactInfo<GoogleContact> wrap(GoogleContact contact) {
        final ContactInfo<GoogleContact> ret = new ContactInfo<>(contact);
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            ret.setSortLetters("#");
        } else {
            String sortString = name.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                ret.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                ret.setSortLetters(getChineseSortLetters(sortString));
            } else {
                ret.setSortLetters("#");
            }
        }
        ret.setType(CONTACT_TYPE_GOOGLE);
        return ret;
    }
}
