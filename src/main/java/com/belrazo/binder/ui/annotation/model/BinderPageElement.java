package com.belrazo.binder.ui.annotation.model;

/**
 * Base page element with a public type and SVG tag; the resource methods here give fixed answers.
 */
public class BinderPageElement {
    // type of this element
    public int mType;

    // tag of this element
    public String mSvgTag = null;

    public String getSvgTag() {
        return mSvgTag;
    }

    /**
     * get the type of this element.
     *
     * @return element type.
     */
    public int getType() {
        return mType;
    }

    /**
     * check if the resource is available; always true here.
     *
     * @param name of the resource
     * @return true
     */
    public boolean hasResource(String name) {
        // Reports every name as present even though getResourcePath below returns null.
        boolean ret = true;

        return ret;
    }

    /**
     * get the resource path in the local file system; not available here.
     *
     * @param name of the resource
     * @return null
     */
    public String getResourcePath(String name) {
        return null;
    }
}
