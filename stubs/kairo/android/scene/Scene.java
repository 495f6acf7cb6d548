// Stand-in for the maker's framework class kairo.android.scene.Scene, written from this game's calls.
package kairo.android.scene;

import java.io.IOException;

import kairo.android.input.InputEvent;
import kairo.android.ui.Graphics;

/**
 * One screen of the game on the SceneManager's stack (a form, a sub menu, a message). The manager calls the hooks:
 * initialize() once before the first frame, then update() and draw(Graphics) once a frame while it is on top
 * (draw also while it shows under a scene that is not opaque), pause()/resume() when a scene is pushed over it or
 * closed again, release() when it leaves the stack. Types are the game's scene ids.
 */
public class Scene {

    private final int type;
    private String leftLabel;
    private String rightLabel;
    SceneManager manager;
    boolean initialized;
    boolean paused;
    int originX;
    int originY;

    protected Scene(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    // ---- hooks

    /** Before the first frame; true when the scene is ready. */
    public boolean initialize() throws IOException {
        return true;
    }

    /** Once a frame while the scene is on top. */
    public boolean update() throws IOException, InterruptedException {
        return true;
    }

    /** Paints the scene on the 240x240 layout. */
    public void draw(Graphics g) {
    }

    /** The scene left the stack: free what it holds. */
    public boolean release() {
        return true;
    }

    /** A scene was put over this one, or the application went to the background (see canPause). */
    public boolean pause() {
        return true;
    }

    /** This scene is on top again. */
    public boolean resume() {
        return true;
    }

    /** A value the scene keeps, by key (touch areas and options read it). */
    public int getValue(int key, int value) {
        return 0;
    }

    /** Sets a value the scene keeps, by key (touch areas and options write it). */
    public void setValue(int key, int value) {
    }

    /** A key went down (state 1) or up (state 0): key is the bit number of the key (see InputState). */
    public void onEvent(int key, int state) {
    }

    /** A touch event; true when the scene used it (an unused tap counts as the select key). */
    public boolean handleEvent(InputEvent event) {
        return false;
    }

    /** Whether the player may leave this scene with the device's back key (the key then reaches the game). */
    public boolean canLeave() {
        return false;
    }

    /** Whether the scene is paused (pause()/resume()) while the application is in the background. */
    public boolean canPause() {
        return false;
    }

    /** Whether the scene covers the whole layout, so the scenes under it need not be drawn. */
    public boolean isOpaque() {
        return false;
    }

    /** Horizontal scroll, in layout pixels, of the text of item key with the given length; 0 for none. */
    public int measureWidth(int key, int length) {
        return 0;
    }

    /** The view showing the game changed size (in view pixels). */
    public void onResize(int w, int h) {
    }

    // ---- services

    /** The soft-key labels shown with this scene (null for none). */
    public void setButtonLabels(String left, String right) {
        this.leftLabel = left;
        this.rightLabel = right;
    }

    /** The scene's title: the label of its left soft key. */
    public String getTitle() {
        return leftLabel;
    }

    /** The label of the right soft key. */
    public String getRightLabel() {
        return rightLabel;
    }

    /** Where the manager puts the layout's (0,0) when it draws this scene, in layout pixels. */
    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    /** Opens a child scene over this one; true when it was put on the stack. */
    public boolean canEnter(Scene child) {
        SceneManager m = manager();
        return m != null && m.push(child);
    }

    /** Closes this scene; true when it was on the stack. */
    public boolean closeForm() {
        SceneManager m = manager;
        return m != null && m.remove(this);
    }

    /** Whether this scene is on top of the stack. */
    public boolean isCurrentForm() {
        SceneManager m = manager;
        return m != null && m.getCurrentScene() == this;
    }

    /** Paints the visible scenes again now. */
    public void redraw() {
        SceneManager m = manager();
        if (m != null) {
            m.refresh();
        }
    }

    private SceneManager manager() {
        return manager != null ? manager : SceneManager.active;
    }
}
