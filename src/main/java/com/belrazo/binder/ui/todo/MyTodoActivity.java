/*
 * Hosts the full-screen to-do screen: on first creation it pushes a new MyTodoFragment under
 * "tag_task_list", after recreation it finds that restored fragment by the same tag, and Back is
 * offered to the fragment before default handling.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {
    private MyTodoFragment todoFragment;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            todoFragment = new MyTodoFragment();
            push(todoFragment, "tag_task_list");
        } else {
            todoFragment = (MyTodoFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        if (todoFragment == null || !todoFragment.onBack()) {
            super.onBackPressed();
        }
    }
}
