/*
 * Declares a member-profile interactor: init binds an SDK and a user, and callbacks report a
 * started conversation, an email status lookup, shared binders and contact removal.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

public interface MemberProfileInteractor extends Interactor {

    void init(MxBinderSdk sdk, UserObject user);

    void cleanup();

    void startConversation(UserObject user, Callback<UserBinder> callback);

    void lookupEmailStatus(Callback<Integer> callback);

    void fetchSharedBinders(Callback<List<UserBinder>> callback);

    void removeContact(Callback<UserObject> callback);

}
