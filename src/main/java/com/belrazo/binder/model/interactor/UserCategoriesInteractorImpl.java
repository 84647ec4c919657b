/*
 * Keeps a per-user cache of categories in step with the server and sends one-shot category
 * requests through the shared binder SDK. subscribeCategories registers a listener under a fresh
 * UUID and sends a long subscribe request for the user's categories with their board counts. The
 * first reply goes through handleCategoriesResponse to the caller's callback, and later pushes go
 * through handleCategoriesUpdate to the callback given to init. Both handlers read and fill
 * categoryMap, so an id maps to one UserCategory instance for the life of the interactor. The
 * other methods each send a single request and turn its reply into onCompleted or onError.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Subscription state is one id and one listener at a time; a new subscribe or cleanup drops the
 * previous one first.
 */
public class UserCategoriesInteractorImpl implements UserCategoriesInteractor {
    private static final String LOG_TAG = "UserCategoriesInteractorImpl";

    /**
     * Taken from SdkFactory when the object is built and used for every request, for listener
     * registration and as the source of the user id.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Maps category id to the cached UserCategory; both the first-result handler and the push
     * handler read it, so later pushes can find objects handed out earlier. It is a plain HashMap
     * with no locking.
     */
    private Map<String, UserCategory> categoryMap = new HashMap<String, UserCategory>();

    /**
     * Receives pushed create, update and delete batches; set by init and cleared by cleanup, and
     * only handleCategoriesUpdate reads it.
     */
    private OnUserCategoryCallback userCategoryCallback;

    /**
     * The id for subscription request.
     */
    private String subscriptionId;

    public UserCategoriesInteractorImpl() {
    }

    /**
     * Only stores the listener; nothing is fetched until subscribeCategories is called.
     */
    @Override
    public void init(OnUserCategoryCallback callback) {
        userCategoryCallback = callback;
    }

    /**
     * Unregisters the subscription before dropping the callback; this stops the listener that
     * forwards pushes to handleCategoriesUpdate.
     */
    @Override
    public void cleanup() {
        unsubscribeCategories();
        userCategoryCallback = null;
    }

    /**
     * Calling this again replaces the earlier subscription, since the old listener is unregistered
     * before a new id is made.
     */
    @Override
    public void subscribeCategories(final Interactor.Callback<List<UserCategory>> callback) {
        unsubscribeCategories();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // A new UUID per subscription; it is the key for the listener below and is also set as
        // this request's id.
        subscriptionId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String execute) {
                // Pushed changes after the initial result arrive here and are sorted into created,
                // updated and deleted batches.
                handleCategoriesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse result, String execute) {
                // The result of the request itself goes to the one-off callback passed to this
                // method, not to the init callback.
                handleCategoriesResponse(result, callback);
            }
        });

        request.setRequestId(subscriptionId);
        request.setObjectId(binderSdk.getUserId());

        // Marks the request as a subscription; it is sent with sendLongRequest rather than
        // sendRequest, unlike the other methods here.
        request.setSubscribe(true);
        request.addDataItem("property", "categories");

        // add additional keys to get more data
        List<String> item2s = Arrays.asList(new String[]{"boards_count"});
        // Asking for boards_count makes each category entry carry the count that the handlers read
        // as binderCount.
        request.addDataItem("properties", item2s);
        Log.d(LOG_TAG, "subscribeCategories(), req={}", request);

        binderSdk.sendLongRequest(request);
    }

    /**
     * Builds the full category list from the subscription's first result, filling the cache with
     * any ids not yet seen.
     */
    private void handleCategoriesResponse(JsonResponse response,
                                          Interactor.Callback<List<UserCategory>> callback) {
        // With a null response neither onCompleted nor onError is called, so the caller gets no
        // answer at all.
        if (response == null) {
            Log.w(LOG_TAG, "handleCategoriesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCategory> syncCategories = new ArrayList<UserCategory>();

            JsonResponseData datas = response.getDatas();
            // Missing data or a missing categories array still counts as success and yields an
            // empty list.
            if (datas != null) {
                List<JsonResponseData> categoryArray = datas.datasWithKey("categories");
                if (categoryArray != null) {
                    for (JsonResponseData data : categoryArray) {
                        String categoryId = data.stringValueWithKey("id");
                        // The server value is read as a long and narrowed to int; a count of 3
                        // stays 3, while values beyond the int range would wrap.
                        int binderCount = (int) data.longValueWithKey("boards_count");
                        // For an id already in the cache, the existing object is added as it is;
                        // its binder count is only set when the object is first made.
                        UserCategory category = categoryMap.get(categoryId);
                        if (category == null) {
                            category = new UserCategory();
                            category.setId(categoryId);
                            category.setObjectId(binderSdk.getUserId());
                            category.setBinderCount(binderCount);
                            categoryMap.put(categoryId, category);
                        }
                        // The list keeps the server's order; a repeated id in the array would add
                        // the same cached object twice.
                        syncCategories.add(category);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(syncCategories);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies pushed changes to the cache entry by entry according to each entry's operation
     * field; entries with any other operation value are skipped.
     */
    private void handleCategoriesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handleCategoriesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCategory> modifyCategories = new ArrayList<UserCategory>();
            List<UserCategory> createCategories = new ArrayList<UserCategory>();
            List<UserCategory> deleteCategories = new ArrayList<UserCategory>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> categoryArray = datas.datasWithKey("categories");
                if (categoryArray != null) {
                    for (JsonResponseData data : categoryArray) {
                        String categoryId = data.stringValueWithKey("id");
                        int binderCount = (int) data.longValueWithKey("boards_count");
                        String opt = data.stringValueWithKey("operation");

                        // ADD makes a new cached object only for an unknown id; a known id reuses
                        // the cached object and still reports it as created.
                        if ("ADD".equals(opt)) {
                            UserCategory category = categoryMap.get(categoryId);
                            if (category == null) {
                                category = new UserCategory();
                                category.setId(categoryId);
                                category.setObjectId(binderSdk.getUserId());
                                category.setBinderCount(binderCount);
                                categoryMap.put(categoryId, category);
                            }

                            createCategories.add(category);
                        } else if ("UPDATE".equals(opt)) {
                            // UPDATE only touches ids already cached; for an unknown id nothing is
                            // stored or reported.
                            UserCategory category = categoryMap.get(categoryId);
                            if (category != null) {
                                category.setBinderCount(binderCount);
                                modifyCategories.add(category);
                            }
                        } else if ("DELETE".equals(opt)) {
                            // DELETE removes the cache entry, and the removed object is what gets
                            // reported; an id not in the cache is not reported.
                            UserCategory category = categoryMap.remove(categoryId);
                            if (category != null) {
                                deleteCategories.add(category);
                            }

                        }
                    }

                    // Batches go out in a fixed order (created, then updated, then deleted), and
                    // an empty batch is not sent. For example, a push with one ADD and two DELETEs
                    // of cached ids yields one created call with one item and one deleted call
                    // with two items.
                    if (userCategoryCallback != null) {
                        if (!createCategories.isEmpty()) {
                            userCategoryCallback.onUserCategoriesCreated(createCategories);
                        }

                        if (!modifyCategories.isEmpty()) {
                            userCategoryCallback.onUserCategoriesUpdated(modifyCategories);
                        }

                        if (!deleteCategories.isEmpty()) {
                            userCategoryCallback.onUserCategoriesDeleted(deleteCategories);
                        }
                    }
                }
            }


        }
    }

    /**
     * StringUtils.isEmpty is true for null and empty text, so this does nothing before the first
     * subscribe or after an earlier unsubscribe; clearing the id makes a repeat call do nothing.
     */
    private void unsubscribeCategories() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Binds a binder to a category: the binder id goes in as the item id and the category id as
     * data.
     */
    @Override
    public void assignToCategory(UserBinder binder,
                                 UserCategory category,
                                 final Callback<Void> callback) {
        // Null arguments throw at once, before any request is built or sent.
        if (binder == null || category == null) {
            throw new IllegalArgumentException("<binder> or <category> must not be null!");
        }

        JsonRequest request = new JsonRequest("ASSIGN_BOARD_TO_CATEGORY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(binder.getId());
        request.setObjectId(binderSdk.getUserId());

        request.addDataItem("category_id", category.getId());
        Log.d(LOG_TAG, "assignToCategory(), req={}", request);

        // Success passes null to onCompleted because there is no result value; a null callback is
        // allowed and the reply is then dropped.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String from) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reorders a category in the user's list relative to another category.
     */
    @Override
    public void moveCategory(UserCategory category,
                             UserCategory beforeCategory,
                             final Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        JsonRequest request = new JsonRequest("USER_REORDER_CATEGORY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());

        request.addDataItem("src_category", category.getId());
        // With a null beforeCategory the before_category key is left out of the request entirely.
        if (beforeCategory != null) {
            request.addDataItem("before_category", beforeCategory.getId());
        }

        Log.d(LOG_TAG, "moveCategory(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String from) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Creates a category by name and returns a new object built from the id in the reply.
     */
    @Override
    public void createCategory(String catName, final Callback<UserCategory> callback) {
        // A catName rejected by StringUtils.isEmpty throws before any request is sent.
        if (StringUtils.isEmpty(catName)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }
        JsonRequest request = new JsonRequest("CREATE_CATEGORY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("category_name", catName);
        Log.d(LOG_TAG, "createCategory(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String from) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    // If the reply has no data, onCompleted gets null even though the request
                    // succeeded.
                    UserCategory cat = null;

                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("category_id");
                        // The new object holds only the id and owner; it is not put into
                        // categoryMap and has no binder count, so a later ADD push for this id
                        // builds a separate cached instance.
                        cat = new UserCategory();
                        cat.setId(id);
                        cat.setObjectId(binderSdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(cat);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Renames the category given by item id; both the category and a non-empty name are checked
     * before anything is sent.
     */
    @Override
    public void updateCategory(UserCategory category,
                               String catName,
                               final Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        if (StringUtils.isEmpty(catName)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }

        JsonRequest request = new JsonRequest("UPDATE_CATEGORY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(category.getId());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("category_name", catName);

        Log.d(LOG_TAG, "updateCategory(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String from) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only the category id is sent; the local cache is left alone, and removal from it happens
     * when a DELETE push arrives.
     */
    @Override
    public void deleteCategory(UserCategory category, final Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        JsonRequest request = new JsonRequest("DELETE_CATEGORY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("category_id", category.getId());

        Log.d(LOG_TAG, "deleteCategory(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String from) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Uses the same RETRIEVE_LIST command as the subscription, but scoped by the category's item
     * id, asking for the boards property, and sent once without subscribing.
     */
    @Override
    public void retrieveBinders(UserCategory category, final Callback<List<UserBinder>> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(category.getId());
        request.setObjectId(binderSdk.getUserId());

        request.addDataItem("property", "boards");
        Log.d(LOG_TAG, "retrieveBinders(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String from) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> binders = new ArrayList<UserBinder>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> binderArray = datas.datasWithKey("boards");
                        if (binderArray != null) {
                            // Each binder is a new object with only its id and owner set; binders
                            // are not cached, so repeated calls return new instances.
                            for (JsonResponseData data : binderArray) {
                                String binderId = data.stringValueWithKey("id");
                                UserBinder binder = new UserBinder();
                                binder.setId(binderId);
                                binder.setObjectId(binderSdk.getUserId());
                                binders.add(binder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binders);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * This overload with a before binder always throws, whatever its arguments are.
     */
    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, UserBinder before, Callback<Void> callback) {
        throw new UnsupportedOperationException("This API is supported in future.");
    }


}
