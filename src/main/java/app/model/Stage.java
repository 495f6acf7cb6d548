/*
 * Parses one formation row: an id, a name, a comma list whose values fill the grid two per row, an
 * image name and flags. unlock moves state from 0 to 1 and raises newFlag only on that first
 * unlock. The static helpers scan GameController.formations to find or clear new flags, and
 * updateStars grades the first 11 BoardLayout cards from the current formation's grid. read and
 * write persist state, newFlag and every grid value as shorts in the same order.
 */
package app.model;

import game.GameController;
import app.formation.BoardLayout;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;

/**
 * One formation (a row of formation.txt), with its unlock state, new-entry flag and an 11-row,
 * two-column grid that is saved and loaded.
 */
public final class Stage extends ItemBase
{
    public static GameController gameData;
    public static BoardLayout board;

    /**
     * 0 until unlock sets it to 1.
     */
    public int state   ;  
    
    public boolean newFlag;

    public String name;

    public int[][] grid    ;

    public String imageName;
    /** Wins with this formation; BoardLayout counts one up after each won match. */
    public int formationId;
    

    public Stage()
    {
        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();
    }


    public Stage( String s )
    {
        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();

        state   = 0;
        newFlag = false;

        String a[] = TextUtil.split( s, "\t", true, false );

        id    = Integer.parseInt( a[ 0 ] );
        name      = a[ 1 ];

        // Needs at least 22 values: fewer throws ArrayIndexOutOfBoundsException, and any extra
        // values are ignored.
        int[] v = TextUtil.parseInts( a[ 2 ], "," );
      
        grid   = new int[ 11 ][ 2 ];
        
        // Column 2 holds pairs of values, one pair per row
        for( int i = 0; i < grid.length; i++ )
        {
            // Row i takes v[2i] and v[2i+1]; for example, row 3 gets v[6] and v[7].
            grid[ i ][ 0 ] = v[ i * 2 + 0 ];
            grid[ i ][ 1 ] = v[ i * 2 + 1 ];
        }
        
        imageName = a[ 3 ];

        flags = Integer.parseInt( a[ 4 ] );
    }



    public static void updateStars()
    {
        BoardLayout p = BoardLayout.getInstance();
        // Uses the formation at currentIndex and needs at least 11 elements in p.cards, each a
        // Player, or the cast throws ClassCastException.
        Stage c  = GameController.getInstance().formations[ p.currentIndex ];

        // The first member always gets 0; the others are graded by the second value of their row
        for( int i = 0; i < 11; i++ )
        {
            Player e = (Player) p.cards.elementAt( i );

            // The second grid value sets the grade: up to 2 gives 3, 3 to 5 gives 2 and 6 to 8
            // gives 1 (a value of 4 gives 2). Above 8 the grade keeps whatever it had.
            if( i == 0 )
            {
                e.grade = 0;
            }
            else if( c.grid[ i ][ 1 ] <= 2 )
            {
                e.grade = 3;
            }
            else if( c.grid[ i ][ 1 ] <= 5 )
            {
                e.grade = 2;
            }
            else if( c.grid[ i ][ 1 ] <= 8 )
            {
                e.grade = 1;
            }
        }
    }

    public static boolean hasNewEntries()
    {
        boolean b = false;
        GameController game = GameController.getInstance();

        // Stops at the first new formation; returns false when there are none.
        for( int i = 0; i < game.formations.length; i++ )
        {
            if( game.formations[ i ].isNew() )
            {
                b = true;
                break;
            }
        }

        return b;
    }

    public static void clearNewFlags()
    {
        GameController game = GameController.getInstance();

        for( int i = 0; i < game.formations.length; i++ )
        {
            game.formations[ i ]. newFlag = false;
        }
    }


    public final boolean isNew()
    {
        return newFlag;
    }


    public final void unlock()
    {
        // Once state is 1, later calls leave newFlag alone, so a cleared flag is not raised again.
        if( this.state == 0 )
        {
            this.newFlag = true;
        }

        this.state = 1;
    }



    /**
     * Reads 22 shorts for the 11x2 grid built by the constructor, after state and newFlag, in the
     * order write uses.
     */
    public final void read( java.io.InputStream is ) throws java.io.IOException
    {
        state = DataIO.readShort( is );
        newFlag = DataIO.readBoolean( is );

        for( int i = 0; i < grid.length; i++ ){
            for( int t = 0; t < grid[ i ].length; t++ ){
                grid[ i ][ t ] = DataIO.readShort( is );
            }
        }
    }


    public final void write( java.io.OutputStream os ) throws java.io.IOException
    {
        // state and grid values are cast to short and wrap outside the short range.
        DataIO.writeShort( os, (short) state );
        DataIO.writeBoolean( os, newFlag );

        for( int i = 0; i < grid.length; i++ )
        {
            for( int t = 0; t < grid[ i ].length; t++ )
            {
                DataIO.writeShort( os, (short) grid[i ][ t ] );
            }
        }
    }

}
