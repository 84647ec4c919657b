package com.belrazo.binder.ui.todo.detail.assignee;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class TodoAssigneeListFragment extends AbsAssigneeListFragment {
    private void closeFragment() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_right_text) {
            closeFragment();
        } else if (vid == R.id.btn_left_text) {
            // Left button goes back one fragment instead of closing the whole screen.
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Null here means the "No one" header row, handled by the last branch.
        UserObject user = (UserObject) l.getAdapter().getItem(position);
        if (user instanceof BinderMember) {
            BinderMember member = (BinderMember) user;
            if (!isViewer(member)) {
                // assignTo only starts the request; the screen closes at once without waiting for
                // its result.
                mPresenter.assignTo(mBinderTodo, user);
                closeFragment();
            }
        } else if (user instanceof TeamMember) {
            mPresenter.assignTo(mBinderTodo, user);
            closeFragment();
        } else if (user == null) {
            mPresenter.assignTo(mBinderTodo, null);
            closeFragment();
        }
    }
}
