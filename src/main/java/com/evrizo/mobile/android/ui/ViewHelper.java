package com.evrizo.mobile.android.ui;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

public class ViewHelper {

    /**
     * Compare 2 colors and return true, if they differ enough
     *
     * @param threshpercent  a percentage what would be called a huge enough color luminance difference to be readable by the user
     */
    public static boolean isContrastSufficient(int referenceColor, int compareColor, int threshpercent) {
        float threshold = threshpercent / 100f; //convert percent to decimal
        boolean result = false;

        float[] referenceHSV = new float[3];
        // ColorUtils.RGBToHSL fills hue, saturation and lightness; only the third slot of each filled array is read below,
        // and the threshold is compared against it as a 0..1 value, so 50 percent means a
        // difference above 0.5.
        ColorUtils.RGBToHSL(Color.red(referenceColor), Color.green(referenceColor), Color.blue(referenceColor), referenceHSV);
        float[] compareHSV = new float[3];
        ColorUtils.RGBToHSL(Color.red(compareColor), Color.green(compareColor), Color.blue(compareColor), compareHSV);

        float vA = referenceHSV[2];
        float vB = compareHSV[2];
        // Only a strictly greater difference counts; equal values, or a difference exactly at the
        // threshold, return false.
        if (vA > vB && (vA - vB) > threshold) {
            result = true;
        } else if (vB > vA && (vB - vA) > threshold) {
            result = true;
        }

        return result;
    }

    /**
     * Check if given color is dark and return true in case it is.
     */

    public static boolean isDarkColor(int color) {
        // Weighted sum of 0..255 channels, so brightness also ranges 0..255. Example: pure red
        // gives 0.299 * 255 = 76.2, which is dark.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // Values at or below 186 count as dark, so 186 itself is dark and only brighter colors
        // return false.
        return !(brightness > 186.0);
    }

    /**
     * Create a perfectly round image from given image
     *
     * @return round image
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output;
        if (bitmap == null) {
            return null;
        }
        // The output is a square whose side is the shorter edge; a 200x100 input gives a 100x100
        // output.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        // Source and destination both span the full input, so a non-square input is drawn unscaled
        // from the top-left corner and the overflow is clipped by the smaller output.
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final float r;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Integer division happens before the float conversion, so an odd side of 101 gives a
            // radius of 50, not 50.5.
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The circle acts as a mask; its grey color never shows because SRC_IN keeps only the
        // bitmap pixels.
        canvas.drawCircle(r, r, r, paint);

        // SRC_IN keeps source pixels only where the circle was drawn, so everything outside the
        // circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Animation fadeInAnimation(int duration){
        Animation a = new AlphaAnimation(0.00f, 1.00f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(duration);
        return  a;
    }

    public static Animation fadeOutAnimation(int duration){
        Animation a = new AlphaAnimation(1.00f, 0.00f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(duration);
        return a;
    }

    public static ValueAnimator animateViewHeight(final View view, int currentHeight, int newHeight) {
        // The caller must start the returned animator; each frame rewrites the view's layout
        // height, so the view must already have layout params.
        ValueAnimator vi = ValueAnimator.ofInt(currentHeight, newHeight);
        vi.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = val;
            view.setLayoutParams(layoutParams);
        });

        return vi;
    }


    public static ValueAnimator animateGroupHeight(final ViewGroup group, int currentHeight, int newHeight){

        // Same as animateViewHeight but typed for a ViewGroup; the caller starts the animator.
        ValueAnimator vi = ValueAnimator.ofInt(currentHeight, newHeight);
        vi.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
            layoutParams.height = val;
            group.setLayoutParams(layoutParams);
        });

        return vi;

    }

}
