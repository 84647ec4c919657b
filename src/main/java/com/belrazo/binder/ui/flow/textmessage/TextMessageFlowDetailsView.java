/*
 * Extends the flow details view with a way to hand the screen its feed.
 */
package com.belrazo.binder.ui.flow.textmessage;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface TextMessageFlowDetailsView extends FlowDetailsView {
    void setFeed(BinderFeed feed);
}
