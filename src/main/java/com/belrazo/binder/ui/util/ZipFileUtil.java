package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entries use only file names, so two files with the same name in different directories produce
 * duplicate entries. putNextEntry then throws, and the partial archive is closed.
 */
public class ZipFileUtil {
    private ZipFileUtil() {
    }

    /**
     * Writes the given files as flat entries into a zip archive.
     *
     * @param files the files to add
     * @param createFilePath the zip file to create
     * @throws IOException when a file cannot be read or written, or two files share a name
     */
    public static void compressFiles(File[] files, File createFilePath) throws IOException {
        ZipOutputStream zos = null;
        try {
            // With no files, nothing is created at createFilePath.
            if (files != null && files.length > 0) {
                zos = new ZipOutputStream(new FileOutputStream(createFilePath));
                for (File file : files) {
                    ZipEntry entry = new ZipEntry(file.getName());
                    zos.putNextEntry(entry);
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                    try {
                        byte[] b = new byte[5120];
                        int read;
                        while ((read = bis.read(b)) != -1) {
                            zos.write(b, 0, read);
                        }
                    } finally {
                        bis.close();
                    }
                    zos.closeEntry();
                }
            }
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
