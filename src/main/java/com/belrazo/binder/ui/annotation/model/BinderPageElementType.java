/*
 * Integer codes for kinds of page element, rising in steps of ten (0x0A) from the undefined code
 * zero.
 */
package com.belrazo.binder.ui.annotation.model;

public interface BinderPageElementType {
    public static final int PAGE_ELEMENT_TYPE_UNDEFINED     = 0x00000000;
    public static final int PAGE_ELEMENT_TYPE_ARROW         = 0x0000000A;
    public static final int PAGE_ELEMENT_TYPE_DOUBLE_ARROW  = 0x00000014;
    public static final int PAGE_ELEMENT_TYPE_SIGNATURE     = 0x0000001E;
    public static final int PAGE_ELEMENT_TYPE_AUDIO_TAG     = 0x00000028;
    public static final int PAGE_ELEMENT_TYPE_TEXT_TAG      = 0x00000032;

}
