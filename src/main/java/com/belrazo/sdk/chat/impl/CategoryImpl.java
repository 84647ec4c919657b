/*
 * Wraps a UserCategory as the SDK's Category, copying its sequence, name and default flag into
 * final fields at construction. The getters return those copies without reading the wrapped object
 * again.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.model.Category;

public class CategoryImpl implements Category {

    private final UserCategory userCategory;
    private final String categoryId;
    private final String categoryName;
    private final boolean defaultCategory;

    public CategoryImpl(UserCategory category) {
        this.userCategory = category;
        // The id is the sequence as a decimal string: a sequence of 12 gives "12". A null category
        // throws NullPointerException here.
        this.categoryId = String.valueOf(category.getSequence());
        this.categoryName = category.getName();
        this.defaultCategory = category.isDefault();
    }

    /**
     * Get the category ID
     *
     * @return return the category ID
     */
    @Override
    public String getId() {
        return categoryId;
    }

    /**
     * Get the category name
     *
     * @return the name of the category
     */
    @Override
    public String getName() {
        return categoryName;
    }

    /**
     * Exposes the wrapped entity so repo code can hand it back to the category interactor for
     * updates and deletes.
     */
    public UserCategory getUserCategory() {
        return userCategory;
    }

    @Override
    public boolean isDefault() {
        return defaultCategory;
    }

    @Override
    public String toString() {
        return "Category{" +
                "mId='" + categoryId + '\'' +
                ", mName='" + categoryName + '\'' +
                ", mIsDefault'" + defaultCategory + '\'' +
                '}';
    }
}
