/*
 * Static helpers that convert between dp, sp and pixels using the context's display density, do
 * simple geometry on PointF values, and format a color as an SVG rgb() string.
 * getCurveControlPointThreePoint derives a curve control point at the middle of three consecutive
 * points, weighting the result by the lengths of the two segments.
 */
package com.belrazo.binder.ui.annotation.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.TypedValue;

import java.util.Locale;

public class GraphicsUtil {

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. At density
     * 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so the result is 21.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding. At density 3.0, 31 px gives 10.33 + 0.5, so the
     * result is 10.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        return android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());

    }

    public static float distanceBetweenPoints(PointF A, PointF B) {
        float x = A.x - B.x;
        float y = A.y - B.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static PointF midPoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /**
     * The result equals p2 + (1 - t) * (mid(p2,p3) - mid(p1,p2)), where t = |p1p2| / (|p1p2| +
     * |p2p3|). For p1 (0,0), p2 (2,0) and p3 (2,2), the midpoints are (1,0) and (2,1) and t = 0.5,
     * so the method returns (2.5, 0.5).
     */
    public static PointF getCurveControlPointThreePoint(PointF p1, PointF p2, PointF p3) {

        // A repeated point makes one segment length zero. Returning a copy of p3 skips the length
        // weighting below, which would divide zero by zero if both lengths vanished.
        if (p1.equals(p2.x, p2.y)) {
            return new PointF(p3.x, p3.y);
        } else if (p2.equals(p3.x, p3.y)) {
            return new PointF(p3.x, p3.y);
        }

        double cp_fJoinP3_X = (p1.x + p2.x) / 2.0;
        double cp_fJoinP3_Y = (p1.y + p2.y) / 2.0;
        double cp_fJoinP2_X = (p3.x + p2.x) / 2.0;
        double cp_fJoinP2_Y = (p3.y + p2.y) / 2.0;

        double sizeP1_2 = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x)
                + (p2.y - p1.y) * (p2.y - p1.y));
        double sizeP2_3 = Math.sqrt((p2.x - p3.x) * (p2.x - p3.x)
                + (p2.y - p3.y) * (p2.y - p3.y));

        double dSizeP2_JoinP2_X = (cp_fJoinP2_X - cp_fJoinP3_X)
                * (sizeP1_2 / (sizeP1_2 + sizeP2_3));
        double dSizeP2_JoinP2_Y = (cp_fJoinP2_Y - cp_fJoinP3_Y)
                * (sizeP1_2 / (sizeP1_2 + sizeP2_3));

        double cp_fOrignP2_JoinP2_X = cp_fJoinP3_X + dSizeP2_JoinP2_X;
        double cp_fOrignP2_JoinP2_Y = cp_fJoinP3_Y + dSizeP2_JoinP2_Y;

        // The * 1.0 factor and the origin that is added and then subtracted cancel out. What
        // remains is p2 shifted by the offset from the weighted point to the second midpoint.
        return new PointF((float) ((cp_fJoinP2_X - cp_fOrignP2_JoinP2_X) * 1.0
                + cp_fOrignP2_JoinP2_X + p2.x - cp_fOrignP2_JoinP2_X),
                (float) ((cp_fJoinP2_Y - cp_fOrignP2_JoinP2_Y) * 1.0
                        + cp_fOrignP2_JoinP2_Y + p2.y
                        - cp_fOrignP2_JoinP2_Y));
    }

    @SuppressLint("DefaultLocale")
    public static String getSVGrgbCGColorStringValue(Integer pColor) {

        // Null maps to black. Alpha is ignored, so 0x80336699 and 0xFF336699 both give
        // rgb(51,102,153); Locale.US keeps the digits ASCII.
        if (pColor == null) {
            return "rgb(0,0,0)";
        }

        int red = Color.red(pColor);
        int green = Color.green(pColor);
        int blue = Color.blue(pColor);
        return String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
    }

}
