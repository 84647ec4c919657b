/*
 * Carries a single search keyword, fixed at construction, to whoever handles a global search.
 */
package com.belrazo.binder.ui.eventbus;

public class GlobalSearchEvent {

    private String keyword;

    public GlobalSearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword()
    {
        return keyword;
    }
}
