/*
 * Carries the URL, an optional byte body with its content type, extra headers and the timeout that
 * HttpClient's get and put copy onto a connection.
 */
package com.evrizo.mobile.android.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/*
 * Http request
 */
public class HttpRequest {

    /**
     * Non-static inner class; HttpClient reads name and value directly through package access.
     */
    public class Header2 {
        String name;
        String value;

        Header2(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private URL url;
    private byte[] body;
    /**
     * Starts empty and has no setter, so HttpClient falls back to application/json.
     */
    private String accept = "";
    private String contentType;
    /**
     * Kept in insertion order with duplicates; each is sent with addRequestProperty, so a repeated
     * name becomes several values.
     */
    private ArrayList<Header2> headers = new ArrayList<>();
    private int timeout;

    // Constructor
    public HttpRequest(String url, byte[] body, int timeout) throws MalformedURLException {
        this.url = new URL(url);
        this.body = body;
        this.timeout = timeout;
    }



    // Add header
    public void addHeader(String name, String value) {
        Header2 header = new Header2(name, value);
        headers.add(header);
    }

    // Get accept
    public String getAccept() {
        return accept;
    }

    // Get body
    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    // Get headers
    public ArrayList<Header2> getHeaders() {
        // Returns the internal list itself, so changes the caller makes alter what is sent.
        return headers;
    }

    // Get URL
    public URL getUrl() {
        return url;
    }

    // Get timeout
    public int getTimeout() {
        return timeout;
    }

    /**
     * The constructor leaves contentType null; only this method sets it, together with the body.
     */
    public void setBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    // Set timeout
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
