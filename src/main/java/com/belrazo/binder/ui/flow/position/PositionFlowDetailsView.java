/*
 * Adds nothing to FlowDetailsView; names the view the position presenter drives.
 */
package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface PositionFlowDetailsView extends FlowDetailsView {

}
