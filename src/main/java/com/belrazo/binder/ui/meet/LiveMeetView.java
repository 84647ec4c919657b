package com.belrazo.binder.ui.meet;

import android.graphics.RectF;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.MxSession.RecordingStatus;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.binder.ui.base.MvpView;

/**
 * What a meet or call screen shows for its presenter: the meet's state, audio, video, sharing,
 * annotation, invitation and recording results.
 */
public interface LiveMeetView extends MvpView {

    /** Thrown by setChatBadge while the chat window is open, where no badge is shown. */
    class ChatWindowAlreadyShownException extends Exception {
        public ChatWindowAlreadyShownException(String message) {
            super(message);
        }
    }

    void copyCurrentPageTo(EntityBase source);

    void copyCurrentScreenTo(String screenBMP, String screenBMPThumb);

    void enableVoice(boolean enable);

    void hideAudioProgress();

    void onAudioLeft(SessionError sessionError);

    void onCallStateChanged(CallStatus status);

    void onCallUserExceed();

    void onChronometerTick(long startTime, long currentTime, long elapsedTime);

    void onCameraClosed();

    void onCameraOpened();

    void onCreateBubble(Object pageObj);

    void onEditBubble(Object pageObj);

    void onEditSignature();

    void onFileShareEnded();

    void onFileShareStarted();

    void onHideAnnotSelectContextMenu();

    void onHostChanged(boolean isHost);

    void onInviteDone();

    void onInviteFailed(int errorCode, String errorMessage);

    void onMeetEnded();

    void onMeetLeft();

    void onMeetLeftFailed(int errorCode, String errorMessage);

    void onPickImage();

    void onPresenterChanged(SessionRoster newPresenter);

    void onReclaimHostFailed(int errorCode, String errorMessage);

    void onReclaimHostSuccess();

    void onScreenShareEnded();

    void onScreenShareStarted();

    void onSessionError(SessionError sessionError);

    @Deprecated
    void onSoundDevReleased();

    void onSnapFailed(int errorCode, String errorMessage);

    void onSnapSuccess();

    void onSharingPageSwitched();

    void onShowAnnotContextMenu(RectF selectedAnnotationRect, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect);

    void onShowBubblePlayIndicator(boolean isShow, RectF rect);

    void onUndoRedoChanged(boolean isUndoEnabled, boolean isRedoEnabled);

    void onVideoSessionJoinFailed(int errorCode, String errorMsg);

    void onVideoSessionJoinSuccess();

    void onVideoSessionLeaveSuccess();

    void selectTelephony();

    void selectVoIP();

    void setAudioButtonStatus(SessionRoster me);

    void setChatBadge(int count) throws ChatWindowAlreadyShownException;

    void setLeaveButton(boolean isHost);

    void setMeetId(String meetId);

    void setMeetLink(String link);

    void setRecordingState(RecordingStatus status);

    void setSharingButton(boolean enabled);

    void setSharingButtonSelected(boolean selected);

    void setSpeakerButtonChecked(boolean isOn);

    void showAudioProgress();

    void showFileConvertFailed();

    void showVoiceOptionDialog(boolean autoShow);

    void showLockIndication(boolean report);

    void showPeerAvatar(String picture, String picture2x);

    void showPeerName(String name);

    void showToastMessage(int res);

    void showUploadFileErrorDialog(int errorCode, String errorMessage);

    void switchToFloating();

    void switchToPanel(int panel);

    void toggleAutoScreenOff(boolean isOn);
}
