package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the mention suggestion adapter and reads back the ids of the people mentioned in a text.
 * Members and bots are kept side by side in the adapter: reloading one kind keeps the other.
 */
public class MentionedPeopleUtil {

    /**
     * Ids of the users (or teams) whose "@name" appears in the text, each once.
     */
    public static List<String> getMentionedUserIds(String text, List<?> candidates) {
        List<String> ids = new ArrayList<>();
        if (TextUtils.isEmpty(text) || candidates == null) {
            return ids;
        }
        for (Object candidate : candidates) {
            if (!(candidate instanceof UserObject)) {
                continue;
            }
            UserObject user = (UserObject) candidate;
            String name = UserNameUtil.getDisplayName(user);
            if (TextUtils.isEmpty(name) || !text.contains("@" + name)) {
                continue;
            }
            String id = user.getUserId();
            if (user instanceof BinderMember && ((BinderMember) user).isTeam()) {
                UserTeam team = ((BinderMember) user).getTeam();
                id = team != null ? team.getTeamId() : null;
            }
            if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static void addBinderMembers(MentionedPeopleAdapter adapter, List<BinderMember> members) {
        replaceAll(adapter, BinderMember.class, members);
    }

    public static void addBots(MentionedPeopleAdapter adapter, List<Bot> bots) {
        replaceAll(adapter, Bot.class, bots);
    }

    @SuppressWarnings("unchecked")
    private static void replaceAll(MentionedPeopleAdapter adapter, Class<? extends EntityBase> kind, List<? extends EntityBase> items) {
        if (adapter == null) {
            return;
        }
        List<EntityBase> current = new ArrayList<>();
        List<?> all = adapter.getOriginalValues();
        if (all == null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                current.add((EntityBase) adapter.getItem(i));
            }
        } else {
            current.addAll((List<EntityBase>) all);
        }
        adapter.setNotifyOnChange(false);
        for (EntityBase item : current) {
            if (kind.isInstance(item)) {
                adapter.remove(item);
            }
        }
        if (items != null) {
            adapter.addAll(items);
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }
}
