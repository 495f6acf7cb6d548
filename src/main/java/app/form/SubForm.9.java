package app.form;

import app.model.FoodRecord;
import app.model.Member;
import app.model.Mission;
import app.model.Player;
import app.model.Stage2;
import app.model.Trainee;
import app.model.TrainingRecord;
import app.model.Unit;
import app.formation.BoardLayout;
import app.formation.Geometry;
import view.ScreenInfo;
import game.GameController;
import java.util.Vector;

import kairo.android.util.BitUtil;
import kairo.android.util.Localizer;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextMetrics;
import kairo.android.ui.Graphics;

public final class SubForm extends BaseForm
{
	public static String title;
	public static final int colorBrown = Graphics.rgb(92, 51, 31);
	public static final int colorBlue = Graphics.rgb(0, 100, 255);
	public static final String[] medalPrefixes = {"", "\u9285\u306e", "\u9280\u306e", "\u91d1\u306e",
			"\u91d1\u306e\uff8e\uff7c\uff89"};
	public static final int[] limitValues;

	public int entryIndex;
	public int animCounter;
	public int clearPointIndex;
	public long currentPoints;
	public long bonusPoints;

	private BoardLayout gameState2;
	private int scrollOffset;
	private TextBox dialog;
	private Vector listItems;

	private FoodRecord selectedPlayer;
	private Stage2 dataC;
	private int countA;
	private int countB;

	public int frame;
	public int subMode;
	public int selectedIndex;
	public int animPhase;
	public int mode;
	public int selectedIndex2;
	public int countdown;

	private void drawHud(Graphics g)
	{
		Member orig = game.members[0];

		ScreenInfo si = ScreenInfo.getInstance();

		int nextMode = gameState2.getNextMode();
		if (nextMode != 2)
		{
			int	hx, hy;

			hx = si.getOffsetX() + 1;
			hy = si.getHeight() - 43 - 25;
			g.setColor(Graphics.rgb(46, 209, 80));
			g.fillRect(hx, hy, 111.0F, 41.0F);
			g.setColor(Graphics.rgb(34, 154, 59));
			g.fillRect(hx + 1, hy + 1, 109.0F, 19.0F);
			g.fillRect(hx + 1, hy + 1 + 20, 109.0F, 19.0F);
			g.setColor(Graphics.rgb(22, 96, 37));
			g.drawRect(hx + 2, hy + 2, 108.0F, 18.0F);
			g.drawRect(hx + 2, hy + 2 + 20, 108.0F, 18.0F);

			saveClip(g, 10);

			int nextadventure = 0;
			if (nextMode == 0)
			{
				Mission np = game.missions[gameState2.missionIndex];
				g.setColor(Graphics.rgb(255, 236, 238));
				g.drawString(np.title, hx + 5, hy + 5);
				String str = "<0>位";
				str = localize(str, gameState2.getRanks(0)[7]);
				g.drawString(str, hx + 5 + 100, hy + 5, 4);
				nextadventure = np.bonus - gameState2.currentWeek;
			}
			else if (nextMode == 1)
			{
				Stage2 np = game.stages[gameState2.stageIndex];
				g.setColor(Graphics.rgb(255, 236, 238));
				g.drawString(np.name, hx + 5, hy + 5);
				nextadventure = np.week - gameState2.currentWeek;

			}
			g.drawString("次の試合", hx + 5, hy + 5 + 20);

			// month and week of the next match
			String stryear = "<0>月<1>週";
			// Week slot of the next match: four weeks per month, 1-based. Example: values[3]=2,
			// nextadventure=5 gives (5+2)%4+1 = 4.
			String strnext = "\t" + ((nextadventure + game.date.values[3]) % 4 + 1);

			// Month wraps after 12 and is 1-based; carried weeks add whole months. Example:
			// values[2]=11, nextadventure=5, values[3]=2 gives (11+7/4)%12+1 = 1.
			int nextyear = (game.date.values[2] + (nextadventure + game.date.values[3]) / 4) % 12 + 1;
			stryear = localizeReplace(stryear, nextyear + strnext);

			g.drawString(stryear, hx + 5 + 100, hy + 5 + 20, 4);

			restoreClip(g);
		}

		int	hx, hy;
		hx = si.getWidth() - 123 - si.getOffsetX();
		hy = si.getHeight() - 106;

		g.drawImage(game.sprites.images[134], hx, hy);

		hx = si.getWidth() - 91 - si.getOffsetX();
		hy = si.getHeight() - 99;

		int lvKugi = BoardLayout.getTotal();
		if (Localizer.isForeign())
			game.drawNumber(g, 35, (long) (lvKugi + 1), hx + 6, hy, 2);
		else
			game.drawNumber(g, 35, (long) (lvKugi + 1), hx, hy, 2);

		g.setColor(colorBrown);
		saveClip(g, 10);
		if (Localizer.isForeign())
		{
			g.drawString(BoardLayout.rankNames[lvKugi], hx + 33 + 18, hy, 2);
		}
		else
		{
			g.drawString(BoardLayout.rankNames[lvKugi], hx + 33 + 18, hy - 2, 2);
		}
		restoreClip(g);

		hx = si.getWidth() - 2 - si.getOffsetX();
		hy = si.getHeight() - 84;

		game.drawNumberPadded(g, 78, orig.points, hx - 14, hy, 0, 4);

		int rowY = si.getHeight() - 70;
		int nTotal = 0;
		for (int i = 0; i < 3; i++)
		{
			hx = si.getWidth() - 2 - si.getOffsetX();
			hy = rowY + i * 14;

			int lvKugi2 = Unit.getStatLevel(i);
			nTotal = Unit.scaleByLevel(lvKugi2, i);

			if (i == 0)
			{
				game.drawNumberPadded(g, 78, nTotal, hx - 14, hy, 0, 4);
			}
			else if (i == 1)
			{
				// gauge width scaled from 0-100 to 0-50
				int n2 = Geometry.interpolate(nTotal, 0, 100, 0, 50, true);
				g.drawImage(game.sprites.images[129], hx - 52 + 1 - 13, hy + 2, 1, 10, n2, 8);
			}
			else if (i == 2)
			{
				game.drawNumber(g, 78, (long) nTotal, hx - 14, hy + 1, 4);
			}
		}
	}

	private boolean updateState()
	{
		if (mode == 45) // モード45
		{
			// チームの背番号の最新化
			// 辞めてしまった人の背番号を-1にして、背番号空き領域に対して補充する
			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				// Slots holding -1 are empty and need no existence check.
				if (TrainingRecord.counters[i] == -1) continue;

				boolean bExists = false;
				for (int j = 0; j < gameState2.roster.size(); j++)
				{
					Player cp = (Player) gameState2.roster.elementAt(j);
					if (TrainingRecord.counters[i] != cp.id) continue; //背番号が違う
					bExists = true;
					break;
				}
				// A number whose holder is no longer on the roster is freed here, before the
				// refill loop below reuses it.
				if (!bExists) TrainingRecord.counters[i] = -1;
			}
			// Refill pass: each empty slot takes the first roster player that holds no number yet,
			// so no player ever holds two slots; slots stay -1 once the roster runs out.
			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				if (TrainingRecord.counters[i] == -1)
				{
					for (int j = 0; j < gameState2.roster.size(); j++)
					{
						final Player cp = (Player) gameState2.roster.elementAt(j);

						boolean bExists = false;
						for (int k = 0; k < TrainingRecord.counters.length; k++)
						{
							if (cp.id == TrainingRecord.counters[k])
							{
								bExists = true;
								break;
							}
						}
						if (!bExists)
						{
							TrainingRecord.counters[i] = cp.id;
							break;
						}
					}
				}
			}
		}
		else if (mode == 46) // モード46
		{
			listItems = new Vector();
			for (int i = 0; i < (game.trainings).length; i++)
			{
				final TrainingRecord td = game.trainings[i];
				if (td.trainingLevel != 1) continue;
				listItems.addElement(td);
			}

			if (TrainingRecord.counter != -1)
			{
				// five entries per page
				int idx = listItems.indexOf(game.trainings[TrainingRecord.counter]);
				// Example: idx 12 gives page 2, row 2. If the stored training is not in the list,
				// idx is -1 and gives page 0, row -1.
				selectedIndex2 = idx % 5;
				selectedIndex = idx / 5;
			}
		}
		else if (mode == 47) // モード47
		{
			listItems = new Vector();

			for (int i = 0; i < gameState2.roster.size(); i++)
				listItems.addElement(gameState2.roster.elementAt(i));

			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				if (TrainingRecord.counters[i] == -1) continue;
				// The slot being edited keeps its current holder in the list so the cursor can
				// land on it.
				if (countdown == i) continue;
				final Player ep = game.players[TrainingRecord.counters[i]];
				listItems.removeElement(ep);
			}

			if (TrainingRecord.counters[countdown] != -1)
			{
				//カーソル位置
				final Player ep = game.players[TrainingRecord.counters[countdown]];
				selectedIndex2 = listItems.indexOf(ep);
				// Falls back to the top row when the current holder was filtered out.
				if (selectedIndex2 == -1) selectedIndex2 = 0;
				if (scrollOffset > selectedIndex2) scrollOffset = selectedIndex2;
				// Keeps the cursor inside an eight-row window. Example: cursor 10 with offset 0
				// moves the offset to 3.
				if (scrollOffset + 7 + 1 <= selectedIndex2)
				{
					scrollOffset = selectedIndex2 - 7 - 1 + 1;
				}
			}
		}
		else if (mode == 48 || mode == 49)
		{
			// Weighted draw: limits holds ascending cumulative thresholds, and the first one above
			// j picks the outcome index. The last threshold is the exclusive upper bound of the
			// draw.
			int j = Geometry.randomBelow(TrainingRecord.limits[TrainingRecord.limits.length - 1]);
			for (int i = 0; i < TrainingRecord.limits.length; i++)
			{
				if (j < TrainingRecord.limits[i])
				{
					TrainingRecord.totalCount = i;
					break;
				}
			}

			TrainingRecord td = game.trainings[TrainingRecord.counter];
			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				if (TrainingRecord.counters[i] == -1) continue;
				Player cp = game.players[TrainingRecord.counters[i]];

				for (int n2 = 0; n2 < td.trainingTable.length; n2++)
				{
					// Gain per stat is mapped from baseRatings[1] in the range 200..700 onto the
					// table's min..max per stat.
					TrainingRecord.trainingB[i][n2] = Geometry.interpolate(cp.baseRatings[1], 200, 700, td.trainingTable[n2][0], td.trainingTable[n2][1], true);
				}

				// trainingC records each stat's difference between the trainingA values set here
				// and the refreshed ratings.
				cp.updateRatings();
				cp.updateRatingsFrom(TrainingRecord.trainingB[i], TrainingRecord.trainingA[i]);
				for (int n2 = 0; n2 < cp.ratings.length; n2++)
					TrainingRecord.trainingC[i][n2] = TrainingRecord.trainingA[i][n2] - cp.ratings[n2];
			}

			return true;
		}
		else if (mode == 50) // モード50
		{
			Trainee selectedTrainee = game.trainees[gameState2.attack];
			gameState2.copyPositions(selectedTrainee.skills, selectedTrainee.skills);
			selectedIndex2 = gameState2.cost;
		}
		else if (mode == 51) // モード51
		{
			listItems = new Vector();
			for (int i = 0; i < (game.trainees).length; i++)
			{
				if (game.trainees[i].trained != 1) continue;
				listItems.addElement(game.trainees[i]);
			}

			// Throws if no trainee has trained == 1, since firstElement on an empty Vector fails.
			Trainee et = (Trainee) listItems.firstElement();
			gameState2.copyPositions(et.skills, et.skills);
		}
		else if (mode == 52) // モード52
		{
		}
		else if (mode == 53)
		{
			listItems = new Vector();

			for (int i = 0; i < (game.foods).length; i++)
			{
				final FoodRecord cs = game.foods[i];
				if (cs.phase == 1)
				{
					Player dy = game.players[cs.bonus];
					// A food entry whose target player is already on the roster is marked phase 2
					// and not offered.
					if (gameState2.roster.indexOf(dy) != -1)
					{
						cs.setPhase(2);
					}
					else
					{
						listItems.addElement(cs);
					}
				}
			}
			// With nothing left to offer, the form leaves through scene 124 instead of showing an
			// empty list.
			if (listItems.size() == 0)
			{
				game.changeScene(124, null, null);
				return canLeave();
			}
		}
		else if (mode == 54)
		{
		}
		else if (mode == 55)
		{
			final FoodRecord cs = selectedPlayer;
			BoardLayout.rerollBoard(cs.remaining, cs.foodId);
			game.setGameMode(4);
		}
		else if (mode == 56 || mode == 57)
		{
		}
		else if (mode == 58)
		{
			int nextMode = gameState2.getNextMode();
			// A pending mission or stage match takes priority; the form leaves to that scene
			// before any cup opponents are drawn.
			if (nextMode == 0)
			{
				Mission np = game.missions[gameState2.missionIndex];
				game.changeScene(18, np.title, null);
				return canLeave();
			}
			else if (nextMode == 1)
			{
				Stage2 np = game.stages[gameState2.stageIndex];
				game.changeScene(19, np.name, null);
				return canLeave();
			}

			Vector playerDatas = new Vector();
			Vector playerDataC = new Vector();
			for (int i = 0; i < game.members.length; i++)
			{
				// Index 0 is the own team and is never ranked or picked as an opponent.
				if (i == 0) continue;
				playerDatas.addElement(game.members[i]);
			}

			// sort by points, highest first
			for (int i = 0; i < playerDatas.size() - 1; i++)
			{
				for (int k = playerDatas.size() - 1; k > i; k--)
				{
					final Member ni = (Member) playerDatas.elementAt(i);
					final Member nk = (Member) playerDatas.elementAt(k);
					if (nk.points <= ni.points) continue;
					playerDatas.setElementAt(nk, i);
					playerDatas.setElementAt(ni, k);
				}
			}

			// point range per rank, relative to the own points
			int[][] setdata = new int[][]{{-20, 5}, {-120, 20}, {0, 200}};
			int basepoint = game.members[0].points;

			for (int i = 0; i < setdata.length; i++)
			{
				for (int j = 0; j < (game.stages).length; j++)
				{
					Stage2 n = game.stages[j];
					if (n.rank != i) continue;
					// The candidate list is rebuilt for every stage because ranges differ by rank.
					if (playerDataC.size() > 0) playerDataC.removeAllElements();
					for (int k = 0; k < game.members.length; k++)
					{
						if (k == 0) continue; //自分いれない
						Member playerData = game.members[k];
						if (playerData.points < basepoint + setdata[i][0]) continue;
						if (playerData.points > basepoint + setdata[i][1]) continue;
						playerDataC.addElement(playerData);
					}

					//ソート
					for (int k = 0; k < playerDataC.size() - 1; k++)
					{
						// The inner bound compares with i, not k, so this pass does not fully
						// order the list; the pick below is random either way.
						for (int m = playerDataC.size() - 1; m > i; m--)
						{
							final Member ni = (Member) playerDataC.elementAt(k);
							final Member nk = (Member) playerDataC.elementAt(m);
							if (nk.points <= ni.points) continue;
							playerDataC.setElementAt(nk, k);
							playerDataC.setElementAt(ni, m);
						}
					}

					// Rank-0 stages at level 0 always face member 1.
					if (i == 0 && n.level == 0)
					{
						n.slots = new int[1];
						n.slots[0] = 1;
						continue;
					}
					else
					{
						if (playerDataC.size() == 0)
						{
							//基礎点よりも低い、ランキングの高い点数の人を1人いれる
							int minrank = 0;
							n.slots = new int[1];
							boolean bFind = false;
							for (int nk = 0; nk < playerDatas.size(); nk++)
							{
								Member playerData = (Member) playerDatas.elementAt(nk);

								if (playerData.points < basepoint)
								{
									bFind = true;
									minrank = playerData.id;
									break;
								}
							}
							if (!bFind)
							{
								//全員ダメなら
								n.slots[0] = 1;
								continue;
							}
							n.slots[0] = (int) (minrank);
							continue;
						}
						int count = playerDataC.size();
						n.slots = new int[1];
						//ランダム選択
						Member playerData = (Member) playerDataC.elementAt(Geometry.randomBelow(count));
						n.slots[0] = (int) (playerData.id);
					}
				}

			}
			listItems = new Vector();
				for (int j = 0; j < (game.stages).length; j++)
				{
					Stage2 n = game.stages[j];
					// Only stages with a nonzero status are listed; an empty list ends the form
					// with a message.
					if (n.status == 0) continue;
					listItems.addElement(n);
				}
				if (listItems.size() == 0)
				{
					String s = "カップ戦が存在しません";
					openForm(messageForm(s));
					return canLeave();
				}
		}
		else if (mode == 59)
		{
			listItems = new Vector();
			for (int k = 0; k < dataC.slots.length; k++)
			{
				// Slots hold member indices chosen in mode 58.
				listItems.addElement(game.members[dataC.slots[k]]);
			}
			//対戦相手
			Stage2 n = dataC;
			dialog = new TextBox(false);
			if (Localizer.isForeign()) dialog.adjustForLocale();
			dialog.setSize(194.0F, 32.0F);
			dialog.setColor(colorBrown);
			dialog.setMargin(5);
			dialog.setText(n.description);
			dialog.layout();
		}

		else if (mode == 65) // モード65
		{
			if (!BitUtil.isSet(game.entries[entryIndex].flags, 2))
				setButtonLabels(GameController.buttonLabels[0], GameController.buttonLabels[2]);
		}
		else if (mode == 66) // モード66
		{
		}
		else if (mode == 67) // モード67
		{
			Member teams = game.members[0];
			for (int i = 0; i < teams.shares.length; i++)
			{
				// Stat 4 is taken from roster entry 0 alone; the other stats average entries 1 to
				// 10, so the roster needs at least 11 players.
				if (i == 4)
				{
					Player np = (Player) gameState2.roster.elementAt(0);
					teams.shares[i] = np.ratings[i];
				}
				else
				{
					// average over roster entries 1 to 10
					int total = 0;
					for (int j = 1; j < 10 + 1; j++)
					{
						Player np = (Player) gameState2.roster.elementAt(j);
						total += np.ratings[i];
					}
					// Integer division truncates the average.
					teams.shares[i] = total / 10;
				}
			}

			gameState2.copyPositions(teams.shares, teams.shares);
			// Cursor column and row are kept here, once the shares have been copied into the
			// layout.
			countA = game.cursor.getColumn();
			countB = game.cursor.getRow();
		}
		else if (mode == 68) // モード68
		{
			title = "左右ｷｰで設定します。";
			countdown = gameState2.countdown;
		}
		else if (mode == 77)
		{
			listItems = new Vector();
			for (int i = 0; i < (game.records).length; i++)
			{
				if (!BitUtil.isSet(game.records[i].flags, 4)) continue;
				listItems.addElement(game.records[i]);
			}

		}
		return true;
	}

	private void drawResult(Graphics g)
	{
		final TextMetrics tm = g.getFont();
		game.drawTitle(g, 222, 155, "ｸﾘｱﾎﾟｲﾝﾄ発表");
		game.drawPanel(g, 17, 81, 224, 177);

		g.drawImage(game.pictures.images[11], 30.0F, 105.0F);

		game.drawPanel(g, 21, 85, 218, 137);

		// Phase 4 switches both tiles to variant 2.
		if (animPhase == 4)
		{
			drawTile(g, 171, 2, 1, frame, 190, 181);
			drawTile(g, 172, 2, 0, frame, 51, 181);
		}
		else
		{
			drawTile(g, 171, 0, 1, frame, 190, 181);
			drawTile(g, 172, 0, 0, frame, 51, 181);
		}

		if (animPhase == 0)
		{
			// Text appears only after 15 ticks; the second line waits until halfway between 15 and
			// the phase limit.
			if (animCounter >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("それではさっそく", 120.0F, 105.0F, 2);

				if (animCounter >= (limitValues[animPhase] + 15) / 2)
					g.drawString("ｸﾘｱﾎﾟｲﾝﾄの計算に入ります。", 120.0F, 127.0F, 2);
			}
			// Prompt blinks only once the phase has reached its limit: visible 19 of every 40
			// frames.
			if (animCounter == limitValues[animPhase] && frame % 40 > 20)
			{
				GameController.drawPanelFrames(g, 213, 179, game.sprites.frames[63], game.sprites.images[72], 0);
			}
		}
		else if (animPhase == 1)
		{
			if (animCounter >= 15)
			{
				g.setColor(colorBrown);

				g.drawString(BoardLayout.summaryLabels[clearPointIndex][0], 120.0F, 105.0F, 2);

				if (animCounter >= (limitValues[animPhase] + 15) / 2)
					g.drawString(localizeReplace("<0><1>", GameController.formatNumber(gameState2.seasonStats[clearPointIndex][0]) + "\t" + Localizer.translate(BoardLayout.summaryLabels[clearPointIndex][1])), 120.0F, 127.0F, 2);
			}
		}
		else if (animPhase == 2)
		{
			if (animCounter >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("ｸﾘｱﾎﾟｲﾝﾄに…", 120.0F, 117.0F, 2);
			}
		}
		else if (animPhase == 3)
		{
			if (animCounter >= 15)
			{
				String pointText = GameController.formatNumber(gameState2.seasonStats[clearPointIndex][1]);
				// Number and suffix are centred as one string around x=120 by measuring both
				// widths.
				int offsetX = 120 - (tm.stringWidth(pointText) + tm.stringWidth("点追加!!")) / 2;

				g.setColor(colorBlue);
				g.drawString(pointText, offsetX, 117.0F);

				offsetX += tm.stringWidth(pointText);

				g.setColor(colorBrown);
				g.drawString("点追加!!", offsetX, 117.0F);
			}

			if (animCounter == limitValues[animPhase] && frame % 40 > 20)
				GameController.drawPanelFrames(g, 213, 179, game.sprites.frames[63], game.sprites.images[72], 0);
		}
		else if (animPhase == 4)
		{
			g.setColor(colorBlue);
			g.drawString("ハイスコア更新！", 120.0F, 117.0F, 2);
		}
		else if (animPhase == 5)
		{
			if (animCounter >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("つづきまして…", 120.0F, 117.0F, 2);
			}
		}
		else if (animPhase == 6)
		{
			if (animCounter >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("ｸﾘｱﾎﾟｲﾝﾄの計算は", 120.0F, 105.0F, 2);

				if (animCounter >= (limitValues[animPhase] + 15) / 2)
					g.drawString("以上となります。", 120.0F, 127.0F, 2);
			}
			if (animCounter == limitValues[animPhase] && frame % 40 > 20)
				GameController.drawPanelFrames(g, 213, 167, game.sprites.frames[63], game.sprites.images[72], 0);
		}

		g.setColor(colorBrown);
		// Foreign layouts anchor the label on the left at x=33 instead of right-aligning it at
		// x=93.
		if (!Localizer.isForeign())
		{
			g.drawString("現在ﾎﾟｲﾝﾄ:", 93.0F, 78.0F, 4);
		}
		else
		{
			final String textA = "現在ﾎﾟｲﾝﾄ:";
			g.drawString(textA, 33.0F, 78.0F, 1);
		}
		g.drawString(localizeReplace("<0>点", GameController.formatNumber(currentPoints)), 213.0F, 78.0F, 4);

		g.setColor(colorBlue);
		g.drawString("ﾊｲｽｺｱ  :", 93.0F, 192.0F, 4);
		g.drawString(localizeReplace("<0>点", GameController.formatNumber(bonusPoints)), 213.0F, 192.0F, 4);
	}
}
