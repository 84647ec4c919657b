/*
 * Renders PDF pages with the Radaee library. open first releases any earlier document, then opens
 * the file as a stream with a document over it. getBitmap scales a page to fit the target box and
 * renders it through a transform matrix onto a white bitmap. close releases the document, the
 * stream and the last bitmap, so a returned bitmap is recycled by the next close or open.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.PDFFileStream;

public class RadaeePdfReader implements PdfReader {
    private static final String TAG = RadaeePdfReader.class.getSimpleName();
    private Document document;
    /**
     * Kept alongside the document it feeds and closed after it in close.
     */
    private PDFFileStream fs;
    private Bitmap bitmap;

    @Override
    public void close() {
        Log.d(TAG, "close()");
        if (document != null) {
            document.Close();
            document = null;
        }

        if (fs != null) {
            fs.close();
            fs = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public Bitmap getBitmap(int page, int width, int height) {
        if (document == null) return null;
        Log.d(TAG, "getBitmap()");
        Page pdfPage = document.GetPage(page);
        float renderWidth = document.GetPageWidth(0);
        float renderHeight = document.GetPageHeight(0);
        float m = width / renderWidth;
        float n = height / renderHeight;

        //get the ratio,to make the page content can see clearly
        float ratio = m > n ? n : m;

        int newWidth = (int)(renderWidth * ratio);
        float scaledHeight = renderHeight * ratio;
        int newHeight = (int) scaledHeight;

        // Scales x by ratio and y by -ratio, then shifts by the scaled height, turning PDF's
        // upward y axis into the bitmap's downward rows. Example: page height 792 at ratio 1.5
        // maps y=0 to row 1188 and y=792 to row 0.
        Matrix matrix = new Matrix(ratio, -ratio, 0, scaledHeight);
        bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        //Radaee default render background color is white.
        bitmap.eraseColor(0xFFFFFFFF);
        //Radaee use matrix to set some render options,here we just use one rectangle
        //to fill the render area.
        pdfPage.RenderToBmp(bitmap, matrix);
        // The page and the matrix are released right after drawing; only the bitmap outlives the
        // call.
        pdfPage.Close();
        matrix.Destroy();

        return bitmap;
    }

    @Override
    public int open(String pdfPath) {
        Log.d(TAG, "open(), path={}", pdfPath);
        // Closing first releases the previous document, stream and bitmap, so a bitmap handed out
        // earlier becomes recycled.
        close();
        int error;
        document = new Document();
        fs = new PDFFileStream();
        // -1 reports a stream that failed to open. A nonzero OpenStream result is returned
        // unchanged after the document is closed.
        if (!fs.open(pdfPath)) {
            return -1;
        }
        error = document.OpenStream(fs, null);
        if (error != 0) {
            document.Close();
            document = null;
            return error;
        }

        return 0;
    }
}
