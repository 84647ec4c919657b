package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

/**
 * Search within a chat. It shares its listener setters with BaseSearchController.
 */
public interface ChatSearchController extends BaseSearchController {
    /**
     * Create the fragment with message search view.
     *
     * @return the message search fragment
     */
    Fragment createSearchFragment();
}
