package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;

/**
 * The binder workspace screen (tabs Chat / Files / To-Do) as its presenter drives it.
 */
public interface BinderView extends MvpView {

    void initView();

    void updateViews();

    void onBinderLoaded();

    void onBinderClosed();

    void onBinderDeleted();

    void setTitle(String title);

    void setBinderCover(String imgUrl);

    void updateMembersCount(int count);

    void updateCallButton(boolean enabled);

    void notifyOwnerCapUpdated(boolean isOwner);

    void setViewPagerScrollEnable(boolean isScrollEnable);

    void showPendingInviteTip();

    void showBinderSetting(boolean isLeftAction);

    void switchToChatTab();

    void switchToTodo(BinderTodo todo);

    void showTodoDetail(AbsTodo absTodo);

    void openTodoActivities(BinderTodo todo);

    void addTeamMembers(BinderObject object);

    void showDetailFlow(BinderFlow flow);

    void openFlowDetail(BinderFlow flow);

    void showBinderPage(BinderPage page);

    void scrollToFeed(BinderFeed feed);

    void fetchFeedBySequece(String type, long sequence);

    void onBinderFileCreatedSuccess(BinderFile binderFile);

    void onBinderFileCreatedFailed(int errorCode, String errorMsg);

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    void showUploadFileErrorDialog(int errorCode, String errorMsg);

    void showReplaceFileView(String fileName, String actionId);

    void onInviteSentSuccess();

    void onInviteSentFailed(int errorCode, String message);

    void navigateToMeet(String meetId);

    void navigateToMeet(ArrayList<EntityVO> files);

    void navigateToAudioCall(BinderMember peer);

    void showStartMeetProgress();

    void showAudioCallProgress();

    void showCallFailedAlert();
}
