package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;

import java.util.List;

/**
 * Handle user categories
 */
public interface UserCategoriesInteractor extends Interactor {
    /**
     * Initialize this interactor.
     * @param callback Category event callback
     */
    void init(OnUserCategoryCallback callback);

    /**
     * Cleanup this interactor.
     */
    void cleanup();

    /**
     * Asynchronously subscribes user categories, i.e. a user will be notified once category updates.
     * @param callback Category callback
     */
    void subscribeCategories(final Callback<List<UserCategory>> callback);

    /**
     * Create a new category.
     * @param name Category name
     * @param callback Result callback
     */
    void createCategory(String name, final Callback<UserCategory> callback);

    /**
     * Update the category with new name.
     * @param category Updating category
     * @param name New category name
     * @param callback Result callback
     */
    void updateCategory(final UserCategory category, String name, final Callback<Void> callback);

    /**
     * Delete the category.
     * @param category Deleting category
     * @param callback Result callback
     */
    void deleteCategory(final UserCategory category, final Callback<Void> callback);

    /**
     * Move one category to another one.
     * @param category Source category
     * @param target Target category
     * @param callback Result callback
     */
    void moveCategory(final UserCategory category, final UserCategory target, final Callback<Void> callback);

    /**
     * Asynchronously append the binder to a category.
     * @param binder Binder object
     * @param category Category object
     * @param callback Result callback
     */
    void assignToCategory(UserBinder binder, UserCategory category, Callback<Void> callback);

    /**
     * Asynchronously assign the binder to a category, together with another binder.
     * @param binder Binder object
     * @param category Category object
     * @param otherBinder Another binder object
     * @param callback Result callback
     */
    void assignToCategory(UserBinder binder, UserCategory category, UserBinder otherBinder, Callback<Void> callback);

    /**
     * Retrieve binders in the category.
     * @param category Category object
     * @param callback Result callback
     */
    void retrieveBinders(UserCategory category, final Callback<List<UserBinder>> callback);

    /**
     * Callback interface to get the categories' operation event.
     */
    interface OnUserCategoryCallback {
        /**
         * The categories are added.
         * @param categories Added categories
         */
        void onUserCategoriesCreated(final List<UserCategory> categories);

        /**
         * The categories are updated.
         * @param categories Updated categories
         */
        void onUserCategoriesUpdated(final List<UserCategory> categories);

        /**
         * The categories are deleted.
         * @param categories Deleted categories
         */
        void onUserCategoriesDeleted(List<UserCategory> categories);
    }
}
