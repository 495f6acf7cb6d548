// Stand-in for the maker's framework class kairo.android.util.Localization, written from this game's calls.
package kairo.android.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * The game's text is Japanese. On a device whose language is not Japanese, Main hands over the translation tables
 * read from text.txt and softkey.txt: each row is [0] the Japanese text, [1] its translation. translate() then
 * looks a Japanese text up in them.
 */
public final class Localization {

    private static final HashMap<String, String> texts = new HashMap<String, String>();
    private static final HashMap<String, String> softkeyLabels = new HashMap<String, String>();

    private Localization() {
    }

    public static synchronized void setTexts(String[][] rows) {
        fill(texts, rows);
    }

    public static synchronized void setSoftkeyLabels(String[][] rows) {
        fill(softkeyLabels, rows);
    }

    private static void fill(HashMap<String, String> table, String[][] rows) {
        table.clear();
        for (String[] row : rows) {
            if (row.length >= 2) {
                table.put(row[0], row[1]);
            }
        }
    }

    /** The device's language is Japanese. */
    public static boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }

    /** A translation is in use: the device's language is not Japanese and a table was given. */
    public static synchronized boolean isLocalized() {
        return !isJapanese() && !(texts.isEmpty() && softkeyLabels.isEmpty());
    }

    /** The translation of jp (texts first, then soft-key labels); jp itself when none is in use or found. */
    public static synchronized String translate(String jp) {
        if (!isLocalized()) {
            return jp;
        }
        String text = texts.get(jp);
        if (text == null) {
            text = softkeyLabels.get(jp);
        }
        return text == null ? jp : text;
    }

    /** Names joined in the shown language need a space between them: true for translated text, not Japanese. */
    public static boolean needsNameSpace() {
        return isLocalized();
    }
}
