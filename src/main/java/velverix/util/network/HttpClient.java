/*
 * Sends one POST with a JSON or form body and records the status code and reply text on the
 * instance. Both public methods share one private routine that differs only in Content-Type.
 * getResponseCode and getResponse reflect only the latest call; before any call, the code is -1.
 */
package velverix.util.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * POSTs one request to the backend and keeps the reply's code and body.
 */
public class HttpClient {
    /**
     * Applies separately to connecting and to each read, so a slow, trickling reply can take
     * longer than 15 seconds overall.
     */
    private static final int TIMEOUT_MS = 15000;
    Context context = null;
    private int responseCode = -1;
    private String response = "";

    public HttpClient(Context context) {
        this.context = context;
    }

    public void sendJson(String url, String body, Map<String, String> headers) throws Exception {
        send(url, body, "application/json", headers);
    }

    public void sendForm(String url, String body, Map<String, String> headers) throws Exception {
        send(url, body, "application/x-www-form-urlencoded", headers);
    }

    private void send(String url, String body, String contentType, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the custom headers, so a Content-Type in headers overrides it.
            connection.setRequestProperty("Content-Type", contentType);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            responseCode = connection.getResponseCode();
            // For codes of 400 and above the body sits in the error stream, and getInputStream
            // would throw.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getErrorStream can return null when there is no body, which leaves the response text
            // empty.
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                in.close();
            }
            // Decoded as UTF-8 whatever charset the server declares.
            response = reply.toString("UTF-8");
        } finally {
            // An exception from any step reaches the caller after the connection closes;
            // responseCode then keeps its earlier value if the failure came before it was read.
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
