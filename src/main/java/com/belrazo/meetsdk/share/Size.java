/*
 * Mutable width and height pair in longs, empty when either side is not positive.
 */
package com.belrazo.meetsdk.share;

public class Size {
    public long width = 0L;
    public long height = 0L;

    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size(long width, long height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies both fields; a null argument throws NullPointerException.
     */
    public Size(Size size) {
        this.width = size.width;
        this.height = size.height;
    }

    /**
     * Overloads equals rather than overriding equals(Object), so collections and equals(Object)
     * still compare by identity.
     */
    public boolean equals(Size size) {
        return this.width == size.width && this.height == size.height;
    }

    public boolean isEmpty() {
        // For example (0:5) and (-1:3) are empty, while (1:1) is not.
        if (this.width <= 0 || this.height <= 0)
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        // Formats as "(width:height)", for example "(640:480)".
        return "(" + this.width + ":" + this.height + ")";
    }
}
