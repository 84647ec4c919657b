package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.drawable.AvatarPlaceholder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * A person's avatar: their picture (a URL or a local path) or, without one, their initials; an
 * online dot at the lower right when presence is shown.
 */
public class MXAvatarImageView extends AvatarView {
    private boolean presence;
    private final Paint presencePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presencePaint.setColor(0xFF43A047);
    }

    /**
     * Shows the picture at url, with the initials until it has loaded or when there is none.
     */
    public void setAvatarPicture(String url, String initials) {
        AvatarPlaceholder placeholder = new AvatarPlaceholder(initials);
        if (TextUtils.isEmpty(url)) {
            Glide.with(getContext()).clear(this);
            setImageDrawable(placeholder);
            return;
        }
        Glide.with(getContext()).load(url).apply(RequestOptions.placeholderOf(placeholder).error(placeholder)).into(this);
    }

    public void setAvatarPicture2x(String url, String initials) {
        setAvatarPicture(url, initials);
    }

    /**
     * 0 shows the bare placeholder.
     */
    public void setAvatarPictureResource(int resId) {
        Glide.with(getContext()).clear(this);
        if (resId == 0) {
            setImageDrawable(new AvatarPlaceholder(null));
        } else {
            setImageResource(resId);
        }
    }

    /**
     * A picture given as encoded image bytes, e.g. a device contact's photo.
     */
    public void setImageByte(byte[] bytes, String initials) {
        Glide.with(getContext()).clear(this);
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            setImageDrawable(new AvatarPlaceholder(initials));
        } else {
            setImageBitmap(bitmap);
        }
    }

    public void showPresence(boolean show) {
        presence = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (presence) {
            float r = Math.min(getWidth(), getHeight()) / 8f;
            presencePaint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() - r - 1, getHeight() - r - 1, r + 1, presencePaint);
            presencePaint.setColor(0xFF43A047);
            canvas.drawCircle(getWidth() - r - 1, getHeight() - r - 1, r, presencePaint);
        }
    }
}
