package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when a swipe action is done.
 */
public interface OnSwipeActionListener {

    /**
     * Swipe left.
     */
    int DIRECTION_LEFT = 0;
    /**
     * Swipe right.
     */
    int DIRECTION_RIGHT = 1;

    /**
     * Receives notification that a swipe action is done.
     *
     * @param direction Swipe direction
     */
    void onSwipe(int direction);
}
