package com.belrazo.sdk.chat.model;

/**
 * <p>This interface represents a category object in SDK.
 * <p>App can categorize the chats.
 */
public interface Category {
    /**
     * Get the unique ID of the category object.
     */
    String getId();

    /**
     * Get the name of the category object.
     */
    String getName();

    /**
     * Whether the category is the default one (un categorized)
     */
    boolean isDefault();
}
