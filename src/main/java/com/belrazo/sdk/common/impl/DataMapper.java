/*
 * Static helpers that turn a UserBinder into SDK model objects: its category, its members as User
 * objects, and the actor of its last feed. Each call builds new wrapper objects from the binder's
 * current data and keeps no state.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class DataMapper {
    private static final String TAG = "DataMapper";

    public static Category getCategory(UserBinder binder) {
        // A binder with no category gives null rather than an empty Category.
        UserCategory uc = binder.getCategory();
        if (uc == null)
            return null;

        return new CategoryImpl(uc);
    }

    public static List<User> getLatestUpdatedMembers(UserBinder binder) {
        // Gives exactly the same result as getMembersFromUserBinder; it adds no ordering or
        // filtering.
        return getMembersFromUserBinder(binder);
    }

    /**
     * Returns the last feed update member
     * @param binder The user binder
     * @return The user of last feed member
     */
    public static User getLastFeedMember(UserBinder binder) {
        // Returns null when the binder has no last feed or that feed has no actor.
        BinderFeed lastFeed = binder.getInnerBinder().getLastFeed();
        if (lastFeed != null) {
            BinderMember member = lastFeed.getActor();
            if (member != null) {
                return new UserImpl(member);
            }
        }
        return null;
    }

    /**
     * Get the members from the chat
     */
    public static List<User> getMembersFromUserBinder(UserBinder binder) {
        // A new list is built on every call, so changing it does not touch the binder. A binder
        // with no members gives an empty list.
        List<User> users = new ArrayList<User>();
        List<BinderMember> members = binder.getInnerBinder().getMembers();
        for (BinderMember member : members) {
            // Null entries in the member list are skipped, so the result can be shorter than the
            // source list.
            if (member != null) {
                User user = new UserImpl(member);
                users.add(user);
            }
        }

        return users;
    }
}
