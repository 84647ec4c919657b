/*
 * Renders PDF pages with the platform PdfRenderer. open creates a renderer over the file and
 * reports 0 or -1. getBitmap draws one page, scaled to fit a target box, onto a white bitmap.
 * close releases the renderer and recycles the last bitmap. The bitmap returned to callers is the
 * same one close recycles, so it must not be used after close.
 */
package com.belrazo.binder.ui.page.pdf;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.belrazo.util.Log;

import java.io.File;

public class AndroidPdfReader implements PdfReader {
    private static final String TAG = AndroidPdfReader.class.getSimpleName();
    private PdfRenderer  pdfRenderer;
    private PdfRenderer.Page currentPage;
    private Bitmap bitmap;

    /**
     * PdfRenderer needs API 21; PdfPageContainer picks this reader only on API 23 and above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void close() {
        Log.d(TAG, "android sdk close()");
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Bitmap getBitmap(int page, int width, int height) {
        if (pdfRenderer == null) {
            Log.w(TAG, "getBitmap: mPdfRenderer is null!");
            return null;
        }

        Log.d(TAG, "android sdk getBitmap");
        currentPage = pdfRenderer.openPage(page);
        float renderWidth = currentPage.getWidth();
        float renderHeight = currentPage.getHeight();
        float m = width / renderWidth;
        float n = height / renderHeight;

        //get the ratio,to make the page content can see clearly
        float ratio = m > n ? n : m;

        // Example: a 612x792 page into a 1080x1920 box gives m≈1.76 and n≈2.42, so ratio≈1.76 and
        // the bitmap is about 1080x1397. The truncating casts can drop a pixel.
        int newWidth = (int)(renderWidth * ratio);
        int newHeight = (int)(renderHeight * ratio);

        bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // white page background
        bitmap.eraseColor(0xFFFFFFFF);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The page is closed before returning, since PdfRenderer allows only one open page at a
        // time.
        currentPage.close();
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int open(String pdfPath) {
        Log.i(TAG, "android sdk open(), path={}", pdfPath);
        try {
            // Any failure, such as a missing file or a file the renderer rejects, is caught and
            // reported as -1.
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_WRITE);
            pdfRenderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }
}
