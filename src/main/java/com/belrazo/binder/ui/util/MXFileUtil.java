/*
 * File helpers that compare sizes with a 2 MB threshold, copy files, and read or write a whole
 * file as a string. Errors are printed and swallowed, so callers get 0, "" or no action instead of
 * an exception. checkLargeFileToAlert ties the size check to MXAlertDialog.showAlert.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.util.EncodingUtils;

public class MXFileUtil {
    /**
     * 2097152 is 2 × 1024 × 1024 bytes. Both size checks use a strict greater-than, so a file of
     * exactly this size does not count as large.
     */
    public static int THESHOLD_LARGE_FILE = 2097152; // 2M

    /**
     * Check if a file is larger than 2M
     */
    public static void checkLargeFileToAlert(String path, Context context, String msg) {
        File f = new File(path);
        if (!f.exists()) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(f);
            // available() is taken as the file length.
            int avail = fis.available();
            fis.close();
            if (avail > THESHOLD_LARGE_FILE) {
                // A null listener shows the alert with the default OK button and no callback.
                MXAlertDialog.showAlert(context, msg, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String sourceFile, String destFile) {
        File fileFrom = new File(sourceFile);
        if (!fileFrom.exists()) {
            return;
        }

        File fileTo = new File(destFile);
        try {
            // Commons IO does the copy. A missing source has already returned early.
            FileUtils.copyFile(fileFrom, fileTo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a missing file or on IOException; otherwise it returns the value of
     * available() on a fresh stream.
     */
    public static int getFileSize(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            return 0;
        }

        int len = 0;

        try {
            FileInputStream fis = new FileInputStream(f);
            int avail = fis.available();
            len = avail;

            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return len;
    }

    private static DecimalFormat sizeFormat;

    public static String getFileSizes(List<String> pathList) {
        if (pathList == null)
            return "";

        // The division below turns the summed bytes into megabytes, so 3145728 bytes gives "3.0".
        // Missing files count as 0.
        long sizeBytes = 0;
        File file;
        for (String path : pathList) {
            file = new File(path);
            if (file.exists())
                sizeBytes += file.length();
        }

        if (sizeFormat == null)
            sizeFormat = new DecimalFormat("0.0");

        return sizeFormat.format(sizeBytes / (1024f * 1024f));
    }

    public static boolean isFilesSizeLarger(List<String> pathList) {
        int length = 0;
        for (String path : pathList) {
            // For example, three files of 1048576 bytes each sum to 3145728, which is above
            // 2097152, so the method returns true.
            length += getFileSize(path);
        }

        if (length > THESHOLD_LARGE_FILE) {
            return true;
        }

        return false;
    }

    public static String readFileFromPath(String filePath) {
        String fileContent = "";

        try {
            FileInputStream fin = new FileInputStream(filePath);
            // The buffer is sized from available() and filled with a single read call.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            // Decodes as UTF-8. On any exception the method returns "".
            fileContent = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileContent;
    }

    public static void writeContentToFile(String filePath, String content) {
        try {
            // FileOutputStream replaces any existing content of the file.
            FileOutputStream fout = new FileOutputStream(filePath);
            // getBytes() uses the platform default charset, while readFileFromPath decodes as
            // UTF-8.
            byte[] bytes = content.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
