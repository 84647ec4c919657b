/*
 * Part of the stand-in for the collaboration server (BinderServer): its file conversion, which
 * turns an upload into pages as the server does. An image is one image page; a PDF is one page per
 * PDF page, each drawn into an image by Apache PDFBox (the host's PdfRenderer has no native
 * renderer under Robolectric); a whiteboard, and anything it can't convert, is one blank page. Each
 * page keeps its background, thumbnail and size.
 */
package com.belrazo.isdk.core;

import android.graphics.BitmapFactory;

import com.belrazo.binder.model.Constants.BinderPageType;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class PageConverter {

    private PageConverter() {
    }

    /** The pages of the stored upload (null for a whiteboard), as properties of each page. */
    static List<Map<String, Object>> convert(File stored, JSONObject data) {
        List<Map<String, Object>> pages = new ArrayList<>();
        if (stored == null) {
            pages.add(page(BinderPageType.PAGE_TYPE_WHITEBOARD, data.optInt("width", 768), data.optInt("height", 1024), null));
            pages.get(0).put("is_empty_whiteBoard", true);
            return pages;
        }
        if (isPdf(stored)) {
            try (PDDocument document = PDDocument.load(stored)) {
                PDFRenderer renderer = new PDFRenderer(document);
                for (int i = 0; i < document.getNumberOfPages(); i++) {
                    BufferedImage image = renderer.renderImageWithDPI(i, 72);
                    File background = new File(stored.getPath() + "-" + (i + 1) + ".png");
                    ImageIO.write(image, "png", background);
                    pages.add(page(BinderPageType.PAGE_TYPE_IMAGE, image.getWidth(), image.getHeight(), background));
                }
                return pages;
            } catch (IOException e) {
                pages.clear();
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), bounds);
        if (bounds.outWidth > 0) {
            pages.add(page(BinderPageType.PAGE_TYPE_IMAGE, bounds.outWidth, bounds.outHeight, stored));
        } else {
            pages.add(page(BinderPageType.PAGE_TYPE_WHITEBOARD, data.optInt("width"), data.optInt("height"), null));
        }
        return pages;
    }

    private static Map<String, Object> page(int type, int width, int height, File background) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("page_type", type);
        page.put("width", (long) width);
        page.put("height", (long) height);
        if (background != null) {
            page.put("@background", background.getPath());
            page.put("@thumbnail", background.getPath());
            page.put("has_background", true);
            page.put("has_thumbnail", true);
            page.put("background", background.lastModified());
            page.put("thumbnail", background.lastModified());
        }
        return page;
    }

    private static boolean isPdf(File file) {
        byte[] head = new byte[5];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 5 && new String(head, "US-ASCII").equals("%PDF-");
        } catch (IOException e) {
            return false;
        }
    }
}
