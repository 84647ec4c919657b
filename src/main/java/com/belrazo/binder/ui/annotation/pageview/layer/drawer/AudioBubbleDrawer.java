/*
 * Places, drags and rebuilds a bubble group element that combines an image, optional text and a
 * voice path. A press inside the bubble's bounds selects it, and one-finger moves translate it. A
 * release outside it ends the current drawing. When no element exists, or the release is outside
 * it with nothing selected, the release also asks the page control to create a new bubble styled
 * from the current text tag data. updateBubble creates or relabels the element and lays out its
 * image at downPoint, the last press position, with text centered on that image.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgBubbleGroupElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.util.Log;

public class AudioBubbleDrawer extends DrawerBase<SvgBubbleGroupElement> {

    /**
     * Position of the last ACTION_DOWN, reused by updateBubble as the anchor for the bubble image.
     */
    private PointF downPoint = new PointF();

    /**
     * Previous drag position; an x of -1 means the drag must be re-seeded before translating
     * again, as after a multi-touch phase.
     */
    private PointF lastDragPoint = new PointF(-1, -1);
    private PointF upPoint = new PointF();
    /**
     * True when the current touch sequence started on the bubble; also set when an existing
     * element is handed in for editing.
     */
    private boolean isBubbleSelected = false;

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.drawAll(canvas);
        }
    }

    @Override
    public void drawSelectedSvgElement(SvgElement selectedElement) {
        super.drawSelectedSvgElement(selectedElement);
        isBubbleSelected = true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        // Gesture detection is requested only once a bubble element exists.
        return mSvgElement != null;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent motionEvent) {
        mTouchResult.mIsHandled = false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mapPoint(downPoint, motionEvent);
                // A press inside the bubble selects it, asks for the context menu, redraws and
                // seeds the drag origin.
                if (mSvgElement != null && mSvgElement.getBounds().contains(motionEvent.getX(), motionEvent.getY())) {
                    mSvgElement.setSelected2(true);
                    isBubbleSelected = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(lastDragPoint, motionEvent);

                } else {
                    isBubbleSelected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // One-finger drag moves the bubble by the delta from the last point, e.g.
                // (100,100) to (110,95) translates by (10,-5), then stores the new point so deltas
                // do not add up.
                if (isBubbleSelected && motionEvent.getPointerCount() == 1 && lastDragPoint.x != -1) {
                    mSvgElement.translateIfAllowed(motionEvent.getX() - lastDragPoint.x, motionEvent.getY() - lastDragPoint.y);
                    mapPoint(lastDragPoint, motionEvent);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                } else if (isBubbleSelected && motionEvent.getPointerCount() == 1) {
                    // Resume dragging from the current point after a multi-touch phase.
                    mapPoint(lastDragPoint, motionEvent);
                } else if (motionEvent.getPointerCount() > 1) {
                    // A second finger sets the sentinel so the drag does not jump when one finger
                    // remains.
                    lastDragPoint.x = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing outside the bubble ends the current drawing through the draw callback.
                if (mSvgElement != null && !mSvgElement.getBounds().contains(motionEvent.getX(), motionEvent.getY())) {
                    mDrawCallback.onDrawFinished();
                }
                // With no bubble selected, a release inside the drawable area is offered to
                // selection at that point; upPoint records it.
                if (isPointValid(motionEvent) && !isBubbleSelected) {
                    upPoint.x = motionEvent.getX();
                    upPoint.y = motionEvent.getY();
                    mSelectCallback.selectElementByXY(motionEvent.getX(), motionEvent.getY());
                }
                if (mSvgElement == null || !mSvgElement.getBounds().contains(motionEvent.getX(), motionEvent.getY()) && !isBubbleSelected) {
                    BubbleTagData bubbleTagData = new BubbleTagData(true);
                    // Without text styling, a black font, no outline and size 50 are used.
                    if (mTextTagData == null) {
                        mTextTagData = new TextTagData();
                        mTextTagData.mFontColor = Color.BLACK;
                        mTextTagData.mOutlineColor = null;
                        mTextTagData.mFontSize = 50;
                    }
                    if (mTextTagData != null) {
                        bubbleTagData.mFontName = mTextTagData.mFontName;
                        // Bubble text is always centered, whatever alignment the text tag data
                        // holds.
                        bubbleTagData.mAlign = "center";
                        bubbleTagData.mIsFontBold = mTextTagData.mIsFontBold;
                        bubbleTagData.mIsFontItalic = mTextTagData.mIsFontItalic;
                        bubbleTagData.mOutlineColor = mTextTagData.mOutlineColor;
                        bubbleTagData.mStrokeWidth = mTextTagData.mStrokeWidth;
                        bubbleTagData.mFontColor = mTextTagData.mFontColor;
                        bubbleTagData.mFontSize = mTextTagData.mFontSize;
                    }
                    mPageControl.createAudioBubble(bubbleTagData);
                }
                if (mSvgElement != null) {
                    // While a bubble exists, the context menu is requested on every release.
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
            default:
                break;
        }
        return mTouchResult;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean rotate(int degree) {
        // The degree is subtracted from the current angle, so rotate(15) on an element at 30
        // leaves it at 15.
        mSvgElement.setRotation(mSvgElement.getRotation() - degree);
        return true;
    }

    @Override
    public boolean scaleTo(float scale, float offsetX, float offsetY, float duration) {
        // Offsets and duration are ignored; the scale is set directly.
        mSvgElement.setScale(scale);
        return true;
    }

    public void updateBubble(BubbleTagData bubbleTagData, String bubbleFileName, int width, int height) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: bubbleTagData = [" + bubbleTagData + "], backgroundFileName = [" + bubbleFileName + "], width = [" + width + "], height = [" + height + "]");
        // The first call creates the element, labels it with a freshly generated id, styles it and
        // centers it at the origin.
        if (mSvgElement == null) {
            mSvgElement = new SvgBubbleGroupElement();

            bubbleTagData.genNewID();
            mSvgElement.setLabel(bubbleTagData.mId);

            initSvgElement(mSvgElement);
            mSvgElement.setCenter(new PointF(0, 0));
        } else {
            SvgBubbleGroupElement bubbleGroupElement = mSvgElement;
            BubbleTagData oldTagData = bubbleGroupElement.buildTagData();
            // a different bubble resource or flip gets a new id
            if (oldTagData.mResIndex != bubbleTagData.mResIndex || oldTagData.mIsFlip != bubbleTagData.mIsFlip) {
                bubbleTagData.genNewID();
                // Before taking the new label, the element is erased from the page by its current
                // unique id.
                mSelectCallback.eraseElementById(mSvgElement.getUniqueId());
                mSvgElement.setLabel(bubbleTagData.mId);
            }
        }

        // The image is anchored at downPoint with the given size.
        mSvgElement.setImage(bubbleFileName, downPoint, width, height);

        SvgImageElement imageElement = (SvgImageElement) mSvgElement.findChildOfClass(SvgImageElement.class);
        // Text is centered on the image center, e.g. an image at (10,20) sized 200x100 gives
        // (110,70).
        PointF imageCenter = new PointF(imageElement.getX() + imageElement.getWidth() / 2f, imageElement.getY() + imageElement.getHeight() / 2f);

        if (bubbleTagData.mIsBubble) {
            // Bubble text gets the image width less 40 as its area, e.g. 200 gives 160, at full
            // height.
            mSvgElement.updateTextElement(bubbleTagData, imageCenter, width - 40, height);
        }

        if (!bubbleTagData.mIsBubble && !bubbleTagData.mIsVoice) {
            // Plain text, neither bubble nor voice, is laid out with a zero-size area at the image
            // center; a voice-only item gets no text update.
            mSvgElement.updateTextElement(bubbleTagData, imageCenter, 0, 0);
        }

        mSvgElement.setVoice(bubbleTagData.mVoicePath);
    }
}
