/*
 * Shows the My To-Dos list inside the search flow with its own layout and action bar, whose back
 * button pops the fragment back stack.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.sdk.R;

public class EmbedMyTodoFragment extends MyTodoFragment {

    private void navigateBack(){
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is handled; a click on any other view reaching this listener does
        // nothing.
        if (id == R.id.btn_left_text) {
            navigateBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated embed layout is stored in the inherited mRootView field as well as
        // returned.
        mRootView = inflater.inflate(R.layout.fragment_embed_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.middlegray);
        ViewStub stub_actionbar = (ViewStub) view.findViewById(R.id.stub_actionbar);
        // The stub is replaced by the action bar and wired up here, before the parent's setup runs
        // at the end of this method.
        View actionbar_view = stub_actionbar.inflate();
        View backBtn = actionbar_view.findViewById(R.id.btn_left_text);
        backBtn.setOnClickListener(this);

        TextView tvTitle = (TextView) actionbar_view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.My_To_Dos);
        super.onViewCreated(view, savedInstanceState);
    }
}
