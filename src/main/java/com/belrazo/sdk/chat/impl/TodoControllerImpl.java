package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.puretodo.PureTodoDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoControllerImpl implements TodoController {

    private static final String TAG = TodoControllerImpl.class.getSimpleName();

    private final Todo todo;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;

        ActionListenerManager.getInstance().putObject(todo.getChat().getId(), "TodoController", this);
    }

    private Fragment buildTodoFragment(BinderTodo todo) {
        Bundle args = new Bundle();
        BinderTodoVO todoVO = new BinderTodoVO();
        todoVO.copyFrom(todo);
        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
        Fragment todoFragment = new TodoDetailsFragment();
        todoFragment.setArguments(args);
        return todoFragment;
    }

    @Override
    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(todo.getChat().getId(), "TodoController");
    }

    @Override
    public Fragment createTodoDetailFragment(TodoDetailActionListener actionListener) {
        Log.i(TAG, "createTodoDetailFragment() called with actionListener = {}", actionListener);
        if (todo == null) {
            return null;
        }

        AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();

        return absTodo instanceof BinderTodo
                ? buildTodoFragment((BinderTodo) absTodo)
                : buildFlowFragment((BinderFlow) absTodo);

    }

    /**
     * Returns null, with a warning in the log, when the flow is null.
     */
    private Fragment buildFlowFragment(final BinderFlow binderFlow) {
        Log.i(TAG, "navigateToFlow");
        String fragmentName = null;
        if (binderFlow == null) {
            Log.w(TAG, "navigateToFlow: no binder flow object!");
            return null;
        }

        // Only base object types 0 and 40 choose a fragment class; any other value yields
        // no fragment.
        switch (binderFlow.getBaseObjectType()) {
            // pure todo
            case 0:
                fragmentName = PureTodoDetailsFragment.class.getName();
                break;

            // todo
            case 40:
                fragmentName = TodoDetailsFragment.class.getName();
                break;
        }

        if (fragmentName == null) {
            Log.w(TAG, "navigateToFlow: unsupported base object type!");
            return null;
        }

        // Besides the wrapped flow, the arguments keep the keyboard hidden and request that
        // edit-text focus be cleared.
        Bundle bundle = new Bundle();
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(binderFlow);
        bundle.putBoolean("arg_flow_detail_show_keyboard", false);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        return Fragment.instantiate(ApplicationDelegate.getContext(), fragmentName, bundle);
    }
}
