/*
 * Stand-in for the Radaee PDF SDK's PDFLayoutView (a commercial viewer that no registry serves):
 * shows the pages of a Document one below the other at the view's width, scrolled by dragging,
 * and tells its listener which page is on top and when a page has been drawn.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

public class PDFLayoutView extends View {

    public interface PDFLayoutListener {
        void OnPDFPageChanged(int pageNo);

        void onPDFPageRendered(int pageno);
    }

    private static final int GAP = 8;
    private final SparseArray<Bitmap> rendered = new SparseArray<>();
    private final GestureDetector gestures;
    private Document document;
    private PDFLayoutListener listener;
    private int currentPage = -1;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollBy(0, (int) dy);
                return true;
            }
        });
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
        scrollTo(0, 0);
        invalidate();
    }

    /**
     * This view never edits a document, so it is read only whatever is asked.
     */
    public void setReadOnly(boolean readOnly) {
    }

    public void PDFClose() {
        for (int i = 0; i < rendered.size(); i++) {
            rendered.valueAt(i).recycle();
        }
        rendered.clear();
        document = null;
        listener = null;
        currentPage = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, contentHeight() - getHeight());
        super.scrollTo(0, Math.max(0, Math.min(y, max)));
    }

    private float scale(int index) {
        return getWidth() / document.GetPageWidth(index);
    }

    private int pageHeight(int index) {
        return (int) (document.GetPageHeight(index) * scale(index));
    }

    private int contentHeight() {
        if (document == null || getWidth() == 0) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < document.GetPageCount(); i++) {
            height += pageHeight(i) + GAP;
        }
        return height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pages drawn for another width are drawn again.
        for (int i = 0; i < rendered.size(); i++) {
            rendered.valueAt(i).recycle();
        }
        rendered.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (document == null || getWidth() == 0) {
            return;
        }
        int top = 0;
        int firstVisible = -1;
        for (int i = 0; i < document.GetPageCount(); i++) {
            int height = pageHeight(i);
            if (top + height > getScrollY() && top < getScrollY() + getHeight()) {
                if (firstVisible < 0) {
                    firstVisible = i;
                }
                canvas.drawBitmap(pageBitmap(i, height), 0, top, null);
            }
            top += height + GAP;
        }
        if (firstVisible >= 0 && firstVisible != currentPage) {
            currentPage = firstVisible;
            listener.OnPDFPageChanged(currentPage);
        }
    }

    private Bitmap pageBitmap(int index, int height) {
        Bitmap bitmap = rendered.get(index);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getWidth(), Math.max(1, height), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            float scale = scale(index);
            Matrix matrix = new Matrix(scale, -scale, 0, document.GetPageHeight(index) * scale);
            Page page = document.GetPage(index);
            page.RenderToBmp(bitmap, matrix);
            page.Close();
            matrix.Destroy();
            rendered.put(index, bitmap);
            listener.onPDFPageRendered(index);
        }
        return bitmap;
    }
}
