/*
 * A runtime-retained annotation for methods, carrying one optional string value.
 */
package com.belrazo.binder.model.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(
        value = RetentionPolicy.RUNTIME
)
@Target(
        value = ElementType.METHOD
)
public @interface SdkProperty {
    String value() default "";
}
