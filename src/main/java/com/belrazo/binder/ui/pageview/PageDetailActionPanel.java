/*
 * Drives the toolbar shown over a page detail view and turns each click into a callback on
 * mOnActionPanelEventListener, which comes from the AbsActionPanel superclass. onFinishInflate
 * must run before any other method, because it looks up the toolbar views and creates the inner
 * ClipActionPanel. The sign controls are inflated from a ViewStub on the first showSignPanel call,
 * and the methods that touch them do nothing until then. Recording flips the main toolbar
 * ViewFlipper to child 1 and hands the clip controls to ClipActionPanel. That panel keeps
 * recording and camera flags and redraws its buttons from them in refreshClipUi.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.binder.ui.widget.WordImageButton;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class PageDetailActionPanel extends AbsActionPanel {
    private static final String TAG = PageDetailActionPanel.class.getSimpleName();

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    private ImageView signButton;
    private ImageView commentsButton;
    private TextView commentsCountView;
    private View commentsContainer;
    private BrandingStateImageView cropButton;
    private BrandingStateImageView bookmarkButton;
    private ImageButton moreButton2;
    private BrandingStateImageView recordButton;
    /**
     * Created in onFinishInflate and never replaced, so every clip-related method here assumes
     * onFinishInflate has already run.
     */
    private ClipActionPanel clipPanel;
    private PaginationView paginationView;
    private ViewStub signPanelStub;
    /**
     * Stays null until initFontButtons inflates signPanelStub, and nothing shown sets it back.
     * isSignMode, hasSignPanel and the pagination visibility rule all read its non-null state as
     * "sign controls exist".
     */
    private View signPanel;
    private SignActionBarView signActionBar;
    private ImageButton prevPageButton;
    private ImageButton nextPageButton;
    private Button prevSignButton;
    private Button nextSignButton;
    private OnRecordStatusListener recordStatusListener;
    private ImageButton minCameraButton;
    /**
     * Set by ClipActionPanel the first time the camera stub is inflated, and shared with
     * minCameraButton so the inner panel can detach and reattach both views.
     */
    private ViewGroup cameraContainer;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The record button is shown on Lollipop and later, or on older devices only when
        // MXCamerasUtil reports a front camera id other than -1.
        recordButton = super.findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);
        boolean showRecButton = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                || MXCamerasUtil.getFrontCameraId() != -1;
        recordButton.setVisibility(showRecButton ? VISIBLE : GONE);
        // Built after the toolbar views are looked up, passing this panel as the parent so the
        // clip panel can find its own buttons in the same hierarchy.
        clipPanel = new ClipActionPanel(this);

        commentsButton = (ImageView) super.findViewById(R.id.page_comments);
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            // Tints the count badge background with the organisation branding filter. Only the
            // background drawable is tinted, not the text.
            commentsCountView.getBackground().setColorFilter(
                    OrgBranding.getInstance().getBrandingColorFilter());
        }

        commentsContainer = super.findViewById(R.id.comments_container);

        cropButton = super.findViewById(R.id.page_crop);
        cropButton.setOnClickListener(this);

        bookmarkButton = super.findViewById(R.id.iv_flow_book_mark);
        bookmarkButton.setOnClickListener(this);

        moreButton2 = (ImageButton) super.findViewById(R.id.page_more);
        moreButton2.setOnClickListener(this);

        signButton = (ImageView) super.findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);

        signPanelStub = (ViewStub) findViewById(R.id.stub_sign_panel);

        paginationView = findViewById(R.id.pagination_view);
        // Starts visible. onMainToolbarVisibilityChanged and showPaginationView then change it
        // according to toolbar and sign state.
        paginationView.setVisibility(VISIBLE);
        paginationView.setOnClickListener(this);
    }

    @Override
    protected void onMainToolbarVisibilityChanged() {
        // When pagination is enabled by the listener, the pagination view copies the main
        // toolbar's visibility. Once the sign panel has been inflated, it is forced visible
        // whatever the toolbar does.
        super.onMainToolbarVisibilityChanged();
        if (paginationView != null
                && mOnActionPanelEventListener != null
                && mOnActionPanelEventListener.isPaginationEnabled()) {
            paginationView.setVisibility(signPanel != null
                    ? VISIBLE : mMainToolbar.getVisibility());
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id, for the toolbar buttons, the sign panel buttons and the sign
        // action bar's left and right buttons. Any id not matched falls through to the superclass
        // handler.
        int id = view.getId();
        if (id == R.id.page_comments) {
            handlePageCommentsClick(view);
        } else if (id == R.id.page_record) {
            handleRecordClick(view);
        } else if (id == R.id.page_more
                || id == R.id.btn_right_image) {
            handlePageMoreClick(view);
        } else if (id == R.id.more_todo) {
            handlePageTodoClick(view);
        } else if (id == R.id.more_delete) {
            handlePageDeleteClick(view);
        } else if (id == R.id.page_sign) {
            // The sign button forwards to onSignButtonPressed through onIdleTimeout.
            onIdleTimeout();
        } else if (id == R.id.btn_left_text) {
            // The left action bar button acts on the current sign stage from AnnotationDataMgr.
            // Stages 1 and 4 cancel field assignment, stage 2 cancels signing and stage 3 requests
            // close. Any other stage does nothing.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
                case 1:
                case 4:
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onAssignFieldCancel();
                    }
                    break;
                case 2:
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onSignCancel();
                    }
                    break;
                case 3:
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onBeforeSignClose();
                    }
                    break;
                default:
                    break;
            }
        } else if (id == R.id.btn_right_text) {
            // The right action bar button also depends on the stage. Stage 1 finishes field
            // assignment, stages 2 and 4 confirm signing and stage 3 requests confirmation. Stages
            // 1 and 4 are paired differently here than on the left button.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
                case 1:
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onAssignFieldDone();
                    }
                    break;
                case 2:
                case 4:
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onSignConfirm();
                    }
                    break;
                case 3:
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onBeforeSignConfirm();
                    }
                    break;
                default:
                    break;
            }
        } else if (id == R.id.iv_prev_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevPage();
            }
        } else if (id == R.id.iv_next_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextPage();
            }
        } else if (id == R.id.btn_prev_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevSign();
            }
        } else if (id == R.id.btn_next_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextSign();
            }
        } else if (id == R.id.pagination_view) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageGroupOpen();
            }
        } else if (id == R.id.iv_flow_book_mark) {
            // Flips the bookmark's activated state first, so the listener receives the new value.
            // For example, an inactive bookmark becomes active and onBookmark(true) is sent.
            view.setActivated(!view.isActivated());
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onBookmark(view.isActivated());
            }
        } else if (id == R.id.tv_signed_title) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onTitleBarClick(view);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected boolean isSignMode() {
        // True once the sign action bar has been inflated by showSignPanel. Nothing shown sets it
        // back to false.
        return signActionBar != null;
    }

    public boolean isClipActionPanelShown() {
        // Child 1 of the main toolbar flipper holds the clip controls and child 0 the normal
        // toolbar. This cast requires mMainToolbar to be a ViewFlipper.
        return ((ViewFlipper) mMainToolbar).getDisplayedChild() == 1;
    }

    public boolean hasSignPanel() {
        return signPanel != null;
    }

    public void showActionBarRightButton(boolean show) {
        showActionBarRightButton(show, true);
    }

    /**
     * Does nothing before the sign panel is inflated. When showing, the button is also enabled or
     * disabled from the second argument, and the one-argument overload always enables it.
     */
    public void showActionBarRightButton(boolean show, boolean enable) {
        if (show) {
            if (signActionBar != null) {
                signActionBar.showRightButton();
                signActionBar.enableRightButton(enable);
            }
        } else {
            if (signActionBar != null) {
                signActionBar.hideRightButton();
            }
        }
    }

    /**
     * Requires signActionBar, so call it only after showSignPanel. Either way, bookmark visibility
     * is reset from the enable_bookmark feature flag, which undoes the hiding done by
     * showSignPanel for stages 1, 2 and 4.
     */
    public void showActionBarRightImageButton(boolean show) {
        if (show) {
            signActionBar.showRightButtonAsImage(R.drawable.ic_more);
            ((WordImageButton) signActionBar.findViewById(R.id.btn_right_image)).setWord(getContext().getString(R.string.More));
            boolean show_bookmark_action = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);
            showBookmarkButton(show_bookmark_action);
        } else {
            signActionBar.hideRightButton();
            boolean show_bookmark_action = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);
            showBookmarkButton(show_bookmark_action);
        }
    }

    /**
     * Keeps both bookmark controls, the one in the sign action bar and the one in the main
     * toolbar, showing the same state.
     */
    public void showBookmarkButton(boolean visible) {
        if (signActionBar != null) {
            signActionBar.showBookmarkButton(visible);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the activated state on both bookmark buttons without sending onBookmark. It only
     * mirrors state into the UI.
     */
    protected void setBookmarkActivated(boolean activated) {
        if (signActionBar != null) {
            signActionBar.setBookmarkActivated(activated);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(activated);
        }
    }

    public void showSignBtnEnabled(boolean enabled) {
        if (signButton != null) {
            signButton.setEnabled(enabled);
        }
    }

    private void handleRecordClick(View view) {
        // Cancels any pending idle message (code 1) that enableIdleHandler scheduled, before the
        // listener handles the clip click.
        mIdleHandler.removeMessages(1);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onClipClick();
        }
    }

    private void handlePageCommentsClick(View view) {
        // Resets the superclass thumbnail list before the comments callback runs.
        resetThumbnailListView();
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageCommentsClick(view);
        }
    }

    private void handlePageMoreClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageMoreClick(view);
        }
    }

    private void handlePageTodoClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageTodoClick(view);
        }
    }

    private void handlePageDeleteClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageDeleteClick(view);
        }
    }

    public void showPageRecButtonEnabled(boolean enabled) {
        // Below Lollipop this returns early and leaves the record button's enabled state
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, "showPageRecButton: clip disabled for 4.x!");
            return;
        }
        if (recordButton != null) {
            recordButton.setEnabled(enabled);
        }
    }

    @Override
    public void showPageAnnotationButtonEnabled(boolean enabled, boolean laserPointEnabled) {
        // The superclass updates its own annotation button. The clip panel offers annotation only
        // when it is enabled and the listener says the page is not a web note, so the listener
        // must be set when this runs.
        Log.d(TAG, "showPageAnnotationButton, {}, {}", enabled, laserPointEnabled);
        super.showPageAnnotationButtonEnabled(enabled, laserPointEnabled);
        clipPanel.setAnnotationOptions(
                enabled && !mOnActionPanelEventListener.isWebNote(), laserPointEnabled);
    }

    public void showPageCommentsButtonEnabled(boolean enabled) {
        // Always makes the comments container visible, and only the button's enabled state follows
        // the argument. It assumes the comments button exists whenever the container does.
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
            commentsButton.setEnabled(enabled);
        }
    }

    public void hideActionPanel() {
        // Only collapses the superclass action panel when it is showing, so toggleActionPanelState
        // is never called with a state it already has.
        if (isActionPanelShown()) {
            toggleActionPanelState(false);
        }
    }

    @Override
    public void enableIdleHandler(boolean enabled) {
        super.enableIdleHandler(enabled);
        // Disabling removes pending message 1. Enabling schedules message 1 for 2000 ms later.
        if (!enabled) {
            if (mIdleHandler != null) {
                mIdleHandler.removeMessages(1);
            }
        } else if (mIdleHandler != null) {
            mIdleHandler.sendEmptyMessageDelayed(1, 2000L);
        }
    }

    private void onIdleTimeout() {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onSignButtonPressed();
        }
    }

    public View getSignButton() {
        return signButton;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        recordStatusListener = listener;
    }

    @Override
    public void onRecStarted() {
        // Enters recording layout. The comments and more buttons are hidden, the toolbar flips to
        // the clip controls and is forced visible, and then the clip panel starts its timer.
        super.onRecStarted();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (moreButton2 != null) {
            moreButton2.setVisibility(View.GONE);
        }
        clipPanel.onClipStarted();
    }

    @Override
    public void onRecStopped() {
        // Undoes onRecStarted by restoring the comments container and more button and flipping
        // back to child 0. It does not change the toolbar's visibility.
        super.onRecStopped();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(0);
        }
        if (moreButton2 != null) {
            moreButton2.setVisibility(View.VISIBLE);
        }
        clipPanel.onClipStopped();
    }

    @Override
    public void onRecPaused() {
        super.onRecPaused();
        clipPanel.onClipPaused();
    }

    @Override
    public void onRecResumed() {
        super.onRecResumed();
        clipPanel.onClipResumed();
    }

    /**
     * Only forwards when the clip controls are displayed, so the camera and recording are paused
     * only while a clip is in progress.
     */
    public void onPause() {
        if (isClipActionPanelShown()) {
            clipPanel.onViewPaused();
        }
    }

    public void onResume() {
        if (isClipActionPanelShown()) {
            clipPanel.onViewResumed();
        }
    }

    public void setVideoClipEnabled(boolean enabled) {
        clipPanel.onVideoToggleEnabled(enabled);
    }

    public void showClipActionPanel(boolean showFileSelector) {
        // Uses the same layout switch as onRecStarted, but tells the clip panel to prepare rather
        // than start. The flip must happen first, because refreshClipUi does nothing unless child
        // 1 is displayed.
        Log.d(TAG, "showClipActionPanel...");
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (moreButton2 != null) {
            moreButton2.setVisibility(View.GONE);
        }
        clipPanel.onClipPrepared(showFileSelector);
    }

    public void setCommentsCount(int count) {
        if (commentsCountView != null) {
            // A count of 0 clears and hides the badge. Counts above 99 show "..." (150 shows "..."
            // and 42 shows "42"). A negative count is not special-cased and is shown as its
            // number.
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }

            }
        }
    }

    public void setTitle(String title) {
        if (signActionBar != null) {
            signActionBar.setTitle(title);
        }
    }

    /**
     * Clears the plain title before setting the sign title, so the two are not shown together.
     */
    public void setSignTitle(String signTitle) {
        if (signActionBar != null) {
            signActionBar.setTitle("");
            signActionBar.setSignTitle(signTitle);
        }
    }

    public void setSignTitleClickListener(View.OnClickListener listener) {
        if (signActionBar != null) {
            signActionBar.setSignTitleOnClickListener(listener);
        }
    }

    public void setNextSignButtonText(int resid) {
        if (nextSignButton != null) {
            nextSignButton.setText(resid);
        }
    }
    /**
     * Returns null until the sign panel has been inflated.
     */
    public String getNextSignButtonText() {
        if (nextSignButton != null) {
            return nextSignButton.getText().toString();
        }
        return null;
    }

    public void showCropButton(boolean show) {
        if (cropButton != null) {
            cropButton.setVisibility(show ? View.VISIBLE : View.GONE);
            // The crop button is always left disabled, whether shown or hidden. Showing it also
            // hides the superclass annotation button.
            cropButton.setEnabled(false);
        }
        if (show) {
            super.hidePageAnnotationButton();
        }
    }

    public void showPaginationView(boolean show) {
        // The request is ignored only when the main toolbar is not visible and the sign stage is
        // 0. In any other sign stage the pagination view changes even while the toolbar is hidden.
        if (mMainToolbar.getVisibility() != View.VISIBLE &&
                AnnotationDataMgr.getInstance().getSignStage() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }

        if (paginationView != null) {
            paginationView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void updatePaginationButtons(int pageNum, int totalPages) {
        if (prevPageButton != null) {
            // pageNum is zero-based. With 5 pages, page 0 hides prev and shows next, and page 4
            // shows prev and hides next. With totalPages 0 the check becomes 0 < -1, so next is
            // hidden.
            prevPageButton.setVisibility(pageNum > 0 ? VISIBLE : GONE);
        }
        if (nextPageButton != null) {
            nextPageButton.setVisibility(pageNum < totalPages - 1 ? VISIBLE : GONE);
        }
    }

    public void updatePaginationBar(String label, boolean showGroup) {
        // Label and group indicator are only updated while the pagination view is visible, so a
        // hidden view keeps stale text until the next update.
        if (paginationView != null && paginationView.getVisibility() == VISIBLE) {
            paginationView.setText(label);
            paginationView.showGroupIndicator(showGroup);
        }
    }

    public void setFloatingCameraEnabled(boolean enabled) {
        clipPanel.setEmbeddedCameraAllowed(enabled);
    }

    public void startFullscreenCamera(int cameraFacing) {
        clipPanel.showFullscreenCamera(cameraFacing);
    }

    public void stopCamera(boolean fullscreen) {
        clipPanel.stopFullscreenCamera(fullscreen);
    }

    public void onFloatingCameraStopped() {
        clipPanel.onCameraStopped(false);
    }

    public void onFloatingCameraStarted() {
        clipPanel.onCameraStarted(false);
    }

    public CameraView getCameraView() {
        // Null until showFullscreenCamera inflates the camera stub for the first time.
        return clipPanel.cameraView;
    }

    public void onClipFileOpened() {
        clipPanel.onClipFileOpenedInternal();
    }

    private void initFontButtons() {
        // Inflates the sign panel only once, so showSignPanel can call this every time. The stub
        // can be inflated only once, and the signPanel null check guards that.
        if (signPanel == null) {
            signPanel = signPanelStub.inflate();
            signActionBar = signPanel.findViewById(R.id.actionbar_view);
            signActionBar.setOnClickListener(this);
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsNormal(R.string.Done);
            prevPageButton = signPanel.findViewById(R.id.iv_prev_page);
            nextPageButton = signPanel.findViewById(R.id.iv_next_page);
            prevSignButton = signPanel.findViewById(R.id.btn_prev_sign);
            nextSignButton = signPanel.findViewById(R.id.btn_next_sign);
            prevPageButton.setOnClickListener(this);
            nextPageButton.setOnClickListener(this);
            prevSignButton.setOnClickListener(this);
            nextSignButton.setOnClickListener(this);
        }
    }

    private void setPanelState(boolean isSignStarted) {
        // Shows the prev and next sign buttons only when signing has started.
        prevSignButton.setVisibility(isSignStarted ? VISIBLE : GONE);
        nextSignButton.setVisibility(isSignStarted ? VISIBLE : GONE);
    }

    public void showSignPanel(boolean show) {
        // Inflation must come before any use of signPanel or signActionBar below.
        initFontButtons();

        signPanel.setVisibility(show ? VISIBLE : GONE);
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
        }
        // In stage 1 the buttons are made visible and then hidden again by setPanelState(false),
        // so they end up hidden. Across stages, the sign navigation buttons end up visible only in
        // stage 2.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsBold(R.string.Finish);
            prevSignButton.setVisibility(VISIBLE);
            nextSignButton.setVisibility(VISIBLE);
            setPanelState(false);
            // hide bookmark button
            showBookmarkButton(false);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            signActionBar.showLeftButtonAsNormal(R.string.Close);
            signActionBar.showRightButtonAsNormal(R.string.SIGN);
            signActionBar.showSignContainer(false);
            setPanelState(false);

        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsBold(R.string.Finish);
            signActionBar.showSignContainer(false);
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                setPanelState(true);
            } else {
                setPanelState(false);
            }
            // hide bookmark button
            showBookmarkButton(false);
        }
    }

    /**
     * Owns the recording controls shown in toolbar child 1. Callers update the flags through
     * onClip*, onCamera* and setters, and each of those calls refreshClipUi, which derives every
     * button's visibility and listener from the flags plus the superclass recording state.
     */
    private class ClipActionPanel implements OnClickListener {
        private final ImageButton closeButton;
        private final View toggleView; //start/pause
        private final ImageView toggleImage;
        private final ImageButton annotationButton;
        private final ImageButton cameraSwitcherButton;
        private final ImageButton videoToggleButton;
        private final ImageButton fileSelectorButton;
        private final Button doneButton;
        private final ViewStub cameraViewStub;
        private final TextView durationView;
        private final Chronometer chronometer;
        /**
         * The chronometer base minus the current time, captured at pause. It is negative, with
         * magnitude equal to the recorded time before the pause.
         */
        private long pausedElapsed;
        private boolean videoToggleEnabled = false;
        private boolean embeddedCameraAllowed = true;
        private boolean fileSelectorEnabled = false;
        private boolean clipFileReady = false;
        private boolean cameraRunning = false;
        private boolean frontFacing = true;
        private boolean fullscreenCamera = false;
        private boolean annotationEnabled = false;
        private boolean laserPointEnabled = false;
        /**
         * Records what onViewPaused did, so that onViewResumed restarts only the camera or
         * recording that the view itself stopped.
         */
        private boolean cameraStoppedByView = false;
        private boolean recPausedByView = false;
        private CameraView cameraView;

        /**
         * The listeners and animations used here are fields declared further down. Java runs field
         * initializers before the constructor body, so they are already non-null here.
         */
        ClipActionPanel(View parent) {
            closeButton = parent.findViewById(R.id.btn_close_clip);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionPanelEventListener.onPageCloseClick(view);
                }
            });
            cameraSwitcherButton = parent.findViewById(R.id.clip_camera_switcher);
            cameraSwitcherButton.setOnClickListener(switchCameraListener);
            annotationButton = parent.findViewById(R.id.clip_annotation);
            annotationButton.setVisibility(View.GONE);
            annotationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageDetailActionPanel.super.annotationButtonPressed();
                }
            });
            toggleView = parent.findViewById(R.id.clip_toggle);
            toggleImage = parent.findViewById(R.id.clip_toggle_inner_image);
            // Both halves of the paused blink last 2000 ms and share one listener, which chains
            // them.
            fadeInAnimation.setDuration(2000);
            fadeInAnimation.setAnimationListener(blinkAnimationListener);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setAnimationListener(blinkAnimationListener);
            videoToggleButton = parent.findViewById(R.id.clip_video_toggle);
            fileSelectorButton = parent.findViewById(R.id.clip_file_selector);
            fileSelectorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionPanelEventListener.onClipFileSelectorClick();
                }
            });
            doneButton = parent.findViewById(R.id.clip_done);
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionPanelEventListener.onStopRec(view);
                }
            });
            cameraViewStub = parent.findViewById(R.id.stub_camera_view);

            durationView = parent.findViewById(R.id.tv_clip_duration);
            chronometer = Chronometer.createInstance();
            chronometer.setOnChronometerTickListener(chronometerTickListener);
        }

        private final OnClickListener recordClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener can veto starting or resuming by returning false from
                // onPreResumeRec.
                if (!mOnActionPanelEventListener.onPreResumeRec()) {
                    return;
                }

                // The same button both starts a new recording and resumes a paused one, and
                // isRecStarted decides which.
                if (isRecStarted()) {
                    //continue recording
                    mOnActionPanelEventListener.onResumeRec();
                } else {
                    //start recording
                    mOnActionPanelEventListener.onPageRecordClick(view);
                }
            }
        };

        private final OnClickListener pauseClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                mOnActionPanelEventListener.onPauseRec();
            }
        };

        private final OnClickListener startCameraListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks the camera for the current facing and falls back to the other side,
                // flipping frontFacing. For example, with frontFacing true, front id -1 and back
                // id 0, camera 0 is used and frontFacing becomes false.
                int newCameraIndex =
                        frontFacing ? MXCamerasUtil.getFrontCameraId() : MXCamerasUtil.getBackCameraId();
                if (newCameraIndex == -1) {
                    newCameraIndex = frontFacing ?
                            MXCamerasUtil.getBackCameraId() : MXCamerasUtil.getFrontCameraId();
                    frontFacing = !frontFacing;
                }
                if (newCameraIndex == -1) {//No cameras available
                    Log.i(TAG, "startPreview failed, camera is unavailable");
                    return;
                }
                // An attached camera view is just refocused. Otherwise the embedded camera is used
                // only when a clip file is ready and embedding is allowed, and fullscreen is used
                // in every other case. The camera id is used as an index into VideoCaptureSource
                // values.
                if (isCameraAttached()) {
                    cameraView.setFacing(newCameraIndex);
                } else {
                    if (clipFileReady && embeddedCameraAllowed) {
                        mOnActionPanelEventListener.onStartCamera(
                                CameraCapture.VideoCaptureSource.values()[newCameraIndex]);
                    } else {
                        mOnActionPanelEventListener.onStartFullScreenCamera(
                                CameraCapture.VideoCaptureSource.values()[newCameraIndex]);
                    }
                }
            }
        };

        private final OnClickListener stopCameraListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onStopCamera();
            }
        };

        private final OnClickListener switchCameraListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id of the camera on the other side from the current facing, which is the one
                // being switched to. A -1 means there is no other camera, so the facing is left
                // unchanged.
                final int newCameraIndex =
                        frontFacing ? MXCamerasUtil.getBackCameraId() : MXCamerasUtil.getFrontCameraId();
                if (newCameraIndex == -1) {
                    Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                    return;
                }
                // The facing is flipped before the switch is requested. An attached fullscreen
                // view is switched in place, and every other case goes through the listener.
                frontFacing = !frontFacing;
                if (fullscreenCamera && isCameraAttached()) {
                    cameraView.setFacing(newCameraIndex);
                } else {
                    mOnActionPanelEventListener.onSwitchCamera(
                            CameraCapture.VideoCaptureSource.values()[newCameraIndex]);
                }
            }
        };

        private final Chronometer.OnChronometerTickListener chronometerTickListener =
                new Chronometer.OnChronometerTickListener() {

                    @Override
                    public void onChronometerTick(long hours, long minutes, long seconds) {
                        // Converts the tick to whole seconds for the status listener. For example,
                        // 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
                        if (durationView != null) {
                            durationView.setText(AndroidUtils.formatClipTime(hours, minutes, seconds));
                        }
                        if (recordStatusListener != null) {
                            recordStatusListener.onRecordTimeTick(
                                    (int) (hours * 3600 + minutes * 60 + seconds));
                        }
                    }
                };

        private final Animation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);

        private final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);

        private final Animation.AnimationListener blinkAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // NOP
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // NOP
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While recording is paused, each finished fade starts the opposite one, so the
                // start icon keeps pulsing between alpha 1.0 and 0.5. The loop ends when recording
                // resumes or stops, or when refreshClipUi clears the animation.
                if (isRecStarted() && isRecPause()) {
                    boolean isFadeIn = animation == fadeInAnimation;
                    toggleImage.startAnimation(isFadeIn ? fadeOutAnimation : fadeInAnimation);
                }
            }
        };

        private void refreshClipUi() {
            // Nothing is redrawn while child 0 is displayed. State changes made then show up at
            // the next refresh after the clip controls appear.
            if (!isClipActionPanelShown()) {
                return;
            }
            // This branch covers active recording. The else branch covers both paused recording
            // and ready-but-not-started, which isRecStarted tells apart.
            if (isRecStarted() && !isRecPause()) {
                //in recording
                annotationButton.setVisibility(annotationEnabled
                        && (!cameraRunning || !fullscreenCamera) ? VISIBLE : GONE);
                // Annotation and laser pointer are offered only when enabled and when a fullscreen
                // camera is not covering the page. The laser pointer is unchecked on every
                // refresh.
                mBtnLaserPoint.setVisibility(laserPointEnabled
                        && (!cameraRunning || !fullscreenCamera) ? VISIBLE : GONE);
                mBtnLaserPoint.setChecked(false);
                // The camera switcher appears only for a running fullscreen camera on a device
                // reporting more than one camera.
                cameraSwitcherButton.setVisibility(
                        (cameraRunning && fullscreenCamera && hasMultipleCameras()) ? VISIBLE : GONE);
                toggleView.setOnClickListener(pauseClickListener);
                toggleView.setVisibility(VISIBLE);
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                fileSelectorButton.setVisibility(fileSelectorEnabled ? VISIBLE : GONE);
                // The file selector and the video toggle are exclusive, so the toggle is hidden
                // whenever the file selector is enabled.
                videoToggleButton.setVisibility(videoToggleEnabled && !fileSelectorEnabled ?
                        View.VISIBLE : GONE);
                videoToggleButton.setImageResource(cameraRunning ?
                        R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(cameraRunning
                        ? stopCameraListener : startCameraListener);
                doneButton.setVisibility(View.GONE);
                closeButton.setVisibility(GONE);
            } else {
                //able to resume record, in pause OR ready to record
                annotationButton.setVisibility(GONE);
                mBtnLaserPoint.setVisibility(GONE);
                mBtnLaserPoint.setChecked(false);
                // Before recording starts, camera controls follow the camera state. Once recording
                // is paused, the switcher and file selector are hidden and the video toggle shows
                // the off image with the start listener.
                cameraSwitcherButton.setVisibility(!isRecStarted() && cameraRunning
                        && fullscreenCamera && hasMultipleCameras() ? VISIBLE : GONE);
                toggleView.setOnClickListener(recordClickListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_start);
                // Starts the blink only when paused, not when the recording is merely ready to
                // begin.
                if (isRecStarted()) {
                    toggleImage.startAnimation(fadeOutAnimation);
                }
                fileSelectorButton.setVisibility(!isRecStarted()
                        && fileSelectorEnabled ? VISIBLE : GONE);
                videoToggleButton.setVisibility((!isRecStarted()) &&
                        videoToggleEnabled && !fileSelectorEnabled ? VISIBLE : GONE);
                videoToggleButton.setImageResource(!isRecStarted() && cameraRunning ?
                        R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(!isRecStarted() && cameraRunning
                        ? stopCameraListener : startCameraListener);
                doneButton.setVisibility(isRecStarted() ? VISIBLE : View.GONE);
                // The close button is only ever made visible here, never hidden. It stays as it
                // was unless a clip file is ready or a fullscreen camera is running.
                if (clipFileReady || (cameraRunning && fullscreenCamera)) {
                    closeButton.setVisibility(VISIBLE);
                }
            }
        }

        private boolean isCameraAttached() {
            // The camera view counts as attached only when it has a parent, because
            // stopFullscreenCamera removes it from its container without discarding it.
            return cameraView != null && cameraView.getParent() != null;
        }

        private boolean hasMultipleCameras() {
            return MXCamerasUtil.getCameraCount() > 1;
        }

        void onViewPaused() {
            Log.d(TAG, "onViewPaused...");
            // Stops the camera and pauses recording if either was active, and records which of
            // them this method did for onViewResumed.
            if (cameraRunning) {
                mOnActionPanelEventListener.onStopCamera();
                cameraStoppedByView = true;
            } else {
                cameraStoppedByView = false;
            }

            if (isRecStarted() && !isRecPause()) {
                mOnActionPanelEventListener.onPauseRec();
                recPausedByView = true;
            } else {
                recPausedByView = false;
            }
        }

        void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            refreshClipUi();
            // The timer base is set to now so the display counts from zero for each new clip.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            durationView.setVisibility(View.VISIBLE);
        }

        void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeButton.setVisibility(GONE);
            durationView.setVisibility(View.GONE);
            // Clears the chronometer and the saved pause offset so a later clip starts from zero.
            chronometer.reset();
            pausedElapsed = 0;
            showTitlePanel(false, true);
        }

        void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            refreshClipUi();
            // For example, with base 10000 ms and pause at 25000 ms, pausedElapsed is -15000. The
            // duration text is replaced by the Paused string.
            pausedElapsed = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            durationView.setText(R.string.Paused);
        }

        void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            refreshClipUi();
            // Continuing that example, resuming at 40000 ms sets the base to 25000, so the timer
            // continues from 15 s.
            chronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
            chronometer.start();
        }

        void onClipFileOpenedInternal() {
            Log.d(TAG, "onClipFileOpened");
            clipFileReady = true;
            // Once a clip file is open, the camera is no longer treated as fullscreen. Later
            // starts and restarts then go to the embedded camera when that is allowed.
            if (fullscreenCamera) {
                fullscreenCamera = false;
            }
            refreshClipUi();
        }

        void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            refreshClipUi();
            if (cameraStoppedByView) {
                // Restarts the camera only if the view stopped it and it is not already running
                // again. Fullscreen is used if it was fullscreen before or embedding is not
                // allowed.
                if (!cameraRunning) {
                    int cameraIndex =
                            frontFacing ? MXCamerasUtil.getFrontCameraId() : MXCamerasUtil.getBackCameraId();
                    if (fullscreenCamera || !embeddedCameraAllowed) {
                        mOnActionPanelEventListener.onStartFullScreenCamera(
                                CameraCapture.VideoCaptureSource.values()[cameraIndex]);
                    } else {
                        mOnActionPanelEventListener.onStartCamera(
                                CameraCapture.VideoCaptureSource.values()[cameraIndex]);
                    }
                }
                cameraStoppedByView = false;
            }

            if (recPausedByView) {
                // Recording is resumed only if the listener agrees and a recording still exists.
                // The flag is cleared either way, so a later resume does not retry.
                if (mOnActionPanelEventListener.onPreResumeRec() && isRecStarted()) {
                    mOnActionPanelEventListener.onResumeRec();
                }
                recPausedByView = false;
            }
        }

        void onCameraStopped(boolean isFullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", isFullscreen);
            // The isFullscreen argument is only logged. Both kinds of camera clear the same
            // cameraRunning flag.
            cameraRunning = false;
            refreshClipUi();
        }

        void setEmbeddedCameraAllowed(boolean allowed) {
            embeddedCameraAllowed = allowed;
        }

        void onCameraStarted(boolean isFullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", isFullscreen);
            cameraRunning = true;
            fullscreenCamera = isFullscreen;
            refreshClipUi();
        }

        void stopFullscreenCamera(boolean stopAll) {
            // Stops the camera view, then detaches it and the minimise button so isCameraAttached
            // becomes false. The views are kept for reattachment by showFullscreenCamera.
            if (cameraView != null) {
                cameraView.stop();
                if (isCameraAttached()) {
                    Log.i(TAG, "stopFullscreenCamera: hide camera view");
                    cameraContainer.removeView(cameraView);
                    cameraContainer.removeView(minCameraButton);
                    cameraContainer.setVisibility(View.GONE);
                }
            }
            // Called even when no camera view exists, so the flags and buttons are always reset.
            onCameraStopped(true);
        }

        void onVideoToggleEnabled(boolean enabled) {
            videoToggleEnabled = enabled;
            refreshClipUi();
        }

        void onClipPrepared(boolean showFileSelector) {
            Log.d(TAG, "onClipPrepared");
            fileSelectorEnabled = showFileSelector;
            // Showing the file selector means no clip file is ready yet. Without the selector, the
            // clip is ready straight away.
            clipFileReady = !showFileSelector;
            refreshClipUi();
            // refreshClipUi has just attached the video toggle's listener, so this click starts
            // the camera when it is stopped and stops it when it is running, as if the user had
            // tapped the toggle.
            if (videoToggleEnabled) {
                videoToggleButton.performClick();
            }

            showTitlePanel(true, false);
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(AndroidUtils.formatClipTime(0, 0, 0));
            showActionPanel();
        }

        void showFullscreenCamera(int cameraIndex) {
            Log.i(TAG, "startFullscreenCamera: facing={}", cameraIndex);
            // The stub is inflated only once, and later calls reuse the same camera view and
            // minimise button.
            if (cameraView == null) {
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");
                cameraContainer = (ViewGroup) cameraViewStub.inflate();
                cameraView = cameraContainer.findViewById(R.id.camera);
                minCameraButton = cameraContainer.findViewById(R.id.btn_min_camera);
                minCameraButton.setOnClickListener(this);
            }
            // After stopFullscreenCamera the views have no parent, so they are added back and the
            // container is shown again.
            if (cameraView.getParent() == null) {
                Log.i(TAG, "startFullscreenCamera: show camera view");
                cameraContainer.addView(cameraView);
                cameraContainer.addView(minCameraButton);
                cameraContainer.setVisibility(View.VISIBLE);
            }
            // Minimising to the embedded camera is offered only once a clip file is ready, which
            // matches the check in onClick.
            minCameraButton.setVisibility(clipFileReady ? View.VISIBLE : View.GONE);

            cameraView.setFacing(cameraIndex);
            // The camera is started only when it is not already open, so a repeat call just
            // changes the facing.
            if (!cameraView.isCameraOpened()) {
                cameraView.start();
            }
            onCameraStarted(true);
        }

        void setAnnotationOptions(boolean annotationAvailable, boolean laserPointAvailable) {
            annotationEnabled = annotationAvailable;
            laserPointEnabled = laserPointAvailable;
            // The flags are stored for later refreshes. The buttons are updated immediately only
            // during active recording, because refreshClipUi hides them in every other state.
            if (isRecStarted() && !isRecPause()) {
                //in recording
                annotationButton.setVisibility(annotationAvailable
                        && (!cameraRunning || !fullscreenCamera) ? View.VISIBLE : View.GONE);
                mBtnLaserPoint.setVisibility(laserPointAvailable
                        && (!cameraRunning || !fullscreenCamera) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The minimise click is reported only when a clip file is ready, together with the
            // camera view's current facing.
            if (v.getId() == R.id.btn_min_camera) {
                if (clipFileReady) {
                    mOnActionPanelEventListener.onCameraMinimized(v, cameraView.getFacing());
                }
            }
        }
    }
}
