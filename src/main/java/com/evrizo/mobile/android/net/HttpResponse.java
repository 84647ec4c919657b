/*
 * Holds a response's status code and message with its unread body stream, and turns that stream
 * into a String when readBody is called.
 */
package com.evrizo.mobile.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * Http response
 */
public class HttpResponse {

    private int statusCode = 0;
    private String body = null;
    private String message = null;
    /**
     * Open body stream from HttpClient; it is null when an error status came with no error stream.
     */
    private InputStream stream;

    // Constructor
    public HttpResponse(int statusCode, String message, InputStream stream) {
        this.statusCode = statusCode;
        this.stream = stream;
        this.message = message;
    }

    // Read stream
    private String readStream(InputStream stream) throws IOException {
        String body = "";
        if(stream == null){
            return "";
        }
        // Without a charset argument the reader decodes with the platform default, UTF-8 on
        // Android, whatever charset the server declared.
        InputStreamReader sr = new InputStreamReader(stream);
        char[] buffer = new char[1 * 2000];
        int size = -1;
        try {
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 2000 characters is appended in order.
            while ((size = sr.read(buffer)) > 0) {
                String mune = String.copyValueOf(buffer, 0, size);
                body += mune;
                buffer = new char[1 * 2000];
            }
            // The stream is closed only after a full read; a read error leaves it open and
            // rethrows with the cause's message.
            stream.close();
        } catch (IOException e) {
            throw new IOException("Error reading from InputStream : "
                    + e.getMessage());
        }

        return body;
    }

    // Set content type
    public void setContentType(String contentType) {
    }

    // Read body
    public String readBody() throws IOException {
        // The first call consumes and closes the stream, so call it once and keep the returned
        // text.
        body = readStream(stream);
        return body;
    }

    // Get status code
    public int getStatusCode() {
        return statusCode;
    }
    public String getMessage()
    {
        // Never returns null: a missing status message becomes an empty string.
        if (message == null)
        {
            return "";
        }
        else
        {
            return message;
        }
    }
}
