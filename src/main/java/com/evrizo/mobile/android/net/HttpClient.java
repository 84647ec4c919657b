/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and hands back an HttpResponse holding
 * the status code, status message and an open body stream. Each public method first calls
 * EvrizoUtils.checkNotMainThread and checkConnectivity, then picks a private worker by scheme.
 * Workers given an HttpRequest apply its timeout, Accept value, extra headers and byte body, while
 * workers given a URL string send a String body as UTF-8 and set no timeouts. All workers ask for
 * gzip, write any body before connecting, open the body through openResponseStream, pass a Warning
 * header containing 701 BCS to EvrizoAlertsManager, and rethrow failures as IOException. One
 * lazily created instance is shared.
 */
package com.evrizo.mobile.android.net;

import android.text.TextUtils;

import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

//Network Library
public class HttpClient {

    /**
     * Shared instance, created on the first getInstance call; the class holds no other state, so
     * each request is independent of the others.
     */
    private static HttpClient instance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private HttpClient() {
    }

    // Get instance
    public static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();

        return instance;
    }

    // Perform HTTP
    private HttpResponse performHttp(HttpRequest request, String method)
            throws IOException {

        // openConnection only builds the connection object for the URL's scheme; nothing is sent
        // until the output stream is opened or connect runs.
        URLConnection connection = request.getUrl().openConnection();
        // Checking before the try means the catch block's cast to HttpURLConnection cannot fail;
        // an https URL also passes, since HttpsURLConnection extends HttpURLConnection.
        if (!(connection instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setInstanceFollowRedirects(true);
            // The request's timeout, in milliseconds, limits both the connect and each read; 0
            // waits without limit.
            httpConnection.setConnectTimeout(request.getTimeout());
            httpConnection.setReadTimeout(request.getTimeout());
            // HttpRequest starts accept as an empty string and has no setter, so this branch
            // normally sends application/json unless a custom header below adds another Accept
            // value.
            if (!TextUtils.isEmpty(request.getAccept()))
                httpConnection.setRequestProperty("Accept",
                        request.getAccept());
            else
                httpConnection.setRequestProperty("Accept",
                        "application/json");
            // openResponseStream unwraps any body whose Content-Encoding names gzip, so this
            // header and that method belong together.
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpConnection.setRequestProperty("Accept-Charset", "utf-8");

            // Add header
            for (HttpRequest.Header2 header : request.getHeaders())
                httpConnection.addRequestProperty(header.name, header.value);

            // Set request method
            httpConnection.setRequestMethod(method);

            // Send body
            if (request.getBody() != null && request.getBody().length > 0) {
                // Content-Length is the exact size of the byte array written below; a null or
                // empty body skips the whole block, so no output stream, length or Content-Type is
                // sent, e.g. for a GET with a zero-length body.
                httpConnection.setRequestProperty("Content-Length", ""
                        + Integer.toString(request.getBody().length));
                if (!TextUtils.isEmpty(request.getContentType()))
                    httpConnection.setRequestProperty("Content-Type",
                            request.getContentType());
                // setDoOutput must come before getOutputStream, which otherwise throws; opening
                // the output stream connects and sends the headers, so every header must already
                // be set by this point.
                httpConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        httpConnection.getOutputStream());
                wr.write(request.getBody());
                wr.flush();
                // Closing the writer ends the request body; the connect call that follows is
                // ignored on a connection that is already open.
                wr.close();
            }

            // Connect
            httpConnection.connect();

            // Read response
            InputStream stream = openResponseStream(httpConnection);

            // Headers are inspected only after openResponseStream, whose getResponseCode call has
            // already waited for the response.
            Map<String,List<String>> hedMap = httpConnection.getHeaderFields();
            if(hedMap.containsKey("Warning")){
                List<String> warnings = hedMap.get("Warning");
                if(warnings != null){
                    for(String warning : warnings){
                        // Each Warning value containing 701 BCS adds one alert, but the text
                        // passed is getHeaderField("Warning"), which yields a single Warning value
                        // rather than the matching one, so two matching values add two alerts with
                        // the same text.
                        if(warning.contains("701 BCS")){
                            EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name(),httpConnection.getHeaderField("Warning"),false);
                        }
                    }
                }
            }
            // Create response
            HttpResponse response = new HttpResponse(httpConnection.getResponseCode(),
                    httpConnection.getResponseMessage(), stream);

            // Set content type
            response.setContentType(httpConnection.getContentType());
            // The response keeps the open body stream and the connection is not disconnected here;
            // the caller's readBody reads and closes the stream.
            return response;

        } catch (Exception e) {
            // Every exception in the try, including a SocketTimeoutException from the timeouts
            // above, is rethrown as a plain IOException carrying only this message, so callers
            // cannot tell the cause by type.
            String message = "Error connecting : " + e.getMessage();
            // The server's status text is appended when there is one, e.g. "Error connecting : ...
            // -> Not Found"; getResponseMessage can itself throw on a connection that never got a
            // response, and that exception then leaves the method instead.
            if (!TextUtils.isEmpty(((HttpURLConnection) connection)
                    .getResponseMessage()))
                message += " -> " + ((HttpURLConnection) connection).getResponseMessage();
            throw new IOException(message);
        }
    }

    // Perform HTTP url
    private HttpResponse performHttpUrl(String url, String method, String body,
                                        String contentType) throws IOException {

        // Unlike performHttp, this worker parses the string itself, sets no connect or read
        // timeout and sends no caller headers; new URL throws MalformedURLException, an
        // IOException, for an unparseable string.
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setInstanceFollowRedirects(true);
            // Accept is always application/json here; the URL-string methods offer no way to ask
            // for another type.
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpConnection.setRequestProperty("Accept-Charset", "utf-8");

            // Set request method
            httpConnection.setRequestMethod(method);

            // Send body
            if (!TextUtils.isEmpty(body)) {
                // getBytes() uses the platform default charset, UTF-8 on Android, so the length
                // matches the UTF-8 bytes written below; e.g. the body {"a":"é"} is 9 characters
                // but 10 bytes.
                httpConnection.setRequestProperty("Content-Length",
                        ""
                                + Integer.toString(body.getBytes().length));
                // A null or empty contentType leaves Content-Type unset.
                if(!TextUtils.isEmpty(contentType))
                    httpConnection.setRequestProperty("Content-Type", contentType);
                // Reached only for a non-empty body string, so deleteUrl and getUrl, which pass
                // null, never open an output stream.
                httpConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        httpConnection.getOutputStream());
                wr.write(body.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            }

            // Connect
            httpConnection.connect();

            // Read response
            InputStream stream = openResponseStream(httpConnection);

            Map<String,List<String>> hedMap = httpConnection.getHeaderFields();
            if(hedMap.containsKey("Warning")){
                List<String> warnings = hedMap.get("Warning");
                if(warnings != null){
                    for(String warning : warnings){
                        if(warning.contains("701 BCS")){
                            EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name(),httpConnection.getHeaderField("Warning"),false);
                        }
                    }
                }
            }


            // Create response
            HttpResponse response = new HttpResponse(httpConnection.getResponseCode(),
                    httpConnection.getResponseMessage(), stream);

            // Set content type
            response.setContentType(httpConnection.getContentType());
            return response;

        } catch (Exception e) {
            String message = "Error connecting : " + e.getMessage();
            if (!TextUtils.isEmpty(((HttpURLConnection) connection)
                    .getResponseMessage()))
                message += " -> " + ((HttpURLConnection) connection).getResponseMessage();
            throw new IOException(message);
        }
    }

    // Perform HTTPS
    private HttpResponse performHttps(HttpRequest request, String method)
            throws IOException {

        URLConnection connection = request.getUrl().openConnection();
        // An http: URL yields a plain HttpURLConnection and is rejected here, which is why get and
        // put pick this worker only for the https protocol.
        if (!(connection instanceof HttpsURLConnection))
            throw new IOException("Not an HTTPS connection");

        try {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            httpsConnection.setAllowUserInteraction(false);
            httpsConnection.setInstanceFollowRedirects(true);
            // Timeouts, headers and body handling mirror performHttp; only the connection type
            // differs.
            httpsConnection.setConnectTimeout(request.getTimeout());
            httpsConnection.setReadTimeout(request.getTimeout());
            if (!TextUtils.isEmpty(request.getAccept()))
                httpsConnection.setRequestProperty("Accept",
                        request.getAccept());
            else
                httpsConnection.setRequestProperty("Accept",
                        "application/json");

            httpsConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpsConnection.setRequestProperty("Accept-Charset", "utf-8");

            // Add header
            for (HttpRequest.Header2 header : request.getHeaders())
                httpsConnection.addRequestProperty(header.name, header.value);

            // Set request method
            httpsConnection.setRequestMethod(method);

            // Send body
            if (request.getBody() != null && request.getBody().length > 0) {
                httpsConnection.setRequestProperty("Content-Length", ""
                        + Integer.toString(request.getBody().length));
                if(!TextUtils.isEmpty(request.getContentType()))
                    httpsConnection.setRequestProperty("Content-Type",
                            request.getContentType());
                httpsConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        httpsConnection.getOutputStream());
                wr.write(request.getBody());
                wr.flush();
                wr.close();
            }

            // Connect
            httpsConnection.connect();

            // Read response
            InputStream stream = openResponseStream(httpsConnection);

            Map<String,List<String>> hedMap = httpsConnection.getHeaderFields();
            if(hedMap.containsKey("Warning")){
                List<String> warnings = hedMap.get("Warning");
                if(warnings != null){
                    for(String warning : warnings){
                        if(warning.contains("701 BCS")){
                            EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name(),httpsConnection.getHeaderField("Warning"),false);
                        }
                    }
                }
            }

            // Create response
            HttpResponse response = new HttpResponse(httpsConnection
                    .getResponseCode(), httpsConnection.getResponseMessage(),
                    stream);
            // Set content type
            response.setContentType(httpsConnection.getContentType());

            return response;

        } catch (Exception e) {
            String message = "Error connecting : " + e.getMessage();
            // The cast cannot fail because the type was checked before the try.
            if (!TextUtils.isEmpty(((HttpsURLConnection) connection)
                    .getResponseMessage()))
                message += " -> "
                        + ((HttpsURLConnection) connection).getResponseMessage();
            throw new IOException(message);
        }
    }

    // Perform HTTPS url
    private HttpResponse performHttpsUrl(String url, String method,
                                         String body, String contentType) throws IOException {

        // Same flow as performHttpUrl, but only URLs that open an HttpsURLConnection are accepted.
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpsURLConnection))
            throw new IOException("Not an HTTPs connection");

        try {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            httpsConnection.setAllowUserInteraction(false);
            httpsConnection.setInstanceFollowRedirects(true);
            httpsConnection.setRequestProperty("Accept", "application/json");
            httpsConnection.setRequestProperty("Accept-Charset", "utf-8");
            httpsConnection.setRequestProperty("Accept-Encoding", "gzip");

            // Set request method
            httpsConnection.setRequestMethod(method);

            // Send body
            if (!TextUtils.isEmpty(body)) {
                httpsConnection.setRequestProperty("Content-Length", ""
                        + Integer.toString(body.getBytes().length));
                // Unlike the other workers, Content-Type is set here even when contentType is null
                // or empty.
                httpsConnection.setRequestProperty("Content-Type", contentType);
                httpsConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        httpsConnection.getOutputStream());
                wr.write(body.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            }

            // Connect
            httpsConnection.connect();

            // Read response
            InputStream stream = openResponseStream(httpsConnection);


            Map<String,List<String>> hedMap = httpsConnection.getHeaderFields();
            if(hedMap.containsKey("Warning")){
                List<String> warnings = hedMap.get("Warning");
                if(warnings != null){
                    for(String warning : warnings){
                        if(warning.contains("701 BCS")){
                            EvrizoAlertsManager.getInstance().addErrorAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name(),httpsConnection.getHeaderField("Warning"),false);
                        }
                    }
                }
            }

            // Create response
            HttpResponse response = new HttpResponse(httpsConnection.getResponseCode(),
                    httpsConnection.getResponseMessage(), stream);

            // Set content type
            response.setContentType(httpsConnection.getContentType());

            return response;

        } catch (Exception e) {
            String message = "Error connecting : " + e.getMessage();
            if (!TextUtils.isEmpty(((HttpsURLConnection) connection).getResponseMessage()))
                message += " -> " + ((HttpsURLConnection) connection).getResponseMessage();
            throw new IOException(message);
        }
    }


    /**
     * Codes below 400 are read from the input stream and error codes from getErrorStream, which
     * may be null; gzip-encoded bodies are unwrapped in both cases.
     */
    private static InputStream openResponseStream(HttpURLConnection connection) throws IOException {
        String contentEncoding = connection.getContentEncoding();
        // getResponseCode waits for the status line; codes of 400 and up take the error stream,
        // e.g. 200 reads getInputStream while 404 or 500 reads getErrorStream.
        InputStream stream = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                ? connection.getInputStream() : connection.getErrorStream();
        // contains matches gzip anywhere in the header value; a null error stream is returned
        // unchanged, and HttpResponse turns it into an empty body.
        return stream != null && contentEncoding != null && contentEncoding.contains("gzip")
                ? new GZIPInputStream(stream) : stream;
    }

    // Check This Device Connected to Internet  or not
    private void checkConnectivity() throws IOException {
        // Only EvrizoUtils.hasInternetAccess decides; when it reports no access the request fails
        // before any URL is parsed.
        if (EvrizoUtils.hasInternetAccess()) {
            // This device is connected to wifi or cellular service, allow
            // setting up data connection
        } else
            throw new IOException("Internet not available");
    }


    /*
     * Public methods
     */

    // DELETE url
    public HttpResponse deleteUrl(String url) throws IOException {
        // Both checks run before the URL is examined, so they apply even to an empty URL that
        // would just return null.
        EvrizoUtils.checkNotMainThread();
        checkConnectivity();
        HttpResponse response = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:"))
                response = performHttpUrl(url, "DELETE", null, null);
            else if (url.startsWith("https:"))
                response = performHttpsUrl(url, "DELETE", null, null);
        }

        // null means the URL was empty or had no recognised scheme; an HTTP error status still
        // comes back as a response.
        return response;
    }

    // GET
    public HttpResponse get(HttpRequest request) throws IOException {
        // request must not be null; its URL is always set, since HttpRequest's constructor either
        // parses it or throws.
        EvrizoUtils.checkNotMainThread();
        checkConnectivity();
        if (request.getUrl() != null) {
            // java.net.URL stores the protocol in lowercase, so the scheme's case in the original
            // string does not matter here, unlike in the string-based methods.
            if (request.getUrl().getProtocol().equals("http"))
                return performHttp(request, "GET");
            else if (request.getUrl().getProtocol().equals("https"))
                return performHttps(request, "GET");
        }

        // Returned for any other protocol, e.g. ftp.
        return null;
    }

    // GET url
    public HttpResponse getUrl(String url) throws IOException {
        // Sends no body and uses the connection's default timeouts.
        EvrizoUtils.checkNotMainThread();
        checkConnectivity();
        HttpResponse response = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:"))
                response = performHttpUrl(url, "GET", null, null);
            else if (url.startsWith("https:"))
                response = performHttpsUrl(url, "GET", null, null);
        }

        return response;
    }

    // POST
    public HttpResponse postUrl(String url, String body, String contentType)
            throws IOException {
        // body is sent as UTF-8 by the worker; an empty body sends a POST with no body and no
        // Content-Length.
        EvrizoUtils.checkNotMainThread();
        checkConnectivity();

        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:"))
                return performHttpUrl(url, "POST", body, contentType);
            else if (url.startsWith("https:"))
                return performHttpsUrl(url, "POST", body, contentType);
        }

        return null;
    }

    // PUT
    public HttpResponse put(HttpRequest request) throws IOException {
        // Same routing as get; the body and content type come from the request's constructor or
        // setBody.
        EvrizoUtils.checkNotMainThread();
        checkConnectivity();
        if (request.getUrl() != null) {
            if (request.getUrl().getProtocol().equals("http"))
                return performHttp(request, "PUT");
            else if (request.getUrl().getProtocol().equals("https"))
                return performHttps(request, "PUT");
        }

        return null;
    }

    // PUT url
    public HttpResponse putUrl(String url, String body, String contentType)
            throws IOException {
        // String-based counterpart of put, with the same scheme matching as deleteUrl.
        EvrizoUtils.checkNotMainThread();
        checkConnectivity();

        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:"))
                return performHttpUrl(url, "PUT", body, contentType);
            else if (url.startsWith("https:"))
                return performHttpsUrl(url, "PUT", body, contentType);
        }

        return null;
    }



}
