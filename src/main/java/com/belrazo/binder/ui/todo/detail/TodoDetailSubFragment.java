package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.util.Log;

public class TodoDetailSubFragment<P extends MvpPresenter> extends MvpFragment<P> {

    private static final String TAG = TodoDetailSubFragment.class.getSimpleName();

    protected String mTodoId;
    protected String mTodoObjectId;
    protected String mBinderId;
    protected BinderTodo mBinderTodo;
    protected BinderObject mBinderObject;
    protected boolean mCanWrite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; with no arguments getArguments() returns null and
        // this line throws.
        mTodoId = getArguments().getString("todo_id");
        mTodoObjectId = getArguments().getString("todo_object_id");
        mBinderId = getArguments().getString("binder_id");
        mBinderTodo = new BinderTodo();
        mBinderTodo.setId(mTodoId);
        mBinderTodo.setObjectId(mTodoObjectId);
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(mBinderId);
        // The write flag is read once, from a BinderObject holding only the binder id, and is not
        // refreshed afterwards.
        mCanWrite = mBinderObject.canWrite();
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", mTodoId, mTodoObjectId, mBinderId, mCanWrite);
    }
}
