package app.form;

import app.formation.BoardLayout;
import app.formation.Geometry;
import app.formation.Level;
import app.model.FoodRecord;
import app.model.Member;
import app.model.PetRecord;
import app.model.Player;
import app.model.Reward;
import app.model.Stage2;
import app.screen.ScreenInfo;
import game.GameController;
import java.util.Vector;
import kairo.android.res.ResourceLoader;
import kairo.android.ui.Graphics;
import kairo.android.ui.ImageBuffer;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextMetrics;

public final class SubForm extends BaseForm
{
	public static final int colorBrown = Graphics.rgb(0x5c, 0x33, 0x1f);
	public static final int colorPale  = Graphics.rgb(0xff, 0xe3, 0xd9);
	public static final int colorOrange = Graphics.rgb(0xff, 0x64, 0x19);
	public static final int colorBlue = Graphics.rgb(0, 0x64, 0xff);
	public static final int colorGold = Graphics.rgb(0xff, 0xbb, 0x4c);
	public static final int colorGray = Graphics.rgb(0x9c, 0x9b, 0x9b);

	/**
	 * Frame marks for the negotiation animation. Index 0 is where the progress bar starts, index 1
	 * is where it fills, and indices 2 and 3 bound the reveal of the result text. The negotiation
	 * span is therefore 109 - 5 = 104 frames, and computeZoom, tierValue, pickResult and the flag
	 * drops all take their timing from it.
	 */
	public static final int[] STAGE_THRESHOLDS = new int[] {5, 109, 119, 131, 141};

	/**
	 * Offsets (x, y, width, height) added to each two-button row's anchor. For button 0 at y 193
	 * the area is x 26, y 173, 98 wide and 56 tall. Button 1 starts at x 116, so the two areas
	 * overlap between x 116 and 124.
	 */
	public static final int[][] hitBoxes = {
		{-20, -20, 40, 40}, 
		{-20, -20, 40, 40}
	};

	public int act;
	public int frame;
	public int entryChoice;
	private BoardLayout gameState2;
	private int scrollOffset;
	private TextBox dialog;
	private Vector listItems;
	private FoodRecord selectedPlayer;
	public int selectedIndex;
	public int selectedIndex2;
	private Stage2 dataC;
	public int pendingIndex = -1;
	public int fadeCounter = 0;
	
	/**
	 * Paints the current page chosen by act. Each branch draws a complete screen and registers its
	 * own touch areas, so anything new drawn here must also get its touch area in the same branch.
	 * Acts that have no branch go to paintPageFallback.
	 */
	private void paintPage(Graphics graphics)
	{
		TextMetrics metrics = graphics.getMetrics();

		if (act == 54)
		{
			game.drawCenteredMessage(graphics, 228, 176, "\u9078\u624b\u306e\u7372\u5f97");
			game.drawFrame(graphics, 12, 136, 227, 205);
			game.drawFrame(graphics, 97, 53, 227, 134);
			FoodRecord foodState = this.selectedPlayer;
			Player player = game.players[foodState.bonus];
			graphics.drawImage(game.portraitSheet.images[8], 19.0F, 73.0F);
			this.gameState2.setFigure(0, 0, player.weight, 0, 1);
			this.gameState2.drawFigure(graphics, 55, 128);
			// This local shadows the scrollOffset field. It only shifts the two panel frames and
			// the number apart by 6 px in the wide layout.
			int scrollOffset = isWideLayout() ? 6 : 0;
			if(isWideLayout())
				drawLabel(graphics, "", 53, 95, 70);
			else
				drawLabel(graphics, "", 53, 95, -1);
			GameController.drawPanelFrames(graphics, 25-scrollOffset, 90, game.iconSheet.sprites[90], game.iconSheet.images[131], 0);
			GameController.drawPanelFrames(graphics, 72+scrollOffset, 90, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);
			int remaining = foodState.remaining;
			// A value of exactly 100 is drawn with digit bank 35 and a smaller x offset. All other
			// values use bank 78.
			if (remaining == 100)
				game.drawNumberAligned(graphics, 35, remaining, 70+scrollOffset, 90, 4);
			else
				game.drawNumberAligned(graphics, 78, remaining, 70+scrollOffset, 90, 4);
			graphics.drawImage(game.iconSheet.images[126], 31.0F, 133.0F);
			game.drawNumberAligned(graphics, 79, player.condition, 59, 131, 2);
			graphics.setColor(Graphics.rgb(0xc5, 0xdc, 0xe0));
			graphics.drawRect(11.0F, 66.0F, 83.0F, 16.0F);
			graphics.setColor(Graphics.rgb(0xfd, 0xff, 0xff));
			graphics.fillRect(12.0F, 67.0F, 82.0F, 15.0F);
			graphics.setColor(colorBlue);
			// Every saveClip is paired with restoreClip before the next drawing step. Without the
			// restore, later text would be clipped to the label area.
			this.saveClip(graphics, 0xA);
			if(isWideLayout())
				graphics.drawString("\u7d66\u6599", 15.0F, 70.0F);
			else
				graphics.drawString("\u7d66\u6599", 15.0F, 69.0F);
			this.restoreClip(graphics);
			graphics.setColor(colorBrown);
			graphics.drawStringAligned(this.formatMoney("\u4e07", player.rollPerformance()), 91.0F, 69.0F, 4);
			for (int posIndex = 0; posIndex < 4; posIndex++)
			{
				graphics.drawImage(game.iconSheet.images[123], 100 + posIndex * 31, 66.0F);
				graphics.setColor(colorBrown);
				this.saveClip(graphics, 8);
				if(isWideLayout())
					graphics.drawString(Player.positionNames[posIndex], 100 + posIndex * 31 + 4, 72.0F); 
				else
					graphics.drawString(Player.positionNames[posIndex], 100 + posIndex * 31 + 4, 70.0F);
				this.restoreClip(graphics);
				int value = Player.categoryFor(posIndex, player);
				GameController.drawPanelFrames(graphics, 100 + posIndex * 31 + 23, 81, game.iconSheet.sprites[65], game.iconSheet.images[75], value);
			}
			graphics.setColor(Graphics.rgb(214, 236, 244));
			graphics.drawRect(120.0F, 85.0F, 83.0F, 56.0F);
			int[] offsets = new int[] { 8, 11, 13, 9, 11 };
			// one rating bar per style
			for (int i = 0; i < Player.styleNames.length; i++)
			{
				// Rows are 11 px apart but 12 px tall, so neighbouring borders share a line. The
				// last row is 13 px tall so that it closes on the outer box edge at y 141.
				int y = 85 + i * 11;
				int height = 12;
				if (i == Player.styleNames.length - 1)
					height = 13;
				graphics.setColor(Graphics.rgb(214, 236, 244));
				graphics.drawRect(120.0F, y, 30.0F, height - 1);
				graphics.setColor(Graphics.rgb(255, 255, 223));
				graphics.fillRect(121.0F, y + 1, 29.0F, height - 2);
				GameController.drawPanelFrames(graphics, 135 - offsets[i], y - 1, game.iconSheet.sprites[75], game.iconSheet.images[122], i);
				graphics.setColor(Graphics.rgb(108, 94, 86));
				graphics.drawRect(151.0F, y + 1, 51.0F, 10.0F);
				graphics.setColor(Graphics.rgb(57, 57, 70));
				graphics.fillRect(152.0F, y + 1 + 1, 50.0F, 9.0F);
				// Rating is scaled to 0 to 50 px to match the 50 px dark bar area that starts at x
				// 152.
				int barLen = Player.mapRating(player.ratings[i], 50);
				if(i == 0)
					graphics.setColor(Graphics.rgb(252,54,0));
				else if(i == 1)
					graphics.setColor(Graphics.rgb(84,188,255));
				else if(i == 2)
					graphics.setColor(Graphics.rgb(103,255,121));
				else if(i == 3)
					graphics.setColor(Graphics.rgb(248,248,248));
				else if(i == 4)
					graphics.setColor(Graphics.rgb(255,251,0));
					
				graphics.fillRect(152.0F, y + 2, barLen, 9.0F);
			}
			graphics.setColor(colorBrown);
			if(isJapanese())
				graphics.drawStringAligned(this.localizeReplace("<0><1>さんの交渉に向かいます", player.name + "\t" + player.nickname), 120.0F, 157.0F, 2); 
			else
				graphics.drawStringAligned(this.localizeReplace("<0><1>さんの交渉に向かいます", player.name + "\t " + player.nickname), 120.0F, 157.0F, 2); 
			String payment = this.formatMoney("\u4e07", foodState.duration);
			// The fee is wrapped in the warning colour when the player cannot cover it. The
			// rich-string tags are parsed by drawRichString.
			if (!this.game.hasScore(foodState.duration))
				payment = "<co=FF6419>" + payment + "</co>";
			graphics.drawRichString(this.localizeReplace("<co=4B8FFF>費用</co> <0>", payment), 120.0F, 177.0F, 2);
			if (this.selectedIndex2 == 0)
			{
				this.drawCaption(graphics, "いざ出陣", 80, 193, true, true);
				this.drawCaption(graphics, "考え直す", 160, 193, false, false);
			}
			else if (this.selectedIndex2 == 1)
			{
				this.drawCaption(graphics, "いざ出陣", 80, 193, false, false);
				this.drawCaption(graphics, "考え直す", 160, 193, true, true);
			}
			for (int idx = 0; idx < 2; idx++)
			{
				// The low bits carry the button index, 0 or 1. The 0x20000 prefix marks these
				// areas apart from other tags in use on this form.
				ScreenInfo.addTouchArea(graphics, 3, hitBoxes[idx][0] + (idx * 90 + 46), hitBoxes[idx][1] + 193, hitBoxes[idx][2] + 58, hitBoxes[idx][3] + 16, 0x20000 | idx);
			}
		}
		else if (this.act == 55)
		{
			game.drawCenteredMessage(graphics, 228, 176, "\u9078\u624b\u7372\u5f97\u4ea4\u6e09");
			game.drawFrame(graphics, 12, 136, 227, 205);
			FoodRecord bonusState = selectedPlayer;
			Player player = this.game.players[bonusState.bonus];
			graphics.drawImage(game.portraitSheet.images[7], 30.0F, 64.0F);
			graphics.drawImage(game.portraitSheet.images[8], 16.0F, 70.0F);
			drawTile(graphics, 0xac, 0, 0, this.frame, 42, 133);
			drawTile(graphics, 0xab, 0, 0, this.frame, 60, 133);
			// Frame counts are shifted so that 0 is the start of negotiation, and they are
			// measured against the 104-frame span. The same pair of arguments is used for
			// tierValue and pickResult, so all three stay in step.
			int[] stageInfo = BoardLayout.computeZoom(this.frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
			if (stageInfo[0] == 1)
			{
				String text = BoardLayout.dialogTexts[stageInfo[1]][stageInfo[2]];
				this.saveClip(graphics, 0xA);
				drawLabelFitted(graphics, text, 49, 94, graphics.getMetrics().stringWidth(text), colorBlue);
				this.restoreClip(graphics);
			}
			graphics.drawImage(game.portraitSheet.images[8], 155.0F, 70.0F);
			this.gameState2.setFigure(0, 0, player.weight, 0, 2);
			this.gameState2.drawFigure(graphics, 190, 133);
			int stage = BoardLayout.tierValue(this.frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
			if (isJapanese())
			{
				drawLabel(graphics, "", 189, 94, -1);
				GameController.drawPanelFrames(graphics, 151+8, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 0);
				GameController.drawPanelFrames(graphics, 202+8, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);
				game.drawNumberAligned(graphics, 78, stage, 200+8, 89, 4);
			}
			else if (isWideLayout())
			{
				drawLabel(graphics, "", 189, 94, 70);
				GameController.drawPanelFrames(graphics, 153, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 0);
				GameController.drawPanelFrames(graphics, 216, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);
				game.drawNumberAligned(graphics, 78, stage, 214, 89, 4);
			}
			int[] adjust = BoardLayout.pickResult(this.frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
			if (adjust[0] > 0)
			{
				int resBank = 78;
				int curY = 0;
				int frameId = 0x69;
				if (adjust[0] == 2)
				{
					resBank = 35;
					// bounce up and down every four frames
					curY = -2 * ((this.frame % 8) / 4);
					frameId = 0x67;
				}
				// Rough width of the number in the digit font, taken as 8/6 of the text width plus
				// 10 px of padding. For example, a 12 px wide number gives 16 + 10 = 26, which
				// places the icon at x 182.
				int textWidth = graphics.getMetrics().stringWidth("" + adjust[1]) * 8 / 6 + 8 + 2;
				game.drawNumberAligned(graphics, resBank, adjust[1], 200+8, 70 + curY, 4);
				GameController.drawPanelFrames(graphics, 200 - textWidth+8, 70 + curY, game.iconSheet.sprites[resBank], game.iconSheet.images[frameId], 0xe);
			}
			if (this.frame < STAGE_THRESHOLDS[1])
			{
				graphics.setColor(colorBrown);
				graphics.drawStringAligned(this.localizeReplace("<0>と交渉中", player.name), 120.0F, 153.0F, 2);
			}
			else
			{
				// Clip height grows from 0 to 12 px between frames 119 and 131, so the result line
				// is revealed from the top down. Because the last argument is true the value stays
				// at 12 after that.
				int period = Geometry.interpolate(this.frame, STAGE_THRESHOLDS[2], STAGE_THRESHOLDS[3], 0, 12, true);
				graphics.pushClip(0.0F, 153.0F, 240.0F, period);
				String str = BoardLayout.ratingLabel(BoardLayout.statTotals[3]);
				if (BoardLayout.statTotals[3] < 100)
					graphics.setColor(colorBrown);
				else
					graphics.setColor(colorBlue);
				graphics.drawStringAligned(str, 120.0F, 153.0F, 2);
				graphics.popClip();
			}
			// negotiation progress bar
			int barWidth = Geometry.interpolate(this.frame, STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1], 0, 156, true);
			graphics.setColor(Graphics.rgb(0, 0, 0));
			graphics.fillRect(41.0F, 170.0F, 158.0F, 10.0F);
			graphics.setColor(Graphics.rgb(115, 175, 188));
			graphics.drawRect(41.0F, 170.0F, 157.0F, 9.0F);
			graphics.setColor(Graphics.rgb(0, 0xfe, 0));
			graphics.fillRect(42.0F, 171.0F, barWidth, 8.0F);
			graphics.pushClip(0.0F, 186.0F, 240.0F, 20.0F);
			for (int resId = 0; resId < BoardLayout.flagRolls.length; resId++)
			{
				int condition = BoardLayout.flagRolls[resId];
				// Each flag drops at its percentage of the negotiation span, starting 5 frames
				// early. For example, 50% gives 104 * 50 / 100 + 5 - 5 = 52. From there dropY
				// moves from -20 to 0 over 10 frames, and the clip above hides the flag while it
				// is still above the row.
				int frameMid = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[resId] / 100 + STAGE_THRESHOLDS[0] - 5;
				int dropY = Geometry.interpolate(this.frame - frameMid, 0, 10, -0x14, 0, true);
				GameController.drawPanelFrames(graphics, 70 + resId * 50, 206 + dropY, game.iconSheet.sprites[0x61], game.iconSheet.images[0xaf], condition);
			}
			graphics.popClip();
			ScreenInfo.enableTapAnywhere();
		}
		else if (act == 56)
		{
			game.drawCenteredMessage(graphics, 228, 176, "イベント");
			game.drawFrame(graphics, 12, 136, 227, 205);
			int personIdx = selectedPlayer.bonus;
			Player player = game.players[personIdx];
			graphics.drawImage(game.portraitSheet.images[9], 30.0F, 64.0F);
			gameState2.setFigure(0xf, gameState2.defense, player.weight, 0, 1);
			gameState2.drawFigure(graphics, 120, 123);
			graphics.drawImageRegion(game.portraitSheet.images[9], 111.0F, 120.0F, 81, 56, 20, 7);
			// Clip grows 1 px per frame for 50 frames, uncovering the announcement line and then
			// the fame line.
			int period = Geometry.interpolate(this.frame, 0, 50, 0, 50, true);
			graphics.pushClip(0.0F, 157.0F, 240.0F, period);
			graphics.setColor(Graphics.rgb(0, 0x72, 0xff));
			if(isJapanese())
				graphics.drawStringAligned(this.localizeReplace("<0><1>さんの獲得を発表!!", player.name + "\t" + player.nickname), 120.0F, 166.0F, 2); 
			else
				graphics.drawStringAligned(this.localizeReplace("<0><1>さんの獲得を発表!!", player.name + "\t " + player.nickname), 120.0F, 166.0F, 2); 
			graphics.setColor(colorBrown);
			graphics.drawStringAligned(this.localizeFormat("知名度が<0>ｱｯﾌﾟしました!", selectedPlayer.amount), 120.0F, 187.0F, 2);
			graphics.popClip();
			ScreenInfo.enableTapAnywhere();
		}
		else if (act == 57)
		{
			graphics.setColor(Graphics.rgb(0, 0, 0));
			graphics.fillRect(90.0F, 24.0F, 60.0F, 192.0F);
			graphics.setColor(Graphics.rgb(0xff, 0xff, 0xff));
			int[][] islandInfo = game.cards[this.gameState2.cursors[1]].points;
			for (int i = 0; i < islandInfo.length; i++)
			{
				graphics.drawStringAligned(islandInfo[i][0] + ", " + islandInfo[i][1], 120.0F, 29 + i * 17, 2);
			}
		}
		else if (act == 58)
		{
			this.game.drawCenteredMessage(graphics, 228, 204, "カップ戦");
			this.game.drawFrame(graphics, 15, 55, 225, 201);
			graphics.setColor(colorBlue);
			graphics.drawString("大会の名前", 36.0F, 51.0F);
			if(isWideLayout()){
				graphics.drawString("ﾗﾝｸ", 135.0F, 51.0F);
				graphics.drawString("費用", 187.0F, 51.0F);
			}
			else{
				graphics.drawString("ﾗﾝｸ", 133.0F, 51.0F);
				graphics.drawString("費用", 183.0F, 51.0F);
			}
			// Shows a window of at most 6 rows starting at scrollOffset, with a 23 px pitch.
			// slotIdx is the on-screen row and index is the list position.
			int index = scrollOffset;
			for (; index < this.listItems.size(); index++)
			{
				int slotIdx = index - scrollOffset;
				if (slotIdx >= 6)
					break;
				Stage2 info = (Stage2)this.listItems.elementAt(index);
				int curY = slotIdx * 23 + 69;
				int value = info.level;
				GameController.drawPanelFrames(graphics, 17, curY + 3, game.iconSheet.sprites[95], game.iconSheet.images[97], value);
				if (index == this.selectedIndex2)
				{
					graphics.setColor(colorGold);
					graphics.fillRect(34.0F, curY + 4, 188.0F, 16.0F);
					this.game.iconSheet.sprites[60].draw(graphics, 13.0F, (float)(curY + 4 + 9), this.game.iconSheet.images);
				}
				// The tag carries the absolute list index, not the row within the window, so a tap
				// selects the right entry after scrolling.
				ScreenInfo.addTouchArea(graphics, 11, 10, curY + 4, 236, 16, 0x20000 | index);
				graphics.setColor(colorBrown);
				this.saveClip(graphics, 0xa);
				graphics.drawString(info.name, 36.0F, (float)(curY + 4 + 2));
				this.restoreClip(graphics);
				if(isWideLayout())
					GameController.drawPanelFrames(graphics, 146, curY + 15 + 3, game.iconSheet.sprites[65], game.iconSheet.images[75], info.rewardCount);
				else
					GameController.drawPanelFrames(graphics, 145-3, curY + 15 + 3, game.iconSheet.sprites[65], game.iconSheet.images[75], info.rewardCount);
				// unaffordable entry fees use the warning digits
				if (!this.game.hasScore(info.duration) && info.duration != 0)
				{
					if(isJapanese()){
						game.drawNumberWithAlign(graphics, 91, info.duration, 198, curY + 4 + 3, 0, 4);
						GameController.drawPanelFrames(graphics, 200-1, curY + 4 + 3, game.iconSheet.sprites[91], game.iconSheet.images[109], 13);
					}else{
						game.drawNumber(graphics, 91, info.duration, 217+1, curY + 4 + 3);
					}
				}
				else{
					if(isJapanese()){
						game.drawNumberWithAlign(graphics, 78, info.duration, 198, curY + 4 + 3, 0, 4);
						GameController.drawPanelFrames(graphics, 200-1, curY + 4 + 3, game.iconSheet.sprites[78], game.iconSheet.images[105], 13);
					}else{
						game.drawNumber(graphics, 78, info.duration, 217+1, curY + 4 + 3);
					}
				}
			}
			graphics.setColor(colorBlue);
			graphics.drawStringAligned("参加する大会を選んでください", 120.0F, 216.0F, 2);
			// The scroll bar is sized by the last item index and a 6-row page, matching the window
			// above.
			GameController.drawScrollBar(graphics, 227, 66, 146, this.listItems.size() - 1, 6); 
		}
		else if (act == 59)
		{
			this.game.drawCenteredMessage(graphics, 228, 204, "カップ戦");
			this.game.drawFrame(graphics, 15, 55, 225, 201);
			Stage2 stageInfo = dataC;
			if (this.scrollOffset == 0)
			{
				if(isJapanese()){
					GameController.drawPanelFrames(graphics, 60, 47, game.iconSheet.sprites[95], game.iconSheet.images[97], stageInfo.level);
					graphics.setColor(colorBlue);
					graphics.drawStringAligned(stageInfo.name, 120.0F, 51.0F, 2);
					GameController.drawPanelFrames(graphics, 172, 63, game.iconSheet.sprites[65], game.iconSheet.images[75], stageInfo.rewardCount);
				}else{
					// center the level icon, name and rank around the middle of the screen
					int totalWidth = 0;

					// Fixed widths for the level icon, the gap and the rank icon, plus the name
					// width. For example, a 60 px name gives 41 + 60 = 101, so the level icon
					// starts at x 70 and the rank icon at x 160.
					totalWidth += 26 + 5 + 10;
					totalWidth += metrics.stringWidth(stageInfo.name);

					int startX = 120 - totalWidth / 2;

					GameController.drawPanelFrames(graphics, startX, 47, game.iconSheet.sprites[95], game.iconSheet.images[97], stageInfo.level);
					graphics.setColor(colorBlue);
					graphics.drawStringAligned(stageInfo.name, 120.0F, 51.0F, 2);
					startX = 120 + totalWidth / 2 - 10;
					GameController.drawPanelFrames(graphics, startX, 63, game.iconSheet.sprites[65], game.iconSheet.images[75], stageInfo.rewardCount);

				}
			}
			else
			{
				graphics.setColor(colorBlue);
				graphics.drawStringAligned("参戦チーム一覧", 120.0F, 51.0F, 2);
			}
			if (this.scrollOffset == 0)
			{
				this.game.drawFrame(graphics, 20, 138, 221, 180);
				int xWithoutJapan=47;
				if(!isWideLayout())
					xWithoutJapan=57;
				graphics.setColor(colorBlue);
				graphics.drawString("優勝賞金", xWithoutJapan, 82.0F);
				if(isJapanese()){
					game.drawNumberWithAlign(graphics, 35, stageInfo.minScore, 172, 83, 0, 4);
					GameController.drawPanelFrames(graphics, 172+1, 83, game.iconSheet.sprites[35], game.iconSheet.images[103], 13);
				}else
					game.drawNumber(graphics, 35, stageInfo.minScore, 194, 83);
				String[] rows = { "難度", "費用", "対戦", "日程" };
				for (int i = 0; i < 4; i++)
				{
					// 2 x 2 grid, where i / 2 picks the column and i % 2 picks the row. i = 3 is
					// drawn at x 121, y 127.
					int rulex = i / 2 * (96 + 1) + 24;
					int ruley = i % 2 * 19 + 108;
					graphics.setColor(Graphics.rgb(0xde, 0xea, 0xe1));
					graphics.drawRect(rulex, ruley, 96.0F, 19.0F);
					graphics.setColor(Graphics.rgb(0x97, 0x97, 0x97));
					this.saveClip(graphics, 0xa);
					if(isWideLayout())
						graphics.drawString(rows[i], rulex + 8-4, ruley + 5+1);
					else
						graphics.drawString(rows[i], rulex + 8, ruley + 5);
					this.restoreClip(graphics);
					if (i == 0)
					{
						if(isWideLayout())
							GameController.drawPanelFrames(graphics, rulex + 75, ruley + 17, game.iconSheet.sprites[65], game.iconSheet.images[75], stageInfo.rewardCount);
						else
							GameController.drawPanelFrames(graphics, rulex + 62, ruley + 17, game.iconSheet.sprites[65], game.iconSheet.images[75], stageInfo.rewardCount);
					}
					else if (i == 1)
					{
						graphics.setColor(colorBrown);
						String moneyStr = this.formatMoney("\u4e07", stageInfo.duration);
						graphics.drawStringAligned(moneyStr, rulex + 93, ruley + 5, 4);
					}
					else if (i == 2)
					{
						this.saveClip(graphics, 6);
						graphics.setColor(colorBrown);
						if(isWideLayout())
							graphics.drawString("全", rulex + 38-5, ruley + 4+6);
						else{
							graphics.drawString("全", rulex + 38, ruley + 4);
							graphics.drawString("試合", rulex + 38+28, ruley + 4);
						}
						this.restoreClip(graphics);
						if(isWideLayout())
							game.drawNumberAligned(graphics, 35, stageInfo.slots.length, rulex + 64-5 + 28, ruley + 5, 4);
						else
							game.drawNumberAligned(graphics, 35, stageInfo.slots.length, rulex + 64, ruley + 5, 4);

					}
					else if (i == 3)
					{
						this.saveClip(graphics, 0xa);
						graphics.setColor(colorBrown);
						if(isWideLayout()){
							graphics.drawString("週後", rulex + 68-12-6, ruley + 5+6-4);
							game.drawNumberAligned(graphics, 35, stageInfo.stageIndex, rulex + 64+2+6, ruley + 6, 4);
						}
						else{
							graphics.drawString("週後", rulex + 68, ruley + 5);
							game.drawNumberAligned(graphics, 35, stageInfo.stageIndex, rulex + 66, ruley + 6, 4);
						}
						this.restoreClip(graphics);
					}
				}
				dialog.draw(graphics, 24.0F, 155.0F, 0);
				drawTile(graphics, 0xac, 0, 0, this.frame, 32, 209);
				drawTile(graphics, 0xab, 0, 1, this.frame, 209, 209);
				if (stageInfo.level == 4)
				{
					graphics.setColor(colorBlue);
					graphics.drawStringAligned("制覇済み", 120.0F, 195.0F, 2);
				}
				else
				{
					graphics.setColor(colorGray);
					graphics.drawStringAligned("未制覇", 120.0F, 195.0F, 2);
				}
			}
			else
			{
				// two-column list of the participating teams
				for (int idx = 0; idx < 16; idx++)
				{
					// 16 cells in two columns of 8 rows, 101 px apart horizontally and 16 px apart
					// vertically.
					int cellX = idx % 2 * 101 + 19;
					int cellY = idx / 2 * 16 + 74;
					graphics.setColor(Graphics.rgb(199, 223, 148));
					graphics.drawRect(cellX, cellY, 74.0F, 16.0F);
					graphics.drawRect(cellX + 75, cellY, 26.0F, 16.0F);
					// Cells beyond the team count keep their border and stay empty.
					if (idx < stageInfo.slots.length)
					{
						int slotId = stageInfo.slots[idx];
						Member member = game.tools[slotId];
						graphics.setColor(colorBrown);
						this.saveClip(graphics, 0xb);
						if(isJapanese())
							graphics.drawString(this.localize(member.displayName), cellX + 8, cellY + 3);
						else
							graphics.drawString(this.localize(member.displayName), cellX + 8-1, cellY + 3);
						this.restoreClip(graphics);
						// bandIndex is shown plus one, so the first band reads as 1.
						game.drawNumberAligned(graphics, 35, BoardLayout.bandIndex(member.score) + 1, cellX + 89, cellY + 4, 2);
					}
				}
				graphics.drawImage(game.iconSheet.images[57], 100.0F, 65.0F);
				graphics.drawImage(game.iconSheet.images[57], 200+1, 65.0F);
			}
			if (this.entryChoice == 0)
			{
				this.drawCaption(graphics, "参戦する", 80, 214, true, true);
				this.drawCaption(graphics, "考え直す", 160, 214, false, false);
			}
			else if (this.entryChoice == 1)
			{
				this.drawCaption(graphics, "参戦する", 80, 214, false, false);
				this.drawCaption(graphics, "考え直す", 160, 214, true, true);
			}
			for (int idx = 0; idx < 2; idx++)
			{
				// This uses a different tag prefix from the other confirm rows, so taps on this
				// page are told apart from them.
				ScreenInfo.addTouchArea(graphics, 3, hitBoxes[idx][0] + (idx * 90 + 46), hitBoxes[idx][1] + 214, hitBoxes[idx][2] + 58, hitBoxes[idx][3] + 16, 0x140000 | idx);
			}
			// Fixed page count of two, the detail view and the team list, toggled through
			// scrollOffset.
			GameController.drawScrollBar(graphics, 228, 66, 147, 1, 1);
		}
		else if (act == 60 || act == 61)
		{
			if (act == 60)
				this.game.drawCenteredMessage(graphics, 228, 204, "施設の強化");
			else
				this.game.drawCenteredMessage(graphics, 228, 204, "施設の建設");
			int oldPos = 50;
			if(isWideLayout())
				oldPos = 51;
			this.saveClip(graphics, 10);
			graphics.setColor(colorBlue);
			graphics.setColor(colorBlue);
			graphics.drawString("建設できる建物", 21.0F, (float)oldPos);
			if (act == 60)
			{
				graphics.drawStringAligned("強化費用", 220.0F, (float)oldPos, 4);
			}
			else
			{
				graphics.drawStringAligned("建設費用", 220.0F, (float)oldPos, 4);
			}
			this.restoreClip(graphics);
			ImageBuffer imgArrow = game.iconSheet.images[126];
			graphics.drawImage(imgArrow, 131.0F, (float)(oldPos + 1));
			game.drawFrame(graphics, 15, 53, 224, 162);
			graphics.setColor(colorBrown);
			int index = scrollOffset;
			for (; index < listItems.size(); index++)
			{
				int li = index - scrollOffset;
				if (li >= 6)
					break;
				// Same 6-row window as the cup list, with a 17 px pitch.
				int rowY = li * 17 + 68;
				PetRecord pet = (PetRecord)listItems.elementAt(index);
				drawRowIcon(graphics, pet.baseB, rowY);
				if (index == selectedIndex2)
				{
					graphics.setColor(colorGold);
					graphics.fillRect(41.0F, rowY, 179.0F, 16.0F);
				}
				// Tag carries the absolute list index, as in the cup list.
				ScreenInfo.addEffectTouchArea(graphics, 11, 25, rowY, 196, 16, 0x20000 | index, ResourceLoader.obtain(16).configure(30, 0, 0, 0));
				if (pet.isReady())
					drawSprite(graphics, 17, rowY + 2, this.frame);
				graphics.setColor(colorBrown);
				graphics.drawString(pet.name, 42.0F, (float)(rowY + 2));
				if (act == 60)
				{
					if (pet.mode == 2)
					{
						// upgrade in progress: show completion percentage
						graphics.setColor(colorBrown);
						this.saveClip(graphics, 0xA);
						if(isWideLayout())
							graphics.drawString("強化中", 139.0F, (float)(rowY + 2+1));
						else
							graphics.drawString("強化中", 139.0F, (float)(rowY + 2));
						this.restoreClip(graphics);
						// tickCount 0 to 200 maps to 0 to 100 percent, clamped. For example, 50
						// ticks shows 25.
						int percent = Geometry.interpolate(pet.tickCount, 0, 200, 0, 100, true);
						if(isWideLayout()){
							game.drawNumberAligned(graphics, 35, percent, 207, rowY + 3, 4);
							GameController.drawPanelFrames(graphics, 208, (rowY+2) + 1, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);
						}
						else{
							game.drawNumberAligned(graphics, 35, percent, 199, rowY + 3, 4);
							GameController.drawPanelFrames(graphics, 200, (rowY+2) + 1, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);
						}
					}
					else
					{
						game.drawNumberAligned(graphics, 79, pet.level, 139, rowY + 4 - 2, 2);
						if (!pet.isMaxed())
						{
							if (this.game.hasScore(pet.widthP))
							{
								if(isJapanese()){
									game.drawNumberWithAlign(graphics, 78, pet.widthP, 206, rowY + 3, 0, 4);
									GameController.drawPanelFrames(graphics, 207, rowY + 3, game.iconSheet.sprites[78], game.iconSheet.images[105], 17);
								}
								else
									game.drawNumber(graphics, 78, pet.widthP, 217-1, rowY + 3);
							}
							else
							{
								if(isJapanese()){
									game.drawNumberWithAlign(graphics, 91, pet.widthP, 206, rowY + 3, 0, 4);
									GameController.drawPanelFrames(graphics, 207, rowY + 3, game.iconSheet.sprites[91], game.iconSheet.images[109], 17);
								}
								else
									game.drawNumber(graphics, 91, pet.widthP, 217-1, rowY + 3);
							}
						}
					}
				}
				else
				{
					game.drawNumberAligned(graphics, 79, pet.level, 139, rowY + 4 - 2, 2);
					if (this.game.hasScore(pet.costO))
					{
						if(isJapanese()){
							game.drawNumberWithAlign(graphics, 78, pet.costO, 206, rowY + 3, 0, 4);
							GameController.drawPanelFrames(graphics, 207, rowY + 3, game.iconSheet.sprites[78], game.iconSheet.images[105], 17);
						}
						else{
							game.drawNumber(graphics, 78, pet.costO, 217-1, rowY + 3);
						}
					}
					else
					{
						if(isJapanese()){
							game.drawNumberWithAlign(graphics, 91, pet.costO, 206, rowY + 3, 0, 4);
							GameController.drawPanelFrames(graphics, 207, rowY + 3, game.iconSheet.sprites[91], game.iconSheet.images[109], 17);
						}else
							game.drawNumber(graphics, 91, pet.costO, 217-1, rowY + 3);
					}
				}
				if (index == selectedIndex2)
					this.game.iconSheet.sprites[60].draw(graphics, 18.0F, (float)(rowY + 9), this.game.iconSheet.images);
			}
			GameController.drawScrollBar(graphics, 226, 64, 110, this.listItems.size() - 1, 6);
			game.drawFrame(graphics, 15, 168, 224, 214);
			// Reads the selected entry directly, so selectedIndex2 must be a valid index into a
			// non-empty list. Otherwise elementAt throws.
			PetRecord pet = (PetRecord)this.listItems.elementAt(selectedIndex2);
			if (!pet.isSpecial())
			{
				graphics.setColor(colorBlue);
				this.saveClip(graphics, 0xa);
				if(isWideLayout()){
					graphics.drawString("選手への影響", 24.0F, (float)(186 + 5));
					graphics.drawString("一回の使用料", 24.0F, (float)(186 + 5 + 16));
				}else{
					graphics.drawString("選手への影響", 24.0F, (float)(186 + 5 -1));
					graphics.drawString("一回の使用料", 24.0F, (float)(186 + 5 + 16 -1));
				}
				this.restoreClip(graphics);
				graphics.setColor(colorBrown);
				// The second costM value selects the effect label through bandOf.
				int band = PetRecord.bandOf(pet.costM[1]);
				if(isWideLayout()){
					graphics.drawStringAligned(PetRecord.levelLabels[band], 136.0F, 190.0F, 4);
					graphics.drawStringAligned(this.formatMoney("\u4e07", pet.widthJ), 136.0F, 206.0F, 4);
				}else{
					graphics.drawStringAligned(PetRecord.levelLabels[band], 120.0F, 190.0F, 2);
					graphics.drawStringAligned(this.formatMoney("\u4e07", pet.widthJ), 120.0F + 12, 206.0F, 4);
				}
				graphics.setColor(Graphics.rgb(0xff, 0xe5, 0x95));
				graphics.drawRect(141.0F, 182.0F, 79.0F, 39.0F);
				graphics.setColor(Graphics.rgb(0xfd, 0xfc, 0xca));
				graphics.fillRect(142.0F, 183.0F, 78.0F, 38.0F);
				graphics.drawImage(game.iconSheet.images[170], 153.0F, 174.0F);
				for (int i = 0; i < 4; i++)
				{
					int iconX = i / 2 * (25 + 12) + 146;
					int iconY = i % 2 * 18 + 186;
					GameController.drawPanelFrames(graphics, iconX, iconY, this.game.iconSheet.sprites[83], this.game.iconSheet.images[94], i);
					this.game.drawNumberAligned(graphics, 78, pet.slotWeights[i], iconX + 26, iconY + 3, 2);
				}
			}
			else
			{
				this.dialog.draw(graphics, 25.0F, 185.0F, 0);
			}
			// fadeCounter counts down once per paint. While it is above zero the animated arrow
			// sprites are shown; at zero they are replaced by plain touch areas at the same top
			// and bottom positions.
			if (this.fadeCounter > 0)
				--this.fadeCounter;
			if(this.fadeCounter == 0)
			{
				int x1 = 90;
				ScreenInfo.addEffectTouchArea(graphics, 2, x1, 20, 70, 30, 0x1500C8, ResourceLoader.obtain(2));
				ScreenInfo.addEffectTouchArea(graphics, 2, x1, 184, 70, 30, 0x1500C8, ResourceLoader.obtain(2));
			}
			else
			{
				int x1 = 120;
				ResourceLoader upEffect = ResourceLoader.obtain(2);
				ResourceLoader downEffect = ResourceLoader.obtain(2);
				ScreenInfo.addSpriteTouchArea(graphics, 24, x1, 57, this.game.iconSheet.sprites[24], 0, 17, upEffect.configure(40, 40, 45, 0));
				ScreenInfo.addSpriteTouchArea(graphics, 24, x1, 161, this.game.iconSheet.sprites[24], 1, 19, downEffect.configure(40, 40, -15, 60));
			}
		}
		else if (act ==62 || act == 63)
		{
			game.drawCenteredMessage(graphics, 228, 176, "確認");
			game.drawFrame(graphics, 12, 69, 230, 188);
			PetRecord pet = game.toolsData[selectedIndex];
			graphics.drawImage(game.iconSheet.images[126], 17.0F, 66.0F);
			game.drawNumberAligned(graphics, 79, pet.level, 41, 64, 2);
			graphics.setColor(colorBrown);
			graphics.drawString(pet.name, 52.0F, 65.0F);
			if (!pet.isSpecial())
			{
				graphics.setColor(colorBlue);
				this.saveClip(graphics, 0xA);
				if(isWideLayout())
					graphics.drawString("\u7dad\u6301\u8cbb", 149, 65+1);
				else
					graphics.drawString("\u7dad\u6301\u8cbb", 149, 65);
				this.restoreClip(graphics);
				graphics.setColor(colorBrown);
				graphics.drawStringAligned(this.formatMoney("\u4e07", pet.costN), 225.0F, 65.0F, 4);
			}
			graphics.setColor(Graphics.rgb(0xb5, 0xdb, 0xa6));
			graphics.drawRect(59.0F, 83.0F, 121.0F, 75.0F);
			graphics.setColor(Graphics.rgb(0xdb, 0xf9, 0xcf));
			graphics.fillRect(60.0F, 84.0F, 120.0F, 74.0F);
			graphics.pushClip(59.0F, 83.0F, 122.0F, 76.0F);
			if (!pet.isSpecial())
			{
				for (int i = 0; i < 4; i++)
				{
					// Places the four icons in a diamond: (90, 99), (60, 114), (120, 114) and (90,
					// 129).
					int iconX = i / 2 * 30 + 90 - i % 2 * 30;
					int baseY = i / 2 * 15 + 99;
					int iconY = i % 2 * 15 + baseY;
					Reward reward;
					
					if (pet != null)
					{
						reward = game.frames[pet.statValues[i]];
					}
					else
					{
						reward = game.frames[Level.flagTile128.id + i];
					}
					GameController.drawPanelFrames(graphics, iconX, iconY, this.game.cardSheet.sprites[reward.level], this.game.cardSheet.images[reward.cost], 0);
				}
			}
			else if (pet.id == PetRecord.KIND_TEAM)
			{
				Member item = this.game.tools[0];
				// The icon and image indices move by 2 unless the member's level is 1.
				int levelOffset = item.level == 1 ? 0 : 2;
				GameController.drawPanelFrames(graphics, 120, 140, game.iconSheet.sprites[levelOffset + 0x65], game.iconSheet.images[levelOffset + 0xb9], 0);
			}
			else if (pet.id == PetRecord.KIND_GROUND || pet.id == PetRecord.KIND_GROUND_LARGE)
			{
				graphics.drawImageRegion(game.iconSheet.images[162], 59.0F, 89.0F, 0, 16, 122, 64);
				graphics.setColor(Graphics.rgb(0x90, 0xa5, 0xa3));
				graphics.drawRect(59.0F, 89.0F, 121.0F, 63.0F);
			}
			graphics.popClip();
			
			if (act == 62)
			{
				// count buildings of this kind already on the grounds
				int builtCount = 0;
				// Counts grounds slots whose kind matches this building, for the built-count
				// message.
				for (int i = 0; i < this.gameState2.slots.length; i++)
				{
					if (this.gameState2.slots[i].kindIndex == pet.id)
						builtCount++;
				}
				if (builtCount == 0)
				{
					graphics.setColor(colorBlue);
					graphics.drawStringAligned("敷地内にまだありません", 120.0F, 164.0F, 2);
				}
				else
				{
					graphics.setColor(colorGray);
					graphics.drawStringAligned(this.localizeFormat("敷地内に<0>軒建設済み", builtCount), 120.0F, 164.0F, 2);
				}
				graphics.setColor(colorBrown);
				String costStr = this.formatMoney("\u4e07\u5186", pet.costO);
				if (!this.game.hasScore(pet.costO))
					costStr = "<co=FF6419>" + costStr + "</co>";
				graphics.drawRichString(this.localizeReplace("<co=4B8FFF>費用</co>  <0>", costStr), 120.0F, 182.0F, 2);
			}
			else
			{
				if (!pet.isMaxed())
				{
					graphics.drawImage(game.iconSheet.images[126], 71.0F, 165.0F);
					game.drawNumberAligned(graphics, 79, pet.level, 95, 163, 2);
					GameController.drawPanelFrames(graphics, 110, 169, game.iconSheet.sprites[0x18], game.iconSheet.images[0x1b], 1);
					GameController.drawPanelFrames(graphics, 119, 169, game.iconSheet.sprites[0x18], game.iconSheet.images[0x1b], 1);
					GameController.drawPanelFrames(graphics, 128, 169, game.iconSheet.sprites[0x18], game.iconSheet.images[0x1b], 1);
					graphics.drawImage(game.iconSheet.images[126], 138.0F, 165.0F);
					game.drawNumberAligned(graphics, 79, pet.level + 1, 162, 163, 2);
					graphics.setColor(colorBrown);
					String costStr = this.formatMoney("\u4e07\u5186", pet.widthP);
					if (!this.game.hasScore(pet.widthP))
						costStr = "<co=FF6419>" + costStr + "</co>";
					graphics.drawRichString(this.localizeReplace("<co=4B8FFF>費用</co>  <0>", costStr), 120.0F, 182.0F, 2);
				}
				else
				{
					graphics.drawImage(game.iconSheet.images[126], 105.0F, 165.0F);
					game.drawNumberAligned(graphics, 79, pet.level, 129, 163, 2);
					graphics.setColor(colorBlue);
					graphics.drawStringAligned("最大LVです", 120.0F, 182.0F, 2);
				}
			}
			// Maxed buildings get a single acknowledge button and tap-anywhere instead of the
			// two-button row.
			if (!pet.isMaxed())
			{
				String caption;
				if (act == 62)
					caption = "建設する";
				else
					caption = "投資する";
				if (this.selectedIndex2 == 0)
				{
					this.drawCaption(graphics, caption, 80, 201, true, true);
					this.drawCaption(graphics, "やめておく", 160, 201, false, false);
				}
				else if (this.selectedIndex2 == 1)
				{
					this.drawCaption(graphics, caption, 80, 201, false, false);
					this.drawCaption(graphics, "やめておく", 160, 201, true, true);
				}
				for (int idx = 0; idx < 2; idx++)
				{
					ScreenInfo.addTouchArea(graphics, 3, hitBoxes[idx][0] + (idx * 90 + 46), hitBoxes[idx][1] + 201, hitBoxes[idx][2] + 58, hitBoxes[idx][3] + 16, 0x20000 | idx);
				}
			}
			else
			{
				graphics.setColor(colorGold);
				graphics.fillRect(100.0F, 201.0F, 40.0F, 16.0F);
				graphics.setColor(colorBrown);
				graphics.drawStringAligned("了解", 120.0F, 203.0F, 2);
				this.game.iconSheet.sprites[60].draw(graphics, 96.0F, 210.0F, this.game.iconSheet.images);
				ScreenInfo.enableTapAnywhere();
			}
		}
		else
		{
			// Any act not handled above is drawn by paintPageFallback.
			paintPageFallback(graphics);
		}
	}
}
