/*
 * Holds one league parsed from a tab-separated row (name, subtitle, a comma list of scores, three
 * grids, five integers, a caption and flags) together with its progress: phase, best, count, an
 * alert flag and a saved copy of the scores. markVisited, updateBest, read and write work on a
 * single league, while the static methods read the BoardLayout and GameController singletons to
 * judge the current match against the league at board.leagueIndex. The length of scores sets how
 * many steps a league has, and the checks compare board.cursorX against it. isLeading and isBehind
 * use the static board and gameData fields, which the constructors set, so a Mission must have
 * been constructed before they are called.
 */
package app.model;

import game.GameController;
import app.formation.BoardLayout;
import app.form.SubForm;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;
import kairo.android.ui.TextBox;

/**
 * One league (a row of leagueData.txt), with its progress and score arrays that are saved
 * and loaded.
 */
public final class Mission extends ItemBase
{
    /**
     * Every constructor reassigns these shared singletons; isLeading and isBehind read them
     * directly instead of calling getInstance.
     */
    public static GameController gameData;
    public static BoardLayout board;

    public String name;
    public String subtitle;

    /**
     * Parsed from field 3; its length fixes the step count used by isFinished, isLeading and
     * isBehind and the number of shorts read and written.
     */
    public int[]   scores  ;
    
    public int [][] routeA ;
    public int [][] routeB ;
    public int [][] routeC ;
    
    public int minHits;
    public int snake;
    public int limit;
    public int bonus;
    public int penalty; 
    
    /**
     * phase stays 0 until markVisited sets it to 1, and alert is raised only on that first change.
     */
    public int phase;
    public int best;
    public int count;
    public boolean alert;

    public String caption;

    /**
     * Same length as scores; it is saved and loaded separately, so a load overwrites both arrays.
     */
    public int[] scoreCopy;

    public Mission()
    {
        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();
    }


    public Mission( String s )
    {
        gameData = GameController.getInstance();
        board = BoardLayout.getInstance();

        phase = 0;
        this.best = 0;
        count = 0;
        alert = false;

        // Fields 0 to 13 are required; a short row throws ArrayIndexOutOfBoundsException and a
        // non-numeric field throws NumberFormatException.
        String a[] = TextUtil.split( s, "\t", true, false );

        id    = Integer.parseInt( a[ 0 ] );
        
        name   = a[1];
        subtitle   = a[2];
        
        scores = TextUtil.parseInts( a[ 3 ], "," );
        
        routeA = Item.parseGrid( a[ 4 ]);
        routeB = Item.parseGrid( a[ 5 ]);
        routeC = Item.parseGrid( a[ 6 ]);
        
        minHits = Integer.parseInt( a[ 7 ] );
        snake = Integer.parseInt( a[ 8 ] );
        limit = Integer.parseInt( a[ 9 ] );
        bonus = Integer.parseInt( a[ 10 ] );
        penalty = Integer.parseInt( a[11 ] );
        
        caption         = a[ 12 ];

        
        flags = Integer.parseInt( a[ 13 ] );

        // Copies element by element, so later changes to scores do not reach scoreCopy.
        this.scoreCopy = new int[ this.scores.length ];

        for( int j = 0; j < this.scores.length; j++ )
        {
            this.scoreCopy[ j ] = this.scores[ j ];
        }
    }


    /**
     * Keeps the maximum; a value equal to or below best is ignored.
     */
    public final void updateBest(int i )
    {
        if(this.best < i )
        {
            this.best = i;
        }
    }



    public static void startLevel( int m )
    {
        BoardLayout p  = BoardLayout.getInstance();
        // The level index is kept in leagueIndex before loadStage runs, and dribbleCount is reset
        // afterwards.
        p.setZone( 0 );
        p.leagueIndex = m;
        p.loadStage();
        p.dribbleCount = 0;
    }

    public static boolean isFinished()
    {
        BoardLayout p  = BoardLayout.getInstance();

        Mission mission  = GameController.getInstance().leagues[ p.leagueIndex ];

        // True only on the second-to-last step with no next state pending; with 5 scores that
        // means cursorX == 3.
        return p.getNextState() == 0 && p.cursorX ==  mission.scores.length - 2;
    }

    public static boolean isLeading()
    {
        boolean b = false;

        if( board.getNextState() == 0 && board.dribbleCount != 1 )
        {

            // The slot arrays are read by index: element 7 must be 1, element 0 is compared and
            // element 6 breaks a tie.
            int[] a = board.findMatchingSlot( 0 );

            if( a[ 7 ] == 1 )
            {

                Mission mission  = gameData.leagues[ board.leagueIndex ];

                int[] a2 = board.findMatchingSlot( board.cellTypes[ 1 ][ 0 ] );
                // 3 per remaining step
                int atkL = 3 * ( mission.scores.length - 1 - ( board.cursorX + 1 ) );

                // With 6 scores and cursorX 2 the margin is 3 * (6 - 1 - 3) = 6, so leading needs
                // a[0] > a2[0] + 6.
                if( a[ 0 ] > atkL + a2[ 0 ] )
                {

                    b = true;

                }
                else if( a[ 0 ] == a2[ 0 ] )
                {
                    // A tie counts only on the second-to-last step, and only when a[6] is at least
                    // a2[6].
                    if( board.cursorX ==  mission.scores.length - 2 && a[ 6 ] >= a2[ 6 ] )
                    {
                        b = true;
                    }
                }
            }
        }

        return b;
    }


    public static boolean isBehind(){

        boolean b = false;

        if( board.getNextState() == 0 ){
            int[] a = board.findMatchingSlot( 0 );

            // Unlike isLeading, which excludes only dribbleCount 1, this check needs dribbleCount
            // to be exactly 0.
            if( a[ 7 ] == 1 && board.dribbleCount == 0 ){

                Mission mission  = gameData.leagues[ board.leagueIndex ];

                int[] a2 = board.findMatchingSlot( board.cellTypes[ 1 ][ 0 ] );

                // The margin is the same 3 per step minus 3: with 6 scores and cursorX 2 it is 6 -
                // 3 = 3, so the result is true when a[0] - a2[0] > 3.
                if( a[ 0 ] - a2[ 0 ] > 3 * ( mission.scores.length - 1 - ( board.cursorX + 1 ) ) - 3 ){
                    b = true;
                }
            }
        }

        return b;
    }


    public static boolean hasAlert()
    {
        boolean b = false;
        GameController game = GameController.getInstance();

        // Stops at the first league with alert set; returns false when there are no leagues.
        for( int i = 0; i < game.leagues.length; i++ )
        {

            if( game.leagues[ i ].alert )
            {
                b = true;
                break;
            }
        }

        return b;
    }

    public static void clearAlerts()
    {
        GameController game = GameController.getInstance();

        for( int i = 0; i < game.leagues.length; i++ )
        {

            game.leagues[ i ].alert = false;
        }
    }





    public final void markVisited()
    {
        if( this.phase == 0 ){
            this.alert = true;
        }

        this.phase = 1;
    }


    /**
     * The order must mirror write: three shorts, a boolean, then one short per score and per copy.
     * The array lengths come from the parsed row, so the stream has to match the same data row.
     */
    public final void read( java.io.InputStream is ) throws java.io.IOException
    {
        this.phase = DataIO.readShort( is );
        this.best = DataIO.readShort( is );
        this.count = DataIO.readShort( is );
        this.alert = DataIO.readBoolean( is );

        for( int i = 0; i < this.scores.length; i ++ ){
            this.scores[ i ] = DataIO.readShort( is );
        }

        for( int i = 0; i < this.scoreCopy.length; i ++ ){
            this.scoreCopy[ i ] = DataIO.readShort( is );
        }
    }


    public final void write( java.io.OutputStream os ) throws java.io.IOException
    {
        // Each int is cast to short, so values outside -32768 to 32767 wrap when saved.
        DataIO.writeShort( os, (short) this.phase );
        DataIO.writeShort( os, (short) this.best );
        DataIO.writeShort( os, (short) this.count );
        DataIO.writeBoolean( os, this.alert );

        for( int i = 0; i < this.scores.length; i++ ){
            DataIO.writeShort( os, (short) this.scores[ i ] );
        }

        for( int i = 0; i < this.scoreCopy.length; i++ ){
            DataIO.writeShort( os, (short) this.scoreCopy[ i ] );
        }

    }


    // Puts the caption into a 194x32 text box (the caller draws the box)
    public final void draw( TextBox g )
    {

        g.clear();
        g.setSize( 194.0F, 32.0F );

        g.setColor(SubForm.colorBrown );

        g.setMargin( 5 );
        g.setText( this.caption );
        // layout runs last, after size, colour, margin and text are set.
        g.layout();


    }

}
