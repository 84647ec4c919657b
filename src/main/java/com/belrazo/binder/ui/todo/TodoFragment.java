/*
 * Combines the to-do list and the to-do input bar in one screen. On first creation both children
 * receive this fragment's own arguments, which must hold a "UserBinderVO" parcel; after restore
 * they are found again by container id. The list fragment is then given to the creation fragment
 * as the click listener for its sort icon.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class TodoFragment extends MXFragment {

    private TodoListFragment todoListFragment;

    private TodoCreationFragment todoCreationFragment;

    /**
     * Null until onViewCreated has run.
     */
    public TodoListFragment getTodoListFragment() {
        return todoListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        // The child fragment manager restores both children itself, so they are only created and
        // added when there is no saved state.
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoListFragment, getArguments(), R.id.todo_list_container);
            todoCreationFragment = new TodoCreationFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoCreationFragment, getArguments(), R.id.todo_creation_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
            todoCreationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_creation_container);
        }
        // The creation fragment applies this listener to its sort icon only in its own
        // onViewCreated.
        if (todoCreationFragment != null) {
            todoCreationFragment.setIvSortOnClickListener(todoListFragment);
        }
    }
}
