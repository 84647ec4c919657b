/*
 * View side of the note editor: the presenter can ask it to close.
 */
package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.ui.base.MvpView;

public interface TodoDescriptionEditView extends MvpView {

    void closeView();

}
