// Stand-in for the maker's framework class kairo.android.ui.Links, written from this game's calls.
package kairo.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens web and store addresses outside the game. */
public final class Links {

    private Links() {
    }

    /** Shows the address in the app that handles it (browser, store); false when none could be started. */
    public static boolean open(String url) {
        IApplication app = IApplication.getInstance();
        if (app == null || url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            app.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
