/*
 * Repo contract: a current list, a listener told of created, updated and deleted items in batches,
 * and cleanup.
 */
package com.belrazo.sdk.common;

import java.util.List;

public interface BaseRepo<T> {

    interface OnRepoChangedListener<T> {

        void onCreated(List<T> added);

        void onUpdated(List<T> updated);

        void onDeleted(List<T> removed);
    }

    List<T> getList();

    void setOnChangedListener(OnRepoChangedListener<T> listener);

    void cleanup();
}
