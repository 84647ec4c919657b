/*
 * Stand-in for the Radaee PDF SDK's Document (a commercial viewer that no registry serves). It
 * hands the file to the platform's android.graphics.pdf.PdfRenderer, which opens it, counts and
 * sizes its pages and draws them. Results: 0 opened, -1 the password is needed or wrong, -3 not a
 * readable PDF, -10 the file can't be opened.
 */
package com.radaee.pdf;

import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.radaee.util.PDFFileStream;

import java.io.File;
import java.io.IOException;

public class Document {
    private PdfRenderer renderer;
    private ParcelFileDescriptor ownDescriptor;

    public int Open(String path, String password) {
        Close();
        try {
            ownDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            return -10;
        }
        int result = open(ownDescriptor, password);
        if (result != 0) {
            Close();
        }
        return result;
    }

    public int OpenStream(PDFFileStream stream, String password) {
        Close();
        if (stream == null || stream.getDescriptor() == null) {
            return -10;
        }
        try {
            return open(stream.getDescriptor().dup(), password);
        } catch (IOException e) {
            return -10;
        }
    }

    private int open(ParcelFileDescriptor descriptor, String password) {
        try {
            if (password != null && !password.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                renderer = new PdfRenderer(descriptor, new LoadParams.Builder().setPassword(password).build());
            } else {
                renderer = new PdfRenderer(descriptor);
            }
            return 0;
        } catch (SecurityException e) {
            return -1;
        } catch (IOException | RuntimeException e) {
            return -3;
        }
    }

    public int GetPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public Page GetPage(int index) {
        return renderer == null ? null : new Page(renderer, index);
    }

    public float GetPageWidth(int index) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            return page.getWidth();
        } finally {
            page.close();
        }
    }

    public float GetPageHeight(int index) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            return page.getHeight();
        } finally {
            page.close();
        }
    }

    public void Close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (ownDescriptor != null) {
            try {
                ownDescriptor.close();
            } catch (IOException ignored) {
            }
            ownDescriptor = null;
        }
    }
}
