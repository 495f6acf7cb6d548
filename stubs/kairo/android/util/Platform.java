// Stand-in for the maker's framework class kairo.android.util.Platform, written from this game's calls.
package kairo.android.util;

import android.content.res.Configuration;
import android.graphics.Paint;

/**
 * Layout switches for the device the game runs on. The game draws on a 240x240 layout; these flags pick its
 * variants. Screen switches come from the device's configuration, text switches from the language in use
 * (Localization) and from the metrics of the default font.
 */
public final class Platform {

    private Platform() {
    }

    private static Configuration configuration() {
        return android.content.res.Resources.getSystem().getConfiguration();
    }

    /** A small screen: its shorter side is under 360 dp (the narrower list, box and label variants). */
    public static boolean isCompactLayout() {
        return configuration().smallestScreenWidthDp < 360;
    }

    /** The screen is wider than tall (landscape): the wider spacing variants. */
    public static boolean isWideLayout() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Translated text is shown, which uses the alternative font placements. */
    public static boolean isAltFont() {
        return Localization.isLocalized();
    }

    /** Translated text is shown, which uses the alternative text and icon layout. */
    public static boolean isAltLayout() {
        return Localization.isLocalized();
    }

    /** Translated text is shown, where labels are padded with a leading space. */
    public static boolean padsLabels() {
        return Localization.isLocalized();
    }

    /** The user has not enlarged the system font, so the game may set smaller text sizes. */
    public static boolean isFontResizable() {
        return configuration().fontScale <= 1.0f;
    }

    /**
     * The default font has no leading above its ascent, so its glyphs sit one pixel higher than the layout
     * expects and labels are moved down by one.
     */
    public static boolean needsTextOffset() {
        Paint paint = new Paint();
        paint.setTextSize(10.0f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.ascent - metrics.top < 1.0f;
    }
}
