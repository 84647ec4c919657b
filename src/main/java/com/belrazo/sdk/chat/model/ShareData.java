/*
 * Carries the two links that the file and folder share calls return; the constructor takes the
 * share link first, then the download link.
 */
package com.belrazo.sdk.chat.model;

public class ShareData {
    private final String shareLink;
    private final String downloadLink;

    public ShareData(String shareLink, String downloadLink) {
        this.shareLink = shareLink;
        this.downloadLink = downloadLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getShareLink() {
        return shareLink;
    }
}
