package com.evrizo.mobile.android;

/**
 * A picked file ready for upload: its display name and the path of its local copy.
 */
public class FileInfo {
    private final String name;
    private final String path;

    public FileInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
