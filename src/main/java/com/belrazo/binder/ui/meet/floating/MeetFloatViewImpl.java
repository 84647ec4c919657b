/*
 * Shows an ongoing meet as a small square overlay window that the user can drag and that snaps to
 * one of eight screen edges or corners when released. After the layout is inflated,
 * onFinishInflate builds the WindowManager parameters and hands the view to a
 * MeetFloatingPresenter. The presenter pushes content back through the MeetFloatingView methods: a
 * shared page, a peer avatar, the meet id or a message, audio, chat badge and recording state.
 * setVisibility adds or removes the view as an overlay window, and the attached flag guards every
 * WindowManager call. Touches on the mask layer run through handleTouch, and the docked position
 * lives in a static field shared by all instances.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.Date;

public class MeetFloatViewImpl extends FrameLayout
        implements View.OnClickListener, IPageControl, MeetFloatingView {
    /**
     * Docking positions stored in the static orientation field; the numbers only identify a
     * position and are compared in the switches of orientationAt, calcAnchorPoint and
     * gravityForOrientation, never ordered or combined.
     */
    public static final int FLOATING_ORIENTATION_NE = 0;
    public static final int FLOATING_ORIENTATION_NW = 1;
    public static final int FLOATING_ORIENTATION_W = 2;
    public static final int FLOATING_ORIENTATION_E = 5;
    public static final int FLOATING_ORIENTATION_SW = 3;
    public static final int FLOATING_ORIENTATION_SE = 4;
    public static final int FLOATING_ORIENTATION_S = 6;
    public static final int FLOATING_ORIENTATION_N = 7;
    private static final String logTag = MeetFloatViewImpl.class.getSimpleName();
    private TextView meetTopicView;
    private FrameLayout pageContainerLayout;
    private ViewGroup pageView;
    private FrameLayout.LayoutParams pageLayoutParams;
    private ImageView avatarView;
    private ImageView audioStateView;
    private MeetFloatingPresenter presenter;
    private Indicator chatIndicator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatParams;
    private WindowManager.LayoutParams maskParams;
    private Animation recAnimation;
    private View recIndicationView;
    /**
     * True while this view is added to the WindowManager; addView, removeView and updateViewLayout
     * each check it, so the view is not added twice and not removed or updated while not added.
     */
    private boolean attached = false;
    /**
     * Whether the window should be 37dp wider than the square preview; kept even while detached so
     * onAttachedToWindow can apply it later.
     */
    private boolean sdkBubbleShown = false;
    /**
     * Becomes true once a Started recording state arrives and stays true until onMeetEnd reports
     * it in the quit broadcast and resets it.
     */
    private boolean recording = false;
    /**
     * Raw screen position of the first ACTION_DOWN of a gesture; zero means not yet recorded, and
     * ACTION_UP resets both values to zero.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;

    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * Looks up child views of the inflated layout, so it has to run from onFinishInflate. The mask
     * layer gets both the drag touch listener and the click listener, because handleTouch lets a
     * tap fall through to the click.
     */
    private void initViews() {
        meetTopicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainerLayout = (FrameLayout) findViewById(R.id.fl_page_container);
        findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);
        if (!isChatEnabled()) {
            chatIndicator.setVisibility(View.GONE);
        }
        recAnimation =
                AnimationUtils.loadAnimation(
                        ApplicationDelegate.getContext(), R.anim.rec_indication_anim);
        recIndicationView = MeetFloatViewImpl.super.findViewById(R.id.iv_rec_indication);
        View layoutMask = this.findViewById(R.id.layout_mask);
        layoutMask.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
                    }
                });
        layoutMask.setOnClickListener(this);
    }

    /**
     * Reads the chat flag from the meet session controller registered under the current meet id.
     */
    private boolean isChatEnabled() {
        MeetSessionControllerImpl sessionController =
                (MeetSessionControllerImpl)
                        ActionListenerManager.getInstance()
                                .getObject(
                                        LiveMeetManager.getInst().getMeetId(),
                                        "MeetSessionController");
        // With no controller, or a controller without config, chat counts as enabled.
        if (sessionController != null && sessionController.getMeetSessionConfig() != null) {
            return sessionController.getMeetSessionConfig().isChatEnabled();
        }
        return true;
    }

    /**
     * Maps a window top-left position (the floatParams x and y after a drag) to a docking
     * position. In portrait, x against half the screen width picks the side, and y picks the band
     * against a middle zone reaching 0.75 view heights either side of the screen centre. Example:
     * portrait 1080x1920 with a 360px view gives a middle zone from y 690 to 1230, so a drop at
     * (100, 500) returns NW and one at (700, 900) returns E.
     */
    private int orientationAt(int x, int y) {
        Size screenSize = UIDevice.getScreenSize(getContext());
        boolean isLandscape = screenSize.width > screenSize.height;
        long width = getWidth();
        long height = getHeight();
        if (!isLandscape) {
            if (x < screenSize.width / 2) {
                if (y < screenSize.height / 2 - (height / 2 + height / 4)) {
                    return FLOATING_ORIENTATION_NW;
                } else if (y > screenSize.height / 2 + (height / 2 + height / 4)) {
                    return FLOATING_ORIENTATION_SW;
                } else {
                    return FLOATING_ORIENTATION_W;
                }
            } else {
                if (y < screenSize.height / 2 - (height / 2 + height / 4)) {
                    return FLOATING_ORIENTATION_NE;
                } else if (y > screenSize.height / 2 + (height / 2 + height / 4)) {
                    return FLOATING_ORIENTATION_SE;
                } else {
                    return FLOATING_ORIENTATION_E;
                }
            }
        } else {
            // In landscape the roles swap: y picks the top or bottom half, and a middle zone of
            // 0.75 view widths either side of the horizontal centre yields N or S.
            if (y < screenSize.height / 2) {
                if (x < screenSize.width / 2 - (width / 2 + width / 4)) {
                    return FLOATING_ORIENTATION_NW;
                } else if (x > screenSize.width / 2 + (width / 2 + width / 4)) {
                    return FLOATING_ORIENTATION_NE;
                } else {
                    return FLOATING_ORIENTATION_N;
                }
            } else {
                if (x < screenSize.width / 2 - (width / 2 + width / 4)) {
                    return FLOATING_ORIENTATION_SW;
                } else if (x > screenSize.width / 2 + (width / 2 + width / 4)) {
                    return FLOATING_ORIENTATION_SE;
                } else {
                    return FLOATING_ORIENTATION_S;
                }
            }
        }
    }

    /**
     * Side of the square preview: the shorter screen dimension divided by 3 on phones and by 4 on
     * tablets, so a 1080x1920 phone gives 360px in either orientation.
     */
    private int calcViewWidth() {
        Size screenSize = UIDevice.getScreenSize(getContext());
        Log.d(logTag, "calcMyViewWidthByScreenSize screenSize=" + screenSize);
        int div = AndroidUtils.isTablet(getContext()) ? 4 : 3;
        if (screenSize.width > screenSize.height) {
            return ((int) screenSize.height) / div;
        } else {
            return ((int) screenSize.width) / div;
        }
    }

    /**
     * Screen position of the view's top-left corner while docked at the current orientation,
     * matching what gravityForOrientation with zero x and y produces. NW and unknown values stay
     * at (0, 0). Example: NE on a 1080px-wide screen with a 360px view gives (720, 0).
     */
    private Point calcAnchorPoint() {
        int width = getWidth();
        int height = getHeight();
        Size screenSize = UIDevice.getScreenSize(getContext());
        Point anchor = new Point(0, 0);
        switch (orientation) {
            case FLOATING_ORIENTATION_N:
                anchor.x = ((int) screenSize.width) / 2 - width / 2;
                break;
            case FLOATING_ORIENTATION_NE:
                anchor.x = ((int) screenSize.width) - width;
                break;
            case FLOATING_ORIENTATION_E:
                anchor.x = ((int) screenSize.width) - width;
                anchor.y = ((int) screenSize.height) / 2 - height / 2;
                break;
            case FLOATING_ORIENTATION_W:
                anchor.y = ((int) screenSize.height) / 2 - height / 2;
                break;
            case FLOATING_ORIENTATION_S:
                anchor.x = ((int) screenSize.width) / 2 - width / 2;
                anchor.y = ((int) screenSize.height) - height;
                break;
            case FLOATING_ORIENTATION_SE:
                anchor.x = ((int) screenSize.width) - width;
                anchor.y = ((int) screenSize.height) - height;
                break;
            case FLOATING_ORIENTATION_SW:
                anchor.y = ((int) screenSize.height) - height;
                break;
            default:
                break;
        }

        return anchor;
    }

    int offsetX = 0;
    int offsetY = 0;

    /**
     * Stores the finger's offset from the docked top-left corner so the drag keeps the same grip
     * point; anchor (720, 0) and a touch at (800, 100) give an offset of (80, 100).
     */
    private void saveTouchOffset(int x, int y) {
        Point anchor = calcAnchorPoint();
        offsetX = x - anchor.x;
        offsetY = y - anchor.y;
    }

    /**
     * Handles dragging on the mask layer in raw screen coordinates. DOWN records the grip offset
     * and switches gravity to LEFT|TOP so that x and y become absolute positions, MOVE places the
     * window at finger minus offset, and UP docks it. Returning false on DOWN and on a tap lets
     * the view's own touch handling deliver the click.
     */
    private boolean handleTouch(int eventAction, float rawX, float rawY) {
        int xPos = ((int) rawX);
        int yPos = ((int) rawY);
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                saveTouchOffset(xPos, yPos);
                Log.d(logTag, "myLps=" + this.getLayoutParams());
                // From here until UP, floatParams.x and y are measured from the screen's top-left
                // corner instead of from the docked edge.
                this.floatParams.gravity = Gravity.LEFT | Gravity.TOP;
                // Only the first DOWN of a gesture is recorded, since both values are reset to
                // zero on UP.
                if (touchDownX == 0) {
                    touchDownX = xPos;
                }
                if (touchDownY == 0) {
                    touchDownY = yPos;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // With the offset (80, 100) from the anchor example, a finger at (500, 600) puts
                // the window's corner at (420, 500).
                this.floatParams.x = xPos - offsetX;
                this.floatParams.y = yPos - offsetY;
                // Only a window that is currently added and visible can be updated.
                if (attached && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, this.floatParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The system touch slop in pixels is the boundary between a tap and a drag.
                int dragThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                int dx = Math.abs(xPos - touchDownX);
                int dy = Math.abs(yPos - touchDownY);
                // A movement under the touch slop counts as a tap: the bubble goes back to its
                // docked edge, the event isn't consumed, and onClick opens full screen.
                boolean tap = dx < dragThreshold && dy < dragThreshold;
                // A tap keeps the previous orientation, so the window returns to the edge it was
                // docked at.
                if (!tap) {
                    orientation = orientationAt(floatParams.x, floatParams.y);
                }
                // Orientation gravity with zero offsets puts the window back against the chosen
                // edge or corner, undoing the absolute positioning set on DOWN.
                floatParams.gravity = gravityForOrientation(orientation);
                floatParams.x = 0;
                floatParams.y = 0;
                if (attached && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, this.floatParams);
                }
                touchDownX = 0;
                touchDownY = 0;
                return !tap;
        }
        return false;
    }

    /**
     * Each constructor creates a fresh presenter and initializes it with null; the view itself is
     * handed over later in onFinishInflate.
     */
    private void initPresenter() {
        presenter = new MeetFloatingPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Calls the superclass directly because the overriding setVisibility would touch the
        // WindowManager, which this view has not been added to yet. The view starts hidden until
        // setVisibility(VISIBLE) adds it as a window.
        MeetFloatViewImpl.super.setVisibility(View.GONE);
        this.floatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0 on, while earlier
        // releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        this.floatParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal: the overlay takes no key focus, and touches outside
        // its bounds go to the windows behind it.
        this.floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The window is square, widened by 37dp when the SDK bubble is on; 360px plus 111px at
        // density 3 gives 471px.
        int lpWidth = calcViewWidth();
        this.floatParams.width = lpWidth;
        if (sdkBubbleShown) {
            this.floatParams.width = lpWidth + UIDevice.dip2px(getContext(), 37);
        }
        this.floatParams.height = lpWidth;
        this.floatParams.x = 0;
        this.floatParams.y = 0;

        // Reads the shared static orientation, so a recreated view appears at the last docked
        // position.
        this.floatParams.gravity = gravityForOrientation(orientation);

        // Page content fills the square with 2px margins on each side.
        pageLayoutParams =
                new FrameLayout.LayoutParams(lpWidth, lpWidth);
        pageLayoutParams.setMargins(2, 2, 2, 2);

        // -------- 设置悬浮View state --------
        maskParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            maskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            maskParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        maskParams.format = PixelFormat.RGBA_8888;
        // Full-screen parameters that, with FLAG_NOT_TOUCHABLE, pass every touch through to the
        // windows below.
        maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // attached is still false here, so showSdkBubble only records the flag and skips resizing.
        showSdkBubble(false);

        // The presenter then starts pushing content into the views looked up in initViews.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Set here as well, so the flag is true however the view got attached; the stored bubble
        // width is applied only when the view is visible.
        attached = true;
        if (getVisibility() == View.VISIBLE) {
            showSdkBubble(sdkBubbleShown);
        }
        super.onAttachedToWindow();
    }

    /**
     * Asks the presenter to push the current content again through the same onViewCreate entry
     * point.
     */
    public void updateView() {
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(logTag, "onDetachedFromWindow()");
        // Detaching tears the presenter down; updateView is the shown path that calls onViewCreate
        // on it again.
        attached = false;
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeetEnd() {
        if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
            MeetFloatingViewMgr.getInstance().removeViews();
        }
        Intent intent = new Intent(SdkIntent.ACTION_QUIT_MEET);
        intent.putExtra("key_is_recording", recording);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        recording = false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(logTag, "onSizeChanged height={}", getHeight());
        getVisibility();
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (!attached) {
                windowManager.addView(this, floatParams);
                attached = true;
            }
        } else {
            if (pageView != null) {
                if (pageView instanceof PageContainer) {
                }
            }

            // Removal happens only on a change away from VISIBLE, so hiding an already hidden view
            // leaves the window alone.
            if (getVisibility() == View.VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }
                showFrameBorder(false);
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * The IPageControl callbacks from here on are empty or return fixed defaults (null, false, 0).
     * Editing and annotation requests from a page container shown in the bubble therefore have no
     * effect here.
     */
    @Override
    public void editInitials() {

    }

    @Override
    public void editSignature() {

    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void addPositionComment(float x, float y) {

    }

    @Override
    public void showTextStyleSelectView(
            TextTagData textTagData, float bubbleW, float offsetXBubbleCenter) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void showPositionComment(BinderPositionComment binderPositionComment) {

    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void showSelectContextMenu(
            RectF boundingRect, ShapeDrawStyle style, boolean canRedo) {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer color, float padding, Integer randomBackgroundColor, float alpha, Typeface typeface) {

    }

    @Override
    public void showBubblePlayIndicator(boolean show, RectF boundingBox) {

    }

    /**
     * Hides the indicator first and then shows it only for Started, so Paused and every other
     * status leave it hidden; recording stays true once set.
     */
    @Override
    public void setRecordingState(MxSession.RecordingStatus state) {
        Log.i(logTag, "setRecordingState(), state={}", state);
        if (recIndicationView != null) {
            recIndicationView.setVisibility(GONE);
            if (state == MxSession.RecordingStatus.Started) {
                recording = true;
                recIndicationView.setVisibility(VISIBLE);
            } else if (state == MxSession.RecordingStatus.Paused) {
                recIndicationView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onEnterPassword(BinderFile binderFile) {

    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showGenericError() {

    }

    @Override
    public boolean isMeetInProgress() {
        return false;
    }

    @Override
    public boolean isAllElementSigned(String userId) {
        return false;
    }

    @Override
    public void updateSigner() {

    }

    @Override
    public void pickImage() {

    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public RectF adjustRectF(RectF rect) {
        return null;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void showStrokeSettingButton(Integer color, float lineWidth) {

    }

    @Override
    public void showActionPanel() {

    }

    @Override
    public void hideActionPanel() {

    }

    @Override
    public void onDownloadRequested(String url, String headerName, String headerValue, long size, String taskId, String path) {

    }

    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    @Override
    public void notifyPageSetInvalid() {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle style) {

    }

    @Override
    public void showActionBarRightButton(boolean show) {

    }

    @Override
    public void onLaserPointerMoved(String userId, long pageId, long laserId) {

    }

    @Override
    public void onLaserPointerCleared(String laserId) {

    }

    @Override
    public void showFrameBorder(boolean animate) {
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Turns a docking position into WindowManager gravity; with x and y at zero this places the
     * window at that edge or corner. NW and unknown values fall to TOP|LEFT.
     */
    private int gravityForOrientation(int orientation) {
        int gravity = Gravity.TOP | Gravity.LEFT;
        switch (orientation) {
            case FLOATING_ORIENTATION_E:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_NE:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case FLOATING_ORIENTATION_W:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_S:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case FLOATING_ORIENTATION_SE:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_SW:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_N:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                break;
        }
        return gravity;
    }

    /**
     * Builds the view for a shared page. For page type 80, while a meet is in progress and screen
     * sharing has started, it returns the screen-share provider's view, or null without a
     * provider, and leaves the pageView field alone. Every other case goes through the page
     * container factory: PageContainer results get this view as page control, and each created
     * view gets the page as its tag.
     */
    private ViewGroup createPageView(Context context, BinderPage page) {
        int type = page.getType();
        if (type == 80) {
            if (LiveMeetManager.getInst().isMeetInProgress() && LiveMeetManager.getInst().isScreenSharingStarted()) {
                MxScreenShareProvider screenShareProvider =
                        LiveMeetManager.getInst().getScreenShareProvider();
                return (screenShareProvider != null)? screenShareProvider.createScreenShareView(getContext()) : null;
            }
        }
        pageView = PageContainerProvider.getPageContainerFactory().create(getContext(), type);
        if (pageView != null) {
            if (pageView instanceof PageContainer) {
                PageContainer pageContainer = (PageContainer) pageView;
                pageContainer.setPageControl(this);
            }
            pageView.setTag(page);
        }

        return pageView;
    }

    // Shared by all instances so the last docked position survives view recreation.
    private static int orientation = FLOATING_ORIENTATION_NE;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_mask) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    @Override
    public void setChatBadge(int badge) {
        // chatIndicator stays null until initViews has run, so badge updates arriving before
        // inflation are dropped.
        if (chatIndicator != null) {
            chatIndicator.setNumber(badge);
        }
    }

    @Override
    public void showPeerAvatar(SessionRoster peer) {
        if (peer == null) {
            Log.w(logTag, "showPeerAvatar(), <peer> cannot be null");
            return;
        }

        removeBriefView();
        removeAvatarView();
        meetTopicView.setVisibility(View.GONE);
        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String userAvatarId = null;
        if (peer != null) {
            userAvatarId = peer.getAvatar2x();
        }
        MXImageLoader.loadRosterAvatar(avatarView, userAvatarId);
        if (pageContainerLayout != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(2, 2, 2, 2);
            pageContainerLayout.addView(avatarView, layoutParams);
        }
    }

    /**
     * Remove current brief View.
     */
    public void removeBriefView() {
        // The field is cleared even without a container, so the next show call never works with a
        // stale page view.
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(pageView);
        }
        pageView = null;
    }

    /**
     * Remove current avatar View.
     */
    public void removeAvatarView() {
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(avatarView);
        }
        avatarView = null;
    }

    @Override
    public void showSharingPage(BinderPage page) {
        // Does nothing for a null page or before inflation. removeAllViews clears whatever was
        // shown, including the avatar, before the new page is added; if creation returns null the
        // container stays empty.
        Log.d(logTag, "showSharingPage()");
        if (page == null || pageContainerLayout == null) {
            return;
        }

        meetTopicView.setVisibility(View.GONE);
        removeAvatarView();

        pageView = null;
        pageView = createPageView(getContext(), page);
        pageContainerLayout.removeAllViews();
        if (pageView != null) {
            pageContainerLayout.addView(pageView, pageLayoutParams);
        }
    }

    @Override
    public void showMeetId(String meetId) {
        // Page and avatar are always removed, but the formatted id is shown only when non-empty;
        // otherwise the topic view keeps its previous text and visibility.
        removeBriefView();
        removeAvatarView();
        if (meetTopicView != null && !TextUtils.isEmpty(meetId)) {
            meetTopicView.setText(BinderUtil.formatSessionNumber(meetId));
            meetTopicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSharingMessage(int resId) {
        removeBriefView();
        removeAvatarView();
        if (meetTopicView != null) {
            meetTopicView.setText(resId);
            meetTopicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAudioStatus(SessionRoster self) {
        // Picks one indicator in priority order: no roster entry means off, and a VoIP channel
        // shows muted or on. Next a telephony channel shows the phone icon, and anything else
        // shows off.
        if (self == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        } else {
            if (self.isInVoipChannel()) {
                if (self.isVoipMuted()) {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
                } else {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
                }
            } else if (self.isInTelephonyChannel()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            }
        }
    }

    /**
     * Records the flag and, when attached, widens or narrows the window by 37dp. Comparing the
     * current width with the base square stops repeated calls from adding or removing the extra
     * width twice: with a 360px base and 111px extra, the width goes from 360 to 471 once, and
     * showing again leaves 471.
     */
    public void showSdkBubble(boolean showSdkBubble) {
        this.sdkBubbleShown = showSdkBubble;
        if (!attached) return;
        int lpWidth = calcViewWidth();
        if (this.sdkBubbleShown) {
            if (floatParams.width <= lpWidth) {
                floatParams.width = floatParams.width + UIDevice.dip2px(getContext(), 37);
            }
        } else {
            if (floatParams.width > lpWidth) {
                floatParams.width = floatParams.width - UIDevice.dip2px(getContext(), 37);
            }
        }
        windowManager.updateViewLayout(this, this.floatParams);
    }
}
