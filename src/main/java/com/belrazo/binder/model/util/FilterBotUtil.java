package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

public class FilterBotUtil {

    /**
     * A new list of the members that are not bots; the given list is left as it is.
     */
    public static List<BinderMember> filterBotMembers(List<BinderMember> members) {
        List<BinderMember> people = new ArrayList<BinderMember>();
        if (members != null) {
            for (BinderMember member : members) {
                if (member != null && !member.isBot()) {
                    people.add(member);
                }
            }
        }
        return people;
    }
}
