/*
 * Gives access to the user's categories through asynchronous calls. Each call gets a
 * UserCategoriesInteractor from InteractorFactory and converts results from UserCategory to
 * CategoryImpl. Interactor error codes are mapped to SDK codes and messages before the caller's
 * callback runs. Updates and deletes need a Category created here, since they unwrap it to its
 * UserCategory. Change notifications are wired by passing a listener to setOnChangedListener and
 * torn down by passing null or calling cleanup().
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepoImpl implements CategoryRepo {

    private static final String TAG = "CategoryRepoImpl";

    @Override
    public List<Category> getList() {
        // Categories are only available asynchronously, so every call to getList throws.
        throw new UnsupportedOperationException("Use API fetchCategories() instead.");
    }

    /**
     * Subscribe to the categories and return them via callback
     *
     * @param callback return the category list via callback asynchronously
     */
    @Override
    public void fetchCategories(final ApiCallback<List<Category>> callback) {
        Log.i(TAG, "getCategories() called");
        // A new list is created for each fetch and filled with the converted categories before it
        // is handed to the caller.
        final List<Category> categories = new ArrayList<>();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> userCategories) {
                Log.i(TAG, "getCategories() success");
                categories.addAll(toCategoryList(userCategories));
                callback.onCompleted(categories);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getCategories() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                // Only the converted code feeds the SDK message, so the interactor's own
                // errorMessage appears only in the log.
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                callback.onError(code, message);
            }
        });
    }

    /**
     * Create category API
     *
     * @param name     The name of category
     * @param callback The callback interface which return the category object
     */
    @Override
    public void createCategory(String name, final ApiCallback<Category> callback) {
        Log.i(TAG, "createCategory() called with name = {}, callback = {}", name, callback);
        InteractorFactory.getInstance().makeUserCategoriesInteractor().createCategory(name, new Interactor.Callback<UserCategory>() {
            @Override
            public void onCompleted(UserCategory category) {
                Log.i(TAG, "createCategory() success.");
                // The created entity is wrapped, so the caller gets a Category whose id is the new
                // category's sequence.
                callback.onCompleted(new CategoryImpl(category));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                callback.onError(code, message);
            }
        });
    }

    /**
     * Update category name API
     *
     * @param category The category object
     * @param name     The new name
     * @param callback The callback interface
     */
    @Override
    public void updateCategoryName(Category category, String name, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateCategoryName() called with new name = {}, callback = {}", name, callback);
        // category must be a CategoryImpl from this repo; any other Category implementation makes
        // this cast throw ClassCastException.
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().updateCategory(userCategory, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void unused) {
                Log.i(TAG, "updateCategoryName() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateCategoryName() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                callback.onError(code, message);
            }
        });
    }

    /**
     * Delete category API
     *
     * @param category The category object
     * @param callback The callback interface
     */
    @Override
    public void deleteCategory(Category category, final ApiCallback<Void> callback) {
        // category.getName() is read for the log before the cast, so a null category throws
        // NullPointerException here.
        Log.i(TAG, "deleteCategory() called with category = {}, callback = {}", category.getName(), callback);
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().deleteCategory(userCategory, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void unused) {
                Log.i(TAG, "deleteCategory() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                callback.onError(code, message);
            }
        });
    }

    /**
     * Set onChangedListener to CategoryRepo implementation instance
     *
     * @param listener The category change listener
     */
    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Category> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        // A non-null listener registers one callback that forwards each created, deleted or
        // updated batch after converting it with toCategoryList. Passing null instead calls
        // cleanup() on the interactor the factory returns.
        if (listener != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().init(new UserCategoriesInteractor.OnUserCategoryCallback() {
                @Override
                public void onUserCategoriesCreated(List<UserCategory> categories) {
                    Log.i(TAG, "CategoryEventListener onCategoriesCreated()");
                    listener.onCreated(toCategoryList(categories));
                }

                @Override
                public void onUserCategoriesDeleted(List<UserCategory> categories) {
                    Log.i(TAG, "CategoryEventListener onCategoriesDeleted()");
                    listener.onDeleted(toCategoryList(categories));
                }

                @Override
                public void onUserCategoriesUpdated(List<UserCategory> categories) {
                    Log.i(TAG, "CategoryEventListener onCategoriesUpdated()");
                    listener.onUpdated(toCategoryList(categories));
                }
            });
        } else {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
    }

    /**
     * Cleanup the repo instance
     */
    @Override
    public void cleanup() {
        // Cleans up the factory's interactor when one is returned, then calls
        // setOnChangedListener(null), whose else branch calls cleanup() on the factory's
        // interactor a second time.
        if(InteractorFactory.getInstance().makeUserCategoriesInteractor() != null){
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
        setOnChangedListener(null);
    }

    /**
     * A null input gives an empty list, never null. Otherwise each entry is wrapped in order: two
     * UserCategory items yield two CategoryImpl objects whose ids come from their sequences.
     */
    private List<Category> toCategoryList(List<UserCategory> categories) {
        List<Category> list = new ArrayList<>();
        if(categories == null){
            return list;
        }
        for (UserCategory category : categories) {
            list.add(new CategoryImpl(category));
        }
        return list;
    }
}
