// Stand-in for the maker's framework class kairo.android.io.ConnectionException, written from this game's calls.
package kairo.android.io;

import java.io.IOException;

/** A failed HTTP exchange of HttpConnector. lastDetail() tells the detail of the latest one. */
public class ConnectionException extends IOException {

    private static String lastDetail;

    public ConnectionException(String message, String detail) {
        super(message);
        setLastDetail(detail);
    }

    private static synchronized void setLastDetail(String detail) {
        lastDetail = detail;
    }

    /** The detail of the latest failure (the server's status line or the cause), or null before any. */
    public static synchronized String lastDetail() {
        return lastDetail;
    }
}
