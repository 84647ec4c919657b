package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * A fragment to display TodoDetail in default mode.
 */
public class DefaultTodoDetailFragment extends TodoDetailFragment {

    private ActionBarView actionBar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_text:
                hideTodoDetails();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_details_default, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.ToDo_Info);
        actionBar.hideLeftButton();
        actionBar.showRightButton();
        actionBar.showRightButtonAsNormal(R.string.Close);
        // Routes action bar clicks to this fragment's onClick, so the right button's id reaches
        // the switch above.
        actionBar.setOnClickListener(this);
    }

}
