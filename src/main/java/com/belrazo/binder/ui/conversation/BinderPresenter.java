package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.util.List;

/**
 * The binder screen's presenter: adds content to the binder, starts meets and calls, invites.
 */
public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {

    void createImageFile(ImageProcessor.BitmapInfo info, BinderFolder folder);

    void createImageFiles(List<ImageProcessor.BitmapInfo> models, BinderFolder folder);

    void createLocationFile(ImageProcessor.BitmapInfo info, BinderFolder folder, String address);

    void createVideoFile(ImageProcessor.VideoInfo info, BinderFolder folder);

    void createWhiteboardFile(BinderFolder folder, int priority, int pageCount, String title);

    void uploadResourceFile(BinderFolder folder, String path, String filename);

    void setReplaceFileAction(String filename, int action);

    void fetchEntityBySequence(String sequence, long timestamp);

    void fetchOwnerCap();

    BinderMember getPeerMember();

    boolean handleInviteMembers();

    boolean isPublicConversation();

    boolean isMeetNowEnable();

    boolean isScheduleMeetEnable();

    boolean hasAddFile();

    boolean handleMoreBtnClick(Context context, BinderFolder folder);

    void openTodoFlowDetail(BinderTodo todo);

    List<BinderMember> preScheduleMeet();

    void startMeet(UserBinder binder);

    void joinMeet(UserBinder binder);

    void makeCall(String number);

    boolean supportSipCall();

    void startAudioCall();

    void invite(InviteesVO inviteesVO);
}
