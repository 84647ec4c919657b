package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.parceler.Parcels;

public class MyTodosControllerImpl implements MyTodosController {

    /**
     * Stays null until setOpenTodoActionListener is called; cleanup resets it to null.
     */
    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl() {
        // Registers under a fixed key with a null first argument; cleanup removes the same key.
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    @Override
    public void cleanup() {
        // The listener is cleared before unregistering, so the instance keeps no listener
        // reference afterwards.
        setOpenTodoActionListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MyTodosController");
    }

    @Override
    public Fragment createMyTodosFragment() {
        // There is no null check, so a current user must exist or the next use of entityBase
        // throws NullPointerException.
        EntityBase entityBase = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
        EntityVO entityVO = new UserObjectVO();
        entityVO.setItemId(entityBase.getId());
        entityVO.setObjectId(entityBase.getObjectId());

        Bundle args = new Bundle();
        // Uses the same "entity" key and Parceler wrapping as the mentions and favorites
        // fragments.
        args.putParcelable("entity", Parcels.wrap(entityVO));

        // The arguments are set before the fragment is returned, so they are in place when it is
        // created.
        MyTodoFragment fragment = new MyTodoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener) {
        this.openTodoActionListener = openTodoActionListener;
    }
}
