package com.belrazo.binder.ui.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;

public class TodoDetailActivity extends MXActivity implements View.OnClickListener, TodoController.TodoDetailActionListener {

    public static final String TAG = TodoDetailActivity.class.getSimpleName();
    private ActionBarView actionBar;

    /**
     * Returns null for a null to-do, so callers must check before starting it; the target activity
     * class comes from Navigator.
     */
    public static Intent getStartIntent(Context context, BinderTodo todo) {
        if (todo == null) {
            Log.i(TAG, "getStartIntent(): todo is null");
            return null;
        }
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.TODO_DETAIL_ACTIVITY));
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", todo.getBinderId());
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("TODO_name", todo.getName());
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);
        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.hideLeftButton();
        actionBar.showRightButton();
        actionBar.showRightButtonAsNormal(R.string.Close);
        actionBar.setOnClickListener(this);

        // After recreation the fragment manager has restored the fragment, so it is looked up
        // first to avoid adding a second copy.
        TodoDetailFragment todoDetailFragment = (TodoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (todoDetailFragment == null) {
            Bundle args = getIntent().getExtras();
            // Without extras the activity stays open with an empty frame and no title.
            if (args == null) {
                return;
            }
            actionBar.setTitle(R.string.ToDo_Info);
            todoDetailFragment = new TodoDetailFragment();
            // The listener is set on the newly created fragment here; a restored one is given
            // this listener in the else branch below.
            todoDetailFragment.setTodoDetailActionListener(this);
            FragmentUtil.addFragmentById(getSupportFragmentManager(), todoDetailFragment, args, R.id.content_frame);
        } else {
            todoDetailFragment.setTodoDetailActionListener(this);
        }
    }

    @Override
    public void onClose() {
        // The result is set before finish so the caller receives RESULT_OK; the Close button path
        // finishes without it, leaving the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            finish();
        }
    }
}
