/*
 * Base scene for the forms. It holds singletons cached by initialize, draw and update counters,
 * and a key/value channel into game state. getValue and setValue pick a slot from the upper 16
 * bits of the key and map it to list selection and scroll, clock entries, currentState values or
 * board cursors. setValue also applies side effects such as sound volume, money display refresh
 * and button labels. Static helpers translate strings and format amounts with comma grouping,
 * choosing dollar, yen or Japanese unit output from currentState.values[14] and the locale.
 * initialize must run before instance methods that use game, input or frameLimiter.
 */
package app.form;

import app.formation.BoardLayout;
import game.GameController;

import java.io.IOException;

import kairo.android.input.InputEvent;
import kairo.android.scene.Scene;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.InputState;
import kairo.android.ui.SoundPlayer;
import kairo.android.util.BitFlags;
import kairo.android.util.Localization;
import kairo.android.util.TextUtil;
import app.model.Stage;

public class BaseForm extends Scene {
   public static String localize(String key) {
      return Localization.translate(key);
   }

   /**
    * Translates the key and fills its placeholder with the decimal form of value through
    * TextUtil.format.
    */
   public static String localizeFormat(String key, int value) {
      return TextUtil.format(Localization.translate(key), String.valueOf(value));
   }

   /**
    * Treats value as counted in the unit dest. When currentState.values[14] is 1 the result is in
    * dollars: for 万 units 1234 becomes $123.4K, and for 円 and the backslash unit the value is
    * divided by 100. Outside Japanese, 万 units become yen thousands (1234 gives ¥12,340K), and 円
    * keeps its value with a ¥ prefix.
    */
   public static String formatMoney(String dest, long value) {
      boolean useUsd = GameController.getInstance().currentState.values[14] == 1;
      if (dest.equals("万円") || dest.equals("万")) {
         if (useUsd) {
            return "$" + formatDigits(value / 10L) + "." + Math.abs(value) % 10L + "K";
         }

         if (!Localization.isJapanese()) {
            return "¥" + formatDigits(value * 10L) + "K";
         }
      } else if (dest.equals("円")) {
         if (useUsd) {
            return "$" + formatDigits(value / 100L);
         }

         if (!Localization.isJapanese()) {
            return "¥" + formatDigits(value);
         }
      } else if (dest.equals("\\")) {
         if (useUsd) {
            return "$" + formatDigits(value / 100L);
         }

         if (!Localization.isJapanese()) {
            return "¥" + formatDigits(value);
         }

         return "\\" + formatDigits(value);
      }

      // Reached for any other unit, or for 万 and 円 in Japanese; the digits keep dest as a suffix
      // and are divided by 100 first in dollar mode. For example, 1234 with 円 in Japanese gives
      // 1,234円, and 5000 with another unit in dollar mode gives 50 followed by that unit.
      return useUsd ? formatDigits(value / 100L) + dest : formatDigits(value) + dest;
   }

   /**
    * Unlike formatMoney this ignores the dollar flag. Outside Japanese, a unit containing 万 is
    * shown as thousands with a k (25 gives 250k), and any other unit is dropped.
    */
   public static String formatCompact(String dest, long value) {
      if (Localization.isJapanese()) {
         return formatDigits(value) + dest;
      } else {
         return dest.contains("万") ? formatDigits(10L * value) + "k" : formatDigits(value) + "";
      }
   }

   /**
    * Builds the string from the last digit backward, putting a comma before each completed group
    * of three. The sign is added separately, so -1234567 gives -1,234,567.
    */
   private static String formatDigits(long value) {
      boolean isNegative = value < 0L;
      String number = String.valueOf(Math.abs(value));
      String result = "";
      int counter = 0;

      for(int i = number.length() - 1; i >= 0; --i) {
         if (counter > 0 && counter % 3 == 0) {
            result = "," + result;
         }

         result = number.charAt(i) + result;
         ++counter;
      }

      return isNegative ? "-" + result : result;
   }

   public static String localizeReplace(String key, String value) {
      return TextUtil.format(Localization.translate(key), value);
   }

   /**
    * Eight-entry bounds array created on the first drawWindowFull and reused, so the array
    * returned to callers is overwritten by the next call.
    */
   private int[] windowBounds;
   protected IApplication application;
   protected GameController game;
   protected view.Panel panel;
   protected FrameLimiter frameLimiter;
   protected int windowFrames = 0;
   protected int selectedIndex;
   protected int drawCount = 0;
   protected int updateCount = 0;
   protected view.ScreenInfo renderer;
   protected InputState input;
   protected SubForm pendingForm;

   protected BaseForm(int type) {
      super(type);
   }

   protected static boolean isJapanese() {
      return Localization.isJapanese();
   }

   // the upper 16 bits of the key select the value
   @Override
   public int getValue(int key, int value) {
      BoardLayout board = BoardLayout.getInstance();
      int returnValue = 0;
      // -65536 masks off the low 16 bits, so 131077 and 131072 both read listState.selected. The
      // value argument is unused here. Any slot not listed, including 65536 which only setValue
      // handles, reads as 0.
      switch(key & -65536) {
         case 131072:
            returnValue = this.game.listState.selected;
            break;
         case 262144:
            returnValue = this.game.listState.scroll;
            break;
         case 393216:
            returnValue = this.game.runState.clock[12];
            break;
         case 458752:
            returnValue = this.game.runState.clock[13];
            break;
         case 524288:
            returnValue = this.game.currentState.values[3];
            break;
         case 589824:
            returnValue = this.game.currentState.values[4];
            break;
         case 655360:
            returnValue = this.game.currentState.values[14];
            break;
         case 720896:
            returnValue = this.game.currentState.values[13];
            break;
         case 786432:
            returnValue = board.cursors[0];
            break;
         case 851968:
            returnValue = board.cursors[1];
            break;
         case 917504:
            returnValue = board.cursors[2];
            break;
         case 983040:
            returnValue = board.cursors[3];
            break;
         case 1048576:
            returnValue = board.cursors[4];
            break;
         case 1114112:
            returnValue = board.cursors[5];
            break;
         case 1179648:
            returnValue = board.cursors[6];
      }

      return returnValue;
   }

   protected final boolean isActiveScene() {
      return this == FrameLimiter.getInstance().getCurrentScene() && this.application.isActive();
   }

   /**
    * Centres the box on 120 both ways, then fills windowBounds as top, right, bottom, left in
    * entries 0 to 3 and the inset inner box in 4 to 7 in the same order; leftMargin insets both
    * sides. With width 200, height 100 and margins 8, 10, 10 the outer box is 86, 220, 170, 20 and
    * the inner box 96, 212, 160, 28.
    */
   protected final int[] drawWindowFull(Graphics g, int width, int height, String text, int leftMargin, int topMargin, int bottomMargin, int extraOffsetY) {
      if (this.windowBounds == null) {
         this.windowBounds = new int[8];
      }

      this.game.drawMessageBox(g, width, height, 0, text, extraOffsetY - 12);
      if (GameController.isCurrentScene(this)) {
         this.windowFrames = (this.windowFrames + 1) % Integer.MAX_VALUE;
      }

      this.windowBounds[0] = 120 - height / 2 + 16;
      this.windowBounds[3] = 120 - width / 2;
      this.windowBounds[1] = this.windowBounds[3] + width;
      this.windowBounds[2] = this.windowBounds[0] + height - 16;
      this.windowBounds[7] = this.windowBounds[3] + leftMargin;
      this.windowBounds[5] = this.windowBounds[1] - leftMargin;
      this.windowBounds[4] = this.windowBounds[0] + topMargin;
      this.windowBounds[6] = this.windowBounds[2] - bottomMargin;
      if (BitFlags.has(4, 4)) {
         this.game.drawFrame(g, this.windowBounds[7], this.windowBounds[4] - 12 + extraOffsetY, this.windowBounds[5], this.windowBounds[6] - 12 + extraOffsetY);
      }

      return this.windowBounds;
   }

   @Override
   public void draw(Graphics g) {
      // Adding one and then taking the remainder by Integer.MAX_VALUE wraps the counter to 0
      // instead of letting it overflow to a negative value.
      this.drawCount = (this.drawCount + 1) % Integer.MAX_VALUE;
   }

   @Override
   public boolean initialize() throws IOException {
      // Caches the shared singletons and the shared screen info and panel, clears the selection to
      // -1 and pending input, then makes this form's screen current.
      this.application = IApplication.getInstance();
      this.game = GameController.getInstance();
      this.input = InputState.getInstance();
      this.frameLimiter = FrameLimiter.getInstance();
      this.renderer = view.Quest.screenInfo;
      this.panel = view.Quest.panel;
      this.selectedIndex = -1;
      this.input.reset();
      view.ScreenManager.getInstance().setScreen(this.renderer);
      return true;
   }

   @Override
   public void setValue(int key, int value) {
      SoundPlayer sound = SoundPlayer.getInstance();
      BoardLayout board = BoardLayout.getInstance();
      // Uses the same slot layout as getValue, plus slot 65536, which sets input flag bit value
      // (value 3 sets 8).
      switch(key & -65536) {
         case 65536:
            this.input.setFlags(1 << value);
            break;
         case 131072:
            this.game.listState.selected = value;
            break;
         case 262144:
            this.game.listState.scroll = value;
            break;
         default:
            break;
         case 393216:
            this.game.runState.clock[12] = value;
            this.input.setOption(value == 1);
            this.frameLimiter.refresh();
            break;
         case 458752:
            this.game.runState.clock[13] = value;
            break;
         case 524288:
            // Volume only changes when the value differs. Channel 0 gets volume 51 times the
            // value, so 5 gives 255, and 0 mutes it; slot 589824 does the same for channel 1.
            if (this.game.currentState.values[3] != value) {
               this.game.currentState.values[3] = value;
               sound.setVolume(0, 51 * this.game.currentState.values[3]);
               sound.setMuted(0, this.game.currentState.values[3] == 0);
               sound.apply();
            }
            break;
         case 589824:
            if (this.game.currentState.values[4] != value) {
               this.game.currentState.values[4] = value;
               sound.setVolume(1, 51 * this.game.currentState.values[4]);
               sound.setMuted(1, this.game.currentState.values[4] == 0);
               sound.apply();
            }
            break;
         case 655360:
            // Changing the currency flag resets every cached money display field to -1 before
            // refreshing that display and the frame limiter.
            this.game.currentState.values[14] = value;
            this.game.moneyView.lastCount = -1;
            this.game.moneyView.lastIndex = -1;
            this.game.moneyView.lastWidth = -1;
            this.game.moneyView.lastAmount = -1L;
            this.game.moneyView.lastOffset = -1;
            this.frameLimiter.refresh();
            this.game.moneyView.refresh();
            break;
         case 786432:
            board.cursors[0] = value;
            break;
         case 851968:
            // The cursor is clamped to the last board entry. Only when it really moves are the
            // slots laid out again and the button labels set from flag 2 of the selected Stage.
            int prevCursor = board.cursors[1];
            board.cursors[1] = value;
            if (board.cursors[1] >= board.entries.size()) {
               board.cursors[1] = board.entries.size() - 1;
            }

            if (prevCursor != board.cursors[1]) {
               board.layoutSlots(board.flipped);
               Stage st = (Stage)board.entries.elementAt(board.cursors[1]);
               if (BitFlags.has(st.flags, 2)) {
                  this.frameLimiter.getCurrentScene().setButtonLabels(GameController.buttonLabels[12], GameController.buttonLabels[2]);
               } else {
                  this.frameLimiter.getCurrentScene().setButtonLabels(GameController.buttonLabels[13], GameController.buttonLabels[2]);
               }
            }
            break;
         case 917504:
            board.cursors[2] = value;
            break;
         case 983040:
            board.cursors[3] = value;
            break;
         case 1048576:
            board.cursors[4] = value;
            break;
         case 1114112:
            board.cursors[5] = value;
            break;
         case 1179648:
            board.cursors[6] = value;
      }
   }

   @Override
   public boolean update() throws IOException, InterruptedException {
      this.updateCount = (this.updateCount + 1) % Integer.MAX_VALUE;
      return true;
   }

   @Override
   public boolean pause() {
      return true;
   }

   @Override
   public boolean resume() {
      view.ScreenManager.getInstance().setScreen(this.renderer);
      return true;
   }

   protected final int[] drawWindow(Graphics g, int width, int height, String text, int leftMargin, int topMargin, int bottomMargin) {
      return this.drawWindowFull(g, width, height, text, leftMargin, topMargin, bottomMargin, 0);
   }

   /**
    * The base version accepts anything and does nothing else; openForm returns whatever this
    * returns.
    */
   public boolean canEnter(InputEvent st) {
      return true;
   }

   /**
    * Stores the new subform and opens it over this form (Scene.canEnter pushes it).
    */
   protected final boolean openForm(String key, String data) {
      this.pendingForm = SubForm.createPaired(key, data);
      return this.canEnter(this.pendingForm);
      
   }
}
