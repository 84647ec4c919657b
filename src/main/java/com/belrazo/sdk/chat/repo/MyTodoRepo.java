package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * The to-dos assigned to the linked user, across all chats.
 */
public interface MyTodoRepo {

    List<Todo> getAssignToMeTodos();

    void completeTodo(Todo todo, boolean completed, ApiCallback<Void> callback);

    void flagTodo(Todo todo, boolean flag, ApiCallback<Void> callback);

    void deleteTodo(Todo todo, ApiCallback<Void> callback);

    void cleanup();
}
