package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.util.Log;

/**
 * A layout that update to show the provided position comment
 */
public class PositionCommentPreview extends FrameLayout {
    private final static String TAG = PositionCommentPreview.class.getSimpleName();

    public PositionCommentPreview(Context context) {
        super(context);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Show the position with the position comment
     *
     * @param thumbnailPath The thumbnail/preview file of page
     * @param temporaryId   The number shown in the position marker
     * @param hitX          The hit X position in the page, this is based on the page
     * @param hitY          The hit Y position in the page, this is based on the page
     * @param zoom          The page rotation; if not a multiple of 180, page width and height are swapped
     */
    public void showPositionComment(String thumbnailPath, int temporaryId, int pageWidth, int pageHeight, int hitX, int hitY, long zoom) {
        showPositionComment(BitmapFactory.decodeFile(thumbnailPath), temporaryId, pageWidth, pageHeight, hitX, hitY, zoom);
    }

    /**
     * Show the position with the position comment
     *
     * @param thumbnail   The thumbnail/preview of page
     * @param temporaryId The number shown in the position marker
     * @param hitX        The hit X position in the page, this is based on the page
     * @param hitY        The hit Y position in the page, this is based on the page
     * @param zoom        The page rotation; if not a multiple of 180, page width and height are swapped
     */
    public void showPositionComment(Bitmap thumbnail, int temporaryId, int pageWidth, int pageHeight, int hitX, int hitY, long zoom) {
        // no thumbnail, can't show the position
        if (thumbnail == null) {
            Log.w(TAG, "showPositionComment: no bitmap!");
            return;
        }

        removeAllViews();

        int actualPageWidth, actualPageHeight;

        // A zoom of 90 or 270 swaps width and height, e.g. 600x800 becomes 800x600.
        if (zoom % 180 == 0) {
            actualPageWidth = pageWidth;
            actualPageHeight = pageHeight;
        } else {
            actualPageWidth = pageHeight;
            actualPageHeight = pageWidth;
        }

        int width = thumbnail.getWidth();
        int height = thumbnail.getHeight();

        // Prepare the view parameters
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // add image view to content view
        ImageView imageView = new ImageView(this.getContext());
        this.addView(imageView, params);
        imageView.setImageBitmap(thumbnail);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // calculate the scale factor, we need to fit the image to the screen
        float scaleFactor = Math.max(((float) viewWidth) / width, ((float) viewHeight) / height);

        // calculate the scaled page width
        float scaledWidth = width * scaleFactor;
        float scaledHeight = height * scaleFactor;

        // calculate the scaled position in the page
        int scaledLeft = (int) ((float) hitX / actualPageWidth * scaledWidth);
        int scaledTop = (int) ((float) hitY / actualPageHeight * scaledHeight);

        // Calculate the scrolling range, the viewer will align the position
        // comment at center in the viewer.

        // Step 1: Calculate horizontal scrolling
        int scrollX = 0;
        // The +1 allows for float rounding so a fit that is almost exact is not treated as
        // scrollable.
        if (scaledWidth > viewWidth + 1) { // required to scroll left
            scrollX = scaledLeft - viewWidth / 2;
            if (scrollX < 0) { // no enough left background
                scrollX = 0;
            }
        }
        // Clamps at the far edge; when the image is narrower than the view this makes scrollX
        // negative.
        if (scrollX + viewWidth > scaledWidth) {
            // revise scrollX to get the last piece of the image in the viewer
            scrollX = (int) (scaledWidth - viewWidth);
        }

        // Step 2: Calculate vertical scrolling
        int scrollY = 0;
        if (scaledHeight > viewHeight + 1) { // required to scroll up
            scrollY = scaledTop - viewHeight / 2;
            if (scrollY < 0) { // no enough up background
                scrollY = 0;
            }
        }
        if (scrollY + viewHeight > scaledHeight) {
            // revise scrollY to get the last piece of the image in the viewer
            scrollY = (int) (scaledHeight - viewHeight);
        }

        // Now calculate the position view position
        // check if the position comment view will be shown at center
        int size = GraphicsUtil.dip2px(getContext(), 44f);

        int left = scaledLeft - scrollX - size / 2;
        int top = scaledTop - scrollY - size / 2;

        // check if the position comment view is close to the right page boundary
        if (left + size > viewWidth) {
            // align to the right edge of page
            scrollX = scaledLeft + size / 2 - viewWidth;
            left = viewWidth - size;
        }

        // check if the position comment view is close to the bottom page boundary
        if (top + size > viewHeight) {
            // align to the bottom edge of page
            scrollY = scaledTop + size / 2 - viewHeight;
            top = viewHeight - size;
        }

        // Now set the update to view
        // Scale the image then scroll to the position
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        // The scale is applied first, then the translation, so the scroll values are in scaled
        // pixels.
        matrix.postTranslate(-scrollX, -scrollY);

        // add the position comment marker at the position
        PositionView positionView = new PositionView(getContext(), temporaryId, /* boolean translucent */ false);
        // Only the margins place the marker; PositionView measures itself to a fixed size whatever
        // these params say.
        FrameLayout.LayoutParams positionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        positionParams.leftMargin = left;
        positionParams.topMargin = top;
        this.addView(positionView, positionParams);

        // show the image
        imageView.setImageMatrix(matrix);
    }

}
