package com.belrazo.binder.ui.location;

import java.io.Serializable;

/**
 * Carries one location: its title, address and coordinates, a distance, and file paths set later.
 * It is Serializable so it can travel in an Intent extra.
 */
public class MXPlace implements Serializable, Comparable<MXPlace> {
    private String address;
    private double distance;
    private double latitude;
    private double longitude;
    private String originalPath;
    private String thumbnailPath;
    private String title;

    public MXPlace() {
        super();
    }

    public String getAddress() {
        return this.address;
    }

    public double getDistance() {
        return this.distance;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Built for logging. Null fields print as "null".
     */
    public String toString() {
        return "MXPlace{title=\'" + this.title + "\', address=\'" + this.address + "\', latitude=" + this.latitude + ", longitude=" + this.longitude + ", distance=" + this.distance + ", originalPath=\'" + this.originalPath + "\', thumbnailPath=\'" + this.thumbnailPath + "\'}";
    }

    /**
     * Orders places by distance truncated to int. For example, 3.9 and 3.1 both become 3 and
     * compare as equal, while 4.0 sorts after them. Casting a double beyond int range clamps it to
     * Integer.MAX_VALUE or MIN_VALUE.
     */
    @Override
    public int compareTo(MXPlace other) {
        Integer ownDistance = Integer.valueOf(((int) this.distance));
        return ownDistance.compareTo(Integer.valueOf(((int) other.distance)));
    }
}
