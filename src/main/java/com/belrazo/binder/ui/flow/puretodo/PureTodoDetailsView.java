/*
 * Calls the presenter makes back into the to-do details screen for choosing a target binder and
 * confirming copy or move.
 */
package com.belrazo.binder.ui.flow.puretodo;

import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface PureTodoDetailsView extends FlowDetailsView {
    void selectTargetBinder(boolean isMove);

    void showCopySuccessMessage();
    void showMoveSuccessMessage();
}
