// Stand-in for the maker's framework class kairo.android.util.TextUtil, written from this game's calls.
package kairo.android.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Static string helpers: splitting, "<n>" substitution, literal replacement and reading text lines from a zip. */
public final class TextUtil {

    private TextUtil() {
    }

    /** s cut at every delim; empty fields are kept and nothing is trimmed. */
    public static String[] split(String s, String delim) {
        return split(s, delim, false, false);
    }

    /**
     * s cut at every occurrence of the literal delim. With trim each field loses its surrounding white space;
     * with skipEmpty fields that are then empty are left out.
     */
    public static String[] split(String s, String delim, boolean trim, boolean skipEmpty) {
        ArrayList<String> fields = new ArrayList<String>();
        int start = 0;
        while (true) {
            int end = s.indexOf(delim, start);
            String field = end < 0 ? s.substring(start) : s.substring(start, end);
            if (trim) {
                field = field.trim();
            }
            if (!skipEmpty || field.length() > 0) {
                fields.add(field);
            }
            if (end < 0) {
                break;
            }
            start = end + delim.length();
        }
        return fields.toArray(new String[fields.size()]);
    }

    /** The delim-separated decimal numbers in s. */
    public static int[] parseInts(String s, String delim) {
        String[] fields = split(s, delim, true, false);
        int[] values = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = Integer.parseInt(fields[i]);
        }
        return values;
    }

    /** template with each tag "<n>" replaced by the n-th tab-separated field of args; tags without a field stay. */
    public static String format(String template, String args) {
        String[] fields = split(args, "\t");
        String result = template;
        for (int i = 0; i < fields.length; i++) {
            result = replace(result, "<" + i + ">", fields[i]);
        }
        return result;
    }

    /** s with every occurrence of the literal from replaced by to. */
    public static String replace(String s, String from, String to) {
        return s.replace(from, to);
    }

    /**
     * The lines of the named text entry of zip (UTF-8; "\n" or "\r\n" line ends; blank lines are left out), or
     * null when the archive has no such entry.
     */
    public static String[] readLines(ZipLoader zip, String name) throws IOException {
        byte[] bytes = zip.read(name);
        if (bytes == null) {
            return null;
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        ArrayList<String> lines = new ArrayList<String>();
        for (String line : split(text, "\n")) {
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.length() > 0) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[lines.size()]);
    }
}
