/*
 * Shows a list of entries three rows at a time and, for entries of type 1 or 2, a confirmation
 * panel before opening their target link. initialize resets the selection to index 1. On first use
 * only, it loads the sheet images, the entry list from lineup_lite.txt and each entry's image out
 * of lineup.dat into static arrays. update moves the selection with up and down, keeps scroll so
 * the selection stays visible, and switches between mode 0 and mode 1 on select and back. draw
 * scales the 320-unit layout to 3/4 and registers touch areas keyed to the selection and scroll
 * slots that getValue and setValue serve.
 */
package app.form;

import game.GameController;

import java.io.IOException;

import kairo.android.touch.TouchOption;
import kairo.android.data.Assets;
import kairo.android.ui.Graphics;
import kairo.android.ui.ImageBuffer;
import kairo.android.ui.InputState;
import kairo.android.ui.Links;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextMetrics;
import kairo.android.util.TextUtil;
import kairo.android.util.ZipLoader;

public final class LineupForm extends BaseForm {
   /**
    * Design widths of each sheet. drawSprite scales source coordinates by actual width over this,
    * so a 640-wide lineup_window.png doubles every source coordinate.
    */
   protected static final String[] spriteNames = new String[]{"lineup_window.png", "lineup_parts.png"};
   protected static final int[] spriteSizes = new int[]{320, 512};
   /**
    * buttonLabels indices for each mode's two buttons; setMode indexes it by mode, so only 0 and 1
    * are valid.
    */
   private static final int[][] patchTable = new int[][]{{0, 2}, {0, 2}};
   /**
    * Shared result of drawScrollbar, overwritten on every call.
    */
   private static int[] barBuffer = new int[2];
   protected static ImageBuffer[] laneSprites;
   protected static ImageBuffer[] itemSprites;
   protected static LineupEntry[] entries;
   protected boolean ready;
   protected int frame;
   protected int selected;
   protected int tick;
   protected int scroll;
   /**
    * 0 browses the list, and 1 shows the confirmation panel for the selected entry.
    */
   private int mode;

   private void setMode(int mode) {
      int[] buttons = patchTable[mode];
      if (buttons != null) {
         this.setButtonLabels(GameController.buttonLabels[buttons[0]], GameController.buttonLabels[buttons[1]]);
      }

      this.mode = mode;
   }

   // returns the thumb's y and height, or null when there is nothing to draw
   public static int[] drawScrollbar(Graphics g, int originX, int originY, int height, int offset, int total, int visible, boolean focused) {
      // total is raised to at least visible - 1 and at least 0, so the division by total + 1 never
      // hits zero. With height 200, offset 2, total 9 and visible 3, the thumb starts 40 below
      // originY and is 60 tall.
      if (total < visible - 1) {
         total = visible - 1;
      }

      if (total < 0) {
         total = 0;
      }

      int thumbY = originY + offset * height / (total + 1);
      int thumbSize = visible * height / (total + 1);
      if (thumbY + thumbSize > originY + height) {
         thumbSize = height - thumbY;
      }

      if (thumbSize <= 0) {
         return null;
      } else {
         // Drawn as a 2-unit top cap, a stretched middle and a 2-unit bottom cap; focus selects
         // source rows 46 lower.
         int colorOffset = focused ? 46 : 0;
         drawSprite(g, 1, originX - 2, thumbY, 1, 145 + colorOffset, 12, 2);
         drawPanel(g, originX - 2, thumbY + 1, 12, thumbSize - 2, 1, 146 + colorOffset, 12, 43);
         drawSprite(g, 1, originX - 2, thumbY + thumbSize - 2, 1, 188 + colorOffset, 12, 2);
         barBuffer[0] = thumbY;
         barBuffer[1] = thumbSize;
         return barBuffer;
      }
   }

   private static void drawSprite(Graphics g, int sourceIndex, int dstX, int dstY, int srcX, int srcY, int srcW, int srcH) {
      double factor = (double)laneSprites[sourceIndex].getWidth() / (double)spriteSizes[sourceIndex];
      // The 0.1 added before truncating keeps values such as 19.999 from dropping to 19.
      g.drawRegion(laneSprites[sourceIndex], dstX, dstY, srcW, srcH, (int)((double)srcX * factor + 0.1), (int)((double)srcY * factor + 0.1), (int)((double)srcW * factor + 0.1), (int)((double)srcH * factor + 0.1));
   }

   private static void drawPanel(Graphics g, int dstX, int dstY, int dstW, int dstH, int srcX, int srcY, int srcW, int srcH) {
      // Like drawSprite but stretches the scaled source region of sheet 1 to dstW by dstH.
      double factor = (double)laneSprites[1].getWidth() / (double)spriteSizes[1];
      g.drawRegion(laneSprites[1], dstX, dstY, dstW, dstH, (int)((double)srcX * factor + 0.1), (int)((double)srcY * factor + 0.1), (int)((double)srcW * factor + 0.1), (int)((double)srcH * factor + 0.1));
   }

   @Override
   public final int getValue(int command, int params) {
      // Answers the selection and scroll slots from this form's own fields instead of the shared
      // list state.
      switch(command & -65536) {
         case 131072:
            return this.selected;
         case 262144:
            return this.scroll;
         default:
            return super.getValue(command, params);
      }
   }

   @Override
   public final void draw(Graphics g) {
      super.draw(g);
      // Font size and scale are saved here and restored in the finally block, even when drawing
      // throws.
      int savedSize = g.getFont().getSize();
      int savedScale = g.getScale();
      view.ScreenInfo screen = view.ScreenInfo.getInstance();

      screen.clear();
      screen.reset();
      g.save();
      // Scales the 320-unit layout down by 3/4 in integer arithmetic.
      g.setScale(g.getScale() * 240 / 320);

      try {
         TextMetrics metrics = g.getFont();
         int index = 0;

         drawSprite(g, 0, 0, 0, 0, 0, 320, 320);
         metrics.setSize(16);
         g.setColor(27, 158, 250);
         g.drawString("ソラノニュース", 160.0F, 14.0F, 2);
         metrics.setSize(0);
         g.setColor(255, 255, 255);
         index = this.scroll;

         LineupEntry entry;
         int row;
         // Three rows 73 units apart, starting at entry scroll; rows past the end of entries are
         // left empty.
         for(row = 0; row < 3; ++row) {
            if (index < entries.length) {
               entry = entries[index];
               if (index == this.selected) {
                  drawSprite(g, 1, 33, 53 + row * 73, 1, 1, 254, 70);
                  // tick cycles 0 to 19, so tick / 10 picks one of two animation frames.
                  drawSprite(g, 1, 110, 100 + row * 73, 299 + this.tick / 10 * 21, 26, 20, 22);
                  drawSprite(g, 1, 252, 98 + row * 73, 280 + this.tick / 10 * 30, 1, 29, 24);
               } else {
                  drawSprite(g, 1, 33, 53 + row * 73, 1, 74, 254, 70);
               }
               TouchOption rowOption = TouchOption.defaults().withBounds(120, -10, 3, 3);
               if (this.mode != 0) {
                  rowOption.addFlags(64);
               }
               // The touch key puts the selection slot 131072 in the upper bits and the entry
               // index in the low bits.
               view.ScreenInfo.addTouchArea(g, 11, 33, 53 + row * 73, 254, 70, 131072 | index, rowOption);
               g.drawImage(itemSprites[entry.imageIndex], 42.0F, 61 + row * 73);
               TextBox.drawText(g, entry.title, 117.0F, (int)((55 + row * 55) * 1.34), 156.0F, 30.0F, Graphics.rgb(255, 255, 255), 2 | 32);
            }

            ++index;
         }

         TouchOption scrollOption = TouchOption.fromValues(new int[]{entries.length, 3, 131072});
         if (this.mode != 0) {
            scrollOption.addFlags(64);
         }

         view.ScreenInfo.addTouchArea(g, 15, 293, 52, 8, 218, 262144, scrollOption);
         // Needs selected within entries; initialize starts it at 1, so at least two entries are
         // required.
         entry = entries[this.selected];
         g.setColor(255, 255, 255);
         metrics.setSize(14);
         if (entry.type == 1) {
            g.drawString("ソラノタウンに飛びます", 160.0F, 291.0F, 2);
         } else if (entry.type == 2) {
            g.drawString("アプリ紹介ページに飛びます", 160.0F, 291.0F, 2);
         }

         int blink = this.tick / 10;
         drawSprite(g, 1, 13, 290, 341 + blink * 40, 1, 38, 30);
         drawSprite(g, 1, 272, 290, 420 + blink * 36, 1, 35, 30);
         if (this.mode == 1) {
            drawPanel(g, 0, 103, 320, 128, 258, 2, 20, 128);
            drawSprite(g, 1, 96, 193, 147, 175, 127, 28);
            view.ScreenInfo.setKeyMode();
            if (!this.renderer.isTouching()) {
               // frame / 2 % 16 runs 0 to 15, growing the highlight by twice that and lowering
               // fade by 12 per step. At frame 10 the highlight is 10 units wider and 5 taller,
               // and fade is 132.
               int pulse = this.frame / 2 % 16 * 2;
               int fade = 192 - this.frame / 2 % 16 * 12;
               if (fade < 0) {
                  fade = 0;
               }

               g.setBlendMode(1, fade, 255 - fade);
               drawPanel(g, 96 - pulse / 2, 193 - pulse / 4, 127 + pulse, 28 + pulse / 2, 147, 175, 127, 28);
               // Restores normal blending so later drawing is not faded.
               g.setBlendMode(0, 255, 0);
            }

            metrics.setSize(16);
            g.setColor(255, 255, 255);
            if (entry.type == 1) {
               g.drawString("ソラノタウンへ接続します", 160.0F, 142.0F, 2);
            } else {
               g.drawString("アプリ紹介ページへ接続します", 160.0F, 142.0F, 2);
            }

            g.drawString("サイトへ行く", 160.0F, 199.0F, 2);
            drawSprite(g, 1, 8, 194, 280 + this.tick / 10 * 32, 49, 31, 32);
            drawSprite(g, 1, 280, 194, 376 - this.tick / 10 * 32, 49, 31, 32);
         }

         return;
      } finally {
         g.getFont().setSize(savedSize);
         g.setScale(savedScale);
         g.restore();
      }
   }

   @Override
   public final boolean initialize() throws IOException {
      super.initialize();
      this.selected = 1;
      this.scroll = 0;
      this.tick = 0;
      this.frame = 0;
      this.ready = true;
      this.setMode(0);
      // Assets load only once into static arrays, so later instances reuse them.
      if (entries == null) {
         ZipLoader archive = null;

         LineupEntry entry;
         int ei;
         try {
            archive = new ZipLoader(Assets.load("lineup.dat"));
            laneSprites = new ImageBuffer[spriteNames.length];

            int i;
            for(i = 0; i < laneSprites.length; ++i) {
               laneSprites[i] = ImageBuffer.create(archive.read(spriteNames[i]));
            }

            byte[] data = archive.read("lineup_lite.txt");
            // trim removes surrounding whitespace, including a trailing newline, before the text
            // is split into one entry per line.
            String text = (new String(data)).trim();
            String[] lines = TextUtil.split(text, "\n");
            entries = new LineupEntry[lines.length];

            for(ei = 0; ei < lines.length; ++ei) {
               entries[ei] = new LineupEntry(lines[ei]);
            }

            int imageCount = 0;

            // Finds the largest image index and adds one for the array length. Indices 0, 3 and 1
            // give four slots, with slot 2 left null.
            for(ei = 0; ei < entries.length; ++ei) {
               if (entries[ei].imageIndex >= imageCount) {
                  imageCount = entries[ei].imageIndex;
               }
            }

            imageCount += 1;
            itemSprites = new ImageBuffer[imageCount];

            for(ei = 0; ei < entries.length; ++ei) {
               entry = entries[ei];
               // Each distinct image index is read once, from <index>.png.
               if (itemSprites[entry.imageIndex] == null) {
                  itemSprites[entry.imageIndex] = ImageBuffer.create(archive.read(entry.imageIndex + ".png"));
               }
            }
         } catch (Exception ex) {
            return true;
         } finally {
            if (archive != null) {
               archive.close();
            }

         }
      }

      return true;
   }

   @Override
   public final void setValue(int key, int value) {
      switch(key & -65536) {
         case 131072:
            this.selected = value;
            break;
         case 262144:
            this.scroll = value;
            break;
         default:
            super.setValue(key, value);
      }

   }

   @Override
   public final boolean update() throws IOException, InterruptedException {
      super.update();
      // tick wraps every 20 updates to drive the two-frame animations.
      this.tick = (this.tick + 1) % 20;
      this.frame = (this.frame + 1) % Integer.MAX_VALUE;
      if (this.mode == 0) {
         int count = entries.length;
         int current;
         if (count > 0) {
            if (this.input.isPressed(InputState.KEY_UP)) {
               // Up and down wrap around: with five entries, up from 0 selects 4.
               this.selected = (this.selected - 1 + count) % count;
            } else if (this.input.isPressed(InputState.KEY_DOWN)) {
               this.selected = (this.selected + 1) % count;
            }

            current = this.selected;
            if (count > 0) {
               // Keeps the selection within the three visible rows, then pulls scroll back so the
               // last page stays full. With four entries and scroll 3, scroll drops to 1.
               if (current >= this.scroll + 3) {
                  this.scroll = current - 2;
               }

               if (current < this.scroll) {
                  this.scroll = current;
               }

               while(this.scroll > 0 && count < this.scroll + 3) {
                  --this.scroll;
               }
            }
         }

         current = this.selected;
         LineupEntry entry = entries[current];
         // Types 1 and 2 enter mode 1. Any other nonzero type opens the target directly, and type
         // 0 ignores the press.
         if (this.input.isPressed(InputState.KEY_SELECT) && entry.type != 0) {
            if (entry.type == 1 || entry.type == 2) {
               this.setMode(1);
            } else {
               Links.open(entry.target);
            }
         } else if (GameController.isCommandPressed(2)) {
            return closeForm();
         }
      } else if (this.mode == 1) {
         LineupEntry entry;
         // In confirmation mode, select opens type 1 or 2 targets and returns before refreshing;
         // back returns to the list.
         if (this.input.isPressed(InputState.KEY_SELECT)) {
            entry = entries[this.selected];
            if (entry.type == 1) {
               Links.open(entry.target);
               return true;
            } else if (entry.type == 2) {
               Links.open(entry.target);
               return true;
            }
         } else if (GameController.isCommandPressed(2)) {
            this.setMode(0);
         }
      }

      this.frameLimiter.refresh();
      return true;
   }

   @Override
   public final boolean pause() {
      return true;
   }

   @Override
   public final boolean resume() {
      super.resume();
      return true;
   }

   @Override
   public final String toString() {
      return "LineupForm:" + this.mode;
   }

   protected LineupForm() {
      super(0);
   }
}
