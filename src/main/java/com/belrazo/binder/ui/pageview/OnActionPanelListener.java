package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.CameraCapture;

/**
 * Callback interface of action panel.
 *
 */
public interface OnActionPanelListener {
    /**
     * Action panel callbacks. Each click handler receives the clicked view unless its signature
     * has none.
     */
    void onTitleBarClick(View v);

    void onPageCloseClick(View v);

    void onPageSelectedColorClick(View v);

    void onPageSelectedToolClick(View v);

    void onPageDeleteClick(View v);

    /**
     * Called when click on the "Snap" button.
     *
     * @param v - view.
     */
    void onPageSnapClick(View v);

    void onPageDoneClick(View v);

    void onMoreToolsClick(View v);

    void onStopRec(View v);

    void onPageRecordClick(View v);

    void onPageTodoClick(View v);

    void onPageCommentsClick(View v);

    void onPageAnnotationClick();

    void undo(View v);

    void redo(View v);

    void onPageMoreClick(View v);

    void onClipClick();

    void onClipFileSelectorClick();

    void onPageGroupOpen();

    void onCameraMinimized(View v, int tmp);

    void onStartFullScreenCamera(CameraCapture.VideoCaptureSource captureSource);

    void onColorPicked(int currentColor);

    void onNextSign();

    void onPrevSign();

    void onSignConfirm();

    void onBeforeSignConfirm();

    void onSignCancel();

    void onBeforeSignClose();

    /**
     * Consulted before resuming a recording; its boolean result gates the resume.
     */
    boolean onPreResumeRec();

    void onPauseRec();

    void onResumeRec();

    /**
     * Reports the stroke size chosen together with a count.
     */
    void onStrokeSizeChanged(int strokeSize, int count);

    void onStrokeSizeWindowClosed();

    boolean isUrlPage();

    boolean isWebNote();

    void onWebPageEditStarted();

    void onNextPage();

    void onPrevPage();

    /**
     * isSelected carries the laser pointer button's selection state after the click.
     */
    void onLaserPointerClick(View v, boolean isSelected);

    boolean isFloatingCameraOpened();

    /**
     * Start the floating camera
     *
     * @param captureSource - capture source.
     */
    void onStartCamera(CameraCapture.VideoCaptureSource captureSource);

    /**
     * Switch the floating camera facing.
     *
     * @param captureSource - capture source.
     */
    void onSwitchCamera(CameraCapture.VideoCaptureSource captureSource);

    /**
     * Get the floating camera facing.
     *
     * @return the camera facing.
     */
    int getFloatingCameraFacing();

    /**
     * Stop the floating camera.
     */
    void onStopCamera();

    /**
     * Toggle the annotation tools.
     *
     * @param navigationMode true if it's in navigation mode.
     */
    void onAnnotationToolsShow(boolean navigationMode);

    /**
     * Called when annotation tool is selected.
     *
     * @param drawingTool - the drawing tool
     */
    void onAnnotationToolSelected(int drawingTool);

    /**
     * Called when annotation started.
     *
     * @param drawingTool - the drawing tool
     */
    void onAnnotationStarted(int drawingTool);

    /**
     * Called when annotation stopped.
     */
    void onAnnotationStopped();

    /**
     * Bookmark the page.
     *
     * @param isOn - if the page is already marked.
     */
    void onBookmark(boolean isOn);

    /**
     * Check whether the current page pagination is enabled.
     *
     * @return true if it's enabled.
     */
    boolean isPaginationEnabled();

    /**
     * Complete the sign fields assignment.
     */
    void onAssignFieldDone();

    /**
     * Cancel the sign fields assignment.
     */
    void onAssignFieldCancel();

    void onSignButtonPressed();
}
