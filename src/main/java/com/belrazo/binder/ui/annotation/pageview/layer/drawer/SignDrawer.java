/*
 * Places sign fields on a page and fills them in, routing touches by the sign stage held in
 * AnnotationDataMgr. addSignField builds an element from the field type code and scales it to the
 * page. In stage 4 it fills the field at once; otherwise it shows the context menu. onTouchEvent
 * sends stages 1 and 4 to handleSignTouch, which moves, resizes or reselects the element, and
 * stage 2 to handleEditTouch, which fills a tapped field through applyStageAction. Gesture state
 * lives in isDown, isResizing, isMoved and downPoint, which ACTION_DOWN sets and later move and up
 * events read.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SignTextElement;
import com.annotation.svg.SignCheckboxElement;
import com.annotation.svg.SignBadgeElement;
import com.annotation.svg.SignTitleElement;
import com.annotation.svg.SignatureElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class SignDrawer extends DrawerBase {

    public static int SIGN_WIDTH = 80;
    public static int SIGN_HEIGHT = 40;

    private final static String TAG = "SignDrawer";
    /**
     * Starts at (-1, -1); the drag check treats x == -1 as "no press recorded", so nothing moves
     * until mapPoint stores a real point.
     */
    private PointF downPoint = new PointF(-1, -1);
    /**
     * Holds the coordinates of the last ACTION_UP that led to a selection by point.
     */
    private PointF selectPoint = new PointF();

    /**
     * isDown means a drag of the current element may follow, isResizing means a handle was hit,
     * and isMoved means this gesture passed the drag threshold.
     */
    private boolean isDown = false;
    private boolean isResizing = false;
    private boolean isMoved = false;

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void addSignField(int x, int y, int width, int height) {

        // The codes 60 to 100 are the same values getLevel returns elsewhere; an unknown code is
        // only logged, so mSvgElement keeps whatever value it already had, possibly null.
        switch (mSignFieldType) {
        case 60: // signature
            mSvgElement = new SignatureElement();
            break;
        case 70: // initials
            mSvgElement = new SignTitleElement();
            break;
        case 80: // date
            mSvgElement = new SignBadgeElement();
            break;
        case 90: // text
            mSvgElement = new SignTextElement();
            break;
        case 100: // checkbox
            mSvgElement = new SignCheckboxElement();
            break;
        default:
            Log.e(TAG, "addSignField: unknown fieldType: {}", mSignFieldType);
            break;
        }
        // scale to the page
        width = (int) (width * mDrawCallback.getScale());
        height = (int) (height * mDrawCallback.getScale());
        float fontSize = 12.0F * mDrawCallback.getScale();

        // The two type checks are independent; text-area fields also get the scaled font size and
        // a stroke width of zero.
        if (mSvgElement instanceof SvgImageElement) {
            ((SvgImageElement) mSvgElement).setX(x);
            ((SvgImageElement) mSvgElement).setY(y);
            ((SvgImageElement) mSvgElement).setWidth(width);
            ((SvgImageElement) mSvgElement).setHeight(height);
            ((SvgImageElement) mSvgElement).clampToDrawable();
        }

        if (mSvgElement instanceof SVGTextareaElement) {
            ((SVGTextareaElement) mSvgElement).setX(x);
            ((SVGTextareaElement) mSvgElement).setY(y);
            ((SVGTextareaElement) mSvgElement).setWidth(width);
            ((SVGTextareaElement) mSvgElement).setHeight(height);
            ((SVGTextareaElement) mSvgElement).setFontSize(fontSize);
            ((SVGTextareaElement) mSvgElement).clampToDrawableRect();
            mSvgElement.setStrokeWidth(0.0F);
        }

        if (mSvgElement != null) {
            // Level 100 is the checkbox code, so a new checkbox starts unchecked before it is
            // reset and its path rebuilt.
            if (mSvgElement.getLevel() == 100) {
                ((SignCheckboxElement) mSvgElement).setChecked(false);
            }
            mSvgElement.reset();
            if (mSvgElement.getTransform() != null) {
                mSvgElement.getTransform().setFontSize(fontSize);
            }
            mSvgElement.updatePath();
            drawRequired();
            // update display
            mDrawCallback.invalidateDrawLayer();
            // In stage 4 the new field is filled immediately; in other stages the context menu
            // opens at the field's bounds.
            if (isSignFinalStage()) {
                applyStageAction();
            } else {
                mPageControl.showSelectContextMenu(mSvgElement.getBounds(), mSvgElement.getDrawStyle(), false);
            }
        }
        // Runs even when no element was created, refreshing the right action button from whether
        // every element is signed.
        mPageControl.showActionBarRightButton(mSelectCallback.isAllElementSigned());
    }

    /**
     * The current element must be a SignatureElement or the cast fails; the stored name is the
     * last path segment, e.g. "/a/b/sig.png" gives "sig.png".
     */
    public void setResourcePath(String resourcePath) {
        ((SignatureElement) mSvgElement).setResourcePath(resourcePath);
        ((SignatureElement) mSvgElement).setResourceName(FilenameUtils.getName(resourcePath));
        mSvgElement.setSelected2(true);
    }

    private TouchResult handleSignTouch(MotionEvent event) {
        // Only the handled flag is reset here; the other flags of the shared mTouchResult keep
        // their values from earlier events unless a branch sets them.
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // A drag needs a single pointer, a prior press that set isDown, and movement over 10
            // px on either axis: a press at (100,100) then a move to (105,112) gives dy 12,
            // translates by (5,12), and moves downPoint so the next step is incremental.
            if (isDown && event.getPointerCount() == 1) {
                if (downPoint.x != -1 && mSvgElement != null
                        && (Math.abs(event.getX() - downPoint.x) > 10 || Math.abs(event.getY() - downPoint.y) > 10)) {
                    isMoved = true;
                    mSvgElement.translateIfAllowed(event.getX() - downPoint.x, event.getY() - downPoint.y);
                    mapPoint(downPoint, event);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                }
            }

            // While resizing, the absolute touch position goes to the element's onMove.
            if (mSvgElement != null && isResizing && isPointValid(event)) {
                mSvgElement.onMove(event.getX(), event.getY());
                mTouchResult.mIsShowSelectContextMenu = false;
                drawRequired();
            }
            break;
        case MotionEvent.ACTION_DOWN:
            isMoved = false;
            if (mSvgElement != null) {
                // The handle is tested before the body, so a press on a handle inside the bounds
                // resizes rather than drags.
                if (mSvgElement.hitTestHandle(new PointF(event.getX(), event.getY()))) {
                    isResizing = true;
                    isDown = false;

                    mTouchResult.mIsHandled = true;
                } else if (mSvgElement.containsPoint(event.getX(), event.getY())) {
                    mSvgElement.setSelected2(true);
                    isDown = true;
                    isResizing = false;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(downPoint, event);
                    mTouchResult.mIsHandled = true;

                } else {
                    mTouchResult.mIsHandled = true;
                    // If the select callback reports an element at the point, the press starts a
                    // drag from there.
                    if (mSelectCallback.selectElementByXY(event.getX(), event.getY())) {
                        mTouchResult.mIsHandled = true;
                        isDown = true;
                        isResizing = false;
                        mTouchResult.mIsShowSelectContextMenu = true;
                        mapPoint(downPoint, event);
                        drawRequired();
                    } else {
                        isDown = true;

                        // For a text field (level 90) with the movable layer visible, the press
                        // starts no drag and hides the menu.
                        if (mSvgElement.getLevel() == 90) {

                            if (mDrawCallback.isMovableLayerVisible()) {
                                isDown = false;
                                mTouchResult.mIsShowSelectContextMenu = false;
                            }
                        }
                        mapPoint(downPoint, event);
                    }
                }
            } else {
                // mSvgElement is checked again after the selection call; if an element is current
                // now, the press proceeds as a press on it.
                isDown = false;
                isResizing = false;
                mTouchResult.mIsShowSelectContextMenu = false;
                // just deselected current element
                mSelectCallback.selectElementByXY(event.getX(), event.getY());

                if (mSvgElement != null) {
                    mTouchResult.mIsHandled = true;
                    isDown = true;
                    isResizing = false;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    mapPoint(downPoint, event);
                    drawRequired();
                } else {
                    mTouchResult.mIsHandled = false;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Releasing ends a resize and brings back the context menu.
            if (isResizing) {
                isResizing = false;
                mTouchResult.mIsShowSelectContextMenu = true;
            } else {
                if (mSvgElement != null) {
                    // finish when released outside the element without having moved it
                    if (!mSvgElement.getBounds().contains(event.getX(), event.getY()) && !isMoved) {
                        mDrawCallback.onDrawFinished();
                    }
                }

                // isDown is false here when the press started no drag, so the release point is
                // used to select an element instead.
                if (isPointValid(event) && !isDown) {

                    selectPoint.x = event.getX();
                    selectPoint.y = event.getY();

                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }
                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
            }
            break;

        }
        return mTouchResult;

    }

    private TouchResult handleEditTouch(MotionEvent event) {
        // Edit-stage touches are always consumed; only ACTION_UP acts.
        mTouchResult.mIsHandled = true;

        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP: {
            if (mSvgElement != null && mSvgElement.containsPoint(new PointF(event.getX(), event.getY()))) {

                // A checkbox toggles and is reselected so its menu shows; other non-rotatable
                // fields are filled; a rotatable field tapped inside is left as is.
                if (mSvgElement.getLevel() == 100) {
                    applyStageAction();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                    mTouchResult.mIsShowSelectContextMenu = true;
                } else if (!mSvgElement.isRotatable()) {
                    applyStageAction();
                }
            } else {
                if (mSelectCallback.selectElementByXY(event.getX(), event.getY())) {
                    if (mSvgElement != null) {
                        // The level is read before applyStageAction; text fields (90) then keep
                        // the menu hidden, while other fields are reselected at the point and show
                        // it.
                        int level = mSvgElement.getLevel();
                        applyStageAction();

                        if (level != 90) {
                            mSelectCallback.selectElementByXY(event.getX(), event.getY());
                            mTouchResult.mIsShowSelectContextMenu = true;
                        } else {
                            mTouchResult.mIsShowSelectContextMenu = false;
                        }
                    } else {
                        mDrawCallback.onDrawFinished();
                    }

                } else {
                    mDrawCallback.onDrawFinished();
                }
            }
            break;
        }
        }
        return mTouchResult;

    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Stages 1 and 4 use sign handling, stage 2 uses edit handling, and any other stage
        // returns null, which callers must handle.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1 || isSignFinalStage()) {
            return handleSignTouch(event);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return handleEditTouch(event);
        } else {
            return null;
        }
    }

    private boolean isSignFinalStage() {
        return (AnnotationDataMgr.getInstance().getSignStage() == 4);
    }

    /**
     * Fills in the selected sign field according to its type.
     */
    private void applyStageAction() {
        // Needs a non-null current element; its level picks the fill: signature or initials from a
        // saved image, the current date, the text editor, or a checkbox toggle.
        int level = mSvgElement.getLevel();

        switch (level) {
        case 60:
            String reSignatureSavedPath = mPageControl.getSignaturePath();
            // With an empty or null saved path the signature editor opens instead, and the element
            // stays unchanged.
            if (!TextUtils.isEmpty(reSignatureSavedPath)) {
                ((SignatureElement) mSvgElement).setResourcePath(reSignatureSavedPath);
                ((SignatureElement) mSvgElement).setResourceName(SignUtils
                        .getNameForServer(FilenameUtils.getName(reSignatureSavedPath)));
                mSvgElement.setSelected2(true);
                mDrawCallback.onDrawFinished();
                drawRequired();
            } else
                mPageControl.editSignature();
            break;
        case 70:
            String initalsSavedPath = mPageControl.getInitialsPath();

            if (!TextUtils.isEmpty(initalsSavedPath)) {
                ((SignTitleElement) mSvgElement).setResourcePath(initalsSavedPath);
                ((SignTitleElement) mSvgElement).setResourceName(SignUtils.getNameForServer(FilenameUtils
                        .getName(initalsSavedPath)));
                mSvgElement.setSelected2(true);
                mDrawCallback.onDrawFinished();
                drawRequired();
            } else {
                mPageControl.editInitials();
            }

            break;
        case 80:
            ((SignBadgeElement) mSvgElement).setText(mPageControl.formatDate(new Date()));
            mDrawCallback.onDrawFinished();
            drawRequired();
            break;
        case 90:
            mDrawCallback.editSelectedElement();
            break;
        case 100:

            ((SignCheckboxElement) mSvgElement).setChecked(!((SignCheckboxElement) mSvgElement).isChecked());
            mDrawCallback.onDrawFinished();
            drawRequired();
            break;
        }
        // Refreshes the right action button after every fill attempt.
        mPageControl.showActionBarRightButton(mSelectCallback.isAllElementSigned());
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            // The font size is set to 12 × scale on each draw so a zoom change takes effect.
            if (mSvgElement.getTransform() != null) {
                mSvgElement.getTransform().setFontSize(12.0F * mDrawCallback.getScale());
            }
            mSvgElement.drawAll(canvas);
        }
    }

    @Override
    public boolean isSupportGestureDetect() {
        // Gesture detection applies only while no element is current.
        return mSvgElement == null;
    }

}
