/*
 * Process-wide Otto bus for meet events, together with the event classes posted on it. post,
 * register and unregister all go through one static Bus. register and unregister keep a list of
 * current subscribers, so repeated calls for the same object do nothing instead of reaching the
 * bus twice. Each event class carries an integer id from its own constants, an optional tag and,
 * for most classes, untyped param fields. Otto delivers an event to subscribers whose parameter
 * type matches its class, and those subscribers then tell callbacks apart by getId.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

public final class MxMeetBusProvider {
    /**
     * ThreadEnforcer.ANY: events are posted from the meet's SDK threads as well as the main thread.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * Objects currently registered through this provider. Lookup uses equals, so an object equal
     * to one already registered is treated as already registered.
     */
    private static ArrayList<Object> registeredObjects = new ArrayList<>();
    private MxMeetBusProvider() {
    }

    private static Bus getBus() {
        return bus;
    }

    /**
     * Otto dispatches to every matching subscriber on the calling thread, which with
     * ThreadEnforcer.ANY may be any thread.
     */
    public static void post(Object event) {
        getBus().post(event);
    }

    /**
     * Registering the same object twice does nothing, because the bus only sees the first call.
     * For example, a screen that calls register in two lifecycle callbacks stays subscribed once.
     */
    public static void register(Object pThis) {
        if (registeredObjects.indexOf(pThis) == -1) {
            getBus().register(pThis);
            registeredObjects.add(pThis);
        }
    }

    /**
     * Objects not in the list are ignored, so unregistering twice, or before registering, never
     * reaches the bus.
     */
    public static void unregister(Object pThis) {
        if (registeredObjects.indexOf(pThis) != -1) {
            getBus().unregister(pThis);
            registeredObjects.remove(pThis);
        }
    }

    /**
     * Common base for every event: an id fixed at construction and a tag the poster may attach.
     */
    private static class EventBase {
        /**
         * Set once by the constructor; no setter exists.
         */
        private int id = 0;

        /**
         * Free-form attachment that stays null until setTag is called.
         */
        private Object tag;

        protected EventBase(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

    }

    /**
     * Id-only event; like MeetRecordEvent and ParticipantEvent, it has no payload fields beyond
     * the tag.
     */
    public static class SDKSessionEvent extends EventBase {
        public static final int onLiveShareLeft = 1537;

        public static final int onSessionEnded = 1538;

        public static final int onLiveShareLeaveFailed = 1539;

        public SDKSessionEvent(int id) {
            super(id);
        }
    }

    public static class MeetRecordEvent extends EventBase {
        public final static int Callback_onRecordingStatusUpdated = 0x501;
        public MeetRecordEvent(int id) {
            super(id);
        }
    }

    /**
     * param1 and param2 are untyped slots that stay null unless the poster fills them, so
     * subscribers must cast them.
     */
    public static class MeetChatEvent extends EventBase {
        public Object param1;
        public Object param2;
        public final static int Callback_onMessagesCreated = 0x80a;
        public final static int Callback_onMessagesUpdated = 0x80b;
        public final static int Callback_onMessagesDeleted = 0x80c;

        public MeetChatEvent(int id) {
            super(id);
        }
    }

    /**
     * Board page, comment, copy-request and conversion callbacks all share this class and its two
     * untyped param slots.
     */
    public static class MeetBoardEvent extends EventBase {
        public final static int Callback_boardPageCreated = 0x301;
        public Object param1;
        public Object param2;

        public final static int Callback_boardPageUpdated = 0x302;
        public final static int Callback_boardPageDeleted = 0x303;
        public final static int Callback_boardPageOrderUpdated = 0x304;
        public final static int Callback_onBoardRequestSuccess = 0x305;
        public final static int Callback_onBoardRequestFailed = 0x306;
        public final static int Callback_onBoardPageCopyRequestSuccess = 0x307;
        public final static int Callback_onBoardPageCopyRequestFailed = 0x308;

        public final static int Callback_onResourceUploadExceedMonthlyLimitation = 0x309;

        public final static int Callback_onBoardCommentCreate = 0x30a;
        public final static int Callback_onBoardCommentUpdate = 0x30b;
        public final static int Callback_onBoardCommentDelete = 0x30c;

        public final static int Callback_onConvertFailed = 0x30f;
        public final static int Callback_onConvertSuccess = 0x30e;
        public final static int Callback_onConvertUploadFailed = 0x30d;
        public final static int Callback_onConvertUploadCompleted = 0x311;

        public final static int Callback_onConvertUploadProgress = 0x310;

        public final static int Callback_onConvertProgress = 0x312;

        public final static int Callback_boardPageUpdatedWithPageGroup = 0x313;

        public MeetBoardEvent(int id) {
            super(id);
        }
    }


    /**
     * The constructor is protected, so only code in this package or a subclass can create one.
     */
    public static class MeetAnnotationEvent extends EventBase {
        public Object param1;
        public Object param2;
        public final static int Callback_onToolChanged = 0x901;
        public final static int Callback_onUndoRedoChanged = 0x902;

        protected MeetAnnotationEvent(int id) {
            super(id);
        }
    }

    /**
     * The only event class with four param slots; any slot the poster leaves unset stays null.
     */
    public static class MeetShareEvent extends EventBase {
        public final static int Callback_onAutoStartDesktopShare = 0x201;

        public final static int Callback_onPageSwitched = 0x202;
        public final static int Callback_onLaserPointerMoved = 0x203;
        public final static int Callback_onLaserPointerCleared = 0x204;

        public final static int Callback_onFileShareStarted = 0x205;

        public final static int Callback_onFileShareStopped = 0x206;

        public final static int Callback_onScreenShareStarted = 0x207;

        public final static int Callback_onScreenShareStopped = 0x208;

        public final static int Callback_onFileSharePickImage = 0x209;
        public final static int Callback_onFileShareEditSignature = 0x20a;
        public final static int Callback_onFileShareShowContextMenu = 0x20b;
        public final static int Callback_onFileShareHideContextMenu = 0x20c;

        public final static int Callback_onCreateBubble = 0x20D;

        public final static int Callback_onEditBubble = 0x20E;

        public final static int Callback_onShowBubbleIndicator = 0x20F;

        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;

        public MeetShareEvent(int id) {
            super(id);
        }
    }

    /**
     * Meet lifecycle and reconnection callbacks, with two untyped params.
     */
    public static class MeetSelfEvent extends EventBase {
        public Object param1;
        public Object param2;
        public final static int Callback_onMeetEnded = 0x101;

        public final static int Callback_onMeetJoined = 0x102;

        public final static int Callback_onMeetStarted = 0x103;

        public final static int Callback_onSetMeetInfo = 0x104;

        public final static int Callback_onSaveMeetBinder = 0x105;

        public final static int Callback_onMeetStartedFailed = 0x106;

        public final static int Callback_onMeetReconnectFailed = 0x107;
        public final static int Callback_onMeetReconnected = 0x108;
        public final static int Callback_onMeetReconnecting = 0x109;
        public final static int Callback_onMeetReconnectTimeout = 0x10a;
        public final static int Callback_onLockeStateChanged = 0x10b;

        public MeetSelfEvent(int id) {
            super(id);

        }
    }

    /**
     * Besides the untyped param1, roster is typed as SessionRoster, so subscribers can read it
     * without casting; both stay null unless the poster sets them.
     */
    public static class MeetRosterEvent extends EventBase {

        public final static int Callback_onUserRosterEnter = 0x401;
        public final static int Callback_onUserRosterUpdated = 0x402;
        public final static int Callback_onUserRosterLeft = 0x403;
        public final static int Callback_onPresenterChanged = 0x404;
        public final static int Callback_onSetMyAudioIcon = 0x405;
        public final static int Callback_onRequireToJoinVideo = 0x406;
        public final static int Callback_onRequireToLeaveVideo = 0x407;
        public final static int Callback_onMyVideoStatus = 0x408;
        public final static int Callback_onVideoJoinStatus = 0x409;
        public final static int Callback_onHostChanged = 0x40a;
        public final static int Callback_onReclaimHostSuccess = 0x40b;
        public final static int Callback_onReclaimHostFailed = 0x40c;

        public Object param1;
        public SessionRoster roster;

        public MeetRosterEvent(int id) {
            super(id);
        }
    }

    public static class ParticipantEvent extends EventBase {

        public final static int onCallUsingVoIP = 0x1001;

        public final static int onDialIn = 0x1002;


        public ParticipantEvent(int id) {
            super(id);
        }
    }

    /**
     * Audio route, connection and quality callbacks, with a single untyped param1.
     */
    public static class AudioEvent extends EventBase {

        public Object param1;
        public final static int onAudioRouteChanged = 0x701;
        public final static int onAudioJoined = 0x702;

        public final static int onAudioLeft = 0x703;
        public final static int onTelephonyConfStatusOnlined = 0x704;

        public final static int onAudioQualityUpdated = 0x705;
        public final static int onAudioEnabled = 0x706;
        public final static int onAudioDisabled = 0x707;
        public final static int onAudioReconnecting = 0x708;
        public final static int onAudioError = 0x709;

        public AudioEvent(int id) {
            super(id);
        }
    }
}
