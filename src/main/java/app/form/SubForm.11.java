package app.form;

import display.ScreenInfo;
import game.GameController;
import kairo.android.input.ResourceLoader;
import kairo.android.text.Localizer;
import kairo.android.ui.Graphics;
import model.GameState;

public final class SubForm extends BaseForm {

	// rank prefixes, indexed by the rank stored in flags[10]
	public static final String[] rankPrefixes = {"", "\u9285\u306e", "\u9280\u306e", "\u91d1\u306e",
			"\u91d1\u306e\uff76\uff72\uff9b"};

	// settings rows of the panel without the currency option
	protected static final String[] menuLabels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
			"\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
	protected static final String[][] optionChoices = {{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
			{"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u81ea\u52d5", "\u56fa\u5b9a"}};
	/**
	 * Each code sits above bit 16, so its low 16 bits are free to carry a choice value; getState
	 * masks them off with id & ~0xffff before matching.
	 */
	protected static final int[] optionCodes = {393216, 458752, 524288, 589824, 720896};
	/**
	 * The first two rows store their choice inverted; reads add 1 mod 2, and the hit areas encode
	 * (j + 1) % 2, so both sides agree.
	 */
	protected static final boolean[] optionIsToggle = {true, true, false, false, false, false};

	// settings rows of the panel with the currency option
	protected static final String[] extendedLabels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
			"\u52b9\u679c\u97f3", "\u901a\u8ca8\u5358\u4f4d", "\u753b\u9762\u56de\u8ee2"};
	protected static final String[][] fullOptionChoices = {{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
			{"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u5186", "\u30c9\u30eb"},
			{"\u81ea\u52d5", "\u56fa\u5b9a"}};
	protected static final int[] extendedCodes = {393216, 458752, 524288, 589824, 655360, 720896};
	protected static final boolean[] extendedToggles = {true, true, false, false, false, false};

	public static final int[] limitValues;

	private int[][] gridCache;
	public int frameCount;
	public int clearPointIndex;
	public long currentPoints;
	public long bonusPoints;
	private GameState gameState2;
	private int scrollOffset;
	public int frame;
	public int counter;
	public int pageIndex;
	public int cachedState = -1;
	public int pendingState = -1;
	public int animPhase;
	public int mode;
	public int selectedIndex2;

	/**
	 * Draws the five-row settings panel. Every row registers a hit area coded 0x20000 | row, which
	 * matches the 131072 case in getState and so reports the selected row.
	 */
	private void drawOptionsPanel(Graphics g) {
		int[] dims = drawWindow(g, 210, 186, "\u8a2d\u5b9a", 4, 4, 39);
		int llx = dims[7] + 10;
		int rowY = dims[4] + 10;
		int choiceLeft = llx + 65;
		int ryx = dims[5] - 15;
		int mitem = 0;
		while (mitem < menuLabels.length) {
			int menu_item_height = 36;
			if (mitem == 2 || mitem == 3) {
				menu_item_height = 54;
			} else if (mitem == 4) {
				menu_item_height = 48;
			}
			// highlight the label of the selected row
			if (selectedIndex2 == mitem) {
				g.setRgbColor(159, 189, 255);
				if (Localizer.isTranslated()) {
					menu_item_height += 2;
					g.fillRect(llx - 1, rowY - 1, menu_item_height, 14f);
				} else {
					g.fillRect(llx - 1, rowY - 1, 56f, 14f);
				}
			}
			int iy = llx + 30;
			// This area covers the whole row width, so a tap anywhere on the row selects it.
			ScreenInfo.addArea(g, 6, -120, rowY - 6, iy + 120, 24, 0x20000 | mitem);
			g.setRgbColor(30, 30, 30);
			g.drawString(menuLabels[mitem], llx, rowY);
			// For toggle rows st becomes the on-screen choice index, 0 or 1; for the rotation row
			// it stays raw, where -1 means the first choice.
			int st = getState(optionCodes[mitem], 0);
			if (optionIsToggle[mitem]) {
				st++;
				st %= 2;
			}
			if (mitem != 2 && mitem != 3) {
				for (int j = 0; j < optionChoices[mitem].length; j++) {
					int[] drawParams = game.layoutChoice(choiceLeft, ryx, j);
					int choice_width = 0;
					if (mitem == 4) {
						// The rotation row highlights the first choice only when the stored value
						// is -1; any other value highlights the second.
						if (j == 0 && st == -1) {
							choice_width = 1;
						}
						if (j == 1 && st != -1) {
							choice_width = 1;
						}
					} else if (st == j) {
						choice_width = 1;
					}
					if (choice_width != 0) {
						g.setRgbColor(159, 189, 255);
						g.fillRect(drawParams[0] + (drawParams[1] - drawParams[0]) / 2 - 26 - 1, rowY - 1, 54f, 14f);
					}
					g.setRgbColor(30, 30, 30);
					// When flags[9] is 0, the first speed choice is drawn grey and, further down,
					// gets no hit area, so it can't be picked.
					if (mitem == 1 && j == 0 && game.saveData.flags[9] == 0) {
						g.setRgbColor(128, 128, 128);
					}
					if (mitem == 4 && j == 0) {
						g.setRgbColor(128, 128, 128);
					}
					g.drawStringAnchored(optionChoices[mitem][j], drawParams[0] + (drawParams[1] - drawParams[0]) / 2, rowY, 2);
					// This condition mirrors the grey case above, so a greyed speed choice never
					// registers a tap target.
					if (mitem != 1 || j != 0 || game.saveData.flags[9] != 0) {
						int center_ix;
						if (mitem == 4) {
							if (j == 0) {
								center_ix = -1;
							} else {
								// Picking the second rotation choice stores the current
								// orientation rather than a fixed index.
								center_ix = app.currentOrientation();
							}
						} else if (optionIsToggle[mitem]) {
							center_ix = (j + 1) % 2;
						} else {
							center_ix = j;
						}
						if (j == 0) {
							// & binds tighter than |, so only the choice value is cut to 16 bits
							// before it joins the code; -1 becomes 0xffff.
							ScreenInfo.addLinkedArea(g, 6, iy, rowY - 6, drawParams[1] + 2 - iy, 24,
									optionCodes[mitem] | (short) center_ix & 0xffff,
									ResourceLoader.create().target(0x20000 | mitem));
						} else {
							ScreenInfo.addLinkedArea(g, 6, drawParams[0] - 2, rowY - 6, 240, 24,
									optionCodes[mitem] | (short) center_ix & 0xffff,
									ResourceLoader.create().target(0x20000 | mitem));
						}
					}
				}
			} else {
				// volume slider
				g.setColor(Graphics.rgb(30, 30, 30));
				// Volume rows show the stored number and register three areas: step down (21),
				// step up (20), and a slider track (19) that moves in steps of 4.
				g.drawNumber((long) st, (float) (choiceLeft - 12), (float) rowY);
				ScreenInfo.addLinkedArea(g, 21, iy, rowY - 6, choiceLeft + 20 - iy, 24, 0x20000 | mitem,
						ResourceLoader.create().target(65552));
				ScreenInfo.addLinkedArea(g, 20, ryx - 20, rowY - 6, 240, 24, 0x20000 | mitem,
						ResourceLoader.create().target(65554));
				ScreenInfo.addLinkedArea(g, 19, choiceLeft + 25, rowY - 6, ryx - choiceLeft - 50, 24, optionCodes[mitem],
						ResourceLoader.createRange(choiceLeft + 25, ryx - choiceLeft - 50).step(4).target(0x20000 | mitem));
			}
			mitem++;
			rowY += 24;
		}

		// description of the selected row
		int sum = dims[6] + 4;
		if (selectedIndex2 == 0) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawStringAnchored("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", dims[7] + 15, sum, 17);
			g.drawStringAnchored("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (selectedIndex2 == 1) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawStringAnchored("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", dims[7] + 15, sum, 17);
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059",
					dims[7] + 15, sum + 18);
		} else if (selectedIndex2 == 2 || selectedIndex2 == 3) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawStringAnchored("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", dims[7] + 15, sum, 17);
			g.drawStringAnchored("\u8a2d\u5b9a\u3057\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (selectedIndex2 == 4) {
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawStringAnchored("\u6a2a\u753b\u9762\u30e2\u30fc\u30c9\u306f", dims[7] + 15, sum, 17);
			g.drawStringAnchored("\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!", dims[7] + 15, sum + 18, 17);
		}
	}

	/**
	 * Moves the selection and returns the confirmed grid entry, or null when nothing was confirmed
	 * this frame.
	 */
	private int[] pollInput() {
		frame++;

		int[] drawParams;

		// Caps frame at 3.
		if (frame > 3) {
			frame = 3;
		}
		frameLimiter.refresh();

		if (screen.isRepeated(131072)) {
			// Adding length - 1 before the modulo steps back one entry without going negative;
			// from 0 it wraps to the last entry.
			selectedIndex2 = (selectedIndex2 + gridCache.length - 1) % gridCache.length;
		}
		if (screen.isRepeated(524288)) {
			selectedIndex2 = (selectedIndex2 + 1) % gridCache.length;
		}

		drawParams = null;
		// The listed modes also accept the alternate button for confirm, and the matching
		// alternate cancel below.
		if (screen.isPressed(1048576) || ((mode == 3 || mode == 4 || mode == 5 || mode == 6
				|| mode == 7 || mode == 12 || mode == 11 || mode == 9 || mode == 10 ||
				mode == 8) && screen.isPressed(262144))) {

			frame = 3;
			frameLimiter.refresh();

			drawParams = gridCache[selectedIndex2];
		} else {
			// cancel closes the form
			if (GameController.isKeyPressed(2) || ((mode == 3 || mode == 4 || mode == 5 ||
					mode == 6 || mode == 7 || mode == 12 || mode == 11 || mode ==
					9 || mode == 10 || mode == 8) && screen.isPressed(65536))) {
				// Clearing pendingState before finishing means closing with cancel leaves no state
				// change queued.
				pendingState = -1;
				frameLimiter.finish();
			}
		}
		return drawParams;
	}

	/**
	 * Same layout as drawOptionsPanel, but with six rows: the currency row sits at index 4 and
	 * rotation moves to index 5.
	 */
	private void drawOptionsPanelFull(Graphics g) {
		// Settings panel with all 6 items including the currency display
		int[] dims = drawWindow(g, 210, 210, Localizer.translate("\u8a2d\u5b9a"), 4, 4, 39);
		int llx = dims[7] + 10;
		int rowY = dims[4] + 10;
		int choiceLeft = llx + 65;
		int ryx = dims[5] - 15;
		int mitem = 0;
		while (mitem < 6) {
			int menu_item_height = 36;
			if (mitem == 2 || mitem == 3) {
				menu_item_height = 54;
			} else if (mitem == 4 || mitem == 5) {
				menu_item_height = 48;
			}
			// highlight the label of the selected row
			if (selectedIndex2 == mitem) {
				g.setRgbColor(159, 189, 255);
				if (Localizer.isTranslated()) {
					menu_item_height += 2;
					g.fillRect(llx - 1, rowY - 1, menu_item_height, 14f);
				} else {
					g.fillRect(llx - 1, rowY - 1, 56f, 14f);
				}
			}
			int iy = llx + 30;
			ScreenInfo.addArea(g, 6, -120, rowY - 6, iy + 120, 24, 0x20000 | mitem);
			g.setRgbColor(30, 30, 30);
			g.drawString(extendedLabels[mitem], llx, rowY);
			int st = getState(extendedCodes[mitem], 0);
			if (extendedToggles[mitem]) {
				st++;
				st %= 2;
			}
			if (mitem != 2 && mitem != 3) {
				for (int j = 0; j < fullOptionChoices[mitem].length; j++) {
					int[] drawParams = game.layoutChoice(choiceLeft, ryx, j);
					int choice_width = 0;
					// Rotation is row 5 here, so the -1 / orientation rule applies to row 5
					// instead of row 4.
					if (mitem == 5) {
						if (j == 0 && st == -1) {
							choice_width = 1;
						}
						if (j == 1 && st != -1) {
							choice_width = 1;
						}
					} else if (st == j) {
						choice_width = 1;
					}
					if (choice_width != 0) {
						g.setRgbColor(159, 189, 255);
						g.fillRect(drawParams[0] + (drawParams[1] - drawParams[0]) / 2 - 26 - 1, rowY - 1, 54f, 14f);
					}
					g.setRgbColor(30, 30, 30);
					if (mitem == 1 && j == 0 && game.saveData.flags[9] == 0) {
						g.setRgbColor(128, 128, 128);
					}
					if (mitem == 4 && j == 0) {
						g.setRgbColor(128, 128, 128);
					}
					g.drawStringAnchored(fullOptionChoices[mitem][j], drawParams[0] + (drawParams[1] - drawParams[0]) / 2, rowY, 2);
					if (mitem != 1 || j != 0 || game.saveData.flags[9] != 0) {
						int center_ix;
						if (mitem == 5) {
							if (j == 0) {
								center_ix = -1;
							} else {
								center_ix = app.currentOrientation();
							}
						} else if (extendedToggles[mitem]) {
							center_ix = (j + 1) % 2;
						} else {
							center_ix = j;
						}
						if (j == 0) {
							ScreenInfo.addLinkedArea(g, 6, iy, rowY - 6, drawParams[1] + 2 - iy, 24,
									extendedCodes[mitem] | (short) center_ix & 0xffff,
									ResourceLoader.create().target(0x20000 | mitem));
						} else {
							ScreenInfo.addLinkedArea(g, 6, drawParams[0] - 2, rowY - 6, 240, 24,
									extendedCodes[mitem] | (short) center_ix & 0xffff,
									ResourceLoader.create().target(0x20000 | mitem));
						}
					}
				}
			} else {
				// volume slider
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawNumber((long) st, (float) (choiceLeft - 12), (float) rowY);
				ScreenInfo.addLinkedArea(g, 21, iy, rowY - 6, choiceLeft + 20 - iy, 24, 0x20000 | mitem,
						ResourceLoader.create().target(65552));
				ScreenInfo.addLinkedArea(g, 20, ryx - 20, rowY - 6, 240, 24, 0x20000 | mitem,
						ResourceLoader.create().target(65554));
				ScreenInfo.addLinkedArea(g, 19, choiceLeft + 25, rowY - 6, ryx - choiceLeft - 50, 24, optionCodes[mitem],
						ResourceLoader.createRange(choiceLeft + 25, ryx - choiceLeft - 50).step(4).target(0x20000 | mitem));
			}
			mitem++;
			rowY += 24;
		}

		// Description text
		int sum = dims[6] + 4;
		if (selectedIndex2 == 0) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawStringAnchored("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", dims[7] + 15, sum, 17);
			g.drawStringAnchored("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (selectedIndex2 == 1) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawStringAnchored("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", dims[7] + 15, sum, 17);
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059",
					dims[7] + 15, sum + 18);
		} else if (selectedIndex2 == 2 || selectedIndex2 == 3) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawStringAnchored("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", dims[7] + 15, sum, 17);
			g.drawStringAnchored("\u8a2d\u5b9a\u3057\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (selectedIndex2 == 4) {
			// currency display description
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawStringAnchored("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", dims[7] + 15, sum, 17);
			g.drawStringAnchored("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", dims[7] + 15, sum + 18, 17);
		} else if (selectedIndex2 == 5) {
			// Landscape mode locked
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawStringAnchored("Landscape mode available", dims[7] + 15, sum, 17);
			g.drawStringAnchored("in the Full Version!", dims[7] + 15, sum + 18, 17);
		}
	}

	/**
	 * Drives the per-entry points tally as a phase machine. Each phase waits limitValues[phase]
	 * frames. Phases 0 and 3 also wait for confirm; phases 1, 2, 4 and 5 advance on their own.
	 */
	private void updateStage() {
		// The modulo wraps frame to 0 instead of letting it overflow to a negative value.
		frame = (frame + 1) % Integer.MAX_VALUE;

		if (frameCount < limitValues[this.animPhase]) {
			frameCount++;

			// This runs only on the frame the counter first reaches the limit, so each entry's
			// points are added exactly once in phase 3.
			if (frameCount == limitValues[this.animPhase]) {
				int phase = this.animPhase;
				if (this.animPhase == 3) {
					currentPoints += gameState2.seasonStats[clearPointIndex][1];
				}
			}
		}
		if (frameCount >= limitValues[this.animPhase]) {
			if (this.animPhase == 0) {
				if (screen.isPressed(1048576)) {
					frameCount = 0;
					this.animPhase = 1;
				}
			} else if (this.animPhase == 1) {
				frameCount = 0;
				this.animPhase = 2;
			} else if (this.animPhase == 2) {
				frameCount = 0;
				this.animPhase = 3;
			} else if (this.animPhase == 3) {
				if (screen.isPressed(1048576)) {
					frameCount = 0;

					// Seven entries, indexes 0 to 6, are shown. Phase 5 loops back to phase 1 for
					// the next one, and after the last the run goes to phase 4 for a new best or
					// straight to 6.
					clearPointIndex++;
					this.animPhase = 5;

					// after the last entry, compare the total with the previous best
					if (clearPointIndex < 7) {
						this.animPhase = 5;
					} else {
						// Only a strictly higher total counts as a new best; a tie goes to phase 6
						// without the extra phase.
						if (currentPoints > bonusPoints) {
							this.animPhase = 4;
						} else {
							this.animPhase = 6;
						}
					}

					System.out.println("\u25a0SubForm.java update_clearPoint() clearPoint_index = "
							+ clearPointIndex + ", clearPoint_mode = " + this.animPhase);
				}
			} else if (this.animPhase == 4) {
				frameCount = 0;
				this.animPhase = 6;
			} else if (this.animPhase == 5) {
				frameCount = 0;
				this.animPhase = 1;
			} else if (this.animPhase == 6) {
				frameLimiter.finish();
				game.changeState(0);
				game.showDialog(6, null, null);
				// A new best sets the rank and overwrites the stored score. For example, 80000
				// points gives rank 3 and 40000 gives rank 1.
				if (currentPoints > bonusPoints) {
					// rank by the final points
					if (currentPoints >= 100000L) {
						game.saveData.flags[10] = 4;
					} else if (currentPoints >= 75000L) {
						game.saveData.flags[10] = 3;
					} else if (currentPoints >= 50000L) {
						game.saveData.flags[10] = 2;
					} else {
						game.saveData.flags[10] = 1;
					}

					game.showDialog(4, GameController.formatNumber(currentPoints) + "\t"
							+ Localizer.translate(rankPrefixes[game.saveData.flags[10]]), null);
					game.saveData.scores[0] = currentPoints;
					game.saveData.stamps[0] = game.sessionData.stamps[0];
				} else {
					game.showDialog(5, GameController.formatNumber(currentPoints), null);
				}
				frameCount = 0;
				// Moving to phase 7 before saving means this block runs once even if the save
				// throws; a failed save is only logged.
				this.animPhase = 7;

				try {
					game.save();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports UI state by the code's upper bits; any low bits of id are ignored, and unknown codes
	 * go to the base form with the masked id.
	 */
	@Override
	public final int getState(int id, int defaultValue) {
		int i = id & ~0xffff;
		switch (i) {
			case 131072:
				return selectedIndex2;
			case 262144:
				// Mode 26 reads the scroll position from the game state; every other mode uses
				// this form's own offset.
				return mode == 26 ? gameState2.scrollTop : scrollOffset;
			case 786432:
				return gameState2.cursors[0];
			case 851968:
				return gameState2.cursors[1];
			case 917504:
				return gameState2.cursors[2];
			case 983040:
				return gameState2.cursors[3];
			case 1048576:
				return gameState2.cursors[4];
			case 1114112:
				return gameState2.cursors[5];
			case 1179648:
				return gameState2.cursors[6];
			case 1310720:
				return pageIndex;
			default:
				return super.getState(i, defaultValue);
		}
	}
}
