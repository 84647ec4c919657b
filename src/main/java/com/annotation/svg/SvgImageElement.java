/*
 * Image element of an SVG annotation, holding position, size, rotation about its centre, and the
 * image's resource name and file path. `updatePath` builds the rotated bounding-box path and the
 * "saved" geometry, which is aspect-fit when `scaled` is set. `drawImage` resolves the file
 * through the page element, decodes it, and draws it rotated around the centre. A decoded bitmap
 * is kept only while the element is selected and is recycled on deselect. Move and scale calls
 * refresh the centre and path and keep the label overlay in `transform` aligned. `getDescription`
 * serialises the element to an SVG image tag, and the `create*` methods turn it into sign element
 * types via `copyFrom`.
 */
package com.annotation.svg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SvgImageElement extends SvgElement
{
    protected float posX;
    protected float posY;

    protected float width;
    protected float height;
    protected String resourceName;
    /**
     * Saved geometry is written by `updatePath`: the position plus the rotated bounding-box size,
     * or the aspect-fit size when `scaled` is set. It is read by `drawImage` and `restoreSaved`.
     */
    protected float savedX;
    protected float savedY;
    protected float savedWidth;

    protected float savedHeight;
    protected Paint borderPaint;
    private int rotation;
    /**
     * Rotation pivot, the middle of the unrotated rectangle. `updateCenter` recomputes it after
     * each geometry change.
     */
    private PointF center = new PointF();
    protected String resourcePath;
    /**
     * Cached bitmap, kept only when `drawImage` runs while the element is selected. It is recycled
     * and cleared on deselect.
     */
    private Bitmap bitmap = null;

    /**
     * When set, the image keeps its aspect ratio inside the box instead of being stretched to it.
     */
    protected boolean scaled = false;
    protected boolean showBorder = false;
    protected Paint bitmapPaint;

    public SvgImageElement()
    {
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Position (10,20) with size 100×50 gives centre (60,45).
     */
    private void updateCenter()
    {
        center.x = posX + width / 2;
        center.y = posY + height / 2;
    }

    @Override
    public void updatePath()
    {
        if (path == null)
        {
            path = new Path();
        } else
        {
            // The existing path is rewound and reused instead of being allocated again.
            path.rewind();
        }
        RectF r = new RectF(posX, posY, posX + width, posY + height);
        PointF center = new PointF(r.centerX(), r.centerY());
        // Rotating the rectangle with a matrix and taking `mapRect`'s result gives the
        // axis-aligned box around the rotated image. That box is then re-centred on the original
        // centre. For example, 100×50 rotated 90° becomes 50×100 about the same centre.
        Matrix m = new Matrix();
        m.postRotate(getRotation());
        m.mapRect(r);
        float preWidth = r.width();
        float preHegiht = r.height();
        r.left = center.x - preWidth / 2;
        r.top = center.y - preHegiht / 2;
        r.right = r.left + preWidth;
        r.bottom = r.top + preHegiht;
        path.addRect(r, Path.Direction.CCW);

        savedX = posX;
        savedY = posY;
        savedWidth = preWidth;
        savedHeight = preHegiht;
        // The file is decoded only when no live cached bitmap exists, to read the image's pixel
        // dimensions.
        Bitmap tmp = (bitmap == null || bitmap.isRecycled()) ? BitmapFactory.decodeFile(resourcePath) : bitmap;
        if (tmp != null && scaled)
        {
            // Aspect fit uses the smaller of the two ratios. A 200×100 box with a 400×400 image
            // gives 0.5 and 0.25, so 0.25 is used and the result is 100×100.
            float scale = preWidth / tmp.getWidth();
            float s2 = preHegiht / tmp.getHeight();
            if (scale > s2)
                scale = s2;

            savedWidth = tmp.getWidth() * scale;
            savedHeight = tmp.getHeight() * scale;
            savedX = posX;
            savedY = posY;
        }
        setPath(path);
    }

    /**
     * Make sure it's within drawable rectangle
     */
    public void clampToDrawable()
    {
        // Left and top are clamped before right and bottom. With a drawable range of 0..100, width
        // 150 and posX −10, posX first becomes 0, then 150 > 100 moves it to −50, so the right
        // edge wins.
        RectF drawable_rect = AnnotationDataMgr.getInstance().getDrawableRectF();
        if (drawable_rect.left > posX)
        {
            posX = drawable_rect.left;
        }

        if (drawable_rect.top > posY)
        {
            posY = drawable_rect.top;
        }

        if (posX + width > drawable_rect.right)
        {
            posX = drawable_rect.right - width;
        }

        if (posY + height > drawable_rect.bottom)
        {
            posY = drawable_rect.bottom - height;
        }
    }

    @Override
    public void reset()
    {
        // The label overlay covers the element's box, with centred text, no stroke and the global
        // label font size. It is stored in `transform`, which the label-mode code and `syncLabel`
        // use.
        SignTextareaOverlay ltr = new SignTextareaOverlay(this);
        ltr.setX(posX);
        ltr.setY(posY);
        ltr.setWidth(width);
        ltr.setHeight(height);
        ltr.setAlign("center");
        ltr.updatePath();
        ltr.setFillColor(Color.parseColor("#646466"));
        ltr.setStrokeWidth(0);
        ltr.setFontSize(AnnotationDataMgr.getInstance().getLabelFontSize());

        // Level 60 gets the signature label text and 70 the initials label. Any other level leaves
        // the label text unset.
        switch (getLevel())
        {
            case 60:
                ltr.setText(AnnotationDataMgr.getInstance().getLabelSignature());
                break;
            case 70:
                ltr.setText(AnnotationDataMgr.getInstance().getLabelInitials());
                break;
            default:
                break;
        }

        transform = ltr;
    }

    protected void drawImage(Canvas c, boolean border, Paint p)
    {
        if (c == null)
        {
            return;
        }
        // Resolve the resource path first
        if (resourcePath == null || !fileExists(resourcePath))
        {
            if (getPageElement() != null)
            {
                resourcePath = getPageElement().getResourcePath(resourceName);
            } else if (getParent() != null && getParent().getPageElement() != null)
            {
                resourcePath = getParent().getPageElement().getResourcePath(resourceName);
            }
        }

        // Nothing is drawn, and the canvas is left untouched, when no file exists at the path;
        // `fileExists` also returns false for a null or empty path.
        if (!(fileExists(resourcePath) ||
                fileExists(resourcePath)))
        {
            return;
        }
        // The save/restore pair keeps the translate and rotate below from affecting later drawing
        // on the same canvas.
        c.save();
        Bitmap tmp = null;
        if (resourcePath != null)
        {
            tmp = (bitmap == null || bitmap.isRecycled()) ? BitmapFactory.decodeFile(resourcePath) : bitmap;

            if (tmp != null)
            {
                final Rect src = new Rect(0, 0, tmp.getWidth(), tmp.getHeight());
                Rect dst;
                if (scaled)
                {
                    // The destination rectangle is expressed relative to the centre because the
                    // canvas is moved to the centre and then rotated, so the image turns about its
                    // centre. Position (10,20), centre (60,45) and size 100×50 give
                    // (−50,−25,50,25).
                    dst = new Rect((int) (savedX - getCenter().x),
                            (int) (savedY - getCenter().y),
                            (int) (savedX - getCenter().x) + (int) (savedWidth),
                            (int) (savedY - getCenter().y) + (int) (savedHeight));
                } else
                {
                    dst = new Rect((int) (posX - getCenter().x),
                            (int) (posY - getCenter().y),
                            (int) (posX - getCenter().x) + (int) (getWidth()),
                            (int) (posY - getCenter().y) + (int) (getHeight()));

                }

                c.translate(getCenter().x, getCenter().y);
                c.rotate(getRotation());
                if (border)
                {
                    // The border mode first draws a rectangle 5 px larger on each side with paint
                    // `p`, behind the image. `drawAll` passes the highlight paint here.
                    c.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, p);
                    // The rounded outline is drawn only when `showBorder` is set and
                    // `getBorderPaint` returns a paint, which it does not at sign stage 0.
                    if (getBorderPaint() != null && showBorder) {
                        RectF bound = new RectF(dst);
                        c.drawRoundRect(bound, 3, 3, getBorderPaint());
                    }
                }
                c.drawBitmap(tmp, src, dst, bitmapPaint);
                // Keeping the decoded bitmap while selected lets repeated redraws skip decoding.
                if (getSelected() && bitmap != tmp) {
                    bitmap = tmp;
                }

                // A bitmap decoded just for this draw and not cached is recycled at once to free
                // its memory.
                if (bitmap != tmp && tmp != null && !tmp.isRecycled())
                    tmp.recycle();
            }

        }
        c.restore();
    }

    @Override
    public boolean isImageElement()
    {
        return true;
    }


    public void drawWithPaint(Canvas c, Paint p)
    {
        drawImage(c, true, p);
    }

    @SuppressLint("NewApi")
    public boolean fileExists(String fullFilePath)
    {
        if (TextUtils.isEmpty(fullFilePath))
            return false;
        File file = new File(fullFilePath);
        return file.exists();
    }

    /**
     * Puts the saved geometry back, so in scaled mode the size becomes the aspect-fit size. The
     * centre and path are then recomputed, and `updatePath` refreshes the saved values again.
     */
    public void restoreSaved()
    {
        posX = savedX;
        posY = savedY;
        width = savedWidth;
        height = savedHeight;
        updateCenter();

        updatePath();
    }

    public PointF getCenter()
    {
        return center;
    }

    public float getHeight()
    {
        return height;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    /**
     * Returns the stored path as is, without the page-element lookup that `drawImage` does.
     */
    public String getResourcePath2()
    {
        return resourcePath;
    }

    public int getRotation()
    {
        return rotation;
    }

    public float getWidth()
    {
        return width;
    }

    public float getX()
    {
        return posX;
    }

    public float getY()
    {
        return posY;
    }

    @Override
    public ShapeDrawStyle getDrawStyle()
    {
        return ShapeDrawStyle.Image;
    }

    /**
     * Removes the keys that `getDescription` writes itself from the shared attributes map, a
     * lasting change to the map. Each remaining pair becomes key="value" with a trailing space,
     * and the first also gets a leading space. For example, {id=a, class=b} gives ` id="a"
     * class="b" ` in the map's iteration order.
     */
    public String buildExtraAttributes()
    {
        if (attributes == null || attributes.size() == 0)
        {
            return "";
        }

        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");
        attributes.remove("preserveAspectRatio");
        attributes.remove("transform");
        attributes.remove("xlink:href");

        Boolean first = true;
        StringBuffer sb = new StringBuffer();
        if (attributes.size() == 0)
        {
            return "";
        }

        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            Object key = entry.getKey();
            String val = entry.getValue();

            if (first)
            {
                first = false;
                sb.append(String.format(Locale.US, " %s=\"%s\" ", key, val));

            } else
            {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", key, val));
            }
        }

        return sb.toString();
    }

    /**
     * The amount is subtracted, so `rotateBy(30)` from 0 leaves rotation at −30. The centre and
     * path are refreshed afterwards.
     */
    public void rotateBy(int amount)
    {
        this.rotation -= amount;
        updateCenter();
        updatePath();
    }

    @Override
    protected Paint getBorderPaint() {
        // At sign stage 0 there is no border, so callers must handle null.
        if (AnnotationDataMgr.getInstance().getSignStage() == 0)
            return null;
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 2);
            borderPaint.setColor(Color.parseColor("#5252E5"));
        }
        // An allowed signee gets a 2×density stroke and others a 1×density stroke, recomputed on
        // each call.
        if (isSigneeAllowed(getUniqueId())){
            borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 2);
            borderPaint.setColor(Color.parseColor("#5252E5"));
        } else {
            borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1);
            borderPaint.setColor(Color.parseColor("#C8C8C8"));
        }
        return borderPaint;
    }

    /**
     * Shifting the position by half the growth keeps the centre fixed. Width 100 at scale 1.5
     * moves posX back by 25 and makes the width 150. The label is scaled too, then realigned to
     * the new box.
     */
    public void scaleAroundCenter(float scale)
    {
        posX -= (scale - 1) * width / 2;
        posY -= (scale - 1) * height / 2;
        width *= scale;
        height *= scale;
        updateCenter();

        updatePath();

        if (transform != null)
        {
            transform.setScale(scale);
        }

        syncLabel();
    }

    /**
     * Copies this element's box onto the label overlay after any move or resize.
     */
    private void syncLabel()
    {
        if (transform != null) // label textarea
        {
            transform.setX(posX);
            transform.setY(posY);
            transform.setWidth(width);
            transform.setHeight(height);
        }
    }

    public void setCenter(PointF pt)
    {
        center = pt;
    }

    public void setHeight(float decimal)
    {
        this.height = decimal;
    }

    @Override
    public ElementType2 getType()
    {
        return ElementType2.svgImage;
    }

    public void setResourceName(String resName)
    {
        resourceName = resName;
    }

    public void setResourcePath(String path)
    {
        this.resourcePath = path;
    }

    public void setRotation(int degree)
    {
        this.rotation = degree;
    }

    public void setWidth(float decimal)
    {
        this.width = decimal;
    }

    public void setX(float decimal)
    {
        this.posX = decimal;
    }

    public void setY(float decimal)
    {
        this.posY = decimal;
    }

    public SignCheckboxElement createCheckbox()
    {
        SignCheckboxElement newEl = new SignCheckboxElement();

        newEl.copyFrom(this);

        // The box is checked unless the attribute is exactly "0", so a missing attribute (null)
        // counts as checked.
        String tmp = attributes.get("sign-checkbox-value");
        newEl.setChecked(!"0".equals(tmp));

        newEl.reset();

        return newEl;
    }

    public SignTitleElement createStamp()
    {
        SignTitleElement newEl = new SignTitleElement();

        newEl.copyFrom(this);

        // The stamp and date conversions call `reset()` after copying. The signature conversion
        // does not.
        newEl.reset();

        return newEl;
    }

    public SignatureElement createDate()
    {
        SignatureElement newEl = new SignatureElement();

        newEl.copyFrom(this);

        newEl.reset();

        return newEl;
    }

    public SvgSignatureElement createSignature()
    {
        SvgSignatureElement newEl = new SvgSignatureElement();

        newEl.copyFrom(this);

        return newEl;
    }

    /**
     * Completes the listener at once when callback is null. A lookup error still completes the
     * listener, after trying the anonymous temp svg directory.
     */
    @Override
    public void finishAll(final Interactor.Callback<Void> listener)
    {
        if (callback != null)
        {

            callback.getResourcePath(getUniqueId(), resourceName, new Interactor.Callback<String>()
            {
                @Override
                public void onCompleted(String resourcePath)
                {
                    SvgImageElement.this.resourcePath = resourcePath;
                    listener.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage)
                {
                    // The fallback path joins the temporary directory and the resource name by
                    // plain concatenation, with no separator added. It is used only if that file
                    // exists. Either way the listener still completes.
                    if (!TextUtils.isEmpty(AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath())) {
                        String annoTmpPath = AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath() + resourceName;
                        if (new File(annoTmpPath).exists()) {
                            resourcePath = annoTmpPath;
                        }
                    }
                    listener.onCompleted(null);
                }
            });
        } else {
            listener.onCompleted(null);
        }
    }

    @Override
    public void setScale(float ratio) {
        // Scales position and size about the origin rather than about the centre. Ratio 2 turns
        // position (10,20) into (20,40).
        posX = posX * ratio;
        posY = posY * ratio;
        width = width * ratio;
        height = height* ratio;
        updateCenter();

        updatePath();

        if (transform != null)
        {
            transform.setScale(ratio);
        }

        syncLabel();
    }

    @Override
    public void setSelected2(boolean selected2) {
        super.setSelected2(selected2);
        // Deselecting frees the cached bitmap, and the next draw decodes the file again.
        if (!selected2) {   // We should recycle this bitmap.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

        }
    }

    @Override
    public boolean collectFiles(ArrayList<String> fileNames, ArrayList<String> filePaths)
    {
        // Returns false when any argument or field is null. Otherwise it returns true even if the
        // file is missing, in which case nothing is added. Names and paths are appended in pairs
        // so their indexes line up.
        if (fileNames == null || filePaths == null || resourcePath == null || resourceName == null)
            return false;
        File existed = new File(resourcePath);
        if (existed.exists())
        {
            fileNames.add(resourceName);
            filePaths.add(resourcePath);
        }
        return true;
    }

    @Override
    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();
        // Geometry is truncated to ints and rotation is written about the centre. Then come the
        // display text, the href, the extra attributes, and the self-closing end.
        sb.append(String.format(Locale.US,
                "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\""
                        + " transform=\"rotate(%d, %d, %d)\" ",
                (int) posX, (int) posY, (int) width, (int) height, rotation, (int) center.x, (int) center.y));

        sb.append(getDisplayText());
        sb.append("xlink:href=\"");
        sb.append(resourceName == null ? "" : resourceName);
        sb.append("\"");


        // Builds the extra attributes, which also removes the listed keys from the element's
        // attribute map.
        String exts = buildExtraAttributes();
        if (exts.length() > 0)
        {
            sb.append(" ");
            sb.append(exts);
        }

        sb.append("/>");
        return sb.toString();
    }

    @Override
    public void copyFrom(SvgElement el)  {
        super.copyFrom(el);

        // The cast throws `ClassCastException` if the source is not an image element. The saved
        // geometry, cached bitmap and `showBorder` are not copied.
        SvgImageElement src_el = (SvgImageElement) el;

        posX = src_el.posX;
        posY = src_el.posY;
        width = src_el.width;
        height = src_el.height;
        rotation = src_el.rotation;
        center = src_el.center;
        resourceName = src_el.resourceName;
        resourcePath = src_el.resourcePath;
        scaled = src_el.scaled;
    }

    @Override
    public void drawContent(Canvas c)
    {
        drawImage(c, false, null);
    }

    @Override
    public void drawAll(Canvas c)
    {
        drawImage(c, true, getHighlightPaint());
    }

    @Override
    public void offset(float offsetX, float offsetY)
    {
        // Unlike `SignTextElement.offset`, there is no drawable-rectangle check here. The centre,
        // path and label are all refreshed after the move.
        posX += offsetX;
        posY += offsetY;
        updateCenter();

        updatePath();

        syncLabel();
    }

}
