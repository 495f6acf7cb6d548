package app.formation;

import app.form.FrameLimiter;
import app.form.SubForm;
import game.GameController;
import java.util.Vector;
import kairo.android.screen.Screen;
import kairo.android.ui.InputState;
import kairo.android.util.BitFlags;
import app.model.PetRecord;
import app.model.Player;
import app.model.Stage;

// Formation screen: input handling per screen mode, the weighted assignment
// that puts a card into an open column, and the copying of the two bar arrays.
public final class BoardLayout
{
	public int currentIndex, mode, cursor2, kindIndex;

	public Vector cards;

	public Vector slotLists[];

	public Vector activeSprites;

	public int[] cursors, barPrimary, barSecondary;

	private FrameLimiter frameLimiter;

	public Column[] slots;

	public int scrollTop, frame, idleTicks, columnCount;

	public Vector entries;

	public boolean flipped;
	
	private InputState input;

	public static String[] formationNames
			= { "通常", "攻め重視", "守り重視" };

	private Vector candidates;

	private GameController game;

	final String[] labelNames;

	/**
	 * Both destination arrays are sized by barPrimary. The two sources must be at least that long.
	 */
	public final void copyPositions(int[] primary, int[] secondary)
	{
		for (int i = 0; i < barPrimary.length; i++)
		{
			barPrimary[i] = primary[i];

			barSecondary[i] = secondary[i];
		}
	}


	// Picks an open column at random, weighted by its record's weight;
	// prefers columns holding at most three cards.
	public final boolean assignToSlot(Card sprite)
	{
		boolean assigned = false;

		sprite.slotState = 0;

		Column slot;

		// The candidate list is shared across calls and must be emptied first, or columns from an
		// earlier call would be weighed again.
		if (candidates.size() > 0) candidates.removeAllElements();

		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i].status == 1)
			{
				if (slots[i].members.size() <= 3)

					candidates.addElement(slots[i]);
			}
		}

		// Fallback: when every open column already holds four or more cards, any open column is
		// accepted.
		if (candidates.size() == 0)
		{
			for (int i = 0; i < slots.length; i++)
			{
				if (slots[i].status == 1)

					candidates.addElement(slots[i]);
			}

			if (candidates.size() == 0)
			{
				// With no open column the card waits in activeSprites. The indexOf check keeps a
				// repeated call from adding it twice.
				if (activeSprites.indexOf(sprite) == -1)

					activeSprites.addElement(sprite);

				return assigned;
			}
		}

		// heaviest first
		for (int i = 0; i < candidates.size() - 1; i++)
		{
			for (int j = candidates.size() - 1; j > i; j--)
			{
				Column s1 = (Column) candidates.elementAt(i);

				Column s2 = (Column) candidates.elementAt(j);

				PetRecord tp1 = game.petRecords[s1.recordIndex];

				PetRecord tp2 = game.petRecords[s2.recordIndex];

				if (tp2.weight > tp1.weight)
				{
					candidates.setElementAt(s2, i);

					candidates.setElementAt(s1, j);
				}
			}
		}

		int[] rates = new int[candidates.size()];

		int sum = 0;

		for (int j = 0; j < candidates.size(); j++)
		{
			slot = (Column) candidates.elementAt(j);

			PetRecord tp = game.petRecords[slot.recordIndex];

			sum += tp.weight;

			rates[j] = sum;
		}

		// The card lands in the first column whose running total exceeds the roll. A roll of 6
		// goes to the second column in the example above. If the roll can reach sum, or every
		// weight is zero, no column gets the card, yet the method still returns true.
		int ratio = Easing.roll(sum);

		for (int i = 0; i < candidates.size(); i++)
		{
			slot = (Column) candidates.elementAt(i);

			if (ratio < rates[i])
			{
				slot.members.addElement(sprite);

				break;
			}
		}

		assigned = true;

		return assigned;
	}

	public final boolean handleInput(boolean f)
	{
		flipped = f;
		
		// The modulo keeps the frame counter from overflowing into a negative value.
		frame = (frame + 1) % Integer.MAX_VALUE;
		
		if (mode == 0)
		{
			if (!f)
			{
				if (input.pressed(0x10000))
				{
					// In mode 0 the three columns of a row wrap inside the row: left from column 0
					// goes to column 2, right from column 2 goes back to column 0. Example: with
					// five labels, left from 3 gives 5, which lies outside the labels.
					if (cursors[0] % 3 == 0)
					{
						cursors[0] += 2;
					}
					else
					{
						cursors[0] = (cursors[0] - 1 
																							
								+ labelNames.length)
								% labelNames.length;
					}
				}

				if (input.pressed(0x40000))
				{
					if (cursors[0] % 3 == 2)
					{
						cursors[0] -= 2;
					}
					else
					{
						cursors[0] = (cursors[0] + 1 
																							
								+ labelNames.length)
								% labelNames.length;
					}
				}

				if (input.justPressed(0x100000))
				{
					if (cursors[0] == 4)
					{
						frameLimiter.currentScreen().openSubForm
								(new SubForm(53));
						
						// Returning false keeps this screen alive under the sub form. Only a true
						// return tells the caller to leave.
						return false;
					}
					else if (cursors[0] == 2)
					{
						if (!game.hasVisited(163))
						
							game.showMessage
									(163, null, null);
						
						game.openSubMenu
													(new SubForm(27));
						
						return false;
					}
					else if (cursors[0] == 0)
					{
						if (!game.hasVisited(161))
						
							game.showMessage
									(161, null, null);
						
						setState(9, f);
					}
					else if (cursors[0] == 1)
					{
						if (!game.hasVisited(162))
						
							game.showMessage
									(162, null, null);
						
						setState(10, f);
					}
					else if (cursors[0] == 3)
					{
						frameLimiter.currentScreen().openSubForm
								(new SubForm(50));
						
						return false;
					}
				}
				else if (game.checkPlatform
																							(2))
				{
					Stage.clearNewFlags();
					
					return true;
				}
			}
			else
			{
				// In the flipped layout index 0 cannot be kept, so the cursor is pushed to 1
				// before any key is read.
				if (cursors[0] == 0)
				{
					cursors[0] = 1;
				}

				if (input.pressed(0x20000))
				{
					if (cursors[0] >= 2)
					{
					cursors[0] = 1;
					}
				}
				
				if (input.pressed(0x80000))
				{
					if (cursors[0] == 0)
					{
					cursors[0] = 1;
					}
					else if (cursors[0] == 1)
					{	
					cursors[0] = 2;
					}
				}

				if (input.pressed(0x10000))
				{
					if (cursors[0] >= 3)
					{
					cursors[0]--;
					}
				}

				if (input.pressed(0x40000))
				{
					if (cursors[0] == 1)
					{	
					setState(15, f);
					}
					else if (cursors[0] == 2 || cursors[0] == 3)
					{
					cursors[0]++;
					}
				}

				if (input.justPressed(0x100000))
				{
					if (cursors[0] == 0)
					{
						setState(15, f);
					}
					else if (cursors[0] == 1)
					{	
						Stage.clearNewFlags();
						return true;
					}
					else if (cursors[0] == 2)
					{					
						setState(9, f);
					}
					else if (cursors[0] == 3)
					{					
						setState(10, f);
					}
					else if (cursors[0] == 4)
					{
						frameLimiter.currentScreen().openSubForm(new SubForm(27));
						return false;
					}
				}
			}
		}
		else if (mode == 1)
		{
			int size = entries.size();
			
			int previous = cursors[1];
			
			if (input.pressed(0x20000))
			{
				if ((cursors[1]) / 3 > 0) cursors[1] -= 3;
			}
			
			if (input.pressed(0x80000))
			{
				int row = cursors[1] / 3;

				int prev = cursors[1];

				cursors[1] += 3;

				// Down moves by one row of three and is clamped to the last entry. If the clamp
				// leaves the cursor in the same row, as when the row below is empty, the move is
				// cancelled.
				if (cursors[1] >= size) cursors[1] = size - 1;

				if (cursors[1] / 3 == row) cursors[1] = prev;
			}

			if (input.pressed(0x10000))
			{
				if ((cursors[1]) % 3 != 0)
				{
					cursors[1]--;
				}
			}
			
			if (input.pressed(0x40000))
			{
				cursors[1]++;

				if (cursors[1] >= size)
				{
					cursors[1] = size - 1;
				}
			}

			if (scrollTop > (cursors[1]) / 3)
			{
				scrollTop = (cursors[1]) / 3;
			}
			
			// Three rows are visible, so scrollTop is moved to keep the cursor's row inside
			// scrollTop through scrollTop+2.
			if (scrollTop + 3 <= (cursors[1]) / 3)
			{
				scrollTop = (cursors[1]) / 3 - 3 + 1;
			}
			
			// The labels and the layout are rebuilt only when the cursor really moved, not on
			// every frame.
			if (previous != cursors[1])
			{
				layoutSlots(f);
				if (BitFlags.isSet(((Stage) entries.
																					elementAt(cursors[1])).flags, 
																					2))
		
					frameLimiter.currentScreen().setButtonLabels
							(GameController.buttonLabels[12],
							GameController.buttonLabels[2]);
				else
					frameLimiter.currentScreen().setButtonLabels
							(GameController.buttonLabels[13],
							GameController.buttonLabels[2]);
			}

			if (input.justPressed(0x100000))
			{
				setState(5, f);
			}
			else if (game.checkPlatform(13))
			{
				setState(5, f);
			}
			else if (game.checkPlatform
																							(2))
			{
				setState(11, f);
			}
			else if (game.checkPlatform
																							(12))
			{
				currentIndex = ((Stage) entries.
																					elementAt(cursors[1])).id;

				setState(2, f);
			}

		}
		else if (mode == 2)
		{
			if (input.pressed(0x20000))
			{
				// In modes 2 and 3 a grid cell is coded as row*10+column, with rows 0 to 8 and
				// columns 0 to 8. Example: 47 is row 4, column 7. In these modes 0x10000 raises
				// the column and 0x40000 lowers it.
				if (cursors[2] / 10 > 0) cursors[2] -= 10;
			}
		
			if (input.pressed(0x80000))
			{
				if (cursors[2] + 10 < 90)
				{
					cursors[2] += 10;
				}
			}

			if (input.pressed(0x10000))
			{
				if (cursors[2] % 10 != 8)
				{
					cursors[2]++;
				}
			}

			if (input.pressed(0x40000))
			{
				if (cursors[2] % 10 != 0)
				{
					cursors[2]--;
				}
			}

			if (input.justPressed(0x100000))
			{
				cursors[3] = cursors[2];

				setState(3, f);
			}
			else if (game.checkPlatform
																				(2))
			{
				setState(1, f);
			}
		}
		else if (mode == 3)
		{
			if (input.pressed(0x20000))
			{
				if (cursors[3] / 10 > 0) cursors[3] -= 10;
			}
		
			if (input.pressed(0x80000))
			{
				if (cursors[3] + 10 < 90)
				{
					cursors[3] += 10;
				}
			}

			if (input.pressed(0x10000))
			{
				if (cursors[3] % 10 != 8)
				{
					cursors[3]++;
				}
			}

			if (input.pressed(0x40000))
			{
				if (cursors[3] % 10 != 0)
				{
					cursors[3]--;
				}
			}

			if (input.justPressed(0x100000))
			{
				int[] tp1 = null;

				int[] tp2 = null;

				int[][] positions = ((Stage) entries.
																					elementAt(cursors[1])).grid;

				// Index 0 of the grid is skipped, so only entries 1 and up are matched against
				// cells.
				for (int i = 1; i < positions.length; i++)
				{
					if (positions[i][0] == cursors[2] / 10 
							&& positions[i][1] == cursors[2] % 10)
					{
						tp1 = positions[i];
					}

					if (positions[i][0] == cursors[3] / 10 
							&& positions[i][1] == cursors[3] % 10)
					{
						tp2 = positions[i];
					}

				}

				// If neither cell holds a piece there is nothing to move, so the cursor returns to
				// picking a cell.
				if (tp1 == null && tp2 == null)
				{
					cursors[2] = cursors[3];

					setState(2, f);
				}
				else
				{
					setState(4, f);
				}

			}
			else if (game.checkPlatform
																				(2))
			{
				cursors[2] = cursors[3];

				setState(2, f);
			}
		}
		else if (mode == 4)
		{
			layoutSlots(f);

			// Mode 4 waits for frame 6 before it acts. This implies that setState resets frame.
			if (frame >= 6)
			{
				int[] tp1 = null;

				int[] tp2 = null;

				int[][] positions = ((Stage) entries.
																					elementAt(cursors[1])).grid;

				for (int i = 1; i < positions.length; i++)
				{
					if (positions[i][0] == cursors[2] / 10 
							&& positions[i][1] == cursors[2] % 10)
					{
						tp1 = positions[i];
					}

					if (positions[i][0] == cursors[3] / 10 
							&& positions[i][1] == cursors[3] % 10)
					{
						tp2 = positions[i];
					}
				}

				// If both cells are occupied the pieces swap places. If only one is, it moves to
				// the empty cell.
				if (tp1 != null && tp2 != null)
				{
					int temp = tp1[0];

					tp1[0] = tp2[0];

					tp2[0] = temp;

					temp = tp1[1];

					tp1[1] = tp2[1];

					tp2[1] = temp;
				}
				else if (tp1 != null)
				{
					tp1[0] = cursors[3] / 10;

					tp1[1] = cursors[3] % 10;
				}
				else if (tp2 != null)
				{
					tp2[0] = cursors[2] / 10;

					tp2[1] = cursors[2] % 10;
				}

				cursors[2] = cursors[3];

				setState(2, f);
			}
		}
		else if (mode == 5)
		{
			if (input.pressed(0x20000))
			{
				// Adding 3 before the modulo keeps the index non-negative, so up from 0 wraps to
				// 2.
				cursors[4] = (cursors[4] - 1 
																							
						+ 3)
						% 3;
			}

			if (input.pressed(0x80000))
			{
				cursors[4] = (cursors[4] + 1 
																							
						+ 3)
						% 3;
			}

			if (input.justPressed(0x100000)
					
					|| game.checkPlatform
																										(13))
			{
				Stage formation = (Stage) entries.
																					elementAt(cursors[1]);

				currentIndex = formation.id;

				kindIndex = cursors[4];

				layoutSlots(f);

				setState(12, f);

				game.showMessage( 
						
						kindIndex + 70,
						formation.name + "\t" + formationNames[kindIndex], null);

			}
			else if (game.checkPlatform
																				(2))
			{
				setState(1, f);
			}
		}
		else if (mode == 6)
		{
			idleTicks++;

			Screen form = frameLimiter.currentScreen();

			// This is a reference comparison with a literal, so it only matches when getTitle
			// returns the same interned string.
			if (form.getTitle() == "ベンチ")
			{
				form.setButtonLabels
						(GameController.buttonLabels[6],
								
						GameController.buttonLabels[2]);
			}

			// cursors[5] codes a list and an entry as list*10+entry, which allows up to ten
			// entries per list. Every list must be non-empty. On an empty list the modulo divides
			// by zero and the clamp yields -1.
			int r = cursors[5] / 10;

			// The cursor is clamped again each frame because the lists can shrink when buildGroups
			// runs.
			if (r >= slotLists.length) r = slotLists.length - 1;

			cursors[5] = r * 10 + cursors[5] % 10;
			
			if (cursors[5] % 10 >= slotLists[cursors[5] / 10].size())
			{	int c = slotLists[cursors[5] / 10].size() - 1;

				cursors[5] = c + (cursors[5] / 10) * 10;
			}

			if (input.pressed(0x20000))
			{
				r = cursors[5] / 10;
				
				cursors[5] = cursors[5] % 10;
				
				cursors[5] = (cursors[5] - 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[5] = r * 10 + cursors[5];
			}

			if (input.pressed(0x80000))
			{
				r = cursors[5] / 10;
				
				cursors[5] = cursors[5] % 10;
				
				cursors[5] = (cursors[5] + 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[5] = r * 10 + cursors[5];
			}

			if (input.pressed(0x10000))
			{
				int c = cursors[5] % 10;

				cursors[5] = cursors[5] / 10;
				
				cursors[5] = (cursors[5] - 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[5] = cursors[5] * 10;

				// When the cursor moves to another list, the entry index is clamped to that list's
				// length.
				if (c >= slotLists[cursors[5] / 10].size())
					
					c = slotLists[cursors[5] / 10].size() - 1;

				cursors[5] = c + cursors[5];
			}

			if (input.pressed(0x40000))
			{
				int c = cursors[5] % 10;

				cursors[5] = cursors[5] / 10;
				
				cursors[5] = (cursors[5] + 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[5] =cursors[5] * 10;

				if (c >= slotLists[cursors[5] / 10].size())
					
					c = slotLists[cursors[5] / 10].size() - 1;

				cursors[5] = c + cursors[5];
			}

			if (input.justPressed(0x100000))
			{
				int[] positions = (int[]) slotLists[
				                        
				                        cursors[5] / 10].elementAt(cursors[5] % 10);

				// A value of -1 in index 2 marks an empty entry, and such an entry cannot be
				// selected.
				if (positions[2] != -1)
				{
					setState(7, f);

					cursors[6] = cursors[5];
				}

			}
			else if (game.checkPlatform
																				(2))
			{
				setState(13, f);
			}
			else if (game.checkPlatform
																				
					(6))
			{
				cursor2 = (cursor2 + 1) % 5;

				idleTicks = 0;
			}

		}
		else if (mode == 7)
		{
			if (input.pressed(0x20000))
			{
				int r = cursors[6] / 10;

				cursors[6] = cursors[6] % 10;

				cursors[6] = (cursors[6] - 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[6] = r * 10 + cursors[6];
			}

			if (input.pressed(0x80000))
			{
				int r = cursors[6] / 10;

				cursors[6] = cursors[6] % 10;
				
				cursors[6] = (cursors[6] + 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[6] = r * 10 + cursors[6];
			}

			if (input.pressed(0x10000))
			{
				int c = cursors[6] % 10;

				cursors[6] = cursors[6] / 10;
				
				cursors[6] = (cursors[6] - 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[6] = cursors[6] * 10;

				if (c >= slotLists[cursors[6] / 10].size())
					
					c = slotLists[cursors[6] / 10].size() - 1;

				cursors[6] = c + cursors[6];
			}

			if (input.pressed(0x40000))
			{
				int c = cursors[6] % 10;

				cursors[6] = cursors[6] / 10;
				
				cursors[6] = (cursors[6] + 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[6] =cursors[6] * 10;

				if (c >= slotLists[cursors[6] / 10].size())
					
					c = slotLists[cursors[6] / 10].size() - 1;

				cursors[6] = c + cursors[6];
			}

			if (input.justPressed(0x100000))
			{
				int[] positions = (int[]) slotLists[
				                                           cursors[6] / 10].elementAt(cursors[6] % 10);

				if (positions[2] != -1)
				{
					setState(8, f);

				}

			}
			else if (game.checkPlatform
																					(2))
			{
				setState(6, f);
			}
			else if (game.checkPlatform
																				
					(11))
			{
				Screen forms = frameLimiter.currentScreen();

				SubForm subForm = new SubForm(28);

				// The detail sub form shows the entry under cursors[5], the first pick, not the
				// entry under the moving cursor[6].
				int r = cursors[5] / 10;

				int c = cursors[5] % 10;

				int[] v = (int[]) slotLists[r].elementAt(c);

				if (v[2] != -1)
				{
					int i = v[2];

					subForm.player = (Player) cards.elementAt(i);
				}

				forms.openSubForm(subForm);

			}

		}
		else if (mode == 8)
		{
			layoutSlots(f);

			if (frame >= 6)
			{
				int[] v;

				int i1, i2;

				v = ((int[]) slotLists[cursors[6] / 10].
																				
						elementAt(cursors[6] % 10));

				if (v[2] != -1)
				{
					i1 = v[2];

					v = ((int[]) 
																								
							slotLists[cursors[5] / 10].elementAt(
																																cursors[5] % 10));

					i2 = v[2];

					Player mp = (Player) cards.elementAt(i2);

					// The swap exchanges the two cards in the list by their stored indices. The
					// groups are then rebuilt so that slotLists matches the new order before the
					// layout is redrawn.
					cards.setElementAt(cards.elementAt(i1), i2);

					cards.setElementAt(mp, i1);

					buildGroups();

					setState(6, f);
					
					layoutSlots(f);
					
					// Because setState comes first, the cursor copy here happens after the state
					// change.
					cursors[5] = cursors[6];
				}
			}
		}
		else if (mode == 14)
		{
			if (input.pressed(0x10000))
			{
				setState(16, f);
			}
			
			if (input.justPressed(0x100000))
			{
				setState(16, f);
			}
		}
		
		// transition modes: wait a few frames, then move on
		if (mode == 9 || mode == 10
																							
				|| mode == 11
																							
				|| mode == 12
																							
				|| mode == 13
																							
				|| mode == 15
																							
				|| mode == 16)
		{
			layoutSlots(f);

			// Each transition mode waits out frames 0 through 8 before moving on to its target
			// mode.
			if (frame > 8)
			{
				if (mode == 9) setState(1, f);
				if (mode == 10) setState(6, f);
				if (mode == 11) setState(0, f);
				if (mode == 12) setState(0, f);
				if (mode == 13) setState(0, f);
				if (mode == 15) setState(14, f);
				if (mode == 16) setState(0, f);
			}
		}

		return false;
	}
}
