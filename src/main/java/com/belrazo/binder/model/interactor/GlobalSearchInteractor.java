/*
 * Declares key-string searches over binders, teams, contacts and business contacts, each
 * delivering its matches as a list through a Callback. Only the binder search also has a form that
 * takes an offset and a limit.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.List;

public interface GlobalSearchInteractor extends Interactor
{
    void searchBinders(String key, int offset, int limit, Callback<List<UserBinder>> callback);

    void searchBinders(String key, Callback<List<UserBinder>> callback);

    void searchTeams(String key, Callback<List<UserTeam>> callback);

    void searchContacts(String key, Callback<List<UserContact>> callback);

    void searchBusinessContacts(String key, Callback<List<BizGroupMember>> callback);
}
