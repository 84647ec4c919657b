/*
 * A lazily created, process-wide object that answers contact lookups and searches by delegating to
 * three interactors. initialize must run first. It builds the contacts interactor, bound to the
 * SDK with this object as its change callback, and also the group and teams interactors,
 * subscribing to contact and team loads only to log them. Lookups and searches try personal
 * contacts first and fall back to teams only when contacts yield nothing, while online search goes
 * to the group interactor. Every public operation checks its interactor for null, so before
 * initialize the calls do nothing or return null.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

/**
 * a singleton for searching the contacts and teams of the address book
 */
public class ContactsSearchApi implements UserContactsInteractor.OnUserContactCallback {

    private static final String TAG = ContactsSearchApi.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed instance
     * from any thread.
     */
    private static volatile ContactsSearchApi instance;

    private UserContactsInteractor contactsInteractor;
    private BizGroupInteractor groupInteractor;
    private UserTeamsInteractor teamsInteractor;

    private ContactsSearchApi() {
    }

    /**
     * Double-checked locking: the first check avoids the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static ContactsSearchApi getInstance() {
        if (instance == null) {
            synchronized (ContactsSearchApi.class) {
                if (instance == null) {
                    instance = new ContactsSearchApi();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds new interactors and replaces the fields.
     */
    public void initialize() {
        contactsInteractor = new UserContactsInteractorImpl();
        contactsInteractor.init(SdkFactory.getBinderSdk(), this);
        // The subscriber only logs completion or failure. Lookups go back to the interactor
        // itself, so the loaded contacts are not kept here.
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> data) {
                onContactsRetrieved(data);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, message);
            }

            public void onContactsRetrieved(Collection<UserContact> contacts) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }
        });

        groupInteractor = new BizGroupInteractorImpl();

        teamsInteractor = new UserTeamsInteractorImpl();
        teamsInteractor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> data) {
                onTeamsRetrieved(data);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, message);
            }

            public void onTeamsRetrieved(Collection<UserTeam> teams) {
                Log.i(TAG, "retrieveTeams: completed");
            }
        });
    }

    /**
     * Forwards to the contacts interactor. Before initialize or after cleanup, the callback is
     * never invoked.
     */
    public void addContactWithUserId(String id, Interactor.Callback<UserContact> callback) {
        if (contactsInteractor != null) {
            contactsInteractor.addContactWithUserId(id, callback);
        }
    }

    /**
     * Releases only the contacts interactor, while the teams and group interactors stay set.
     * Afterwards, phone and id lookups still reach teams, but search does nothing until initialize
     * runs again.
     */
    public void cleanup() {
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
    }

    /**
     * Personal contacts take priority, and a match there is returned without asking teams. The
     * method returns null if neither source matches or neither interactor exists.
     */
    public UserObject getContactByPhoneNum(String phoneNum) {
        UserObject object = null;
        if (contactsInteractor != null) {
            object = contactsInteractor.getContactByPhoneNum(phoneNum);
        }
        if (object == null && teamsInteractor != null) {
            object = teamsInteractor.getContactByPhoneNum(phoneNum);
        }
        return object;
    }

    /**
     * Uses the same order as the phone lookup: contacts first, then teams when the contacts result
     * is null.
     */
    public UserObject getContactByUserId(String id) {
        UserObject object = null;
        if (contactsInteractor != null) {
            object = contactsInteractor.getContactByUserId(id);
        }
        if (object == null && teamsInteractor != null) {
            object = teamsInteractor.getContactByUserId(id);
        }
        return object;
    }

    /**
     * Synchronized on the singleton, so two threads cannot start a search through it at the same
     * time. For example, a query with two contact hits returns those two and never queries teams.
     * A query with no contact hits reports the team results instead, even if that list is also
     * empty.
     */
    public synchronized void search(final String query,
                                    final Interactor.Callback<List<UserContactSearchItem>> callback) {
        if (contactsInteractor != null) {
            contactsInteractor.search(query, new Interactor.Callback<List<UserContactSearchItem>>() {
                @Override
                public void onCompleted(List<UserContactSearchItem> data) {
                    onSearchResult(data);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors from the contacts search go straight to the caller, and teams are not
                    // tried in that case.
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }

                public void onSearchResult(List<UserContactSearchItem> result) {
                    // A null or empty list counts as no match and triggers the teams fallback with
                    // the same query. If the teams interactor is null, the caller's callback
                    // receives nothing.
                    if (result == null || result.isEmpty()) {
                        if (teamsInteractor != null) {
                            teamsInteractor.search(query, new Interactor.Callback<List<UserContactSearchItem>>() {
                                @Override
                                public void onCompleted(List<UserContactSearchItem> data) {
                                    onSearchResult(data);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (callback != null) {
                                        callback.onError(errorCode, message);
                                    }
                                }

                                // The teams result is passed through as it is, whether it is empty
                                // or null.
                                public void onSearchResult(List<UserContactSearchItem> result) {
                                    if (callback != null) {
                                        callback.onCompleted(result);
                                    }
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Searches group members with null as the first argument and the fixed values 0 and 100.
     * Results and errors go straight to the caller's callback, with no contacts or teams fallback.
     */
    public void searchOnline(String query, Interactor.Callback<List<BizGroupMember>> callback) {
        if (groupInteractor != null) {
            groupInteractor.searchGroupMembers(null, query, 0, 100, callback);
        }
    }

    /**
     * Change notifications from the contacts interactor are accepted and ignored. Nothing here
     * caches contacts, so there is nothing to refresh.
     */
    @Override
    public void onContactsCreated(List<UserContact> userContacts) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> userContacts) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> userContacts) {

    }
}
