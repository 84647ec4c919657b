/*
 * Defines ids from 501 upward for core events, and an event object that can only be built through
 * the static obtain methods because the constructor is private. Every obtain overload funnels into
 * the five-argument form, which creates a fresh instance on each call. The id and source are
 * fixed, while arg1, arg2 and obj are public fields that a receiver reads directly.
 */
package com.belrazo.binder.ui.eventbus;

public class CoreEvent {
    public static final int CORE_EVENT_BASE = 500;

    public static final int EVENT_SINGLE_TAP_CONFIRMED  = 501;
    public static final int EVENT_PLAY_VIDEO            = 502;
    public static final int EVENT_PLAY_AUDIO            = 503;
    public static final int EVENT_LONG_TAP_CONFIRMED    = 504;
    public static final int EVENT_PLAYING_VIDEO_STATUS_UPDATE   = 505;
    public static final int EVENT_PLAYING_VIDEO_STATUS_UPDATE_TO_SERVER = 506;

    public static CoreEvent obtain(Object source, int id) {
        return obtain(source, id, null);
    }

    public static CoreEvent obtain(Object source, int id, int arg1, int arg2) {
        return obtain(source, id, arg1, arg2, null);
    }

    public static CoreEvent obtain(Object source, int id, int arg1, int arg2, Object obj) {
        CoreEvent event = new CoreEvent(source, id);
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.obj = obj;
        return event;
    }

    /**
     * Leaves both integer arguments at 0, so a receiver cannot tell an explicit 0 from an unset
     * one.
     */
    public static CoreEvent obtain(Object source, int id, Object obj) {
        return obtain(source, id, 0, 0, obj);
    }

    private CoreEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public Object getSource() {
        return this.source;
    }

    private int id;
    private Object source;
    public int arg1;
    public int arg2;
    public Object obj;

}
