/*
 * The screen contract the presenter calls: replace the whole list, append items, or report
 * changed, added and removed attachments.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoAttachmentsView extends MvpView {
    void showAttachmentList(List<EntityBase> attachments);
    void notifyAttachmentsAdded(List<EntityBase> attachments);
    void notifyAttachmentsChanged(List<EntityBase> changed, List<EntityBase> added, List<EntityBase> removed);
}
