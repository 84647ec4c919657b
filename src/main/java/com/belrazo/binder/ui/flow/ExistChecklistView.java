package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The screen that lists a flow's checklist templates.
 */
public interface ExistChecklistView extends MvpView {

    void setListData(List<ChecklistTemplate> templates);
}
