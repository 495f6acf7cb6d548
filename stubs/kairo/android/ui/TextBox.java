// Stand-in for the maker's framework class kairo.android.ui.TextBox, written from this game's calls.
package kairo.android.ui;

import java.util.ArrayList;
import java.util.List;

import kairo.android.util.Localization;

/**
 * A block of text wrapped to the width of a box: lines break at '\n' and where the next character would pass the
 * box's inner width (width minus the margin on both sides). A line advances by the font size plus the spacing.
 * A box made with new TextBox() types its text out: update() shows one more character, showAll() the rest.
 */
public class TextBox {

    private final boolean typewriter;
    private final TextMetrics font = new TextMetrics();
    private String text = "";
    private float width = 240;
    private float height = 240;
    private int color = 0xFF000000;
    private boolean colorSet;
    private int margin;
    private int spacing;
    private boolean scroll;
    private List<String> lines;
    private int shown;

    /** A box that types its text out. */
    public TextBox() {
        this(true);
    }

    /** typewriter false: the text is shown whole at once. */
    public TextBox(boolean typewriter) {
        this.typewriter = typewriter;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        lines = null;
        shown = typewriter ? 0 : this.text.length();
    }

    /** Removes the text. */
    public void clear() {
        setText("");
    }

    /** The size of the box, in layout pixels. */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        lines = null;
    }

    /** The text colour (until set, the colour of the Graphics it is drawn with). */
    public void setColor(int argb) {
        this.color = argb;
        this.colorSet = true;
    }

    /** Space between the box's edges and the text. */
    public void setMargin(int margin) {
        this.margin = margin;
        lines = null;
    }

    /** Extra space between lines. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /** Draws only what fits in the box (drawScrolled moves the text up in it). */
    public void enableScroll() {
        this.scroll = true;
    }

    /** Fits translated text: when a translation is active it is shown, a size smaller than the default font. */
    public void adjustForLocale() {
        font.setSize(TextMetrics.DEFAULT_SIZE - 2);
        if (Localization.isLocalized()) {
            setText(Localization.translate(text));
        }
        lines = null;
    }

    /** Wraps the text into lines. */
    public void layout() {
        List<String> out = new ArrayList<String>();
        float max = width - 2 * margin;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.add(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && font.measureFloat(line.toString() + c) > max) {
                out.add(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        out.add(line.toString());
        lines = out;
    }

    /** Height of the text: the lines and the spacing between them. */
    public int getHeight() {
        List<String> l = lines();
        return l.size() * font.getSize() + (l.size() - 1) * spacing;
    }

    /** Shows one more character of the text. */
    public void update() {
        if (shown < text.length()) {
            shown++;
        }
    }

    /** Whether the whole text is shown. */
    public boolean isComplete() {
        return shown >= text.length();
    }

    public void showAll() {
        shown = text.length();
    }

    public void draw(Graphics g, float x, float y) {
        draw(g, x, y, 0);
    }

    /** Draws the text with its top-left (anchor 2: top-centre, 4: top-right) at (x, y). */
    public void draw(Graphics g, float x, float y, int anchor) {
        paint(g, x, y, anchor, 0);
    }

    /** Draws the text moved up by scroll pixels, showing only what falls inside the box. */
    public void drawScrolled(Graphics g, float x, float y, int scroll) {
        paint(g, x, y, 0, scroll);
    }

    private void paint(Graphics g, float x, float y, int anchor, int scrollPx) {
        List<String> l = lines();
        TextMetrics saved = g.getFont();
        g.setFont(font);
        if (colorSet) {
            g.setColor(color);
        }
        boolean clipped = scroll || scrollPx != 0;
        if (clipped) {
            g.pushClip(x, y, width, height);
        }
        int left = shown;
        float lineY = y + margin - scrollPx;
        for (String s : l) {
            if (left <= 0) {
                break;
            }
            String part = s.length() > left ? s.substring(0, left) : s;
            left -= s.length();
            g.drawString(part, x + margin, lineY, anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT));
            lineY += font.getSize() + spacing;
        }
        if (clipped) {
            g.popClip();
        }
        g.setFont(saved);
    }

    private List<String> lines() {
        if (lines == null) {
            layout();
        }
        return lines;
    }

    /** Draws text wrapped into the box (x, y, w, h) in the colour; anchor 2 centres the lines, 32 the block. */
    public static void drawText(Graphics g, String s, float x, float y, float w, float h, int color, int anchor) {
        TextBox box = new TextBox(false);
        box.font.setSize(g.getFont().getSize());
        box.setSize(w, h);
        box.setColor(color);
        box.setText(s);
        float top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top = y + (h - box.getHeight()) / 2;
        }
        float lx = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            lx = x + w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lx = x + w;
        }
        box.paint(g, lx, top, anchor, 0);
    }
}
