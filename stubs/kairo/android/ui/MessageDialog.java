// Stand-in for the maker's framework class kairo.android.ui.MessageDialog, written from this game's calls.
package kairo.android.ui;

import kairo.android.display.Projector;
import kairo.android.input.InputEvent;
import kairo.android.util.Localization;

/**
 * A modal message drawn over the game's frame on the game thread, which waits until the player answers with a
 * key or a tap. Styles: 0 information, 1 warning, 2 error (one OK button), 3 yes/no. show() returns BUTTON_OK (1),
 * BUTTON_YES (4) or BUTTON_NO (8), and leaves the key state of the frame it closed in (InputState.getKeyState()).
 * Without a running application there is nobody to answer: show() returns at once with no key pressed (and when
 * the application ends while the dialog waits). Title and message are shown translated (Localization).
 */
public class MessageDialog {

    public static final int BUTTON_OK = 1;
    public static final int BUTTON_YES = 4;
    public static final int BUTTON_NO = 8;

    private static final int WIDTH = 200;

    /** The message of the dialog on screen, as the player reads it; null when none is shown. */
    private static volatile String shownMessage;

    private final int style;
    private final String title;
    private String message = "";

    public MessageDialog(int style, String title) {
        this.style = style;
        this.title = title == null ? "" : title;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    /** Shows the dialog and waits for the answer. */
    public int show() {
        IApplication app = IApplication.getInstance();
        Projector projector = app == null ? null : app.getProjector();
        InputState input = InputState.getInstance();
        if (projector == null || !input.isAttachedTo(app)) {
            return style == 3 ? BUTTON_NO : BUTTON_OK;
        }
        Graphics g = projector.frameGraphics();
        ImageBuffer under = ImageBuffer.create(240, 240);
        g.reset();
        // Keep the frame the dialog covers, to draw the dialog over it each time.
        under.getGraphics().drawImage(ImageBuffer.copyOf(g), 0, 0);
        input.clearKeys();
        int choice = 0;
        shownMessage = Localization.translate(message);
        try {
            while (app.getState() != Screen.STATE_STOPPED) {
                input.latch();
                InputEvent tap = input.getEventQueue().takeTap();
                if (tap != null) {
                    if (style != 3) {
                        return BUTTON_OK;
                    }
                    return tap.x < 120 ? BUTTON_YES : BUTTON_NO;
                }
                int keys = input.getKeyState();
                if (style == 3 && input.isPressed(InputState.KEY_LEFT | InputState.KEY_RIGHT | InputState.KEY_UP
                        | InputState.KEY_DOWN)) {
                    choice = 1 - choice;
                }
                int pressed = keys & ~(InputState.KEY_LEFT | InputState.KEY_RIGHT | InputState.KEY_UP
                        | InputState.KEY_DOWN);
                if (input.isTriggered(pressed) && pressed != 0) {
                    if (style != 3) {
                        return BUTTON_OK;
                    }
                    if ((pressed & (InputState.KEY_BACK | InputState.KEY_SOFT2)) != 0) {
                        return BUTTON_NO;
                    }
                    return choice == 0 ? BUTTON_YES : BUTTON_NO;
                }
                g.reset();
                g.drawImage(under, 0, 0);
                paint(g, choice);
                projector.showFrame();
                Thread.sleep(50);
            }
            // The application ended while the dialog waited: nobody can answer any more.
            return style == 3 ? BUTTON_NO : BUTTON_OK;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return style == 3 ? BUTTON_NO : BUTTON_OK;
        } finally {
            shownMessage = null;
            under.dispose();
        }
    }

    /** The message of the dialog on screen, translated; null when no dialog is shown. */
    public static String shownMessage() {
        return shownMessage;
    }

    private void paint(Graphics g, int choice) {
        TextBox body = new TextBox(false);
        body.setSize(WIDTH - 16, 240);
        body.setText(Localization.translate(message));
        int lh = g.getFont().getSize();
        int h = 8 + lh + 6 + body.getHeight() + 8 + (style == 3 ? lh + 8 : 0);
        int x = (240 - WIDTH) / 2;
        int y = (240 - h) / 2;
        g.setColor(Graphics.rgba(0, 0, 0, 128));
        g.fillRect(0, 0, 240, 240);
        g.setColor(style == 2 ? Graphics.rgb(120, 20, 20) : Graphics.rgb(30, 30, 60));
        g.fillRect(x, y, WIDTH, h);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawRect(x, y, WIDTH - 1, h - 1);
        g.drawString(Localization.translate(title), 120, y + 8, Graphics.HCENTER);
        g.drawLine(x + 4, y + 8 + lh + 2, x + WIDTH - 5, y + 8 + lh + 2);
        body.draw(g, x + 8, y + 8 + lh + 6);
        if (style == 3) {
            int by = y + h - lh - 8;
            for (int i = 0; i < 2; i++) {
                int bx = 120 + (i == 0 ? -50 : 50);
                if (i == choice) {
                    g.fillRect(bx - 30, by - 2, 60, lh + 4);
                    g.setColor(Graphics.rgb(30, 30, 60));
                }
                g.drawString(i == 0 ? "Yes" : "No", bx, by, Graphics.HCENTER);
                g.setColor(Graphics.rgb(255, 255, 255));
            }
        }
    }
}
