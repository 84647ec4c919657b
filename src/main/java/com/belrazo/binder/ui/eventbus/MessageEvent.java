/*
 * Has the same shape as android.os.Message but is used as a bus event: an integer code what, two
 * integer arguments and an object, all public and mutable. Each obtain overload starts from a new
 * instance and fills only the fields it takes, so the rest stay at 0 or null.
 */
package com.belrazo.binder.ui.eventbus;

public class MessageEvent {
    /**
     * No constants are defined here; the meaning of each what value is agreed between whoever
     * posts and receives the event.
     */
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;

    /**
     * Named after Message.obtain, but always allocates a new event; nothing is pooled.
     */
    public static MessageEvent obtain() {
        return new MessageEvent();
    }

    public static MessageEvent obtain(int what) {
        MessageEvent event = MessageEvent.obtain();
        event.what = what;
        return event;
    }

    public static MessageEvent obtain(int what, Object obj) {
        MessageEvent event = MessageEvent.obtain();
        event.what = what;
        event.obj = obj;
        return event;
    }

    public static MessageEvent obtain(int what, int arg1, int arg2) {
        MessageEvent event = MessageEvent.obtain();
        event.what = what;
        event.arg1 = arg1;
        event.arg2 = arg2;
        return event;
    }

    public static MessageEvent obtain(int what, int arg1, int arg2, Object obj) {
        MessageEvent event = MessageEvent.obtain();
        event.what = what;
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.obj = obj;
        return event;
    }
}
