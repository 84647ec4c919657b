/*
 * Draws one cubic Bezier curve as a run of dots on a Canvas, with the stroke width blended from a
 * start value to an end value along the curve. It also defines the timestamped touch point type
 * that both the drawing and the saved signature data use. The constructor works out the curve's
 * dot count once from its control-polygon length, and the nested point type supplies the distance
 * and velocity math that the view uses to choose widths.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SignatureBezier {

    //-----------------------------
    //- Private member variables
    //-----------------------------

    private MXSignaturePoint startPoint;
    private MXSignaturePoint controlPointOne;
    private MXSignaturePoint controlPointTwo;
    private MXSignaturePoint endPoint;
    private int color;
    private int length;

    //-----------------------------
    //- Constructor
    //-----------------------------

    public SignatureBezier(MXSignaturePoint startPoint, MXSignaturePoint controlPointOne, MXSignaturePoint controlPointTwo, MXSignaturePoint endPoint) {
        this.startPoint = startPoint;
        this.controlPointOne = controlPointOne;
        this.controlPointTwo = controlPointTwo;
        this.endPoint = endPoint;

        // Length is the sum of the three control-polygon edges, truncated to int, and is the
        // number of dots drawn. Edges of 10, 4.5 and 6 pixels give 20, while coincident points
        // give 0, and draw() then paints nothing.
        this.length = (int) (startPoint.distanceTo(controlPointOne) + controlPointOne.distanceTo(controlPointTwo) + controlPointTwo.distanceTo(endPoint));
    }

    //-----------------------------
    //- Public Access
    //-----------------------------

    public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
        float originalWidth = paint.getStrokeWidth();
        float widthDelta = endWidth - startWidth;

        // t runs from 0 up to (length-1)/length and never reaches 1, so the dot at endPoint itself
        // is left to the next curve, which starts there.
        for (int indx = 0; indx < length; ++indx) {
            float t = ((float) indx) / (float) length;

            float tt = t * t;
            float ttt = tt * t;
            float u = 1 - t;
            float uu = u * u;
            float uuu = uu * u;

            // cubic Bezier curve point
            float x = uuu * startPoint.x;
            x += 3 * uu * t * getControlPointOne().x;
            x += 3 * u * tt * getControlPointTwo().x;
            x += ttt * endPoint.x;

            float y = uuu * startPoint.y;
            y += 3 * uu * t * getControlPointOne().y;
            y += 3 * u * tt * getControlPointTwo().y;
            y += ttt * endPoint.y;

            // The color is set on the shared Paint for each dot and is not restored afterwards,
            // unlike the stroke width.
            paint.setColor(getColor());
            // Width follows t cubed rather than t, so it stays near startWidth for most of the
            // curve: at t = 0.5 only 12.5% of widthDelta is applied.
            paint.setStrokeWidth(startWidth + ttt * widthDelta);
            canvas.drawPoint(x, y, paint);
        }

        // back to original stroke
        paint.setStrokeWidth(originalWidth);
    }

    //-----------------------------
    //- Public Properties
    //-----------------------------

    public int getColor() {
        return color;
    }

    public MXSignaturePoint getControlPointOne() {
        return controlPointOne;
    }

    public MXSignaturePoint getControlPointTwo() {
        return controlPointTwo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static class MXSignaturePoint {

        //-----------------------------
        //- Public Instance Variables
        //-----------------------------

        public float x;
        public float y;
        public long time;

        //-----------------------------
        //- Private Instance Variables
        //-----------------------------
        private boolean beginPoint;
        private boolean endPoint;


        /**
         * beginPoint and endPoint mark the first and last points of one pen stroke, and the view
         * uses them to split a saved point list back into strokes.
         */
        public MXSignaturePoint(float x, float y, long time, boolean beginPoint, boolean endPoint) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.beginPoint = beginPoint;
            this.endPoint = endPoint;
            if (endPoint) {
                this.endPoint = true;
            }
        }

        protected float distanceTo(MXSignaturePoint point) {
            float exp1 = x - point.x;
            float exp2 = y - point.y;
            return (float) Math.sqrt(exp1 * exp1 + exp2 * exp2);
        }

        public boolean isBeginPoint() {
            return beginPoint;
        }

        public boolean isEndPoint() {
            return endPoint;
        }

        public void setEndPoint() {
            this.endPoint = true;
        }

        public void setBeginPoint() {
            this.beginPoint = true;
        }

        /**
         * Distance in pixels over the time difference; with MotionEvent times in milliseconds, 30
         * pixels over 20 ms gives 1.5. Equal times make the float division give infinity, or NaN
         * when the points also coincide.
         */
        public float velocityFrom(MXSignaturePoint start) {
            return this.distanceTo(start) / (this.time - start.time);
        }
    }
}
