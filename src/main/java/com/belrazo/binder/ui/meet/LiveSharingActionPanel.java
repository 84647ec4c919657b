/*
 * Meet live-sharing action panel that passes button and annotation events from its base panel on
 * to an outer OnMeetActionPanelEventListener. onFinishInflate sets the inner actionPanelListener
 * as the base panel's listener and wires the snap and delete buttons. Each forwarding method in
 * actionPanelListener checks eventListener for null, so events are dropped until
 * setOnActionEventListener is called. Callbacks with no meet counterpart, such as signing,
 * clipping, recording and camera, are left empty, and queries with no counterpart return fixed
 * false or -1. showPageDeleteButton and showPageSnapButton can be called at any time and do
 * nothing before inflation.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belrazo.binder.ui.pageview.AbsActionPanel;
import com.belrazo.binder.ui.pageview.OnActionPanelListener;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;

public class LiveSharingActionPanel extends AbsActionPanel {

    // pass through to outer listener.
    public interface OnMeetActionPanelEventListener {

        // for action panel
        void onSnapButtonClicked(View v);

        /**
         * Reached through the base listener's onPageSelectedToolClick; onColorSelectButtonClicked
         * likewise comes from onPageSelectedColorClick.
         */
        void onToolSelectedClicked(View v);

        void onColorSelectButtonClicked(View v);

        /**
         * Undo and redo arrive from the base listener's undo and redo methods under these renamed
         * callbacks.
         */
        void onUndoButtonClicked(View v);

        void onRedoButtonClicked(View v);

        void onDoneButtonClicked(View v);

        /**
         * Called from onPageDeleteClick, which the delete button's click handler triggers on the
         * base listener.
         */
        void onDeleteButtonClicked(View v);

        void onAnnotationStarted(int annotation_type);

        void onAnnotationStopped();

        void onAnnotationToolSelected(int annotation);

        void onAnnotationToolsShow(boolean show);

        void onColorPicked(int color);

        /**
         * Answers isWebNote for the base panel; when no outer listener is set, the panel reports
         * false instead.
         */
        boolean isWebNotePage();

        void onWebPageEditStarted();

        void onStrokeSizeWindowClosed();

        void onStrokeSizeChanged(int strokeWidth, int progress);

        /**
         * Fed by the base listener's onMoreToolsClick, with the clicked view passed through.
         */
        void onMoreButtonClicked(View v);

        /**
         * Fed by onPageAnnotationClick, which carries no view, so none is passed here.
         */
        void onAnnotationClicked();

        /**
         * Receives the view and the boolean flag from onLaserPointerClick unchanged.
         */
        void onLaserPointerClicked(View v, boolean b);

        boolean isUrlPage();
    }

    /**
     * Outer receiver for every forwarded event; it is null until setOnActionEventListener is
     * called. Each forward re-reads it, so replacing or clearing it takes effect on the next
     * event.
     */
    private OnMeetActionPanelEventListener eventListener;

    /**
     * Assigned in onFinishInflate and null before that, which is why the show methods check for
     * null.
     */
    private ImageView snapButton;
    private ImageView deleteButton;

    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet set) {
        super(context, set);
    }

    public LiveSharingActionPanel(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    @Override
    protected void onFinishInflate() {
        // Sets actionPanelListener before super.onFinishInflate runs. The field is already set by
        // then, because instance field initialisers run during construction, long before inflation
        // finishes.
        setOnActionPanelEventListener(actionPanelListener);
        super.findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();

        // The layout must contain page_snap and detail_page_delete as ImageViews; otherwise the
        // cast or the following setOnClickListener fails.
        snapButton = (ImageView) super.findViewById(R.id.page_snap);
        // The snap click goes to the base listener rather than straight to eventListener; when
        // that listener is actionPanelListener, it ends in onSnapButtonClicked.
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onPageSnapClick(v);
                }
            }
        });

        deleteButton = (ImageView) super.findViewById(R.id.detail_page_delete);
        // Delete takes the same route and ends in onDeleteButtonClicked via onPageDeleteClick.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onPageDeleteClick(v);
            }
        });
    }

    /**
     * Sets the outer receiver. Passing null silences all forwarding, and queries such as isUrlPage
     * then answer false.
     */
    public void setOnActionEventListener(OnMeetActionPanelEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    protected boolean isAutoHidden() {
        return false;
    }

    @Override
    public void showPageAnnotationButtonEnabled(boolean shown, boolean isLaserEnable) {
        if (mBtnPageAnnotation != null) {
            if (mOnActionPanelEventListener != null)
                mBtnPageAnnotation.setImageResource(R.drawable.meet_annotation);
            // Showing the button first stops any annotation that isAnnotationStarted reports, then
            // makes the button visible; hiding it leaves annotation state alone.
            if (shown) {
                if (isAnnotationStarted()) {
                    stopAnnotation();
                }
                mBtnPageAnnotation.setVisibility(VISIBLE);
            } else {
                mBtnPageAnnotation.setVisibility(GONE);
            }
        }
        CheckBox laserPointButton = mBtnLaserPoint;
        if (laserPointButton != null) {
            // The laser button is visible only when isLaserEnable is true and recording is not
            // paused. For example, enabled with recording paused gives GONE but keeps the checked
            // state; disabled hides it and also unchecks it.
            laserPointButton.setVisibility(isLaserEnable && !isRecPause() ? VISIBLE : GONE);
            if (!isLaserEnable)
                mBtnLaserPoint.setChecked(false);
        }
    }

    /**
     * Does nothing if called before onFinishInflate, because deleteButton is still null;
     * showPageSnapButton behaves the same with snapButton.
     */
    public void showPageDeleteButton(boolean show) {
        if (deleteButton != null) {
            deleteButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showPageSnapButton(boolean show) {
        if (snapButton != null) {
            snapButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Connects the base panel's OnActionPanelListener to eventListener. Methods with a counterpart
     * forward after a null check, sometimes under a different name, and the rest do nothing.
     */
    private OnActionPanelListener actionPanelListener = new OnActionPanelListener() {
        @Override
        public void onPageSnapClick(View v) {
            if (eventListener != null) {
                eventListener.onSnapButtonClicked(v);
            }

        }

        @Override
        public void onPageSelectedToolClick(View v) {
            if (eventListener != null) {
                eventListener.onToolSelectedClicked(v);
            }
        }

        @Override
        public void onPageSelectedColorClick(View v) {
            if (eventListener != null) {
                eventListener.onColorSelectButtonClicked(v);
            }
        }

        @Override
        public void onPageDoneClick(View v) {
            if (eventListener != null) {
                eventListener.onDoneButtonClicked(v);
            }
        }

        //delete page.
        @Override
        public void onPageDeleteClick(View v) {
            if (eventListener != null) {
                eventListener.onDeleteButtonClicked(v);
            }
        }

        @Override
        public void onAnnotationStarted(int annotation_type) {
            if (eventListener != null) {
                eventListener.onAnnotationStarted(annotation_type);
            }
        }

        @Override
        public void onAnnotationStopped() {
            if (eventListener != null) {
                eventListener.onAnnotationStopped();
            }
        }

        @Override
        public void undo(View view) {
            if (eventListener != null) {
                eventListener.onUndoButtonClicked(view);
            }
        }

        @Override
        public void redo(View view) {
            if (eventListener != null) {
                eventListener.onRedoButtonClicked(view);
            }
        }

        @Override
        public void onAnnotationToolSelected(int tool_id) {
            if (eventListener != null) {
                eventListener.onAnnotationToolSelected(tool_id);
            }
        }

        @Override
        public void onAnnotationToolsShow(boolean shown) {
            if (eventListener != null) {
                eventListener.onAnnotationToolsShow(shown);
            }
        }

        @Override
        public void onColorPicked(int color) {
            if (eventListener != null) {
                eventListener.onColorPicked(color);
            }
        }

        @Override
        public void onBookmark(boolean enabled) {

        }

        @Override
        public void onPageCommentsClick(View v) {

        }

        @Override
        public void onPageTodoClick(View v) {

        }

        @Override
        public void onPageAnnotationClick() {
            if(eventListener != null) {
                eventListener.onAnnotationClicked();
            }
        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onPrevPage() {

        }

        @Override
        public void onClipClick() {

        }

        @Override
        public void onClipFileSelectorClick() {

        }

        @Override
        public void onSignButtonPressed() {

        }

        @Override
        public void onPrevSign() {

        }

        @Override
        public void onNextSign() {

        }

        @Override
        public void onSignConfirm() {

        }

        @Override
        public void onSignCancel() {

        }

        @Override
        public void onBeforeSignConfirm() {

        }

        @Override
        public void onBeforeSignClose() {

        }

        // Camera callbacks are ignored, and the matching queries below report that no floating
        // camera exists.
        @Override
        public void onStartCamera(CameraCapture.VideoCaptureSource facing) {
        }

        @Override
        public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource facing) {
        }

        @Override
        public void onSwitchCamera(CameraCapture.VideoCaptureSource facing) {
        }

        @Override
        public void onStopCamera() {
        }

        @Override
        public void onTitleBarClick(View view) {
        }

        // Recording callbacks do nothing, and onPreResumeRec answers false.
        @Override
        public void onPageRecordClick(View view) {

        }

        @Override
        public void onPageMoreClick(View view) {

        }

        @Override
        public void onStopRec(View view) {

        }

        @Override
        public void onPauseRec() {

        }

        @Override
        public boolean onPreResumeRec() {
            return false;
        }

        @Override
        public void onResumeRec() {

        }

        @Override
        public void onPageGroupOpen() {

        }

        @Override
        public void onPageCloseClick(View view) {

        }

        @Override
        public void onCameraMinimized(View floatingCameraView, int facing) {
        }

        // Returns the outer listener's answer, or false when none is set.
        @Override
        public boolean isWebNote() {
            if (eventListener != null) {
                return eventListener.isWebNotePage();
            }
            return false;
        }

        @Override
        public void onWebPageEditStarted() {
            if (eventListener != null) {
                eventListener.onWebPageEditStarted();
            }
        }

        // Fixed answers: no floating camera is open, and its facing is reported as -1.
        @Override
        public boolean isFloatingCameraOpened() {
            return false;
        }

        @Override
        public int getFloatingCameraFacing() {
            return -1;
        }

        @Override
        public void onAssignFieldDone() {

        }

        @Override
        public void onAssignFieldCancel() {

        }

        // Answers from the outer listener's isUrlPage.
        @Override
        public boolean isUrlPage() {
            if (eventListener != null) {
                return eventListener.isUrlPage();
            }
            return false;
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            if(eventListener!= null) {
                eventListener.onStrokeSizeWindowClosed();
            }
        }

        // Passes both the stroke width and the slider progress through unchanged.
        @Override
        public void onStrokeSizeChanged(int strokeWidth, int progress) {
            if(eventListener!= null) {
                eventListener.onStrokeSizeChanged(strokeWidth,progress);
            }

        }

        @Override
        public void onLaserPointerClick(View view, boolean is_laser_pointer) {
            if (eventListener != null) {
                eventListener.onLaserPointerClicked(view, is_laser_pointer);
            }
        }

        // Always reports pagination as disabled for this panel.
        @Override
        public boolean isPaginationEnabled() {
            return false;
        }

        @Override
        public void onMoreToolsClick(View view){
            if(eventListener != null) {
                eventListener.onMoreButtonClicked(view);
            }
        }
    };

    /**
     * Only defers to the base implementation.
     */
    @Override
    protected void  onActionPanelShown() {
        super.onActionPanelShown();

    }

}
