package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;

public class CorePagerVO {
    private BinderObject binder;
    private BinderFlow flow;
    private BinderTodo todo;
    private BinderFolder openedFolder;
    private EntityBase openedPage;
    /**
     * Starts at -1, while sortOrdering keeps the int default of 0.
     */
    private int sortType = -1;
    private int sortOrdering;

    public BinderObject getBinder() {
        return binder;
    }

    public BinderFlow getFlow() {
        return flow;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public int getSortOrdering() {
        return sortOrdering;
    }

    public int getSortType() {
        return sortType;
    }

    public BinderTodo getTodo() {
        return todo;
    }

    public void setBinder(BinderObject binder) {
        this.binder = binder;
    }

    public void setFlow(BinderFlow flow) {
        this.flow = flow;
    }

    public void setOpenedFolder(BinderFolder openedFolder) {
        this.openedFolder = openedFolder;
    }

    public void setOpenedPage(EntityBase openedPage) {
        this.openedPage = openedPage;
    }

    public void setSortOrdering(int sortOrdering) {
        this.sortOrdering = sortOrdering;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setTodo(BinderTodo todo) {
        this.todo = todo;
    }
}
