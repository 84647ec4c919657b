/*
 * Check box whose box drawable takes the branding color whenever it is enabled, checked or not,
 * and the disabled color otherwise. The tint is reapplied on every drawable-state change through
 * AndroidUtils.tint. The drawable comes from getButtonDrawable on API 23 and up. On older releases
 * it is read by reflection from CompoundButton's mButtonDrawable field, which findField locates up
 * the class chain.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.lang.reflect.Field;

public class BrandingCheckBox3 extends AppCompatCheckBox {
    private static final String TAG = BrandingCheckBox3.class.getSimpleName();

    public BrandingCheckBox3(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The checked state is not consulted here; only enabled decides the color.
        if (isEnabled() ) {
            AndroidUtils.tint(getTintableDrawable(), OrgBranding.getInstance().getBrandingColor());
        } else {
            AndroidUtils.tint(getTintableDrawable(), OrgBranding.getInstance().getDisabledColor());
        }
    }

    private Drawable getTintableDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getButtonDrawable();
        } else {
            // Old workaround for older API levels
            try {
                // Before API 23 the drawable is taken straight from the field; an access failure
                // prints the trace and the method returns null, and a field that cannot be found
                // makes findField throw.
                final Field mButtonDrawableField = findField(CompoundButton.class, "mButtonDrawable");
                mButtonDrawableField.setAccessible(true);
                return (Drawable) mButtonDrawableField.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public BrandingCheckBox3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks from type up through its superclasses and returns the first declared field with this
     * name; if none has it, a RuntimeException names the field and the starting class.
     */
    private Field findField(Class<?> type, String name) {
        Class c = type;
        do {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        } while (c != null);

        throw new RuntimeException("Field '" + name + "' not found on class " + type);
    }
}
