/*
 * Calls the presenter makes on the agent list screen: replace the whole list, apply batches of
 * added, deleted or updated agents, and share a download link.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface XeAgentView extends MvpView {
    void setListItems(List<XeAgent> agents);

    void notifyItemsAdded(List<XeAgent> agents);

    void notifyItemsDeleted(List<XeAgent> agents);

    void notifyItemsUpdated(List<XeAgent> agents);

    void onShareDownloadLink(String downloadLink);
}
