package app.model;

import game.GameController;
import app.formation.BoardLayout;
import kairo.android.util.TextUtil;

/**
 * One match map chip (a row of mapchip_match.txt): id, name, cost, level and flags from
 * tab-separated fields 0 to 4. A missing or non-numeric field throws.
 */
public final class Charm extends ItemBase
{
    public static GameController gameData;
    public static BoardLayout board;
    
    public String name;
    public int cost;
    public int level;
    

    public Charm()
    {
        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();
    }


    public Charm( String s )
    {
        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();

        String a[] = TextUtil.split( s, "\t", true, false );

        id       = Integer.parseInt( a[ 0 ] );
        name         = a[ 1 ];   
        
        cost    = Integer.parseInt( a[ 2 ] );
        level   = Integer.parseInt( a[ 3 ] );
        
        flags    = Integer.parseInt( a[ 4 ] );
    }

}
