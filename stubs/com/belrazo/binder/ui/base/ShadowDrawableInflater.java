/*
 * Stand-in for the device's boot class path under Robolectric (the host). MXResources is built with
 * Resources' public constructor, which takes the system class loader for the drawables it inflates
 * by class name (ProgressBar's AnimationScaleListDrawable); on a device that loader holds the
 * framework, under Robolectric it holds no instrumented framework. This loads those classes where the
 * framework's Drawable is. Registered in src/test/resources/robolectric.properties.
 */
package com.belrazo.binder.ui.base;

import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.graphics.drawable.DrawableInflater", isInAndroidSdk = false)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, Drawable.class.getClassLoader()).asSubclass(Drawable.class)
                .getConstructor().newInstance();
    }
}
