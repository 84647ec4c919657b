/*
 * Contract for browsing a business group: it fetches root units, searches units by keyword under a
 * parent, and lists or searches a unit's members one page at a time using offset and limit. It
 * also subscribes to public teams; the initial teams go to the callback, and later created,
 * updated or deleted teams reach the registered OnPublicTeamCallback in batches.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;
import java.util.List;

public interface BizGroupInteractor extends Interactor {

    void cleanup();
    void retrieveRootGroupUnits(Callback<Collection<BizGroupUnit>> callback);
    void searchGroupUnits(BizGroupUnit parent, String keyword, Callback<List<BizGroupUnit>> callback);
    void retrieveGroupMembers(BizGroupUnit parent, int offset, int limit, Callback<List<BizGroupMember>> callback);
    void searchGroupMembers(BizGroupUnit parent, String keyword, int offset, int limit, Callback<List<BizGroupMember>> callback);
    void subscribePublicTeam(Callback<Collection<UserTeam>> callback);
    void setOnPublicTeamCallback(OnPublicTeamCallback callback);

    public static interface OnPublicTeamCallback {
        void onTeamsCreated(Collection<UserTeam> teams);

        void onTeamsUpdated(Collection<UserTeam> teams);

        void onTeamsDeleted(Collection<UserTeam> teams);
    }
}
