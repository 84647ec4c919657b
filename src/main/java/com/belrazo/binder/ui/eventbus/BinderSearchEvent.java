package com.belrazo.binder.ui.eventbus;

/**
 * Carries the text searched for inside one binder; keyword may be null or empty.
 */
public class BinderSearchEvent {

    private String keyword;

    public BinderSearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
