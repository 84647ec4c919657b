package com.belrazo.binder.ui.annotation.pageview.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SVGTextareaElement;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.TextDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The page image under the annotations: it is fitted into the view, zoomed by double taps and
 * panned without leaving a gap at an edge; the layers above follow its matrix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundLayerTest {
    private BackgroundLayer layer;
    private final Matrix[] seen = new Matrix[1];

    @Before
    public void showPage() {
        layer = new BackgroundLayer(RuntimeEnvironment.getApplication());
        layer.addMatrixListener(new ILayer.MatrixListener() {
            @Override
            public void onDisplayMatrixChanged(Matrix displayMatrix) {
                seen[0] = new Matrix(displayMatrix);
            }
        });
        layer.layout(0, 0, 200, 200);
        layer.setPageSize(400, 200);
        layer.setImageBitmapResetBase(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), true);
    }

    @Test
    public void doubleTapsZoomInTwiceThenBackToThePage() {
        assertFalse(layer.isScaled());
        // The 400x200 page fits the 200x200 view at half size, centred vertically.
        float[] v = new float[9];
        seen[0].getValues(v);
        assertEquals(0.5f, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(50f, v[Matrix.MTRANS_Y], 0.001f);

        assertTrue(layer.doubleTap(100, 100));
        assertEquals(2f, layer.mScale, 0);
        assertTrue(layer.isScaled());
        assertTrue(layer.doubleTap(100, 100));
        assertEquals(4f, layer.mScale, 0);
        assertTrue(layer.doubleTap(100, 100));
        assertEquals(1f, layer.mScale, 0);
        assertFalse(layer.isScaled());
    }

    @Test
    public void panningStopsAtThePageEdges() {
        layer.doubleTap(100, 100);
        float[] v = new float[9];
        // Zoomed to twice the fitted size, the page is 400 wide in a 200 wide view: it moves only
        // until its right edge, then its left edge, meets the view's edge.
        layer.scrollBy(-1000f, 0f);
        seen[0].getValues(v);
        assertEquals(1f, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(-200f, v[Matrix.MTRANS_X], 0.001f);
        layer.scrollBy(1000f, 0f);
        seen[0].getValues(v);
        assertEquals(0f, v[Matrix.MTRANS_X], 0.001f);
    }

    @Test
    public void noGestureWithoutAPageImage() {
        layer.clear();
        assertFalse(layer.doubleTap(100, 100));
        assertFalse(layer.scrollBy(10f, 10f));
    }

    /** A text tapped to edit it shows its letters, in their colour, over its grey box. */
    @Test
    public void theTextBeingEditedIsDrawnOverItsBox() {
        SVGTextareaElement text = new SVGTextareaElement();
        text.setX(10);
        text.setY(10);
        text.setWidth(180);
        text.setHeight(80);
        text.setFontSize(60);
        text.setText("WWW");
        text.setFillColor(Color.RED);
        TextDrawer drawer = new TextDrawer();
        drawer.setDrawableRectF(new RectF(0, 0, 200, 200));
        drawer.drawSelectedSvgElement(text);
        drawer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));

        Bitmap page = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        drawer.draw(new Canvas(page));
        int red = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (page.getPixel(x, y) == Color.RED) {
                    red++;
                }
            }
        }
        assertTrue("no letter shows its colour", red > 0);
    }
}
