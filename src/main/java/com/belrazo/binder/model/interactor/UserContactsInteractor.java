package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

/**
 * Contact access for the current user: lookups, retrieval, a live subscription and add or search
 * requests, with changes reported through OnUserContactCallback.
 */
public interface UserContactsInteractor extends Interactor {

    /**
     * Callback for contact changes.
     */
    public interface OnUserContactCallback {
        /**
         * Invoked when contacts created.
         * @param chats created contacts
         */
        public void onContactsCreated(List<UserContact> chats);

        /**
         * Invoked when contacts changed.
         * @param chats changed contacts
         */
        public void onContactsUpdated(List<UserContact> chats);

        /**
         * Invoked when contacts deleted.
         * @param chats deleted contacts
         */
        public void onContactsDeleted(List<UserContact> chats);
    }


    /**
     * Initialize
     */
    void init(MxBinderSdk sdk, UserContactsInteractor.OnUserContactCallback callback);

    /**
     * Clean up
     */
    void cleanup();

    /**
     * Get contact by id.
     */
    UserObject getContactByUserId(String id);

    /**
     * Get contact by phone number.
     */
    UserObject getContactByPhoneNum(String phoneNum);

    /**
     * Retrieves contacts.
     *
     * @param callback The callback.
     */
    void retrieveContacts(final Callback<Collection<UserContact>> callback);

    /**
     * Subscribe to contacts.
     * @param callback The callback.
     */
    void subscribe(final Callback<Collection<UserContact>> callback);

    /**
     * Add a new contact.
     *
     * @param vo The contact value object.
     * @param callback The callback.
     */
    void addContact(UserContactVO vo,
                    final Callback<UserContact> callback);

    /**
     * Add a new contact.
     *
     * @param userId The user id.
     * @param callback The callback.
     */
    void addContactWithUserId(String userId,
                              final Callback<UserContact> callback);

    /**
     * Search contacts by inputText
     *
     * @param inputText The search text.
     * @param callback The callback.
     */
    void search(String inputText,
                    final Callback<List<UserContactSearchItem>> callback);
}
