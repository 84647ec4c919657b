/*
 * Presents the checklist templates for one flow. initialize stores the flow, builds an interactor
 * and registers on the event bus; onViewCreate subscribes to templates and passes each result to
 * the view; onTemplateSelect broadcasts the chosen template. cleanup releases the interactor and
 * unregisters from the bus.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

public class ExistChecklistPresenterImpl extends MvpPresenterBase<ExistChecklistView, BinderFlow> implements ExistChecklistPresenter
{
    private static final String TAG = "ExistChecklistPresenterImpl";
    private BinderFlowInteractor interactor;
    BinderFlow flow;

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();

    }

    /**
     * Package-private factory that initialize calls for each non-null flow; a subclass in this
     * package can override it to return another interactor.
     */
    BinderFlowInteractor createInteractor()
    {
        return new BinderFlowInteractorImpl();
    }

    @Override
    public void initialize(BinderFlow object) {
        // Registration comes before the null check, so even a null flow leaves the presenter on
        // the bus until cleanup unregisters it.
        BusProvider.getInstance().register(this);
        if (object == null) {
            return;
        }
        flow = object;
        interactor = createInteractor();
        // A null flow leaves interactor unset, and onViewCreate then skips loading templates.
        interactor.init(flow, null, null, null, null);

    }

    @Override
    public void onViewCreate(ExistChecklistView view) {
        super.onViewCreate(view);
        mView = view;

        if (interactor == null) {
            return;
        }
        // Each delivered template list goes to onTemplatesLoaded; errors are ignored, so the view
        // keeps whatever list it last showed.
        interactor.subscribeChecklistTemplates(new Interactor.Callback<List<ChecklistTemplate>>() {
            @Override
            public void onCompleted(List<ChecklistTemplate> result) {
                onTemplatesLoaded(result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });
    }

    void onTemplatesLoaded(List<ChecklistTemplate> result) {
        // Results are dropped while no view is attached.
        if (mView != null) {
            mView.setListData(result);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Nulling the interactor lets onViewCreate's null check skip subscribing if a view is
        // created again.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }


    @Override
    public void onTemplateSelect(ChecklistTemplate template) {
        // Bus subscribers receive the template together with the ACTION_CHECKLIST_TEMPLATE_SELECT
        // action code.
        ActionEvent addTaskEvent = new ActionEvent(template, ActionEvent.ACTION_CHECKLIST_TEMPLATE_SELECT);
        BusProvider.getInstance().post(addTaskEvent);
    }

}
