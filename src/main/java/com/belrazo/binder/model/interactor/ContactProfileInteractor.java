/*
 * Contact profile contract: member-profile operations plus contact removal and status.
 */
package com.belrazo.binder.model.interactor;

public interface ContactProfileInteractor extends MemberProfileInteractor {

    public void removeContact(String reason, final Callback<Boolean> callback);

    public int getStatus();
}
