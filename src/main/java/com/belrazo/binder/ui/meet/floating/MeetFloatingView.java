/*
 * Declares the display operations the floating meeting presenter drives: shared page or sharing
 * message, peer avatar or meet ID, chat badge, audio and recording status, and meeting end.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

public interface MeetFloatingView extends MvpView {

    void showSharingPage(BinderPage page);

    void showSharingMessage(int res);

    void showFrameBorder(boolean visible);

    void setChatBadge(int count);

    void showAudioStatus(SessionRoster myself);

    void onMeetEnd();

    void setRecordingState(MxSession.RecordingStatus pause);

    void showPeerAvatar(SessionRoster peer);

    void showMeetId(String meetId);
}
