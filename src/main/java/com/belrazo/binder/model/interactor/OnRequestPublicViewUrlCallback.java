/*
 * Result of a public view URL request: the URL, short URL and unique code, or an error code and
 * message.
 */
package com.belrazo.binder.model.interactor;

public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String url, String shortUrl, String uniqueCode);

    void onRequestPublicViewUrlFailed(int errorCode, String errorMessage);
}
