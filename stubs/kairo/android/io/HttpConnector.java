// Stand-in for the maker's framework class kairo.android.io.HttpConnector, written from this game's calls.
package kairo.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kairo.android.util.DataIO;

/** One HTTP request at a time over HttpURLConnection; the last URL and status are kept for error reports. */
public final class HttpConnector {

    private static String lastUrl;
    private static int lastStatus;

    private HttpConnector() {
    }

    /**
     * Sends a GET (post false) or a POST of body (post true) to url and returns the response body. A status other
     * than 2xx, or a failed connection, throws ConnectionException.
     */
    public static byte[] request(String url, byte[] body, boolean post) throws IOException {
        synchronized (HttpConnector.class) {
            lastUrl = url;
            lastStatus = 0;
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            throw new ConnectionException("cannot connect: " + url, e.toString());
        }
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                byte[] payload = body != null ? body : new byte[0];
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(payload);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            synchronized (HttpConnector.class) {
                lastStatus = status;
            }
            if (status < 200 || status >= 300) {
                throw new ConnectionException("HTTP " + status, status + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                return DataIO.readAll(in);
            } finally {
                in.close();
            }
        } catch (ConnectionException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectionException("request failed: " + url, e.toString());
        } finally {
            connection.disconnect();
        }
    }

    /** The URL of the latest request, or null before any. */
    public static synchronized String lastUrl() {
        return lastUrl;
    }

    /** The HTTP status of the latest request; 0 when it got no answer. */
    public static synchronized int lastStatus() {
        return lastStatus;
    }
}
