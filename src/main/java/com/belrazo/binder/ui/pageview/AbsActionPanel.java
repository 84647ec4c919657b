/*
 * Drives an abstract page toolbar overlay that moves between three layouts: the main toolbar, a
 * scrolling tray of annotation tool buttons, and an annotation bar that shows the chosen tool, its
 * color swatch, undo/redo and a stroke-size popup. onFinishInflate looks up the child views by id,
 * registers this panel as their click or checked listener, maps each tool button id to a
 * ShapeDrawStyle and arms a 2000 ms idle timer. onClick then routes each tap to a private handler
 * that changes which views are visible and forwards the event to OnActionPanelListener. The flags
 * annotationStarted and recStarted, together with per-tool colors and sizes that fall back to
 * their defaults when zero, decide what each layout shows. toolsMask and activeTools decide which
 * tool buttons appear. The presenter is created in the constructor, receives the view at the end
 * of inflation and is released on detach.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.sdk.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Serves as the click, checked-change and radio-group listener for its own child buttons, so every
 * wired button ends up in one of the three callbacks below.
 */
public abstract class AbsActionPanel extends RelativeLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, ActionPanelView {
	/**
	 * The only message code mIdleHandler acts on; any other code is ignored.
	 */
	public final static int MSG_ON_IDLE = 1;
	/**
	 * Delay in milliseconds before an idle timeout, so the panel toggles about 2 seconds after
	 * inflation unless showActionPanel, onRecordClick or onActionPanelHidden cancels the message
	 * first.
	 */
	public final static int MAX_DURATION = 2000;

	protected ImageView mBtnPageAnnotation;
	protected CheckBox mBtnLaserPoint;
	/**
	 * Receives showRecIndicator calls while recording, true whenever the panel is hidden or the
	 * annotation bar is in use.
	 */
	protected ActionPanelCallback mCallback;
	protected OnActionPanelListener mOnActionPanelEventListener;
	protected View mMainToolbar;
	protected View mSecondaryPanel1;

	private View closeButton;
	private View primaryPanel;
	private View secondaryPanel2;
	private View secondaryPanel3;
	private View recordAlertPanel;
    private View thumbnailsPanel;
	private ImageButton thumbnailsCloseButton;
	private TextView recordAlertText;
	private View recordAlertCloseButton;
	private TextView pageTitleView;
	private ImageView selectedToolIcon;
	private ColorButton selectedColorButton;
	private Button doneButton;
	private View titlePanel;
	private View undoRedoPanel;
	private ImageButton undoButton;
	private ImageButton redoButton;
	private RadioGroup annotationButtonGroup;
	private RadioGroup colorButtonGroup;
	private ImageView moreButton;
	private HListView thumbnailListView;
	private ActionPanelPresenter presenter;
	private PopupWindow strokeSizePopup;
	private LinearLayout fontMenu;
	private ScrollView annotationButtonsScroll;

	private RadioButton indicatorButton;
	private RadioButton drawButton;
	private RadioButton highlightButton;
	private RadioButton bubbleButton;
	private RadioButton pictureButton;
	private RadioButton arrowButton;
	private RadioButton selectToolButton;
	private RadioButton eraserButton;
	private RadioButton textButton;
	private RadioButton lineButton;
	private RadioButton ovalButton;
	private RadioButton rectangleButton;
	private ColorButton colorButton1;
	private ColorButton colorButton2;
	private ColorButton colorButton3;
	private ColorButton colorButton4;
	private ColorButton colorButton5;
	private ColorButton colorButton6;
	private ColorButton colorButton7;

	/**
	 * Set by switchToAnnotationTray and cleared by stopAnnotation; while it is true
	 * toggleActionPanelState leaves the panel alone and secondaryPanel2 stays visible when the
	 * panel is shown.
	 */
	private boolean annotationStarted;
	private boolean recStarted;
	private boolean recPaused;
	/**
	 * Cleared when the user closes the record alert and set again by onRecStopped, so one close
	 * suppresses showRecordAlert for the rest of that recording.
	 */
	private boolean recordAlertEnabled = true;
	private boolean annotationMoreVisible = true;
	/**
	 * In this class it is only ever reset to false, so the thumbnail checks in onActionPanelShown
	 * and onActionPanelHidden follow the last resetThumbnailListView.
	 */
	private boolean thumbnailsShown;
	/**
	 * When true, switchToAnnotationTray and stopAnnotation leave the title panel's visibility as
	 * showTitlePanel set it.
	 */
	private boolean titlePanelForced = false;
	/**
	 * Maps a button id to the drawing style it selects; onFinishInflate fills it and
	 * setShapeDrawTool looks it up in reverse.
	 */
	public SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<ShapeDrawStyle>();
	/**
	 * -1 means no filtering and 0 means no tools. Any other value is a bit set in which bit (tool
	 * id + 1) allows that tool, as applied in filterToolsByMask.
	 */
	private int toolsMask = -1;
	/**
	 * Tool entries after mask filtering, with view ids assigned; selectLastActiveTool reads it to
	 * decide which tool buttons stay visible.
	 */
	private List<ToolEntry> activeTools;

	private ImageButton fontStyleButton1;
	private ImageButton fontStyleButton2;
	private ImageButton fontStyleButton3;
	private ImageButton fontStyleButton4;
	private ImageButton fontStyleButton5;
	private Button fontDoneButton;
	/**
	 * The palette swatches and the selected-color swatch are registered as observers and receive
	 * each new stroke size as an Integer.
	 */
	private StrokeSizeObservable strokeSizeObservable = new StrokeSizeObservable();

	/**
	 * Colors and sizes start at 0, which every reader treats as unset and replaces with the
	 * matching default.
	 */
	private int penSize;
	private int penColor;
	private int defaultPenColor;
	private int defaultPenSize;
	private int highlightColor;
	private int defaultHighlightColor;
	private int highlightSize;
	private int defaultHighlightSize;

	private int arrowSize;
	private int arrowColor;
	private int defaultArrowColor;
	private int defaultArrowSize;

	/**
	 * Set when selectLastActiveTool picks the picture tool automatically; cleared whenever the
	 * user taps any tool button.
	 */
	private boolean lastActiveImage;

	/**
	 * Palette assigned in order to color buttons 1 to 7; the last entry is also the initial fill
	 * of the selected-color swatch.
	 */
	public final static int[] COLORS = new int[] { 0xff202020, 0xff333366,
			0xffff0000, 0xff0066de, 0xffff9900, 0xff00cc00, 0xffffff00 };

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the view, so the
	 * idle timeout and the runnables posted through it run on that thread.
	 */
	protected Handler mIdleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_IDLE:
				onIdleTimeout();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every constructor creates the presenter before inflation completes, so onFinishInflate can
	 * hand this view to it.
	 */
	public AbsActionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPresenter();
	}

	public AbsActionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPresenter();
	}

	public AbsActionPanel(Context context) {
		super(context);
		initPresenter();
	}

    void hidePageAnnotationButton() {
		if (mBtnPageAnnotation != null) {
			mBtnPageAnnotation.setVisibility(View.GONE);
		}
	}

	/**
	 * Notifies the listener through onAnnotationStarted; pass 0 to keep whichever tool is already
	 * checked.
	 */
	public void annotationStartWithTool(int viewId) {
		annotationStartWithTool(viewId, true);
	}

    /**
     * Besides hiding the panel, turns off later alerts until onRecStopped turns them back on.
     */
    private void hideRecordAlert() {
		recordAlertEnabled = false;
		if (recordAlertPanel != null) {
			recordAlertPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Covers arrow, line, oval and rectangle. In the stroke-size code line, oval and rectangle are
	 * matched earlier by the pen branch, so there only the arrow reaches the isShapeTool branch
	 * and uses arrowSize.
	 */
	private boolean isShapeTool(int toolResId) {
		boolean isShape = false;
		if (toolResId == R.drawable.annotation_arrow
				|| toolResId == R.drawable.annotation_line
				|| toolResId == R.drawable.annotation_oval
				|| toolResId == R.drawable.annotation_rect) {
			isShape = true;
		}
		return isShape;
	}

	/**
	 * Returns 0 when there is no tool group, when every tool button is hidden, or when nothing is
	 * checked (the group reports -1). switchToAnnotationTray treats 0 as "no tool selected" and
	 * does nothing.
	 */
	private int getSelectedToolResId() {
		if (annotationButtonGroup == null || !hasVisibleAnnotationTool()) {
			return 0;
		}
		int checkedId = annotationButtonGroup.getCheckedRadioButtonId();
		if (checkedId == R.id.annotation_highlight) {
			return R.drawable.annotation_highlight;
		} else if (checkedId == R.id.annotation_picture) {
			return R.drawable.annotation_image;
		} else if (checkedId == R.id.annotation_arrow) {
			return R.drawable.annotation_arrow;
		} else if (checkedId == R.id.annotation_selecttool) {
			return R.drawable.annotation_selecttool;
		} else if (checkedId == R.id.annotation_eraser) {
			return R.drawable.annotation_eraser;
		} else if (checkedId == R.id.annotation_text) {
			return R.drawable.annotation_text;
		} else if (checkedId == R.id.annotation_bubble) {
			return R.drawable.annotation_text_speech_bubble;
		} else if (checkedId == R.id.annotation_line) {
			return R.drawable.annotation_line;
		} else if (checkedId == R.id.annotation_oval) {
			return R.drawable.annotation_oval;
		} else if (checkedId == R.id.annotation_rectangle) {
			return R.drawable.annotation_rect;
		} else if (checkedId == R.id.annotation_draw) {
			return R.drawable.annotation_pen;
		} else if (checkedId == R.id.annotation_indicator) {
			return R.drawable.annotation_ds_indicator;
		}
		return 0;
	}

	/**
	 * Only tools drawn with a color count here; bubble, picture, select, eraser and text do not,
	 * so the selected-color swatch is hidden for them.
	 */
	private boolean hasColorSelection() {
		if (annotationButtonGroup == null) {
			return false;
		}
		int checkedId = annotationButtonGroup.getCheckedRadioButtonId();
		return checkedId == R.id.annotation_draw
				|| checkedId == R.id.annotation_highlight
				|| checkedId == R.id.annotation_arrow
				|| checkedId == R.id.annotation_line
				|| checkedId == R.id.annotation_oval
				|| checkedId == R.id.annotation_rectangle
				|| checkedId == R.id.annotation_indicator;
	}

	/**
	 * Visibility is set by selectLastActiveTool and applyTools from the active tool list, so this
	 * returns false when the mask or the presenter allows no tools.
	 */
	private boolean hasVisibleAnnotationTool() {
		if (annotationButtonGroup == null) {
			return false;
		}
		int childCount = annotationButtonGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = annotationButtonGroup.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}


	protected void annotationButtonPressed() {
		annotationStartWithTool(0);
	}

	/**
	 * Checks the requested tool first, so that even a web note, which returns straight after
	 * onWebPageEditStarted, has its tool selected. When annotation has not started and no tool was
	 * given, selectLastActiveTool picks one and passes through switchToAnnotationTray, which hides
	 * the tray. showAnnotationBar then shows the tray again, leaving the user choosing tools with
	 * a tool already checked. The listener receives the checked id, which is -1 if nothing could
	 * be checked.
	 */
	public void annotationStartWithTool(int viewId, boolean notify) {

		if (viewId != 0) {
			annotationButtonGroup.check(viewId);
		}

		if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isWebNote()) {
			mOnActionPanelEventListener.onWebPageEditStarted();
			return;
		}

		if (mSecondaryPanel1 != null) {
			mSecondaryPanel1.setVisibility(View.GONE);
		}

		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageAnnotationClick();
		}

		if (!annotationStarted && viewId == 0) {
			selectLastActiveTool();
		}

		showAnnotationBar();

		if (notify && mOnActionPanelEventListener != null
				&& annotationButtonGroup != null) {
			mOnActionPanelEventListener
					.onAnnotationStarted(annotationButtonGroup
							.getCheckedRadioButtonId());
		}
	}

	/**
	 * Moves the child to the last position by removing and re-adding it. For example, a child at
	 * index 2 of 7 ends up at index 6. It is skipped when the child is null or already last. Since
	 * showAnnotationBar scrolls the tray to the bottom, the tool moved here is the one in view.
	 */
	private void bringViewToFront(RadioGroup group, View child) {
		int last = group.getChildCount() - 1;
		int index = group.indexOfChild(child);
		if (child != null && index != last) {
			group.removeView(child);
			group.addView(child);
		}
	}

	/**
	 * Called after each change to mMainToolbar's visibility, for subclasses that lay out around
	 * it.
	 */
	protected void onMainToolbarVisibilityChanged() {

	}

	/**
	 * The popup is non-focusable but outside-touchable, so taps elsewhere still reach the page and
	 * the interceptor receives ACTION_OUTSIDE events; the stroke-size popup uses these to dismiss
	 * itself.
	 */
	protected PopupWindow createPopupWindow(View content,
			OnTouchListener listener) {
		final int R_color_popup_bg = 0x00eeeeee;
		PopupWindow popup = new PopupWindow(content,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(R_color_popup_bg));
		popup.setFocusable(false);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setTouchInterceptor(listener);
		return popup;
	}

	/**
	 * Closes the palette, returns to secondary panel 1, and stores the color in the field of the
	 * checked tool. Line, oval and rectangle share penColor with the pen, so picking a color with
	 * the oval checked also recolors pen, line and rectangle. Tools with no color field only
	 * update the swatch and the listener.
	 */
	private void pickColor(final View colorButton) {
		if (colorButtonGroup != null) {
			colorButtonGroup.setVisibility(View.GONE);
		}
		if (mSecondaryPanel1 != null) {
			mSecondaryPanel1.setVisibility(View.VISIBLE);
		}
		bringViewToFront(colorButtonGroup, colorButton);
		ColorButton btn = (ColorButton) colorButton;
		int color = btn.getFilledColor();
		int toolResId = getSelectedToolResId();
		if (toolResId == R.drawable.annotation_pen
				|| toolResId == R.drawable.annotation_line
				|| toolResId == R.drawable.annotation_oval
				|| toolResId == R.drawable.annotation_rect) {
			setPenColor(color);
		} else if (toolResId == R.drawable.annotation_highlight) {
			setHighlightColor(color);
		} else if (toolResId == R.drawable.annotation_arrow) {
			arrowColor = color;
		}
		if (selectedColorButton != null) {
			selectedColorButton.setVisibility(View.VISIBLE);
			selectedColorButton.setFilledColor(color);
			if (colorButton instanceof ColorButton) {
				selectedColorButton.setStrokeSize(btn.getStrokeSize());
			}
			selectedColorButton.invalidate();
		}
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onColorPicked(color);
		}
	}

	public HListView getPageThumbListView() {
		return thumbnailListView;
	}

	/**
	 * The primary panel's visibility is the "shown" state that toggleActionPanelState flips.
	 */
	public boolean isActionPanelShown() {
		return primaryPanel.getVisibility() == View.VISIBLE;
	}

	public boolean isAnnotationBarShown() {
		return annotationButtonsScroll != null
				&& annotationButtonsScroll.getVisibility() == View.VISIBLE;
	}

	public boolean isAnnotationStarted() {
		return annotationStarted;
	}

	public boolean isLastActiveImage() {
		return lastActiveImage;
	}
	
	public boolean isRecPause() {
		return recPaused;
	}

	public boolean isRecStarted() {
		return recStarted;
	}

	/**
	 * Cancels any pending idle timeout so it cannot toggle the panel back, and lets the callback
	 * show the recording indicator while the panel is out of sight.
	 */
	protected void onActionPanelHidden() {
		mIdleHandler.removeMessages(MSG_ON_IDLE);
		if (mMainToolbar != null) {
			mMainToolbar.setVisibility(View.GONE);
			onMainToolbarVisibilityChanged();
		}
        if (thumbnailsPanel != null && thumbnailsShown) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
		if (primaryPanel != null) {
			primaryPanel.setVisibility(View.GONE);
		}
		if (mSecondaryPanel1 != null) {
			mSecondaryPanel1.setVisibility(View.GONE);
		}
		if (secondaryPanel2 != null) {
			secondaryPanel2.setVisibility(View.GONE);
		}
		if (secondaryPanel3 != null) {
			secondaryPanel3.setVisibility(View.GONE);
		}
		if (mCallback != null && recStarted) {
			mCallback.showRecIndicator(true);
		}
	}

	/**
	 * When true, onFinishInflate arms the idle timeout; subclasses return false to keep the panel
	 * up.
	 */
	protected boolean isAutoHidden() {
		return true;
	}
	
	/**
	 * Subclasses return true to keep secondary panel 1 hidden whenever the panel is shown.
	 */
	protected boolean isSignMode(){
		return false;
	}

	/**
	 * The main toolbar stays hidden while thumbnails are shown or during an anonymous signing, and
	 * secondaryPanel2 appears only once annotation has started.
	 */
	protected void onActionPanelShown() {
		if (mMainToolbar != null && !thumbnailsShown &&
				!AnnotationDataMgr.getInstance().isAnonymousSign()) {
			mMainToolbar.setVisibility(View.VISIBLE);
			onMainToolbarVisibilityChanged();
		}
		if (primaryPanel != null) {
			primaryPanel.setVisibility(View.VISIBLE);
		}
		if (mSecondaryPanel1 != null) {
			mSecondaryPanel1.setVisibility(isSignMode() ?
					View.GONE : View.VISIBLE);
		}
		if (secondaryPanel2 != null) {
			secondaryPanel2.setVisibility(annotationStarted
					? View.VISIBLE : View.GONE);
		}
		if (secondaryPanel3 != null) {
			secondaryPanel3.setVisibility(View.VISIBLE);
		}
        if (thumbnailsPanel != null && thumbnailsShown) {
            thumbnailsPanel.setVisibility(View.VISIBLE);
        }
		if (mCallback != null && recStarted) {
			mCallback.showRecIndicator(false);
		}
	}

	/**
	 * The listener is called from a posted runnable on the current thread's Looper, so it runs
	 * after the checkbox has finished dispatching its state change. It also runs when code
	 * unchecks the box, for example in stopAnnotation.
	 */
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.page_detail_laser_point) {
			if (mOnActionPanelEventListener != null) {
				Handler handler = new Handler();
				handler.post(new Runnable() {

					public void run() {
						mOnActionPanelEventListener.onLaserPointerClick(
								buttonView, isChecked);
					}

				});
			}
		}
	}

	/**
	 * Tool selection is handled through each button's click in onClick, not through the group's
	 * checked change.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Routes by view id. Every tool button clears lastActiveImage before the tray switch, the
	 * seven palette buttons all go to pickColor, and onViewClicked runs after any branch.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.page_annotation) {
			annotationButtonPressed();
		} else if (id == R.id.page_annotation_done) {
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onPageDoneClick(view);
			}
			stopAnnotation();
		} else if (id == R.id.page_detail_close) {
			onCloseClick(view);
		} else if (id == R.id.page_record) {
			onRecordClick(view);
		} else if (id == R.id.page_detail_selected_tool) {
			onSelectedToolClick(view);
		} else if (id == R.id.annotation_highlight
				|| id == R.id.annotation_bubble
				|| id == R.id.annotation_picture || id == R.id.annotation_arrow
				|| id == R.id.annotation_line || id == R.id.annotation_oval
				|| id == R.id.annotation_rectangle
				|| id == R.id.annotation_selecttool || id == R.id.annotation_eraser
				|| id == R.id.annotation_text || id == R.id.annotation_draw
				|| id == R.id.annotation_indicator) {
			lastActiveImage = false;
			onAnnotationToolClick(view);
		} else if (id == R.id.page_detail_selected_color) {
			onSelectedColorClick(view);
		} else if (id == R.id.page_detail_color_1) {
			pickColor(view);
		} else if (id == R.id.page_detail_color_2) {
			pickColor(view);
		} else if (id == R.id.page_detail_color_3) {
			pickColor(view);
		} else if (id == R.id.page_detail_color_4) {
			pickColor(view);
		} else if (id == R.id.page_detail_color_5) {
			pickColor(view);
		} else if (id == R.id.page_detail_color_6) {
			pickColor(view);
		} else if (id == R.id.page_detail_color_7) {
			pickColor(view);
		} else if (id == R.id.txt_page_title) {
			onTitleClick(view);
		} else if (id == R.id.page_detail_undo) {
			onUndoClick(view);
		} else if (id == R.id.page_detail_redo) {
			onRedoClick(view);
		} else if (id == R.id.annotation_more) {
			onMoreClick(view);
		} else if (id == R.id.btn_close_record_alert) {
			hideRecordAlert();
		}
		onViewClicked(view);
	}

	private void onCloseClick(View view) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageCloseClick(view);
		}
	}

	/**
	 * Cancels the idle timeout so that starting a recording does not auto-hide the panel.
	 */
	private void onRecordClick(View view) {
		mIdleHandler.removeMessages(MSG_ON_IDLE);
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageRecordClick(view);
		}

	}

	/**
	 * Acts as a toggle. If the tool tray is open, it goes straight to the annotation bar for the
	 * checked tool. Otherwise it hides the secondary panels and the selected tool and color, and
	 * reopens the tray.
	 */
	private void onSelectedToolClick(View view) {
		if (annotationButtonsScroll.getVisibility() == View.VISIBLE) {
			switchToAnnotationTray();
		} else {
			if (mSecondaryPanel1 != null) {
				mSecondaryPanel1.setVisibility(View.GONE);
			}
			if (secondaryPanel2 != null) {
				secondaryPanel2.setVisibility(View.GONE);
			}
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onPageSelectedToolClick(view);
			}
			if (selectedToolIcon != null) {
				selectedToolIcon.setVisibility(GONE);
				selectedToolIcon.setImageResource(0);
			}
			if (selectedColorButton != null) {
				selectedColorButton.setVisibility(GONE);
			}
			showAnnotationBar();
		}
	}

	/**
	 * Each size setter notifies the swatches so they redraw with the new stroke size.
	 */
	private void setArrowSize(
			int size) {
		arrowSize = size;
		strokeSizeObservable.notifyStrokeSize(size);
	}

	/**
	 * Moves the tapped tool to the end of the tray and notifies the listener before switching, so
	 * switchToAnnotationTray reads the new checked tool.
	 */
	private void onAnnotationToolClick(View view) {
		bringViewToFront(annotationButtonGroup, view);
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onAnnotationToolSelected(view.getId());
		}
		switchToAnnotationTray();
	}

	/**
	 * Color setters only store the value; the swatch is updated by the caller.
	 */
	private void setHighlightColor(
			int color) {
		highlightColor = color;
	}

	private void setHighlightSize(
			int size) {
		highlightSize = size;
		strokeSizeObservable.notifyStrokeSize(size);
	}

	private void setPenColor(int color) {
		penColor = color;
	}

	private void setPenSize(int size) {
		penSize = size;
		strokeSizeObservable.notifyStrokeSize(size);
	}

	/**
	 * notifyObservers does nothing unless setChanged has been called first, and it clears the flag
	 * afterwards, so each size update must set it again.
	 */
	private class StrokeSizeObservable extends Observable {

		void notifyStrokeSize(int size) {
			setChanged();
			notifyObservers(size);
		}
	}

	/**
	 * Opens the palette with setPanelState(true), then finds the palette swatch whose color
	 * matches the tapped view and moves it to the end of the group. When nothing matches, the loop
	 * ends with index equal to childCount, so the range check skips the move. The popup is built
	 * once for the tool checked at that moment. Its slider and closures keep using that tool until
	 * an outside touch dismisses it and clears the field, and the next tap rebuilds it.
	 */
	private void onSelectedColorClick(final View view) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageSelectedColorClick(view);
		}
		setPanelState(true);
		ColorButton colorBtn = null;
		if (view instanceof ColorButton) {
			colorBtn = (ColorButton) view;
			int color = colorBtn.getFilledColor();
			int childCount = colorButtonGroup.getChildCount();
			int index = 0;
			for (; index < childCount; index++) {
				ColorButton tmp = (ColorButton) colorButtonGroup
						.getChildAt(index);
				if (color == tmp.getFilledColor()) {
					colorBtn = tmp;
					break;
				}
			}
			if (index >= 0 && index < colorButtonGroup.getChildCount()
					&& colorBtn != null) {
				bringViewToFront(colorButtonGroup, colorBtn);
			}
		}

		if (strokeSizePopup == null) {
			final int toolResId = getSelectedToolResId();
			// Initialize the popup window and show it
			Context context = getContext();
			View popView = View.inflate(context,
					R.layout.page_detail_set_stroke_size, null);
			final TextView strokeValueText = (TextView) popView
					.findViewById(R.id.stroke_value);
			SeekBar seekBar = (SeekBar) popView
					.findViewById(R.id.seek_stroke_size);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				// The slider is zero-based while sizes start at 1, so progress 0 means size 1; the
				// label and the listener both receive the one-based size.
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (toolResId == R.drawable.annotation_pen
							|| toolResId == R.drawable.annotation_line
							|| toolResId == R.drawable.annotation_oval
							|| toolResId == R.drawable.annotation_rect) {
						setPenSize(progress + 1);
					} else if (toolResId == R.drawable.annotation_highlight) {
						setHighlightSize(progress + 1);
					} else if(isShapeTool(toolResId)){
						setArrowSize(progress + 1);
					}

					strokeValueText
							.setText(String.valueOf(progress + 1));
					if (mOnActionPanelEventListener != null) {
						mOnActionPanelEventListener.onStrokeSizeChanged(
								toolResId, progress + 1);
					}

				}
			});
			// value stays null for tools with no size, such as eraser or text, and the slider then
			// keeps its layout default. Otherwise a stored size of 5 sets progress 4 and the label
			// to "5", and an unset size of 0 shows the default instead.
			Integer value = null;
			if (toolResId == R.drawable.annotation_pen
					|| toolResId == R.drawable.annotation_line
					|| toolResId == R.drawable.annotation_oval
					|| toolResId == R.drawable.annotation_rect) {
				value = penSize;
				if (value == 0) {
					value = defaultPenSize;
				}
			} else if (toolResId == R.drawable.annotation_highlight) {
				value = highlightSize;
				if (value == 0) {
					value = defaultHighlightSize;
				}
			} else if(isShapeTool(toolResId)){
				value = arrowSize;
				if (value == 0) {
					value = defaultArrowSize;
				}
			}

			if (value != null) {
				seekBar.setProgress(value - 1);
				strokeValueText.setText(String.valueOf(value));
			}
			strokeSizePopup = createPopupWindow(popView,
					new OnTouchListener() {

						@Override
						public boolean onTouch(View v,
								MotionEvent event) {
							// Clearing the field here makes the next swatch tap build a fresh
							// popup for whichever tool is checked then.
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								if (strokeSizePopup != null) {
									strokeSizePopup.dismiss();
									strokeSizePopup = null;
								}
							}
							return false;
						}
					});

			strokeSizePopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// Deferred through the handler so the layout is restored after the
							// popup has finished dismissing. setPanelState(false) hides the
							// palette and shows secondary panel 1 again.
							mIdleHandler.post(new Runnable() {
								@Override
								public void run() {
									if (secondaryPanel3 != null) {
										secondaryPanel3
												.setVisibility(View.VISIBLE);
									}
									setPanelState(false);
									if (mOnActionPanelEventListener != null) {
										mOnActionPanelEventListener
												.onStrokeSizeWindowClosed();
									}
								}
							});

						}
					});

		}
		final View colorBtn2 = view;
		// Positioning is posted so it runs after the palette made visible by setPanelState has
		// been laid out. x is the palette's left edge plus the tapped view's width plus a margin,
		// and y centers the popup on the tapped view. For example, a palette left of 20, width 60
		// and margin 8 give x 88, and a top of 300, height 60 and popup height 40 give y 310.
		mIdleHandler.post(new Runnable() {
			@Override
			public void run() {
				int[] locations = new int[2];
				colorBtn2.getLocationOnScreen(locations);
				int[] locationsColor = new int[2];
				colorButtonGroup.getLocationOnScreen(locationsColor);

				int strokeWidth = getResources().getDimensionPixelSize(
						R.dimen.page_detail_stroke_slider_width);
				int strokeHeight = getResources().getDimensionPixelSize(
						R.dimen.page_detail_stroke_slider_height);
				int margin = getResources().getDimensionPixelSize(
						R.dimen.page_detail_button_margin);
				int x = locationsColor[0] + colorBtn2.getWidth() + margin;
				int y = locations[1] + colorBtn2.getHeight() / 2 - strokeHeight
						/ 2;
				strokeSizePopup.showAtLocation(colorBtn2, Gravity.NO_GRAVITY,
						x, y);
				if (secondaryPanel3 != null) {
					secondaryPanel3.setVisibility(View.GONE);
				}
			}
		});
	}

	private void onTitleClick(View view) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onTitleBarClick(view);
		}
	}

	private void onUndoClick(View view) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.undo(view);
		}
	}

	private void onViewClicked(View view) {
		int id = view.getId();
		if (id == R.id.btn_font_bold) {

		} else if (id == R.id.btn_font_bold) {

		}
	}

	private void onRedoClick(View view) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.redo(view);
		}
	}

	private void onMoreClick(View view) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onMoreToolsClick(view);
		}
	}

	/**
	 * true lays out for color picking: it hides secondary panel 1 and the tool tray, shows the
	 * palette and hides the recording indicator. false shows secondary panel 1, hides the palette
	 * and shows the indicator. The main toolbar is hidden either way.
	 */
	private void setPanelState(boolean showAnnotationBar) {
		if (mSecondaryPanel1 != null) {
			mSecondaryPanel1.setVisibility(showAnnotationBar ? View.GONE
					: View.VISIBLE);
		}
		if (mMainToolbar != null) {
			mMainToolbar.setVisibility(View.GONE);
			onMainToolbarVisibilityChanged();
		}
		if (annotationButtonsScroll != null
				&& annotationButtonsScroll.getVisibility() != View.GONE) {
			annotationButtonsScroll.setVisibility(View.GONE);
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onAnnotationToolsShow(false);
			}
		}
		if (colorButtonGroup != null) {
			colorButtonGroup
					.setVisibility(showAnnotationBar ? View.VISIBLE : View.GONE);
		}
		if (mCallback != null && recStarted) {
			mCallback.showRecIndicator(!showAnnotationBar);
		}
	}

	/**
	 * Drops the swatch observers and releases the presenter. After this presenter is null and is
	 * not recreated, so resetDefaultActiveTools belongs before detach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		strokeSizeObservable.deleteObservers();
		if (presenter != null) {
			presenter.onViewDestroy();
			presenter.cleanup();
			presenter = null;
		}
	}

	/**
	 * Most lookups are null-checked so a layout may leave them out. Secondary panels 2 and 3, the
	 * record alert, the tool tray, the palette and the thumbnails all start hidden. The idle timer
	 * is armed and the presenter is attached last, after every field is set.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		primaryPanel = super
				.findViewById(R.id.MX_PageDetail_Primary);
		mSecondaryPanel1 = super
				.findViewById(R.id.MX_PageDetail_Secondary1);
		secondaryPanel2 = super
				.findViewById(R.id.MX_PageDetail_Secondary2);
		if (secondaryPanel2 != null) {
			secondaryPanel2.setVisibility(GONE);
		}
		secondaryPanel3 = super
				.findViewById(R.id.MX_PageDetail_Secondary3);
		if (secondaryPanel3 != null) {
			secondaryPanel3.setVisibility(GONE);
		}
		recordAlertPanel = super
				.findViewById(R.id.MX_PageDetail_Secondary4);
		if (recordAlertPanel != null) {
			recordAlertPanel.setVisibility(GONE);
		}
		fontMenu = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
		initFontButtons();
		thumbnailsCloseButton = (ImageButton) super
                .findViewById(R.id.btn_close_thumbnails);
        if (thumbnailsCloseButton != null) {
			thumbnailsCloseButton.setOnClickListener(this);
		}
        thumbnailsPanel = super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        thumbnailListView = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (thumbnailListView != null) {
            thumbnailListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }

		mMainToolbar = super
				.findViewById(R.id.page_detail_main_toolbar);
		if (mMainToolbar != null) {
			mMainToolbar.setVisibility(View.VISIBLE);
		}
		mBtnPageAnnotation = (ImageView) super.findViewById(R.id.page_annotation);
		mBtnPageAnnotation.setVisibility(View.VISIBLE);
		if (mBtnPageAnnotation != null) {
			mBtnPageAnnotation.setOnClickListener(this);
		}

		mBtnLaserPoint = (CheckBox) super
                .findViewById(R.id.page_detail_laser_point);
		if (mBtnLaserPoint != null) {
			// The laser entry is added only when its checkbox exists. The tool entries below are
			// added whether or not their button exists, so setShapeDrawTool can still resolve
			// every tool style to an id.
			mAnnotationBtnIdShapeDrawStyleMap.put(R.id.page_detail_laser_point,
					ShapeDrawStyle.LaserPointer);
			mBtnLaserPoint.setOnCheckedChangeListener(this);
		}
		doneButton = (Button) super.findViewById(R.id.page_annotation_done);
		if (doneButton != null) {
			doneButton.setOnClickListener(this);
		}

		closeButton = super.findViewById(R.id.page_detail_close);
		if (closeButton != null) {
			closeButton.setOnClickListener(this);
		}

		annotationButtonGroup = (RadioGroup) super
				.findViewById(R.id.annotation_button_group);
		if (annotationButtonGroup != null) {
			annotationButtonGroup.setOnCheckedChangeListener(this);
		}

		annotationButtonsScroll = (ScrollView) super
				.findViewById(R.id.annotation_buttons);
		if (annotationButtonsScroll != null) {
			annotationButtonsScroll.setVisibility(View.GONE);
		}

		colorButtonGroup = (RadioGroup) super
				.findViewById(R.id.color_button_group);
		if (colorButtonGroup != null) {
			colorButtonGroup.setVisibility(GONE);
		}

		indicatorButton = (RadioButton) super.findViewById(R.id.annotation_indicator);
		mAnnotationBtnIdShapeDrawStyleMap.put(
				R.id.annotation_indicator, ShapeDrawStyle.UserPointer);
		if (indicatorButton != null) {
			indicatorButton.setOnClickListener(this);
		}

		drawButton = (RadioButton) super.findViewById(R.id.annotation_draw);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_draw,
				ShapeDrawStyle.Points);
		if (drawButton != null) {
			drawButton.setOnClickListener(this);
		}

		highlightButton = (RadioButton) super
                .findViewById(R.id.annotation_highlight);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_highlight,
				ShapeDrawStyle.Highlight);
		if (highlightButton != null) {
			highlightButton.setOnClickListener(this);
		}

		bubbleButton = (RadioButton) super.findViewById(R.id.annotation_bubble);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_bubble,
				ShapeDrawStyle.AudioBubble);
		if (bubbleButton != null) {
			bubbleButton.setOnClickListener(this);
		}

		pictureButton = (RadioButton) super.findViewById(R.id.annotation_picture);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_picture,
				ShapeDrawStyle.Image);
		if (pictureButton != null) {
			pictureButton.setOnClickListener(this);
		}

		arrowButton = (RadioButton) super.findViewById(R.id.annotation_arrow);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_arrow,
				ShapeDrawStyle.ArrowLine);
		if (arrowButton != null) {
			arrowButton.setOnClickListener(this);
		}

		selectToolButton = (RadioButton) super
                .findViewById(R.id.annotation_selecttool);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_selecttool,
				ShapeDrawStyle.Select);
		if (selectToolButton != null) {
			selectToolButton.setOnClickListener(this);
		}

		eraserButton = (RadioButton) super.findViewById(R.id.annotation_eraser);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_eraser,
				ShapeDrawStyle.Eraser);
		if (eraserButton != null) {
			eraserButton.setOnClickListener(this);
		}

		textButton = (RadioButton) super.findViewById(R.id.annotation_text);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_text,
				ShapeDrawStyle.Text);
		if (textButton != null) {
			textButton.setOnClickListener(this);
		}

		lineButton = (RadioButton) super.findViewById(R.id.annotation_line);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_line,
				ShapeDrawStyle.Line);
		if (lineButton != null) {
			lineButton.setOnClickListener(this);
		}

		ovalButton = (RadioButton) super.findViewById(R.id.annotation_oval);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_oval,
				ShapeDrawStyle.Ellipse);
		if (ovalButton != null) {
			ovalButton.setOnClickListener(this);
		}

		rectangleButton = (RadioButton) super
                .findViewById(R.id.annotation_rectangle);
		mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_rectangle,
				ShapeDrawStyle.Rect);
		if (rectangleButton != null) {
			rectangleButton.setOnClickListener(this);
		}

		moreButton = (ImageView) super.findViewById(R.id.annotation_more);
		if (moreButton != null) {
			moreButton.setOnClickListener(this);
		}

		pageTitleView = (TextView) super.findViewById(R.id.txt_page_title);
		if (pageTitleView != null) {
			pageTitleView.setOnClickListener(this);
		}
		selectedToolIcon = (ImageView) super.findViewById(R.id.page_detail_selected_tool);
		if (selectedToolIcon != null) {
			selectedToolIcon.setVisibility(View.GONE);
			selectedToolIcon.setOnClickListener(this);
		}
		selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
		if (selectedColorButton != null) {
			// The selected-color swatch starts with the last palette color and stays hidden until
			// a color tool is active.
			selectedColorButton.setFilledColor(COLORS[6]);
			selectedColorButton.setVisibility(GONE);
			selectedColorButton.setOnClickListener(this);
			strokeSizeObservable.addObserver(selectedColorButton);
		}
		titlePanel = super.findViewById(R.id.page_title_panel);
		if (titlePanel != null) {
			titlePanel.setBackgroundColor(OrgBranding.getInstance()
					.getNavBgColor());
		}
		undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
		if (undoRedoPanel != null) {
			undoRedoPanel.setVisibility(GONE);
		}

		// The redo button is looked up only when the undo button exists. Both start disabled until
		// setUndoEnabled and setRedoEnabled are called.
		undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
		if (undoButton != null) {
			undoButton.setOnClickListener(this);
			undoButton.setEnabled(false);
			redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
			redoButton.setOnClickListener(this);
			redoButton.setEnabled(false);
		}
		colorButton1 = (ColorButton) super.findViewById(R.id.page_detail_color_1);
		if (colorButton1 != null) {
			colorButton1.setOnClickListener(this);
			colorButton1.setFilledColor(COLORS[0]);
			strokeSizeObservable.addObserver(colorButton1);
		}

		colorButton2 = (ColorButton) super.findViewById(R.id.page_detail_color_2);
		if (colorButton2 != null) {
			colorButton2.setOnClickListener(this);
			colorButton2.setFilledColor(COLORS[1]);
			strokeSizeObservable.addObserver(colorButton2);
		}

		colorButton3 = (ColorButton) super.findViewById(R.id.page_detail_color_3);
		if (colorButton3 != null) {
			colorButton3.setOnClickListener(this);
			colorButton3.setFilledColor(COLORS[2]);
			strokeSizeObservable.addObserver(colorButton3);
		}

		colorButton4 = (ColorButton) super.findViewById(R.id.page_detail_color_4);
		if (colorButton4 != null) {
			colorButton4.setOnClickListener(this);
			colorButton4.setFilledColor(COLORS[3]);
			strokeSizeObservable.addObserver(colorButton4);
		}

		colorButton5 = (ColorButton) super.findViewById(R.id.page_detail_color_5);
		if (colorButton5 != null) {
			colorButton5.setOnClickListener(this);
			colorButton5.setFilledColor(COLORS[4]);
			strokeSizeObservable.addObserver(colorButton5);
		}

		colorButton6 = (ColorButton) super.findViewById(R.id.page_detail_color_6);
		if (colorButton6 != null) {
			colorButton6.setOnClickListener(this);
			colorButton6.setFilledColor(COLORS[5]);
			strokeSizeObservable.addObserver(colorButton6);
		}

		colorButton7 = (ColorButton) super.findViewById(R.id.page_detail_color_7);
		if (colorButton7 != null) {
			colorButton7.setOnClickListener(this);
			colorButton7.setFilledColor(COLORS[6]);
			strokeSizeObservable.addObserver(colorButton7);
		}
		recordAlertText = (TextView) super.findViewById(R.id.txt_record_alert);
		recordAlertCloseButton = super
                .findViewById(R.id.btn_close_record_alert);
		if (recordAlertCloseButton != null) {
			recordAlertCloseButton.setOnClickListener(this);
		}
		// thumbnailsShown is still false at this point, so the timer is armed whenever
		// isAutoHidden allows it.
		if (isAutoHidden() && !thumbnailsShown) {
			mIdleHandler.sendEmptyMessageDelayed(MSG_ON_IDLE, MAX_DURATION);
		}
		if (presenter != null) {
			presenter.onViewCreate(this);
		}

	}

	/**
	 * The layout used once annotation stops: main toolbar visible, tool tray and palette hidden.
	 * The listener hears onAnnotationToolsShow(false) only if the tray was actually open.
	 */
	private void showMainToolbarAndHideTools() {
		if (mMainToolbar != null) {
			mMainToolbar.setVisibility(View.VISIBLE);
			onMainToolbarVisibilityChanged();
		}

		if (annotationButtonsScroll != null
				&& annotationButtonsScroll.getVisibility() != View.GONE) {
			annotationButtonsScroll.setVisibility(View.GONE);
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onAnnotationToolsShow(false);
			}
		}

		if (colorButtonGroup != null) {
			colorButtonGroup.setVisibility(View.GONE);
		}
		if (mCallback != null && recStarted) {
			mCallback.showRecIndicator(false);
		}
	}

	public void onRecPaused() {
		recPaused = true;
	}

	public void onRecResumed() {
		recPaused = false;
	}

	/**
	 * Starting or stopping a recording always clears the paused flag.
	 */
	public void onRecStarted() {
		recStarted = true;
		recPaused = false;
	}

	/**
	 * Also hides any open record alert and re-enables alerts for the next recording.
	 */
	public void onRecStopped() {
		recStarted = false;
		recPaused = false;
		if (recordAlertPanel != null) {
			recordAlertPanel.setVisibility(GONE);
		}
		recordAlertEnabled = true;
	}

	/**
	 * Taps are ignored while the signing stage is 2. After the toggle, the tray can still be
	 * showing only if switchToAnnotationTray returned early because no tool was checked. In that
	 * case, when no tool button is visible at all, the "more" button is clicked for the user;
	 * otherwise the tray switch is retried.
	 */
	public void onSingleTap() {
		if (AnnotationDataMgr.getInstance().getSignStage() == 2){
			return;
		}
		toggleActionPanelState(false);
		if (isAnnotationBarShown()) {
			if (!hasVisibleAnnotationTool()) {
				if (moreButton != null) {
					moreButton.performClick();
				}
			} else {
				showAnnotationTrayIfAvailable(true);
			}
		}
	}

	/**
	 * Returns true whenever a switch was attempted, even if switchToAnnotationTray found no
	 * checked tool and returned early; callers then skip their own show/hide toggle.
	 */
	private boolean showAnnotationTrayIfAvailable(boolean notify) {
		if (notify || isAnnotationBarShown()) {
			switchToAnnotationTray();
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the layout has no font menu; otherwise the menu starts hidden.
	 */
	private void initFontButtons() {
		if (fontMenu == null) {
			return;
		}
		fontMenu.setVisibility(View.GONE);
		fontStyleButton1 = (ImageButton) super.findViewById(R.id.btn_font_bold);
		if (fontStyleButton1 != null) {
			fontStyleButton1.setOnClickListener(this);
		}
		fontStyleButton2 = (ImageButton) super.findViewById(R.id.btn_font_bold);
		if (fontStyleButton2 != null) {
			fontStyleButton2.setOnClickListener(this);
		}
		fontStyleButton3 = (ImageButton) super.findViewById(R.id.btn_font_bold);
		if (fontStyleButton3 != null) {
			fontStyleButton3.setOnClickListener(this);
		}
		fontStyleButton4 = (ImageButton) super.findViewById(R.id.btn_font_bold);
		if (fontStyleButton4 != null) {
			fontStyleButton4.setOnClickListener(this);
		}
		fontStyleButton5 = (ImageButton) super.findViewById(R.id.btn_font_bold);
		if (fontStyleButton5 != null) {
			fontStyleButton5.setOnClickListener(this);
		}
		fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
		if (fontDoneButton != null) {
			fontDoneButton.setOnClickListener(this);
		}
	}

	protected void resetThumbnailListView() {
		thumbnailsShown = false;
		showThumbnailsView(thumbnailsShown);
	}

	/**
	 * Goes through setActiveTools so the presenter's list is filtered by the current mask like any
	 * other.
	 */
	public void resetDefaultActiveTools() {
		setActiveTools(presenter.getActiveTools());
	}

	/**
	 * Shows only the active tool buttons and checks the last active one in the group's current
	 * order, which after bringViewToFront tends to be the most recently used. For example, with
	 * children [draw, text, eraser] and only draw and text active, eraser is hidden and text is
	 * checked. The chosen tool then goes through onAnnotationToolClick, which enters the
	 * annotation bar.
	 */
	public void selectLastActiveTool() {
		if (activeTools == null || activeTools.isEmpty()
                || annotationButtonGroup == null) {
			return;
		}
		View lastTool = null;
		int childCount = annotationButtonGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = annotationButtonGroup.getChildAt(i);
			boolean isActive = isToolActive(child, activeTools);
			child.setVisibility(isActive ? View.VISIBLE : View.GONE);
			if (isActive) {
				lastTool = child;
			}
		}
		if (lastTool instanceof Checkable) {
			((Checkable) lastTool).setChecked(true);
			if (lastTool.getId() == R.id.annotation_picture){
				lastActiveImage = true;
			}
			onAnnotationToolClick(lastTool);
		}
	}

	/**
	 * The first entry with a matching view id decides. Buttons with no entry count as inactive and
	 * are hidden.
	 */
	private boolean isToolActive(View toolView, List<ToolEntry> toolEntries) {
		for (ToolEntry toolEntry : toolEntries) {
			if (toolView.getId() == toolEntry.getViewId()){
				return toolEntry.isActive();
			}
		}
		return false;
	}

	/**
	 * The incoming list is filtered in place and then kept as activeTools.
	 */
	@Override
	public void setActiveTools(List<ToolEntry> tools) {
		updateTools(filterToolsByMask(tools));
	}

	/**
	 * The flag is stored even when the button is missing from the layout.
	 */
	public void setAnnotationMoreButtonVisibility(boolean visible) {
		annotationMoreVisible = visible;
		if (moreButton != null) {
			moreButton.setVisibility(visible ? VISIBLE: GONE);
		}
	}

	public void setCallback(ActionPanelCallback callback) {
		mCallback = callback;
	}

	public void setDefaultArrowColor(int color) {
		defaultArrowColor = color;
	}

	public void setDefaultArrowSize(int size) {
		defaultArrowSize = size;
	}

	public void setDefaultHighlightColor(int color) {
		defaultHighlightColor = color;
	}

	public void setDefaultHighlightSize(int size) {
		defaultHighlightSize = size;
	}

	public void setDefaultPenColor(int color) {
		defaultPenColor = color;
	}

	public void setDefaultPenSize(int size) {
		defaultPenSize = size;
	}

	public void setOnActionPanelEventListener(
			OnActionPanelListener onActionPanelListener) {
		mOnActionPanelEventListener = onActionPanelListener;
	}

	public void setPageTitle(String pageTitle) {
		if (pageTitleView != null) {
			pageTitleView.setText(pageTitle);
		}
	}

	public void setRedoEnabled(boolean enabled) {
		if (redoButton != null) {
			redoButton.setEnabled(enabled);
		}
	}

	/**
	 * Selects the first button id mapped to the style, without firing onAnnotationStarted. Styles
	 * that are not in the map are ignored.
	 */
	public void setShapeDrawTool(ShapeDrawStyle style) {
		int index = mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(style);
		if (index != -1) {
			annotationStartWithTool(
					mAnnotationBtnIdShapeDrawStyleMap.keyAt(index), false);
		}
	}

	public void setUndoEnabled(boolean enabled) {
		if (undoButton != null) {
			undoButton.setEnabled(enabled);
		}
	}

	/**
	 * Cancels the idle timeout so the panel stays up until it is toggled explicitly.
	 */
	protected void showActionPanel() {
		mIdleHandler.removeMessages(MSG_ON_IDLE);
		onActionPanelShown();
	}

	/**
	 * The icon is chosen only when a listener is set. The laser checkbox is hidden while recording
	 * is paused, and is unchecked when the laser is disabled, which reaches the listener through
	 * onCheckedChanged if the box was checked.
	 */
	public void showPageAnnotationButtonEnabled(boolean enabled, boolean laserEnabled) {
		if (mBtnPageAnnotation != null) {
			if (mOnActionPanelEventListener != null) {
				if (mOnActionPanelEventListener.isWebNote()) {
					mBtnPageAnnotation.setImageResource(R.drawable.note_edit);
				} else {
					mBtnPageAnnotation.setImageResource(R.drawable.page_annotation);
				}
			}

			mBtnPageAnnotation.setVisibility(VISIBLE);
			mBtnPageAnnotation.setEnabled(enabled);
		}
		
		if (mBtnLaserPoint != null) {
			mBtnLaserPoint.setVisibility(laserEnabled && !isRecPause() 
					? VISIBLE : GONE);
			if (!laserEnabled) {
				mBtnLaserPoint.setChecked(false);
			}
		} 
	}

	/**
	 * ActionPanelView hooks left empty here; subclasses may override them.
	 */
	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void showError(String error) {

	}

	/**
	 * Does nothing after the user has closed an alert during this recording. Otherwise it shows
	 * the panel if needed and replaces the text on every call.
	 */
	public void showRecordAlert(CharSequence text) {
		if (!recordAlertEnabled) {
			return;
		}
		if (recordAlertPanel == null) {
			return;
		}
		if (recordAlertPanel.getVisibility() == GONE) {
			recordAlertPanel.setVisibility(VISIBLE);
		}
		if (recordAlertText != null) {
			recordAlertText.setText(text);
		}
	}

	public void showTextFontMenu(boolean show) {
		if (fontMenu == null) {
			return;
		}
	}

	/**
	 * Passes offset 0 when showing, and the panel's current height together with View.GONE when
	 * hiding. The height is 0 before the panel has been laid out.
	 */
	public void showThumbnailsView(boolean show) {
        if (thumbnailsPanel != null) {
			int thumbHeight = thumbnailsPanel.getHeight();
			if (show) {
				AnimationHelper.translateY(thumbnailsPanel,
						0, 0);
			} else {
				AnimationHelper.translateY(thumbnailsPanel,
						thumbHeight, View.GONE);
			}
		}
	}

	/**
	 * The forced flag stops later tray switches from changing the title panel's visibility.
	 */
	protected void showTitlePanel(boolean forced, boolean visible) {
		if (titlePanel != null) {
			titlePanel.setVisibility(visible ? VISIBLE : GONE);
		}
		titlePanelForced = forced;
	}

	/**
	 * Reverses switchToAnnotationTray. The title returns unless a recording is running or the
	 * title is forced, the laser is unchecked, and the main toolbar comes back. The listener is
	 * notified last, after the layout is restored.
	 */
	public void stopAnnotation() {
		annotationStarted = false;
		doneButton.setVisibility(View.GONE);
		if (titlePanel != null && !isRecStarted() && !titlePanelForced) {
			titlePanel.setVisibility(VISIBLE);
		}
		if (mBtnLaserPoint != null) {
			mBtnLaserPoint.setChecked(false);
		}
		if (selectedColorButton != null) {
			selectedColorButton.setVisibility(GONE);
		}
		if (selectedToolIcon != null) {
			selectedToolIcon.setVisibility(GONE);
		}
		if (undoRedoPanel != null) {
			undoRedoPanel.setVisibility(GONE);
		}
		if (mSecondaryPanel1 != null) {
			mSecondaryPanel1.setVisibility(View.VISIBLE);
		}
		if (undoRedoPanel != null) {
			undoRedoPanel.setVisibility(GONE);
		}
		showMainToolbarAndHideTools();
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onAnnotationStopped();
		}
	}

	/**
	 * Does nothing without a checked, visible tool. On the first call it marks annotation as
	 * started, shows the done button and hides the title. It then shows the panels, the tool icon
	 * and the swatch. For example, with highlight checked and highlightColor and highlightSize
	 * still 0, the swatch takes defaultHighlightColor and defaultHighlightSize. The listener
	 * receives the swatch's color and size even when the swatch stays hidden for a colorless tool.
	 */
	public void switchToAnnotationTray() {
		int toolResId = getSelectedToolResId();
		if (toolResId == 0) {
			return;
		}
		if (!annotationStarted) {
			annotationStarted = true;
			doneButton.setVisibility(View.VISIBLE);
			if (titlePanel != null && !titlePanelForced) {
				titlePanel.setVisibility(GONE);
			}
			if (mBtnLaserPoint != null) {
				mBtnLaserPoint.setChecked(false);
			}
		}
		if (mMainToolbar != null) {
			mMainToolbar.setVisibility(View.GONE);
			onMainToolbarVisibilityChanged();
		}

		if (annotationButtonsScroll != null
				&& annotationButtonsScroll.getVisibility() != View.GONE) {
			annotationButtonsScroll.setVisibility(View.GONE);
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onAnnotationToolsShow(false);
			}
		}
		if (colorButtonGroup != null) {
			colorButtonGroup.setVisibility(View.GONE);
		}
		if (undoRedoPanel != null) {
			undoRedoPanel.setVisibility(View.VISIBLE);
		}

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
		if (primaryPanel != null) {
			primaryPanel.setVisibility(View.VISIBLE);
		}
		if (mSecondaryPanel1 != null) {
			mSecondaryPanel1.setVisibility(View.VISIBLE);
		}
		if (secondaryPanel2 != null) {
			secondaryPanel2.setVisibility(View.VISIBLE);
		}
		if (secondaryPanel3 != null) {
			secondaryPanel3.setVisibility(View.VISIBLE);
		}

		if (selectedToolIcon != null) {
			selectedToolIcon.setVisibility(View.VISIBLE);
			selectedToolIcon.setImageResource(toolResId);
		}
		if (selectedColorButton != null) {
			if (toolResId == R.drawable.annotation_pen
					|| toolResId == R.drawable.annotation_line
					|| toolResId == R.drawable.annotation_oval
					|| toolResId == R.drawable.annotation_rect) {
				if (penColor == 0) {
					selectedColorButton.setFilledColor(defaultPenColor);
				} else {
					selectedColorButton.setFilledColor(penColor);
				}
				if (penSize == 0) {
					selectedColorButton.setStrokeSize(defaultPenSize);
				} else {
					selectedColorButton.setStrokeSize(penSize);
				}
			} else if (toolResId == R.drawable.annotation_highlight) {
				if (highlightColor == 0) {
					selectedColorButton.setFilledColor(defaultHighlightColor);
				} else {
					selectedColorButton.setFilledColor(highlightColor);
				}
				if (highlightSize == 0) {
					selectedColorButton.setStrokeSize(defaultHighlightSize);
				} else {
					selectedColorButton.setStrokeSize(highlightSize);
				}
			} else if (toolResId == R.drawable.annotation_arrow) {
				if (arrowColor == 0) {
					selectedColorButton.setFilledColor(defaultArrowColor);
				} else {
					selectedColorButton.setFilledColor(arrowColor);
				}
				if (arrowSize == 0) {
					selectedColorButton.setStrokeSize(defaultArrowSize);
				} else {
					selectedColorButton.setStrokeSize(arrowSize);
				}
			}
			selectedColorButton
					.setVisibility(hasColorSelection() ? View.VISIBLE : View.GONE);
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onColorPicked(selectedColorButton
						.getFilledColor());
				mOnActionPanelEventListener.onStrokeSizeChanged(toolResId,
						selectedColorButton.getStrokeSize());
			}
		}
		if (mCallback != null && recStarted) {
			mCallback.showRecIndicator(true);
		}
	}

	/**
	 * On URL pages, or when hold is true, the panel is always shown. During annotation nothing
	 * changes. When the tool tray is open it is handed to the tray switch, and otherwise the
	 * panel's shown state is flipped.
	 */
	protected void toggleActionPanelState(boolean hold) {
		if (mOnActionPanelEventListener != null
				&& mOnActionPanelEventListener.isUrlPage()) {
			onActionPanelShown();
			return;
		}

		if (hold) {
			onActionPanelShown();
			return;
		}
		if (annotationStarted) {
			return;
		}
		boolean actionPanelShown = isActionPanelShown();
		if (!showAnnotationTrayIfAvailable(false)) {
			if (actionPanelShown) {
				onActionPanelHidden();
			} else {
				onActionPanelShown();
			}
		}
	}

	public void enableIdleHandler(boolean enable) {
	}

	/**
	 * Filters the stored list rather than the presenter's. Entries removed by a narrower mask are
	 * not restored when the mask is widened, until setActiveTools supplies a fresh list.
	 */
	public void updateAnnotationTools(int toolsMask) {
		this.toolsMask = toolsMask;
		updateTools(filterToolsByMask(activeTools));
	}

	/**
	 * View ids are assigned before the list is stored and applied, because isToolActive matches
	 * entries to buttons by view id.
	 */
	private void updateTools(List<ToolEntry> active) {
		setViewIdForTools(active);
		activeTools = active;
		applyTools(active);
	}

	/**
	 * Removes entries from the caller's list in place. Null or empty lists and mask -1 pass
	 * through unchanged, and mask 0 returns null. For example, mask 6 keeps tool 0 (bit 2) and
	 * tool 1 (bit 4) but drops tool 2, since 6 & 8 is 0.
	 */
	private List<ToolEntry> filterToolsByMask(List<ToolEntry> active) {
		if (active != null && !active.isEmpty() && toolsMask != -1) {
			if (toolsMask == 0) {
				return null;
			}
			for (Iterator<ToolEntry> iterator = active.iterator(); iterator
					.hasNext();) {
				ToolEntry t = iterator.next();
				for (int i = 1; i < 12; i++) {
					if (((1 << (t.getId() + 1)) & toolsMask) == 0) { // not allowed
						iterator.remove();
						break;
					}
				}
			}
		}
		return active;
	}

	/**
	 * Maps tool ids 0 to 11 to their buttons. Any other id gets -1, which matches no button, so
	 * that entry never shows a tool.
	 */
	private void setViewIdForTools(List<ToolEntry> active) {
		if (active != null) {
			for (ToolEntry toolEntry : active) {
				switch (toolEntry.getId()) {
				case 0:
					toolEntry.setViewId(R.id.annotation_draw);
					break;
				case 1:
					toolEntry.setViewId(R.id.annotation_text);
					break;
				case 2:
					toolEntry.setViewId(R.id.annotation_rectangle);
					break;
				case 3:
					toolEntry.setViewId(R.id.annotation_arrow);
					break;
				case 4:
					toolEntry.setViewId(R.id.annotation_eraser);
					break;
				case 5:
					toolEntry.setViewId(R.id.annotation_highlight);
					break;
				case 6:
					toolEntry.setViewId(R.id.annotation_bubble);
					break;
				case 7:
					toolEntry.setViewId(R.id.annotation_picture);
					break;
				case 8:
					toolEntry.setViewId(R.id.annotation_oval);
					break;
				case 9:
					toolEntry.setViewId(R.id.annotation_line);
					break;
				case 10:
					toolEntry.setViewId(R.id.annotation_selecttool);
					break;
				case 11:
					toolEntry.setViewId(R.id.annotation_indicator);
					break;
				default:
					toolEntry.setViewId(-1);
					break;
				}
			}
		}
	}

	/**
	 * With no tools left, every tool button is hidden and the done button is clicked, which runs
	 * stopAnnotation through onClick. With tools and an open tray, the tray is refreshed at once.
	 * Otherwise the new visibility is applied the next time selectLastActiveTool runs.
	 */
	private void applyTools(List<ToolEntry> active) {
		if (annotationButtonGroup == null) {
			return;
		}
		boolean annotationBarShown = annotationButtonsScroll != null
				&& annotationButtonsScroll.getVisibility() == View.VISIBLE;
		if (active == null || active.isEmpty()) {
			int childCount = annotationButtonGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = annotationButtonGroup.getChildAt(i);
				child.setVisibility(View.GONE);
			}
			if (doneButton != null) {
				doneButton.performClick();
			}
		} else if (annotationBarShown) {
			selectLastActiveTool();
			showAnnotationBar();
		}
	}

	/**
	 * Runs in every constructor, so the presenter exists before onFinishInflate attaches the view.
	 */
	private void initPresenter() {
		presenter = new ActionPanelPresenterImpl();
		presenter.initialize(getContext());
	}

	/**
	 * Hides the panel if it is shown and no annotation is running. Any further pending idle
	 * messages are then discarded.
	 */
	private void onIdleTimeout() {
		toggleActionPanelState(false);
		mIdleHandler.removeMessages(MSG_ON_IDLE);
	}

	/**
	 * Enters the tool-tray layout. The scroll to the bottom is posted so it runs after the newly
	 * visible tray is laid out, and the listener and panels change only when the tray was not
	 * already visible. The palette is hidden in every case.
	 */
	private void showAnnotationBar() {

		if (mMainToolbar != null) {
			mMainToolbar.setVisibility(View.GONE);
			onMainToolbarVisibilityChanged();
		}

		if (annotationButtonsScroll != null
				&& annotationButtonsScroll.getVisibility() != View.VISIBLE) {
			annotationButtonsScroll.setVisibility(View.VISIBLE);
			Runnable rn = new Runnable() {
				@Override
				public void run() {
					annotationButtonsScroll.fullScroll(View.FOCUS_DOWN);
				}
			};
			annotationButtonsScroll.post(rn);
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onAnnotationToolsShow(true);
			}
			if (mSecondaryPanel1 != null) {
				mSecondaryPanel1.setVisibility(View.GONE);
			}
			if (secondaryPanel2 != null) {
				secondaryPanel2.setVisibility(View.GONE);
			}
			if (secondaryPanel3 != null) {
				secondaryPanel3.setVisibility(View.GONE);
			}
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
		}
	}
}
