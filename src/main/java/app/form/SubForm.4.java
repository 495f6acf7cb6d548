package app.form;

import app.model.Facility;
import app.model.FoodRecord;
import app.model.Mission;
import app.model.PetRecord;
import app.model.Player;
import app.model.Stage;
import app.model.Stage2;
import app.model.TrainingRecord;
import app.model.Unit;
import game.GameController;
import kairo.android.device.Device;
import kairo.android.ui.Graphics;
import screen.ScreenInfo;

public final class SubForm extends BaseForm {
	// list widths per row style: compact layout, normal layout
	private static  int[][]cardStats ={
						  {105,85,42},
						  {125,91,42}
						};	
	private static  int[]activeColors              = new int[3];
	public int mode;
	public int selectedIndex2;
	public int frame;
	public int level;
	private int[][] gridCache;
	private final int borderColor = Graphics.rgb(30, 30, 30);
	private final int accentColor = Graphics.rgb(204, 220, 228);
	
	/** 绘制列表项 */
	private void drawRow(Graphics g, int rowIndex) {
		// Each row is 29 px high, plus 5 px of margin for the whole list; e.g. 3 rows give 92 px.
		int listHeight=29 * gridCache.length + 5;
		if(Device.isCompact()){
			// activeColors is a static buffer shared by every instance and refilled on each call;
			// rowIndex must be 0..2 to index it.
			for(int i=0;i<activeColors.length;i++){activeColors[i]=cardStats[0][i];}				
		}else{
			for(int i=0;i<activeColors.length;i++){activeColors[i]=cardStats[1][i];}			
		}
		int listWidth	= activeColors[rowIndex];		
		// Per-style label shift; compact layout always forces it to 0 below.
		int labelOffset	= new int[]{20,6,0}[rowIndex];
		
		if (Device.isCompact()) {
			labelOffset = 0;
		}
		ScreenInfo scr = ScreenInfo.getInstance();
		int trX=0;
		int trY =0;
		// keep the list inside the screen
		if(g.getTranslateX() + listWidth  > scr.getWidth()){
			trX = (scr.getWidth() - listWidth) - g.getTranslateX();
		}
		if(g.getTranslateY() + listHeight > scr.getHeight()){
			trY = (scr.getHeight() -listHeight) - g.getTranslateY();
		}
		for (int index = 0; index < gridCache.length; index++) {
			int[] currentData = gridCache[index];
			// Scales frame so that frame 3 gives 1000; frames above 3 give more than 1000.
			int animFrame = this.frame * 1000 / 3;
			// Each row style owns a pair of backgrounds: the odd index is unselected and the even
			// one below it is selected; e.g. rowIndex 1 gives 3, or 2 when selected.
			int bgIndex = rowIndex * 2 + 1;
			if (index == this.selectedIndex2) {
				bgIndex--;
			}
			if (Device.isCompact()) {
				GameController.drawScaledRow(g, 1 + trX, 1 + trY + (index * 29), this.game.iconSheet.sprites[22], this.game.iconSheet.images, bgIndex, animFrame, animFrame);
			} else {
				int drawX = 1 + trX;
				int drawY = 1 + trY+ (index * 29);
				int yOffset = 0;
				if (rowIndex == 0) {
					// The selected row reads the top 30 px strip of the sheet and the others read
					// the strip at y 30.
					yOffset = index == this.selectedIndex2 ? 0 : 30;
					// Three-slice bar: a 24 px cap, a 72 px body, a stretched middle and a 10 px
					// cap add up to listWidth; e.g. 125 gives a middle of 19.
					int tempWid = listWidth - 34 - 72;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY,   0, yOffset, 24, 30);
					drawX += 24;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY,  24, yOffset, 72, 30);
					drawX += 72;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY,  24, yOffset, tempWid, 30);
					drawX += tempWid;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY,  96, yOffset, 10, 30);
				} else {
					yOffset = index == this.selectedIndex2 ? 0 : 30;
					// Same scheme with 4, 70 and 11 px pieces; e.g. width 91 gives a middle of 6.
					int tempWid = listWidth - 15 - 70;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY, 106, yOffset, 4, 30);
					drawX += 4;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY, 110, yOffset, 70, 30);
					drawX += 70;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY, 110, yOffset, tempWid, 30);
					drawX += tempWid;
					g.drawRegion(this.game.iconSheet.images[25], drawX, drawY, 180, yOffset, 11, 30);
				}
			}				
				int drawX = 10 + trX;
				if (rowIndex == 0) {
					drawX += 10;
				}
				int drawY = 7 + trY + (index * 29);
				int sidebarIconX;
				if (mode == 3) {
					// menu id to icon index
					int iconIdx = 0;
					if (currentData[0] == 0) {
						iconIdx = 0;
					}
					if (currentData[0] == 1) {
						iconIdx = 1;
					}
					if (currentData[0] == 3) {
						iconIdx = 2;
					}
					if (currentData[0] == 2) {
						iconIdx = 3;
					}
					if (currentData[0] == 4) {
						iconIdx = 4;
					}
					if (currentData[0] == 5) {
						iconIdx = 5;
					}
					this.game.iconSheet.drawIcon(g, drawX-10-5-2, drawY-2, 93, iconIdx);
					sidebarIconX = drawX + (labelOffset / 2 + 42);
					// The low bits of the touch id carry the row index so a tap can be mapped back
					// to its entry.
					ScreenInfo.addTouchArea(g, 8, trX, trY + index * 29, listWidth, 29, 0x20000 | index);
				} else if (this.mode == 4) {
					int iconIdx = 0;
					if (currentData[0] == 21) {
						iconIdx = 4;
					}
					if (currentData[0] == 22) {
						iconIdx = 5;
					}
					this.game.iconSheet.drawIcon(g, drawX-10-5-2, drawY-2, 93, iconIdx);
					sidebarIconX = drawX + (labelOffset / 2 + 42);
					ScreenInfo.addTouchArea(g, 8, trX, trY + index * 29, listWidth, 29, 0x20000 | index);
				} else {
					sidebarIconX = drawX + (labelOffset / 2 + 34);
					ScreenInfo.addTouchArea(g, 9, trX, trY + index * 29, listWidth, 29, 0x20000 | index);
				}				
				if (index == selectedIndex2) {
					g.setColor(borderColor);
				} else {
					g.setColor(accentColor);
				}				
				// Labels and badges are drawn only from frame 3 on, after the open animation.
				if (this.frame >= 3) {
					g.drawString(menuLabels2[currentData[0]], sidebarIconX, drawY + 2, 2);
				}				
				if (this.frame >= 3) {
					if (this.mode == 3) {
						int currentMenu = currentData[0];
						if (currentMenu == 0) {
							if (Mission.hasAlert() || Stage2.hasPending()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						} else if (currentMenu == 1) {
							if (TrainingRecord.anyTrained()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						} else if (currentMenu == 2) {
							if (FoodRecord.anyCharging() || Unit.anyReady() || PetRecord.anyActive() || Facility.anyReady()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						} else if (currentMenu == 3) {
							if (Stage.hasNewEntries() || Player.anyPlayerSelected()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						}
					} else if (this.mode == 5) {
						int currentMenu = currentData[0];
						if (currentMenu == 6) {
							if (Mission.hasAlert()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 8) {
							if (Stage2.hasPending()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						}
					} else if (this.mode == 7) {
						int currentMenu = currentData[0];
						if (currentMenu == 12) {
							if (FoodRecord.anyCharging()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 14) {
							if (Unit.anyReady()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 15) {
							if (PetRecord.anyActive()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 16) {
							if (Facility.anyReady()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						}
					}
					if (index == selectedIndex2 && GameController.isCurrentScene(this)) {
						int tempOffset = 0;
						if (rowIndex == 2) {
							tempOffset = 3;
						}
						// The selection arrow goes to the right of the list unless the list starts
						// at x 120 or more; then it goes to the left.
						if (trX < 120) {
							this.game.iconSheet.sprites[61].draw(g, (tempOffset + (trX + listWidth)) + 2, trY + 5 + index * 29 + 8, this.game.iconSheet.images);
						} else {
							this.game.iconSheet.sprites[60].draw(g, trX - 2, trY + 5 + index * 29 + 8, this.game.iconSheet.images);
						}
					}
				}
			
		}
	}
	private void drawCell(Graphics g, int i, int tx, int ty) {
		// The cell sheet is 9 columns of 14 px tiles; e.g. i = 10 reads the tile at (14, 14).
		g.drawRegion(this.game.iconSheet.images[116], tx, ty, (i % 9) * 14, (i / 9)*14, 14, 14);
	}
}
