/*
 * Stand-in for the Radaee PDF SDK's PDFFileStream (a commercial viewer that no registry serves):
 * a PDF file opened for reading, handed to Document.OpenStream.
 */
package com.radaee.util;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class PDFFileStream {
    private ParcelFileDescriptor descriptor;

    /**
     * False when the file can't be opened.
     */
    public boolean open(String path) {
        close();
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public ParcelFileDescriptor getDescriptor() {
        return descriptor;
    }

    public void close() {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }
}
