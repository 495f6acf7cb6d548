/*
 * Shows a two-page high-score screen. initialize gathers the players whose flag bit 1 is set,
 * shuffles them, keeps at most five and sets the button labels. update advances a tick counter,
 * flips between the two pages on left or right, and leaves on command 2. draw reads the point
 * record (page 0) or funds record (page 1) and renders a title, bobbing arrows, a row of player
 * figures and the formatted score, but only while state is 0.
 */
package app.form;

import java.io.IOException;
import java.util.Vector;

import app.formation.BoardLayout;
import app.formation.Geometry;
import view.ScreenInfo;
import app.model.Player;
import game.GameController;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextMetrics;
import kairo.android.ui.TextureSet;
import kairo.android.util.BitFlags;
import kairo.android.util.Localization;
import kairo.android.ui.InputState;

public final class RankForm extends BaseForm {

    /**
     * Indexed by state; each row holds two indices into GameController.buttonLabels for the left
     * and right buttons, and only state 0 has a row.
     */
    private static final int[][] rankPairs = {
        {0, 2},
    };

    private int state;
    private int tick;
    private int page;
    private Vector entries = new Vector();
    private TextureSet music;

    public RankForm() {
        super(3);
    }

    @Override
    public final int getValue(int a1, int a2) {
        return 0;
    }

    @Override
    public final void draw(Graphics g) {
        // centre the 240x240 layout on screen
        g.setTranslate((this.renderer.getWidth() - 240) / 2, 13 + (this.renderer.getHeight() - 240) / 2);
        // The finally block resets the translation even on the early return or an exception, so
        // later drawing is not shifted.
        try {
            int textY = 170;
            TextMetrics m = g.getFont();
            // Both records are refreshed every frame before being read; page 1 replaces the point
            // score with the funds record.
            this.game.updatePointRecord();
            long score = this.game.getPointRecord();
            if (this.page == 1) {
                this.game.updateFundsRecord();
                score = this.game.getFundsRecord();
            }
            if (this.state == 0) {
                String s;
                if (Localization.isLocalized()) {
                    s = Localization.translate("ハイスコア ") + " " + (this.page + 1) + "/2";
                } else {
                    s = "ハイスコア " + (this.page + 1) + "/2";
                }
                this.game.drawMessageBox(g, 200, textY, 0, s, -12);
                // tick % 20 / 5 cycles 0 to 3, so at tick 47 it is 1 and the arrows sit at x 43
                // and 194, moving apart as the value grows.
                ScreenInfo.drawArrow(g, 44 - this.tick % 20 / 5, 42, this.game.pack1Textures.sprites[24], 0, 16);
                ScreenInfo.drawArrow(g, 193 + this.tick % 20 / 5, 42, this.game.pack1Textures.sprites[24], 1, 18);
                String s1 = "最高クリアポイント";
                if (this.page == 1) {
                    s1 = localizeFormat("<0>年までの最高資金", 8);
                }
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString(s1, 120.0f - m.measureFloat(s1) / 2.0f, 59.0f);
                g.drawTexture(this.game.pack1Textures.sprites[11], 29.0f, 78.0f);
                // pageTitles is indexed by page, so it needs at least two entries.
                String s2 = this.game.currentState.pageTitles[this.page + 0];
                BoardLayout layout = BoardLayout.getInstance();
                int index = 0;
                // Draws one figure per entry, 26 pixels apart from x 68 (five entries end at 172),
                // then draws the title and score once the list is exhausted and returns.
                while (true) {
                    if (index >= this.entries.size()) {
                        g.setColor(Graphics.rgb(0, 0, 60));
                        g.drawString(s2, 120.0f - m.measureFloat(s2) / 2.0f, 166.0f);
                        textY = 186;
                        g.setColor(Graphics.rgb(60, 100, 200));
                        g.drawString("ﾊｲｽｺｱ", 58.0f, (float) textY);
                        String scoreText = "";
                        if (this.page == 0) {
                            scoreText = formatCompact("P", score);
                        } else {
                            if (this.page == 1) {
                                scoreText = formatMoney("万円", score);
                            }
                        }
                        g.setColor(Graphics.rgb(200, 100, 60));
                        // Right-aligns the score so its text ends at x 186.
                        g.drawString(scoreText, 186 - m.stringWidth(scoreText), (float) textY);
                        return;
                    }
                    Player player = (Player) this.entries.elementAt(index);
                    int frame = this.tick % 20 / 5;
                    layout.setDisplayWithDefaults(0, layout.kitColor, player.weight, frame, 1);
                    layout.drawHud(g, 68 + index * 26, 147);
                    ++index;
                }
            }
        } finally {
            g.setTranslate(0, 0);
        }
    }

    @Override
    public final boolean initialize() throws IOException {
        super.initialize();
        // Clears the previous list so a repeated initialize does not append to old entries.
        if (this.entries.size() > 0) {
            this.entries.removeAllElements();
        }
        Vector vector = new Vector();
        for (int i = 0; i < this.game.players.length; ++i) {
            Player player = this.game.players[i];
            if (BitFlags.has(player.flags, 1)) {
                vector.addElement(player);
            }
        }
        // shuffle the flagged players
        for (int i = 0; i < vector.size(); ++i) {
            Player player = (Player) vector.elementAt(i);
            // Each position i is swapped with a randomly chosen position over the whole vector.
            int swapIndex = Geometry.randomBelow(vector.size());
            if (swapIndex != i) {
                vector.setElementAt(vector.elementAt(swapIndex), i);
                vector.setElementAt(player, swapIndex);
            }
        }
        int j = 0;
        while (true) {
            // Once five players are copied or the shuffled list runs out, this resets to state 0
            // and applies that state's button labels.
            if (j >= 5 || j >= vector.size()) {
                state = 0;
                int[] buttonPair = rankPairs[state];
                if (buttonPair != null) {
                    int leftIndex = buttonPair[0];
                    int rightIndex = buttonPair[1];
                    setButtonLabels(GameController.buttonLabels[leftIndex], GameController.buttonLabels[rightIndex]);
                }
                return true;
            }
            // Copies up to the first five shuffled players; fewer are taken when fewer were
            // flagged.
            entries.addElement(vector.elementAt(j));
            j++;
        }
    }

    @Override
    public final void onEvent(int eventType, int timestamp) {
    }

    @Override
    public final boolean update() {
        // The modulo keeps tick from overflowing: at MAX_VALUE - 1 the next value is 0.
        tick = (tick + 1) % Integer.MAX_VALUE;
        if (state == 0) {
            if (input.isPressed(InputState.KEY_LEFT)) {
                // Adding 2 before the modulo avoids a negative result; page 0 becomes (-1 + 2) % 2
                // = 1.
                page = ((page - 1) + 2) % 2;
            } else if (input.isPressed(InputState.KEY_RIGHT)) {
                page = (page + 1) % 2;
            } else if (GameController.isCommandPressed(2)) {
                // The frame limiter's back() result becomes update's return value.
                return frameLimiter.back();
            }
        }
        return true;
    }

    @Override
    public final boolean canLeave() {
        return true;
    }

    @Override
    public final boolean release() {
        // The reference is nulled after release, so a second call finds null and releases nothing
        // again.
        if (music != null) {
            music.release();
        }
        music = null;
        return true;
    }

    @Override
    public final String toString() {
        return "RankForm:" + state;
    }
}
