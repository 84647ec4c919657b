/*
 * Declares the callbacks a presenter uses to push flow-details state to its screen. These cover
 * the loaded flow, feed list changes sent as separate added, updated and deleted batches, member
 * and bot reloads, and role changes. They also cover upload size and error alerts, bot link
 * navigation, closing, and a created whiteboard.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FlowDetailsView extends MvpView {

    void onFlowDataReady(BinderFlow flow);

    void setListData(List<BinderFeed> feeds);

    void updateHeaderView();

    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> items);

    void notifyItemsDeleted(List<BinderFeed> items);

    void notifyChecklistUpdate();

    void notifyBaseObjectUpdate();

    void notifyBaseObjectDelete();

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void showBinderDeletedAlert();

    void updateViewsAfterRoleChange(boolean hasAdminRole);

    void showLargerFileUploadAlert();

    void showUploadFileErrorDialog(int code, String msg);

    void dismissLargerFileAlertDialog();

    void navigateToBotAutoLink(String autoLinkURL);

    void onClose();

    void onWhiteboardCreatedSuccess(BinderFile whiteboard);

    void updateOwnerCapTags();
}
