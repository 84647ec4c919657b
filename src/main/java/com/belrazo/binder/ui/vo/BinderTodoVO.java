/*
 * Maps a BinderTodo entity into this view object, id to itemId and objectId to objectId.
 * toBinderTodo rebuilds a new entity from those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

public class BinderTodoVO extends EntityVO {

    public static final String KEY = "BinderTodoVO";

    public void copyFrom(BinderTodo feed) {
        setObjectId(feed.getObjectId());
        setItemId(feed.getId());
    }

    public BinderTodo toBinderTodo() {

        BinderTodo feed = new BinderTodo();

        feed.setObjectId(getObjectId());
        feed.setId(getItemId());

        return feed;
    }

}
