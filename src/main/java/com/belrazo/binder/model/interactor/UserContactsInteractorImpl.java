/*
 * Keeps an in-memory cache of the current user's contacts, keyed by contact id, that SDK responses
 * fill and a subscription keeps current. init must run first to supply the SDK and the change
 * callback; retrieveContacts and subscribe throw if no SDK was set. Full-list replies pass through
 * handleRetrieveContactsResponse, which adds ids it has not seen and hands the caller the whole
 * cache. Change pushes pass through handleContactsUpdated, which applies ADD, UPDATE and DELETE
 * items to the same map and reports batches to the init callback. search and the two lookups read
 * only this cache, and cleanup drops the active subscription listener.
 */
package com.belrazo.binder.model.interactor;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserContactsInteractorImpl implements UserContactsInteractor {
    private static final String TAG = UserContactsInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    /**
     * Shared by every handler and reader. An id seen again reuses its existing entry, so anyone
     * holding an entry keeps getting the same object back.
     */
    private final Map<String, UserContact> contacts = new HashMap<>();
    /**
     * Serves as both the listener key and the request id of the live subscription, so pushed
     * replies reach the listener registered under it. Null or empty means no subscription is
     * active.
     */
    private String subscribeId;
    /**
     * Receives created, updated and deleted batches from subscription pushes. It may be null, in
     * which case those pushes still update the cache.
     */
    private OnUserContactCallback userContactCallback;

    @Override
    public void init(MxBinderSdk binderSdk, OnUserContactCallback userContactCallback) {
        this.binderSdk = binderSdk;
        this.userContactCallback = userContactCallback;
    }

    @Override
    public void cleanup() {
        unsubscribeContacts();
    }

    @Override
    public void retrieveContacts(final Interactor.Callback<Collection<UserContact>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // One-shot request for the "contacts" property of the current user's object. The reply is
        // handled the same way as the initial list of a subscription.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "contacts");

        // The caller's callback receives the whole cache, not only the contacts in this reply.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleRetrieveContactsResponse(resp, callback);
            }
        });
    }

    /**
     * Subscribes update of the contacts.
     *
     * @param callback The callback to get the contacts.
     */
    @Override
    public void subscribe(final Interactor.Callback<Collection<UserContact>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Removes any earlier listener first. Otherwise the old one would stay registered under
        // its id and keep applying pushes alongside the new one.
        unsubscribeContacts();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so it is already in place once
        // sendLongRequest issues the request.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                // onExecute feeds the full list to the caller's callback. onResponse handles later
                // change pushes, which go to the init callback instead.
                handleRetrieveContactsResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleContactsUpdated(resp);
            }
        });

        req.setRequestId(subscribeId);
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "contacts");
        req.addOptionItem("is_initall_contact", Boolean.TRUE);
        req.setSubscribe(true);
        binderSdk.sendLongRequest(req);
    }

    private void unsubscribeContacts() {
        // Clearing the id after unregistering makes a second call to cleanup or subscribe skip
        // this block.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    /**
     * Applies each change item to the cache, sorts the items into per-operation lists, and fires
     * at most one callback per kind. Items with any other operation are ignored. For example, ADD
     * a, UPDATE b (cached) and DELETE c (not cached) produce onContactsCreated([a]) and
     * onContactsUpdated([b]), with no delete call.
     */
    private void handleContactsUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleContactsUpdated(), no response content!!");
            return;
        }

        // A failed push is dropped without notifying anyone.
        if (!response.isRequestSuccess()) {
            return;
        }

        JsonResponseData data = response.getDatas();
        List<JsonResponseData> dataList = data.datasWithKey("contacts");
        if (dataList == null) {
            return;
        }

        List<UserContact> addedContacts = null;
        List<UserContact> updatedContacts = null;
        List<UserContact> deletedContacts = null;
        for (JsonResponseData jsonData : dataList) {
            String id = jsonData.stringValueWithKey("id");
            String operation = jsonData.stringValueWithKey("operation");
            if ("ADD".equals(operation)) {
                // An ADD for an id already in the cache reuses that entry and still reports it as
                // created.
                UserContact contact = contacts.get(id);
                if (contact == null) {
                    contact = new UserContact();
                    contact.setId(id);
                    contact.setObjectId(binderSdk.getUserId());
                    contacts.put(id, contact);
                }
                if (addedContacts == null) {
                    addedContacts = new ArrayList<>();
                }
                addedContacts.add(contact);
            } else if ("UPDATE".equals(operation)) {
                UserContact contact = contacts.get(id);
                // An UPDATE for an id that is not cached is dropped. The cached entry itself is
                // not changed here, so listeners get back the object they already hold.
                if (contact != null) {
                    if (updatedContacts == null) {
                        updatedContacts = new ArrayList<>();
                    }
                    updatedContacts.add(contact);
                }
            } else if ("DELETE".equals(operation)) {
                // remove hands back the entry being dropped, so listeners receive the same object
                // they saw before. Unknown ids yield nothing.
                UserContact contact = contacts.remove(id);
                if (contact != null) {
                    if (deletedContacts == null) {
                        deletedContacts = new ArrayList<>();
                    }
                    deletedContacts.add(contact);
                }
            }
        }

        // Callbacks run only after the whole list has been applied, always in the order created,
        // updated, deleted.
        if (userContactCallback != null) {
            if (addedContacts != null && !addedContacts.isEmpty()) {
                userContactCallback.onContactsCreated(addedContacts);
            }
            if (updatedContacts != null && !updatedContacts.isEmpty()) {
                userContactCallback.onContactsUpdated(updatedContacts);
            }
            if (deletedContacts != null && !deletedContacts.isEmpty()) {
                userContactCallback.onContactsDeleted(deletedContacts);
            }
        }
    }

    /**
     * Only adds entries and never removes ids that are missing from the reply, so the cache can
     * keep contacts absent from the latest list.
     */
    private void handleRetrieveContactsResponse(JsonResponse response,
                                                final Interactor.Callback<Collection<UserContact>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataList = respData.datasWithKey("contacts");
                for (JsonResponseData data : dataList) {
                    String userId = data.stringValueWithKey("id");
                    UserContact contact = contacts.get(userId);
                    if (contact == null) {
                        contact = new UserContact(binderSdk.getUserId(), userId);
                        contacts.put(userId, contact);
                    }
                }
            }
            if (callback != null) {
                // values() is a live view of the map, so later pushes show through it. For
                // example, a cache holding {a} plus a reply of [b, c] yields a, b and c.
                callback.onCompleted(contacts.values());
            }

        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Adds an user contact.
     *
     * @param contactVO The user contact
     * @param callback  The callback to get the added contact.
     */
    @Override
    public void addContact(UserContactVO contactVO, final Interactor.Callback<UserContact> callback) {
        // Only non-empty fields are sent. The reply is cached under its "item_id" by
        // handleAddContactResponse.
        JsonRequest req = new JsonRequest("ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        if (!StringUtils.isEmpty(contactVO.getEmail())) {
            req.addDataItem("email", contactVO.getEmail());
        }
        if (!StringUtils.isEmpty(contactVO.getFirstName())) {
            req.addDataItem("first_name", contactVO.getFirstName());
        }
        if (!StringUtils.isEmpty(contactVO.getLastName())) {
            req.addDataItem("last_name", contactVO.getLastName());
        }

        Log.d(TAG, "addContact(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleAddContactResponse(resp, callback);
            }
        });
    }

    /**
     * Adds a contact with user id
     *
     * @param userId The user id of the contact
     */
    @Override
    public void addContactWithUserId(String userId, final Interactor.Callback<UserContact> callback) {
        // An empty id is logged and the method returns without sending a request.
        if (StringUtils.isEmpty(userId)) {
            Log.w(TAG, "addContactWithUserId(), <userId> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("contact_user_id", userId);

        Log.d(TAG, "addContactWithUserId(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }
        });
    }

    /**
     * Searches the contacts whose phone numbers contain the specific String.
     *
     * @param search   The String used for search.
     * @param callback The callback to get the contacts that matches.
     */
    @Override
    public synchronized void search(String search, Interactor.Callback<List<UserContactSearchItem>> callback) {
        // Uses a plain substring test with no number normalization, unlike getContactByPhoneNum. A
        // contact matching in several fields yields one item per field, in the order ext, work,
        // main. For example, searching "55" against ext "5550" and phone "1555" gives two items
        // for that contact.
        List<UserContactSearchItem> matchedList = new ArrayList<>();
        if (contacts != null) {
            for (UserContact u : contacts.values()) {
                String phoneNum = u.getPhoneNum();
                String extPhoneNum = u.getExtPhoneNum();
                String workPhoneNum = u.getWorkPhoneNum();
                if (!StringUtils.isEmpty(extPhoneNum) && (extPhoneNum.indexOf(search) != -1)) {
                    UserContactSearchItem listItem = new UserContactSearchItem(u);
                    listItem.setIsExtPhoneNumMatched(true);
                    matchedList.add(listItem);
                }
                if (!StringUtils.isEmpty(workPhoneNum) && (workPhoneNum.indexOf(search) != -1)) {
                    UserContactSearchItem listItem = new UserContactSearchItem(u);
                    listItem.setIsWorkPhoneNumMatched(true);
                    matchedList.add(listItem);
                }
                if (!StringUtils.isEmpty(phoneNum) && (phoneNum.indexOf(search) != -1)) {
                    UserContactSearchItem listItem = new UserContactSearchItem(u);
                    listItem.setIsPhoneNumMatched(true);
                    matchedList.add(listItem);
                }
            }
        }
        if (callback != null) {
            callback.onCompleted(matchedList);
        }
    }

    /**
     * Get the contact whose user id is specified
     *
     * @param userId user id
     */
    @Override
    public UserObject getContactByUserId(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        // The user's own id resolves to the profile held by MyProfileInteractorImpl rather than to
        // any cached contact.
        if (StringUtils.equals(binderSdk.getUserId(), userId)) {    // it's current user
            return MyProfileInteractorImpl.getInstance().getCurrentUser();
        }

        UserObject user = null;
        synchronized (contacts) {
            // Scans for a match on getUserId, not on the map key. The first match wins, and
            // HashMap iteration order is unspecified.
            for (UserContact u : contacts.values()) {
                if (StringUtils.equals(u.getUserId(), userId)) {
                    user = u;
                    break;
                }
            }
        }
        return user;
    }

    @Override
    public synchronized UserObject getContactByPhoneNum(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum)) {
            return null;
        }

        // first check if current user
        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (PhoneNumberUtils.compare(phoneNum, currentUser.getPhoneNum())
                    || PhoneNumberUtils.compare(phoneNum, currentUser.getWorkPhoneNum())
                    || PhoneNumberUtils.compare(phoneNum, currentUser.getExtPhoneNum())) {
                return currentUser;
            }
        }

        UserObject user = null;
        synchronized (contacts) {
            if (contacts != null) {
                for (UserContact u : contacts.values()) {
                    if (PhoneNumberUtils.compare(phoneNum, u.getPhoneNum())
                            || PhoneNumberUtils.compare(phoneNum, u.getWorkPhoneNum())
                            || PhoneNumberUtils.compare(phoneNum, u.getExtPhoneNum())) {
                        user = u;
                        break;
                    }
                }
            }
        }
        return user;
    }

    /**
     * Caches the new contact under "item_id" with the current user as owner, or reuses the entry
     * if that id is already cached, then hands that entry to the callback.
     */
    private void handleAddContactResponse(JsonResponse response,
                                          final Interactor.Callback<UserContact> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            String id = data.stringValueWithKey("item_id");
            UserContact contact = contacts.get(id);
            if (contact == null) {
                contact = new UserContact();
                contact.setObjectId(binderSdk.getUserId());
                contact.setId(id);
                contacts.put(id, contact);
            }
            if (callback != null) {
                callback.onCompleted(contact);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
