package app.form;

import java.io.IOException;

import android.app.AlertDialog;
import android.widget.EditText;

import game.GameController;
import view.ScreenInfo;
import kairo.app.common.AppGlobals;
import kairo.android.touch.TouchOption;
import kairo.android.ui.Graphics;
import kairo.android.ui.Screen;
import kairo.android.util.Localization;
import kairo.android.ui.InputState;

/**
 * The title form (game.titleForm): the two save slots, each with the summary of the club it holds. Select picks
 * a slot; a slot with a club opens the continue / new / delete menu (SubForm mode 22), an empty slot goes straight
 * to the new team registration (SubForm mode 71), which starts the club in slotIndex under entryName. The left
 * soft key opens the maker's list of apps (LineupForm); with the developer switch on (key 1 during the boot, see
 * BootForm) key 1 opens the debug screen.
 */
public final class PlainForm extends BaseForm {

    /** Save slots: records 1-2 hold the saves, 3-4 the suspend saves. */
    private static final int SLOT_COUNT = 2;

    /** The slot the player picked (the save slot of a new club). */
    public int slotIndex;
    /** Name of the new club (SubForm mode 71 sets it from the team name the player enters). */
    public String entryName;

    public PlainForm() {
        super(2);
    }

    /** Whether the slot holds a save or a suspend save. */
    private boolean hasSave(int slot) {
        // values[6 + slot] is the date of the save and values[11 + slot] that of the suspend save;
        // -1 means none.
        return this.game.currentState.values[6 + slot] != -1 || this.game.currentState.values[11 + slot] != -1;
    }

    /** Whether continue loads the slot's suspend save: it is the newer one (a week end after the last save). */
    private boolean isSuspendNewer(int slot) {
        // Because of >=, an equal date picks the suspend save. A slot with only a suspend save
        // picks it, since every date is at least -1. A slot with only a save picks the save,
        // because its date (from 0) beats -1.
        return this.game.currentState.values[11 + slot] >= this.game.currentState.values[6 + slot];
    }

    @Override
    public final boolean initialize() throws IOException {
        super.initialize();
        // Cleared so that update does not read a choice left over from an earlier menu.
        this.pendingForm = null;
        this.slotIndex = this.game.saveSlot;
        setButtonLabels(GameController.buttonLabels[5], GameController.buttonLabels[0]);
        return true;
    }

    @Override
    public final void draw(Graphics g) {
        this.game.drawBackground(g, 240);
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Slot 0 starts at y 100 and slot 1 at y 166: frames 60 high, 6 apart.
            int y = 100 + i * 66;
            this.game.drawFrame(g, 20, y, 220, y + 60);
            if (i == this.slotIndex) {
                g.setColor(200, 200, 255);
                g.fillRect(22, y + 2, 196, 56);
            }
            // A tap picks the slot and presses select (key 20); not while a menu of this form is open over it.
            if (GameController.isCurrentScene(this)) {
                // The key 0x20000 | i lands in setValue's case 131072 (0x20000), which sets
                // slotIndex.
                ScreenInfo.addTouchArea(g, 0, 20, y, 200, 60, 0x20000 | i, TouchOption.defaults().target(20));
            }
            g.setColor(SubForm.colorBrown);
            g.drawString(localizeReplace("ｾｰﾌﾞﾃﾞｰﾀ<0>", String.valueOf(i + 1)), 30, y + 8);
            if (hasSave(i)) {
                // The summary of the save continue would load: date year*10000+month*100+week (each from
                // 0), club name and funds, as GameController keeps them for the slot.
                boolean suspend = isSuspendNewer(i);
                int date = this.game.currentState.values[(suspend ? 11 : 6) + i];
                String name = this.game.currentState.texts[(suspend ? 6 : 2) + i];
                String funds = this.game.currentState.texts[(suspend ? 8 : 4) + i];
                // Each date part counts from 0, so 1 is added. For example, 20102 shows year 3,
                // month 2, week 3. The two values go to localizeReplace separated by a tab.
                g.drawString(localizeFormat("<0>年", date / 10000 + 1)
                        + localizeReplace("<0>月<1>週", (date / 100 % 100 + 1) + "\t" + (date % 100 + 1)), 210, y + 8, 4);
                g.drawString(name, 30, y + 24);
                // An empty funds text is skipped, since Long.parseLong would throw on it.
                if (funds.length() > 0) {
                    g.drawString(formatMoney("万円", Long.parseLong(funds)), 210, y + 40, 4);
                }
            }
        }
    }

    @Override
    public final boolean update() throws IOException, InterruptedException {
        if (this.pendingForm != null) {
            // The continue / new / delete menu closed: pendingIndex 0 continue, 1 new, 2 delete.
            int choice = this.pendingForm.pendingIndex;
            // Cleared before acting, so each choice of the menu acts only once.
            this.pendingForm = null;
            if (choice == 0) {
                try {
                    this.game.loadGame(this.slotIndex, isSuspendNewer(this.slotIndex));
                    return frameLimiter.open(this.game.mainForm);
                } catch (Exception e) {
                    // A failed load leaves runState null, and the title form stays with a message.
                    this.game.runState = null;
                    return canEnter(SubForm.createForText("読み込みに失敗しました。"));
                }
            } else if (choice == 1) {
                return openEntry();
            } else if (choice == 2) {
                try {
                    this.game.deleteGame(this.slotIndex);
                } catch (Exception e) {
                    // As a failed save: the error goes into the error log, which keeps its last 1024 characters.
                    this.game.currentState.texts[10] += e.toString() + "\n";
                    if (this.game.currentState.texts[10].length() > 1024) {
                        // Keeps the last 1024 characters: a log of 1100 characters drops its first
                        // 76.
                        this.game.currentState.texts[10] = this.game.currentState.texts[10].substring(this.game.currentState.texts[10].length() - 1024);
                    }
                }
            }
            return true;
        }
        if (input.isPressed(InputState.KEY_UP)) {
            // Adding SLOT_COUNT keeps the remainder non-negative, so up from slot 0 wraps to slot
            // 1.
            this.slotIndex = (this.slotIndex - 1 + SLOT_COUNT) % SLOT_COUNT;
        } else if (input.isPressed(InputState.KEY_DOWN)) {
            this.slotIndex = (this.slotIndex + 1) % SLOT_COUNT;
        } else if (input.isPressed(InputState.KEY_SELECT)) {
            // A slot with either save gets the menu; an empty slot goes straight to registration.
            if (hasSave(this.slotIndex)) {
                this.pendingForm = new SubForm(22);
                return canEnter(this.pendingForm);
            }
            return openEntry();
        } else if (GameController.isCommandPressed(5)) {
            return canEnter(new LineupForm());
        } else if (AppGlobals.toggled && input.isPressed(2)) {
            return canEnter(new DebugScreen());
        }
        return true;
    }

    /** Opens the new team registration for the picked slot; the club keeps the default team name until changed. */
    private boolean openEntry() {
        // Registration starts from the key of team 0 as the name.
        this.entryName = this.game.teams[0].key;
        return canEnter(new SubForm(71));
    }

    @Override
    public final void setValue(int key, int value) {
        // the upper 16 bits select the value
        switch (key & 0xFFFF0000) {
            case 131072:
                this.slotIndex = value;
                break;

            default:
                super.setValue(key, value);
                break;
        }
    }

    /**
     * Asks the player for a text over the game: a text field titled {@code title} holding {@code text}. Waits on
     * the game thread for the answer; null when cancelled (or when no application is running). The answer is cut
     * to {@code maxBytes}, a full-width character counting 2 and a single-byte one 1 (SubForm mode 71 counts so).
     */
    public String promptText(final String title, final String text, int maxBytes) {
        // Without an attached application there is no UI thread to show a dialog on.
        if (this.application == null || !this.input.isAttachedTo(this.application)) {
            return null;
        }
        // One-element arrays let the UI-thread lambdas hand their results back to this thread.
        final String[] answer = new String[1];
        final boolean[] done = new boolean[1];
        // Android views and dialogs must be built on the UI thread; this thread only waits.
        this.application.runOnUiThread(() -> {
            final EditText field = new EditText(this.application);
            field.setSingleLine(true);
            field.setText(text);
            new AlertDialog.Builder(this.application)
                    .setTitle(Localization.translate(title))
                    .setView(field)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> answer[0] = field.getText().toString())
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(dialog -> {
                        synchronized (done) {
                            done[0] = true;
                            done.notifyAll();
                        }
                    })
                    .show();
        });
        try {
            synchronized (done) {
                // The 50 ms wait re-checks the application state, so a stopped application ends
                // the wait even if dismiss never comes. The loop also covers spurious wake-ups.
                while (!done[0] && this.application.getState() != Screen.STATE_STOPPED) {
                    done.wait(50);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
            return null;
        }
        if (answer[0] == null) {
            return null;
        }
        String fitted = "";
        int len = 0;
        for (int i = 0; i < answer[0].length(); i++) {
            String piece = answer[0].substring(i, i + 1);
            // A character whose encoding in the default charset takes one byte counts 1; any other
            // counts 2.
            len += piece.getBytes().length == 1 ? 1 : 2;
            // Stops at the first character that no longer fits. With maxBytes 5, "ab漢字" becomes
            // "ab漢" (1, 2, 4, then 6).
            if (len > maxBytes) {
                break;
            }
            fitted = fitted + piece;
        }
        return fitted;
    }
}
