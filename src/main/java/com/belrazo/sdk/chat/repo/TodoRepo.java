package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * Defines APIs for to-do's of the current user.
 */
public interface TodoRepo extends BaseRepo<Todo> {

    /**
     * Fetch all to-do's related to a user.
     */
    void fetchTodos(ApiCallback<List<Todo>> callback);

    /**
     * Check/uncheck a to-do.
     */
    void completeTodo(Todo todo, boolean completed, ApiCallback<Void> callback);

    /**
     * Flag a to-do.
     */
    void flagTodo(Todo todo, boolean flag, ApiCallback<Void> callback);

    /**
     * Delete a to-do.
     */
    void deleteTodo(Todo todo, ApiCallback<Void> callback);

    /**
     * Cleanup resource of this interface
     */
    @Override
    void cleanup();
}
