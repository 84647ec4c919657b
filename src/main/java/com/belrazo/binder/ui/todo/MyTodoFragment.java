package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class MyTodoFragment extends MXFragment implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, TodoDetailFragment.OnOpenTodoListener {
    private static final String TAG = MyTodoFragment.class.getSimpleName();

    /**
     * Written to the saved state only when both this and openTodoItemId are non-empty; onBack
     * resets both to null.
     */
    private String openTodoObjectId;
    private String openTodoItemId;

    private ActionBarView actionBar;

    private TodoListFragment todoListFragment;

    private GlobalSearchControllerImpl globalSearchController;

    private MyTodosControllerImpl myTodosController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys are present only if both ids were non-empty at save time, so after restore both
        // fields are either set or null.
        if (savedInstanceState != null) {
            openTodoItemId = savedInstanceState.getString("open_todo_itemId_key");
            openTodoObjectId = savedInstanceState.getString("open_todo_objectId_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A half-set pair is not saved at all, e.g. an item id with an empty object id restores as
        // two nulls.
        if (!TextUtils.isEmpty(openTodoItemId) && !TextUtils.isEmpty(openTodoObjectId)) {
            outState.putString("open_todo_itemId_key", openTodoItemId);
            outState.putString("open_todo_objectId_key", openTodoObjectId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        // The layout may lack an action bar view, in which case the bar setup is skipped.
        if (actionBar != null) {
            actionBar.hideRightButton();
            actionBar.showLeftButton();
            actionBar.setTitle(R.string.My_To_Dos);
            actionBar.showDefaultBackButton(R.string.Back);
            // Clicks are routed to onClick, which reacts only to the view whose id is
            // btn_left_text.
            actionBar.setOnClickListener(this);
        }

        setupTodoList(savedInstanceState);

        if (!TextUtils.isEmpty(openTodoObjectId) && !TextUtils.isEmpty(openTodoItemId)) {
            EntityBase interestedTodo = new BinderTodo();
            interestedTodo.setObjectId(openTodoObjectId);
            interestedTodo.setId(openTodoItemId);
        }

        // Either lookup can yield null, and openTodo checks each controller and its listener
        // before use.
        globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyTodosController");
    }

    /**
     * After restore the child fragment manager has already re-created the list, so it is looked up
     * by container id instead of adding a second one; the restored object does not carry the
     * listener, so it is set on both paths.
     */
    private void setupTodoList(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoListFragment, null, R.id.todo_list_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
        }
        todoListFragment.setOnOpenTodoListener(this);
    }

    /**
     * The leftOrRight flag is ignored; the returned configuration applies the same title, hidden
     * right button and Back button that onViewCreated sets up.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean leftOrRight) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.My_To_Dos);
                actionBar.hideRightButton();
                actionBar.showDefaultBackButton(R.string.Back);
            }
        };
    }

    /**
     * Clearing the ids keeps a later save from persisting a stale open to-do; returning false
     * tells MyTodoActivity to fall through to its default back handling.
     */
    @Override
    public boolean onBack() {
        openTodoObjectId = null;
        openTodoItemId = null;
        return false;
    }

    @Override
    public void onClick(View v) {
        // The left text button tears down the adaptive UI for the hosting activity.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void openTodo(AbsTodo todo, boolean isTeamTodo) {
        if (getParentFragment() instanceof GlobalSearchFragment) {
            if (globalSearchController != null && globalSearchController.getOpenTodoActionListener() != null) {
                globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
                return;
            }
        }

        if (myTodosController != null && myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }

        // When the provider reports this fixed user-agent string and no controller listener took
        // the to-do, nothing is shown.
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return;
        }

        // Every to-do that is not a BinderTodo is treated as a BinderFlow.
        if (todo instanceof BinderTodo) {
            showBinderTodoDetails((BinderTodo) todo);
        } else {
            showBinderFlow((BinderFlow) todo);
        }
    }

    private void showBinderTodoDetails(BinderTodo todo) {
        Bundle args = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);

        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        args.putInt("arg_start_from_tag", 1);

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
    }

    /**
     * Opening goes through Navigator.navigateToFlow with the flow entity itself.
     */
    private void showBinderFlow(BinderFlow flow) {
        Bundle args = new Bundle();
        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.copyFrom(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));

        Navigator.navigateToFlow(getActivity(), flow, false, false, true);
    }

    /**
     * True when the host activity is MyTodoActivity or the parent fragment is a
     * GlobalSearchFragment.
     */
    private boolean isInTodoContext() {
        return getActivity() instanceof MyTodoActivity || getParentFragment() instanceof GlobalSearchFragment;
    }
}
