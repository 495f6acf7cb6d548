// Stand-in for the maker's framework class kairo.android.display.Projector, written from this game's calls.
package kairo.android.display;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import kairo.android.scene.Scene;
import kairo.android.ui.Graphics;

/**
 * What the application shows: the scenes painted into a 240x240 frame. The game thread paints the frame; the
 * application's view (UI thread) draws the last frame shown, scaled.
 */
public interface Projector {

    /** The scene that receives input (the top of the stack), or null when there is none. */
    Scene getCurrentScene();

    /** Paints the visible scenes into the frame now and shows it. */
    void refresh();

    /** Asks the frame loop to end: the scenes are closed and the stack becomes empty. */
    void requestStop();

    /** The Graphics of the frame being painted (game thread). */
    Graphics frameGraphics();

    /** Makes the painted frame the one the view shows. */
    void showFrame();

    /** Draws the shown frame into dst of the canvas (UI thread); false when there is none yet. */
    boolean drawFrame(Canvas canvas, RectF dst, Paint paint);

    /** The view changed size (view pixels). */
    void requestResize(int w, int h);
}
