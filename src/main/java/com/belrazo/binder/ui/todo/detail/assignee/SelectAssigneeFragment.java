/*
 * Assignee picker that hands the choice back to the calling screen rather than assigning it. A
 * picked member or team member is copied into a value object, wrapped with Parceler under the "vo"
 * extra, and the screen closes with RESULT_OK. The "No one" row closes with RESULT_OK and no data,
 * and Close cancels.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class SelectAssigneeFragment extends AbsAssigneeListFragment {
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The Close button set in the action bar closes with RESULT_CANCELED and no data.
        if (vid == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The header position yields null, which the last branch turns into a result with no data.
        UserObject user = (UserObject) l.getAdapter().getItem(position);
        if (user instanceof BinderMember) {
            BinderMember member = (BinderMember) user;
            // Clicking a viewer does nothing and the picker stays open.
            if (!isViewer(member)) {
                Intent data = new Intent();
                BinderMemberVO vo = new BinderMemberVO();
                vo.copyFrom(member);
                data.putExtra("vo", Parcels.wrap(vo));
                UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
            }
        } else if (user instanceof TeamMember) {
            Intent data = new Intent();
            TeamMemberVO vo = new TeamMemberVO();
            vo.copyFrom((TeamMember) user);
            data.putExtra("vo", Parcels.wrap(vo));
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
        } else if (user == null) {
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, null);
        }
    }
}
