package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

/**
 * Search across all chats. It shares its listener setters with BaseSearchController.
 */
public interface GlobalSearchController extends BaseSearchController {
    /**
     * Create the fragment with global search view.
     *
     * @return the global search fragment
     */
    Fragment createSearchFragment();
}
