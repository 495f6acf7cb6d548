package app.formation;

import game.GameController;
import java.util.Vector;
import kairo.android.resource.ResourceLoader;
import kairo.android.ui.Graphics;
import kairo.android.ui.InputState;
import kairo.android.util.BitFlags;
import app.model.Player;
import view.ScreenInfo;

public final class BoardLayout
{
        private int[] lastPlayers;
        private int[] lastSubs;
        
        private GameController resources;	
        public Track[][] buttonGrid;
        public BattleUnit[] sprites;
        public int[] activeIds;
        public int activeCount;
        public int[][] cellCounts;
        public Vector activeSprites;  	
        public Ball[] actors;
        public int currentIndex;
        public int cost; 
        public BuildingSlot[] slots;    
        public Vector cards;
        
        public int columnCount;
        
        public Vector lowGroup; //pattern entries of type 0-2
        public Vector contractList; //pattern entries of type 3-5
        public Vector highGroup; //pattern entries of type 6-8
        public Vector baseGroup;    //first pattern entry only
        public Vector logList; //entries split off from a group with more than 4
        public Vector colorIndices;
        public Vector[] slotLists;
        private final int[] colorOrder;
    
    
    /**
     * Rebuilds the grouped and sorted entries of the current card's pattern and the slotLists and
     * colorIndices that pair with them. All lists are cleared first, so it can be called again
     * when currentIndex changes.
     */
    private void buildGroups(){
		if(lowGroup.size()>0) lowGroup.removeAllElements();
		if(contractList.size()>0) contractList.removeAllElements();
		if(highGroup.size()>0) highGroup.removeAllElements();
		if(baseGroup.size()>0) baseGroup.removeAllElements();
		if(logList.size()>0) logList.removeAllElements();
		if(colorIndices.size() > 0) colorIndices.removeAllElements();
		int idx = 0;
    	int[][] pat = resources.cards[currentIndex].pattern;
    	// Entry 0 always goes to baseGroup alone, whatever its type, and the loop below starts
    	// from entry 1. Each stored array is {column 0, type, pattern index}.
    	baseGroup.addElement(new int[]{pat[idx][0], pat[idx][1], idx++});
    	
    	for(;idx<pat.length;idx++){
    		// Types outside 0-8 fall into no group and are dropped.
    		if( pat[idx][1] >= 6 && pat[idx][1] <= 8){    			
    			highGroup.addElement(new int[]{pat[idx][0], pat[idx][1], idx});
    		}
    		if( pat[idx][1] >= 3 && pat[idx][1] <= 5){    			
    			contractList.addElement(new int[]{pat[idx][0], pat[idx][1], idx});
    		}
    		if( pat[idx][1] >= 0 && pat[idx][1] <= 2){
    			lowGroup.addElement(new int[]{pat[idx][0], pat[idx][1], idx});
    		}
   		}
    	// An empty group gets a placeholder {0,0,-1}; the -1 in the index field marks it as not
    	// coming from the pattern, and it keeps each group non-empty for the sorts and slot lists
    	// below.
    	if(highGroup.size()==0)
    		highGroup.addElement(new int[]{0,0,-1});
    	if(contractList.size()==0)
    		contractList.addElement(new int[]{0,0,-1});
    	if(lowGroup.size()==0)
    		lowGroup.addElement(new int[]{0,0,-1});
    	
    	// now sort lists.
    	for(int i = 0;i< highGroup.size()-1;i++)
    		for(int j = highGroup.size()-1; j> i; j--){
    			int[] one = (int[])highGroup.elementAt(i);
    			int[] two = (int[])highGroup.elementAt(j);
    			// Groups of up to 4 sort by field 0 then type; larger groups sort by type first so
    			// that the split below can peel off the highest types from the end.
    			if(highGroup.size()<=4){
    				if(two[0]<one[0] || (two[0]==one[0] && two[1]<one[1])){
    					highGroup.setElementAt(two, i);
    					highGroup.setElementAt(one, j);
    				}
    			}else{
    				if(two[1]<one[1] || (two[1]==one[1] && two[0]<one[0])){
    					highGroup.setElementAt(two, i);
    					highGroup.setElementAt(one, j);
    				}
    			}
    		}
    	for(int i = 0;i< contractList.size()-1;i++)
    		for(int j = contractList.size()-1; j> i; j--){
    			int[] one = (int[])contractList.elementAt(i);
    			int[] two = (int[])contractList.elementAt(j);
    			if(contractList.size()<=4){
	    			if(two[0]<one[0] || (two[0]==one[0] && two[1]<one[1])){
	    				contractList.setElementAt(two, i);
	    				contractList.setElementAt(one, j);
	    			}
    			}else{
	    			if(two[1]<one[1] || (two[1]==one[1] && two[0]<one[0])){
	    				contractList.setElementAt(two, i);
	    				contractList.setElementAt(one, j);
	    			}
    			}
    		}
    	for(int i = 0;i< lowGroup.size()-1;i++)
    		for(int j = lowGroup.size()-1; j> i; j--){
    			int[] one = (int[])lowGroup.elementAt(i);
    			int[] two = (int[])lowGroup.elementAt(j);
    			if(lowGroup.size()<=4){
	    			if(two[0]<one[0] || (two[0]==one[0] && two[1]<one[1])){
	    				lowGroup.setElementAt(two, i);
	    				lowGroup.setElementAt(one, j);
	    			}
    			}else{
	    			if(two[1]<one[1] || (two[1]==one[1] && two[0]<one[0])){
	    				lowGroup.setElementAt(two, i);
	    				lowGroup.setElementAt(one, j);
	    			}
    			}
    		}

    	boolean done = false;
    	int slotsCount;
    	if(highGroup.size() <=4 &&  contractList.size() <=4 && lowGroup.size() <=4 ){
    		done = true;
    		slotsCount = 4;
    	}
    	else slotsCount = 5;
    	// Four slots (base plus three groups) when no group exceeds 4 entries, five when one may
    	// be split into logList as well.
    	slotLists = new Vector[slotsCount];
    	int slotIdx = 0;
    	
    	colorIndices.addElement(new Integer(0));
    	slotLists[slotIdx++] = baseGroup;
    	
    	//move the highest types into logList
    	//See, if we need to split or not.
    	colorIndices.addElement(new Integer(1));
		// Splitting happens only when at least one group has more than 4 entries; once one group
		// has been split, done is set and later groups are placed unsplit even if they are larger.
		if(highGroup.size() > 4 && !done){
			// Moves entries of type 8, then 7, then 6 (scanned from the end) into the front of
			// logList, stopping at 5 moved entries, or when one entry remains in highGroup, or
			// once something has moved and highGroup holds 5 or fewer.
			for(int i=0;i<3;i++){
	    		for(int j=highGroup.size()-1;j>=0;j--){
	    			int[] one = (int[])highGroup.elementAt(j);
	    			if(one[1]==8-i){
	    				logList.insertElementAt(highGroup.elementAt(j), 0);
	   					highGroup.removeElementAt(j);
	    			}
	    			if(logList.size() ==5 || highGroup.size()==1) break;
	    		}
	    		if(logList.size() ==5) break;
	    		if(logList.size() >0 && highGroup.size()<=5) break;
    		}
 			// A second colour index for this band lines up with the extra slot taken by logList;
 			// it is added even when logList stayed empty, so colorIndices can then outnumber the
 			// filled slots.
 			colorIndices.addElement(new Integer(1));
    		// logList only takes a slot if something moved into it; otherwise the last element of
    		// slotLists stays null.
    		if(logList.size()>0){
	    		slotLists[slotIdx++] = logList;
    		}
    		slotLists[slotIdx++] = highGroup;
    		done = true;
    	}else{
    		slotLists[slotIdx++] = highGroup;
    	}
 
    	colorIndices.addElement(new Integer(2));
    	// Same split as for highGroup, taking types 5, 4 and 3; it runs only if highGroup was not
    	// split.
    	if(contractList.size() > 4 && !done){
			for(int i=0;i<3;i++){
	    		for(int j=contractList.size()-1;j>=0;j--){
	    			int[] one = (int[])contractList.elementAt(j);
	    			if(one[1]==5-i){
	    				logList.insertElementAt(contractList.elementAt(j), 0);
	   					contractList.removeElementAt(j);
	    			}
	    			if(logList.size() ==5 || contractList.size()==1) break;
	    		}
	    		if(logList.size() ==5) break;
	    		if(logList.size() >0 && contractList.size()<=5) break;
    		}
    		colorIndices.addElement(new Integer(2));
    		if(logList.size()>0) slotLists[slotIdx++] = logList;
    		slotLists[slotIdx++] = contractList;
    		done = true;
    	}else{
    		slotLists[slotIdx++] = contractList;
    	}
    	colorIndices.addElement(new Integer(3));
    	// Same split for types 2, 1 and 0; done is not set afterwards since this is the last
    	// group.
    	if(lowGroup.size() > 4 && !done){
			for(int i=0;i<3;i++){
	    		for(int j=lowGroup.size()-1;j>=0;j--){
	    			int[] one = (int[])lowGroup.elementAt(j);
	    			if(one[1]==2-i){
	    				logList.insertElementAt(lowGroup.elementAt(j), 0);
	   					lowGroup.removeElementAt(j);
	    			}
	    			if(logList.size() ==5 || lowGroup.size()==1) break;
	    		}
	    		if(logList.size() ==5) break;
	    		if(logList.size() >0 && lowGroup.size()<=5) break;
    		}
     		colorIndices.addElement(new Integer(3)); 		
    		if(logList.size()>0) slotLists[slotIdx++] = logList;
    		slotLists[slotIdx++] = lowGroup;
    	}else{
    		slotLists[slotIdx++] = lowGroup;
    	}
    }
    
    static private BoardLayout instance=null;
    static public BoardLayout getInstance(){
    	if(instance == null){
    		instance = new BoardLayout();
    	}
    	return instance;    	
    }

		public static final int[] bigTypes = 
		{
		    0,
		    1,
		    2,
		    3
		};
		public static final int[] smallTypes = 
		{
		    0,
		    1,
		    2
		};
		

		// maps a position along the rectangle's perimeter to a point on its border
		private static void computePoint(int x,int y, int pos, int[] out, int width, int height){
			int periValue = width*2+height*2;
			// The +4 offset shifts where position 0 lands; positions wrap modulo the perimeter, so
			// pos must not be negative. With width 10 and height 5, perimeter 30: pos 8 gives 12,
			// which is on the right edge at (x+10, y+2).
			int effPos = (pos+4)%periValue;
			if(effPos < width){
				out[0] = x + effPos;
				out[1] = y;
			}else if(effPos < width+height){
				out[0] = x + width;
				out[1] = y + (effPos-width);
			}else if(effPos<width*2+height){
				out[0] = x + width-(effPos-(width+height));
				out[1] = y + height;
			}else{
				out[0] = x;
				out[1] = y + height-(effPos-(width*2+height));
			}
		}
		
		// draws a black frame with coloured two-pixel segments running around its border
		private void drawDashedFrame(Graphics g, int X, int Y, int step, int width, int height, int percent){
			int perimeter = (width*2+height*2);
			// Each jump draws 4 segments of 4 perimeter units, so 16 units per jump; the +1 covers
			// the remainder. percent scales positions, so below 100 only part of the border is
			// traced.
			int jumps = perimeter/16+1;
			g.setColor(Graphics.rgb(0,0,0));
			g.drawRect(X,Y,width,height);
			for(int i = 0;i<jumps;i++){
				for(int j = i*4;j<i*4+4;j++){
					// lastPlayers and lastSubs are reused as scratch point buffers here, holding
					// the start and end of each segment.
					computePoint(X,Y,(j*4+step)*percent/100,lastPlayers,width,height);
					computePoint(X,Y,((j+1)*4+step)*percent/100,lastSubs,width,height);
		        	g.setColor(colorOrder[j%4]);
					// Both coordinates differ only when a segment wraps around a corner; it is
					// then drawn as two lines meeting at that corner, with a second line one pixel
					// inward for a two-pixel width.
					if(lastPlayers[0] != lastSubs[0] && lastPlayers[1] != lastSubs[1]){
						if(lastSubs[1] == Y || lastSubs[1] == Y+height){
							g.drawLine(lastPlayers[0],lastPlayers[1],lastPlayers[0],lastSubs[1]);
							g.drawLine(lastSubs[0],lastSubs[1],lastPlayers[0],lastSubs[1]);
							if(lastSubs[1] == Y){
								g.drawLine(lastPlayers[0]+1,lastPlayers[1],lastPlayers[0]+1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastSubs[1]+1,lastSubs[0],lastSubs[1]+1);
							}else{
								g.drawLine(lastPlayers[0]-1,lastPlayers[1],lastPlayers[0]-1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastSubs[1]-1,lastSubs[0],lastSubs[1]-1);
							}
						}else{
							g.drawLine(lastPlayers[0],lastPlayers[1],lastSubs[0],lastPlayers[1]);
							g.drawLine(lastSubs[0],lastSubs[1],lastSubs[0],lastPlayers[1]);
							if(lastPlayers[1] == Y){
								g.drawLine(lastSubs[0]-1,lastPlayers[1],lastSubs[0]-1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastPlayers[1]+1,lastSubs[0],lastPlayers[1]+1);
							}else{
								g.drawLine(lastSubs[0]+1,lastPlayers[1],lastSubs[0]+1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastPlayers[1]-1,lastSubs[0],lastPlayers[1]-1);
							}
						}
					}else{
						g.drawLine(lastPlayers[0],lastPlayers[1],lastSubs[0],lastSubs[1]);
						if(lastPlayers[0] == lastSubs[0]){
							if(lastPlayers[0] == X){
								g.drawLine(lastPlayers[0]+1,lastPlayers[1],lastSubs[0]+1,lastSubs[1]);
							}else{
								g.drawLine(lastPlayers[0]-1,lastPlayers[1],lastSubs[0]-1,lastSubs[1]);
							}							
						}else if(lastPlayers[1] == lastSubs[1]){
							if(lastPlayers[1] == Y){
								g.drawLine(lastPlayers[0],lastPlayers[1]+1,lastSubs[0],lastSubs[1]+1);
							}else{
								g.drawLine(lastPlayers[0],lastPlayers[1]-1,lastSubs[0],lastSubs[1]-1);
							}							
						}
					}
				}
				
			}

		}
		
		private void drawPanel(Graphics g, int x, int y, int width ,int height, boolean fade , int tech, int eSlot, boolean tab, boolean numeral){
			g.setColor(Graphics.rgb(223,223,220));			
			g.drawRect(x, y,width-1,height-1);
			g.setColor(Graphics.rgb( 153,152,145));
			g.drawRect(x+1,y+1,width-2-1,height-2-1);

			if(fade){
				// The source region is 19 pixels high and centred on the inner height; fade
				// selects the second 19-pixel band of image 61.
				g.drawRegion(resources.iconSheet.images[61],x+2,y+2,0,19+(19-(height-4))/2, width-4,height-4);				
			}else{
				g.drawRegion(resources.iconSheet.images[61],x+2,y+2,0,(19-(height-4))/2, width-4,height-4);	
			}
			if(tab){
				// tech 0-6 picks a style in the high byte; any other value keeps the tech 0 style.
				// eSlot is ORed into the low bits, so it must stay below 0x10000.
				int style = 0x0c0000;
				if(tech == 0){ 
					style = 0x0c0000;
				}else if (tech == 1 ){
					style = 0x0d0000;
				}else if (tech == 2 ){
					style = 0x0e0000;
				}else if (tech == 3 ){
					style = 0x0f0000;
				}else if (tech == 4 ){
					style = 0x100000;
				}else if (tech == 5 ){
					style = 0x110000;
				}else if (tech == 6 ){
					style = 0x120000;
				}
				
				if(numeral)
					ScreenInfo.drawBox(g,23+0,x,y,width,height,style|eSlot,ResourceLoader.obtain(16).withMargins(5,5,5,5));
				else
					ScreenInfo.drawBox(g,23+0,x,y,width,height,style|eSlot,ResourceLoader.obtain().withMargins(5,5,5,5));
			}
		}
		
		public static int counterOne = 0, counterTwo = 0, counterThree = 0;
		public static void printDebugValues(){
			System.out.println("VALUE1="+counterOne+", VALUE2="+counterTwo+", VALUE3 = "+counterThree);
		}
		public static void updateDebugInput(){
			InputState input = InputState.getInstance();
			if (input.isKeyPressed(16)){
				counterOne--;				
			}
			if (input.isKeyPressed(32)){
				counterOne++;				
			}
		}
        /**
         * Rebuilds the formation: optionally creates a unit per active id, picks cell types per
         * side, fills the cell groups with units, and creates one Ball per track position. Units
         * in the first half of activeIds belong to side 0 and the rest to side 1, unless
         * activeCount is 1, in which case all go to side 0.
         */
        private void distributeCards(boolean isCreateNew)
        {
            for (int i = 0; i < slots.length; i++)
            {
            	if(slots[i].queue.size()>0)
            	slots[i].queue.removeAllElements();
            }
            
            if(isCreateNew){
	            //generate the player list			            
	            sprites = new BattleUnit[activeIds.length];
				for (int i = 0; i < sprites.length; i++)
		        {
		            Player pm = resources.players[activeIds[i]];
		                    		                    		                           		                                                            
		            sprites[i] = new BattleUnit(1);
		            sprites[i].initialize(i, pm.cardValue);
		            
		            // Players whose index in cards is below 11 (including ones not in cards, at
		            // -1) get a smaller random speed bonus range, 0-39, than the rest, 0-99.
		            if (cards.indexOf(pm) < 11) {
		            	sprites[i].speedBonus = 0 + Randomizer.nextInt(40);
		            } else {
		                sprites[i].speedBonus = 0 + Randomizer.nextInt(100);
		            }
		            pm.linkCard(sprites[i]);
		            
		            // A unit's startState is 0 only when flag 2 is set; only such units can be
		            // placed first into type 3 cells below.
		            if (BitFlags.isSet(pm.flags, 2))            	
		                sprites[i].startState = 0;
		            else
		                sprites[i].startState = 3;
		        }
	            if(activeSprites.size()> 0 )
	            	activeSprites.removeAllElements();
            }
            
            int p1Alive = 0, p2Alive = 0;
            
            for (int i = 0; i < activeIds.length; i++)
            {
               if (BitFlags.isSet(resources.players[activeIds[i]].flags, 2))
               {
            	   // The side split must match the one used for sprites further down, so counts of
            	   // flagged players line up with each side's units.
            	   if(i>=(activeIds.length/2) && activeCount != 1)
            		   p2Alive++;
            	   else    	     
               		   p1Alive++;
               }
            }      
            
            for (int i = 0; i < cellCounts.length; i++)
            {
                for (int j = 0; j < cellCounts[i].length; j++)
                {
                    // Column 0 is always type 5 and column 1 type 4; these cells are skipped by
                    // the ratio fill and only get the leftover units.
                    if (j == 1) {
                        cellCounts[i][j] = 4;
                    } else if (j == 0) {
                        cellCounts[i][j] = 5;
                    } else {
                        int test = i==1?p2Alive:p1Alive;
                        if(test>0)
                        {
                            int random = Randomizer.nextInt(bigTypes.length);
                            cellCounts[i][j] = bigTypes[random];
                            // A type 3 cell uses up one flagged player on its side. Once the count
                            // hits 0, only types 0-2 are drawn, so type 3 cells never outnumber
                            // flagged players.
                            if(cellCounts[i][j]==3) if(i==0) p1Alive--; else p2Alive--;
                        } else {
                            int random = Randomizer.nextInt(smallTypes.length);
                            cellCounts[i][j] = smallTypes[random];
                        }
                    }
                }
            }
            
            for (int i = 0; i < buttonGrid.length; i++)
            {
                for (int j = 0; j < buttonGrid[i].length; j++)
                {
                	buttonGrid[i][j].buildLayout(cellCounts[i][j]);
                }
            }
            
            Vector[] formationAttachUnit = new Vector[] {new Vector(), new Vector()};
            int[] rawValues = new int[2];

            for (int i = 0; i < sprites.length; i++)
            {
                BattleUnit p = sprites[i];
                
            	// When isCreateNew is false, the sprites from the last call are reused, but
            	// activeIds is still read for the flag counts above.
            	if(i>=(sprites.length/2) && activeCount != 1)
            		formationAttachUnit[1].addElement(p);
            	else    	     
            		formationAttachUnit[0].addElement(p);
            }
            rawValues[0] = formationAttachUnit[0].size();
            	rawValues[1] = formationAttachUnit[1].size();
            
            for (int i = 0; i < cellCounts.length; i++)
            {
                for (int j = 0; j < cellCounts[i].length; j++)
                {
                    // Each type 3 cell takes one flagged unit, chosen from the end of the side
                    // list, into its first group before any other fill.
                    if (cellCounts[i][j] == 3)
                    {
                        for (int k = formationAttachUnit[i].size()-1; k >= 0; k--)
                        {
                            BattleUnit p = (BattleUnit)formationAttachUnit[i].elementAt(k);

                            if(p.startState == 0)
                            {
                            	buttonGrid[i][j].groups[0].units.addElement(p);
                                formationAttachUnit[i].removeElementAt(k);
                                break;
                            }
                        }
                    }
                }
            }
            
            // sort players order by speed
		    for (int i = 0; i < formationAttachUnit.length; i++)
		    for (int j = 0; j < formationAttachUnit[i].size() - 1; j++)
		    for (int k = formationAttachUnit[i].size() - 1; k > j; k--)
		    {
		        BattleUnit p1 = (BattleUnit)formationAttachUnit[i].elementAt(j);
		        BattleUnit p2 = (BattleUnit)formationAttachUnit[i].elementAt(k);
		        
		        if (p2.speedBonus < p1.speedBonus)
		        {
		            formationAttachUnit[i].setElementAt(p2, j);
		            formationAttachUnit[i].setElementAt(p1, k);
		        }
		    }

            
            
            for(int steppingStoneA = 0 ; steppingStoneA < cellCounts.length; steppingStoneA++)
            {
	            int playerCountOnThisSide = 0;
	            int attachingRate = 0;
	            
	            // cost sets the share of a side's remaining units placed in cells of type 0-3:
	            // 50%, 100% or 20%, rounded down (7 units at cost 0 give 3). Any other cost gives
	            // 0, so the first placement already meets the limit and stops.
	            if(cost==0)
	            {	                
	                attachingRate = formationAttachUnit[steppingStoneA].size()*50/100;	                
	            }
	            else if(cost==1)
	            	attachingRate = formationAttachUnit[steppingStoneA].size()*100/100;
	            else if(cost==2)
	            {	              
	                attachingRate = formationAttachUnit[steppingStoneA].size()*20/100;
	            }
	            
	            for (int j = 0; j < cellCounts[steppingStoneA].length; j++)
	            {
	                if (cellCounts[steppingStoneA][j] != 4 && cellCounts[steppingStoneA][j] != 5 )
	                {
	                    int ballCount = Track.durationFor(cellCounts[steppingStoneA][j]);
	                    for (int k = 0; k < ballCount; k++)
	                    {
	                        if(formationAttachUnit[steppingStoneA].size() <= 0) break;
	                        
	                        // A unit goes to the first group of the cell with room under this
	                        // capacity; if every group is full the unit stays, but k still
	                        // advances.
	                        int maxCapacity = Stage.pickDelay(cellCounts[steppingStoneA][j]);
	                        
	                        for(int l=0;l<buttonGrid[steppingStoneA][j].groups.length;l++)
	                        {
	                        	if (buttonGrid[steppingStoneA][j].groups[l].units.size() < maxCapacity)
	                        	{
	                                buttonGrid[steppingStoneA][j].groups[l].units.addElement(formationAttachUnit[steppingStoneA].elementAt(0));
	                                formationAttachUnit[steppingStoneA].removeElementAt(0);
	                                playerCountOnThisSide++;
	                                break;
	                        	}
	                        }
	                        
	                        if(playerCountOnThisSide>=attachingRate)
	                            break;

	                    }
	                    
	                    if(playerCountOnThisSide>=attachingRate)
	                        break;
	                }
	            }
            }
            
            // take back odd or single units from their groups
            for(int i=0;i<buttonGrid.length;i++)
		    for(int j=0;j<buttonGrid[i].length;j++)
		    for(int k=0;k<buttonGrid[i][j].groups.length;k++)
		    {
		        // Type 0 and 1 groups must hold an even count, so one unit of an odd group goes
		        // back; a type 3 group holding only its single unit is given up too.
		        if (cellCounts[i][j] == 0 || cellCounts[i][j] == 1)
		        {
		            if(buttonGrid[i][j].groups[k].units.size()%2==1)
		            {
		                BattleUnit p1 = (BattleUnit)buttonGrid[i][j].groups[k].units.firstElement();
		                buttonGrid[i][j].groups[k].units.removeElementAt(0);
		                formationAttachUnit[i].addElement(p1);
		            }
		        }
		        if (cellCounts[i][j] == 3)
		        {
		            if(buttonGrid[i][j].groups[k].units.size()==1)
		            {
		                BattleUnit p1 = (BattleUnit)buttonGrid[i][j].groups[k].units.firstElement();
		                buttonGrid[i][j].groups[k].units.removeElementAt(0);
		                formationAttachUnit[i].addElement(p1);
		            }
		        }
		    }
		    
		    for(int i = 0; i<formationAttachUnit.length; i++)        
			{
		    	int legPlayerCount = 0;
		    	int pushRate = 0;
			    
			    if(cost==0)
			    {
			        // pushRate is only used when cost is not 0, 1 or 2; since the ratio fill
			        // places nothing for such a cost, it then stays 0.
			        pushRate = rawValues[i] *5/10;
			    }
			    else if(cost==2)
			    {
			        pushRate = rawValues[i] *8/10;
			    }
	            
			    
			    if (cost == 0)
			    {
			        
			        legPlayerCount = rawValues[i] * 50 / 100;
			    }   
			    else if (cost == 1)
			    {
			        
			        // At cost 1, legPlayerCount is 0, so every leftover unit goes to column 0 or 1
			        // at random.
			        legPlayerCount = rawValues[i] * 00 / 100;
			    }
			    else if (cost == 2)
			    {
			        
			        legPlayerCount = rawValues[i] * 80 / 100;
			    }
			    else
			        legPlayerCount = pushRate;
		    	
		    	
			    for (int j = formationAttachUnit[i].size()-1; j >=0 ; j--)
			    {
			        BattleUnit unit = (BattleUnit)formationAttachUnit[i].elementAt(j);
			        
			        int positionRand;
			        
			        
			        // legPlayerCount is never decremented, so when it is positive every leftover
			        // unit on the side goes to column 0.
			        if(legPlayerCount>0) positionRand = 0;
			        else positionRand = Randomizer.nextInt(2);
			        
			        if (positionRand == 0)
			        {
			        	buttonGrid[i][0].groups[0].units.addElement(unit);
			        }
			        else if (positionRand == 1)
			        {
			        	buttonGrid[i][1].groups[0].units.addElement(unit);
			        }
			        
			        formationAttachUnit[i].removeElementAt(j);
			    }
			}
    	  
            for (int i = 0; i < buttonGrid.length; i++)
            {
                for (int j = 0; j < buttonGrid[i].length; j++)
                {
                    for (int k = 0; k < buttonGrid[i][j].groups.length; k++)
                    {
                    	if (buttonGrid[i][j].groups[k].units.size() > 0)
                    	{            
	                        for(int l=0;l<buttonGrid[i][j].groups[k].units.size();l++)
	                        {
	                            BattleUnit p = (BattleUnit)buttonGrid[i][j].groups[k].units.elementAt(l);
	                            
	                            p.setAttributes(i, j, k, l);
	                            
	                            p.arena = buttonGrid[i][j].groups[k];
	                            p.teamSide = 1;
	                            	// Units in a variant 3 cell get teamSide 0; all others get 1.
	                            	if(buttonGrid[i][j].variant == 3)
	                            		p.teamSide = 0;
	                        }
 
                    	}
                    }
                }
            }

		// One Ball per track position in each group of each cell; the second loop must walk the
		// cells in the same order so index ends exactly at maxBalls.
		int maxBalls = 0;
		for(int i = 0; i < buttonGrid.length; i++)
		for(int j = 0; j < buttonGrid[i].length; j++)
		{
		    for(int k = 0; k < buttonGrid[i][j].groups.length; k++)
		    {
		        maxBalls += Track.countFor(buttonGrid[i][j].layout);
		    }
		}
		
		actors = new Ball[maxBalls];
		for (int i = 0; i < actors.length; i++)
		{
		    actors[i] = new Ball(i);
		    actors[i].reset();
		}
		
		int index = 0;
		for(int i = 0; i < buttonGrid.length; i++)
		for(int j = 0; j < buttonGrid[i].length; j++)
		{
		    for(int k = 0; k < buttonGrid[i][j].groups.length; k++)
		    {
		        for(int l = 0, jLim = Track.countFor(buttonGrid[i][j].layout); l < jLim; l++)
		        {
		            buttonGrid[i][j].groups[k].balls.addElement(actors[index]);
		            actors[index].board = buttonGrid[i][j].groups[k];
		            index++;
		        }
		    }
		} 
        }

}
