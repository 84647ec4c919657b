/*
 * Adds a comment's position index on the page and its x and y coordinates, each read as a long
 * property and narrowed to int.
 */
package com.belrazo.binder.model.entity;

public class BinderPositionComment extends BinderComment {

    public int getPagePosition() {
        return (int) super.getPropertyLongValue("position_comment_index");
    }

    public int getX() {
        return (int) super.getPropertyLongValue("x");
    }

    public int getY() {
        return (int) super.getPropertyLongValue("y");
    }

}
