/*
 * Adds the board id and thumbnail sequence to BinderObject and keeps the board id once it has been
 * read.
 */
package com.belrazo.binder.model.entity;

import java.util.concurrent.atomic.AtomicReference;

public class InnerBinder extends BinderObject {
    private AtomicReference<String> binderIdCache = new AtomicReference<String>();

    public String getBinderId() {
        // A null result is not kept, so it is queried again on the next call.
        if (binderIdCache.get() == null) {
            binderIdCache.set(super.getProperty("board_id"));
        }

        return binderIdCache.get();
    }

    public long getThumbnailSequence() {
        return super.getPropertyLongValue("thumbnail");
    }
}
