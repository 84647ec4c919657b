/*
 * Signature variant of the image element. It resolves the file and draws it rotated about its
 * centre like its parent, but decodes the bitmap on every draw and recycles it straight
 * afterwards, so no bitmap is ever cached. Its highlight uses the gray paint, and it reports the
 * signature draw style and a fixed level of 30. Because of that level, the parent's `reset()`
 * leaves the label text unset for this element.
 */
package com.annotation.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SvgSignatureElement extends SvgImageElement
{
    @Override
    public void drawImage(Canvas c, boolean border, Paint p)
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

        if (!(fileExists(resourcePath) ||
                fileExists(resourcePath)))
        {
            return;
        }
        c.save();
        Bitmap tmp = null;
        if (resourcePath != null)
        {
            // Always decodes from the file and ignores the parent's cache, so selection never
            // keeps a signature bitmap in memory.
            tmp = BitmapFactory.decodeFile(resourcePath);

            if (tmp != null)
            {
                final Rect src = new Rect(0, 0, tmp.getWidth(), tmp.getHeight());
                Rect dst;
                if (scaled)
                {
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
                
                // The canvas moves to the centre and rotates there, so the centre-relative
                // destination rectangle turns about the image's middle.
                c.translate(getCenter().x, getCenter().y);
                c.rotate(getRotation());
                if (border)
                {
                    c.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, p);
                    if (getBorderPaint() != null && showBorder) {
                        RectF bound = new RectF(dst);
                        c.drawRoundRect(bound, 3, 3, getBorderPaint());
                    }
                }

                c.drawBitmap(tmp, src, dst,bitmapPaint);

                // Every bitmap decoded for a draw is recycled immediately after use.
                if (tmp!=null && !tmp.isRecycled())
                    tmp.recycle();
            }

        }
        c.restore();
    }

    @Override
    protected Paint getHighlightPaint() {
        return getGrayPaint();
    }

    @Override
    public ShapeDrawStyle getDrawStyle()
    {
        return ShapeDrawStyle.Signature;
    }

    @Override
    public int getLevel()
    {
        return 30;
    }

}
