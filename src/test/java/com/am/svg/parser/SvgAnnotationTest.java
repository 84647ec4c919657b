package com.am.svg.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.annotation.svg.RectElement;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImage;
import com.annotation.svg.SvgPath;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Page annotations: a saved SVG tag is parsed into the model and drawn onto the page, and a shape
 * drawn with a tool is saved as SVG again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgAnnotationTest {

    @Test
    public void savedAnnotationIsParsedAndDrawnOntoThePage() throws Exception {
        SvgImage image = SvgParser.parseSvgString("<svg width=\"0\" height=\"1\">"
                + "<rect x=\"10\" y=\"10\" width=\"40\" height=\"20\" style=\"fill:none;stroke:#FF0000;stroke-width:4\"/>"
                + "<path d=\"M 70 5 L 70 45\" style=\"stroke:rgb(0,0,255);stroke-width:4\"/></svg>");
        List<SvgElement> elements = image.getElements();
        assertEquals(2, elements.size());
        assertEquals(ShapeDrawStyle.Rect, elements.get(0).getDrawStyle());

        Bitmap page = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        for (SvgElement element : elements) {
            element.drawContent(canvas);
        }
        assertEquals(Color.RED, page.getPixel(10, 20));
        assertEquals(Color.BLUE, page.getPixel(70, 25));
        assertEquals(Color.WHITE, page.getPixel(30, 20));
    }

    @Test
    public void rectangleToolSavesTheDraggedBox() throws Exception {
        DrawLayer layer = new DrawLayer(RuntimeEnvironment.getApplication());
        final int[] finished = {0};
        layer.setDrawCallback(new DrawCallback() {
            public void onDrawFinished() { finished[0]++; }
            public void invalidateDrawLayer() { }
            public void editSelectedElement() { }
            public float getScale() { return 1; }
            public boolean isMovableLayerVisible() { return false; }
        });
        layer.setPageSize(200, 100);
        layer.onDisplayMatrixChanged(new Matrix());
        layer.setShapeDrawTool(ShapeDrawStyle.Rect);

        // Dragged from bottom right to top left, so the saved box is normalised.
        layer.handleTouchEvent(touch(MotionEvent.ACTION_DOWN, 90, 70));
        layer.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
        layer.handleTouchEvent(touch(MotionEvent.ACTION_UP, 20, 30));
        assertEquals(1, finished[0]);

        String tag = "<svg width=\"0\" height=\"1\">" + layer.getCurrentSvgElement().getDescription() + "</svg>";
        RectElement saved = (RectElement) SvgParser.parseSvgString(tag).getElements().get(0);
        assertEquals(20f, saved.getLeft(), 0);
        assertEquals(30f, saved.getTop(), 0);
        assertEquals(70f, saved.getWidth(), 0);
        assertEquals(40f, saved.getHeight(), 0);
        assertEquals(Integer.valueOf(Color.BLUE), saved.getStrokeColor());
    }

    @Test
    public void touchOutsideThePageDrawsNothing() {
        DrawLayer layer = new DrawLayer(RuntimeEnvironment.getApplication());
        layer.setPageSize(200, 100);
        layer.onDisplayMatrixChanged(new Matrix());
        layer.setShapeDrawTool(ShapeDrawStyle.Rect);

        assertTrue(!layer.handleTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 50)));
        assertNull(layer.getCurrentSvgElement());
    }

    @Test
    public void relativePathCommandsAreSavedAsAbsolutePoints() throws Exception {
        SvgPath path = parsePath("m 10 10 l 20 0 h 10 v 10 z");
        assertTrue(path.isClosed());
        assertTrue(path.getDescription(), path.getDescription().startsWith("<path d=\"M10,10 L30,10 L40,10 L40,20 \""));
    }

    @Test
    public void relativeCommandsAfterACloseStartAtTheSubpathStart() throws Exception {
        SvgPath path = parsePath("M 10 10 l 20 0 z l 0 10");
        assertTrue(path.getDescription(), path.getDescription().startsWith("<path d=\"M10,10 L30,10 L10,20 \""));
    }

    @Test
    public void aCurveIsSavedWithItsControlPointsFirst() throws Exception {
        SvgPath path = parsePath("M 0 0 C 10 20 30 40 50 60");
        assertTrue(path.getDescription(), path.getDescription().startsWith("<path d=\"M0,0 C10,20,30,40,50,60 \""));
    }

    private static SvgPath parsePath(String d) throws Exception {
        return (SvgPath) SvgParser.parseSvgString("<svg width=\"0\" height=\"1\">"
                + "<path d=\"" + d + "\" style=\"stroke:#000000;stroke-width:2\"/></svg>")
                .getElements().get(0);
    }

    @Test
    public void malformedPathDataIsRejected() throws Exception {
        try {
            SvgParser.parseSvgString("<svg width=\"0\" height=\"1\"><path d=\"M 10 10 Q\"/></svg>");
            fail();
        } catch (org.apache.batik.parser.ParseException expected) {
            assertTrue(expected.getMessage() != null);
        }
    }

    @Test
    public void styleColoursAndStrokeRules() throws Exception {
        List<SvgElement> elements = SvgParser.parseSvgString("<svg width=\"0\" height=\"1\">"
                + "<rect x=\"0\" y=\"0\" width=\"5\" height=\"5\" style=\"stroke:#00FF00;stroke-width:3px;stroke-opacity:0.5\"/>"
                + "<rect x=\"0\" y=\"0\" width=\"5\" height=\"5\" style=\"stroke:rgba(1,2,3,128);fill:rgb(4,5,6)\"/>"
                + "<rect x=\"0\" y=\"0\" width=\"5\" height=\"5\" style=\"stroke:none;stroke-width:4;fill:rgba(1,2,3,0.5)\"/>"
                + "</svg>").getElements();
        // A hex colour without alpha is opaque; stroke-opacity becomes the stroke alpha.
        assertEquals(Integer.valueOf(0xFF00FF00), elements.get(0).getStrokeColor());
        assertEquals(3f, elements.get(0).getStrokeWidth(), 0);
        assertEquals(Integer.valueOf(127), elements.get(0).getAlpha());
        // rgba takes its alpha as 0-255; rgb is opaque; a fractional alpha is not a colour.
        assertEquals(Integer.valueOf(0x80010203), elements.get(1).getStrokeColor());
        assertEquals(Integer.valueOf(0xFF040506), elements.get(1).getFillColor());
        assertNull(elements.get(2).getFillColor());
        // stroke:none wins over a stroke width.
        assertEquals(0f, elements.get(2).getStrokeWidth(), 0);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
