/*
 * A sign text element that differs only by reporting drawing level 80.
 */
package com.annotation.svg;

public class SignBadgeElement extends SignTextElement {

    @Override
    public int getLevel() {
        return 80;
    }
}
