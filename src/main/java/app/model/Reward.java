package app.model;

import game.GameController;
import app.formation.BoardLayout;
import kairo.android.util.TextUtil;

/**
 * One main map chip (a row of mapchip_main.txt): id, name, cost, level, count and flags from
 * tab-separated fields 0 to 5. A missing or non-numeric field throws.
 */
public final class Reward extends ItemBase
{
    public static GameController gameData;
    public static BoardLayout board;
   
    public String name;
    public int cost;
    public int level;
    public int count;
    

    public Reward()
    {
        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();
    }


    public Reward( String s ){

        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();

        String a[] = TextUtil.split( s, "\t", true, false );

        id       = Integer.parseInt( a[ 0 ] );
        name         = a[ 1 ];    
        
        cost    = Integer.parseInt( a[ 2 ] );
        level   = Integer.parseInt( a[ 3 ] );
        count   = Integer.parseInt( a[ 4 ] );
        
        flags    = Integer.parseInt( a[ 5 ] );
    }

}
