package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;

/**
 * Makes the to-do entity that fits a stored todo_type.
 */
public class TodoFactory {

    /**
     * A flow for the flow types, else (old, invalid or no type) a plain to-do.
     */
    public static AbsTodo newTodo(String todoType) {
        if (AbsTodo.FLOW_TODO.equals(todoType) || AbsTodo.PURE_FLOW_TODO.equals(todoType)) {
            return new BinderFlow();
        }
        return new BinderTodo();
    }
}
