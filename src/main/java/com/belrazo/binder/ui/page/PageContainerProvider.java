/*
 * Holds one process-wide AbsPageContainerFactory, lazily defaulting to PageContainerFactory under
 * a class lock, and lets callers swap in another.
 */
package com.belrazo.binder.ui.page;

public class PageContainerProvider {

    private static final String TAG = "PageContainerProvider";
    private static AbsPageContainerFactory factory;

    private PageContainerProvider() {
    }

    public static AbsPageContainerFactory getPageContainerFactory() {
        if (factory == null) {
            synchronized (PageContainerProvider.class) {
                if (factory == null) {
                    factory = new PageContainerFactory();
                }
            }
        }
        return factory;
    }

    /**
     * Passing null makes the next get create a new default.
     */
    public static void setPageContainerFactory(AbsPageContainerFactory f) {
        factory = f;
    }
}
