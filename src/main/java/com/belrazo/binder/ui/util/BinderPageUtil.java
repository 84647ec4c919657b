/*
 * Static helpers that answer per-page questions by switching on the page's integer type code,
 * render a page into a bitmap, load a page's original image into an ImageView and build display
 * names. Each capability check (ready, drawable, rotate, annotate, laser, crop, save to album)
 * returns false for a null page and decides mainly by type, with extra checks on the GIF flag or
 * the original document name. renderPage starts from either a white canvas or a decoded and
 * rotated background, then passes it to drawPageElements, which parses each stored element's SVG
 * tag and draws it. showOriginalResource tags the ImageView with an object/page/thumbnail key, so
 * a finished download is shown only if the view still carries that key.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.widget.ImageView;

import com.annotation.svg.SvgElement;
import com.am.svg.parser.SvgParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

public class BinderPageUtil {
    private static final String TAG = "BinderPageUtil";
    private BinderPageUtil() {
    }


    /**
     * Note, clip, video and audio pages need a non-empty vector path, and image and PDF pages need
     * a non-empty background path. Every other type code, whiteboard included, counts as ready
     * without any check.
     */
    public static boolean isReady(BinderPage page) {
        if (page == null) {
            return false;
        }
        switch (page.getType()) {
            case 20: // note
            case 70: // clip
            case 30: // video
            case 40: // audio
                String vectorPath = page.getVectorPath();
                if (vectorPath == null || vectorPath.isEmpty()) {
                    return false;
                }
                break;
            case 10: // image
            case 50: // PDF
                String backgroundPath = page.getBackgroundPath();
                if (StringUtils.isEmpty(backgroundPath)) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Only PDF, image and whiteboard pages have their annotation elements painted by
     * drawPageElements; every other type code returns false.
     */
    public static boolean isDrawable(BinderPage page) {
        if (page == null) {
            return false;
        }
        switch (page.getType()) {
            case 50: // PDF
            case 10: // image
            case 0: // whiteboard
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Rotation is allowed for any type code not in the list, such as image and PDF, unless the
     * page is a GIF.
     */
    public static boolean canRotate(BinderPage page) {
        if (page == null) {
            return false;
        }

        boolean blocked = false;

        switch (page.getType()) {
            case 60: // URL
            case 0: // whiteboard
            case 40: // audio
            case 20: // note
            case 30: // video
            case 70: // clip
            case 90: // location
            case 80:
                blocked = true;
                break;
        }

        // This sets the blocked flag, which the inverted return turns into false.
        if (page.isGif()) {
            // gif image can't support rotation
            blocked = true;
        }

        return !blocked;
    }

    /**
     * Annotation is blocked for the listed media types and for note pages whose original document
     * name ends in .eml or .html. The suffix test is case-sensitive, so a name ending in .EML
     * stays annotatable.
     */
    public static boolean isAnnotationAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }

        boolean blocked = false;

        switch (page.getType()) {
            case 40: // audio
            case 60: // URL
            case 30: // video
            case 70: // clip
            case 90: // location
            case 80:
                blocked = true;
                break;
        }

        // Handle the EML/HTML notes
        String name = page.getOriginalDocumentName();
        if (20 == page.getType() && name != null && (name.endsWith(".eml") || name.endsWith(".html"))) {
            blocked = true;
        }

        return !blocked;
    }

    /**
     * Blocks the same types as the annotation check, and also every note page whatever its name,
     * so only whiteboard, image, PDF and unlisted codes allow the laser.
     */
    public static boolean isLaserAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }

        boolean blocked = false;

        switch (page.getType()) {
            case 20: // note
            case 60: // URL
            case 40: // audio
            case 30: // video
            case 70: // clip
            case 90: // location
            case 80:
                blocked = true;
                break;
        }

        return !blocked;
    }

    /**
     * Only URL pages (type 60) can be cropped; every other type gives false.
     */
    public static boolean isCropAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }

        boolean result = false;

        switch (page.getType()) {
            case 60: // URL
                result = true;
                break;
        }

        return result;
    }

    /**
     * Returns true at the first page that has at least one element, so the scan stops early. An
     * empty list gives false.
     */
    public static boolean hasAnnotations(PageElementsDataProvider pageElementsDataProvider, List<BinderPage> pages) {
        if (pageElementsDataProvider == null || pages == null) {
            return false;
        }
        for (int i = 0; i < pages.size(); i++) {
            BinderPage page = pages.get(i);
            if (hasAnnotations(pageElementsDataProvider, page)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnnotations(PageElementsDataProvider pageElementsDataProvider, BinderPage page) {
        if (pageElementsDataProvider == null || page == null) {
            return false;
        }
        // The provider's list is read without a null check, so the provider must return a list,
        // possibly empty.
        List<BinderPageElement> pageElements = pageElementsDataProvider.getPageElements(page);
        return pageElements.size() > 0;
    }

    /**
     * Reads the element count stored on the page itself instead of asking a provider for the
     * elements.
     */
    public static boolean hasElements(BinderPage page) {
        return page != null && page.getElementCount() > 0;
    }

    /**
     * True only when every page shares one type code. For example, types [10, 10] give true and
     * [10, 50] give false, and a single page always passes.
     */
    public static boolean canOpenIn(List<BinderPage> pages) {
        boolean result = false;

        if (pages == null || pages.size() == 0) {
            return result;
        }

        // -1 means no type has been taken yet. The first page's type becomes the reference, and
        // that page is not compared with itself.
        int pageType = -1;
        for (BinderPage page : pages) {
            if (pageType == -1) {
                pageType = page.getType();
                continue;
            }
            if (pageType != page.getType()) {
                return result;
            }
        }
        result = true;

        return result;
    }

    /**
     * Note, image, video, clip, PDF and whiteboard pages can be saved. URL, audio, location, 80
     * and any other code cannot.
     */
    public static boolean canSaveToAlbum(BinderPage page) {
        if (page == null) {
            return false;
        }

        boolean result = false;

        switch (page.getType()) {
            case 20: // note
            case 10: // image
            case 30: // video
            case 70: // clip
            case 50: // PDF
            case 0: // whiteboard
                result = true;
                break;
        }

        return result;
    }

    /**
     * Every page must pass. The loop stops at the first page that fails, and a null or empty list
     * gives false.
     */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return false;
        }
        boolean canSave = true;
        for (BinderPage page : pages) {
            if (!canSaveToAlbum(page)) {
                canSave = false;
                break;
            }
        }
        return canSave;
    }

    /**
     * Builds a white rectangle whose intrinsic size is the page size fitted inside
     * AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL. Index 0 of that array is the width cap and index 1 the
     * height cap.
     */
    public static Drawable createWhiteboardHolder(BinderPage page) {
        if (page == null) {
            return null;
        }
        ShapeDrawable placeholderDrawable = new ShapeDrawable(new RectShape());
        // An empty Rect sets zero padding, so the white shape fills the drawable's whole bounds.
        placeholderDrawable.setPadding(new Rect());
        int width = (int) page.getWidth();
        int height = (int) page.getHeight();
        // A missing or non-positive page size falls back to the matching cap, so both sides are
        // positive when the size is computed below.
        if (width <= 0) {
            width = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0];
        }
        if (height <= 0) {
            height = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1];
        }

        if (height > 0 && width > 0) {
            // A page smaller than both caps keeps its own size.
            if (height < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] && width < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                placeholderDrawable.setIntrinsicWidth(width);
                placeholderDrawable.setIntrinsicHeight(height);
            } else {
                // Otherwise the aspect ratios are compared with int division. The side that
                // reaches its cap first is pinned to the cap, and the other side is scaled by the
                // same ratio. For example, with caps of 200 wide and 300 high and a 400x1200 page,
                // 1200/400=3 exceeds 300/200=1, so the height is 300 and the width is
                // 300*400/1200=100.
                if (height / width > AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] / AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                    placeholderDrawable.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] * width / height);
                    placeholderDrawable.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]);
                } else {
                    placeholderDrawable.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]);
                    placeholderDrawable.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0] * height / width);
                }
            }
        }
        placeholderDrawable.getPaint().setColor(Color.WHITE);
        return placeholderDrawable;
    }

    /**
     * Uses the given size as is, with no thumbnail capping. A zero in either size gives null,
     * while negative sizes pass straight through.
     */
    public static Drawable createWhiteboardHolder(int width, int height) {
        if (width == 0 || height == 0)
            return null;
        ShapeDrawable placeholderDrawable = new ShapeDrawable(new RectShape());
        placeholderDrawable.setIntrinsicWidth(width);
        placeholderDrawable.setIntrinsicHeight(height);
        placeholderDrawable.getPaint().setColor(Color.WHITE);
        return placeholderDrawable;
    }

    /**
     * Returns a new bitmap of the page, or null in these cases: either argument is null, a
     * non-whiteboard page has no background or is not ready, or any step throws. Throwable is
     * caught, so out-of-memory errors also end in null.
     */
    public static Bitmap renderPage(PageElementsDataProvider provider, BinderPage page, boolean renderAnnotations) {
        if (provider == null || page == null) {
            return null;
        }

        Bitmap bitmap = null;

        if (0 == page.getType()) {
            try {
                // Whiteboard pages have no background file, so a white ARGB_8888 bitmap at the
                // page's own size serves as the base.
                bitmap = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                drawPageElements(bitmap, provider, page, renderAnnotations);
            } catch (Throwable t) {
                Log.e(TAG, "Error when draw image.{}", t);
                return null;
            }
        } else {
            String bgPath = page.getBackgroundPath();
            if (TextUtils.isEmpty(bgPath) || !isReady(page)) {
                return null;
            }
            try {
                // Decodes the background file toward the page's width and height.
                bitmap = ImageResizer.decodeFile(bgPath, (int) page.getWidth(), (int) page.getHeight(), true);
                // The background is turned by the page rotation, as the page view shows it, before
                // the annotations, which lie on the turned page, are drawn over it.
                long rotation = page.getRotation() % 360;
                // The modulo keeps only the part of a full turn, so 450 becomes 90 and 360 becomes
                // 0; a multiple of 360 skips the extra copy.
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    // The rotated copy is a new bitmap whose width and height swap for 90 or 270
                    // degrees. The filter flag smooths the result.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                drawPageElements(bitmap, provider, page, renderAnnotations);
            } catch (Throwable t) {
                Log.e(TAG, "Error when draw image.{}", t);
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Paints annotation elements only when renderAnnotations is set and the page type is drawable;
     * otherwise the bitmap is left untouched.
     */
    private static void drawPageElements(Bitmap bitmap, PageElementsDataProvider provider, BinderPage page, boolean renderAnnotations) {
        if (bitmap == null) {
            return;
        }
        if (page == null || provider == null) {
            return;
        }

        // The canvas draws straight into the passed bitmap, so the caller's bitmap is changed in
        // place.
        Canvas canvas = new Canvas(bitmap);

        if (isDrawable(page) && renderAnnotations) {
            List<BinderPageElement> elements = provider.getPageElements(page);
            if (elements != null) {
                for (BinderPageElement element : elements) {
                    drawSvgElement(canvas, element);
                }
            }
        }
    }

    /**
     * Parses the page element's stored SVG tag and draws each parsed SvgElement onto the canvas.
     * The callback turns create, update and delete into no-ops, so a preview never writes back to
     * the model. Resource lookups are still forwarded, so images referenced by the SVG can resolve
     * to local paths.
     */
    private static void drawSvgElement(Canvas canvas, BinderPageElement pageElement) {
        if (pageElement == null) {
            return;
        }

        try {
            List<SvgElement> elements = SvgParser.parseSvgString(pageElement.getSvgTag()).getElements();
            for (SvgElement element : elements) {
                element.setCallback(new ModelCallback() {
                    @Override
                    public void updateElement(String vectorType, String vectorJson, int layerType, List<String> addedPathList, List<String> deletedPathList, Interactor.Callback<Void> callback) {
                        //NOP for preview
                    }

                    @Override
                    public void createElement(String vectorType, String vectorJson, int layerType, List<String> addedPathList, List<String> deletedPathList, Interactor.Callback<Void> callback) {
                        //NOP for preview
                    }

                    @Override
                    public void deleteElement(String vectorType, int layerType, Interactor.Callback<Void> callback) {
                        //NOP for preview
                    }

                    @Override
                    public void getResourcePath(String uniqueID, String resourcePath, Interactor.Callback<String> callback) {
                        // Resolves the resource through the page element and passes the local
                        // path, or the error code and message, on to the SvgElement's callback.
                        pageElement.fetchResourcePath(resourcePath, new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String localPath) {
                                callback.onCompleted(localPath);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                                callback.onError(errorCode, errorMsg);
                            }
                        });
                    }
                });

                // Each parsed element takes the page element's id before finishAll runs, and the
                // result of finishAll is ignored.
                element.setUniqueId(pageElement.getId());
                element.finishAll(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        //do nothing
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        //do nothing
                    }
                });
                // Drawing happens right after finishAll is called, without waiting for its
                // callback.
                element.drawContent(canvas);
            }
        } catch (XmlPullParserException e) {
            // A parse or read failure is printed and ends drawing only for this page element; the
            // caller's loop goes on with the next one.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a page-sized white placeholder built from the page, which is null for a null page.
     */
    public static void showOriginalResource(BinderPage page, ImageView imageView) {
        showOriginalResource(page, imageView, createWhiteboardHolder(page));
    }

    /**
     * Tags the view with objectId/id/thumbnailSequence, shows the placeholder, then starts the
     * original-image download. Progress and errors are ignored, so a failed download leaves the
     * placeholder on screen.
     */
    public static void showOriginalResource(final BinderPage page, final ImageView imageView, final Drawable drawableHolder) {
        if (page == null || imageView == null) {
            return;
        }

        final String tagValue = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        final String originalTagValue = (String) imageView.getTag(R.id.glide_image_view_tag);
        // If the view already carries the same key, the call returns, so binding the same page
        // again does not restart the download or reset the image.
        if (!TextUtils.isEmpty(originalTagValue) && !TextUtils.isEmpty(tagValue) && TextUtils.equals(originalTagValue, tagValue)) {
            return;
        }

        // The tag is set before the download starts, so binding this view to another page later
        // overwrites it.
        imageView.setTag(R.id.glide_image_view_tag, tagValue);
        imageView.setImageDrawable(drawableHolder);

        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String key, long progress, long max) {

            }

            @Override
            public void onError(String key, int errorCode, String message) {

            }

            @Override
            public void onComplete(String key, String path) {
                if (imageView != null) {
                    String newTagValue = (String) imageView.getTag(R.id.glide_image_view_tag);
                    // The file is shown only if the view's tag still matches this page's key; if
                    // the view was bound to another page in the meantime, the result is dropped.
                    if (TextUtils.equals(tagValue, newTagValue)) {
                        // Loads the downloaded file as a GIF through Glide with the application
                        // context. It is keyed by PageThumbKey for the page, centered inside the
                        // view and cross-faded in over the placeholder.
                        RequestBuilder<GifDrawable> requestBuilder = Glide.with(ApplicationDelegate.getContext()).asGif();
                        requestBuilder.load(path);
                        RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
                        RequestBuilder thumbRequestBuilder = requestBuilder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page))
                                .centerInside().placeholder(drawableHolder).centerInside());
                        thumbRequestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                        thumbRequestBuilder.into(imageView);
                    }
                }
            }
        });
    }

    /**
     * A page takes its file's name if it belongs to a file, otherwise its own name; a file takes
     * its own name. An empty name falls back to the type-based default of the page or of the
     * file's first page. Any other entity type gives null.
     */
    public static String getPageName(EntityBase entity) {
        String pageName = null;
        if (entity == null) {
            return pageName;
        }

        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            BinderFile binderFile = page.getFile();
            if (binderFile != null)
                pageName = binderFile.getName();
            else
                pageName = page.getName();
            if (TextUtils.isEmpty(pageName)) {
                pageName = getDefaultFileName(page);
            }
        } else if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            pageName = file.getName();
            if (TextUtils.isEmpty(pageName)) {
                pageName = getDefaultFileName(file.getFirstPage());
            }
        }
        return pageName;
    }

    /**
     * Maps the type code to a localized label. Audio (40), 80 and unknown codes give an empty
     * string.
     */
    public static String getDefaultFileName(BinderPage page) {
        String result = "";

        if (page == null) {
            return result;
        }

        switch (page.getType()) {
            case 90:
                result = ApplicationDelegate.getString(R.string.Location);
                break;
            case 30:
                result = ApplicationDelegate.getString(R.string.Video_File);
                break;
            case 60:
                result = ApplicationDelegate.getString(R.string.Web_Page);
                break;
            case 50:
                result = ApplicationDelegate.getString(R.string.PDF_File);
                break;
            case 0:
                result = ApplicationDelegate.getString(R.string.Whiteboard);
                break;
            case 70:
                result = ApplicationDelegate.getString(R.string.Clip_File);
                break;
            case 10:
                result = ApplicationDelegate.getString(R.string.Image_File);
                break;
            case 20:
                result = ApplicationDelegate.getString(R.string.Note);
                break;
        }

        return result;
    }

    /**
     * Reads the geo_location tag of a location page (type 90), parses it as JSON and returns its
     * address entry. Each missing step logs and returns null, and a missing address key also
     * returns null.
     */
    public static String getGeoLocationAddress(BinderPage page) {
        if (page == null || page.getType() != 90) {
            return null;
        }

        Map<String, String> tags = page.getPageTags();
        if (tags == null) {
            Log.e(TAG, "page.getPageTags() null ");
            return null;
        }

        String geoLocation = tags.get("geo_location");
        if (TextUtils.isEmpty(geoLocation)) {
            Log.e(TAG, "getLocation() geoLocation null ");
            return null;
        }

        Map<String, Object> map = JSONUtil.parse(geoLocation);
        if (map == null) {
            Log.e(TAG, "getLocation() map null ");
            return null;
        }

        String address = (String) map.get("address");

        return address;
    }

    /**
     * Does the same lookup on a processed bitmap's tags without logging. When no address is found,
     * it falls back to the localized Location label in square brackets, so it always returns a
     * name. bitmapInfo and its tags must be non-null.
     */
    public static String getGeoLocationFileDefaultName(ImageProcessor.BitmapInfo bitmapInfo, Context context) {
        String address = null;
        String geoLocation = bitmapInfo.tags.get("geo_location");
        if (geoLocation != null) {
            Map<String, Object> map = JSONUtil.parse(geoLocation);
            if (map != null) {
                address = (String) map.get("address");
            }
        }
        if (TextUtils.isEmpty(address)) {
            String locationTitle = context.getString(R.string.Location);
            address = "[" + locationTitle + "]";
        }
        return address;
    }

    /**
     * Copies the location address to the clipboard and shows a confirmation toast; a page without
     * an address does nothing.
     */
    public static void onCopyAddress(BinderPage page) {
        if (page == null) {
            return;
        }
        String result = getGeoLocationAddress(page);
        if (result == null) {
            return;
        }

        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), result);
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    /**
     * A page with no file counts as the first page. Otherwise it is compared with the file's first
     * page by identity or by id. The page must be non-null.
     */
    public static boolean isFirstPage(BinderPage page) {
        BinderFile f = page.getFile();
        if (f != null) {
            BinderPage p = f.getFirstPage();
            return isSameBinderPage(page, p);
        }
        return true;
    }

    /**
     * Pages are equal when they are the same object or share the same non-empty id. A null on
     * either side, or an empty id, gives false, even when both ids are empty.
     */
    public static boolean isSameBinderPage(BinderPage a, BinderPage b) {
        if (b == null || a == null)
            return false;

        if (a == b) {
            return true;
        }
        if (StringUtils.isEmpty(a.getId())) {
            return false;
        }
        if (StringUtils.isEmpty(b.getId())) {
            return false;
        }

        return a.getId().equals(b.getId());
    }

    /**
     * Returns the sort label for each type code. Here code 20 maps to WEB and code 70 to NOTE,
     * while 80 and any other code fall back to UNKNOWN.
     */
    public static String getSortFileType(BinderPage page) {
        if (page != null) {
            int type = page.getType();
            switch (type) {
                case 60:
                    return "URL";
                case 0:
                    return "WHITEBOARD";
                case 20:
                    return "WEB";
                case 10:
                    return "IMAGE";
                case 30:
                    return "VIDEO";
                case 50:
                    return "PDF";
                case 70:
                    return "NOTE";
                case 90:
                    return "GEO";
                case 40:
                    return "AUDIO";
            }
        }
        return InnerFileType.UNKNOWN;
    }

    /**
     * Holds the fallback label returned for type codes that have no sort label.
     */
    public interface InnerFileType {
        String UNKNOWN = "UNKNOWN";
    }
}
