/*
 * Lets the player send save slots to a server, or fetch a save back and write it into local
 * storage. It does this through a menu, a confirm step and a background transfer. initialize
 * builds the menu entries and a timestamp, and update handles keys and confirm answers and
 * switches among list, sending and receiving modes. A worker thread running run performs the HTTP
 * requests chunk by chunk. The UI thread and the worker share pending, chunkCount, succeeded, data
 * and worker: update waits while worker is non-null, then reads succeeded and either finishes or
 * offers a retry, and a retry keeps pending so only the unfinished chunks are redone.
 */
package app.form;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import game.GameController;
import view.ScreenInfo;
import kairo.android.io.ByteArrayBuilder;
import kairo.android.io.ConnectionException;
import kairo.android.io.HttpConnector;
import kairo.android.resource.Resources;
import kairo.android.touch.TouchOption;
import kairo.android.ui.Graphics;
import kairo.android.ui.MessageDialog;
import kairo.android.ui.TextMetrics;
import kairo.android.ui.UiException;
import kairo.android.util.DataIO;
import kairo.android.util.SaveData;
import kairo.android.util.Localization;
import kairo.android.util.Platform;
import kairo.app.net.ServerConfig;
import kairo.android.ui.InputState;

public final class SaveTransferForm extends BaseForm implements Runnable {
		private static final int STATE_INIT = 0;
		private static final int STATE_SEND = 1;
		private static final int STATE_RECV = 2;
		/**
		 * One row per mode, holding the indexes into GameController.buttonLabels for the left and
		 * right buttons; the list mode uses 0 and 2, and both transfer modes use 0 twice.
		 */
		private static final int[][] stateIndexes = {{0, 2}, {0, 0}, {0, 0}};
		private int mode;
		/**
		 * Index into entries fixed when a transfer starts, so moving the selection afterwards
		 * cannot change what buildPayload reads.
		 */
		private int current;
		private String errorText;
		private int selected;
		/**
		 * Each element is a String[] whose first field is the save index code; only entries with
		 * more than two fields are drawn dark and react to the select key.
		 */
		private Vector entries;
		private String timestamp;
		private boolean succeeded;
		/**
		 * The transfer plan: Object[]{bytes, file name, index} when sending, int[]{offset, length}
		 * when receiving; null means no plan has been built yet, and finished chunks are removed
		 * from the head.
		 */
		private Vector pending;
		private int chunkCount;
		private Thread worker;
		/**
		 * Receive buffer, sized to the total the server reports before any chunk is fetched.
		 */
		private byte[] data;
		private int tick;
		
		public SaveTransferForm() {
			super(3);
		}
		
		/**
		 * Builds errorText from the last request URL, reduced to its file name without directory
		 * or extension (for example "a/b/upload.php" becomes "upload"), plus the last status,
		 * followed by the exception text.
		 */
		public SaveTransferForm(Throwable th) {
			super(3);
			errorText = null;
			if (th != null) {
				errorText = "";
				if (HttpConnector.lastUrl() != null) {
					String str = HttpConnector.lastUrl();
					int pos = str.lastIndexOf(47);
					if (pos != -1) {
						str = str.substring(pos + 1);
					}
					pos = str.lastIndexOf(46);
					if (pos != -1) {
						str = str.substring(0, pos);
					}
					errorText = errorText + str + "," + HttpConnector.lastStatus() + "\n";
				}
				String msg = "" + th;
				String cls = th.getClass().getName();
				int period = cls.lastIndexOf(46);
				if (period != -1) {
					cls = cls.substring(period + 1);
				}
				// Cutting the message at the simple class name drops the package prefix, so
				// "java.io.IOException: x" becomes "IOException: x".
				int ndx = msg.indexOf(cls);
				if (ndx != -1) {
					msg = msg.substring(ndx);
				}
				if (th instanceof ConnectionException) {
					msg = msg + "," + ConnectionException.lastDetail();
				}
				
				errorText = errorText + ((th instanceof UiException) ? (msg + "," + UiException.lastDetail()) : msg);
			}
		}
		
		/**
		 * Changing mode also relabels the soft buttons from stateIndexes.
		 */
		private void setMode(int mode) {
			this.mode = mode;
			int[] p = stateIndexes[this.mode];
			if (p != null) {
				int leftMsg = p[0];
				int rightMsg = p[1];
				setButtonLabels(GameController.buttonLabels[leftMsg], GameController.buttonLabels[rightMsg]);
			}
		}
		
		/**
		 * Slot codes 0 to 9 are manual saves and 10 to 19 are auto saves (tens digit 1), with the
		 * ones digit as the slot. Code 11, for example, reads its title from texts[7], its time
		 * from texts[9], its score from values[12] and its size from record 4. Negative codes are
		 * special rows. An empty slot gets only two fields and so cannot be selected.
		 */
		private void addEntry(int saveIndex, String desc) {
			if (saveIndex >= 0) {
				boolean auto = saveIndex / 10 == 1;
				int actualIndex = saveIndex % 10;
				String saveTitle = game.currentState.texts[(auto ? 6 : 2) + actualIndex];
				String saveTime = game.currentState.texts[(auto ? 8 : 4) + actualIndex];
				int saveScore = game.currentState.values[(auto ? 11 : 6) + actualIndex];
				
				// no save in this slot: entry without size or details
				if (saveScore == -1) {
					entries.addElement(new String[]{String.valueOf(saveIndex), desc});
				}
				else {
					Resources res = null;
					int saveSize = 0;
					try {
						// If opening or reading the records fails, the size stays 0 and the entry
						// is still added.
						res = Resources.open(0);
						saveSize = res.recordSize((auto ? 3 : 1) + actualIndex);
					}
					catch (Exception e) {
					}
					finally {
						if (res != null) {
							try {
								Resources.close();
							}
							catch (Exception e) {
							}
						}
					}
					entries.addElement(new String[]{String.valueOf(saveIndex), desc, String.valueOf(saveSize), saveTitle, String.valueOf(saveScore), saveTime});
					return;
				}
			}
			else {
				// Code -1 stands for all records, so its size is the sum of every record.
				if (saveIndex == -1) {
					Resources res = null;
					int saveSize = 0;
					try {
						res = Resources.open(0);
						for (int i = 0, n = res.recordCount(); i < n; i++) {
							saveSize += res.recordSize(i);
						}
					}
					catch (Exception e) {
					}
					finally {
						if (res != null) {
							try {
								Resources.close();
							}
							catch (Exception e) {
							}
						}
					}
					entries.addElement(new String[]{String.valueOf(saveIndex), desc, String.valueOf(saveSize)});
				}
				else {
					if (saveIndex == -2) {
						entries.addElement(new String[]{String.valueOf(saveIndex), desc, String.valueOf(0)});
					}
					else {
						// Any other negative code, such as -3 for the error row, gets size -1, so
						// it stays selectable while draw shows no size for it.
						entries.addElement(new String[]{String.valueOf(saveIndex), desc, String.valueOf(-1)});
					}
				}
			}
		}
		
		/**
		 * With a font sheet the in-game form is used. Otherwise a native dialog is shown, and for
		 * a yes/no choice its answer is turned into a SubForm whose pendingIndex is 0 for result 4
		 * and 1 otherwise, which update reads on its next call.
		 */
		private void showConfirm(String msg, String choice) {
			if (game.fontSheet != null) {
				openForm(msg, choice);
				return;
			}
			// a tab-separated choice list needs a yes/no dialog
			int style = 0;
			if (choice.indexOf('\t') != -1) {
				style = 3;
			}
			MessageDialog dialog = new MessageDialog(style, "メッセージ");
			dialog.setMessage(msg);
			int result = dialog.show();
			if (style == 3) {
				pendingForm = new SubForm(1);
				if (result == 4) {
					pendingForm.pendingIndex = 0;
				}
				else {
					pendingForm.pendingIndex = 1;
				}
			}
		}
		
		@Override
		public final boolean initialize() throws IOException {
			super.initialize();
			setMode(STATE_INIT);
			// The order of these calls is the order of the rows on screen.
			entries = new Vector();
			addEntry(10, localizeReplace("中断ﾃﾞｰﾀ<0>", "1"));
			addEntry(0, localizeReplace("ｾｰﾌﾞﾃﾞｰﾀ<0>", "1"));
			addEntry(11, localizeReplace("中断ﾃﾞｰﾀ<0>", "2"));
			addEntry(1, localizeReplace("ｾｰﾌﾞﾃﾞｰﾀ<0>", "2"));
			addEntry(-1, "全てのﾃﾞｰﾀを送信");
			if (errorText != null) {
				addEntry(-3, "エラー内容を表示する");
			}
			// Calendar fields 1, 2, 5, 11, 12 and 13 are year, zero-based month, day, hour, minute
			// and second; each part below 10 gets a leading zero, giving the form
			// yyyy.MM.dd_hh.mm.ss.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(System.currentTimeMillis()));
			String yyyy = "" + c.get(1);
			String MM = "" + (c.get(2) + 1);
			if (MM.length() == 1) {
				MM = "0" + MM;
			}
			String dd = "" + c.get(5);
			if (dd.length() == 1) {
				dd = "0" + dd;
			}
			String hh = "" + c.get(11);
			if (hh.length() == 1) {
				hh = "0" + hh;
			}
			String mm = "" + c.get(12);
			if (mm.length() == 1) {
				mm = "0" + mm;
			}
			String ss = "" + c.get(13);
			if (ss.length() == 1) {
				ss = "0" + ss;
			}
			timestamp = yyyy + "." + MM + "." + dd + "_" + hh + "." + mm + "." + ss;
			return true;
		}
		
		@Override
		public final void draw(Graphics g) {
			// Centers a 240 by 240 drawing area on the renderer; the finally block resets the
			// offset even on an early return.
			g.setTranslate((renderer.getWidth() - 240) / 2 + 0, (renderer.getHeight() - 240) / 2 + 0);
			try {
				if (!GameController.isCurrentScene(this)) {
					return;
				}
				// A slot row adds 35 pixels and a special row 19; the default five entries give 48
				// + 4×35 + 19 = 207.
				int windowHeight = 48;
				for (int i = 0; i < entries.size(); i++) {
					String[] entry = (String[])entries.elementAt(i);
					if (Integer.parseInt(entry[0]) >= 0) {
						windowHeight += 35;
					}
					else {
						windowHeight += 19;
					}
				}
				int[] bounds;
				try {
					bounds = drawWindow(g, 220, windowHeight, "セーブデータの送信", 6, 6, 21);
				}
				
				catch (Exception e) {
					bounds = new int[8];
					bounds[0] = 240 / 2 - windowHeight / 2 + 15;
					bounds[3] = 10;
					bounds[1] = bounds[3] + 220;
					bounds[2] = bounds[0] + windowHeight - 15;
					bounds[7] = bounds[3] + 6;
					bounds[5] = bounds[1] - 6;
					bounds[4] = bounds[0] + 6;
					bounds[6] = bounds[2] - 21;
				}
				int pad_x = bounds[7] + 10;
				int pad_y = bounds[4] + 6;
				if (mode == STATE_INIT) {
					for (int i = 0; i < entries.size(); i++) {
						String[] entry = (String[])entries.elementAt(i);
						boolean canAccess = entry.length > 2;
						int saveIndex = Integer.parseInt(entry[0]);
						String memo = entry[1];
						int bx = bounds[7] + 10;
						int bw = bounds[5] - bounds[7] - 20;
						if (selected == i) {
							g.setColor(200, 200, 255);
							g.fillRect(bx - 6, pad_y - 2, bw + 12, 16.0f);
						}
						// The touch id 0x20000 | i reaches setValue, whose case 131072 (0x20000)
						// makes row i the selection.
						ScreenInfo.addTouchArea(g, 3, bx - 6, pad_y - 2, bw + 12, 16, 0x20000 | i, TouchOption.defaults().withBounds(0, 0, 10, 10));
						if (canAccess) {
							g.setColor(30, 30, 30);
						}
						else {
							g.setColor(128, 128, 128);
						}
						if (Platform.isCompactLayout()) {
							g.drawString(memo, pad_x + 3, pad_y);
						}
						else {
							g.drawString(memo, pad_x + 20, pad_y);
						}
						if (canAccess)
						{
							if (Integer.parseInt(entry[2]) != -1) {
								// The size is rounded up to whole kilobytes, so 1025 bytes shows
								// as 2k.
								int txtsize = (Integer.parseInt(entry[2]) + 1023) / 1024;
								g.drawString(txtsize + "k", bounds[5] - 10, pad_y, 4);
							}
						}
						if (saveIndex >= 0) {
							int x1;
							if (Platform.isCompactLayout()) {
								x1 = bx + 22 + 60;
							}
							else {
								x1 = bx + 20 + 60;
							}
							// The save title is centered between the label column and the size
							// column.
							int x2 = bounds[5] - 10 - 24;
							int center = x1 + (x2 - x1) / 2;
							g.drawString(canAccess ? entry[3] : "", center, pad_y, 2);
						}
						if (selected == i) {
							isCurrentForm();
						}
						// A separator is drawn under every row but the last, adding 3 pixels of
						// spacing.
						if (i < entries.size() - 1) {
							g.setColor(Graphics.rgb(206, 187, 153));
							g.drawLine(bounds[7] + 2, pad_y + 15, bounds[5] - 3, pad_y + 15);
							pad_y += 3;
						}
						pad_y += 16;
					}
					int text_y = bounds[6] + 4;
					g.setColor(60, 100, 200);
					g.drawString("送る内容を選んでください", 240.0f / 2, text_y, 2);
				}
				else if (mode == STATE_SEND) {
					int text_y = bounds[4] + (bounds[6] - bounds[4] - 28) / 2;
					TextMetrics fm = g.getFont();
					g.setColor(30, 30, 30);
					String label = Localization.translate("データの送信中");
					// animated dots, one more every 4 ticks
					String dots = "";
					// With t = tick % 16 the loop adds a dot for each of 4, 8 and 12 below t: t 0
					// to 4 gives none, 5 to 8 one, 9 to 12 two, and 13 to 15 three.
					for (int n = 4; n < tick % 16; n += 4) {
						dots = dots + ".";
					}
					// Share of chunks already done; with 3 chunks and 1 still pending this gives
					// 2×100/3 = 66.
					int percent = chunkCount == 0 ? 0 : (chunkCount - ((pending == null) ? 0 : pending.size())) * 100 / chunkCount;
					g.drawString(label + dots, 105.0f - fm.measureFloat(label) / 2.0f, text_y);
					g.drawString(percent + "%", 105.0f + fm.measureFloat(label) / 2.0f + 19.0f, text_y);
					text_y += 16;
					g.drawString("電源キーを押さないでください。", 240.0f / 2, text_y, 2);
				}
				else if (mode == STATE_RECV) {
					int text_y = bounds[4] + (bounds[6] - bounds[4] - 28) / 2;
					TextMetrics fm = g.getFont();
					g.setColor(30, 30, 30);
					String label = Localization.translate("データの受信中");
					String dots = "";
					for (int n = 4; n < tick % 16; n += 4) {
						dots = dots + ".";
					}
					int percent = chunkCount == 0 ? 0 : (chunkCount - ((pending == null) ? 0 : pending.size())) * 100 / chunkCount;
					g.drawString(label + dots, 105 - fm.stringWidth(label) / 2, text_y);
					g.drawString(percent + "%", fm.stringWidth(label) / 2 + 105 + 19, text_y);
					text_y += 16;
					g.drawString("電源キーを押さないでください。", 240.0f / 2, text_y, 2);
				}
			}
			finally {
				g.setTranslate(0, 0);
			}
		}
		
		@Override
		public final boolean update()
		{
			// pendingIndex 0 is the yes answer. In the list, yes fixes current, drops any old plan
			// so run builds a new one, and starts the worker. During a transfer the question is a
			// retry: yes restarts the worker with the remaining plan, and no discards it and
			// returns to the list.
			if (pendingForm != null) {
				if (mode == STATE_INIT && pendingForm.pendingIndex == 0) {
					int saveIndex = Integer.parseInt(((String[])entries.elementAt(selected))[0]);
					current = selected;
					pending = null;
					chunkCount = 0;
					if (saveIndex == -4) {
						setMode(STATE_RECV);
					}
					else {
						setMode(STATE_SEND);
					}
					worker = new Thread(this);
					worker.start();
				}
				else if (mode == STATE_SEND || mode == STATE_RECV) {
					if (pendingForm.pendingIndex == 0) {
						worker = new Thread(this);
						worker.start();
					}
					else {
						if (pending != null) {
							pending.removeAllElements();
						}
						pending = null;
						setMode(STATE_INIT);
					}
				}
				pendingForm = null;
			}
			// Wraps before the int limit so tick % 16 stays non-negative.
			tick = (tick + 1) % Integer.MAX_VALUE;
			if (mode == STATE_INIT) {
				if (input.isPressed(InputState.KEY_UP)) {
					// Adding entries.size() before the modulo makes up from row 0 go to the last
					// row.
					selected = (selected - 1 + entries.size()) % entries.size();
				}
				else if (input.isPressed(InputState.KEY_DOWN)) {
					selected = (selected + 1) % entries.size();
				}
				else if (input.isPressed(InputState.KEY_SELECT)) {
					String[] entry = (String[])entries.elementAt(selected);
					if (entry.length > 2) {
						int saveIndex = Integer.parseInt(entry[0]);
						if (saveIndex == -3) {
							renderer.showText(errorText);
						}
						else if (saveIndex == -4) {
							showConfirm("セーブデータを受信します", "はい\tいいえ");
						}
						else if (saveIndex == -1) {
							showConfirm("全てのデータを送信します", "はい\tいいえ");
						}
						else if (saveIndex == -2) {
							showConfirm("まるごと送信します", "はい\tいいえ");
						}
						else {
							// For code 11 this gives auto save number 2, and for code 0 manual
							// save number 1.
							int fileNo = saveIndex % 10 + 1;
							if (saveIndex / 10 == 1) {
								showConfirm(localizeReplace("中断データ<0> を送信します", String.valueOf(fileNo)), "はい\tいいえ");
							}
							else {
								showConfirm(localizeReplace("セーブデータ<0> を送信します", String.valueOf(fileNo)), "はい\tいいえ");
							}
						}
					}
				}
				else if (GameController.isCommandPressed(2)) {
					return closeForm();
				}
			}
			else if (mode == STATE_SEND) {
				// run clears worker as its last step, so a null worker means the transfer has
				// ended and succeeded is final.
				if (worker != null) {
					return true;
				}
				if (succeeded) {
					// Clears the text that buildPayload sends as the err line, once a send has
					// succeeded.
					this.game.currentState.texts[10] = "";
					try {
						this.game.save();
					}
					catch (Exception e) {
					}
					MessageDialog dialog = new MessageDialog(0, "完了");
					dialog.setMessage("送信を完了しました。\nご協力ありがとうございます。\n今後もミドリランドを宜しくお願い致します。");
					dialog.show();
					return closeForm();
				}
				showConfirm("エラーが発生しました\nリトライしますか？", "はい\tいいえ");
			}
			else if (mode == STATE_RECV) {
				if (worker != null) {
					return true;
				}
				if (succeeded) {
					try {
						// Matches the header buildPayload writes: "save" in bytes 0 to 3, a
						// skipped byte 4, the version in byte 5 and the command in byte 6, so at
						// least 7 bytes are needed.
						if (4 + 3 <= data.length && data[0] == 's' && data[1] == 'a' && data[2] == 'v' && data[3] == 'e') {
							ByteArrayInputStream dis = new ByteArrayInputStream(data);
							dis.skip(4L);
							DataIO.readByte(dis);
							byte ver = DataIO.readByte(dis);
							byte cmd = DataIO.readByte(dis);
							// a non-negative command carries a single save slot
							if (cmd >= 0) {
								byte[] p = DataIO.readBytes(dis);
								Resources.restore(p);
								try {
									SaveData sd = new SaveData(GameController.defaultState, GameController.defaultSettings, GameController.defaultScores, GameController.defaultNames, GameController.rankBlobs);
									sd.parse(p);
									this.game.currentState.values[6] = sd.intValues[1] * 100 * 100 + sd.intValues[2] * 100 + sd.intValues[3];
									this.game.currentState.texts[4] = String.valueOf(sd.numValues[0]);
									this.game.currentState.texts[2] = sd.textValues[0];
									this.game.save();
								}
								catch (Exception e) {
								}
							}
							// An all-records payload overwrites records in order. Record 0 is not
							// parsed; records 1 and 2 map to manual slots 0 and 1, and records 3
							// and 4 to auto slots 0 and 1, matching the record numbers addEntry
							// uses.
							if (cmd == -1) {
								if (ver != 2) {
									MessageDialog dialog = new MessageDialog(2, "エラー");
									dialog.setMessage("データに互換性がありません");
									dialog.show();
									setMode(STATE_INIT);
									return true;
								}
								Resources res = null;
								try {
									res = Resources.open(0);
									for (int i = 0, n = res.recordCount(); i < n; i++) {
										byte[] p = DataIO.readBytes(dis);
										res.setRecord(i, p);
										if (i != 0) {
											try {
												SaveData sd = new SaveData(GameController.defaultState, GameController.defaultSettings, GameController.defaultScores, GameController.defaultNames, GameController.rankBlobs);
												sd.parse(p);
												boolean auto = i == 3 || i == 4;
												boolean centerZero = i == 3 || i == 1;
												this.game.currentState.values[(auto ? 11 : 6) + (centerZero ? 0 : 1)] = sd.intValues[1] * 100 * 100 + sd.intValues[2] * 100 + sd.intValues[3];
												this.game.currentState.texts[(auto ? 8 : 4) + (centerZero ? 0 : 1)] = String.valueOf(sd.numValues[0]);
												this.game.currentState.texts[(auto ? 6 : 2) + (centerZero ? 0 : 1)] = sd.textValues[0];
											}
											catch (Exception e) {
											}
										}
									}
								}
								finally {
									if (res != null) {
										Resources.close();
									}
								}
								try {
									this.game.save();
								}
								catch (Exception e) {
								}
							}
							// The two blobs of this command are read and discarded.
							if (cmd == -2) {
								DataIO.readBytes(dis);
								DataIO.readBytes(dis);
							}
							dis.close();
						}
						else {
							// Without the header, an empty buffer means the server reported size
							// 0; any other data is treated as a single raw save.
							if (data.length == 0) {
								MessageDialog dialog = new MessageDialog(0, "失敗");
								dialog.setMessage("ファイルが見つかりません。");
								dialog.show();
								setMode(STATE_INIT);
								return true;
							}
							Resources.restore(data);
							SaveData sd = new SaveData(GameController.defaultState, GameController.defaultSettings, GameController.defaultScores, GameController.defaultNames, GameController.rankBlobs);
							sd.parse(data);
							this.game.currentState.values[6] = sd.intValues[1] * 100 * 100 + sd.intValues[2] * 100 + sd.intValues[3];
							this.game.currentState.texts[4] = String.valueOf(sd.numValues[0]);
							this.game.currentState.texts[2] = sd.textValues[0];
							this.game.save();
						}
					}
					catch (Exception e) {
						MessageDialog dialog = new MessageDialog(2, "エラー");
						dialog.setMessage("エラーが発生しました");
						dialog.show();
						setMode(STATE_INIT);
						return true;
					}
					MessageDialog dialog = new MessageDialog(0, "完了");
					dialog.setMessage("受信完了しました。");
					dialog.show();
					return closeForm();
				}
				showConfirm("エラーが発生しました\nリトライしますか？", "はい\tいいえ");
			}
			return true;
		}
		
		@Override
		public final void setValue(int option, int value) {
			// the upper 16 bits select the option
			switch (option & 0xFFFF0000) {
				case 131072:
					selected = value;
					break;
					
				default:
					super.setValue(option & 0xFFFF0000, value);
					break;
			}
		}
		
		@Override
		public final int getValue(int option, int value) {
			switch (option & 0xFFFF0000) {
				case 131072:
					return selected;
					
				default:
					return super.getValue(option & 0xFFFF0000, value);
			}
		}
		
		/**
		 * Builds the send plan. It produces a text info block naming the device, version, last
		 * error and target (system, all, autoN or saveN), then a binary body with the same header
		 * that update checks on receive, a command byte and length-tagged blobs.
		 */
		private void buildPayload() throws IOException {
			int saveIndex = Integer.parseInt(((String[])entries.elementAt(current))[0]);
			String message = "dev=" + game.platform + "\n";
			message += "ver117" + "\n";
			message += "err=" + game.currentState.texts[10] + "\n";
			if (saveIndex == -1) {
				message += "system";
			}
			else if (saveIndex == -2) {
				message += "all";
			}
			else {
				int fileNo = saveIndex % 10 + 1;
				if (saveIndex / 10 == 1) {
					message += "auto" + fileNo;
				}
				else {
					message += "save" + fileNo;
				}
			}
			// header: "save", '0', format version 2
			ByteArrayBuilder bos = new ByteArrayBuilder();
			DataIO.writeByte(bos, (byte) 's');
			DataIO.writeByte(bos, (byte) 'a');
			DataIO.writeByte(bos, (byte) 'v');
			DataIO.writeByte(bos, (byte) 'e');
			DataIO.writeByte(bos, (byte) '0');
			DataIO.writeByte(bos, (byte) 2);
			if (saveIndex >= 0) {
				boolean auto = saveIndex / 10 == 1;
				int actualIndex = saveIndex % 10;
				byte[] p;
				try {
					p = Resources.load(0, (auto ? 3 : 1) + actualIndex);
					DataIO.writeByte(bos, (byte) saveIndex);
					DataIO.writeBytes(bos, p, true);
				}
				catch (Exception e) {
					// If a single slot cannot be read, the send falls back to all records and
					// records the failure in the info text.
					saveIndex = -1;
					message += "\nfailed-read[" + e.toString() + "]";
				}
			}
			if (saveIndex == -1) {
				DataIO.writeByte(bos, (byte) saveIndex);
				Resources res = null;
				try {
					res = Resources.open(0);
					for (int i = 0, n = res.recordCount(); i < n; i++) {
						DataIO.writeBytes(bos, res.read(i), true);
					}
				}
				finally {
					if (res != null) {
						Resources.close();
					}
				}
			}
			if (saveIndex == -2) {
				DataIO.writeByte(bos, (byte) saveIndex);
				DataIO.writeBytes(bos, null, true);
				DataIO.writeBytes(bos, null, true);
			}
			// the info text goes first, then the payload in 50 KB chunks
			pending = new Vector();
			pending.add(new Object[]{message.getBytes(), "info", "0"});
			for (int start = 0, fileNo = 0; start < bos.size(); fileNo++, start += 51200) {
				int messageSize;
				if (bos.size() - start > 51200) {
					messageSize = 51200;
				}
				else {
					messageSize = bos.size() - start;
				}
				pending.add(new Object[]{bos.copyRange(start, messageSize), "save", String.valueOf(fileNo)});
			}
			chunkCount = pending.size();
		}
		
		@Override
		public final boolean canLeave() {
			return true;
		}
		
		@Override
		public final boolean canPause() {
			return true;
		}
		
		@Override
		public final void run() {
			try {
				// Short delay before the first request; an interrupt only ends the wait early.
				Thread.sleep(100L);
			}
			catch (InterruptedException e) {
			}
			try {
				if (mode == STATE_SEND) {
					String target = ServerConfig.baseUrl + "&ver=117";
					// The plan is built only on the first attempt, so a retry resends just the
					// chunks still pending.
					if (pending == null) {
						buildPayload();
					}
					while (pending.size() > 0) {
						Object[] obj = (Object[])pending.elementAt(0);
						HttpConnector.request(target + "&file=" + obj[1] + "&index=" + obj[2] + "&date=" + "(" + timestamp + ")", (byte[]) obj[0], true);
						// A chunk is removed only after its request returns, so a throwing request
						// leaves it at the head for the retry. The bytes are dropped as soon as
						// they are sent.
						obj[0] = null;
						pending.removeElementAt(0);
					}
				}
				else if (mode == STATE_RECV) {
					String target = ServerConfig.baseUrl + "&ver=117" + "&load=save.bin";
					if (pending == null) {
						// First asks only for the total size. A reply beginning with "NG", an
						// unparsable number or a negative size fails the transfer; size 0 gives an
						// empty plan and an empty buffer.
						byte[] p = HttpConnector.request(target + "&size=1", null, false);
						// the server answers "NG" on failure
						if (2 <= p.length && p[0] == 'N' && p[1] == 'G') {
							throw new IOException();
						}
						int outSize = Integer.parseInt(new String(p).trim());
						if (outSize < 0) {
							throw new IOException();
						}
						pending = new Vector();
						for (int start = 0; start < outSize; ) {
							int saveSize;
							if (outSize - start < 51200) {
								saveSize = outSize - start;
							}
							else {
								saveSize = 51200;
							}
							pending.add(new int[]{start, saveSize});
							start += saveSize;
						}
						chunkCount = pending.size();
						data = new byte[outSize];
					}
					while (pending.size() > 0) {
						int[] p = (int[])pending.elementAt(0);
						byte[] r = HttpConnector.request(target + "&pos=" + p[0] + "&len=" + p[1], null, false);
						if (2 <= r.length && r[0] == 'N' && r[1] == 'G') {
							throw new IOException();
						}
						// A chunk must come back with exactly the requested length before it is
						// copied into data at its offset.
						if (r.length != p[1]) {
							throw new IOException();
						}
						System.arraycopy(r, 0, data, p[0], r.length);
						pending.removeElementAt(0);
					}
				}
				succeeded = true;
			}
			catch (Throwable th) {
				succeeded = false;
			}
			worker = null;
		}
		
		@Override
		public final String toString() {
			return "SpForm:" + mode;
		}
	}
