// Stand-in for the maker's framework class kairo.android.ui.UiException, written from this game's calls.
package kairo.android.ui;

/** A failure of the user-interface layer (drawing, images, dialogs); keeps the detail of the last one raised. */
public class UiException extends RuntimeException {

    private static String lastDetail = "";

    public UiException(String message, String detail) {
        super(message);
        lastDetail = detail == null ? "" : detail;
    }

    /** The detail text of the most recent UiException. */
    public static String lastDetail() {
        return lastDetail;
    }
}
