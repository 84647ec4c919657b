package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by extension: the MIME type, images, contact cards, and the documents that the
 * server turns into pages.
 */
public class MimeUtil {

    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "tif", "tiff"));

    private static final Set<String> PAGE_DOCUMENTS = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "txt", "odt", "ods", "odp",
            "pages", "numbers", "key", "csv", "html", "htm", "svg"));

    private MimeUtil() {
    }

    /**
     * "Report.PDF" gives "PDF"; a name without a dot gives "".
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        return dot > slash && dot >= 0 ? fileName.substring(dot + 1) : "";
    }

    private static String normalize(String extOrName) {
        if (extOrName == null) {
            return "";
        }
        String ext = extOrName.contains(".") ? getExtension(extOrName) : extOrName;
        return ext.toLowerCase(Locale.ENGLISH);
    }

    public static String getMimeType(String fileName) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(normalize(fileName));
        return type != null ? type : "application/octet-stream";
    }

    public static boolean isImageFile(String extension) {
        return IMAGES.contains(normalize(extension));
    }

    public static boolean isVCFFile(String extension) {
        String ext = normalize(extension);
        return "vcf".equals(ext) || "vcard".equals(ext);
    }

    /**
     * True for documents, given by extension or by file name, that become pages of a binder.
     */
    public static boolean isSupportFiletypeInBelrazoPageResource(String extension) {
        return PAGE_DOCUMENTS.contains(normalize(extension));
    }
}
