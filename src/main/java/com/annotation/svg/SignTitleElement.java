/*
 * A signature element that differs only by reporting drawing level 70.
 */
package com.annotation.svg;

public class SignTitleElement extends SignatureElement {
    @Override
    public int getLevel() {
        return 70;
    }
}
