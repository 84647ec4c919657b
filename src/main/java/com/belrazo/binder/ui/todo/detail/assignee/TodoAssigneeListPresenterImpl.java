package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject> implements
        BinderInteractor.OnBinderCallback, TodoAssigneeListPresenter {
    private final static String TAG = "TodoAssigneeListPresenterImpl";

    private BinderObject binder;
    private String teamId;

    /**
     * Compares names ignoring case and treats a null name as empty, so nameless members sort
     * first; "bob" and "Alice" come out as Alice, bob.
     */
    private static Comparator<BinderMember> NAME_COMPARATOR = new Comparator<BinderMember>() {
        public int compareByName(BinderMember lhs, BinderMember rhs) {
            String leftName = lhs.getName();
            String rightName = rhs.getName();
            if (leftName == null)
                leftName = "";
            if (rightName == null)
                rightName = "";

            return leftName.compareToIgnoreCase(rightName);
        }

        @Override
        public int compare(BinderMember lhs, BinderMember rhs) {
            return compareByName(lhs, rhs);
        }
    };

    private void loadUsers() {
        List<UserObject> users = new ArrayList<>();
        List<BinderMember> members = binder.getMembers();
        // Sorts the list returned by getMembers in place, so the team rows and plain members come
        // out in name order.
        if (members != null && members.size() > 1) {
            Collections.sort(members, NAME_COMPARATOR);
        }
        if (members != null) {
            // An explicit iterator lets it.remove drop entries from the getMembers list while
            // walking it.
            for (Iterator<BinderMember> it = members.iterator(); it.hasNext(); ) {
                BinderMember bm = it.next();
                // members with login type 100 are dropped from the list
                if (bm == null || bm.getLoginType() == 100)
                    it.remove();
                else {
                    // A team adds its own row and then its non-null members right after it; team T
                    // with A and B gives T, A, B, and bind indents A and B.
                    if (bm.isTeam()) {
                        users.add(bm);
                        UserTeam t = bm.getTeam();
                        if (t != null) {
                            List<TeamMember> tms = t.getMembers();
                            if (tms != null) {
                                for (TeamMember tm : tms) {
                                    if (tm == null) {
                                        continue;
                                    }
                                    users.add(tm);
                                }
                            }
                        }
                    } else
                        users.add(bm);
                }
            }
        }
        // With no attached view the list is built but not shown.
        if (mView != null) {
            mView.showUsers(users);
        }
    }

    public void setTeamId(String id) {
        this.teamId = id;
    }

    public void initialize(BinderObject binderObject) {
        this.binder = binderObject;
    }

    /**
     * Attaches the view first so that loadUsers can push the list to it in the same call.
     */
    public void onViewCreate(TodoAssigneeListView listView) {
        super.onViewCreate(listView);
        loadUsers();
    }

    /**
     * Each assignTo call gets a fresh interactor from here.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void assignTo(BinderTodo binderTodo, UserObject userObject) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", binderTodo, userObject);
        // Progress is shown before the request, and the callback from the base class helper
        // handles completion; this class does nothing else with the result.
        showProgress();
        TodoProfileInteractor profileInteractor = createInteractor();
        profileInteractor.init(binderTodo, null);
        profileInteractor.assignTo(userObject, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    //==============================================================================================
    // BinderInteractor.OnBinderCallback
    //==============================================================================================
    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderLoadSuccess(boolean isLoaded) {
        // Hides any progress and then rebuilds the list from the reloaded binder.
        hideProgress();
        loadUsers();
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember bm, long timeout) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {
        // Any member change rebuilds the entire list rather than patching single rows.
        loadUsers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {
        loadUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {
        loadUsers();
    }

    @Override
    public void onBinderLoadFailed(int status, String errorMsg) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int status, String errorMsg) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }
}
