package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * This interface defines a repository of {@link Category} object.
 */
public interface CategoryRepo extends BaseRepo<Category> {

    /**
     * Create a category object.
     *
     * @param categoryName The category name which is used to identify the category and can't be null
     */
    void createCategory(String categoryName, ApiCallback<Category> callback);

    /**
     * Fetch all categories which are sorted by category name.
     */
    void fetchCategories(ApiCallback<List<Category>> callback);

    /**
     * Delete a category object.
     */
    void deleteCategory(Category category, ApiCallback<Void> callback);

    /**
     * Update category name.
     */
    void updateCategoryName(Category category, String name, ApiCallback<Void> callback);
}
