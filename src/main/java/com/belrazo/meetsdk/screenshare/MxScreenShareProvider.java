package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.List;

/**
 * Screen-share provider contract: lifecycle, listeners, pause and resume, and annotation events
 * for the shared screen.
 */
public interface MxScreenShareProvider extends ScreenShareProvider {

    /**
     * The numeric values are not consecutive (0, 10, 20, 25), so never rely on ordinal(); use
     * getValue() and valueOf(long).
     */
    enum ScreenShareStatus {
        Stopped(0), /// Screen sharing is stopped
        Started(10), /// Screen sharing is in progress
        Paused(20), /// Screen sharing is paused
        Resumed(25); /// Screen sharing is resumed

        private long value;

        ScreenShareStatus(int value) {
            this.value = value;
        }

        public long getValue() {
            return this.value;
        }

        /**
         * Reverse lookup from a numeric status code; any code that matches no constant, for
         * example 15, maps to Stopped rather than throwing.
         */
        public static ScreenShareStatus valueOf(long value) {
            for (ScreenShareStatus status : ScreenShareStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return Stopped;
        }
    }

    /**
     * Codes jump from 0x05 to 0x0B, so these values cannot be derived from ordinal(); getValue()
     * is package-private.
     */
    enum DSAnnotationType {
        DS_ANNOTATIONEVENT_NONE(0x00000000),
        DS_ANNOTATIONEVENT_INDICATOR(0x00000001),
        DS_ANNOTATIONEVENT_ERASER(0x00000002),
        DS_ANNOTATIONEVENT_REDO(0x00000003),
        DS_ANNOTATIONEVENT_UNDO(0x00000004),
        DS_ANNOTATIONEVENT_CLEAR(0x00000005),
        DS_ANNOTATIONEVENT_STROKE_POINTS(0x0000000B),
        DS_ANNOTATIONEVENT_FILL_POINTS(0x0000000C),
        DS_ANNOTATIONEVENT_STROKE_RECTANGLE(0x0000000D),
        DS_ANNOTATIONEVENT_FILL_RECTANGLE(0x0000000E),
        DS_ANNOTATIONEVENT_STROKE_ELLIPSE(0x0000000F),
        DS_ANNOTATIONEVENT_FILL_ELLIPSE(0x00000010);

        private int value;

        DSAnnotationType(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }
    }

    interface OnLifeCycleEventListener {
        /**
         * this is called when screen sharing has stopped
         */
        public void onScreenShareStopped();
    }

    public void init();

    public void refreshSharingInfo();

    public Bitmap getMonitorBitmap();


    public void setScreenShareEventListener(MxOnScreenShareEventListener listener);

    public void setOnLifeCycleEventListener(OnLifeCycleEventListener listener);

    public ViewGroup createScreenShareView(Context context);

    /**
     * set annotator for screen share page.
     *
     * @param annotator
     */
    public void setAnnotator(IMxScreenShareAnnotator annotator);

    /**
     * get annotator of screen share page.
     *
     * @return
     */
    public IMxScreenShareAnnotator getAnnotator();

    public void setAttendeeViewContainer(ViewGroup container);

    /**
     * pause share
     *
     * @param permanently true if the sharing end permanently, false if the sharing is just pause.
     * @param callback
     */
    public void pauseShare(boolean permanently, ApiCallback<Void> callback);

    /**
     * resume share
     *
     * @param permanently true if the sharing is resume from permanently paused, false if the sharing is resume from pause.
     * @param callback
     */
    public void resumeShare(boolean permanently, ApiCallback<Void> callback);


    public void setIgnoreViews(List<String> viewIds);

    public void cleanup();

    /**
     * total is passed alongside pointList, so a maintainer should keep the two consistent when
     * building the call.
     */
    public void annoElement(DSAnnotationType annotationType, int userID, int total, List<Point> pointList);

    public void annoIndicator(Point point, int step);

    public void annoEraser(Point point);

    public void annoRedo();

    public void annoUndo();

    public void annoClear();

    public interface MxOnScreenShareEventListener {

        /**
         * called when we send screen-share Start to cloud and waiting for the server reply.
         *
         * @param provider
         */
        public void onScreenShareConnecting(ScreenShareProvider provider);


        /**
         * called when screen sharing starts successfully.
         */
        public void onScreenShareConnected(ScreenShareProvider provider);

        public void onScreenSharePaused(ScreenShareProvider provider);

        public void onScreenShareResumed(ScreenShareProvider provider);
    }
}
