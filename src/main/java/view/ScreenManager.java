package view;

import kairo.android.ui.InputState;

/**
 * Makes a screen info the one the touches are routed through. A form calls setScreen when it starts and
 * when it resumes, so the touch areas and the touch in progress of the form that was on top before are dropped.
 */
public final class ScreenManager {
    private static ScreenManager instance;

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    private ScreenManager() {
    }

    public void setScreen(ScreenInfo screen) {
        // The old areas and touch are dropped before the router is set, so the first touch the new
        // form gets finds neither.
        screen.clear();
        screen.cancelTouch();
        InputState.getInstance().getEventQueue().setRouter(screen);
    }
}
