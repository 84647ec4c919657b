/*
 * Reads capability limits through UserCapInteractorImpl and turns them into checks that return
 * true once a limit is reached or passed. All lookups go through getCapValue, which reads role 1,
 * or through the role 0 variants. Each lookup passes the interactor a default of its own. Most
 * checks ignore a limit of zero or below. When a check trips, it reports through the
 * MXUICustomizer callback if one is set, or posts BusProvider events for file sizes. Several meet
 * checks pick the role 1 or the role 0 value depending on LiveMeetManager state.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.sdk.UserActionExceededCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

public class UserCapUtil {

    /**
     * These are key names for the interactor lookup, plus the default value that goes with
     * SESSION_USERS_MAX.
     */
    private static class CapKeys {
        static final String BOARD_HISTORY_MAX = "board_history_max";
        static final String BOARD_USERS_MAX = "board_users_max";
        static final String USER_BOARDS_MAX = "user_boards_max";
        static final String USER_CLOUD_MAX = "user_cloud_max";
        static final String TEAM_MEMBERS_MAX = "team_members_max";
        static final String CLIENT_MAX_BODY_SIZE = "client_max_body_size";
        static final String SESSION_USERS_MAX = "session_users_max";
        /**
         * This default is passed with SESSION_USERS_MAX for both the role 1 and the role 0
         * lookups.
         */
        static final int SESSION_USERS_MAX_DEFAULT_VALUE = 9999;
        static final String MEET_DURATION_MAX = "meet_duration_max";
        static final String ALLOW_MEET_RECORDING = "allow_meet_recording";
        static final String ALLOW_MEET_TELEPHONY = "allow_meet_telephony";
        static final String ALLOW_MEET_VOIP = "allow_meet_voip";
    }

    /*
     * 以某个角色的视角来获取Cap的值, 如用userRole == 0 获取Session Owner的授权情况。
     * */
    private static long getCapValueForRole(int userRole, String capFlag, long defaultValue) {
        // This is the same lookup as getCapValue, but the caller chooses the role; the role 0
        // getters below use it.
        UserCapInteractor interactor = UserCapInteractorImpl.getInstance();
        return interactor.getValue(userRole, capFlag, defaultValue);
    }

    /**
     * Reaching the cap counts as exceeded: with a cap of 10, a count of 10 returns true and a
     * count of 9 returns false. The callback is optional, and true is returned either way.
     */
    public static boolean checkBinderUsersLimitation(long memberCount) {
        long boardUsersMax = getBoardUsersMax();
        if (boardUsersMax > 0 && memberCount > boardUsersMax - 1) {
            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                MXUICustomizer.getUserActionExceededCallback().onNumberOfChatMemberExceeded();
            }
            return true;
        }
        return false;
    }

    /*
     * Reports the binder users limitation when the error code is 413 or 120
     */
    public static boolean checkBinderLimitationErrorCode(int errorCode) {
        // The codes are compared literally; any other code returns false with no side effects.
        if (errorCode == 413 || errorCode == 120) {
            long boardUsersMax = getBoardUsersMax();
            // Passing the cap itself as the count makes the test max > max - 1, so the callback
            // fires whenever the cap is positive. With no positive cap nothing is reported, yet
            // true is still returned.
            checkBinderUsersLimitation(boardUsersMax);
            return true;
        }
        return false;
    }

    public static boolean checkMeetLimitationErrorCode(int errorCode) {
        // Returns true for code 413 or 130 even when nothing ends up reported.
        if (errorCode == 413 || errorCode == 130) {
            long sessionUserMax = getSessionUserMax();

            // A non-host in a running meeting uses the owner's session cap (role 0) here.
            // checkSessionUsersLimitation also ignores this value as its limit and only
            // compares it as a count.
            if (LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInst().isHost()) {
                sessionUserMax = getSessionUserMaxValue();
            }

            // With no meet in progress, the count and the limit are both the role 1 value, so any
            // positive value reports. While a host is in a meet, the count is role 1 and the limit
            // is role 0, so it reports only when role 1 is at least role 0.
            checkSessionUsersLimitation(true, sessionUserMax);
            return true;
        }
        return false;
    }

    public static boolean checkJoinMeetLimitationErrorCode(String meetId, int errorCode) {
        if (errorCode == 413 || errorCode == 130) {
            long sessionUserMax = getSessionUserMax();
            // A non-host reaches checkSessionUsersLimitationWhenJoinMeet with the role 0 value as
            // both the count and the limit, so any positive value is reported.
            if (!LiveMeetManager.getInst().isHost()) {
                sessionUserMax = getSessionUserMaxValue();
            }

            if (LiveMeetManager.getInst().isHost()) {
                // The host's role 1 value is checked against role 1, or against role 0 if a meet
                // is in progress.
                checkSessionUsersLimitation(true, sessionUserMax);
            } else {
                checkSessionUsersLimitationWhenJoinMeet(meetId, sessionUserMax);
            }
            return true;
        }
        return false;
    }

    /**
     * 检查会话人数限制
     */
    public static boolean checkSessionUsersLimitation(boolean bAlertDialog, long meetMemberCount) {
        // The limit is the role 1 value, except while a meet is in progress, when it is the role 0
        // value whether or not this user hosts.
        long boardUsersMax = getSessionUserMax();
        if(LiveMeetManager.isMeetInProgress()) {
            boardUsersMax = getSessionUserMaxValue();
        }
        // A count equal to the limit counts as exceeded: with a limit of 10, a count of 10 gives
        // true and the callback receives 9. When bAlertDialog is false the callback is skipped,
        // but true is still returned.
        if (boardUsersMax > 0 && meetMemberCount > boardUsersMax - 1) {
            if (bAlertDialog && MXUICustomizer.getUserActionExceededCallback() != null) {
                MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(
                        boardUsersMax - 1);
            }
            return true;
        }
        return false;
    }

    public static boolean checkSessionUsersLimitationWhenJoinMeet(String meetId, long userCount) {
        // Unlike checkSessionUsersLimitation, the role here is chosen by isHost, not by whether a
        // meet is in progress.
        long boardUsersMax = getSessionUserMax();
        if (!LiveMeetManager.getInst().isHost()) {
            boardUsersMax = getSessionUserMaxValue();
        }

        if (boardUsersMax > 0 && userCount > boardUsersMax - 1) {
            UserActionExceededCallback listener =
                    MXUICustomizer.getUserActionExceededCallback();
            if (listener != null) {
                if (LiveMeetManager.getInst().isHost()) {
                    // Both branches pass the limit itself, not limit - 1 as the other session
                    // checks do.
                    listener.onNumberOfMeetMemberExceeded(boardUsersMax);
                } else {
                    // A callback of the MX subtype gets the variant that carries meetId; any other
                    // callback gets the generic call.
                    if (listener instanceof MXUserActionExceededCallback) {
                        ((MXUserActionExceededCallback) listener)
                                .onNumberOfMeetMemberExceededWhenJoinMeet(meetId, boardUsersMax);
                    } else if (listener instanceof UserActionExceededCallback) {
                        listener.onNumberOfMeetMemberExceeded(boardUsersMax);
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean checkSessionOwnerLimitation(boolean bAlertDialog, long meetOwnerAttendeeNum) {
        // Always uses the role 0 value, whatever the meet state.
        long boardUsersMax = getSessionUserMaxValue();
        if (boardUsersMax > 0 && meetOwnerAttendeeNum > boardUsersMax - 1) {
            if (bAlertDialog && MXUICustomizer.getUserActionExceededCallback() != null) {
                MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(
                        boardUsersMax - 1);
            }
            return true;
        }
        return false;
    }

    public static boolean checkSessionDurationLimitation(long durationInSecs) {
        long meetDuration = getMeetDurationMax();
        // The test is strictly greater, so a duration equal to the cap passes; the seconds are
        // compared with the raw cap value.
        if (meetDuration > 0 && durationInSecs > meetDuration) {
            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                UserActionExceededCallback listener =
                        MXUICustomizer.getUserActionExceededCallback();
                // Only MXUserActionExceededCallback implementations are told; a plain callback
                // hears nothing, though true is still returned.
                if (listener instanceof MXUserActionExceededCallback) {
                    ((MXUserActionExceededCallback) listener)
                            .onSessionDurationExceededWhenSchedule(meetDuration);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean checkCObjectFeedLimitation(BinderFeed feed, final EventListener<Long> listener) {
        // A null feed counts as limited and notifies no one.
        if (feed == null) {
            return true;
        }
        // The listeners receive the raw cap, while the comparison uses the cutoff time from
        // getBoardHistoryMax.
        long cap = getOriginalBoardHistoryMaxValue();
        // A cutoff of 0 means no history limit; otherwise a feed older than the cutoff is blocked.
        // The listener is told first, then the global callback, and both are optional.
        if (getBoardHistoryMax() != 0
                && feed.getTimestamp() < getBoardHistoryMax()) {// The cObject can't be supported to
                                                                // join
            if (listener != null) {
                listener.onEvent(cap);
            }
            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(cap);
            }
            return true;
        }
        return false;
    }

    /**
     * Check file size
     */
    public static boolean checkFileSize(String filePath) {
        // A null or empty path is not checked and counts as within limits.
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        long fileMaxSize = getClientFileSizeMax();
        long fileSize = MXFileUtil.getFileSize(filePath);
        // A cap of zero or below turns the check off, and a size equal to the cap passes.
        if (fileMaxSize > 0 && fileSize > fileMaxSize) {
            // An SDK user agent shows the built-in alert; any other agent defers to the customizer
            // callback. ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX is posted in both cases.
            if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory()
                    .getProvider().getUserAgent())) {
                ApplicationDelegate.getInstance().showFileLimitationAlertDialog(
                        getClientFileSizeMax());
            } else {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback()
                            .onSizeOfFileExceeded(null,
                                    getClientFileSizeMax());
                }
            }
            ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX);
            BusProvider.getInstance().post(actionEvent);
            return true;
        }
        return false;
    }

    /**
     * Stops at the first single file over the size limit. That check has already posted its event,
     * so ACTION_EXCEED_USER_CLOUD_MAX is not posted as well.
     */
    public static boolean checkFileSize(List<String> filePaths) {
        // An empty list sums to 0, so it stays under any positive cloud cap.
        if (filePaths == null) {
            return false;
        }
        long sendFilesAmount = 0;
        for (String filePath : filePaths) {
            // Each file is checked alone first; the first file over the size limit ends the loop.
            if (checkFileSize(filePath)) {
                return true;
            }
            // The size is read again here and added to a long running total.
            sendFilesAmount += MXFileUtil.getFileSize(filePath);
        }
        // Unlike the single-file check, reaching the cap exactly counts as full: with a cap of
        // 100, files of 40 and 60 sum to 100 and return true. Only the event is posted; no
        // callback runs.
        if (getUserCloudMax() != 0 && sendFilesAmount >= getUserCloudMax()) { // Cloud Max is full
            ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_EXCEED_USER_CLOUD_MAX);
            BusProvider.getInstance().post(actionEvent);
            return true;
        }
        return false;
    }

    // 获取当前board的历史消息起始时间
    public static long getBoardHistoryMax() {
        // Returns a cutoff time, not a count: the later of now and the opened binder's updated
        // time, minus the history cap.
        long todayTimeMillis = System.currentTimeMillis();
        long updateTime = todayTimeMillis;
        UserBinder ub =
                ApplicationDelegate.getInstance().getOpenedBinder();
        if (ub != null) {
            updateTime = ub.getUpdatedTime();
            // Keeps the later of the two times, so a binder updated time that lies ahead of now
            // becomes the base.
            if (todayTimeMillis > updateTime) {
                updateTime = todayTimeMillis;
            }
        }
        long sinceValue = getOriginalBoardHistoryMaxValue();
        // Example: a base of 1,000,000 and a cap of 200,000 give 800,000. A cap of 0, or a cap
        // larger than the base, returns 0, which checkCObjectFeedLimitation reads as no limit.
        if (sinceValue != 0 && updateTime >= sinceValue) {
            return updateTime - sinceValue;
        }
        return 0;
    }

    public static long getOriginalBoardHistoryMaxValue() {
        return getCapValue(CapKeys.BOARD_HISTORY_MAX, 0);
    }

    /**
     * Max number of chatters allowed per one binder
     */
    public static long getBoardUsersMax() {
        return getCapValue(CapKeys.BOARD_USERS_MAX, 0);
    }

    /**
     * Max number of binders per user
     */
    public static long getUserBoardsMax() {
        return getCapValue(CapKeys.USER_BOARDS_MAX, 0);
    }

    /**
     * Cloud storage limitation
     */
    public static long getUserCloudMax() {
        return getCapValue(CapKeys.USER_CLOUD_MAX, 0);
    }

    /**
     * 团队成员上限
     */
    public static long getTeamMemberMax() {
        // The other numeric caps here default to 0; the team member cap defaults to 40.
        return getCapValue(CapKeys.TEAM_MEMBERS_MAX, 40);
    }

    /**
     * 客户端发起的请求所请求的本机的最大数据大小
     */
    public static long getClientFileSizeMax() {
        return getCapValue(CapKeys.CLIENT_MAX_BODY_SIZE, 0);
    }

    public static long getSessionUserMax() {
        return getCapValue(CapKeys.SESSION_USERS_MAX, CapKeys.SESSION_USERS_MAX_DEFAULT_VALUE);
    }

    public static long getSessionUserMaxValue() {
        // Same key and default as getSessionUserMax, but read for role 0.
        return getCapValueForRole(0, CapKeys.SESSION_USERS_MAX, CapKeys.SESSION_USERS_MAX_DEFAULT_VALUE);
    }

    public static long getMeetDurationMax() {
        return getCapValue(CapKeys.MEET_DURATION_MAX, 0);
    }

    public static long getMeetOwnerDurationValue() {
        // Role 0 counterpart of getMeetDurationMax, with the same default of 0.
        return getCapValueForRole(0, CapKeys.MEET_DURATION_MAX, 0);
    }

    public static boolean getAllowMeetRecording() {
        // The three allow flags default to true, which is sent to the interactor as 1.
        return getCapFlag(CapKeys.ALLOW_MEET_RECORDING, true);
    }

    public static boolean getAllowMeetTelephony() {
        return getCapFlag(CapKeys.ALLOW_MEET_TELEPHONY, true);
    }

    public static boolean getAllowMeetVOIP() {
        return getCapFlag(CapKeys.ALLOW_MEET_VOIP, true);
    }

    public static boolean getMeetOwnerAllowMeetRecording() {
        // Role 0 counterparts of the three flags above, with the same true default.
        return getCapFlagForRole(0, CapKeys.ALLOW_MEET_RECORDING, true);
    }

    public static boolean getMeetOwnerAllowMeetTelephony() {
        return getCapFlagForRole(0, CapKeys.ALLOW_MEET_TELEPHONY, true);
    }

    public static boolean getMeetOwnerAllowMeetVOIP() {
        return getCapFlagForRole(0, CapKeys.ALLOW_MEET_VOIP, true);
    }

    private static long getCapValue(String capKey, long defaultValue) {
        UserCapInteractor interactor = UserCapInteractorImpl.getInstance();
        // Every lookup without an explicit role reads role 1.
        return interactor.getValue(1, capKey, defaultValue);
    }

    private static boolean getCapFlag(String capFlag, boolean defaultValue) {
        UserCapInteractor interactor = UserCapInteractorImpl.getInstance();
        // Flags are stored as numbers, so any nonzero result, including a negative one, reads as
        // true.
        return interactor.getValue(1, capFlag, defaultValue ? 1 : 0) != 0;
    }

    private static boolean getCapFlagForRole(int userRole, String capFlag, boolean defaultValue) {
        UserCapInteractor interactor = UserCapInteractorImpl.getInstance();
        return interactor.getValue(userRole, capFlag, defaultValue ? 1 : 0) != 0;
    }
}
