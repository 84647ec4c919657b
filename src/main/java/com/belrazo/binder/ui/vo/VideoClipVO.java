/*
 * Describes one video clip: its file path, background and thumbnail paths, width and height, start
 * time, length and name. Each field has a plain getter and setter. toString builds a readable dump
 * of every field through Commons Lang's ToStringBuilder.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VideoClipVO {
    private String path;
    private String backgroundPath;
    private String thumbnailPath;
    private int width;
    private int height;
    private long startTime;
    private long length;
    private String name;

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public int getHeight() {
        return height;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack. With the default style the
        // result is the fully qualified class name, an @ and a hash, then a bracketed list such as
        // [mPath=a.mp4,mBackgroundPath=<null>,…,mName=clip], with null fields shown as <null>.
        ToStringBuilder tsb = new ToStringBuilder(this).append("mPath", path).append("mBackgroundPath", backgroundPath)
                .append("mThumbnailPath", thumbnailPath).append("mWidth", width).append("mHeight", height)
                .append("mStartTime", startTime).append("mLength", length).append("mName", name);
        return tsb.toString();
    }
}
