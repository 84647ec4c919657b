package com.belrazo.binder.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * The round avatar of someone without a picture: the initials placeholder cut to a circle.
 */
public class CirclePlaceholder extends AvatarPlaceholder {
    private final Path circle = new Path();

    public CirclePlaceholder(String initials) {
        super(initials);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        circle.reset();
        circle.addCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(circle);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
